/*
 * Rounds coordinates to the nearest half degree and builds a latitude and longitude box around a
 * point. The longitude span is widened by 1/cos(latitude), so the box covers a similar east-west
 * distance at every latitude.
 */
package weather.components.forecast3;

public final class GeoMath {

    public static double roundToHalf(double x) {
        return Math.round(x / 0.5D) * 0.5D;
    }

    public static double[] boundingBox(double latitude, double longitude, double scale) {
        double magnitude = 1.0D / Math.cos(Math.toRadians(latitude));
        double height = 1.0D * scale;
        double width = height * magnitude;
        return new double[]{
                latitude - height / 2.0D,
                longitude - width / 2.0D,
                latitude + height / 2.0D,
                longitude + width / 2.0D
        };
    }

}
