/*
 * Hosts the preference screen. The nested fragment inflates the preference XML, disables
 * premium-only entries for non-premium users and fills in the about summary. It also intercepts
 * clicks on several keys and, instead of a stock dialog, opens other activities, a resolution
 * popup, JSON save or restore, or the restore-defaults confirmation. The fragment reaches its host
 * only through the static currentActivity, which onCreate sets, so those actions need an activity
 * that has already passed onCreate. Restoring defaults rewrites shared preferences and then
 * finishes the activity, and finish re-reads the settings on every exit.
 */
package pl.y0.mandelbrotbrowser.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.JSONShare;
import pl.y0.mandelbrotbrowser.PrivacyPolicyActivity;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.WhatsNewActivity;
import pl.y0.mandelbrotbrowser.browser.Browser;
import pl.y0.mandelbrotbrowser.location.LocationManager;
import pl.y0.mandelbrotbrowser.location.RandomizeLocation;
import pl.y0.mandelbrotbrowser.tools.DialogBuilder;

public class SettingsActivity extends BaseActivity
{
    /**
     * Set in onCreate and read by the static fragment, which has no other handle on its host; it
     * is never cleared, so it keeps pointing at the last activity that passed onCreate.
     */
    private static SettingsActivity currentActivity;

    /**
     * Request code that onActivityResult routes to JSONShare.loadJSON with the RESTORE operation.
     */
    public static final int RESTORE_CUSTOM_CONTENT_REQUEST = 1;

    public static class SettingsFragment extends PreferenceFragmentCompat
    {
        @Override
        public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey)
        {
            // Inflating comes first because the findPreference lookups below only find keys
            // declared in that XML.
            setPreferencesFromResource(R.xml.preferences, rootKey);

            // Each key in premiumSettings stays visible but is disabled, and its title gets a
            // suffix so the user can see why.
            if (!Settings.premium())
            {
                for (final int stringId : premiumSettings)
                {
                    final Preference preference = findPreference(getString(stringId));
                    preference.setEnabled(false);
                    preference.setTitle(preference.getTitle() + " (Premium feature)");
                }
            }

            final String text = String.format(
                    "MandelBrowser %s%s<br>" +
                    "copyright &#169; 2018-2020 by Alex Morgan<br>" +
                    "alex.morgan@mail.example",
                    Version.getFullVersionName(),
                    Settings.premium() ? " Premium" : "");
            // The two-argument fromHtml exists from API 24 on, and flag 0 selects its legacy mode;
            // older devices use the one-argument form.
            final Spanned html = Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(text, 0) : Html.fromHtml(text);

            // The about entry opens nothing, so this formatted text, rendered as its summary, is
            // all it shows.
            findPreference(getString(R.string.pref_about)).setSummary(html);
        }

        @Override
        public void onDisplayPreferenceDialog(final Preference preference)
        {
            // Clicks on the keys matched below are handled here and never reach the superclass, so
            // no stock dialog opens for them; any other key falls through to super.
            final String key = preference.getKey();

            if (key.equals(getString(R.string.pref_restore_defaults)))
            {
                if (currentActivity != null)
                {
                    // currentActivity is null only if no SettingsActivity has run onCreate, and
                    // then the click does nothing.
                    currentActivity.restoreDefaultSettings();
                }
            }
            else if (key.equals(getString(R.string.pref_custom_resolution)))
            {
                final CustomResolutionPreference customPreference = (CustomResolutionPreference)preference;
                final String presetText = customPreference.getText();
                // presetValues[0] and [1] seed the popup; when the popup reports a new pair, the
                // lambda stores it back as text through unparse, so parse and unparse must agree
                // on one format.
                final int[] presetValues = CustomResolutionPreference.parse(getContext(), presetText);
                final ResolutionPopupWindow popupWindow = new ResolutionPopupWindow(
                      getContext(),
                      presetValues[0],
                      presetValues[1],
                      (width, height) -> customPreference.setText(CustomResolutionPreference.unparse(width, height)));
                popupWindow.showPopup(getView());
            }
            else if (key.equals(getString(R.string.pref_privacy_policy)))
            {
                startActivity(new Intent(getContext(), PrivacyPolicyActivity.class));
            }
            else if (key.equals(getString(R.string.pref_about)))
            {
                // the about entry only shows its summary
            }
            else if (key.equals(getString(R.string.pref_whats_new)))
            {
                startActivity(new Intent(getContext(), WhatsNewActivity.class));
            }
            else if (key.equals(getString(R.string.pref_save_state)))
            {
                // Both JSON actions are given the host activity held in currentActivity rather
                // than the fragment.
                JSONShare.saveCustomContent(currentActivity);
            }
            else if (key.equals(getString(R.string.pref_restore_state)))
            {
                JSONShare.chooseJSONFileToLoad(currentActivity, JSONShare.Operation.RESTORE);
            }
            else
            {
                super.onDisplayPreferenceDialog(preference);
            }
        }
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // If the base onCreate set this flag, the layout is not inflated and currentActivity keeps
        // its previous value.
        if (mAffinityFinishedOnCreate)
        {
            return;
        }

