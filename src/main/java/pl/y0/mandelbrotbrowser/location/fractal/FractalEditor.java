/*
 * An Android activity that creates, clones, edits or shows read-only a fractal definition, either
 * in simple form (seed and formula) or in advanced form (init, iteration and finalize code with
 * escape and smooth types). onCreate works out which of these cases applies and builds a working
 * Fractal in the static mFractal. When an existing custom fractal is edited, the original is kept
 * in the static mEditedFractal. initControls fills the widgets from mFractal and getData copies
 * them back. saveFractal validates and compiles the working copy, and doSaveFractal either copies
 * its fields into the original or adds it as a new fractal, then finishes with the fractal id. The
 * static fields outlive a system re-creation of the activity and finish clears them, so onCreate
 * treats any session that starts while mFractal is still set as a re-creation.
 */
package pl.y0.mandelbrotbrowser.location.fractal;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.browser.Browser;
import pl.y0.mandelbrotbrowser.location.LocationManager;
import pl.y0.mandelbrotbrowser.location.param.ParametersListView;
import pl.y0.mandelbrotbrowser.mblan.MbLanSyntaxErrorException;
import pl.y0.mandelbrotbrowser.tools.AndroidBug5479Workaround;
import pl.y0.mandelbrotbrowser.tools.DialogBuilder;
import pl.y0.mandelbrotbrowser.tools.UiTools;

/**
 * If the superclass onCreate sets mAffinityFinishedOnCreate, this activity skips all of its own
 * setup.
 */
public class FractalEditor extends AndroidBug5479Workaround {

    /**
     * Intent extra keys. FRACTAL_ID_KEY is read in onCreate and is also written back into the
     * result intent with the id of the saved fractal.
     */
    static final String FRACTAL_ID_KEY = "FRACTAL_ID";
    /**
     * A boolean extra that is read only for a new fractal; true or missing means a simple
     * definition.
     */
    static final String SIMPLE_KEY = "DEFINITION_TYPE";
    /**
     * Read only when a fractal id is also passed; it makes the editor copy that fractal under a
     * new id instead of editing it.
     */
    static final String CLONE_KEY = "CLONE";
    static final String CLONE_AS_ADVANCED_KEY = "CLONE_AS_ADVANCED";

