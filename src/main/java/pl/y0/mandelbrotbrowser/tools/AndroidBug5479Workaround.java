package pl.y0.mandelbrotbrowser.tools;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.Locale;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.R;

public abstract class AndroidBug5479Workaround extends BaseActivity {
    private View rootView;
    private FrameLayout.LayoutParams rootViewLayout;
    /**
     * Held in a field so the same listener instance can be removed in onPause.
     */
    private ViewTreeObserver.OnGlobalLayoutListener listener = this::possiblyResizeChildOfContent;
    private ViewTreeObserver viewTreeObserver;
    private Rect contentAreaOfWindowBounds = new Rect();
    private int usableHeightPrevious = 0;

    /* Called when the activity has become visible */
    @Override
    protected void onResume() {
        super.onResume();
        /*
         * IMPORTANT: The root view to resize has to resize all the content in the
         * activity.
         */
        this.rootView = findViewById(R.id.rootViewLayout);
        if (this.rootView == null)
            throw new RuntimeException("No rootViewLayout found.");
        this.rootViewLayout = (FrameLayout.LayoutParams) this.rootView.getLayoutParams();
        // A view tree observer can die when the window is reattached; a dead one must not be used
        // for registering.
        if (this.viewTreeObserver == null || !this.viewTreeObserver.isAlive()) {
            this.viewTreeObserver = this.rootView.getViewTreeObserver();
        }
        // Added on every resume and removed on every pause so only one registration exists while
        // visible.
        this.viewTreeObserver.addOnGlobalLayoutListener(this.listener);
    }

    /* Called when the activity is no longer visible */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.viewTreeObserver.isAlive()) {
            this.viewTreeObserver.removeOnGlobalLayoutListener(this.listener);
        }
    }

    /* Called when the activity is not used anymore */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.rootView = null;
        this.viewTreeObserver = null;
    }

    /* To call when the height of the window in which is the content may change */
    private void possiblyResizeChildOfContent() {
        // Gets the area left visible by the soft keyboard and system bars.
        this.rootView.getWindowVisibleDisplayFrame(this.contentAreaOfWindowBounds);
        int usableHeightNow = this.contentAreaOfWindowBounds.height();
        _log(String.format(Locale.US, "RESIZE %d-->%d (%s)", usableHeightPrevious, usableHeightNow, contentAreaOfWindowBounds.toString()));
        // Acts only on height changes, because relayout itself triggers the global layout listener
        // again and would loop otherwise.
        if (usableHeightNow != this.usableHeightPrevious) {
            // Setting the root height to the visible height makes content shrink above the
            // keyboard.
            this.rootViewLayout.height = usableHeightNow;
            this.rootView.layout(this.contentAreaOfWindowBounds.left, this.contentAreaOfWindowBounds.top, this.contentAreaOfWindowBounds.right, this.contentAreaOfWindowBounds.bottom);
            this.rootView.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
