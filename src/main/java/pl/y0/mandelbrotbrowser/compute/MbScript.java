/*
 * Drives the RenderScript Mandelbrot script that this class extends. The constructor tells the
 * script the thread count, then creates allocations and hands each one to the script once. After
 * that, the other methods copy input into those allocations, call a script function, and read
 * results back into the same buffers. Kernels run over an allocation of thread indices, so each
 * kernel call runs once per index. A static table of per-phase iteration targets, keyed by fractal
 * id, is shared by all instances and guarded by one lock object.
 */
package pl.y0.mandelbrotbrowser.compute;

import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

import java.util.HashMap;
import java.util.Locale;

import pl.y0.mandelbrotbrowser.ScriptC_mandelbrot;
import pl.y0.mandelbrotbrowser.location.AreaType;
import pl.y0.mandelbrotbrowser.location.Location;
import pl.y0.mandelbrotbrowser.location.LocationPaint;
import pl.y0.mandelbrotbrowser.location.fractal.Fractal;
import pl.y0.mandelbrotbrowser.location.palette.PaletteManager;
import pl.y0.mandelbrotbrowser.mblan.DataType;
import pl.y0.mandelbrotbrowser.mblan.Environment;
import pl.y0.mandelbrotbrowser.mblan.Program;
import pl.y0.mandelbrotbrowser.mblan.TypedValue;

public class MbScript extends ScriptC_mandelbrot
{
	// number of threads used for kernel execution
	static final int	NUM_THREADS = 31;
	private static final int ADJUST_THREADS = 7;
	private static final int MIN_MAX_DISTANCE_ALLOCATION_SIZE = 12;
	
	private Allocation mThreadsAllocation;
	private Allocation mAdjustThreadsAllocation;
	private Allocation mMinMaxIterAllocation;
	private int[] mMinMaxIteration;
	private Allocation mMinMaxDistanceAllocation;
	private float[] mMinMaxDistance;
	private Allocation mAutoTrackAllocation;
	private Allocation mAutoTrackSubAllocation;
	private Allocation mStepStatusAllocation;
	private int[] mStepStatus;
	private Allocation mLdPositionAllocation;
	private int[] mLdPosition;
	private Allocation mProgramBufferAllocation;
	private Allocation mProgramDataAllocation;
	private Allocation mIntCustomPaletteAllocation;
	private Allocation mExtCustomPaletteAllocation;
	private RenderScript mRs;

