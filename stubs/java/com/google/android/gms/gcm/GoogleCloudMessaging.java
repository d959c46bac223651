package com.google.android.gms.gcm;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

/**
 * Stand-in for Google Cloud Messaging: registering answers with a registration id made from the
 * package and the sender ids, or fails where the device has no Play services. No server is asked.
 */
public class GoogleCloudMessaging {
	private final Context m_context;

	private GoogleCloudMessaging(Context context) { m_context = context; }

	public static GoogleCloudMessaging getInstance(Context context)
	{
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	public String register(String... senderIds) throws IOException
	{
		// No main-thread check here; the real register throws IOException MAIN_THREAD when called
		// on the UI thread.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_context) != ConnectionResult.SUCCESS)
		{
			throw new IOException("SERVICE_NOT_AVAILABLE");
		}
		return m_context.getPackageName() + ":" + String.join(",", senderIds);
	}
}
