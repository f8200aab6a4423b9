package pl.y0.mandelbrotbrowser.renderscript;

import android.renderscript.ScriptC;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's support of ScriptC scripts: the framework refuses them when its
 * deprecation change is on (as it is under Robolectric), while a device at SDK 35 runs them. With
 * the check passed, ShadowRenderScriptRuntime creates the "mandelbrot" script.
 */
@Implements(ScriptC.class)
public class ShadowScriptCSupport {
    /**
     * Empty: never refuses, unlike the framework.
     */
    @Implementation
    protected static void throwExceptionIfScriptCUnsupported() {
    }
}
