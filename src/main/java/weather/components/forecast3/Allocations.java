/*
 * Static factories for RenderScript allocations that scripts use: a fixed 256 by 256 RGBA buffer,
 * one-float and two-float grids of a size the caller gives, and an allocation backed by a bitmap
 * without mipmaps.
 */
package weather.components.forecast3;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Type;

public final class Allocations {
    public static Allocation createRgba(final RenderScript rs) {
        // The size is fixed at 256 by 256, so bitmaps that callers copy into this buffer must be
        // that size too.
        return Allocation.createTyped(rs, new Type.Builder(rs, Element.RGBA_8888(rs)).setX(256).setY(256).setMipmaps(false).create(), Allocation.USAGE_SCRIPT);
    }

    public static Allocation createF32(final RenderScript rs, final int w, final int h) {
        return Allocation.createTyped(rs, new Type.Builder(rs, Element.F32(rs)).setX(w).setY(h).create(), Allocation.USAGE_SCRIPT);
    }

    public static Allocation fromBitmap(final RenderScript rs, final Bitmap bitmap) {
        return Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
    }

    public static Allocation createF32_2(final RenderScript rs, final int w, final int h) {
        // Each cell holds two floats, which is the element type RadarBuffer keeps.
        return Allocation.createTyped(rs, new Type.Builder(rs, Element.F32_2(rs)).setX(w).setY(h).create(), Allocation.USAGE_SCRIPT);
    }
}
