// Stands in for the ScriptC runtime of a device under Robolectric, not for the kernels: a script
// gets an object id instead of loading bitcode, so its launches and variable sets run as the
// no-ops that Robolectric's RenderScript shadow makes of the other RenderScript calls. Registered
// in src/test/resources/robolectric.properties.
package weather.stubdevice;

import android.content.res.Resources;
import android.renderscript.BaseObj;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(ScriptC.class)
public class ShadowScriptC
{
    private static final AtomicLong ids = new AtomicLong();

    @RealObject private ScriptC script;

    @Implementation protected void __constructor__(RenderScript renderScript, Resources resources, int resourceId)
    {
        // The resources and resource id go unused, where the real ScriptC constructor loads the
        // script from that raw resource.
        ReflectionHelpers.callInstanceMethod(BaseObj.class, script, "setID", ClassParameter.from(long.class, ids.incrementAndGet()));
    }
}
