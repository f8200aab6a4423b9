/*
 * Holds parameter values keyed by name, each a TypedValue, and reconciles them against a list of
 * Parameter definitions that supplies names, data types, defaults, ranges and packing rules.
 * Values enter through setValue, the default builders, unpack or randomizeValues. They leave
 * through getValue, getValues or pack. setValue and getValue each go through new TypedValue
 * instances, so callers never hold the objects stored in the map.
 */
package pl.y0.mandelbrotbrowser.location.param;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;
import java.util.Vector;

import pl.y0.mandelbrotbrowser.compute.LongDouble;
import pl.y0.mandelbrotbrowser.location.AreaType;
import pl.y0.mandelbrotbrowser.mblan.TypedValue;
import pl.y0.mandelbrotbrowser.tools.ScrollBarConfig;

// a set of parameter <name, value> pairs
public class ParamValues {
    private HashMap<String, TypedValue> mValues;

    public ParamValues() {
        mValues = new HashMap<String, TypedValue>();
    }

    // construct params struct as a copy from another Params instance
    public ParamValues(ParamValues other) {
        mValues = new HashMap<String, TypedValue>();
        // The new map refers to the same TypedValue objects as the other map, which is harmless
        // because setValue and getValue never hand those stored objects out.
        mValues.putAll(other.mValues);
    }

    // construct default parameter values according to a supplied list of Parameter
    public static ParamValues createDefaults(LinkedList<Parameter> customParams) {
        return createDefaults(customParams, AreaType.NONE);
    }

    // as above, but take area type into account: interior uses interior defaults
    public static ParamValues createDefaults(LinkedList<Parameter> customParams, AreaType areaType) {
        ParamValues ret = new ParamValues();
        for (Parameter param : customParams) {
            // Only AreaType.INTERIOR selects the interior default; NONE and any other area type
            // use the regular default.
            TypedValue typedValue = (areaType == AreaType.INTERIOR)
                    ? param.getDefaultValueInterior()
                    : param.getDefaultValue();
            ret.setValue(param.name, typedValue);
        }
        return ret;
    }

    public void setValue(String name, TypedValue typedValue) {
        mValues.put(name, new TypedValue(typedValue));
    }

    public TypedValue getValue(String name) {
        if (mValues.containsKey(name)) {
            return new TypedValue(mValues.get(name));
        }
        return null;
    }

    // validate and return a list of TypedValue based on supplied parameters list
    public Vector<TypedValue> getValues(LinkedList<Parameter> customParams) {
        Vector<TypedValue> values = new Vector<TypedValue>();
        for (Parameter param: customParams) {
            TypedValue value = getValue(param.name);
            // A value whose data type no longer matches its definition is treated as missing. The
            // result follows the order of customParams, and found values are not fitted to their
            // ranges here.
            if (value == null || value.dataType != param.dataType) {
                value = param.getDefaultValue();
            }
            values.add(value);
        }
        return values;
    }

    // replaces missing or mistyped params with defaults and fits the rest to their ranges
    public void validateValues(LinkedList<Parameter> customParams) {
        // Building a fresh map drops every stored name that is absent from customParams.
        HashMap<String, TypedValue> newValues = new HashMap<String, TypedValue>();
        for (Parameter param: customParams) {
            TypedValue value = getValue(param.name);
            if (value == null || value.dataType != param.dataType) {
                value = param.getDefaultValue();
                newValues.put(param.name, value);
            } else {
                // The range fit works on the new TypedValue returned by getValue, so only the
                // value put into newValues is changed.
                param.fitValueToRange(value);
                newValues.put(param.name, value);
            }
        }
        mValues = newValues;
    }

    /**
     * Only names in customParams are compared, and a name missing from both sides counts as equal.
     */
    public boolean equals(ParamValues other, LinkedList<Parameter> customParams) {
        for (Parameter param: customParams) {
            TypedValue value = getValue(param.name);
            TypedValue otherValue = other.getValue(param.name);
            if (value != null && otherValue != null && !value.equals(otherValue)) {
                return false;
            }
            if ((value == null) != (otherValue == null)) {
                return false;
            }
        }
        return true;
    }

