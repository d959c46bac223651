/*
 * Parses one product's JSON from the details list. A missing field reads as an empty string, and
 * only malformed JSON throws. Inventory files each detail under its sku.
 */
package com.tellenia.Mantis;

import org.json.JSONException;
import org.json.JSONObject;

// The store's details of one product, read from the billing service's JSON.
public class SkuDetails {
	private final String m_sku, m_type, m_price, m_title, m_description;

	public SkuDetails(String json) throws JSONException
	{
		JSONObject o = new JSONObject(json);
		m_sku = o.optString("productId");
		m_type = o.optString("type");
		// The store's formatted display string, not a number.
		m_price = o.optString("price");
		m_title = o.optString("title");
		m_description = o.optString("description");
	}

	public String getSku() { return m_sku; }
	public String getType() { return m_type; }
	public String getPrice() { return m_price; }
	public String getTitle() { return m_title; }
	public String getDescription() { return m_description; }
}
