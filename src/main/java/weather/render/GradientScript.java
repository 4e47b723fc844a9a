/*
 * Java binding for the grad RenderScript program, which maps an allocation of single floats to one
 * holding two floats per element. setInput binds an allocation to global slot 0, and apply runs
 * kernel 0 from ain into aout.
 */
package weather.render;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;
import android.renderscript.Type;

public final class GradientScript extends ScriptC {
    
    private GradientScript(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        this.allocationElement = Element.ALLOCATION(rs);
        this.floatElement = Element.F32(rs);
        this.float2Element = Element.F32_2(rs);
    }
    
    public GradientScript(RenderScript bind) {
        this(bind, bind.getApplicationContext().getResources(), bind.getApplicationContext().getResources().getIdentifier("grad", "raw", bind.getApplicationContext().getPackageName()));
    }
 
    public synchronized void setInput(Allocation in) {
        this.setVar(0, in);
        this.input = in;
    }
    
    /**
     * Both allocations must match in element kind and in shape (count, X, Y and Z sizes, faces and
     * mipmaps), or RSRuntimeException is thrown before anything runs. Each F32 input element
     * yields one F32_2 output element.
     */
    public void apply(Allocation ain, Allocation aout) {
        if (!ain.getType().getElement().isCompatible(floatElement)) {
            throw new RSRuntimeException("Type mismatch with F32!");
        }
        if (!aout.getType().getElement().isCompatible(float2Element)) {
            throw new RSRuntimeException("Type mismatch with F32_2!");
        }
        Type inType = ain.getType();
        Type outType = aout.getType();
        if ((inType.getCount() != outType.getCount()) || (inType.getX() != outType.getX()) || (inType.getY() != outType.getY()) || (inType.getZ() != outType.getZ()) || (inType.hasFaces() != outType.hasFaces()) || (inType.hasMipmaps() != outType.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        forEach(0, ain, aout, null, null);
    }
    
    private Element allocationElement;
    private Element floatElement;
    private Element float2Element;
    private Allocation input;
    
}
