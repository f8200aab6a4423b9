/*
 * Builds random fractal locations and rendering settings for the randomizer. Config packs the
 * user's choices into one int bit field that Settings stores, and prepare() turns that config into
 * static pools of candidate locations, paint modes, palettes, effects and fractals. randomize()
 * increments a shared counter and builds a new Location and RandomizeParams from those pools.
 * onLocationAdjusted() later applies the palette length and offset changes.
 * randomizeWithCoordinates() and askForPremium() share static counters that space out interstitial
 * ads and premium prompts. prepare() must run before any randomizing, because every pool starts
 * out null and all randomness comes from one shared Random.
 */
package pl.y0.mandelbrotbrowser.location;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.image.ImageFactory;
import pl.y0.mandelbrotbrowser.location.effect.BuiltInEffect;
import pl.y0.mandelbrotbrowser.location.effect.Effect;
import pl.y0.mandelbrotbrowser.location.fractal.BuiltInFractal;
import pl.y0.mandelbrotbrowser.location.fractal.Fractal;
import pl.y0.mandelbrotbrowser.location.fractal.FractalManager;
import pl.y0.mandelbrotbrowser.location.paintmode.BuiltInPaintMode;
import pl.y0.mandelbrotbrowser.location.paintmode.PaintMode;
import pl.y0.mandelbrotbrowser.location.paintmode.PaintModeManager;
import pl.y0.mandelbrotbrowser.location.palette.PaletteManager;
import pl.y0.mandelbrotbrowser.location.param.Parameter;
import pl.y0.mandelbrotbrowser.mblan.TypedValue;
import pl.y0.mandelbrotbrowser.settings.AskManager;
import pl.y0.mandelbrotbrowser.settings.PremiumManager;
import pl.y0.mandelbrotbrowser.settings.Settings;
import pl.y0.mandelbrotbrowser.tools.AdManager;
import pl.y0.mandelbrotbrowser.tools.DialogBuilder;
import pl.y0.mandelbrotbrowser.tools.MenuPopupWindow;
import pl.y0.mandelbrotbrowser.tools.ScrollBarConfig;
import pl.y0.mandelbrotbrowser.tools.UiTools;

public class RandomizeLocation {

    /**
     * Holds the randomizer options and converts them to and from the int kept in Settings. Bits
     * 0x180 hold the location mode, and each other bit is a single flag.
     */
    public static class Config {

        /**
         * Bits 7 and 8 form a two-bit field with four codes: 0x000, 0x080, 0x100 and 0x180.
         * DRAW_LOCATION and LOCATION_MASK share the value 0x180.
         */
        private static final int KEEP_CURRENT_LOCATION =        0x000;
        private static final int RANDOMIZE_FRACTAL =            0x080;
        private static final int RANDOMIZE_COORDINATES =        0x100;
        private static final int DRAW_LOCATION =                0x180;
        private static final int LOCATION_MASK =                0x180;
        private static final int APPLY_CURRENT_SETTINGS =       0x040;
        private static final int RANDOMIZE_PAINT =              0x002;
        private static final int RANDOMIZE_PALETTE =            0x004;
        private static final int RANDOMIZE_EFFECT =             0x008;
        private static final int RANDOMIZE_PREFER_LIGHT =      0x001;
        private static final int ALWAYS_PAINT_INTERIOR =        0x020;
        /**
         * The bit is set when custom content is excluded, so a cleared bit means useCustomContent
         * is true.
         */
        private static final int EXCLUDE_CUSTOM =               0x010;

        /**
         * The sum is 0x080+0x010+0x008+0x004+0x002+0x001 = 0x09F. That means a random fractal with
         * random effect, palette and paint mode, a preference for the light effect, and no custom
         * content.
         */
        private static final int RANDOMIZE_DEFAULT =
                RANDOMIZE_FRACTAL + EXCLUDE_CUSTOM + RANDOMIZE_EFFECT + RANDOMIZE_PALETTE + RANDOMIZE_PAINT + RANDOMIZE_PREFER_LIGHT;

        public DrawLocationMode drawLocationMode;
        public boolean applyCurrentSettings;
        public boolean randomizeEffect;
        public boolean preferLightEffect;
        public boolean randomizePaintMode;
        public boolean randomizePalette;
        public boolean alwaysPaintInterior;
        /**
         * This field is stored inverted as the EXCLUDE_CUSTOM bit.
         */
        public boolean useCustomContent;

        Config() {

        }

