/*
 * Java binding for the dilate RenderScript program over U8_4 pixels. setInput binds the source to
 * global slot 0. apply runs kernel 0 writing into the given allocation, and throws
 * RSRuntimeException for any other element type.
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

public final class DilateScript extends ScriptC {
    
    private DilateScript(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        this.allocationElement = Element.ALLOCATION(rs);
        // 2 is recorded on the Java side only. Nothing is sent to slot 1 until useLargeKernel
        // writes 5 there.
        this.kernelSize = 2;
        this.intElement = Element.I32(rs);
        this.pixelElement = Element.U8_4(rs);
    }
    
    public DilateScript(RenderScript bind) {
        this(bind, bind.getApplicationContext().getResources(), bind.getApplicationContext().getResources().getIdentifier("dilate", "raw", bind.getApplicationContext().getPackageName()));
    }
 
    /**
     * A one-way switch: no method in this class sets a smaller size back.
     */
    public synchronized void useLargeKernel() {
        this.setVar(1, 5);
        this.kernelSize = 5;
    }
    
    public synchronized void setInput(Allocation in) {
        this.setVar(0, in);
        this.input = in;
    }
    
    public void apply(Allocation aain) {
        if (!aain.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(0, (Allocation)null, aain, (FieldPacker)null, (Script.LaunchOptions)null);
    }
    
    private Element allocationElement;
    private Element intElement;
    private int kernelSize;
    private Element pixelElement;
    private Allocation input;
    
}
