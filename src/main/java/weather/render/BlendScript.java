/*
 * Java binding for the blend_single RenderScript program, loaded from a raw resource found by
 * name. Setters bind globals by slot index: opacity at 0, foreground at 2, background at 3, mask
 * at 4 and a script at 5. Each setter also keeps the value in a matching field. run calls
 * invokable 0 with no arguments, so anything it uses comes through these globals.
 */
package weather.render;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public final class BlendScript extends ScriptC {
    
    /**
     * Slot numbers used by the setters must match the order of the program's exported globals.
     */
    private BlendScript(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        this.floatElement = Element.F32(rs);
        this.allocationElement = Element.ALLOCATION(rs);
        this.scriptElement = Element.SCRIPT(rs);
    }
    
    public BlendScript(RenderScript bind) {
        this(bind, bind.getApplicationContext().getResources(), bind.getApplicationContext().getResources().getIdentifier("blend_single", "raw", bind.getApplicationContext().getPackageName()));
    }
 
    public synchronized void resetOpacity() {
        this.setVar(0, 0.999f);
        this.opacity = 0.999f;
    }
    
    public synchronized void setForeground(Allocation in) {
        this.setVar(2, in);
        this.foreground = in;
    }
    
    public synchronized void setScript(Script val) {
        this.setVar(5, val);
        this.script = val;
    }

    public void run() {
        this.invoke(0);
    }
    
    public synchronized void setBackground(Allocation in) {
        this.setVar(3, in);
        this.background = in;
    }
    
    public synchronized void setMask(Allocation in) {
        this.setVar(4, in);
        this.mask = in;
    }
    
    private Element floatElement;
    private Element allocationElement;
    private Element scriptElement;
    private float opacity;
    private Allocation foreground;
    private Script script;
    private Allocation background;
    private Allocation mask;
    
}