        /**
         * Adds the mode's code and each set flag's bit. Plain addition acts like OR here, because
         * no two of these bits overlap.
         */
        public int getIntValue() {
            return
                    drawLocationMode.intValue +
                            (applyCurrentSettings ? APPLY_CURRENT_SETTINGS : 0) +
                            (randomizePaintMode ? RANDOMIZE_PAINT : 0) +
                            (randomizePalette ? RANDOMIZE_PALETTE : 0) +
                            (randomizeEffect ? RANDOMIZE_EFFECT : 0) +
                            (preferLightEffect ? RANDOMIZE_PREFER_LIGHT : 0) +
                            (alwaysPaintInterior ? ALWAYS_PAINT_INTERIOR : 0) +
                            (!useCustomContent ? EXCLUDE_CUSTOM : 0);
        }

        /**
         * Reverses getIntValue. For example, 0x09F gives RANDOM_FRACTAL; paint, palette, effect
         * and prefer-light set; apply-current and always-paint-interior cleared; and
         * useCustomContent false.
         */
        public static Config fromInt(int value) {
            Config config = new Config();
            // Masking keeps only the two location bits, so the result always equals one of the
            // four enum codes.
            config.drawLocationMode = DrawLocationMode.valueOf(value & LOCATION_MASK);
            config.applyCurrentSettings = (value & APPLY_CURRENT_SETTINGS) > 0;
            config.randomizePaintMode = (value & RANDOMIZE_PAINT) > 0;
            config.randomizePalette = (value & RANDOMIZE_PALETTE) > 0;
            config.randomizeEffect = (value & RANDOMIZE_EFFECT) > 0;
            config.preferLightEffect = (value & RANDOMIZE_PREFER_LIGHT) > 0;
            config.alwaysPaintInterior = (value & ALWAYS_PAINT_INTERIOR) > 0;
            config.useCustomContent = (value & EXCLUDE_CUSTOM) == 0;
            return config;
        }

        public static int getDefaultIntValue() {
            return RANDOMIZE_DEFAULT;
        }

        /**
         * Current paint, palette and effect settings carry over for both random-coordinate modes.
         * When a stored location is drawn, they carry over only if the user asked for it.
         */
        private boolean doApplyCurrentSettings() {
            return (
                    drawLocationMode == DrawLocationMode.RANDOM_FRACTAL ||
                    drawLocationMode == DrawLocationMode.RANDOM_COORDINATES ||
                    drawLocationMode == DrawLocationMode.DRAW_LOCATION && applyCurrentSettings
            );
        }

        /**
         * Only these two modes generate new coordinates. KEEP_CURRENT and DRAW_LOCATION do not.
         */
        public boolean randomizeCoordinates() {
            return (
                    drawLocationMode == DrawLocationMode.RANDOM_FRACTAL ||
                    drawLocationMode == DrawLocationMode.RANDOM_COORDINATES
            );
        }

        /**
         * Returns false when nothing would change at all. The setup popup uses this to refuse OK.
         */
        public boolean anyChanges() {
            return (
                    drawLocationMode != DrawLocationMode.KEEP_CURRENT ||
                    randomizeEffect || randomizePaintMode || randomizePalette
            );
        }

    }

    /**
     * Links each location mode to its bit code in Config and to its radio button id in the setup
     * popup.
     */
    public enum DrawLocationMode {
        KEEP_CURRENT (Config.KEEP_CURRENT_LOCATION, R.id.keep_current_location),
        RANDOM_FRACTAL (Config.RANDOMIZE_FRACTAL, R.id.randomize_fractal),
        RANDOM_COORDINATES (Config.RANDOMIZE_COORDINATES, R.id.randomize_coordinates),
        DRAW_LOCATION (Config.DRAW_LOCATION, R.id.randomize_location);

        int itemId;
        int intValue;

        DrawLocationMode(int intValue, int itemId) {
            this.intValue = intValue;
            this.itemId = itemId;
        }

        /**
         * Looks up a mode by its exact bit code and returns null if no code matches.
         */
        private static DrawLocationMode valueOf(int value) {
            for (DrawLocationMode loc : values()) {
                if (loc.intValue == value) return loc;
            }
            return null;
        }
    }

    /**
     * These counts are measured in randomize() calls, tracked by mRandomizeCount. The two delays
     * are milliseconds: 5 * 60000 is 5 minutes and 2 * 60000 is 2 minutes.
     */
    private static final int RANDOMIZE_LOCATION_COUNT_BEFORE_FIRST_PREMIUM_ASK = 40;
    private static final int RANDOMIZE_LOCATION_COUNT_BEFORE_NEXT_PREMIUM_ASK = 20;
    private static final int RANDOMIZE_LOCATION_COUNT_PER_INTERSTITIAL = 20;
    private static final int INTERSTITIAL_DELAY_AFTER_PREMIUM_CONVERSION_REFUSAL = 5 * 60000;
    private static final int RANDOMIZE_INTERSTITIAL_DELAY = 2 * 60000;

