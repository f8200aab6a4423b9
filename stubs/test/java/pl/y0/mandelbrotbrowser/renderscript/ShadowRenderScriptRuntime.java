/*
 * Gives each element, type, allocation and script an id from a counter and keeps it in a map per
 * context. Every native call looks its handle up there and works on plain Java arrays.
 */
package pl.y0.mandelbrotbrowser.renderscript;

import android.graphics.Bitmap;
import android.renderscript.Element;
import android.renderscript.RenderScript;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowRenderScript;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the device's RenderScript runtime, the native side of android.renderscript that
 * Robolectric does not run. Built on Robolectric's own ShadowRenderScript (context creation), it
 * implements the runtime entry points the app reaches: elements, types and allocations held in Java
 * memory, 1D copies in and out, bitmap-backed allocations, the "mandelbrot" script (run by
 * MandelbrotScriptStandIn) and the blur and 3x3 convolution intrinsics. Every object belongs to its
 * context's shadow and runs synchronously under the context's lock, so finish() has nothing to wait for.
 */
@Implements(RenderScript.class)
public class ShadowRenderScriptRuntime extends ShadowRenderScript {
    // Element.DataType ids and ScriptIntrinsic ids of the runtime
    private static final int FLOAT_32 = 2, FLOAT_64 = 3, UNSIGNED_8 = 8;
    private static final int INTRINSIC_CONVOLVE_3X3 = 1, INTRINSIC_BLUR = 5;

    private final Map<Long, Object> mObjects = new ConcurrentHashMap<>();
    private final AtomicLong mLastId = new AtomicLong();

    /** The memory of one allocation: x*y cells, RGBA pixels kept as one ARGB int per cell. */
    public static final class Memory {
        public final int x, y;
        public int[] ints;
        public float[] floats;
        public double[] doubles;
        public byte[] bytes;

        /** type: {data type id, vector size, x, y} as recorded by nTypeCreate */
        Memory(int[] type) {
            x = type[2];
            y = type[3];
            int values = x * y * type[1];
            if (type[0] == UNSIGNED_8 && type[1] == 4) ints = new int[x * y];
            else if (type[0] == UNSIGNED_8) bytes = new byte[values];
            else if (type[0] == FLOAT_32) floats = new float[values];
            else if (type[0] == FLOAT_64) doubles = new double[values];
            else ints = new int[values];
        }

        Object data() {
            return ints != null ? ints : floats != null ? floats : doubles != null ? doubles : bytes;
        }

        int cellLength() {
            return Array.getLength(data()) / (x * y);
        }
    }

    /** Reads the arguments a FieldPacker packed: little-endian, each value at its natural alignment. */
    public static final class Arguments {
        private final ByteBuffer mBuffer;

        Arguments(byte[] data) {
            mBuffer = ByteBuffer.wrap(data == null ? new byte[0] : data).order(ByteOrder.LITTLE_ENDIAN);
        }

        public int nextInt() {
            align(4);
            return mBuffer.getInt();
        }

        public long nextLong() {
            align(8);
            return mBuffer.getLong();
        }

        public double nextDouble() {
            align(8);
            return mBuffer.getDouble();
        }

        private void align(int size) {
            mBuffer.position((mBuffer.position() + size - 1) / size * size);
        }
    }

    /** The blur and 3x3 convolution intrinsics, computing RGBA output from their input allocation. */
    private static final class Intrinsic {
        final int kind;
        Memory input;
        float radius;
        float[] coefficients = new float[9];

        Intrinsic(int kind) {
            this.kind = kind;
        }

        void run(Memory out) {
            int w = input.x, h = input.y;
            if (kind == INTRINSIC_BLUR) {
                // separable Gaussian over 2r+1 taps, horizontal pass then vertical pass
                int r = Math.max(1, Math.round(radius));
                double sigma = 0.4 * radius + 0.6;
                float[] weights = new float[2 * r + 1];
                int[] offsets = new int[2 * r + 1], zeros = new int[2 * r + 1];
                float sum = 0;
                for (int k = -r; k <= r; k++) {
                    offsets[k + r] = k;
                    sum += weights[k + r] = (float) Math.exp(-k * k / (2 * sigma * sigma));
                }
                for (int k = 0; k < weights.length; k++)
                    weights[k] /= sum;
                int[] horizontal = new int[w * h];
                convolve(input.ints, horizontal, w, h, offsets, zeros, weights);
                convolve(horizontal, out.ints, w, h, zeros, offsets, weights);
            } else {
                convolve(input.ints, out.ints, w, h, new int[] {-1, 0, 1, -1, 0, 1, -1, 0, 1},
                        new int[] {-1, -1, -1, 0, 0, 0, 1, 1, 1}, coefficients);
            }
        }

