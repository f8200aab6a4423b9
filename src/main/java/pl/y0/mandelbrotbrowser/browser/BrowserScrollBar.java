/*
 * Builds and keeps in sync the browser's scroll bar configurations and the popup menu that picks
 * among them. A fixed set of configurations (palette length and offset per area, detail level,
 * iteration limit, Julia coordinates) is registered once. Per-parameter configurations are rebuilt
 * whenever the location's effect, fractal or paint modes change. getActiveConfigIds decides which
 * configurations the current location and settings expose, and both updateScrollBarConfig and
 * showScrollBarToolMenu rely on that list. Every slider change is forwarded to
 * browser.mLocationControl, and menu clicks either switch the bar or trigger location actions.
 */
package pl.y0.mandelbrotbrowser.browser;

import android.view.Gravity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.image.ImageFactory;
import pl.y0.mandelbrotbrowser.location.AreaType;
import pl.y0.mandelbrotbrowser.location.Location;
import pl.y0.mandelbrotbrowser.location.LocationPaint;
import pl.y0.mandelbrotbrowser.location.effect.BuiltInEffect;
import pl.y0.mandelbrotbrowser.location.fractal.BuiltInFractal;
import pl.y0.mandelbrotbrowser.location.fractal.Fractal;
import pl.y0.mandelbrotbrowser.location.paintmode.BuiltInPaintMode;
import pl.y0.mandelbrotbrowser.location.param.Parameter;
import pl.y0.mandelbrotbrowser.settings.PremiumManager;
import pl.y0.mandelbrotbrowser.settings.Settings;
import pl.y0.mandelbrotbrowser.tools.DialogBuilder;
import pl.y0.mandelbrotbrowser.tools.MenuPopupWindow;
import pl.y0.mandelbrotbrowser.tools.PositionPopupWindow;
import pl.y0.mandelbrotbrowser.tools.ScrollBar;
import pl.y0.mandelbrotbrowser.tools.ScrollBarConfig;

class BrowserScrollBar {

    /**
     * Each constant takes a fresh id from ScrollBarConfig.getNextConfigId() in its constructor, so
     * ids are unique among configs. The same ids also serve as popup menu item ids, including
     * constants such as RESET_FRACTAL or SET_COORDINATES that have no slider behind them.
     */
    enum Config {
        EXTERIOR_LENGTH,
        EXTERIOR_OFFSET,
        INTERIOR_LENGTH,
        INTERIOR_OFFSET,
        DETAIL_LEVEL,
        ITERATION_LIMIT,
        JULIA_X,
        JULIA_Y,
        JULIA_MODE,
        EXT_AUTO_ADJUST,
        INT_AUTO_ADJUST,
        EXT_ADJUST,
        INT_ADJUST,
        SWITCH_TO_DETAIL_LEVEL,
        SWITCH_TO_ITERATION_LIMIT,
        RESET_EFFECT,
        RESET_FRACTAL,
        SET_COORDINATES,
        EXT_PAINT_CONTROL,
        INT_PAINT_CONTROL,
        EFFECT_CONTROL,
        FRACTAL_CONTROL;

        /**
         * Reverse lookup from config id to constant, filled by the static block below; enum
         * constants are constructed before this initializer and that block run, so every id is
         * already assigned when the map is filled.
         */
        private static HashMap<Integer, Config> mMap = new HashMap<>();
        int scrollBarConfigId;

        static {
            for (Config enumItem : values()) {
                mMap.put(enumItem.scrollBarConfigId, enumItem);
            }
        }

        /**
         * Returns null for an id that belongs to no constant, for example a per-parameter config
         * id, because HashMap.get returns null for absent keys.
         */
        public static Config fromScrollBarConfigId(int id) {
            return mMap.get(id);
        }

        Config() {
            scrollBarConfigId = ScrollBarConfig.getNextConfigId();
        }
    }

