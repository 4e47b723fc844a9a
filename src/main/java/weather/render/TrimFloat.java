/*
 * Wraps the compiled trim_float script and runs its first kernel over an F32 allocation, which is
 * given as the output with no input.
 */
package weather.render;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public final class TrimFloat extends ScriptC {
    private float epsilon;
    private Element floatElement;

    public TrimFloat(RenderScript renderScript) {
        this(renderScript, renderScript.getApplicationContext().getResources(), renderScript.getApplicationContext().getResources().getIdentifier("trim_float", "raw", renderScript.getApplicationContext().getPackageName()));
    }

    private TrimFloat(RenderScript renderScript, Resources resources, int resourceId) {
        super(renderScript, resources, resourceId);
        epsilon = 0.001953125f;
        floatElement = Element.F32(renderScript);
    }

    public final void applyTrimFloat(Allocation allocation) {
        // Allocations of any element other than F32 are refused with an RSRuntimeException before
        // the kernel is launched.
        if (!allocation.getType().getElement().isCompatible(floatElement)) {
            throw new RSRuntimeException("Type mismatch with F32!");
        }
        // Default launch options make the kernel cover the whole allocation.
        forEach(0, (Allocation)null, allocation, (FieldPacker)null, (Script.LaunchOptions)null);
    }
}
