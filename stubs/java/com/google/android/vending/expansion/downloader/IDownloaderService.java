package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** Stand-in for the download service as its client sees it. */
public interface IDownloaderService {
	void onClientUpdated(Messenger clientMessenger);
}
