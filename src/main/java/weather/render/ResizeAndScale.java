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
        // The capacity of 12 fits exactly these three object entries; another argument needs a
        // larger packer.
        FieldPacker fieldPacker = new FieldPacker(12);
        fieldPacker.addObj(script);
        fieldPacker.addObj(allocation);
        fieldPacker.addObj(allocation2);
        invoke(0, fieldPacker);
    }
}
