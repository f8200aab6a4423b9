/*
 * Shows a caller-owned list of parameter definitions as rows, with the name, any description, and
 * a type, range and default line, and lets the user add, edit and delete entries unless it is
 * read-only. init must run first: it wires the add button and row clicks and builds the adapter.
 * Add and edit pass a Parameter to ParameterEditor through its static field and start that
 * activity for a result. onActivityResult rebuilds the rows after an OK result. The list passed to
 * init is changed in place, so the caller sees every add and delete.
 */
package pl.y0.mandelbrotbrowser.location.param;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;

import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.mblan.DataType;
import pl.y0.mandelbrotbrowser.tools.NonScrollListView;
import pl.y0.mandelbrotbrowser.tools.UiTools;

public class ParametersListView extends NonScrollListView
{
  /**
   * Set to true after each accepted add, edit or delete; nothing in this class clears it, so the
   * owner can read it to detect unsaved changes.
   */
  public boolean changed = false;
  /**
   * Request codes let onActivityResult tell an added parameter from an edited one.
   */
  private static final int ADD_PARAMETER_REQUEST = 1;
  private static final int EDIT_PARAMETER_REQUEST = 2;
  private Activity mActivity;
  /**
   * The caller's list itself; adds and removes here change the caller's data directly.
   */
  private LinkedList<Parameter> mParameters;
  /**
   * Snapshot of mParameters for the ArrayAdapter, rebuilt on every redisplay so row positions
   * match list indices.
   */
  private Parameter[] mParameterArray;
  private ArrayAdapter<Parameter> mParameterAdapter;
  /**
   * Callback run before editing or deleting and after an added parameter is appended.
   */
  private Runnable mOnMoveFocusToParameters;
  private boolean mReadOnly;

  public ParametersListView(Context context)
  {
    super(context);
  }

  public ParametersListView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public ParametersListView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  /**
   * The activity must contain addParamButton and, in read-only mode, parametersLabel, because both
   * are looked up there without a null check.
   */
  public void init(Activity locationEditor, LinkedList<Parameter> parameters, Runnable onMoveFocusToParameters, boolean readOnly)
  {
    mActivity = locationEditor;
    mParameters = parameters;
    mOnMoveFocusToParameters = onMoveFocusToParameters;
    mReadOnly = readOnly;

    Button addParameterButton = (Button)mActivity.findViewById(R.id.addParamButton);
    if (mReadOnly)
    {
      // hide add button
      addParameterButton.setVisibility(INVISIBLE);
      // The label is hidden only when the view is read-only and has no parameters, since nothing
      // could ever be listed under it.
      if (mParameters.size()==0)
      {
        mActivity.findViewById(R.id.parametersLabel).setVisibility(INVISIBLE);
      }
    }
    else
    {
      addParameterButton.setOnClickListener(v -> addParameter());
    }

    if (!mReadOnly)
    {
      // In read-only mode no click listener is set, so tapping a row does nothing.
      setOnItemClickListener((parent, view, position, id) -> editParameter(position));
    }

    displayParameters();
  }

