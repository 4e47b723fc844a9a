/*
 * Wraps the compiled weighted_sum script, which is driven through globals. Six setters write two
 * float weights, two input allocations, an output allocation and a script reference.
 * runWeightedSum then calls the script's first invokable function with no arguments, so any value
 * it takes from Java has to be set through the setters before the call.
 */
package weather.render;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public final class WeightedSum extends ScriptC {
    private float weightA;
    private float weightB;
    private Allocation inputOne;
    private Allocation inputTwo;
    private Allocation outputAllocation;
    private Script scriptRef;
    private Element floatElement;
    private Element allocationElement;
    private Element scriptElement;
    private Element float2Element;

    public WeightedSum(RenderScript renderScript) {
        this(renderScript, renderScript.getApplicationContext().getResources(), renderScript.getApplicationContext().getResources().getIdentifier("weighted_sum", "raw", renderScript.getApplicationContext().getPackageName()));
    }

    private WeightedSum(RenderScript renderScript, Resources resources, int resourceId) {
        super(renderScript, resources, resourceId);
        floatElement = Element.F32(renderScript);
        allocationElement = Element.ALLOCATION(renderScript);
        scriptElement = Element.SCRIPT(renderScript);
        float2Element = Element.F32_2(renderScript);
    }

    public final void runWeightedSum() {
        invoke(0);
    }

    /**
     * Slots are weightA 0, weightB 1, inputOne 2, inputTwo 3, output 4 and script reference 5;
     * each setter holds the lock so the global and its Java copy change together.
     */
    public final synchronized void setWeightA(float weightA) {
        setVar(0, weightA);
        this.weightA = weightA;
    }

    public final synchronized void setInputOne(Allocation inputOne) {
        setVar(2, inputOne);
        this.inputOne = inputOne;
    }

    public final synchronized void setScriptRef(Script scriptRef) {
        // Slot 5 takes a Script object, not an allocation or a float.
        setVar(5, scriptRef);
        this.scriptRef = scriptRef;
    }

    public final synchronized void setWeightB(float weightB) {
        setVar(1, weightB);
        this.weightB = weightB;
    }

    public final synchronized void setInputTwo(Allocation inputTwo) {
        setVar(3, inputTwo);
        this.inputTwo = inputTwo;
    }

    public final synchronized void setOutputAllocation(Allocation outputAllocation) {
        setVar(4, outputAllocation);
        this.outputAllocation = outputAllocation;
    }
}