    /**
     * True when a non-custom fractal is shown; it disables all inputs, makes isChanged return
     * false and turns Save into a plain close.
     */
    private boolean mPreview = false;
    private int mFractalId;
    /**
     * The working copy that the widgets read from and write to. It is static so that a re-created
     * instance can pick it up again.
     */
    private static Fractal mFractal;
    /**
     * The stored custom fractal that a save overwrites. It is null for a clone or a preview, which
     * makes doSaveFractal add mFractal as a new fractal instead.
     */
    private static Fractal mEditedFractal;
    /**
     * Selects the layout and the widget set; widgets that belong only to the other type stay null.
     */
    private Fractal.DefinitionType mDefinitionType;
    private ScrollView mScrollView;
    private EditText mNameEditText;
    private EditText mZ0EditText;
    private EditText mExpressionEditText;
    private ParametersListView mParametersListView;
    private Spinner mEscapeTypeSpinner;
    private Spinner mSmoothTypeSpinner;
    private EditText mInitCodeEditText;
    private EditText mIterCodeEditText;
    private EditText mFinalizeCodeEditText;
    private TextView mInitLabel;
    private TextView mLoopLabel;
    private TextView mLoopIterLabel;
    private TextView mLoopEndLabel;
    private TextView mSmoothCodeLabel;
    private TextView mFinalizeLabel;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass already finished this activity, so no state or UI is set up.
        if (mAffinityFinishedOnCreate) {
            return;
        }
        if (mFractal != null) { // current class instance destroyed by system and re-created
            // (mFractal field is static and should have a value)
            mFractalId = mFractal.fractalId;
            mDefinitionType = mFractal.definitionType;
            // Every branch below that leaves the type non-custom is the preview branch, so a
            // re-created instance can recover mPreview from the fractal type.
            mPreview = (mFractal.type != Fractal.Type.CUSTOM); // only a preview holds a non-custom fractal

        } else {
            // -1 marks a missing extra, meaning a brand-new fractal.
            mFractalId = getIntent().getIntExtra(FRACTAL_ID_KEY, -1);
            if (mFractalId == -1)  {
                // new fractal: no fractalId in intent
                mDefinitionType = getIntent().getBooleanExtra(SIMPLE_KEY, true) ?
                        Fractal.DefinitionType.SIMPLE : Fractal.DefinitionType.ADVANCED;
                // The default name is based on the id: for example, an id of 1005 gives "fractal
                // 6".
                mFractalId = FractalManager.getNextCustomFractalId();
                mFractal = new Fractal(Fractal.Type.CUSTOM,
                        mDefinitionType,
                        mFractalId,
                        String.format(Locale.US, "fractal %d", (mFractalId - 1000 + 1)),
                        "");
                mFractal.escapeType = Fractal.EscapeType.DIVERGENCE;
                if (mFractal.definitionType == Fractal.DefinitionType.SIMPLE) {
                    mFractal.z0Expression = "0";
                    mFractal.fractalExpression = "z2 + c";
                } else {
                    mFractal.smoothType = Fractal.SmoothType.BUILTIN;
                    mFractal.initSourceCode = "";
                    mFractal.iterationSourceCode = "z = z2 + c;";
                    mFractal.finalizeSourceCode = "";
                }

                // An untouched copy of the defaults gives isChanged a baseline, so leaving without
                // edits asks no question. On save, the edited fields are copied into this object
                // and it is added through the overwrite branch of doSaveFractal.
                mEditedFractal = new Fractal(mFractal);

            } else {
                // existing fractal: fractalId passed in intent
                if (getIntent().getBooleanExtra(CLONE_KEY, false) == true) {
                    // clone existing fractal
                    Fractal sourceFractal = FractalManager.getFractalById(mFractalId);
                    // The clone gets a fresh id, so saving adds a fractal rather than replacing
                    // the source.
                    mFractalId = FractalManager.getNextCustomFractalId(); // create new fractal (added after pressing "Save")
                    if (getIntent().getBooleanExtra(CLONE_AS_ADVANCED_KEY, false) == true) {
                        mDefinitionType = Fractal.DefinitionType.ADVANCED; // make "advanced" version of the fractal
                    } else {
                        mDefinitionType = sourceFractal.definitionType; // stay with definition type of source
                    }
                    mFractal = new Fractal(Fractal.Type.CUSTOM, mDefinitionType, mFractalId, FractalManager.cloneName(sourceFractal.name), "");
                    mFractal.copyDefinition(sourceFractal);
                    // With no original, isChanged always reports a change and doSaveFractal adds
                    // mFractal.
                    mEditedFractal = null; // forces adding a new custom fractal on save
                } else {
                    // edit existing fractal
                    Fractal sourceFractal = FractalManager.getFractalById(mFractalId);
                    // Only custom fractals are edited through a copy, so Cancel leaves the stored
                    // one untouched until doSaveFractal copies fields back.
                    if (sourceFractal.type == Fractal.Type.CUSTOM) {
                        // custom fractal: make work copy, save it after pressing "Save"
                        mEditedFractal = sourceFractal;
                        mFractal = new Fractal(mEditedFractal);
                    } else {
                        // non-custom fractal: preview only, not saved
                        mEditedFractal = null;
                        // The stored non-custom fractal itself is shown; mPreview stops getData
                        // and saving from ever being reached through Save.
                        mFractal = sourceFractal;
                        mPreview = true;
                    }
                    // Set after the branch because both the custom and the preview paths take the
                    // type from the source fractal.
                    mDefinitionType = mFractal.definitionType;
                }
            }
        }

        // init UI
        setContentView((mDefinitionType == Fractal.DefinitionType.SIMPLE) ? R.layout.fractal_editor_simple : R.layout.fractal_editor_adv);
        // The keyboard is hidden at startup even though the name field requests focus just below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  // do not show keyboard at startup

        mScrollView = findViewById(R.id.scrollView);
        mNameEditText = findViewById(R.id.nameEditText);
        InputFilter[] filterArray = new InputFilter[1];
        // Names are capped at 40 characters as they are typed.
        filterArray[0] = new InputFilter.LengthFilter(40);
        mNameEditText.setFilters(filterArray);

