/*
 * Works out where the browser screen's buttons and scroll bar go, then applies that placement.
 * setLayout copies the handedness and advanced-mode settings into the Browser, then calls
 * computeLayout. computeLayout picks the edges for the scroll bar, the main button group and the
 * auxiliary buttons, and derives a margin and a scroll bar size in pixels, stored in static
 * fields. setControlsLayout reads those fields to rebuild the ConstraintSet of the browser
 * ConstraintLayout, set icons and set visibility. The two on-boarding methods reuse the last
 * computed mMargin, so they depend on setLayout having run first.
 */
package pl.y0.mandelbrotbrowser.browser;

import static androidx.constraintlayout.widget.ConstraintSet.BOTTOM;
import static androidx.constraintlayout.widget.ConstraintSet.LEFT;
import static androidx.constraintlayout.widget.ConstraintSet.RIGHT;
import static androidx.constraintlayout.widget.ConstraintSet.TOP;

import android.content.res.Configuration;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.settings.Settings;
import pl.y0.mandelbrotbrowser.tools.ScrollBar;

class BrowserLayout {

    /**
     * Gap in pixels between buttons and to the screen edges; clamped by computeLayout to between 1
     * px and 16 dp.
     */
    private static int mMargin;
    /**
     * Thickness of the scroll bar, set equal to the button size in pixels.
     */
    private static int mScrollBarSize;
    private static boolean mAdvanced;
    /**
     * Height left for a column of controls; when it comes out below half of mPxHeight (for example
     * when the view reports height 0), the full mPxHeight is used instead.
     */
    private static int mVerticalAvailableSpace;

    /**
     * Order matters: mLeftHandedLayout and mAdvanced must be set before computeLayout reads them,
     * and computeLayout must finish before setControlsLayout uses its edges and sizes.
     */
    public static void setLayout(Browser browser) {
        BaseActivity._log("SETLAYOUT");
        browser.mLeftHandedLayout = Settings.leftHandedLayout();
        mAdvanced = Settings.advancedFeaturesEnabled();
        computeLayout(browser);
        setControlsLayout(browser);
    }

