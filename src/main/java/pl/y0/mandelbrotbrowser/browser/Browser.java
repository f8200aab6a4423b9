/*
 * Runs the main fractal browsing screen. onCreate snapshots Settings into fields, picks the
 * starting Location (intro preset, one-shot default, deep link or saved default) and wires the
 * floating buttons to BrowserView, LocationControl and the action menu. onResume compares those
 * snapshots with the current Settings and either recreates the activity or asks mPictureView for a
 * REPLACE or CHANGE recompute, then shows any pending one-time dialogs. A static stack of Location
 * copies, filled by pushLocationAtStack and drained by onBackPressed, gives back-button navigation
 * that survives recreation. Locations restored from the gallery, links or back navigation are all
 * applied through mLocationControl.
 */
package pl.y0.mandelbrotbrowser.browser;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.LinkedList;
import java.util.Locale;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.JSONShare;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.compute.Request;
import pl.y0.mandelbrotbrowser.image.ThumbnailCreator;
import pl.y0.mandelbrotbrowser.location.AreaType;
import pl.y0.mandelbrotbrowser.location.Location;
import pl.y0.mandelbrotbrowser.location.LocationManager;
import pl.y0.mandelbrotbrowser.location.PaintControlActivity;
import pl.y0.mandelbrotbrowser.location.RandomizeCoordinates;
import pl.y0.mandelbrotbrowser.location.RandomizeLocation;
import pl.y0.mandelbrotbrowser.location.RestoreLocationActivity;
import pl.y0.mandelbrotbrowser.location.fractal.BuiltInFractal;
import pl.y0.mandelbrotbrowser.location.fractal.Fractal;
import pl.y0.mandelbrotbrowser.location.fractal.FractalManager;
import pl.y0.mandelbrotbrowser.location.paintmode.BuiltInPaintMode;
import pl.y0.mandelbrotbrowser.location.paintmode.PaintMode;
import pl.y0.mandelbrotbrowser.location.paintmode.PaintModeManager;
import pl.y0.mandelbrotbrowser.location.palette.PaletteManager;
import pl.y0.mandelbrotbrowser.settings.AskManager;
import pl.y0.mandelbrotbrowser.settings.Settings;
import pl.y0.mandelbrotbrowser.tools.DialogBuilder;
import pl.y0.mandelbrotbrowser.tools.MbPopupWindow;
import pl.y0.mandelbrotbrowser.tools.ScrollBar;
import pl.y0.mandelbrotbrowser.tools.UiTools;

public class Browser extends BaseActivity {

    /**
     * Prefixes each message with this activity's toString() before passing it to _log.
     */
    private void log(String message) {
        _log(toString() + " " + message);
    }

    /**
     * Read by setControlsVisibility: NONE hides everything it manages, VISIBILITY shows only the
     * visibility toggle, ZOOM shows the zoom buttons (plus the sensor-drag toggle in an auto move
     * mode), and ALL shows every control.
     */
    public enum ControlsVisibility {NONE, VISIBILITY, ZOOM, ALL};


    /**
     * Request codes checked in onActivityResult; FRACTAL_TYPE and PAINT_CONTROL have no case there
     * and fall through to mLocationControl.onActivityResult.
     */
    public static final int LOAD_CONTENT_REQUEST_CODE = 6;

    static final int FRACTAL_TYPE_REQUEST_CODE = 3;
    static final int OPEN_FROM_GALLERY_REQUEST_CODE = 2;
    static final int PAINT_CONTROL_REQUEST_CODE = 5;

    /**
     * Compared with mDpSize in onCreate: below 600 dp both status views switch to the small text
     * appearance, and setStatusVisibilityAndSize then uses a 520 dp width breakpoint instead of
     * 650.
     */
    private static final int SMALL_STATUS_TEXT_DP_SIZE = 600;


    /**
     * One-shot static flags set outside this activity and consumed here: showIntro is read in
     * onCreate and cleared in onResume, while showUpdateInfo, displayResolutionResetMessage and
     * setDefaultLocationOnCreate are each reset as soon as they are acted on.
     */
    public static boolean showIntro;

    public static boolean showUpdateInfo;
    public static String updateInfo;
    public static boolean displayResolutionResetMessage;

    public static boolean setDefaultLocationOnCreate;

    /**
     * Encoded location waiting to be opened; readDefaultLocation and onNewIntent set it back to
     * null before using it, so the same link is never applied twice.
     */
    public static String deepLinkEntryLocationStr;

    /**
     * The one Location this screen edits; it is mutated in place and never reassigned, is handed
     * to mPictureView.init, and is copied by pushLocationAtStack and packed by
     * saveDefaultLocation.
     */
    final Location mLocation = new Location();
    ActionMenu mActionMenu = new ActionMenu(this);
    BrowserView mPictureView;

    public enum LayoutType {TOP(true), BOTTOM(true), LEFT(false), RIGHT(false);
        LayoutType(boolean horizontal) {this.horizontal = horizontal;}
        boolean horizontal;};

    /**
     * Static so the user's show/hide choice outlives recreate(); onCreate flips it and immediately
     * toggles it back to reapply the same state.
     */
    private static boolean mControlsVisible = true;

    FloatingActionButton mActionMenuButton, mZoomInButton, mZoomOutButton, mSensorDragToggleButton;
    FloatingActionButton mControlsVisibilityToggleButton;
    FloatingActionButton mPaletteButton, mPaintModeButton, mRandomizeButton, mEffectButton;
    FloatingActionButton mFractalTypeButton, mGalleryButton, mToolsButton;

    LayoutType mButtonsLayout;
    LayoutType mAuxButtonsLayout;
    LayoutType mScrollBarLayout;
    boolean mLeftHandedLayout;
    Button mSkipButton;
    TextView mStatusTextView, mStatusLineMock;

