/*
 * Base activity for the browser screens that, when app initialization has not happened yet, opens
 * LoadingActivity and closes the whole task; otherwise it records the real and current screen
 * sizes. Each resume applies fullscreen flags and hides ads when premium is on. It also registers
 * the activity as the premium listener until pause. Banner setup waits for the first layout pass,
 * and only an initialized banner is reinitialized or destroyed later. Toasts go through one static
 * field, so a new message cancels whichever one is showing, even from another activity.
 */
package pl.y0.mandelbrotbrowser;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;

import pl.y0.mandelbrotbrowser.settings.PremiumManager;
import pl.y0.mandelbrotbrowser.settings.Settings;
import pl.y0.mandelbrotbrowser.tools.AdManager;

/*
 * BaseActivity is basic class for all main browser activities in application
 */
public abstract class BaseActivity extends AppCompatActivity  {

    static public final int DOUBLE_TAP_TIME = 500;

    /**
     * Chooses in initAds whether only the interstitial is prepared or the layout's adView banner
     * as well.
     */
    public enum AdsType {
        INTERSTITIAL_ONLY,
        BANNER_AND_INTERSTITIAL
    }

    static private final int WRITE_STORAGE_PERMISSION_REQUEST_CODE = 1;

    private AdView mBanner = null;
    private boolean mBannerInitialized = false;
    /**
     * Static, so it is shared by every instance and by the static helpers below; it is the only
     * handle used to cancel a previous message.
     */
    private static Toast mToast = null;
    /**
     * Holds the action until onRequestPermissionsResult; each call overwrites it, so only the
     * latest pending action can run.
     */
    private Runnable mOnWriteStoragePermissionGrantedRunnable;
    /**
     * Set when onCreate redirected to LoadingActivity, in which case the screen-size fields below
     * were never filled in.
     */
    protected boolean mAffinityFinishedOnCreate = false;

    /**
     * Starts true to match a window without FLAG_KEEP_SCREEN_ON; true means the screen may turn
     * off.
     */
    private boolean mScreenLockEnabled = true;

    public void setScreenLockEnabled(boolean locked)
    {
        // Returning early keeps the window flag from being added or cleared again when the state
        // is unchanged.
        if (locked == mScreenLockEnabled)
            return;
        mScreenLockEnabled = locked;
        Window window = this.getWindow();
        if (locked)
            window.clearFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            window.addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public int mOrientation;
    public float mDensity; //global scale factor
    public int mPxWidth, mPxHeight; //both in pixels
    /**
     * Sizes in dp are pixels divided by density, e.g. 1080 px at density 2.625 gives about 411 dp;
     * the Size field is the smaller side.
     */
    public float mDpWidth, mDpHeight, mDpSize; //current screen size in dps
    public float mRealDpWidth, mRealDpHeight, mRealDpSize; //real screen size in dps

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!LoadingActivity.isMandelBrowserInitialized())
        {
            Intent loadingActivityIntent = new Intent(this, LoadingActivity.class);
            startActivity (loadingActivityIntent);
            // finishAffinity closes this activity and those below it in the task, leaving
            // LoadingActivity to run alone.
            finishAffinity();
            mAffinityFinishedOnCreate = true;
        }
        else
        {
            //calculations

            //real screen size
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager)getApplicationContext().getSystemService(WINDOW_SERVICE);
            // Real metrics cover the full physical display, while the resource metrics below can
            // be smaller, so the two sets of sizes are kept apart.
            windowManager.getDefaultDisplay().getRealMetrics(dm);
            mDensity = dm.density;
            mRealDpWidth = dm.widthPixels / mDensity;
            mRealDpHeight = dm.heightPixels / mDensity;
            mRealDpSize = Math.min(mRealDpWidth, mRealDpHeight);

            //current screen size
            dm = getResources().getDisplayMetrics();
            mPxWidth = dm.widthPixels;
            mPxHeight = dm.heightPixels;
            mDensity = dm.density;
            mDpWidth = mPxWidth / mDensity;
            mDpHeight = mPxHeight / mDensity;
            mDpSize = Math.min(mDpWidth, mDpHeight);
            mOrientation = getResources().getConfiguration().orientation;

