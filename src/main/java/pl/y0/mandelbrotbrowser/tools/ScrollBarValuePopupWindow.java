/*
 * Shows a popup that edits one numeric setting described by a ScrollBarConfig, with the config's
 * label and current value preloaded into a text field. When OK is pressed, the text is parsed as
 * the config's data type and checked against the config's minimum and maximum. Valid changed
 * values go to the OnValueListener and the popup closes. Parse or range errors show a message and
 * leave the popup open. Two factory methods build a throwaway linear config for a plain int or
 * double prompt.
 */
package pl.y0.mandelbrotbrowser.tools;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.location.AreaType;
import pl.y0.mandelbrotbrowser.mblan.TypedValue;

public class ScrollBarValuePopupWindow extends MbPopupDialog  {
    private OnValueListener mOnValueListener;
    private EditText mEditText;
    private ScrollBarConfig mScrollBarConfig;
    private TextView mLabelTextView;

    public ScrollBarValuePopupWindow(final Context context, ScrollBarConfig scrollBarState, OnValueListener listener){
        this(context, scrollBarState, listener, false);
    }

    public ScrollBarValuePopupWindow(final Context context, ScrollBarConfig scrollBarState, OnValueListener listener, boolean useValueFormatter) {
        super(context, R.layout.value_popup);

        mScrollBarConfig = scrollBarState;
        mLabelTextView = mContentView.findViewById(R.id.labelTextView);
        mLabelTextView.setText(mScrollBarConfig.label);
        mEditText = mContentView.findViewById(R.id.editText);
        // Only INT and DOUBLE set a starting text here; any other data type leaves the field as
        // the layout defines it.
        switch(mScrollBarConfig.dataType) {
            case INT:
                mEditText.setText(Integer.toString(mScrollBarConfig.value.intValue));
                break;
            case DOUBLE:
                // -1000 marks automatic precision: show the raw value unless a formatter is requested
                if(scrollBarState.precision != ScrollBarConfig.PRECISION_UNDEFINED || useValueFormatter)
                    mEditText.setText(mScrollBarConfig.getFormattedValue());
                else
                    mEditText.setText(Double.toString(mScrollBarConfig.value.doubleReValue).toLowerCase());
                break;
        }
        // Selects the whole prefilled text so the first keystroke replaces it instead of
        // appending.
        mEditText.setSelection(0, mEditText.getText().toString().length());
        mOnValueListener = listener;
        // Width is worked in dp, capped at 300 dp, then converted back to pixels and capped at the
        // screen width; e.g. 1080 px at density 3 is 360 dp, so 300 dp gives 900 px.
        float width = Math.min(300, mDisplayMetrics.widthPixels / mDisplayMetrics.density);
        setContentWidth(Math.min(mDisplayMetrics.widthPixels, (int)(width * mDisplayMetrics.density)));
        mEditText.requestFocus();
    }

    public static ScrollBarValuePopupWindow createDoublePopup(final Context context, String title, double min, double max, double defaultvalue, final String format, OnValueListener listener) {
        ScrollBarConfig config = new ScrollBarConfig(0, AreaType.NONE, ScrollBar.ScaleType.LINEAR, title, title, min, max);
        // The formatter uses Locale.US so the decimal separator is always a dot, whatever the
        // device locale.
        config.setValueFormatter(value -> String.format(Locale.US, format, value.doubleReValue));
        config.setValue(defaultvalue);
        // Passing true makes the DOUBLE branch show the value through the formatter set above.
        return new ScrollBarValuePopupWindow(context, config, listener, true);
    }

    public static ScrollBarValuePopupWindow createIntPopup(Context context, String title, int min, int max, int defaultvalue, OnValueListener listener) {
        ScrollBarConfig config = new ScrollBarConfig(0, AreaType.NONE, ScrollBar.ScaleType.LINEAR, title, title, min, max);
        config.setValue(defaultvalue);
        // The int constructor leaves the formatter flag off; the INT branch never uses it anyway.
        return new ScrollBarValuePopupWindow(context, config, listener);
    }

    @Override
    protected void onOkButtonClick() {
        // Trims the text first, so surrounding spaces don't make the parse fail; a null result
        // means the text wasn't a valid value of this type.
        TypedValue value = TypedValue.parse(mScrollBarConfig.dataType, mEditText.getText().toString().trim());
        if(value == null) {
            UiTools.showDialogMessage(mContext, "Invalid value");
        } else {
            switch(mScrollBarConfig.dataType) {
                case INT:
                    if(value.intValue < mScrollBarConfig.minIntValue || value.intValue > mScrollBarConfig.maxIntValue) {
                        UiTools.showDialogMessage(mContext, String.format(Locale.US, "Value out of range [%d, %d]",
                                mScrollBarConfig.minIntValue, mScrollBarConfig.maxIntValue));
                        // Returning without dismiss keeps the popup open so the user can correct
                        // the entry.
                        return;
                    }
                    break;
                case DOUBLE:
                    if(value.doubleReValue < mScrollBarConfig.getMinDoubleValue() || value.doubleReValue > mScrollBarConfig.getMaxDoubleValue()) {
                        // Bounds are printed through the config's value formatter so they look
                        // like the values shown in the field.
                        UiTools.showDialogMessage(mContext, String.format("Value out of range [%s, %s]",
                                mScrollBarConfig.mValueFormatter.formatValue(new TypedValue(mScrollBarConfig.getMinDoubleValue())),
                                mScrollBarConfig.mValueFormatter.formatValue(new TypedValue(mScrollBarConfig.getMaxDoubleValue()))));
                        return;
                    }
                    break;
            }
            // The listener runs only when the parsed value differs from the current one, but the
            // popup closes in both cases.
            if(mOnValueListener != null && !mScrollBarConfig.value.equals(value)) {
                mOnValueListener.onValue(mScrollBarConfig, value);
            }
            dismiss();
        }
    }

    /**
     * Receives the config together with the new value, so one listener can serve several configs.
     */
    public interface OnValueListener {
        void onValue(ScrollBarConfig config, TypedValue value);
    }
}
