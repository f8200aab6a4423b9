/*
 * Shows a popup that asks for one line of text, with a title, a hint and a prefilled value. OK
 * trims the entry. An empty entry shows the hint as a message. A changed entry goes to the
 * listener, and an unchanged entry, or any entry with no listener, just dismisses the popup. The
 * Type sets the popup's maximum width.
 */
package pl.y0.mandelbrotbrowser.tools;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import pl.y0.mandelbrotbrowser.R;

public class TextPopupWindow extends MbPopupDialog {
    private OnValueListener mOnValueListener;
    private EditText mEditText;
    private String mInitialValue, mHint;
    private TextView mLabelTextView;

    /**
     * Each type carries a maximum popup width in dp.
     */
    public enum Type {
        TEXT(480, InputType.TYPE_CLASS_TEXT),
        COLOR(240, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        private int width;
        private int inputType;
        Type(int width, int inputType) {
            this.width = width;
            this.inputType = inputType;
        }
    }

    public TextPopupWindow(final Context context, Type type, String title, String hint, String defaultvalue, OnValueListener listener) {
        super(context, R.layout.value_popup);

        mInitialValue = defaultvalue;
        mHint = hint;
        mLabelTextView = mContentView.findViewById(R.id.labelTextView);
        mLabelTextView.setText(title);
        mEditText = mContentView.findViewById(R.id.editText);
        mEditText.setText(mInitialValue);
        mEditText.setHint(mHint);
        mOnValueListener = listener;

        // Caps the width at the type's dp width and at the screen; e.g. COLOR at density 2 on a
        // 720 px screen is min(240, 360) dp, which gives 480 px.
        float width = Math.min(type.width, mDisplayMetrics.widthPixels / mDisplayMetrics.density);
        setContentWidth(Math.min(mDisplayMetrics.widthPixels, (int)(width * mDisplayMetrics.density)));
        // The visible-password variation keeps the entered text visible as typed.
        mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        mEditText.setSelection(0, mEditText.getText().toString().length());
        mEditText.requestFocus();
    }

    @Override
    public void setContentBackgroundColor(int color) {
        mContentView.setBackgroundColor(color);
    }

    @Override
    protected void onOkButtonClick() {
        String value = mEditText.getText().toString().trim();
        if(value.equals("")) {
            UiTools.showDialogMessage(mContext, mHint);
        } else {
            // When the value changes, the popup is not dismissed here, so the listener decides
            // whether it closes.
            if(mOnValueListener != null && !value.equals(mInitialValue)) {
                mOnValueListener.onValue(value);
            } else {
                dismiss();
            }
        }
    }

    public interface OnValueListener {
        void onValue(String value);
    }
}
