/*
 * Shows a loading screen while the app's global managers are set up on a background thread, then
 * opens the Browser activity. onCreate compares the stored version id with 116 to tell first run,
 * update and normal start apart. It also prepares the welcome text, an optional what's-new panel
 * and a TimeAnimator. onResume starts doInitMandelBrowser once; it runs the init steps in a fixed
 * order and reports progress, weighted per step, through startStep, finishStep and
 * setStepProgress. Static flags record whether init has finished or is running, so a recreated
 * activity neither repeats nor duplicates it.
 */
package pl.y0.mandelbrotbrowser;

import android.animation.TimeAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.y0.mandelbrotbrowser.browser.Browser;
import pl.y0.mandelbrotbrowser.browser.PinchMode;
import pl.y0.mandelbrotbrowser.compute.RsManager;
import pl.y0.mandelbrotbrowser.image.ImageFactory;
import pl.y0.mandelbrotbrowser.location.BuiltInLocations;
import pl.y0.mandelbrotbrowser.location.LocationManager;
import pl.y0.mandelbrotbrowser.location.RandomizeLocation;
import pl.y0.mandelbrotbrowser.location.fractal.FractalManager;
import pl.y0.mandelbrotbrowser.location.paintmode.PaintModeManager;
import pl.y0.mandelbrotbrowser.location.palette.PaletteManager;
import pl.y0.mandelbrotbrowser.settings.AskManager;
import pl.y0.mandelbrotbrowser.settings.CustomResolutionPreference;
import pl.y0.mandelbrotbrowser.settings.PremiumManager;
import pl.y0.mandelbrotbrowser.settings.Settings;
import pl.y0.mandelbrotbrowser.settings.Version;
import pl.y0.mandelbrotbrowser.storage.DbManager;
import pl.y0.mandelbrotbrowser.tools.AdManager;
import pl.y0.mandelbrotbrowser.tools.DialogBuilder;
import pl.y0.mandelbrotbrowser.tools.ProgressBar;

public class LoadingActivity extends AppCompatActivity
{
    /**
     * True from a first run detected in onCreate until doInitMandelBrowser completes.
     */
    public static boolean firstRunOngoingInstallation;
    /**
     * Version id stored before this run: -1 on first run, the stored VERSION_ID on update, or the
     * saved PREVIOUS_VERSION_ID on a normal start. onFirstRunOrUpdate reads this static, not the
     * local of the same name in onCreate.
     */
    public static int previousVersionId = -1;
    /**
     * On update this is previousVersionId when Version.newLocationsFromVersion accepts it,
     * otherwise the value saved at an earlier update.
     */
    public static int previousExamplesVersionId = -1;

    private static final String PREVIOUS_VERSION_ID_KEY = "PREVIOUS_VERSION_ID";
    private static final String PREVIOUS_EXAMPLES_VERSION_ID_KEY = "PREVIOUS_EXAMPLES_VERSION_ID";

    private static final String VERSION_ID_KEY = "VERSION_ID";
    private SharedPreferences mPref;

    /**
     * Static, so they outlive this activity instance. onResume uses the first to jump straight to
     * Browser and the second to avoid starting a second init thread when the activity is
     * recreated.
     */
    private static boolean mIsMandelBrowserInitialized;
    /**
     * Cleared only in finalizeInitMandelBrowser.
     */
    private static boolean mInitInProgress;
    /**
     * True on first run and on update; it enables migration and keeps the MIGRATION weight in the
     * progress total.
     */
    private boolean mFirstRunOrUpdate = false;
    /**
     * True only on update; it shows the what's-new panel and delays finalizing until the button is
     * pressed.
     */
    private boolean mUpdate = false;

    private TextView mWhatsNewTextView;
    private TextView mWelcomeTextView;
    private Button mGotItButton;
    private String mWelcomeText;

    /**
     * These two gate finalizeInitMandelBrowser: whichever of the button press and the end of init
     * comes second triggers it.
     */
    private boolean mWhatsNewDismissed = false;
    private boolean mInitFinished = false;

    public static boolean isMandelBrowserInitialized()
    {
        return mIsMandelBrowserInitialized;
    }

