package com.aldazo.trackme.lite.utils;

import com.aldazo.trackme.lite.classes.App;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The app's analytics trackers, one per TrackerName, made on first use.
 */
public class Analytics {

	public enum TrackerName {
		APP_TRACKER
	}

	private static final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	public static synchronized Tracker getTracker(TrackerName nome) {
		Tracker t = trackers.get(nome);
		if (t == null) {
			t = GoogleAnalytics.getInstance(App.getContext()).newTracker(nome.name());
			trackers.put(nome, t);
		}
		return t;
	}
}
