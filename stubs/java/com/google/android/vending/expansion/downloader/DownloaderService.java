package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Stand-in for the expansion file download service. Before any download it asks the licence server,
 * whose stand-in always refuses, so it downloads nothing and reports STATE_FAILED_UNLICENSED to its client.
 */
public abstract class DownloaderService extends Service {
	public static final String EXTRA_PENDING_INTENT = "EPI";
	private static final String TAG = "DownloaderService";

	private int mState = IDownloaderClient.STATE_IDLE;
	private Messenger mClient;
	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE)
			{
				mClient = msg.replyTo;
				sendState();
			}
		}
	});

	// The app's public key, with which the licence server's answer is checked.
	public abstract String getPublicKey();

	@Override
	public IBinder onBind(Intent intent)
	{
		return mMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The public key is passed on but never used, whereas the real service checks the licence
		// answer with it.
		if (!isLicensed(getPublicKey()))
		{
			mState = IDownloaderClient.STATE_FAILED_UNLICENSED;
			sendState();
		}
		return START_NOT_STICKY;
	}

	// The licence server's stand-in: it refuses every app.
	private boolean isLicensed(String publicKey)
	{
		Log.i(TAG, "licence check refused");
		return false;
	}

	private void sendState()
	{
		if (mClient == null) return;
		try
		{
			mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
		}
		catch (RemoteException e)
		{
			Log.e(TAG, e.toString());
		}
	}
}
