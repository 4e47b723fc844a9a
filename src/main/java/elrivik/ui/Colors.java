/*
 * Converts 0..1 float colour components into a packed opaque Android colour.
 */
package elrivik.ui;

import android.graphics.Color;

public final class Colors {
    private Colors() {
    }

    /**
     * An opaque colour from components in 0..1.
     */
    public static int rgb(float red, float green, float blue) {
        // Each component is scaled and rounded, e.g. 0.5 gives round(127.5) = 128.
        return Color.rgb(Math.round(red * 255), Math.round(green * 255), Math.round(blue * 255));
    }
}
