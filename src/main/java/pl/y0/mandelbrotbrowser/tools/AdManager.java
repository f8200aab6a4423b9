/*
 * Static, process-wide state that decides whether banner and interstitial ads may appear and
 * drives their loading through the Google Mobile Ads SDK. initAds must run first: it reads the
 * premium setting and starts the SDK, and setupAds or disableAdds can then override the two flags.
 * The load listeners keep mAdConnection current, and that flag gates banner visibility and
 * reloads. mInterstitialDisplayTime is shared by both ad kinds: interstitials wait until five
 * minutes after it, and banners stay hidden while it lies in the future.
 */
package pl.y0.mandelbrotbrowser.tools;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Locale;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.settings.Settings;

public class AdManager {

    /**
     * When true, the handler passed to showInterstitialAd is called as soon as the interstitial
     * opens, not after it closes.
     */
    private static final boolean FINISH_CALLING_ACTIVITY_AT_AD_OPEN = true;

    private static final int INTERSTITIAL_MINIMAL_INTERVAL = 5 * 60000;     // 5 min interval between interstitial ads

    public interface OnInterstitialAdClosedHandler{ void onInterstitialAdClosed(); }

    private static boolean mInitialized = false;
    private static boolean mAdConnection = false;
    private static boolean mShowBanner = true;
    private static boolean mShowInterstitial = true;
    /**
     * Set when the class loads, so the first non-forced interstitial can appear only five minutes
     * after the class is first used.
     */
    private static long mInterstitialDisplayTime = System.currentTimeMillis();

    private static InterstitialAd mInterstitialAd = null;
    private static int mScreenOrientation = 0;
    private static OnInterstitialAdClosedHandler mOnInterstitialAdClosedHandler = null;

    /**
     * Pushes the reference time forward. For example, ms = 60000 hides banners for one minute and
     * holds back non-forced interstitials for six.
     */
    public static void delayInterstitials(long ms){
        mInterstitialDisplayTime = System.currentTimeMillis() + ms;
    }

    public static boolean isInitialized(){
        return mInitialized;
    }

    public static boolean hasConnection(){
        return mAdConnection;
    }

    // whether the minimal interval since the last interstitial has not passed yet
    public static boolean interstitialRecentlyShown(){
        return System.currentTimeMillis() - mInterstitialDisplayTime < INTERSTITIAL_MINIMAL_INTERVAL;
    }

    public static long getInterstitialDisplayTime(){
        return mInterstitialDisplayTime;
    }

    /**
     * Only the first call has any effect. Premium users get both ad kinds switched off, and the
     * connected argument only seeds mAdConnection until a load callback updates it.
     */
    public static void initAds(Context context, boolean connected){
        if(!mInitialized){
            mShowInterstitial = mShowBanner = !Settings.premium();
            BaseActivity._log("AdManager.initAds.start " + (connected ? "connected" : "no connection"));
            mAdConnection = connected;
            MobileAds.initialize(context, context.getString(R.string.admob_app_id));
            mInitialized = true;
            BaseActivity._log("AdManager.initAds.stop");
        }
    }

    public static void disableAdds(){
        mShowInterstitial = mShowBanner = false;
    }

    public static void setupAds(boolean banner, boolean interstitial){
        mShowBanner = banner;
        mShowInterstitial = interstitial;
        BaseActivity._log(String.format(Locale.US, "AdManager.setupAds banner=%s interstitial=%s", mShowBanner, mShowInterstitial));
    }

    /**
     * Requires banners to be enabled and the reference time not to lie in the future, so a delay
     * from delayInterstitials also suppresses banners.
     */
    public static boolean canShowBanner(){
        boolean show = false;
        long currentTime = System.currentTimeMillis();
        if(mShowBanner)
            if(mInterstitialDisplayTime <= currentTime)
                show = true;
        BaseActivity._log(String.format(Locale.US, "AdManager.canShowBanner = %s (interstitial - current =%d", show, mInterstitialDisplayTime - currentTime));
        return show;
    }

