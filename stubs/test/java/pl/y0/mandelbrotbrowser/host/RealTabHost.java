package pl.y0.mandelbrotbrowser.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host adjustment, not app code: Robolectric's own TabHost shadow only records tab specs and adds
 * no tab views, so the app's tab screens (which style each tab's title view) can't open. These
 * empty shadows, registered in robolectric.properties, replace it so that Android's real TabHost
 * and TabSpec code runs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup
{
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}
}
