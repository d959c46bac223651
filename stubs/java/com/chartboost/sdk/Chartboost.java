package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost ad service, which is not rebuilt and fetches no ads. Its shared instance
 * caches an interstitial for a location when the delegate agrees, shows a cached one when the delegate
 * agrees and uses it up, and on back closes and dismisses a shown one, telling the delegate each step.
 */
public class Chartboost {
	public static final String DEFAULT_LOCATION = "Default";
	private static final String TAG = "Chartboost";
	private static final Chartboost sShared = new Chartboost();

	private final Set<String> m_cached = new HashSet<String>();
	private ChartboostDelegate m_delegate;
	private String m_shown;

	public static Chartboost sharedChartboost() { return sShared; }

	// A new session for the activity: nothing cached or shown yet.
	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate)
	{
		Log.i(TAG, "onCreate: " + appId);
		m_delegate = delegate;
		m_cached.clear();
		m_shown = null;
	}

	public void startSession() { Log.i(TAG, "startSession"); }
	public void onStart(Activity activity) { Log.i(TAG, "onStart"); }
	public void onStop(Activity activity) { Log.i(TAG, "onStop"); }
	public void onDestroy(Activity activity) { Log.i(TAG, "onDestroy"); }

	public boolean hasCachedInterstitial() { return m_cached.contains(DEFAULT_LOCATION); }

	public void cacheInterstitial() { cacheInterstitial(DEFAULT_LOCATION); }

	public void cacheInterstitial(String location)
	{
		// Caching succeeds at once and tells the delegate on the calling thread, whereas the real
		// SDK reports a cached ad only after fetching it.
		if (m_delegate.shouldRequestInterstitial(location))
		{
			m_cached.add(location);
			m_delegate.didCacheInterstitial(location);
		}
	}

	public void showInterstitial()
	{
		String location = DEFAULT_LOCATION;
		if (m_cached.contains(location) && m_delegate.shouldDisplayInterstitial(location))
		{
			m_cached.remove(location);
			m_shown = location;
			m_delegate.didShowInterstitial(location);
		}
	}

	// True when back closed a shown interstitial.
	public boolean onBackPressed()
	{
		if (m_shown == null) return false;
		String location = m_shown;
		m_shown = null;
		m_delegate.didCloseInterstitial(location);
		m_delegate.didDismissInterstitial(location);
		return true;
	}
}
