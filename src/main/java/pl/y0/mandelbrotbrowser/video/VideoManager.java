/*
 * Holds the video-export settings as shared static fields, and validates and launches video
 * creation from a popup menu. A menu action (zoom, palette or transition) first checks the
 * browser's location, then sets videoType and currentLocation (and, for transitions,
 * transitionStartLocation) before startVideoActivity runs loadSettings and opens VideoActivity.
 * Because loadSettings and saveSettings both switch on videoType, videoType must be set before
 * either is called. saveSettings writes the values back to the default SharedPreferences and
 * records the zoom ends and rotation in memory, so the next loadSettings at the same spot can
 * reuse them.
 */
package pl.y0.mandelbrotbrowser.video;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Range;
import android.view.Gravity;
import android.view.View;

import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.browser.Browser;
import pl.y0.mandelbrotbrowser.location.Location;
import pl.y0.mandelbrotbrowser.settings.Settings;
import pl.y0.mandelbrotbrowser.tools.DialogBuilder;
import pl.y0.mandelbrotbrowser.tools.MenuPopupWindow;
import pl.y0.mandelbrotbrowser.tools.UiTools;

public class VideoManager {
    /**
     * Depends on the device API level: below Android N the limit is 1080, otherwise 2160.
     */
    static final int MAX_VIDEO_SIZE = Build.VERSION.SDK_INT < Build.VERSION_CODES.N
            ? 1080 : 2160;   // maximum allowed video height and width

    static final int MIN_VIDEO_SIZE = 144;   // minimum allowed video height and width

    static public final boolean SELECT_CODEC = false;

    /**
     * These key strings are persisted on the device; renaming any of them makes loadSettings fall
     * back to its default for values saved under the old name.
     */
    private static final String VIDEO_QUALITY_KEY = "VIDEO_QUALITY_KEY";
    private static final String VIDEO_FADE_IN_KEY = "VIDEO_FADE_IN";
    private static final String VIDEO_FADE_OUT_KEY = "VIDEO_FADE_OUT";

    private static final String ASPECT_RATIO_KEY = "VIDEO_ASPECT_RATIO";
    private static final String VIDEO_RESOLUTION_KEY = "VIDEO_RESOLUTION";
    private static final String CUSTOM_WIDTH = "VIDEO_CUSTOM_WIDTH";
    private static final String CUSTOM_HEIGHT = "VIDEO_CUSTOM_HEIGHT";
    private static final String SUPERSAMPLING_KEY = "VIDEO_SUPERSAMPLING";
    private static final String FRAME_RATE_KEY = "VIDEO_FRAME_RATE";
    private static final String ELEVATION_MODE_KEY = "VIDEO_ELEVATION_MODE_KEY";

    private static final String ZOOM_SPEED_KEY = "VIDEO_ZOOM_SPEED";
    private static final String CUSTOM_ZOOM_SPEED_KEY = "VIDEO_CUSTOM_ZOOM_SPEED";
    private static final String ZOOM_APPROACH_KEY = "VIDEO_ZOOM_APPROACH";
    private static final String FRAME_STRETCH_KEY = "VIDEO_FRAME_STRETCHING";

    private static final String EXT_PALETTE_SPEED_KEY = "VIDEO_EXT_PALETTE_SPEED";
    private static final String EXT_PALETTE_FLOW_KEY = "VIDEO_EXT_PALETTE_FLOW";
    private static final String INT_PALETTE_SPEED_KEY = "VIDEO_INT_PALETTE_SPEED";
    private static final String INT_PALETTE_FLOW_KEY = "VIDEO_INT_PALETTE_FLOW";

    private static final String PALETTE_DURATION_KEY = "VIDEO_PALETTE_DURATION";

    private static final String TRANSITION_MOTION_KEY = "VIDEO_TRANSITION_MOTION";
    private static final String TRANSITION_DURATION_KEY = "VIDEO_TRANSITION_DURATION";
    private static final String TRANSITION_BACK_AND_FORTH_KEY = "VIDEO_TRANSITION_BACK_AND_FORTH";

    private static final String CODEC_KEY = "VIDEO_CODEK";

