/*
 * Prepares the device the game expects and launches MantisWrapper, both for the manual start test
 * and for the other test classes. device must run before launch, because the launch looks for the
 * expansion file, account, packages, billing service and sensor that it sets up. engine and field
 * let tests read the engine's messages and the activity's private objects. engine lists messages
 * in log order from the last ShadowLog.clear on.
 */
package com.tellenia.PurePoolPaid;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;
import com.google.android.vending.expansion.downloader.Helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Starts the game on Robolectric: does the device's part, then launches MantisWrapper through create,
 * start and resume, and lets its main thread run, printing what reached the engine. Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  /**
   * Size in bytes of the expansion file that device creates; StartTest recreates the file with it
   * to learn its path.
   */
  static final long EXPANSION_FILE_SIZE = 168763392;

  @Test
  public void start() throws Exception {
    // Sending the log to standard output is what shows the engine's messages when this test is run
    // by hand.
    ShadowLog.stream = System.out;
    device();
    // Unlike launch, this passes no intent and keeps the default AsyncTask executor.
    Robolectric.buildActivity(MantisWrapper.class).create().start().resume();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The device: the expansion file as the Play Store delivers it, a Google account, Play services,
   *  the Play Store's billing service and a rotation sensor. Returns the billing service. */
  static PlayStoreBillingService device() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    expansionFile(EXPANSION_FILE_SIZE);
    // An account of type com.google lets the launch sign in; GooglePlayServicesTest removes it to
    // test the failure.
    shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
    install(app, "com.google.android.gms");
    install(app, "com.android.vending");
    Intent bind = billingIntent();
    ResolveInfo service = new ResolveInfo();
    service.serviceInfo = new ServiceInfo();
    service.serviceInfo.packageName = "com.android.vending";
    service.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
    // The resolve info lets the billing intent resolve to the Play Store package; GoogleStoreTest
    // removes it to disable the store.
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, service);
    PlayStoreBillingService billing = new PlayStoreBillingService(app);
    // Binding with that intent then connects to this billing object in the same process, which the
    // tests keep to add items and set payment.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
        new ComponentName("com.android.vending", service.serviceInfo.name), billing);
    // Without this sensor, getDefaultSensor for the rotation vector would return null.
    shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
        .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
    return billing;
  }

  static Intent billingIntent() {
    // Must match the intent used above for the resolve info and the binding, since GoogleStoreTest
    // removes the resolve info through it.
    return new Intent(PlayStoreBillingService.BIND_ACTION).setPackage("com.android.vending");
  }

  /** The main expansion file, sparse, of the given size. */
  static File expansionFile(long size) throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    File file = new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, 500037)));
    file.getParentFile().mkdirs();
    // setLength gives the file its full size without writing any contents.
    try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) { raf.setLength(size); }
    return file;
  }

  private static void install(Application app, String packageName) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    shadowOf(app.getPackageManager()).installPackage(info);
  }

  /** The tests' launch: as the start's, with background tasks run on the calling thread. */
  static ActivityController<MantisWrapper> launch(Intent intent) {
    // Running AsyncTasks on the calling thread means their results are ready by the time setup
    // returns.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // setup runs create, start, postCreate, resume and visible.
    ActivityController<MantisWrapper> controller = Robolectric.buildActivity(MantisWrapper.class, intent).setup();
    shadowOf(Looper.getMainLooper()).idle();
    return controller;
  }

  /** A private field, as the engine reads it through JNI. */
  @SuppressWarnings("unchecked")
  static <T> T field(Object owner, String name) throws Exception {
    // getDeclaredField looks only at the runtime class, not its superclasses, and throws
    // NoSuchFieldException for an unknown name. A wrong T shows up as a ClassCastException at the
    // caller.
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return (T) field.get(owner);
  }

  /** What reached the engine stand-in, in order. */
  static List<String> engine() {
    return ShadowLog.getLogsForTag("PurePool").stream().map(l -> l.msg).collect(Collectors.toList());
  }
}
