// Stand-in for the Skobbler map SDK's SKBoundingBox (com.skobbler.ngx.map), written from the app's
// calls: the top-left corner (latitude, longitude) then the bottom-right corner.
package com.skobbler.ngx.map;

public class SKBoundingBox {

	final double topLeftLatitude, topLeftLongitude, bottomRightLatitude, bottomRightLongitude;

	public SKBoundingBox(double topLeftLatitude, double topLeftLongitude, double bottomRightLatitude,
			double bottomRightLongitude) {
		this.topLeftLatitude = topLeftLatitude;
		this.topLeftLongitude = topLeftLongitude;
		this.bottomRightLatitude = bottomRightLatitude;
		this.bottomRightLongitude = bottomRightLongitude;
	}
}