    /**
     * Candidate pools filled by prepare(). Each one stays null until prepare() first runs.
     */
    private static String[] locations;
    private static PaintMode[] intPaintModes;
    private static PaintMode[] extPaintModes;
    private static Integer[] palettes;
    private static Effect[] effects;
    private static Fractal[] fractals;

    /**
     * Counts down once per non-premium randomizeWithCoordinates() call. It is reset to 20 only
     * after an interstitial has been forced.
     */
    private static int mRandomizeLocationToInterstitial = RANDOMIZE_LOCATION_COUNT_PER_INTERSTITIAL;
    /**
     * Incremented by every randomize() call and never reset here. askForPremium() compares it with
     * the thresholds.
     */
    private static int mRandomizeCount;

    /**
     * Radio button selection while the setup popup is open. readFromUI() copies it into the new
     * Config.
     */
    private static DrawLocationMode mDrawLocationMode;

    /**
     * Seeded from the clock, so each app run gives a different sequence.
     */
    private static Random mRand = new Random(System.currentTimeMillis());

    /**
     * Rebuilds every candidate pool from Settings.randomizeConfig. Call it again after the config
     * changes, as onPopupDismissed does.
     */
    public static void prepare() {
        Config config = Settings.randomizeConfig;
        List<String> locList = new LinkedList<>();
        // One Location object is reused to unpack each built-in card, so its advanced-feature use
        // can be tested.
        Location loc = new Location();
        for (LocationCard favLoc : BuiltInLocations.builtInLocations) {
            loc.unpack(favLoc.locStr);
            // A built-in location is kept only when the user may see it, both for premium status
            // and for advanced features.
            if ((Settings.premium() || !favLoc.isPremium) && (Settings.advancedFeaturesEnabled() || !loc.usesAdvancedFeatures()))
                locList.add(favLoc.locStr);
        }
        // Favorite locations are added without those checks, but only when custom content is
        // enabled.
        if (config.useCustomContent)
            for (LocationCard favLoc : LocationManager.getFavoriteLocations())
                locList.add(favLoc.locStr);
        locations = locList.toArray(new String[0]);
        intPaintModes = PaintModeManager.getAvailablePaintModesForRandomizer(AreaType.INTERIOR, config.useCustomContent);
        extPaintModes = PaintModeManager.getAvailablePaintModesForRandomizer(AreaType.EXTERIOR, config.useCustomContent);
        palettes = config.useCustomContent ? PaletteManager.getPaletteIdArray() : PaletteManager.getPaletteIdArray(false);
        effects = BuiltInEffect.getAvailableEffectArrayForRandomizer();
        fractals = FractalManager.getAvailableFractalArrayForRandomizer(config.useCustomContent);
    }

    /**
     * Returns 1 with 30% chance, a stretch in [1, 4) with 20% chance, and a shrink in (0.25, 1]
     * with 50% chance. For example, rn = 0.4 followed by 0.5 gives 1 + 0.5*3 = 2.5.
     */
    private static double getRandomPaletteLengthMultiplier() {
        double rn = mRand.nextDouble();
        return (
                rn < 0.3 ? 1 :
                rn < 0.5 ? (1 + mRand.nextDouble() * 3) :
                1 / (1 + mRand.nextDouble() * 3));
    }

    /**
     * Shows the premium prompt only to non-premium users, and only when five or fewer
     * randomizations remain before the next interstitial. The prompt is also gated by
     * mRandomizeCount and by the stored time of the next ask. Returns whether it was shown.
     */
    public static boolean askForPremium(BaseActivity baseActivity) {
        long now = System.currentTimeMillis();
        if (
                !Settings.premium() && PremiumManager.isReady() && mRandomizeLocationToInterstitial <= 5 &&
                        (
                                Settings.nextAskForPremiumTime == -1 && mRandomizeCount >= RANDOMIZE_LOCATION_COUNT_BEFORE_FIRST_PREMIUM_ASK ||
                                        // 14 days after installation
                                        Settings.nextAskForPremiumTime == -1 && now >= Settings.installTime + 1209600000L && mRandomizeCount >= RANDOMIZE_LOCATION_COUNT_BEFORE_NEXT_PREMIUM_ASK ||
                                        Settings.nextAskForPremiumTime != -1 && Settings.nextAskForPremiumTime <= now && mRandomizeCount >= RANDOMIZE_LOCATION_COUNT_BEFORE_NEXT_PREMIUM_ASK
                        )
        ) {
            AskManager.askForPremiumOnRandomizer(baseActivity);
            // Pushes interstitials back by 5 minutes so an ad does not follow the premium prompt
            // at once.
            AdManager.delayInterstitials(INTERSTITIAL_DELAY_AFTER_PREMIUM_CONVERSION_REFUSAL);
            return true;
        } else return false;
    }

