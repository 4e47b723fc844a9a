package weather.render;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public final class ResizeAndScale extends ScriptC {
    private Element allocationElement;
    private Element floatElement;
    private Element float2Element;

    public ResizeAndScale(RenderScript renderScript) {
        this(renderScript, renderScript.getApplicationContext().getResources(), renderScript.getApplicationContext().getResources().getIdentifier("resize_and_scale2", "raw", renderScript.getApplicationContext().getPackageName()));
    }

    private ResizeAndScale(RenderScript renderScript, Resources resources, int resourceId) {
        super(renderScript, resources, resourceId);
        allocationElement = Element.ALLOCATION(renderScript);
        floatElement = Element.F32(renderScript);
        float2Element = Element.F32_2(renderScript);
    }

    /**
     * Arguments are packed in the order the invokable expects: script, then the two allocations.
     */
    public final void runResizeAndScale(Script script, Allocation allocation, Allocation allocation2) {
        // Each object entry takes 4 bytes on a 32-bit device and 32 on a 64-bit one, so the capacity
        // fits these three entries on both; another argument needs a larger packer.
        FieldPacker fieldPacker = new FieldPacker(3 * 32);
        fieldPacker.addObj(script);
        fieldPacker.addObj(allocation);
        fieldPacker.addObj(allocation2);
        invoke(0, fieldPacker);
    }
}
