/*
 * Loads an image over HTTP through HttpLoader and keeps the decoded bitmap in a field, which
 * reset() clears again when the load fails.
 */
package weather.components.forecast3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public final class BitmapLoader extends HttpLoader {

    Bitmap bitmap = null;

    @Override
    protected final void reset() {
        this.bitmap = null;
    }

    @Override
    public final boolean decode(final InputStream stream) {
        bitmap = BitmapFactory.decodeStream(stream);
        return bitmap != null;
    }
}
