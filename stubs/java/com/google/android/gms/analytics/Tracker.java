// Stand-in for Google Analytics Tracker: sent hits are kept in memory, each with the screen name
// set at the time; nothing leaves the process.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final String trackingId;
	private String screenName;
	private final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("tid", trackingId);
		if (screenName != null)
			hit.put("screen", screenName);
		sent.add(hit);
	}

	/** The hits sent so far, oldest first. */
	public List<Map<String, String>> getSentHits() {
		return new ArrayList<Map<String, String>>(sent);
	}
}