	MbScript(RenderScript rs)
	{
		super(rs);
		mRs = rs;

		// The script is told the thread count before any allocation is bound, and this count
		// matches the size of mThreadsAllocation.
		invoke_InitMandelBrowser(NUM_THREADS);

		// This allocation is both input and output of every full kernel, so a kernel runs
		// NUM_THREADS (31) times and each run receives its own index, 0 to 30.
		mThreadsAllocation = Allocation.createSized(mRs, Element.I32(rs), NUM_THREADS);

		int[] threads = new int[NUM_THREADS];
		for (int i = 0; i < NUM_THREADS; i++)
			threads[i] = i;
		mThreadsAllocation.copy1DRangeFrom(0, NUM_THREADS, threads);
		
		// set up an allocation for the partial adjust kernel
		mAdjustThreadsAllocation = Allocation.createSized(mRs, Element.I32(rs), ADJUST_THREADS);
		// The adjust kernel gets only the first 7 entries of the same index array, so it runs with
		// indices 0 to 6.
		mAdjustThreadsAllocation.copy1DRangeFrom(0, ADJUST_THREADS, threads);
		
	    // set up and send to script an allocation for min/max iteration collecting
	    mMinMaxIterAllocation = Allocation.createSized(mRs, Element.I32(rs), 2);
	    // The Java mirror of the allocation: element 0 is read as the minimum iteration and
	    // element 1 as the maximum.
	    mMinMaxIteration = new int[2];
	    set_min_max_iter_allocation(mMinMaxIterAllocation);
	    
	    // set up and send to script an allocation for min/max distance collecting
	    mMinMaxDistanceAllocation = Allocation.createSized(mRs, Element.F32(rs), MIN_MAX_DISTANCE_ALLOCATION_SIZE);
	    // The 12 floats hold 6 values, each stored as a pair of floats; see
	    // getMinMaxDistance(int).
	    mMinMaxDistance = new float[MIN_MAX_DISTANCE_ALLOCATION_SIZE];
	    set_min_max_dist_allocation(mMinMaxDistanceAllocation);
	    
	    // create allocation for autotrack
	    mAutoTrackAllocation = Allocation.createSized(mRs, Element.F32(rs), 50);
	    mAutoTrackSubAllocation = Allocation.createSized(mRs, Element.F32(rs), 625);
	    set_autotrack_allocation(mAutoTrackAllocation);
	    set_autotrack_sub_allocation(mAutoTrackSubAllocation);
	    
	    // set up allocation for step status
	    mStepStatusAllocation = Allocation.createSized(mRs, Element.I32(rs), 9);
	    mStepStatus = new int[9];
	    set_step_status_allocation(mStepStatusAllocation);
	    
	    // create allocation for long-double position data (sign, exponent and fractionals of x and y)
	    mLdPositionAllocation = Allocation.createSized(mRs, Element.U32(rs), 68);
	    mLdPosition = new int[68];
	    set_ld_position_allocation(mLdPositionAllocation);
	    
	    // create allocation for program buffer and data
	    mProgramBufferAllocation = Allocation.createSized(mRs, Element.I32(rs), 30003);
	    set_program_buffer_allocation(mProgramBufferAllocation);
	    
	    mProgramDataAllocation = Allocation.createSized(mRs, Element.I32(rs), 5002);
	    set_data_buffer_allocation(mProgramDataAllocation);
	    
	    // create allocations for custom palettes
	    mIntCustomPaletteAllocation = Allocation.createSized(mRs, Element.I32(rs), 41);
	    mExtCustomPaletteAllocation = Allocation.createSized(mRs, Element.I32(rs), 41);
	    set_int_custom_palette_allocation(mIntCustomPaletteAllocation);
	    set_ext_custom_palette_allocation(mExtCustomPaletteAllocation);

	    // The static map is created here, and every new instance replaces it, so the step-target
	    // accessors need an instance to exist first and lose earlier entries when another instance
	    // is built.
	    mStepIterationsTargetTable = new HashMap<Integer, long[]>();
	}
	
	// step iterations table
	private static final long DEFAULT_STEP_ITERATION_TARGET = 10000L;
	static final long MIN_STEP_ITERATION_TARGET = 1000L;
	
	private static HashMap<Integer, long[]> mStepIterationsTargetTable;
	private static final Object mStepIterationsTargetTableSemaphore = new Object();

	/**
	 * Callers must hold mStepIterationsTargetTableSemaphore. On first use for a fractal, the
	 * 33-entry table gets 10000 at phase 0, 1000 at phases 2 to 32, and 0 at phase 1, so phase
	 * must be between 0 and 32.
	 */
	private static long[] getStepIterationsTable(Fractal fractal)
	{
		long[] table = mStepIterationsTargetTable.get(fractal.fractalId);
		if (table == null)
		{
			table = new long[33];
			mStepIterationsTargetTable.put(fractal.fractalId, table);
			
			// set defaults
		    table[0] = DEFAULT_STEP_ITERATION_TARGET; 
			for (int i = 2; i <= 32; i++)
				table[i] = MIN_STEP_ITERATION_TARGET;
		}

		return table;
	}
	
	/**
	 * The lock covers both the lazy creation of the table and the write, so two threads cannot
	 * each create a table for the same fractal.
	 */
	static void setStepIterationsTarget(Fractal fractal, int phase, long value)
	{
		synchronized (mStepIterationsTargetTableSemaphore)
		{
			long[] table = getStepIterationsTable(fractal);
			table[phase] = value;
		}
    }
    
	static long getStepIterationsTarget(Fractal fractal, int phase)
	{
		synchronized (mStepIterationsTargetTableSemaphore)
		{
			long[] table = getStepIterationsTable(fractal);
			return table[phase];
		}
    }
	
