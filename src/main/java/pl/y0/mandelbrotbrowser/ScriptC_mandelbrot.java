/*
 * Binds a Java object to the compiled script loaded under the resource name "mandelbrot". It gives
 * typed access to the script's 37 exported globals, four per-element kernels and twenty invokable
 * functions. Each global has a slot index; its setter pushes the value into the script through
 * setVar and keeps a Java-side copy, which the matching getter returns without reading the script
 * back. The forEach_ wrappers check that both allocations hold I32-compatible elements and have
 * identical shapes before launching a kernel by its index. The invoke_ wrappers pack their
 * arguments in declaration order, adding padding so that every 64-bit value starts on an 8-byte
 * offset, then call the function by index. The constructor must finish first, because it creates
 * the Element objects that the array setters and kernel checks compare against.
 */
package pl.y0.mandelbrotbrowser;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;
import android.renderscript.Type;

/**
 * Subclass of ScriptC, so the base class owns the native script object and the setVar, forEach,
 * invoke and create*ID calls that the members here forward to.
 */
public class ScriptC_mandelbrot extends ScriptC {
    /**
     * Resource name handed to the ScriptC constructor to identify the script; it is passed
     * alongside the two bitcode blobs.
     */
    private static final String __rs_resource_name = "mandelbrot";
    // Constructor
    public  ScriptC_mandelbrot(RenderScript rs) {
        // The base constructor receives both the 32-bit and the 64-bit bitcode from
        // mandelbrotBitCode, so one wrapper class serves devices of either pointer width.
        super(rs,
              __rs_resource_name,
              mandelbrotBitCode.getBitCode32(),
              mandelbrotBitCode.getBitCode64());
        // The Element objects are built only after super() returns, and they are tied to the same
        // RenderScript context rs; none of them is reassigned afterwards.
        __ALLOCATION = Element.ALLOCATION(rs);
        __F64 = Element.F64(rs);
        __I32 = Element.I32(rs);
    }

    private Element __ALLOCATION;
    private Element __F64;
    /**
     * __I32 is the element each kernel wrapper compares its input and output against, and the
     * element the int-array setters declare for their 10000-entry arrays; it must be set before
     * either is used.
     */
    private Element __I32;
    private FieldPacker __rs_fp_ALLOCATION;
    private FieldPacker __rs_fp_F64;
    private FieldPacker __rs_fp_I32;
    /**
     * Slot indices 0 to 36 address the script's exported globals by position, so each must match
     * the order in which the script declares them; a wrong index writes into a different global.
     */
    private final static int mExportVarIdx_bitmap = 0;
    /**
     * Cached copy of the last Allocation passed to set_bitmap; it stays null until the setter
     * first runs, and only the reference is held, not the pixel contents.
     */
    private Allocation mExportVar_bitmap;
    /**
     * Synchronized on this wrapper, so the setVar push and the cache update of one setter call are
     * not interleaved with another synchronized setter. setVar runs first, so if it throws, the
     * cache keeps its previous reference.
     */
    public synchronized void set_bitmap(Allocation v) {
        setVar(mExportVarIdx_bitmap, v);
        mExportVar_bitmap = v;
    }

    /**
     * Returns the cached Java reference, not a value read back from the script, so a change the
     * script makes to this global is not seen here; this getter is not synchronized.
     */
    public Allocation get_bitmap() {
        return mExportVar_bitmap;
    }

    /**
     * Asks the base class for a Script.FieldID naming slot 0, passing null where an Element could
     * be given.
     */
    public Script.FieldID getFieldID_bitmap() {
        return createFieldID(mExportVarIdx_bitmap, null);
    }

    /**
     * Slot 1 follows the same push-then-cache pattern as slot 0; only the Allocation reference is
     * remembered on the Java side.
     */
    private final static int mExportVarIdx_inumber = 1;
    private Allocation mExportVar_inumber;
    public synchronized void set_inumber(Allocation v) {
        setVar(mExportVarIdx_inumber, v);
        mExportVar_inumber = v;
    }

    public Allocation get_inumber() {
        return mExportVar_inumber;
    }

    public Script.FieldID getFieldID_inumber() {
        return createFieldID(mExportVarIdx_inumber, null);
    }

    /**
     * Slot 2 pairs with slot 1 by name, but the Java side treats the two as independent globals;
     * nothing here copies one into the other or keeps them in step.
     */
    private final static int mExportVarIdx_prev_inumber = 2;
    private Allocation mExportVar_prev_inumber;
    public synchronized void set_prev_inumber(Allocation v) {
        setVar(mExportVarIdx_prev_inumber, v);
        mExportVar_prev_inumber = v;
    }

    public Allocation get_prev_inumber() {
        return mExportVar_prev_inumber;
    }

    public Script.FieldID getFieldID_prev_inumber() {
        return createFieldID(mExportVarIdx_prev_inumber, null);
    }

    /**
     * Slot 3 holds an Allocation, set and cached like slots 0 to 2.
     */
    private final static int mExportVarIdx_fnumber = 3;
    private Allocation mExportVar_fnumber;
    public synchronized void set_fnumber(Allocation v) {
        setVar(mExportVarIdx_fnumber, v);
        mExportVar_fnumber = v;
    }

    public Allocation get_fnumber() {
        return mExportVar_fnumber;
    }

    public Script.FieldID getFieldID_fnumber() {
        return createFieldID(mExportVarIdx_fnumber, null);
    }

    /**
     * Slot 4 pairs with slot 3 by name; as with slot 2, swapping the two is left entirely to
     * callers.
     */
    private final static int mExportVarIdx_prev_fnumber = 4;
    private Allocation mExportVar_prev_fnumber;
    public synchronized void set_prev_fnumber(Allocation v) {
        setVar(mExportVarIdx_prev_fnumber, v);
        mExportVar_prev_fnumber = v;
    }

    public Allocation get_prev_fnumber() {
        return mExportVar_prev_fnumber;
    }

    public Script.FieldID getFieldID_prev_fnumber() {
        return createFieldID(mExportVarIdx_prev_fnumber, null);
    }

