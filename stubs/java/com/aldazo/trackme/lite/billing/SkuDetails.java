// Stand-in for the in-app billing helper's SkuDetails: a product's store listing. Only a store can
// give one, and there is none here, so the stand-in never makes one.
package com.aldazo.trackme.lite.billing;

public class SkuDetails {

	/**
	 * Always null in this stub; the real one gives the listed price.
	 */
	public String getPrice() { return null; }
}
