/*
 * Java binding for the blur_singlev RenderScript program. setInput binds the source allocation to
 * global slot 0, and runWithRadius calls invokable 0 with an allocation and a radius. apply runs
 * kernel 0 over one allocation and throws RSRuntimeException unless that allocation holds F32
 * elements.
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

public final class BlurVerticalScript extends ScriptC {
    
    private BlurVerticalScript(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        this.allocationElement = Element.ALLOCATION(rs);
        this.intElement = Element.I32(rs);
        this.floatElement = Element.F32(rs);
    }
    
    public BlurVerticalScript(RenderScript bind) {
        this(bind, bind.getApplicationContext().getResources(), bind.getApplicationContext().getResources().getIdentifier("blur_singlev", "raw", bind.getApplicationContext().getPackageName()));
    }
 
    public synchronized void setInput(Allocation in) {
        this.setVar(0, in);
        this.input = in;
    }
    
    /**
     * The allocation and then the radius are packed in the order invoke 0 takes them. The
     * allocation takes 4 bytes on a 32-bit device and 32 on a 64-bit one.
     */
    public void runWithRadius(Allocation si, int radius) {
        // 32 + 8 bytes fits the largest object size plus the 4-byte radius, which comes to 36
        // bytes at most.
        FieldPacker fp = new FieldPacker(32 + 8);
        fp.addObj(si);
        fp.addI32(radius);
        this.invoke(0, fp);
    }

    public void apply(Allocation aain) {
        if (!aain.getType().getElement().isCompatible(floatElement)) {
            throw new RSRuntimeException("Type mismatch with F32!");
        }
        // With no input allocation, the kernel is launched once per element of aain, which
        // receives its output.
        forEach(0, (Allocation)null, aain, (FieldPacker)null, (Script.LaunchOptions)null);
    }
    
    private Element allocationElement;
    private Element intElement;
    private Element floatElement;
    private Allocation input;
    
}