	/**
	 * Carries the statistics read back from the script allocations between kernel runs.
	 */
	static class ScriptData
	{
		int minIterations;
		int maxIterations;
		double minExtDistance;
		double maxExtDistance;
		double minIntDistance;
		double maxIntDistance;
		double minFpIterations;
		double maxFpIterations;
		int[] stepStatus;
		
		@Override
		public String toString()
		{
			return String.format(Locale.US, "iter=%d..%d INT=%.3e..%.3e EXT=%.3e..%.3e", 
					minIterations, maxIterations, minIntDistance, maxIntDistance, 
					minExtDistance, maxExtDistance);
		}
	};
	
	/**
	 * Palette numbers 6 and above are custom. If the palette manager returns no data, the paint is
	 * reset to palette 0 in place. Areas other than EXTERIOR and INTERIOR copy nothing.
	 */
	void setCustomPaletteData(AreaType area, LocationPaint paint)
	{
	    if (paint.paletteNumber >= 6) // custom palette
	    {
	        int[] data = PaletteManager.getPaletteData(paint.paletteNumber);
	        if (data == null)
	        	paint.paletteNumber = 0;
	        else
	        {
	            if (area == AreaType.EXTERIOR) 
	    	        mExtCustomPaletteAllocation.copy1DRangeFrom(0, data.length, data);
	            else if (area == AreaType.INTERIOR) 
	    	        mIntCustomPaletteAllocation.copy1DRangeFrom(0, data.length, data);
	        }
	    }
	}
	
	/**
	 * Both buffers are copied before the invoke so the script reads the new program. Only the
	 * first dataBufferSize data words are sent.
	 */
	void setCustomProgram(Program.RsProgramType programType, Program program)
	{
		mProgramBufferAllocation.copy1DRangeFrom(0, program.programBuffer.length, program.programBuffer);
		mProgramDataAllocation.copy1DRangeFrom(0, program.dataBufferSize, program.dataBuffer);
		invoke_SetCustomProgram(programType.rsType, program.customSmooth ? 1 : 0);
	}
	
	/**
	 * This overwrites the start of the data buffer with parameter values and leaves the program
	 * buffer as it is.
	 */
	void setParametersData(int[] buffer)
	{
		mProgramDataAllocation.copy1DRangeFrom(0, buffer.length, buffer);
		invoke_SetCustomParameters();
	}
	
	// fill position buffer and send to script
	void setPositionLongDouble(Location location, int bufferSize)
	{
		// Layout: x sign plus one, x exponent, bufferSize fraction words of x, then the same for
		// y. With bufferSize 4, that is 2 + 4 + 2 + 4 = 12 ints copied.
		int offset = 0;
		mLdPosition[offset++] = location.x.mSign + 1;
		mLdPosition[offset++] = location.x.mExp;

		for (int i = 0; i < bufferSize; i++)
			mLdPosition[offset++] = (int)location.x.mFrac[i];
		
		mLdPosition[offset++] = location.y.mSign + 1;
		mLdPosition[offset++] = location.y.mExp;

		for (int i = 0; i < bufferSize; i++)
			mLdPosition[offset++] = (int)location.y.mFrac[i];
			
		mLdPositionAllocation.copy1DRangeFrom(0, (bufferSize + 2) * 2, mLdPosition);
		invoke_SetPositionLongDouble(bufferSize);
	}

	void computeTotalMinMaxIterations(ScriptData data)
	{
        invoke_TotalMinMax();
        // finish() waits until the queued script work is done, so the copy below reads the totals
        // rather than older contents.
        mRs.finish();
        mMinMaxIterAllocation.copyTo(mMinMaxIteration);
        data.minIterations = mMinMaxIteration[0];
        data.maxIterations = mMinMaxIteration[1];
	}
	
	// return combined array value
	private double getMinMaxDistance(int index)
	{
		// Each value is the sum of a float pair computed in double. For example, index 2 adds
		// elements 4 and 5.
		return (double)(mMinMaxDistance[index * 2]) + mMinMaxDistance[index * 2 + 1];
	}
	
