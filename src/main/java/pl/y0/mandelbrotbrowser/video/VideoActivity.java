/*
 * Builds and runs the screen that configures and renders a fractal video, with three states:
 * SETUP, RENDERING and READY. In SETUP, each widget is filled from the static settings in
 * VideoManager, and each change is written straight back there, then shown again as bitrate, size
 * and duration. When the action button is pressed, the settings are checked and saved, and a
 * VideoCreator subclass chosen by video type is built and started. Its progress callbacks are
 * posted to the UI thread to update the preview, progress bars and time estimate. Lifecycle
 * methods pause, resume or stop the creator while rendering, and free users get premium options
 * locked until onResume or onPremiumEnabled unlocks them.
 */
package pl.y0.mandelbrotbrowser.video;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.List;
import java.util.Locale;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.image.ImageFactory;
import pl.y0.mandelbrotbrowser.image.ImageSaveShare;
import pl.y0.mandelbrotbrowser.settings.PremiumManager;
import pl.y0.mandelbrotbrowser.settings.Settings;
import pl.y0.mandelbrotbrowser.tools.DialogBuilder;
import pl.y0.mandelbrotbrowser.tools.ProgressBar;
import pl.y0.mandelbrotbrowser.tools.ScrollBarValuePopupWindow;
import pl.y0.mandelbrotbrowser.tools.UiTools;

public class VideoActivity extends BaseActivity {
    /**
     * Screen state: SETUP shows the settings panel, RENDERING means mVideoCreator exists and is
     * running, and READY follows a finished render, where the action button only closes the
     * screen.
     */
    private enum Status {
        SETUP, RENDERING, READY
    }

    /**
     * Highest bitrate the encoder reports, read once in onCreate; computed bitrates above it are
     * capped both in the displayed estimate and in the storage check.
     */
    private int mMaxBitrate;
    private VideoPreview mVideoPreview;
    private ProgressBar mVideoProgressPar;
    private ProgressBar mFrameProgressBar;
    private TextView mProgressTextView;
    private TextView mEstimatedTimeTextView;
    private TextView mDurationTextView;
    private TextView mBitrateTextView;
    private TextView mDeepZoomLabel;
    private Button mActionButton;
    /**
     * Drives onActionButtonClick, onPause, onResume, onDestroy and onBackPressed; it moves to
     * RENDERING only in start, after setup succeeds, and to READY only in onRenderingFinished.
     */
    private Status mStatus = Status.SETUP;
    private VideoCreator mVideoCreator;
    private FloatingActionButton mSaveImageButton;

    private Spinner mAspectRatioSpinner;
    private TextView mAspectRatioLabel;
    private Spinner mResolutionSpinner;
    private TextView mCustomResolutionTextView;
    private ImageView mCustomResolutionButton;
    private Spinner mFrameRateSpinner;
    private Spinner mZoomSpeedSpinner;
    private Spinner mApproachSpinner;
    private Spinner mFrameStretchSpinner;
    private Spinner mRotationSpinner;
    private Spinner mQualitySpinner;
    private CheckBox mSupersamplingCheckbox;
    private Spinner mElevationModeSpinner;
    private TextView mElevationModeDescriptionTextView;
    private Spinner mCodecSpinner;
    private Spinner mFadeInSpinner;
    private Spinner mFadeOutSpinner;

    private TextView mStartTargetZoomLabel;
    private TextView mStartTargetZoomTextView;
    private TextView mStretchDescriptionTextView;
    private TextView mApproachDescriptionTextView;
    private Spinner mPaletteDurationSpinner;
    private Spinner mExtFlowSpinner;
    private Spinner mExtSpeedSpinner;
    private Spinner mIntFlowSpinner;
    private Spinner mIntSpeedSpinner;
    private Spinner mMotionSpinner;
    private CheckBox mBackAndForthCheckbox;
    private ImageView mMotionImageView;

    /**
     * Wall-clock time in milliseconds when rendering started; the time-left and scanning-progress
     * displays measure their warm-up delays from it.
     */
    private long mRenderingStartTime;
    /**
     * Requested orientation saved in start just before the screen is locked to its current
     * orientation.
     */
    private int mOriginalOrientation;
    /**
     * True once a per-frame progress report has arrived for the frame being computed;
     * onFrameComputingStart clears it, and onFrameRendered uses it to choose between a full and an
     * empty frame bar.
     */
    private boolean mFrameProgressOnLastComputedFrame = false;
    /**
     * Holds the open stop-confirmation dialog; it is cleared when the user confirms or when
     * rendering finishes first, so a late confirmation does nothing.
     */
    private AlertDialog mStopRenderingDialog = null;
    /**
     * Set once the user confirms stopping; after that, back presses fall through to the default
     * handling, and the finish callback closes the screen instead of showing the result.
     */
    private boolean mStopRequested = false;
    /**
     * True while the premium-only controls are held at their free values and their touch handlers
     * block them; unlockPremiumOptions acts only while it is set, so it unlocks once.
     */
    private boolean mPremiumFeaturesLocked = false;
    /**
     * Last whole-second estimate shown; zero means none has been shown yet, which lets
     * displayEstimatedTimeLeft hide estimates under 15 seconds until a first one appears.
     */
    private long mPreviousTimeLeftInSeconds = 0;
    private ImageView mResolutionLockIcon;
    private ImageView mQualityLockIcon;
    private ImageView mSupersamplingLockIcon;
    private TextView mCustomZoomSpeedTextView;
    private ImageView mCustomZoomSpeedButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class has set this flag in its own onCreate, nothing else is built, and
        // every view field stays null.
        if (mAffinityFinishedOnCreate) {
            return;
        }

        mMaxBitrate = VideoEncoder.getMaxBitrate();

        setContentView(R.layout.video_creator);