    /**
     * Registers the eight fixed configurations, and must run before any getConfig call on their
     * ids. Listeners are shared between sibling configs and pass configId along, so the receiving
     * handler tells exterior from interior, or X from Y, by id rather than by listener.
     */
    static void setupScrollBarStaticConfig(final Browser browser) {
        ScrollBar scrollBar = browser.mScrollBar;

        ScrollBar.OnValueChangeListener onChangePalette = (scrollBarConfig, touchDown) ->
                browser.mLocationControl.onChangePaletteLength(scrollBarConfig.configId,
                    scrollBarConfig.value.doubleReValue);
        // The length is created through createDynamic with magnitude bounds and a precision, while
        // the offset below is a plain linear range from 0 to MAX_OFFSET.
        scrollBar.addConfiguration(ScrollBarConfig.createDynamic(Config.EXTERIOR_LENGTH.scrollBarConfigId,
                AreaType.EXTERIOR, "Palette length", "Length", LocationPaint.MIN_LENGTH_MAGNITUDE, LocationPaint.MAX_LENGTH_MAGNITUDE, LocationPaint.LENGTH_PRECISION)
                .setOnValueChangeListener(onChangePalette));
        scrollBar.addConfiguration(new ScrollBarConfig(Config.EXTERIOR_OFFSET.scrollBarConfigId,
                AreaType.EXTERIOR, ScrollBar.ScaleType.LINEAR, "Palette offset", "Offset", 0, LocationPaint.MAX_OFFSET)
                .setPrecision(LocationPaint.OFFSET_PRECISION)
                .setOnValueChangeListener(onChangePalette));
        scrollBar.addConfiguration(ScrollBarConfig.createDynamic(Config.INTERIOR_LENGTH.scrollBarConfigId,
                AreaType.INTERIOR, "Palette length", "Length", LocationPaint.MIN_LENGTH_MAGNITUDE, LocationPaint.MAX_LENGTH_MAGNITUDE, LocationPaint.LENGTH_PRECISION)
                .setOnValueChangeListener(onChangePalette));
        scrollBar.addConfiguration(new ScrollBarConfig(Config.INTERIOR_OFFSET.scrollBarConfigId,
                AreaType.INTERIOR, ScrollBar.ScaleType.LINEAR, "Palette offset", "Offset", 0, LocationPaint.MAX_OFFSET)
                .setPrecision(LocationPaint.OFFSET_PRECISION)
                .setOnValueChangeListener(onChangePalette));
        ScrollBar.OnValueChangeListener onChangeDetail = (scrollBarConfig, touchDown) ->
                browser.mLocationControl.onChangeDetailLevel(scrollBarConfig.configId,
                    scrollBarConfig.value.intValue, touchDown);
        // Detail level and iteration limit both use a base-10 logarithmic scale from 10 up to
        // Settings.iterationLimit as read at registration time; updateIterationLimit later
        // replaces the maximum with browser.mIterationLimit.
        scrollBar.addConfiguration(new ScrollBarConfig(Config.DETAIL_LEVEL.scrollBarConfigId,
                AreaType.BOTH, ScrollBar.ScaleType.LOGARITHMIC_10, "Detail level", "Det.level",
                10, Settings.iterationLimit)
                .setOnValueChangeListener(onChangeDetail));
        scrollBar.addConfiguration(new ScrollBarConfig(Config.ITERATION_LIMIT.scrollBarConfigId,
                AreaType.BOTH, ScrollBar.ScaleType.LOGARITHMIC_10, "Iteration limit", "Iter.limit",
                10, Settings.iterationLimit)
                .setOnValueChangeListener(onChangeDetail));
        ScrollBar.OnValueChangeListener onChangeJulia = (scrollBarConfig, touchDown) ->
                browser.mLocationControl.onChangeJuliaCoordinate(scrollBarConfig.configId,
                        scrollBarConfig.value.doubleReValue, touchDown);
        // The Julia coordinates span -10 to +10 on a square-root scale, and their listener also
        // passes touchDown on to the handler.
        scrollBar.addConfiguration(new ScrollBarConfig(Config.JULIA_X.scrollBarConfigId,
                AreaType.BOTH, ScrollBar.ScaleType.SQRT, "Julia X", "J.X",
                -10.0, +10.0)
                .setOnValueChangeListener(onChangeJulia));
        scrollBar.addConfiguration(new ScrollBarConfig(Config.JULIA_Y.scrollBarConfigId,
                AreaType.BOTH, ScrollBar.ScaleType.SQRT, "Julia Y", "J.Y",
                -10.0, +10.0)
                .setOnValueChangeListener(onChangeJulia));
    }

