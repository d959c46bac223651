/*
 * The base for game-service back ends. With no override, every query returns false or an empty
 * string and every action does nothing or writes a log line, so a subclass overrides only what it
 * supports. getName labels those log lines. Results go back to the native engine through the
 * protected native methods.
 */
package com.tellenia.Mantis;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public abstract class GameServices {

	private static final String TAG = "Mantis-GameServices";

	private final Activity m_baseActivity;

	public GameServices(Activity activity)
	{
		m_baseActivity = activity;
	}

	public Activity getBaseActivity()
	{
		return m_baseActivity;
	}

	public abstract String getName();

	//Receive game activity calls
	public void onCreate() {}
	public void onStart() {}
	public void onResume() {}
	public void onPause() {}
	public void onStop() {}
	public void onDestroy() {}
	public void onActivityResult(int request, int response, Intent data) {}

	// Defaults, as for a service that isn't there
	public boolean isAvailable() { return false; }
	public boolean isSignedInToGameServices() { return false; }
	public boolean isSigningIn() { return false; }
	public void showAchievements() {}
	public void loadPerson(String id) {}
	public void loadFriends() {}
	public String getPlayerDisplayName() { return ""; }
	public String getPlayerID() { return ""; }
	public String getAvatarURL() { return ""; }
	/**
	 * With no override, the sign-in message is the not-available message, which is empty by
	 * default; overriding getServiceNotAvailableMessage changes both.
	 */
	public String getSignInMessage() { return getServiceNotAvailableMessage(); }
	/**
	 * Package-private, so only classes in this package can override it.
	 */
	String getServiceNotAvailableMessage() { return ""; }

	public void signInGameServices(boolean autoSignIn)
	{
		Log.d(TAG, getName() + ": signInGameServices, auto: " + autoSignIn);
	}

	public void uploadToLeaderboard(String leaderboardID, long score)
	{
		Log.d(TAG, getName() + ": uploadToLeaderboard " + leaderboardID + ": " + score);
	}

	public void showLeaderboard(String leaderboardID)
	{
		Log.d(TAG, getName() + ": showLeaderboard " + leaderboardID);
	}

	// tell the engine
	protected native void signInSuccessful();
	protected native void signInFailed(boolean showMessage);
	protected native void onLocalSignIn(String name, String id, String avatarURL);
	protected native void addNewUser(String name, String id, String emailAddress, String avatarURL);
	protected native void addNewUserFinished();
	protected native void updateAchievement(int index, boolean unlocked);
	/**
	 * Public, unlike the other native methods, so any class can flag that the launch came from a
	 * notification.
	 */
	public native void setTriggeredByNotification();
}
