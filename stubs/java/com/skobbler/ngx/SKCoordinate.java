// Stand-in for the Skobbler map SDK's SKCoordinate (com.skobbler.ngx), written from the app's calls:
// a point built longitude first, read back by getLongitude / getLatitude.
package com.skobbler.ngx;

public class SKCoordinate {

	private final double longitude;
	private final double latitude;

	public SKCoordinate(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
