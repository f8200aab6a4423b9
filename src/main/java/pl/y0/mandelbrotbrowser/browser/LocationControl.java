/*
 * Connects the browser's on-screen controls to the Location being viewed. Button listeners open
 * the fractal list or paint control activities, show the pinch-mode tools menu, or randomize.
 * Scroll-bar callbacks write detail, palette, Julia and parameter values into the Location. Most
 * mutating paths follow one order: interrupt the picture view, call pushLocationAtStack, mutate
 * mLocation, then tell the picture view to replace, recompute or only repaint. Incoming locations
 * go through doSetLocation, and updateControlsOnLocationRestored then writes the new values back
 * into the scroll bar and fractal button. setupControls must run before anything that touches the
 * scroll bar or fractal button.
 */
package pl.y0.mandelbrotbrowser.browser;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Locale;

import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.compute.Request;
import pl.y0.mandelbrotbrowser.compute.Result;
import pl.y0.mandelbrotbrowser.image.ThumbnailCreator;
import pl.y0.mandelbrotbrowser.location.AreaType;
import pl.y0.mandelbrotbrowser.location.Location;
import pl.y0.mandelbrotbrowser.location.LocationManager;
import pl.y0.mandelbrotbrowser.location.PaintControlActivity;
import pl.y0.mandelbrotbrowser.location.RandomizeLocation;
import pl.y0.mandelbrotbrowser.location.fractal.BuiltInFractal;
import pl.y0.mandelbrotbrowser.location.fractal.Fractal;
import pl.y0.mandelbrotbrowser.location.fractal.FractalListActivity;
import pl.y0.mandelbrotbrowser.location.fractal.FractalManager;
import pl.y0.mandelbrotbrowser.location.paintmode.BuiltInPaintMode;
import pl.y0.mandelbrotbrowser.location.param.Parameter;
import pl.y0.mandelbrotbrowser.settings.Settings;
import pl.y0.mandelbrotbrowser.tools.DialogBuilder;
import pl.y0.mandelbrotbrowser.tools.MenuPopupWindow;
import pl.y0.mandelbrotbrowser.tools.ScrollBar;
import pl.y0.mandelbrotbrowser.tools.ScrollBarConfig;
import pl.y0.mandelbrotbrowser.tools.ScrollBarValuePopupWindow;
import pl.y0.mandelbrotbrowser.tools.UiTools;

/**
 * Holds no state of its own beyond references into the Browser. Every change is made to the
 * Location object it shares with the browser, and the picture view is notified directly.
 */
class LocationControl {

    private Browser mBrowser;
    /**
     * The same object that browser.mLocation referred to at construction. Writes through this
     * field are therefore seen by the Browser, as long as the Browser keeps that object rather
     * than assigning a new one.
     */
    private Location mLocation;
    /**
     * Null until setupControls runs. updateControlsOnLocationRestored dereferences it, so it must
     * not be reached before setup.
     */
    private FloatingActionButton mFractalTypeButton;
    /**
     * Also null until setupControls. Nearly every callback and restore path writes values into it.
     */
    private ScrollBar mScrollBar;

    //-----------------------------------------------------------

    LocationControl(Browser browser) {
        mBrowser = browser;
        // Captures the browser's Location reference once. Later setLocation calls copy into this
        // object instead of replacing it, so the browser and this class keep pointing at the same
        // Location.
        mLocation = browser.mLocation;
    }

    //-----------------------------------------------------------
    // setup controls

    void setupControls(ScrollBar scrollBar,
                       FloatingActionButton fractalTypeButton,
                       FloatingActionButton paintButton,
                       FloatingActionButton paletteButton,
                       FloatingActionButton effectButton,
                       FloatingActionButton transformationButton,
                       FloatingActionButton coordsRandomizeBtn,
                       TextView scrollBarTextView) {
        // Only the scroll bar and the fractal type button are kept. The other buttons are needed
        // just to attach listeners here.
        mScrollBar = scrollBar;
        mFractalTypeButton = fractalTypeButton;

        // The palette, effect and paint buttons all preselect a tab in PaintControlActivity, then
        // share onPaintControlButtonClick. That method stores the location and starts the activity
        // with request code 5.
        paletteButton.setOnClickListener(view -> {
            PaintControlActivity.setMode(mLocation, PaintControlActivity.Mode.PALETTE);
            onPaintControlButtonClick();
        });

        paintButton.setOnClickListener(view -> {
            // With advanced features enabled, no mode is set here, so PaintControlActivity keeps
            // whatever mode was selected before.
            if (!mBrowser.mAdvancedFeaturesEnabled) {
                PaintControlActivity.setMode(mLocation, PaintControlActivity.Mode.PAINT_MODE);
            }
            onPaintControlButtonClick();
        });

        fractalTypeButton.setOnClickListener(view -> onFractalTypeButtonClick());

        effectButton.setOnClickListener(view -> {
            PaintControlActivity.setMode(mLocation, PaintControlActivity.Mode.EFFECT);
            onPaintControlButtonClick();
        });

        transformationButton.setOnClickListener(view -> onToolsButtonClick());

        coordsRandomizeBtn.setOnClickListener(view -> {
            // Random clicks are ignored while button clicks are disabled or while the picture view
            // is in on-boarding move mode. The long click below applies the same guard.
            if (!mBrowser.isButtonClickDisabled() && mBrowser.mPictureView.getMoveMode() != MoveMode.ON_BOARDING) {
                onRandomButtonClick();
            }
        });

        coordsRandomizeBtn.setOnLongClickListener(view -> {
            if (!mBrowser.isButtonClickDisabled() && mBrowser.mPictureView.getMoveMode() != MoveMode.ON_BOARDING) {
                RandomizeLocation.onRandomizeSetup(mBrowser, mBrowser.mPictureView);
            }
            // Returns true in every case, including when the guard blocks setup, so a long press
            // never falls through to the plain click handler.
            return true;
        });

        // The static scroll-bar configuration has to exist before init binds the scroll bar to its
        // label view.
        BrowserScrollBar.setupScrollBarStaticConfig(mBrowser);
        mScrollBar.init(scrollBarTextView);
        mScrollBar.setToolVisibility(true);
        mScrollBar.setOnToolClickListener(this::onScrollBarToolClick);
        // Sets the tools button icon to the current pinch mode right away, so it is correct before
        // the first mode change.
        setToolButtonStatus();
    }

    //-----------------------------------------------------------
    // scroll bar change value callback methods

    void onChangePaletteLength(int configId, double value) {
        // Shared pattern for the scroll-bar callbacks. onAction and stopMove interrupt any gesture
        // or animation first. pushLocationAtStack is then given the config id before the Location
        // is mutated, so it still sees the old value.
        mBrowser.mPictureView.onAction();
        mBrowser.mPictureView.stopMove();
        mBrowser.pushLocationAtStack(configId);

        // Only the four palette configs are handled. Any other id falls through the switch and
        // leaves the paint unchanged, but the palette is still repainted below.
        switch (BrowserScrollBar.Config.fromScrollBarConfigId(configId)) {
            case EXTERIOR_LENGTH:
                mLocation.extPaint.setPaletteLength(value);
                break;
            case EXTERIOR_OFFSET:
                mLocation.extPaint.setOffset(value);
                break;
            case INTERIOR_LENGTH:
                mLocation.intPaint.setPaletteLength(value);
                break;
            case INTERIOR_OFFSET:
                mLocation.intPaint.setOffset(value);
                break;
        }

        // Length and offset only change colouring, so the picture is repainted rather than
        // recomputed through onLocationChanged.
        mBrowser.mPictureView.onPaletteChanged();
    }

