/*
 * Wraps the compiled move_sampler script, which is loaded from a raw resource found by name. The
 * setters write script globals and keep a Java-side copy. applyMove launches the script's first
 * kernel with the given F32 allocation as its only output, so globals set before a launch are the
 * ones that launch sees.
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

public final class MoveSampler extends ScriptC {
    private float moveX;
    private float moveY;
    private Allocation moveOutput;
    private Allocation moveTemp;
    private Allocation moveInput;
    private Element allocationElement;
    private Element floatElement;

    public MoveSampler(RenderScript renderScript) {
        this(renderScript, renderScript.getApplicationContext().getResources(), renderScript.getApplicationContext().getResources().getIdentifier("move_sampler", "raw", renderScript.getApplicationContext().getPackageName()));
    }

    private MoveSampler(RenderScript renderScript, Resources resources, int resourceId) {
        super(renderScript, resources, resourceId);
        floatElement = Element.F32(renderScript);
        allocationElement = Element.ALLOCATION(renderScript);
    }

    /**
     * Each setter writes one fixed slot (moveX 0, moveY 1, input 2, output 3, temp 4) while
     * holding the object's lock, so the global and its field change together.
     */
    public final synchronized void setMoveX(float value) {
        setVar(0, value);
        moveX = value;
    }

    public final synchronized void setMoveInput(Allocation value) {
        setVar(2, value);
        moveInput = value;
    }

    public final synchronized void setMoveY(float value) {
        setVar(1, value);
        moveY = value;
    }

    public final synchronized void setMoveOutput(Allocation value) {
        setVar(3, value);
        moveOutput = value;
    }

    public final synchronized void setMoveTemp(Allocation value) {
        setVar(4, value);
        moveTemp = value;
    }

    public final void applyMove(Allocation allocation) {
        if (!allocation.getType().getElement().isCompatible(floatElement)) {
            throw new RSRuntimeException("Type mismatch with F32!");
        }
        // With no input allocation, argument packer or launch options, the kernel covers every
        // cell of the output allocation.
        forEach(0, (Allocation)null, allocation, (FieldPacker)null, (Script.LaunchOptions)null);
    }
}