	void getMinMaxDistance(ScriptData data)
	{
		mMinMaxDistanceAllocation.copyTo(mMinMaxDistance);
		
	    // Indexes 0 to 5 map in order to exterior min and max, interior min and max, and
	    // fractional-iteration min and max.
	    data.minExtDistance = getMinMaxDistance(0);
	    data.maxExtDistance = getMinMaxDistance(1);
	    data.minIntDistance = getMinMaxDistance(2);
	    data.maxIntDistance = getMinMaxDistance(3);
	    data.minFpIterations = getMinMaxDistance(4);
	    data.maxFpIterations = getMinMaxDistance(5);
	}
	
	void getStepStatus(ScriptData data)
	{
	    mStepStatusAllocation.copyTo(mStepStatus);
	    // This hands out the shared mirror array, so the next call overwrites what an earlier
	    // ScriptData sees.
	    data.stepStatus = mStepStatus;
	}
	
	void performAutoTrack(Result result, boolean includingSubDivision)
	{
	    invoke_AutoTrack(includingSubDivision ? 1 : 0);

	    // New arrays are made on each call, so a Result keeps its grids after later autotracks.
	    result.autoTrackGrid = new float[50];
	    mAutoTrackAllocation.copyTo(result.autoTrackGrid);

	    result.autoTrackSub = new float[625];
	    mAutoTrackSubAllocation.copyTo(result.autoTrackSub);
	    result.autoTrack = true;
	}
	
	//==================================================================================================
	//                                         Kernel execution
	//==================================================================================================

	enum KernelType
	{
	    // values must match the kernel types of the script
	    PAINT(0),
	    PREV_PHASE_PAINT(1),
	    PROCESS_BLOCKS(2),
	    PROJECT(3),
	    CLEAR_DATA(4),
	    REPEAT_INTERIOR(5),
	    EFFECT(6),
	    PREV_PHASE_EFFECT(7),
	    ELEVATION(8),
	    PREV_PHASE_ELEVATION(9);
	    
	    /**
	     * The stored number is what runKernel passes to the script to choose the kernel branch.
	     */
	    private KernelType(int rsKernelType)
	    {
	    	mRsKernelType = rsKernelType;
	    }
	    private int mRsKernelType;
	}
	
	void runKernel(KernelType kernelType)
	{
	    // The kernel type is a script global, so it must be set before forEach. It then applies to
	    // all 31 runs.
	    set_kernel_type(kernelType.mRsKernelType);
        forEach_MbKernel(mThreadsAllocation, mThreadsAllocation);
	}
	
	void runKernelProcess(int precision)
	{
		// Precision 0 selects the plain Process kernel, and any other value selects the
		// long-double one.
		if (precision == 0)
			forEach_Process(mThreadsAllocation, mThreadsAllocation);
		else
			forEach_Process_LD(mThreadsAllocation, mThreadsAllocation);
	}
	
	void runKernelAdjustPartial()
	{
	    forEach_AdjustPartial(mAdjustThreadsAllocation, mAdjustThreadsAllocation);
	}
	
    public Bitmap createPaletteIcon(int paletteNumber, int width, int height)
    {
    	// The script draws into a bitmap-backed allocation, and copyTo moves the pixels back into
    	// the returned Bitmap.
    	Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    	Allocation alloc = Allocation.createFromBitmap(mRs, bitmap);
    	set_bitmap(alloc);
    	invoke_CreatePaletteIcon(paletteNumber, width, height);
    	alloc.copyTo(bitmap);

    	return bitmap;
    }
    
    public TypedValue runProgramTest(Program program, DataType returnType)
    {
    	// The test program is loaded as a fractal program, which overwrites the current program
    	// and data buffers.
    	setCustomProgram(Program.RsProgramType.FRACTAL, program);
    	invoke_RunProgramTest(Environment.getBuiltInVariableCount(), returnType.getTypeId());
    	// This check runs after the script has been invoked, and on API levels below 23 it throws
    	// instead of returning a value.
    	if (Build.VERSION.SDK_INT < 23)
    	    throw new RuntimeException("Illegal program unit test call on API LEVEL < 23");

    	// result is read from the first 5 fields of the data buffer
    	int size = 5;
    	int[] buffer = new int[size];
    	mProgramDataAllocation.copy1DRangeTo(0, size, buffer);
    	return TypedValue.getDataFromBuffer(buffer, 0);
    }
}