    void onChangeDetailLevel(int configId, int value, ScrollBar.Mode scrollBarMode) {
        mBrowser.mPictureView.onAction();
        mBrowser.mPictureView.stopMove();
        mBrowser.pushLocationAtStack(configId);

        // The value is an int here, unlike the double used by the palette callbacks. An id that
        // matches neither detail nor iteration config changes nothing, but a recompute request is
        // still sent.
        if (configId == BrowserScrollBar.Config.DETAIL_LEVEL.scrollBarConfigId) {
            mLocation.detailLevel = value;
        } else if (configId == BrowserScrollBar.Config.ITERATION_LIMIT.scrollBarConfigId) {
            mLocation.iterationLimit = value;
        }

        // While the scroll bar is still being dragged, the request carries SCROLLBAR_DRAG. When
        // the drag ends it carries OFF. The same choice is repeated in the other value callbacks.
        mBrowser.mPictureView.onLocationChanged(Request.createChange(mLocation,
                scrollBarMode.isMoving() ? MoveMode.SCROLLBAR_DRAG : MoveMode.OFF));
    }

    void onChangeFractalParameterValue(ScrollBarConfig scrollBarConfig, ScrollBar.Mode scrollBarMode) {
        mBrowser.mPictureView.onAction();
        mBrowser.mPictureView.stopMove();
        mBrowser.pushLocationAtStack(scrollBarConfig.configId);
        // The parameter is identified by the config's short label, and its new value comes from
        // the config itself rather than from a separate argument.
        mLocation.setFractalParamValue(scrollBarConfig.shortLabel, scrollBarConfig.value);

        boolean replaceLocation = false;

        // With reset enabled, a one-time warning dialog is shown and the coordinates go back to
        // the fractal's defaults. setDefaultCoordinates reports whether that amounts to a full
        // replacement.
        if (Settings.resetCoordinatesOnFractalParameterChange) {  // get new default coordinates
            DialogBuilder.fixLandscapeDialogWidth(DialogBuilder.showDialogIfNeeded(mBrowser,
                    DialogBuilder.Warning.RESET_FRACTAL_AFTER_FRACTAL_PARAMETER_VALUE_CHANGE,
                    "The coordinates and zoom have been reset after the fractal parameter value change to display the entire picture of the changed fractal.\n" +
                            "You can turn this off in the Settings / Behavior / Reset coordinates on parameter change.",
                    null, true), mBrowser);
            replaceLocation = mLocation.setDefaultCoordinates();
            // In Julia mode, the reset may also move the Julia seed, so the JULIA_X and JULIA_Y
            // scroll-bar values are refreshed to match.
            if (mLocation.juliaMode) {
                mScrollBar.setValue(BrowserScrollBar.Config.JULIA_X.scrollBarConfigId, mLocation.juliaX);
                mScrollBar.setValue(BrowserScrollBar.Config.JULIA_Y.scrollBarConfigId, mLocation.juliaY);
            }

        } else if (!Settings.advancedFeaturesEnabled() && mLocation.fractal == BuiltInFractal.GENERIC_PHOENIX.fractal) {
            // Without advanced features, changing a parameter of the built-in generic Phoenix
            // fractal also resets the Julia seed. This always forces a replace.
            mLocation.setDefaultJuliaXY();
            replaceLocation = true;
        }

        // A replaced location is rendered from scratch through onLocationReplaced. Otherwise an
        // incremental change request is sent, with the drag-aware move mode.
        if (replaceLocation) {
            mBrowser.mPictureView.onLocationReplaced();
        } else {
            mBrowser.mPictureView.onLocationChanged(Request.createChange(mLocation,
                    scrollBarMode.isMoving() ? MoveMode.SCROLLBAR_DRAG : MoveMode.OFF));
        }
    }

    void onChangePaintModeParameterValue(ScrollBarConfig scrollBarConfig, ScrollBar.Mode scrollBarMode) {
        mBrowser.mPictureView.onAction();
        mBrowser.mPictureView.stopMove();
        mBrowser.pushLocationAtStack(scrollBarConfig.configId);
        // Paint-mode parameters are stored per area. The config's areaType selects interior or
        // exterior, so the same label can exist in both.
        mLocation.setPaintModeParamValue(scrollBarConfig.areaType, scrollBarConfig.shortLabel, scrollBarConfig.value);

        mBrowser.mPictureView.onLocationChanged(Request.createChange(mLocation,
                scrollBarMode.isMoving() ? MoveMode.SCROLLBAR_DRAG : MoveMode.OFF));
    }

    void onChangeEffectParameterValue(ScrollBarConfig scrollBarConfig, ScrollBar.Mode scrollBarMode) {
        mBrowser.mPictureView.onAction();
        mBrowser.mPictureView.stopMove();
        mBrowser.pushLocationAtStack(scrollBarConfig.configId);
        mLocation.setEffectParamValue(scrollBarConfig.shortLabel, scrollBarConfig.value);

        // Effect parameters go through the palette-repaint path, like palette length and offset,
        // not through a location recompute.
        mBrowser.mPictureView.onPaletteChanged();
    }

    void setEffectDefaults() {
        mBrowser.mPictureView.onAction();
        mBrowser.mPictureView.stopMove();
        // Called without a config id, unlike the per-slider callbacks, because all effect
        // parameters change at once.
        mBrowser.pushLocationAtStack();

        // Resets each parameter of the current effect to its own default. An effect with no
        // parameters leaves the values untouched, but still repaints.
        for (Parameter effectParam : mLocation.effect.parameters) {
            mLocation.setEffectParamValue(effectParam.name, effectParam.getDefaultValue());
        }

        // The scroll bar does not see these values through the callbacks, so its effect sliders
        // are updated explicitly to match.
        mScrollBar.setParametersValues(mLocation.effect.parameters, mLocation.effectParamValues);
        mBrowser.mPictureView.onPaletteChanged();
    }

    //-----------------------------------------------------------
    // transformation methods

    void changePinchMode(PinchMode mode) {
        mBrowser.mPictureView.onAction();
        mBrowser.mPictureView.stopMove();
        // Pinch mode is global state kept by PinchMode, not part of the Location, so no
        // pushLocationAtStack call is made.
        PinchMode.setPinchMode(mode, mBrowser);
        // The tools button icon mirrors the pinch mode, so it is refreshed after every change.
        setToolButtonStatus();
    }

    void restoreDefaultPinchMode() {
        mBrowser.mPictureView.onAction();
        mBrowser.mPictureView.stopMove();
        PinchMode.setDefaultPinchMode();
        setToolButtonStatus();
    }

