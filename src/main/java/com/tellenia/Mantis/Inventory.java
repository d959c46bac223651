/*
 * Keyed by each detail's productId. Adding a second detail with the same sku replaces the first,
 * and an unknown sku gives null.
 */
package com.tellenia.Mantis;

import java.util.HashMap;
import java.util.Map;

// The product details that an inventory query brought back, by sku.
public class Inventory {
	private final Map<String, SkuDetails> m_skuMap = new HashMap<String, SkuDetails>();

	public SkuDetails getSkuDetails(String sku) { return m_skuMap.get(sku); }

	void addSkuDetails(SkuDetails d) { m_skuMap.put(d.getSku(), d); }
}
