/*
 * Holds the settings and current value of a ScrollBar: INT or DOUBLE data, scale type, range,
 * labels, direction, listener and the formatter that turns the value into text. There are three
 * constructors, for an explicit double range, an explicit int range or a Parameter, and each ends
 * in validate, which throws on an inconsistent range. createDynamic builds a base-10 logarithmic
 * bar whose visible window spans three decades and slides between 10^minMagnitude and
 * 10^maxMagnitude. setValue rounds and clamps the value, and in dynamic mode moves the window. The
 * default formatter picks the number of decimals from the fixed precision or from the value change
 * per pixel.
 */
package pl.y0.mandelbrotbrowser.tools;

import java.util.Locale;

import pl.y0.mandelbrotbrowser.location.AreaType;
import pl.y0.mandelbrotbrowser.location.param.Parameter;
import pl.y0.mandelbrotbrowser.mblan.DataType;
import pl.y0.mandelbrotbrowser.mblan.TypedValue;

@SuppressWarnings("WeakerAccess")
public class ScrollBarConfig {

	public interface ValueFormatter {
		String formatValue(TypedValue value);
	}

	/**
	 * Shared by all instances. It starts at 1, and getNextConfigId returns it before incrementing,
	 * so the first id handed out is 1.
	 */
	private static int mIdSequence = 1;

	public AreaType areaType;
	public DataType dataType;
	ScrollBar.ScaleType mScaleType;
	ScrollBar.Direction mDirection;
	ValueFormatter mValueFormatter;
	ScrollBar.OnValueChangeListener mOnValueChangeListener;

	public String label;
	public String shortLabel;
	public TypedValue value;

	double minDoubleValue;
	double maxDoubleValue;
	int minIntValue;
	int maxIntValue;

	/**
	 * Sentinel meaning that no fixed number of decimals is set.
	 */
	public static final int PRECISION_UNDEFINED = -1000;

	public int configId;
	public boolean fromParameter = false;
	public int precision = PRECISION_UNDEFINED;

	/**
	 * A dynamic window always spans three decades, from 10^currentMagnitude to
	 * 10^(currentMagnitude+3).
	 */
	static final int MAGNITUDE_RANGE = 3;
	int minMagnitude;
	int maxMagnitude;
	boolean dynamic = false;
	int currentMagnitude;

	ScrollBar scrollBar = null;
	private double mStep = 0.0;

	public static int getNextConfigId() {
		return mIdSequence++;
	}

	public ScrollBarConfig(int configId, AreaType areaType, ScrollBar.ScaleType scaleType, String label, String shortLabel, double min, double  max) {

		this.configId = configId;
		this.areaType = areaType;
		this.dataType = DataType.DOUBLE;
		mScaleType = scaleType;
		mDirection = ScrollBar.Direction.NORMAL;
		value = new TypedValue(min);
		minDoubleValue = min;
		maxDoubleValue = max;
		this.label = label;
		this.shortLabel = shortLabel;
		mValueFormatter = createDefaultValueFormatter();
		validate();
	}

	public ScrollBarConfig(int configId, AreaType areaType, ScrollBar.ScaleType scaleType, String label, String shortLabel, int min, int  max) {

		this.configId = configId;
		this.areaType = areaType;
		this.dataType = DataType.INT;
		mScaleType = scaleType;
		mDirection = ScrollBar.Direction.NORMAL;
		value = new TypedValue(min);
		minIntValue = min;
		maxIntValue = max;
		this.label = label;
		this.shortLabel = shortLabel;
		mValueFormatter = (TypedValue value) -> Integer.toString(value.intValue);
		validate();
	}

	public ScrollBarConfig(Parameter parameter, AreaType areaType) {

		fromParameter = true;
		// The INTERIOR area takes the parameter's separate id; every other area uses
		// scrollBarConfigId.
		configId = (areaType == AreaType.INTERIOR) ? parameter.intPaintModeScrollBarConfigId : parameter.scrollBarConfigId;
		this.areaType = areaType;
		this.dataType = parameter.dataType;
		mScaleType = parameter.scaleType;
		mDirection = ScrollBar.Direction.NORMAL;

		switch (dataType) {
			case INT:
				value = new TypedValue(parameter.getDefaultValue().intValue);
				minIntValue = parameter.getMinValue().intValue;
				maxIntValue = parameter.getMaxValue().intValue;

				// Widens an empty int range by one so validate passes; for example, min 5 and max
				// 5 becomes 5 to 6.
				if (maxIntValue <= minIntValue)
					maxIntValue = minIntValue + 1;

				break;
			case DOUBLE:
				value = new TypedValue(parameter.getDefaultValue().doubleReValue);
				minDoubleValue = parameter.getMinValue().doubleReValue;
				maxDoubleValue = parameter.getMaxValue().doubleReValue;

				if (parameter.precision != PRECISION_UNDEFINED) {
					precision = parameter.precision;
					// For example, precision 3 gives a step of 0.001.
					mStep = Math.pow(10.0, -precision);
				}

				// Widens an empty range by |min|, so 2 to 2 becomes 2 to 4; with a min of 0 the
				// range stays empty and validate throws.
				if (maxDoubleValue <= minDoubleValue)
					maxDoubleValue = minDoubleValue + Math.abs(minDoubleValue);

				break;
		}

		label = parameter.getLabel();
		shortLabel = parameter.name;
		mValueFormatter = createDefaultValueFormatter();
		validate();
	}

