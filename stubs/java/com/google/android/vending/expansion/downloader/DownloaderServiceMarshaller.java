package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/** Stand-in for the download service's proxy, through which its client asks for updates. */
public class DownloaderServiceMarshaller {
	static final int MSG_REQUEST_CLIENT_UPDATE = 6;

	public static IDownloaderService CreateProxy(final Messenger service)
	{
		// Only onClientUpdated exists here; the real proxy also pauses, resumes and aborts
		// downloads.
		return new IDownloaderService() {
			public void onClientUpdated(Messenger clientMessenger)
			{
				Message msg = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
				msg.replyTo = clientMessenger;
				try
				{
					service.send(msg);
				}
				catch (RemoteException e)
				{
					Log.e("DownloaderService", e.toString());
				}
			}
		};
	}
}
