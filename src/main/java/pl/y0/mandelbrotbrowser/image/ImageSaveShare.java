/*
 * Exports a rendered bitmap as a PNG, either into the device's Pictures collection or to another
 * app through a share intent. Saving runs only after the activity's storage permission check, and
 * then writes on a new thread. It picks MediaStore on Android Q and later and a plain file plus a
 * media-scan broadcast before that. Sharing writes to the app cache and exposes the file through a
 * FileProvider URI. The shared text comes from getLocationDescription. Both paths show progress
 * and outcome messages through the activity, switching back to the UI thread for them.
 */
package pl.y0.mandelbrotbrowser.image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.location.Location;
import pl.y0.mandelbrotbrowser.location.fractal.Fractal;
import pl.y0.mandelbrotbrowser.location.paintmode.PaintMode;
import pl.y0.mandelbrotbrowser.location.palette.PaletteManager;
import pl.y0.mandelbrotbrowser.settings.Version;

public class ImageSaveShare {

    /**
     * The name uses a two-digit year, month, day, hour, minute and second, so two saves within the
     * same second produce the same file name.
     */
    private static String getFileName() {
        String timeStamp = new SimpleDateFormat("yyMMdd_HHmmss", Locale.US).format(new Date());
        return "MandelBrowser_" + timeStamp + ".png";
    }

    /**
     * Works on a copy so that reduceForSave does not alter the caller's location. A link is added
     * only when the fractal, both paint modes and both palettes are built-in. Otherwise the text
     * is just the send-from line.
     */
    public static String getLocationDescription(Location location) {
        Location loc = new Location(location);
        loc.reduceForSave();
        String linkPrefix;
        if (loc.fractal.type != Fractal.Type.CUSTOM
                && loc.intPaint.paintMode.type != PaintMode.Type.CUSTOM
                && loc.extPaint.paintMode.type != PaintMode.Type.CUSTOM
                && loc.extPaint.paletteNumber < PaletteManager.FIRST_CUSTOM_PALETTE_ID
                && loc.intPaint.paletteNumber < PaletteManager.FIRST_CUSTOM_PALETTE_ID) {
            if (loc.extPaint.paletteNumber >= PaletteManager.FIRST_CUSTOM_PALETTE_ID) {
                loc.extPaint.paletteNumber = 3;
            }
            if (loc.intPaint.paletteNumber >= PaletteManager.FIRST_CUSTOM_PALETTE_ID) {
                loc.intPaint.paletteNumber = 5;
            }
            // The link is the prefix, the packed location and a newline, so the send-from text
            // follows on its own line.
            linkPrefix = "http://loc.links.example/?" + loc.pack() + '\n';
        } else {
            linkPrefix = "";
        }
        return String.format(Locale.US, "%s%s", linkPrefix, Version.getSendFromText());
    }


    /**
     * doSaveImage runs only through the permission callback, so nothing is written if the activity
     * never invokes it.
     */
    public static void saveImage(final BaseActivity activity, final Bitmap image) {
        activity.checkWriteStoragePermissionAndRun(() -> doSaveImage(activity, image));
    }

    /**
     * PNG encoding and disk I/O run on a separate thread to keep the UI responsive. The final
     * message is posted back with runOnUiThread because it touches views.
     */
    private static void doSaveImage(final BaseActivity activity, final Bitmap image) {
        activity.forceDisplayMessage("Saving image...", true);
        new Thread() {
            public void run() {
                final String fileName = getFileName();
                final String message;
                // A null return from saveImageToGallery is the only failure signal, since that
                // method swallows every exception.
                if (saveImageToGallery(activity, image, fileName) != null) {
                    message = String.format(Locale.US, "%s saved to the gallery", fileName);
                } else {
                    message = "Image not saved due to unexpected error. Sorry for inconvenience.";
                }
                activity.runOnUiThread(() -> activity.forceDisplayMessage(message, true));
            }
        }.start();
    }

    /**
     * Returns the URI path on success and null on any Throwable. This includes a null insert
     * result, which requireNonNull turns into an exception that is caught here.
     */
    private static String saveImageToGallery(BaseActivity activity, Bitmap image, String filename) {
        try {
            OutputStream outputStream;
            Uri uri;
            // From Q on, MediaStore places the entry under Pictures through RELATIVE_PATH, and no
            // direct file path or scan is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = activity.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                uri = imageUri;
                outputStream = resolver.openOutputStream(Objects.requireNonNull(imageUri));
            } else {
                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                File dir = new File(imagesDir);
                // The result of mkdirs is ignored; if the directory already exists, the
                // FileOutputStream below still opens.
                dir.mkdirs();
                File file = new File(dir, filename);
                outputStream = new FileOutputStream(file);
                uri = Uri.fromFile(file);
            }

            // Android ignores the quality value for lossless PNG output, so 100 has no effect on
            // the result.
            image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            Objects.requireNonNull(outputStream).close();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(uri);
                // Asks the media scanner to index the file once the PNG has been written.
                activity.sendBroadcast(mediaScanIntent);
            }
            // On Q and later this is the path part of a content URI, not a filesystem path.
            // Callers only test it for null.
            return uri.getPath();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * The bitmap is written to the app's cache directory because FileProvider can hand another app
     * a readable content URI for it. The chooser lets the user pick the target.
     */
    public static void shareImage(final BaseActivity activity,
                                  final Bitmap image, final Location location) {
        BaseActivity.forceDisplayMessageLong(activity, "Preparing the image for sharing");
        new Thread() {
            public void run() {
                try {
                    File dir = activity.getCacheDir();
                    File file = new File(dir, getFileName());
                    file.deleteOnExit();
                    FileOutputStream fOut = new FileOutputStream(file);
                    image.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.close();

                    Intent share = new Intent();
                    // The authority must match a FileProvider declared for this package, or
                    // getUriForFile throws and the catch below reports failure.
                    Uri uri = FileProvider.getUriForFile(
                            activity.getApplicationContext(), activity.getPackageName() + ".fileprovider", file);
                    // Without this grant, the receiving app could not open the content URI passed
                    // in EXTRA_STREAM.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.setAction(Intent.ACTION_SEND);
                    share.setType("image/png");
                    share.putExtra(Intent.EXTRA_TEXT, getLocationDescription(location));
                    share.putExtra(Intent.EXTRA_SUBJECT, "MandelBrowser image");
                    share.putExtra(Intent.EXTRA_STREAM, uri);

                    // The progress message is dismissed on the UI thread before the chooser opens.
                    activity.runOnUiThread(() -> BaseActivity.dismissMessage());
                    activity.startActivity(Intent.createChooser(share, "Share the image"));
                } catch (Throwable e) {
                    activity.runOnUiThread(
                            () -> activity.forceDisplayMessage("Sharing the image failed due to unexpected error. Sorry for inconvenience", false));
                }
            }
        }.start();
    }
}
