/*
 * Java binding for the difference RenderScript program, loaded from a raw resource found by name.
 * Two input allocations go to global slots 0 and 1, the output allocation to slot 2 and a script
 * to slot 3. Each setter also keeps the value in a field. run passes no arguments to invokable 0,
 * so any data it uses comes through these bound globals.
 */
package weather.render;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public final class DifferenceScript extends ScriptC {
    
    private DifferenceScript(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        this.allocationElement = Element.ALLOCATION(rs);
        this.scriptElement = Element.SCRIPT(rs);
        this.floatElement = Element.F32(rs);
    }
    
    public DifferenceScript(RenderScript bind) {
        this(bind, bind.getApplicationContext().getResources(), bind.getApplicationContext().getResources().getIdentifier("difference", "raw", bind.getApplicationContext().getPackageName()));
    }
 
    public void run() {
        this.invoke(0);
    }
    
    public synchronized void setFirst(Allocation in) {
        this.setVar(0, in);
        this.first = in;
    }
    
    public synchronized void setScript(Script val) {
        this.setVar(3, val);
        this.script = val;
    }
    
    public synchronized void setSecond(Allocation in) {
        this.setVar(1, in);
        this.second = in;
    }
    
    public synchronized void setOutput(Allocation in) {
        this.setVar(2, in);
        this.output = in;
    }
    
    private Element allocationElement;
    private Element scriptElement;
    private Element floatElement;
    private Allocation first;
    private Script script;
    private Allocation second;
    private Allocation output;
    
}
