/*
 * Pools ARGB_8888 bitmaps for reuse: one stack per computation phase, each with its own size, and
 * one stack for effect bitmaps, all guarded by mSemaphore so several threads can share the pool.
 * Getting a bitmap of one kind empties the pools of the other kind, so memory is held for only one
 * kind at a time. A get on an empty pool allocates a new bitmap.
 */
package pl.y0.mandelbrotbrowser.compute;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

import pl.y0.mandelbrotbrowser.BaseActivity;

public class BitmapWarehouse {
    /**
     * Cap for each stack; at 4 bytes per pixel, eight 1080 by 1920 bitmaps hold about 66 MB.
     */
    private static final int MAX_STACK_SIZE = 8;

    private static final boolean LOG_HITS = false;
    private static final boolean LOG_HIT_STAT = false;

    private final Object mSemaphore = new Object();

    private Point[] mBitmapSizes;
    private Point mEffectBitmapSize;

    private int mRequestCount = 0, mHitCount = 0;

    /**
     * Indexed by phase, in parallel with mBitmapSizes; a phase outside that range makes get throw.
     */
    private ArrayList<LinkedList<Bitmap>> mPhaseBitmapStacks;
    private LinkedList<Bitmap> mEffectBitmapStack;

    BitmapWarehouse(Point[] bitmapSizes, Point effectBitmapSize) {
        mBitmapSizes = bitmapSizes;
        mEffectBitmapSize = effectBitmapSize;
        mPhaseBitmapStacks = new ArrayList<>();
        for (int i = 0; i < mBitmapSizes.length; i++)
            mPhaseBitmapStacks.add(new LinkedList<>());
        mEffectBitmapStack = new LinkedList<>();
    }

    Bitmap getPhaseBitmap(int phase) {
        synchronized (mSemaphore) {
            mEffectBitmapStack.clear();

            LinkedList<Bitmap> stack = mPhaseBitmapStacks.get(phase);
            if (stack.size() > 0) {
                return stack.poll();
            } else
                return Bitmap.createBitmap(mBitmapSizes[phase].x, mBitmapSizes[phase].y, Bitmap.Config.ARGB_8888);
        }
    }

    Bitmap getEffectBitmap() {
        synchronized (mSemaphore) {

            for (LinkedList<Bitmap> stack : mPhaseBitmapStacks)
                stack.clear();

            if (mEffectBitmapStack.size() > 0) {
                return mEffectBitmapStack.poll();
            } else
                return Bitmap.createBitmap(mEffectBitmapSize.x, mEffectBitmapSize.y, Bitmap.Config.ARGB_8888);
        }
    }

    void putPhaseBitmap(int phase, Bitmap b) {
        synchronized (mSemaphore) {
            LinkedList<Bitmap> stack = mPhaseBitmapStacks.get(phase);
            // A bitmap of the wrong size, for example one left over from an earlier size, or one
            // beyond the cap, is simply not pooled.
            if (stack.size() < MAX_STACK_SIZE &&
                b.getWidth() == mBitmapSizes[phase].x && b.getHeight() == mBitmapSizes[phase].y)
                stack.add(b);
        }
    }

    void putEffectBitmap(Bitmap b) {
        synchronized (mSemaphore) {
            if (mEffectBitmapStack.size() < MAX_STACK_SIZE &&
                b.getWidth() == mEffectBitmapSize.x && b.getHeight() == mEffectBitmapSize.y)
                mEffectBitmapStack.add(b);
        }
    }

    /**
     * Trims every stack to two bitmaps, dropping from the tail the most recently returned ones,
     * while the next get takes from the head.
     */
    void reduceCapacity() {
        synchronized (mSemaphore) {
            while (mEffectBitmapStack.size() > 2)
                mEffectBitmapStack.pollLast();

            for (LinkedList<Bitmap> stack : mPhaseBitmapStacks)
                while (stack.size() > 2)
                    stack.pollLast();
        }
    }

    private void log(boolean hit) {
        mRequestCount++;
        if (hit)
            mHitCount++;
        BaseActivity._log(String.format(Locale.US, "BITMAP STAT %d/%d (%.2f) [%d]",
                mHitCount, mRequestCount, 100F * mHitCount / mRequestCount,
                mPhaseBitmapStacks.get(0).size()));
    }
}
