package com.aldazo.trackme.lite.locationservices;

import android.location.Geocoder;
import android.os.StrictMode;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * API 14 implementation of the {@link ApiAdapter}
 */
public class Api14Adapter implements ApiAdapter {

    @Override
    public byte[] copyByteArray(byte[] original, int start, int end) {
        return Arrays.copyOfRange(original, start, end);
    }

    @Override
    public void enableStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
    }

    @Override
    public <T> void addAllToArrayAdapter(ArrayAdapter<T> arrayAdapter, List<T> list) {
        arrayAdapter.addAll(list);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void removeGlobalLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener victim) {
        observer.removeGlobalOnLayoutListener(victim);
    }

    @Override
    public boolean hasLocationMode() {
        return false;
    }

    @Override
    public boolean isGeoCoderPresent() {
        return Geocoder.isPresent();
    }

    @Override
    public boolean isGoogleFeedbackAvailable() {
        return false;
    }
}
