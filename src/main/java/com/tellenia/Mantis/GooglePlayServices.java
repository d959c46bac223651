/*
 * Adapts the GameServices base to Google Play game services by handing each operation to a
 * GameServiceHelper built in the constructor, and by taking the helper's callbacks for sign-in,
 * achievements and people loading. Activity lifecycle calls go first to the base class and then to
 * the helper. The sign-in callbacks set the helper's services-enabled flag, which
 * areAchievementsEnabled and isSignedInToGameServices both read. People and friends are pushed
 * into the base class one at a time through addNewUser, and each batch is ended with
 * addNewUserFinished.
 */
package com.tellenia.Mantis;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.List;

public class GooglePlayServices extends GameServices implements
			GameServiceHelper.GameServiceListener,OnAchievementsLoadedListener,PlusClient.OnPersonLoadedListener,PlusClient.OnPeopleLoadedListener {
	
	private static final String	TAG = "Mantis-GooglePlayServices";
	
	/**
	 * Assigned in the constructor; every method below checks it for null and falls back to false,
	 * an empty string or doing nothing, so an unset helper never throws here.
	 */
	protected GameServiceHelper m_gameServiceHelper;
	
	public GooglePlayServices(Activity activity, int gameServiceFlags)
	{
		super(activity);
		Log.d(TAG, ": Created");
		m_gameServiceHelper = new GameServiceHelper(activity);
		// The helper is always created, but it only registers this object as its game-service,
		// achievements and person listener when Google Play is available; otherwise no callbacks
		// arrive and isAvailable reports false.
		if (m_gameServiceHelper.isGooglePlayAvailable())
		{
			m_gameServiceHelper.setup(this, this, this, gameServiceFlags);
		}
	}

	@Override
	public String getName () {
		return "GOOGLE_PLAY";
	}
	
	//Receive game activity calls
	public void onStart()
	{
		super.onStart();
		if (m_gameServiceHelper != null)
		{
			m_gameServiceHelper.onStart(getBaseActivity());
		}
	}
	public void onStop()
	{
		super.onStop();
		if (m_gameServiceHelper != null)
		{
			m_gameServiceHelper.onStop();
		}
	}
	public void onActivityResult(int request, int response, Intent data)
	{
		super.onActivityResult(request, response, data);
		if (m_gameServiceHelper != null)
		{
			m_gameServiceHelper.onActivityResult(request, response, data);
		}
	}
	
	/**
	 * Uses the same test as isSignedInToGameServices, so achievements count as enabled exactly
	 * while the last sign-in result was a success.
	 */
	public boolean areAchievementsEnabled()
	{
		return((m_gameServiceHelper!=null)?m_gameServiceHelper.getServicesEnabled():false);
	}
	
	public void awardAchievement(String achievementID, String achievementSku)
	{
		if (m_gameServiceHelper!=null && areAchievementsEnabled())
		{
			// Only the sku is handed to the helper; achievementID is not used on this platform.
			m_gameServiceHelper.awardAchievement(achievementSku);
		}
	}

	/**
	 * Entries are reported by their position in the buffer, so the index given to
	 * updateAchievement is the buffer order, not an achievement id. statusCode is not checked. The
	 * buffer is closed after the loop, so no entry may be kept past this call.
	 */
	public void onAchievementsLoaded(int statusCode, AchievementBuffer buffer)
	{
		int numAchievements = buffer.getCount();
		Log.d(TAG, "onAchievementsLoaded: " + numAchievements
				+ " loaded");
		for (int i = 0; i < numAchievements; i++)
		{
			Achievement ach = buffer.get(i);
			boolean unlocked = (ach.getState() == Achievement.STATE_UNLOCKED);
			Log.d(TAG, "Updating Achievement: " + ach.getName()
					+ ", unlock status: " + unlocked);
			updateAchievement(i, unlocked);
		}
		buffer.close();
	}

	@Override
	public void showAchievements()
	{
		if (m_gameServiceHelper != null)
		{
			m_gameServiceHelper.showAchievements();
		}
	}

	/**
	 * Adds the loaded person as one user with an empty email, then always calls
	 * addNewUserFinished, even when person is null, so the base class sees the end of the batch in
	 * both cases.
	 */
	@Override
	public void onPersonLoaded(ConnectionResult status, Person person)
	{
		Log.d(TAG, "onPersonLoaded: status " + status.getErrorCode());
		if (person != null)
		{
			Log.d(TAG, "onPersonLoaded: id: " + person.getId() + ", displayname: " + person.getDisplayName());
			String name = person.getDisplayName();
			String id = person.getId();
			String emailAddress = "";
			String avatarURL = person.getImage().getUrl();
			addNewUser(name, id, emailAddress, avatarURL);
		}
		addNewUserFinished();
	}

	/**
	 * The status is only logged and the buffer is read either way. Each non-null person becomes
	 * one addNewUser call; then the buffer is closed and the batch ended. nextPageToken is not
	 * used, so only the page passed to this call is added.
	 */
	@Override
	public void onPeopleLoaded(ConnectionResult status, PersonBuffer personBuffer, String nextPageToken)
	{
		Log.d(TAG, "onPeopleLoaded: status " + status.getErrorCode());
		
		// grab the friends data and add it in
	    int numFriends = personBuffer.getCount();
	    Log.d(TAG, "onPeopleLoaded: " + numFriends + " loaded");
	    for(int i = 0; i < numFriends; i++)
	    {
	    	Person person = personBuffer.get(i);
	    	if (person !=null)
	    	{
	    		String name = person.getDisplayName();
	    		String id = person.getId();
	    		String emailAddress = "";
	    		String avatarURL = person.getImage().getUrl();
	    		if (person.hasEmails())
	    		{
	    			// use the primary email address, or the only one if there is just one
		    		List<Person.Emails> emailList = person.getEmails();
		    		Person.Emails emailInfo = null;
		    		
		    		int numEmailAddresses = emailList.size();
		    		Log.d(TAG, "num email addresses: " + numEmailAddresses);
		    		for (Person.Emails email : emailList)
		    		{
		    			// Takes the first primary address, or the only one when the list has
		    			// exactly one entry. With two addresses where only the second is primary,
		    			// the second is chosen; with several and none primary, emailAddress stays
		    			// empty.
		    			if (email.isPrimary() || numEmailAddresses == 1)
		    			{
		    				emailInfo = email;
		    				break;
		    			}
		    		}		    		
		    		
		    		if (emailInfo!=null)
		    		{
		    			emailAddress = emailInfo.getValue();
		    		}

	    		}
	    		Log.d(TAG, "Adding friend: " + name + ", id: " + id + ", email: " + emailAddress);
				addNewUser(name, id, emailAddress, avatarURL);
	    	}
	    }
	    personBuffer.close();
	    addNewUserFinished();
	}

	@Override
	public void onSignInFailed(boolean bShowMessage)
	{
		Log.d(TAG, ": Google Play Services sign in failed");
		if (m_gameServiceHelper != null)
		{
			// The failure is reported to the base class before the helper's enabled flag is
			// cleared, and both are skipped without a helper.
			signInFailed(bShowMessage);
			m_gameServiceHelper.setServicesEnabled(false);
		}
		Log.d(TAG, ": Google Play Services sign in failed POST");
	}

	@Override
	public void onSignInSucceeded()
	{
		Log.d(TAG, ": Google Play Services sign in succeeded");
		if (m_gameServiceHelper != null)
		{
			// The base class is told of success and the enabled flag is set before loadMe, so the
			// getters used below already see a signed-in state.
			signInSuccessful();
			m_gameServiceHelper.setServicesEnabled(true);
			// set the local user name and id
			if (m_gameServiceHelper.loadMe())
			{
				// onLocalSignIn is only called when loadMe returns true, with name, id and avatar
				// read back from the helper.
				onLocalSignIn(getPlayerDisplayName(), getPlayerID(), getAvatarURL());
			}
		}
	}
	
	@Override
	public void signInGameServices(boolean autoSignIn)
	{
		// The base class is told first; the helper then starts either an automatic sign-in or a
		// user-initiated one.
		super.signInGameServices(autoSignIn);
		if (m_gameServiceHelper != null)
		{
			if (autoSignIn)
			{
				m_gameServiceHelper.beginAutoSignIn();
			}
			else
			{
				m_gameServiceHelper.beginUserInitiatedSignIn();
			}
		}
	}
	
	@Override
	public boolean isSignedInToGameServices()
	{
		return((m_gameServiceHelper!=null)?m_gameServiceHelper.getServicesEnabled():false);
	}
	
	@Override
	public void uploadToLeaderboard(String leaderboardID, long score)
	{
		super.uploadToLeaderboard(leaderboardID, score);
		if (m_gameServiceHelper != null)
		{
			m_gameServiceHelper.uploadToLeaderboard(leaderboardID, score);
		}
	}
	
	@Override
	public void showLeaderboard(String leaderboardID)
	{
		super.showLeaderboard(leaderboardID);
		if (m_gameServiceHelper != null)
		{
			m_gameServiceHelper.showLeaderboard(leaderboardID);
		}
	}

	@Override
	public String getSignInMessage()
	{
		// Starts from the not-available message and switches to the login message only when a
		// helper exists and reports Google Play available.
		String msg = getServiceNotAvailableMessage();

		if (m_gameServiceHelper != null)
		{
			if (m_gameServiceHelper.isGooglePlayAvailable())
			{
				msg = "GEN_TROPHY_GOOGLEPLAYLOGIN";
			}
		}

		return (msg);
	}

	@Override
	String getServiceNotAvailableMessage()
	{
		return "POOL_UI_MISC_GOOGLEPLAY-NOTAVAILABLE";
	}

	@Override
	public String getPlayerDisplayName()
	{
		// This getter and the two for id and avatar return an empty string when there is no
		// helper.
		return ((m_gameServiceHelper != null) ? m_gameServiceHelper
				.getPlayerDisplayName() : "");
	}
	
	@Override
	public void loadPerson(String id)
	{
		if (m_gameServiceHelper != null)
		{
			m_gameServiceHelper.loadPerson(id);
		}
	}
	
	@Override
	public void loadFriends()
	{
		if (m_gameServiceHelper != null)
		{
			m_gameServiceHelper.loadFriends();
		}
	}
	
	@Override
	public String getPlayerID()
	{
		return ((m_gameServiceHelper != null) ? m_gameServiceHelper
				.getPlayerID() : "");
	}

	@Override
	public String getAvatarURL()
	{
		return ((m_gameServiceHelper != null) ? m_gameServiceHelper
				.getAvatarURL() : "");
	}
	
	@Override
	public boolean isSigningIn()
	{
		// Signing in is reported while the helper has connections pending.
		return((m_gameServiceHelper!=null)?m_gameServiceHelper.areConnectionsPending():false);
	}

	@Override
	public boolean isAvailable()
	{
		return (m_gameServiceHelper != null && m_gameServiceHelper.isGooglePlayAvailable() == true);
	}
}