    ScrollBar mScrollBar;
    boolean mAdvancedFeaturesEnabled;
    boolean mSupersampling;
    int mResolution;
    int mCustomWidth, mCustomHeight;
    int mIterationLimit;

    private boolean mPrefUseIntProjection;
    private boolean mPrefUseExtProjection;
    private boolean mPrefShowCoordinates;
    /**
     * Scrollbar config saved in onPause and handed to mLocationControl in onResume; -1 until the
     * first pause.
     */
    static int mScrollBarConfigToRestore = -1;

    /**
     * Back-navigation history, newest first: push adds at the head and pollLast drops the oldest
     * entry. Being static, it survives recreate() and new instances of the activity.
     */
    private static LinkedList<Location> mLocationStack = new LinkedList<>();
    private static final int MAX_STACK_SIZE = 10000;
    /**
     * Last config id passed to pushLocationAtStack, used to collapse runs of pushes with the same
     * non-negative id; -1 means the next push is always stored.
     */
    private static int mPreviousScrollbarConfigIdChange = -1;
    private boolean mIsPremium;

    public ControlsVisibility getControlsVisibility() {
        return mControlsVisibility;
    }

    static Location mJuliaExitLocation;

    /**
     * Keeps the stack order but drops every entry whose fractal is this exact object (reference
     * comparison, not equals), then swaps the static field to the filtered list.
     */
    public static void removeFractalFromLocationStack(Fractal fractal) {
        LinkedList<Location> newLocationStack = new LinkedList<>();
        for (Location location : mLocationStack)
            if (location.fractal != fractal)
                newLocationStack.add(location);
        mLocationStack = newLocationStack;
    }

    /**
     * Set in onResume just before recreate() when premium turned on since creation; the next
     * readDefaultLocation then keeps advanced features once and clears it.
     */
    private static boolean mRecreateAfterPremiumActivation = false;

    LocationControl mLocationControl = new LocationControl(this);
    RandomizeCoordinates mRandomizeCoordinates;
    TextView mRandomizingTextView;

    /**
     * Consumed by onResume, which resets mLocation to its default and requests a REPLACE
     * recompute.
     */
    public static boolean defaultSettingsRestored = false;

    private boolean mSmallStatusTextFont = false;
    ControlsVisibility mControlsVisibility = ControlsVisibility.ALL;

    /**
     * Outcome of the last deep-link or restore unpack; onResume shows the matching warning once
     * and then resets it to OK.
     */
    private Location.UnpackStatus mDeepLinkUnpackStatus = Location.UnpackStatus.OK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        log("BROWSER.onCreate");

        super.onCreate(savedInstanceState);

        // The base class can finish the activity during its own onCreate; returning here leaves
        // the views, mPictureView and mRandomizeCoordinates unassigned, which is why onDestroy
        // null-checks them.
        if (mAffinityFinishedOnCreate)
            return;

        // Set true here and in onRestart, and false in onStop, so the preference is true from
        // creation or restart until the activity stops.
        Settings.setBooleanSetting(this, R.string.pref_reset_default_location_on_start, true);

