package pl.y0.mandelbrotbrowser.location.palette;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import pl.y0.mandelbrotbrowser.R;

/**
 * ImageView widget used to display color slots of the palette, which allows color slot (entry) selection.
 */
public class PaletteSlots extends AppCompatImageView {
    /**
     * Set by init(); onTouchEvent returns false until init() has run, and onDraw expects init() to
     * have run first.
     */
    private PaletteEditor mPaletteEditor;
    private Palette mPalette;
    private float mDensity;
    private RectF mRect;
    private Drawable mAddIconDrawable;
    private Drawable mEditIconWhiteDrawable;
    private Drawable mEditIconBlackDrawable;
    private Paint mBorderPaint;
    private Paint mEntryPaint;

    public PaletteSlots(Context context) {
        super(context);
    }

    public PaletteSlots(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaletteSlots(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Initializes the widget.
     * @param paletteEditor enclosing PaletteEditor
     * @param orientation vertical (1) or horizontal (2) orientation
     */
    void init(PaletteEditor paletteEditor, int orientation) {
        mPaletteEditor = paletteEditor;
        mPalette = paletteEditor.mPalette;
        mOrientation = orientation;
        // Density converts dp to pixels, so the 1dp border stroke and 0.5dp edge shifts scale with
        // the screen.
        mDensity = mPaletteEditor.getResources().getDisplayMetrics().density;
        ImageView addImage = mPaletteEditor.findViewById(R.id.addEntryIcon);
        mAddIconDrawable = addImage.getDrawable();
        ImageView editImageWhite = mPaletteEditor.findViewById(R.id.editEntryIconWhite);
        mEditIconWhiteDrawable = editImageWhite.getDrawable();
        ImageView editImageBlack = mPaletteEditor.findViewById(R.id.editEntryIconBlack);
        mEditIconBlackDrawable = editImageBlack.getDrawable();
        mRect = new RectF();
        mBorderPaint = new Paint();
        mBorderPaint.setColor(Color.argb(255, 255, 255, 255));
        mBorderPaint.setStrokeWidth(mDensity);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mEntryPaint = new Paint();
        mEntryPaint.setAntiAlias(true);
    }

    // palette screen orientation: 1 = vertical, 2 = horizontal
    private int mOrientation;

    @Override
    protected void onDraw(Canvas canvas) {
        int reqWidth;
        int reqHeight;

        if (mOrientation == 1) {
            // extract widget measures swapping dimensions if orientation is horizontal
            reqWidth = getWidth();
            reqHeight = getHeight();
        } else {
            reqHeight = getWidth();
            reqWidth = getHeight();

            // rotate by +90 degrees around (0, 0) and shift the canvas back into view
            canvas.rotate(90.0f);
            canvas.translate(0, -reqHeight);

         }

        // draw entries of the palette fitting to widget size
        int addIconWidth = mAddIconDrawable.getIntrinsicWidth();
        int addIconHeight = mAddIconDrawable.getIntrinsicHeight();
        // The strip is always split into 10 equal slots, so a 500px length gives 50px per slot.
        final float heightForEntry = (float) reqHeight / 10;

        // draw palette colors first, so the icon draws on top of them
        for (int slotIndex = 0; slotIndex < 10; slotIndex++) {
            // as screen slots are arranged bottom -> top and palette slots are top -> bottom, we need to convert index
            int entryIndex = (mOrientation == 1)
                    ? slotIndex : (10 - 1 - slotIndex);
            // The rotated canvas draws the slot at the top of the unrotated strip last, so entry 9
            // maps to slot 0.
            if (mPalette.isEmpty(entryIndex % 10)) continue;
            mRect.set(0, slotIndex * heightForEntry,
                    reqWidth, (slotIndex + 1) * heightForEntry);
            // The alpha byte is forced to opaque, so an entry stored as plain RGB never draws
            // transparent.
            int color = 0xff000000 | mPalette.getEntry(entryIndex % 10);
            mEntryPaint.setColor(color);
            canvas.drawRect(mRect, mEntryPaint);
        }

        // then draw borders and icons for empty/filled entries
        for (int slotIndex = 0; slotIndex < 10; slotIndex++) {
            // as screen slots are arranged bottom -> top and palette slots are top -> bottom, we need to convert index
            int entryIndex = (mOrientation == 1)
                    ? slotIndex : (10 - 1 - slotIndex);
            mRect.set(0, slotIndex * heightForEntry,
                    reqWidth, (slotIndex + 1) * heightForEntry);

            // draw icon, either "+" or "edit pen" depending if the slot is empty
            int left = (Math.round((mRect.left + mRect.right) / 2) - addIconWidth / 2);
            int top = (Math.round((mRect.top + mRect.bottom) / 2) - addIconHeight / 2);

            // shift edges by 0.5dp to get 1dp border
            mRect.top += mDensity / 2;
            // shift top edge a bit up
            if (entryIndex > 0) {
                // Every slot except entry 0 is pushed 1dp towards its neighbour so adjacent
                // borders overlap instead of leaving a 2dp double line.
                if (mOrientation == 1) {
                    mRect.top -= mDensity;
                } else {
                    mRect.bottom += mDensity;
                }
            }
            mRect.left += mDensity / 2;
            mRect.bottom -= mDensity / 2;
            mRect.right -= mDensity / 2;
            canvas.drawRect(mRect, mBorderPaint);
            // Icons are drawn here only in vertical mode; in horizontal mode they are drawn after
            // the canvas is rotated back, so they stay upright.
            if (mOrientation == 1) {
                if (mPalette.isEmpty(entryIndex)) {
                    mAddIconDrawable.setBounds(left, top, left + addIconWidth, top + addIconHeight);
                    mAddIconDrawable.draw(canvas);
                } else {
                    Drawable editDrawable = (Palette.averageLuminance(mPalette.getEntry(slotIndex)) > 0.5f)
                            ? mEditIconBlackDrawable
                            : mEditIconWhiteDrawable;
                    editDrawable.setBounds(left, top, left + addIconWidth, top + addIconHeight);
                    editDrawable.draw(canvas);
                }
            }
        }

        if (mOrientation == 2) {
            // The translate and rotation are undone in reverse order, so the icons below use
            // unrotated coordinates.
            canvas.translate(0, reqHeight);
            canvas.rotate(-90.0f);

            for (int slotIndex = 0; slotIndex < 10; slotIndex++) {
                // The slot length along the unrotated x axis is still heightForEntry, and the icon
                // is centred in it. With 50px slots and a 24px icon, slot 2 gives 125 - 12 = 113.
                float left = (slotIndex + (float)0.5) * heightForEntry - (float) addIconHeight / 2;
                left = Math.round(left);
                // This divides integers, so an odd width loses half a pixel here.
                float top = reqWidth / 2 - addIconWidth / 2;

                if (mPalette.isEmpty(slotIndex)) {
                    mAddIconDrawable.setBounds((int) left, (int) top,
                            (int) (left + addIconWidth), (int) (top + addIconHeight));
                    mAddIconDrawable.draw(canvas);
                } else {
                    Drawable editDrawable = (Palette.averageLuminance(mPalette.getEntry(slotIndex)) > 0.5f)
                            ? mEditIconBlackDrawable
                            : mEditIconWhiteDrawable;
                    editDrawable.setBounds((int) left, (int) top,
                            (int) (left + addIconWidth), (int) (top + addIconHeight));
                    editDrawable.draw(canvas);
                }
            }
        }
    }

    // entry changes only if user releases pen at the same entry that pen was pinned down at
    private int mActionEntry;

    /**
     * Maps a touch to a slot index 0..9 along the long axis, x when horizontal and y when
     * vertical. The result can fall outside that range when the touch is beyond the widget edges.
     */
    private int entryAt(float x, float y) {
        if (mOrientation == 1) {
            return (int) Math.floor((y * 10.0f) / getHeight());
        } else {
            return (int) Math.floor((x * 10.0f) / getWidth());
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPalette == null) return false;
        // MotionEvent is in actual screen coordinates - take rotation into account
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                int entry = entryAt(event.getX(), event.getY());
                // An out-of-range down keeps the previous mActionEntry, so a matching up still
                // counts against the earlier entry.
                if (entry >= 0 && entry < 10) {
                    mActionEntry = entry;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                int entry = entryAt(event.getX(), event.getY());
                // The entry changes only when down and up land on the same slot, so dragging off a
                // slot cancels the change.
                if (entry == mActionEntry) {
                    mPaletteEditor.changeEntry(entry);
                }
                break;
            }
        }
        return true;
    }

}
