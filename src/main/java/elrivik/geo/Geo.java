/*
 * Returns the distance in metres between two latitude and longitude points, which
 * Location.distanceBetween writes into the first slot of a one-element array.
 */
package elrivik.geo;

import android.location.Location;

public final class Geo {
    public static float distanceMeters(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
        float[] results = new float[1];
        Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
        return results[0];
    }
}