        mIsPremium = Settings.premium();
        // Only premium users on API 20+ get translucent navigation, plus drawing into short-edge
        // display cutouts on API 28+. The listener copies each new set of system window insets
        // into the four margin fields and reruns BrowserLayout.setLayout, so every inset change is
        // followed by a fresh layout pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && mIsPremium) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
            final Browser activity = this;
            getWindow().getDecorView().setOnApplyWindowInsetsListener((v, insets) -> {
                mInsetsLeftMargin = insets.getSystemWindowInsetLeft();
                mInsetsRightMargin = insets.getSystemWindowInsetRight();
                mInsetsBottomMargin = insets.getSystemWindowInsetBottom();
                mInsetsTopMargin = insets.getSystemWindowInsetTop();
                BrowserLayout.setLayout(activity);
                return insets;
            });
        }

        MbPopupWindow.activePopupCount = 0;
        // Settings are reread and copied into fields here; onResume compares these copies with the
        // live Settings to spot changes made while the activity was paused.
        Settings.readSettings(getApplicationContext());
        mAdvancedFeaturesEnabled = Settings.advancedFeaturesEnabled();
        mResolution = Settings.resolution();
        mSupersampling = Settings.supersampling;
        mCustomWidth = Settings.customWidth;
        mCustomHeight = Settings.customHeight;
        mIterationLimit = Settings.iterationLimit;
        mPrefUseExtProjection = Settings.useExtProjection();
        mPrefUseIntProjection = Settings.useIntProjection();
        mPrefShowCoordinates = Settings.showCoordinates();

        // Start location priority: the intro preset wins, then the one-shot default flag (cleared
        // so it applies once), otherwise readDefaultLocation chooses between a pending deep link
        // and the saved default.
        if (showIntro) {
            mLocation.setDefault();
            mLocation.x.set(0.0);
            mLocation.controlDetailLevel = false;
            mLocation.iterationLimit = 100;
            mLocation.extPaint.autoAdjust = false;
            mLocation.extPaint.setPaletteLength(3.764);
            mLocation.extPaint.offset = 0.424;
        } else if (setDefaultLocationOnCreate) {
            mLocation.setDefault();
            setDefaultLocationOnCreate = false;
        } else
            readDefaultLocation();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        log(String.format(Locale.US, "PX (%d, %d) DP (%.0f, %.0f) size=%.0f density=%.2f",
                metrics.widthPixels, metrics.heightPixels,
                mDpWidth, mDpHeight, mDpSize, metrics.density));

        setContentView(R.layout.browser);

        // Ads are set up only outside the intro; during the intro the ad view is removed from the
        // layout with GONE.
        if (!showIntro)
            initAds(AdsType.BANNER_AND_INTERSTITIAL);
        else
            findViewById(R.id.adView).setVisibility(View.GONE);

        mStatusTextView = findViewById(R.id.positionTextView);
        mStatusLineMock = findViewById(R.id.statusLineMock);
        if (mDpSize < SMALL_STATUS_TEXT_DP_SIZE){
            mSmallStatusTextFont = true;
            mStatusTextView.setTextAppearance(this, R.style.TextAppearance_AppCompat_Small);
            mStatusLineMock.setTextAppearance(this, R.style.TextAppearance_AppCompat_Small);
        }
        mScrollBar = findViewById(R.id.scrollBar);
        mSkipButton = findViewById(R.id.skipButton);

        mActionMenuButton = UiTools.createFloatingActionButton(this, R.id.actionMenu);
        mActionMenuButton.setOnClickListener(view -> mActionMenu.onActionMenuButtonClick());

        mGalleryButton = UiTools.createFloatingActionButton(this, R.id.restore);
        mGalleryButton.setOnClickListener(view -> {
            if (isButtonClickDisabled())
                return;
            // Gallery taps are ignored while the picture view is in ON_BOARDING move mode, besides
            // the shared click debounce.
            if (mPictureView.getMoveMode() != MoveMode.ON_BOARDING)
                onGalleryButtonClick();
        });

        mZoomInButton = UiTools.createFloatingActionButton(this, R.id.zoomIn);
        mZoomOutButton = UiTools.createFloatingActionButton(this, R.id.zoomOut);

        mPaletteButton = UiTools.createFloatingActionButton(this, R.id.palette);
        mPaintModeButton = UiTools.createFloatingActionButton(this, R.id.paintMode);
        mFractalTypeButton = UiTools.createFloatingActionButton(this, R.id.fractalType);
        mEffectButton = UiTools.createFloatingActionButton(this, R.id.effectButton);
        mToolsButton = UiTools.createFloatingActionButton(this, R.id.modeToggle);
        mRandomizeButton = UiTools.createFloatingActionButton(this, R.id.randomizeButton);
        mControlsVisibilityToggleButton = UiTools.createFloatingActionButton(this, R.id.toggleControlsVisibility);
        mControlsVisibilityToggleButton.setOnClickListener(view -> {
            if (isButtonClickDisabled())
                return;
            onToggleControlsVisibility();
        });

        mSensorDragToggleButton = UiTools.createFloatingActionButton(this, R.id.sensorDragToggle);
        mSensorDragToggleButton.hide();

        mPictureView = findViewById(R.id.imageView);
        mPictureView.init(this, mLocation, mDensity);

        mPictureView.setControls(mStatusTextView, mStatusLineMock);
        final Browser activity = this;
        mPictureView.setOnSizeChangedListener(() -> BrowserLayout.setLayout(activity));

        // Runs on every layout pass, but calls setLayout only when the mock status line's height
        // differs from the stored one. The first nonzero height always triggers it, because the
        // stored size starts at 0.
        mStatusLineMock.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int newSize = mStatusLineMock.getHeight();
            if (newSize != mStatusLineMockSize)
                BrowserLayout.setLayout(activity);
            mStatusLineMockSize = newSize;
        });

        // Zoom taps are ignored while a scrollbar drag is in progress. The long-click listener
        // returns true so the same press does not also fire the click listener.
        mZoomOutButton.setOnClickListener(view -> {
            if (!mScrollBar.isTouchOngoing())
                mPictureView.onZoomOutButtonClick();
        });
        mZoomOutButton.setOnLongClickListener(view -> {
            if (!mScrollBar.isTouchOngoing())
                mPictureView.onZoomOutButtonLongClick();
            return true;
        });
        mZoomInButton.setOnClickListener(view -> {
            if (!mScrollBar.isTouchOngoing())
                mPictureView.onZoomInButtonClick();
        });
        mSensorDragToggleButton.setOnClickListener(view -> mPictureView.onToggleSensorDrag());

        mLocationControl.setupControls(mScrollBar, mFractalTypeButton,
                mPaintModeButton, mPaletteButton, mEffectButton, mToolsButton, mRandomizeButton,
                mStatusTextView);

        // Flipped here so that the toggle below restores the previous state
        mControlsVisible = ! mControlsVisible;
        // The call is made for its side effects: it sets the toggle's tint and icon to match the
        // state and calls setControlsVisibility. Because mControlsVisibility starts as ALL, the
        // visible case makes setControlsVisibility return early and leaves the layout's initial
        // button states in place.
        onToggleControlsVisibility();

        // Randomized coordinates are reported back through
        // mLocationControl.onCoordinatesRandomized.
        mRandomizeCoordinates = new RandomizeCoordinates(this, mLocationControl::onCoordinatesRandomized);

        mRandomizingTextView = findViewById(R.id.randomizingTextView);
        // Tapping the "randomizing" text cancels the run: it hides itself, stops the randomizer
        // and restarts rendering in the picture view.
        mRandomizingTextView.setOnClickListener(view -> {
            mRandomizingTextView.setVisibility(View.GONE);
            mRandomizeCoordinates.stop();
            mPictureView.resumeComputing();
        });

        log("BROWSER.onCreate.finished");
    }

    private boolean resetDefaultsOnLongClick(View view) {
        FractalManager.temporarilyUnlockBonusFractal(BuiltInFractal.BONUSBROT1.fractal);
        FractalManager.temporarilyUnlockBonusFractal(BuiltInFractal.BONUSBROT2.fractal);
        DialogBuilder.showAllWarningsAgain();
        displayMessage("Defaults deleted");
        return true;
    }

    /**
     * Last height seen by the global-layout listener in onCreate.
     */
    private int mStatusLineMockSize = 0;

    /**
     * The mock line holds blank text whose line count reserves vertical space for the real status
     * text. For example, with coordinates shown and normal font, a 400 dp width is below 650 and
     * gives three lines, 300 dp gives four, and 700 dp keeps two. INVISIBLE still takes space
     * while GONE does not, so non-premium users keep a two-line reserve even with the status bar
     * turned off.
     */
    private void setStatusVisibilityAndSize() {
        if (Settings.showStatusBar()) {
            String text = " \n ";
            if (Settings.showCoordinates()) {
                if (mDpWidth < 350)
                    text = " \n \n \n ";
                else if (mDpWidth < (mSmallStatusTextFont ? 520 : 650))
                    text = " \n \n ";
            } else if (mDpWidth < 350)
                text = " \n \n ";
            mStatusLineMock.setText(text);
            mStatusLineMock.setVisibility(View.INVISIBLE);

            // The real status text is dropped from layout only in VISIBILITY mode, where just the
            // visibility toggle is shown.
            mStatusTextView.setVisibility(mControlsVisibility != ControlsVisibility.VISIBILITY ? View.VISIBLE : View.GONE);
        } else {
            mStatusTextView.setVisibility(View.GONE);
            if (Settings.premium())
                mStatusLineMock.setVisibility(View.GONE);
            else {
                mStatusLineMock.setText(" \n ");
                mStatusLineMock.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Written by the insets listener from onCreate; they stay 0 when that listener is not
     * installed, which happens for non-premium users or below API 20.
     */
    int mInsetsTopMargin = 0;
    int mInsetsBottomMargin = 0;
    int mInsetsLeftMargin = 0;
    int mInsetsRightMargin = 0;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        log("BROWSER.onNewIntent");
        // The static link is cleared before opening it, so a later intent or recreation does not
        // replay it.
        if (deepLinkEntryLocationStr != null) {
            String uri = deepLinkEntryLocationStr;
            deepLinkEntryLocationStr = null;
            openLink(uri, false);
        }
    }

    /**
     * The link is first unpacked into a throwaway Location only to get its status. Newer-version,
     * error and premium results just show a warning and leave the current location alone. Any
     * other status goes to onLocationRestored, which unpacks the string again, and links from the
     * website also go through the advanced-mode prompt.
     */
    void openLink(String encodedLocation, boolean fromWebSite) {
        mPictureView.stopMove();

        Location location = new Location();
        Location.UnpackStatus status = location.unpackCheckPremium(encodedLocation);

        switch (status) {
            case FROM_THE_NEWER_VERSION:
                displayNewVersionLocationWarning();
                break;
            case ERROR:
                displayDeepLinkErrorWarning();
                break;
            case PREMIUM:
                displayPremiumLinkWarning();
                break;
            default:
                onLocationRestored(encodedLocation, false);
                if (fromWebSite)
                    checkForAdvancedMode(encodedLocation);

        }
    }

    public boolean controlsVisible() {
        return mControlsVisible;
    }

    /**
     * Returns true while a scrollbar touch is ongoing, or when this call comes within 500 ms of
     * the previous one. The timestamp is updated even on rejected calls, so with calls at t, t+400
     * and t+800 only the first passes, because each rejection pushes the window forward.
     */
    boolean isButtonClickDisabled() {
        if (mScrollBar.isTouchOngoing())
            return true;
        long time = System.currentTimeMillis();
        boolean disabled = time <= mLastButtonClickTime + 500;
        mLastButtonClickTime = time;
        return disabled;
    }

    private long mLastButtonClickTime = 0;

    @Override
    protected void onResume() {
        log("BROWSER.onResume");
        super.onResume();

        // A change in resolution, in custom width or height (checked only when the resolution is
        // -1, the custom setting) or in premium state needs a full recreate(); nothing else in
        // onResume runs in that case.
        if (mResolution != Settings.resolution()
                || (mResolution == -1 && (mCustomWidth != Settings.customWidth
                    || mCustomHeight != Settings.customHeight))
                || mIsPremium != Settings.premium()) {
            // Records that premium was just turned on, so the next onCreate's readDefaultLocation
            // keeps the location's advanced features instead of stripping them.
            if (!mIsPremium && Settings.premium()) {
                mRecreateAfterPremiumActivation = true;
            }
            recreate();
            return;
        }

        // Collects the strongest recompute needed. Every REPLACE assignment comes after every
        // CHANGE assignment, so REPLACE always wins, and null means no recompute.
        Request.Type reqType = null;

        // onAdvancedModeToggled returns true only if advanced features had to be stripped from
        // mLocation, and only then is a recompute requested.
        if (mAdvancedFeaturesEnabled != Settings.advancedFeaturesEnabled())
            if (onAdvancedModeToggled())
                reqType = Request.Type.CHANGE;

        // The status area size is set before the layout pass, and button and scrollbar areas are
        // recomputed after it, so each step works from the previous one's result.
        setStatusVisibilityAndSize();
        BrowserLayout.setLayout(this);
        mPictureView.computeButtonAndScrollbarAreas();

        if (mSupersampling != Settings.supersampling) {
            mSupersampling = Settings.supersampling;
            reqType = Request.Type.CHANGE;
        }

        // Clamps the location to a new global limit. With detail control on, detailLevel 5000 and
        // a new limit of 2000 give detailLevel 2000 and iterationLimit 2000. With it off,
        // iterationLimit is only lowered, never raised, and detailLevel is set to the limit.
        if (Settings.iterationLimit != mIterationLimit) {
            mIterationLimit = Settings.iterationLimit;
            if (mLocation.controlDetailLevel) {
                if (mLocation.detailLevel > mIterationLimit)
                    mLocation.detailLevel = mIterationLimit;
                mLocation.iterationLimit = mIterationLimit;
            } else {
                // cut iteration limit
                if (mLocation.iterationLimit > mIterationLimit)
                    mLocation.iterationLimit = mIterationLimit;
                mLocation.detailLevel = mIterationLimit;
            }
            BrowserScrollBar.updateIterationLimit(this);
            reqType = Request.Type.CHANGE;
        }

        if (Settings.useExtProjection() != mPrefUseExtProjection
                || Settings.useIntProjection() != mPrefUseIntProjection) {
            reqType = Request.Type.CHANGE;
            mPrefUseExtProjection = Settings.useExtProjection();
            mPrefUseIntProjection = Settings.useIntProjection();
        }

        // A custom fractal deleted while paused forces the default location. One that was edited
        // has its parameter values validated and the controls rebuilt before a full REPLACE.
        if (mLocation.fractal.type == Fractal.Type.CUSTOM) {
            if (!FractalManager.customFractalExists(mLocation.fractal.fractalId)) {
                mLocation.setDefault();
                reqType = Request.Type.REPLACE;
            } else if (mLocation.fractal.changed) {
                mLocation.validateParameterValues();
                mLocationControl.updateParametersConfig();
                reqType = Request.Type.REPLACE;
            }
        }
        // A changed custom paint mode rebuilds the parameter controls. It causes a CHANGE only if
        // nothing stronger is pending, and its area type is passed to onLocationChanged.
        AreaType changedPaintMode = mLocation.checkAndUpdateCustomPaintModes();
        if (changedPaintMode != null) {
            mLocationControl.updateParametersConfig();
        }
        if (reqType == null && changedPaintMode != null) {
            reqType = Request.Type.CHANGE;
        }

        if (mLocation.checkCompileAndSetDefault(this))
            reqType = Request.Type.REPLACE;

        if (defaultSettingsRestored) {
            defaultSettingsRestored = false;
            mLocation.setDefault();
            reqType = Request.Type.REPLACE;
        }

        if (reqType != null) {
            switch (reqType) {
                case REPLACE:
                    mPictureView.onLocationReplaced();
                    break;
                case CHANGE:
                    mPictureView.onLocationChanged(
                        (changedPaintMode == null) ? AreaType.NONE : changedPaintMode,
                        8
                    );
                    break;
                default:
            }
        } else {
            // Custom palette changes and status refreshes are checked only when no recompute was
            // requested above.
            AreaType changedPalette = mLocation.checkAndUpdateCustomPalette();
            if (changedPalette != null) {
                mPictureView.onPaletteChangedWithAdjust(changedPalette);
            }
            if (Settings.showStatusBar() && (Settings.showCoordinates() != mPrefShowCoordinates))
                mPictureView.refreshStatus();
        }
        // Stored after the comparison above, so the next onResume compares against what is
        // currently shown.
        mPrefShowCoordinates = Settings.showCoordinates();

        mPictureView.resumeComputing();
        mPictureView.onAction();

        // Reports the status of a deep link unpacked in onCreate, or of a premium location
        // rejected in onLocationRestored. For an OK location outside the intro, the packed string
        // is kept so the "keep simple" choice can reload it.
        if (mDeepLinkUnpackStatus == Location.UnpackStatus.FROM_THE_NEWER_VERSION)
            displayNewVersionLocationWarning();
        else if (mDeepLinkUnpackStatus == Location.UnpackStatus.ERROR)
            displayDeepLinkErrorWarning();
        else if (mDeepLinkUnpackStatus == Location.UnpackStatus.PREMIUM)
            displayPremiumLinkWarning();
        else if (mDeepLinkUnpackStatus == Location.UnpackStatus.OK && ! showIntro) {
            String encodedLocation = mLocation.pack();
            // Opening a locked bonus fractal unlocks it permanently. The advanced-mode check is
            // then deferred until the congratulation dialog is confirmed, so two dialogs do not
            // appear at once.
            if (mLocation.fractal.isBonus() && ! FractalManager.isBonusFractalUnlocked(mLocation.fractal)) {
                FractalManager.unlockBonusFractal(this, mLocation.fractal);
                DialogBuilder builder = new DialogBuilder(this, DialogBuilder.Warning.UNDEFINED);
                builder.setTitle("Bonus fractal unlocked")
                        .setMessage("Congratulations, you have unlocked " + mLocation.fractal.name +".\n"
                                + "You can share it with your friends.\n" +
                                "Have a good fun!")
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.button_ok), (dialog, which) -> checkForAdvancedMode(encodedLocation))
                        .show();
            }
            else {
                checkForAdvancedMode(encodedLocation);
            }
        }
        // Reset so each warning is shown for only one resume.
        mDeepLinkUnpackStatus = Location.UnpackStatus.OK;

        // At most one of these prompts appears per resume, in this priority: intro, update info,
        // new-version prompt, then the rating prompt (premium users only, once its time has come).
        if (showIntro) {
            showIntro = false;
            setControlsVisibility(ControlsVisibility.NONE);
            mPictureView.startIntroOnBitmapReceived();
        }
        else if (showUpdateInfo) {
            showUpdateInfo = false;
            UiTools.showDialogMessage(this, "Update info", updateInfo);
        } else if (AskManager.newVersionAvailable) {
            AskManager.askForUpdate(this);
        } else if (Settings.premium() && System.currentTimeMillis() >= Settings.nextAskForRateTime) {
            AskManager.askForRate(this, false);
        }

        if (displayResolutionResetMessage) {
            displayResolutionResetMessage = false;
            UiTools.showDialogMessage(this, "Image resolution set to 100%.");
        }

        // Reapplies the scrollbar config saved by onPause, or -1 before the first pause.
        mLocationControl.updateControlsOnLocationRestored(mScrollBarConfigToRestore);

        RandomizeLocation.prepare();
    }

    @Override
    public void onPremiumEnabled() {
        recreate();
    }

    private void displayPremiumLinkWarning() {
        UiTools.showDialogMessage(this, "The location opened uses Premium features.\n" +
                "Please unlock Premium and try again.");

    }

    private void displayDeepLinkErrorWarning() {
        DialogBuilder builder = new DialogBuilder(this, DialogBuilder.Warning.UNDEFINED);
        builder.setMessage("The link opened is invalid.")
                .setCancelable(true)
                .setPositiveButton(getString(R.string.button_ok), null)
                .show();
    }

    private void displayNewVersionLocationWarning() {
        DialogBuilder builder = new DialogBuilder(this, DialogBuilder.Warning.UNDEFINED);
        builder.setMessage("The link opened likely comes from the newer version of the app.\n"
                + "Please update and try again.")
                .setCancelable(true)
                .setPositiveButton(getString(R.string.button_ok), null)
                .show();
    }

    @Override
    protected void onPause() {
        log("BROWSER.onPause");
        // Leaving during ON_BOARDING resets mLocation to the default, so the saveDefaultLocation
        // in onStop stores the default and not the onboarding view.
        mRandomizeCoordinates.stop();
        if (mPictureView != null) {
            if (mPictureView.getMoveMode() == MoveMode.ON_BOARDING)
                mLocation.setDefault();
            mPictureView.pauseComputing();
        }
        // mScrollBar is used without a null check here.
        mScrollBarConfigToRestore = mScrollBar.getCurrentConfigId();
        super.onPause();
    }

    @Override
    protected void onStop() {
        log("BROWSER.onStop");
        // Cleared before saving; onRestart and onCreate set it back to true.
        Settings.setBooleanSetting(this, R.string.pref_reset_default_location_on_start, false);
        saveDefaultLocation();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        log("BROWSER.onRestart");
        super.onRestart();
        Settings.setBooleanSetting(this, R.string.pref_reset_default_location_on_start, true);
    }

    @Override
    protected void onDestroy() {
        log("BROWSER.onDestroy");
        // Both can still be null if onCreate returned early after the base class finished the
        // activity.
        if (mPictureView != null)
            mPictureView.destroy();
        if (mRandomizeCoordinates != null)
            mRandomizeCoordinates.destroy();
        super.onDestroy();
    }

    public void pushLocationAtStack() {
        // A negative id always pushes and also resets the duplicate tracking to -1.
        pushLocationAtStack(-1);
    }

    /**
     * A non-negative id equal to the previous call's id is skipped. For example, push(3), push(3)
     * stores one entry, while push(3), push(-1), push(3) stores three. Old entries are dropped
     * from the tail before the push, so the stack never exceeds MAX_STACK_SIZE, and a copy is
     * pushed so later edits to mLocation don't change history.
     */
    public void pushLocationAtStack(int scrollbarConfigIdChange) {
        // Avoid storing in stack consecutive locations with the same scrollbar settings
        if (scrollbarConfigIdChange >= 0 && scrollbarConfigIdChange == mPreviousScrollbarConfigIdChange)
            return;
        mPreviousScrollbarConfigIdChange = scrollbarConfigIdChange;

        while (mLocationStack.size() >= MAX_STACK_SIZE)
            mLocationStack.pollLast();
        mLocationStack.push(new Location(mLocation));
    }

    public static void resetPreviousScrollbarConfigIdChange() {
        mPreviousScrollbarConfigIdChange = -1;
    }

    @Override
    public void onBackPressed() {
        mPictureView.onAction();
        // With back navigation turned off in settings, Back keeps its default activity behavior.
        if (!Settings.backButtonNavigates) {
            super.onBackPressed();
            return;
        }

        Location location = null;
        // Pops until a usable entry is found. Entries whose custom fractal was deleted are
        // discarded. Missing custom paint modes fall back to ITERATION (exterior) or SOLID
        // (interior) with auto adjust on, and missing custom palettes fall back to palette 0
        // (exterior) or 5 (interior). The popped entry is not pushed back.
        while (!mLocationStack.isEmpty()) {
            Location l = mLocationStack.pop();
            if (l.fractal.type == Fractal.Type.CUSTOM && !FractalManager.customFractalExists(l.fractal.fractalId))
                continue;
            if (l.extPaint.paintMode.type == PaintMode.Type.CUSTOM && !PaintModeManager.customExists(l.extPaint.paintMode.id)) {
                l.setPaintMode(AreaType.EXTERIOR, BuiltInPaintMode.ITERATION.pm);
                l.extPaint.autoAdjust = true;
            }
            if (l.intPaint.paintMode.type == PaintMode.Type.CUSTOM && !PaintModeManager.customExists(l.intPaint.paintMode.id)) {
                l.setPaintMode(AreaType.INTERIOR, BuiltInPaintMode.SOLID.pm);
                l.intPaint.autoAdjust = true;
            }
            int id = l.extPaint.paletteNumber;
            if (id >= PaletteManager.FIRST_CUSTOM_PALETTE_ID && PaletteManager.getPalette(id) == null)
                l.extPaint.paletteNumber = 0;
            id = l.intPaint.paletteNumber;
            if (id >= PaletteManager.FIRST_CUSTOM_PALETTE_ID && PaletteManager.getPalette(id) == null)
                l.intPaint.paletteNumber = 5;
            location = l;
            break;
        }

        // An empty stack, or one with only discarded entries, falls through to the default Back
        // behavior.
        if (location != null) {
            mPictureView.stopMove();

            // Advanced features are stripped if the user turned advanced mode off after this entry
            // was stored.
            if (!Settings.advancedFeaturesEnabled() && location.usesAdvancedFeatures())
                location.removeAdvancedFeatures();

            restoreLocationOnBackPressed(location);
        } else
            super.onBackPressed();
    }

    public void restoreLocationOnBackPressed(Location restoredLocation) {
        mLocationControl.setLocationOnBackPressed(restoredLocation);
        // Reset so the next push after going back is never skipped as a duplicate.
        mPreviousScrollbarConfigIdChange = -1;
    }

    void saveDefaultLocation() {
        // The packed current location is stored under the current fractal's id.
        LocationManager.setDefault(mLocation.fractal.fractalId, mLocation.pack());
    }

    private void readDefaultLocation() {
        boolean loadDefault = true;

        // A pending deep link takes precedence. If unpacking fails, the saved default is loaded
        // instead, and the failed status is kept for onResume to report.
        if (deepLinkEntryLocationStr != null) {
            mDeepLinkUnpackStatus = mLocation.unpackCheckPremium(deepLinkEntryLocationStr);
            deepLinkEntryLocationStr = null;
            if (mDeepLinkUnpackStatus == Location.UnpackStatus.OK)
                loadDefault = false;
        }

        if (loadDefault) {
            LocationManager.readDefault(mLocation);
            // This runs before mScrollBar is assigned in onCreate, which is why
            // removeAdvancedFeatures null-checks it. A recreation caused by premium activation
            // keeps the advanced features once.
            if (!Settings.advancedFeaturesEnabled() && mLocation.usesAdvancedFeatures() && !mRecreateAfterPremiumActivation)
                removeAdvancedFeatures();
            mRecreateAfterPremiumActivation = false;
        }
    }

    private void onGalleryButtonClick() {
        // Gives ThumbnailCreator the finished render, or the partial one if rendering is not
        // finished, before opening the gallery screen.
        ThumbnailCreator.setResult(mPictureView.mResult != null ? mPictureView.mResult : mPictureView.mPartialResult);

        Intent intent = new Intent(Browser.this, RestoreLocationActivity.class);
        startActivityForResult(intent, OPEN_FROM_GALLERY_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        _log("BROWSER.onActivityResult");

        // Canceled results are ignored. A gallery result carries the packed location in LOCATION,
        // and the mere presence of ZOOM_INTO asks for an animated zoom-in.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case OPEN_FROM_GALLERY_REQUEST_CODE:
                    boolean zoomInto = resultIntent.hasExtra("ZOOM_INTO");
                    onLocationRestored(resultIntent.getStringExtra("LOCATION"), zoomInto);
                    break;
                case LOAD_CONTENT_REQUEST_CODE:
                    JSONShare.loadJSON(this, resultIntent, JSONShare.Operation.LOAD);
                    break;
                default:
                    mLocationControl.onActivityResult(requestCode, resultCode, resultIntent);
            }
        }
    }

    /**
     * Unpacks the string into a fresh Location. A premium-only location opened without premium is
     * replaced by the default, and the PREMIUM status is recorded so the next onResume warns.
     * Paint control state and pinch mode are reset to match the new location.
     */
    private void onLocationRestored(String encodedLocation, boolean zoomInto) {
        mJuliaExitLocation = null;
        Location location = new Location();
        location.unpack(encodedLocation);
        if (location.usesPremiumFeatures() && ! Settings.premium()) {
            location.setDefault();
            mDeepLinkUnpackStatus = Location.UnpackStatus.PREMIUM;
        }
        location.checkCompileAndSetDefault(this);
        PaintControlActivity.resetCurrents(location);
        mLocationControl.restoreDefaultPinchMode();

        double previousZoom = 0d;
        // Starts the view zoomed out and animates back to the saved zoom. For example, a zoom of
        // 500 above defaultZoom starts at defaultZoom. A zoom at or below defaultZoom but above
        // minZoom starts at minZoom. Otherwise there is nothing to zoom from and no animation
        // runs.
        if (zoomInto) {
            if (location.zoom > location.fractal.defaultZoom) {
                previousZoom = location.zoom;
                location.zoom = location.fractal.defaultZoom;
            } else if (location.zoom > location.fractal.minZoom) {
                previousZoom = location.zoom;
                location.zoom = location.fractal.minZoom;
            } else
                zoomInto = false;
        }

        mLocationControl.setRestoredLocation(location);
        if (zoomInto) {
            mPictureView.startAutoZoomInOnBitmapReceived(previousZoom);
        }
    }

    private void checkAndSwitchToAdvancedMode() {
        if (mLocation.usesAdvancedFeatures() && ! Settings.advancedFeaturesEnabled()) {
            Settings.setAdvancedFeaturesEnabled(this);
            onAdvancedModeToggled();
            forceDisplayMessage("Switched to the advanced mode", true);
        }
    }
    /**
     * Runs only when mLocation uses advanced features and advanced mode is off. The dialog can't
     * be canceled, so the user must choose. Going advanced enables the mode and can suppress
     * future prompts. Keeping it simple re-unpacks the encoded string into mLocation, strips
     * advanced features and re-renders. If the prompt was suppressed earlier, the switch happens
     * directly with a notice.
     */
    private void checkForAdvancedMode(String encodedLocation) {
        if (mLocation.usesAdvancedFeatures() && ! Settings.advancedFeaturesEnabled()) {
            if (DialogBuilder.needShowWarning(DialogBuilder.Warning.GO_ADVANCED)) {
                DialogBuilder builder = new DialogBuilder(this, DialogBuilder.Warning.GO_ADVANCED);
                final Browser activity = this;
                builder
                        .setCheckbox("Always switch to the advanced mode when opening a location using advanced features")
                        .setMessage(R.string.restore_adv_location)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.go_advanced), (dialog, which) -> {
                            if (builder.getCheckboxStatus())
                                DialogBuilder.doNotShowWarningAgain(DialogBuilder.Warning.GO_ADVANCED);
                            Settings.setAdvancedFeaturesEnabled(activity);
                            onAdvancedModeToggled();
                        })
                        .setNegativeButton(getString(R.string.keep_simple), (dialog, which) -> {
                            mLocation.unpack(encodedLocation);
                            removeAdvancedFeatures();
                            mLocationControl.updateControlsOnLocationRestored();
                            mPictureView.stopMove();
                            mPictureView.onLocationChanged();
                        })
                        .show();
            } else {
                Settings.setAdvancedFeaturesEnabled(this);
                onAdvancedModeToggled();
                forceDisplayMessage("Switched to the advanced mode", true);
            }
        }
    }

    /**
     * Setting the current value again is a no-op, so nothing is refreshed.
     */
    public void setControlsVisibility(ControlsVisibility controlsVisibility) {

        if (controlsVisibility == mControlsVisibility)
            return;
        mControlsVisibility = controlsVisibility;

        if (mControlsVisibility == ControlsVisibility.VISIBILITY
                || mControlsVisibility == ControlsVisibility.ALL)
            mControlsVisibilityToggleButton.show();
        else
            mControlsVisibilityToggleButton.hide();

        if (mControlsVisibility == ControlsVisibility.ZOOM
                || mControlsVisibility == ControlsVisibility.ALL) {
            mZoomInButton.show();
            mZoomOutButton.show();
        } else {
            mZoomInButton.hide();
            mZoomOutButton.hide();
        }

        // The sensor-drag toggle appears only in ZOOM mode while the move mode is automatic.
        if (mControlsVisibility == ControlsVisibility.ZOOM
                && mPictureView.getMoveMode().isAuto())
            mSensorDragToggleButton.show();
        else
            mSensorDragToggleButton.hide();

        // The status text uses INVISIBLE rather than GONE, so its space stays reserved in the
        // layout.
        if (Settings.showStatusBar() &&
                (mControlsVisibility == ControlsVisibility.ALL
                 || mPictureView.getMoveMode().isAuto() && mControlsVisible))
            mStatusTextView.setVisibility(View.VISIBLE);
        else
            mStatusTextView.setVisibility(View.INVISIBLE);

        if (mControlsVisibility == ControlsVisibility.ALL) {
            mScrollBar.setVisibility(View.VISIBLE);
            mPaintModeButton.show();
            // In advanced mode the palette and effect buttons are never shown here, and the hide
            // branch leaves them untouched.
            if (!mAdvancedFeaturesEnabled) {
                mPaletteButton.show();
                mEffectButton.show();
            } else {
                mPaletteButton.hide();
                mEffectButton.hide();
            }
            mGalleryButton.show();
            mActionMenuButton.show();
            mFractalTypeButton.show();
            mToolsButton.show();
            mRandomizeButton.show();
        } else {
            mScrollBar.setVisibility(View.INVISIBLE);
            mPaintModeButton.hide();
            if (!mAdvancedFeaturesEnabled) {
                mPaletteButton.hide();
                mEffectButton.hide();
            }
            mGalleryButton.hide();
            mActionMenuButton.hide();
            mFractalTypeButton.hide();
            mToolsButton.hide();
            mRandomizeButton.hide();
        }
    }

    private void onToggleControlsVisibility() {
        mPictureView.onAction();
        mControlsVisible = ! mControlsVisible;
        if (mControlsVisible) {
            mControlsVisibilityToggleButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.ButtonColor)));
            mControlsVisibilityToggleButton.setImageResource(R.drawable.outline_visibility_white_24);
        }
        else   {
            mControlsVisibilityToggleButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
            mControlsVisibilityToggleButton.setImageResource(R.drawable.outline_visibility_off_white_24);
        }
        mControlsVisibilityToggleButton.hide();
        mControlsVisibilityToggleButton.show();
        restoreControlsVisibility();
    }

    public void restoreControlsVisibility() {
        // Maps the static flag to ALL when controls are visible, otherwise to VISIBILITY, which
        // keeps only the toggle on screen.
        setControlsVisibility(mControlsVisible ? ControlsVisibility.ALL : ControlsVisibility.VISIBILITY);
    }

    /**
     * Refreshes the cached mode, strips advanced features from mLocation if the mode is now off,
     * and redoes the layout, scrollbar config and status. It returns true only when the location
     * was actually changed.
     */
    private boolean onAdvancedModeToggled() {
        mAdvancedFeaturesEnabled = Settings.advancedFeaturesEnabled();
        boolean updateControls = false;
        if (! (Settings.advancedFeaturesEnabled()) && (mLocation.usesAdvancedFeatures())) {
            removeAdvancedFeatures();
            updateControls = true;
        }
        BrowserLayout.setLayout(this);
        BrowserScrollBar.updateScrollBarConfig(this);
        if (Settings.showStatusBar())
            mPictureView.refreshStatus();
        return updateControls;
    }

    /**
     * After stripping, the exterior length, exterior offset and detail level may have new values,
     * so they are pushed into the scrollbar. The null check covers calls made from onCreate before
     * mScrollBar is assigned.
     */
    private void removeAdvancedFeatures() {
        mLocation.removeAdvancedFeatures();
        if (mScrollBar != null) {
            mScrollBar.setValue(BrowserScrollBar.Config.EXTERIOR_LENGTH.scrollBarConfigId, mLocation.extPaint.length);
            mScrollBar.setValue(BrowserScrollBar.Config.EXTERIOR_OFFSET.scrollBarConfigId, mLocation.extPaint.offset);
            mScrollBar.setValue(BrowserScrollBar.Config.DETAIL_LEVEL.scrollBarConfigId, mLocation.detailLevel);
        }

    }

}