    private static void computeLayout(Browser browser) {
        // If the setting matches none of the cases below, the bar stays vertical.
        ScrollBar.Orientation scrollBarOrientation = ScrollBar.Orientation.VERTICAL;
        switch (Settings.scrollbarsPosition()) {
            case VERTICAL:
                scrollBarOrientation = ScrollBar.Orientation.VERTICAL;
                break;
            case HORIZONTAL:
                scrollBarOrientation = ScrollBar.Orientation.HORIZONTAL;
                break;
            // LONGER_EDGE puts the bar along the long side of the screen: vertical in portrait,
            // horizontal otherwise.
            case LONGER_EDGE:
                if (browser.mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    scrollBarOrientation = ScrollBar.Orientation.VERTICAL;
                } else {
                    scrollBarOrientation = ScrollBar.Orientation.HORIZONTAL;
                }
                break;
            case SHORTER_EDGE:
                if (browser.mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    scrollBarOrientation = ScrollBar.Orientation.HORIZONTAL;
                } else {
                    scrollBarOrientation = ScrollBar.Orientation.VERTICAL;
                }
                break;
        }

        // A vertical bar sits on the hand's side with the buttons in a bottom row; a horizontal
        // bar lies along the bottom in landscape with the buttons in a column on the hand's side,
        // or along the top in portrait with the buttons below.
        switch (scrollBarOrientation) {
            case VERTICAL:
                browser.mScrollBarLayout = browser.mLeftHandedLayout ? Browser.LayoutType.LEFT : Browser.LayoutType.RIGHT;
                browser.mButtonsLayout = Browser.LayoutType.BOTTOM;
                break;
            case HORIZONTAL:
                if (browser.mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    browser.mScrollBarLayout = Browser.LayoutType.BOTTOM;
                    browser.mButtonsLayout = browser.mLeftHandedLayout ? Browser.LayoutType.LEFT : Browser.LayoutType.RIGHT;
                } else {
                    browser.mScrollBarLayout = Browser.LayoutType.TOP;
                    browser.mButtonsLayout = Browser.LayoutType.BOTTOM;
                }
                break;
        }

        int buttonSizePixels;
        // The loop runs again only when the buttons form a column with margins under 8 px; it then
        // retries with the buttons in a bottom row and the scroll bar on top.
        while (true) {
            int layoutWidth = browser.mPxWidth;

            // The status line's height is subtracted except in premium mode with the status bar
            // hidden.
            mVerticalAvailableSpace = browser.mPictureView.getHeight() - (Settings.premium() && !Settings.showStatusBar() ? 0 : browser.mStatusLineMock.getHeight());
            if (mVerticalAvailableSpace < browser.mPxHeight / 2) {
                mVerticalAvailableSpace = browser.mPxHeight;
            }

            // size 1 is the mini button
            float buttonSize = browser.mActionMenuButton.getSize() == 1 ? 40f : 56f;
            // For example, a normal 56 dp button at density 2.75 gives 154 px.
            buttonSizePixels = (int) (buttonSize * browser.mDensity);

            if (!browser.mButtonsLayout.horizontal) {
                // In a column, the buttons are spread over the available height instead of the
                // width.
                layoutWidth = mVerticalAvailableSpace;
            }

            // Six buttons in a row; the remaining space is split into the margins between them.
            // In a column without the status bar there is one more margin at the top.
            if (browser.mButtonsLayout.horizontal) {
                // For example, width 1080 and 154 px buttons give (1080 - 924) / 7 = 22 px; too
                // small a width gives a negative value, which the later clamp raises to 1.
                mMargin = (layoutWidth - buttonSizePixels * 6) / 7;
            } else {
                int extra = (Settings.premium() && !Settings.showStatusBar()) ? 1 : 0;
                // For example, 1000 px of height and 154 px buttons give (1000 - 924) / 6 = 12 px
                // with the status bar shown.
                mMargin = (layoutWidth - buttonSizePixels * 6) / (6 + extra);
            }

            if (!Settings.advancedFeaturesEnabled()) {
                // Keep the margin small enough for the buttons to also fit vertically
                if (browser.mButtonsLayout.horizontal) {
                    // For example, 1000 px of height caps a 22 px row margin at 12 px; the max
                    // keeps a result that would be negative at 0.
                    int margin = Math.max(0, (mVerticalAvailableSpace - buttonSizePixels * 6) / 6);
                    if (margin < mMargin) {
                        mMargin = margin;
                    }
                }
            }

            // A row always exits here; a column exits only when its margin is at least 8 px.
            if (mMargin >= 8 || browser.mButtonsLayout.horizontal) {
                break;
            }

            browser.mButtonsLayout = Browser.LayoutType.BOTTOM;
            browser.mScrollBarLayout = Browser.LayoutType.TOP;
        }

        // at most 16 dp even if there's space
        mMargin = Math.min((int) (16 * browser.mDensity), Math.max(1, mMargin));

        // The scroll bar is as thick as one button.
        mScrollBarSize = buttonSizePixels;

        // A left-handed vertical bar in non-advanced mode shares its edge with the palette column,
        // so check that it still gets enough length.
        if (!mAdvanced && browser.mLeftHandedLayout && scrollBarOrientation == ScrollBar.Orientation.VERTICAL) {
            // Make sure the scroll bar doesn't collide with the other buttons
            mVerticalAvailableSpace = browser.mPictureView.getHeight() - browser.mStatusLineMock.getHeight();
            // Unlike the first pass, this height always excludes the status line.
            if (mVerticalAvailableSpace < browser.mPxHeight / 2) {
                mVerticalAvailableSpace = browser.mPxHeight;
            }
            // The bar needs at least 4.5 button sizes after three buttons and four margins; for
            // example, 1000 - 462 - 48 = 490 is below 693, so the bar moves to the top.
            float minimumSpaceRequired = mScrollBarSize * 0.9f * 5f;
            int spaceRequired = mVerticalAvailableSpace - (mScrollBarSize * 3) - (mMargin * 4);
            if (spaceRequired < minimumSpaceRequired) {
                browser.mScrollBarLayout = Browser.LayoutType.TOP;
            }
        }

        // The auxiliary buttons go opposite the scroll bar; with a top bar they follow handedness,
        // and with a bottom bar they go opposite the button column.
        switch (browser.mScrollBarLayout) {
            case LEFT:
                browser.mAuxButtonsLayout = Browser.LayoutType.RIGHT;
                break;
            case RIGHT:
                browser.mAuxButtonsLayout = Browser.LayoutType.LEFT;
                break;
            case TOP:
                browser.mAuxButtonsLayout = Settings.leftHandedLayout() ? Browser.LayoutType.RIGHT : Browser.LayoutType.LEFT;
                break;
            default:
                browser.mAuxButtonsLayout = browser.mButtonsLayout == Browser.LayoutType.LEFT ? Browser.LayoutType.RIGHT : Browser.LayoutType.LEFT;
                break;
        }
    }

