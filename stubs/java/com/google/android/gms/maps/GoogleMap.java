// Stand-in for Google Play services GoogleMap. Nothing is drawn: map type, markers, lines, camera
// and the marker-click and my-location listeners are held in memory. With my-location on, the
// device's GPS fixes (from LocationManager) become the map's location and reach its
// OnMyLocationChangeListener.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private final LocationManager locationManager;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final UiSettings uiSettings = new UiSettings();
	private int mapType = MAP_TYPE_NORMAL;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	private boolean myLocationEnabled;
	private Location myLocation;
	private OnMarkerClickListener onMarkerClick;
	private OnMyLocationChangeListener onMyLocationChange;

	private final LocationListener gps = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
			if (onMyLocationChange != null)
				onMyLocationChange.onMyLocationChange(location);
		}
	};

	GoogleMap(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public UiSettings getUiSettings() { return uiSettings; }

	public void setMapType(int type) { mapType = type; }
	public int getMapType() { return mapType; }

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(markers, options);
		markers.add(m);
		return m;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline p = new Polyline(polylines, options);
		polylines.add(p);
		return p;
	}

	/** Markers on the map now, in the order they were added. */
	public List<Marker> getMarkers() { return new ArrayList<Marker>(markers); }

	/** Lines on the map now, in the order they were added. */
	public List<Polyline> getPolylines() { return new ArrayList<Polyline>(polylines); }

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public CameraPosition getCameraPosition() { return camera; }

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera);
	}

	public void animateCamera(CameraUpdate update) {
		// This stub jumps to the new position at once, like moveCamera. The real map animates over
		// time and reaches the final position only at the end.
		camera = update.apply(camera);
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled && !myLocationEnabled) {
			myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gps, Looper.getMainLooper());
		} else if (!enabled && myLocationEnabled) {
			locationManager.removeUpdates(gps);
			myLocation = null;
		}
		myLocationEnabled = enabled;
	}

	public Location getMyLocation() { return myLocation; }

	/**
	 * This stub only keeps the listener: with no drawn map to touch, nothing here ever calls it,
	 * while the real map calls it when a marker is tapped.
	 */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) { onMarkerClick = listener; }
	public OnMarkerClickListener getOnMarkerClickListener() { return onMarkerClick; }

	/** No info window is ever shown, so the listener is not kept. */
	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { }

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) { onMyLocationChange = listener; }
}
