/*
 * Keeps one interstitial ad in a static field shared by the whole process, so the Activity given
 * at load time is the one it belongs to until the next load.
 */
package com.aldazo.trackme.lite.utils;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The interstitial ad shown when a recording ends: carregaPublicidade loads it, mostraPublicidade
 * shows it once it has loaded.
 */
public class Publicidade {

	/**
	 * Null until the first load. Each load replaces the earlier ad, so only the latest one can be
	 * shown.
	 */
	private static InterstitialAd interstitial;

	public static void carregaPublicidade(Activity activity, AdListener listener) {
		interstitial = new InterstitialAd(activity);
		// The listener is attached before loadAd so that it hears how this load ends.
		interstitial.setAdListener(listener);
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	/** Returns whether an ad was shown; false when none has loaded. */
	public static boolean mostraPublicidade() {
		if (interstitial == null || !interstitial.isLoaded())
			return false;
		interstitial.show();
		return true;
	}
}