    /**
     * The set is cloned from the live layout, so old anchors must be dropped before new ones are
     * added, or stale and new constraints would combine.
     */
    private static void clearConnections(ConstraintSet constraintSet, int id) {
        constraintSet.clear(id, ConstraintSet.LEFT);
        constraintSet.clear(id, ConstraintSet.RIGHT);
        constraintSet.clear(id, ConstraintSet.TOP);
        constraintSet.clear(id, ConstraintSet.BOTTOM);
    }

    /**
     * Uses the shared mMargin as the gap under the status line.
     */
    private static void connectTop(Browser browser, ConstraintSet constraintSet, int id) {
        connectTop(browser, constraintSet, id, mMargin);
    }

    /**
     * With the status bar hidden in premium mode, the view hangs from the image top at the top
     * inset, or, when that inset is 0, at mMargin plus the given margin (twice mMargin for the
     * short form); otherwise it hangs below the status line mock.
     */
    private static void connectTop(Browser browser, ConstraintSet constraintSet, int id, int margin) {
        if (Settings.premium() && !Settings.showStatusBar()) {
            constraintSet.connect(id, TOP, R.id.imageView, TOP, browser.mInsetsTopMargin == 0 ? mMargin + margin : browser.mInsetsTopMargin);
        } else {
            constraintSet.connect(id, TOP, R.id.statusLineMock, BOTTOM, margin);
        }
    }

