// Stand-in for the Skobbler map SDK's SKPosition (com.skobbler.ngx.positioner), written from the
// app's calls: a position fix, made by SKCurrentPositionProvider from a platform Location.
package com.skobbler.ngx.positioner;

import android.location.Location;

import com.skobbler.ngx.SKCoordinate;

public class SKPosition {

	private final SKCoordinate coordinate;
	private final double heading;

	public SKPosition(Location location) {
		coordinate = new SKCoordinate(location.getLongitude(), location.getLatitude());
		// A fix with no bearing gives 0 from Location.getBearing, so the heading then reads north.
		heading = location.getBearing();
	}

	public SKCoordinate getCoordinate() {
		return coordinate;
	}

	public double getHeading() {
		return heading;
	}
}
