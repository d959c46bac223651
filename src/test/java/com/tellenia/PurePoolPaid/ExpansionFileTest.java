/*
 * Runs the expansion download with a Robolectric service bound in place of the real one, starting
 * from an expansion file whose size is one less than Start.EXPANSION_FILE_SIZE. It checks that
 * launching starts the download service, and that the status and percent lines show the reported
 * state and progress. It also checks that the engine's start-up does not run in the meantime, and
 * that a deleted file is not counted as delivered.
 */
package com.tellenia.PurePoolPaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ExpansionFileTest {
  @Test
  public void aFileOfTheWrongSizeStartsADownloadThatTheLicenceCheckRefuses() throws Exception {
    Start.device();
    Start.expansionFile(Start.EXPANSION_FILE_SIZE - 1);
    // The device runs the download service that the app starts and binds.
    ServiceController<ExpansionFileManager.ExpansionDownloaderService> service =
        Robolectric.buildService(ExpansionFileManager.ExpansionDownloaderService.class).create();
    // Any bindService call to this component receives the service's own binder, so the app's stub
    // connects to it.
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
        new ComponentName(RuntimeEnvironment.getApplication(), ExpansionFileManager.ExpansionDownloaderService.class),
        service.get().onBind(null));

    MantisWrapper activity = Start.launch(null).get();
    // The size mismatch must have made the app start the download service.
    Intent started = shadowOf(activity).getNextStartedService();
    assertEquals(ExpansionFileManager.ExpansionDownloaderService.class.getName(), started.getComponent().getClassName());
    // Delivers the start intent with flags 0 and start id 1, which runs the download attempt.
    service.withIntent(started).startCommand(0, 1);
    // Runs the pending main-looper messages, including the service's state update to the client.
    shadowOf(Looper.getMainLooper()).idle();

    ViewGroup status = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    // Index 14 is what onDownloadStateChanged shows for state 15, after its minus one.
    assertEquals(activity.getResources().getStringArray(R.array.DownloadStates)[14],
        ((TextView) status.getChildAt(0)).getText().toString());
    activity.onDownloadProgress(new DownloadProgressInfo(200, 50));
    // 100 * 50 / 200 = 25, so the percent line reads 25%.
    assertEquals("25%", ((TextView) status.getChildAt(1)).getText().toString());
    // The game's native start-up must not have run while the files are missing.
    assertFalse(Start.engine().stream().anyMatch(m -> m.startsWith("nativeOnCreate")));

    Start.expansionFile(0).delete();
    // With the file deleted, doesFileExist finds nothing, so the check fails whatever the version
    // and size.
    assertFalse(new ExpansionFileManager(activity, new XAPKFile[] { new XAPKFile(true, 500037, 0) }).expansionFilesDelivered());
  }
}