        /** Weighted sum of the neighbours (dx[k], dy[k]) per channel, edges clamped, result clamped to 0..255. */
        private static void convolve(int[] src, int[] dst, int w, int h, int[] dx, int[] dy, float[] weights) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int pixel = 0;
                    for (int shift = 0; shift < 32; shift += 8) {
                        float sum = 0;
                        for (int k = 0; k < weights.length; k++) {
                            int sx = Math.min(w - 1, Math.max(0, x + dx[k]));
                            int sy = Math.min(h - 1, Math.max(0, y + dy[k]));
                            sum += weights[k] * ((src[sy * w + sx] >>> shift) & 0xff);
                        }
                        pixel |= Math.min(255, Math.max(0, Math.round(sum))) << shift;
                    }
                    dst[y * w + x] = pixel;
                }
            }
        }
    }

    private long add(Object object) {
        long id = mLastId.incrementAndGet();
        mObjects.put(id, object);
        return id;
    }

    private Memory memory(long id) {
        return (Memory) mObjects.get(id);
    }

    /**
     * Gives the JVM's temporary directory, not an app cache directory as a device would.
     */
    @Implementation
    protected static String getCachePath() {
        return System.getProperty("java.io.tmpdir");
    }

    @Implementation
    protected void nObjDestroy(long id) {
        mObjects.remove(id);
    }

    /**
     * The kind and normalized flags are dropped; only the data type and vector size are kept,
     * which is all Memory reads.
     */
    @Implementation
    protected long nElementCreate(long dataType, int kind, boolean normalized, int vectorSize) {
        return add(new int[] {(int) dataType, vectorSize});
    }

    /**
     * z, mipmaps, faces and yuv are ignored, so every type here is at most two-dimensional.
     */
    @Implementation
    protected long nTypeCreate(long element, int x, int y, int z, boolean mipmaps, boolean faces, int yuv) {
        int[] e = (int[]) mObjects.get(element);
        return add(new int[] {e[0], e[1], x, Math.max(1, y)});
    }

    @Implementation
    protected long nAllocationCreateTyped(long type, int mip, int usage, long pointer) {
        return add(new Memory((int[]) mObjects.get(type)));
    }

    /**
     * The pixels are copied once here. A device's bitmap-backed allocation shares the bitmap's
     * memory instead, so in this stub later results reach the bitmap only through
     * nAllocationCopyToBitmap.
     */
    @Implementation
    protected long nAllocationCreateBitmapBackedAllocation(long type, int mip, Bitmap bitmap, int usage) {
        Memory memory = new Memory((int[]) mObjects.get(type));
        bitmap.getPixels(memory.ints, 0, memory.x, 0, 0, memory.x, memory.y);
        return add(memory);
    }

    @Implementation
    protected long nAllocationCreateFromBitmap(long type, int mip, Bitmap bitmap, int usage) {
        return nAllocationCreateBitmapBackedAllocation(type, mip, bitmap, usage);
    }

    @Implementation
    protected void nAllocationCopyToBitmap(long id, Bitmap bitmap) {
        Memory memory = memory(id);
        bitmap.setPixels(memory.ints, 0, memory.x, 0, 0, memory.x, memory.y);
    }

    /**
     * sizeBytes, the data type, the mip level and padding are ignored; offset and count are
     * counted in the allocation's own cells.
     */
    @Implementation
    protected void nAllocationData1D(long id, int offset, int mip, int count, Object data, int sizeBytes,
                                     Element.DataType dataType, int elementSize, boolean usePadding) {
        Memory memory = memory(id);
        System.arraycopy(data, 0, memory.data(), offset * memory.cellLength(), count * memory.cellLength());
    }

    @Implementation
    protected void nAllocationRead(long id, Object data, Element.DataType dataType, int elementSize, boolean usePadding) {
        Object source = memory(id).data();
        System.arraycopy(source, 0, data, 0, Array.getLength(source));
    }

    @Implementation
    protected void nAllocationRead1D(long id, int offset, int mip, int count, Object data, int sizeBytes,
                                     Element.DataType dataType, int elementSize, boolean usePadding) {
        Memory memory = memory(id);
        System.arraycopy(memory.data(), offset * memory.cellLength(), data, 0, count * memory.cellLength());
    }

    /**
     * No bitcode is loaded: only the name "mandelbrot" yields a script, and any other name gives
     * id 0.
     */
    @Implementation
    protected long nScriptCCreate(String name, String cacheDirectory, byte[] bitcode, int length) {
        return "mandelbrot".equals(name) ? add(new MandelbrotScriptStandIn()) : 0;
    }

    @Implementation
    protected long nScriptIntrinsicCreate(int kind, long element) {
        return kind == INTRINSIC_BLUR || kind == INTRINSIC_CONVOLVE_3X3 ? add(new Intrinsic(kind)) : 0;
    }

    @Implementation
    protected void nScriptSetVarObj(long script, int slot, long value) {
        Object target = mObjects.get(script);
        if (target instanceof MandelbrotScriptStandIn)
            ((MandelbrotScriptStandIn) target).bind(slot, memory(value));
        else
            ((Intrinsic) target).input = memory(value);     // both intrinsics take their input at slot 1
    }

    @Implementation
    protected void nScriptSetVarI(long script, int slot, int value) {
        ((MandelbrotScriptStandIn) mObjects.get(script)).setInt(slot, value);
    }

    @Implementation
    protected void nScriptSetVarF(long script, int slot, float value) {
        ((Intrinsic) mObjects.get(script)).radius = value;  // the blur radius, slot 0
    }

    @Implementation
    protected void nScriptSetVarV(long script, int slot, byte[] value) {
        // the 3x3 coefficients, slot 0
        ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().get(((Intrinsic) mObjects.get(script)).coefficients);
    }

    @Implementation
    protected void nScriptInvoke(long script, int function) {
        nScriptInvokeV(script, function, null);
    }

    @Implementation
    protected void nScriptInvokeV(long script, int function, byte[] arguments) {
        ((MandelbrotScriptStandIn) mObjects.get(script)).invoke(function, new Arguments(arguments));
    }

    /**
     * Launch limits, the inputs array and parameters are ignored, so an intrinsic always covers
     * its whole input, which was bound earlier through nScriptSetVarObj.
     */
    @Implementation
    protected void nScriptForEach(long script, int slot, long[] inputs, long output, byte[] parameters, int[] limits) {
        Object target = mObjects.get(script);
        if (target instanceof MandelbrotScriptStandIn)
            ((MandelbrotScriptStandIn) target).forEach(slot);
        else
            ((Intrinsic) target).run(memory(output));
    }
}