    /**
     * Pushes the location's current iteration limit and detail level into their configs and raises
     * both maxima to browser.mIterationLimit. If the config being updated is the one on screen,
     * switchToConfiguration is called again with the extra true flag so the visible bar reflects
     * the new value and range; a config that is not shown is simply updated in place.
     */
    static void updateIterationLimit(final Browser browser) {
        ScrollBarConfig scrollBarConfig = browser.mScrollBar.getConfig(Config.ITERATION_LIMIT.scrollBarConfigId);
        scrollBarConfig.setValue(browser.mLocation.iterationLimit);
        scrollBarConfig.setMaxIntValue(browser.mIterationLimit);
        if (browser.mScrollBar.getCurrentConfig() == scrollBarConfig) {
            browser.mScrollBar.switchToConfiguration(scrollBarConfig.configId, true);
        }
        scrollBarConfig = browser.mScrollBar.getConfig(Config.DETAIL_LEVEL.scrollBarConfigId);
        scrollBarConfig.setValue(browser.mLocation.detailLevel);
        scrollBarConfig.setMaxIntValue(browser.mIterationLimit);
        if (browser.mScrollBar.getCurrentConfig() == scrollBarConfig) {
            browser.mScrollBar.switchToConfiguration(scrollBarConfig.configId, true);
        }
    }

    /**
     * Rebuilds all parameter-backed configs from the current location, adding them in the order
     * effect, fractal, exterior paint mode, interior paint mode. Exterior paint params get area
     * EXTERIOR, interior ones INTERIOR, and effect and fractal params BOTH.
     */
    static void setupScrollBarParamConfig(final Browser browser) {
        ScrollBar scrollBar = browser.mScrollBar;
        Location location = browser.mLocation;

        // remember active config:
        ScrollBarConfig activeConfig = scrollBar.getCurrentConfig();

        scrollBar.removeParamConfigs();

        // for each parameter add scroll bar config with proper values
        ScrollBar.OnValueChangeListener onChangeFractalParam = (scrollBarConfig, touchEnd) ->
                browser.mLocationControl.onChangeFractalParameterValue(scrollBarConfig, touchEnd);
        ScrollBar.OnValueChangeListener onChangePaintModeParam = (scrollBarConfig, touchEnd) ->
                browser.mLocationControl.onChangePaintModeParameterValue(scrollBarConfig, touchEnd);
        ScrollBar.OnValueChangeListener onChangeEffectParam = (scrollBarConfig, touchEnd) ->
                browser.mLocationControl.onChangeEffectParameterValue(scrollBarConfig, touchEnd);

        for (Parameter parameter : location.effect.parameters) {
            scrollBar.addConfiguration(new ScrollBarConfig(parameter, AreaType.BOTH)
                    .setOnValueChangeListener(onChangeEffectParam));
        }
        for (Parameter parameter : location.fractal.parameters) {
            scrollBar.addConfiguration(new ScrollBarConfig(parameter, AreaType.BOTH)
                    .setOnValueChangeListener(onChangeFractalParam));
        }
        for (Parameter parameter : location.extPaint.paintMode.parameters) {
            scrollBar.addConfiguration(new ScrollBarConfig(parameter, AreaType.EXTERIOR)
                    .setOnValueChangeListener(onChangePaintModeParam));
        }
        for (Parameter parameter : location.intPaint.paintMode.parameters) {
            scrollBar.addConfiguration(new ScrollBarConfig(parameter, AreaType.INTERIOR)
                    .setOnValueChangeListener(onChangePaintModeParam));
        }

        // The old parameter config is passed as the pending one. If an active config with the same
        // id still exists (for example the same fractal parameter), it is selected again;
        // otherwise the first active config with the same area type is chosen, and failing that
        // the first active one.
        if (activeConfig.fromParameter) {
            // a param was active, adjust current config
            updateScrollBarConfig(browser, activeConfig);
        }
    }

    /**
     * Fractal parameters are locked only for non-premium users on fractals whose parameters are
     * marked premium.
     */
    private static boolean fractalParamsLocked(Location location) {
        return !Settings.premium() && location.fractal.areFractalParamsPremium();
    }

