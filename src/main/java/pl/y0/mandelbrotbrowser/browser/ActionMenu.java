/*
 * Builds and handles the browser's main popup menu, working directly on fields of the owning
 * Browser such as its picture view, current location, resolution and button layout. One listener
 * dispatches each item id to its action. Image save and share pass through a chain: a completion
 * check on the rendered result, then an optional low-resolution warning, then the save or share
 * itself. The bitmap is captured at the start of that chain and held in a field for the later
 * dialog callbacks. Saving a favorite likewise keeps its name popup in a field so an overwrite
 * confirmation can dismiss it.
 */
package pl.y0.mandelbrotbrowser.browser;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.JSONShare;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.TutorialActivity;
import pl.y0.mandelbrotbrowser.compute.Result;
import pl.y0.mandelbrotbrowser.image.ImageSaveShare;
import pl.y0.mandelbrotbrowser.image.ThumbnailCreator;
import pl.y0.mandelbrotbrowser.location.Location;
import pl.y0.mandelbrotbrowser.location.LocationManager;
import pl.y0.mandelbrotbrowser.location.fractal.Fractal;
import pl.y0.mandelbrotbrowser.settings.PremiumManager;
import pl.y0.mandelbrotbrowser.settings.Settings;
import pl.y0.mandelbrotbrowser.settings.SettingsActivity;
import pl.y0.mandelbrotbrowser.tools.DialogBuilder;
import pl.y0.mandelbrotbrowser.tools.MenuPopupWindow;
import pl.y0.mandelbrotbrowser.tools.TextPopupWindow;
import pl.y0.mandelbrotbrowser.video.VideoManager;

/**
 * Class to control the Action Menu view.
 */
public class ActionMenu {

    /**
     * Owning activity; every action reads or changes its state directly.
     */
    private Browser mBrowser;
    /**
     * Bitmap captured when a save or share starts, so callbacks from later dialogs act on that
     * same image.
     */
    private Bitmap mImageToSave;
    /**
     * Name-entry popup for favorites, kept so the overwrite confirmation's Yes handler can dismiss
     * it.
     */
    private TextPopupWindow mTextPopup;

    ActionMenu(Browser browser) {
        mBrowser = browser;
    }