        TextView descriptionLabel = (TextView) findViewById(R.id.descriptionLabel);
        descriptionLabel.setText(VideoManager.videoType.description);

        // The codec chooser appears only when there is more than one codec; the saved codec is
        // preselected if it is in the list, otherwise the first entry is used.
        List<String> codecNames = VideoEncoder.getCodecNameList();
        if (codecNames.size() > 1) {
            int defaultCodecIdx = codecNames.contains(VideoManager.videoCodec) ? codecNames.indexOf(VideoManager.videoCodec) : 0;
            // The dropdown helper takes its entries as one string, so the codec names are joined
            // with ";" separators, for example "a;b;c".
            StringBuilder codecs = new StringBuilder();
            for (String codecName : VideoEncoder.getCodecNameList()) {
                if (codecs.length() > 0) {
                    codecs.append(";");
                }
                codecs.append(codecName);
            }
            mCodecSpinner = UiTools.createDropDownSpinner(this, R.id.codecSpinner, codecs.toString());
            mCodecSpinner.setSelection(defaultCodecIdx);
            mCodecSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    VideoManager.videoCodec = (String) parent.getSelectedItem();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            findViewById(R.id.codecLabel).setVisibility(View.GONE);
            findViewById(R.id.codecSpinner).setVisibility(View.GONE);
        }

        mAspectRatioSpinner = UiTools.createDropDownSpinner(this, R.id.aspectRatioSpinner, AspectRatio.getStringValueList());
        mAspectRatioLabel = (TextView) findViewById(R.id.aspectRatioLabel);
        mResolutionSpinner = UiTools.createDropDownSpinner(this, R.id.resolutionSpinner, VideoResolution.getStringValueList());
        mCustomResolutionTextView = (TextView) findViewById(R.id.customResolutionTextView);
        mCustomResolutionButton = (ImageView) findViewById(R.id.customResolutionButton);
        mFrameRateSpinner = UiTools.createDropDownSpinner(this, R.id.frameRateSpinner, FrameRate.getStringValueList());
        mQualitySpinner = UiTools.createDropDownSpinner(this, R.id.qualitySpinner, VideoQuality.getStringValueList());
        mSupersamplingCheckbox = findViewById(R.id.supersamplingCheckbox);
        mBitrateTextView = findViewById(R.id.bpsTextView);
        mFadeInSpinner = UiTools.createDropDownSpinner(this, R.id.fadeInSpinner, VideoFade.getStringValueList());
        mFadeOutSpinner = UiTools.createDropDownSpinner(this, R.id.fadeOutSpinner, VideoFade.getStringValueList());

        // Each spinner's entries come from the enum's value list, so an enum ordinal is also the
        // spinner position, and fromOrdinal(position) maps it back.
        mAspectRatioSpinner.setSelection(VideoManager.aspectRatio.ordinal());
        mResolutionSpinner.setSelection(VideoManager.videoResolution.ordinal());
        mFrameRateSpinner.setSelection(VideoManager.frameRate.ordinal());
        mQualitySpinner.setSelection(VideoManager.videoQuality.ordinal());
        mSupersamplingCheckbox.setChecked(VideoManager.supersampling);
        mFadeInSpinner.setSelection(VideoManager.fadeIn.ordinal());
        mFadeOutSpinner.setSelection(VideoManager.fadeOut.ordinal());
        
        // Both texts are filled once here; later they are refreshed by the selection listeners and
        // popups below.
        displayCustomResolution();
        displayBitrateAndSize();
        
        // A custom resolution sets width and height itself, so the aspect-ratio chooser is hidden
        // and the custom-size text and edit button are shown instead.
        if (VideoManager.videoResolution == VideoResolution.CUSTOM) {
            mAspectRatioSpinner.setVisibility(View.GONE);
            mAspectRatioLabel.setVisibility(View.GONE);
            mCustomResolutionTextView.setVisibility(View.VISIBLE);
            mCustomResolutionButton.setVisibility(View.VISIBLE);
        }

        mResolutionLockIcon = findViewById(R.id.resolutionLockIcon);
        mQualityLockIcon = findViewById(R.id.qualityLockIcon);
        mSupersamplingLockIcon = findViewById(R.id.supersamplingLockIcon);

