/*
 * Holds the app's preferences as static fields read from the default SharedPreferences. At start
 * readSettings fills every field. validateResolution then resets the resolution to 100% after a
 * run that did not finish and clamps the custom size to the limit set by premium and the screen.
 * Setters write with apply() and, except setBooleanSetting, update the field at once while the
 * disk write completes later. The private fields are read through getters and set only in this
 * class.
 */
package pl.y0.mandelbrotbrowser.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.browser.Browser;
import pl.y0.mandelbrotbrowser.location.RandomizeLocation;
import pl.y0.mandelbrotbrowser.location.fractal.Fractal;

/**
 * In-memory copy of the stored preferences. readSettings loads every value from the default shared
 * preferences; each setter writes its preference and updates the copy at once.
 */
public class Settings
{
    /**
     * Stored by constant name and restored with valueOf, so renaming a constant makes a stored
     * value throw IllegalArgumentException.
     */
    public enum ShowGrid
    {
        NO,
        NAVIGATION,
        ALWAYS
    }

    /**
     * Chosen in readSettings by comparing the stored string with four string resources; any other
     * value gives LONGER_EDGE.
     */
    public enum ScrollbarsPosition
    {
        VERTICAL,
        HORIZONTAL,
        LONGER_EDGE,
        SHORTER_EDGE
    }

    /**
     * Set by LoadingActivity when the previous Browser run did not stop normally. validateResolution
     * then puts the resolution back to 100% and clears it.
     */
    public static boolean forceSetResolution100 = false;

    /**
     * Custom picture size in pixels, parsed from the stored custom-resolution string and then
     * clamped by validateResolution.
     */
    public static int customWidth;
    public static int customHeight;
    /**
     * True when the custom resolution is in use and its longer side exceeds the longer screen edge.
     */
    public static boolean customHighResolution;
    public static boolean supersampling;
    public static int iterationLimit = 1000;
    public static boolean autoZoomHideControls;
    public static boolean autoZoomOnLongpress;
    public static boolean backButtonNavigates = true;
    public static boolean hidePreviewOKButton;
    public static boolean legacyFreeContent;
    public static boolean messagesEnabled = true;
    public static boolean resetCoordinatesOnFractalParameterChange = true;
    public static boolean smartScrollBarSwitching = true;
    public static long installTime;
    /**
     * -1 is what readSettings gives when the key was never written.
     */
    public static long nextAskForPremiumTime = -1;
    public static long nextAskForRateTime = -1;
    public static long nextAskForUpdateTime = -1;
    /**
     * Kept as the int that RandomizeLocation.Config converts to and from; readSettings and
     * setRandomizeConfig both use that int form.
     */
    public static RandomizeLocation.Config randomizeConfig =
            RandomizeLocation.Config.fromInt(RandomizeLocation.Config.getDefaultIntValue());
    public static ShowGrid showGrid = ShowGrid.NO;

    private static boolean mPremium;
    private static boolean mAdvancedFeaturesEnabled;
    private static boolean mAutoAdjustPalette = true;
    private static boolean mAutoTracking;
    private static boolean mDisplayAimSight = true;
    private static boolean mInteriorStabilization = true;
    private static boolean mLeftHandedLayout;
    private static boolean mShowCoordinates;
    private static boolean mShowStatusBar;
    private static boolean mUseExtProjection;
    private static boolean mUseIntProjection = true;
    private static boolean mZoomInTouchToCenter;
    /** Divisor of the screen size, or -1 for the custom resolution. */
    private static int mResolution = 1;
    private static ScrollbarsPosition mScrollbarsPosition = ScrollbarsPosition.LONGER_EDGE;
    private static long mAutoHideControlsTime = 30000;
    private static float mRealTimeZoomSpeed = 0.0005f;

    public static boolean premium()
    {
        return mPremium;
    }

    public static boolean advancedFeaturesEnabled()
    {
        return mAdvancedFeaturesEnabled;
    }

    public static boolean autoAdjustPalette()
    {
        return mAutoAdjustPalette;
    }

    public static boolean autoTracking()
    {
        return mAutoTracking;
    }