    // only parameters from the passed list are packed
    public String pack(LinkedList<Parameter> customParams) {
        // For a non-empty list each parameter adds ".name.value", so parameters "a" and "b" give
        // ".a.<packed a>.b.<packed b>".
        if (customParams.size() == 0) return "";     // do not pack anything if original parameters had size 0

        StringBuilder ret = new StringBuilder();
        for (Parameter param : customParams) {
            TypedValue value = getValue(param.name);
            // A missing value is packed as the parameter's default, so the output always has one
            // pair per listed parameter.
            if (value == null) value = param.getDefaultValue();
            ret.append(".");
            ret.append(param.name);
            ret.append(".");
            switch (param.dataType) {
                case DOUBLE: {
                    if (param.precision != ScrollBarConfig.PRECISION_UNDEFINED) {
                        ret.append(LongDouble.packDoubleWithPrecision(value.doubleReValue, param.precision));
                    } else {
                        ret.append(LongDouble.packDouble(value.doubleReValue));
                    }
                    break;
                }
                case INT:
                    ret.append(LongDouble.packInt(value.intValue));
                    break;
            }
        }
        return ret.toString();
    }

    public void unpack(LinkedList<Parameter> customParams, String packed) {
        unpack(customParams, packed, null);
    }

    public void unpack(LinkedList<Parameter> customParams, String packed, HashMap<String, TypedValue> defaultValues) {
        HashMap<String, String> packedValues = new HashMap<String, String>();
        if (packed != null) {
            // The leading dot written by pack is removed, so ".a.1.b.2" becomes "a.1.b.2", which
            // splits into [a, 1, b, 2] and maps a to 1 and b to 2.
            if (packed.startsWith(".")) {
                packed = packed.substring(1);
            }
            // do not unpack packed parameters if no "." noted
            if (packed.contains(".")) {
                String[] parts = packed.split("\\.");
                // Names and values are paired by position, so a dot inside any name or value would
                // shift the pairs or make the count odd.
                if (parts.length % 2 == 1) {
                    throw new RuntimeException("Unexpected odd packed parameters list length.");
                }
                for (int i = 0; i < parts.length; i += 2) {
                    packedValues.put(parts[i], parts[i + 1]);
                }
            }
        }

        // The previous values are discarded; only names in customParams are stored, and packed
        // names that match no parameter are ignored.
        mValues = new HashMap<String, TypedValue>();
        for (Parameter param : customParams) {
            if (packedValues.containsKey(param.name)) {
                mValues.put(param.name, param.unpackValue(packedValues.get(param.name)));
            } else {
                // no packed value available: if default values given, use them, else use param default
                if (defaultValues != null && defaultValues.containsKey(param.name)) {
                    // The value from defaultValues is stored as the same object rather than
                    // through setValue.
                    mValues.put(param.name, defaultValues.get(param.name));
                } else {
                    mValues.put(param.name, param.getDefaultValue());
                }
            }
        }
    }


    // split string "name1.value1.name2.value2" into array ["name1", "value1.name2.value2"]
    public static String[] splitParamStr(String paramStr) {
        // Only the first dot splits, so "x.1.y.2" gives ["x", "1.y.2"], and "x" gives ["x", null].
        int dotIndex = paramStr.indexOf(".");
        String[] ret = new String[2];
        if (dotIndex >= 0) {
            ret[0] = paramStr.substring(0, dotIndex);
            ret[1] = paramStr.substring(dotIndex + 1);
        } else {
            ret[0] = paramStr;
            ret[1] = null;
        }
        return ret;
    }


    public String toString() {
        if (mValues.size() == 0) return "";

        StringBuilder ret = new StringBuilder();
        ret.append("(");
        // The order of the pairs follows HashMap iteration, so it can differ between two instances
        // holding the same values.
        for (String name : mValues.keySet()) {
            ret.append(String.format("%s:%s ", name, mValues.get(name)));
        }
        ret.append(")");
        return ret.toString();
    }

    public void randomizeValues(Random random, LinkedList<Parameter> customParams) {
        for (Parameter param : customParams) {
            // Names not in customParams keep their current values.
            setValue(param.name, param.getRandomValue(random));
        }
    }
}