        // Free mode: supersampling is cleared, the resolution is forced to the free one, and lock
        // icons are shown that open the premium prompt when tapped.
        if (!Settings.premium()) {
            final VideoActivity activity = this;
            mPremiumFeaturesLocked = true;
            mSupersamplingCheckbox.setChecked(false);
            mResolutionSpinner.setSelection(VideoResolution.freeVersionResolution.ordinal());
            mResolutionLockIcon.setVisibility(View.VISIBLE);
            mResolutionLockIcon.setOnClickListener(v -> PremiumManager.requestPremiumCustomMessage(activity, "Higher resolutions up to 1080p are available in the Premium mode."));
            mQualityLockIcon.setVisibility(View.VISIBLE);
            mQualityLockIcon.setOnClickListener(v -> PremiumManager.requestPremiumCustomMessage(activity, "Higher quality is available in the Premium mode."));
            mSupersamplingLockIcon.setVisibility(View.VISIBLE);
            mSupersamplingLockIcon.setOnClickListener(v -> PremiumManager.requestPremium(activity, "Supersampling"));

            // The touch handler returns true for every event, so the spinner never opens; only
            // ACTION_DOWN shows the prompt, so one tap gives one prompt rather than one per move
            // or up event.
            mResolutionSpinner.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    PremiumManager.requestPremiumCustomMessage(activity, "Higher resolutions up to 1080p are available in the Premium mode.");
                }
                return true;
            });
            mQualitySpinner.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    PremiumManager.requestPremiumCustomMessage(activity, "Higher quality is available in the Premium mode.");
                }
                return true;
            });
            // Touches on the checkbox are consumed the same way, so it stays unchecked while
            // locked.
            mSupersamplingCheckbox.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    PremiumManager.requestPremium(activity, "Supersampling");
                }
                return true;
            });
        }

        // The listeners are attached after the initial selections above; every choice that affects
        // size or bitrate ends with displayBitrateAndSize so the estimate follows it.
        mAspectRatioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VideoManager.aspectRatio = AspectRatio.fromOrdinal(position);
                displayBitrateAndSize();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Switching into or out of CUSTOM also swaps the aspect-ratio controls and the custom-size
        // controls, matching the setup done in onCreate.
        mResolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VideoManager.videoResolution = VideoResolution.fromOrdinal(position);
                if (VideoManager.videoResolution == VideoResolution.CUSTOM) {
                    mAspectRatioLabel.setVisibility(View.GONE);
                    mAspectRatioSpinner.setVisibility(View.GONE);
                    mCustomResolutionTextView.setVisibility(View.VISIBLE);
                    mCustomResolutionButton.setVisibility(View.VISIBLE);
                } else {
                    mAspectRatioLabel.setVisibility(View.VISIBLE);
                    mAspectRatioSpinner.setVisibility(View.VISIBLE);
                    mCustomResolutionTextView.setVisibility(View.GONE);
                    mCustomResolutionButton.setVisibility(View.GONE);
                }
                displayBitrateAndSize();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mCustomResolutionTextView.setOnClickListener(v -> onEditCustomResolution());
        mCustomResolutionButton.setOnClickListener(v -> onEditCustomResolution());

        mFrameRateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VideoManager.frameRate = FrameRate.fromOrdinal(position);
                displayBitrateAndSize();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mQualitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VideoManager.videoQuality = VideoQuality.fromOrdinal(position);
                displayBitrateAndSize();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mFadeInSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VideoManager.fadeIn = VideoFade.fromOrdinal(position);
                displayBitrateAndSize();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mFadeOutSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VideoManager.fadeOut = VideoFade.fromOrdinal(position);
                displayBitrateAndSize();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Elevation mode is offered only when the current location's effect uses elevation and the
        // video is not an animated palette; otherwise its label, spinner and description are
        // hidden.
        if (VideoManager.currentLocation.effect.usesElevation && VideoManager.videoType != VideoType.ANIMATED_PALETTE) {
            mElevationModeSpinner = UiTools.createDropDownSpinner(this, R.id.elevationModeSpinner, ElevationMode.getStringValueList());
            mElevationModeDescriptionTextView = (TextView) findViewById(R.id.elevationModeDescription);
            mElevationModeSpinner.setSelection(VideoManager.elevationMode.ordinal());
            mElevationModeDescriptionTextView.setText(VideoManager.elevationMode.getDescription());

            mElevationModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    VideoManager.elevationMode = ElevationMode.fromOrdinal(position);
                    mElevationModeDescriptionTextView.setText(VideoManager.elevationMode.getDescription());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            findViewById(R.id.elevationModeSpinner).setVisibility(View.GONE);
            findViewById(R.id.elevationModeLabel).setVisibility(View.GONE);
            findViewById(R.id.elevationModeDescription).setVisibility(View.GONE);
        }

        mActionButton = (Button) findViewById(R.id.actionButton);
        mActionButton.setOnClickListener(v -> onActionButtonClick());

        // Only the settings panel for the current video type is made visible, and only its widget
        // fields are assigned, so fields for the other types stay null.
        switch (VideoManager.videoType) {
            case ZOOM_IN:
            case ZOOM_OUT:
                findViewById(R.id.zoomSettingsPanel).setVisibility(View.VISIBLE);

                mStartTargetZoomTextView = (TextView) findViewById(R.id.startTargetZoomTextView);
                mZoomSpeedSpinner = UiTools.createDropDownSpinner(this, R.id.zoomSpeedSpinner, ZoomSpeed.getStringValueList());

                mApproachSpinner = UiTools.createDropDownSpinner(this, R.id.approachSpinner, ZoomApproach.getStringValueList());
                mFrameStretchSpinner = UiTools.createDropDownSpinner(this, R.id.stretchSpinner, FrameScaling.getStringValueList());
                mDurationTextView = (TextView) findViewById(R.id.zoomDurationTextView);
                mStretchDescriptionTextView = (TextView) findViewById(R.id.stretchDescriptionLabel);
                mApproachDescriptionTextView = (TextView) findViewById(R.id.approachDescriptionLabel);
                mStartTargetZoomLabel = findViewById(R.id.startTargetZoomLabel);
                // For ZOOM_IN the editable end is the start zoom, labelled "Initial zoom"; for
                // ZOOM_OUT it is the target zoom, labelled "Target zoom"; both are shown in %.3e
                // form, for example 1.234e+05.
                mStartTargetZoomLabel.setText(VideoManager.videoType == VideoType.ZOOM_OUT ? "Target zoom" : "Initial zoom");
                mStartTargetZoomTextView.setText(String.format(Locale.US, "%.3e", VideoManager.videoType == VideoType.ZOOM_IN ? VideoManager.startZoom : VideoManager.targetZoom));
                mZoomSpeedSpinner.setSelection(VideoManager.zoomSpeed.ordinal());

                mApproachSpinner.setSelection(VideoManager.zoomApproach.ordinal());
                mFrameStretchSpinner.setSelection(VideoManager.frameScaling.ordinal());

                // A zoom speed change alters the duration, which alters the size estimate, and
                // shows or hides the custom-speed controls when CUSTOM is picked or left.
                mZoomSpeedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        VideoManager.zoomSpeed = ZoomSpeed.fromOrdinal(position);
                        displayZoomDuration();
                        displayBitrateAndSize();
                        updateCustomZoomSpeedVisibility();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                mApproachSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        VideoManager.zoomApproach = ZoomApproach.fromOrdinal(position);
                        mApproachDescriptionTextView.setText(VideoManager.zoomApproach.getDescription());
                        displayZoomDuration();
                        displayBitrateAndSize();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                mFrameStretchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        VideoManager.frameScaling = FrameScaling.fromOrdinal(position);
                        mStretchDescriptionTextView.setText(VideoManager.frameScaling.getDescription());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                mApproachDescriptionTextView.setText(VideoManager.zoomApproach.getDescription());
                mStretchDescriptionTextView.setText(VideoManager.frameScaling.getDescription());

                View.OnClickListener zoomListener = v -> onEditStartTargetZoom();
                mStartTargetZoomTextView.setOnClickListener(zoomListener);
                findViewById(R.id.startTargetZoomButton).setOnClickListener(zoomListener);

                mCustomZoomSpeedTextView = findViewById(R.id.customZoomSpeedTextView);
                // The custom speed is shown through ZoomSpeed.unparse even when another speed is
                // selected; updateCustomZoomSpeedVisibility then hides it unless CUSTOM is active.
                mCustomZoomSpeedTextView.setText(ZoomSpeed.unparse(VideoManager.customZoomSpeed));
                mCustomZoomSpeedButton = findViewById(R.id.customZoomSpeedButton);
                mCustomZoomSpeedTextView.setOnClickListener(v -> onEditCustomZoomSpeed());
                mCustomZoomSpeedButton.setOnClickListener(v -> onEditCustomZoomSpeed());
                updateCustomZoomSpeedVisibility();

                displayZoomDuration();
                break;

            case ANIMATED_PALETTE:
                findViewById(R.id.paletteSettingsPanel).setVisibility(View.VISIBLE);

                // The exterior flow list includes advanced entries only when advanced features are
                // enabled, and the speed chooser is disabled while the flow is NONE, since there
                // is nothing to animate.
                mExtFlowSpinner = UiTools.createDropDownSpinner(this, R.id.exteriorFlowSpinner, PaletteFlow.getStringValueList(Settings.advancedFeaturesEnabled()));
                mExtSpeedSpinner = UiTools.createDropDownSpinner(this, R.id.exteriorSpeedSpinner, PaletteSpeed.getStringValueList());

                mExtFlowSpinner.setSelection(VideoManager.extPaletteFlow.ordinal());
                mExtSpeedSpinner.setSelection(VideoManager.extPaletteSpeed.ordinal());
                UiTools.enable(mExtSpeedSpinner, VideoManager.extPaletteFlow != PaletteFlow.NONE);

                mExtFlowSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        VideoManager.extPaletteFlow = PaletteFlow.fromOrdinal(position);
                        UiTools.enable(mExtSpeedSpinner, VideoManager.extPaletteFlow != PaletteFlow.NONE);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                mExtSpeedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        VideoManager.extPaletteSpeed = PaletteSpeed.fromOrdinal(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // Interior flow and speed are offered only with advanced features; without them,
                // every interior control and both region labels and icons are hidden, and the
                // interior values are left as they were.
                if (Settings.advancedFeaturesEnabled()) {
                    ((ImageView)findViewById(R.id.exteriorIcon)).setImageDrawable(ImageFactory.getMenuIcon(ImageFactory.MenuIcon.EXTERIOR));
                    ((ImageView)findViewById(R.id.interiorIcon)).setImageDrawable(ImageFactory.getMenuIcon(ImageFactory.MenuIcon.INTERIOR));

                    mIntFlowSpinner = UiTools.createDropDownSpinner(this, R.id.interiorFlowSpinner, PaletteFlow.getStringValueList(true));
                    mIntSpeedSpinner = UiTools.createDropDownSpinner(this, R.id.interiorSpeedSpinner, PaletteSpeed.getStringValueList());

                    mIntFlowSpinner.setSelection(VideoManager.intPaletteFlow.ordinal());
                    mIntSpeedSpinner.setSelection(VideoManager.intPaletteSpeed.ordinal());
                    UiTools.enable(mIntSpeedSpinner, VideoManager.intPaletteFlow != PaletteFlow.NONE);

                    mIntFlowSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            VideoManager.intPaletteFlow = PaletteFlow.fromOrdinal(position);
                            UiTools.enable(mIntSpeedSpinner, VideoManager.intPaletteFlow != PaletteFlow.NONE);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    mIntSpeedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            VideoManager.intPaletteSpeed = PaletteSpeed.fromOrdinal(position);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                } else {
                    findViewById(R.id.exteriorLabel).setVisibility(View.GONE);
                    findViewById(R.id.interiorLabel).setVisibility(View.GONE);
                    findViewById(R.id.exteriorIcon).setVisibility(View.GONE);
                    findViewById(R.id.interiorIcon).setVisibility(View.GONE);
                    findViewById(R.id.interiorFlowLabel).setVisibility(View.GONE);
                    findViewById(R.id.interiorFlowSpinner).setVisibility(View.GONE);
                    findViewById(R.id.interiorSpeedLabel).setVisibility(View.GONE);
                    findViewById(R.id.interiorSpeedSpinner).setVisibility(View.GONE);
                }

                mPaletteDurationSpinner = UiTools.createDropDownSpinner(this, R.id.paletteDurationSpinner, PaletteDuration.getStringValueList());
                mPaletteDurationSpinner.setSelection(VideoManager.paletteDuration.ordinal());
                mPaletteDurationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        VideoManager.paletteDuration = PaletteDuration.fromOrdinal(position);
                        displayBitrateAndSize();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                break;

            case TRANSITION:
                findViewById(R.id.transitionSettingsPanel).setVisibility(View.VISIBLE);

                // Rotation is offered only when the transition allows it; otherwise its label and
                // spinner are hidden.
                if (VideoManager.doRotateInTransition) {
                    mRotationSpinner = UiTools.createDropDownSpinner(this, R.id.rotationSpinner, VideoRotation.getStringValueList());
                    mRotationSpinner.setSelection(VideoManager.transitionRotation.ordinal());
                    mRotationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            VideoManager.transitionRotation = VideoRotation.fromOrdinal(position);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                } else {
                    findViewById(R.id.rotationLabel).setVisibility(View.GONE);
                    findViewById(R.id.rotationSpinner).setVisibility(View.GONE);
                }

                mMotionSpinner = UiTools.createDropDownSpinner(this, R.id.motionSpinner, Motion.getStringValueList());
                mBackAndForthCheckbox = (CheckBox) findViewById(R.id.backAndForthCheckbox);
                mMotionImageView = (ImageView) findViewById(R.id.motionImageView);
                mDurationTextView = (TextView) findViewById(R.id.transitionDurationTextView);

                mMotionSpinner.setSelection(VideoManager.transitionMotion.ordinal());
                mBackAndForthCheckbox.setChecked(VideoManager.transitionBackAndForth);
                mDurationTextView.setText(String.format(Locale.US, "%.2f s", VideoManager.transitionDuration));

                final VideoActivity activity = this;
                // The motion preview needs the view's measured size, which is zero before layout,
                // so it is redrawn on each global layout pass as well as on each motion or
                // back-and-forth change.
                mMotionImageView.getViewTreeObserver().addOnGlobalLayoutListener(() -> activity.updateMotionImage());
                // Tapping the preview image opens the motion dropdown, as if the spinner itself
                // were tapped.
                mMotionImageView.setOnClickListener(v -> mMotionSpinner.performClick());

                mMotionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        VideoManager.transitionMotion = Motion.fromOrdinal(position);
                        updateMotionImage();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                mBackAndForthCheckbox.setOnClickListener(v -> {
                    VideoManager.transitionBackAndForth = mBackAndForthCheckbox.isChecked();
                    updateMotionImage();
                });

                mDurationTextView.setOnClickListener(v -> onEditTransitionDuration());
                findViewById(R.id.transitionDurationButton).setOnClickListener(v -> onEditTransitionDuration());
                break;
        }

        mProgressTextView = (TextView) findViewById(R.id.progressTextView);
        mEstimatedTimeTextView = (TextView) findViewById(R.id.estimatedTimeTextView);
        mDeepZoomLabel = (TextView) findViewById(R.id.deepZoomLabel);
        mVideoProgressPar = (ProgressBar) findViewById(R.id.videoProgressBar);
        // The overall bar draws the accent color on opaque black, and the per-frame bar draws
        // white on a fully transparent background.
        mVideoProgressPar.init(Color.argb(255, 0, 0, 0), getResources().getColor(R.color.colorAccent));
        mFrameProgressBar = (ProgressBar) findViewById(R.id.frameProgressBar);
        mFrameProgressBar.init(Color.argb(0, 0, 0, 0), Color.argb(255, 255, 255, 255));

        mVideoPreview = (VideoPreview) findViewById(R.id.videoPreview);

        mSaveImageButton = UiTools.createFloatingActionButton(this, R.id.saveImageButton);
        // Saves a bitmap created from the preview's current bitmap, so the image shown during
        // rendering can be saved from the preview.
        mSaveImageButton.setOnClickListener(v -> ImageSaveShare.saveImage(this, Bitmap.createBitmap(mVideoPreview.getBitmap())));
    }

    @Override
    protected void onPause() {
        // During setup, the widget values are stored without the interactive checks and the
        // settings are saved; during rendering, the creator is paused. In READY, nothing is done.
        switch (mStatus) {
            case SETUP:
                readValuesFromUI(false);
                VideoManager.saveSettings(this);
                break;

            case RENDERING:
                mVideoCreator.pause();
                break;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unlocking is tried on every resume in SETUP because premium may have been bought while
        // the screen was in the background; a running render is resumed instead.
        if (mStatus == Status.SETUP && Settings.premium()) {
            unlockPremiumOptions();
        } else if (mStatus == Status.RENDERING) {
            mVideoCreator.resume();
        }
    }

    /**
     * Removes the lock icons and the event-consuming touch handlers, so the spinners and checkbox
     * work normally, and raises quality to HIGH; the resolution selection is left as it is.
     */
    private void unlockPremiumOptions() {
        if (mPremiumFeaturesLocked) {
            mPremiumFeaturesLocked = false;
            mResolutionLockIcon.setVisibility(View.GONE);
            mQualityLockIcon.setVisibility(View.GONE);
            mSupersamplingLockIcon.setVisibility(View.GONE);
            mResolutionSpinner.setOnTouchListener(null);
            mQualitySpinner.setOnTouchListener(null);
            mSupersamplingCheckbox.setOnTouchListener(null);
            mQualitySpinner.setSelection(VideoQuality.HIGH.ordinal());
        }
    }

    @Override
    public void onPremiumEnabled() {
        // Ignored while the activity is finishing, so neither the base handling nor the unlock
        // touches views of a closing screen.
        if (!isFinishing()) {
            super.onPremiumEnabled();
            unlockPremiumOptions();
        }
    }

    @Override
    protected void onDestroy() {
        // A render still running is stopped so the creator does not keep working after the screen
        // is gone.
        if (mStatus == Status.RENDERING) {
            mVideoCreator.stop();
        }
        super.onDestroy();
    }

    private void displayCustomResolution() {
        mCustomResolutionTextView.setText(String.format(Locale.US, "%d x %d", VideoManager.customWidth, VideoManager.customHeight));
    }

    /**
     * Recomputes the image size first, then the bitrate capped at mMaxBitrate, with a note when
     * capped. Values of 9.5 or more are shown without decimals, so 12,300,000 bps shows "12" and
     * 4,200,000 shows "4.2", while a size of 9.96 MB shows "10" instead of "10.0".
     */
    private void displayBitrateAndSize() {
        VideoManager.computeVideoImageSize();
        int bitrate = VideoManager.computeBitrate();
        String extraInfo = "";
        if (bitrate > mMaxBitrate) {
            bitrate = mMaxBitrate;
            extraInfo = " (max device's supported bitrate)";
        }
        // The size estimate uses the capped bitrate, so it matches the figure the encoder can
        // actually reach.
        double videoSize = VideoManager.computeVideoSize(bitrate) / 1000000.0;
        String bitrateText = String.format(Locale.US, bitrate >= 9500000 ? "%.0f" : "%.1f", bitrate / 1000000.0);
        String sizeText = String.format(Locale.US, videoSize >= 9.5 ? "%.0f" : "%.1f", videoSize);
        mBitrateTextView.setText(String.format(Locale.US, "bitrate: %s Mbps%s, estimated size: %s MB", bitrateText, extraInfo, sizeText));
    }

    private void displayZoomDuration() {
        mDurationTextView.setText(String.format(Locale.US, "%.1f s", VideoManager.computeZoomDuration()));
    }

    /**
     * The custom-speed text and button are visible only while the selected zoom speed is CUSTOM.
     */
    private void updateCustomZoomSpeedVisibility() {
        int visibility = (VideoManager.zoomSpeed == ZoomSpeed.CUSTOM) ? View.VISIBLE : View.GONE;
        mCustomZoomSpeedTextView.setVisibility(visibility);
        mCustomZoomSpeedButton.setVisibility(visibility);
    }

    private void updateMotionImage() {
        int width = mMotionImageView.getWidth();
        int height = mMotionImageView.getHeight();
        // Before layout the view reports zero width or height, and no bitmap is drawn; the
        // global-layout listener calls this again once a size exists.
        if (width != 0 && height != 0) {
            Bitmap bitmap = VideoManager.transitionMotion.getBitmap(width, height, VideoManager.transitionBackAndForth, mDensity);
            mMotionImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Copies the supersampling flag into the settings and checks that the video can be made. The
     * palette-flow and fade checks run only when interactive is true, but the storage check runs
     * in both modes; each failure shows a message and returns false.
     */
    private boolean readValuesFromUI(boolean interactive) {
        VideoManager.supersampling = mSupersamplingCheckbox.isChecked();
        double videoDuration = 0;
        // The duration used by the fade check depends on the type: computed from the zoom
        // settings, taken from the palette duration, or the transition duration.
        switch (VideoManager.videoType) {
            case ZOOM_IN:
            case ZOOM_OUT:
                videoDuration = VideoManager.computeZoomDuration();
                break;

            case ANIMATED_PALETTE:
                videoDuration = VideoManager.paletteDuration.duration;
                // With advanced features, a palette video whose exterior and interior flows are
                // both NONE is refused; without them, only the exterior flow is set here, and this
                // check is skipped.
                if (interactive && Settings.advancedFeaturesEnabled() && VideoManager.extPaletteFlow == PaletteFlow.NONE && VideoManager.intPaletteFlow == PaletteFlow.NONE) {
                    UiTools.showDialogMessage(this, "Both exterior and interior flow cannot be set to None.");
                    return false;
                }
                break;

            case TRANSITION:
                videoDuration = VideoManager.transitionDuration;
                break;
        }

        // Fade-in and fade-out together may not exceed the duration; for example, fades of 2 and 2
        // against a duration of 3 are refused, while 1 and 2 are accepted.
        if (interactive && VideoManager.fadeIn.fadeTime + VideoManager.fadeOut.fadeTime > videoDuration) {
            UiTools.showDialogMessage(this, "The total fade-in and fade-out time cannot exceed the video duration.");
            return false;
        }

        long videoSize = VideoManager.computeVideoSize(Math.min(mMaxBitrate, VideoManager.computeBitrate()));
        File moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        long availableStorage = moviesDir.getFreeSpace();
        // The check is skipped when the reported free space is zero. Otherwise, with 1000 MB free,
        // a 995 MB estimate is refused because it exceeds 990, while 985 MB passes.
        if (videoSize > 0.99 * availableStorage && availableStorage > 0) { //tolerate a 1% shortfall
            UiTools.showDialogMessage(this, String.format(Locale.US, "Not enough storage space (%.0f MB free).", availableStorage / 1000000.0));
            return false;
        }

        return true;
    }

    private void onEditCustomResolution() {
        CustomResolutionPopupWindow customResolutionPopup = new CustomResolutionPopupWindow(this, VideoManager.customWidth, VideoManager.customHeight,
                (newWidth, newHeight) -> {
                    VideoManager.customWidth = newWidth;
                    VideoManager.customHeight = newHeight;
                    VideoManager.computeVideoImageSize();
                    displayCustomResolution();
                    displayBitrateAndSize();
                });
        customResolutionPopup.showPopup(mCustomResolutionTextView);
    }

    private void onEditStartTargetZoom() {
        double min, max, value;
        if (VideoManager.videoType == VideoType.ZOOM_IN) {
            // The lower limit is the fractal's minimum zoom, and the upper limit is 0.83 times the
            // other end's zoom, rounded to three decimals; for example, an opposite end of 2.0
            // gives 1660/1000 = 1.66.
            min = VideoManager.currentLocation.fractal.minZoom;
            max = Math.round(VideoManager.targetZoom * 830.0) / 1000.0;
            value = VideoManager.startZoom;
        } else {
            min = VideoManager.currentLocation.fractal.minZoom;
            max = Math.round(VideoManager.startZoom * 830.0) / 1000.0;
            value = VideoManager.targetZoom;
        }

        ScrollBarValuePopupWindow zoomPopup = ScrollBarValuePopupWindow.createDoublePopup(this, mStartTargetZoomLabel.getText().toString(), min, max, value, "%.3e",
                (config, newValue) -> {
                    if (VideoManager.videoType == VideoType.ZOOM_IN) {
                        VideoManager.startZoom = newValue.doubleReValue;
                    } else {
                        VideoManager.targetZoom = newValue.doubleReValue;
                    }
                    mStartTargetZoomTextView.setText(String.format(Locale.US, "%.3e", newValue.doubleReValue));
                    displayZoomDuration();
                    displayBitrateAndSize();
                });
        zoomPopup.showPopup(mStartTargetZoomTextView);
    }

    private void onEditCustomZoomSpeed() {
        ScrollBarValuePopupWindow popupValue = ScrollBarValuePopupWindow.createDoublePopup(this, "Custom zoom speed", VideoManager.CUSTOM_ZOOM_SPEED_RANGE.getLower().doubleValue(),
                VideoManager.CUSTOM_ZOOM_SPEED_RANGE.getUpper().doubleValue(), VideoManager.customZoomSpeed, "%.3f",
                (config, newValue) -> {
                    // The stored speed is rounded to three decimals, so 1.23456 is kept as
                    // 1235/1000 = 1.235, and the duration and size estimates are recomputed from
                    // it.
                    VideoManager.customZoomSpeed = Math.round(1000 * newValue.doubleReValue) / 1000.0;
                    mCustomZoomSpeedTextView.setText(ZoomSpeed.unparse(newValue.doubleReValue));
                    displayZoomDuration();
                    displayBitrateAndSize();
                });
        popupValue.showPopup(mCustomZoomSpeedTextView);
    }

    private void onEditTransitionDuration() {
        ScrollBarValuePopupWindow durationPopup = ScrollBarValuePopupWindow.createDoublePopup(this, "Duration", VideoManager.TRANSITION_DURATION_RANGE.getLower().doubleValue(),
                VideoManager.TRANSITION_DURATION_RANGE.getUpper().doubleValue(), VideoManager.transitionDuration, "%.2f",
                (config, newValue) -> {
                    // The stored duration is rounded to two decimals, so 3.456 is kept as 346/100
                    // = 3.46, then the size estimate is refreshed.
                    VideoManager.transitionDuration = Math.round(100 * newValue.doubleReValue) / 100.0;
                    mDurationTextView.setText(String.format(Locale.US, "%.2f s", newValue.doubleReValue));
                    displayBitrateAndSize();
                });
        durationPopup.showPopup(mDurationTextView);
    }

    private void onActionButtonClick() {
        switch (mStatus) {
            case SETUP:
                // Rendering starts only through the storage-permission check, which runs start as
                // its callback; while rendering, the button asks to stop, and once READY it closes
                // the screen.
                checkWriteStoragePermissionAndRun(this::start);
                break;
            case RENDERING:
                askForStopRendering();
                break;
            case READY:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While a render is running and no stop has been confirmed, Back asks for confirmation
        // instead of leaving; after a stop request it leaves normally.
        if (mStatus == Status.RENDERING && !mStopRequested) {
            askForStopRendering();
        } else {
            super.onBackPressed();
        }
    }

    private void start() {
        // A failed check leaves the screen in SETUP with its message shown; settings are saved
        // only after the checks pass.
        if (!readValuesFromUI(true)) {
            return;
        }
        VideoManager.saveSettings(this);
        // Shows the battery warning when DialogBuilder decides it is needed; the width fix is
        // applied to the dialog this returns.
        AlertDialog dialog = DialogBuilder.showDialogIfNeeded(this, DialogBuilder.Warning.RENDERING_VIDEO_IS_BATTERY_CONSUMING,
                "Rendering a video is battery consuming and your device may get warm when this takes a long time.\nIf you want to charge the device in progress, please consider removing the case and/or placing the device so that it can cool down.", "WARNING", true);
        DialogBuilder.fixLandscapeDialogWidth(dialog, this);

        // The creator is chosen from the video type; every branch of this switch assigns one, and
        // the setup call below uses it.
        switch (VideoManager.videoType) {
            case ZOOM_IN:
            case ZOOM_OUT:
                mVideoCreator = new ZoomVideoCreator();
                break;
            case ANIMATED_PALETTE:
                mVideoCreator = new PaletteVideoCreator();
                break;
            case TRANSITION:
                mVideoCreator = new TransitionVideoCreator();
                break;
        }
        // Each callback returns early when the activity is finishing, and otherwise posts its work
        // with runOnUiThread, so views are only touched on the UI thread whichever thread reports
        // progress.
        if (!mVideoCreator.setup(this, new VideoCreator.OnProgressListener() {
            @Override
            public void onFrameRendered(Bitmap bitmap, float progressOverall, long timeLeft, boolean deepZoom) {
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(() -> {
                    mVideoPreview.setBitmap(bitmap);
                    mVideoProgressPar.setProgress(progressOverall);
                    // After a finished frame, the frame bar shows full if per-frame progress was
                    // reported for it and empty otherwise.
                    mFrameProgressBar.setProgress(mFrameProgressOnLastComputedFrame ? 1f : 0);
                    // The percentage is floored, so 0.999 shows 99%; 100% is set only by
                    // onRenderingFinished.
                    mProgressTextView.setText(String.format(Locale.US, "%d%%", (int) Math.floor(progressOverall * 100)));
                    displayEstimatedTimeLeft(timeLeft);
                    mSaveImageButton.show();
                    mDeepZoomLabel.setVisibility(deepZoom ? View.VISIBLE : View.GONE);
                });
            }

            @Override
            public void onFrameProgress(float frameProgressPercent, long timeLeft, boolean deepZoom) {
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(() -> {
                    mFrameProgressOnLastComputedFrame = true;
                    mFrameProgressBar.setProgress(frameProgressPercent);
                    displayEstimatedTimeLeft(timeLeft);
                    mDeepZoomLabel.setVisibility(deepZoom ? View.VISIBLE : View.GONE);
                });
            }

            @Override
            public void onFrameComputingStart() {
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(() -> {
                    mFrameProgressBar.setProgress(0);
                    mFrameProgressOnLastComputedFrame = false;
                });
            }

            @Override
            public void onFinished(String fileName) {
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(() -> onRenderingFinished(fileName));
            }

            @Override
            public void onError(String errorMessage) {
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(() -> onRenderingError(errorMessage));
            }

            @Override
            public void onScanningProgress(float progress) {
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(() -> displayScanningProgress(progress));
            }
        })) {
            onRenderingError(mVideoCreator.getErrorMessage());
            return;
        }
        // The preview is sized to the creator's output dimensions, which setup has set, before any
        // frame can arrive.
        mVideoPreview.init(mVideoCreator.mVideoWidth, mVideoCreator.mVideoHeight);
        mProgressTextView.setText("0%");
        mEstimatedTimeTextView.setText("");
        findViewById(R.id.setupScrollView).setVisibility(View.GONE);
        findViewById(R.id.progressPanel).setVisibility(View.VISIBLE);
        mActionButton.setText("STOP");
        mRenderingStartTime = System.currentTimeMillis();
        // Status becomes RENDERING before start is called, so lifecycle handlers treat the creator
        // as running from this point on.
        mStatus = Status.RENDERING;
        mVideoCreator.start();
        setScreenLockEnabled(false);
        mOriginalOrientation = getRequestedOrientation();
        // Keeps the screen from turning off and locks rotation for the rest of the render; the
        // previous orientation is stored first.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    private void askForStopRendering() {
        mStopRenderingDialog = new DialogBuilder(this, DialogBuilder.Warning.UNDEFINED, "Stop rendering video?")
                .setPositiveButton(R.string.button_yes, () -> {
                    // The null check makes the yes action do nothing once onRenderingFinished has
                    // cleared the field and dismissed the dialog.
                    if (mStopRenderingDialog != null) {
                        mStopRenderingDialog = null;
                        stopRendering();
                    }
                })
                .setNegativeButton(R.string.button_no).show();
    }

    private void stopRendering() {
        // The button is disabled so stop cannot be requested twice, and the flag makes the finish
        // callback close the screen.
        mActionButton.setEnabled(false);
        mVideoCreator.stop();
        mStopRequested = true;
    }

    /**
     * Becomes true when a scanning report arrives more than one second after rendering started,
     * and stays true for the rest of the render.
     */
    private boolean showScanningProgress = false;

    private void onRenderingFinished(String fileName) {
        // READY is set in both cases, so the action button would now close the screen, and
        // lifecycle handlers no longer touch the creator.
        mStatus = Status.READY;
        if (mStopRequested) {
            finish();
        } else {
            // Finishing while the stop dialog is open closes it and clears the field, so its yes
            // button no longer acts.
            if (mStopRenderingDialog != null) {
                mStopRenderingDialog.dismiss();
                mStopRenderingDialog = null;
            }
            mVideoProgressPar.setProgress(1);
            mProgressTextView.setText("100%");
            mFrameProgressBar.setProgress(0);
            mEstimatedTimeTextView.setText("Video saved to the gallery");
            mActionButton.setText("CLOSE");
            setScreenLockEnabled(true);
            mSaveImageButton.hide();

        }
    }

    private void onRenderingError(String errorMsg) {
        // The screen lock is enabled again before the error dialog appears; confirming the dialog
        // finishes the activity.
        setScreenLockEnabled(true);
        UiTools.showDialogMessage(this, "Error", errorMsg, (DialogInterface.OnClickListener) (dialog, which) -> finish());
    }

    private void displayEstimatedTimeLeft(long timeLeftInMilliseconds) {
        // Blank for the first 15 seconds of rendering, and while no estimate has been shown yet
        // and less than 15 seconds remain; after a first estimate, short remaining times are shown
        // too.
        if (System.currentTimeMillis()  - mRenderingStartTime < 15000 || (mPreviousTimeLeftInSeconds == 0 && timeLeftInMilliseconds < 15000)) {
            mEstimatedTimeTextView.setText("");
            return;
        }
        long timeLeftInSeconds = timeLeftInMilliseconds / 1000;
        // An estimate exactly one second above the one shown is ignored, so the countdown does not
        // tick back up by a single second between reports.
        if (timeLeftInSeconds == (mPreviousTimeLeftInSeconds + 1)) {
            return;
        }
        mPreviousTimeLeftInSeconds = timeLeftInSeconds;
        // Splits whole seconds into h:mm:ss; for example, 3,725,000 ms gives 3725 s, which is 1
        // hour, 2 minutes and 5 seconds, shown as "1:02:05".
        long hours = timeLeftInSeconds / 3600;
        timeLeftInSeconds -= 3600 * hours;
        long minutes = timeLeftInSeconds / 60;
        int seconds = (int) (timeLeftInSeconds - 60 * minutes);
        mEstimatedTimeTextView.setText(String.format(Locale.US, "Estimated time left: %d:%02d:%02d", hours, minutes, seconds));
    }

    private void displayScanningProgress(float progress) {
        // Scanning reports in the first second are not shown; after that, progress 0.456 shows
        // "Scanning: 46%", because Math.round(45.6) is 46.
        if (System.currentTimeMillis() - mRenderingStartTime > 1000) {
            showScanningProgress = true;
        }

        if (showScanningProgress) {
            mEstimatedTimeTextView.setText(String.format(Locale.US, "Scanning: %d%%", Math.round(progress * 100)));
        }
    }
}
