/*
 * Holds one shared RenderScript context, the Mandelbrot script and two intrinsics in static
 * fields. initRenderScript creates them on the first call and does nothing on later calls.
 * testRenderingSpeed times synchronous 480x480 renders while forcing Location precision.
 */
package pl.y0.mandelbrotbrowser.compute;

import android.content.Context;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicConvolve3x3;

import java.util.Locale;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.location.Location;

public class RsManager
{
	public static RenderScript rs;
	public static MbScript script;
	public static ScriptIntrinsicBlur blurScript;
	public static ScriptIntrinsicConvolve3x3 convolve3x3Script;

	private static boolean isInitalized = false;

    public static void initRenderScript(Context context)
    {
    	if (!isInitalized)
    	{
    		BaseActivity._log("Computer.initRenderScript.start");
    		rs = RenderScript.create(context);
    		script = new MbScript(rs);
    		// Both intrinsics work on four-channel 8-bit elements.
    		blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
    		convolve3x3Script = ScriptIntrinsicConvolve3x3.create(rs, Element.U8_4(rs));
        	isInitalized = true;
    		BaseActivity._log("Computer.initRenderScript.stop");
    	}
    }

	/**
	 * Warmup runs precisions 1, 3, ..., 13 once each. The test then runs 1, 2, 3, 4, 5, 10, 15,
	 * 20, 25 and 30 five times each, logging each time and the average in milliseconds.
	 */
	public static void testRenderingSpeed(Context context)
	{
		Computer computer = new Computer(context, Computer.Mode.SYNC, 480, 480, 1.0, null);

		// warmup
		for (int warm_prec = 1; warm_prec < 15; warm_prec += 2)
		{
			Location startLocation = new Location();

			long start = System.nanoTime();
			// Precision 1 is passed on as forcePrecision 0.
			Location.forcePrecision = (warm_prec == 1) ? 0 : warm_prec;
			computer.syncCompute(startLocation);

			long time = System.nanoTime() - start;
			BaseActivity._log(String.format(Locale.US, "TEST.PREC.WARMUP prec=%d time=%.3f",
				warm_prec, ((double)time / 1000000)));
		}

		// test
		for (int prec = 1; prec <= 30; prec += prec < 5 ? 1 : 5)
		{
			long totalTime = 0;
			// The same fresh start location is reused for all five timed runs of a precision.
			Location startLocation = new Location();

			for (int run = 0; run < 5; run++)
			{
				long start = System.nanoTime();
				Location.forcePrecision = (prec == 1) ? 0 : prec;
				computer.syncCompute(startLocation);

				long time = System.nanoTime() - start;
				totalTime += time;

				BaseActivity._log(String.format(Locale.US, "TEST.PREC prec=%d time=%.3f",
					prec, ((double)time / 1000000)));
			}

			totalTime /= 5;
			BaseActivity._log(String.format(Locale.US, "TEST.PREC prec=%d avg time=%.3f",
				prec, ((double)totalTime / 1000000)));
		}

		// forcePrecision is left at -1 rather than at the last tested value.
		Location.forcePrecision = -1;
	}
}
