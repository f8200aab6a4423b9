/*
 * Lists released app versions newest first, each with a numeric id, a display name, an update
 * type, a flag for new built-in examples and a what's-new text. The static helpers rely on that
 * order: values()[0] gives the full current name, the first non-FIX entry gives the short name,
 * and every scan stops at the first entry that is not newer than a given id. getWhatsNewSpannable
 * picks which newer versions to describe and builds styled text from them. newLocationsFromVersion
 * tells whether any newer version added built-in examples. A new release must go at the top with
 * an id larger than all the others.
 */
package pl.y0.mandelbrotbrowser.settings;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import java.util.LinkedList;

import pl.y0.mandelbrotbrowser.LoadingActivity;

public enum Version
{
    /**
     * Ids descend down the list; the loops that break once versionId is less than or equal to the
     * given id depend on this.
     */
    V_3_3_0_4(115, "3.3.0.4", UpdateType.FIX, false,
            "bug fixes"),
    V_3_3_0_3(113, "3.3.0.3", UpdateType.FIX, false,
            "bug fixes"),
    V_3_3_0_2(111, "3.3.0.2", UpdateType.FIX, false,
            "bug fixes"),
    V_3_3_0_1(109, "3.3.0.1", UpdateType.FIX, false,
            "bug fixes"),
    V_3_3(107, "3.3", UpdateType.MAJOR, true,
            "video creator (requires Android 6.0+);\n" +
                    "improved randomizer (randomly choosing a fractal type and coordinates);\n" +
                    "new pinch mode: zoom & rotate at the same time;\n" +
                    "improved supersampling (smoothing on the fractal interior border);\n" +
                    "pasting non-clickable links copied from messages;\n" +
                    "120 new built-in examples (560 total);\n" +
                    "minor improvements and bug fixes."),
    V_3_2_1(95, "3.2.1", UpdateType.FIX, false,
            "bug fixes."),
    V_3_2(93, "3.2", UpdateType.MAJOR, true,
            "13 new paint modes using the Orbit trap method: " +
                    "Ray layers, " +
                    "Ray beam layers, " +
                    "Disk layers, " +
                    "Circle layers, " +
                    "Polygon layers, " +
                    "Star layers, " +
                    "Crescent layers, " +
                    "Round pearls, " +
                    "Polygon pearls, " +
                    "Star pearls, " +
                    "Crescent pearls, and " +
                    "Icecream pearls " +
                    "(63 total);\n" +
                    "new parameters for existing paint modes: Radius for Rings;\n" +
                    "improved Kaleidoscope image filter: offset parameter added, image rounded;\n" +
                    "5 new built-in palettes (61 total);\n" +
                    "120 new built-in examples (440 total);\n" +
                    "sorting items in the gallery;\n" +
                    "the Premium examples moved " +
                    "to the BUILT-IN tab in the gallery;\n" +
                    "improved randomizer;\n" +
                    "unlimited number of parameters for custom fractal types and paint modes;\n" +
                    "Android screen lock is turned back on on the main screen " +
                    "after a minute with no activity and no ongoing image rendering;\n" +
                    "shared links format fixed as there were problems opening them in some messages;\n" +
                    "minor improvements and bug fixes."),
    V_3_1_1(83, "3.1.1", UpdateType.FIX, false,
            "bug fixes."),
    V_3_1(79, "3.1", UpdateType.MAJOR, true,
            "sharing images directly from the app;\n" +
                    "sharing custom fractal types, paint modes, and palettes;\n" +
                    "transferring custom content to another device;\n" +
                    "image parameters randomizer;\n" +
                    "3 new fractal types: " +
                    "Cosine Mandelbrot, " +
                    "Cosine Burning Ship, " +
                    "Cosine Burning Ship Inverted " +
                    "(74 total);\n" +
                    "9 new parametrized paint modes: " +
                    "Spines, " +
                    "Swinging async stings, " +
                    "Swinging stripes, " +
                    "Waved stings, " +
                    "Waved stripes, " +
                    "Rippled waves, " +
                    "Straight shadows, " +
                    "Circle shadows, " +
                    "Square shadows " +
                    "(50 total);\n" +
                    "new parameters for existing paint modes: " +
                    "Pattern intensity for most paint modes, " +
                    "Radius for Circle Wires and Square Wires, " +
                    "Sting density for Stings;\n" +
                    "new image filter: Cube (31 total);\n" +
                    "14 new palettes (56 total);\n" +
                    "50+ new built-in examples (320 total);\n" +
                    "auto zoom-in when long-pressing the screen is disabled by default " +
                    "(you can enable it in the Settings);\n" +
                    "optional hiding all the buttons during auto-zoom for video capture (Settings/Auto-zoom/Hide controls);\n" +
                    "up to 10 parameters for custom fractal types and paint modes;\n" +
                    "sgn function in embedded formula language;\n" +
                    "what's new info;\n" +
                    "minor improvements and bug fixes."),
    V_3_0_5(75, "3.0.5", UpdateType.FIX, false,
            ""),
    V_3_0_3(71, "3.0.3", UpdateType.MINOR, true,
            ""),
    V_3_0(51, "3.0", UpdateType.MAJOR, true,
            "improved UI with more customization options in the Settings (including left-handed layout);\n" +
                    "new built-in fractal types (70+ total), paint modes (40+ total), and palettes;\n" +
                    "image filters (including 3D effects with Phong light reflection model);\n" +
                    "user-defined fractal types and paint modes;\n" +
                    "parametrization of fractals, paint modes and filters with interactive value change;\n" +
                    "image rotation and stretching;\n" +
                    "Julia mode (Julia set image);\n" +
                    "paint modes supported in the deep zoom mode;\n" +
                    "improved real-time zoom video quality;\n" +
                    "supersampling (Settings / Image Rendering);\n" +
                    "rendering images with a custom resolution up to 4k (Settings / Image Rendering);\n" +
                    "built-in tutorial;\n" +
                    "Premium mode (no ads, full content)."),
    V_2_0(23, "2.0", UpdateType.MAJOR, true,
            "new fractal types (40 total): Burning Ship, Phoenix, Collatz, Newton, Nova, Simonbrot, Lyapunov and more;\n" +
                    "10 various paint modes (including Stripe Average, Triangle Inequality and Curvature Average);\n" +
                    "fractal interior painting;\n" +
                    "image smoothing;\n" +
                    "palette editor;\n" +
                    "moving the image during a zoom video (also using the accelerometer);\n" +
                    "saving images."),
    V_1_0(1, "1.0", UpdateType.MAJOR, true,
            "Mandelbrot Set browser;\n" +
                    "real-time zoom video;\n" +
                    "6 built-in color palettes;\n" +
                    "saving and sharing favourite spots;\n" +
                    "built-in examples.");