    /**
     * Views that are not cleared here keep the constraints they had in the cloned layout; nothing
     * changes on screen until applyTo runs.
     */
    private static void setControlsLayout(Browser browser) {
        ConstraintLayout layout = browser.findViewById(R.id.browser);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(layout);

        // controlsSide is LEFT only for a left button column; for a row it is RIGHT, so the action
        // menu sits in the bottom-right corner.
        int controlsSide = browser.mButtonsLayout == Browser.LayoutType.LEFT ? LEFT : RIGHT;
        int oppSideOfControls =  controlsSide == LEFT ? RIGHT : LEFT;
        // Each edge margin adds that edge's system inset to mMargin.
        int verticalMargin = mMargin + browser.mInsetsBottomMargin;
        int marginStart = mMargin + browser.mInsetsLeftMargin;
        int marginEnd = mMargin + browser.mInsetsRightMargin;
        int horizontalMargin = controlsSide == LEFT ? marginStart : marginEnd;

        // The position text, status line mock and skip button are pinned to the top inset.
        constraintSet.connect(R.id.positionTextView, TOP, R.id.imageView, TOP, browser.mInsetsTopMargin);
        constraintSet.connect(R.id.statusLineMock, TOP, R.id.imageView, TOP, browser.mInsetsTopMargin);
        constraintSet.connect(R.id.positionTextView, LEFT, R.id.imageView, LEFT, browser.mInsetsLeftMargin);
        constraintSet.connect(R.id.positionTextView, RIGHT, R.id.imageView, RIGHT, browser.mInsetsRightMargin);
        constraintSet.connect(R.id.skipButton, TOP, R.id.imageView, TOP, browser.mInsetsTopMargin);
        // Scroll bar
        constraintSet.clear(R.id.scrollBar);
        int visibilityLevel = View.VISIBLE;

        // Row case: the buttons line up along the bottom edge.
        if (browser.mButtonsLayout != Browser.LayoutType.LEFT && browser.mButtonsLayout != Browser.LayoutType.RIGHT) {
            // buttons in a row at the bottom
            clearConnections(constraintSet, R.id.actionMenu);
            constraintSet.connect(R.id.actionMenu, BOTTOM, R.id.imageView, BOTTOM, verticalMargin);
            constraintSet.connect(R.id.actionMenu, controlsSide, R.id.imageView, controlsSide, horizontalMargin);

            clearConnections(constraintSet, R.id.restore);
            constraintSet.connect(R.id.restore, BOTTOM, R.id.imageView, BOTTOM, verticalMargin);
            // The restore button sits just left of the action menu.
            constraintSet.connect(R.id.restore, RIGHT, R.id.actionMenu, LEFT, mMargin);

            clearConnections(constraintSet, R.id.zoomButtonsAnchor);
            // The anchor is centred with width mMargin, and zoomIn and zoomOut hang off its two
            // sides, so the pair is centred with one margin between them.
            constraintSet.connect(R.id.zoomButtonsAnchor, BOTTOM, R.id.imageView, BOTTOM);
            constraintSet.connect(R.id.zoomButtonsAnchor, LEFT, R.id.imageView, LEFT);
            constraintSet.connect(R.id.zoomButtonsAnchor, RIGHT, R.id.imageView, RIGHT);
            constraintSet.constrainWidth(R.id.zoomButtonsAnchor, mMargin);

            clearConnections(constraintSet, R.id.zoomIn);
            constraintSet.connect(R.id.zoomIn, LEFT, R.id.zoomButtonsAnchor, RIGHT);
            constraintSet.connect(R.id.zoomIn, BOTTOM, R.id.imageView, BOTTOM, verticalMargin);

            clearConnections(constraintSet, R.id.zoomOut);
            constraintSet.connect(R.id.zoomOut, RIGHT, R.id.zoomButtonsAnchor, LEFT);
            constraintSet.connect(R.id.zoomOut, BOTTOM, R.id.imageView, BOTTOM, verticalMargin);

            // In advanced mode the paint mode button takes the palette's bottom-left slot;
            // otherwise the palette holds it and the other two stack above.
            int paletteId = mAdvanced ? R.id.paintMode : R.id.palette;
            clearConnections(constraintSet, paletteId);
            constraintSet.connect(paletteId, LEFT, R.id.imageView, LEFT, marginStart);
            constraintSet.connect(paletteId, BOTTOM, R.id.imageView, BOTTOM, verticalMargin);

            clearConnections(constraintSet, R.id.fractalType);
            constraintSet.connect(R.id.fractalType, LEFT, paletteId, RIGHT, mMargin);
            constraintSet.connect(R.id.fractalType, BOTTOM, R.id.imageView, BOTTOM, verticalMargin);

            if (mAdvanced) {
                browser.mPaintModeButton.setImageResource(R.drawable.ic_auto_fix_white_24dp);
            } else {
                clearConnections(constraintSet, R.id.paintMode);
                // Paint mode sits above the palette and the effect button above paint mode,
                // forming a column at the left edge.
                constraintSet.connect(R.id.paintMode, BOTTOM, R.id.palette, TOP, mMargin);
                constraintSet.connect(R.id.paintMode, LEFT, R.id.imageView, LEFT, marginStart);

                clearConnections(constraintSet, R.id.effectButton);
                constraintSet.connect(R.id.effectButton, BOTTOM, R.id.paintMode, TOP, mMargin);
                constraintSet.connect(R.id.effectButton, LEFT, R.id.imageView, LEFT, marginStart);

                browser.mPaintModeButton.setImageResource(R.drawable.outline_brush_white_24);
            }

            switch (browser.mScrollBarLayout) {
                case LEFT:
                    constraintSet.connect(R.id.scrollBar, LEFT, R.id.imageView, LEFT, marginStart);
                    // A left bar runs from the top down to the highest button of the left column.
                    constraintSet.connect(R.id.scrollBar, BOTTOM, mAdvanced ? R.id.paintMode : R.id.effectButton, TOP, mMargin);
                    connectTop(browser, constraintSet, R.id.scrollBar);
                    constraintSet.constrainWidth(R.id.scrollBar, mScrollBarSize);
                    constraintSet.constrainHeight(R.id.scrollBar, ConstraintSet.MATCH_CONSTRAINT);
                    browser.mScrollBar.setToolPlacement(ScrollBar.ToolPlacement.END);
                    browser.mScrollBar.setOrientation(ScrollBar.Orientation.VERTICAL);
                    break;
                case RIGHT:
                    constraintSet.connect(R.id.scrollBar, RIGHT, R.id.imageView, RIGHT, marginEnd);
                    // A right bar ends just above the action menu.
                    constraintSet.connect(R.id.scrollBar, BOTTOM, R.id.actionMenu, TOP, mMargin);
                    connectTop(browser, constraintSet, R.id.scrollBar);
                    constraintSet.constrainWidth(R.id.scrollBar, mScrollBarSize);
                    constraintSet.constrainHeight(R.id.scrollBar, ConstraintSet.MATCH_CONSTRAINT);
                    browser.mScrollBar.setToolPlacement(ScrollBar.ToolPlacement.END);
                    browser.mScrollBar.setOrientation(ScrollBar.Orientation.VERTICAL);
                    break;
                case TOP:
                    // The top bar fills the gap between one screen edge and the visibility toggle,
                    // which sits at the opposite top corner.
                    if (browser.mLeftHandedLayout) {
                        constraintSet.connect(R.id.scrollBar, LEFT, R.id.imageView, LEFT, marginStart);
                        constraintSet.connect(R.id.scrollBar, RIGHT, R.id.toggleControlsVisibility, LEFT, mMargin);
                    } else {
                        constraintSet.connect(R.id.scrollBar, LEFT, R.id.toggleControlsVisibility, RIGHT, mMargin);
                        constraintSet.connect(R.id.scrollBar, RIGHT, R.id.imageView, RIGHT, marginEnd);
                    }
                    connectTop(browser, constraintSet, R.id.scrollBar);

                    constraintSet.constrainHeight(R.id.scrollBar, mScrollBarSize);
                    constraintSet.constrainWidth(R.id.scrollBar, ConstraintSet.MATCH_CONSTRAINT);
                    browser.mScrollBar.setToolPlacement(browser.mLeftHandedLayout ? ScrollBar.ToolPlacement.BEGIN : ScrollBar.ToolPlacement.END);
                    browser.mScrollBar.setOrientation(ScrollBar.Orientation.HORIZONTAL);
                    break;
            }
        } else {
            // Column case: the buttons stack along controlsSide, with the action menu at the
            // bottom.
            clearConnections(constraintSet, R.id.actionMenu);
            constraintSet.connect(R.id.actionMenu, BOTTOM, R.id.imageView, BOTTOM, verticalMargin);
            constraintSet.connect(R.id.actionMenu, controlsSide, R.id.imageView, controlsSide, horizontalMargin);

            clearConnections(constraintSet, R.id.restore);
            constraintSet.connect(R.id.restore, BOTTOM, R.id.actionMenu, TOP, mMargin);
            constraintSet.connect(R.id.restore, controlsSide, R.id.imageView, controlsSide, horizontalMargin);

            clearConnections(constraintSet, R.id.zoomButtonsAnchor);
            constraintSet.connect(R.id.zoomButtonsAnchor, controlsSide, R.id.imageView, controlsSide);
            // The anchor has height mMargin between paint mode and the action menu; zoomIn hangs
            // below it and zoomOut above it, centring the pair in that gap.
            constraintSet.connect(R.id.zoomButtonsAnchor, TOP, R.id.paintMode, BOTTOM);
            constraintSet.connect(R.id.zoomButtonsAnchor, BOTTOM, R.id.actionMenu, TOP);
            constraintSet.constrainHeight(R.id.zoomButtonsAnchor, mMargin);

            clearConnections(constraintSet, R.id.zoomIn);
            constraintSet.connect(R.id.zoomIn, TOP, R.id.zoomButtonsAnchor, BOTTOM);
            constraintSet.connect(R.id.zoomIn, controlsSide, R.id.imageView, controlsSide, horizontalMargin);

            clearConnections(constraintSet, R.id.zoomOut);
            constraintSet.connect(R.id.zoomOut, BOTTOM, R.id.zoomButtonsAnchor, TOP);
            constraintSet.connect(R.id.zoomOut, controlsSide, R.id.imageView, controlsSide, horizontalMargin);

            // The palette, or paint mode in advanced mode, heads the column, with the fractal type
            // button below it.
            int paletteId = mAdvanced ? R.id.paintMode : R.id.palette;
            clearConnections(constraintSet, paletteId);
            connectTop(browser, constraintSet, paletteId);
            constraintSet.connect(paletteId, controlsSide, R.id.imageView, controlsSide, horizontalMargin);

            clearConnections(constraintSet, R.id.fractalType);
            constraintSet.connect(R.id.fractalType, TOP, paletteId, BOTTOM, mMargin);
            constraintSet.connect(R.id.fractalType, controlsSide, R.id.imageView, controlsSide, horizontalMargin);

            if (mAdvanced) {
                browser.mPaintModeButton.setImageResource(R.drawable.ic_auto_fix_white_24dp);
            } else {
                clearConnections(constraintSet, R.id.paintMode);
                // Paint mode and the effect button continue inward from the palette along the top.
                constraintSet.connect(R.id.paintMode, controlsSide, R.id.palette, oppSideOfControls, mMargin);
                connectTop(browser, constraintSet, R.id.paintMode);

                clearConnections(constraintSet, R.id.effectButton);
                constraintSet.connect(R.id.effectButton, controlsSide, R.id.paintMode, oppSideOfControls, mMargin);
                connectTop(browser, constraintSet, R.id.effectButton);

                browser.mPaintModeButton.setImageResource(R.drawable.outline_brush_white_24);
            }
            // Scroll bar
            if (browser.mButtonsLayout == Browser.LayoutType.LEFT) {
                // The horizontal bar fills the bottom edge between the action menu column and the
                // opposite edge.
                constraintSet.connect(R.id.scrollBar, LEFT, R.id.actionMenu, RIGHT, mMargin);
                constraintSet.connect(R.id.scrollBar, RIGHT, R.id.imageView, RIGHT, marginEnd);
                constraintSet.connect(R.id.scrollBar, BOTTOM, R.id.imageView, BOTTOM, verticalMargin);
                browser.mScrollBar.setToolPlacement(ScrollBar.ToolPlacement.BEGIN);
            } else {
                constraintSet.connect(R.id.scrollBar, LEFT, R.id.imageView, LEFT, marginStart);
                constraintSet.connect(R.id.scrollBar, RIGHT, R.id.actionMenu, LEFT, mMargin);
                constraintSet.connect(R.id.scrollBar, BOTTOM, R.id.imageView, BOTTOM, verticalMargin);
                browser.mScrollBar.setToolPlacement(ScrollBar.ToolPlacement.END);
            }
            // Only the height is fixed; the width stretches between the two side constraints.
            constraintSet.constrainHeight(R.id.scrollBar, mScrollBarSize);
            constraintSet.constrainWidth(R.id.scrollBar, ConstraintSet.MATCH_CONSTRAINT);
            browser.mScrollBar.setOrientation(ScrollBar.Orientation.HORIZONTAL);
        }

        // The auxiliary buttons form a column at the top of their own side.
        int buttonSide = browser.mAuxButtonsLayout == Browser.LayoutType.LEFT ? LEFT : RIGHT;
        int straightMargin = buttonSide == LEFT ? marginStart : marginEnd;
        clearConnections(constraintSet, R.id.toggleControlsVisibility);
        // The visibility toggle and the sensor drag toggle get the same top position.
        connectTop(browser, constraintSet, R.id.toggleControlsVisibility);
        constraintSet.connect(R.id.toggleControlsVisibility, buttonSide, R.id.imageView, buttonSide, straightMargin);

        clearConnections(constraintSet, R.id.sensorDragToggle);
        connectTop(browser, constraintSet, R.id.sensorDragToggle);
        constraintSet.connect(R.id.sensorDragToggle, buttonSide, R.id.imageView, buttonSide, straightMargin);

        clearConnections(constraintSet, R.id.modeToggle);
        // The mode toggle sits below the visibility toggle, and the randomize button below the
        // mode toggle.
        constraintSet.connect(R.id.modeToggle, TOP, R.id.toggleControlsVisibility, BOTTOM, mMargin);
        constraintSet.connect(R.id.modeToggle, buttonSide, R.id.imageView, buttonSide, straightMargin);

        clearConnections(constraintSet, R.id.randomizeButton);

        constraintSet.connect(R.id.randomizeButton, TOP, R.id.modeToggle, BOTTOM, mMargin);

        constraintSet.connect(R.id.randomizeButton, buttonSide, R.id.imageView, buttonSide, straightMargin);

        // Visibility changes follow once the constraints are applied.
        constraintSet.applyTo(layout);



        // The palette, effect and paint mode buttons are only shown when all controls are visible
        if (browser.mControlsVisibility != Browser.ControlsVisibility.ALL) {
            browser.mPaletteButton.hide();
            browser.mEffectButton.hide();
            browser.mPaintModeButton.hide();
        } else {
            browser.mPaintModeButton.hide();
            browser.mPaintModeButton.show();
            // In advanced mode the palette and effect buttons stay hidden, since paint mode holds
            // the palette slot.
            if (mAdvanced) {
                browser.mPaletteButton.hide();
                browser.mEffectButton.hide();
            } else {
                browser.mPaletteButton.show();
                browser.mEffectButton.show();
            }
        }

        // INVISIBLE hides the bar but keeps its space in the layout.
        if (browser.mControlsVisibility != Browser.ControlsVisibility.ALL) {
            visibilityLevel = View.INVISIBLE;
        }
        browser.mScrollBar.setVisibility(visibilityLevel);
    }

