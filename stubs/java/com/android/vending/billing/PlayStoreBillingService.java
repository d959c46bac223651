package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Play Store's side of the billing service. It supports in-app billing and answers
 * unpaid: it holds no item details and completes no purchase, unless a test's own call sets item
 * details (addItem) or a paid answer (setPaid). It holds no Play Store key, so a paid purchase comes
 * back unsigned.
 */
public class PlayStoreBillingService extends IInAppBillingService.Stub {
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

	private final Context m_context;
	private final Map<String, String> m_details = new HashMap<String, String>();
	private boolean m_paid = false;
	private Intent m_purchaseResult;

	public PlayStoreBillingService(Context context)
	{
		m_context = context;
	}

	public void addItem(String sku, String title, String description, String price) throws JSONException
	{
		m_details.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
				.put("title", title).put("description", description).put("price", price).toString());
	}

	public void setPaid(boolean paid) { m_paid = paid; }

	// What the purchase screen hands back to the app, once a paid purchase was started.
	public Intent getPurchaseResult() { return m_purchaseResult; }

	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return (apiVersion == 3 && "inapp".equals(type)) ? 0 : 3;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
		{
			if (m_details.containsKey(sku)) details.add(m_details.get(sku));
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle answer = new Bundle();
		if (!m_paid)
		{
			// The real service answers with a purchase intent and reports a cancel through the
			// purchase screen's result; here the cancel comes straight back in this answer.
			answer.putInt("RESPONSE_CODE", 1);	// unpaid: the user canceled
			return answer;
		}
		try
		{
			// Unlike real purchase data, this JSON has no orderId or purchaseToken.
			String purchase = new JSONObject().put("packageName", packageName).put("productId", sku)
					.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", developerPayload).toString();
			m_purchaseResult = new Intent().putExtra("RESPONSE_CODE", 0)
					.putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", "");
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}
}