    void onActionMenuButtonClick() {

        // Ignore the tap entirely while the browser reports button clicks disabled.
        if (mBrowser.isButtonClickDisabled())
            return;

        // Stops picture movement and notifies the view before the menu is shown over it.
        mBrowser.mPictureView.stopMove();
        mBrowser.mPictureView.onAction();

        MenuPopupWindow popup = new MenuPopupWindow(mBrowser, true);

        popup.addItem(MenuPopupWindow.ItemType.PLAIN, R.id.action_quit,
                "Quit",
                R.drawable.outline_exit_to_app_white_24);

        // The premium entry is added only for non-premium users, and its text is drawn in the
        // accent colour.
        if (!Settings.premium()) {
            popup.addItem(MenuPopupWindow.ItemType.PLAIN, R.id.action_unlock_premium,
                    "Unlock Premium",
                    R.drawable.outline_lock_open_white_24);
            popup.setItemTextColor(R.id.action_unlock_premium,
                    mBrowser.getResources().getColor(R.color.colorAccent));
        }

        popup.addSeparator();

        popup.addItem(MenuPopupWindow.ItemType.PLAIN, R.id.action_save_location,
                "Add to Favorites",
                R.drawable.outline_star_border_white_24);

        popup.addItem(MenuPopupWindow.ItemType.PLAIN, R.id.action_share_location,
                "Share Location",
                R.drawable.outline_share_white_24);

        popup.addItem(MenuPopupWindow.ItemType.PLAIN, R.id.action_share_image,
                "Share Image",
                R.drawable.outline_share_white_24);
        
        popup.addItem(MenuPopupWindow.ItemType.PLAIN, R.id.action_save_image,
                "Save Image",
                R.drawable.outline_photo_white_24);
  
        // The video entry appears only when Settings reports support, and its handler further
        // requires API 23.
        if (Settings.isVideoSupported()) {
            popup.addItem(MenuPopupWindow.ItemType.PLAIN, R.id.action_video,
                    "Save Video",
                    R.drawable.outline_slideshow_white_24);
        }

        popup.addSeparator();
        
        popup.addItem(MenuPopupWindow.ItemType.PLAIN, R.id.action_load,
                "Import File",
                R.drawable.ic_file_import_outline_white_24dp);
        
        popup.addItem(MenuPopupWindow.ItemType.PLAIN, R.id.action_paste,
                "Paste Link",
                R.drawable.outline_content_paste_white_24);

        popup.addSeparator();

        popup.addItem(MenuPopupWindow.ItemType.PLAIN, R.id.action_tutorial,
                "Tutorial",
                R.drawable.outline_help_outline_white_24);

        popup.addItem(MenuPopupWindow.ItemType.PLAIN, R.id.action_instagram,
                "@MandelBrowser",
                R.drawable.ic_instagram_white_24dp);

        popup.addItem(MenuPopupWindow.ItemType.PLAIN, R.id.action_settings,
                "Settings",
                R.drawable.outline_settings_white_24);

        // Each known id is handled and returns true; any other id falls through to false.
        popup.setOnItemClickListener(itemId -> {
            switch (itemId) {
                case R.id.action_quit:
                    // On API 22 and newer the whole task is finished and removed. On API 21 and
                    // older only the activities of this affinity are finished.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
                        mBrowser.finishAndRemoveTask();
                    else
                        mBrowser.finishAffinity();
                    return true;
                case R.id.action_save_location:
                    saveLocation();
                    return true;
                case R.id.action_share_location:
                    // A null wallpaper name shares the location without a title line.
                    shareLocation(mBrowser, mBrowser.mLocation, null);
                    return true;
                case R.id.action_save_image:
                    checkImageCompletedAndSaveOrShareImage(SaveMode.SAVE);
                    return true;
                case R.id.action_share_image:
                    checkImageCompletedAndSaveOrShareImage(SaveMode.SHARE);
                    return true;
                case R.id.action_load:
                    JSONShare.chooseJSONFileToLoad(mBrowser, JSONShare.Operation.LOAD);
                    return true;
                case R.id.action_paste:
                    pasteLink();
                    return true;
                case R.id.action_tutorial:
                    mBrowser.startActivity(new Intent(mBrowser, TutorialActivity.class));
                    return true;
                case R.id.action_settings:
                    mBrowser.startActivity(new Intent(mBrowser, SettingsActivity.class));
                    return true;
                case R.id.action_unlock_premium:
                    PremiumManager.requestPremium(mBrowser);
                    return true;
                case R.id.action_instagram:
                    // A failure to start the external viewer, e.g. no app able to open the link,
                    // is swallowed, and the item still counts as handled.
                    try {
                        mBrowser.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://social.example/fractalviewer")));
                    } catch (Throwable ignored) {
                    }
                    return true;
                case R.id.action_video:
                    // Below API 23 the tap is consumed with no effect.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        VideoManager.onVideoMenuItemClick(mBrowser, mBrowser.mLocation,
                                mBrowser.mPictureView, mBrowser.mButtonsLayout);
                    }
                    return true;
            }
            return false;
        });

        // The popup is anchored at the bottom corner on the same side as the browser's button
        // layout.
        if (mBrowser.mButtonsLayout == Browser.LayoutType.LEFT)
            popup.showPopup(mBrowser.mPictureView, Gravity.BOTTOM | Gravity.LEFT);
        else
            popup.showPopup(mBrowser.mPictureView, Gravity.BOTTOM | Gravity.RIGHT);
    }

    /**
     * Locations using custom content are shared through JSONShare, and all others as a plain-text
     * chooser. With wallpaperName "Spiral", the text is "Spiral\n" plus the location description
     * and the subject is "MandelBrowser location: Spiral". With null, both omit the name.
     */
    public static void shareLocation(BaseActivity activity, Location location,
                                     String wallpaperName) {

        if (location.usesCustomContent()) {
            JSONShare.shareLocation(activity, location, wallpaperName);
        } else {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            StringBuilder builder = new StringBuilder();
            if (wallpaperName != null)
                builder.append(wallpaperName).append("\n");

            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    builder.append(ImageSaveShare.getLocationDescription(location)).toString());

            // A fresh builder, so the subject does not repeat the message body.
            builder = new StringBuilder();
            builder.append("MandelBrowser location");
            if (wallpaperName != null)
                builder.append(": ").append(wallpaperName);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, builder.toString());

            shareIntent.setType("text/plain");
            activity.startActivity(Intent.createChooser(shareIntent, "Share the location link"));
        }
    }
    
    /**
     * Asks for a name, then saves it. If a favorite with that name exists, overwriting needs
     * confirmation. Answering No closes only the alert and leaves the name popup open for another
     * name.
     */
    private void saveLocation() {
        mTextPopup = new TextPopupWindow(mBrowser, TextPopupWindow.Type.TEXT,
                "Add to Favorites",
                "Enter a name", "",
                (name) -> {
                    if (LocationManager.containsLocation(name)) { // overwrite location
                        new AlertDialog.Builder(mBrowser)
                                .setMessage(String.format(Locale.US,
                                        mBrowser.getString(R.string.location_exists), name))
                                .setCancelable(true)
                                .setPositiveButton(
                                        mBrowser.getString(R.string.button_yes),
                                        (alertDialog, id) -> {
                                            mTextPopup.dismiss();
                                            doSaveLocation(name);
                                        })
                                .setNegativeButton(mBrowser.getString(R.string.button_no),
                                        null)
                                .show();
                    } else { // new location
                        mTextPopup.dismiss();
                        doSaveLocation(name);
                    }
                });
        mTextPopup.showPopup(mBrowser.mPictureView);
    }
    
    private void doSaveLocation(String name) {
        
        // Works on a new Location built from the browser's current one; reduceForSave and pack act
        // on this new object.
        Location location = new Location(mBrowser.mLocation);
        location.reduceForSave();
        
        String packedLocation = location.pack();
        
        // Must be read before storing, since afterwards the count is at least one.
        boolean firstLocation = (LocationManager.getLocationCount() == 0);
        
        // The thumbnail source is the finished result when present, else the partial one. If the
        // creator then reports image status NO, the favorite is stored with a null thumbnail.
        ThumbnailCreator.setResult(mBrowser.mPictureView.mResult !=  null ?
                mBrowser.mPictureView.mResult : mBrowser.mPictureView.mPartialResult);
        Bitmap thumbnail = (ThumbnailCreator.getImageStatus() !=
                ThumbnailCreator.ImageStatus.NO) ? ThumbnailCreator.createThumbnailImage() : null;
        LocationManager.storeLocation(name, packedLocation, location.fractal, thumbnail);
    
        SharedPreferences.Editor editor = 
                PreferenceManager.getDefaultSharedPreferences(
                        mBrowser.getApplicationContext()).edit();
        // Marks the new favorite as selected. For the very first favorite, the favorites tab is
        // also marked as the selected tab.
        editor.putString("RESTORE.FAV_SELECTED_NAME", name);
        if (firstLocation)
            editor.putString("RESTORE.TAB_SELECTED", "FAVS");
        editor.apply();
    }
    
    /**
     * A null result only shows a "not completed" message. A nonzero phase asks for confirmation
     * before using a partial image. Phase 0 proceeds straight away. The bitmap is captured first
     * in all three cases.
     */
    private void checkImageCompletedAndSaveOrShareImage(SaveMode saveOrShareOp) {
        
        Result imageResult = mBrowser.mPictureView.getResult();
        mImageToSave = mBrowser.mPictureView.getImageBitmap();
        
        if (imageResult == null) { // no image
            new DialogBuilder(mBrowser, DialogBuilder.Warning.UNDEFINED)
                    .setMessage("The image is not completed yet.")
                    .setCancelable(true)
                    .setPositiveButton(mBrowser.getString(R.string.button_ok), null)
                    .show();
        } else if (imageResult.phase != 0) {
            // allow to save image, but confirm
            new DialogBuilder(mBrowser, DialogBuilder.Warning.UNDEFINED,
                    String.format("Full quality image not completed.\n%s the image anyway?",
                            saveOrShareOp.opName))
                    .setPositiveButton(R.string.button_yes, () -> saveOrShareImage(saveOrShareOp))
                    .setNegativeButton(R.string.button_no)
                    .setCancelable(true)
                    .show();
        } else {
            // image OK
            saveOrShareImage(saveOrShareOp);
        }
    }
    
    private void saveOrShareImage(SaveMode saveOrShareOp) {
        // A resolution above 1 means a reduced image and triggers the warning unless it was turned
        // off. The value indexes resolutionText, e.g. 3 shows "33%"; entries 0 and 1 are never
        // read here.
        if (mBrowser.mResolution > 1 && DialogBuilder.needShowWarning(
                DialogBuilder.Warning.LOW_RESOLUTION_SAVE)) {
            String[] resolutionText = {null, "100%", "50%", "33%", "25%"};
            DialogBuilder dialog = new DialogBuilder(mBrowser,
                    DialogBuilder.Warning.LOW_RESOLUTION_SAVE);
            dialog.setCheckbox()
                    .setMessage(String.format(Locale.US,
                            "Limited resolution %dx%d (%s).\n" +
                                    "You may change the resolution in the Settings/Image rendering.",
                            mImageToSave.getWidth(), mImageToSave.getHeight(),
                            resolutionText[mBrowser.mResolution]))
                    .setTitle(saveOrShareOp.opName + " the image")
                    .setCancelable(true)
                    .setPositiveButton(
                            saveOrShareOp.opName + " anyway",
                            (alertDialog, id) -> {
                                // If the checkbox is ticked, this warning is turned off for later
                                // saves.
                                if (dialog.getCheckboxStatus())
                                    DialogBuilder.doNotShowWarningAgain(
                                            DialogBuilder.Warning.LOW_RESOLUTION_SAVE);
                                doSaveOrShareImage(saveOrShareOp);
                            })
                    .setNegativeButton(mBrowser.getString(R.string.button_cancel), null)
                    .show();
        } else
            doSaveOrShareImage(saveOrShareOp);
    }
    
    private void doSaveOrShareImage(SaveMode saveOrShareOp) {
        switch (saveOrShareOp) {
            case SAVE:
                ImageSaveShare.saveImage(mBrowser, mImageToSave);
                break;
            case SHARE:
                ImageSaveShare.shareImage(mBrowser, mImageToSave, mBrowser.mLocation);
                break;
        }
    }
    
    /**
     * Asks for confirmation before resetting the current fractal to its defaults, unless that
     * warning was turned off through the dialog's checkbox. Movement is stopped first in both
     * cases.
     */
    void setFractalDefaults() {
        mBrowser.mPictureView.stopMove();
        if (DialogBuilder.needShowWarning(DialogBuilder.Warning.RESTORE_FRACTAL_DEFAULTS)) {
            DialogBuilder dialog = new DialogBuilder(mBrowser,
                    DialogBuilder.Warning.RESTORE_FRACTAL_DEFAULTS);
            dialog.setCheckbox()
                    .setMessage(String.format(Locale.US,
                                      "Reset %s fractal to default settings?",
                                      mBrowser.mLocation.fractal.name))
                    .setCancelable(true)
                    .setPositiveButton(mBrowser.getString(R.string.button_ok),
                            (alertDialog, id) -> {
                                if (dialog.getCheckboxStatus())
                                    DialogBuilder.doNotShowWarningAgain(
                                            DialogBuilder.Warning.RESTORE_FRACTAL_DEFAULTS);
                                doSetFractalDefaults();
                            })
                    .setNegativeButton(mBrowser.getString(R.string.button_cancel), null)
                    .show();
        } else {
            doSetFractalDefaults();
        }
    }
    
    private void doSetFractalDefaults() {
        // Pushes the current location onto the browser's stack first, so the state before the
        // reset is kept.
        mBrowser.pushLocationAtStack();
        // Keeps the current fractal before setDefault runs and hands it to setFractalDefaults, so
        // the defaults applied are that same fractal's.
        Fractal fractal = mBrowser.mLocation.fractal;
        mBrowser.mLocation.setDefault();
        mBrowser.mLocation.setFractalDefaults(fractal);
        // Controls and picture view are refreshed only after the location has been fully replaced.
        mBrowser.mLocationControl.updateControlsOnLocationRestored();
        mBrowser.mPictureView.onLocationReplaced();
    }

    private void pasteLink() {
        try {
            ClipboardManager clipboard = (ClipboardManager)
                    mBrowser.getSystemService(Context.CLIPBOARD_SERVICE);

            // Reads the first clipboard item. A missing clip, an empty clip or null text throws
            // and ends in the catch below.
            CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();

            // Group 2 captures the packed location, made of letters, digits, commas and dots, up
            // to the first other character after the query mark.
            Pattern linkPattern = Pattern.compile(".*(" +
                    "loc\\.links|links)\\.example/\\?" +
                    "([0-9A-Za-z,.]+)" +
                    "[^0-9A-Za-z,.]*.*");

            Matcher matcher = linkPattern.matcher(text);
            if (!matcher.find())
                throw new Exception("no link");

            String packed = matcher.group(2);
            mBrowser.openLink(packed, true);

        } catch (Throwable ignored) {
            // Any failure, including no match, shows this one message.
            mBrowser.forceDisplayMessage("No valid link in the clipboard",
                    false);
        }
    }

    /**
     * Choice of image operation. opName is the verb used in dialog titles and buttons, e.g. "Share
     * anyway".
     */
    public enum SaveMode {

        SAVE("Save"),
        SHARE("Share");

        public String opName;

        SaveMode(String opName_) {
            opName = opName_;
        }
    }
}