        mNameEditText.requestFocus();
        if (mDefinitionType == Fractal.DefinitionType.SIMPLE) {
            mZ0EditText = findViewById(R.id.z0EditText);
            mExpressionEditText = findViewById(R.id.iterationEditText);
        } else {
            mInitLabel = findViewById(R.id.initLabel);
            mLoopLabel = findViewById(R.id.loop1);
            mLoopIterLabel = findViewById(R.id.loop2);
            mLoopEndLabel = findViewById(R.id.loop3);
            mInitCodeEditText = findViewById(R.id.initEditText);
            mIterCodeEditText = findViewById(R.id.iterationEditText);
            mFinalizeCodeEditText = findViewById(R.id.finalizeEditText);
            mFinalizeLabel = findViewById(R.id.finalizeLabel);
            mSmoothCodeLabel = findViewById(R.id.smoothCodeLabel);

            // The item order must match the SmoothType ordinals, because the selection is set from
            // ordinal() and read back through fromOrdinal(position).
            mSmoothTypeSpinner = UiTools.createDropDownSpinner(this, R.id.smoothTypeSpinner, "BUILT-IN;CUSTOM");
            mSmoothTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Reads every widget, not only the spinner, so mFractal holds the new smooth
                    // type before the labels are rebuilt.
                    getData(); // smooth type - takes effect immediately and affects comment labels
                    setSmoothLabels(mFractal.smoothType, mFractal.escapeType);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
        }

        // The item order must match the EscapeType ordinals. The simple list leaves out CUSTOM, so
        // that escape type cannot be chosen for a simple definition.
        mEscapeTypeSpinner = UiTools.createDropDownSpinner(this, R.id.escapeTypeSpinner,
                (mDefinitionType == Fractal.DefinitionType.SIMPLE) ? "DIVERGENCE;CONVERGENCE" : "DIVERGENCE;CONVERGENCE;CUSTOM");

        // The listener exists only in advanced mode, because the loop labels it updates exist only
        // in that layout.
        if (mDefinitionType == Fractal.DefinitionType.ADVANCED) {

            mEscapeTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    getData(); // escape type - takes effect immediately and affects comment labels
                    // The labels show the loop that is implied around the user's code, and it
                    // differs for each escape type.
                    switch (mFractal.escapeType) {

                        case DIVERGENCE: {
                            mInitLabel.setText("z = 0; bailout = 2e+8; exponent = 2; // defaults");
                            mLoopLabel.setText("n = 0;\nwhile (n < limit && rad2 z < bailout) {");
                            mLoopIterLabel.setText("z[n] = z;");
                            break;
                        }
                        case CONVERGENCE: {
                            mInitLabel.setText("z = 0; bailout = 1e-14; exponent = 2; // defaults");
                            mLoopLabel.setText("n = 0;\n" +
                                    "while (n < limit && (n == 0 || rad2(z - z[n - 1]) / max(1, rad2 z) > bailout)) {");
                            mLoopIterLabel.setText("z[n] = z;");
                            break;
                        }
                        // A custom escape has no built-in exit test, so the hint tells the user
                        // that their iteration code must break out of the loop itself.
                        case CUSTOM: {
                            mInitLabel.setText("z = 0; bailout = 2e+8; exponent = 2; // defaults");
                            mLoopLabel.setText("n = 0;\n" +
                                    "while (n < limit) {");
                            mLoopIterLabel.setText("z[n] = z;\n" +
                                    "// below insert: if(escape condition) break;");
                            break;
                        }
                    }
                    // The smooth labels depend on the escape type too, so they are refreshed after
                    // each escape change.
                    setSmoothLabels(mFractal.smoothType, mFractal.escapeType);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
        }

        Button saveButton = findViewById(R.id.saveButton);
        // Saving runs only for custom fractals. A preview returns RESULT_OK with the unchanged
        // intent, so the caller receives the id it passed in.
        saveButton.setOnClickListener(v -> {
            if (mFractal != null) {
                if (mFractal.type == Fractal.Type.CUSTOM) {
                    saveFractal();
                } else { // preview
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            }
        });

        mParametersListView = findViewById(R.id.parametersListView);
        // The callback scrolls to the bottom through post, so the scroll happens after the list
        // has been laid out again. Parameters are read-only in a preview.
        mParametersListView.init(this,
                mFractal.parameters, () -> mScrollView.post(() -> mScrollView.fullScroll(View.FOCUS_DOWN)),
                mPreview ? true : false); // disable params if preview
        initControls();
    }

