/*
 * Implements the AppStore base on Google Play in-app billing through an IabHelper that onCreate
 * builds, startSetup prepares asynchronously, and onDestroy disposes. Catalog queries run in an
 * AsyncTask that copies getProductList into m_querySkuList and passes it to the helper, whose
 * listener feeds each found sku back through refreshItemFromStore and onCatalogReceived. Purchases
 * start with launchPurchaseFlow; the result reaches the helper through onActivityResult and then
 * m_purchaseCompleteListener, and a success is stored in the current user's preferences and
 * reported with onItemPurchased. onResume and the purchase listener clear a leftover in-progress
 * flag so later requests are not refused.
 */
package com.tellenia.Mantis;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleStore extends AppStore {
	
	private static final String		GooglePackageName = "com.android.vending";		// Play Store package, used to check if installed
	private static final String		TAG = "Mantis-GoogleStore";
	
	/**
	 * Request code given to launchPurchaseFlow for the purchase activity whose result is forwarded
	 * in onActivityResult.
	 */
	private static final int PURCHASE_FLOW_REQUEST_CODE = 1001;
		
	// IAB service's helper object
	private IabHelper m_IabHelper = null;
	
	/**
	 * When true, pendingPurchase records the product as bought at once without contacting the
	 * store.
	 */
	private boolean testFakeTransactions = false;
	
	
	public GoogleStore(Activity activity)
	{
		super(activity);
		Log.d(TAG, ": Created");
		m_querySkuList = new ArrayList<String>();
	}
	
	public static boolean IsInstalled (Activity activity)
	{		
		return isPackageInstalled(activity, GooglePackageName);
	}
	
	/*****************************
	Receive game activity calls
	*****************************/
	
	@Override
	public void queryAppStore()
	{
		// Nothing is queried until the helper has finished setup; the AsyncTask is started from
		// the UI thread, as AsyncTask.execute requires.
		if (m_IabHelper != null && m_IabHelper.isSetUpComplete())
		{
			super.queryAppStore();			
			getRootActivity().runOnUiThread(
					new Runnable() {
						public void run() {
							(new QueryInventoryAsyncTask()).execute();
						}
					});
		}
	}
	
	public String getCurrentUser()
	{
		return("google");
	}
	
	public void onCreate()
	{
		super.onCreate();
		// Guarded so a repeated onCreate keeps the existing helper; after onDestroy the field is
		// null again and a new one is built.
		if (m_IabHelper == null)
		{
			m_IabHelper = new IabHelper(getRootActivity(), Security.getPublicKey(), this);	
			m_IabHelper.enableDebugLogging(true, TAG);
			
			Log.d(TAG, "Starting setup.");
			
			// now we need to start the setup process
			initInAppPurchaseHelper();
		}
	}
	
	protected void initInAppPurchaseHelper()
	{
		if (m_IabHelper != null)
		{
			// Setup completes asynchronously and the store's enabled state follows its result,
			// success or failure.
			m_IabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d(TAG, "onIabSetupFinished");
					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						Log.d(TAG, "Problem setting up In-app Billing: " + result);
						setStoreEnabled(false);
					}
					else
					{
						setStoreEnabled(true);
					}
				}
			});  
		}
	}

	@Override
	public void reinitStore()
	{
		// Restarts setup on the current helper; after onDestroy the helper is null and this does
		// nothing.
		initInAppPurchaseHelper();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (m_IabHelper != null) {
			m_IabHelper.dispose();
			m_IabHelper = null;
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// A purchase flow left open while the activity was away keeps mAsyncInProgress set, which
		// makes pendingPurchase refuse every new purchase; clearing it here lets the next one
		// start.
		if (m_IabHelper != null && m_IabHelper.mAsyncInProgress)
		{
			Log.d(TAG, "cleaning up old transaction");
			m_IabHelper.flagEndAsync();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (m_IabHelper!=null)
		{
			m_IabHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	protected void onPurchase (String productID)
	{
		// Called before the editor is fetched; its return value is not used here.
		getSharedPreferencesForCurrentUser();
		SharedPreferences.Editor edit = getSharedPreferencesEditor();
			try
			{
				String preferenceKey = getPreferencesKey(productID);
				
				// The flag is written only for a non-empty key, but the commit and onItemPurchased
				// run regardless; an exception while writing is logged and the item is still
				// reported as purchased.
				if (preferenceKey != null && (preferenceKey.length() > 0))
				{
					edit.putBoolean(preferenceKey, true);
				}
	
				edit.commit();
			}
			catch(Exception e)
			{
				Log.e(TAG, e.toString());
			}
		onItemPurchased(productID);
	}
	
	@Override
	public void pendingPurchase(String productId)
	{
		super.pendingPurchase(productId);

		// While another helper operation is in progress the request ends with only a log line, and
		// no purchase callback follows.
		if (m_IabHelper!=null && m_IabHelper.mAsyncInProgress)
		{
			Log.e(TAG, "Exiting pending purchase due to another transaction in progress");
		}
		else if (testFakeTransactions)
		{
			onPurchase(productId);
		}
		else
		{
			String payload = "";
			m_IabHelper.launchPurchaseFlow(getRootActivity(), productId, PURCHASE_FLOW_REQUEST_CODE, m_purchaseCompleteListener, payload);
		}
	}
	
	private class QueryInventoryAsyncTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			if (m_queryCatalogListener != null)
			{
				Log.d(TAG, "Querying Google Play for Inventory");
				// The list is rebuilt from getProductList on every query, so products dropped from
				// it are no longer requested.
				m_querySkuList.clear();
				for (String productName:getProductList())
				{
					m_querySkuList.add(productName);   					
				}
				if (m_IabHelper != null)
				{
					m_IabHelper.queryInventoryAsync(true, m_querySkuList, m_queryCatalogListener);
				}
				else
				{
					Log.d(TAG, "Querying store too early before IabHelper has been setup properly");
				}
			}
			return null;
		}
	}
	
	private List<String> m_querySkuList;
	private IabHelper.QueryInventoryFinishedListener m_queryCatalogListener
		= new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "onQueryInventoryFinished");
			if (result.isFailure()) {
				// Handle failure
				Log.d(TAG, "Inventory query failed: " + result);
			}
			else
			{
				// update the store catalog
				int numberOfItemsLoaded = 0;
				// Only listed products that came back with details are refreshed and counted; five
				// products with three found give onCatalogReceived(3). A failed query never calls
				// onCatalogReceived.
				for (String productName:getProductList())
				{
					SkuDetails skuDetails = inventory.getSkuDetails(productName);
					if (skuDetails != null)
					{
						String skuID = skuDetails.getSku();
									
						Log.v(TAG, String.format(
								"Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
								skuDetails.getTitle(), skuDetails.getType(),
								skuID, skuDetails.getPrice(), skuDetails.getDescription()));
									
						refreshItemFromStore(skuDetails.getSku(), skuDetails.getTitle(), skuDetails.getDescription(), skuDetails.getPrice());
						
						numberOfItemsLoaded++;
					}					
				}
				onCatalogReceived(numberOfItemsLoaded);
			}
		}
	};

	IabHelper.OnIabPurchaseFinishedListener m_purchaseCompleteListener
           = new IabHelper.OnIabPurchaseFinishedListener() {
   	public void onIabPurchaseFinished(IabResult result, Purchase purchase)
	{
   		// clean the current transaction if it is happening
		if (m_IabHelper != null && m_IabHelper.mAsyncInProgress)
		{
			Log.d(TAG, "cleaning up old transaction");
			m_IabHelper.flagEndAsync();
		}
		Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

		// A failed result returns before onPurchase, so nothing is stored or reported.
		if (result.isFailure())
		{
			Log.d(TAG, "Error purchasing: " + result);
			return;
		}
		else if (!verifyDeveloperPayload(purchase))
		{
			Log.d(TAG, "Error purchasing. Authenticity verification failed.");
		}
		else
		{
			// the purchase went through, so record it
			onPurchase(purchase.getSku());
		}
   	}
 };

	
	private boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();

		// the developer payload is not checked; every purchase is accepted

		return true;
	}	
}
