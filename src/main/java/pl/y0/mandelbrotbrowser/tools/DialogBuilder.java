/*
 * An AlertDialog builder tied to named warnings, each of which can be suppressed permanently
 * through a checkbox or limited to once per session. Constructors that take a message switch the
 * builder into show-only-if-needed mode. In that mode show() consults needShowWarning and, when
 * the warning is suppressed, runs the positive action instead of displaying anything. Permanently
 * suppressed warnings live in a static set that initWarnings loads from the Room "warnings" table
 * and that is written back on a background thread. A second static set tracks what appeared this
 * session.
 */
package pl.y0.mandelbrotbrowser.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.storage.DbManager;
import pl.y0.mandelbrotbrowser.storage.WarningStorage;

public class DialogBuilder extends AlertDialog.Builder {

    private Context mContext;
    private boolean mCheckboxStatus = false;
    private Warning mWarning = Warning.UNDEFINED;
    private boolean mShowOnlyIfNeeded = false;
    private boolean mCondition = true;
    private Runnable mPositiveRunnable = null;
    private Runnable mNegativeRunnable = null;
    private boolean mPositiveHandleCheck = false;
    private boolean mNegativeHandleCheck = false;

    /**
     * Stays null until initWarnings runs, so needShowWarning and the other static helpers that
     * touch it need that call first.
     */
    private static HashSet<Warning> mWarningsNotToBeShown = null;
    /**
     * Kept in memory only; it lives for the whole process unless showAllWarningsAgain clears it.
     */
    private static HashSet<Warning> mWarningsShownThisSession = new HashSet<>();

    public enum Warning{
        UNDEFINED(false),
        LOW_RESOLUTION_SAVE(false),
        DEEP_ZOOM_ENTRY(false),
        CUSTOM_PALETTE_SHARE(false),
        GO_ADVANCED(false),
        CHANGED_PALETTE_LEAVE(false),
        RESTORE_FRACTAL_DEFAULTS(false),
        SENSOR_CONTROLLED_ZOOM(false),
        VERSION_1_LOCATION(false),
        AUTO_TRACK(false),
        PAINT_MODE_INFO(true),
        PAINT_MODES_DISABLED(false),
        PALETTE_EDIT_INFO(false),
        CHANGED_FRACTAL_FAVORITES(false),
        CHANGED_PAINT_MODE_FAVORITES(false),
        SCROLLBAR_THUMB_LONGPRESS_INFO(true),
        MENUITEM_LONGPRESS_INFO(true),
        DEEP_ZOOM_SET_POSITION_INFO(false),
        COLOR_VALUE_ENTER_INFO(true),
        HIGH_RESOLUTION(false),
        HIDE_PREVIEW_OK_BUTTON(true),
        RANDOMIZE_SETUP(true),
        PREMIUM_TAB_REMOVED(true),
        TRANSITION_VIDEO_TIP(false),
        RESET_FRACTAL_AFTER_FRACTAL_PARAMETER_VALUE_CHANGE(true),
        RENDERING_VIDEO_IS_BATTERY_CONSUMING(true);

        /**
         * When true, a warning already shown this session is not shown again until
         * showAllWarningsAgain clears the session set.
         */
        private boolean mOncePerSession;

        Warning(boolean oncePerSession){
            mOncePerSession = oncePerSession;
        }
    };

    public DialogBuilder(Context context,
                  Warning warning) {
        super(context);
        mContext = context;
        mWarning = warning;
        // Pairs with the MbPopupWindow.onShow call in show(), so each displayed dialog reports
        // both its start and its end.
        this.setOnDismissListener(dialogInterface -> MbPopupWindow.onDismiss());
    }

    public DialogBuilder(Context context,
                  Warning warning,
                  String message) {
        this(context, warning, message, true);
    }

    public DialogBuilder(Context context,
                  Warning warning,
                  String message,
                  boolean condition) {
        this(context, warning, message, condition, null);
    }

    public DialogBuilder(Context context,
                         Warning warning,
                         String message,
                         boolean condition,
                         String checkboxMessage) {
        this(context, warning);
        // Any constructor that takes a message makes display conditional, and a false condition
        // suppresses the dialog whatever the stored settings say.
        mShowOnlyIfNeeded = true;
        mCondition = condition;
        setMessage(message);
        // The UNDEFINED warning never gets a "do not show again" checkbox; a null checkboxMessage
        // keeps the layout's own checkbox text.
        if(warning != Warning.UNDEFINED) {
            if (checkboxMessage == null)
                setCheckbox();
            else
                setCheckbox(checkboxMessage);
        }
    }

