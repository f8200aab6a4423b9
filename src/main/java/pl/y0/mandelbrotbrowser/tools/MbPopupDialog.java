/*
 * Base for popup dialogs whose content may hold OK and cancel buttons: OK calls the subclass's
 * onOkButtonClick and cancel dismisses the popup. The soft keyboard is forced visible with window
 * resizing until cancelDialogSoftInputMode resets it.
 */
package pl.y0.mandelbrotbrowser.tools;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Button;

import pl.y0.mandelbrotbrowser.R;

public abstract class MbPopupDialog extends MbPopupWindow {

    protected Button mOkButton;
    protected Button mCancelButton;

    protected DisplayMetrics mDisplayMetrics;

    public MbPopupDialog(Context context, int contentView){
        super(context, contentView);
        mOkButton = mContentView.findViewById(R.id.okButton);
        // Either button may be absent from the layout, in which case it simply gets no listener.
        if(mOkButton != null)
            mOkButton.setOnClickListener(view1 -> onOkButtonClick());
        mCancelButton = mContentView.findViewById(R.id.cancelButton);
        if(mCancelButton != null)
            mCancelButton.setOnClickListener(view1 -> dismiss());
        mDisplayMetrics = context.getResources().getDisplayMetrics();

        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void cancelDialogSoftInputMode(){
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
    }

    protected abstract void onOkButtonClick();

}
