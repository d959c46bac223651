/*
 * Drives the game-services object of a launched MantisWrapper on the device that Start.device
 * prepares, and checks what it hands the engine. The cases are sign-in with and without a Google
 * account, achievements, leaderboard scores and friends. Each test reads the private
 * m_gameServices field after launch and calls its methods directly. Start.engine lists every
 * message logged under the engine's tag since the last clear, so tests clear the log when only
 * later calls matter.
 */
package com.tellenia.PurePoolPaid;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.tellenia.Mantis.GooglePlayServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayServicesTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Each call builds and sets up a fresh activity, and the returned object belongs to that new
   * activity, not to an earlier one.
   */
  private GooglePlayServices launch() throws Exception {
    return Start.field(Start.launch(null).get(), "m_gameServices");
  }

  @Test
  public void signInSucceedsWithAGoogleAccountAndFailsWithout() throws Exception {
    Start.device();
    launch();
    assertTrue(Start.engine().containsAll(asList("signInSuccessful",
        "onLocalSignIn player@example.com player@example.com ")));

    // Cleared so the second launch's failure is checked on its own messages, not next to the first
    // launch's success.
    ShadowLog.clear();
    shadowOf(AccountManager.get(app)).removeAllAccounts();
    GooglePlayServices services = launch();
    // A failure during launch is reported with false; the failure after the declined resolution
    // below comes with true.
    assertTrue(Start.engine().contains("signInFailed false"));
    // User-initiated: the player is asked to add an account, and declines.
    services.signInGameServices(false);
    // Idling the main looper runs the posted work that starts the resolution, so its request code
    // can then be read from the activity.
    shadowOf(Looper.getMainLooper()).idle();
    Activity activity = services.getBaseActivity();
    int resolution = shadowOf(activity).getLastIntentSenderRequest().requestCode;
    shadowOf(activity).callOnActivityResult(resolution, Activity.RESULT_CANCELED, null);
    assertTrue(Start.engine().contains("signInFailed true"));
  }

  @Test
  public void awardedAchievementsLoadBackUnlockedAndHiddenOnesDoNot() throws Exception {
    Start.device();
    GamesClient.addAchievement(app, "CgkIpool1", "First break", Achievement.STATE_REVEALED);
    GamesClient.addAchievement(app, "CgkIpool2", "Secret shot", Achievement.STATE_HIDDEN);
    GooglePlayServices services = launch();
    ShadowLog.clear();

    services.awardAchievement("FIRST_BREAK", "CgkIpool1");
    services.signInGameServices(false);
    // The exact list shows that awarding before sign-in sends nothing by itself: the award appears
    // only after sign-in, as index 0 unlocked, and the hidden achievement as index 1 locked.
    assertEquals(asList("signInSuccessful", "onLocalSignIn player@example.com player@example.com ",
        "updateAchievement 0 true", "updateAchievement 1 false"), Start.engine());
    services.showAchievements();
    assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS",
        shadowOf(app).getNextStartedActivity().getAction());
  }

  @Test
  public void submittedScoreShowsOnTheLeaderboard() throws Exception {
    Start.device();
    GooglePlayServices services = launch();
    services.uploadToLeaderboard("CgkIboard", 1200);
    services.uploadToLeaderboard("CgkIboard", 900);
    services.showLeaderboard("CgkIboard");
    Intent screen = shadowOf(app).getNextStartedActivity();
    assertEquals("CgkIboard", screen.getStringExtra("leaderboardId"));
    // 900 was submitted after 1200, yet the screen carries 1200, so a lower later score does not
    // replace the higher one.
    assertEquals(1200L, screen.getLongExtra("score", 0));
  }

  @Test
  public void friendsComeWithTheirPrimaryOrOnlyEmail() throws Exception {
    Start.device();
    PlusClient.addPerson(app, new Person("1", "Ann", "a.png",
        asList(new Person.Emails("ann@work", false), new Person.Emails("ann@home", true))));
    PlusClient.addPerson(app, new Person("2", "Bob", "b.png", asList(new Person.Emails("bob@home", false))));
    PlusClient.addPerson(app, new Person("3", "Cy", "c.png",
        asList(new Person.Emails("cy@work", false), new Person.Emails("cy@home", false))));
    GooglePlayServices services = launch();
    ShadowLog.clear();

    services.loadFriends();
    services.loadPerson("2");
    // Ann gets her primary address and Bob his only one. Cy gets none because neither of his is
    // primary, which shows as a double space. Loading Bob on his own again is expected with an
    // empty email too.
    assertEquals(asList("addNewUser Ann 1 ann@home a.png", "addNewUser Bob 2 bob@home b.png",
        "addNewUser Cy 3  c.png", "addNewUserFinished", "addNewUser Bob 2  b.png", "addNewUserFinished"), Start.engine());
  }
}
