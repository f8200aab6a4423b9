/*
 * Models one user-adjustable numeric parameter of type INT or DOUBLE: a min/max range, a default,
 * a separate interior default, an optional random sub-range and scroll-bar display settings.
 * Setters return this for chaining and check both the type and the current bounds, so setRange has
 * to come before setDefaultValueInterior and setRandomRange. For INT parameters flagged with
 * setIterationLimitDependency, getMaxValue and the default getters cap results at
 * Settings.iterationLimit. A parameter list is stored as one '#'-separated record per parameter,
 * each followed by '|', and is read back through the private string constructor.
 */
package pl.y0.mandelbrotbrowser.location.param;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import pl.y0.mandelbrotbrowser.compute.LongDouble;
import pl.y0.mandelbrotbrowser.mblan.DataType;
import pl.y0.mandelbrotbrowser.mblan.TypedValue;
import pl.y0.mandelbrotbrowser.settings.Settings;
import pl.y0.mandelbrotbrowser.tools.ScrollBar;
import pl.y0.mandelbrotbrowser.tools.ScrollBarConfig;

public class Parameter {
    public final static int MAX_PARAMETERS_NUMBER = 100;
    public String name = "";
    public String description = "";
    public DataType dataType;
    public int precision = ScrollBarConfig.PRECISION_UNDEFINED;
    public ScrollBar.ScaleType scaleType = ScrollBar.ScaleType.LINEAR;
    public TypedValue thumbnailDefault = null;
    /**
     * Field initializers run for every constructor, so each instance, copies included, takes two
     * fresh ids from ScrollBarConfig.getNextConfigId().
     */
    public int scrollBarConfigId = ScrollBarConfig.getNextConfigId();
    public int intPaintModeScrollBarConfigId = ScrollBarConfig.getNextConfigId();

    /**
     * Until setDefaultValueInterior is called, mDefaultValueInterior refers to the very same
     * TypedValue object as mDefaultValue.
     */
    private TypedValue
            mMinValue, mMaxValue, mDefaultValue, mDefaultValueInterior;
    /**
     * A null mLowRandomRange means no random range was set; getRandomValue then returns a
     * TypedValue built from the default.
     */
    private TypedValue mLowRandomRange = null, mHighRandomRange;
    private boolean mIterationLimitDependency = false;

    public Parameter(DataType dataType, String name, String description) {
        // COMPLEX is refused up front because the switch below only fills ranges for INT and
        // DOUBLE.
        if (dataType == DataType.COMPLEX) {
            throw new RuntimeException("Unexpected COMPLEX parameter");
        }
        this.dataType = dataType;
        this.name = name;
        this.description = description;

        switch (dataType) {
            case INT:
                mMinValue = new TypedValue(0);
                mMaxValue = new TypedValue(10);
                mDefaultValue = mDefaultValueInterior = new TypedValue(0);
                break;
            case DOUBLE:
                mMinValue = new TypedValue(0d);
                mMaxValue = new TypedValue(2d);
                mDefaultValue = mDefaultValueInterior = new TypedValue(1d);
                break;
        }
    }

    /**
     * Takes only type, name, description, range, default and scale type from the source;
     * precision, thumbnailDefault and the random range stay at their field initial values. The
     * interior default is reset to the default, and the iteration-limit dependency is cleared.
     */
    public Parameter(Parameter source) {
        this.dataType = source.dataType;
        this.name = source.name;
        this.description = source.description;

        mMinValue = new TypedValue(source.mMinValue);
        mMaxValue = new TypedValue(source.mMaxValue);
        mDefaultValue = mDefaultValueInterior = new TypedValue(source.mDefaultValue);
        mIterationLimitDependency = false;
        scaleType = source.scaleType;
    }

