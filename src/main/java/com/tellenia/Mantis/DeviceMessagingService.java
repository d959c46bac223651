/*
 * The base for push-messaging services. It keeps the activity for subclasses, offers empty
 * lifecycle hooks to override, and passes the device's registration id to the native engine
 * through setRegistrationId.
 */
package com.tellenia.Mantis;

import android.app.Activity;

public abstract class DeviceMessagingService {

	private final Activity m_activity;

	public DeviceMessagingService(Activity activity)
	{
		m_activity = activity;
	}

	public Activity getActivity()
	{
		return m_activity;
	}

	//Receive game activity calls
	public void onCreate() {}
	public void onResume() {}
	public void onPause() {}
	public void onDestroy() {}

	// tell the engine
	protected native void setRegistrationId(String registrationId);
}
