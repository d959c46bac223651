/*
 * Reads productId and developerPayload from the purchase JSON. A missing field becomes an empty
 * string, and only malformed JSON throws.
 */
package com.tellenia.Mantis;

import org.json.JSONException;
import org.json.JSONObject;

// A purchase as the billing service reports it, with its signature.
public class Purchase {
	private final String m_sku, m_developerPayload, m_signature;

	public Purchase(String json, String signature) throws JSONException
	{
		JSONObject o = new JSONObject(json);
		m_sku = o.optString("productId");
		m_developerPayload = o.optString("developerPayload");
		// The signature is kept only for toString.
		m_signature = signature;
	}

	public String getSku() { return m_sku; }
	public String getDeveloperPayload() { return m_developerPayload; }

	@Override
	public String toString()
	{
		return "Purchase: " + m_sku + ", signature: " + m_signature;
	}
}
