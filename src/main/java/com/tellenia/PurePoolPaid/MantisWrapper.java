/*
 * Hosts a native game library inside one full-screen Activity and connects it to Android. onCreate
 * can first check for the Google expansion file and return early while a download starts.
 * Otherwise initializeGame finds the content package, either as an OBB path or as the byte offset
 * of "root.vfs" inside an APK. It then hands that to the native side, builds the drawing surface,
 * and creates the store, messaging and game services, the rotation sensor and the text-entry
 * overlay. Later lifecycle callbacks reach the native layer and the services only once
 * m_initialized is true. Key, joystick and rotation-sensor input is converted and forwarded
 * through MantisRaw.
 */
package com.tellenia.PurePoolPaid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Messenger;
import android.text.InputType;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.tellenia.Mantis.AmazonDeviceMessagingService;
import com.tellenia.Mantis.AmazonGameCircle;
import com.tellenia.Mantis.AmazonStore;
import com.tellenia.Mantis.AppStore;
import com.tellenia.Mantis.DeviceMessagingService;
import com.tellenia.Mantis.GameServiceHelper;
import com.tellenia.Mantis.GameServices;
import com.tellenia.Mantis.GoogleCloudMessagingService;
import com.tellenia.Mantis.GooglePlayServices;
import com.tellenia.Mantis.GoogleStore;
import com.tellenia.Mantis.MantisRaw;
import com.tellenia.Mantis.RateMe;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

