/*
 * Base for popups that show a subclass's layout inside a full-window frame inflated from
 * popup_frame. The content is wrapped to its own size and placed by gravity within that frame, and
 * tapping the frame dismisses the popup. The static counters are shared by every popup: showPopup
 * increments the open count, and the dismiss listener set in the constructor decrements it, stamps
 * the dismiss time and then calls the onPopupDismissed hook for subclasses.
 */
package pl.y0.mandelbrotbrowser.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import pl.y0.mandelbrotbrowser.R;

public abstract class MbPopupWindow {
    protected Context           mContext;
    protected PopupWindow      mPopupWindow;
    protected View               mContentView;
    private FrameLayout          mBackgroundView;
    public View getView() {
        return mContentView;
    }

    /**
     * Shared across all instances; onDismiss keeps it from going below zero.
     */
    public static int           activePopupCount = 0;
    /**
     * Milliseconds from System.currentTimeMillis at the latest dismiss of any popup, or 0 until
     * the first one.
     */
    public static long          lastDismissTime = 0;
    public static void onShow() {
        activePopupCount ++;
    }
    public static void onDismiss() {
        if( activePopupCount > 0 ) activePopupCount --;
        lastDismissTime = System.currentTimeMillis();
    }

    @SuppressWarnings("deprecation")
    public MbPopupWindow( Context context, int viewId ) {
        mContext = context;
        mPopupWindow = new PopupWindow(mContext);
        mBackgroundView = (FrameLayout)View.inflate(mContext, R.layout.popup_frame, null );
        mContentView = View.inflate(mContext, viewId, null);
        mBackgroundView.addView(mContentView);

        // addView gave the content FrameLayout params, so this cast depends on running after
        // addView.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mContentView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mContentView.setLayoutParams(lp);

        // On API level 21 the window is sized to the display's pixel dimensions; on other levels
        // it fills its parent.
        if( Build.VERSION.SDK_INT == 21 ) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            mPopupWindow.setWidth( displayMetrics.widthPixels );
            mPopupWindow.setHeight( displayMetrics.heightPixels );
        } else {
            mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }

        mPopupWindow.setContentView(mBackgroundView);
        mPopupWindow.setFocusable(true);
        // Replaces the theme's default window background, so only the frame's own color shows
        // around the content.
        mPopupWindow.setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT) );
        mPopupWindow.setOnDismissListener(() -> {
            onDismiss();
            onPopupDismissed();
        });

        // The frame covers the whole window, so a tap that reaches it closes the popup and fires
        // the dismiss listener above.
        mBackgroundView.setOnClickListener( (v) -> { dismiss(); } );
    }
    
    public void setContentWidth( int width ) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mContentView.getLayoutParams();
        lp.width = width;
        mContentView.setLayoutParams(lp);
    }

    public void showPopup(View parent) {
        showPopup(parent, Gravity.CENTER );
    }
    /**
     * Gravity places the content inside the full-window frame, while the window itself is always
     * shown centered with no offset. With a TOP gravity the content's top margin becomes the
     * parent's top edge within its own parent. For example, it is 120 when the parent view starts
     * 120 pixels down.
     */
    public void showPopup(View parent, int gravity) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mContentView.getLayoutParams();
        lp.gravity = gravity;
        if( ( gravity & Gravity.TOP ) == Gravity.TOP ) {
            lp.topMargin = parent.getTop();
        }
        mContentView.setLayoutParams(lp);
        mPopupWindow.setAnimationStyle( R.style.popupAnimation);
        mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0 );
        // Counts this popup as open; the matching decrement happens only in the dismiss listener.
        onShow();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }
    public void setContentBackgroundColor( int backgroundColor ) {
        mContentView.setBackgroundColor(backgroundColor);
    }
    public void setBackgroundColor( int backgroundColor ) {
        mBackgroundView.setBackgroundColor(backgroundColor);
    }
    protected void onPopupDismissed() {}
}
