/*
 * Wraps the compiled resample kernel, which maps radar pixels to intensities. The public
 * constructor looks up the raw resource named resample in the app package. The private constructor
 * loads it and builds the U8_4 and F32 elements. resample checks its input and output against
 * those elements, each side with its own message so a failure says which one is wrong, before
 * kernel 0 runs over both.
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
 * Wrapper for the resample script: kernel 0 turns each U8_4 radar pixel into its precipitation
 * intensity, an F32 from 0 to 1.
 */
public final class Resampler extends ScriptC {
    private Element pixelElement;
    private Element floatElement;

    public Resampler(RenderScript renderScript) {
        // getIdentifier returns 0 if no raw resource named resample exists, and the ScriptC
        // constructor is then given that 0.
        this(renderScript, renderScript.getApplicationContext().getResources(), renderScript.getApplicationContext().getResources().getIdentifier("resample", "raw", renderScript.getApplicationContext().getPackageName()));
    }

    private Resampler(RenderScript renderScript, Resources resources, int resourceId) {
        super(renderScript, resources, resourceId);
        pixelElement = Element.U8_4(renderScript);
        // Both elements are made once here and kept for the checks on each call.
        floatElement = Element.F32(renderScript);
    }

    /**
     * The input must be U8_4 and the output F32, of the same size, or this throws before launch.
     */
    public final void resample(Allocation rgba, Allocation out) {
        if (!rgba.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!out.getType().getElement().isCompatible(floatElement)) {
            throw new RSRuntimeException("Type mismatch with F32!");
        }
        // Kernel 0 reads from rgba and writes one float per pixel into out, with no extra
        // parameters and no limits on the launch range.
        forEach(0, rgba, out, (FieldPacker)null, (Script.LaunchOptions)null);
    }
}