    /**
     * Builds a one-button dialog whose OK button stores the checkbox choice. A null or empty title
     * leaves the dialog untitled, and the result is null when the warning is suppressed.
     */
    public static AlertDialog showDialogIfNeeded(Context context,
                                                 Warning warning,
                                                 String message,
                                                 String title,
                                                 boolean cancelable) {
        AlertDialog.Builder alertDialogBuilder = new DialogBuilder(
                context,
                warning,
                message,
                true
        )
                .setPositiveButton(R.string.button_ok, true, null)
                .setCancelable(cancelable);
        if (title != null)
            if (title.length() > 0)
                alertDialogBuilder.setTitle(title);

        return alertDialogBuilder.show();
    }

    public DialogBuilder setPositiveButton(int resource,
                                           boolean handleCheckbox,
                                           Runnable positiveRunnable) {
        return setPositiveButton(
                mContext.getString(resource),
                handleCheckbox,
                positiveRunnable);
    }

    public DialogBuilder setPositiveButton(int resource,
                                           Runnable positiveRunnable) {
        return setPositiveButton(resource, false, positiveRunnable);
    }

    public DialogBuilder setPositiveButton(String text,
                                           boolean handleCheckbox,
                                           Runnable positiveRunnable) {
        mPositiveRunnable = positiveRunnable;
        mPositiveHandleCheck = handleCheckbox;
        // The listener reads the fields at click time, so a later call to this method replaces
        // both the action and the checkbox handling.
        setPositiveButton(text, (dialog, i) -> {
            // The checkbox choice is saved before the action runs, so the action already sees the
            // warning as suppressed.
            if (mPositiveHandleCheck)
                if (getCheckboxStatus())
                    doNotShowWarningAgain(mWarning);
            if (mPositiveRunnable != null)
                mPositiveRunnable.run();
        });
        return this;
    }

    public DialogBuilder setNegativeButton(int resource,
                                           boolean handlechecbbox,
                                           Runnable negativeRunnable) {
        return setNegativeButton(
                mContext.getString(resource),
                handlechecbbox,
                negativeRunnable);
    }

    public DialogBuilder setNegativeButton(int resource){
        return setNegativeButton(resource, false,null);
    }

    public DialogBuilder setNegativeButton(String text,
                                           boolean handlecheckbox,
                                           Runnable negativeRunnable) {
        mNegativeRunnable = negativeRunnable;
        mNegativeHandleCheck = handlecheckbox;
        // Mirrors the positive button: the checkbox choice is saved only when handlecheckbox was
        // true.
        setNegativeButton(text, (dialog, i) -> {
            if (mNegativeHandleCheck)
                if (getCheckboxStatus())
                    doNotShowWarningAgain(mWarning);
            if (mNegativeRunnable != null)
                mNegativeRunnable.run();
        });
        return this;
    }

    @Override
    public AlertDialog show() {
        AlertDialog dialog = null;
        // A builder from the two-argument constructor always shows. One made with a message shows
        // only when mCondition is true and needShowWarning agrees.
        boolean canShow = !mShowOnlyIfNeeded || (mCondition && needShowWarning(mWarning));
        if (canShow) {
            // Any open message is dismissed and the warning is marked as shown this session before
            // the dialog appears, which is what stops once-per-session warnings after one display.
            BaseActivity.dismissMessage();
            mWarningsShownThisSession.add(mWarning);
            MbPopupWindow.onShow();
            dialog = super.show();
        } else if (mShowOnlyIfNeeded)
            if (mPositiveRunnable != null)
                mPositiveRunnable.run();

        // Null means nothing was displayed; a suppressed conditional dialog has already run its
        // positive action by this point, while the negative action never runs.
        return dialog;
    }

