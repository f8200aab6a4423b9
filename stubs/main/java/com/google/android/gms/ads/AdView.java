// Stand-in for Google Mobile Ads' AdView (banner): no ad network here, so it loads nothing and,
// holding no ad, measures to its minimum size unless the layout gives it an exact one.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * No ad event ever happens, so the listener is not kept.
     */
    public void setAdListener(AdListener adListener) {
    }

    /**
     * Nothing is requested, so no listener callback follows.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoading() {
        return false;
    }

    public void destroy() {
    }
}