    /**
     * Declared from least to most significant; getWhatsNewSpannable compares ordinals, so
     * reordering these constants changes which versions it lists.
     */
    private enum UpdateType
    {
        FIX,
        MINOR,
        MAJOR
    }

    public static boolean newLocationsFromPreviousVersion()
    {
        // Compares against LoadingActivity.previousExamplesVersionId.
        return newLocationsFromVersion(LoadingActivity.previousExamplesVersionId);
    }

    public static boolean newLocationsFromVersion(int versionId)
    {
        // Ids below 23, the 2.0 id, including negative ones, always give false. Example: 95 gives
        // true because 3.3 (107) has the flag; 107 gives false because only FIX releases without
        // the flag are newer.
        if (versionId < V_2_0.versionId)
        {
            return false;
        }

        for (final Version version : Version.values())
        {
            if (version.versionId > versionId && version.mNewBuiltInLocations)
            {
                return true;
            }
        }
        return false;
    }


    public static Spannable getWhatsNewSpannable(int versionId, boolean fromSettings)
    {
        boolean moreThanOneVersion = false;
        boolean updated = false;
        // updated becomes true if any version newer than versionId is not a FIX; the selection
        // below lists a lone FIX entry only when this stays false.
        for (final Version version : values())
        {
            if (version.versionId <= versionId)
            {
                break;
            }

            if (version.mUpdateType != UpdateType.FIX)
            {
                updated = true;
                break;
            }
        }

        final StringBuilder builder = new StringBuilder();
        final LinkedList<Version> versionsToShow = new LinkedList<Version>();
        // Starts below every ordinal, so the first qualifying version is always accepted.
        int lastUpdateTypeOrdinal = -1;

        for (final Version version : Version.values())
        {
            if (version.versionId <= versionId)
            {
                break;
            }

            if (version.mUpdateType.ordinal() >= lastUpdateTypeOrdinal &&
                    (version.mUpdateType != UpdateType.FIX || (versionsToShow.size() <= 0 && versionId != -1 && !updated)))
            {
                lastUpdateTypeOrdinal = version.mUpdateType.ordinal();
                versionsToShow.add(version);
            }
        }

        builder.append("WHAT'S NEW\n");

        if (fromSettings)
        {
            builder.append("can also be found in the Settings/Other\n");
        }

        // A blank line separates the versions only when more than one is listed.
        if (versionsToShow.size() > 1)
        {
            moreThanOneVersion = true;
        }

        for (final Version version : versionsToShow)
        {
            if (moreThanOneVersion)
            {
                builder.append("\n");
            }
            builder.append("Version ").append(version.mVersionName).append(":\n");
            builder.append(version.mWhatsNew);
            builder.append("\n");
        }

        // a NUL char after each line break gets enlarged to add spacing between lines
        final String textWithNullChars = builder.toString().replace("\n", "\n\0");
        final Spannable spannable = new SpannableString(textWithNullChars);

        // With the settings hint, the heading becomes "WHAT'S NEW\n\0", 12 chars, so starting at
        // index 12 leaves the NUL after the heading at normal size.
        int shiftIndex = 0;
        if (fromSettings)
        {
            shiftIndex = 12;
        }
        // Stopping one short of the end keeps i + 2 within the text; each '\n' is followed by its
        // NUL, and that NUL gets the 1.5x span.
        for (int i = shiftIndex; i < textWithNullChars.length() - 1; i++)
        {
            if (textWithNullChars.charAt(i) == '\n')
            {
                spannable.setSpan(new RelativeSizeSpan(1.5f), i + 1, i + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        if (fromSettings)
        {
            // Characters 12 to 51 are the 39-character hint "can also be found in the
            // Settings/Other", shrunk to three quarters size; these offsets must change if the
            // heading or the hint text changes.
            spannable.setSpan(new RelativeSizeSpan(0.75f), 12, 51, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    public static String getSendFromText()
    {
        return String.format("sent from MandelBrowser %s for Android", getVersionName());
    }


    /**
     * Larger means newer, and the constants are declared in descending order of this id.
     */
    public int versionId;
    private String mVersionName;
    private UpdateType mUpdateType;
    private boolean mNewBuiltInLocations;
    private String mWhatsNew;

    Version(final int versionId, final String versionName, final UpdateType updateType, final boolean newBuiltInLocations, final String whatsNew)
    {
        this.versionId = versionId;
        mVersionName = versionName;
        mUpdateType = updateType;
        mNewBuiltInLocations = newBuiltInLocations;
        mWhatsNew = whatsNew;
    }

    /**
     * Returns the first non-FIX entry in newest-first order, currently "3.3"; "unknown" is
     * returned only if every entry were a FIX.
     */
    private static String getVersionName()
    {
        for (final Version version : Version.values())
        {
            if (version.mUpdateType != UpdateType.FIX)
            {
                return version.mVersionName;
            }
        }

        return "unknown";
    }

    public static String getFullVersionName()
    {
        return Version.values()[0].mVersionName;
    }
}
