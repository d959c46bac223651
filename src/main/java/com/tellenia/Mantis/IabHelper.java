/*
 * Binds to the Play Store billing service, checks that in-app items are supported, and then runs
 * queries and purchases through the bound service. startSetup must finish successfully before any
 * query or purchase, because both use the service that the connection callback stores. A purchase
 * has two halves. launchPurchaseFlow starts the store's screen and keeps the request code and
 * listener. handleActivityResult, called from the activity's onActivityResult, matches that code,
 * checks the returned data and its signature, and reports to the listener. mAsyncInProgress marks
 * a query or purchase in progress and is cleared just before each listener call.
 */
package com.tellenia.Mantis;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

// The client of the Play Store's in-app billing service (version 3).
public class IabHelper {
	/**
	 * The negative codes are this helper's own; the service's codes are zero or positive.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }

	/**
	 * Set when a query or purchase starts and cleared by flagEndAsync, which callers may also call
	 * directly.
	 */
	public boolean mAsyncInProgress = false;

	private final Activity mActivity;
	private final String mSignatureBase64;
	private String mDebugTag = "IabHelper";
	private boolean mDebugLog = false;
	private boolean mSetupDone = false;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * The code of the pending purchase; handleActivityResult ignores every other code.
	 */
	private int mRequestCode;
	/**
	 * Non-null only while a purchase screen is open; cleared when its result is taken, so a second
	 * result is ignored.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Activity activity, String base64PublicKey, AppStore store)
	{
		mActivity = activity;
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable, String tag)
	{
		mDebugLog = enable;
		mDebugTag = tag;
	}

	private void logDebug(String msg)
	{
		if (mDebugLog) Log.d(mDebugTag, msg);
	}

	public boolean isSetUpComplete() { return mSetupDone; }

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// No app answers the bind intent, so setup fails at once with code 3 and nothing is bound.
		if (mActivity.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty())
		{
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
			return;
		}
		// The setup listener is called from this callback, once the service is bound, not from
		// startSetup itself.
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				logDebug("Billing service connected.");
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try
				{
					response = mService.isBillingSupported(API_VERSION, mActivity.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch (RemoteException e)
				{
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// Only a zero answer counts as set up; a failure code such as 3 leaves mSetupDone
				// false but still calls the listener.
				mSetupDone = (response == BILLING_RESPONSE_RESULT_OK);
				listener.onIabSetupFinished(new IabResult(response,
						mSetupDone ? "Setup successful." : "Error checking for billing v3 support."));
			}

			public void onServiceDisconnected(ComponentName name)
			{
				logDebug("Billing service disconnected.");
				// Drops the service but leaves mSetupDone unchanged.
				mService = null;
			}
		};
		mActivity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public void dispose()
	{
		logDebug("Disposing.");
		// Unbinds only when setup got past the availability check and bound a connection.
		if (mServiceConn != null) mActivity.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mSetupDone = false;
		mPurchaseListener = null;
	}

	public void flagEndAsync()
	{
		mAsyncInProgress = false;
	}

	// Queries the details of the given skus, on the calling thread, and hands them to the listener.
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener)
	{
		mAsyncInProgress = true;
		Inventory inv = new Inventory();
		IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
		try
		{
			// With querySkuDetails false, nothing is asked and an empty inventory is reported as a
			// success.
			if (querySkuDetails)
			{
				Bundle query = new Bundle();
				// Copied into an ArrayList because the Bundle takes an ArrayList.
				query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
				Bundle details = mService.getSkuDetails(API_VERSION, mActivity.getPackageName(), ITEM_TYPE_INAPP, query);
				int response = details.getInt(RESPONSE_CODE);
				if (response == BILLING_RESPONSE_RESULT_OK)
				{
					// Each entry is one product's JSON; SkuDetails parses it and the inventory
					// files it under its productId.
					for (String json : details.getStringArrayList("DETAILS_LIST"))
					{
						inv.addSkuDetails(new SkuDetails(json));
					}
				}
				else
				{
					result = new IabResult(response, "Error refreshing inventory.");
				}
			}
		}
		catch (RemoteException | JSONException e)
		{
			// A JSON parse error is also reported with the remote-exception code.
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
		}
		// Cleared before the listener runs, so the listener can start the next operation.
		flagEndAsync();
		listener.onQueryInventoryFinished(result, inv);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		mAsyncInProgress = true;
		logDebug("Constructing buy intent for " + sku);
		try
		{
			// extraData travels as the developer payload and comes back inside the purchase JSON.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mActivity.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				// A refused buy intent is reported at once and no listener is recorded.
				purchaseFinished(listener, new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored only once the screen is about to start, so handleActivityResult can match
			// this code.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (RemoteException | IntentSender.SendIntentException e)
		{
			// A RemoteException is also reported with the send-intent code.
			purchaseFinished(listener, new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent: " + e), null);
		}
	}

	// Reports the purchase screen's answer; a purchase counts only when its signature checks out.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returns false so the caller can pass other results on; it is also false when no purchase
		// is pending.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before reporting, so each purchase is reported only once.
		mPurchaseListener = null;

		// Any result other than RESULT_OK, or a missing data intent, is treated as the user
		// cancelling.
		if (resultCode != Activity.RESULT_OK || data == null)
		{
			purchaseFinished(listener, new IabResult(IABHELPER_USER_CANCELLED, "Purchase canceled."), null);
			return true;
		}
		// A missing response code counts as OK, but the data and the signature must still both be
		// present.
		int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		logDebug("Purchase data: " + purchaseData + ", signature: " + signature);
		if (response != BILLING_RESPONSE_RESULT_OK || purchaseData == null || signature == null)
		{
			purchaseFinished(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Purchase failed."), null);
		}
		else if (!Security.verifyPurchase(mSignatureBase64, purchaseData, signature))
		{
			// The raw purchase JSON must be signed by the key given to the constructor; it is
			// checked before any parsing.
			purchaseFinished(listener, new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
		}
		else
		{
			try
			{
				// Only on this path does a Purchase reach the listener; every failure passes null.
				purchaseFinished(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData, signature));
			}
			catch (JSONException e)
			{
				purchaseFinished(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		}
		return true;
	}

	private void purchaseFinished(OnIabPurchaseFinishedListener listener, IabResult result, Purchase purchase)
	{
		flagEndAsync();
		listener.onIabPurchaseFinished(result, purchase);
	}
}