    /**
     * Slot 5, another Allocation global with a cached reference and a FieldID accessor.
     */
    private final static int mExportVarIdx_fdist = 5;
    private Allocation mExportVar_fdist;
    public synchronized void set_fdist(Allocation v) {
        setVar(mExportVarIdx_fdist, v);
        mExportVar_fdist = v;
    }

    public Allocation get_fdist() {
        return mExportVar_fdist;
    }

    public Script.FieldID getFieldID_fdist() {
        return createFieldID(mExportVarIdx_fdist, null);
    }

    /**
     * Slot 6 pairs with slot 5 by name and is set independently of it.
     */
    private final static int mExportVarIdx_prev_fdist = 6;
    private Allocation mExportVar_prev_fdist;
    public synchronized void set_prev_fdist(Allocation v) {
        setVar(mExportVarIdx_prev_fdist, v);
        mExportVar_prev_fdist = v;
    }

    public Allocation get_prev_fdist() {
        return mExportVar_prev_fdist;
    }

    public Script.FieldID getFieldID_prev_fdist() {
        return createFieldID(mExportVarIdx_prev_fdist, null);
    }

    /**
     * Slot 7 holds an Allocation; its getter returns whatever reference was last set, or null.
     */
    private final static int mExportVarIdx_int_fdist = 7;
    private Allocation mExportVar_int_fdist;
    public synchronized void set_int_fdist(Allocation v) {
        setVar(mExportVarIdx_int_fdist, v);
        mExportVar_int_fdist = v;
    }

    public Allocation get_int_fdist() {
        return mExportVar_int_fdist;
    }

    public Script.FieldID getFieldID_int_fdist() {
        return createFieldID(mExportVarIdx_int_fdist, null);
    }

    /**
     * Slot 8 pairs with slot 7 by name; no ordering between the two setters is enforced here.
     */
    private final static int mExportVarIdx_prev_int_fdist = 8;
    private Allocation mExportVar_prev_int_fdist;
    public synchronized void set_prev_int_fdist(Allocation v) {
        setVar(mExportVarIdx_prev_int_fdist, v);
        mExportVar_prev_int_fdist = v;
    }

    public Allocation get_prev_int_fdist() {
        return mExportVar_prev_int_fdist;
    }

    public Script.FieldID getFieldID_prev_int_fdist() {
        return createFieldID(mExportVarIdx_prev_int_fdist, null);
    }

    /**
     * Slot 9 holds an Allocation, pushed to the script before the reference is cached.
     */
    private final static int mExportVarIdx_interior_factor = 9;
    private Allocation mExportVar_interior_factor;
    public synchronized void set_interior_factor(Allocation v) {
        setVar(mExportVarIdx_interior_factor, v);
        mExportVar_interior_factor = v;
    }

    public Allocation get_interior_factor() {
        return mExportVar_interior_factor;
    }

    public Script.FieldID getFieldID_interior_factor() {
        return createFieldID(mExportVarIdx_interior_factor, null);
    }

    /**
     * Slot 10 holds an Allocation; the Java side keeps only the reference, so reading values the
     * script writes into it means reading the allocation itself, not calling the getter for a
     * fresh value.
     */
    private final static int mExportVarIdx_step_status_allocation = 10;
    private Allocation mExportVar_step_status_allocation;
    public synchronized void set_step_status_allocation(Allocation v) {
        setVar(mExportVarIdx_step_status_allocation, v);
        mExportVar_step_status_allocation = v;
    }

    public Allocation get_step_status_allocation() {
        return mExportVar_step_status_allocation;
    }

    public Script.FieldID getFieldID_step_status_allocation() {
        return createFieldID(mExportVarIdx_step_status_allocation, null);
    }

    /**
     * Slot 11 holds an Allocation, set and cached the same way.
     */
    private final static int mExportVarIdx_thread_data = 11;
    private Allocation mExportVar_thread_data;
    public synchronized void set_thread_data(Allocation v) {
        setVar(mExportVarIdx_thread_data, v);
        mExportVar_thread_data = v;
    }

    public Allocation get_thread_data() {
        return mExportVar_thread_data;
    }

    public Script.FieldID getFieldID_thread_data() {
        return createFieldID(mExportVarIdx_thread_data, null);
    }

    /**
     * Slot 12 holds an Allocation, set and cached the same way.
     */
    private final static int mExportVarIdx_ld_position_allocation = 12;
    private Allocation mExportVar_ld_position_allocation;
    public synchronized void set_ld_position_allocation(Allocation v) {
        setVar(mExportVarIdx_ld_position_allocation, v);
        mExportVar_ld_position_allocation = v;
    }

    public Allocation get_ld_position_allocation() {
        return mExportVar_ld_position_allocation;
    }

    public Script.FieldID getFieldID_ld_position_allocation() {
        return createFieldID(mExportVarIdx_ld_position_allocation, null);
    }

    /**
     * Slot 13 holds an Allocation; slots 13 and 14 are independent globals even though their names
     * share a prefix.
     */
    private final static int mExportVarIdx_effect_source = 13;
    private Allocation mExportVar_effect_source;
    public synchronized void set_effect_source(Allocation v) {
        setVar(mExportVarIdx_effect_source, v);
        mExportVar_effect_source = v;
    }

    public Allocation get_effect_source() {
        return mExportVar_effect_source;
    }

    public Script.FieldID getFieldID_effect_source() {
        return createFieldID(mExportVarIdx_effect_source, null);
    }

    /**
     * Slot 14 holds an Allocation, set and cached the same way.
     */
    private final static int mExportVarIdx_effect_bitmap = 14;
    private Allocation mExportVar_effect_bitmap;
    public synchronized void set_effect_bitmap(Allocation v) {
        setVar(mExportVarIdx_effect_bitmap, v);
        mExportVar_effect_bitmap = v;
    }

    public Allocation get_effect_bitmap() {
        return mExportVar_effect_bitmap;
    }

