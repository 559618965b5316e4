package com.aldazo.trackme.lite.locationservices;

/**
 * The policy to be used for the continuous location listener. It specifies the preferred polling
 * interval.
 */
public interface LocationListenerPolicy {

    /**
     * Gets the desired polling interval. The location listener should attempt to poll the GPS
     * provider at this frequency. Note that this is not the minimum time between two fixes. If the
     * previous fix takes longer than this interval, we should poll as soon as possible.
     */
    long getDesiredPollingInterval();

    /**
     * Gets the minimum distance in meter desired between two location fixes.
     */
    int getMinDistance();

    /**
     * Updates the policy with information about the past attempts at polling.
     *
     * @param meanPollingTime the mean time it took to find a location fix
     */
    void updateIdleTime(long meanPollingTime);
}
