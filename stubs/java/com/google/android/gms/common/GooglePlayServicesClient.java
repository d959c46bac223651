package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a Google Play services client's connection: connecting signs in, on the main thread,
 * with the device's first Google account; without one it fails, resolved by adding an account.
 */
public abstract class GooglePlayServicesClient {
	public interface ConnectionCallbacks { void onConnected(Bundle connectionHint); }
	public interface OnConnectionFailedListener { void onConnectionFailed(ConnectionResult result); }

	protected final Context mContext;
	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Account mAccount;
	private boolean mConnecting;

	protected GooglePlayServicesClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
	{
		mContext = context;
		mCallbacks = callbacks;
		mFailedListener = failedListener;
	}

	public void connect()
	{
		mConnecting = true;
		mHandler.post(new Runnable() {
			public void run()
			{
				if (!mConnecting) return;	// disconnected meanwhile
				mConnecting = false;
				// Unlike Play services, which binds to its own service to sign in, this stub only
				// reads the device's accounts through AccountManager and takes the first Google
				// one.
				Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
				if (accounts.length > 0)
				{
					mAccount = accounts[0];
					mCallbacks.onConnected(null);
					return;
				}
				Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT)
						.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] { "com.google" });
				mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
						PendingIntent.getActivity(mContext, 0, addAccount, PendingIntent.FLAG_IMMUTABLE)));
			}
		});
	}

	public void disconnect()
	{
		mConnecting = false;
		mAccount = null;
	}

	public boolean isConnected() { return mAccount != null; }

	public boolean isConnecting() { return mConnecting; }

	protected String getAccountName() { return mAccount.name; }

	// What Play services keeps in memory for one application, by id.
	protected static <T> Map<String, T> forApplication(Map<Context, Map<String, T>> all, Context context)
	{
		Context app = context.getApplicationContext();
		if (!all.containsKey(app)) all.put(app, new LinkedHashMap<String, T>());
		return all.get(app);
	}
}