    public Script.FieldID getFieldID_effect_bitmap() {
        return createFieldID(mExportVarIdx_effect_bitmap, null);
    }

    /**
     * Slot 15 is the last of the first run of Allocation globals; the next two slots carry
     * doubles.
     */
    private final static int mExportVarIdx_elevation_allocation = 15;
    private Allocation mExportVar_elevation_allocation;
    public synchronized void set_elevation_allocation(Allocation v) {
        setVar(mExportVarIdx_elevation_allocation, v);
        mExportVar_elevation_allocation = v;
    }

    public Allocation get_elevation_allocation() {
        return mExportVar_elevation_allocation;
    }

    public Script.FieldID getFieldID_elevation_allocation() {
        return createFieldID(mExportVarIdx_elevation_allocation, null);
    }

    /**
     * Slot 16 holds a double, not an Allocation; setVar(int, double) sends the value itself, and
     * the cached field reads 0.0 until the first call.
     */
    private final static int mExportVarIdx_ext_dist_elev_mult = 16;
    private double mExportVar_ext_dist_elev_mult;
    public synchronized void set_ext_dist_elev_mult(double v) {
        setVar(mExportVarIdx_ext_dist_elev_mult, v);
        mExportVar_ext_dist_elev_mult = v;
    }

    public double get_ext_dist_elev_mult() {
        return mExportVar_ext_dist_elev_mult;
    }

    public Script.FieldID getFieldID_ext_dist_elev_mult() {
        return createFieldID(mExportVarIdx_ext_dist_elev_mult, null);
    }

    /**
     * Slot 17 is the second double global, handled exactly like slot 16.
     */
    private final static int mExportVarIdx_int_dist_elev_mult = 17;
    private double mExportVar_int_dist_elev_mult;
    public synchronized void set_int_dist_elev_mult(double v) {
        setVar(mExportVarIdx_int_dist_elev_mult, v);
        mExportVar_int_dist_elev_mult = v;
    }

    public double get_int_dist_elev_mult() {
        return mExportVar_int_dist_elev_mult;
    }

    public Script.FieldID getFieldID_int_dist_elev_mult() {
        return createFieldID(mExportVarIdx_int_dist_elev_mult, null);
    }

    /**
     * Slot 18 returns to Allocation globals; slots 18 to 21 all follow the push-then-cache
     * pattern.
     */
    private final static int mExportVarIdx_min_max_iter_allocation = 18;
    private Allocation mExportVar_min_max_iter_allocation;
    public synchronized void set_min_max_iter_allocation(Allocation v) {
        setVar(mExportVarIdx_min_max_iter_allocation, v);
        mExportVar_min_max_iter_allocation = v;
    }

    public Allocation get_min_max_iter_allocation() {
        return mExportVar_min_max_iter_allocation;
    }

    public Script.FieldID getFieldID_min_max_iter_allocation() {
        return createFieldID(mExportVarIdx_min_max_iter_allocation, null);
    }

    /**
     * Slot 19 holds an Allocation, set and cached the same way.
     */
    private final static int mExportVarIdx_min_max_dist_allocation = 19;
    private Allocation mExportVar_min_max_dist_allocation;
    public synchronized void set_min_max_dist_allocation(Allocation v) {
        setVar(mExportVarIdx_min_max_dist_allocation, v);
        mExportVar_min_max_dist_allocation = v;
    }

    public Allocation get_min_max_dist_allocation() {
        return mExportVar_min_max_dist_allocation;
    }

    public Script.FieldID getFieldID_min_max_dist_allocation() {
        return createFieldID(mExportVarIdx_min_max_dist_allocation, null);
    }

    /**
     * Slot 20 holds an Allocation, set and cached the same way.
     */
    private final static int mExportVarIdx_program_buffer_allocation = 20;
    private Allocation mExportVar_program_buffer_allocation;
    public synchronized void set_program_buffer_allocation(Allocation v) {
        setVar(mExportVarIdx_program_buffer_allocation, v);
        mExportVar_program_buffer_allocation = v;
    }

    public Allocation get_program_buffer_allocation() {
        return mExportVar_program_buffer_allocation;
    }

    public Script.FieldID getFieldID_program_buffer_allocation() {
        return createFieldID(mExportVarIdx_program_buffer_allocation, null);
    }

    /**
     * Slot 21 holds an Allocation and is the last one before the fixed-size int arrays.
     */
    private final static int mExportVarIdx_data_buffer_allocation = 21;
    private Allocation mExportVar_data_buffer_allocation;
    public synchronized void set_data_buffer_allocation(Allocation v) {
        setVar(mExportVarIdx_data_buffer_allocation, v);
        mExportVar_data_buffer_allocation = v;
    }

    public Allocation get_data_buffer_allocation() {
        return mExportVar_data_buffer_allocation;
    }

    public Script.FieldID getFieldID_data_buffer_allocation() {
        return createFieldID(mExportVarIdx_data_buffer_allocation, null);
    }

    /**
     * Slot 22 is a fixed-length array of 10000 32-bit ints in the script, so its setter must
     * always send exactly that many values.
     */
    private final static int mExportVarIdx_fractal_init_code = 22;
    private int[] mExportVar_fractal_init_code;
    public synchronized void set_fractal_init_code(int[] v) {
        // The caller's array reference is cached before packing. Later writes by the caller into v
        // therefore show through the getter but reach the script only when the setter runs again.
        // If packing throws, the cache already holds v.
        mExportVar_fractal_init_code = v;
        // 40000 bytes is 10000 entries times 4 bytes per I32, so the packer is exactly full when
        // the loop ends.
        FieldPacker fp = new FieldPacker(40000);
        // Only the first 10000 elements are read, so a longer array has its tail ignored. A
        // shorter array throws ArrayIndexOutOfBoundsException at index v.length, and a null array
        // throws NullPointerException, in both cases before setVar is reached.
        for (int i = 0; i < 10000; i++) {
            fp.addI32(v[i]);
        }
        // The dimension array tells setVar that the packed bytes form a one-dimensional array of
        // 10000 __I32 elements, matching the script's declared size.
        int[] __dimArr = new int[1];
        __dimArr[0] = 10000;
        setVar(mExportVarIdx_fractal_init_code, fp, __I32, __dimArr);
    }

