// Stand-in for Google Play services maps Marker: a marker held in its map's list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final List<Marker> map;
	private final MarkerOptions options;

	/** Made by GoogleMap.addMarker, which passes the list the marker lives in. */
	public Marker(List<Marker> map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public LatLng getPosition() { return options.position; }
	public String getTitle() { return options.title; }
	public String getSnippet() { return options.snippet; }

	public void remove() {
		map.remove(this);
	}
}
