/*
 * Owns a two-float RenderScript grid of a given size, together with the time span in milliseconds
 * that the grid covers. release() waits for queued work, destroys the grid and sets it to null, so
 * repeat calls do nothing.
 */
package weather.components.forecast3;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

public final class RadarBuffer {

    protected final long span;
    protected Allocation allocation;

    private final RenderScript rs;

    public RadarBuffer(final RenderScript rs, final int w, final int h, final long span) {
        this.rs = rs;
        this.allocation = Allocations.createF32_2(rs, w, h);
        this.span = span;
    }

    public final void release() {
        if (allocation != null) {
            rs.finish();
            allocation.destroy();
            allocation = null;
        }
    }
}
