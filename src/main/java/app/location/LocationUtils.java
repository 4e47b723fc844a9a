/*
 * Decides whether a new location fix should replace a held one, weighing elapsed time, distance
 * moved and accuracy.
 */
package app.location;

import android.location.Location;

public final class LocationUtils {
    /**
     * The same object, or two nulls, gives false; a null old fix loses to any new fix, and a null
     * new fix never wins. Example: with a 5000 ms interval, a fix 5,000,000,000 ns newer always
     * wins, while one 2 s newer wins only if it moved at least minUpdateDistance metres or is more
     * accurate.
     */
    public static boolean isBetterLocation(Location oldLocation, Location newLocation, long minUpdateInterval, float minUpdateDistance) {
        if (oldLocation == newLocation)
            return false;
        else if(oldLocation == null || newLocation == null)
            return newLocation != null;

        long bestTime = oldLocation.getElapsedRealtimeNanos();
        long currentTime = newLocation.getElapsedRealtimeNanos();

        float bestAccuracy = oldLocation.getAccuracy();
        float currentAccuracy = newLocation.getAccuracy();

        float[] distance = new float[1];
        Location.distanceBetween(oldLocation.getLatitude(), oldLocation.getLongitude(), newLocation.getLatitude(), newLocation.getLongitude(), distance);

        // newer by the time limit, or newer and moved at least the minimum distance
        boolean isSignificantlyNewer = (currentTime - bestTime) >= 1000000L * minUpdateInterval || (currentTime > bestTime && distance[0] >= minUpdateDistance);
        boolean isMoreAccurate = currentAccuracy < bestAccuracy;

        // A newer fix that is not significantly newer needs a smaller accuracy radius; a larger
        // radius wins only when the old accuracy is 0, which Location reports when it has no
        // accuracy. Older or same-time fixes never win here.
        if(isSignificantlyNewer)
            return true;
        else if(currentTime > bestTime)
            if(isMoreAccurate)
                return true;
            else if(bestAccuracy == currentAccuracy)
                return false;
            else if(bestAccuracy == 0)
                return true;

        return false;
    }
}
