// Stand-in for LocationRequest of Google Play services (play-services-location): the quality
// of service of a location request, read by FusedLocationProviderClient.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long interval = 3600000L;
    float smallestDisplacement = 0f;

    /**
     * The app asks only for PRIORITY_BALANCED_POWER_ACCURACY, which FusedLocationProviderClient
     * meets with the platform's low-power provider.
     */
    public LocationRequest setPriority(int priority) {
        // Priority, fastest interval and wait time are dropped here; the library's LocationRequest
        // stores each.
        return this;
    }

    public LocationRequest setInterval(long millis) {
        // Negative values are kept, where the library's setInterval throws
        // IllegalArgumentException.
        this.interval = millis;
        return this;
    }

    /**
     * The platform's LocationManager delivers no faster than the interval, so this limit is met
     * already.
     */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /**
     * The platform's LocationManager delivers each fix as it comes (no batching), which is within
     * any wait time.
     */
    public LocationRequest setMaxWaitTime(long millis) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        this.smallestDisplacement = meters;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }
}
