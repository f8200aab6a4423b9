/*
 * Android activity that edits the Parameter object a caller has placed in the static field
 * parameter before starting it. onCreate fills text fields and two spinners from that object, and
 * the save button runs save(). save parses and validates every field, shows a dialog and focuses
 * the offending field on the first error, and otherwise writes the values back into the same
 * shared object. It then finishes with RESULT_OK, so the caller reads the result from the static
 * field, not from intent extras.
 */
package pl.y0.mandelbrotbrowser.location.param;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.regex.Pattern;

import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.mblan.DataType;
import pl.y0.mandelbrotbrowser.mblan.Environment;
import pl.y0.mandelbrotbrowser.mblan.Variable;
import pl.y0.mandelbrotbrowser.tools.AndroidBug5479Workaround;
import pl.y0.mandelbrotbrowser.tools.ScrollBar;
import pl.y0.mandelbrotbrowser.tools.UiTools;

public class ParameterEditor extends AndroidBug5479Workaround {

    /**
     * Shared between the caller and this activity; it must be non-null before onCreate runs.
     */
    public static Parameter parameter;

    EditText mNameEditText, mDescriptionEditText, mMinValueEditText, mMaxValueEditText, mDefaultValueEditText;
    Spinner mTypeSpinner, mScaleSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the inherited flag mAffinityFinishedOnCreate is set, the layout is never built and
        // no field here is initialized.
        if (mAffinityFinishedOnCreate) {
            return;
        }
        setContentView(R.layout.parameter);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mNameEditText = findViewById(R.id.nameEditText);
        mNameEditText.requestFocus();
        mDescriptionEditText = findViewById(R.id.descriptionEditText);
        InputFilter [] filterArray = new InputFilter[1];
        // The name is limited to 8 characters and the description to 20; each EditText gets its
        // own filter array.
        filterArray[0] = new InputFilter.LengthFilter(8);
        mNameEditText.setFilters(filterArray);
        filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(20);
        mDescriptionEditText.setFilters(filterArray);
        mMinValueEditText = findViewById(R.id.minValueEditText);
        mMaxValueEditText = findViewById(R.id.maxValueEditText);
        mDefaultValueEditText = findViewById(R.id.defValueEditText);
        mNameEditText.setText(parameter.name);
        mDescriptionEditText.setText(parameter.description);
        switch (parameter.dataType) {
            case INT:
                mMinValueEditText.setText(Integer.toString(parameter.getMinValue().intValue));
                // getMaxValue and getDefaultValue may return iteration-limit-capped values, so the
                // fields can show the cap, and saving then stores it as the real range.
                mMaxValueEditText.setText(Integer.toString(parameter.getMaxValue().intValue));
                mDefaultValueEditText.setText(Integer.toString(parameter.getDefaultValue().intValue));
                break;
            case DOUBLE:
                // The constructor's DOUBLE default range 0..2 with default 1 is shown as "0", "2",
                // "1" instead of "0.0", "2.0", "1.0".
                if (parameter.getMinValue().doubleReValue == 0 && parameter.getMaxValue().doubleReValue == 2.0 && parameter.getDefaultValue().doubleReValue == 1.0) {
                    mMinValueEditText.setText("0");
                    mMaxValueEditText.setText("2");
                    mDefaultValueEditText.setText("1");
                } else {
                    mMinValueEditText.setText(Double.toString(parameter.getMinValue().doubleReValue));
                    mMaxValueEditText.setText(Double.toString(parameter.getMaxValue().doubleReValue));
                    mDefaultValueEditText.setText(Double.toString(parameter.getDefaultValue().doubleReValue));
                }
                break;
        }
        // Selection uses the enum ordinals, while save maps position 0 to INT or LINEAR and any
        // other position to DOUBLE or LOGARITHMIC_10; the two agree only while INT and LINEAR are
        // ordinal 0.
        mTypeSpinner = UiTools.createDropDownSpinner(this, R.id.typeSpinner, "INT;DOUBLE");
        mTypeSpinner.setSelection(parameter.dataType.ordinal());
        mScaleSpinner = UiTools.createDropDownSpinner(this, R.id.scaleSpinner, "LINEAR;LOGARITHMIC");
        mScaleSpinner.setSelection(parameter.scaleType.ordinal());
        Button saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(v -> save());
    }

    private void save() {
        DataType dataType = mTypeSpinner.getSelectedItemPosition() == 0 ? DataType.INT : DataType.DOUBLE;
        ScrollBar.ScaleType scaleType = mScaleSpinner.getSelectedItemPosition() == 0 ? ScrollBar.ScaleType.LINEAR : ScrollBar.ScaleType.LOGARITHMIC_10;
        // Only the variables for the selected type get parsed values; the others stay zero and are
        // never used.
        int minInt = 0, maxInt = 0, defaultInt = 0;
        double minDouble = 0, maxDouble = 0, defaultDouble = 0;

        switch (dataType) {
            case INT:
                try {
                    minInt = Integer.parseInt(mMinValueEditText.getText().toString());
                } catch (Exception e) {
                    UiTools.showDialogMessage(this, "Invalid min value - integer number expected");
                    mMinValueEditText.requestFocus();
                    return;
                }
                try {
                    maxInt = Integer.parseInt(mMaxValueEditText.getText().toString());
                } catch (Exception e) {
                    UiTools.showDialogMessage(this, "Invalid max value - integer number expected");
                    mMaxValueEditText.requestFocus();
                    return;
                }
                try {
                    defaultInt = Integer.parseInt(mDefaultValueEditText.getText().toString());
                } catch (Exception e) {
                    UiTools.showDialogMessage(this, "Invalid default value - integer number expected");
                    mDefaultValueEditText.requestFocus();
                    return;
                }
                break;
            case DOUBLE:
                try {
                    minDouble = Double.parseDouble(mMinValueEditText.getText().toString());
                    // Double.parseDouble accepts text such as "NaN" or "Infinity"; throwing here
                    // sends those to the same error dialog as unparseable input.
                    if (Double.isInfinite(minDouble) || Double.isNaN(minDouble)) {
                        throw new Exception("");
                    }
                } catch (Exception e) {
                    UiTools.showDialogMessage(this, "Invalid min value - floating point number expected");
                    mMinValueEditText.requestFocus();
                    return;
                }
                try {
                    maxDouble = Double.parseDouble(mMaxValueEditText.getText().toString());
                    if (Double.isInfinite(maxDouble) || Double.isNaN(maxDouble)) {
                        throw new Exception("");
                    }
                } catch (Exception e) {
                    UiTools.showDialogMessage(this, "Invalid max value - floating point number expected");
                    mMaxValueEditText.requestFocus();
                    return;
                }
                try {
                    defaultDouble = Double.parseDouble(mDefaultValueEditText.getText().toString());
                    if (Double.isInfinite(defaultDouble) || Double.isNaN(defaultDouble)) {
                        throw new Exception("");
                    }
                } catch (Exception e) {
                    UiTools.showDialogMessage(this, "Invalid default value - floating point number expected");
                    mDefaultValueEditText.requestFocus();
                    return;
                }
                break;
        }
        // && binds tighter than ||, so each type is checked with its own variables; min must be
        // strictly below max, which also rules out equal bounds.
        if (dataType == DataType.INT && minInt >= maxInt || dataType == DataType.DOUBLE && minDouble >= maxDouble) {
            UiTools.showDialogMessage(this, "Min value must be lower than max value");
            return;
        }
        if (dataType == DataType.INT && (defaultInt < minInt || defaultInt > maxInt) || dataType == DataType.DOUBLE && (defaultDouble < minDouble || defaultDouble > maxDouble)) {
            UiTools.showDialogMessage(this, "Default value must be in min..max value range");
            return;
        }
        // A logarithmic scale allows an INT min of 0 but requires a DOUBLE min above 0, the same
        // limit the Parameter string constructor enforces when reading a stored record.
        if (scaleType == ScrollBar.ScaleType.LOGARITHMIC_10) {
            if (dataType == DataType.INT && minInt < 0) {
                UiTools.showDialogMessage(this, "Min INT value must not be less than 0 for LOGARITHMIC scale");
                return;
            }
            if (dataType == DataType.DOUBLE && minDouble <= 0) {
                UiTools.showDialogMessage(this, "Min DOUBLE value must be greater than 0 for LOGARITHMIC scale");
                return;
            }
        }
        String id = mNameEditText.getText().toString().trim();
        if (id.equals("")) {
            UiTools.showDialogMessage(this, "Please enter the parameter name");
            mNameEditText.requestFocus();
            return;
        }
        // The trimmed name must match Variable.ID_PATTERN and then pass
        // Environment.checkParameterId, which returns an error message or null.
        if (!Pattern.compile(Variable.ID_PATTERN).matcher(id).matches()) {
            UiTools.showDialogMessage(this,
                    "Invalid name - variable id expected (letters and digits only, letter last)");
            mNameEditText.requestFocus();
            return;
        }
        String err = Environment.checkParameterId(id);
        if (err != null) {
            UiTools.showDialogMessage(this, err);
            mNameEditText.requestFocus();
            return;
        }
        String description = mDescriptionEditText.getText().toString().trim();
        // '#' and '|' separate fields and records in Parameter's serialization, so they must not
        // appear in the description.
        if (description.contains("#") || description.contains("|")) {
            UiTools.showDialogMessage(this, "Description cannot contain # or | characters.");
            mDescriptionEditText.requestFocus();
            return;
        }

        // Writes happen only after every check has passed, so a failed save leaves the parameter
        // untouched. dataType has to be assigned before setRange, whose type check would otherwise
        // throw when the type was switched; precision, thumbnailDefault and the random range are
        // left as they were.
        ParameterEditor.parameter.dataType = dataType;
        ParameterEditor.parameter.scaleType = scaleType;
        ParameterEditor.parameter.name = id;
        ParameterEditor.parameter.description = mDescriptionEditText.getText().toString().trim();
        switch (dataType) {
            case INT:
                ParameterEditor.parameter.setRange(minInt, maxInt, defaultInt);
                break;
            case DOUBLE:
                ParameterEditor.parameter.setRange(minDouble, maxDouble, defaultDouble);
                break;
        }
        // The launching intent is returned unchanged; the edits travel only through the static
        // parameter object.
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
