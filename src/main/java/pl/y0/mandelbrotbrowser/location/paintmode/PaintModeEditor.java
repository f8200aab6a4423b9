/*
 * Activity that shows one paint mode for viewing or editing, either in simple form (one expression
 * plus a non-custom aggregation) or in advanced form (init, iteration and value code plus any
 * aggregation). onCreate picks the mode from static state left by an earlier instance, or else
 * from intent extras (new, clone, or an existing id). It then inflates the matching layout and
 * fills the controls through initControls. getData copies control contents into the working copy
 * mPaintMode; savePaintMode validates and compiles it, and doSavePaintMode either writes it into
 * the stored custom mode or registers it as new. finish clears both static fields so the next
 * editor starts from its intent.
 */
package pl.y0.mandelbrotbrowser.location.paintmode;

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

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.location.LocationManager;
import pl.y0.mandelbrotbrowser.location.param.ParametersListView;
import pl.y0.mandelbrotbrowser.mblan.CodeSection;
import pl.y0.mandelbrotbrowser.mblan.MbLanSyntaxErrorException;
import pl.y0.mandelbrotbrowser.tools.AndroidBug5479Workaround;
import pl.y0.mandelbrotbrowser.tools.DialogBuilder;
import pl.y0.mandelbrotbrowser.tools.UiTools;

public class PaintModeEditor extends AndroidBug5479Workaround
{
    /**
     * Boolean extra for a new mode: true or absent selects the simple definition, false the
     * advanced one.
     */
    public static final String SIMPLE_KEY = "DEFINITION_TYPE";
    public static final String PAINT_MODE_ID_KEY = "PAINT_MODE_ID";
    public static final String CLONE_KEY = "CLONE";
    public static final String CLONE_AS_ADVANCED_KEY = "CLONE_AS_ADVANCED";

    /**
     * Set once in onCreate; it picks the layout and so decides which of the simple-only or
     * advanced-only view fields get assigned, the rest staying null.
     */
    private PaintMode.DefinitionType mDefinitionType;
    /**
     * Stored custom mode being edited (or, for a new mode, a copy of its defaults); null for
     * clones and built-in previews. Static so it outlives this instance until finish clears it.
     */
    private static PaintMode mEditedPaintMode;
    /**
     * Working copy that the controls are loaded from and written back to; for a built-in mode it
     * is the built-in object itself. Static so a later instance resumes it instead of rereading
     * the intent.
     */
    private static PaintMode mPaintMode;

    /**
     * True for any non-custom mode: controls get disabled, isChanged reports false, and Save
     * returns without storing anything.
     */
    private boolean mPreview = false;
    /**
     * Id reported back in the result; new and cloned modes get a freshly reserved id from
     * PaintModeManager.
     */
    private int mPaintModeId;

    private EditText mNameEditText;
    private Spinner mAggregationTypeSpinner;

    private EditText mExpressionEditText;

    private EditText mInitCodeEditText;
    private EditText mIterCodeEditText;
    private EditText mFinalizeCodeEditText;
    private TextView mInitAggrLabel;
    private TextView mAggrLabel;
    private TextView mFinalizeLabel;

    private ParametersListView mParametersListView;

    private ScrollView mScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When the base class's flag is set, nothing here runs, so no views or working copy are
        // set up.
        if (mAffinityFinishedOnCreate) return;
        BaseActivity._log("PME.onCreate");

