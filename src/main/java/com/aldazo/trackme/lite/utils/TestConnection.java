/*
 * Reports whether the device has an active network that is connected, using the application
 * context held by App.
 */
package com.aldazo.trackme.lite.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.aldazo.trackme.lite.classes.App;

public class TestConnection {

	// True when a network connection is up; no network call is made.
	public static boolean test() {
		ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// With no active network the call returns null, which counts as offline.
		return ni != null && ni.isConnected();
	}
}