    /**
     * Parses one record produced by serialize(): name#description#type#scale#min#max#default.
     * Malformed input throws from split indexing, valueOf or parsing; deserializeParameters
     * catches this.
     */
    private Parameter(String serialization) {
        String [] fields = serialization.split("#");
        name = fields[0];
        description = fields[1];
        dataType = DataType.valueOf(fields[2]);
        scaleType = ScrollBar.ScaleType.valueOf(fields[3]);
        switch (dataType) {
            case INT:
                mMinValue = new TypedValue(Integer.parseInt(fields[4]));
                mMaxValue = new TypedValue(Integer.parseInt(fields[5]));
                mDefaultValue = mDefaultValueInterior = new TypedValue(Integer.parseInt(fields[6]));
                break;
            case DOUBLE:
                double minValue = Double.parseDouble(fields[4]);
                double maxValue = Double.parseDouble(fields[5]);
                double defaultValue = Double.parseDouble(fields[6]);
                // A logarithmic scale needs a positive minimum, so a stored min <= 0 is replaced
                // by min(0.0001, max/2) and the default is raised to it. Example: min 0, max 1,
                // default 0 becomes min 0.0001, default 0.0001; with max 0.0001 the new min is
                // 0.00005.
                if (minValue <= 0 && scaleType == ScrollBar.ScaleType.LOGARITHMIC_10) {
                    // emergency cleanup
                    minValue = Math.min(0.0001, maxValue / 2);
                    if (defaultValue < minValue) {
                        defaultValue = minValue;
                    }
                }
                mMinValue = new TypedValue(minValue);
                mMaxValue = new TypedValue(maxValue);
                mDefaultValue = mDefaultValueInterior = new TypedValue(defaultValue);
        }
    }

    /**
     * The default must lie in [min, max]; when min > max no default can pass, so that case throws
     * too. Both defaults are reset to one new object, which discards any interior default set
     * earlier.
     */
    public Parameter setRange(int min, int max, int defaultValue) {
        if (dataType != DataType.INT) {
            throw new RuntimeException("Invalid type of range");
        }
        if (defaultValue < min || defaultValue > max) {
            throw new RuntimeException("Default value out of range");
        }
        mMinValue = new TypedValue(min);
        mMaxValue = new TypedValue(max);
        mDefaultValue = mDefaultValueInterior = new TypedValue(defaultValue);
        return this;
    }

    /**
     * Checked against the current bounds, so this must run after setRange, which would otherwise
     * overwrite it.
     */
    public Parameter setDefaultValueInterior(int defaultValueInterior) {
        if (dataType != DataType.INT) {
            throw new RuntimeException("Invalid type of range");
        }
        if (defaultValueInterior < mMinValue.intValue || defaultValueInterior > mMaxValue.intValue) {
            throw new RuntimeException("Default value out of range");
        }
        mDefaultValueInterior = new TypedValue(defaultValueInterior);
        return this;
    }

    public Parameter setRange(double minReal, double maxReal, double defaultValue) {
        if (dataType != DataType.DOUBLE) {
            throw new RuntimeException("Invalid type of range");
        }
        if (defaultValue < minReal || defaultValue > maxReal) {
            throw new RuntimeException("Default value out of range");
        }
        mMinValue = new TypedValue(minReal);
        mMaxValue = new TypedValue(maxReal);
        mDefaultValue = mDefaultValueInterior = new TypedValue(defaultValue);
        return this;
    }

    public Parameter setDefaultValueInterior(double defaultValueInterior) {
        if (dataType != DataType.DOUBLE) {
            throw new RuntimeException("Invalid type of range");
        }
        if (defaultValueInterior < mMinValue.doubleReValue || defaultValueInterior > mMaxValue.doubleReValue) {
            throw new RuntimeException("Default value out of range");
        }
        mDefaultValueInterior = new TypedValue(defaultValueInterior);
        return this;
    }

    /**
     * Requires min < max with both inside the full range.
     */
    public Parameter setRandomRange(int min, int max) {
        if (dataType != DataType.INT) {
            throw new RuntimeException("Invalid type of range");
        }
        if (min < mMinValue.intValue || min >= max || max > mMaxValue.intValue) {
            throw new RuntimeException("Invalid random range");
        }
        mLowRandomRange = new TypedValue(min);
        mHighRandomRange = new TypedValue(max);
        return this;
    }

    public Parameter setRandomRange(double min, double max) {
        if (dataType != DataType.DOUBLE) {
            throw new RuntimeException("Invalid type of range");
        }
        if (min < mMinValue.doubleReValue || min >= max || max > mMaxValue.doubleReValue) {
            throw new RuntimeException("Invalid random range");
        }
        mLowRandomRange = new TypedValue(min);
        mHighRandomRange = new TypedValue(max);
        return this;
    }

    public TypedValue getRandomValue(Random random) {
        if (mLowRandomRange == null) {
            return new TypedValue(mDefaultValue);
        }
        if (dataType == DataType.INT) {
            // nextInt's bound is exclusive, so the result lies in [low, high - 1]; for example, a
            // range of 2..5 yields 2, 3 or 4. The DOUBLE branch likewise yields values in [low,
            // high).
            return new TypedValue(mLowRandomRange.intValue + random.nextInt(mHighRandomRange.intValue - mLowRandomRange.intValue));
        } else {
            return new TypedValue(mLowRandomRange.doubleReValue + random.nextDouble() * (mHighRandomRange.doubleReValue - mLowRandomRange.doubleReValue));
        }
    }

