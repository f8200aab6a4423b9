/*
 * Lets the user pick an opaque RGB color on a hue/saturation plane and a luminance strip, or by
 * typing a six-digit hex value, and returns it without alpha in the result intent. The activity
 * keeps hue (0 to 6, one unit per base color), saturation, luminance, the resulting color and the
 * same hue/saturation at mid luminance. The two nested views read these fields directly when
 * drawing, write them on touch, then call onHslUpdated to rebuild the color and redraw both views.
 * Hex entry goes the other way through onColorUpdated and colorToHsl.
 */
package pl.y0.mandelbrotbrowser.location.palette;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Locale;
import java.util.regex.Pattern;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.tools.DialogBuilder;
import pl.y0.mandelbrotbrowser.tools.TextPopupWindow;
import pl.y0.mandelbrotbrowser.tools.UiTools;

public class ColorPicker extends BaseActivity {

    /**
     * Intent extra read for the starting color and written back, with alpha stripped, for the
     * chosen one.
     */
    public static final String COLOR_KEY = "COLOR";

    /**
     * Hue anchors in order red, yellow, green, cyan, blue, magenta; a hue h lies between entry
     * floor(h) and the next one, with the last wrapping to the first.
     */
    private static final int[] BASE_COLORS = new int[] {Color.argb(255, 255, 0, 0), Color.argb(255, 255, 255, 0),
            Color.argb(255, 0, 255, 0), Color.argb(255, 0, 255, 255), Color.argb(255, 0, 0, 255),
            Color.argb(255, 255, 0, 255)};
    private static final int WHITE = Color.argb(255, 255, 255, 255);
    private static final int GRAY = Color.argb(255, 128, 128, 128);
    private static final int BLACK = Color.argb(255, 0, 0, 0);

    private TextView mHexColorTextView;
    private HueSatView mHueSatView;
    private LuminanceView mLuminanceView;

    private float mHue;
    private float mSaturation;
    private float mLuminance;
    private int mColor;
    private int mHueSatColor;
    /**
     * Reused by computeHsl so no array is allocated per conversion.
     */
    private float[] mHslBuffer = new float[3];

    /**
     * Static, so it outlives this activity instance: holds the current color's RGB bits, which are
     * never negative, with -1 meaning nothing to restore; onCreate prefers it over the intent
     * extra and finish resets it.
     */
    private static int mColorToRestore = -1;