    private void onTransformationReset() {
        mBrowser.mPictureView.onAction();
        mBrowser.mPictureView.stopMove();
        mBrowser.pushLocationAtStack();
        // Clears stretch and rotation. A plain change request with OFF move mode follows, since no
        // drag is involved.
        mLocation.transformation.reset();
        mBrowser.mPictureView.onLocationChanged(Request.createChange(mLocation, MoveMode.OFF));
    }

    //-----------------------------------------------------------
    // Julia mode methods

    void setJuliaMode(boolean juliaMode) {
        // Setting the mode it already has is a no-op: nothing is pushed and no redraw happens.
        if (juliaMode == mLocation.juliaMode) {
            return;
        }

        mBrowser.pushLocationAtStack();
        mLocation.juliaMode = juliaMode;

        if (juliaMode) {
            // Saves a full copy of the location before it is altered, so leaving Julia mode can
            // bring back the exact view and parameter values. The copy lives in a static field on
            // Browser.
            Browser.mJuliaExitLocation = new Location(mLocation);
            // The current centre becomes the Julia seed, and the view is recentred at the origin
            // with the fractal's default zoom. Example: entering at x = -0.75, y = 0.1 gives
            // juliaX = -0.75, juliaY = 0.1, x = 0, y = 0.
            mLocation.juliaX = mLocation.x.getDouble();
            mLocation.juliaY = mLocation.y.getDouble();
            mLocation.x.set(0.0);
            mLocation.y.set(0.0);
            mLocation.zoom = mLocation.fractal.defaultZoom;

            mScrollBar.setValue(BrowserScrollBar.Config.JULIA_X.scrollBarConfigId, mLocation.juliaX);
            mScrollBar.setValue(BrowserScrollBar.Config.JULIA_Y.scrollBarConfigId, mLocation.juliaY);
            // With smart switching on, the scroll bar jumps to the Julia X slider so the new seed
            // can be adjusted straight away.
            if (Settings.smartScrollBarSwitching) {
                mScrollBar.switchToConfiguration(BrowserScrollBar.Config.JULIA_X.scrollBarConfigId);
            }
        } else if (Browser.mJuliaExitLocation != null) {
            mLocation.x.copyFrom(Browser.mJuliaExitLocation.x);
            mLocation.y.copyFrom(Browser.mJuliaExitLocation.y);
            mLocation.zoom = Browser.mJuliaExitLocation.zoom;
            mLocation.fractalParamValues = Browser.mJuliaExitLocation.fractalParamValues;
            mLocation.createParametersDataBuffer();
            // The saved location is cleared, so a later exit without a fresh entry takes the
            // fallback branch below.
            Browser.mJuliaExitLocation = null;
            updateControlsOnLocationRestored();
        } else {
            // Without a saved exit location, the view is centred on the Julia seed at the default
            // zoom. The example above would reopen at (-0.75, 0.1).
            mLocation.x.set(mLocation.juliaX);
            mLocation.y.set(mLocation.juliaY);
            mLocation.zoom = mLocation.fractal.defaultZoom;
        }

        // Both directions change which sliders apply, so the scroll-bar configuration is rebuilt
        // before the full redraw.
        BrowserScrollBar.updateScrollBarConfig(mBrowser);
        mBrowser.mPictureView.onLocationReplaced();
    }

    void onChangeJuliaCoordinate(int scrollBarConfigId, double value, ScrollBar.Mode scrollBarMode) {
        mBrowser.mPictureView.onAction();
        mBrowser.mPictureView.stopMove();
        mBrowser.pushLocationAtStack(scrollBarConfigId);

        // An unknown config id leaves both coordinates as they are, but still sends a change
        // request.
        if (scrollBarConfigId == BrowserScrollBar.Config.JULIA_X.scrollBarConfigId) {
            mLocation.juliaX = value;
        } else if (scrollBarConfigId == BrowserScrollBar.Config.JULIA_Y.scrollBarConfigId) {
            mLocation.juliaY = value;
        }

        mBrowser.mPictureView.onLocationChanged(Request.createChange(mLocation,
                scrollBarMode.isMoving() ? MoveMode.SCROLLBAR_DRAG : MoveMode.OFF));
    }

    //-----------------------------------------------------------
    // activity result

    boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results with RESULT_OK are consumed. A cancelled activity returns false, so the
        // caller can handle the request code itself.
        if (resultCode == Activity.RESULT_OK) {

            // Request code 3 is the code used when starting the fractal list, and 5 the code used
            // when starting PaintControlActivity, both further down. The edited location from the
            // paint activity is read back through its static getter.
            if (requestCode == 3) {
                setFractalType(data);
                return true;
            } else if (requestCode == 5) {
                setLocation(PaintControlActivity.getLocation());
                return true;
            }
        }

