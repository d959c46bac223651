/*
 * Intercepts Back before the input method sees it and swallows it; every other key goes through as
 * usual.
 */
package com.tellenia.PurePoolPaid;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

///////////////////////////////////////////////////////////////////////////////
// The text entry box of the keyboard overlay. Back does not take it away: the overlay ends with Done.
public class UnbackableEditText extends EditText {
///////////////////////////////////////////////////////////////////////////////

  public UnbackableEditText( Context _context )
  { super( _context ); }

  @Override
  public boolean onKeyPreIme( int _keyCode, KeyEvent _event )
  {
    // Returning true marks the key as handled, so Back does not close the keyboard.
    if( _keyCode == KeyEvent.KEYCODE_BACK ) { return true; }
    return super.onKeyPreIme( _keyCode, _event );
  }
}