    TextPopupWindow mTextPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mAffinityFinishedOnCreate) {
            return;
        }
        setContentView(R.layout.color_picker);
        initAds(AdsType.BANNER_AND_INTERSTITIAL);

        findViewById(R.id.saveButton).setOnClickListener(view -> save());

        mHexColorTextView = findViewById(R.id.hexColorTextView);
        mHueSatView = findViewById(R.id.hueSatView);
        mHueSatView.init(this);
        mLuminanceView = findViewById(R.id.lumView);
        mLuminanceView.init(this, getResources().getConfiguration().orientation);
        Intent intent = getIntent();
        // A color kept from an earlier instance wins over the intent; alpha is forced to full
        // since only RGB was stored.
        if (mColorToRestore > -1) {
            mColor = mColorToRestore | 0xff000000;
            computeHsl();
            // The hue/sat color at mid luminance is the centre of LuminanceView's gradient.
            mHueSatColor = hslToColor(mHue, mSaturation, 0.5f);
        }
        else {
            mColor = intent.getIntExtra(COLOR_KEY, -1);
            // -1 means no starting color: begin at hue 3 (the cyan anchor), half saturation and
            // half luminance, and let onHslUpdated build the color.
            if (mColor == -1) {
                mHue = 3.0f;
                mSaturation = 0.5f;
                mLuminance = 0.5f;
                onHslUpdated();
            }
            else {
                mColor |= 0xff000000;
                computeHsl();
                mHueSatColor = hslToColor(mHue, mSaturation, 0.5f);
            }
            mColorToRestore = mColor & 0xffffff;
        }
        updateHexColorTextView();
        mHexColorTextView.setOnClickListener(view -> enterColor());
    }

    public void finish() {
        mColorToRestore = -1;
        super.finish();
    }

    private void updateHexColorTextView() {
        mHexColorTextView.setBackgroundColor(mColor | 0xff000000);
        // Dark text on light colors, light text otherwise, so the hex value stays readable.
        mHexColorTextView.setTextColor(Palette.averageLuminance(mColor) > 0.66f ? BLACK : WHITE);
        mHexColorTextView.setText(String.format(Locale.US, "#%06X", mColor & 0xffffff));
    }

    /**
     * Here the HSL fields are the source: the color and mid-luminance swatch are rebuilt from
     * them, the restore copy refreshed, and both views redrawn to move their markers.
     */
    private void onHslUpdated() {
        mColor = hslToColor(mHue, mSaturation, mLuminance);
        mHueSatColor = hslToColor(mHue, mSaturation, 0.5f);
        mColorToRestore = mColor & 0xffffff;
        updateHexColorTextView();
        mHueSatView.invalidate();
        mLuminanceView.invalidate();
    }

    /**
     * Counterpart for a directly set mColor: HSL is derived from the color first.
     */
    private void onColorUpdated() {
        computeHsl();
        mHueSatColor = hslToColor(mHue, mSaturation, 0.5f);
        mColorToRestore = mColor & 0xffffff;
        updateHexColorTextView();
        mHueSatView.invalidate();
        mLuminanceView.invalidate();
    }

    // Hue is in range [0, 6), one unit per base color.
    public static int hslToColor(float h, float s, float l) {
        // h must stay below 6, since floor(6) would index past the six anchors. The fraction of h
        // mixes toward the next anchor, s mixes from gray toward that hue, and l mixes up from
        // black below 0.5 or on toward white above it. Example: h = 1.5, s = 1, l = 0.75 mixes
        // yellow and green by 0.5, then that hue and white by (0.75 - 0.5) * 2 = 0.5.
        int idxBaseCol1 = (int) Math.round(Math.floor(h));
        int col1 = BASE_COLORS[idxBaseCol1];
        int col2 = BASE_COLORS[(idxBaseCol1 + 1) % 6];
        int col = Palette.blendColors(col1, col2, h - idxBaseCol1);
        col = Palette.blendColors(GRAY, col, s);
        if (l >= 0.5f) {
            return Palette.blendColors(col, WHITE, (l - 0.5f) * 2);
        }
        return Palette.blendColors(BLACK, col, l * 2);
    }

    public static void colorToHsl(int color, float[] hsl) {
        // Channels scaled to 0..1; alpha bits are ignored.
        float r = (float) ((color >> 16) & 0xFF) / 255;
        float g = (float) ((color >> 8) & 0xFF) / 255;
        float b = (float) (color & 0xFF) / 255;

        float min = Math.min(Math.min(r, g), b);
        float max = Math.max(Math.max(r, g), b);

        // Hue in the same 0 to 6 units as hslToColor: the largest channel picks the sector (red
        // near 0, green near 2, blue near 4) and the other two shift it within plus or minus 1.
        // Example (255, 0, 128): red is largest, h = (0 - 0.502) / 1 = -0.502, which the wrap
        // below turns into 5.498, between magenta and red. Gray has no hue and gets 0.
        float h;
        if (min == max)
            h = 0;
        else if (max == r)
            h = (g - b) / (max - min);
        else if (max == g)
            h = 2.0f + (b - r) / (max - min);
        else
            h = 4.0f + (r - g) / (max - min);
        if (h < 0.0f)
            h += 6.0f;

        // Any color with a full-intensity channel counts as fully saturated; otherwise it is
        // chroma over 1 - |2L - 1|, since max + min - 1 equals 2L - 1.
        float s;
        if (min == max)
            s = 0.0f;
        else if (max == 1.0f)
            s = 1.0f;
        else
            s = (max - min) / (1.0f - Math.abs(max + min - 1.0f));

        float l = (max + min) / 2.0f;

        hsl[0] = h;
        hsl[1] = s;
        hsl[2] = l;
    }

    private void computeHsl() {
        colorToHsl(mColor, mHslBuffer);
        mHue = mHslBuffer[0];
        mSaturation = mHslBuffer[1];
        mLuminance = mHslBuffer[2];
    }

    /**
     * The launching intent carries the RGB bits back; finish then clears the restore copy so the
     * next opening starts from its own extra.
     */
    private void save() {
        Intent intent = getIntent();
        intent.putExtra(COLOR_KEY, mColor & 0xffffff);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Using the hex entry once suppresses, for this session, the tip that suggests it. The popup
     * starts with the current hex text minus its '#'. Input may carry a leading '#' and must be
     * exactly six hex digits; on failure a message is shown and the popup stays open. Six hex
     * digits fit in a positive int, so parseInt cannot overflow, and alpha is then set to full.
     */
    private void enterColor() {
        DialogBuilder.doNotShowThisSession(DialogBuilder.Warning.COLOR_VALUE_ENTER_INFO);
        mTextPopup = new TextPopupWindow(this, TextPopupWindow.Type.COLOR, "Color value (hex)",
                "Enter color value"
                , mHexColorTextView.getText().toString().substring(1), value -> {
            if (value.startsWith("#")) {
                value = value.substring(1);
            }
            if (!Pattern.compile("[0-9a-fA-F]+").matcher(value).matches() || value.length() != 6) {
                UiTools.showDialogMessage(this, "Enter valid color value (6 characters)");
                return;
            }
            mColor = 0xff000000 | Integer.parseInt(value, 16);
            onColorUpdated();
            mTextPopup.dismiss();
        });
        mTextPopup.showPopup(mHexColorTextView);
    }

    /**
     * Shown when a finger lifts in either view, under the same warning key that enterColor
     * suppresses.
     */
    private void colorValueEnterInfo() {
        new DialogBuilder(this, DialogBuilder.Warning.COLOR_VALUE_ENTER_INFO,
                "You may also tap the color number to enter the value directly with the keyboard.", true)
                .setPositiveButton(R.string.button_ok, true, null)
                .setCancelable(true)
                .setTitle("Tip")
                .show();
    }

    /**
     * Hue runs left to right over 0..6 and saturation from 1 at the top to 0 at the bottom, inside
     * a margin on every side; init must run before touches are handled.
     */
    public static class HueSatView extends androidx.appcompat.widget.AppCompatImageView {

        private ColorPicker mColorPicker;
        private RectF mRect;
        private Paint mHueSatPaint;
        private Paint mMarkPaint;
        private float mMarkSize;
        private float mMargin;

        public HueSatView(Context context) {
            super(context);
        }

        public HueSatView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public HueSatView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        private void init(ColorPicker colorPicker) {
            mColorPicker = colorPicker;
            mRect = new RectF();
            mHueSatPaint = new Paint();
            mMarkPaint = new Paint();
            mMarkPaint.setColor(WHITE);
            mMarkPaint.setStyle(Paint.Style.STROKE);
            float density = mColorPicker.getResources().getDisplayMetrics().density;
            mMarkPaint.setStrokeWidth(2.0f * density);
            mMarkPaint.setAntiAlias(true);
            mMarkSize = 12f * density;
            mMargin = 16f * density;
        }

        protected void onDraw(Canvas canvas) {
            float w = getWidth() - mMargin * 2;
            float h = getHeight() - mMargin * 2;
            canvas.translate(mMargin, mMargin);

            // Six equal columns, each a horizontal gradient from one anchor to the next, so column
            // k covers hue k to k + 1.
            for (int k = 0; k < 6; k = k + 1) {
                float x1 = k / 6f * w;
                float x2 = (k + 1) / 6f * w;
                mRect.set(x1, 0, x2, h);
                mHueSatPaint.setShader(new LinearGradient(x1, 0, x2, 0, BASE_COLORS[k], BASE_COLORS[(k + 1) % 6], Shader.TileMode.CLAMP));
                canvas.drawRect(mRect, mHueSatPaint);
            }
            // Overlay from fully transparent at the top to opaque gray at the bottom, standing for
            // the gray mix that saturation applies in hslToColor.
            mHueSatPaint.setShader(new LinearGradient(0, 0, 0, h, 0, GRAY, Shader.TileMode.CLAMP));
            mRect.set(0, 0, w, h);
            canvas.drawRect(mRect, mHueSatPaint);

            canvas.drawCircle(w * mColorPicker.mHue / 6, (h - 1) * (1 - mColorPicker.mSaturation), mMarkSize, mMarkPaint);
        }

        public boolean onTouchEvent(MotionEvent event) {
            if (mColorPicker == null) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // The 0.99999 cap keeps hue below 6 so hslToColor's floor stays a valid anchor
                    // index. Example: width 300, margin 10, x = 160 gives 150 / 280 = 0.536, hue
                    // 3.21; a touch above the top margin clamps to saturation 1.
                    float hue = Math.max(0f, Math.min(0.99999f, (event.getX() - mMargin)
                            / (getWidth() - mMargin * 2))) * 6;
                    float sat = 1 - Math.max(0f, Math.min(1f, (event.getY() - mMargin)
                            / (getHeight() - mMargin * 2)));
                    // Recompute and redraw only on a real change.
                    if (hue != mColorPicker.mHue || sat != mColorPicker.mSaturation) {
                        mColorPicker.mHue = hue;
                        mColorPicker.mSaturation = sat;
                        mColorPicker.onHslUpdated();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mColorPicker.colorValueEnterInfo();
                    break;
            }
            // Consuming DOWN is what lets MOVE and UP reach this view.
            return true;
        }
    }

    /**
     * Strip from black through the hue/sat color to white; horizontal in portrait, upright
     * otherwise, with the canvas rotated so the drawing code is shared.
     */
    public static class LuminanceView extends androidx.appcompat.widget.AppCompatImageView {

        private ColorPicker mColorPicker;
        private RectF mRect;
        private Paint mLumPaint;
        private Paint mMarkPaint;
        private float mMarkSize;
        private float mMargin;
        private float mDensity;
        private int mOrientation;

        public LuminanceView(Context context) {
            super(context);
        }

        public LuminanceView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LuminanceView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        private void init(ColorPicker colorPicker, int orientation) {
            mColorPicker = colorPicker;
            mOrientation = orientation;
            mRect = new RectF();
            mLumPaint = new Paint();
            mMarkPaint = new Paint();
            mMarkPaint.setStyle(Paint.Style.STROKE);
            mDensity = mColorPicker.getResources().getDisplayMetrics().density;
            mMarkPaint.setStrokeWidth(2.0f * mDensity);
            mMarkPaint.setColor(WHITE);
            mMarkPaint.setAntiAlias(true);
            mMarkSize = 16f * mDensity;
            mMargin = 16f * mDensity;
        }

        protected void onDraw(Canvas canvas) {
            float w, h;
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                w = getWidth() - mMargin * 2;
                h = getHeight();
                canvas.translate(mMargin, 0);
            }
            else {
                // Drawing x runs along the view's height: after rotate(-90) and the shift, x = 0
                // lands at the bottom margin and x = w at the top margin, so luminance grows
                // upward.
                w = getHeight() - mMargin * 2;
                h = getWidth();
                canvas.rotate(-90);
                canvas.translate(-w - mMargin, 0);
            }

            // The halves match hslToColor: luminance 0 to 0.5 mixes up from black, 0.5 to 1 on
            // toward white.
            mRect.set(0, 0, w / 2, h);
            mLumPaint.setShader(new LinearGradient(0, 0, w / 2, 0, BLACK, mColorPicker.mHueSatColor, Shader.TileMode.CLAMP));
            canvas.drawRect(mRect, mLumPaint);
            mRect.set(w / 2, 0, w, h);
            mLumPaint.setShader(new LinearGradient(w / 2, 0, w, 0, mColorPicker.mHueSatColor, WHITE, Shader.TileMode.CLAMP));
            canvas.drawRect(mRect, mLumPaint);

            float px = w * mColorPicker.mLuminance;
            // Dark marker on very light colors so it stays visible.
            mMarkPaint.setColor(Palette.averageLuminance(mColorPicker.mColor) > 0.80f ? BLACK : WHITE);
            // Two triangles at the luminance position, pointing inward from the top and bottom
            // edges.
            canvas.drawLine(px, mMarkSize, px - mMarkSize * 0.6f, mDensity, mMarkPaint);
            canvas.drawLine(px - mMarkSize * 0.6f, mDensity, px + mMarkSize * 0.6f, mDensity, mMarkPaint);
            canvas.drawLine(px + mMarkSize * 0.6f, mDensity, px, mMarkSize, mMarkPaint);
            canvas.drawLine(px, h - mMarkSize, px - mMarkSize * 0.6f, h - mDensity, mMarkPaint);
            canvas.drawLine(px - mMarkSize * 0.6f, h - mDensity, px + mMarkSize * 0.6f, h - mDensity, mMarkPaint);
            canvas.drawLine(px + mMarkSize * 0.6f, h - mDensity, px, h - mMarkSize, mMarkPaint);
        }

        public boolean onTouchEvent(MotionEvent event) {
            if (mColorPicker == null) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    float lum;
                    if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        lum = Math.max(0, Math.min(1, (event.getX() - mMargin) / (getWidth() - mMargin * 2)));
                    }
                    else {
                        // Inverted so the top maps to luminance 1, matching the rotated drawing.
                        lum = 1 - Math.max(0, Math.min(1, (event.getY() - mMargin) / (getHeight() - mMargin * 2)));
                    }
                    if (lum != mColorPicker.mLuminance) {
                        mColorPicker.mLuminance = lum;
                        mColorPicker.onHslUpdated();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mColorPicker.colorValueEnterInfo();
                    break;

            }
            return true;
        }
    }


}
