// Stand-in for the in-app billing helper's SkuDetails: a product's store listing. Only a store can
// give one, and there is none here, so the stand-in never makes one.
package com.aldazo.trackme.lite.billing;

public class SkuDetails {

	private final String price;

	public SkuDetails(String price) {
		this.price = price;
	}

	public String getPrice() { return price; }
}
