/*
 * Static helpers for the app's screens: filling a spinner from a delimited string, giving a
 * floating button its elevation, making widgets inert, showing OK-only message dialogs, and
 * detecting double taps. The dialogs are built with DialogBuilder, each with one OK button and the
 * UNDEFINED warning type.
 */
package pl.y0.mandelbrotbrowser.tools;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.R;

public class UiTools {
    /**
     * Items come from splitting values on ';', so "A;B;C" gives three entries; String.split drops
     * trailing empty entries.
     */
    public static Spinner createDropDownSpinner(Activity parent, int id, String values) {
        Spinner spinner = parent.findViewById(id);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(spinner.getContext(),
                android.R.layout.simple_spinner_item, values.split(";"));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return spinner;
    }

    public static FloatingActionButton createFloatingActionButton(BaseActivity parent, int id) {
        FloatingActionButton button = parent.findViewById(id);
        // Converts 8 dp to pixels, rounded; e.g. density 2.5 gives 20.5 rounded down to 20 px.
        if (Build.VERSION.SDK_INT >= 21)
            button.setCompatElevation(((int)(parent.mDensity * 8 + 0.5f)));
        return button;
    }

    /**
     * Makes the field read-only and plain: no taps, no focus, and no hint or underline background.
     */
    public static void disable(EditText editText) {
        editText.setClickable(false);
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.setHint("");
        editText.setBackground(null);
    }

    public static void disable(Spinner spinner) {
        spinner.setEnabled(false);
    }

    public static void enable(Spinner spinner, boolean enable) {
        spinner.setEnabled(enable);
    }

    /**
     * A null OK listener means the button only closes the dialog; cancelable lets back or an
     * outside tap close it too.
     */
    public static void showDialogMessage(Context context, String message) {
        new DialogBuilder(context, DialogBuilder.Warning.UNDEFINED, message)
            .setCancelable(true)
            .setPositiveButton(context.getString(R.string.button_ok), null)
            .show();
    }

    public static void showDialogMessage(Context context, String title, String message) {
        new DialogBuilder(context, DialogBuilder.Warning.UNDEFINED, message)
                .setTitle(title)
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.button_ok), null)
                .show();
    }

    public static void showDialogMessage(Context context, String title, String message, DialogInterface.OnClickListener positiveButtonClickListener) {
        new DialogBuilder(context, DialogBuilder.Warning.UNDEFINED, message)
                .setTitle(title)
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.button_ok), positiveButtonClickListener)
                .show();
    }

    /**
     * Not cancelable, so the user must press OK; the optional dismiss listener runs once the
     * dialog closes.
     */
    public static void showErrorMessage(Context context, String message, DialogInterface.OnDismissListener dismissListener) {
        AlertDialog.Builder dialogBuilder = new DialogBuilder(context, DialogBuilder.Warning.UNDEFINED, message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.button_ok), null);
        if(dismissListener != null)
            dialogBuilder.setOnDismissListener(dismissListener);
        dialogBuilder.show();
    }

    /**
     * Each returned listener keeps its own click time; a second click within 500 ms runs the
     * action and resets the time to -1, so a third click starts a new pair; e.g. clicks at 1000
     * and 1400 ms run it, and a click at 2000 ms is stored as a first click.
     */
    public static View.OnClickListener createDoubleClickListener(Runnable runnable) {
        return new View.OnClickListener() {
            private long mLastClickTime = -1;
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                if (mLastClickTime > 0 && now <= mLastClickTime + 500L) {
                    mLastClickTime = -1;
                    runnable.run();
                } else
                    mLastClickTime = now;
            }
        };
    }
}
