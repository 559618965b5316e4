// Stand-in for the Skobbler map SDK's SKCurrentPositionProvider (com.skobbler.ngx.positioner),
// written from the app's calls: passes the platform LocationManager's fixes (GPS and/or network,
// on the main looper) to its SKCurrentPositionListener as SKPosition. The sensor flag is taken but
// no compass is read: the heading is the fix's bearing.
package com.skobbler.ngx.positioner;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class SKCurrentPositionProvider {

	private final LocationManager locationManager;
	private SKCurrentPositionListener positionListener;

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (positionListener != null)
				positionListener.onCurrentPositionUpdate(new SKPosition(location));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public SKCurrentPositionProvider(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setCurrentPositionListener(SKCurrentPositionListener listener) {
		positionListener = listener;
	}

	public void requestLocationUpdates(boolean useGps, boolean useNetwork, boolean useSensors) {
		if (useGps)
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener,
					Looper.getMainLooper());
		if (useNetwork)
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener,
					Looper.getMainLooper());
	}

	public void stopLocationUpdates() {
		locationManager.removeUpdates(locationListener);
	}
}
