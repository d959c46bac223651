/*
 * Exercises MantisWrapper itself after a full launch: key, joystick, touch and rotation input, and
 * the drawing surface. It also covers the text entry, quit and rate prompts, ads, locale lookups,
 * toasts, the signing hash, device checks, the lifecycle and a launch from a notification. The
 * @Before method launches once per test and then clears the log, so Start.engine returns only what
 * each test causes. Dialogs and posted work appear only once the main looper is idled, which
 * latestDialog and several tests do before looking.
 */
package com.tellenia.PurePoolPaid;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.chartboost.sdk.Chartboost;
import com.tellenia.Mantis.MantisRaw;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MantisWrapperTest {
  /**
   * Kept so the lifecycle test can drive pause, stop, restart and destroy on the same activity.
   */
  private ActivityController<MantisWrapper> controller;
  private MantisWrapper activity;

  @Before
  public void launch() throws Exception {
    Start.device();
    controller = Start.launch(null);
    activity = controller.get();
    ShadowLog.clear();
  }

  /**
   * Child 0 of the content frame is the game's SurfaceView; while text entry is shown, its overlay
   * is child 1.
   */
  private ViewGroup content() {
    return activity.findViewById(android.R.id.content);
  }

  @Test
  public void keysReachTheEngineExceptCodes24And25() {
    // False means the activity did not consume these codes, and no engine message is expected for
    // them.
    assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 24)));
    assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 25)));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
    // 96 is KEYCODE_BUTTON_A's value; down and up each reach the engine once, with true for down
    // and false for up.
    assertEquals(asList("nativeOnKeyEvent 96 true", "nativeOnKeyEvent 96 false"), Start.engine());
  }

  /**
   * Builds a one-pointer ACTION_MOVE event from the given source, reading axesAndValues in pairs
   * of axis constant and value, so stick(s, AXIS_X, 1f) sets only AXIS_X to 1. The array must hold
   * whole pairs.
   */
  private static MotionEvent stick(int source, float... axesAndValues) {
    MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
    MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
    for (int i = 0; i < axesAndValues.length; i += 2) coords.setAxisValue((int) axesAndValues[i], axesAndValues[i + 1]);
    return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] { pointer },
        new MotionEvent.PointerCoords[] { coords }, 0, 0, 1, 1, 0, 0, source, 0);
  }

  /**
   * Needs at least one engine message since the last clear; on an empty log get(-1) throws.
   */
  private String lastEngineCall() {
    return Start.engine().get(Start.engine().size() - 1);
  }

  @Test
  public void gamepadStyleIsDetectedAndRemapped() {
    int joystick = InputDevice.SOURCE_JOYSTICK;
    // Unknown: triggers reach the engine as 0; the eleventh left trigger at 0.5 in a row locks the hack.
    for (int i = 0; i < 10; i++) activity.dispatchGenericMotionEvent(stick(joystick, MotionEvent.AXIS_LTRIGGER, 0.5f));
    assertEquals("nativeOnJoystickEvent 0.00 0.00 0.00 0.00 0.00 0.00 0.00 0.00", lastEngineCall());
    activity.dispatchGenericMotionEvent(stick(joystick, MotionEvent.AXIS_LTRIGGER, 0.5f));
    // The asserted values fit 2v − 1 on the trigger axes under the hack. LTRIGGER 0.5 gives 0.00
    // in the third slot, and the absent RTRIGGER, read as 0, gives −1.00 in the fourth.
    assertEquals("nativeOnJoystickEvent 0.00 0.00 0.00 -1.00 0.00 0.00 0.00 0.00", lastEngineCall());
    // Hack: the trigger axes carry the right stick, the generic axes the triggers (GENERIC_2 left).
    activity.dispatchGenericMotionEvent(stick(joystick, MotionEvent.AXIS_LTRIGGER, 0.75f, MotionEvent.AXIS_RTRIGGER, 0.5f,
        MotionEvent.AXIS_GENERIC_1, 0.25f, MotionEvent.AXIS_GENERIC_2, 1f));
    // By the same rule, LTRIGGER 0.75 gives 0.50 in the third slot and RTRIGGER 0.5 gives 0.00 in
    // the fourth. GENERIC_2's 1 lands in the fifth slot and GENERIC_1's 0.25 in the sixth, both
    // unchanged.
    assertEquals("nativeOnJoystickEvent 0.00 0.00 0.50 0.00 1.00 0.25 0.00 0.00", lastEngineCall());
    // Z or RZ locks normal; other sources go to super.
    activity.dispatchGenericMotionEvent(stick(joystick, MotionEvent.AXIS_Z, 0.5f, MotionEvent.AXIS_LTRIGGER, 0.2f));
    // In the normal layout Z's 0.5 goes to the third slot and LTRIGGER's 0.2 to the fifth, with no
    // 2v − 1.
    assertEquals("nativeOnJoystickEvent 0.00 0.00 0.50 0.00 0.20 0.00 0.00 0.00", lastEngineCall());
    int calls = Start.engine().size();
    // SOURCE_GAMEPAD or'ed with SOURCE_JOYSTICK does not equal SOURCE_JOYSTICK, so the event
    // counts as another source and the engine's message count must stay the same.
    activity.dispatchGenericMotionEvent(stick(InputDevice.SOURCE_GAMEPAD | joystick, MotionEvent.AXIS_X, 1f));
    assertEquals(calls, Start.engine().size());
  }

  @Test
  public void genericAxesLockTheHackStyle() {
    activity.dispatchGenericMotionEvent(stick(InputDevice.SOURCE_JOYSTICK, MotionEvent.AXIS_GENERIC_1, 0.3f));
    // A generic axis locks the hack on the first event, without the eleven-event count. Both
    // right-stick slots read −1.00 because their trigger axes are 0.
    assertEquals("nativeOnJoystickEvent 0.00 0.00 -1.00 -1.00 0.00 0.30 0.00 0.00", lastEngineCall());
  }

  @Test
  public void touchSensorSurfaceAndBackReachTheEngine() {
    SurfaceView surfaceView = (SurfaceView) content().getChildAt(0);
    MotionEvent.PointerProperties[] pointers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
    pointers[0].id = 0;
    pointers[1].id = 1;
    MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
    coords[0].x = 10; coords[0].y = 20; coords[0].pressure = 1;
    coords[1].x = 30; coords[1].y = 40; coords[1].pressure = 0.5f;
    // ACTION_POINTER_UP with 1 in the pointer-index bits means pointer 1 is reported lifted
    // (false) and pointer 0 still down (true). Coordinates print with one decimal and pressure
    // with two.
    surfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
        2, pointers, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    assertEquals(asList("updateTouchStatus 0 true 10.0 20.0 1.00", "updateTouchStatus 1 false 30.0 40.0 0.50"), Start.engine());

    // The device turned 30 degrees about its vertical axis.
    SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    // A rotation-vector quaternion about z is (0, 0, sin(θ/2), cos(θ/2)), so with θ/2 = 15° this
    // is a 30° turn, expected as yaw 30.0 with zero pitch and roll.
    float half = (float) Math.toRadians(15);
    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
        .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR))
        .setValues(new float[] { 0, 0, (float) Math.sin(half), (float) Math.cos(half) }).build());
    assertEquals("updateMotionDeviceYPR 30.0 0.0 0.0", lastEngineCall());

    ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
    ShadowLog.clear();
    // Created then destroyed on every callback should give exactly two engine messages, the last
    // clearing the surface with null.
    for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
      callback.surfaceCreated(holder);
      callback.surfaceDestroyed(holder);
    }
    assertEquals("nativeSetSurface null", lastEngineCall());
    assertEquals(2, Start.engine().size());
    assertNotNull(MantisRaw.createSurfaceTexture(1, 64, 64));

    activity.onBackPressed();
    assertEquals("nativeOnBack", lastEngineCall());
  }

  @Test
  public void textEntryHandsTheTextToTheEngineOnDone() {
    activity.showKeyboard("Your name", "Ann");
    // A second request while the entry is shown is expected to change nothing, so the title and
    // text checked below are still the first call's.
    activity.showKeyboard("Ignored", "while shown");
    ViewGroup overlay = (ViewGroup) content().getChildAt(1);
    assertEquals("Your name", ((TextView) overlay.getChildAt(0)).getText().toString());
    UnbackableEditText entry = (UnbackableEditText) overlay.getChildAt(1);
    assertEquals("Ann", entry.getText().toString());
    // True means the entry consumes back before the IME handles it, so back does not close the
    // entry.
    assertTrue(entry.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

    entry.setText("Bob");
    entry.onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertEquals(asList("onTextInputComplete Bob"), Start.engine());
    assertNull(overlay.getParent());
  }

  private ViewGroup latestDialog() {
    // Dialogs are shown through posted work, so the looper is idled before asking for the latest
    // one.
    shadowOf(Looper.getMainLooper()).idle();
    Dialog dialog = ShadowDialog.getLatestDialog();
    return (ViewGroup) dialog.findViewById(android.R.id.content);
  }

  /**
   * button is a child index inside the first child of the dialog's content; the callers' comments
   * name what 1, 2 and 3 are.
   */
  private void click(int button) {
    ((ViewGroup) latestDialog().getChildAt(0)).getChildAt(button).performClick();
  }

  @Test
  public void quitPromptReturnsToTheGameOrFinishes() {
    activity.quitGame();
    click(2);
    assertEquals(asList("returnToGameFromQuitPrompt"), Start.engine());
    assertFalse(activity.isFinishing());
    activity.quitGame();
    click(1);
    assertTrue(activity.isFinishing());
    assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
  }

  @Test
  public void ratePromptLaterAsksAgainNeverAndRateDoNot() {
    activity.promptRateApp();
    click(2);	// Later
    activity.promptRateApp();
    click(3);	// Never
    activity.promptRateApp();
    // Later allowed the second prompt and Never stopped the third, so only two dialogs were shown.
    assertEquals(2, ShadowDialog.getShownDialogs().size());

    // The prompt's remembered choice lives in the "apprater" preferences, and clearing them lets
    // it show again.
    activity.getSharedPreferences("apprater", 0).edit().clear().commit();
    activity.promptRateApp();
    click(1);	// Rate
    Intent store = shadowOf(activity).getNextStartedActivity();
    assertEquals("market://details?id=com.tellenia.PurePoolPaid", store.getDataString());
    activity.promptRateApp();
    // Choosing Rate also stops later prompts: the call after it adds no dialog, so the count is 3,
    // not 4.
    assertEquals(3, ShadowDialog.getShownDialogs().size());
  }

  private boolean logged(String message) {
    return ShadowLog.getLogsForTag("MantisWrapper").stream().anyMatch(l -> l.msg.equals(message));
  }

  @Test
  public void adsAreCachedShownAndDismissedThroughTheDelegate() {
    activity.showChartBoost();
    assertTrue(logged("CHARTBOOST: INTERSTITIAL 'Default' CACHED"));
    assertTrue(logged("INTERSTITIAL 'Default' SHOWN"));
    // Showing uses up the cache, so hasCachedInterstitial stays false until the dismissal below.
    assertFalse(Chartboost.sharedChartboost().hasCachedInterstitial());

    activity.onBackPressed();
    assertTrue(logged("CHARTBOOST: INTERSTITIAL 'Default' DISMISSED"));
    // Expects the wrapper to cache a new interstitial once the shown one is dismissed.
    assertTrue(Chartboost.sharedChartboost().hasCachedInterstitial());
  }

  @Test
  public void languageAndCountryFollowTheExactLocale() {
    Locale before = Locale.getDefault();
    try {
      Locale.setDefault(new Locale("de", "AT"));
      assertEquals("German", MantisWrapper.getLanguage());
      assertEquals("at", MantisWrapper.getCountryCode());
      // Same language but another country: only the exact locale picks German, so de_BE falls back
      // to English.
      Locale.setDefault(new Locale("de", "BE"));
      assertEquals("English", MantisWrapper.getLanguage());
      Locale.setDefault(new Locale("pt"));
      assertEquals("English", MantisWrapper.getLanguage());
      assertEquals("--", MantisWrapper.getCountryCode());
    } finally {
      Locale.setDefault(before);
    }
  }

  @Test
  public void toastSignatureAndDeviceChecks() {
    MantisWrapper.showToastNotification("Hello");
    // The toast is posted to the main thread, so the looper must run before its text can be read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Hello", ShadowToast.getTextOfLatestToast());

    shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.tellenia.PurePoolPaid").signatures =
        new Signature[] { new Signature("0102") };
    activity.printSignature();
    // The expected text is tied to the signature bytes set above and must change with them.
    assertEquals("DKYj4oVfLHXIQq0wL+gg5BtNGX0=\n", ShadowLog.getLogsForTag("MantisWrapper:hash key").get(0).msg);

    // The expected string follows the SDK level and release that Robolectric reports for this run.
    assertEquals("Android SDK: 35 (15)", activity.getAndroidVersion());
    assertFalse(activity.useCompressedTextures());
    ShadowBuild.setModel("KFTT");
    // Only the model changes between the two checks, so the texture choice is expected to follow
    // Build.MODEL.
    assertTrue(activity.useCompressedTextures());
  }

  @Test
  public void lifecycleReachesTheEngineAndTheServices() {
    SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    // The activity itself is the sensor listener; it is registered by the launch and gone after
    // pause and stop.
    assertTrue(shadowOf(sensors).hasListener(activity));
    ShadowLog.clear();

    controller.pause().stop();
    assertEquals(asList("nativeOnPause", "nativeOnStop"), Start.engine());
    assertFalse(shadowOf(sensors).hasListener(activity));

    ShadowLog.clear();
    controller.restart().resume();
    shadowOf(Looper.getMainLooper()).idle();
    // Only the first three messages are checked. Sign-in runs again on resume through posted work,
    // so the looper is idled first.
    assertEquals(asList("nativeOnStart", "nativeOnResume", "signInSuccessful"), Start.engine().subList(0, 3));

    controller.pause().stop().destroy();
    assertTrue(Start.engine().contains("nativeCleanUp"));
    assertFalse(shadowOf(activity.getApplication()).getUnboundServiceConnections().isEmpty());
  }

  @Test
  public void registrationAndANotificationLaunchReachTheEngine() throws Exception {
    Start.launch(new Intent().putExtra("from_notification", true));
    // The from_notification extra set to true is what this launch reads as a start from a
    // notification.
    assertTrue(Start.engine().contains("setRegistrationId com.tellenia.PurePoolPaid:YOUR_GCM_SENDER_ID"));
    assertTrue(Start.engine().contains("setTriggeredByNotification"));
  }
}
