// Stand-in for Google Analytics Tracker: the screen name and the hits it is given go nowhere;
// nothing leaves the process.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	Tracker() { }

	public void setScreenName(String screenName) { }

	public void send(Map<String, String> params) { }
}