	/**
	 * Requires at least three decades and a precision of at least 3. The window starts at the top
	 * of the allowed range: for magnitudes -6 to 2 it covers 0.1 to 100, and the value starts at
	 * 1.0, one decade above the window minimum.
	 */
	public static ScrollBarConfig createDynamic(int configId, AreaType areaType, String label, String shortLabel, int minMagnitude, int maxMagnitude, int precision) {

		if (maxMagnitude < minMagnitude + MAGNITUDE_RANGE)
			throw new RuntimeException("Illegal magnitude range");

		if (precision < MAGNITUDE_RANGE)
			throw new RuntimeException("Illegal precision");

		int currentMagnitude = maxMagnitude - MAGNITUDE_RANGE;
		double minValue = Math.pow(10.0, currentMagnitude);
		double maxValue = Math.pow(10.0, maxMagnitude);
		ScrollBarConfig config = new ScrollBarConfig(configId, areaType, ScrollBar.ScaleType.LOGARITHMIC_10, label, shortLabel, minValue, maxValue);
		config.dynamic = true;
		config.minMagnitude = minMagnitude;
		config.maxMagnitude = maxMagnitude;
		config.currentMagnitude = currentMagnitude;
		config.value = new TypedValue(minValue * 10.0);
		config.precision = precision;

		// For example, with precision 3, the value 123.456 rounds to 123.5, which lies within 100
		// to 999, so the text is 123. The value 4.567 falls in the fixed branch and prints 4.57,
		// while 12345 and 0.05 use the scientific branch and print 1.23e+04 and 5.00e-02.
		config.setValueFormatter((TypedValue value) -> {
			int magnitude = config.computeMagnitude(value.doubleReValue);
			double factor = Math.pow(10.0, config.precision - magnitude);
			double rounded = Math.round(value.doubleReValue * factor) / factor;
			magnitude = config.computeMagnitude(rounded);

			if (rounded >= Math.pow(10.0, config.precision - 1) && rounded <= Math.pow(10.0, config.precision) - 1.0) {
				return Integer.toString((int)rounded);
			}
			else if (rounded >= 0.1 && rounded <= Math.pow(10.0, config.precision - 1) - 0.1) {
				// The number of decimals comes from the magnitude of the rounded value, but the
				// value printed is the original one.
				return String.format(Locale.US, String.format(Locale.US, "%%.%df", config.precision - 1 - magnitude), value.doubleReValue);
			}
			else {
				return String.format(Locale.US, String.format(Locale.US, "%%.%de", config.precision - 1), value.doubleReValue);
			}
		});

		return config;
	}

	/**
	 * Throws for any data type other than INT or DOUBLE, and for min >= max. It also throws for a
	 * log scale with min <= 0 unless an INT range starts at 0, and for a square-root scale with a
	 * negative min unless min and max are opposite within 0.001.
	 */
	private void validate() {
		if (dataType != DataType.INT && dataType != DataType.DOUBLE)
			throw new RuntimeException("Illegal datatype for ScrollBarConfig");

		double minValue = (dataType == DataType.INT) ? minIntValue : minDoubleValue;
		double maxValue = (dataType == DataType.INT) ? maxIntValue : maxDoubleValue;

		if (minValue >= maxValue)
			throw new RuntimeException("Min value >= Max value for ScrollBarConfig");

		if (mScaleType == ScrollBar.ScaleType.LOGARITHMIC_10 && (minValue <= 0.0) && !(dataType == DataType.INT && minValue == 0.0))
			throw new RuntimeException("Min value < 0 for ScrollBarConfig with LOG scale");

		if (mScaleType == ScrollBar.ScaleType.SQRT && minValue < 0.0 && Math.abs(minValue + maxValue) > 0.001) {
			throw new RuntimeException("Min value < 0 && abs(min value) != abs(max value) for ScrollBarConfig with SQRT scale");
		}
	}

