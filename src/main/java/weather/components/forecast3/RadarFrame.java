/*
 * Immutable radar image with its geographic bounds, its time in milliseconds and a mask bitmap;
 * the callers shown here pass the same bitmap as image and mask.
 */
package weather.components.forecast3;

import android.graphics.Bitmap;
import android.graphics.RectF;

public final class RadarFrame {
    public final RectF bounds;
    public final Bitmap image;
    public final Bitmap mask;
    public final long time;

    public RadarFrame(RectF bounds, long time, Bitmap images, Bitmap mask) {
        this.bounds = bounds;
        this.time = time;
        this.image = images;
        this.mask = mask;
    }
}
