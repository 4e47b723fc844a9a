/*
 * Keeps two 256 by 256 RGBA RenderScript allocations that are created together and destroyed
 * together. release() waits for queued RenderScript work before it destroys them, and calls after
 * the first one do nothing.
 */
package weather.components.forecast3;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

public final class AllocationPair {

    private boolean released = false;
    private final RenderScript rs;
    protected final Allocation first, second;

    public AllocationPair(final RenderScript renderScript) {
        this.rs = renderScript;
        this.first = Allocations.createRgba(renderScript);
        this.second = Allocations.createRgba(renderScript);
    }

    public final void release() {
        if (!released) {
            released = true;
            rs.finish();
            first.destroy();
            second.destroy();
        }
    }
}
