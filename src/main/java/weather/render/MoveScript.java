/*
 * Java binding for the move RenderScript program over U8_4 pixels. A float shift goes to global
 * slot 0, the source allocation to slot 1 and the destination to slot 2, and each is also kept in
 * a field. apply then runs kernel 0 with the given allocation as its output.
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

public final class MoveScript extends ScriptC {
    
    private MoveScript(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        this.floatElement = Element.F32(rs);
        this.allocationElement = Element.ALLOCATION(rs);
        this.pixelElement = Element.U8_4(rs);
    }
    
    public MoveScript(RenderScript bind) {
        this(bind, bind.getApplicationContext().getResources(), bind.getApplicationContext().getResources().getIdentifier("move", "raw", bind.getApplicationContext().getPackageName()));
    }
 
    public synchronized void setShift(float val) {
        this.setVar(0, val);
        this.shift = val;
    }
    
    public synchronized void setSource(Allocation in) {
        this.setVar(1, in);
        this.source = in;
    }
    
    public synchronized void setDestination(Allocation in) {
        this.setVar(2, in);
        this.destination = in;
    }
    
    /**
     * Throws RSRuntimeException before launching unless the allocation holds U8_4 elements. With
     * no input allocation, the kernel runs once per element of aain.
     */
    public void apply(Allocation aain) {
        if (!aain.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(0, (Allocation)null, aain, (FieldPacker)null, (Script.LaunchOptions)null);
    }
    
    private Element floatElement;
    private float shift;
    private Allocation source;
    private Allocation destination;
    private Element allocationElement;
    private Element pixelElement;
    
}
