/*
 * Holds what one computing phase produced: the bitmap and an optional replacement, statistics,
 * progress and autotrack grids. Its bitmaps are handed back to the BitmapWarehouse given at
 * construction when disposeBitmap is called.
 */
package pl.y0.mandelbrotbrowser.compute;

import android.graphics.Bitmap;

import pl.y0.mandelbrotbrowser.location.AreaType;
import pl.y0.mandelbrotbrowser.location.Location;

public class Result
{
	public long computingTime;
	public int phase;
	public Bitmap bitmap;
	public Bitmap replacementBitmap = null;
	public Request request;
	public boolean finished;

	public AreaType adjustedPalette = AreaType.NONE;
	public boolean supersampling = false, autoTrack = false;
	public float percentageCompleted; // completed part of given phase
	public float[] autoTrackGrid = null, autoTrackSub = null;

	public long totalIterations;
	public int quality;
	public int precision;
	public Location location;

	// statistical data
	public int iterationLimit;
	public int minIterations, maxIterations;
	public double minExtDist, maxExtDist;
	public double minIntDist, maxIntDist;
	public double minFpIter, maxFpIter;

	private BitmapWarehouse mBitmapWarehouse;

	Result(BitmapWarehouse bitmapWarehouse)
	{
		mBitmapWarehouse = bitmapWarehouse;
	}

	public float getAutoTrackDiv(int xIndex, int yIndex)
	{
		// The divider grid is 5x5 in row-major order. For example, (2, 3) reads index 17.
		return autoTrackGrid[yIndex * 5 + xIndex];
	}

	// variance values follow the 25 divider values in the grid
	public float getAutoTrackVar(int xIndex, int yIndex)
	{
		// For example, (2, 3) reads index 42.
		return autoTrackGrid[yIndex * 5 + 25 + xIndex];
	}

	public float getAutoTrackSubDiv(int xIndex, int yIndex)
	{
		// The sub-grid is 25x25 in row-major order. For example, (3, 1) reads index 28.
		return autoTrackSub[yIndex * 25 + xIndex];
	}

	public Bitmap getNoGuardBitmap()
	{
		// Without an effect, the last column and row are cut off. With an effect, the bitmap
		// itself is returned.
		return !request.location.hasEffect() ?
	  		         Bitmap.createBitmap(bitmap, 0, 0,  bitmap.getWidth() - 1, bitmap.getHeight() - 1) :
	  		         bitmap;
	}

	public void disposeBitmap()
	{
		// This checks the location field, while getNoGuardBitmap checks request.location.
		if (location.hasEffect())
		{
			mBitmapWarehouse.putEffectBitmap(bitmap);
			if (replacementBitmap != null)
				mBitmapWarehouse.putEffectBitmap(replacementBitmap);
		}
		else
		{
			mBitmapWarehouse.putPhaseBitmap(phase, bitmap);
			if (replacementBitmap != null)
				mBitmapWarehouse.putPhaseBitmap(phase + 1, replacementBitmap);
		}
	}
}
