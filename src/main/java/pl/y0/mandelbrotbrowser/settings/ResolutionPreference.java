/*
 * List preference for picture resolution that enables the preferences depending on it only while
 * the custom resolution entry is selected.
 */
package pl.y0.mandelbrotbrowser.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import pl.y0.mandelbrotbrowser.R;

public class ResolutionPreference extends ListPreference
{
    public ResolutionPreference(Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ResolutionPreference(Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public ResolutionPreference(Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ResolutionPreference(Context context)
    {
        super(context);
    }

    @Override
    public void setValue(final String value)
    {
        String lastValue = getValue();
        super.setValue(value);
        // Dependents are notified only on a real change, compared with the value held before
        // super.setValue.
        if(!value.equals(lastValue))
        {
            notifyDependencyChange(shouldDisableDependents());
        }
    }

    @Override
    public boolean shouldDisableDependents()
    {
        // Every value except the custom entry's string disables dependents.
        return !getValue().equals(getContext().getString(R.string.resolution_custom));
    }
}
