/*
 * Fixed width-to-height ratios for video output; each can be listed for a picker as "w:h" items
 * separated by semicolons, and each can derive a pixel width from a height.
 */
package pl.y0.mandelbrotbrowser.video;

public enum AspectRatio
{
	A1_1(1, 1),
	A4_3(4, 3),
	A16_9(16, 9);

	private int mWidthRatio;
	private int mHeightRatio;

	AspectRatio(int width, int height) {
		mWidthRatio = width;
		mHeightRatio = height;
	}

	public static String getStringValueList() {
		StringBuilder builder = new StringBuilder();
		boolean first_item = true;
		for (AspectRatio value : AspectRatio.values()) {
			if (!first_item) {
				builder.append(";");
			} else {
				first_item = false;
			}
			builder.append(value.mWidthRatio);
			builder.append(":");
			builder.append(value.mHeightRatio);
		}
		return builder.toString();
	}

	public static AspectRatio fromOrdinal(int i) {
		for (AspectRatio value : AspectRatio.values()) {
			if (value.ordinal() == i) {
				return value;
			}
		}
		return null;
	}

	/**
	 * Multiplies before dividing in integer math, so a height of 1080 at 16:9 gives 1080*16/9 =
	 * 1920, and a remainder is dropped: a height of 100 at 4:3 gives 400/3 = 133.
	 */
	public int computeWidth(int height) {
		return height * mWidthRatio / mHeightRatio;
	}
}
