/*
 * Decides whether the expansion files are present. If they are not, it starts the download service
 * and replaces the activity's view with a status line and a percent line. The activity must
 * forward onStart, onStop and onDestroy to this object, and also the downloader client callbacks
 * for service connection, state and progress. Those callbacks use the stub and views that
 * initiatedownload creates, so they must come after it. On completion the activity is recreated,
 * so that its start-up runs again with the files in place.
 */
package com.tellenia.PurePoolPaid;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Messenger;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderService;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;
import com.tellenia.Mantis.Security;

///////////////////////////////////////////////////////////////////////////////
// Checks the expansion files and, where one is missing, downloads them, showing the download's state.
public class ExpansionFileManager {
///////////////////////////////////////////////////////////////////////////////

  // The download service, which checks the licence with the app's public key.
  public static class ExpansionDownloaderService extends DownloaderService
  {
    @Override
    public String getPublicKey() { return Security.getPublicKey(); }
  }

  private final MantisWrapper m_activity;
  private final XAPKFile[]    m_expansionFiles;
  private IStub               m_downloaderClientStub = null;
  private TextView            m_statusText;
  private TextView            m_progressText;

  public ExpansionFileManager( MantisWrapper _activity, XAPKFile[] _expansionFiles )
  {
    m_activity       = _activity;
    m_expansionFiles = _expansionFiles;
  }

  // True only when each file is in the OBB folder under the downloader's name, with its exact size.
  public boolean expansionFilesDelivered()
  {
    for( XAPKFile xf : m_expansionFiles )
    {
      // The name depends on the package, main or patch, and the version, so a file saved under
      // another version does not count.
      String fileName = Helpers.getExpansionAPKFileName( m_activity, xf.mIsMain, xf.mFileVersion );
      // The false argument keeps a size mismatch from deleting the file.
      if( !Helpers.doesFileExist( m_activity, fileName, xf.mFileSize, false ) ) { return false; }
    }
    // An empty array counts as delivered.
    return true;
  }

  // Starts the download service where a download is needed and shows its state; false otherwise.
  public boolean initiatedownload()
  {
    // The intent the download notification opens: it brings the activity back and clears the
    // activities above it.
    Intent launchIntent = new Intent( m_activity, MantisWrapper.class );
    launchIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
    // FLAG_IMMUTABLE stops whoever holds the notification from altering the intent.
    PendingIntent pendingIntent = PendingIntent.getActivity( m_activity, 0, launchIntent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );

    // When nothing needs downloading, returns false with no stub and no views created.
    if( DownloaderClientMarshaller.startDownloadServiceIfRequired( m_activity, pendingIntent,
          ExpansionDownloaderService.class ) == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED )
    { return false; }

    // The activity is passed as the client, so the service's state and progress messages reach its
    // callbacks; the stub connects in onStart.
    m_downloaderClientStub = DownloaderClientMarshaller.CreateStub( m_activity, ExpansionDownloaderService.class );

    LinearLayout layout = new LinearLayout( m_activity );
    layout.setOrientation( LinearLayout.VERTICAL );
    m_statusText   = new TextView( m_activity );
    m_progressText = new TextView( m_activity );
    layout.addView( m_statusText );
    layout.addView( m_progressText );
    // Replaces the whole content view, so the game's own view is not shown during the download.
    m_activity.setContentView( layout );
    return true;
  }

  /**
   * Both this and onStop do nothing until initiatedownload has made a stub, and again after
   * onDestroy.
   */
  public void onStart()
  { if( m_downloaderClientStub != null ) { m_downloaderClientStub.connect( m_activity ); } }

  public void onStop()
  { if( m_downloaderClientStub != null ) { m_downloaderClientStub.disconnect( m_activity ); } }

  public void onDestroy()
  { m_downloaderClientStub = null; }

  /**
   * Hands the service the stub's messenger so its updates reach this client; this needs the stub
   * from initiatedownload.
   */
  public void onServiceConnected( Messenger _m )
  { DownloaderServiceMarshaller.CreateProxy( _m ).onClientUpdated( m_downloaderClientStub.getMessenger() ); }

  public void onDownloadStateChanged( int _newState )
  {
    // States start at 1, hence the minus one: state 15 shows entry 14 of the DownloadStates array.
    m_statusText.setText( m_activity.getResources().getStringArray( R.array.DownloadStates )[ _newState - 1 ] );
    // Once the file is there, start again so that onCreate finds it and initializes the game.
    if( _newState == IDownloaderClient.STATE_COMPLETED ) { m_activity.recreate(); }
  }

  public void onDownloadProgress( DownloadProgressInfo _progress )
  {
    // For example, 50 of 200 gives 100 * 50 / 200 = 25. Multiplying first keeps integer division
    // from giving 0, and a zero total shows 0%.
    long percent = ( _progress.mOverallTotal > 0 ) ? 100 * _progress.mOverallProgress / _progress.mOverallTotal : 0;
    m_progressText.setText( percent + "%" );
  }
}