    /**
     * Makes the next onResume run full initialization again instead of jumping to Browser.
     */
    public static void setNotInitialized()
    {
        mIsMandelBrowserInitialized = false;
    }

    private ProgressBar mProgressBar;
    private long mLastProgressUpdateTime;
    /**
     * Starts at a step other than RENDERSCRIPT, so the animator does nothing until
     * startStep(RENDERSCRIPT) runs.
     */
    private InitStep mCurrentStep = InitStep.MIGRATION;
    /**
     * Fraction from 0 to 1 of mCurrentStep's weight that setStepProgress has already added to
     * mLogicalTime.
     */
    private double mCurrentStepProgress;
    private long mCurrentStepStartTime;
    private TimeAnimator mAnimator;
    /**
     * Estimated RenderScript compile time in seconds. The animator adds elapsed seconds to the
     * same counters that hold the step weights.
     */
    public static final double RENDERSCRIPT_COMPILE_TIME = 60;
    /**
     * The bar shows mLogicalTime / mTotalLogicalTime. The total starts at the sum of all step
     * weights, 4.1, and doInitMandelBrowser and the animator adjust it.
     */
    private double mLogicalTime = 0, mTotalLogicalTime = InitStep.totalLogicalTime;
    /**
     * Set once the RenderScript step has run for over a second, which switches the animator to its
     * long-compile estimate.
     */
    private boolean mRenderScriptNotCompiled = false;
    private boolean mCacheCleared = false;

    /**
     * Also counts as a progress update, so the animator's first tick in a new step waits half a
     * second.
     */
    void startStep(InitStep step) { mCurrentStep = step; mCurrentStepProgress = 0; mLastProgressUpdateTime = mCurrentStepStartTime = System.currentTimeMillis(); }
    /**
     * Adds the step's full weight, pushes the bar at once without the 250 ms throttle, and logs
     * the step name.
     */
    void finishStep(InitStep step)
    {
        mCurrentStep = step;
        mLogicalTime += step.logicalTime;
        updateProgress();
        BaseActivity._log("INIT." + step.toString());
    }

    /**
     * Adds only the change in weighted progress: IMAGES (weight 1.0) going from 0.3 to 0.5 adds
     * 0.2, and a new step restarts from 0. The bar redraws at most every 250 ms, but every change
     * still reaches mLogicalTime.
     */
    public void setStepProgress(InitStep step, double progress)
    {
        if (mCurrentStep != step) { mCurrentStep = step; mCurrentStepProgress = 0; }
        mLogicalTime += step.logicalTime * (progress - mCurrentStepProgress);
        mCurrentStepProgress = progress;
        if (System.currentTimeMillis() > mLastProgressUpdateTime + 250) { updateProgress(); }
    }

