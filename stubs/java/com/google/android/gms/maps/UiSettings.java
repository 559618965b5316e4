// Stand-in for Google Play services maps UiSettings: the map's control switches. Nothing is drawn,
// so they change nothing and are not kept.
package com.google.android.gms.maps;

public final class UiSettings {

	public void setCompassEnabled(boolean enabled) { }

	public void setMyLocationButtonEnabled(boolean enabled) { }

	public void setZoomControlsEnabled(boolean enabled) { }
}
