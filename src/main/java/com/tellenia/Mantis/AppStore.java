/*
 * The base for in-app stores. It keeps the game activity, reads the products on sale from a
 * string-array resource, and records purchases in a private preferences file named after the
 * current user. Subclasses supply the user and the reinitialisation, override only the lifecycle
 * hooks they need, and report catalogue and purchase events to the native engine through the
 * native methods. getSharedPreferencesEditor needs getSharedPreferencesForCurrentUser to have run
 * first, because only that method sets m_preferences.
 */
package com.tellenia.Mantis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tellenia.PurePoolPaid.R;

import java.util.Arrays;

public abstract class AppStore {

	private static final String TAG = "Mantis-AppStore";

	private final Activity m_rootActivity;
	private SharedPreferences m_preferences;

	public AppStore(Activity activity)
	{
		m_rootActivity = activity;
	}

	public Activity getRootActivity()
	{
		return m_rootActivity;
	}

	/**
	 * Asks the package manager for the package with no extra flags; a NameNotFoundException means
	 * the package is not installed.
	 */
	public static boolean isPackageInstalled(Activity activity, String packageName)
	{
		try
		{
			activity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	public abstract String getCurrentUser();

	public abstract void reinitStore();

	//Receive game activity calls
	public void onCreate() {}
	public void onStart() {}
	public void onResume() {}
	public void onStop() {}
	public void onDestroy() {}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	public void queryAppStore()
	{
		Log.d(TAG, "queryAppStore");
	}

	public void pendingPurchase(String productId)
	{
		Log.d(TAG, "pendingPurchase: " + productId);
	}

	// the product ids sold in the store
	public String[] getProductList()
	{
		return m_rootActivity.getResources().getStringArray(R.array.ProductIds);
	}

	// the preferences key that records a purchase, null for a product that isn't sold
	public String getPreferencesKey(String productID)
	{
		// Searches the resource array on every call; an id that is not listed, including null,
		// gives null.
		return Arrays.asList(getProductList()).contains(productID) ? productID : null;
	}

	public SharedPreferences getSharedPreferencesForCurrentUser()
	{
		// Reopened on every call, so a change of current user switches to that user's file.
		m_preferences = m_rootActivity.getSharedPreferences(getCurrentUser(), Context.MODE_PRIVATE);
		return m_preferences;
	}

	public SharedPreferences.Editor getSharedPreferencesEditor()
	{
		return m_preferences.edit();
	}

	// tell the engine
	protected native void setStoreEnabled(boolean enabled);
	protected native void refreshItemFromStore(String sku, String title, String description, String price);
	protected native void onCatalogReceived(int numberOfItems);
	protected native void onItemPurchased(String productID);
}