    /**
     * Precision may only be set on DOUBLE parameters.
     */
    public Parameter setPrecision(int precision) {
        if (dataType != DataType.DOUBLE) {
            throw new RuntimeException("Illegal Parameter.setPrecision call");
        }
        this.precision = precision;
        return this;
    }

    public Parameter setScaleType(ScrollBar.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public Parameter setThumbnailDefault(int thumbnailDefault) {
        if (dataType != DataType.INT) {
            throw new RuntimeException("Invalid type of thumbnail default");
        }
        this.thumbnailDefault = new TypedValue(thumbnailDefault);
        return this;
    }

    public Parameter setThumbnailDefault(double thumbnailDefault) {
        if (dataType != DataType.DOUBLE) {
            throw new RuntimeException("Invalid type of thumbnail default");
        }
        this.thumbnailDefault = new TypedValue(thumbnailDefault);
        return this;
    }

    public Parameter setIterationLimitDependency() {
        mIterationLimitDependency = true;
        return this;
    }

    /**
     * Returns the description with its first character upper-cased, for example "zoom level"
     * becomes "Zoom level"; it falls back to the name when the description is empty.
     */
    public String getLabel() {
        if (description.length() == 0) {
            return name;
        }
        return description.substring(0, 1).toUpperCase() + description.substring(1);
    }

    public TypedValue getMinValue() {
        return mMinValue;
    }

    /**
     * For an INT parameter with the iteration-limit dependency, a max above
     * Settings.iterationLimit is reported as a new TypedValue holding the limit, e.g. max 1000
     * with limit 500 gives 500. In every other case the stored object itself is returned. The
     * minimum is never capped.
     */
    public TypedValue getMaxValue() {
        if (dataType == DataType.INT && mIterationLimitDependency) {
            if (mMaxValue.intValue > Settings.iterationLimit) {
                return new TypedValue(Settings.iterationLimit);
            }
        }
        return mMaxValue;
    }

    public TypedValue getDefaultValue() {
        if (dataType == DataType.INT && mIterationLimitDependency) {
            if (mDefaultValue.intValue > Settings.iterationLimit) {
                return new TypedValue(Settings.iterationLimit);
            }
        }
        return mDefaultValue;
    }

    public TypedValue getDefaultValueInterior() {
        if (dataType == DataType.INT && mIterationLimitDependency) {
            if (mDefaultValueInterior.intValue > Settings.iterationLimit) {
                return new TypedValue(Settings.iterationLimit);
            }
        }
        return mDefaultValueInterior;
    }

    /**
     * Clamps the given value in place against the stored bounds, not the capped value from
     * getMaxValue; for example, 15 in an INT range [0, 10] becomes 10. Throws if the value's type
     * differs.
     */
    public void fitValueToRange(TypedValue value) {
        if (value.dataType != dataType) {
            throw new RuntimeException("Type mismatch");
        }
        switch (dataType) {
            case INT:
                if (value.intValue < mMinValue.intValue) {
                    value.intValue = mMinValue.intValue;
                } else if (value.intValue > mMaxValue.intValue) {
                    value.intValue = mMaxValue.intValue;
                }
                break;
            case DOUBLE:
                if (value.doubleReValue < mMinValue.doubleReValue) {
                    value.doubleReValue = mMinValue.doubleReValue;
                } else if (value.doubleReValue > mMaxValue.doubleReValue) {
                    value.doubleReValue = mMaxValue.doubleReValue;
                }
                break;
        }
    }

    /**
     * Unlike fitValueToRange, an out-of-range decoded value is replaced by the stored default
     * instead of being clamped: with range [0, 10] and default 3, a decoded 12 becomes 3.
     */
    public TypedValue unpackValue(String serializedValue) {
        TypedValue result;
        switch (dataType) {
            case INT:
                result = new TypedValue(LongDouble.unpackInt(serializedValue));
                if (result.intValue < mMinValue.intValue || result.intValue > mMaxValue.intValue) {
                    result.intValue = mDefaultValue.intValue;
                }
                break;
            case DOUBLE:
                result = new TypedValue(LongDouble.unpackDouble(serializedValue));
                if (result.doubleReValue < mMinValue.doubleReValue || result.doubleReValue > mMaxValue.doubleReValue) {
                    result.doubleReValue = mDefaultValue.doubleReValue;
                }
                break;
            default:
                throw new RuntimeException("Parameter.unpackValue - unexpected COMPLEX");
        }
        return result;
    }

    @Override
    public String toString() {
        // Produces output such as "n (count) : int [0, 10]"; the parenthesised part is left out
        // when the description is null or empty.
        String s = description;
        if (s == null || s.equals("")) {
            s = "";
        } else {
            s = String.format(" (%s)", description);
        }
        switch (dataType) {
            case INT:
                return String.format(Locale.US, "%s%s : int [%d, %d]", name, s, mMinValue.intValue, mMaxValue.intValue);
            case DOUBLE:
                return String.format(Locale.US, "%s%s : double [%s, %s]", name, s, mMinValue.doubleReValue, mMaxValue.doubleReValue);
            default:
                return "<unknown>";
        }
    }

    /**
     * Serialize the parameter list
     */
    public static String serializeParameters(LinkedList<Parameter> parameters) {
        StringBuilder sb = new StringBuilder();
        for (Parameter p : parameters) {
            // Every record, the last one included, ends with '|'. String.split drops trailing
            // empty strings, so deserialization sees no empty final record.
            sb.append(p.serialize()).append("|");
        }
        return sb.toString();
    }

    /**
     * Deserialize the parameter list
     * @param serialized as created by serializeParameters()
     * @return the parameters, or an empty list if the input cannot be parsed
     */
    public static LinkedList<Parameter> deserializeParameters(String serialized) {
        String [] parameterSerializations;
        LinkedList<Parameter> parameters;
        try {
            // Any exception discards the whole list. For example, an empty input splits to one
            // empty string, the constructor fails indexing fields[1], and an empty list is
            // returned.
            parameterSerializations = serialized.split("\\|");
            parameters = new LinkedList<>();
            for (String s : parameterSerializations) {
                parameters.add(new Parameter(s));
            }
            return parameters;
        } catch (Exception e) {
            return new LinkedList<>();
        }
    }

    private String serialize() {
        StringBuilder sb = new StringBuilder();
        // Fields are written without escaping, so name and description must contain neither '#'
        // nor '|' or the field positions shift on reading. Locale.US keeps %d in ASCII digits, and
        // %s on a Double gives text that Double.parseDouble reads back.
        sb.append(name).append("#").append(description).append("#").append(dataType.toString()).append("#").append(scaleType.toString()).append("#");
        switch (dataType) {
            case INT:
                sb.append(String.format(Locale.US, "%d#%d#%d", mMinValue.intValue, mMaxValue.intValue, mDefaultValue.intValue));
                break;
            case DOUBLE:
                sb.append(String.format(Locale.US, "%s#%s#%s", mMinValue.doubleReValue, mMaxValue.doubleReValue, mDefaultValue.doubleReValue));
                break;
        }
        return sb.toString();
    }

    /**
     * Compares name and type exactly and then range containment only; defaults, scale type and
     * precision are ignored. Example: this [0, 10] against other [2, 5] is true, while the reverse
     * is false.
     */
    private boolean isEquivalentTo(Parameter other) {
        if (!this.name.equals(other.name) || this.dataType != other.dataType) {
            return false;
        }
        if (this.dataType == DataType.INT) {
            return this.mMinValue.intValue <= other.mMinValue.intValue &&
                    this.mMaxValue.intValue >= other.mMaxValue.intValue;
        } else if (this.dataType == DataType.DOUBLE) {
            return this.mMinValue.doubleReValue <= other.mMinValue.doubleReValue &&
                    this.mMaxValue.doubleReValue >= other.mMaxValue.doubleReValue;
        } else {
            return false;
        }
    }

    /**
     * Test parameter list equivalence
     * @param a param list A (this)
     * @param b param list B (other)
     * @return true if A and B have the same lengths, types, names and order and the range
     * of each parameter of A contains the range of the corresponding parameter in B.
     * Notice that it is not a symmetric relationship
     */
    public static boolean areParameterListsEquivalent(List<Parameter> a, List<Parameter> b) {
        if (a.size() != b.size()) {
            return false;
        }
        // Parameters are paired by position, so the same parameters in a different order do not
        // match.
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).isEquivalentTo(b.get(i))) {
                return false;
            }
        }
        return true;
    }
}
