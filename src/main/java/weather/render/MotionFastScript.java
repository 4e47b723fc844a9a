/*
 * Java binding for the motion_fast RenderScript program. setDistance writes an int to global slot
 * 3. run passes a tile script, an output allocation and two flow allocations to invokable 1 in one
 * packed argument block.
 */
package weather.render;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public final class MotionFastScript extends ScriptC {
    
    private MotionFastScript(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        this.allocationElement = Element.ALLOCATION(rs);
        // 7 stays on the Java side only. The program's slot 3 changes only when setDistance is
        // called.
        this.distance = 7;
        this.intElement = Element.I32(rs);
        this.float2Element = Element.F32_2(rs);
    }
    
    public MotionFastScript(RenderScript bind) {
        this(bind, bind.getApplicationContext().getResources(), bind.getApplicationContext().getResources().getIdentifier("motion_fast", "raw", bind.getApplicationContext().getPackageName()));
    }
 
    public synchronized void setDistance(int val) {
        this.setVar(3, val);
        this.distance = val;
    }
    
    public void run(Script tile, Allocation output, Allocation precFlow, Allocation plainFlow) {
        // Room for four object arguments, packed in the order invoke 1 takes them. An object takes
        // 4 bytes on a 32-bit device and 32 on a 64-bit one.
        FieldPacker fp = new FieldPacker(4 * 32);
        fp.addObj(tile);
        fp.addObj(output);
        fp.addObj(precFlow);
        fp.addObj(plainFlow);
        this.invoke(1, fp);
    }

    private Element allocationElement;
    private int distance;
    private Element intElement;
    private Element float2Element;
    
}
