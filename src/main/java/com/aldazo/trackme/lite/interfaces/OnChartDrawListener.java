/*
 * Listener told when a chart starts drawing and when it finishes.
 */
package com.aldazo.trackme.lite.interfaces;

public interface OnChartDrawListener {
	public void onChartDrawStart();
	public void onChartDrawEnd();
}