    /**
     * Returns the array reference cached by the setter; its contents can differ from what the
     * script holds if the caller changed the array after setting it.
     */
    public int[] get_fractal_init_code() {
        return mExportVar_fractal_init_code;
    }

    public Script.FieldID getFieldID_fractal_init_code() {
        return createFieldID(mExportVarIdx_fractal_init_code, null);
    }

    private final static int mExportVarIdx_fractal_iter_code = 23;
    private int[] mExportVar_fractal_iter_code;
    /**
     * Slot 23 uses the same 10000-int packing as slot 22: the reference is cached first, and
     * exactly 10000 values are read from v.
     */
    public synchronized void set_fractal_iter_code(int[] v) {
        mExportVar_fractal_iter_code = v;
        FieldPacker fp = new FieldPacker(40000);
        for (int i = 0; i < 10000; i++) {
            fp.addI32(v[i]);
        }
        int[] __dimArr = new int[1];
        __dimArr[0] = 10000;
        setVar(mExportVarIdx_fractal_iter_code, fp, __I32, __dimArr);
    }

    public int[] get_fractal_iter_code() {
        return mExportVar_fractal_iter_code;
    }

    public Script.FieldID getFieldID_fractal_iter_code() {
        return createFieldID(mExportVarIdx_fractal_iter_code, null);
    }

    private final static int mExportVarIdx_fractal_final_code = 24;
    private int[] mExportVar_fractal_final_code;
    /**
     * Slot 24 is packed the same way; an array shorter than 10000 fails in the loop with the cache
     * already replaced.
     */
    public synchronized void set_fractal_final_code(int[] v) {
        mExportVar_fractal_final_code = v;
        FieldPacker fp = new FieldPacker(40000);
        for (int i = 0; i < 10000; i++) {
            fp.addI32(v[i]);
        }
        int[] __dimArr = new int[1];
        __dimArr[0] = 10000;
        setVar(mExportVarIdx_fractal_final_code, fp, __I32, __dimArr);
    }

    public int[] get_fractal_final_code() {
        return mExportVar_fractal_final_code;
    }

    public Script.FieldID getFieldID_fractal_final_code() {
        return createFieldID(mExportVarIdx_fractal_final_code, null);
    }

    /**
     * Slot 25 is a single int sent with setVar(int, int) and cached as a primitive that starts at
     * 0.
     */
    private final static int mExportVarIdx_fractal_custom_smooth = 25;
    private int mExportVar_fractal_custom_smooth;
    public synchronized void set_fractal_custom_smooth(int v) {
        setVar(mExportVarIdx_fractal_custom_smooth, v);
        mExportVar_fractal_custom_smooth = v;
    }

    public int get_fractal_custom_smooth() {
        return mExportVar_fractal_custom_smooth;
    }

    public Script.FieldID getFieldID_fractal_custom_smooth() {
        return createFieldID(mExportVarIdx_fractal_custom_smooth, null);
    }

    /**
     * Slot 26 takes a 10000-int array packed into 40000 bytes, as slot 22 does.
     */
    private final static int mExportVarIdx_ext_paint_init_code = 26;
    private int[] mExportVar_ext_paint_init_code;
    public synchronized void set_ext_paint_init_code(int[] v) {
        mExportVar_ext_paint_init_code = v;
        FieldPacker fp = new FieldPacker(40000);
        for (int i = 0; i < 10000; i++) {
            fp.addI32(v[i]);
        }
        int[] __dimArr = new int[1];
        __dimArr[0] = 10000;
        setVar(mExportVarIdx_ext_paint_init_code, fp, __I32, __dimArr);
    }

    public int[] get_ext_paint_init_code() {
        return mExportVar_ext_paint_init_code;
    }

    public Script.FieldID getFieldID_ext_paint_init_code() {
        return createFieldID(mExportVarIdx_ext_paint_init_code, null);
    }

    private final static int mExportVarIdx_ext_paint_iter_code = 27;
    private int[] mExportVar_ext_paint_iter_code;
    /**
     * Slot 27 follows the same 10000-entry contract; extra elements beyond index 9999 are ignored.
     */
    public synchronized void set_ext_paint_iter_code(int[] v) {
        mExportVar_ext_paint_iter_code = v;
        FieldPacker fp = new FieldPacker(40000);
        for (int i = 0; i < 10000; i++) {
            fp.addI32(v[i]);
        }
        int[] __dimArr = new int[1];
        __dimArr[0] = 10000;
        setVar(mExportVarIdx_ext_paint_iter_code, fp, __I32, __dimArr);
    }

    public int[] get_ext_paint_iter_code() {
        return mExportVar_ext_paint_iter_code;
    }

    public Script.FieldID getFieldID_ext_paint_iter_code() {
        return createFieldID(mExportVarIdx_ext_paint_iter_code, null);
    }

    private final static int mExportVarIdx_ext_paint_final_code = 28;
    private int[] mExportVar_ext_paint_final_code;
    /**
     * Slot 28 follows the same 10000-entry contract.
     */
    public synchronized void set_ext_paint_final_code(int[] v) {
        mExportVar_ext_paint_final_code = v;
        FieldPacker fp = new FieldPacker(40000);
        for (int i = 0; i < 10000; i++) {
            fp.addI32(v[i]);
        }
        int[] __dimArr = new int[1];
        __dimArr[0] = 10000;
        setVar(mExportVarIdx_ext_paint_final_code, fp, __I32, __dimArr);
    }

    public int[] get_ext_paint_final_code() {
        return mExportVar_ext_paint_final_code;
    }

    public Script.FieldID getFieldID_ext_paint_final_code() {
        return createFieldID(mExportVarIdx_ext_paint_final_code, null);
    }

