/*
 * Text preference holding a custom picture size as "W x H", whose summary is the stored text;
 * parse and unparse convert between that text and a clamped width and height.
 */
package pl.y0.mandelbrotbrowser.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.preference.EditTextPreference;

import java.util.Locale;

import pl.y0.mandelbrotbrowser.location.fractal.Fractal;

public class CustomResolutionPreference extends EditTextPreference
{
    public CustomResolutionPreference(Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomResolutionPreference(Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public CustomResolutionPreference(Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomResolutionPreference(Context context)
    {
        super(context);
    }

    @Override
    public CharSequence getSummary()
    {
        return getText();
    }

    @Override
    public void setText(String text)
    {
        super.setText(text);
        // notifyChanged redraws the preference so the summary from getSummary follows the new text
        // at once.
        notifyChanged();
    }

    public static String unparse(int width, int height)
    {
        // Gives the form parse reads, e.g. 1920, 1080 → "1920 x 1080".
        return String.format(Locale.US, "%d x %d", width, height);
    }

    public static int[] parse(Context context, String text)
    {
        int w, h;
        try
        {
            // "1920 x 1080" splits into "1920 " and " 1080", hence the trims; parts after the
            // second are ignored.
            String[] parts = text.split("x");
            w = Integer.parseInt(parts[0].trim());
            h = Integer.parseInt(parts[1].trim());
        }
        catch(Exception ex)
        {
            // Null, malformed or one-part text falls back to a square of the shorter screen edge,
            // e.g. a 1080 × 2340 screen gives 1080 × 1080.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            w = h = Math.min(metrics.widthPixels, metrics.heightPixels);
        }

        // Both parsed and fallback sides end within [MIN_CUSTOM_SIZE, MAX_PICTURE_SIZE].
        w = Math.min(Fractal.MAX_PICTURE_SIZE, Math.max(Fractal.MIN_CUSTOM_SIZE, w));
        h = Math.min(Fractal.MAX_PICTURE_SIZE, Math.max(Fractal.MIN_CUSTOM_SIZE, h));

        return new int[] { w, h };
    }
}