  /**
   * Each call copies the list into a new array and installs a new adapter instead of notifying the
   * old one, so it must be called after every change to mParameters.
   */
  private void displayParameters()
  {
    // list array
    mParameterArray = new Parameter[mParameters.size()];
    int i = 0;
    for (Parameter p : mParameters)
    {
      mParameterArray[i] = p;
      i++;
    }

    final LayoutInflater inflater = mActivity.getLayoutInflater();
    final ParametersListView listView = this;

    mParameterAdapter = new ArrayAdapter<Parameter>(mActivity, R.layout.parameter_list_row, mParameterArray)
    {
      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
        View v = convertView;
        // A recycled row is reused; only a missing one is inflated.
        if (v == null)
          v = inflater.inflate(R.layout.parameter_list_row, listView, false);

        final Parameter parameter = getItem(position);

        // A parameter named k with description scale shows as "k : scale"; a null or empty
        // description shows just "k".
        String name = parameter.name + ((parameter.description != null && !parameter.description.equals(""))? String.format(" : %s", parameter.description) : "");
        String definition;
        switch (parameter.dataType)
        {
          case INT:
            // Locale.US keeps digits fixed, e.g. "int [0, 10] default=5"; the DOUBLE case formats
            // boxed doubles with %s, giving "double [0.0, 1.0] default=0.5", and COMPLEX falls
            // through to "<unknown>".
            definition = String.format(Locale.US, "int [%d, %d] default=%d", parameter.getMinValue().intValue, parameter.getMaxValue().intValue, parameter.getDefaultValue().intValue);
            break;
          case DOUBLE:
            definition = String.format(Locale.US, "double [%s, %s] default=%s", parameter.getMinValue().doubleReValue, parameter.getMaxValue().doubleReValue, parameter.getDefaultValue().doubleReValue);
            break;
          default:
            definition = "<unknown>";
        }
        ((TextView)v.findViewById(R.id.paramName)).setText(name);
        ((TextView)v.findViewById(R.id.paramDefinition)).setText(definition);

        // set onclick listener for delete icon
        ImageView binIcon = (ImageView)v.findViewById(R.id.binIcon);
        if (mReadOnly)
          binIcon.setVisibility(GONE);
        else
        {
          // The position captured when the row is bound is also the index into mParameters,
          // because the array mirrors the list in order.
          binIcon.setOnClickListener(v2 -> deleteParameter(position));
        }

        return v;
      }
    };

    setAdapter(mParameterAdapter);
    // Minimum height in pixels, so an empty list still takes up space.
    setMinimumHeight(300);
  }

  private void addParameter()
  {
    // The limit is 100 parameters; at 100 a message is shown and the editor does not open.
    if (mParameters.size() >= 100)
    {
      UiTools.showDialogMessage(mActivity, "Max parameters number reached");
      return;
    }

    // A new empty DOUBLE parameter goes through the static field; on an OK result onActivityResult
    // appends whatever object that field then holds.
    ParameterEditor.parameter = new Parameter(DataType.DOUBLE, "", "");

    Intent intent = new Intent(mActivity, ParameterEditor.class);
    mActivity.startActivityForResult(intent, ADD_PARAMETER_REQUEST);
  }

  private void editParameter(int position)
  {
    mOnMoveFocusToParameters.run();

    // The live list element is handed over, so any changes the editor makes land in the list
    // directly and the result handler only needs to redisplay.
    ParameterEditor.parameter = mParameters.get(position);

    Intent intent = new Intent(mActivity, ParameterEditor.class);
    mActivity.startActivityForResult(intent, EDIT_PARAMETER_REQUEST);
  }

  private void deleteParameter(int position)
  {
    mOnMoveFocusToParameters.run();

    Parameter parameter = mParameters.get(position);
    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
    builder.setMessage("Delete parameter " + parameter.name + "?")
        .setCancelable(true)
        .setPositiveButton(
            mActivity.getString(R.string.button_yes),
            (dialog, id) ->
            {
              // The removal happens only when the user confirms; position indexes the list as it
              // was when the row was bound.
              mParameters.remove(position);
              displayParameters();
              changed = true;
            }
        )
        .setNegativeButton(mActivity.getString(R.string.button_no), null)
        .show();

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Any result code other than OK is ignored, so a cancelled add never reaches the list.
    if (resultCode == Activity.RESULT_OK)
    {
      switch (requestCode)
      {
        case ADD_PARAMETER_REQUEST:
          mParameters.add(ParameterEditor.parameter);
          displayParameters();
          mOnMoveFocusToParameters.run();
          changed = true;
          break;
        case EDIT_PARAMETER_REQUEST:
          displayParameters();
          changed = true;
          break;
      }
    }
  }

  /**
   * Rejects the first repeated name, in list order and compared case-sensitively: names a, b, a
   * show "Duplicate parameter name - a" and return false. An empty list is valid.
   */
  public boolean validate()
  {
    Set<String> names = new HashSet<>();
    for (Parameter parameter : mParameters)
    {
      if (names.contains(parameter.name))
      {
        UiTools.showDialogMessage(mActivity, String.format("Duplicate parameter name - %s", parameter.name));
        return false;
      }
      names.add(parameter.name);
    }

    return true;
  }
}