    /**
     * Returns the ids the bar may currently show, in a fixed order: effect params, exterior paint
     * params, exterior length/offset, interior paint params, interior length/offset, fractal
     * params, Julia X/Y, then detail level or iteration limit. updateScrollBarConfig falls back to
     * the first entry of a matching area and then to the first entry overall, so this order
     * decides the default choice.
     */
    private static List<Integer> getActiveConfigIds(Browser browser) {
        Location location = browser.mLocation;
        boolean advancedFeaturesEnabled = Settings.advancedFeaturesEnabled();

        List<Integer> configIds = new LinkedList<>();
        for (Parameter parameter : location.effect.parameters) {
            configIds.add(parameter.scrollBarConfigId);
        }
        for (Parameter parameter : location.extPaint.paintMode.parameters) {
            configIds.add(parameter.scrollBarConfigId);
        }
        // With auto adjust on, length and offset are omitted. With it off and a SOLID paint mode,
        // only the offset is added: for example a solid exterior without auto adjust contributes
        // just EXTERIOR_OFFSET.
        if (!location.extPaint.autoAdjust) { // hide scroll bars for adjusted paint
            if (location.extPaint.paintMode != BuiltInPaintMode.SOLID.pm) {
                configIds.add(Config.EXTERIOR_LENGTH.scrollBarConfigId);
            }
            configIds.add(Config.EXTERIOR_OFFSET.scrollBarConfigId);
        }
        for (Parameter parameter : location.intPaint.paintMode.parameters) {
            // Interior paint parameters are listed under intPaintModeScrollBarConfigId, a
            // different id field from the scrollBarConfigId used for effect, exterior and fractal
            // parameters.
            configIds.add(parameter.intPaintModeScrollBarConfigId);
        }
        // Interior length and offset need either advanced features or a non-SOLID interior mode,
        // and also auto adjust switched off; the length is then still skipped for SOLID, the same
        // as for the exterior.
        if ((Settings.advancedFeaturesEnabled() || location.intPaint.paintMode != BuiltInPaintMode.SOLID.pm)
                && !location.intPaint.autoAdjust) { // hide scroll bars for adjusted paint
            if (location.intPaint.paintMode != BuiltInPaintMode.SOLID.pm) {
                configIds.add(Config.INTERIOR_LENGTH.scrollBarConfigId);
            }
            configIds.add(Config.INTERIOR_OFFSET.scrollBarConfigId);
        }
        // fractal params scroll bars are shown unless they are locked:
        if (!fractalParamsLocked(location)) {
            for (Parameter parameter : location.fractal.parameters) {
                configIds.add(parameter.scrollBarConfigId);
            }
        }
        // Julia sliders require Julia mode and advanced features, plus premium unless the fractal
        // is the built-in Mandelbrot; the menu applies the same conditions when it adds these
        // items.
        if (browser.mLocation.juliaMode && Settings.advancedFeaturesEnabled()
                && (Settings.premium() || browser.mLocation.fractal == BuiltInFractal.MANDELBROT.fractal)) {
            configIds.add(Config.JULIA_X.scrollBarConfigId);
            configIds.add(Config.JULIA_Y.scrollBarConfigId);
        }
        // Exactly one of detail level or iteration limit is listed when advanced features are on,
        // chosen by location.controlDetailLevel, and neither is listed otherwise.
        if (advancedFeaturesEnabled) {
            configIds.add(location.controlDetailLevel ? Config.DETAIL_LEVEL.scrollBarConfigId : Config.ITERATION_LIMIT.scrollBarConfigId);
        }
        return configIds;
    }

    /**
     * Public entry that keeps the bar's current config if it is still active, otherwise picks a
     * fallback as described below.
     */
    static void updateScrollBarConfig(Browser browser) {
        updateScrollBarConfig(browser, null);
    }

    // updates current config (if it is available) or switches to a default config for current area type
    private static void updateScrollBarConfig(Browser browser, ScrollBarConfig pendingConfig) {
        ScrollBar scrollBar = browser.mScrollBar;
        // the list of all scroll bar configs that should be provided:
        List<Integer> activeConfigs = getActiveConfigIds(browser);

        // hide the scroll bar if no scroll bars are active. otherwise switch to active one:
        if (activeConfigs.isEmpty()) {
            scrollBar.setBarVisibility(false);
        } else {
            scrollBar.setBarVisibility(true);
            // A null pending config means keep whatever is currently shown if possible, so the
            // caller does not need to know the current config.
            if (pendingConfig == null) {
                pendingConfig = scrollBar.getCurrentConfig();
            }
            // try to activate already active config, regardless of area type:
            for (Integer configId : activeConfigs) {
                if (configId == pendingConfig.configId) {
                    scrollBar.switchToConfiguration(configId);
                    return;
                }
            }
            // try to activate default config for area type of the active config:
            for (Integer configId : activeConfigs) {
                // Only the area type is compared here, so a config with area BOTH matches only
                // another BOTH pending config, not EXTERIOR or INTERIOR.
                if (scrollBar.getConfig(configId).areaType == pendingConfig.areaType) {
                    scrollBar.switchToConfiguration(configId);
                    return;
                }
            }
            scrollBar.switchToConfiguration(activeConfigs.get(0));
        }
    }

