/*
 * Popup for entering a picture width and height, prefilled with the current size. OK checks both
 * numbers against limits set by premium status, API level and the screen's longer edge, reports a
 * changed size to the listener and closes. Invalid input shows a message, focuses the offending
 * field and leaves the popup open.
 */
package pl.y0.mandelbrotbrowser.settings;

import android.content.Context;
import android.os.Build;
import android.widget.EditText;

import java.util.Locale;

import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.location.fractal.Fractal;
import pl.y0.mandelbrotbrowser.tools.DialogBuilder;
import pl.y0.mandelbrotbrowser.tools.MbPopupDialog;
import pl.y0.mandelbrotbrowser.tools.UiTools;

public class ResolutionPopupWindow extends MbPopupDialog
{
    public interface OnValueListener
    {
        void onValue(int xRes, int yRes);
    }

    private int mPictureWidth;
    private int mPictureHeight;

    private EditText mXEditText;
    private EditText mYEditText;

    private OnValueListener mOnValueListener;

    public ResolutionPopupWindow(Context context, int pictureWidth, int pictureHeight, OnValueListener listener)
    {
        super(context, R.layout.resolution_popup);

        mPictureWidth = pictureWidth;
        mPictureHeight = pictureHeight;
        mOnValueListener = listener;

        mXEditText = (EditText)mContentView.findViewById(R.id.xEditText);
        mXEditText.setText(Integer.toString(mPictureWidth));

        mYEditText = (EditText)mContentView.findViewById(R.id.yEditText);
        mYEditText.setText(Integer.toString(mPictureHeight));

        // 240 dp or the screen width if smaller, back in pixels; e.g. 1080 px at density 2.625 is
        // about 411 dp, so 240 × 2.625 = 630 px.
        setContentWidth((int) (Math.min(240, mDisplayMetrics.widthPixels / mDisplayMetrics.density) * mDisplayMetrics.density));

        mXEditText.requestFocus();
    }

    @Override
    protected void onOkButtonClick()
    {
        int width;
        int height;
        String rangeMessage;

        try
        {
            width = Integer.parseInt(mXEditText.getText().toString());
        }
        catch(Exception ex)
        {
            UiTools.showDialogMessage(mContext, "Enter a valid number");
            mXEditText.requestFocus();
            return;
        }

        try
        {
            height = Integer.parseInt(mYEditText.getText().toString());
        }
        catch(Exception ex)
        {
            UiTools.showDialogMessage(mContext, "Enter a valid number");
            mYEditText.requestFocus();
            return;
        }

        // Free users are capped at the longer screen edge when it is below MAX_PICTURE_SIZE, with
        // a premium hint. Premium below API 24 gets the larger of that edge and
        // LEGACY_MAX_PICTURE_SIZE; otherwise the cap is MAX_PICTURE_SIZE. E.g. free on 1080 × 2340
        // gives [MIN_CUSTOM_SIZE, 2340] when 2340 is below MAX_PICTURE_SIZE.
        int maxScreenEdgePixels = Math.max(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);

        boolean isOutOfLimit = false;
        int maxRes = Fractal.MAX_PICTURE_SIZE;
        if(!Settings.premium())
        {
            if(maxScreenEdgePixels < maxRes)
            {
                maxRes = maxScreenEdgePixels;
                isOutOfLimit = true;
            }
        }
        else
        {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            {
                maxRes = Math.max(maxScreenEdgePixels, Fractal.LEGACY_MAX_PICTURE_SIZE);
            }
        }

        rangeMessage = String.format(Locale.US, "Value out of range [%d, %d]%s",
                                            Fractal.MIN_CUSTOM_SIZE, maxRes,
                                            isOutOfLimit ?
                                            "\nUnlock Premium to set the resolution higher than the device's longer edge" : "");

        if(width < Fractal.MIN_CUSTOM_SIZE || width > maxRes)
        {
            UiTools.showDialogMessage(mContext, rangeMessage);
            mXEditText.requestFocus();
        }
        else if(height < Fractal.MIN_CUSTOM_SIZE || height > maxRes)
        {
            UiTools.showDialogMessage(mContext, rangeMessage);
            mYEditText.requestFocus();
        }
        else
        {
            // An unchanged size closes without calling the listener or warning. A changed size is
            // reported first; then the warning dialog is shown, given whether the larger side
            // exceeds the screen's longer edge.
            if(width != mPictureWidth || height != mPictureHeight)
            {
                if(mOnValueListener != null)
                {
                    mOnValueListener.onValue(width, height);
                }

                DialogBuilder b = new DialogBuilder(
                        mContext,
                        DialogBuilder.Warning.HIGH_RESOLUTION,
                        "High resolution image may be computed much slower",
                        Math.max(width, height) > maxScreenEdgePixels);

                b.setPositiveButton(R.string.button_ok, true, null);

                b.setCancelable(true);

                b.show();
            }

            dismiss();
        }
    }
}