    public static boolean displayAimSight()
    {
        return mDisplayAimSight;
    }

    public static boolean interiorStabilization()
    {
        return mInteriorStabilization;
    }

    public static boolean leftHandedLayout()
    {
        return mLeftHandedLayout;
    }

    public static boolean showCoordinates()
    {
        return mShowCoordinates;
    }

    public static boolean showStatusBar()
    {
        return mShowStatusBar;
    }

    public static boolean useExtProjection()
    {
        return mUseExtProjection;
    }

    public static boolean useIntProjection()
    {
        return mUseIntProjection;
    }

    public static boolean zoomInTouchToCenter()
    {
        return mZoomInTouchToCenter;
    }

    public static int resolution()
    {
        return mResolution;
    }

    public static ScrollbarsPosition scrollbarsPosition()
    {
        return mScrollbarsPosition;
    }

    /** Idle time in ms before the controls hide; 0 or less never hides them. */
    public static long getAutoHideControlsTime()
    {
        return mAutoHideControlsTime;
    }

    /** Relative zoom change per ms of real-time zooming. */
    public static float getRealTimeZoomSpeed()
    {
        return mRealTimeZoomSpeed;
    }

    /**
     * The video creator needs Android 6.0 (API 23) or later.
     */
    public static boolean isVideoSupported()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private static SharedPreferences getPreferences(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Reads every setting. Keys that were never written get the same defaults that
     * SettingsActivity's restore-defaults writes.
     */
    public static void readSettings(Context context)
    {
        final SharedPreferences preferences = getPreferences(context);

        // mPremium is read first because the supersampling value below depends on it.
        mPremium = preferences.getBoolean(context.getString(R.string.pref_premium), false);
        legacyFreeContent = preferences.getBoolean(context.getString(R.string.pref_legacy_free_content), false);
        installTime = preferences.getLong(context.getString(R.string.pref_install_time), 0);
        nextAskForPremiumTime = preferences.getLong(context.getString(R.string.pref_next_ask_for_premium_time), -1);
        nextAskForRateTime = preferences.getLong(context.getString(R.string.pref_next_ask_for_rate_time), -1);
        nextAskForUpdateTime = preferences.getLong(context.getString(R.string.pref_next_ask_for_update_time), -1);

        mAdvancedFeaturesEnabled = preferences.getBoolean(context.getString(R.string.pref_enable_advanced), false);

        final String resolution = preferences.getString(context.getString(R.string.pref_resolution), context.getString(R.string.resolution_1));
        // The resolution is stored as a string: the custom marker gives -1, and any other value
        // must parse as an int, or readSettings throws NumberFormatException.
        mResolution = resolution.equals(context.getString(R.string.resolution_custom)) ? -1 : Integer.parseInt(resolution);
        final int[] customResolution = CustomResolutionPreference.parse(context,
                preferences.getString(context.getString(R.string.pref_custom_resolution), ""));
        customWidth = customResolution[0];
        customHeight = customResolution[1];
        // Must run after mResolution and the custom size are set, since it reads both;
        // validateResolution runs it again after clamping.
        updateCustomHighResolution(context);
        // Supersampling is a premium feature: the stored choice counts only with premium.
        supersampling = mPremium && preferences.getBoolean(context.getString(R.string.pref_supersampling), false);
        // Stored as a string, so a non-numeric value throws NumberFormatException; the auto-hide
        // time and the zoom speed below are parsed the same way.
        iterationLimit = Integer.parseInt(preferences.getString(context.getString(R.string.pref_iteration_limit),
                context.getString(R.string.iteration_limit_1000)));
        mUseIntProjection = preferences.getBoolean(context.getString(R.string.pref_use_int_projection), true);
        mUseExtProjection = preferences.getBoolean(context.getString(R.string.pref_use_ext_projection), false);

        mLeftHandedLayout = preferences.getBoolean(context.getString(R.string.pref_left_handed), false);
        final String scrollbars = preferences.getString(context.getString(R.string.pref_scrollbars_position),
                context.getString(R.string.scrollbars_longer_edge));
        if (scrollbars.equals(context.getString(R.string.scrollbars_vertical)))
        {
            mScrollbarsPosition = ScrollbarsPosition.VERTICAL;
        }
        else if (scrollbars.equals(context.getString(R.string.scrollbars_horizontal_top)))
        {
            mScrollbarsPosition = ScrollbarsPosition.HORIZONTAL;
        }
        else if (scrollbars.equals(context.getString(R.string.scrollbars_shorter_edge)))
        {
            mScrollbarsPosition = ScrollbarsPosition.SHORTER_EDGE;
        }
        else
        {
            mScrollbarsPosition = ScrollbarsPosition.LONGER_EDGE;
        }
        mShowStatusBar = preferences.getBoolean(context.getString(R.string.pref_show_status_bar), false);
        mShowCoordinates = preferences.getBoolean(context.getString(R.string.pref_show_coordinates), false);
        showGrid = ShowGrid.valueOf(preferences.getString(context.getString(R.string.pref_show_grid),
                context.getString(R.string.show_grid_no)));
        mAutoHideControlsTime = Long.parseLong(preferences.getString(context.getString(R.string.pref_auto_hide_controls),
                context.getString(R.string.auto_hide_30s)));
        // The preference holds the negation: true there means that messages are off.
        messagesEnabled = !preferences.getBoolean(context.getString(R.string.pref_disable_messages), false);
        hidePreviewOKButton = preferences.getBoolean(context.getString(R.string.pref_hide_preview_ok), false);

        mRealTimeZoomSpeed = Float.parseFloat(preferences.getString(context.getString(R.string.pref_real_time_zoom_speed),
                context.getString(R.string.zoom_slow)));
        mAutoTracking = preferences.getBoolean(context.getString(R.string.pref_auto_tracking), false);
        mZoomInTouchToCenter = preferences.getBoolean(context.getString(R.string.pref_zoom_in_touch_to_center), false);
        mDisplayAimSight = preferences.getBoolean(context.getString(R.string.pref_aim_sight), true);
        autoZoomHideControls = preferences.getBoolean(context.getString(R.string.pref_auto_zoom_hide_controls), false);
        autoZoomOnLongpress = preferences.getBoolean(context.getString(R.string.pref_auto_zoom_on_longpress), false);
        backButtonNavigates = preferences.getBoolean(context.getString(R.string.pref_back_button), true);

        mAutoAdjustPalette = preferences.getBoolean(context.getString(R.string.pref_adjust_palette), true);
        mInteriorStabilization = preferences.getBoolean(context.getString(R.string.pref_interior_stabilization), true);
        resetCoordinatesOnFractalParameterChange = preferences.getBoolean(context.getString(R.string.pref_reset_coordinates), true);
        smartScrollBarSwitching = preferences.getBoolean(context.getString(R.string.pref_smart_scrollbar_switching), true);

        randomizeConfig = RandomizeLocation.Config.fromInt(preferences.getInt(context.getString(R.string.pref_randomize_setup),
                RandomizeLocation.Config.getDefaultIntValue()));
    }

    /**
     * Runs after readSettings at start. After a start that did not finish the resolution goes back
     * to 100%; the custom size is kept inside the range ResolutionPopupWindow accepts, which
     * depends on premium and on the screen.
     */
    public static void validateResolution(Context context)
    {
        if (forceSetResolution100)
        {
            // The flag is cleared even when the resolution is already 100%; the reset message is
            // requested only when the resolution actually changes.
            forceSetResolution100 = false;
            if (mResolution != 1)
            {
                setResolution100(context);
                Browser.displayResolutionResetMessage = true;
            }
        }

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int maxScreenEdgePixels = Math.max(metrics.widthPixels, metrics.heightPixels);
        // The cap without premium is the longer screen edge, but no more than MAX_PICTURE_SIZE.
        // With premium before Android 7.0 it is the larger of the screen edge and
        // LEGACY_MAX_PICTURE_SIZE, and from 7.0 on it is MAX_PICTURE_SIZE.
        int maxRes = Fractal.MAX_PICTURE_SIZE;
        if (!mPremium)
        {
            maxRes = Math.min(maxRes, maxScreenEdgePixels);
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            maxRes = Math.max(maxScreenEdgePixels, Fractal.LEGACY_MAX_PICTURE_SIZE);
        }
        // Each side is raised to MIN_CUSTOM_SIZE and then capped, so the cap wins if it is below
        // the minimum. For example, without premium on a 1080×1920 screen a stored width of 4000
        // becomes 1920, provided MAX_PICTURE_SIZE is at least 1920.
        final int width = Math.min(maxRes, Math.max(Fractal.MIN_CUSTOM_SIZE, customWidth));
        final int height = Math.min(maxRes, Math.max(Fractal.MIN_CUSTOM_SIZE, customHeight));
        // The preference is written back only when clamping changed a side.
        if (width != customWidth || height != customHeight)
        {
            customWidth = width;
            customHeight = height;
            getPreferences(context).edit()
                    .putString(context.getString(R.string.pref_custom_resolution), CustomResolutionPreference.unparse(width, height))
                    .apply();
        }
        // Recomputed because the reset or the clamping above may change its result.
        updateCustomHighResolution(context);
    }

    private static void updateCustomHighResolution(Context context)
    {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, a custom 2400×1200 on a 1080×1920 screen gives 2400 > 1920, so this is true
        // while the custom resolution is selected; any divisor resolution gives false.
        customHighResolution = mResolution == -1
                && Math.max(customWidth, customHeight) > Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    public static void setResolution100(Context context)
    {
        getPreferences(context).edit()
                .putString(context.getString(R.string.pref_resolution), context.getString(R.string.resolution_1))
                .apply();
        mResolution = 1;
        // The custom size is no longer in use, so the flag is false.
        customHighResolution = false;
    }

    public static void setAdvancedFeaturesEnabled(Context context)
    {
        setBooleanSetting(context, R.string.pref_enable_advanced, true);
        // No method here disables the feature; the field returns to false only when readSettings
        // reads false.
        mAdvancedFeaturesEnabled = true;
    }

    public static void setAutoTracking(Context context, boolean autoTracking)
    {
        setBooleanSetting(context, R.string.pref_auto_tracking, autoTracking);
        mAutoTracking = autoTracking;
    }

    public static void setBooleanSetting(Context context, int resId, boolean value)
    {
        // Writes only the preference and updates no field that mirrors the key, so the caller has
        // to update that field itself.
        getPreferences(context).edit().putBoolean(context.getString(resId), value).apply();
    }

    private static void setLongSetting(Context context, int resId, long value)
    {
        getPreferences(context).edit().putLong(context.getString(resId), value).apply();
    }

    public static void setNextAskForRateTime(Context context, long time)
    {
        setLongSetting(context, R.string.pref_next_ask_for_rate_time, time);
        nextAskForRateTime = time;
    }

    public static void setNextAskForUpdateTime(Context context, long time)
    {
        setLongSetting(context, R.string.pref_next_ask_for_update_time, time);
        nextAskForUpdateTime = time;
    }

    public static void setNextAskForPremiumTime(Context context, long time)
    {
        setLongSetting(context, R.string.pref_next_ask_for_premium_time, time);
        nextAskForPremiumTime = time;
    }

    public static void setRandomizeConfig(Context context, RandomizeLocation.Config config)
    {
        // Stored through getIntValue, the form that readSettings passes to Config.fromInt.
        getPreferences(context).edit().putInt(context.getString(R.string.pref_randomize_setup), config.getIntValue()).apply();
        randomizeConfig = config;
    }

    /**
     * Stores the premium state. Supersampling follows it, since its stored choice counts only with
     * premium.
     */
    public static void enablePremium(Context context, boolean enable)
    {
        setBooleanSetting(context, R.string.pref_premium, enable);
        // The custom-size cap depends on mPremium, but only validateResolution recomputes it.
        mPremium = enable;
        // Reading the stored choice back means that turning premium on restores an earlier
        // supersampling choice, and turning it off leaves the stored value in place.
        supersampling = enable && getPreferences(context).getBoolean(context.getString(R.string.pref_supersampling), false);
    }
}