    private final static int mExportVarIdx_int_paint_init_code = 29;
    private int[] mExportVar_int_paint_init_code;
    /**
     * Slot 29 follows the same 10000-entry contract.
     */
    public synchronized void set_int_paint_init_code(int[] v) {
        mExportVar_int_paint_init_code = v;
        FieldPacker fp = new FieldPacker(40000);
        for (int i = 0; i < 10000; i++) {
            fp.addI32(v[i]);
        }
        int[] __dimArr = new int[1];
        __dimArr[0] = 10000;
        setVar(mExportVarIdx_int_paint_init_code, fp, __I32, __dimArr);
    }

    public int[] get_int_paint_init_code() {
        return mExportVar_int_paint_init_code;
    }

    public Script.FieldID getFieldID_int_paint_init_code() {
        return createFieldID(mExportVarIdx_int_paint_init_code, null);
    }

    private final static int mExportVarIdx_int_paint_iter_code = 30;
    private int[] mExportVar_int_paint_iter_code;
    /**
     * Slot 30 follows the same 10000-entry contract.
     */
    public synchronized void set_int_paint_iter_code(int[] v) {
        mExportVar_int_paint_iter_code = v;
        FieldPacker fp = new FieldPacker(40000);
        for (int i = 0; i < 10000; i++) {
            fp.addI32(v[i]);
        }
        int[] __dimArr = new int[1];
        __dimArr[0] = 10000;
        setVar(mExportVarIdx_int_paint_iter_code, fp, __I32, __dimArr);
    }

    public int[] get_int_paint_iter_code() {
        return mExportVar_int_paint_iter_code;
    }

    public Script.FieldID getFieldID_int_paint_iter_code() {
        return createFieldID(mExportVarIdx_int_paint_iter_code, null);
    }

    private final static int mExportVarIdx_int_paint_final_code = 31;
    private int[] mExportVar_int_paint_final_code;
    /**
     * Slot 31 is the last int-array global; like the others, it caches v before packing it.
     */
    public synchronized void set_int_paint_final_code(int[] v) {
        mExportVar_int_paint_final_code = v;
        FieldPacker fp = new FieldPacker(40000);
        for (int i = 0; i < 10000; i++) {
            fp.addI32(v[i]);
        }
        int[] __dimArr = new int[1];
        __dimArr[0] = 10000;
        setVar(mExportVarIdx_int_paint_final_code, fp, __I32, __dimArr);
    }

    public int[] get_int_paint_final_code() {
        return mExportVar_int_paint_final_code;
    }

    public Script.FieldID getFieldID_int_paint_final_code() {
        return createFieldID(mExportVarIdx_int_paint_final_code, null);
    }

    /**
     * Slot 32 holds an Allocation, set and cached like the earlier Allocation globals.
     */
    private final static int mExportVarIdx_int_custom_palette_allocation = 32;
    private Allocation mExportVar_int_custom_palette_allocation;
    public synchronized void set_int_custom_palette_allocation(Allocation v) {
        setVar(mExportVarIdx_int_custom_palette_allocation, v);
        mExportVar_int_custom_palette_allocation = v;
    }

    public Allocation get_int_custom_palette_allocation() {
        return mExportVar_int_custom_palette_allocation;
    }

    public Script.FieldID getFieldID_int_custom_palette_allocation() {
        return createFieldID(mExportVarIdx_int_custom_palette_allocation, null);
    }

    /**
     * Slot 33 holds an Allocation and is independent of slot 32.
     */
    private final static int mExportVarIdx_ext_custom_palette_allocation = 33;
    private Allocation mExportVar_ext_custom_palette_allocation;
    public synchronized void set_ext_custom_palette_allocation(Allocation v) {
        setVar(mExportVarIdx_ext_custom_palette_allocation, v);
        mExportVar_ext_custom_palette_allocation = v;
    }

    public Allocation get_ext_custom_palette_allocation() {
        return mExportVar_ext_custom_palette_allocation;
    }

    public Script.FieldID getFieldID_ext_custom_palette_allocation() {
        return createFieldID(mExportVarIdx_ext_custom_palette_allocation, null);
    }

    /**
     * Slot 34 holds an Allocation, set and cached the same way.
     */
    private final static int mExportVarIdx_autotrack_allocation = 34;
    private Allocation mExportVar_autotrack_allocation;
    public synchronized void set_autotrack_allocation(Allocation v) {
        setVar(mExportVarIdx_autotrack_allocation, v);
        mExportVar_autotrack_allocation = v;
    }

    public Allocation get_autotrack_allocation() {
        return mExportVar_autotrack_allocation;
    }

    public Script.FieldID getFieldID_autotrack_allocation() {
        return createFieldID(mExportVarIdx_autotrack_allocation, null);
    }

    /**
     * Slot 35 holds an Allocation and is set separately from slot 34.
     */
    private final static int mExportVarIdx_autotrack_sub_allocation = 35;
    private Allocation mExportVar_autotrack_sub_allocation;
    public synchronized void set_autotrack_sub_allocation(Allocation v) {
        setVar(mExportVarIdx_autotrack_sub_allocation, v);
        mExportVar_autotrack_sub_allocation = v;
    }

    public Allocation get_autotrack_sub_allocation() {
        return mExportVar_autotrack_sub_allocation;
    }

    public Script.FieldID getFieldID_autotrack_sub_allocation() {
        return createFieldID(mExportVarIdx_autotrack_sub_allocation, null);
    }

    /**
     * Slot 36 is the last global, an int cached as a primitive that reads 0 until the first call.
     */
    private final static int mExportVarIdx_kernel_type = 36;
    private int mExportVar_kernel_type;
    public synchronized void set_kernel_type(int v) {
        setVar(mExportVarIdx_kernel_type, v);
        mExportVar_kernel_type = v;
    }

    public int get_kernel_type() {
        return mExportVar_kernel_type;
    }

    public Script.FieldID getFieldID_kernel_type() {
        return createFieldID(mExportVarIdx_kernel_type, null);
    }

