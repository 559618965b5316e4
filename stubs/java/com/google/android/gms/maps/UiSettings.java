// Stand-in for Google Play services maps UiSettings: the map's control switches, held in memory.
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean compass, myLocationButton = true, zoomControls = true;

	public void setCompassEnabled(boolean enabled) { compass = enabled; }
	public boolean isCompassEnabled() { return compass; }

	public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
	public boolean isMyLocationButtonEnabled() { return myLocationButton; }

	public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
	public boolean isZoomControlsEnabled() { return zoomControls; }
}