    /**
     * Clearing the statics here keeps the next launch from being mistaken for a re-creation in
     * onCreate.
     */
    public void finish() {
        mEditedFractal = null;
        mFractal = null;
        super.finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the parameters list, whose editors start other activities.
        mParametersListView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only called in advanced mode, because the labels it touches exist only in that layout. A
     * CUSTOM escape with BUILTIN smooth has no matching case and leaves the previous text;
     * saveFractal rejects that combination.
     */
    private void setSmoothLabels(Fractal.SmoothType smoothType, Fractal.EscapeType escapeType) {
        mFinalizeLabel.setVisibility((smoothType == Fractal.SmoothType.CUSTOM) ? View.VISIBLE : View.GONE);
        if (smoothType == Fractal.SmoothType.BUILTIN) {
            switch (escapeType) {
                case DIVERGENCE: {
                    mSmoothCodeLabel.setText("R = rad2 z[n - 1];\n" +
                            "smooth = R > 1 ? log(log bailout / log R) / log exponent : 1;\n" +
                            "smooth = max(0, min(1, smooth));");
                    break;
                }
                case CONVERGENCE: {
                    mSmoothCodeLabel.setText("R = rad2(z - z[n - 1]) / max(1, rad2 z);\n" +
                            "prev_R = rad2(z[n - 1] - z[n - 2]) / max(1, rad2(z[n - 1]));\n" +
                            "smooth = (log bailout - log prev_R) / (log R - log prev_R);\n" +
                            "smooth = max(0, min(1, smooth));");
                    break;
                }
            }
        } else if (smoothType == Fractal.SmoothType.CUSTOM) {
            mSmoothCodeLabel.setText("smooth = max(0, min(1, smooth));");
        }
    }

    private void initControls() {
        mNameEditText.setText(mFractal.name);
        // Spinner positions are taken from enum ordinals, which ties the enum order to the item
        // strings above.
        mEscapeTypeSpinner.setSelection(mFractal.escapeType.ordinal());
        if (mDefinitionType == Fractal.DefinitionType.SIMPLE) {
            mZ0EditText.setText(mFractal.z0Expression);
            mExpressionEditText.setText(mFractal.fractalExpression);
        } else {
            mSmoothTypeSpinner.setSelection(mFractal.smoothType.ordinal());
            mInitCodeEditText.setText(mFractal.initSourceCode);
            mIterCodeEditText.setText(mFractal.iterationSourceCode);
            mFinalizeCodeEditText.setText(mFractal.finalizeSourceCode);
            setSmoothLabels(mFractal.smoothType, mFractal.escapeType);
        }
        // A preview shows the values but disables every editable control in the layout that is in
        // use.
        if (mPreview) {
            UiTools.disable(mNameEditText);
            UiTools.disable(mEscapeTypeSpinner);
            if (mDefinitionType == Fractal.DefinitionType.SIMPLE) {
                UiTools.disable(mZ0EditText);
                UiTools.disable(mExpressionEditText);
            } else {
                UiTools.disable(mSmoothTypeSpinner);
                UiTools.disable(mInitCodeEditText);
                UiTools.disable(mIterCodeEditText);
                UiTools.disable(mFinalizeCodeEditText);
            }
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  // do not show keyboard
        }
    }

    private void getData() {
        // Only the name is trimmed; code text is stored exactly as typed, and emptiness is checked
        // in saveFractal using trim().
        mFractal.name = mNameEditText.getText().toString().trim();
        mFractal.escapeType = Fractal.EscapeType.fromOrdinal(mEscapeTypeSpinner.getSelectedItemPosition());
        if (mDefinitionType == Fractal.DefinitionType.SIMPLE) {
            mFractal.z0Expression = mZ0EditText.getText().toString();
            mFractal.fractalExpression = mExpressionEditText.getText().toString();
        } else {
            // Smooth type and code fields exist only in advanced mode, so the simple branch never
            // touches them.
            mFractal.smoothType = Fractal.SmoothType.fromOrdinal(mSmoothTypeSpinner.getSelectedItemPosition());
            mFractal.initSourceCode = mInitCodeEditText.getText().toString();
            mFractal.iterationSourceCode = mIterCodeEditText.getText().toString();
            mFractal.finalizeSourceCode = mFinalizeCodeEditText.getText().toString();
        }
        return;
    }

    private void saveFractal() {

        // getData runs before isChanged so that the comparison uses the current widget text. Each
        // check below that fails shows a message, focuses the offending field and returns without
        // saving.
        getData();
        final boolean changed = isChanged();

        if (mFractal.name.equals("")) {
            UiTools.showDialogMessage(this, "Please enter a name for the fractal.");
            mNameEditText.requestFocus();
            return;
        }
        Fractal customFractalWithSameName = FractalManager.findCustomFractalByName(mFractal.name);
        // A name that matches this fractal's own id is allowed, so an edited fractal can keep its
        // name.
        if ((customFractalWithSameName != null) && (customFractalWithSameName.fractalId != mFractalId)) {
            // allow to overwrite self, but do not allow overwriting other fractals
            UiTools.showDialogMessage(this,
                    String.format("Custom fractal '%s' already exists. Please enter another name.", mFractal.name));
            mNameEditText.requestFocus();
            return;
        }
        if (mFractal.definitionType == Fractal.DefinitionType.SIMPLE) {
            if (mFractal.z0Expression.trim().equals("")) {
                UiTools.showDialogMessage(this, "Invalid definition", "Seed must not be empty.");
                mZ0EditText.requestFocus();
                return;
            }
            if (mFractal.fractalExpression.trim().equals("")) {
                UiTools.showDialogMessage(this, "Invalid definition", "Fractal formula must not be empty.");
                mExpressionEditText.requestFocus();
                return;
            }
        } else { // ADVANCED
            // The built-in smooth formulas need a DIVERGENCE or CONVERGENCE escape, so this
            // combination is refused before compiling.
            if ((mFractal.escapeType == Fractal.EscapeType.CUSTOM) &&
                    (mFractal.smoothType == Fractal.SmoothType.BUILTIN)) {
                UiTools.showDialogMessage(this, "Invalid definition",
                        "BUILT-IN Smooth is not available for CUSTOM Escape. Please use CUSTOM Smooth");
                return;
            }
            if (mFractal.iterationSourceCode.trim().equals("")) {
                UiTools.showDialogMessage(this, "Invalid definition", "Iteration code must not be empty.");
                mIterCodeEditText.requestFocus();
                return;
            }
        }
        // The parameter list shows its own error, so this method only stops here.
        if (! mParametersListView.validate()) {
            return;
        }
        try {
            // A syntax error names the code section it came from, and the handler below moves the
            // cursor to that spot in the matching field.
            mFractal.compile();
        } catch (MbLanSyntaxErrorException e) {
            UiTools.showDialogMessage(this, "Invalid " + e.codeSection.name, e.toString());
            switch(e.codeSection) {
                case FRACTAL:
                    mExpressionEditText.requestFocus();
                    if (e.codeCoordinates != null) {
                        // getMultiLinePosition turns the error coordinates into a character offset
                        // inside the multi-line text.
                        mExpressionEditText.setSelection(e.codeCoordinates.getMultiLinePosition(mFractal.fractalExpression));
                    }
                    break;
                case INIT:
                    mInitCodeEditText.requestFocus();
                    if (e.codeCoordinates != null) {
                        mInitCodeEditText.setSelection(e.codeCoordinates.getMultiLinePosition(mFractal.initSourceCode));
                    }
                    break;
                case ITERATION:
                    mIterCodeEditText.requestFocus();
                    if (e.codeCoordinates != null) {
                        mIterCodeEditText.setSelection(e.codeCoordinates.getMultiLinePosition(mFractal.iterationSourceCode));
                    }
                    break;
                case FINALIZE:
                    mFinalizeCodeEditText.requestFocus();
                    if (e.codeCoordinates != null) {
                        mFinalizeCodeEditText.setSelection(e.codeCoordinates.getMultiLinePosition(mFractal.finalizeSourceCode));
                    }
                    break;
                case Z0:
                    mZ0EditText.requestFocus();
                    if (e.codeCoordinates != null) {
                        // The seed field is a single line, so the 1-based column maps straight to
                        // an index: column 1 gives 0, and max keeps a column of 0 from becoming
                        // -1.
                        mZ0EditText.setSelection(Math.max(0, e.codeCoordinates.beginColumn - 1));
                    }
                    break;

            }
            return;
        }

        // check if this fractal is used by an existing saved location
        String savedLocations = LocationManager.checkCustomFractalUsage(mFractalId);
        // Confirmation is asked only when an existing fractal has changed and
        // checkCustomFractalUsage returned a non-null list of locations that use it; otherwise
        // saving goes ahead at once.
        if ((mEditedFractal != null) && changed && (savedLocations != null)) {
            // ask confirmation
            new DialogBuilder(this, DialogBuilder.Warning.CHANGED_FRACTAL_FAVORITES,
                    String.format("The fractal is used by your favorite locations (%s). Saving changes may affect those locations.\nSave anyway?", savedLocations), true)
                    .setPositiveButton(R.string.button_yes, true, () -> doSaveFractal(changed))
                    .setNegativeButton(R.string.button_no, null)
                    .setCancelable(true)
                    .show();
        } else {
            doSaveFractal(changed);

        }
    }

    /**
     * Runs after validation and a successful compile, either directly or from the confirmation
     * dialog.
     */
    private void doSaveFractal(boolean changed) {

        // save fractal (mFractalId)
        if (mEditedFractal != null) {
            // edited, already existing custom fractal
            mEditedFractal.name = mFractal.name;
            mEditedFractal.escapeType = mFractal.escapeType;
            if (mDefinitionType == Fractal.DefinitionType.SIMPLE) {
                mEditedFractal.z0Expression = mFractal.z0Expression;
                // Bailout and exponent are copied as well, although this screen has no fields for
                // them.
                mEditedFractal.bailoutExpression = mFractal.bailoutExpression;
                mEditedFractal.exponentExpression = mFractal.exponentExpression;
                mEditedFractal.fractalExpression = mFractal.fractalExpression;
            } else {
                mEditedFractal.smoothType = mFractal.smoothType;
                mEditedFractal.iterationSourceCode = mFractal.iterationSourceCode;
                mEditedFractal.initSourceCode = mFractal.initSourceCode;
                mEditedFractal.finalizeSourceCode = mFractal.finalizeSourceCode;
            }
            mEditedFractal.parameters = mFractal.parameters;
            // The program compiled in saveFractal is reused, so the stored fractal needs no new
            // compile.
            mEditedFractal.mProgram = mFractal.mProgram; // copy compiled program

            // overwrite existing fractal
            mEditedFractal.changed = true;
            // The same object, with its unchanged id, is added back, which replaces the stored
            // fractal's definition.
            FractalManager.addCustomFractal(mEditedFractal);
        } else {
            // new custom fractal
            FractalManager.addCustomFractal(mFractal);
        }
        // Views saved for the old definition are removed from the default locations and the
        // browser stacks, so they are not shown with the new formula.
        if ((mEditedFractal != null) && (changed)) {
            // fractal edited and not new (mFractalId not changed)
            // remove the old fractal from default browser locations and all current stacks
            LocationManager.deleteDefault(mFractalId);
            Browser.removeFractalFromLocationStack(mEditedFractal);
        }

        setResult(RESULT_OK, getIntent());
        // The extra is put on the same Intent object that was passed to setResult, so the caller
        // gets the saved id, which is the new one for a clone.
        getIntent().putExtra(FractalEditor.FRACTAL_ID_KEY, mFractalId);
        finish();
    }

    private boolean isChanged() {
        // A preview cannot be saved, so it never counts as changed.
        if (mPreview) {
            return false;
        }
        if (mEditedFractal == null) { // new fractal
            return true;
        }
        // The short-circuit ORs stop at the first difference found; parameter changes are tracked
        // by the list view itself.
        boolean result = false; // if any fractal parameter changed, return "true" immediately
        result = result || (mParametersListView.changed);
        result = result || (! mFractal.name.equals(mEditedFractal.name)) ||
                (mFractal.escapeType != mEditedFractal.escapeType);
        // Only the fields that are editable in the current mode are compared.
        if (mDefinitionType == Fractal.DefinitionType.SIMPLE) {
            result = result || (! mFractal.z0Expression.equals(mEditedFractal.z0Expression)) ||
                    (! mFractal.fractalExpression.equals(mEditedFractal.fractalExpression));
        } else {
            result = result || (mFractal.smoothType != mEditedFractal.smoothType) ||
                    (! mFractal.initSourceCode.equals(mEditedFractal.initSourceCode)) ||
                    (! mFractal.iterationSourceCode.equals(mEditedFractal.iterationSourceCode)) ||
                    (! mFractal.finalizeSourceCode.equals(mEditedFractal.finalizeSourceCode));
        }
        return result;
    }

    public void onBackPressed() {
        // The widgets are read first so that unsaved typing counts as a change.
        getData(); // read current edit box contents
        if (isChanged()) {
            // Leaving through finish also clears the static working copy, which discards the
            // edits.
            new DialogBuilder(this, DialogBuilder.Warning.CHANGED_PALETTE_LEAVE, "Leave without saving?", true)
                    .setPositiveButton("Leave", true, () -> finish())
                    .setNegativeButton(getString(R.string.button_cancel), null)
                    .setCancelable(true)
                    .show();
        } else {
            finish();
        }
    }

}
