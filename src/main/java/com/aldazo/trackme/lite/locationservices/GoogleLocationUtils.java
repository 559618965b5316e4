package com.aldazo.trackme.lite.locationservices;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.aldazo.trackme.lite.R;

public class GoogleLocationUtils {

    public static boolean isGPSEnabled(Context ctx) {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static String getGpsDisabledMessage(Context ctx) {
        return ctx.getString(R.string.gps_desativado);
    }

    public static Intent newLocationSettingsIntent(Context ctx) {
        return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }
}
