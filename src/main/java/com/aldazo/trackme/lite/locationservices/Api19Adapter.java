package com.aldazo.trackme.lite.locationservices;

import android.annotation.TargetApi;

/**
 * API 19 implementation of the {@link ApiAdapter}
 */
@TargetApi(19)
public class Api19Adapter extends Api16Adapter {
    /**
     * Location modes are reported from API 19 onwards.
     */
    @Override
    public boolean hasLocationMode() {
        return true;
    }

}
