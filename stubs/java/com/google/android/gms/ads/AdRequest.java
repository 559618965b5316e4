// Stand-in for Google Mobile Ads AdRequest: an ad request with nothing in it.
package com.google.android.gms.ads;

public final class AdRequest {

	/** The ad server could not be reached. */
	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	private AdRequest() { }

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
