/*
 * Tab strip that, from API level 21 (LOLLIPOP) on, turns off the default strip and paints its own
 * accent-colored bar under the selected tab after the children are drawn. The bar appears only
 * after init has supplied the TabHost and the display density.
 */
package pl.y0.mandelbrotbrowser.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TabHost;
import android.widget.TabWidget;

import pl.y0.mandelbrotbrowser.R;

public class MbTabWidget extends TabWidget {
    private TabHost mTabHost = null;
    private Paint   mPaint = new Paint();
    private float  mDensity;

    public MbTabWidget(Context context) {
        super(context);
    }

    public MbTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MbTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init( Context context, TabHost tabHost, float density ) {
        mTabHost = tabHost;
        mDensity = density;
        mPaint.setColor(context.getResources().getColor(R.color.colorAccent));
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setStripEnabled( false );
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Draw an indicator line under the current tab.
        if( mTabHost != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Each tab gets an equal slice of the width. With width 300, three tabs and tab 1
            // current, the bar spans x 100 to 200 and is 2 * density pixels tall at the bottom.
            float xpos1 = (float) mTabHost.getCurrentTab() * getWidth() / getTabCount();
            float xpos2 = xpos1 + (float) getWidth() / getTabCount();
            canvas.drawRect(xpos1, getHeight() - 2 * mDensity, xpos2, getHeight(), mPaint);
        }
    }

}