    /**
     * Called from the init thread as well, so the bar is set through runOnUiThread. The timestamp
     * is set immediately, which drives the throttles in setStepProgress and the animator.
     */
    private void updateProgress()
    {
        mLastProgressUpdateTime = System.currentTimeMillis();
        runOnUiThread(() ->
        {
            mProgressBar.setProgress((float) (mLogicalTime / mTotalLogicalTime));
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        BaseActivity._log("LoadingActivity.onCreate" + (isMandelBrowserInitialized() ? " Core initialized" : ""));
        setContentView(R.layout.loading);
        mProgressBar = findViewById(R.id.progressBar);
        mProgressBar.init(Color.argb(160, 0, 0, 0), Color.argb(255, 255, 255, 255));
        // Keeping the screen on and locking the orientation means a rotation does not recreate the
        // activity during init.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        mWhatsNewTextView = findViewById(R.id.whatsNewText);
        mGotItButton = findViewById(R.id.gotItButton);
        mWelcomeTextView = findViewById(R.id.welcomeText);

        mPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        // This local shadows the static field; each branch below assigns the static explicitly.
        int previousVersionId = mPref.getInt(VERSION_ID_KEY, -1);
        // A stored DEFAULT string with no version id counts as version 1, which onFirstRunOrUpdate
        // then migrates as such.
        if (previousVersionId == -1 && null != mPref.getString("DEFAULT", null))
        {
            previousVersionId = 1; // installation without a stored version id
        }

        // -1 means first run. Any other id that differs from 116 (the value onFirstRunOrUpdate
        // writes) is an update, even a higher one. An equal id is a normal start, which restores
        // the ids saved by the last update.
        if (previousVersionId == -1)  // not found
        {
            BaseActivity._log("FIRST RUN");
            firstRunOngoingInstallation = true;
            mFirstRunOrUpdate = true;
            previousExamplesVersionId = -1;
            LoadingActivity.previousVersionId = -1;
            mWelcomeText = getText(R.string.welcome_new).toString();
            Browser.showIntro = true;
        }
        else if (previousVersionId != 116)
        {
            BaseActivity._log("UPDATE");
            mUpdate = true;
            mFirstRunOrUpdate = true;
            LoadingActivity.previousVersionId = previousVersionId;
            if (Version.newLocationsFromVersion(previousVersionId))
            {
                previousExamplesVersionId = previousVersionId;
            }
            else
            {
                previousExamplesVersionId = mPref.getInt(PREVIOUS_EXAMPLES_VERSION_ID_KEY, -1);
            }
            mWelcomeText = getText(R.string.welcome_update).toString();
        }
        else
        {
            LoadingActivity.previousVersionId = mPref.getInt(PREVIOUS_VERSION_ID_KEY, -1);
            previousExamplesVersionId = mPref.getInt(PREVIOUS_EXAMPLES_VERSION_ID_KEY, -1);
            mWelcomeText = getText(R.string.welcome).toString();
        }

        mWelcomeTextView.setText(mWelcomeText);

        if (mUpdate)
        {
            // After an update the welcome text moves to the top of the background and the progress
            // bar sits under it; otherwise the what's-new panel is simply hidden.
            ConstraintLayout layout = findViewById(R.id.loading);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(layout);
            constraintSet.connect(R.id.welcomeText, ConstraintSet.TOP, R.id.backgroundImageView, ConstraintSet.TOP);
            constraintSet.connect(R.id.progressBar, ConstraintSet.TOP, R.id.welcomeText, ConstraintSet.BOTTOM);
            constraintSet.clear(R.id.progressBar, ConstraintSet.BOTTOM);
            constraintSet.applyTo(layout);

            mWhatsNewTextView.setText(Version.getWhatsNewSpannable(previousVersionId, true), TextView.BufferType.SPANNABLE);
            mWhatsNewTextView.setMovementMethod(new ScrollingMovementMethod());
            // If init has already finished, the press finalizes here. Otherwise the UI-thread
            // block at the end of doInitMandelBrowser finalizes, because mWhatsNewDismissed is now
            // set.
            mGotItButton.setOnClickListener((v) ->
            {
                findViewById(R.id.whatsNewPanel).setVisibility(View.GONE);
                mWhatsNewDismissed = true;
                if (mInitFinished) { finalizeInitMandelBrowser(); }
            });
            // Only for updates from ids below Version.V_3_0; the message is passed on through
            // Browser's static fields.
            if (-1 < previousVersionId && previousVersionId < Version.V_3_0.versionId)
            {
                Browser.showUpdateInfo = true;
                Browser.updateInfo = "Maximum iteration count is now limited to 1000 by default. This may affect your saved favorite locations. You may change this limit in the Settings/Image Rendering.\n" +
                        "\n" +
                        "Some locations from earlier versions may look slightly different due to standardization of paint modes to allow the introduction of custom paint modes.";
            }
        }
        else { findViewById(R.id.whatsNewPanel).setVisibility(View.GONE); }

        mAnimator = new TimeAnimator();
        // Fires on the UI thread every frame but acts only during the RENDERSCRIPT step and at
        // most every half second. This keeps the bar moving while RsManager.initRenderScript
        // blocks the init thread.
        mAnimator.setTimeListener((animation, totalTime, deltaTime) ->
        {
            if (mCurrentStep == InitStep.RENDERSCRIPT)
            {
                long time = System.currentTimeMillis();
                double elapsedTime = time - mCurrentStepStartTime;
                double updateRate = (time - mLastProgressUpdateTime) / 1000.0;
                if (updateRate > 0.5)
                {
                    if (mRenderScriptNotCompiled)
                    {
                        mLogicalTime += updateRate;
                        // Below 45 logical units (three quarters of 60) the total grows at half
                        // the rate of mLogicalTime, so the bar advances. After that both grow
                        // equally and the bar only creeps toward full.
                        mTotalLogicalTime += mLogicalTime < RENDERSCRIPT_COMPILE_TIME * 0.75 ? 0.5 * updateRate : updateRate;
                        // Once, after 3 s, and only on a normal start, the welcome text switches
                        // to welcome_cache_cleared.
                        if (elapsedTime > 3000 && !mFirstRunOrUpdate && !mCacheCleared)
                        {
                            mCacheCleared = true;
                            mWelcomeText = getText(R.string.welcome_cache_cleared).toString();
                            mWelcomeTextView.setText(mWelcomeText);
                        }
                    }
                    else
                    {
                        // During the first second both counters grow by half the interval, nudging
                        // the fraction slightly upward.
                        double progress = mLogicalTime / mTotalLogicalTime;
                        mLogicalTime += 0.5 * updateRate;
                        mTotalLogicalTime += 0.5 * updateRate;
                        // Past one second the step is treated as a compile: the total gains the
                        // remaining estimate and mLogicalTime is rescaled so the shown fraction
                        // rises 2.5 points. At 1.5 s with 10% shown, the total grows by 58.5 and
                        // mLogicalTime becomes total × 0.125.
                        if (elapsedTime > 1000)
                        {
                            mRenderScriptNotCompiled = true;
                            mTotalLogicalTime += RENDERSCRIPT_COMPILE_TIME - elapsedTime / 1000;
                            mLogicalTime = mTotalLogicalTime * (progress + 0.025);
                        }
                    }
                    updateProgress();
                }
            }
        });
        mAnimator.start();

        // set default location on start
        if (mPref.getBoolean(getString(R.string.pref_reset_default_location_on_start), false))
        {
            BaseActivity.forceDisplayMessageShort(this, "The current location has been reset to default.");
            Browser.setDefaultLocationOnCreate = true;
            Settings.forceSetResolution100 = true;
        }
    }

    @Override
    protected void onResume()
    {
        BaseActivity._log("LoadingActivity.onResume");
        super.onResume();
        // A finished init means this instance came after the work was done, so go to Browser with
        // no transition animation.
        if (isMandelBrowserInitialized())
        {
            startActivity(new Intent(this, Browser.class));
            overridePendingTransition(0, 0);
            finish();
            return;
        }

        // The running thread reports through the instance that started it, not through a recreated
        // one.
        if (!mInitInProgress)
        {
            mInitInProgress = true;
            new Thread()
            {
                @Override
                public void run()
                {
                    doInitMandelBrowser();
                }
            }.start();
        }
    }

    private boolean checkInternetConnection()
    {
        boolean isConnected = false;
        try
        {
            Socket socket = new Socket();
            // Reachability test: a TCP connect to port 53 of the host named by the
            // mandelbrowser.connectivityHost property, with a 1 s timeout. Any IOException yields
            // false.
            socket.connect(new InetSocketAddress(System.getProperty("mandelbrowser.connectivityHost", "8.8.8.8"), 53), 1000);
            socket.close();
            isConnected = true;
        }
        catch (IOException e) {}
        BaseActivity._log(isConnected ? "CONNECTED" : "NO CONNECTION");
        return isConnected;
    }

    /**
     * Runs on the init thread after the database step. It reads the current preferences first,
     * then writes every change through one editor, committing synchronously before the following
     * init steps run.
     */
    private void onFirstRunOrUpdate()
    {
        BaseActivity._log("Migration.start");

        ImageFactory.removeObsoleteImages(previousVersionId);

        LinkedList<String> toRemove = new LinkedList<>();
        // Ids 0 to 46 kept this data in SharedPreferences. The migrators return the keys they
        // moved, which are removed below in the same commit.
        if (previousVersionId > -1 && previousVersionId <= 46)
        {
            toRemove.addAll(LocationManager.migrateFromSharedPreferences(mPref));
            toRemove.add(PaletteManager.migrateFromSharedPreferences(mPref));
            toRemove.addAll(DialogBuilder.migrateFromSharedPreferences(mPref));
        }

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels / dm.density;
        float screenHeight = dm.heightPixels / dm.density;
        String defaultScrollbars;
        // Smallest screen edge in dp: 600×960 dp counts as a tablet, 411×891 dp does not.
        boolean isTablet = Math.min(screenWidth, screenHeight) >= 540;
        if (isTablet) { defaultScrollbars = getString(R.string.scrollbars_vertical); }
        else { defaultScrollbars = getString(R.string.scrollbars_longer_edge); }
        String scrollbars = mPref.getString(getString(R.string.pref_scrollbars_position), "");
        boolean setScrollbars = false;
        // Empty means never set, so the device default is used; a stored HORIZONTAL_BOTTOM is
        // replaced by the horizontal-top value.
        if (scrollbars.equals("")) // initial settings
        {
            scrollbars = defaultScrollbars;
            setScrollbars = true;
        }
        else if (scrollbars.equals("HORIZONTAL_BOTTOM"))
        {
            scrollbars = getString(R.string.scrollbars_horizontal_top);
            setScrollbars = true;
        }

        String resolutionDefault = getString(R.string.resolution_1);
        String resolution = mPref.getString(getString(R.string.pref_resolution), "");
        boolean setDefaultResolution = resolution.equals("");

        String customResolution = mPref.getString(getString(R.string.pref_custom_resolution), "");


        SharedPreferences.Editor editor = mPref.edit();

        // set new values
        editor.putInt(VERSION_ID_KEY, 116);
        // These saved ids let a later normal start restore previousVersionId and
        // previousExamplesVersionId in onCreate.
        if (mUpdate)
        {
            editor.putInt(PREVIOUS_VERSION_ID_KEY, previousVersionId);
            editor.putInt(PREVIOUS_EXAMPLES_VERSION_ID_KEY, previousExamplesVersionId);

            if (Version.newLocationsFromPreviousVersion())
            {
                editor.putString("RESTORE.BUILTIN_SELECTED_NAME", "");
                editor.putBoolean("RESTORE.NEW_FIRST", true);
            }
            editor.putBoolean("RESTORE.PREMIUM_ARE_NEW", false);
        }
        // Fresh installs and updates from ids below V_2_0 mark the PREMIUM_TAB_REMOVED warning as
        // not to be shown again.
        if (!mUpdate || previousVersionId < Version.V_2_0.versionId)
        {
            DialogBuilder.saveDoNotShowWarningAgain(DialogBuilder.Warning.PREMIUM_TAB_REMOVED);
        }
        // This also covers installs that onCreate recognized only by the DEFAULT key.
        if (previousVersionId == 1) // update from version 1
        {
            editor.putBoolean(getString(R.string.pref_show_status_bar), true);
            editor.putBoolean(getString(R.string.pref_show_status_bar)+".DEFAULT", true);
        }
        // Each value filled in here is also stored under its key plus ".DEFAULT".
        if (setScrollbars)
        {
            editor.putString(getString(R.string.pref_scrollbars_position), scrollbars);
            editor.putString(getString(R.string.pref_scrollbars_position)+".DEFAULT", scrollbars);
        }
        if (setDefaultResolution)
        {
            editor.putString(getString(R.string.pref_resolution), resolutionDefault);
            editor.putString(getString(R.string.pref_resolution)+".DEFAULT", resolutionDefault);
        }
        // Custom resolution defaults to a square of the shorter edge in pixels, so 1080×2400 gives
        // 1080×1080.
        if (setDefaultResolution || customResolution.equals(""))
        {
            int shorterEdge = Math.min(dm.widthPixels, dm.heightPixels);
            editor.putString(getString(R.string.pref_custom_resolution), CustomResolutionPreference.unparse(shorterEdge, shorterEdge));
        }
        for (String key : toRemove)
        {
            BaseActivity._log("Migration key removed: " + key);
            editor.remove(key);
        }

        // Ids 23 through 80 get the legacy free content flag.
        if (previousVersionId >= 23 && previousVersionId < 81) // promote to legacy free content
        {
            editor.putBoolean(getString(R.string.pref_legacy_free_content), true);
        }

        // postpone asking for a rating for premium users
        if (mPref.getBoolean(getString(R.string.pref_premium), false))
        {
            // Five days from now. The stored time is only moved later, never earlier.
            long nextAskForReviewTime = System.currentTimeMillis() + 5 * 24 * 3600 * 1000L;
            if (mPref.getLong(getString(R.string.pref_next_ask_for_rate_time), -1) < nextAskForReviewTime)
            {
                editor.putLong(getString(R.string.pref_next_ask_for_rate_time), nextAskForReviewTime);
            }
        }

        editor.putLong(getString(R.string.pref_next_ask_for_update_time), -1);

        // Updates from ids below V_3_3 get the default randomize setup and an install time 30 days
        // back; fresh installs record the current time; other updates keep theirs.
        if (mUpdate && previousVersionId < Version.V_3_3.versionId)
        {
            editor.putInt(getString(R.string.pref_randomize_setup), RandomizeLocation.Config.getDefaultIntValue());
            editor.putLong(getString(R.string.pref_install_time), System.currentTimeMillis() - 30L * 24 * 3600 * 1000);
        }
        if (!mUpdate)
        {
            editor.putLong(getString(R.string.pref_install_time), System.currentTimeMillis());
        }

        editor.commit();
    }

    /**
     * Runs on the thread started in onResume. startStep and finishStep bracket each step so that
     * its weight reaches the bar.
     */
    private void doInitMandelBrowser()
    {
        BaseActivity._log("INIT.START");

        // Without migration its 0.5 weight leaves the total, so 4.1 becomes 3.6.
        if (!mFirstRunOrUpdate) { mTotalLogicalTime -= InitStep.MIGRATION.logicalTime; }

        startStep(InitStep.RENDERSCRIPT);
        RsManager.initRenderScript(this);
        // Rebases the total to all step weights plus what the animator accumulated, so time spent
        // compiling stays counted as done.
        mTotalLogicalTime = InitStep.totalLogicalTime + mLogicalTime;
        finishStep(InitStep.RENDERSCRIPT);

        // DATABASE
        startStep(InitStep.DATABASE);
        DbManager.init(this);
        finishStep(InitStep.DATABASE);

        // MIGRATION (only on first run or update)
        if (mFirstRunOrUpdate)
        {
            onFirstRunOrUpdate();
            // MIGRATION has no startStep call; finishStep still adds its weight.
            finishStep(InitStep.MIGRATION);
        }

        // WARNINGS
        startStep(InitStep.WARNINGS);
        DialogBuilder.initWarnings();
        finishStep(InitStep.WARNINGS);

        // SETTINGS
        startStep(InitStep.SETTINGS);
        Settings.readSettings(this);
        Settings.validateResolution(this);
        PinchMode.loadDefaultPinchMode(this);
        finishStep(InitStep.SETTINGS);

        // PREMIUM
        startStep(InitStep.PREMIUM);
        PremiumManager.init(this);
        finishStep(InitStep.PREMIUM);

        // CONNECT
        startStep(InitStep.CONNECT);
        boolean isConnected = checkInternetConnection();
        // checkNewVersion starts its own thread and is not awaited, so CONNECT finishes without
        // its result.
        if (System.currentTimeMillis() >= Settings.nextAskForUpdateTime) { checkNewVersion(); }
        finishStep(InitStep.CONNECT);

        // ADS
        startStep(InitStep.ADS);
        AdManager.initAds(this, isConnected);
        finishStep(InitStep.ADS);

        // PALETTES
        startStep(InitStep.PALETTES);
        PaletteManager.initPalettes();
        finishStep(InitStep.PALETTES);

        // FRACTALS
        startStep(InitStep.FRACTALS);
        FractalManager.init(this);
        finishStep(InitStep.FRACTALS);

        // PAINT_MODES
        startStep(InitStep.PAINT_MODES);
        PaintModeManager.init();
        finishStep(InitStep.PAINT_MODES);

        // LOCATIONS
        startStep(InitStep.LOCATIONS);

        BuiltInLocations.init();
        LocationManager.init();

        finishStep(InitStep.LOCATIONS);

        // IMAGES
        startStep(InitStep.IMAGES);
        ImageFactory.createImages(this);
        finishStep(InitStep.IMAGES);

        // FINISHED
        mIsMandelBrowserInitialized = true;
        // Both flags are set before the UI block, so from now on onResume goes straight to
        // Browser.
        firstRunOngoingInstallation = false;

        // On the UI thread, after an update the finished text replaces the welcome text and
        // finalizing waits for the button; in every other case it finalizes at once.
        runOnUiThread(() ->
        {
            mInitFinished = true;
            mProgressBar.setProgress(1);
            if (mUpdate)
            {
                // Pins the current height so replacing the text cannot shrink the view.
                mWelcomeTextView.setMinHeight(mWelcomeTextView.getHeight());
                mWelcomeTextView.setText(getString(R.string.welcome_update_finished));
            }
            if (!mUpdate || mWhatsNewDismissed)
            {
                finalizeInitMandelBrowser();
            }
        });


        BaseActivity._log("INIT.FINISHED");
    }

    /**
     * Called on the UI thread from the end of init or from the button. Clearing mInitInProgress
     * lets a later setNotInitialized lead to a fresh init. finishStep(FINALIZE) adds the last
     * weight after Browser has been started.
     */
    private void finalizeInitMandelBrowser()
    {
        BaseActivity._log("LoadingActivity finalize start");
        AdManager.initInterstitialAd(this);
        startActivity(new Intent(this, Browser.class));
        overridePendingTransition(0, 0);
        mInitInProgress = false;
        finishStep(InitStep.FINALIZE);
        finish();
        BaseActivity._log("LoadingActivity finalize end");
    }

    /**
     * Reads at most 2000 chars from the URL in the mandelbrowser.updateUrl property and looks for
     * last_obsolete_version_code=N;. If N is at least 116, AskManager.newVersionAvailable is set.
     * A missing match, a bad number or a network error ends in the empty catch and leaves the flag
     * unchanged.
     */
    public void checkNewVersion()
    {
        new Thread(() ->
        {
            try
            {
                URL url = new URL(System.getProperty("mandelbrowser.updateUrl", "http://updates.example/version_info.html"));
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                try
                {
                    BufferedInputStream in = new BufferedInputStream(client.getInputStream());
                    InputStreamReader reader = new InputStreamReader(in);
                    char[] buffer = new char[2000];
                    reader.read(buffer, 0, 2000);
                    String file = new String(buffer);
                    Pattern p = Pattern.compile(".*last_obsolete_version_code=([0-9]+);.*");
                    Matcher m = p.matcher(file);
                    m.find();
                    String version_code = m.group(1);
                    int v = Integer.parseInt(version_code);
                    if (116 <= v) { AskManager.newVersionAvailable = true; }
                }
                finally { client.disconnect(); }
            }
            catch (Exception e) { }

            BaseActivity._log("NEW VERSION CHECKED: " + (AskManager.newVersionAvailable ? "YES" : "NO"));
        }).start();
    }

    @Override
    protected void onDestroy()
    {
        // Stops the frame callbacks so the listener no longer touches this activity's counters and
        // views.
        mAnimator.cancel();
        super.onDestroy();
    }

    /**
     * Weights are relative logical durations. The static block fills totalLogicalTime with their
     * sum, 4.1, and runs after every constant exists. RENDERSCRIPT weighs 0 because the animator
     * estimates its time instead.
     */
    public enum InitStep
    {
        RENDERSCRIPT(0.0, "Preparing RenderScript."),
        DATABASE(0.1, "Preparing database."),
        MIGRATION(0.5, "Migrating data from the previous version."),
        WARNINGS(0.1, "Reading settings."),
        SETTINGS(0.1, "Reading settings.."),
        PREMIUM(0.1, "Reading settings..."),
        CONNECT(0.5, "Reading settings...."),
        ADS(0.4, "Reading settings....."),
        PALETTES(0.3, "Preparing palettes."),
        FRACTALS(0.1, "Preparing fractals."),
        PAINT_MODES(0.1, "Preparing paint modes."),
        LOCATIONS(0.3, "Preparing locations."),
        IMAGES(1.0, "Loading thumbnails."),
        FINALIZE(0.5, "");

        double logicalTime;
        String description;

        static double totalLogicalTime = 0;

        InitStep(double logicalTime, String description)
        {
            this.logicalTime = logicalTime; this.description = description;
        }

        static
        {
            for (InitStep logicalStep : InitStep.values()) { totalLogicalTime += logicalStep.logicalTime; }
        }
    }
}
