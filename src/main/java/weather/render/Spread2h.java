/*
 * Wraps the compiled spread_2h script. One global, the input allocation, is bound through its
 * setter. applySpread2h runs the first kernel over an F32_2 output allocation, while runSpread2h
 * calls the script's first invokable function with packed arguments instead.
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

public final class Spread2h extends ScriptC {
    private Allocation inputAllocation;
    private Element allocationElement;
    private Element intElement;
    private Element float2Element;

    public Spread2h(RenderScript renderScript) {
        this(renderScript, renderScript.getApplicationContext().getResources(), renderScript.getApplicationContext().getResources().getIdentifier("spread_2h", "raw", renderScript.getApplicationContext().getPackageName()));
    }

    private Spread2h(RenderScript renderScript, Resources resources, int resourceId) {
        super(renderScript, resources, resourceId);
        allocationElement = Element.ALLOCATION(renderScript);
        intElement = Element.I32(renderScript);
        float2Element = Element.F32_2(renderScript);
    }

    public final synchronized void setInputAllocation(Allocation inputAllocation) {
        // Slot 0 is the script's input global; the field keeps a copy, written under the same
        // lock.
        setVar(0, inputAllocation);
        this.inputAllocation = inputAllocation;
    }

    public final void applySpread2h(Allocation allocation) {
        if (!allocation.getType().getElement().isCompatible(float2Element)) {
            throw new RSRuntimeException("Type mismatch with F32_2!");
        }
        // With no input allocation passed, the kernel runs over every cell of the given output.
        forEach(0, (Allocation)null, allocation, (FieldPacker)null, (Script.LaunchOptions)null);
    }

    /**
     * The packer holds one object and one 32-bit int, in that order; the int is always 9. The
     * object takes 4 bytes on a 32-bit device and 32 on a 64-bit one.
     */
    public final void runSpread2h(Allocation allocation) {
        // 40 bytes fit both layouts: 32 + 4 = 36 on a 64-bit device, and 4 + 4 = 8 on a 32-bit
        // one.
        FieldPacker fieldPacker = new FieldPacker(32 + 8);
        fieldPacker.addObj(allocation);
        fieldPacker.addI32(9);
        invoke(0, fieldPacker);
    }
}
