package com.aldazo.trackme.lite.locationservices;

/**
 * A {@link LocationListenerPolicy} with a fixed polling interval and minimum distance; the past
 * polling times do not change it.
 */
public class AbsoluteLocationListenerPolicy implements LocationListenerPolicy {

    private final long interval;
    private final int minDistance;

    /**
     * @param interval    the polling interval in milliseconds
     * @param minDistance the minimum distance between two fixes in meters
     */
    public AbsoluteLocationListenerPolicy(long interval, int minDistance) {
        this.interval = interval;
        this.minDistance = minDistance;
    }

    @Override
    public long getDesiredPollingInterval() {
        return interval;
    }

    @Override
    public int getMinDistance() {
        return minDistance;
    }

    @Override
    public void updateIdleTime(long meanPollingTime) {
        // A fixed policy keeps its interval.
    }
}