    /**
     * Moves the restore button one button and one margin further from the right edge; for example,
     * 22 + 154 + 22 = 198 px with no inset.
     */
    static void setOnBordingGalleryButtonLayout(Browser browser) {
        ConstraintLayout layout = browser.findViewById(R.id.browser);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(layout);
        float buttonSize = browser.mGalleryButton.getSize() == 1 ? 40f : 56f;
        int buttonSizePixels = (int) (buttonSize * browser.mDensity);
        int rightMargin = mMargin + browser.mInsetsRightMargin;
        constraintSet.connect(R.id.restore, RIGHT, R.id.imageView, RIGHT, rightMargin + buttonSizePixels + mMargin);
        constraintSet.applyTo(layout);
    }

    static void setOnBordingRandomizerButtonLayout(Browser browser) {
        ConstraintLayout layout = browser.findViewById(R.id.browser);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(layout);

        float buttonSize = browser.mRandomizeButton.getSize() == 1 ? 40f : 56f;
        int buttonSizePixels = (int) (buttonSize * browser.mDensity);
        // Lowers the randomize button by two button slots: for example, 2 * (22 + 154) = 352 px.
        connectTop(browser, constraintSet, R.id.randomizeButton, (2 * (mMargin + buttonSizePixels)));
        constraintSet.applyTo(layout);
    }
}
