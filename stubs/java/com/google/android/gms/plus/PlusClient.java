package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the plus client. The people are the signed-in player, named by the device's Google
 * account, and those a test's own call adds as visible to the player, kept in memory for the application.
 */
public class PlusClient extends GooglePlayServicesClient {
	public interface OnPersonLoadedListener { void onPersonLoaded(ConnectionResult status, Person person); }
	public interface OnPeopleLoadedListener { void onPeopleLoaded(ConnectionResult status, PersonBuffer personBuffer, String nextPageToken); }

	private static final Map<Context, Map<String, Person>> sPeople = new WeakHashMap<Context, Map<String, Person>>();
	private static final ConnectionResult OK = new ConnectionResult(ConnectionResult.SUCCESS, null);

	public PlusClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
	{
		super(context, callbacks, failedListener);
	}

	public static void addPerson(Context context, Person person)
	{
		forApplication(sPeople, context).put(person.getId(), person);
	}

	public Person getCurrentPerson()
	{
		// The account name serves as both id and display name, with an empty image URL, where the
		// real client returns the player's profile.
		return new Person(getAccountName(), getAccountName(), "", new ArrayList<Person.Emails>());
	}

	public void loadPerson(OnPersonLoadedListener listener, String personId)
	{
		Person me = getCurrentPerson();
		// Answers at once on the caller's thread, whereas the real client calls back later.
		listener.onPersonLoaded(OK, me.getId().equals(personId) ? me : forApplication(sPeople, mContext).get(personId));
	}

	public void loadVisiblePeople(OnPeopleLoadedListener listener)
	{
		listener.onPeopleLoaded(OK, new PersonBuffer(new ArrayList<Person>(forApplication(sPeople, mContext).values())), null);
	}
}