        // Static state from an earlier instance that did not finish is reused, which keeps unsaved
        // edits; mEditedPaintMode keeps whatever value it already had.
        if (mPaintMode != null) {
            mPaintModeId = mPaintMode.id;
            mDefinitionType = mPaintMode.definitionType;
            mPreview = mPaintMode.type != PaintMode.Type.CUSTOM;
        } else {
            // -1, the default when the extra is absent, means a new mode.
            mPaintModeId = getIntent().getIntExtra(PAINT_MODE_ID_KEY, -1);
            if (mPaintModeId == -1) {
                mDefinitionType = getIntent().getBooleanExtra(SIMPLE_KEY, true) ? PaintMode.DefinitionType.SIMPLE : PaintMode.DefinitionType.ADVANCED;
                // new
                mPaintModeId = PaintModeManager.getNextCustomPaintModeId();
                // Reserving the id advances the manager's counter even if the user never saves.
                // Example: with the first custom id 1000 and reserved id 1002 the default name is
                // "paint mode 3".
                mPaintMode = new PaintMode(PaintMode.Type.CUSTOM, mDefinitionType, mPaintModeId, String.format(Locale.US, "paint mode %d", mPaintModeId - PaintModeManager.FIRST_CUSTOM_PAINT_MODE_ID + 1), "");
                mPaintMode.aggregationType = PaintMode.AggregationType.AVG_1X;
                if (mPaintMode.definitionType == PaintMode.DefinitionType.SIMPLE)
                    mPaintMode.paintExpression = "rad2 z";
                else {
                    mPaintMode.initSourceCode = "";
                    mPaintMode.iterationSourceCode = "value = rad2 z;";
                    mPaintMode.finalizeSourceCode = "";
                }
                // Here mEditedPaintMode is a copy of the defaults rather than null, so isChanged
                // compares against them and doSavePaintMode fills in this copy before adding it.
                mEditedPaintMode = new PaintMode(mPaintMode);
            } else {
                if (getIntent().getBooleanExtra(CLONE_KEY, false)) {
                    // clone
                    mEditedPaintMode = null;
                    // The source may be built-in or custom; the clone is always CUSTOM with a new
                    // id and a name made unique by cloneName, and with mEditedPaintMode null it is
                    // saved as a new entry.
                    PaintMode paintMode = PaintModeManager.getPaintModeById(mPaintModeId);
                    mPaintModeId = PaintModeManager.getNextCustomPaintModeId();
                    if (getIntent().getBooleanExtra(CLONE_AS_ADVANCED_KEY, false))
                        mDefinitionType = PaintMode.DefinitionType.ADVANCED;
                    else
                        mDefinitionType = paintMode.definitionType;
                    mPaintMode = new PaintMode(PaintMode.Type.CUSTOM, mDefinitionType, mPaintModeId, PaintModeManager.cloneName(paintMode.name), "");
                    mPaintMode.copyDefinition(paintMode);
                } else {
                    PaintMode paintMode = PaintModeManager.getPaintModeById(mPaintModeId);
                    // Custom modes are edited on a copy so leaving without saving leaves the
                    // stored object untouched; other modes are shown directly in preview.
                    if (paintMode.type == PaintMode.Type.CUSTOM) {
                        mEditedPaintMode = paintMode;
                        mPaintMode = new PaintMode(mEditedPaintMode);
                    } else {
                        mEditedPaintMode = null;
                        mPaintMode = paintMode;
                        mPreview = true;
                    }
                    mDefinitionType = mPaintMode.definitionType;
                }
            }
        }
        BaseActivity._log("PME.onCreate.pre setView");
        // Both layouts must provide the ids looked up below for name, spinner, iteration editor,
        // save button, parameters list and scroll view.
        setContentView((mDefinitionType == PaintMode.DefinitionType.SIMPLE) ? R.layout.paint_mode_editor_simple : R.layout.paint_mode_editor_adv);
        BaseActivity._log("PME.onCreate setView");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mScrollView = findViewById(R.id.scrollView);
        mNameEditText = findViewById(R.id.nameEditText);
        // Caps names at 40 characters.
        final InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(40)};
        mNameEditText.setFilters(filters);
        mNameEditText.requestFocus();
        if (mDefinitionType == PaintMode.DefinitionType.SIMPLE) {
            // The simple spinner omits CUSTOM, so its positions are aggregation ordinals shifted
            // down by one; initControls and getData undo the shift.
            mAggregationTypeSpinner = UiTools.createDropDownSpinner(this, R.id.aggregationTypeSpinner, PaintMode.AggregationType.getSpinnerNames(false));
            mExpressionEditText = findViewById(R.id.iterationEditText);
        } else {
            mInitCodeEditText = findViewById(R.id.initEditText);
            mIterCodeEditText = findViewById(R.id.iterationEditText);
            mFinalizeCodeEditText = findViewById(R.id.finalizeEditText);
            mFinalizeLabel = findViewById(R.id.finalizeLabel);
            mInitAggrLabel = findViewById(R.id.initAggrLabel);
            mAggrLabel = findViewById(R.id.aggrLabel);
            mAggregationTypeSpinner = UiTools.createDropDownSpinner(this, R.id.aggregationTypeSpinner, PaintMode.AggregationType.getSpinnerNames(true));
            mAggregationTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // In the advanced spinner positions equal ordinals, so the labels follow every
                    // selection change.
                    PaintMode.AggregationType aggregationType = PaintMode.AggregationType.fromOrdinal(position);
                    onAggregationTypeChanged(aggregationType);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });
        }

        Button saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(view -> {
            // Ignores a click that arrives after finish has cleared the static working copy.
            if (mPaintMode == null) return;
            if (mPaintMode.type == PaintMode.Type.CUSTOM) {
                savePaintMode();
            } else {
                // A preview just returns OK with the unchanged intent; nothing is stored.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });

        mParametersListView = findViewById(R.id.parametersListView);
        // The list edits the working copy's parameters in place; its callback scrolls the form to
        // the bottom after layout.
        mParametersListView.init(this, mPaintMode.parameters, () -> mScrollView.post(() -> mScrollView.fullScroll(View.FOCUS_DOWN)), mPreview);

        initControls();
    }

    /**
     * For a built-in aggregation the three labels show that type's texts for smooth mode YES;
     * CUSTOM hides the init and per-iteration labels and shows a fixed default line for the value
     * code.
     */
    private void onAggregationTypeChanged(PaintMode.AggregationType aggregationType)
    {
        if (aggregationType == PaintMode.AggregationType.CUSTOM) {
            mInitAggrLabel.setVisibility(View.GONE);
            mAggrLabel.setVisibility(View.GONE);
            mFinalizeLabel.setText("value = 0; // default");
        } else {
            mInitAggrLabel.setVisibility(View.VISIBLE);
            mAggrLabel.setVisibility(View.VISIBLE);
            mInitAggrLabel.setText(aggregationType.getInitAggrLabel(PaintMode.SmoothType.YES));
            mAggrLabel.setText(aggregationType.getAggrLabel(PaintMode.SmoothType.YES));
            mFinalizeLabel.setText(aggregationType.getFinalizeLabel(PaintMode.SmoothType.YES));
        }
    }

    @Override
    public void finish()
    {
        // Clearing the statics makes the next editor instance read its intent instead of resuming
        // this state; save, preview and leave all end here.
        mEditedPaintMode = null;
        mPaintMode = null;
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the parameters list can handle results meant for it.
        mParametersListView.onActivityResult(requestCode, resultCode, data);
    }

    private void initControls()
    {
        mNameEditText.setText(mPaintMode.name);
        if (mDefinitionType == PaintMode.DefinitionType.SIMPLE) {
            mAggregationTypeSpinner.setSelection(mPaintMode.aggregationType.ordinal() - 1); // cos simple nie ma CUSTOM (ordinal = 0)
            mExpressionEditText.setText(mPaintMode.paintExpression);
        } else {
            mAggregationTypeSpinner.setSelection(mPaintMode.aggregationType.ordinal());
            mInitCodeEditText.setText(mPaintMode.initSourceCode);
            mIterCodeEditText.setText(mPaintMode.iterationSourceCode);
            mFinalizeCodeEditText.setText(mPaintMode.finalizeSourceCode);
            // Labels are synced right away from the stored aggregation as well as through the
            // spinner listener.
            onAggregationTypeChanged(mPaintMode.aggregationType);
        }

        // Preview disables every editable control and keeps the soft keyboard hidden.
        if (mPreview) {
            UiTools.disable(mNameEditText);
            UiTools.disable(mAggregationTypeSpinner);
            if (mDefinitionType == PaintMode.DefinitionType.SIMPLE) {
                UiTools.disable(mExpressionEditText);
            } else {
                UiTools.disable(mInitCodeEditText);
                UiTools.disable(mIterCodeEditText);
                UiTools.disable(mFinalizeCodeEditText);
            }
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Copies control contents into the working copy: the name trimmed, code kept verbatim. It must
     * run before isChanged and before validation, since both read only the working copy.
     */
    private void getData()
    {
        mPaintMode.name = mNameEditText.getText().toString().trim();
        if (mDefinitionType == PaintMode.DefinitionType.SIMPLE) {
            // The +1 undoes the simple spinner's shift, so position 0 maps to ordinal 1.
            mPaintMode.aggregationType = PaintMode.AggregationType.fromOrdinal(mAggregationTypeSpinner.getSelectedItemPosition() + 1);
            mPaintMode.paintExpression = mExpressionEditText.getText().toString();
        } else {
            mPaintMode.aggregationType = PaintMode.AggregationType.fromOrdinal(mAggregationTypeSpinner.getSelectedItemPosition());
            mPaintMode.initSourceCode = mInitCodeEditText.getText().toString();
            mPaintMode.iterationSourceCode = mIterCodeEditText.getText().toString();
            mPaintMode.finalizeSourceCode = mFinalizeCodeEditText.getText().toString();
        }
    }

    private void savePaintMode()
    {
        getData();
        // Taken before validation and used only to decide on the favorites warning.
        final boolean changed = isChanged();
        // Checks run in order (non-empty name, name not used by another custom mode, non-empty
        // simple formula, parameters, compilation); the first failure shows a message, usually
        // focuses the field, and returns without saving.
        if (mPaintMode.name.equals("")) {
            UiTools.showDialogMessage(this, "Please enter a name for the paint mode.");
            mNameEditText.requestFocus();
            return;
        } else {
            PaintMode pm = PaintModeManager.findCustomPaintModeByName(mPaintMode.name);
            // Keeping the mode's own name is allowed because the found mode then has the same id.
            if (pm != null && (pm.id != mPaintModeId)) {
                UiTools.showDialogMessage(this, String.format("Custom paint mode '%s' already exists. Please enter another name.", mPaintMode.name));
                mNameEditText.requestFocus();
                return;
            }
        }
        if (mPaintMode.definitionType == PaintMode.DefinitionType.SIMPLE && mPaintMode.paintExpression.trim().equals("")) {
            UiTools.showDialogMessage(this, "Invalid definition", "Paint mode formula must not be empty.");
            mExpressionEditText.requestFocus();
            return;
        }
        if (!mParametersListView.validate()) return;

        try {
            // A syntax error names the failing section; the matching editor gets focus, and the
            // cursor moves to the error when coordinates are present.
            mPaintMode.compile();
        } catch (MbLanSyntaxErrorException e) {
            // The FINALIZE section is shown to the user as "Value code"; other sections use their
            // own name.
            UiTools.showDialogMessage(this, "Invalid " + ((e.codeSection == CodeSection.FINALIZE) ? "Value code" : e.codeSection.name), e.toString());
            switch (e.codeSection) {
                case PAINT_MODE:
                    mExpressionEditText.requestFocus();
                    if (e.codeCoordinates != null)
                        mExpressionEditText.setSelection(e.codeCoordinates.getMultiLinePosition(mPaintMode.paintExpression));
                    break;
                case INIT:
                    mInitCodeEditText.requestFocus();
                    if (e.codeCoordinates != null)
                        mInitCodeEditText.setSelection(e.codeCoordinates.getMultiLinePosition(mPaintMode.initSourceCode));
                    break;
                case ITERATION:
                    mIterCodeEditText.requestFocus();
                    if (e.codeCoordinates != null)
                        mIterCodeEditText.setSelection(e.codeCoordinates.getMultiLinePosition(mPaintMode.iterationSourceCode));
                    break;
                case FINALIZE:
                    mFinalizeCodeEditText.requestFocus();
                    if (e.codeCoordinates != null)
                        mFinalizeCodeEditText.setSelection(e.codeCoordinates.getMultiLinePosition(mPaintMode.finalizeSourceCode));
                    break;
            }
            return;
        }
        // The usage text is non-null when favorite locations use this id; the confirmation is
        // asked only when an edited original exists, something changed, and there is such usage.
        final String favoritesUsage = LocationManager.checkCustomPaintModeUsage(mPaintModeId);
        if (mEditedPaintMode != null && changed && favoritesUsage != null) {
            new DialogBuilder(this, DialogBuilder.Warning.CHANGED_PAINT_MODE_FAVORITES, String.format("The paint mode is used by your favorite locations (%s). Saving changes may affect those locations.\nSave anyway?", favoritesUsage), true)
                .setPositiveButton(R.string.button_yes, true, this::doSavePaintMode)
                .setNegativeButton(R.string.button_no, null)
                .setCancelable(true)
                .show();
        } else {
            doSavePaintMode();
        }
    }

    private void doSavePaintMode()
    {
        // Copying field by field updates the existing object in place, so holders of that object
        // see the new definition. Only fields of the current definition type are copied;
        // parameters and program are shared by reference with the working copy.
        if (mEditedPaintMode != null) {
            mEditedPaintMode.name = mPaintMode.name;
            mEditedPaintMode.aggregationType = mPaintMode.aggregationType;
            mEditedPaintMode.smoothType = mPaintMode.smoothType;
            if (mDefinitionType == PaintMode.DefinitionType.SIMPLE) {
                mEditedPaintMode.orbitStart = mPaintMode.orbitStart;
                mEditedPaintMode.paintExpression = mPaintMode.paintExpression;
            } else {
                mEditedPaintMode.iterationSourceCode = mPaintMode.iterationSourceCode;
                mEditedPaintMode.initSourceCode = mPaintMode.initSourceCode;
                mEditedPaintMode.finalizeSourceCode = mPaintMode.finalizeSourceCode;
            }
            mEditedPaintMode.parameters = mPaintMode.parameters;
            mEditedPaintMode.mProgram = mPaintMode.mProgram;
            mEditedPaintMode.changed = true;
            PaintModeManager.addCustomPaintMode(mEditedPaintMode);
        } else {
            PaintModeManager.addCustomPaintMode(mPaintMode);
        }
        setResult(RESULT_OK, getIntent());
        // setResult keeps a reference to this same intent, so the id added afterwards still
        // reaches the caller.
        getIntent().putExtra(PAINT_MODE_ID_KEY, mPaintModeId);
        finish();
    }

    /**
     * Preview never counts as changed, and a clone (no original) always does; otherwise the
     * working copy is compared field by field with the original.
     */
    private boolean isChanged()
    {
        if (mPreview) return false;
        if (mEditedPaintMode == null) return true;

        // Parameter edits are detected by the list's own flag rather than by comparing lists.
        boolean changed = mParametersListView.changed
                || !mPaintMode.name.equals(mEditedPaintMode.name)
                || mPaintMode.smoothType != mEditedPaintMode.smoothType
                || mPaintMode.aggregationType != mEditedPaintMode.aggregationType
        ;

        if (mDefinitionType == PaintMode.DefinitionType.SIMPLE) {
            changed |= mPaintMode.orbitStart != mEditedPaintMode.orbitStart;
            changed |= !mPaintMode.paintExpression.equals(mEditedPaintMode.paintExpression);
        } else {
            changed |= !mPaintMode.initSourceCode.equals(mEditedPaintMode.initSourceCode);
            changed |= !mPaintMode.iterationSourceCode.equals(mEditedPaintMode.iterationSourceCode);
            changed |= !mPaintMode.finalizeSourceCode.equals(mEditedPaintMode.finalizeSourceCode);
        }
        return changed;
    }

    @Override
    public void onBackPressed()
    {
        // Reads the controls first so unsaved typing counts in the comparison.
        getData();
        if (isChanged()) {
            // Asks only when something changed: Leave finishes without saving, Cancel keeps the
            // editor open.
            new DialogBuilder(this, DialogBuilder.Warning.CHANGED_PALETTE_LEAVE, "Leave without saving?", true)
                .setPositiveButton("Leave", true, this::finish)
                .setNegativeButton(getString(R.string.button_cancel), null)
                .setCancelable(true)
                .show();
        } else {
            finish();
        }
    }
}