            // Cancels a message left over from an earlier activity so it does not stay over the
            // new screen.
            if (mToast != null) {
                mToast.cancel();
                mToast = null;
            }


        }
    }

    static public void _log (String msg)
    {
    }

    public void initAds (AdsType adsType)
    {
        // The interstitial is reinitialized for both ad types; only the banner depends on the
        // type.
        AdManager.reinitInterstitialAd(this);
        if (adsType==AdsType.BANNER_AND_INTERSTITIAL) {
            mBanner = findViewById(R.id.adView);

            AdManager.setBannerVisibility(mBanner);

            if (AdManager.hasConnection() && AdManager.canShowBanner()) {
                // The banner's height is known only after layout, so init waits for the first
                // global layout, and the listener removes itself so it runs once.
                mBanner.getViewTreeObserver().addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mBanner.getViewTreeObserver().removeOnGlobalLayoutListener (this);

                        int bannerHeight = mBanner.getHeight();
                        _log("initBanner " + bannerHeight);
                        AdManager.initBanner(mBanner);
                        // Keeps the view at least as tall as it measured before the ad was loaded
                        // into it.
                        mBanner.setMinimumHeight(bannerHeight);
                        // This flag gates reinitBanner in onResume and destroy in onDestroy, so a
                        // banner that never reached init is never touched.
                        mBannerInitialized = true;
                    }
                });
            }
        }
    }

    public boolean isBannerVisible()
    {
        return mBanner != null && mBanner.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onResume() {
        super.onResume();
        _log("BaseActivity.onResume " + this);
        PremiumManager.prepare(this);
        // Set again on every resume, so the layout extends behind the status bar each time the
        // activity returns.
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);


        // Checked after PremiumManager.prepare, so the premium state is read after this resume's
        // preparation.
        if (Settings.premium()) {
            AdManager.disableAdds();
            if (mBanner != null)
                mBanner.setVisibility(View.GONE);
            showPremiumEnabledInfo();
        }
        else
        {
            if (mBannerInitialized)
                AdManager.reinitBanner(mBanner);
        }

        // Paired with the null in onPause, so only the resumed activity receives onPremiumEnabled.
        PremiumManager.setOnPremiumEnabledListenerActivity(this);
    }

    @Override
    protected void onPause() {
        _log("BaseActivity.onPause " + this);
        super.onPause();
        PremiumManager.setOnPremiumEnabledListenerActivity(null);
    }

    @Override
    protected void onDestroy() {
        if (mBannerInitialized)
            mBanner.destroy();
        super.onDestroy();
    }

    public void onPremiumEnabled() {
        _log("PURCHASE.ACTIVITY.onPremiumEnabled");
        if (mBanner != null)
            mBanner.setVisibility(View.GONE);

        showPremiumEnabledInfo();
    }

    protected void showPremiumEnabledInfo()
    {
        // The info appears only when premium is active and a purchase was requested.
        if (Settings.premium() && PremiumManager.wasPremiumRequested())
            PremiumManager.showPremiumEnabledInfo(this);
    }

    public void checkWriteStoragePermissionAndRun (Runnable onGranted)
    {
        mOnWriteStoragePermissionGrantedRunnable = onGranted;
        // On Android 10 and later the action runs without requesting WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            mOnWriteStoragePermissionGrantedRunnable.run();
        else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, WRITE_STORAGE_PERMISSION_REQUEST_CODE);
        else
            mOnWriteStoragePermissionGrantedRunnable.run();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == WRITE_STORAGE_PERMISSION_REQUEST_CODE) {
            // An empty result array counts as denied; on denial nothing runs and no message is
            // shown.
            boolean permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (permissionGranted)
                mOnWriteStoragePermissionGrantedRunnable.run();
        }
    }

    public void displayMessage (CharSequence message)
    {
        doDisplayMessage (message, Toast.LENGTH_SHORT, false);
    }
    public void displayMessageLong (CharSequence message)
    {
        doDisplayMessage (message, Toast.LENGTH_LONG, false);
    }
    public void forceDisplayMessage (CharSequence message, boolean isLong)
    {
        doDisplayMessage (message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, true);
    }

    private void doDisplayMessage (CharSequence message, int duration, boolean force)
    {
        // With messages disabled in settings, only forceDisplayMessage still shows a toast.
        if (Settings.messagesEnabled || force)
        {
            if (mToast != null)
                mToast.cancel();

            // The toast is centered instead of using its default position.
            mToast = Toast.makeText (this, message, duration);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
        }
    }

    /**
     * Shows the toast regardless of the messages setting and can be used with any Context, without
     * an activity instance.
     */
    public static void forceDisplayMessageLong (Context context, CharSequence message)
    {
        if (mToast != null)
            mToast.cancel();
        mToast = Toast.makeText (context, message, Toast.LENGTH_LONG);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public static void forceDisplayMessageShort (Context context, CharSequence message)
    {
        if (mToast != null)
            mToast.cancel();
        mToast = Toast.makeText (context, message, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public static void dismissMessage()
    {
        if (mToast != null) {
            mToast.cancel();
            // Clearing the field lets later cancel calls skip a toast that is already gone.
            mToast = null;
        }
    }
}
