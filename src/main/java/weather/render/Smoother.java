/*
 * Wraps the compiled smooth kernel for RenderScript. The public constructor finds the raw resource
 * named smooth in the app package. The private constructor loads it and builds the U8_4 element
 * that smooth checks both allocations against. A mismatch throws before kernel 0 is launched.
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
 * Wrapper for the smooth script: kernel 0 writes each U8_4 pixel of the input, smoothed with its
 * neighbours, to the output.
 */
public final class Smoother extends ScriptC {
    private Element pixelElement;

    public Smoother(RenderScript renderScript) {
        // getIdentifier returns 0 when no raw resource named smooth exists, and the ScriptC
        // constructor is then handed that 0.
        this(renderScript, renderScript.getApplicationContext().getResources(), renderScript.getApplicationContext().getResources().getIdentifier("smooth", "raw", renderScript.getApplicationContext().getPackageName()));
    }

    private Smoother(RenderScript renderScript, Resources resources, int resourceId) {
        super(renderScript, resources, resourceId);
        // Made once per instance and reused by every smooth call for the element check.
        pixelElement = Element.U8_4(renderScript);
    }

    /**
     * Both allocations must be U8_4 or this throws before launch; they may be the same one.
     */
    public final void smooth(Allocation in, Allocation out) {
        if (!in.getType().getElement().isCompatible(pixelElement) || !out.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // With no FieldPacker and no launch options, the kernel gets no parameters and covers
        // every cell of the allocations.
        forEach(0, in, out, (FieldPacker)null, (Script.LaunchOptions)null);
    }
}
