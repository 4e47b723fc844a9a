/*
 * Wraps the compiled trim script and runs its first kernel over an allocation of four unsigned
 * bytes per cell, which is passed as the output with no input.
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

public final class Trim extends ScriptC {
    private Element u8x4Element;

    public Trim(RenderScript renderScript) {
        this(renderScript, renderScript.getApplicationContext().getResources(), renderScript.getApplicationContext().getResources().getIdentifier("trim", "raw", renderScript.getApplicationContext().getPackageName()));
    }

    private Trim(RenderScript renderScript, Resources resources, int resourceId) {
        super(renderScript, resources, resourceId);
        u8x4Element = Element.U8_4(renderScript);
    }

    public final void applyTrim(Allocation allocation) {
        // The element check runs in Java before the launch, so a mismatched allocation fails with
        // an RSRuntimeException and never reaches the script.
        if (!allocation.getType().getElement().isCompatible(u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(0, (Allocation)null, allocation, (FieldPacker)null, (Script.LaunchOptions)null);
    }
}