    /**
     * Builds the tool popup in sections (effect, interior paint, exterior paint, fractal), each
     * opened with a subtitle and icon, and wires its click and long-click handlers. The popup
     * anchor corner is then chosen from the scroll bar layout. Item ids are scroll bar config ids
     * or Config action ids, so one click handler can dispatch on them.
     */
    public static void showScrollBarToolMenu(final Browser browser) {
        final MenuPopupWindow popup = new MenuPopupWindow(browser, false);
        final Location location = browser.mLocation;

        // Copied into a set for constant-time membership tests by ItemAdder.addItem.
        final Set<Integer> activeConfigs = new HashSet<>(getActiveConfigIds(browser));
        final HashMap<Integer, ScrollBarConfig> configs = browser.mScrollBar.getConfigs();
        final ScrollBar scrollBar = browser.mScrollBar;

        // helper object
        ItemAdder itemAdder = new ItemAdder() {
            @Override
            public void addItem(int scrollBarConfigId, MenuPopupWindow.ItemType itemType) {
                if (!activeConfigs.contains(scrollBarConfigId)) {
                    return;
                }
                ScrollBarConfig config = configs.get(scrollBarConfigId);
                if (config == null) {
                    return;
                }
                popup.addItem(itemType, scrollBarConfigId, config.label);
                // The title shows the live value, for example "Offset = " followed by
                // scrollBar.getFormattedValue for that id, formatted with Locale.US.
                popup.setItemTitle(scrollBarConfigId, String.format(Locale.US, "%s = %s",
                        config.label, scrollBar.getFormattedValue(scrollBarConfigId)));
                popup.enableItemLongClick(scrollBarConfigId);
            }

            @Override
            public void addParameter(Parameter param, boolean locked) {
                addParameter(param.scrollBarConfigId, locked);
            }

            @Override
            public void addIntPaintModeParam(Parameter param, boolean locked) {
                addParameter(param.intPaintModeScrollBarConfigId, locked);
            }

            void addParameter(int scrollBarConfigId, boolean locked) {
                ScrollBarConfig config = configs.get(scrollBarConfigId);
                if (config == null) {
                    return;
                }
                // parameters are displayed regardless of paint / juliaMode
                popup.addItem(MenuPopupWindow.ItemType.RADIOBUTTON, config.configId, config.label);
                popup.setItemTitle(config.configId, String.format(Locale.US, "%s = %s",
                        config.label, scrollBar.getFormattedValue(config.configId)));
                // A locked item gets no long-click value entry; its click is routed to the premium
                // request in the click handler instead.
                if (locked) {
                    popup.setItemLocked(config.configId);
                } else {
                    popup.enableItemLongClick(config.configId);
                }
            }
        };

        // divider records whether an effect section exists; divide tracks whether any earlier
        // section was added, so each later section is preceded by a blank, separator, blank group
        // only when something sits above it.
        final boolean divider = location.hasEffect();
        boolean divide = false;

        if (divider) {
            popup.addSubtitle(Config.EFFECT_CONTROL.scrollBarConfigId, location.effect.name);
            popup.setIconResource(Config.EFFECT_CONTROL.scrollBarConfigId, R.drawable.outline_flare_white_24);

            // add effect parameter items
            for (Parameter parameter : location.effect.parameters) {
                // Effect parameters are locked only for non-premium users on the LIGHT_DIST
                // effect, and even then the parameters named "dir" and "depth" stay unlocked.
                itemAdder.addParameter(parameter, !Settings.premium() && location.effect == BuiltInEffect.LIGHT_DIST.effect
                        && !parameter.name.equals("dir") && !parameter.name.equals("depth"));
            }

            // The reset entry appears only when the effect allows resetting and has at least one
            // parameter to reset.
            if (location.effect.resetAction && location.effect.parameters.size() > 0) {
                popup.addItem(MenuPopupWindow.ItemType.PLAIN, Config.RESET_EFFECT.scrollBarConfigId, "Reset filter");
            }

            divide = true;
        }

        boolean advancedFeaturesEnabled = Settings.advancedFeaturesEnabled();

        // interior paint mode items
        if (advancedFeaturesEnabled || location.intPaint.paintMode != BuiltInPaintMode.SOLID.pm) {
            if (divide) {
                popup.addBlank();
                popup.addSeparator();
                popup.addBlank();
            }
            divide = true;

            popup.addSubtitle(Config.INT_PAINT_CONTROL.scrollBarConfigId,
                    (advancedFeaturesEnabled ? "Interior: " : "")
                    + location.intPaint.paintMode.name);
            if (advancedFeaturesEnabled) {
                popup.setIconDrawable(Config.INT_PAINT_CONTROL.scrollBarConfigId, ImageFactory.getMenuIcon(ImageFactory.MenuIcon.INTERIOR));
            } else {
                popup.setIconResource(Config.INT_PAINT_CONTROL.scrollBarConfigId, R.drawable.outline_brush_white_24);
            }

            // add interior paint parameter items
            for (Parameter parameter : location.intPaint.paintMode.parameters) {
                itemAdder.addIntPaintModeParam(parameter, false);
            }
            itemAdder.addItem(Config.INTERIOR_LENGTH.scrollBarConfigId, MenuPopupWindow.ItemType.RADIOBUTTON);
            itemAdder.addItem(Config.INTERIOR_OFFSET.scrollBarConfigId, MenuPopupWindow.ItemType.RADIOBUTTON);

            // The auto adjust checkbox is always added in this section; "Adjust once" is offered
            // only when auto adjust is off and the mode is not SOLID.
            popup.addItem(MenuPopupWindow.ItemType.CHECKBOX, Config.INT_AUTO_ADJUST.scrollBarConfigId, "Auto adjust");
            if (location.intPaint.autoAdjust) {
                popup.setItemChecked(Config.INT_AUTO_ADJUST.scrollBarConfigId);
            } else if (location.intPaint.paintMode != BuiltInPaintMode.SOLID.pm) {
                popup.addItem(MenuPopupWindow.ItemType.PLAIN, Config.INT_ADJUST.scrollBarConfigId, "Adjust once");
            }
        }

        // exterior paint mode items
        if (advancedFeaturesEnabled || !location.fractal.isLyapunov()) {
            if (divide) {
                popup.addBlank();
                popup.addSeparator();
                popup.addBlank();
            }
            divide = true;

            popup.addSubtitle(Config.EXT_PAINT_CONTROL.scrollBarConfigId,
                    (advancedFeaturesEnabled ? "Exterior: " : "")
                    + location.extPaint.paintMode.name);
            if (advancedFeaturesEnabled) {
                popup.setIconDrawable(Config.EXT_PAINT_CONTROL.scrollBarConfigId, ImageFactory.getMenuIcon(ImageFactory.MenuIcon.EXTERIOR));
            } else {
                popup.setIconResource(Config.EXT_PAINT_CONTROL.scrollBarConfigId, R.drawable.outline_brush_white_24);
            }

            // add exterior paint parameter items
            for (Parameter parameter : location.extPaint.paintMode.parameters) {
                itemAdder.addParameter(parameter, false);
            }
            // add exterior paint length and offset
            itemAdder.addItem(Config.EXTERIOR_LENGTH.scrollBarConfigId, MenuPopupWindow.ItemType.RADIOBUTTON);
            itemAdder.addItem(Config.EXTERIOR_OFFSET.scrollBarConfigId, MenuPopupWindow.ItemType.RADIOBUTTON);

            // auto adjust or adjust once
            popup.addItem(MenuPopupWindow.ItemType.CHECKBOX, Config.EXT_AUTO_ADJUST.scrollBarConfigId, "Auto adjust");
            if (location.extPaint.autoAdjust) {
                popup.setItemChecked(Config.EXT_AUTO_ADJUST.scrollBarConfigId);
            } else if (location.extPaint.paintMode != BuiltInPaintMode.SOLID.pm) {
                popup.addItem(MenuPopupWindow.ItemType.PLAIN, Config.EXT_ADJUST.scrollBarConfigId, "Adjust once");
            }
        }


        // fractal items
        if (divide) {
            popup.addBlank();
            popup.addSeparator();
            popup.addBlank();
        }
        popup.addSubtitle(Config.FRACTAL_CONTROL.scrollBarConfigId, location.fractal.name);
        if (location.fractal.type == Fractal.Type.CUSTOM) {
            popup.setIconResource(Config.FRACTAL_CONTROL.scrollBarConfigId, R.drawable.ic_function_variant_white_24dp);
        } else {
            popup.setIconDrawable(Config.FRACTAL_CONTROL.scrollBarConfigId, location.fractal.iconBitmap);
        }

        // Without premium on a non-Mandelbrot fractal the Julia checkbox is shown locked.
        // Otherwise it reflects juliaMode and is disabled unless the fractal reports full Julia
        // support.
        if (Settings.advancedFeaturesEnabled()) {
            popup.addItem(MenuPopupWindow.ItemType.CHECKBOX, Config.JULIA_MODE.scrollBarConfigId, "Julia mode");
            if (!Settings.premium() && location.fractal != BuiltInFractal.MANDELBROT.fractal) {
                popup.setItemLocked(Config.JULIA_MODE.scrollBarConfigId);
            } else {
                if (location.juliaMode) {
                    popup.setItemChecked(Config.JULIA_MODE.scrollBarConfigId);
                }
                if (location.fractal.juliaSupport != Fractal.JuliaSupport.YES) {
                    popup.disableItem(Config.JULIA_MODE.scrollBarConfigId);
                }
            }

            if (location.juliaMode && (Settings.premium() || location.fractal == BuiltInFractal.MANDELBROT.fractal)) {
                itemAdder.addItem(Config.JULIA_X.scrollBarConfigId, MenuPopupWindow.ItemType.RADIOBUTTON);
                itemAdder.addItem(Config.JULIA_Y.scrollBarConfigId, MenuPopupWindow.ItemType.RADIOBUTTON);
            }
        }

        // Computed once here and passed to every fractal parameter item, so all of them are either
        // locked or unlocked together.
        boolean lockFractalParams = fractalParamsLocked(location);

        // add fractal parameter items
        for (Parameter parameter : location.fractal.parameters) {
            itemAdder.addParameter(parameter, lockFractalParams);
        }

        if (Settings.advancedFeaturesEnabled()) {
            // detail level items
            if (location.controlDetailLevel) {
                // detail level controlled
                itemAdder.addItem(Config.DETAIL_LEVEL.scrollBarConfigId, MenuPopupWindow.ItemType.RADIOBUTTON);
                popup.addItem(MenuPopupWindow.ItemType.PLAIN, Config.SWITCH_TO_ITERATION_LIMIT.scrollBarConfigId,
                        "Switch to iteration limit");
            } else {
                // iteration limit controlled
                itemAdder.addItem(Config.ITERATION_LIMIT.scrollBarConfigId, MenuPopupWindow.ItemType.RADIOBUTTON);
                // The switch to detail level is not offered for Lyapunov fractals while the
                // iteration limit is in control.
                if (!location.fractal.isLyapunov()) {
                    popup.addItem(MenuPopupWindow.ItemType.PLAIN, Config.SWITCH_TO_DETAIL_LEVEL.scrollBarConfigId,
                            "Switch to detail level");
                }
            }
        }

        popup.addItem(MenuPopupWindow.ItemType.PLAIN, Config.SET_COORDINATES.scrollBarConfigId, "Set coordinates");
        popup.addItem(MenuPopupWindow.ItemType.PLAIN, Config.RESET_FRACTAL.scrollBarConfigId, "Reset fractal");

        // The currently shown config is checked and scrolled into view only when the bar has
        // active configs; when there are none the bar is hidden and there is nothing to mark.
        if (!activeConfigs.isEmpty()) {
            int activeConfigId = scrollBar.getCurrentConfigId();
            popup.setItemChecked(activeConfigId);
            popup.scrollToItem(activeConfigId);
        }

        // A long click lets the user type a value for that config without switching the bar to it,
        // and after a long click the long-press tip is muted for the rest of the session.
        popup.setOnItemLongClickListener(menuItem -> {
            browser.mScrollBar.enterValue(menuItem);
            // user just learned the hard way that the items can be long clicked, so mute this warning for now:
            DialogBuilder.doNotShowThisSession(DialogBuilder.Warning.MENUITEM_LONGPRESS_INFO);
            return true;
        });
        // Action ids are handled first, and only ids that match none of them are treated as
        // configs to switch to. The handler returns true in every branch.
        popup.setOnItemClickListener(menuItem -> {
            boolean lockedItem = false;
            if (menuItem == Config.JULIA_MODE.scrollBarConfigId) {
                // The free-version check repeats the one used when building the menu, because a
                // locked checkbox still reaches this handler when clicked.
                if (!Settings.premium() && location.fractal != BuiltInFractal.MANDELBROT.fractal) {
                    lockedItem = true;
                    PremiumManager.requestPremiumCustomMessage(browser, "Julia mode is available in the free version only for Mandelbrot Set fractal.");
                } else {
                    browser.mLocationControl.setJuliaMode(!location.juliaMode);
                }
            } else if (menuItem == Config.EXT_AUTO_ADJUST.scrollBarConfigId) {
                browser.mLocationControl.toggleAutoAdjust(AreaType.EXTERIOR);
            } else if (menuItem == Config.INT_AUTO_ADJUST.scrollBarConfigId) {
                browser.mLocationControl.toggleAutoAdjust(AreaType.INTERIOR);
            } else if (menuItem == Config.EXT_ADJUST.scrollBarConfigId) {
                // The location is pushed onto the stack before the one-time adjust, which keeps
                // the previous state on the stack.
                browser.pushLocationAtStack();
                browser.mPictureView.onPaletteChangedWithAdjust(AreaType.EXTERIOR);
            } else if (menuItem == Config.INT_ADJUST.scrollBarConfigId) {
                browser.pushLocationAtStack();
                browser.mPictureView.onPaletteChangedWithAdjust(AreaType.INTERIOR);
            } else if (menuItem == Config.SWITCH_TO_DETAIL_LEVEL.scrollBarConfigId) {
                browser.mLocationControl.setDetailIterMode(Config.DETAIL_LEVEL);
            } else if (menuItem == Config.SWITCH_TO_ITERATION_LIMIT.scrollBarConfigId) {
                browser.mLocationControl.setDetailIterMode(Config.ITERATION_LIMIT);
            } else if (menuItem == Config.RESET_EFFECT.scrollBarConfigId) {
                browser.mLocationControl.setEffectDefaults();
            } else if (menuItem == Config.SET_COORDINATES.scrollBarConfigId) {
                // The coordinates popup gets a flag from whether BrowserView.mPrecision is
                // non-zero, and its callback sets the new centre and scale through the location
                // control.
                new PositionPopupWindow(browser, location, BrowserView.mPrecision != 0,
                        (re, im, scale) ->
                                browser.mLocationControl.setPosition(re, im, scale))
                        .showPopup(scrollBar);
                // Returns early so the radio-button tip check below does not run for these two
                // plain actions.
                return true;
            } else if (menuItem == Config.RESET_FRACTAL.scrollBarConfigId) {
                browser.mActionMenu.setFractalDefaults();
                return true;
            } else {
                // Locked items open the premium request named after their config label and the bar
                // is not switched.
                if (popup.isItemLocked(menuItem)) {
                    lockedItem = true;
                    PremiumManager.requestPremium(browser, scrollBar.getConfig(menuItem).label);
                }
                if (!lockedItem) {
                    scrollBar.switchToConfiguration(menuItem);
                }
            }

            // The tip is shown only for unlocked radio-button items, that is real slider configs,
            // and the DialogBuilder warning key lets it be suppressed, for example after a long
            // click in this session.
            if (!lockedItem && popup.getItemType(menuItem) == MenuPopupWindow.ItemType.RADIOBUTTON) {
                // the user can enter the value for the item by a long click, so we can show a tip
                // when he opens this menu item by single click.
                new DialogBuilder(browser, DialogBuilder.Warning.MENUITEM_LONGPRESS_INFO,
                        "You may also long press a menu item to enter the value directly " +
                                "with the keyboard without switching to this parameter.", true)
                        .setPositiveButton(R.string.button_ok, true, null)
                        .setCancelable(true)
                        .setTitle("Tip")
                        .show();
            }
            return true;
        });

        // The horizontal or left/right side comes from the tool placement when the bar is
        // horizontal and from the handedness setting when it is vertical; a bar layout of BOTTOM
        // then anchors the popup to the bottom of the picture view, and any other layout to the
        // top.
        Browser.LayoutType type;
        if (browser.mScrollBarLayout.horizontal) {
            if (browser.mScrollBar.getToolPlacement() == ScrollBar.ToolPlacement.END) {
                type = Browser.LayoutType.RIGHT;
            } else {
                type = Browser.LayoutType.LEFT;
            }
        } else {
            if (browser.mLeftHandedLayout) {
                type = Browser.LayoutType.LEFT;
            } else {
                type = Browser.LayoutType.RIGHT;
            }
        }
        if (browser.mScrollBarLayout == Browser.LayoutType.BOTTOM) {
            if (type == Browser.LayoutType.LEFT) {
                popup.showPopup(browser.mPictureView, Gravity.BOTTOM | Gravity.LEFT);
            } else {
                popup.showPopup(browser.mPictureView, Gravity.BOTTOM | Gravity.RIGHT);
            }
        } else {
            if (type == Browser.LayoutType.LEFT) {
                popup.showPopup(browser.mPictureView, Gravity.TOP | Gravity.LEFT);
            } else {
                popup.showPopup(browser.mPictureView, Gravity.TOP | Gravity.RIGHT);
            }
        }
    }

    /**
     * Abstraction used by the menu builder: addItem handles fixed configs filtered by the active
     * set, while the two parameter methods differ only in which id of the parameter they use.
     */
    private interface ItemAdder {
        void addItem(int menuItem, MenuPopupWindow.ItemType itemType);
        void addParameter(Parameter parameter, boolean locked);
        void addIntPaintModeParam(Parameter parameter, boolean locked);
    }
}
