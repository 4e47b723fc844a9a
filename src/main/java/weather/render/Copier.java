/*
 * Wraps the compiled copy kernel for RenderScript. The public constructor finds the script's raw
 * resource by name in the app package and hands it to the private one. The private constructor
 * loads the script and builds the U8_4 element that run compares both allocations against before
 * it launches kernel 0.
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

/**
 * Wrapper for the copy script: kernel 0 copies each U8_4 pixel of the input to the output.
 */
public final class Copier extends ScriptC {
    private Element pixelElement;

    public Copier(RenderScript renderScript) {
        // getIdentifier returns 0 when the package has no raw resource named copy, and that 0 is
        // what the ScriptC constructor then receives.
        this(renderScript, renderScript.getApplicationContext().getResources(), renderScript.getApplicationContext().getResources().getIdentifier("copy", "raw", renderScript.getApplicationContext().getPackageName()));
    }

    private Copier(RenderScript renderScript, Resources resources, int resourceId) {
        super(renderScript, resources, resourceId);
        // Built once per instance, so every run compares against the same element for this
        // RenderScript context.
        pixelElement = Element.U8_4(renderScript);
    }

    /**
     * Both allocations must be U8_4 or this throws before launch; they may be the same one.
     */
    public final void run(Allocation in, Allocation out) {
        if (!in.getType().getElement().isCompatible(pixelElement) || !out.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // A null FieldPacker and null launch options mean the kernel gets no parameters and runs
        // over the whole extent of the allocations.
        forEach(0, in, out, (FieldPacker)null, (Script.LaunchOptions)null);
    }
}
