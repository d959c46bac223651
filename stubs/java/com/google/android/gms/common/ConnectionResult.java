package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/** Stand-in for Google Play services' connection result: its error code and how to resolve it. */
public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int m_errorCode;
	private final PendingIntent m_resolution;

	public ConnectionResult(int errorCode, PendingIntent resolution)
	{
		m_errorCode = errorCode;
		m_resolution = resolution;
	}

	public int getErrorCode() { return m_errorCode; }

	public boolean hasResolution() { return m_resolution != null; }

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
	{
		// Without a resolution this throws NullPointerException, unlike Play services, which then
		// does nothing.
		activity.startIntentSenderForResult(m_resolution.getIntentSender(), requestCode, null, 0, 0, 0);
	}
}