        return false;
    }

    //-----------------------------------------------------------

    private void onFractalTypeButtonClick() {
        if (mBrowser.isButtonClickDisabled()) return;

        // The current rendered result is handed to ThumbnailCreator before the list activity
        // starts.
        ThumbnailCreator.setResult(mBrowser.mPictureView.getResult());

        Intent intent = new Intent(mBrowser, FractalListActivity.class);
        // The current fractal's id is passed as the CURRENT extra. The chosen id returns under
        // SELECTED and is read in setFractalType.
        intent.putExtra("CURRENT", mLocation.fractal.fractalId);
        mBrowser.startActivityForResult(intent, 3);
    }

    private void setFractalType(Intent data) {
        // A result without a SELECTED extra leaves everything unchanged.
        if (!data.hasExtra("SELECTED")) {
            return;
        }

        // A missing id would default to 0, but the hasExtra check above keeps that from happening.
        // Picking the fractal already shown is also a no-op.
        int newFractalId = data.getIntExtra("SELECTED", 0);
        Fractal newFractal = FractalManager.getFractalById(newFractalId);

        if (newFractal == mLocation.fractal) {
            return;
        }

        // The outgoing fractal's location is saved as its default before the stack push. mLocation
        // is then overwritten with the new fractal's stored default.
        mBrowser.saveDefaultLocation();
        mBrowser.pushLocationAtStack();

        LocationManager.readDefault(newFractal.fractalId, mLocation);
        mLocation.checkCompileAndSetDefault(mBrowser);

        // If advanced features are off, a stored default that uses them is stripped of those
        // features.
        if (!Settings.advancedFeaturesEnabled() && mLocation.usesAdvancedFeatures()) {
            mLocation.removeAdvancedFeatures();
        }

        // With smart switching on and at least one fractal parameter, the scroll bar switches to
        // the first parameter's slider. Otherwise the current slider stays.
        if (!Settings.smartScrollBarSwitching || newFractal.parameters.size() <= 0) {
            updateControlsOnLocationRestored();
        } else {
            updateControlsOnLocationRestored(newFractal.parameters.get(0).scrollBarConfigId);
        }

        mBrowser.mPictureView.onLocationReplaced();
        // Resets PaintControlActivity's notion of the current selections to match the new
        // location.
        PaintControlActivity.resetCurrents(mLocation);
    }

    private void onPaintControlButtonClick() {
        if (mBrowser.isButtonClickDisabled()) {
            return;
        }

        ThumbnailCreator.setResult(mBrowser.mPictureView.getResult());
        Intent intent = new Intent(mBrowser, PaintControlActivity.class);
        // The location is handed over through a static setter rather than the intent. The edited
        // result comes back the same way in onActivityResult.
        PaintControlActivity.setLocation(mLocation);
        mBrowser.startActivityForResult(intent, 5);
    }

    //-----------------------------------------------------------
    // change location methods

    void setPosition(double x, double y, double zoom) {
        // Replaces centre and zoom directly and always requests a full replace, whatever the
        // previous view was.
        mBrowser.pushLocationAtStack();
        mLocation.x.set(x);
        mLocation.y.set(y);
        mLocation.zoom = zoom;
        mBrowser.mPictureView.onLocationReplaced();
    }

    void setLocationOnBackPressed(Location location) {
        // Back navigation skips the stack push and the automatic switches in setLocation. It also
        // upgrades CHANGE requests to REPLACE in doSetLocation.
        setLocation(location, true);
    }

    void setLocation(Location location) {
        setLocation(location, false);
    }

    private void setLocation(Location location, boolean onBackPressed) {
        // A null location is ignored, for example when no location was returned.
        if (location == null) {
            return;
        }

        location.checkCompileAndSetDefault(mBrowser);
        // configIdToSwitch starts as the current slider, so if none of the checks below pick
        // another, the scroll bar is switched back to where it already is.
        int currentConfigId = mScrollBar.getCurrentConfigId();
        int configIdToSwitch = currentConfigId;

        // Auto-adjust is requested for the exterior if it auto-adjusts, and for the interior only
        // if it auto-adjusts and is not solid.
        AreaType autoAdjustArea = AreaType.create(
                location.extPaint.autoAdjust,
                location.intPaint.paintMode != BuiltInPaintMode.SOLID.pm && location.intPaint.autoAdjust);

        // Each check below compares the incoming location with mLocation before mLocation is
        // overwritten in doSetLocation. The comparison therefore sees the old values.
        if (location.intPaint.paintMode != mLocation.intPaint.paintMode) {
            // switch to iteration limit mode when the interior stops being solid
            if (!onBackPressed && mLocation.intPaint.paintMode == BuiltInPaintMode.SOLID.pm &&
                    location.controlDetailLevel && Settings.interiorStabilization() && !location.fractal.isLyapunov()) {
                // Moving from a solid interior to a non-solid one under detail-level control
                // switches to iteration-limit control. The incoming location keeps the current
                // iteration limit instead of its own.
                setDetailIterMode(BrowserScrollBar.Config.ITERATION_LIMIT);
                location.controlDetailLevel = false;
                location.iterationLimit = mLocation.iterationLimit;
            }

            // If the new interior paint mode is not solid and not auto-adjusting, and palette
            // auto-adjust is enabled, a one-off interior adjust is added to the request.
            if (!onBackPressed && Settings.autoAdjustPalette() && !location.intPaint.autoAdjust &&
                    location.intPaint.paintMode != BuiltInPaintMode.SOLID.pm) {
                autoAdjustArea = AreaType.merge(autoAdjustArea, AreaType.INTERIOR);
            }

            if (Settings.smartScrollBarSwitching) {
                // The interior switch uses the parameter's interior-specific config id. Later
                // checks for exterior and effect overwrite configIdToSwitch, so the effect has
                // priority, then the exterior, then the interior.
                if (location.intPaint.paintMode.parameters.size() > 0) {
                    configIdToSwitch = location.intPaint.paintMode.parameters.get(0).intPaintModeScrollBarConfigId;
                } else if (!location.intPaint.autoAdjust &&
                        currentConfigId != BrowserScrollBar.Config.INTERIOR_OFFSET.scrollBarConfigId) {
                    // With no interior parameters and no auto-adjust, the interior length slider
                    // is picked, unless interior offset is already showing.
                    configIdToSwitch = BrowserScrollBar.Config.INTERIOR_LENGTH.scrollBarConfigId;
                }
            }
        }

        if (location.extPaint.paintMode != mLocation.extPaint.paintMode) {
            if (!onBackPressed && Settings.autoAdjustPalette() && !location.extPaint.autoAdjust &&
                    location.extPaint.paintMode != BuiltInPaintMode.SOLID.pm) {
                autoAdjustArea = AreaType.merge(autoAdjustArea, AreaType.EXTERIOR);
            }

            if (Settings.smartScrollBarSwitching) {
                // Same rules as the interior block, using the exterior config ids. A match here
                // overrides any interior choice made above.
                if (location.extPaint.paintMode.parameters.size() > 0) {
                    configIdToSwitch = location.extPaint.paintMode.parameters.get(0).scrollBarConfigId;
                } else if (!location.extPaint.autoAdjust &&
                        currentConfigId != BrowserScrollBar.Config.EXTERIOR_OFFSET.scrollBarConfigId) {
                    configIdToSwitch = BrowserScrollBar.Config.EXTERIOR_LENGTH.scrollBarConfigId;
                }
            }
        }

        // Only a changed effect with at least one parameter moves the scroll bar. It takes the
        // effect's first parameter slider, which overrides earlier choices.
        if (location.effect != mLocation.effect && Settings.smartScrollBarSwitching) {
            if (location.effect.parameters.size() > 0) {
                configIdToSwitch = location.effect.parameters.get(0).scrollBarConfigId;
            }
        }

        doSetLocation(location, onBackPressed, autoAdjustArea, configIdToSwitch);
    }

    void setRestoredLocation(Location location) {
        // Restored locations never auto-adjust. A config id of -1 means the scroll bar is not
        // switched, but the stack push still happens, because onBackPressed is false.
        doSetLocation(location, false, AreaType.NONE, -1);
    }

    private void doSetLocation(Location location, boolean onBackPressed, AreaType autoAdjustArea, int configIdToSwitch) {
        // compare classifies how the incoming location differs from the current one. A null result
        // ends the call before anything is pushed, copied or redrawn.
        Request.Type requestType = location.compare(mLocation);

        if (requestType == null) {
            return;
        }

        if (!onBackPressed) {
            mBrowser.pushLocationAtStack();
        } else {
            // Going back copies in a location without pushing it. An incremental CHANGE is
            // upgraded to a full REPLACE in that case.
            if (requestType == Request.Type.CHANGE) {
                requestType = Request.Type.REPLACE;
            }
        }

        // Copies the fields into the shared object instead of replacing it, so the browser's
        // reference stays valid.
        mLocation.copyFrom(location, false);

        switch (requestType) {
            case REPLACE:
                mBrowser.mPictureView.onLocationReplaced();
                break;
            case CHANGE:
                // A CHANGE recomputes with the auto-adjust areas collected by the caller, while
                // REPAINT only repaints colours and still applies the adjust. The extra 8 is
                // passed through as given.
                mBrowser.mPictureView.onLocationChanged(autoAdjustArea, 8);
                break;
            case REPAINT:
                mBrowser.mPictureView.onPaletteChangedWithAdjust(autoAdjustArea);
                break;
        }

        // The controls are refreshed after the picture view is notified. This uses the slider
        // chosen by the caller, or -1 to keep the current one.
        updateControlsOnLocationRestored(configIdToSwitch);
    }

    //-----------------------------------------------------------

    void setDetailIterMode(BrowserScrollBar.Config scrollBarConfig) {
        mBrowser.pushLocationAtStack();
        Result result = mBrowser.mPictureView.getResult();
        boolean needsForceRecompute = false;

        // The scroll bar switches when smart switching is on, or when the target is one of the two
        // detail configs. Both enum values handled below satisfy the second test, so in practice
        // it always switches.
        if (Settings.smartScrollBarSwitching ||
                scrollBarConfig.scrollBarConfigId == BrowserScrollBar.Config.DETAIL_LEVEL.scrollBarConfigId ||
                scrollBarConfig.scrollBarConfigId == BrowserScrollBar.Config.ITERATION_LIMIT.scrollBarConfigId) {
            mScrollBar.switchToConfiguration(scrollBarConfig.scrollBarConfigId);
        }

        if (scrollBarConfig == BrowserScrollBar.Config.DETAIL_LEVEL) {
            if (result != null) {
                // The detail level is taken from the rendered result's iteration span, then
                // clamped to at least 10 and at most Settings.iterationLimit. Example: max 500 and
                // min 20 give 480; with a limit of 300 it becomes 300, which differs from 480 and
                // forces a recompute.
                int resultDetailLevel = result.maxIterations - result.minIterations;
                mLocation.detailLevel = resultDetailLevel;
                int detail = Math.min(Settings.iterationLimit, Math.max(10, mLocation.detailLevel));
                if (detail != mLocation.detailLevel) {
                    mLocation.detailLevel = detail;
                    needsForceRecompute = true;
                }
            } else {
                // Without a result, the detail level falls back to the smaller of the location's
                // and the settings' iteration limits. The picture must be recomputed to match.
                mLocation.detailLevel = Math.min(mLocation.iterationLimit, Settings.iterationLimit);
                needsForceRecompute = true;
            }

            mScrollBar.setValue(BrowserScrollBar.Config.DETAIL_LEVEL.scrollBarConfigId, mLocation.detailLevel);
            // Under detail-level control, the iteration limit is pinned to the global setting. In
            // the other mode, the detail level is pinned instead.
            mLocation.iterationLimit = Settings.iterationLimit;
            mLocation.controlDetailLevel = true;
        } else {
            if (result != null) {
                // The limit becomes the highest iteration count seen in the current result, so the
                // image should not need recomputing. Without a result, the global limit is used
                // and a recompute is forced.
                mLocation.iterationLimit = result.maxIterations;
            } else {
                mLocation.iterationLimit = Settings.iterationLimit;
                needsForceRecompute = true;
            }

            mScrollBar.setValue(BrowserScrollBar.Config.ITERATION_LIMIT.scrollBarConfigId, mLocation.iterationLimit);
            mLocation.detailLevel = Settings.iterationLimit;
            mLocation.controlDetailLevel = false;
        }

        // A recompute is also requested whenever the external projection setting is on, even if
        // the values did not change.
        if (needsForceRecompute || Settings.useExtProjection()) {
            mBrowser.mPictureView.onLocationChanged();
        }
    }

    //-----------------------------------------------------------

    private void onScrollBarToolClick(int toolId) {
        if (mBrowser.isButtonClickDisabled()) {
            return;
        }

        mBrowser.mPictureView.onAction();
        mBrowser.mPictureView.stopMove();
        // The picture view's gesture is interrupted first, so the tool menu does not open over a
        // moving image.
        BrowserScrollBar.showScrollBarToolMenu(mBrowser);
    }

    //-----------------------------------------------------------

    void toggleAutoAdjust(AreaType area) {
        // Only the exterior and interior areas are handled. Any other AreaType leaves the location
        // unchanged and pushes nothing.
        if (area == AreaType.EXTERIOR) {
            mBrowser.pushLocationAtStack();
            mLocation.extPaint.autoAdjust = !mLocation.extPaint.autoAdjust;

            // When auto-adjust is turned off with smart switching on, the slider jumps to offset
            // for a solid paint and to length otherwise. When it is turned on, the exterior is
            // repainted with an adjust.
            if (Settings.smartScrollBarSwitching && !mLocation.extPaint.autoAdjust) {
                BrowserScrollBar.Config config = (mLocation.extPaint.paintMode == BuiltInPaintMode.SOLID.pm) ?
                        BrowserScrollBar.Config.EXTERIOR_OFFSET : BrowserScrollBar.Config.EXTERIOR_LENGTH;
                mScrollBar.switchToConfiguration(config.scrollBarConfigId);
            } else {
                mBrowser.mPictureView.onPaletteChangedWithAdjust(AreaType.EXTERIOR);
            }

            BrowserScrollBar.updateScrollBarConfig(mBrowser);
        } else if (area == AreaType.INTERIOR) {
            mBrowser.pushLocationAtStack();
            mLocation.intPaint.autoAdjust = !mLocation.intPaint.autoAdjust;

            // Same choice as the exterior branch. Here the palette is also repainted when
            // auto-adjust is switched off.
            if (Settings.smartScrollBarSwitching && !mLocation.intPaint.autoAdjust) {
                BrowserScrollBar.Config config = (mLocation.intPaint.paintMode == BuiltInPaintMode.SOLID.pm) ?
                        BrowserScrollBar.Config.INTERIOR_OFFSET : BrowserScrollBar.Config.INTERIOR_LENGTH;
                mScrollBar.switchToConfiguration(config.scrollBarConfigId);
                mBrowser.mPictureView.onPaletteChanged();
            } else {
                mBrowser.mPictureView.onPaletteChangedWithAdjust(AreaType.INTERIOR);
            }

            // Auto-adjust affects which sliders apply, so the configuration is rebuilt in both
            // branches.
            BrowserScrollBar.updateScrollBarConfig(mBrowser);
        }
    }

    void updateControlsOnLocationRestored() {
        updateControlsOnLocationRestored(-1);
    }

    void updateControlsOnLocationRestored(int configIdToSwitch) {
        // Any explicit target clears the browser's pending slider restore. Only values of 0 or
        // more actually switch, so -1 leaves both alone.
        if (configIdToSwitch != -1) {
            Browser.mScrollBarConfigToRestore = -1;
        }

        // Parameter sliders depend on the current fractal, paint modes and effect, so they are
        // rebuilt before any values are written into them.
        BrowserScrollBar.setupScrollBarParamConfig(mBrowser);

        // Only the slider that controls the picture is updated: detail level when
        // controlDetailLevel is set, iteration limit otherwise.
        if (mLocation.controlDetailLevel) {
            mScrollBar.setValue(BrowserScrollBar.Config.DETAIL_LEVEL.scrollBarConfigId, mLocation.detailLevel);
        } else {
            mScrollBar.setValue(BrowserScrollBar.Config.ITERATION_LIMIT.scrollBarConfigId, mLocation.iterationLimit);
        }

        mScrollBar.setValue(BrowserScrollBar.Config.EXTERIOR_LENGTH.scrollBarConfigId, mLocation.extPaint.length);
        mScrollBar.setValue(BrowserScrollBar.Config.EXTERIOR_OFFSET.scrollBarConfigId, mLocation.extPaint.offset);
        mScrollBar.setValue(BrowserScrollBar.Config.INTERIOR_LENGTH.scrollBarConfigId, mLocation.intPaint.length);
        mScrollBar.setValue(BrowserScrollBar.Config.INTERIOR_OFFSET.scrollBarConfigId, mLocation.intPaint.offset);
        // The length sliders' dynamic scale is adjusted after their values are written, so the
        // scale fits the value just set.
        mScrollBar.adjustDynamicScaleForConfig(BrowserScrollBar.Config.EXTERIOR_LENGTH.scrollBarConfigId);
        mScrollBar.adjustDynamicScaleForConfig(BrowserScrollBar.Config.INTERIOR_LENGTH.scrollBarConfigId);

        if (mLocation.juliaMode) {
            mScrollBar.setValue(BrowserScrollBar.Config.JULIA_X.scrollBarConfigId, mLocation.juliaX);
            mScrollBar.setValue(BrowserScrollBar.Config.JULIA_Y.scrollBarConfigId, mLocation.juliaY);
        }

        mScrollBar.setParametersValues(mLocation.fractal.parameters, mLocation.fractalParamValues);
        mScrollBar.setParametersValues(mLocation.extPaint.paintMode.parameters, mLocation.extPaint.paramValues);
        // Interior paint parameters use their own setter, matching the separate interior config
        // ids used in setLocation.
        mScrollBar.setIntPaintParametersValues(mLocation.intPaint.paintMode.parameters, mLocation.intPaint.paramValues);
        mScrollBar.setParametersValues(mLocation.effect.parameters, mLocation.effectParamValues);

        // The switch comes after all values are written, so the newly shown slider already
        // displays the restored value.
        if (configIdToSwitch >= 0) {
            mScrollBar.switchToConfiguration(configIdToSwitch);
        }

        BrowserScrollBar.updateScrollBarConfig(mBrowser);

        // Built-in fractals show their own icon bitmap. Any other type gets a generic function
        // icon.
        if (mLocation.fractal.type == Fractal.Type.BUILTIN) {
            mFractalTypeButton.setImageDrawable(mLocation.fractal.iconBitmap);
        } else {
            mFractalTypeButton.setImageResource(R.drawable.ic_function_variant_white_24dp);
        }

        // The button is always hidden first, then shown again only when all controls are visible.
        // This leaves it hidden in any other visibility state.
        mFractalTypeButton.hide();

        if (mBrowser.mControlsVisibility == Browser.ControlsVisibility.ALL && mBrowser.controlsVisible()) {
            mFractalTypeButton.show();
        }
    }

    /**
     * A lighter refresh than updateControlsOnLocationRestored. It rebuilds the parameter sliders
     * and their values for the fractal and both paint modes. It leaves effect parameters, palette
     * sliders, the current slider and the fractal button untouched.
     */
    void updateParametersConfig() {
        BrowserScrollBar.setupScrollBarParamConfig(mBrowser);
        mScrollBar.setParametersValues(mLocation.fractal.parameters, mLocation.fractalParamValues);
        mScrollBar.setParametersValues(mLocation.extPaint.paintMode.parameters, mLocation.extPaint.paramValues);
        mScrollBar.setIntPaintParametersValues(mLocation.intPaint.paintMode.parameters, mLocation.intPaint.paramValues);
        BrowserScrollBar.updateScrollBarConfig(mBrowser);
    }

    public void setZoomButtonStatus(MoveMode moveMode, boolean dragForStarted) {
        // Long-press move mode leaves every button exactly as it is.
        if (moveMode == MoveMode.LONGPRESS) {
            return;
        }

        // The button for the running automatic zoom is tinted with the accent colour and, just
        // below, gets a stop icon. The other button keeps the normal colour. With no auto zoom,
        // both are normal.
        if (moveMode == MoveMode.AUTO_ZOOM_IN) {
            mBrowser.mZoomInButton.setBackgroundTintList(ColorStateList.valueOf(mBrowser.getResources().getColor(R.color.colorAccent)));
            mBrowser.mZoomOutButton.setBackgroundTintList(ColorStateList.valueOf(mBrowser.getResources().getColor(R.color.ButtonColor)));
        } else if (moveMode == MoveMode.AUTO_ZOOM_OUT) {
            mBrowser.mZoomInButton.setBackgroundTintList(ColorStateList.valueOf(mBrowser.getResources().getColor(R.color.ButtonColor)));
            mBrowser.mZoomOutButton.setBackgroundTintList(ColorStateList.valueOf(mBrowser.getResources().getColor(R.color.colorAccent)));
        } else {
            mBrowser.mZoomInButton.setBackgroundTintList(ColorStateList.valueOf(mBrowser.getResources().getColor(R.color.ButtonColor)));
            mBrowser.mZoomOutButton.setBackgroundTintList(ColorStateList.valueOf(mBrowser.getResources().getColor(R.color.ButtonColor)));
        }

        mBrowser.mZoomInButton.setImageResource(moveMode == MoveMode.AUTO_ZOOM_IN ?
                R.drawable.outline_stop_white_24 : R.drawable.outline_zoom_in_white_24);

        mBrowser.mZoomOutButton.setImageResource(moveMode == MoveMode.AUTO_ZOOM_OUT ?
                R.drawable.outline_stop_white_24 : R.drawable.outline_zoom_out_white_24);

        // The sensor-drag toggle gets an orange tint and a lock icon while a drag is in progress,
        // and the normal tint and icon otherwise.
        if (dragForStarted) {
            mBrowser.mSensorDragToggleButton.setBackgroundTintList(ColorStateList.valueOf(mBrowser.getResources().getColor(android.R.color.holo_orange_dark)));
            mBrowser.mSensorDragToggleButton.setImageResource(R.drawable.outline_screen_lock_rotation_white_24);
        } else {
            mBrowser.mSensorDragToggleButton.setBackgroundTintList(ColorStateList.valueOf(mBrowser.getResources().getColor(R.color.ButtonColor)));
            mBrowser.mSensorDragToggleButton.setImageResource(R.drawable.outline_screen_rotation_white_24);
        }

        // When zoom controls are visible, each zoom button is hidden and shown again after its
        // tint and icon change. The sensor toggle is cycled the same way only during an automatic
        // move.
        if (mBrowser.controlsVisible() && (mBrowser.mControlsVisibility == Browser.ControlsVisibility.ALL ||
                mBrowser.mControlsVisibility == Browser.ControlsVisibility.ZOOM)) {
            mBrowser.mZoomInButton.hide();
            mBrowser.mZoomInButton.show();
            mBrowser.mZoomOutButton.hide();
            mBrowser.mZoomOutButton.show();

            if (mBrowser.mPictureView.getMoveMode().isAuto()) {
                mBrowser.mSensorDragToggleButton.hide();
                mBrowser.mSensorDragToggleButton.show();
            }
        }
    }

    private void setToolButtonStatus() {
        // Picks the tools button icon for the four pinch modes. These are the same icons used for
        // the matching menu items in onToolsButtonClick.
        switch (PinchMode.getPinchMode()) {
            case ZOOM_AND_ROTATE:
                mBrowser.mToolsButton.setImageResource(R.drawable.ic_gesture_pinch_white_24dp);
                break;
            case ZOOM:
                mBrowser.mToolsButton.setImageResource(R.drawable.ic_magnify_white_24dp);
                break;
            case ROTATE:
                mBrowser.mToolsButton.setImageResource(R.drawable.outline_loop_white_24);
                break;
            case STRETCH:
                mBrowser.mToolsButton.setImageResource(R.drawable.ic_arrow_collapse_white_24dp);
                break;
        }

        mBrowser.mToolsButton.hide();

        if (mBrowser.mControlsVisibility == Browser.ControlsVisibility.ALL && mBrowser.controlsVisible()) {
            mBrowser.mToolsButton.show();
        }
    }

    //-----------------------------------------------------------
    // Palette adjust methods

    void onPaletteAdjusted(Result result) {
        // A null result means there is nothing to copy, and the slider values stay as they were.
        if (result == null) {
            return;
        }

        // Only the areas the result reports as adjusted are copied. The copy goes into mLocation
        // and the sliders, so both stay in step with the adjusted palette the picture was drawn
        // with.
        if (result.adjustedPalette.includesExterior()) {
            mLocation.extPaint.length = result.location.extPaint.length;
            mLocation.extPaint.offset = result.location.extPaint.offset;
            mScrollBar.setValue(BrowserScrollBar.Config.EXTERIOR_LENGTH.scrollBarConfigId, result.location.extPaint.length);
            mScrollBar.setValue(BrowserScrollBar.Config.EXTERIOR_OFFSET.scrollBarConfigId, result.location.extPaint.offset);
            mScrollBar.adjustDynamicScaleForConfig(BrowserScrollBar.Config.EXTERIOR_LENGTH.scrollBarConfigId);
        }

        if (result.adjustedPalette.includesInterior()) {
            mLocation.intPaint.length = result.location.intPaint.length;
            mLocation.intPaint.offset = result.location.intPaint.offset;
            mScrollBar.setValue(BrowserScrollBar.Config.INTERIOR_LENGTH.scrollBarConfigId, result.location.intPaint.length);
            mScrollBar.setValue(BrowserScrollBar.Config.INTERIOR_OFFSET.scrollBarConfigId, result.location.intPaint.offset);
            mScrollBar.adjustDynamicScaleForConfig(BrowserScrollBar.Config.INTERIOR_LENGTH.scrollBarConfigId);
        }
    }

    //-----------------------------------------------------------
    // Random button methods

    private void onRandomButtonClick() {
        mBrowser.mPictureView.onAction();
        mBrowser.mPictureView.stopMove();

        // If askForPremium returns true, the randomize is abandoned at this point.
        if (RandomizeLocation.askForPremium(mBrowser)) {
            return;
        }

        RandomizeLocation.Config config = Settings.randomizeConfig;

        // A configuration that would change nothing shows a message pointing to the long-press
        // setup, and exits before the tip dialog.
        if (!config.anyChanges()) {
            UiTools.showDialogMessage(mBrowser, "Selected options will not result in a random change of location.\n" +
                    "Please long-press the button to change options.");
            return;
        }

        // Randomizing coordinates runs through mRandomizeCoordinates with computing paused and the
        // "randomizing" text shown. onCoordinatesRandomized later hides the text, resumes
        // computing and applies the result. Other options are applied at once.
        if (config.randomizeCoordinates()) {
            mBrowser.mPictureView.pauseComputing();
            mBrowser.mRandomizingTextView.setVisibility(View.VISIBLE);
            RandomizeLocation.randomizeWithCoordinates(mBrowser.mRandomizeCoordinates, mLocation);
        } else {
            doRandomize(mLocation, null);
        }

        // The tip about long-press setup is shown after either path starts, through
        // showDialogIfNeeded.
        DialogBuilder.showDialogIfNeeded(mBrowser, DialogBuilder.Warning.RANDOMIZE_SETUP,
                "Long press the button to enter randomize setup.", "Tip", true);
    }

    public void onCoordinatesRandomized(Location location) {
        // May be called from a thread other than the UI thread, so the work is posted there.
        // isFinishing is checked again inside, because the activity can start finishing between
        // posting and running.
        if (mBrowser.isFinishing()) return;

        mBrowser.runOnUiThread(() -> {
            if (mBrowser.isFinishing()) return;

            mBrowser.mRandomizingTextView.setVisibility(View.GONE);
            mBrowser.mPictureView.resumeComputing();
            // The current location is randomized, with the computed location supplying the
            // coordinates. The other branch passes null for the coordinates.
            doRandomize(mLocation, location);
        });
    }

    private void doRandomize(Location location, Location coordinatesLocation) {
        // RandomizeLocation returns the new location together with flags for what changed. The
        // location is checked and compiled before it is copied into mLocation.
        RandomizeLocation.RandomizeRequest randomizeRequest = RandomizeLocation.randomize(location, coordinatesLocation);
        randomizeRequest.location.checkCompileAndSetDefault(mBrowser);
        mBrowser.pushLocationAtStack();
        mLocation.copyFrom(randomizeRequest.location, false);

        // The flags choose how much work the picture view does: a full replace when the location
        // changed, a recompute when only the paint mode changed, and a repaint otherwise.
        if (randomizeRequest.locationChanged) {
            mBrowser.mPictureView.onLocationRandomized(randomizeRequest.randomizeParams, Request.Type.REPLACE);
        } else if (randomizeRequest.paintModeChanged) {
            mBrowser.mPictureView.onLocationRandomized(randomizeRequest.randomizeParams, Request.Type.CHANGE);
        } else {
            mBrowser.mPictureView.onLocationRandomized(randomizeRequest.randomizeParams, Request.Type.REPAINT);
        }

        // Passing the current slider id keeps the scroll bar on the same slider, and also clears
        // any pending slider restore.
        updateControlsOnLocationRestored(mScrollBar.getCurrentConfigId());

        // Unless the draw-location mode keeps the current view, the pinch mode is reset to its
        // default after randomizing.
        if (Settings.randomizeConfig.drawLocationMode != RandomizeLocation.DrawLocationMode.KEEP_CURRENT) {
            restoreDefaultPinchMode();
        }
    }

    //-----------------------------------------------------------

    private void onToolsButtonClick() {
        if (mBrowser.isButtonClickDisabled()) return;

        mBrowser.mPictureView.onAction();
        mBrowser.mPictureView.stopMove();
        // The transformation is normalized before its angle and stretch are read for the menu
        // labels.
        mLocation.transformation.normalize();

        double rotationAngle = 0.0;
        // Angles within 0.05 of zero are shown as 0.0. Without this, for example -0.04 would
        // format as "-0.0" with one decimal.
        if (Math.abs(mLocation.transformation.rotationAngle) < 0.05) {
            rotationAngle = 0.0;
        } else {
            rotationAngle = mLocation.transformation.rotationAngle;
        }

        MenuPopupWindow toolsMenu = new MenuPopupWindow(mBrowser, true);
        toolsMenu.addSubtitle("Pinch mode");
        toolsMenu.addItem(MenuPopupWindow.ItemType.RADIOBUTTON, R.id.tool_zoom_and_rotate, "Zoom & rotatation", R.drawable.ic_gesture_pinch_white_24dp);
        toolsMenu.addItem(MenuPopupWindow.ItemType.RADIOBUTTON, R.id.tool_zoom, "Zoom", R.drawable.ic_magnify_white_24dp);
        toolsMenu.addItem(MenuPopupWindow.ItemType.RADIOBUTTON, R.id.tool_rotate, String.format(Locale.US, "Rotation = %.1f", rotationAngle), R.drawable.outline_loop_white_24);
        toolsMenu.addItem(MenuPopupWindow.ItemType.RADIOBUTTON, R.id.tool_stretch, String.format(Locale.US, "Stretch = %.2f", mLocation.transformation.stretchFactor), R.drawable.ic_arrow_collapse_white_24dp);
        toolsMenu.addBlank();
        toolsMenu.addSeparator();
        toolsMenu.addBlank();
        toolsMenu.addItem(MenuPopupWindow.ItemType.PLAIN, R.id.tool_reset, "Reset stretch & rotation", R.drawable.outline_settings_backup_restore_white_24);

        switch (PinchMode.getPinchMode()) {
            case ZOOM_AND_ROTATE:
                toolsMenu.setItemChecked(R.id.tool_zoom_and_rotate);
                break;
            case ZOOM:
                toolsMenu.setItemChecked(R.id.tool_zoom);
                break;
            case ROTATE:
                toolsMenu.setItemChecked(R.id.tool_rotate);
                break;
            case STRETCH:
                toolsMenu.setItemChecked(R.id.tool_stretch);
                break;
        }

        // The reset item is disabled when there is no stretch or rotation to undo.
        if (mLocation.transformation.isIdentity()) {
            toolsMenu.disableItem(R.id.tool_reset);
        }

        toolsMenu.setOnItemClickListener((id) -> {
            switch (id) {
                case R.id.tool_zoom_and_rotate:
                    changePinchMode(PinchMode.ZOOM_AND_ROTATE);
                    return false;
                case R.id.tool_zoom:
                    changePinchMode(PinchMode.ZOOM);
                    break;
                case R.id.tool_rotate:
                    changePinchMode(PinchMode.ROTATE);
                    break;
                case R.id.tool_stretch:
                    changePinchMode(PinchMode.STRETCH);
                    break;
                case R.id.tool_reset:
                    // Reset clears the transformation, then returns the pinch mode to its default,
                    // which also refreshes the tools button icon.
                    onTransformationReset();
                    restoreDefaultPinchMode();
                    break;
                default:
                    return false;
            }

            return true;
        });

        toolsMenu.enableItemLongClick(R.id.tool_rotate);
        toolsMenu.enableItemLongClick(R.id.tool_stretch);

        // Long clicks are enabled only on the rotation and stretch items. Each opens a value popup
        // for entering an exact number.
        toolsMenu.setOnItemLongClickListener((id) -> {
            switch (id) {
                case R.id.tool_rotate:
                    setRotation();
                    break;
                case R.id.tool_stretch:
                    setStretch();
                    break;
            }

            return true;
        });

        // In left-handed layout the scroll bar sits on the right, and the menu is anchored at the
        // top right. Otherwise it is anchored at the top left.
        Browser.LayoutType scrollBarLayoutType = mBrowser.mLeftHandedLayout ? Browser.LayoutType.RIGHT : Browser.LayoutType.LEFT;
        if (scrollBarLayoutType == Browser.LayoutType.LEFT) {
            toolsMenu.showPopup(mBrowser.mPictureView, Gravity.TOP | Gravity.LEFT);
        } else {
            toolsMenu.showPopup(mBrowser.mPictureView, Gravity.TOP | Gravity.RIGHT);
        }
    }

    private void setRotation() {
        // Lets the user type an exact angle between -180 and 180 degrees, with two decimals,
        // starting from the current rotation.
        ScrollBarConfig config = new ScrollBarConfig(R.id.tool_rotate, AreaType.NONE,
                ScrollBar.ScaleType.LINEAR,
                "Rotation angle",
                "Rotation angle",
                -180.0, 180.0).setPrecision(2);
        config.setValue(mLocation.transformation.rotationAngle);

        ScrollBarValuePopupWindow paramValuePopup = new ScrollBarValuePopupWindow(mBrowser, config, (config1, paramValue) -> {
            // An unchanged value does nothing. Otherwise the difference is turned into radians and
            // applied as one rotation around the view centre. Example: 30 to 90 degrees gives π/3,
            // cos 0.5, sin about 0.866.
            if (paramValue.doubleReValue != mLocation.transformation.rotationAngle) {
                mBrowser.pushLocationAtStack();
                double angle = (paramValue.doubleReValue - mLocation.transformation.rotationAngle) / 180 * Math.PI;
                mBrowser.mPictureView.forceRotate(mBrowser.mPictureView.mWidth / 2.0, mBrowser.mPictureView.mHeight / 2.0, Math.cos(angle), Math.sin(angle), 1, 0);
            }
        });
        paramValuePopup.setBackgroundColor(Color.TRANSPARENT);
        paramValuePopup.showPopup(mBrowser.mPictureView);
    }

    private void setStretch() {
        // Stretch is limited to 0.01 through 100, with three decimals, starting from the current
        // factor.
        ScrollBarConfig config = new ScrollBarConfig(R.id.tool_stretch, AreaType.NONE,
                ScrollBar.ScaleType.LINEAR, "Stretch factor", "Stretch factor",
                0.01, 100.0).setPrecision(3);
        config.setValue(mLocation.transformation.stretchFactor);

        ScrollBarValuePopupWindow paramValuePopup = new ScrollBarValuePopupWindow(mBrowser, config, (config1, paramValue) -> {
            if (paramValue.doubleReValue != mLocation.transformation.stretchFactor) {

                mBrowser.pushLocationAtStack();

                // The current rotation is undone first (the rotation by -angle below) and the
                // transformation normalized. The stretch is then applied, and the same rotation is
                // reapplied afterwards.
                double angle = (mLocation.transformation.rotationAngle / 180) * Math.PI;
                mBrowser.mPictureView.forceRotate(mBrowser.mPictureView.mWidth / 2.0, mBrowser.mPictureView.mHeight / 2.0,
                        Math.cos(-angle), Math.sin(-angle), 1, 0);
                mLocation.transformation.normalize();

                // The factor passed to stretch is the ratio of the current factor to the entered
                // one. Example: going from 2.0 to 4.0 passes 0.5, applied along the stretch angle
                // in radians around the view centre.
                double stretchFactor = mLocation.transformation.stretchFactor / paramValue.doubleReValue;
                double stretchAngle = (mLocation.transformation.stretchAngle / 180) * Math.PI;
                mBrowser.mPictureView.stretch(mBrowser.mPictureView.mWidth / 2.0, mBrowser.mPictureView.mHeight / 2.0,
                        Math.cos(stretchAngle), Math.sin(stretchAngle), stretchFactor);
                mBrowser.mPictureView.forceRotate(mBrowser.mPictureView.mWidth / 2.0, mBrowser.mPictureView.mHeight / 2.0,
                        Math.cos(angle), Math.sin(angle), 1, 0);
            }
        });
        paramValuePopup.setBackgroundColor(Color.TRANSPARENT);
        paramValuePopup.showPopup(mBrowser.mPictureView);
    }
}
