/*
 * Registers the device for cloud messages when the activity is created and hands the resulting id
 * to the native engine. The work runs in an AsyncTask because register blocks on the network. A
 * failed registration is only logged, so the engine gets no id.
 */
package com.tellenia.Mantis;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GoogleCloudMessagingService extends DeviceMessagingService {

	private static final String TAG = "Mantis-GoogleCloudMessaging";
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public GoogleCloudMessagingService(Activity activity)
	{
		super(activity);
		Log.d(TAG, ": Created");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		(new RegisterAsyncTask()).execute();
	}

	private class RegisterAsyncTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				String registrationId = GoogleCloudMessaging.getInstance(getActivity()).register(SENDER_ID);
				Log.d(TAG, "Registered with id " + registrationId);
				// Runs on the background thread, not the main thread.
				setRegistrationId(registrationId);
			}
			catch (IOException e)
			{
				Log.e(TAG, "Registration failed: " + e);
			}
			return null;
		}
	}
}