    /**
     * Starts a coordinate search for a copy of location, first switching to a random fractal when
     * the mode is RANDOM_FRACTAL. When an interstitial is due, it shows the ad first and retries
     * from the ad's callback.
     */
    public static void randomizeWithCoordinates(RandomizeCoordinates coordinates, Location location) {
        // The decrement happens only for non-premium users, because of short-circuiting. If no ad
        // is ready, the counter keeps falling below zero, so the next call tries again.
        if (!Settings.premium() && --mRandomizeLocationToInterstitial <= 0 &&
                AdManager.isInterstitialReady() && System.currentTimeMillis() > AdManager.getInterstitialDisplayTime() + RANDOMIZE_INTERSTITIAL_DELAY) {
            AdManager.forceInterstitialAd(() -> {
                // Resetting to 20 before the recursive call makes that call decrement to 19 and
                // take the else branch, so the ad is not shown twice.
                mRandomizeLocationToInterstitial = RANDOMIZE_LOCATION_COUNT_PER_INTERSTITIAL;
                randomizeWithCoordinates(coordinates, location);
            });
        } else {
            Config config = Settings.randomizeConfig;
            Location newLocation = new Location(location);
            // prepare() must have filled fractals with at least one entry, since Random.nextInt(0)
            // throws.
            if (config.drawLocationMode == DrawLocationMode.RANDOM_FRACTAL)
                newLocation.setFractalDefaults(fractals[mRand.nextInt(fractals.length)]);
            coordinates.startRandomize(newLocation);
        }
    }

    /**
     * Result of randomize(). The flags tell the caller whether the location and the paint modes
     * were replaced.
     */
    public static class RandomizeRequest {
        public Location location;
        public boolean locationChanged;
        public boolean paintModeChanged;
        public RandomizeParams randomizeParams;

        RandomizeRequest(Location location, boolean locationChanged, boolean paintModeChanged, RandomizeParams randomizeParams) {
            this.location = location;
            this.locationChanged = locationChanged;
            this.paintModeChanged = paintModeChanged;
            this.randomizeParams = randomizeParams;
        }
    }

    /**
     * Carries the palette length multipliers and the choice of areas that onLocationAdjusted()
     * should rework after the new location has been adjusted.
     */
    public static class RandomizeParams {

        /**
         * Maps the two adjust flags to an AreaType. NONE makes onLocationAdjusted() do nothing.
         */
        public AreaType getAdjustArea() {
            return AreaType.create(adjustExtPalette, adjustIntPalette);
        }

        private double extPaletteLengthMultiplier = 1.0;
        private double intPaletteLengthMultiplier = 1.0;
        private boolean adjustExtPalette = false;
        private boolean adjustIntPalette = false;
    }