	/**
	 * The step changes only for DOUBLE data; the method returns this so calls can be chained.
	 */
	public ScrollBarConfig setPrecision(int precision) {
		this.precision = precision;

		if (dataType == DataType.DOUBLE)
			mStep = Math.pow(10.0, -this.precision);

		return this;
	}

	/**
	 * Replaces only the bound. The current value is clamped against it on the next setValue, and
	 * validate does not run again.
	 */
	public void setMaxIntValue(int maxValue) {
		if (dataType != DataType.INT)
			throw new RuntimeException("Illegal datatype for ScrollBarConfig.setMaxIntValue");

		maxIntValue = maxValue;
	}

	private ValueFormatter createDefaultValueFormatter() {
		return (TypedValue value) -> {
			switch (dataType) {
				case INT:
					return Integer.toString(value.intValue);

				case DOUBLE:
					if (precision != PRECISION_UNDEFINED)
						return String.format(Locale.US, String.format(Locale.US, "%%.%df", precision), value.doubleReValue);
					else {
						double range;
						double pxValueRange = 0.001;
						double step;

						// When no ScrollBar is attached, a length of 10000 px is assumed.
						double pxActualLength = (scrollBar != null) ? scrollBar.getPxEffectiveLength() : 10000;
						switch (mScaleType) {
							case LINEAR:
								range = maxDoubleValue - minDoubleValue;
								// For example, a range of 0 to 10 over 1001 px gives 0.01 per
								// pixel.
								pxValueRange = range / (pxActualLength - 1.0);
								break;

							case LOGARITHMIC_10:
								// Each pixel multiplies the value by ratio^(1/(length-1)). For 1
								// to 1000 over 1001 px that is about 1.0069, so the step is about
								// 0.69% of the value.
								double ratio = maxDoubleValue / minDoubleValue;
								double pxValue = Math.pow(ratio, 1.0 / (pxActualLength - 1.0)) - 1.0;
								pxValueRange = value.doubleReValue * pxValue;
								break;

							case SQRT:
								double maxAbsValue = Math.max(Math.abs(minDoubleValue), Math.abs(maxDoubleValue));
								double powerCoefficient = 2.0;
								double pxPos = Math.pow(Math.abs(value.doubleReValue) / maxAbsValue, 1.0 / powerCoefficient);
								double pxPos1 = pxPos + 1.0 / pxActualLength;

								// The step is the difference between the values computed at the
								// current pixel position and at one pixel further along.
								double value0 = maxAbsValue * Math.pow(pxPos / (1.0 / powerCoefficient), powerCoefficient);
								double value1 = maxAbsValue * Math.pow(pxPos1 / (1.0 / powerCoefficient), powerCoefficient);

								pxValueRange = value1 - value0;
								break;
						}

						step = pxValueRange;
						return formatDoubleValue(value.doubleReValue, step);
					}
			}

			// Reached only for a data type other than INT or DOUBLE, which validate rejects.
			return "";
		};
	}

	public ScrollBarConfig setValueFormatter(ValueFormatter formatter) {
		mValueFormatter = formatter;
		return this;
	}

	public ScrollBarConfig setDirection(ScrollBar.Direction direction) {
		mDirection = direction;
		return this;
	}

	public ScrollBarConfig setOnValueChangeListener(ScrollBar.OnValueChangeListener onValueChangeListener) {
		mOnValueChangeListener = onValueChangeListener;
		return this;
	}

	String getFormattedValue() {
		return mValueFormatter.formatValue(value);
	}

	/**
	 * The number of decimals is -floor(log10(step)). Steps below 1e-5 and values of 1e6 or more
	 * use scientific form: value 2500000 with step 10 gives 6-1=5 digits, so 2.50000e+06. A step
	 * of 1 or more rounds to an integer, so 12.7 becomes 13. Otherwise fixed decimals are used:
	 * step 0.01 turns 3.14159 into 3.14.
	 */
	public static String formatDoubleValue(double value, double step) {
		if (-Math.floor(Math.log10(step)) > 5.0 || Math.abs(value) >= 1000000.0) {
			int decimals = Math.max(1, (int) (-Math.floor(Math.log10(step)) + Math.floor(Math.log10(value))));
			String format = String.format(Locale.US, "%%.%de", decimals);
			return String.format(Locale.US, format, value);
		} else if (step >= 1.0) {
			return Integer.toString((int) Math.round(value));
		}
		else {
			int decimals = Math.max(1, (int) -Math.floor(Math.log10(step)));
			String format = String.format(Locale.US, "%%.%df", decimals);
			return String.format(Locale.US, format, value);
		}
	}

