/*
 * Passes every pointer of every touch event to the engine, moves included, with its id, a down
 * flag, its position and its pressure.
 */
package com.tellenia.PurePoolPaid;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.tellenia.Mantis.MantisRaw;

///////////////////////////////////////////////////////////////////////////////
// The view the engine renders into; it hands each pointer of each touch to the engine.
public class MantisSurfaceView extends SurfaceView {
///////////////////////////////////////////////////////////////////////////////

  public MantisSurfaceView( Context _context )
  { super( _context ); }

  @Override
  public boolean onTouchEvent( MotionEvent _event )
  {
    int action = _event.getActionMasked();
    // An ACTION_POINTER_UP event still lists the lifted pointer, at getActionIndex, so that
    // pointer is reported up while the others stay down.
    for( int i = 0; i < _event.getPointerCount(); i++ )
    {
      // A pointer is up when the whole gesture ends, or when it is the one that went up.
      boolean up = ( action == MotionEvent.ACTION_UP ) || ( action == MotionEvent.ACTION_CANCEL )
                   || ( ( action == MotionEvent.ACTION_POINTER_UP ) && ( i == _event.getActionIndex() ) );
      MantisRaw.updateTouchStatus( _event.getPointerId( i ), !up, _event.getX( i ), _event.getY( i ), _event.getPressure( i ) );
    }
    // Claiming the event is what makes the view receive the rest of the gesture after the down.
    return true;
  }
}