    /**
     * location is the current one and is only read. loc is the target that gets modified; if it is
     * null, a copy of location is used. Palette length and offset are applied later by
     * onLocationAdjusted(), using the returned params.
     */
    public static RandomizeRequest randomize(Location location, Location loc) {
        ++mRandomizeCount;
        // newLocation and loc refer to the same object from here on.
        if (loc == null) loc = new Location(location);
        Location newLocation = loc;

        Config config = Settings.randomizeConfig;

        RandomizeParams randomizeParams = new RandomizeParams();

        // An area's palette is adjusted whenever paint mode, palette, fractal or applied settings
        // change. In random-coordinate mode it is adjusted only if that paint does not already
        // auto-adjust.
        randomizeParams.adjustExtPalette =
                config.randomizePaintMode || config.randomizePalette ||
                config.drawLocationMode == DrawLocationMode.RANDOM_FRACTAL ||
                config.drawLocationMode == DrawLocationMode.RANDOM_COORDINATES && !newLocation.extPaint.autoAdjust ||
                config.drawLocationMode == DrawLocationMode.DRAW_LOCATION && config.applyCurrentSettings;

        randomizeParams.adjustIntPalette =
                config.randomizePaintMode || config.randomizePalette ||
                config.drawLocationMode == DrawLocationMode.RANDOM_FRACTAL ||
                config.drawLocationMode == DrawLocationMode.RANDOM_COORDINATES && !newLocation.intPaint.autoAdjust ||
                config.drawLocationMode == DrawLocationMode.DRAW_LOCATION && config.applyCurrentSettings;

        // Multipliers are drawn only for adjusted areas. Others keep 1.0.
        if (randomizeParams.adjustExtPalette)
            randomizeParams.extPaletteLengthMultiplier = getRandomPaletteLengthMultiplier();
        if (randomizeParams.adjustIntPalette)
            randomizeParams.intPaletteLengthMultiplier = getRandomPaletteLengthMultiplier();

        if (config.drawLocationMode == DrawLocationMode.DRAW_LOCATION) {
            // Replaces loc with a random stored location. The locations array must be non-empty.
            newLocation.unpack(locations[mRand.nextInt(locations.length)]);
        }

        // On Lyapunov fractals the interior paint plays the main role, so paint 1 is the interior
        // there and the exterior otherwise.
        LocationPaint oldPaint1, oldPaint2;
        if (location.fractal.isLyapunov()) {
            oldPaint1 = location.intPaint;
            oldPaint2 = location.extPaint;
        } else {
            oldPaint1 = location.extPaint;
            oldPaint2 = location.intPaint;
        }

        LocationPaint newPaint1, newPaint2;
        PaintMode[] paintModes1, paintModes2;
        AreaType atPaintMode1, atPaintMode2;
        // Roles are chosen again from loc, because drawing a stored location may have changed its
        // fractal from the current one.
        if (loc.fractal.isLyapunov()) {
            newPaint1 = loc.intPaint;
            newPaint2 = loc.extPaint;
            paintModes1 = intPaintModes;
            paintModes2 = extPaintModes;
            atPaintMode1 = AreaType.INTERIOR;
            atPaintMode2 = AreaType.EXTERIOR;
        } else {
            newPaint1 = loc.extPaint;
            newPaint2 = loc.intPaint;
            paintModes1 = extPaintModes;
            paintModes2 = intPaintModes;
            atPaintMode1 = AreaType.EXTERIOR;
            atPaintMode2 = AreaType.INTERIOR;
        }

        // The chosen mode is redrawn until it is not SOLID, not LYAPUNOV on a non-Lyapunov
        // fractal, and not ROOT on a non-convergence fractal. paintModes1 therefore needs at least
        // one mode that passes all three tests.
        if (config.randomizePaintMode) {
            // make sure it's not solid
            do {
                loc.setPaintMode(atPaintMode1, paintModes1[mRand.nextInt(paintModes1.length)]);
            } while (
                    newPaint1.paintMode == BuiltInPaintMode.SOLID.pm ||
                            !loc.fractal.isLyapunov() && newPaint1.paintMode == BuiltInPaintMode.LYAPUNOV.pm ||
                            loc.fractal.escapeType != Fractal.EscapeType.CONVERGENCE && newPaint1.paintMode == BuiltInPaintMode.ROOT.pm);

            if (!Settings.advancedFeaturesEnabled()) {
                loc.setPaintMode(atPaintMode2, BuiltInPaintMode.SOLID.pm);
            } else {
                // With advanced features, the secondary area gets a random mode 40% of the time,
                // or always when alwaysPaintInterior is set. Otherwise it is solid.
                loc.setPaintMode(atPaintMode2, (
                        mRand.nextDouble() < 0.4 || config.alwaysPaintInterior ?
                                paintModes2[mRand.nextInt(paintModes2.length)] :
                                BuiltInPaintMode.SOLID.pm));
            }

            // Only the exterior paint's first parameter is checked. The check matches on its
            // description text.
            PaintMode pm = loc.extPaint.paintMode;
            if ((Settings.advancedFeaturesEnabled() || !loc.fractal.isLyapunov()) &&
                    pm.type == PaintMode.Type.BUILTIN && pm.parameters.size() >= 1 &&
                    pm.parameters.get(0).description.equals("Pattern intensity")) {
                Parameter param = pm.parameters.get(0);
                // The sign is random. The magnitude is 1 half the time, otherwise in [0.1, 1.0).
                double randomPatternIntensity = (
                        (mRand.nextBoolean() ? 1 : -1) *
                        (mRand.nextDouble() > 0.5 ? 1 : (mRand.nextDouble() * 0.9 + 0.1)));

                // Rounds to the parameter's decimal precision. For example, precision 2 turns
                // -0.4567 into round(-45.67)/100 = -0.46.
                if (param.precision != ScrollBarConfig.PRECISION_UNDEFINED)
                    randomPatternIntensity =
                            Math.round(randomPatternIntensity * Math.pow(10, param.precision)) /
                            Math.pow(10, param.precision);

                loc.setPaintModeParamValue(AreaType.EXTERIOR, param.name, new TypedValue(randomPatternIntensity));
            }
        } else if (config.doApplyCurrentSettings()) {
            // Copies the current location's paints into the new roles.
            // createParametersDataBuffer() is called only after both paints have been overwritten.
            newPaint1.copyFrom(oldPaint1);
            newPaint2.copyFrom(oldPaint2);
            loc.createParametersDataBuffer();
        }

        if (config.randomizePalette) {
            newPaint1.paletteNumber = palettes[mRand.nextInt(palettes.length)];
            if (Settings.advancedFeaturesEnabled()) {
                newPaint2.paletteNumber = palettes[mRand.nextInt(palettes.length)];
            } else {
                // Without advanced features, a secondary interior gets the default interior
                // palette, and a secondary exterior (on Lyapunov fractals) gets palette 0.
                if (atPaintMode2 == AreaType.INTERIOR) {
                    loc.setDefaultInteriorPalette();
                } else {
                    newPaint2.paletteNumber = 0;
                }
            }
        } else if (config.doApplyCurrentSettings()) {
            // Carries over only the palette numbers. Paint modes were handled above.
            newPaint1.paletteNumber = oldPaint1.paletteNumber;
            newPaint2.paletteNumber = oldPaint2.paletteNumber;
        }

        // Auto-adjust is turned off for any area whose palette gets reworked, so
        // onLocationAdjusted() will set its length and offset. Other areas keep their current
        // flag.
        loc.extPaint.autoAdjust = !randomizeParams.adjustExtPalette && loc.extPaint.autoAdjust;
        loc.intPaint.autoAdjust = !randomizeParams.adjustIntPalette && loc.intPaint.autoAdjust;
        // Forcing auto-adjust on the secondary paint keeps onLocationAdjusted() from touching it.
        if (!Settings.advancedFeaturesEnabled()) newPaint2.autoAdjust = true;

        // With the light preference, LIGHT_DIST wins half the time. Otherwise the effect is drawn
        // uniformly from the pool, which may also yield a light effect.
        if (config.randomizeEffect) {
            Effect effect = (
                    config.preferLightEffect && mRand.nextDouble() >= 0.5 ?
                            BuiltInEffect.LIGHT_DIST.effect :
                            effects[mRand.nextInt(effects.length)]);
            loc.setEffect(effect);
            // All three light effects get a random direction of 0 to 360 and a depth of 0.25 to
            // 0.75.
            if (effect == BuiltInEffect.LIGHT_DIST.effect || effect == BuiltInEffect.LIGHT_ITER.effect || effect == BuiltInEffect.LIGHT_LUM.effect) {
                loc.setEffectParamValue("dir", mRand.nextDouble() * 360);
                loc.setEffectParamValue("depth", 0.25 + mRand.nextDouble() * 0.5);
                // Premium users also get angle 40-50, light 0.8-1.5, ambient 0.1-0.5, reflection
                // 0.5-1.0 and shine 10-30.
                if (Settings.premium()) {
                    loc.setEffectParamValue("angle", 40 + mRand.nextDouble() * 10);
                    loc.setEffectParamValue("light", 0.8 + mRand.nextDouble() * 0.7);
                    loc.setEffectParamValue("ambient", 0.1 + mRand.nextDouble() * 0.4);
                    loc.setEffectParamValue("refl", 0.5 + mRand.nextDouble() * 0.5);
                    loc.setEffectParamValue("shine", 10 + mRand.nextDouble() * 20);
                }
            }
        } else if (config.doApplyCurrentSettings()) {
            // Copies the current effect and its parameter values onto the new location.
            loc.effect = location.effect;
            loc.setEffectParamValues(location.effectParamValues);
        }

        // Runs last, so nothing chosen above can leave advanced features on a location for users
        // without them.
        if (!Settings.advancedFeaturesEnabled()) loc.removeAdvancedFeatures();

        // paintModeChanged is true whenever paints were randomized or copied from the current
        // location.
        return new RandomizeRequest(loc,
                config.drawLocationMode != DrawLocationMode.KEEP_CURRENT,
                config.randomizePaintMode || config.doApplyCurrentSettings(),
                randomizeParams);
    }