	/**
	 * The TypedValue must have the same data type, and the call passes to the matching typed
	 * setter.
	 */
	void setValue(TypedValue value) {
		if (this.dataType != value.dataType)
			throw new RuntimeException("Illegal type ScrollBarConfig.setValue");

		if (this.dataType == DataType.INT)
			setValue(value.intValue);
		else
			setValue(value.doubleReValue);
	}

	public void setValue(int value) {
		if (dataType != DataType.INT)
			throw new RuntimeException("Illegal type ScrollBarConfig.setValue");

		// Clamps into the int range: with a range of 0 to 10, 15 becomes 10.
		this.value.intValue = Math.max(minIntValue, Math.min(maxIntValue, value));
	}

	public void setValue(double value) {
		if (dataType != DataType.DOUBLE)
			throw new RuntimeException("Illegal type ScrollBarConfig.setValue");

		if (dynamic) {
			// Rounds to precision significant digits. With precision 3, 1234.5 gives a magnitude
			// of 4-3=1, and round(123.45)*10 is 1230.
			int magnitude = (int)Math.round(Math.ceil(Math.log10(value))) - precision;
			double roundedValue = Math.round(value * Math.pow(10.0, -magnitude)) * Math.pow(10.0, magnitude);

			if (roundedValue < minDoubleValue) {
				// Below the window the value is floored only at 10^minMagnitude and the window
				// then moves. For example, with the window at 0.1 to 100, 0.0123 shifts the window
				// to 0.001 to 1.
				roundedValue = Math.max(Math.pow(10.0, minMagnitude), roundedValue);
				setDynamicRange(roundedValue);
			}
			else if (roundedValue > maxDoubleValue) {
				roundedValue = Math.min(Math.pow(10.0, maxMagnitude), roundedValue);
				setDynamicRange(roundedValue);
			}

			this.value.doubleReValue = roundedValue;
		}
		else
		{
			// Rounds to the fixed decimals before clamping: precision 2 turns 3.14159 into 3.14.
			if (precision != PRECISION_UNDEFINED) {
				double factor = Math.pow(10.0, precision);
				value = Math.round(value * factor) / factor;
			}

			this.value.doubleReValue = Math.max(minDoubleValue, Math.min(maxDoubleValue, value));
		}
	}

	private int computeMagnitude(double value) {
		// Returns the decade exponent: 123 gives 2 and 0.05 gives -2.
		return (int) Math.round(Math.floor(Math.log10(value)));
	}

	private void setDynamicRange(double value) {
		// Sets the window's lower decade one below the value's magnitude, kept between
		// minMagnitude and maxMagnitude-3, so the value usually sits in the window's second
		// decade.
		currentMagnitude = Math.min(maxMagnitude - MAGNITUDE_RANGE, Math.max(minMagnitude, computeMagnitude(value) - 1));
		computeDynamicRange();
	}

	private void computeDynamicRange() {
		minDoubleValue = Math.pow(10.0, currentMagnitude);
		maxDoubleValue = Math.pow(10.0, currentMagnitude + MAGNITUDE_RANGE);
	}

	/**
	 * Re-centres the window around the current value; it does nothing for non-dynamic configs.
	 */
	void adjustMagnitude() {
		if (dynamic)
			setDynamicRange(value.doubleReValue);
	}

	public double getMinDoubleValue() {
		// A dynamic config reports its full magnitude limits rather than the current window.
		return dynamic ? Math.pow(10.0, minMagnitude) : minDoubleValue;
	}

	public double getMaxDoubleValue() {
		return dynamic ? Math.pow(10.0, maxMagnitude) : maxDoubleValue;
	}

	/**
	 * Shifts the window two decades down (-1) or up (1), clamped to the limits; for example, -1
	 * moves the window from magnitude -1 to -3. It returns false when the window is already at
	 * that limit or the direction is anything else.
	 */
	public boolean adjustDynamicRange(int direction) {

		if (direction == -1 && currentMagnitude > minMagnitude) {
			currentMagnitude = Math.max(minMagnitude, currentMagnitude - 2);
			computeDynamicRange();
			return true;
		}

		if (direction == 1 && currentMagnitude < maxMagnitude - MAGNITUDE_RANGE) {
			currentMagnitude = Math.min(maxMagnitude - MAGNITUDE_RANGE, currentMagnitude + 2);
			computeDynamicRange();
			return true;
		}

		return false;
	}

	/**
	 * Throws while precision is undefined. In dynamic mode the step is one unit of the last
	 * significant digit: precision 3 and the value 123 give 10^(2-3+1) = 1.
	 */
	double getStep() {
		if (precision == PRECISION_UNDEFINED)
			throw new RuntimeException("Illegal getStep call");

		return dynamic
				? Math.pow(10.0, computeMagnitude(value.doubleReValue) - precision + 1)
		        : mStep;
	}
}