    /**
     * The load is requested only when banners are allowed. setBannerVisibility then applies the
     * current state, and the listener later shows or hides the view and records whether the load
     * succeeded.
     */
    public static void initBanner(AdView banner){
        if(canShowBanner()) {
            BaseActivity._log("AdManager.initBanner");
            banner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    BaseActivity._log("Banner.onAdLoaded " + banner.getHeight());
                    banner.setVisibility(View.VISIBLE);
                    mAdConnection = true;
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    BaseActivity._log("Banner.onAdFailedToLoad");
                    banner.setVisibility(View.GONE);
                    banner.setMinimumHeight(0);
                    mAdConnection = false;
                }
            });
            banner.loadAd(new AdRequest.Builder().build());
        }
        setBannerVisibility(banner);
    }

    public static void reinitBanner(AdView banner){
        // Reloads only while mAdConnection is true, the banner is hidden and no load is in flight,
        // so repeated calls do not stack requests.
        if(mAdConnection && canShowBanner()) {
            if(banner.getVisibility() == View.GONE && !banner.isLoading()) {
                BaseActivity._log("AdManager.reinitBanner");
                banner.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    public static void setBannerVisibility(AdView banner){
        if(canShowBanner() && mAdConnection){
            banner.setVisibility(View.VISIBLE);
        }
        else{
            banner.setVisibility(View.GONE);
            banner.setMinimumHeight(0);
        }
    }

    /**
     * Builds the single shared interstitial once and remembers the orientation it was created in;
     * later calls do nothing while an instance exists.
     */
    public static void initInterstitialAd(Context context){
        if(mShowInterstitial)
            if(mInterstitialAd == null) {
                mScreenOrientation = context.getResources().getConfiguration().orientation;
                mInterstitialAd = new InterstitialAd(context);
                mInterstitialAd.setAdUnitId(context.getString(R.string.admob_interstitial_id));
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mAdConnection = true;
                        BaseActivity._log("Interstitial.onAdLoaded");
                    }
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        mAdConnection = false;
                    }
                    @Override
                    public void onAdOpened() {
                        // The stored handler runs at open time, so the caller moves on while the
                        // ad covers the screen.
                        if(FINISH_CALLING_ACTIVITY_AT_AD_OPEN)
                            if(mOnInterstitialAdClosedHandler != null)
                                mOnInterstitialAdClosedHandler.onInterstitialAdClosed();
                    }
                    @Override
                    public void onAdClosed() {
                        // Each closed ad immediately requests the next one.
                        loadInterstitialAd();
                    }
                });
                loadInterstitialAd();
            }
    }

    /**
     * A changed orientation discards the old instance and builds a new one for the current
     * orientation; the same orientation leaves it untouched.
     */
    public static void reinitInterstitialAd(Context context){
        if(mShowInterstitial)
            if(context.getResources().getConfiguration().orientation != mScreenOrientation){
                mInterstitialAd = null;
                initInterstitialAd(context);
            }
    }

    /**
     * Assumes mInterstitialAd already exists; it is called only from initInterstitialAd and from
     * that instance's close listener.
     */
    private static void loadInterstitialAd(){
        if(mShowInterstitial)
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static boolean isInterstitialReady(){
        if(mShowInterstitial)
            if(mInterstitialAd != null)
                 return mInterstitialAd.isLoaded();
        return false;
    }

    /**
     * When no ad is shown, onClose is called at once, so callers can always rely on the handler to
     * continue their flow.
     */
    private static void showInterstitialAd(OnInterstitialAdClosedHandler onClose, boolean force){
        boolean shown = false;
        if(mShowInterstitial)
            if(mInterstitialAd != null)
                if(mInterstitialAd.isLoaded()) {
                    final long INTERSTITIAL_RANDOM_PEEK_TIME = 100;     // msec for random value
                    long currentTime = System.currentTimeMillis();
                    long timePassed = currentTime - mInterstitialDisplayTime;
                    long modulo = currentTime % INTERSTITIAL_RANDOM_PEEK_TIME;
                    // Yields 0 before the five-minute mark and 100 after it. Since modulo lies in
                    // 0..99, a non-forced ad shows exactly when five minutes have passed:
                    // timePassed 200000 gives 0 and no ad, while 300000 gives 100 and an ad.
                    float intervalPercentage = (timePassed < 0)
                            ? 0
                            : (timePassed >= INTERSTITIAL_MINIMAL_INTERVAL)
                                ? INTERSTITIAL_RANDOM_PEEK_TIME
                                : timePassed * 0;
                    if((modulo < intervalPercentage) || force) {
                        // Starts a new five-minute gap before the next non-forced ad.
                        mInterstitialDisplayTime = currentTime;
                        mOnInterstitialAdClosedHandler = onClose;
                        mInterstitialAd.show();
                        shown = true;
                    }
                }
        if(!shown)
            if(onClose != null)
                onClose.onInterstitialAdClosed();
    }

    public static void showInterstitialAd(OnInterstitialAdClosedHandler onClose){
        showInterstitialAd(onClose, false);
    }

    /**
     * Skips the timing check but still needs interstitials enabled and an ad loaded; otherwise
     * onClose runs at once.
     */
    public static void forceInterstitialAd(OnInterstitialAdClosedHandler onClose){
        showInterstitialAd(onClose, true);
    }

}
