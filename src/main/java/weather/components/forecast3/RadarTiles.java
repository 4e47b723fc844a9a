/*
 * Fetches one radar map image around a point and wraps it as a RadarFrame stamped with the current
 * time. The map is centred on the point rounded to the nearest half degree. bounds() builds the
 * box, and fetch() formats the request URL and loads the bitmap with BitmapLoader. fetch() returns
 * null when the token is cancelled or nothing decodes.
 */
package weather.components.forecast3;

import android.content.Context;
import android.graphics.RectF;

import java.util.Locale;

import elrivik.util.Cancellable;
import elrivik.util.Cancellations;
import elrivik.geo.GeoPoint;

public final class RadarTiles {

    private final Context context;

    public RadarTiles(final Context context) {
        this.context = context;
    }

    /**
     * The RectF holds longitude as x and latitude as y, so top is the lower latitude. For 47.3,
     * 8.6 with scale 6, the centre rounds to 47.5, 8.5 and latitude spans 44.5 to 50.5. The width
     * is 6/cos(47.5°) ≈ 8.88, so longitude spans about 4.06 to 12.94.
     */
    static RectF bounds(final double latitude, final double longitude, final double scale) {
        double lat = GeoMath.roundToHalf(latitude);
        double lng = GeoMath.roundToHalf(longitude);
        double[] box = GeoMath.boundingBox(lat, lng, scale);
        return new RectF((float) box[1], (float) box[0], (float) box[3], (float) box[2]);
    }

    public static RadarFrame fetch(final GeoPoint geopoint,
                                          final int size,
                                          final boolean forecast,
                                          final Cancellable cancellable) {
        // The box is 6 degrees of latitude tall.
        RectF bounds = bounds(geopoint.latitude, geopoint.longitude, 6.0D);
        String link = forecast
                ? "https://api.weather-maps.example/weather/v3/maps/atlas/overlay?version=%d&size=%d&bbox=%.2f,%.2f,%.2f,%.2f"
                : "https://api.weather-maps.example/weather/v3/maps/atlas/base?version=%d&size=%d&bbox=%.2f,%.2f,%.2f,%.2f";
        // The bbox order is west, south, east, north, each with two decimals.
        String url = String.format(Locale.ENGLISH, link, 1, size, bounds.left, bounds.top, bounds.right, bounds.bottom);

        final BitmapLoader loader = new BitmapLoader();
        // When the token reports cancelled, no request is made, bitmap stays null and null is
        // returned.
        if (!Cancellations.isCancelled(cancellable)) {
            loader.load(url);
        }
        if (loader.bitmap != null) {
            final long time = System.currentTimeMillis();
            return new RadarFrame(bounds, time, loader.bitmap, loader.bitmap);
        }
        return null;
    }

    public enum ComponentType {
        Rain,
        Snow
    }
}