        setContentView(R.layout.settings_layout);
        currentActivity = this;
    }

    @Override
    public void finish()
    {
        // Settings.readSettings runs after every exit, so values changed on this screen, including
        // those written by doRestoreDefaultSettings, are picked up.
        super.finish();
        Settings.readSettings(this);
    }


    private void restoreDefaultSettings()
    {
        // Only the OK button proceeds; cancelling or dismissing the dialog leaves every setting as
        // it was.
        new DialogBuilder(this, DialogBuilder.Warning.UNDEFINED)
                .setMessage("Restore default settings?")
                .setCancelable(true)
                .setPositiveButton(getString(R.string.button_ok), (dialog, which) ->
                {
                    doRestoreDefaultSettings();
                })
                .setNegativeButton(getString(R.string.button_cancel), null)
                .show();
    }

    private void doRestoreDefaultSettings()
    {
        // LocationManager's defaults are cleared and the Browser flag is set before any preference
        // is rewritten.
        LocationManager.deleteAllDefaults();

        Browser.defaultSettingsRestored = true;

        // Some keys reset to a per-device value stored under the same key plus ".DEFAULT", falling
        // back to a fixed resource when that entry is absent; the rest get fixed values.
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final SharedPreferences.Editor sharedPrefEdit = sharedPref.edit();
        sharedPrefEdit.putBoolean(getString(R.string.pref_show_status_bar), sharedPref.getBoolean(getString(R.string.pref_show_status_bar) + ".DEFAULT", false));
        sharedPrefEdit.putBoolean(getString(R.string.pref_show_coordinates), false);
        sharedPrefEdit.putString(getString(R.string.pref_scrollbars_position), sharedPref.getString(getString(R.string.pref_scrollbars_position) + ".DEFAULT", getString(R.string.scrollbars_longer_edge)));
        sharedPrefEdit.putString(getString(R.string.pref_auto_hide_controls), getString(R.string.auto_hide_30s));
        sharedPrefEdit.putBoolean(getString(R.string.pref_disable_messages), false);
        sharedPrefEdit.putBoolean(getString(R.string.pref_enable_advanced), false);
        sharedPrefEdit.putBoolean(getString(R.string.pref_hide_preview_ok), false);
        sharedPrefEdit.putString(getString(R.string.pref_real_time_zoom_speed), getString(R.string.zoom_slow));
        sharedPrefEdit.putBoolean(getString(R.string.pref_auto_tracking), false);
        sharedPrefEdit.putBoolean(getString(R.string.pref_zoom_in_touch_to_center), false);
        sharedPrefEdit.putBoolean(getString(R.string.pref_aim_sight), true);
        sharedPrefEdit.putString(getString(R.string.pref_resolution), sharedPref.getString(getString(R.string.pref_resolution) + ".DEFAULT", getString(R.string.resolution_1)));
        // The custom resolution resets to mPxWidth by mPxHeight from BaseActivity, encoded by the
        // same unparse that the resolution popup's callback uses.
        sharedPrefEdit.putString(getString(R.string.pref_custom_resolution), CustomResolutionPreference.unparse(mPxWidth, mPxHeight));
        sharedPrefEdit.putString(getString(R.string.pref_iteration_limit), getString(R.string.iteration_limit_1000));
        sharedPrefEdit.putBoolean(getString(R.string.pref_adjust_palette), true);
        sharedPrefEdit.putBoolean(getString(R.string.pref_use_int_projection), true);
        sharedPrefEdit.putBoolean(getString(R.string.pref_reset_coordinates), true);
        sharedPrefEdit.putBoolean(getString(R.string.pref_interior_stabilization), true);
        sharedPrefEdit.putBoolean(getString(R.string.pref_smart_scrollbar_switching), true);
        sharedPrefEdit.putBoolean(getString(R.string.pref_back_button), true);
        sharedPrefEdit.putString(getString(R.string.pref_iteration_limit), getString(R.string.iteration_limit_1000));
        sharedPrefEdit.putBoolean(getString(R.string.pref_left_handed), false);
        sharedPrefEdit.putString(getString(R.string.pref_show_grid), getString(R.string.show_grid_no));
        sharedPrefEdit.putBoolean(getString(R.string.pref_supersampling), false);
        sharedPrefEdit.putBoolean(getString(R.string.pref_auto_zoom_hide_controls), false);
        sharedPrefEdit.putBoolean(getString(R.string.pref_auto_zoom_on_longpress), false);
        // The randomizer setup is stored as a single int taken from RandomizeLocation.Config.
        sharedPrefEdit.putInt(getString(R.string.pref_randomize_setup), RandomizeLocation.Config.getDefaultIntValue());
        // apply updates the in-memory preferences at once and writes to disk later, so the
        // readSettings call in finish already sees the new values.
        sharedPrefEdit.apply();

        // Dismissed warnings are shown again, and Browser.showIntro brings the intro back.
        DialogBuilder.showAllWarningsAgain();

        Browser.showIntro = true;

        // Finishing closes the screen and, through the override above, re-reads the restored
        // settings.
        finish();
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // A null intent is ignored whatever the request code; only RESTORE_CUSTOM_CONTENT_REQUEST
        // is handled.
        if (intent != null)
        {
            switch (requestCode)
            {
                case RESTORE_CUSTOM_CONTENT_REQUEST:
                    JSONShare.loadJSON(this, intent, JSONShare.Operation.RESTORE);
                    break;
            }
        }
    }

    @Override
    protected void onStop()
    {
        // JSONShare.cancelRestore runs before super.onStop each time the screen stops.
        JSONShare.cancelRestore();
        super.onStop();
    }


    /**
     * String resource ids of the keys that onCreatePreferences disables for non-premium users.
     */
    private static final int[] premiumSettings;

    static
    {
        premiumSettings = new int[] { R.string.pref_supersampling, R.string.pref_save_state, R.string.pref_restore_state };
    }
}