    /**
     * In landscape only, sets the window width to the smaller of 480 dp and 90% of the screen
     * width in dp, converted to pixels. For example, 800 dp at density 2 gives min(480, 720) × 2 =
     * 960 px, and 500 dp gives 450 × 2 = 900 px.
     */
    public static void fixLandscapeDialogWidth(AlertDialog dialog, BaseActivity base){
        if(dialog != null)
            if(base.mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                Window window = dialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams param = window.getAttributes();
                    final int TYPICAL_DIALOG_MAX_WIDTH = 480;
                    param.width = Math.round(Math.min(TYPICAL_DIALOG_MAX_WIDTH, 0.9f * base.mDpWidth) * base.mDensity);
                    window.setAttributes(param);
                }
            }
    }

    public DialogBuilder setCheckbox(){
        return setCheckbox(null);
    }

    public DialogBuilder setCheckbox(String message){
        // Passing the inflated view to setView replaces any custom view set earlier on this
        // builder.
        View checkboxView = View.inflate(getContext(), R.layout.dialog_checkbox, null);
        CheckBox checkBox = checkboxView.findViewById(R.id.checkbox);
        // The checked state is copied into mCheckboxStatus, which the button handlers read when
        // clicked.
        checkBox.setOnCheckedChangeListener((checkboxView1, isChecked) -> setCheckboxStatus(isChecked));

        if(message != null)
            checkBox.setText(message);

        setView(checkboxView);

        return this;
    }

    private void setCheckboxStatus(boolean status) {
        mCheckboxStatus = status;
    }

    public boolean getCheckboxStatus(){
        return mCheckboxStatus;
    }

    /**
     * Reads the table on the calling thread and replaces the in-memory suppressed set, discarding
     * any earlier in-memory changes.
     */
    public static void initWarnings(){
        mWarningsNotToBeShown = new HashSet<>();
        Set<String> names = new HashSet<>();
        // A stored name that matches no enum constant makes valueOf throw and is skipped, so stale
        // rows do not break loading.
        for(WarningStorage warn: DbManager.mbDatabase.warningDao().getAll()) {
            Warning found = null;
            try{
                found = Warning.valueOf(warn.name);
            }
            catch (Exception ex){}
            if(found != null)
                names.add(warn.name);
        }
        for(Warning warning: Warning.values())
            if(names.contains(warning.toString()))
                mWarningsNotToBeShown.add(warning);
    }

    /**
     * Permanent suppression is checked first. Otherwise only once-per-session warnings are
     * compared with this session's set, so every other warning keeps showing until it is
     * suppressed.
     */
    public static boolean needShowWarning(Warning warning){
        boolean retVal = true;
        if (mWarningsNotToBeShown.contains(warning))
            retVal = false;
        else
            if(warning.mOncePerSession)
                if(mWarningsShownThisSession.contains(warning))
                    retVal = false;
        return retVal;
    }

    public static void doNotShowWarningAgain(Warning warning){
        // Repeated calls are ignored. The in-memory set changes at once, while the table insert
        // runs in the background.
        if(!mWarningsNotToBeShown.contains(warning)) {
            mWarningsNotToBeShown.add(warning);
            DbManager.runInBackground(() -> saveDoNotShowWarningAgain(warning));
        }
    }

    public static void saveDoNotShowWarningAgain(Warning warning){
        DbManager.mbDatabase.warningDao().insert(new WarningStorage(warning.toString()));
    }

    /**
     * Affects only once-per-session warnings, because needShowWarning ignores the session set for
     * all others.
     */
    public static void doNotShowThisSession(Warning warning){
        mWarningsShownThisSession.add(warning);
    }

    public static void showAllWarningsAgain(){
        mWarningsNotToBeShown.clear();
        mWarningsShownThisSession.clear();
        // PREMIUM_TAB_REMOVED stays suppressed both in memory and in the table, so a reset never
        // brings that notice back.
        mWarningsNotToBeShown.add(Warning.PREMIUM_TAB_REMOVED);

        // The delete must come before the insert, or the row just written would be wiped.
        DbManager.runInBackground(() -> {
            DbManager.mbDatabase.warningDao().deleteAll();
            DbManager.mbDatabase.warningDao().insert(new WarningStorage(Warning.PREMIUM_TAB_REMOVED.toString()));
        });
    }

    /**
     * Runs its database calls on the calling thread. A key missing from the preferences counts as
     * true (show), so only keys stored as false become table rows and are returned.
     */
    public static LinkedList<String> migrateFromSharedPreferences(SharedPreferences prefs){
        DbManager.mbDatabase.warningDao().deleteAll();
        final String dialogTag = "DIALOG.WARNING.";
        final boolean defaultValue = true;
        LinkedList<String> keys = new LinkedList<>();
        for(Warning warning: Warning.values()){
            String key = dialogTag + warning.toString();
            boolean value = prefs.getBoolean(key, defaultValue);
            if(!value){
                DbManager.mbDatabase.warningDao().insert(new WarningStorage(warning.toString()));
                keys.add(key);
            }
        }
        return keys;
    }

    /**
     * Writes false for each currently suppressed warning and leaves the keys of other warnings
     * untouched; apply() commits asynchronously.
     */
    public static void saveSharedPreferences(Context context){
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for(Warning warning: mWarningsNotToBeShown)
            prefs.putBoolean("DIALOG.WARNING." + warning.toString(), false);
        prefs.apply();
    }

}