    /**
     * Set by zoomVideo, paletteVideo or transitionVideo; a null value would make the switch in
     * loadSettings or saveSettings throw a NullPointerException.
     */
    public static VideoType videoType;
    public static VideoQuality videoQuality;
    public static VideoFade fadeIn, fadeOut;
    public static VideoResolution videoResolution;
    public static AspectRatio aspectRatio;
    /**
     * Derived by computeVideoImageSize from videoResolution, aspectRatio or the custom size; not
     * read from preferences directly.
     */
    public static int videoWidth, videoHeight;
    public static int customWidth, customHeight;
    public static boolean supersampling;
    public static FrameRate frameRate;
    public static String videoCodec;

    /**
     * Built from the browser's location when a video action is chosen; for transitions this is the
     * target location.
     */
    static Location currentLocation;

    /**
     * Computed in loadSettings for zoom videos; startZoom is always the shallower end of a zoom-in
     * and targetZoom the shallower end of a zoom-out.
     */
    static double startZoom, targetZoom;
    public static ZoomSpeed zoomSpeed;
    public static double customZoomSpeed;
    public static ZoomApproach zoomApproach;
    public static FrameScaling frameScaling;
    /**
     * Used to clamp the stored custom speed, so a saved 200 loads as 100 and a saved 1.0 loads as
     * 1.05.
     */
    static public final Range<Double> CUSTOM_ZOOM_SPEED_RANGE = new Range<>(1.05, 100d);
    public static ElevationMode elevationMode;

    public static PaletteSpeed extPaletteSpeed, intPaletteSpeed;
    public static PaletteFlow extPaletteFlow, intPaletteFlow;

    public static PaletteDuration paletteDuration; // in seconds

    public static Motion transitionMotion;
    public static double transitionDuration; // in seconds
    public static final Range<Double> TRANSITION_DURATION_RANGE = new Range<>(1.0d, 100d);

    /**
     * Unpacked from mTransitionStartLocationString in transitionVideo; only meaningful when
     * videoType is TRANSITION.
     */
    static Location transitionStartLocation;

    public static VideoRotation transitionRotation; // rotation direction in a transition animation
    /**
     * Cleared in loadSettings when the start and target angles match within 0.01 degrees,
     * including a full 360-degree difference.
     */
    public static boolean doRotateInTransition;
    public static boolean transitionBackAndForth;

