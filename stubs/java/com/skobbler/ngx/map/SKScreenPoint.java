// Stand-in for the Skobbler map SDK's SKScreenPoint (com.skobbler.ngx.map), written from the app's
// calls: a point on the map view (the compass position the app moves with setX).
package com.skobbler.ngx.map;

public class SKScreenPoint {

	private float x, y;

	public SKScreenPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setX(float x) {
		this.x = x;
	}
}
