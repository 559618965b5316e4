// Stand-in for Google Play services maps Polyline: a line held in its map's list until removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<Polyline> map;
	private List<LatLng> points;
	private int color;
	private float width;

	/** Made by GoogleMap.addPolyline, which passes the list the line lives in. */
	public Polyline(List<Polyline> map, PolylineOptions options) {
		this.map = map;
		this.points = new ArrayList<LatLng>(options.points);
		this.color = options.color;
		this.width = options.width;
	}

	/** A copy: changes reach the line only through setPoints. */
	public List<LatLng> getPoints() { return new ArrayList<LatLng>(points); }
	public void setPoints(List<LatLng> points) { this.points = new ArrayList<LatLng>(points); }

	public int getColor() { return color; }
	public void setColor(int color) { this.color = color; }

	public float getWidth() { return width; }
	public void setWidth(float width) { this.width = width; }

	public void remove() {
		map.remove(this);
	}
}