    /**
     * Call after the new location has been adjusted, passing the params from the same randomize()
     * call.
     */
    public static void onLocationAdjusted(Location location, RandomizeParams params) {
        if (params.getAdjustArea() == AreaType.NONE) return;

        // Roles follow the same Lyapunov swap as in randomize(). Paint 1 is always scaled by the
        // exterior multiplier and paint 2 by the interior one.
        LocationPaint paint1 = (location.fractal.isLyapunov() ? location.intPaint : location.extPaint);
        LocationPaint paint2 = (location.fractal.isLyapunov() ? location.extPaint : location.intPaint);
        if (!paint1.autoAdjust) {
            // For example, a length of 100 with multiplier 2.5 becomes 250, and the offset is
            // drawn in [0, 1).
            paint1.setPaletteLength(paint1.length * params.extPaletteLengthMultiplier);
            paint1.offset = mRand.nextDouble();
        }
        if (Settings.advancedFeaturesEnabled() && !paint2.autoAdjust) {
            // A solid secondary paint keeps its length. Its offset is 0 about half the time,
            // otherwise random.
            if (paint2.paintMode == BuiltInPaintMode.SOLID.pm) {
                paint2.offset = (mRand.nextDouble() > 0.5 ? 0 : mRand.nextDouble());
            } else {
                paint2.setPaletteLength(paint2.length * params.intPaletteLengthMultiplier);
                paint2.offset = mRand.nextDouble();
            }
        }
    }