    /**
     * Each enum is restored with valueOf, which throws IllegalArgumentException for a stored name
     * the enum no longer has; only frameScaling catches this and falls back. Needs videoType and
     * currentLocation set beforehand, and transitionStartLocation too for transitions.
     */
    public static void loadSettings(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        // general parameters
        aspectRatio = AspectRatio.valueOf(settings.getString(ASPECT_RATIO_KEY, AspectRatio.A1_1.toString()));
        videoResolution = VideoResolution.valueOf(settings.getString(VIDEO_RESOLUTION_KEY,
                VideoResolution.defaultResolution.toString()));
        customWidth = settings.getInt(CUSTOM_WIDTH, 480);
        customHeight = settings.getInt(CUSTOM_HEIGHT, 480);
        supersampling = settings.getBoolean(SUPERSAMPLING_KEY, false);
        frameRate = FrameRate.valueOf(settings.getString(FRAME_RATE_KEY, FrameRate.FR30.toString()));
        videoQuality = VideoQuality.valueOf(settings.getString(VIDEO_QUALITY_KEY, VideoQuality.HIGH.toString()));
        fadeIn = VideoFade.valueOf(settings.getString(VIDEO_FADE_IN_KEY, VideoFade.OFF.toString()));
        fadeOut = VideoFade.valueOf(settings.getString(VIDEO_FADE_OUT_KEY, VideoFade.OFF.toString()));
        elevationMode = ElevationMode.valueOf(settings.getString(ELEVATION_MODE_KEY, ElevationMode.MOVING_AVERAGE.toString()));
        // Non-premium users always get LOW quality here; saveSettings skips writing quality for
        // them, so a previously stored choice is not overwritten by this override.
        if (!Settings.premium())
            videoQuality = VideoQuality.LOW;
        // Must run after resolution, aspect ratio and custom size are read, since it derives
        // videoWidth and videoHeight from them.
        computeVideoImageSize();

        switch (videoType) {
            case ZOOM_IN, ZOOM_OUT -> {
                // zoom motion parameters
                zoomSpeed = ZoomSpeed.valueOf(settings.getString(ZOOM_SPEED_KEY, ZoomSpeed.NORMAL.toString()));
                // Stored as a float with default 2.0, then widened and clamped to
                // CUSTOM_ZOOM_SPEED_RANGE.
                customZoomSpeed = CUSTOM_ZOOM_SPEED_RANGE.clamp((double) settings.getFloat(CUSTOM_ZOOM_SPEED_KEY, 2.0f));
                zoomApproach = ZoomApproach.valueOf(settings.getString(ZOOM_APPROACH_KEY, ZoomApproach.MEDIUM_SLOWDOWN.toString()));
                try {
                    frameScaling = FrameScaling.valueOf(settings.getString(FRAME_STRETCH_KEY, FrameScaling.SHRINK.toString()));
                } catch (IllegalArgumentException e) { // restored scaling may be removed from the enum list
                    frameScaling = FrameScaling.OFF;
                }

                // adjust start/end zoom
                // if a previous video was created at the same spot
                // restore the start or target zoom level from it instead of computing it from the new location
                boolean theSameSpot = previousZoomLocation != null && previousZoomLocation.isTheSameSpotAs(currentLocation);
                if (!theSameSpot) {
                    previousStartZoom = 0d;
                    previousTargetZoom = 0d;
                }
                // Remembered for the next call, so choosing the same spot again can reuse the zoom
                // end that saveSettings stored.
                previousZoomLocation = new Location(currentLocation);

                switch (videoType) {
                    case ZOOM_IN -> {
                        // For zoom-in the current zoom is the end. At or below the default zoom
                        // the start is minZoom, and the end is lifted to at least 1.25 × minZoom.
                        // Deeper, the start is the smaller of defaultZoom and 0.8 × zoom: with
                        // defaultZoom 1 and zoom 100 the start is 1; with zoom 1.1 it is 0.88,
                        // keeping a 1.25 ratio.
                        targetZoom = currentLocation.zoom;
                        if (theSameSpot && previousStartZoom != 0d)
                            startZoom = previousStartZoom;
                        else if (targetZoom <= currentLocation.fractal.defaultZoom) {
                            startZoom = currentLocation.fractal.minZoom;
                            targetZoom = Math.max(targetZoom, startZoom * 1.25); // minimum 25%
                        } else
                            startZoom = Math.min(currentLocation.fractal.defaultZoom, currentLocation.zoom * 0.8);
                    }
                    case ZOOM_OUT -> {
                        // Mirror of the zoom-in case: the current zoom is the start and the
                        // shallower end becomes targetZoom; below the default zoom, startZoom is
                        // raised to at least 1.25 × minZoom.
                        startZoom = currentLocation.zoom;
                        if (theSameSpot && previousTargetZoom != 0d)
                            targetZoom = previousTargetZoom;
                        else if (currentLocation.zoom <= currentLocation.fractal.defaultZoom) {
                            targetZoom = currentLocation.fractal.minZoom;
                            startZoom = Math.max(currentLocation.zoom, targetZoom * 1.25);
                        } else
                            targetZoom = Math.min(currentLocation.fractal.defaultZoom, currentLocation.zoom * 0.8);
                    }
                }
            }
            case ANIMATED_PALETTE -> {
                // Without advanced features a stored exterior flow of NONE is replaced by FORWARD;
                // the interior flow is not adjusted.
                extPaletteFlow = PaletteFlow.valueOf(settings.getString(EXT_PALETTE_FLOW_KEY, PaletteFlow.FORWARD.toString()));
                if (!Settings.advancedFeaturesEnabled()) {
                    if (extPaletteFlow == PaletteFlow.NONE)
                        extPaletteFlow = PaletteFlow.FORWARD;
                }
                extPaletteSpeed = PaletteSpeed.valueOf(settings.getString(EXT_PALETTE_SPEED_KEY, PaletteSpeed.PS_05.toString()));
                intPaletteFlow = PaletteFlow.valueOf(settings.getString(INT_PALETTE_FLOW_KEY, PaletteFlow.FORWARD.toString()));
                intPaletteSpeed = PaletteSpeed.valueOf(settings.getString(INT_PALETTE_SPEED_KEY, PaletteSpeed.PS_05.toString()));
                paletteDuration = PaletteDuration.valueOf(settings.getString(PALETTE_DURATION_KEY, PaletteDuration.PD_10.toString()));
            }
            case TRANSITION -> {
                transitionMotion = Motion.valueOf(settings.getString(TRANSITION_MOTION_KEY, Motion.LINEAR.toString()));
                transitionBackAndForth = settings.getBoolean(TRANSITION_BACK_AND_FORTH_KEY, false);
                // Default 5 seconds, clamped to 1–100 seconds.
                transitionDuration = TRANSITION_DURATION_RANGE.clamp((double) settings.getFloat(TRANSITION_DURATION_KEY, 5.0f));
                // True only when both remembered locations exist and match the new start and
                // target in both spot and rotation angle, meaning the same transfer is being
                // exported again.
                boolean theSameTransfer = (previousTransitionStartLocation != null && previousTransitionTargetLocation != null)
                        && previousTransitionStartLocation.isTheSameSpotAs(transitionStartLocation)
                        && previousTransitionStartLocation.hasTheSameRotationAngleAs(transitionStartLocation)
                        && previousTransitionTargetLocation.isTheSameSpotAs(currentLocation)
                        && previousTransitionTargetLocation.hasTheSameRotationAngleAs(currentLocation);
                // Remembered before normalization below, so the next comparison sees the locations
                // as they were passed in.
                previousTransitionStartLocation = new Location(transitionStartLocation);
                previousTransitionTargetLocation = new Location(currentLocation);

                // Both transformations are normalized before the angle difference is taken, so the
                // two angles are compared on the same basis.
                transitionStartLocation.transformation.normalize();
                currentLocation.transformation.normalize();
                double angleDiff = currentLocation.transformation.rotationAngle -
                        transitionStartLocation.transformation.rotationAngle;
                if (Math.abs(angleDiff) < 0.01 || Math.abs(Math.abs(angleDiff) - 360.0) < 0.01) {
                    doRotateInTransition = false;
                } else {
                    doRotateInTransition = true;
                    // For a repeated transfer the direction stored by saveSettings is reused
                    // instead of being recomputed.
                    if (theSameTransfer)
                        transitionRotation = previousTransitionRotation;
                    else {
                        // Wraps the difference into the −180..180 range to pick the shorter way
                        // round: 270 becomes −90 (clockwise), −200 becomes 160 (counterclockwise).
                        if (angleDiff < -180.0)
                            angleDiff += 360.0;
                        else if (angleDiff > 180.0)
                            angleDiff -= 360.0;
                        transitionRotation = angleDiff > 0.0 ? VideoRotation.COUNTER_CLOCKWISE : VideoRotation.CLOCKWISE;
                    }
                }
            }
        }
    }

