// Stand-in for Google Analytics GoogleAnalytics: one instance per process making in-memory trackers
// and keeping the activities reported as started.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final List<Activity> started = new ArrayList<Activity>();

	private GoogleAnalytics() { }

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	public void reportActivityStart(Activity activity) {
		started.add(activity);
	}

	public void reportActivityStop(Activity activity) {
		started.remove(activity);
	}

	/** Activities started and not yet stopped. */
	public List<Activity> getStartedActivities() {
		return new ArrayList<Activity>(started);
	}
}
