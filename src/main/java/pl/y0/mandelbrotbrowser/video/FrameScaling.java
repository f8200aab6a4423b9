/*
 * Ways of reusing one oversized rendered image across several frames; each has a picker label, a
 * description and a stretch allowance.
 */
package pl.y0.mandelbrotbrowser.video;

public enum FrameScaling {
	OFF("Off", "An image for each frame will be rendered. The image during the video may flicker " +
			"in places containing a lot of details (not possible to accurately capture at a given resolution)", 0),
	SHRINK("Shrink", "One oversized image will be used for several frames by shrinking (no quality loss).", 0),
	STRETCH("Stretch", "One oversized image will be used for several frames by shrinking, or stretching " +
			"up to 100% to save rendering time.", 1);

	private String mLabel;
	private String mDescription;
	private double mStretch;

	FrameScaling(String label, String description, double stretch) {
		mLabel = label;
		mDescription = description;
		mStretch = stretch;
	}

	public String getDescription() {
		return mDescription;
	}

	/**
	 * Gives 1 for OFF and SHRINK and 2 for STRETCH: the stored stretch plus one, used as a
	 * multiplier.
	 */
	double getStretchFactor() {
		return mStretch + 1;
	}

	/**
	 * Labels joined by ';' in ordinal order: "Off;Shrink;Stretch".
	 */
	public static String getStringValueList() {
		StringBuilder builder = new StringBuilder();
		boolean first_item = true;
		for (FrameScaling value : FrameScaling.values()) {
			if (!first_item) {
				builder.append(";");
			} else {
				first_item = false;
			}
			builder.append(value.mLabel);
		}
		return builder.toString();
	}

	/**
	 * Returns null for any index outside 0..2.
	 */
	public static FrameScaling fromOrdinal(int i) {
		for (FrameScaling value : FrameScaling.values()) {
			if (value.ordinal() == i) {
				return value;
			}
		}
		return null;
	}
}
