/*
 * Connects a games client, a plus client or both, chosen by bit flags in setup, and treats sign-in
 * as done only once neither client is still connecting. setup must run before onStart or any
 * sign-in, because it creates the clients and stores the listener that every callback uses. A
 * failure disconnects both clients. On a user-started sign-in with a resolution, a failure
 * launches the resolution screen instead, and onActivityResult with RC_RESOLVE retries the
 * connection. The achievement, leaderboard and people calls do nothing unless their client exists
 * and is connected.
 */
package com.tellenia.Mantis;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;

// Signs in to Google Play game services through the games and plus clients, and runs their calls.
public class GameServiceHelper implements
			GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

	/**
	 * Bit flags for setup; CLIENT_GAMES | CLIENT_PLUS, which is 3, uses both clients.
	 */
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;

	private static final String TAG = "Mantis-GameServiceHelper";
	/**
	 * The request code for the resolution screen; it is the only code onActivityResult acts on.
	 */
	private static final int RC_RESOLVE = 9001;
	/**
	 * Marks the achievement and leaderboard screens, whose results are ignored.
	 */
	private static final int RC_UNUSED = 9002;

	/**
	 * showMessage is true when the user started the sign-in or declined a resolution, and false
	 * for a failed automatic sign-in.
	 */
	public interface GameServiceListener {
		void onSignInFailed(boolean bShowMessage);
		void onSignInSucceeded();
	}

	private final Activity m_activity;
	private GameServiceListener m_listener;
	private OnAchievementsLoadedListener m_achievementsListener;
	private PlusClient.OnPersonLoadedListener m_personListener;
	private PlusClient.OnPeopleLoadedListener m_peopleListener;
	private GamesClient m_gamesClient;
	private PlusClient m_plusClient;
	/**
	 * Only stored and returned by its getter and setter; nothing in this class reads it.
	 */
	private boolean m_servicesEnabled = false;
	/**
	 * Decides whether a failure may open a resolution screen and what message flag the listener
	 * gets.
	 */
	private boolean m_userInitiated = false;
	private String m_playerName = "", m_playerID = "", m_avatarURL = "";

	public GameServiceHelper(Activity activity)
	{
		m_activity = activity;
	}

	public boolean isGooglePlayAvailable()
	{
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_activity) == ConnectionResult.SUCCESS;
	}

	/**
	 * A single object must serve as both the person listener and the people listener, hence the
	 * intersection type; both fields hold the same reference.
	 */
	public <T extends PlusClient.OnPersonLoadedListener & PlusClient.OnPeopleLoadedListener> void setup(
			GameServiceListener listener, OnAchievementsLoadedListener achievementsListener, T peopleListener, int clientsToUse)
	{
		m_listener = listener;
		m_achievementsListener = achievementsListener;
		m_personListener = peopleListener;
		m_peopleListener = peopleListener;
		// For example, clientsToUse 1 creates only the games client, and loadPerson, loadFriends
		// and loadMe then do nothing.
		if ((clientsToUse & CLIENT_GAMES) != 0) m_gamesClient = new GamesClient(m_activity, this, this);
		if ((clientsToUse & CLIENT_PLUS) != 0) m_plusClient = new PlusClient(m_activity, this, this);
	}

	public void onStart(Activity activity)
	{
		beginAutoSignIn();
	}

	public void onStop()
	{
		if (m_gamesClient != null) m_gamesClient.disconnect();
		if (m_plusClient != null) m_plusClient.disconnect();
	}

	public void beginAutoSignIn()
	{
		m_userInitiated = false;
		connect();
	}

	public void beginUserInitiatedSignIn()
	{
		m_userInitiated = true;
		connect();
	}

	private void connect()
	{
		// When every client in use is already connected, or no client is used, no callback would
		// arrive, so onConnected is called directly with a null hint.
		if (isConnectedOrUnused(m_gamesClient) && isConnectedOrUnused(m_plusClient))
		{
			onConnected(null);
			return;
		}
		// Only clients that are not yet connected are asked to connect.
		if (m_gamesClient != null && !m_gamesClient.isConnected()) m_gamesClient.connect();
		if (m_plusClient != null && !m_plusClient.isConnected()) m_plusClient.connect();
	}

	private static boolean isConnectedOrUnused(GooglePlayServicesClient client)
	{
		return client == null || client.isConnected();
	}

	public boolean areConnectionsPending()
	{
		return (m_gamesClient != null && m_gamesClient.isConnecting())
				|| (m_plusClient != null && m_plusClient.isConnecting());
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		// Each client calls onConnected separately, so waiting until none is still connecting
		// makes success fire once, after the last one.
		if (areConnectionsPending()) return;	// the other client reports last
		Log.d(TAG, "signed in");
		m_listener.onSignInSucceeded();
		// Achievements reload after every successful sign-in, including the direct call from
		// connect.
		if (m_gamesClient != null) m_gamesClient.loadAchievements(m_achievementsListener);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		Log.d(TAG, "sign in failed: " + result.getErrorCode());
		// Disconnects both clients before retrying or reporting, so the next connect starts from
		// scratch.
		onStop();
		// An automatic sign-in never opens a resolution screen; it reports failure with
		// showMessage false.
		if (m_userInitiated && result.hasResolution())
		{
			try
			{
				result.startResolutionForResult(m_activity, RC_RESOLVE);
				// The outcome of the resolution screen then arrives through onActivityResult.
				return;
			}
			catch (IntentSender.SendIntentException e)
			{
				// If the screen cannot start, the code falls through and reports the failure.
				Log.e(TAG, e.toString());
			}
		}
		m_listener.onSignInFailed(m_userInitiated);
	}

	public void onActivityResult(int request, int response, Intent data)
	{
		// Results for other codes, including RC_UNUSED, are ignored.
		if (request != RC_RESOLVE) return;
		if (response == Activity.RESULT_OK)
		{
			// The user fixed the problem, so connect again; m_userInitiated keeps its value.
			connect();
		}
		else
		{
			// Any other result counts as a failure the user should hear about.
			m_listener.onSignInFailed(true);
		}
	}

	public boolean getServicesEnabled() { return m_servicesEnabled; }
	public void setServicesEnabled(boolean enabled) { m_servicesEnabled = enabled; }

	public void awardAchievement(String achievementID)
	{
		if (isSignedIn(m_gamesClient)) m_gamesClient.unlockAchievement(achievementID);
	}

	public void showAchievements()
	{
		if (isSignedIn(m_gamesClient)) m_activity.startActivityForResult(m_gamesClient.getAchievementsIntent(), RC_UNUSED);
	}

	public void uploadToLeaderboard(String leaderboardID, long score)
	{
		if (isSignedIn(m_gamesClient)) m_gamesClient.submitScore(leaderboardID, score);
	}

	public void showLeaderboard(String leaderboardID)
	{
		if (isSignedIn(m_gamesClient)) m_activity.startActivityForResult(m_gamesClient.getLeaderboardIntent(leaderboardID), RC_UNUSED);
	}

	public void loadPerson(String id)
	{
		if (isSignedIn(m_plusClient)) m_plusClient.loadPerson(m_personListener, id);
	}

	public void loadFriends()
	{
		if (isSignedIn(m_plusClient)) m_plusClient.loadVisiblePeople(m_peopleListener);
	}

	private static boolean isSignedIn(GooglePlayServicesClient client)
	{
		return client != null && client.isConnected();
	}

	// Takes the signed-in player's name, id and avatar; false when there is none.
	public boolean loadMe()
	{
		// Returns false, leaving the stored values unchanged, when the plus client is absent or
		// disconnected or has no current person.
		Person me = isSignedIn(m_plusClient) ? m_plusClient.getCurrentPerson() : null;
		if (me == null) return false;
		m_playerName = me.getDisplayName();
		m_playerID = me.getId();
		m_avatarURL = me.getImage().getUrl();
		return true;
	}

	/**
	 * These return empty strings until loadMe succeeds.
	 */
	public String getPlayerDisplayName() { return m_playerName; }
	public String getPlayerID() { return m_playerID; }
	public String getAvatarURL() { return m_avatarURL; }
}
