/*
 * Checks that a normal launch puts the game's surface view first in the content frame and calls
 * the engine in order. The engine is first initialized, then created with the expansion file's
 * path, then started and resumed.
 */
package com.tellenia.PurePoolPaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test
  public void startInitializesTheEngineWithTheExpansionFileAndShowsTheSurface() throws Exception {
    Start.device();
    MantisWrapper activity = Start.launch(null).get();

    ViewGroup content = activity.findViewById(android.R.id.content);
    assertTrue(content.getChildAt(0) instanceof MantisSurfaceView);
    // Android's shared storage ignores case, so the engine's ".OBB" is the delivered ".obb".
    String obb = Start.expansionFile(Start.EXPANSION_FILE_SIZE).getPath().toLowerCase();
    assertEquals("nativeInitialize", Start.engine().get(0));
    // Only the beginning is compared, so the text after the path is left unchecked.
    assertTrue(Start.engine().get(1).toLowerCase().startsWith("nativeoncreate 0 " + obb + " "));
    assertTrue(Start.engine().containsAll(java.util.List.of("nativeOnStart", "nativeOnResume")));
  }
}
