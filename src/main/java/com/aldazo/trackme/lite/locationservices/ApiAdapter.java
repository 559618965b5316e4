package com.aldazo.trackme.lite.locationservices;

import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Interface to abstract those methods in the Android API that are not
 * supported across all Android versions. Each Android API level that adds some
 * method not present on a previous level should implement this interface, or
 * subclass the implementation in a previous level, if it is still compatible,
 * and override the corresponding methods.
 */
public interface ApiAdapter {

    /**
     * Gets a byte array copy. Parameters are the same used in
     * Arrays.copyOfRange.
     */
    byte[] copyByteArray(byte[] original, int start, int end);

    /**
     * Enables the use of Android StrictMode, when it is available.
     */
    void enableStrictMode();

    /**
     * Adds all elements in a list to an array adapter.
     */
    <T> void addAllToArrayAdapter(ArrayAdapter<T> arrayAdapter, List<T> list);

    /**
     * Removes the observer on global layout to prevent a leak.
     *
     * @param observer   the old view tree observer
     * @param victim     the listener need to be removed
     */
    void removeGlobalLayoutListener(
            ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener victim);

    /**
     * Checks if the current API level has location modes detectable by getLocationMode().
     */
    boolean hasLocationMode();

    /**
     * @return whether or not there is a geocoder present in this device
     */
    public boolean isGeoCoderPresent();

    /**
     * @return whether or not Google Feedback is available in this device
     */
    public boolean isGoogleFeedbackAvailable();

}
