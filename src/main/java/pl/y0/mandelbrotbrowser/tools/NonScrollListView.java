/*
 * List view that reports its full content height instead of scrolling, so an enclosing scrolling
 * container can show every row.
 */
package pl.y0.mandelbrotbrowser.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class NonScrollListView extends ListView {
    public NonScrollListView(Context context) {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with the largest possible height so all items are laid out without scrolling.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
        // Stores the measured height in the layout params so the parent lays the list out at that
        // size, with a floor of 8 pixels.
        getLayoutParams().height = Math.max(8, getMeasuredHeight());
    }
}
