/*
 * LEGACY counts as premium only while Settings.legacyFreeContent is false; PREMIUM always does.
 */
package pl.y0.mandelbrotbrowser.location;

import pl.y0.mandelbrotbrowser.settings.Settings;

public enum PremiumMode {
    NO,
    LEGACY,
    PREMIUM;

    public boolean isPremium() {
        return this == PREMIUM || this == LEGACY && !Settings.legacyFreeContent;
    }
}
