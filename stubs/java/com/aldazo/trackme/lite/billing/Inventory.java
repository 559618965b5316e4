// Stand-in for the in-app billing helper's Inventory: the products owned. Product details only a
// store can give, and there is none here.
package com.aldazo.trackme.lite.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase p) {
		purchases.put(p.getSku(), p);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	/** Always null: no store has listed any product. */
	public SkuDetails getSkuDetails(String sku) {
		return null;
	}
}