    /**
     * Builds a Config from the popup's checkboxes. The location mode comes from mDrawLocationMode,
     * because the radio buttons are tracked by the click listener.
     */
    private static Config readFromUI(MenuPopupWindow f) {
        Config config = new Config();
        config.drawLocationMode = mDrawLocationMode;
        config.applyCurrentSettings = f.isItemChecked(R.id.randomize_apply_current_settings);
        config.randomizeEffect = f.isItemChecked(R.id.randomize_effect);
        config.preferLightEffect = f.isItemChecked(R.id.randomize_prefer_light);
        config.randomizePaintMode = f.isItemChecked(R.id.randomize_paint);
        config.randomizePalette = f.isItemChecked(R.id.randomize_palette);
        config.alwaysPaintInterior = f.isItemChecked(R.id.randomize_always_paint_iterior);
        config.useCustomContent = f.isItemChecked(R.id.randomize_use_custom_content);
        return config;
    }

    /**
     * Shows the randomizer setup popup, preloaded from Settings.randomizeConfig. Closing it saves
     * the new choices.
     */
    public static void onRandomizeSetup(final Context context, View button) {

        // Every dismissal saves the config and rebuilds the pools through prepare(), because the
        // custom-content choice changes what they hold.
        MenuPopupWindow f = new MenuPopupWindow(context, true) {
            @Override
            protected void onPopupDismissed() {
                Config config = readFromUI(this);
                Settings.setRandomizeConfig(context, config);
                prepare();
            }
        };

        f.addItem(MenuPopupWindow.ItemType.SUBTITLE, 0, "Randomizer setup");

        f.addItem(MenuPopupWindow.ItemType.RADIOBUTTON, R.id.keep_current_location, "Keep the current location", R.drawable.ic_flag_outline_white_24dp);
        f.addItem(MenuPopupWindow.ItemType.RADIOBUTTON, R.id.randomize_coordinates, "Choose random coordinates", R.drawable.baseline_location_searching_white_24);
        f.addItem(MenuPopupWindow.ItemType.RADIOBUTTON, R.id.randomize_fractal, "Choose a random location");
        f.setIconDrawable(R.id.randomize_fractal, BuiltInFractal.MANDELBROT.fractal.iconBitmap);
        f.addItem(MenuPopupWindow.ItemType.RADIOBUTTON, R.id.randomize_location, "Draw a location", R.drawable.outline_folder_white_24);
        f.addItem(MenuPopupWindow.ItemType.CHECKBOX, R.id.randomize_apply_current_settings, "Apply current settings", R.drawable.ic_auto_fix_white_24dp);
        f.addSeparator();
        f.addItem(MenuPopupWindow.ItemType.CHECKBOX, R.id.randomize_palette, "Draw a palette", R.drawable.outline_palette_white_24);
        f.addItem(MenuPopupWindow.ItemType.CHECKBOX, R.id.randomize_paint, "Draw a paint mode", R.drawable.outline_brush_white_24);
        f.addItem(MenuPopupWindow.ItemType.CHECKBOX, R.id.randomize_effect, "Draw an image filter", R.drawable.outline_flare_white_24);
        f.addItem(MenuPopupWindow.ItemType.CHECKBOX, R.id.randomize_prefer_light, "Prefer the Light image filter", R.drawable.outline_highlight_white_24);
        f.addSeparator();
        f.addItem(MenuPopupWindow.ItemType.CHECKBOX, R.id.randomize_always_paint_iterior, "Always paint interior");
        f.setIconDrawable(R.id.randomize_always_paint_iterior, ImageFactory.getMenuIcon(ImageFactory.MenuIcon.INTERIOR));

        // The always-paint-interior option is hidden without advanced features. randomize() then
        // paints the secondary area solid in every case.
        if (!Settings.advancedFeaturesEnabled()) {
            f.hideItem(R.id.randomize_always_paint_iterior);
        }

        f.addItem(MenuPopupWindow.ItemType.CHECKBOX, R.id.randomize_use_custom_content, "Use custom content", R.drawable.ic_function_variant_white_24dp);
        f.addSeparator();
        f.addItem(MenuPopupWindow.ItemType.PLAIN, R.id.randomize_ok, "OK", R.drawable.outline_check_white_24);

        // The popup is preloaded from the saved config, and the radio choice is copied into
        // mDrawLocationMode for the listener.
        Config config = Settings.randomizeConfig;

        mDrawLocationMode = config.drawLocationMode;
        f.setItemChecked(mDrawLocationMode.itemId);
        if (config.applyCurrentSettings) f.setItemChecked(R.id.randomize_apply_current_settings);
        if (config.randomizeEffect) f.setItemChecked(R.id.randomize_effect);
        if (config.preferLightEffect) f.setItemChecked(R.id.randomize_prefer_light);
        if (config.randomizePaintMode) f.setItemChecked(R.id.randomize_paint);
        if (config.randomizePalette) f.setItemChecked(R.id.randomize_palette);
        if (config.useCustomContent) f.setItemChecked(R.id.randomize_use_custom_content);
        if (config.alwaysPaintInterior) f.setItemChecked(R.id.randomize_always_paint_iterior);

        // Clicks leave the popup open. OK closes it only when the options would change something,
        // so a no-op setup cannot be saved through OK.
        MenuPopupWindow.OnItemClickListener listener = itemId -> {

            if (itemId == R.id.randomize_ok) {
                Config newConfig = readFromUI(f);
                if (!newConfig.anyChanges())
                    UiTools.showDialogMessage(context, "Selected options will not result in a random change of location.");
                else
                    f.dismiss();
                return true;
            }

            // Records a radio choice when a location-mode item was clicked. Other ids leave the
            // mode unchanged.
            for (DrawLocationMode drawLocMode : DrawLocationMode.values()) {
                if (itemId == drawLocMode.itemId) mDrawLocationMode = drawLocMode;
            }

            for (DrawLocationMode drawLocMode : DrawLocationMode.values()) {
                f.setItemChecked(drawLocMode.itemId, drawLocMode == mDrawLocationMode);
            }

            // The random-coordinate modes and KEEP_CURRENT force apply-current-settings on and
            // disable it. Only DRAW_LOCATION lets the user toggle it.
            if (mDrawLocationMode != DrawLocationMode.DRAW_LOCATION)
                f.setItemChecked(R.id.randomize_apply_current_settings);
            f.setItemEnabled(R.id.randomize_apply_current_settings, mDrawLocationMode == DrawLocationMode.DRAW_LOCATION);

            // Dependent options are enabled only when the option they refine is checked.
            f.setItemEnabled(R.id.randomize_always_paint_iterior, f.isItemChecked(R.id.randomize_paint));
            f.setItemEnabled(R.id.randomize_prefer_light, f.isItemChecked(R.id.randomize_effect));
            return true;
        };
        f.setNoDismissOnItemClickListener(listener);

        // The placeholder id matches no mode, so this call only applies the initial checked and
        // enabled states before the popup is shown.
        listener.onItemClick(R.id.randomize_dummy);

        // The popup is anchored to the right in left-handed layout and to the left otherwise.
        if (Settings.leftHandedLayout()) {
            f.showPopup(button, Gravity.TOP | Gravity.RIGHT);
        } else {
            f.showPopup(button, Gravity.TOP | Gravity.LEFT);
        }
        // Marks the setup warning as shown so it is not raised again this session.
        DialogBuilder.doNotShowThisSession(DialogBuilder.Warning.RANDOMIZE_SETUP);
    }


}
