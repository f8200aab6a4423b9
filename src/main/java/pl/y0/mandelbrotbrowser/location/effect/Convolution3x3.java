/*
 * A 3x3 convolution effect on the shared RsManager convolution script. The constructor keeps the
 * coefficient array and marks the effect intrinsic. setIntrinsicParameters loads those
 * coefficients into the script, and runIntrinsic binds the input and writes into the output, so
 * coefficients must be set before running.
 */
package pl.y0.mandelbrotbrowser.location.effect;

import android.renderscript.Allocation;

import pl.y0.mandelbrotbrowser.compute.Request;
import pl.y0.mandelbrotbrowser.compute.RsManager;

public class Convolution3x3 extends Effect {
    protected float[] mMatrix;

    Convolution3x3(int id, String name, String description, float[] m) {
        super(id, name, description);
        mMatrix = m;
        setIntrinsicImplementation();
    }

    @Override
    public void setIntrinsicParameters(Request request) {
        RsManager.convolve3x3Script.setCoefficients(mMatrix);
    }

    /**
     * Identity kernel: only the centre weight is 1, so each output pixel equals its input pixel.
     */
    static final float[] GENERIC_MATRIX = {0, 0,  0,
                                           0, 1f, 0,
                                           0, 0,  0 };

    @Override
    public void runIntrinsic(Allocation inBuffer, Allocation outBuffer) {
        RsManager.convolve3x3Script.setInput(inBuffer);
        RsManager.convolve3x3Script.forEach(outBuffer);
    }
}
