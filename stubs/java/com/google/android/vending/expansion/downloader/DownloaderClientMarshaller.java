package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/** Stand-in for the downloader client's side: starting the download service and talking to it. */
public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;
	static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

	// No download is ever recorded as done here, so the service is started for its licence check.
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
	{
		context.startService(new Intent(context, serviceClass).putExtra(DownloaderService.EXTRA_PENDING_INTENT, notificationClient));
		return LVL_CHECK_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass)
	{
		return new IStub() {
			private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg)
				{
					// Only state changes reach the client; the real stub also delivers progress,
					// so onDownloadProgress is never called here.
					if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) client.onDownloadStateChanged(msg.arg1);
				}
			});
			private final ServiceConnection mConnection = new ServiceConnection() {
				public void onServiceConnected(ComponentName name, IBinder service)
				{
					client.onServiceConnected(new Messenger(service));
				}

				public void onServiceDisconnected(ComponentName name) {}
			};

			public Messenger getMessenger() { return mMessenger; }

			public void connect(Context c)
			{
				c.bindService(new Intent(c, serviceClass), mConnection, Context.BIND_DEBUG_UNBIND);
			}

			public void disconnect(Context c)
			{
				c.unbindService(mConnection);
			}
		};
	}
}