///////////////////////////////////////////////////////////////////////////////
public class MantisWrapper
    extends Activity
    implements SurfaceHolder.Callback, IDownloaderClient, SensorEventListener {
///////////////////////////////////////////////////////////////////////////////

  private static String TAG                    = "MantisWrapper";
  /**
   * Used twice: in the XAPKFile built in onCreate and in the OBB file name built in
   * initializeGame, so both refer to the same number.
   */
  private static int EXPANSION_FILE_APK_VERSION  = 500037;
  /**
   * Passed along with the version as the description of the single required expansion file in
   * onCreate.
   */
  private static long EXPANSION_FILE_SIZE        = 168763392;

  /**
   * Assigned in onCreate to the newest instance; the static showToastNotification reads it and
   * does nothing while it is null.
   */
  private static MantisWrapper thisActivity = null;

  /**
   * Picks which store, messaging and game-service classes are built and which Chartboost ids are
   * used. getMarketPlace returns GOOGLE, so the AMAZON branches run only if that method changes.
   */
  public enum eMarketPlace {
    GOOGLE,
    AMAZON,
    MAX
  };
  
  /**
   * Set in onCreate before anything reads it. It decides expansion-file use, where the content is
   * found, the three service factories, the Chartboost ids and the flag passed to RateMe.
   */
  private eMarketPlace m_installedFrom;

  /**
   * Created in initializeGame together with the two services below, so they are non-null only once
   * m_initialized is true. This is why every lifecycle method checks that flag before touching
   * them.
   */
  private AppStore m_appStore;
  private DeviceMessagingService m_deviceMessagingService;
  private GameServices m_gameServices;

  /**
   * Created in initializeGame; hideKeyboard uses its window token to close the soft keyboard.
   */
  private SurfaceView        m_surfaceView;
  private UnbackableEditText m_keyboardEntryBox;
  private TextView           m_keyboardHeader;
  /**
   * Holds the header and entry box. showKeyboard layers it over the surface with addContentView,
   * and removeTextInputView takes it off again.
   */
  private LinearLayout       m_inputLayout;

  /**
   * Makes showKeyboard add the overlay only once until hideKeyboard clears the flag.
   */
  private boolean m_keyboardActive = false;

  /**
   * Non-null only when onCreate took the Google expansion-file route; onStart, onStop, onDestroy
   * and the downloader callbacks test it for null.
   */
  private ExpansionFileManager m_expansionFileManager                = null;
  /**
   * Becomes true at the start of initializeGame. It stays false when onCreate returns early for a
   * download or an exception, and then native and service forwarding is skipped.
   */
  private boolean              m_initialized                         = false;
  private boolean              m_useExpansionFiles                   = true;

  /**
   * When true, initializeGame creates the Chartboost instance. showChartBoost and cacheNextAd test
   * this flag, while the lifecycle methods test m_chartBoost for null.
   */
  private boolean              m_useChartBoost    = true;       // TODO: BUILD_CONSTANT_NEEDED
  private Chartboost           m_chartBoost       = null;

  /**
   * Starts as UNKNOWN and is chosen at run time by dispatchGenericMotionEvent from which axes
   * report values.
   */
  private enum eJoystickMappingStyle {
    NORMAL,                   // rightstick is on axis 11 and 14, lefttrigger is on axis 17 and righttrigger is on axis 18
    HACK_FIX_RIGHT_STICK_IS_TRIGGER, // left and right stick are on correct axis, but right trigger appears to be on left, right, middle axis.
    UNKNOWN
  }
  
  /**
   * Counts consecutive motion events, while the style is still UNKNOWN, in which the left trigger
   * sits within 0.01 of 0.5.
   */
  private int m_leftTriggerStayHalfWayCounter = 0;
  /**
   * Once NORMAL it never changes back, because the UNKNOWN branch is the only one that can pick
   * the hack style. Any non-zero Z or RZ reading can move the hack style to NORMAL.
   */
  private eJoystickMappingStyle mJoystickMappingStyle = eJoystickMappingStyle.UNKNOWN;
  
  private SensorManager m_sensorManager;
  private Sensor m_sensorRotation;
  /**
   * Sixteen entries, so getRotationMatrixFromVector fills it as a 4x4 row-major matrix.
   * onSensorChanged reads its entries by that layout.
   */
  private final float[] m_rotationMatrix = new float[16];
  
  /**
   * Runs when the class is loaded, so the library is present before any native method declared at
   * the end of this class is called.
   */
  static // Load the static "Raw" Mantis Library
  { System.loadLibrary( "PurePool" ); }

  /**
   * Builds text of the form "Android SDK: <SDK_INT> (<RELEASE>)"; onCreate only logs it.
   */
  public String getAndroidVersion( ) {
    String release = Build.VERSION.RELEASE;
    int sdkVersion = Build.VERSION.SDK_INT;
    return "Android SDK: " + sdkVersion + " (" + release +")";
  }

  @Override
  public boolean dispatchKeyEvent( KeyEvent _event )
  {
    boolean isSuperClassKeyHandled = false;
    // The volume keys return false before the native layer or super see them, so nothing in this
    // activity handles those keys.
    if( (_event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) || (_event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) )
    {
      return false;
    }

    // Only ACTION_DOWN and ACTION_UP reach the native layer as pressed or released. Any other
    // action leaves isNativeKeyHandled false.
    boolean isNativeKeyHandled = false;
    if( _event.getAction() == KeyEvent.ACTION_DOWN )
    { isNativeKeyHandled = MantisRaw.nativeOnKeyEvent( _event.getKeyCode(), true ); }
    else if( _event.getAction() == KeyEvent.ACTION_UP )
    { isNativeKeyHandled = MantisRaw.nativeOnKeyEvent( _event.getKeyCode(), false ); }

    // super is called even when native code consumed the key, so the Activity's own key handling
    // still runs. For the back key this can also reach onBackPressed, which calls nativeOnBack as
    // well. The event counts as handled if either side handled it.
    isSuperClassKeyHandled = super.dispatchKeyEvent( _event );
    return isSuperClassKeyHandled || isNativeKeyHandled;
  }


  @Override
  public boolean dispatchGenericMotionEvent( MotionEvent ev )
  {
      boolean isHandled = false;

      // Read for every generic motion event, not only joystick ones, because the mapping detection
      // below runs before the source check.
      final float x2 = ev.getAxisValue(MotionEvent.AXIS_Z);
      final float y2 = ev.getAxisValue(MotionEvent.AXIS_RZ);

      // hack fix for right trigger
      final float t3 = ev.getAxisValue(MotionEvent.AXIS_GENERIC_1);
      // GENERIC_1 and GENERIC_2 are read only for detection here; the hack-style call reads them
      // again.
      final float t4 = ev.getAxisValue(MotionEvent.AXIS_GENERIC_2);
      
      // determine mapping style based on non-zero data. sometimes the controller acts like the right stick is on its correct axis, and other times it is acting like it is the left trigger
      // so we need to determine which case we are running, and then change output mapping accordingly!
      if( ((Math.abs(y2) > 0.01f) || (Math.abs(x2) > 0.01f)) )
      {         mJoystickMappingStyle = eJoystickMappingStyle.NORMAL;      }
      else if( mJoystickMappingStyle == eJoystickMappingStyle.UNKNOWN )
      {
        // While still UNKNOWN with a quiet Z/RZ, any movement above 0.01 on either generic axis
        // picks the hack style at once.
        if( (Math.abs(t3) > 0.01f) || (Math.abs(t4) > 0.01f) )      {      mJoystickMappingStyle = eJoystickMappingStyle.HACK_FIX_RIGHT_STICK_IS_TRIGGER;      }
        // in cases where left trigger (without being compensated for) hovers around sitting at half trigger 0.5f, this could be a controller that needs hack fixing...
        if( Math.abs(ev.getAxisValue(MotionEvent.AXIS_LTRIGGER) - 0.5f) < 0.01f )
        {
          // Example: eleven events in a row with LTRIGGER between 0.49 and 0.51 take the counter
          // to 11, which is more than 10, so the hack style is chosen. One event outside that band
          // resets it to 0.
          m_leftTriggerStayHalfWayCounter++;
          if( m_leftTriggerStayHalfWayCounter > 10 )
          {  mJoystickMappingStyle = eJoystickMappingStyle.HACK_FIX_RIGHT_STICK_IS_TRIGGER;  }
        }
        else 
        {  m_leftTriggerStayHalfWayCounter = 0;   }
      }
      
      // Check that the event came from a game controller
      if( ev.getSource() == InputDevice.SOURCE_JOYSTICK )
      {        
        // The source is compared for exact equality with SOURCE_JOYSTICK, so an event whose source
        // value carries more bits goes to super instead.
        if( mJoystickMappingStyle == eJoystickMappingStyle.NORMAL )
        {   // normal style
          // Argument order is left stick X/Y, right stick Z/RZ, left and right trigger, then the
          // hat X/Y.
          MantisRaw.nativeOnJoystickEvent( ev.getAxisValue(MotionEvent.AXIS_X), ev.getAxisValue(MotionEvent.AXIS_Y),
              ev.getAxisValue(MotionEvent.AXIS_Z), ev.getAxisValue(MotionEvent.AXIS_RZ),
              ev.getAxisValue(MotionEvent.AXIS_LTRIGGER), ev.getAxisValue(MotionEvent.AXIS_RTRIGGER),
              ev.getAxisValue(MotionEvent.AXIS_HAT_X), ev.getAxisValue(MotionEvent.AXIS_HAT_Y) );
        }
        else if (mJoystickMappingStyle == eJoystickMappingStyle.UNKNOWN )  
        {                           // before we've worked out the style, there is a right stick and no triggers.  
          // Until a style is known the sticks and hat pass through and both trigger slots are sent
          // as 0.
          MantisRaw.nativeOnJoystickEvent( ev.getAxisValue(MotionEvent.AXIS_X), ev.getAxisValue(MotionEvent.AXIS_Y),
                                            ev.getAxisValue(MotionEvent.AXIS_Z), ev.getAxisValue(MotionEvent.AXIS_RZ),
                                            0,0,
                                            ev.getAxisValue(MotionEvent.AXIS_HAT_X), ev.getAxisValue(MotionEvent.AXIS_HAT_Y) );
        }
        else if( mJoystickMappingStyle == eJoystickMappingStyle.HACK_FIX_RIGHT_STICK_IS_TRIGGER)
        {   // right stick is actually on the trigger axes, and the triggers are on the generic axes.
          // The trigger axes are rescaled from 0..1 to -1..1 and sent in the right-stick slots.
          // For example, 0.5 gives 0, 1.0 gives 1.0 and 0.0 gives -1.0. GENERIC_2 then fills the
          // left-trigger slot and GENERIC_1 the right-trigger slot.
          MantisRaw.nativeOnJoystickEvent( ev.getAxisValue(MotionEvent.AXIS_X), ev.getAxisValue(MotionEvent.AXIS_Y),
        /*left trigger here is...*/     (ev.getAxisValue(MotionEvent.AXIS_LTRIGGER) - 0.5f) * 2.0f,
        /*right trigger is...*/         (ev.getAxisValue(MotionEvent.AXIS_RTRIGGER) - 0.5f) * 2.0f,
                                        ev.getAxisValue(MotionEvent.AXIS_GENERIC_2), ev.getAxisValue(MotionEvent.AXIS_GENERIC_1),
                                        ev.getAxisValue(MotionEvent.AXIS_HAT_X), ev.getAxisValue(MotionEvent.AXIS_HAT_Y) );
        }

        // Joystick events are reported as handled whatever the native call does, because its
        // result is not read.
        isHandled = true;
      }
      else
      {
    	isHandled = super.dispatchGenericMotionEvent(ev);
      }
      
      return isHandled;
  }
    
  @Override
  public void onCreate( Bundle _savedInstanceState )
  {
    // Logged before super.onCreate, so the version appears even if later setup fails.
    String androidVersion = getAndroidVersion();
    Log.i( TAG, androidVersion );
    
    super.onCreate( _savedInstanceState );
    // Published here so showToastNotification can post toasts through this instance.
    thisActivity = this;

    // A window feature must be requested before setContentView. setContentView only runs later, in
    // initializeGame, so this order keeps the call valid.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                  WindowManager.LayoutParams.FLAG_FULLSCREEN );
    getWindow().setFlags( WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                  WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED );
    // Keeps the display awake for as long as this window is visible.
    getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
    Log.i( TAG, "onCreate()" );

    // Reset so lifecycle forwarding stays off until initializeGame really runs.
    m_initialized = false;

    m_installedFrom = getMarketPlace();
    if(    ( m_installedFrom == eMarketPlace.GOOGLE )
        && ( m_useExpansionFiles == true ) )
    {

      // Any exception from building the file list or from the manager ends onCreate in the catch
      // block below.
      try
      {
        // Build an array of required files used to check against stored files in external storage
        XAPKFile[] expansionFiles = { new XAPKFile( true ,
                                                    EXPANSION_FILE_APK_VERSION ,
                                                    EXPANSION_FILE_SIZE ) };

        m_expansionFileManager = new ExpansionFileManager( this , expansionFiles );

        if( m_expansionFileManager.expansionFilesDelivered() == false )
        { // Expansion files were not found - need to download
          Log.d(TAG, "Expansion Files not found - initiating download...");
          // If a download was started, onCreate returns without initializeGame. Only the expansion
          // manager then receives onStart, onStop, onDestroy and the downloader callbacks. If the
          // file is present, or the call returns false, setup goes on to initializeGame.
          if( m_expansionFileManager.initiatedownload() == true )
          { return; }
        }
      }
      catch( Exception e )
      {
          // Failure also returns before initializeGame, leaving m_initialized false and no content
          // view set by this class.
          Log.e( TAG + ":exception", e.toString() );
          return;
      }
    }

    initializeGame();
  }

  /**
   * Returns GOOGLE without looking at the device.
   */
  private eMarketPlace getMarketPlace()
  {
    return eMarketPlace.GOOGLE;
  }

  /**
   * Case-sensitive exact match of Build.MODEL against a fixed list; any model not listed gives
   * false.
   */
  private boolean isAmazonDevice() {

    String deviceModel = android.os.Build.MODEL;
    Log.i( TAG, "isAmazonDevice: device model "+deviceModel );

    // Known Kindle Fire device models
    return deviceModel.equals( "KFAPWI"  )||  deviceModel.equals( "KFAPWA" ) ||
      deviceModel.equals( "KFTHWI"  ) || deviceModel.equals( "KFTHWA" ) ||
      deviceModel.equals( "KFSOWI"  ) ||
      deviceModel.equals( "KFJWI" )  || deviceModel.equals( "KFJWA" ) ||
      deviceModel.equals( "KFTT" )  ||
      deviceModel.equals( "KFOT" ) ||
      deviceModel.equals( "Kindle Fire" );
  }

  /**
   * Same exact-match test as isAmazonDevice, against a shorter list of models.
   */
  public boolean useCompressedTextures() {
      String deviceModel = android.os.Build.MODEL;
      Log.i( TAG, "useCompressedTextures: device model "+deviceModel );

      // List of devices requiring compressed textures.
      return deviceModel.equals( "KFJWI" )  || deviceModel.equals( "KFJWA" ) ||
        deviceModel.equals( "KFTT" )  ||
        deviceModel.equals( "KFOT" ) ||
        deviceModel.equals( "Kindle Fire" );
    }

    /**
     * Order matters. The flag comes first, then nativeInitialize, then finding the content.
     * nativeOnCreate must run before the surface and services are built. Content is described by
     * two values, an absolute file path and a byte offset inside that file where the package
     * starts.
     */
    private void initializeGame()
    {
      m_initialized = true;

      // For the APK route 0 means "root.vfs not found yet"; for the OBB route 0 means the package
      // starts at the beginning of the file.
      long vfsOffset = 0;
      String apkPkg = null;

      //Default paths
      String packName = "root";
      String packExt = ".vfs";

      PackageManager pm = getPackageManager();

      // Must come before nativeOnCreate, which later receives the content location.
      nativeInitialize();

      // ------------------------------------------------------------------------

      if(    ( m_installedFrom == eMarketPlace.GOOGLE )
          && ( m_useExpansionFiles == true ) )
      { // Content comes from the OBB expansion file
        Context context = getApplicationContext();
        String applicationName = context.getPackageName();
        // The file name uses the runtime package name, but the directory below is fixed. They only
        // agree when the package name is com.tellenia.PurePoolPaid. Example name:
        // main.500037.com.tellenia.PurePoolPaid.OBB.
        packName = "main." + EXPANSION_FILE_APK_VERSION +
            "." + applicationName;
        packExt = ".OBB";
        Log.d(TAG, "rootPackageName = " + packName );
        Log.d(TAG, "rootPackageExt  = " + packExt );

        vfsOffset = 0;
        // Example result: <external
        // storage>/Android/obb/com.tellenia.PurePoolPaid/main.500037.com.tellenia.PurePoolPaid.OBB;
        // the offset stays 0.
        apkPkg = Environment.getExternalStorageDirectory().getAbsolutePath()
                  + "/Android/obb/com.tellenia.PurePoolPaid/"
                  + packName + packExt;
      }
      else
      { // Extract the OFFSET of the Content directly from the Current APK
        try
        {
          // A missing package is swallowed here, leaving apkPkg null unless the data-package
          // fallback sets it.
          android.content.pm.ApplicationInfo ai = pm.getApplicationInfo( "com.tellenia.PurePoolPaid", 0 );
          apkPkg =  ai.sourceDir;
        }
        catch( android.content.pm.PackageManager.NameNotFoundException e ) {}

        Context packContext = this;
        try
        { // Search the "other package" (i.e. the separate content APK)
          // Falls back to this Activity's own context when the named package cannot be opened.
          packContext = createPackageContext( "com.tellenia.PurePoolPaid", 0 );
        }
        catch ( Exception e )
        {
          Log.w( TAG, "Cannot create other package context - " + e );
        }

        // Extract the asset file offset / length from the required environment string
        AssetManager assetManager = packContext.getAssets();

        // "root.vfs" is the content package, but as a raw resource, uncompressed.
        try
        {
          // openFd works only on assets stored uncompressed and otherwise throws a
          // FileNotFoundException, which the IOException handler catches. getStartOffset is the
          // asset's byte position inside the APK file named by apkPkg.
          AssetFileDescriptor descriptorVFS = assetManager.openFd( "root.vfs" );
          if( descriptorVFS != null )
          {
            vfsOffset = descriptorVFS.getStartOffset();
            // Only the offset is kept, so the descriptor is closed right away.
            descriptorVFS.close();
            Log.w( TAG, "root.vfs Found! - " +vfsOffset );
          }
        }
        catch( IOException e )
        { // Root file not found in this APK
          Log.w( TAG, "No Dist root.vfs - " + e );
        }

        // Hybrid Content - fall back to the external data APK when the ROOT file is not in this build
        if( vfsOffset == 0 )
        {
          try
          {
            // Switches the path to the data package. If that package is missing, apkPkg keeps the
            // first path and the offset stays 0.
            android.content.pm.ApplicationInfo ai = pm.getApplicationInfo( "com.tellenia.PurePoolData.Root", 0 );
            apkPkg =  ai.sourceDir;
          }
          catch( android.content.pm.PackageManager.NameNotFoundException e ){}

          packContext = this;
          try
          { // Search the "other package" (i.e. the separate content APK)
            packContext = createPackageContext( "com.tellenia.PurePoolData.Root", 0 );
          }
          catch ( Exception e )
          {
            Log.w( TAG, "Cannot create other package context - " + e );
          }

          // Uses the data package's assets when its context could be made, otherwise this
          // Activity's own assets.
          assetManager = packContext.getAssets();

          // "root.vfs" is the content package, but as a raw resource, uncompressed.
          try
          {
            AssetFileDescriptor descriptorVFS = assetManager.openFd( "root.vfs" );
            if( descriptorVFS != null )
            {
              vfsOffset = descriptorVFS.getStartOffset();
              descriptorVFS.close();
              Log.w( TAG, "root.vfs Found! - " +vfsOffset );
            }

          }
          catch( IOException e )
          { // Root file not found in the data APK
            Log.w( TAG, "No root.vfs - " + e );
          }
        }
      }
      Log.w( TAG, apkPkg );

      // xdpi and ydpi are the display's physical pixels per inch on each axis.
      DisplayMetrics dm = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(dm);

      // The long offset is narrowed to int here, so it is passed unchanged only while it is below
      // 2,147,483,648. The files directory is the app's private writable storage.
      MantisRaw.nativeOnCreate( (int)vfsOffset, apkPkg, dm.xdpi, dm.ydpi, getFilesDir().getAbsolutePath(), packName, packExt );

      // Initialize the Main Surface bit...
      m_surfaceView = new MantisSurfaceView( this );
      // Registering the callback is what lets surfaceCreated and surfaceDestroyed hand the Surface
      // to native code.
      m_surfaceView.getHolder().addCallback( this );
      setContentView(m_surfaceView);

      // Set up the Services
      m_appStore = createAppStore();
      // Each service is built by its marketplace factory and given onCreate before any onStart, in
      // the order store, messaging, then game services.
      m_appStore.onCreate();

      m_deviceMessagingService = createDeviceMessagingService();
      m_deviceMessagingService.onCreate();

      m_gameServices = createGameServices();
      m_gameServices.onCreate();

       m_rotationMatrix[0] = 1.0f;
       m_rotationMatrix[4] = 1.0f;
       m_rotationMatrix[8] = 1.0f;
       m_rotationMatrix[12] = 1.0f;

      // The listener is registered in onStart and onResume and unregistered in onPause, so events
      // arrive only while the Activity is in the foreground.
      m_sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
      m_sensorRotation = m_sensorManager.getDefaultSensor( Sensor.TYPE_ROTATION_VECTOR );

      // Builds the overlay views without attaching them; showKeyboard attaches them on demand.
      initKeyboardInput();

      // The game was launched from a notification
      Intent intent = getIntent();
      // Only the presence of the "from_notification" key is checked; its value is ignored.
      if( (intent != null) && (intent.getExtras() != null) && ( intent.getExtras().containsKey( "from_notification" )) )
      {        m_gameServices.setTriggeredByNotification();      }
      
      if( m_useChartBoost == true )
      {
        {
          String appId, appSig;
          if( m_installedFrom == eMarketPlace.GOOGLE )
          {
            appId = "YOUR_CHARTBOOST_APP_ID";
            appSig = "YOUR_CHARTBOOST_APP_SIGNATURE";
          }
          else
          {
            appId = "YOUR_AMAZON_CHARTBOOST_APP_ID";
            appSig  = "YOUR_AMAZON_CHARTBOOST_APP_SIGNATURE";
          }
          Log.w(TAG, "ChartBoost: App ID: " + appId);

          // The shared Chartboost instance receives the marketplace-specific id, the signature and
          // the delegate defined below, then starts a session.
          m_chartBoost = Chartboost.sharedChartboost();
          m_chartBoost.onCreate(this, appId, appSig, chartBoostDelegate);
          m_chartBoost.startSession();
        }
      }
    }

    @Override
    public void onBackPressed() {
      // super is not called, so the default finish on back never happens; the native layer decides
      // what back does.
      MantisRaw.nativeOnBack();
      if( m_chartBoost != null ) { m_chartBoost.onBackPressed(); }
    }

  /**
   * Builds the text-entry overlay: a header above a single-line entry box inside a translucent
   * layout.
   */
  private void initKeyboardInput()
  {
      m_inputLayout       = new LinearLayout( this );
      m_keyboardEntryBox = new UnbackableEditText( this );
      m_keyboardHeader   = new TextView( this );

      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT,
                                         ViewGroup.LayoutParams.WRAP_CONTENT );
      m_keyboardEntryBox.setLayoutParams( params );
      // Plain text with suggestions turned off.
      m_keyboardEntryBox.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
      m_keyboardEntryBox.setTextSize( 20.0f );
      m_keyboardEntryBox.setBackgroundColor( Color.BLACK );
      m_keyboardEntryBox.setTextColor( Color.WHITE );
      // These flags keep the soft keyboard from opening its own full-screen editor in landscape,
      // so the overlay stays visible.
      m_keyboardEntryBox.setImeOptions(
          EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI );

      m_keyboardHeader.setPadding( 25, 25, 25, 25 );
      m_keyboardHeader.setTextSize( 20.0f );
      m_keyboardHeader.setBackgroundColor( Color.BLACK );
      m_keyboardHeader.setTextColor( Color.WHITE );

      m_inputLayout.addView( m_keyboardHeader );
      m_inputLayout.addView( m_keyboardEntryBox );
      // Alpha 128 of 255 makes the backdrop about half transparent over the game.
      m_inputLayout.setBackgroundColor( Color.argb( 128, 0, 0, 0 ) );

      m_keyboardEntryBox.setOnEditorActionListener(
          new TextView.OnEditorActionListener()
          {
              @Override
              public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
              {
                  Log.d( TAG, ": actionId: " + actionId );

                  // On Done the entered text goes to the native layer before the overlay is
                  // removed. The method still returns false, so the system's own Done handling
                  // also runs.
                  if( actionId == EditorInfo.IME_ACTION_DONE )
                  {
                      CharSequence inputText = v.getText();
                      onTextInputComplete( inputText.toString() );
                      hideKeyboard();
                  }
                  else if( event != null )
                  {
                      // Back is consumed here, so it does not close the entry.
                      if( event.getKeyCode() == KeyEvent.KEYCODE_BACK )
                      { Log.d( TAG, ": onEditorAction, Back" ); return true; }

                      Log.d( TAG, ": onEditorAction: " + event.getAction() );
                  }

                  return false;
              }
          });
  }

  /**
   * Store implementation chosen by marketplace.
   */
  private AppStore createAppStore()
  { return( m_installedFrom == eMarketPlace.GOOGLE ) ? new GoogleStore( this )
                                                     : new AmazonStore( this ); }

  private DeviceMessagingService createDeviceMessagingService()
  { return( m_installedFrom == eMarketPlace.GOOGLE ) ? new GoogleCloudMessagingService( this )
                                                     : new AmazonDeviceMessagingService( this ); }

  /**
   * Google gets a client bitmask combining games and plus clients; Amazon gets separate feature
   * switches, with whispersync off.
   */
  private GameServices createGameServices()
  {
      boolean useAchievements = true;
      boolean useWhispersync  = false;
      boolean useLeaderboards = true;

      return( m_installedFrom == eMarketPlace.GOOGLE ) ? new GooglePlayServices( this, GameServiceHelper.CLIENT_GAMES | GameServiceHelper.CLIENT_PLUS )
                                                       : new AmazonGameCircle(
                                                                this, useAchievements, useWhispersync, useLeaderboards );
  }
    
  @Override
  public void onWindowFocusChanged( boolean hasFocus ) {
     // Only logs; focus changes are not passed to the native layer.
     Log.i( TAG, "onWindowFocusChanged() hasfocus:" + hasFocus);  
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    Log.i( TAG, "onStart()" );

    // Chartboost and the expansion manager are started even before initialization, since either
    // can exist on its own.
    if( m_chartBoost != null ) { m_chartBoost.onStart(this); }
    if( m_expansionFileManager != null ) { m_expansionFileManager.onStart(); }

    // Skipped while an expansion download is pending, because the services and sensor manager are
    // still null then.
    if( m_initialized == true )
    {
      // Order: native layer first, then store, then game services. The sensor listener is
      // registered here and again in onResume.
      MantisRaw.nativeOnStart();
      m_appStore.onStart();
      m_gameServices.onStart();

        // regular rate
        m_sensorManager.registerListener( this, m_sensorRotation, SensorManager.SENSOR_DELAY_NORMAL );
    }

    // Logs the native heap size on every start.
    Log.i( TAG, "NativeHeap = " + Debug.getNativeHeapSize() );
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();
    Log.i( TAG, "OnRestart()" );
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    Log.i( TAG, "onResume()" );

    if( m_initialized == true )
    {
      MantisRaw.nativeOnResume();
      m_appStore.onResume();
      // The messaging service is resumed and paused but gets no onStart or onStop; the store is
      // resumed but gets no onPause.
      m_deviceMessagingService.onResume();
      m_gameServices.onResume();

        // regular rate
        m_sensorManager.registerListener( this, m_sensorRotation, SensorManager.SENSOR_DELAY_NORMAL );
    }
  }

    @Override
  protected void onPause() {
      Log.i( TAG, "onPause() PRE");
      super.onPause();
      Log.i( TAG, "onPause()" );

      if( m_initialized == true )
      {
        // Native code pauses first, then services. unregisterListener(this) removes every sensor
        // registration made by this listener.
        MantisRaw.nativeOnPause();
        m_deviceMessagingService.onPause();
        m_gameServices.onPause();

        // stop listening for sensor events so it does't consume power when this app is in the background
        m_sensorManager.unregisterListener(this);
      }
  }
    
  @Override
  protected void onStop()
  {
    Log.i( TAG, "onStop() PRE" );
    super.onStop();
    Log.i( TAG, "onStop()" );
    
    // Mirrors onStart: Chartboost and the expansion manager stop whether or not the game was
    // initialized.
    if( m_chartBoost != null ) { m_chartBoost.onStop(this); }
    if( m_expansionFileManager != null ) { m_expansionFileManager.onStop(); }
    
    if( m_initialized == true )
    {
      MantisRaw.nativeOnStop();
      m_appStore.onStop();
      m_gameServices.onStop();
    }
  }

  @Override
  public void onDestroy()
  {
    Log.i( TAG, "onDestroy() PRE" );
    // super.onDestroy runs first; native cleanup is the last step after all services are
    // destroyed.
    super.onDestroy();
    Log.i( TAG, "onDestroy()" );

    if( m_chartBoost != null ) { m_chartBoost.onDestroy(this); }

    if( m_expansionFileManager != null ) {   m_expansionFileManager.onDestroy(); }
    if( m_initialized == true )
    {
      m_appStore.onDestroy();
      m_deviceMessagingService.onDestroy();
      m_gameServices.onDestroy();
      
      // Called only when nativeInitialize was called, which keeps the two paired.
      nativeCleanUp();
    }
  }

    // Kills this application's process
    public void killProcess()
    {
        // Ends the process at once without any further lifecycle callbacks.
        android.os.Process.killProcess( android.os.Process.myPid() );
    }
    
    
  @Override
  protected void onActivityResult( int requestCode, int resultCode, Intent data )
  {
    // Every result goes to both the store and game services; each must ignore request codes it did
    // not start.
    super.onActivityResult( requestCode, resultCode, data );
    if( m_initialized == true )
    {
      m_appStore.onActivityResult( requestCode, resultCode, data );
      m_gameServices.onActivityResult( requestCode, resultCode, data );
    }
  }

  /**
   * Only logs; size and format changes are not forwarded.
   */
  @Override
  public void surfaceChanged( SurfaceHolder holder, int format, int w, int h)
  { Log.i( TAG, "surfaceChanged - w=" + w + ", h=" + h + ", fmt=" + format ); }

  @Override
  public void surfaceCreated( SurfaceHolder holder )
  {
    Log.i( TAG, "surfaceCreated" );
    // Native code draws to this Surface until surfaceDestroyed replaces it with null.
    MantisRaw.nativeSetSurface( holder.getSurface() );
  }

  @Override
  public void surfaceDestroyed( SurfaceHolder holder )
  {
    Log.i( TAG, "surfaceDestroyed" );
    MantisRaw.nativeSetSurface( null );
  }
    
  /**
   * Fields and the entry box's text are set directly on the calling thread. Attaching the overlay
   * and opening the soft keyboard are posted with runOnUiThread. A second call before hideKeyboard
   * is ignored.
   */
  public void showKeyboard( String _title , String _initialText )
  {
    if( m_keyboardActive == false )
    {
        Log.d( TAG, "showKeyboard()" );

        m_keyboardActive = true;
        m_keyboardHeader.setText( _title );
        m_keyboardEntryBox.setTag( _title );
        m_keyboardEntryBox.setText( _initialText );
        // Start and end are both the text length, placing the cursor after the initial text; for
        // "abc" both are 3.
        m_keyboardEntryBox.setSelection(
            m_keyboardEntryBox.getText().length(), m_keyboardEntryBox.getText().length() );

        runOnUiThread( new Runnable()
        {
            public void run()
            {
                LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT,
                                                   ViewGroup.LayoutParams.FILL_PARENT );

                // Layers the overlay above the surface view at full parent size, on top of the
                // game.
                addContentView( m_inputLayout, params );
                m_keyboardEntryBox.requestFocus();
                InputMethodManager im =
                    (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
                // SHOW_FORCED opens the soft keyboard even when the system would not open it by
                // itself.
                im.showSoftInput( m_keyboardEntryBox, InputMethodManager.SHOW_FORCED );
            }
        });
    }
  }

  /**
   * Detaches the overlay from whatever parent addContentView gave it.
   */
  private void removeTextInputView()
  {
    if( m_inputLayout != null ) 
    {
        ViewGroup v = (ViewGroup)(m_inputLayout.getParent());
        v.removeView( m_inputLayout );
    }
  }
  
  public void hideKeyboard()
  {
      // The overlay is removed and the soft keyboard hidden before the flag is cleared, so a later
      // showKeyboard can attach it again.
      removeTextInputView();

      Log.d( TAG, "hideKeyboard()" );
      InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(
          Activity.INPUT_METHOD_SERVICE );
      inputMethodManager.hideSoftInputFromWindow(m_surfaceView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );

      m_keyboardActive = false;
  }

  public static String getLanguage()
  {
    // Compared for exact equality with the full Locale string. "de_DE" gives German, but a bare
    // "de", "en_GB" or a locale with a variant suffix falls through to English.
    String loc = Locale.getDefault().toString();
    String lang;
    if( (loc.equals( "de_DE" ))
        || (loc.equals( "de_AT" ))
        || (loc.equals( "de_CH" ))
        || (loc.equals( "de_LI" )) )
    { lang = "German"; }
    else if( (loc.equals( "fr_FR" ))
        || (loc.equals( "fr_BE" ))
        || (loc.equals( "fr_CA" ))
        || (loc.equals( "fr_CH" )) )
    { lang = "French"; }
    else if( (loc.equals( "it_IT" ))
        || (loc.equals( "it_CH" )) )
    { lang = "Italian"; }
    else if( (loc.equals( "es_ES" ))
          || (loc.equals( "es_US" )) )
    { lang = "Spanish"; }
    else if( (loc.equals( "nl_NL" ))
          || (loc.equals( "nl_BE" )) )
    { lang = "Dutch"; }
    else if( loc.equals( "ru_RU" ) )
    { lang = "Russian"; }
    else if( loc.equals( "pt_PT" )
          || loc.equals( "pt_BR" ) )
    { lang = "Portuguese"; }
    else
    { lang = "English"; }

    Log.d( TAG, "getLanguage: locale is " + loc + " language set to: " + lang );
    return lang;
  }

  public static String getCountryCode()
  {
    // Returns the country in lower case, e.g. "US" becomes "us", or "--" when the default locale
    // has no country.
    String country = Locale.getDefault().getCountry();
    String countryCode = "--";
    if( !country.isEmpty() ) { countryCode = country.toLowerCase(); }
    
    Log.d( TAG, "getCountryCode: returning country code " + countryCode );
    return countryCode;
  }

  // Logs the SHA hash of each of the application's signing certificates.
  public void printSignature()
  {
      try
      {
          // GET_SIGNATURES fills info.signatures with the signing certificates of this package.
          PackageInfo info = getPackageManager().getPackageInfo(
                  "com.tellenia.PurePoolPaid", PackageManager.GET_SIGNATURES);
          for( Signature signature : info.signatures )
          {
              // "SHA" resolves to SHA-1, a 20-byte digest. Base64.DEFAULT gives 28 characters
              // followed by a line break.
              MessageDigest md = MessageDigest.getInstance("SHA");
              md.update(signature.toByteArray());
              String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));

              // Logged at error level for each signature, so it shows in filtered logs.
              Log.e(TAG + ":hash key", hashKey);
          }
      }
      catch( PackageManager.NameNotFoundException notFound )
      { Log.e(TAG + ":name not found", notFound.toString()); }
      catch( NoSuchAlgorithmException e )
      { Log.e(TAG + ":no such an algorithm", e.toString()); }
      catch( Exception e )
      { Log.e(TAG + ":exception", e.toString()); }
  }

  /**
   * Can be called from any thread; the toast is posted to the UI thread of the latest instance and
   * shown for the long duration.
   */
  public static void showToastNotification( final String message )
  {
      if( thisActivity != null )
      {
          thisActivity.runOnUiThread( new Runnable()
          {
              public void run()
              {
                  Toast.makeText( thisActivity, message, Toast.LENGTH_LONG ).show();
              }
          });
      }
  }

    public void quitGameImmediate()
    {
        // System.exit ends the process right after finish is requested, so the pause, stop and
        // destroy steps that finish leads to do not get a chance to run.
        finish();
        System.exit( 0 );
    }

    /**
     * Shows a modal Yes/No dialog on the UI thread. It cannot be dismissed by back or by an
     * outside touch, so one of the two buttons must be chosen.
     */
    public void quitGame()
    {
        final MantisWrapper wrapper = this;
        runOnUiThread( new Runnable()
        {
            public void run()
            {


                // Labels come from app resources, so they follow the device language.
                String strYes = wrapper.getString( R.string.Yes );
                String strNo = wrapper.getString( R.string.No );
                String strQuitTitle = wrapper.getString(R.string.QuitTitle );
                String strQuitQuestion = wrapper.getString( R.string.QuitAreYouSure );

                DisplayMetrics dm = new DisplayMetrics();
                wrapper.getWindowManager().getDefaultDisplay().getMetrics(dm);
                final Dialog dialog = new Dialog( wrapper );
                dialog.setTitle( strQuitTitle );
                dialog.setCancelable( false );
                dialog.setCanceledOnTouchOutside( false );

                LinearLayout ll = new LinearLayout( wrapper );
                ll.setOrientation( LinearLayout.VERTICAL );
                TextView tv = new TextView( wrapper );
                tv.setText( strQuitQuestion );
                // The question text is half the screen width; on a display 1280 pixels wide it is
                // 640.
                tv.setWidth( dm.widthPixels/2 );
                tv.setPadding( 10, 0, 10, 10);
                ll.addView(tv);

                Button b1 = new Button( wrapper );
                b1.setText( strYes );
                b1.setOnClickListener( new Button.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                        // The process is killed right after finish is requested, ending the app
                        // without the usual teardown.
                        wrapper.finish();
                        android.os.Process.killProcess( android.os.Process.myPid() );
                    }
                });
                ll.addView( b1 );

                Button b2 = new Button( wrapper );
                b2.setText( strNo );
                b2.setOnClickListener( new Button.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    // Tells the native layer the player chose to stay.
                    returnToGameFromQuitPrompt();
                }
                });
                ll.addView( b2 );

                dialog.setContentView( ll );
                dialog.show();
            }
        });
    }

    /**
     * Caches an interstitial if none is cached, then asks for it to be shown without waiting for
     * that cache to finish.
     */
    public void showChartBoost()
    {
        if( m_useChartBoost == true )
        {
            if( m_chartBoost.hasCachedInterstitial() == false )
            { m_chartBoost.cacheInterstitial(); }

            m_chartBoost.showInterstitial();
        }
    }

    /**
     * Caches ahead of time so a later showChartBoost can show at once.
     */
    public void cacheNextAd()
    {
        if( m_useChartBoost == true )
        {
            if( m_chartBoost.hasCachedInterstitial() == false )
            { m_chartBoost.cacheInterstitial(); }
        }
    }

    /**
     * Every should* callback returns true, allowing all requests and displays; the did* callbacks
     * only log, except didDismissInterstitial.
     */
    private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate()
    {
        /**
         * Called when an interstitial has been received, before it is presented on screen
         * Return false if showing an interstitial at the time is undesirable
         **/
        @Override
        public boolean shouldDisplayInterstitial(String location)
        {
            Log.i(TAG, "CHARTBOOST: SHOULD DISPLAY INTERSTITIAL '" + location + "'?");
            return true;
        }

        /**
         * Called before an interstitial is requested
         **/
        @Override
        public boolean shouldRequestInterstitial(String location)
        {
            Log.i(TAG, "CHARTBOOST: SHOULD REQUEST INSTERSTITIAL '" + location + "'?");
            return true;
        }

        /**
         * Called when an interstitial has been cached
         **/
        @Override
        public void didCacheInterstitial(String location) {            Log.i(TAG, "CHARTBOOST: INTERSTITIAL '" + location + "' CACHED");        }

        /**
         * Called when an interstitial request has failed
         **/
        @Override
        public void didFailToLoadInterstitial(String location) {            Log.i(TAG, "CHARTBOOST: INTERSTITIAL '" + location + "' REQUEST FAILED");        }

        /**
         * Called when an interstitial has been dismissed / removed from the screen
         **/
        @Override
        public void didDismissInterstitial(String location)
        {
            // Caches a new interstitial for the same location as soon as one is dismissed, so the
            // next show has one ready.
            m_chartBoost.cacheInterstitial( location );

            Log.i(TAG, "CHARTBOOST: INTERSTITIAL '" + location + "' DISMISSED");
        }

        /**
         * Called when an interstitial has been closed (the 'X' button is pressed)
         **/
        @Override
        public void didCloseInterstitial(String location) {            Log.i(TAG, "CHARTBOOST: INSTERSTITIAL '" + location + "' CLOSED");        }

        /**
         * Called when an interstitial has been clicked
         **/
        @Override
        public void didClickInterstitial(String location) {            Log.i(TAG, "CHARTBOOST: DID CLICK INTERSTITIAL '" + location + "'");        }

        @Override
        public void didShowInterstitial(String location) {            Log.i(TAG, "INTERSTITIAL '" + location + "' SHOWN");        }

        @Override
        public boolean shouldDisplayLoadingViewForMoreApps() { return true;        }

        @Override
        public boolean shouldRequestMoreApps() { return true;        }

        @Override
        public boolean shouldDisplayMoreApps()  {            Log.i(TAG, "CHARTBOOST: SHOULD DISPLAY MORE APPS?");            return true;        }

        @Override
        public void didFailToLoadMoreApps() {            Log.i(TAG, "CHARTBOOST: MORE APPS REQUEST FAILED");        }

        @Override
        public void didCacheMoreApps() {            Log.i(TAG, "CHARTBOOST: MORE APPS CACHED");        }

        @Override
        public void didDismissMoreApps() {            Log.i(TAG, "CHARTBOOST: MORE APPS DISMISSED");        }

        @Override
        public void didCloseMoreApps() {            Log.i(TAG, "CHARTBOOST: MORE APPS CLOSED");        }

        @Override
        public void didClickMoreApps() {            Log.i(TAG, "CHARTBOOST: MORE APPS CLICKED");        }

        @Override
        public void didShowMoreApps() {            Log.i(TAG, "CHARTBOOST: MORE APPS SHOWED");        }

    @Override
    public boolean shouldRequestInterstitialsInFirstSession()
    {
            // Allows interstitials to be requested in the very first session too.
            return true;
        }
    };

    public void promptRateApp()
    {
        Log.d( TAG, "promptRateApp" );
        // The boolean tells RateMe whether the install came from the Google marketplace.
        RateMe.promptUser( this, m_installedFrom == eMarketPlace.GOOGLE );
    }

  @Override
  public void onServiceConnected( Messenger _m )
  {
    Log.d( TAG, "onServiceConnected" );
    // The three downloader callbacks reach the expansion manager only when it exists.
    if( m_expansionFileManager != null ) { m_expansionFileManager.onServiceConnected( _m ); }
  }

  @Override
  public void onDownloadStateChanged( int _newState )
  { 
    Log.d( TAG , "onDownloadStateChanged" );
    if( m_expansionFileManager != null ) { m_expansionFileManager.onDownloadStateChanged( _newState ); }
  }

  @Override
  public void onDownloadProgress( DownloadProgressInfo _progress )
  { 
    Log.d( TAG , "onDownloadProgress" );
    if( m_expansionFileManager != null ) { m_expansionFileManager.onDownloadProgress( _progress ); }
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
      // Only rotation-vector events are handled; others are ignored.
      if ( event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR ) {
          // With the 4x4 row-major layout, index 4 is row 1 column 0, index 5 is row 1 column 1,
          // index 8 is row 2 column 0 and index 10 is row 2 column 2.
          SensorManager.getRotationMatrixFromVector( m_rotationMatrix , event.values );
          
          // we only need values which are in the top 
          // left 3x3 submatrix within the 4x4 matrix
          
          // due to the inverse order of primary rotation axes
          // any reasoning by singular tilt of the device to 
          // compute rotation angles as one would expect (for
          // example rotation around X axis in x values[0])
          // fails if device is simultaneously rotated around
          // other axes (e.g. z)
          
          final double
          rm10 = m_rotationMatrix[ 4], rm11 = m_rotationMatrix[ 5],
          rm20 = m_rotationMatrix[ 8],
          rm22 = m_rotationMatrix[10];
          
          // Yaw and roll come from atan2 and range from -180 to 180 degrees; pitch comes from acos
          // and ranges from 0 to 180. A device lying flat and unrotated gives the identity matrix,
          // so yaw is atan2(0,1) = 0, pitch is acos(1) = 0 and roll is atan2(0,1) = 0.
          double
          yaw   = 0.0d,
          pitch = 0.0d,
          roll  = 0.0d;

          // compute yaw
          yaw = Math.atan2(rm10, rm11);
          
          // compute pitch
          pitch = Math.acos(rm22);
          
          // compute roll
          roll = Math.atan2(rm20, rm22);	
          
          // convert to degrees
          yaw   = Math.toDegrees(yaw);
          pitch = Math.toDegrees(pitch);
          roll  = Math.toDegrees(roll);

          // Narrowed to float before the call; all three values are in degrees.
          MantisRaw.updateMotionDeviceYPR((float)yaw, (float)pitch, (float)roll);
      }
  }

  /**
   * Accuracy changes are ignored.
   */
  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) { }
  
    //========================================================================//
    // Native Method Calls
    //========================================================================//
  private native void nativeInitialize();
  /**
   * Called from onDestroy only when initialization ran.
   */
  private native void nativeCleanUp();
  /**
   * Receives the text when the player presses Done in the overlay.
   */
  private native void onTextInputComplete( String text );
  /**
   * Called when the player picks No in the quit dialog.
   */
  private native void returnToGameFromQuitPrompt();

}
