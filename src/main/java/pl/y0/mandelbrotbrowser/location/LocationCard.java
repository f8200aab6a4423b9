/*
 * Holds the display data for one saved location entry: its name, packed location string, the
 * fractal and advanced-feature flag derived from it, an optional thumbnail and a sort key. The
 * constructor decodes the location string once to fill the derived fields. The setters return the
 * card so calls can be chained, and cards sort by orderKey ignoring case.
 */
package pl.y0.mandelbrotbrowser.location;

import android.graphics.Bitmap;

import pl.y0.mandelbrotbrowser.location.fractal.Fractal;

public class LocationCard implements Comparable<LocationCard> {
    public String locName;
    public String locStr;
    public String thumbnailLocStr;
    public Fractal fractal;
    public boolean advanced;
    public Bitmap thumbnail = null;
    public boolean isPremium = false;
    public int versionId = 0;
    public boolean isSupersamplingDisabledForThumbnail = false;
    public String orderKey = "";
    public String description = "";

    public LocationCard(String locName, String locStr) {
        this.locName = locName;
        this.locStr = locStr;
        // The thumbnail uses the card's own location unless setThumbnailLocStr replaces it
        // afterwards.
        this.thumbnailLocStr = locStr;
        Location loc = new Location();
        loc.unpack(locStr);
        this.fractal = loc.fractal;
        this.advanced = loc.usesAdvancedFeatures();
    }

    public LocationCard setIsSupersamplingDisabledForThumbnail(boolean disabled) {
        isSupersamplingDisabledForThumbnail = disabled;
        return this;
    }

    public LocationCard setThumbnailLocStr(String loc) {
        thumbnailLocStr = loc;
        return this;
    }

    @Override
    public int compareTo(LocationCard card) {
        return orderKey.compareToIgnoreCase(card.orderKey);
    }
}