    /**
     * Kernel indices run from 1 to 4 in their own numbering, separate from the global slots and
     * invoke indices, and must match the script's kernel order.
     */
    private final static int mExportForEachIdx_AdjustPartial = 1;
    public Script.KernelID getKernelID_AdjustPartial() {
        // Passes the signature value 43 as it stands and null for both Element arguments; all four
        // kernel ID getters use the same value.
        return createKernelID(mExportForEachIdx_AdjustPartial, 43, null, null);
    }

    /**
     * The two-argument form passes null launch options, so the kernel covers the whole allocation.
     */
    public void forEach_AdjustPartial(Allocation ain, Allocation aout) {
        forEach_AdjustPartial(ain, aout, null);
    }

    /**
     * Checks run in order: input element, output element, then shape. A mismatch at any step
     * throws RSRuntimeException before anything is launched.
     */
    public void forEach_AdjustPartial(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__I32)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__I32)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        Type t0, t1;  // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // For example, a 512×512 I32 input with a 512×256 I32 output passes both element checks
        // but fails here on getY, so the kernel never starts. Face and mipmap flags must match as
        // well.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // The null argument is the user-data FieldPacker; sc may narrow the launch range, or be
        // null to cover everything.
        forEach(mExportForEachIdx_AdjustPartial, ain, aout, null, sc);
    }

    /**
     * Index 2 selects the second kernel; its wrapper checks the same I32 element type and shape as
     * index 1.
     */
    private final static int mExportForEachIdx_MbKernel = 2;
    public Script.KernelID getKernelID_MbKernel() {
        return createKernelID(mExportForEachIdx_MbKernel, 43, null, null);
    }

    /**
     * Delegates with null launch options, covering every cell of ain.
     */
    public void forEach_MbKernel(Allocation ain, Allocation aout) {
        forEach_MbKernel(ain, aout, null);
    }

    /**
     * ain and aout may be the same allocation only if the script tolerates that; the checks here
     * compare types, not identity.
     */
    public void forEach_MbKernel(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__I32)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__I32)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        Type t0, t1;  // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // Any differing extent, total count, face flag or mipmap flag rejects the pair.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Launches kernel index 2 after all checks have passed.
        forEach(mExportForEachIdx_MbKernel, ain, aout, null, sc);
    }

    /**
     * Index 3 selects the third kernel, with the same I32-only contract.
     */
    private final static int mExportForEachIdx_Process = 3;
    public Script.KernelID getKernelID_Process() {
        return createKernelID(mExportForEachIdx_Process, 43, null, null);
    }

    /**
     * Delegates with null launch options.
     */
    public void forEach_Process(Allocation ain, Allocation aout) {
        forEach_Process(ain, aout, null);
    }

    public void forEach_Process(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__I32)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__I32)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        Type t0, t1;  // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // Same shape check: for example, a 100-cell and a 101-cell one-dimensional allocation fail
        // on getX and on getCount.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Launches kernel index 3 after all checks have passed.
        forEach(mExportForEachIdx_Process, ain, aout, null, sc);
    }

    /**
     * Index 4 selects the fourth kernel, with the same I32-only contract.
     */
    private final static int mExportForEachIdx_Process_LD = 4;
    public Script.KernelID getKernelID_Process_LD() {
        return createKernelID(mExportForEachIdx_Process_LD, 43, null, null);
    }

    /**
     * Delegates with null launch options.
     */
    public void forEach_Process_LD(Allocation ain, Allocation aout) {
        forEach_Process_LD(ain, aout, null);
    }

    public void forEach_Process_LD(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__I32)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__I32)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        Type t0, t1;  // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // Same shape check as the other three kernels.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Launches kernel index 4 after all checks have passed.
        forEach(mExportForEachIdx_Process_LD, ain, aout, null, sc);
    }

    /**
     * Invokable functions are numbered 0 to 19 in their own index space; each index must match the
     * script's function order.
     */
    private final static int mExportFuncIdx_Test_LD = 0;
    public Script.InvokeID getInvokeID_Test_LD() {
        return createInvokeID(mExportFuncIdx_Test_LD);
    }

    /**
     * No arguments are packed, so the call sends only the function index.
     */
    public void invoke_Test_LD() {
        invoke(mExportFuncIdx_Test_LD);
    }

    private final static int mExportFuncIdx_SetCustomProgram = 1;
    public Script.InvokeID getInvokeID_SetCustomProgram() {
        return createInvokeID(mExportFuncIdx_SetCustomProgram);
    }

    public void invoke_SetCustomProgram(int v1, int v2) {
        // 8 bytes hold the two 32-bit values back to back in argument order; the script reads them
        // by offset, so the order must not change.
        FieldPacker fp = new FieldPacker(8);
        fp.addI32(v1);
        fp.addI32(v2);
        invoke(mExportFuncIdx_SetCustomProgram, fp);
    }

    private final static int mExportFuncIdx_SetCustomParameters = 2;
    public Script.InvokeID getInvokeID_SetCustomParameters() {
        return createInvokeID(mExportFuncIdx_SetCustomParameters);
    }

    /**
     * Sends no arguments, so whatever the script uses comes from globals already set through the
     * setters.
     */
    public void invoke_SetCustomParameters() {
        invoke(mExportFuncIdx_SetCustomParameters);
    }

    private final static int mExportFuncIdx_RunProgramTest = 3;
    public Script.InvokeID getInvokeID_RunProgramTest() {
        return createInvokeID(mExportFuncIdx_RunProgramTest);
    }

    public void invoke_RunProgramTest(int v1, int v2) {
        // The same 8-byte layout as SetCustomProgram: v1 at offset 0 and v2 at offset 4.
        FieldPacker fp = new FieldPacker(8);
        fp.addI32(v1);
        fp.addI32(v2);
        invoke(mExportFuncIdx_RunProgramTest, fp);
    }

    private final static int mExportFuncIdx_SetStepIterationsTarget = 4;
    public Script.InvokeID getInvokeID_SetStepIterationsTarget() {
        return createInvokeID(mExportFuncIdx_SetStepIterationsTarget);
    }

    public void invoke_SetStepIterationsTarget(long v1) {
        // A Java long is packed as one 64-bit I64, filling the 8-byte packer exactly.
        FieldPacker fp = new FieldPacker(8);
        fp.addI64(v1);
        invoke(mExportFuncIdx_SetStepIterationsTarget, fp);
    }

    private final static int mExportFuncIdx_PostProcessBlocks = 5;
    public Script.InvokeID getInvokeID_PostProcessBlocks() {
        return createInvokeID(mExportFuncIdx_PostProcessBlocks);
    }

    /**
     * Takes no arguments; only the function index is sent.
     */
    public void invoke_PostProcessBlocks() {
        invoke(mExportFuncIdx_PostProcessBlocks);
    }

    private final static int mExportFuncIdx_InitPalette = 6;
    public Script.InvokeID getInvokeID_InitPalette() {
        return createInvokeID(mExportFuncIdx_InitPalette);
    }

    public void invoke_InitPalette(int v1, int v2, double v3, double v4, int v5, int v6, double v7, double v8, double v9, int v10, double v11, double v12, double v13, double v14, double v15, double v16, double v17, double v18, double v19) {
        // 136 bytes. Two ints (8), two doubles (16), two ints (8), three doubles (24) and one int
        // (4) reach offset 60. The skip brings that to 64, and nine doubles (72) end at 136.
        FieldPacker fp = new FieldPacker(136);
        fp.addI32(v1);
        fp.addI32(v2);
        fp.addF64(v3);
        fp.addF64(v4);
        fp.addI32(v5);
        fp.addI32(v6);
        fp.addF64(v7);
        fp.addF64(v8);
        fp.addF64(v9);
        fp.addI32(v10);
        // Pads after the int at offset 60 so that v11 starts at 64, an 8-byte boundary; without
        // it, every later double would shift by 4 bytes and the packer would overflow.
        fp.skip(4);
        fp.addF64(v11);
        fp.addF64(v12);
        fp.addF64(v13);
        fp.addF64(v14);
        fp.addF64(v15);
        fp.addF64(v16);
        fp.addF64(v17);
        fp.addF64(v18);
        fp.addF64(v19);
        invoke(mExportFuncIdx_InitPalette, fp);
    }

    private final static int mExportFuncIdx_CreatePaletteIcon = 7;
    public Script.InvokeID getInvokeID_CreatePaletteIcon() {
        return createInvokeID(mExportFuncIdx_CreatePaletteIcon);
    }

    public void invoke_CreatePaletteIcon(int v1, int v2, int v3) {
        // 12 bytes for three consecutive ints at offsets 0, 4 and 8; no padding is needed because
        // there is no 64-bit member.
        FieldPacker fp = new FieldPacker(12);
        fp.addI32(v1);
        fp.addI32(v2);
        fp.addI32(v3);
        invoke(mExportFuncIdx_CreatePaletteIcon, fp);
    }

    private final static int mExportFuncIdx_AdjustSetup = 8;
    public Script.InvokeID getInvokeID_AdjustSetup() {
        return createInvokeID(mExportFuncIdx_AdjustSetup);
    }

    public void invoke_AdjustSetup(int v1, int v2, int v3, int v4, int v5, int v6, int v7) {
        // 28 bytes for seven ints in argument order, at offsets 0 through 24.
        FieldPacker fp = new FieldPacker(28);
        fp.addI32(v1);
        fp.addI32(v2);
        fp.addI32(v3);
        fp.addI32(v4);
        fp.addI32(v5);
        fp.addI32(v6);
        fp.addI32(v7);
        invoke(mExportFuncIdx_AdjustSetup, fp);
    }

    private final static int mExportFuncIdx_AdjustFinalize = 9;
    public Script.InvokeID getInvokeID_AdjustFinalize() {
        return createInvokeID(mExportFuncIdx_AdjustFinalize);
    }

    public void invoke_AdjustFinalize(int v1) {
        // A single int fills the 4-byte packer.
        FieldPacker fp = new FieldPacker(4);
        fp.addI32(v1);
        invoke(mExportFuncIdx_AdjustFinalize, fp);
    }

    private final static int mExportFuncIdx_AutoTrack = 10;
    public Script.InvokeID getInvokeID_AutoTrack() {
        return createInvokeID(mExportFuncIdx_AutoTrack);
    }

    public void invoke_AutoTrack(int v1) {
        // A single int fills the 4-byte packer.
        FieldPacker fp = new FieldPacker(4);
        fp.addI32(v1);
        invoke(mExportFuncIdx_AutoTrack, fp);
    }

    private final static int mExportFuncIdx_InitMandelBrowser = 11;
    public Script.InvokeID getInvokeID_InitMandelBrowser() {
        return createInvokeID(mExportFuncIdx_InitMandelBrowser);
    }

    public void invoke_InitMandelBrowser(int v1) {
        // A single int fills the 4-byte packer.
        FieldPacker fp = new FieldPacker(4);
        fp.addI32(v1);
        invoke(mExportFuncIdx_InitMandelBrowser, fp);
    }

    private final static int mExportFuncIdx_SetIterationLimit = 12;
    public Script.InvokeID getInvokeID_SetIterationLimit() {
        return createInvokeID(mExportFuncIdx_SetIterationLimit);
    }

    public void invoke_SetIterationLimit(int v1, int v2, int v3) {
        // 12 bytes for three ints at offsets 0, 4 and 8.
        FieldPacker fp = new FieldPacker(12);
        fp.addI32(v1);
        fp.addI32(v2);
        fp.addI32(v3);
        invoke(mExportFuncIdx_SetIterationLimit, fp);
    }

    private final static int mExportFuncIdx_PrepareVideoSyncRepaint = 13;
    public Script.InvokeID getInvokeID_PrepareVideoSyncRepaint() {
        return createInvokeID(mExportFuncIdx_PrepareVideoSyncRepaint);
    }

    public void invoke_PrepareVideoSyncRepaint(double v1, int v2, int v3, int v4, double v5, double v6, double v7, double v8) {
        // 56 bytes. v1 takes bytes 0 to 7, three ints take 8 to 19, the skip fills 20 to 23, and
        // four doubles take 24 to 55.
        FieldPacker fp = new FieldPacker(56);
        fp.addF64(v1);
        fp.addI32(v2);
        fp.addI32(v3);
        fp.addI32(v4);
        // Without this skip, v5 would start at offset 20, which is not divisible by 8.
        fp.skip(4);
        fp.addF64(v5);
        fp.addF64(v6);
        fp.addF64(v7);
        fp.addF64(v8);
        invoke(mExportFuncIdx_PrepareVideoSyncRepaint, fp);
    }

    private final static int mExportFuncIdx_SetLocation = 14;
    public Script.InvokeID getInvokeID_SetLocation() {
        return createInvokeID(mExportFuncIdx_SetLocation);
    }

    public void invoke_SetLocation(int v1, double v2, double v3, int v4, int v5, double v6, int v7, double v8, double v9, double v10, double v11, int v12, double v13, double v14, int v15, int v16, int v17, int v18, int v19, int v20, int v21, int v22, int v23, int v24, double v25, double v26, double v27, double v28, long v29) {
        // 184 bytes in total. The three skips below are each placed after an int that would
        // otherwise leave the next double on an offset not divisible by 8.
        FieldPacker fp = new FieldPacker(184);
        fp.addI32(v1);
        // v1 ends at offset 4, so the skip moves v2 to offset 8.
        fp.skip(4);
        fp.addF64(v2);
        fp.addF64(v3);
        fp.addI32(v4);
        fp.addI32(v5);
        // v4 and v5 sit at 24 and 28, so v6 already starts at 32 and needs no skip.
        fp.addF64(v6);
        fp.addI32(v7);
        // v7 ends at offset 44, so this skip puts v8 at 48.
        fp.skip(4);
        fp.addF64(v8);
        fp.addF64(v9);
        fp.addF64(v10);
        fp.addF64(v11);
        fp.addI32(v12);
        // v12 ends at offset 84, so this skip puts v13 at 88.
        fp.skip(4);
        fp.addF64(v13);
        fp.addF64(v14);
        // Ten ints from offset 104 end at 144, already a multiple of 8, so v25 needs no padding.
        fp.addI32(v15);
        fp.addI32(v16);
        fp.addI32(v17);
        fp.addI32(v18);
        fp.addI32(v19);
        fp.addI32(v20);
        fp.addI32(v21);
        fp.addI32(v22);
        fp.addI32(v23);
        fp.addI32(v24);
        fp.addF64(v25);
        fp.addF64(v26);
        fp.addF64(v27);
        fp.addF64(v28);
        // The final long starts at 176 and ends at 184, the exact packer size.
        fp.addI64(v29);
        invoke(mExportFuncIdx_SetLocation, fp);
    }

    private final static int mExportFuncIdx_SetPositionDouble = 15;
    public Script.InvokeID getInvokeID_SetPositionDouble() {
        return createInvokeID(mExportFuncIdx_SetPositionDouble);
    }

    public void invoke_SetPositionDouble(double v1, double v2) {
        // 16 bytes for two doubles at offsets 0 and 8.
        FieldPacker fp = new FieldPacker(16);
        fp.addF64(v1);
        fp.addF64(v2);
        invoke(mExportFuncIdx_SetPositionDouble, fp);
    }

    private final static int mExportFuncIdx_SetPositionLongDouble = 16;
    public Script.InvokeID getInvokeID_SetPositionLongDouble() {
        return createInvokeID(mExportFuncIdx_SetPositionLongDouble);
    }

    public void invoke_SetPositionLongDouble(int v1) {
        // A single int fills the 4-byte packer.
        FieldPacker fp = new FieldPacker(4);
        fp.addI32(v1);
        invoke(mExportFuncIdx_SetPositionLongDouble, fp);
    }

    private final static int mExportFuncIdx_SetupPhase = 17;
    public Script.InvokeID getInvokeID_SetupPhase() {
        return createInvokeID(mExportFuncIdx_SetupPhase);
    }

    public void invoke_SetupPhase(int v1, int v2, int v3, int v4, int v5, int v6, int v7, int v8, int v9, int v10, int v11, long v12, int v13) {
        // 64 bytes: eleven ints, a 4-byte skip, one long, one int, then a trailing 4-byte skip.
        FieldPacker fp = new FieldPacker(64);
        fp.addI32(v1);
        fp.addI32(v2);
        fp.addI32(v3);
        fp.addI32(v4);
        fp.addI32(v5);
        fp.addI32(v6);
        fp.addI32(v7);
        fp.addI32(v8);
        fp.addI32(v9);
        fp.addI32(v10);
        fp.addI32(v11);
        // The eleven ints end at offset 44; the skip moves the 64-bit v12 to offset 48.
        fp.skip(4);
        fp.addI64(v12);
        fp.addI32(v13);
        // A trailing pad after v13, which occupies bytes 56 to 59, rounds the argument block up to
        // 64, a multiple of 8 as the 64-bit member requires.
        fp.skip(4);
        invoke(mExportFuncIdx_SetupPhase, fp);
    }

    private final static int mExportFuncIdx_InitPhase = 18;
    public Script.InvokeID getInvokeID_InitPhase() {
        return createInvokeID(mExportFuncIdx_InitPhase);
    }

    public void invoke_InitPhase(int v1) {
        // A single int fills the 4-byte packer.
        FieldPacker fp = new FieldPacker(4);
        fp.addI32(v1);
        invoke(mExportFuncIdx_InitPhase, fp);
    }

    private final static int mExportFuncIdx_TotalMinMax = 19;
    public Script.InvokeID getInvokeID_TotalMinMax() {
        return createInvokeID(mExportFuncIdx_TotalMinMax);
    }

    /**
     * Takes no arguments; only the function index is sent.
     */
    public void invoke_TotalMinMax() {
        invoke(mExportFuncIdx_TotalMinMax);
    }

}