    /**
     * Kept only in process memory, not in preferences, so the reuse of zoom ends and rotation is
     * lost when the process ends.
     */
    private static double previousStartZoom = 0;
    private static double previousTargetZoom = 0;
    private static Location previousZoomLocation = null;

    private static Location previousTransitionStartLocation = null;
    private static Location previousTransitionTargetLocation = null;
    private static VideoRotation previousTransitionRotation;

    /**
     * Packed start location set from the menu; null means no transition start has been chosen yet.
     */
    private static String mTransitionStartLocationString = null;

    /**
     * Writes back only the general values and the values of the current videoType, mirroring
     * loadSettings.
     */
    public static void saveSettings(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        // general parameters
        editor.putString(ASPECT_RATIO_KEY, aspectRatio.toString());
        editor.putString(VIDEO_RESOLUTION_KEY, videoResolution.toString());
        editor.putInt(CUSTOM_WIDTH, customWidth);
        editor.putInt(CUSTOM_HEIGHT, customHeight);
        editor.putBoolean(SUPERSAMPLING_KEY, supersampling);
        editor.putString(FRAME_RATE_KEY, frameRate.toString());
        if (Settings.premium())
            editor.putString(VIDEO_QUALITY_KEY, videoQuality.toString());
        editor.putString(VIDEO_FADE_IN_KEY, fadeIn.toString());
        editor.putString(VIDEO_FADE_OUT_KEY, fadeOut.toString());
        editor.putString(ELEVATION_MODE_KEY, elevationMode.toString());

        switch (videoType) {
            // Remembers only the derived end of the zoom: the start for zoom-in, the target for
            // zoom-out. The other end always comes from the location.
            case ZOOM_IN, ZOOM_OUT -> {
                // zoom motion parameters
                if (videoType == VideoType.ZOOM_IN)
                    previousStartZoom = startZoom;
                else
                    previousTargetZoom = targetZoom;

                editor.putString(ZOOM_SPEED_KEY, zoomSpeed.toString());
                editor.putFloat(CUSTOM_ZOOM_SPEED_KEY, (float)customZoomSpeed);
                editor.putString(ZOOM_APPROACH_KEY, zoomApproach.toString());
                editor.putString(FRAME_STRETCH_KEY, frameScaling.toString());
            }
            case ANIMATED_PALETTE -> {
                editor.putString(EXT_PALETTE_FLOW_KEY, extPaletteFlow.toString());
                editor.putString(EXT_PALETTE_SPEED_KEY, extPaletteSpeed.toString());
                editor.putString(INT_PALETTE_FLOW_KEY, intPaletteFlow.toString());
                editor.putString(INT_PALETTE_SPEED_KEY, intPaletteSpeed.toString());
                editor.putString(PALETTE_DURATION_KEY, paletteDuration.toString());
            }
            case TRANSITION -> {
                // Recorded so a repeated transfer in loadSettings keeps this rotation direction.
                previousTransitionRotation = transitionRotation;
                editor.putString(TRANSITION_MOTION_KEY, transitionMotion.toString());
                editor.putBoolean(TRANSITION_BACK_AND_FORTH_KEY, transitionBackAndForth);
                editor.putFloat(TRANSITION_DURATION_KEY, (float)transitionDuration);
            }
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * CUSTOM uses the stored width and height as they are; otherwise the height is the
     * resolution's line count and the width comes from the aspect ratio. No clamping to
     * MIN_VIDEO_SIZE or MAX_VIDEO_SIZE happens here.
     */
    public static void computeVideoImageSize() {
        if (videoResolution == VideoResolution.CUSTOM) {
            videoWidth = customWidth;
            videoHeight = customHeight;
        } else {
            videoHeight = videoResolution.lineCount;
            videoWidth = aspectRatio.computeWidth(videoHeight);
        }
    }

    /**
     * Depends on videoWidth and videoHeight, so computeVideoImageSize must have run first.
     */
    public static int computeBitrate() {
        return videoQuality.computeBitRate(videoWidth, videoHeight);
    }

    /**
     * In both directions the ratio is the current location's zoom over the derived end; for a
     * zoom-in with targetZoom 100 and startZoom 1, relativeZoom is 100. The time then comes from
     * the approach curve at the chosen speed.
     */
    public static double computeZoomDuration() {
        double initialZoom = videoType == VideoType.ZOOM_IN ? targetZoom : startZoom;
        double finalZoom = videoType == VideoType.ZOOM_IN ? startZoom : targetZoom;
        double relativeZoom = initialZoom / finalZoom;
        return zoomApproach.computeTime(zoomSpeed.getSpeed(), relativeZoom);
    }

    /**
     * Returns seconds; any videoType not listed yields 0.
     */
    private static double computeVideoDuration() {
        return switch (videoType) {
            case ZOOM_IN, ZOOM_OUT -> computeZoomDuration();
            case ANIMATED_PALETTE -> paletteDuration.duration;
            case TRANSITION -> transitionDuration;
            default -> 0.0;
        };
    }

    /**
     * Bitrate in bits per second times seconds, divided by 8, gives bytes: 8,000,000 × 10 s / 8 =
     * 10,000,000. The product is computed in double, so a large bitrate does not overflow int.
     */
    public static long computeVideoSize(int bitrate) {
        return Math.round(bitrate * computeVideoDuration() / 8d);   // in bytes
    }

    /**
     * "Restore transition start" is disabled until a start has been set. The click listener
     * returns true for handled ids and false for any other.
     */
    public static void onVideoMenuItemClick(Browser browser, Location location,
                                            View parentView, Browser.LayoutType layoutType) {
        MenuPopupWindow menu = new MenuPopupWindow(browser, true);
        menu.addSubtitle("Save video");
        menu.addItem(MenuPopupWindow.ItemType.PLAIN, R.id.video_zoom_in, "Zoom-in video",
                R.drawable.outline_zoom_in_white_24);
        menu.addItem(MenuPopupWindow.ItemType.PLAIN, R.id.video_zoom_out, "Zoom-out video",
                R.drawable.outline_zoom_out_white_24);
        menu.addItem(MenuPopupWindow.ItemType.PLAIN, R.id.video_palette, "Palette flow video",
                R.drawable.outline_palette_white_24); // palette animation
        menu.addBlank();
        menu.addSeparator();
        menu.addBlank();
        menu.addItem(MenuPopupWindow.ItemType.PLAIN, R.id.video_set_start, "Set transition start",
                R.drawable.ic_flag_outline_white_24dp);
        menu.addItem(MenuPopupWindow.ItemType.PLAIN, R.id.video_restore_start, "Restore transition start",
                R.drawable.outline_settings_backup_restore_white_24);
        if (mTransitionStartLocationString == null)
            menu.disableItem(R.id.video_restore_start); // transition start location was not yet set
        menu.addItem(MenuPopupWindow.ItemType.PLAIN, R.id.video_transition, "Transition video",
                R.drawable.ic_flag_checkered_white_24dp); // transition animation
        menu.setOnItemClickListener((action) -> {
            switch (action) {
                case R.id.video_zoom_in -> zoomVideo(browser, location, VideoType.ZOOM_IN);
                case R.id.video_zoom_out -> zoomVideo(browser, location, VideoType.ZOOM_OUT);
                case R.id.video_palette -> paletteVideo(browser, location);
                case R.id.video_set_start -> {
                    // Only the packed string is kept; it is unpacked again when restoring or when
                    // creating the transition video.
                    mTransitionStartLocationString = location.pack();
                    DialogBuilder.fixLandscapeDialogWidth(DialogBuilder.showDialogIfNeeded(browser,
                            DialogBuilder.Warning.TRANSITION_VIDEO_TIP,
                            "The transition start location has been set.\nChange the image " +
                                    "parameters, and then choose the 'Transition video' option to " +
                                    "create a transition video from the selected start to the " +
                                    "changed location.",
                            null, true
                    ), browser);
                }
                case R.id.video_transition -> transitionVideo(browser, location);
                case R.id.video_restore_start -> {
                    Location location1 = new Location();
                    // On success the current location is pushed on the browser's stack before the
                    // start is shown. On failure the string is cleared, so the restore item is
                    // disabled the next time the menu opens.
                    Location.UnpackStatus unpackStatus = location1.unpack(mTransitionStartLocationString);
                    if (unpackStatus == Location.UnpackStatus.OK) {
                        browser.pushLocationAtStack();
                        browser.restoreLocationOnBackPressed(location1);
                    } else {
                        UiTools.showDialogMessage(browser, "Invalid transition start location.");
                        mTransitionStartLocationString = null;
                    }
                }
                default -> {
                    return false;
                }
            }
            return true;
        });
        // The popup opens on the same side as the browser layout.
        if (layoutType == Browser.LayoutType.LEFT)
            menu.showPopup(parentView, Gravity.BOTTOM | Gravity.LEFT);
        else
            menu.showPopup(parentView, Gravity.BOTTOM | Gravity.RIGHT);
    }

    /**
     * Requires zoom of at least 1.25 × minZoom, the same minimum ratio that loadSettings enforces
     * between start and target.
     */
    private static void zoomVideo(Context context, Location location, VideoType type) {
        // check if location is zoomed in enough
        if (location.zoom < location.fractal.minZoom * 1.25) {
            UiTools.showDialogMessage(context, "Choose a location with deeper zoom.");
            return;
        }
        videoType = type;
        currentLocation = new Location(location);
        startVideoActivity(context);
    }

    /**
     * Needs no check on the location; any location can produce a palette animation.
     */
    private static void paletteVideo(Context context, Location location) {
        videoType = VideoType.ANIMATED_PALETTE;
        currentLocation = new Location(location);
        startVideoActivity(context);
    }

    /**
     * Each rejected check shows a message and returns before videoType is set, so no video starts.
     * transitionStartLocation and currentLocation are replaced before the checks, so they change
     * even when a check rejects.
     */
    private static void transitionVideo(Context context, Location location) {
        if (mTransitionStartLocationString == null) {
            UiTools.showDialogMessage(context, "First set transition start location.");
            return;
        }
        transitionStartLocation = new Location();
        Location.UnpackStatus unpackStatus = transitionStartLocation.unpack(mTransitionStartLocationString);
        if (unpackStatus != Location.UnpackStatus.OK) {
            UiTools.showDialogMessage(context, "Invalid transition start location. Select another one.");
            return;
        }
        currentLocation = new Location(location);
        if (currentLocation.fractal != transitionStartLocation.fractal) {
            UiTools.showDialogMessage(context, "Both start and target locations must use the same fractal type.");
            return;
        }
        if (currentLocation.juliaMode != transitionStartLocation.juliaMode) {
            UiTools.showDialogMessage(context, "Julia mode has to be either turned on or turned off in both start and target locations.");
            return;
        }
        if (currentLocation.controlDetailLevel != transitionStartLocation.controlDetailLevel) {
            UiTools.showDialogMessage(context, "Both start and target locations must use the same iteration control (Detail level or Iteration limit).");
            return;
        }
        // The suffix mentions exterior and interior only when advanced features are on, matching
        // the two paints compared below.
        final String details = Settings.advancedFeaturesEnabled() ? " for the exterior and the interior." : ".";
        if (currentLocation.extPaint.paintMode != transitionStartLocation.extPaint.paintMode ||
                currentLocation.intPaint.paintMode != transitionStartLocation.intPaint.paintMode) {
            UiTools.showDialogMessage(context, "Both start and target locations must use the same paint modes" + details);
            return;
        }
        if (currentLocation.extPaint.paletteNumber != transitionStartLocation.extPaint.paletteNumber ||
                currentLocation.intPaint.paletteNumber != transitionStartLocation.intPaint.paletteNumber) {
            UiTools.showDialogMessage(context, "Both start and target locations must use the same palettes" + details);
            return;
        }
        if (currentLocation.extPaint.autoAdjust != transitionStartLocation.extPaint.autoAdjust ||
                currentLocation.intPaint.autoAdjust != transitionStartLocation.intPaint.autoAdjust) {
            UiTools.showDialogMessage(context, "Auto adjust has to be either turned on or turned off in both start and target locations" + details);
            return;
        }
        if (currentLocation.effect != transitionStartLocation.effect) {
            UiTools.showDialogMessage(context, "Both start and target locations must use the same image filter.");
            return;
        }
        // A null result from compare is taken to mean the two locations are identical.
        if (currentLocation.compare(transitionStartLocation) == null) {
            UiTools.showDialogMessage(context, "Start and target locations must not be the same.");
            return;
        }
        videoType = VideoType.TRANSITION;
        startVideoActivity(context);
    }

    /**
     * loadSettings runs before the intent is sent, so the static fields are filled and startZoom,
     * targetZoom or the rotation are derived by the time VideoActivity starts.
     */
    private static void startVideoActivity(Context context) {
        loadSettings(context);
        Intent intent = new Intent(context, VideoActivity.class);
        context.startActivity(intent);
    }
}
