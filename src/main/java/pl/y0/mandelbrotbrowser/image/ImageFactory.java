/*
 * Builds the app's icons and thumbnails at startup and keeps the stored thumbnail images in step
 * with the in-memory fractals, paint modes, effects and locations. createImages must run first. It
 * allocates the maps and queues, draws the menu and area icons, and loads or renders each built-in
 * fractal icon synchronously. It then sorts every thumbnail either into a read queue, when a
 * stored image exists, or into one of three compute queues. A background thread drains the read
 * queue and hands each bitmap to its owner, while createThumbnailComputer lends the compute queues
 * out. The name sets built here let later save, delete and rename calls choose between inserting
 * and updating stored images.
 */
package pl.y0.mandelbrotbrowser.image;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import androidx.core.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.LoadingActivity;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.compute.Computer;
import pl.y0.mandelbrotbrowser.location.AreaType;
import pl.y0.mandelbrotbrowser.location.BuiltInLocations;
import pl.y0.mandelbrotbrowser.location.Location;
import pl.y0.mandelbrotbrowser.location.LocationCard;
import pl.y0.mandelbrotbrowser.location.LocationManager;
import pl.y0.mandelbrotbrowser.location.LocationPaint;
import pl.y0.mandelbrotbrowser.location.effect.BuiltInEffect;
import pl.y0.mandelbrotbrowser.location.fractal.BuiltInFractal;
import pl.y0.mandelbrotbrowser.location.fractal.Fractal;
import pl.y0.mandelbrotbrowser.location.fractal.FractalManager;
import pl.y0.mandelbrotbrowser.location.paintmode.BuiltInPaintMode;
import pl.y0.mandelbrotbrowser.location.paintmode.PaintMode;
import pl.y0.mandelbrotbrowser.location.paintmode.PaintModeManager;
import pl.y0.mandelbrotbrowser.location.palette.PaletteManager;
import pl.y0.mandelbrotbrowser.location.param.Parameter;
import pl.y0.mandelbrotbrowser.storage.DbManager;
import pl.y0.mandelbrotbrowser.storage.ImageStorage;

/**
 * Every member of this class is static, so its state is shared by the whole process and is set up
 * by createImages.
 */
@SuppressWarnings("ALL")
public class ImageFactory{

    /**
     * Minimum gap in milliseconds between two listener calls while readImages is still reading:
     * 1000 ms on API level 28 (P) and newer, 2500 ms on older releases. readImages compares it
     * against System.currentTimeMillis().
     */
    public final static int IMAGE_REFRESH_DELAY = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? 1000 : 2_500;


    /**
     * Stored by createImages and used later to wrap bitmaps in BitmapDrawable objects.
     */
    private static Resources mResources;

    /**
     * Stays null until init runs, so getMenuIcon called before createImages throws a
     * NullPointerException instead of returning null.
     */
    private static HashMap <MenuIcon, BitmapDrawable> mMenuIcons = null;
    /**
     * Keyed only by AreaType.INTERIOR and AreaType.EXTERIOR, both filled in createImages.
     */
    private static HashMap <AreaType, Bitmap> mThumbIcons = null;
    /**
     * Display density factor: pixels = dp × mDensity, so at density 2.0 a 24 dp icon is 48 px.
     */
    private static double mDensity;
    /**
     * Thumbnail edge in pixels, derived in createImages from the screen size and passed to every
     * ThumbnailComputer.
     */
    static int pxThumbnailSize;

    /**
     * Names of the stored custom-fractal thumbnails. It decides whether saveCustomFractalThumbnail
     * updates an existing image or inserts a new one, and it is null until createImages fills it.
     */
    private static Set<String> mCustomFractalThumbnailNames = null;
    /**
     * Names of the stored custom paint-mode thumbnails. It serves the same insert-or-update role
     * as the custom-fractal set.
     */
    private static Set<String> mCustomPaintModesThumbnailNames = null;
    /**
     * Names of the stored built-in location thumbnails. Only createImages reads it, to decide
     * whether each card is read or computed.
     */
    private static Set<String> mBuiltInLocationThumbnailNames = null;
    /**
     * Names of the stored favorite-location thumbnails. Save, rename and delete keep it in step
     * with storage, and it is null until createImages fills it.
     */
    private static Set<String> mFavoriteLocationThumbnailNames = null;
    /**
     * Lock that guards the reader thread's access to mReadQueue and to the listener reference,
     * together with the time of the last listener call.
     */
    private static final Object mReadSemaphore = new Object();

    /**
     * Requests for images already in storage. createImages fills it and readImages drains it on
     * its own thread.
     */
    private static RequestQueue mReadQueue = null;
    /**
     * Built-in and favorite location thumbnails that have no stored image yet. The queue is handed
     * to a ThumbnailComputer for ThumbnailType.LOCATION.
     */
    private static RequestQueue mLocationThumbnailQueue = null;
    /**
     * Built-in fractal thumbnails that still need rendering, served for ThumbnailType.FRACTAL.
     */
    private static RequestQueue mFractalThumbnailQueue = null;
    /**
     * Paint-mode thumbnails for both areas, plus effect thumbnails, that still need rendering;
     * served for ThumbnailType.PAINT.
     */
    private static RequestQueue mPaintThumbnailQueue = null;
    /**
     * Called by readImages to report newly loaded thumbnails. A null value suppresses every call.
     */
    private static Runnable mOnThumbnailLoadedListener = null;
    /**
     * Time in milliseconds of the last listener call, used to throttle calls while reading
     * continues.
     */
    private static long mLastListenerEventTime = 0;

    /**
     * Deletes one stored image only when the previous version recorded by removeObsoleteImages
     * lies in the inclusive range. For the range 51–86, a previous version of 85 deletes the image
     * and 87 keeps it. mPreviousVersionId must be set before this is called.
     */
    private static void removeImage(int startVersionInclusive, int endVersionInclusive, ImageType type, String name){
        if(mPreviousVersionId < startVersionInclusive || mPreviousVersionId > endVersionInclusive)
            return;

        ImageStorage.deleteImage(type, name);
    }

    /**
     * Uses the decimal fractal id as the image name and clears both the thumbnail and the icon for
     * that built-in fractal.
     */
    private static void remove(int startVersionInclusive, int endVersionInclusive, BuiltInFractal bf){
        String fractalId = Integer.toString(bf.fractal.fractalId);
        removeImage(startVersionInclusive, endVersionInclusive, ImageType.FRACTAL_THUMBNAIL, fractalId);
        removeImage(startVersionInclusive, endVersionInclusive, ImageType.FRACTAL_ICON, fractalId);

    }

    /**
     * An area type can include both the exterior and the interior, and each included side removes
     * its own stored image under the paint-mode id.
     */
    private static void remove(int startVersionInclusive, int endVersionInclusive, BuiltInPaintMode bpm, AreaType areaType){
        String paintModeId = Integer.toString(bpm.pm.id);
        if(areaType.includesExterior())
            removeImage(startVersionInclusive, endVersionInclusive, ImageType.PAINT_MODE_EXTERIOR, paintModeId);

        if(areaType.includesInterior())
            removeImage(startVersionInclusive, endVersionInclusive, ImageType.PAINT_MODE_INTERIOR, paintModeId);
    }

    /**
     * Removes the stored effect thumbnail, named by the decimal effect id.
     */
    private static void remove(int startVersionInclusive, int endVersionInclusive, BuiltInEffect be){
        String effectId = Integer.toString(be.effect.effectId);
        removeImage(startVersionInclusive, endVersionInclusive, ImageType.EFFECT, effectId);
    }

    /**
     * Usuwa przestarzałe obrazki, zależnie od numeru poprzedniej wersji.
     */
    private static int mPreviousVersionId;
    /**
     * Records the previous version so the range checks in removeImage can use it.
     */
    public static void removeObsoleteImages(int previousVersionId){
        mPreviousVersionId = previousVersionId;

        // Before version 81, whole image types are wiped. The early return skips the per-item
        // removals below, which would find nothing to delete because every effect and interior
        // paint-mode image is already gone.
        if(previousVersionId < 81){
            DbManager.mbDatabase.imageDao().deleteByType(ImageType.EFFECT.name);
            DbManager.mbDatabase.imageDao().deleteByType(ImageType.PAINT_MODE_EXTERIOR.name);
            DbManager.mbDatabase.imageDao().deleteByType(ImageType.PAINT_MODE_INTERIOR.name);
            DbManager.mbDatabase.imageDao().deleteByType(ImageType.LOCATION_BUILTIN.name);

            // Fractal icons are cleared only when the previous version was 51–62. Other versions
            // below 81 keep their stored icons.
            if(previousVersionId >= 51 && previousVersionId <= 62){
                DbManager.mbDatabase.imageDao().deleteByType(ImageType.FRACTAL_ICON.name);
            }
            return;
        }
        // Versions 81 and 82 lose every effect image, and then the item removals below still run.
        // For example, previous version 82 deletes all effects, then the interior images of the
        // four modes listed, because 82 lies within 51–86.
        if(previousVersionId < 83){
            DbManager.mbDatabase.imageDao().deleteByType(ImageType.EFFECT.name);
        }

        // Each call here only has an effect when the previous version is 51–86, because
        // removeImage checks that range. Newer installs keep these images.
        remove(51, 86, BuiltInPaintMode.CIRCLE_TRAP, AreaType.INTERIOR);
        remove(51, 86, BuiltInPaintMode.SQUARE_TRAP, AreaType.INTERIOR);
        remove(51, 86, BuiltInPaintMode.CIRCLE_SHADOWS, AreaType.INTERIOR);
        remove(51, 86, BuiltInPaintMode.SQUARE_SHADOWS, AreaType.INTERIOR);

        remove(51, 86, BuiltInEffect.KALEIDOSCOPE);
    }



    /**
     * Creates fresh maps and queues, so calling createImages again drops any requests still
     * waiting from an earlier call.
     */
    private static void init() {
        mMenuIcons = new HashMap<>();
        mThumbIcons = new HashMap<>();

        mReadQueue = new RequestQueue();
        mLocationThumbnailQueue = new RequestQueue();
        mFractalThumbnailQueue = new RequestQueue();
        mPaintThumbnailQueue = new RequestQueue();
    }

    /**
     * Set under the lock so the reader thread sees either the old reference or the new one, never
     * a torn state. Passing null stops further notifications.
     */
    public static void setOnThumbnailLoadedListener(Runnable runnable){
        synchronized (mReadSemaphore){
            mOnThumbnailLoadedListener = runnable;
        }
    }

    /**
     * Writes the bitmap as PNG into the public Pictures directory, creating the directory when
     * needed. It then broadcasts a media-scan request so media indexers pick up the file. The
     * quality argument is ignored for PNG, which is lossless. Any exception ends the method
     * silently, and the caller gets no result.
     */
    private static void saveImageToFile(Context context, Bitmap bitmap, String fullName) {
        try {
            File path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            path.mkdirs();
            File file = new File (path, fullName);

            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);

        } catch (Exception e) { }
    }



    /**
     * Must run before any other public method here, because it creates all the shared state.
     * Everything up to the thread start runs on the caller's thread, including the synchronous
     * rendering of missing fractal icons, and it reports progress to the activity.
     */
    public static void createImages(LoadingActivity activity){
        init();

        mResources = activity.getResources();
        DisplayMetrics displayMetrics = mResources.getDisplayMetrics();
        mDensity = displayMetrics.density;

        // Takes the shorter screen side in dp. For example, 1080×2340 px at density 2.75 gives
        // about 392.7 dp, which picks 48 dp thumbnails, or 132 px.
        float minScreenSizeDp = (float)Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) / (float)mDensity;
        int thumbIconSizeDp;
        int dpThumbnailSize;

        if (minScreenSizeDp < 480){
            dpThumbnailSize=48;
        }else if(minScreenSizeDp < 600){
            dpThumbnailSize=56;
        }else {
            dpThumbnailSize=64;
        }

        // 24 dp menu icons. At density 2.75 that is (int)66.0 = 66 px, and the synchronous
        // computer is sized to match because it renders the fractal icons.
        int pxIconSize = (int)(24.0 * mDensity);
        pxThumbnailSize = (int)(dpThumbnailSize * mDensity);
        Computer computerSync = new Computer(activity, Computer.Mode.SYNC, pxIconSize, pxIconSize, mDensity, null);

        // The icon palette exists from here until removeIconPalette below, a span that covers
        // every synchronous render of fractal icons.
        PaletteManager.createIconPalette();
        // makeAreaIcon discards the alpha of this colour, so only its white RGB matters. The shape
        // alone decides the transparency.
        Bitmap interiorMenuIcon = makeAreaIcon(AreaType.INTERIOR, pxIconSize, Color.argb(0, 255, 255, 255));
        mMenuIcons.put(MenuIcon.INTERIOR, new BitmapDrawable(mResources, interiorMenuIcon));

        Bitmap exteriorMenuIcon = makeAreaIcon(AreaType.EXTERIOR, pxIconSize, Color.argb(0, 255, 255, 255));
        mMenuIcons.put(MenuIcon.EXTERIOR, new BitmapDrawable(mResources, exteriorMenuIcon));

        // Larger 36 dp versions of the same two area icons, for example 99 px at density 2.75.
        int pxIcon36Size = (int)(36.0 * mDensity);
        Bitmap interiorMenuIcon36 = makeAreaIcon(AreaType.INTERIOR, pxIcon36Size, Color.argb(0, 255, 255, 255));
        mMenuIcons.put(MenuIcon.INTERIOR_36, new BitmapDrawable(mResources, interiorMenuIcon36));

        Bitmap exteriorMenuIcon36 = makeAreaIcon(AreaType.EXTERIOR, pxIcon36Size, Color.argb(0, 255, 255, 255));
        mMenuIcons.put(MenuIcon.EXTERIOR_36, new BitmapDrawable(mResources, exteriorMenuIcon36));

        // The exterior palette icon is produced by flood-filling a stock drawable. See
        // createExteriorPaletteIcon.
        Bitmap extPaletteIcon = createExteriorPaletteIcon(mResources);
        mMenuIcons.put(MenuIcon.PALETTE_EXTERIOR, new BitmapDrawable(mResources, extPaletteIcon));

        // Small badge icons drawn over thumbnails are 24 dp on screens narrower than 450 dp and 30
        // dp otherwise. This threshold differs from the 480/600 dp steps used for thumbnails.
        if(minScreenSizeDp < 450) thumbIconSizeDp = 24;
        else thumbIconSizeDp = 30;
        int thumbIconPixelSize = (int) (thumbIconSizeDp * mDensity);

        // Interior badge tinted with the accent colour.
        Bitmap interiorThumbIcon = makeAreaIcon(AreaType.INTERIOR, thumbIconPixelSize, mResources.getColor(R.color.colorAccent));
        mThumbIcons.put(AreaType.INTERIOR, interiorThumbIcon);

        // Badge stored under EXTERIOR, tinted with the darker accent colour.
        Bitmap exteriorThumbIcon = makeAreaIcon(AreaType.INTERIOR, thumbIconPixelSize, mResources.getColor(R.color.colorAccentDarker));
        mThumbIcons.put(AreaType.EXTERIOR, exteriorThumbIcon);


        // Progress reaches 0.1 after the menu icons. The fractal icon loop moves it up to 0.9, and
        // only when it actually renders.
        activity.setStepProgress(LoadingActivity.InitStep.IMAGES, 0.1);

        // Each name set is read once before the loops, so a type's loop costs one storage query
        // plus one set lookup per item.
        Set<String> dbFractalNames = ImageStorage.getAllNames(ImageType.FRACTAL_ICON);
        Set<String> dbFractalThumbnailNames = ImageStorage.getAllNames(ImageType.FRACTAL_THUMBNAIL);
        Set<String> dbExtPaintModeModeNames = ImageStorage.getAllNames(ImageType.PAINT_MODE_EXTERIOR);
        Set<String> dbIntPaintModeModeNames = ImageStorage.getAllNames(ImageType.PAINT_MODE_INTERIOR);
        Set<String> dbEffectNames = ImageStorage.getAllNames(ImageType.EFFECT);

        // One Location is reused for every icon render and then for the effect base below. Each
        // unpack overwrites the previous state.
        Location location = new Location();

        BaseActivity._log("IMAGE.ICONS.START");
        int numFractals = FractalIcon.values().length;
        int currFractal = 0;
        // A stored icon is tried first. If it is missing, or storage returns null, the icon is
        // rendered from its packed location, turned into an alpha mask and saved, so the next
        // launch skips the render.
        for(FractalIcon fi : FractalIcon.values()){
            Bitmap iconBitmap = null;
            currFractal++;
            String Id = Integer.toString(fi.builtInFractal.fractal.fractalId);

            if(dbFractalNames.contains(Id)){
                iconBitmap = ImageStorage.get(ImageType.FRACTAL_ICON, Id);

                if(iconBitmap != null)
                    fi.builtInFractal.fractal.iconBitmap = new BitmapDrawable(mResources, iconBitmap);
            }

            if(iconBitmap == null){

                location.unpack(fi.packedLocation);
                iconBitmap = computerSync.syncCompute(location);
                // Renders at pxIconSize and then rewrites the pixels in place into a grey mask,
                // using this entry's cutoff, exponent and reverse flag.
                makeIconBitmap(iconBitmap, fi.cutoff, fi.exp, fi.reverse);
                fi.builtInFractal.fractal.iconBitmap = new BitmapDrawable(mResources, iconBitmap);

                ImageStorage.saveImage(ImageType.FRACTAL_ICON, Id, iconBitmap);

                // Progress spans 0.1–0.9 in proportion to the icon's position. For example, the
                // 10th of 40 entries gives 0.1 + 0.8 × 0.25 = 0.3. Icons read from storage do not
                // advance it.
                activity.setStepProgress(LoadingActivity.InitStep.IMAGES, 0.1 + 0.8*((double)(currFractal)/(double)(numFractals)));
            }
        }
        BaseActivity._log("INIT.ICONS");

        // Thumbnails already stored go to the read queue. Missing ones go to the fractal compute
        // queue with a packed location taken from the FractalThumbnail table, or built from
        // fractal defaults.
        for(BuiltInFractal bf : BuiltInFractal.values()){
            String Id = Integer.toString(bf.fractal.fractalId);
            if(dbFractalThumbnailNames.contains(Id)){
                mReadQueue.add(ImageType.FRACTAL_THUMBNAIL, Id);
            }else {
                mFractalThumbnailQueue.add(ImageType.FRACTAL_THUMBNAIL, Id, FractalThumbnail.getThumbnailLocation(bf));
            }
        }

        // Each built-in paint mode is queued twice, once for the exterior and once for the
        // interior, and each side checks its own stored-name set.
        for(BuiltInPaintMode bpm : BuiltInPaintMode.values()){
            String Id = Integer.toString(bpm.pm.id);

            if(dbExtPaintModeModeNames.contains(Id))
                mReadQueue.add(ImageType.PAINT_MODE_EXTERIOR, Id);
            else
                mPaintThumbnailQueue.add(ImageType.PAINT_MODE_EXTERIOR, Id, PaintModeThumbnail.getThumbnailLocation(bpm, AreaType.EXTERIOR));

            if(dbIntPaintModeModeNames.contains(Id))
                mReadQueue.add(ImageType.PAINT_MODE_INTERIOR, Id);
            else
                mPaintThumbnailQueue.add(ImageType.PAINT_MODE_INTERIOR, Id, PaintModeThumbnail.getThumbnailLocation(bpm, AreaType.INTERIOR));
        }

        // Shared base view for effect thumbnails. The effect and its thumbnail parameter defaults
        // are applied on top, and pack() captures a separate string per effect even though the
        // same Location is mutated each time.
        location.unpack("3,0,4.7SBNi226MfM2,E.wU1DR2UBnGY2,Af2,E3,2,4,,5,5,EzuSJ");
        for(BuiltInEffect be : BuiltInEffect.values()){
            String Id = Integer.toString(be.effect.effectId);
            if(dbEffectNames.contains(Id)){
                mReadQueue.add(ImageType.EFFECT, Id);
            }else {
                location.setEffect(be.effect);
                // Only parameters that declare a non-null thumbnailDefault are overridden. The
                // rest keep whatever the Location holds after setEffect.
                for(Parameter param : be.effect.parameters){
                    if(param.thumbnailDefault != null)
                        location.setEffectParamValue(param.name, param.thumbnailDefault);
                }
                // Effect thumbnails share the paint compute queue, so a ThumbnailComputer for
                // ThumbnailType.PAINT renders them as well.
                mPaintThumbnailQueue.add(ImageType.EFFECT, Id, location.pack());
            }
        }


        // Custom fractal thumbnails are only read here, never computed. New ones arrive through
        // saveCustomFractalThumbnail, which is why this set is kept in a field.
        mCustomFractalThumbnailNames = ImageStorage.getAllNames(ImageType.FRACTAL_CUSTOM);
        for(String customFractalName : mCustomFractalThumbnailNames){
            mReadQueue.add(ImageType.FRACTAL_CUSTOM, customFractalName);
        }

        mCustomPaintModesThumbnailNames = ImageStorage.getAllNames(ImageType.PAINT_MODE_CUSTOM);
        for(String customPaintModesName : mCustomPaintModesThumbnailNames){
            mReadQueue.add(ImageType.PAINT_MODE_CUSTOM, customPaintModesName);
        }

        // Removed only after every synchronous render above. Later thumbnail rendering happens
        // through the compute queues.
        PaletteManager.removeIconPalette();

        // Built-in cards without a stored image are queued for computing from their
        // thumbnail-specific location. add returns the request, so the card's supersampling
        // setting is attached in the same statement.
        mBuiltInLocationThumbnailNames = ImageStorage.getAllNames(ImageType.LOCATION_BUILTIN);
        for(LocationCard lc : BuiltInLocations.builtInLocationsMap.values()){
            if(mBuiltInLocationThumbnailNames.contains(lc.locName)){
                mReadQueue.add(ImageType.LOCATION_BUILTIN, lc.locName);
            }else {
                mLocationThumbnailQueue.add(ImageType.LOCATION_BUILTIN, lc.locName, lc.thumbnailLocStr)
                        .setIsSupersamplingDisabledForThumbnail(lc.isSupersamplingDisabledForThumbnail);
            }
        }

        // Favorites are rendered from their full location string, not from a separate thumbnail
        // location.
        mFavoriteLocationThumbnailNames = ImageStorage.getAllNames(ImageType.LOCATION_FAVORITE);
        for(LocationCard lc : LocationManager.getFavoriteLocations()){
            if(mFavoriteLocationThumbnailNames.contains(lc.locName)){
                mReadQueue.add(ImageType.LOCATION_FAVORITE, lc.locName);
            }else {
                mLocationThumbnailQueue.add(ImageType.LOCATION_FAVORITE, lc.locName, lc.locStr);
            }
        }

        // Started only after every queue is filled, because the adds above run without the lock.
        // readImages stops as soon as it finds the read queue empty.
        new Thread(() -> { readImages(); }).start();

    }

    /**
     * Fixes reverse to false. See the four-argument overload.
     */
    private static void makeIconBitmap(Bitmap source, float cutoffMin, float exp){
        makeIconBitmap(source, cutoffMin, exp, false);
    }

    /**
     * Fixes the exponent at 1 and inverts the result, so brighter pixels become more transparent.
     */
    private static void makeReverseIconBitmap(Bitmap source, float cutoffMin){
        makeIconBitmap(source, cutoffMin, 1.0f, true);
    }

    /**
     * Converts a rendered bitmap in place into a grey mask. The low byte (blue) of each pixel is
     * read as an intensity from 0 to 1, remapped by the cutoff, raised to exp, optionally
     * inverted, and written back as argb(p,p,p,p). For example, with cutoff 0.12, exp 1 and blue
     * 128: 0.502 → (0.502 − 0.12) / 0.88 = 0.434 → p = 110.
     */
    private static void makeIconBitmap(Bitmap source, float cutoffMin, float exp, boolean reverse){
        int w = source.getWidth();
        int h = source.getHeight();

        for(int x = 0; x < w; x++){
            for(int y = 0; y < h; y++){
                float pixel = (float)(0xFF & source.getPixel(x, y)) / 255.0f;

                // A positive cutoff stretches [cutoff, 1] onto [0, 1]. Darker pixels go negative
                // and clamp to 0 below. With a fractional exp, Math.pow of a negative value is
                // NaN, and (int)NaN is 0, so they still end up transparent.
                if(cutoffMin > 0) {
                    pixel = (pixel - cutoffMin) / (1.0f - cutoffMin);
                }else if(cutoffMin < 0){
                    if(pixel > 1.0f + cutoffMin){
                        pixel = 1.0f;
                    }else{
                        pixel = pixel / (1.0f + cutoffMin);
                    }
                }

                pixel = (float)Math.pow(pixel, exp);

                if(reverse) pixel = 1.0f - pixel;

                int p = (int)(pixel * 255.0f);
                // The clamp keeps p within one byte before it is packed into all four channels.
                if(p > 255) p = 255;
                else if(p < 0) p = 0;
                p = Color.argb(p,p,p,p);
                source.setPixel(x, y, p);
            }
        }
    }

    /**
     * Draws an anti-aliased pair of touching discs in a size×size square. The small disc has
     * radius 0.15·size, centred at (0.2, 0.5). The large disc has radius 0.325·size, centred at
     * (0.625, 0.5). Alpha comes from the signed distance to the nearer disc edge, and the incoming
     * colour's own alpha is masked off.
     */
    private static Bitmap makeAreaIcon(AreaType areaType, int size, int rgb){
        rgb = rgb & 0x00FFFFFF;
        Bitmap ret = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        double radius1 = 0.325;
        double radius2 = 0.15;
        double x1 = 0.2;
        double x2 = 0.625;
        double y1 = 0.5;

        for(int x = 0; x < size; x++){
            for(int y = 0;  y < size; y++){
                // Sampling at the pixel centre keeps the shape symmetric. For a 48 px icon, pixel
                // 0 is sampled at 0.5 and pixel 47 at 47.5.
                double px = (double)x + 0.5;
                double py = (double)y + 0.5;
                double d1 = Math.sqrt(Math.pow(px - x1 * size, 2) + Math.pow(py - y1 * size, 2)) - radius2 * size;
                double d2 = Math.sqrt(Math.pow(px - x2 * size, 2) + Math.pow(py - y1 * size, 2)) - radius1 * size;
                double d = Math.min(d1, d2);
                int a;
                // Pixels more than one pixel inside an edge are opaque, and those more than one
                // pixel outside are clear. Across the 2 px band, alpha falls linearly: d = 0 maps
                // to (0 + 1) / 2 = 0.5, then 1 − 0.5 = 0.5, so alpha is round(127.5) = 128.
                if(d < -1){
                    a = 255;
                }else if(d > 1){
                    a = 0;
                }else{
                    d = (d + 1.0)/2.0; //przeskalowanie
                    d = 1.0 - d; //odbicie
                    a = Math.min(255, Math.max(0, (int)Math.round(d * 255)));
                }
                // The exterior icon is the exact complement of the interior one: opaque around the
                // discs and clear inside them.
                if(areaType == AreaType.EXTERIOR) a = 255 - a;
                ret.setPixel(x, y, (a << 24) | rgb);
            }
        }

        return ret;
    }

    /**
     * Decodes a drawable resource and builds a new bitmap whose pixels are argb(p,p,p,p), where p
     * = 255 minus the source alpha. Transparent areas become opaque white, and the reverse.
     */
    private static Bitmap reverseIconDrawable(Resources resources, int resId){
        Bitmap base = BitmapFactory.decodeResource(resources, resId);
        Bitmap ret = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        for(int x = 0; x < ret.getWidth(); x++){
            for(int y = 0; y < ret.getHeight(); y++){
                int p = 0xFF - Color.alpha(base.getPixel(x, y));
                p = Color.argb(p,p,p,p);
                ret.setPixel(x, y, p);
            }
        }
        return ret;
    }

    /**
     * Paired by index with ny, these give the four neighbour offsets: right, left, up, down.
     */
    private static int nx[] = {1, -1, 0, 0};
    private static int ny[] = {0, 0, -1, 1};
    /**
     * Flood-fills outward from the top-left corner, turning every reachable pixel with alpha below
     * 254 into opaque white. Pixels at 254 or above stop the fill. Regions the fill cannot reach
     * keep their original pixels.
     */
    private static Bitmap createExteriorPaletteIcon(Resources resources){
        Bitmap source = BitmapFactory.decodeResource(resources, R.drawable.outline_palette_white_24);
        // Resource bitmaps from decodeResource are immutable by default, so a mutable ARGB_8888
        // copy is needed before setPixel.
        Bitmap ret = source.copy(Bitmap.Config.ARGB_8888, true);
        LinkedList<Pair<Integer, Integer>> queue = new LinkedList<>();

        int white = Color.argb(255, 255, 255, 255);
        int startX = 0;
        int startY = 0;
        // The start pixel is painted before it is queued, whatever its alpha, so it is never
        // queued a second time.
        ret.setPixel(startX, startY, white);
        queue.add(new Pair<>(startX, startY));

        while(queue.size() > 0){
            Pair<Integer, Integer> p = queue.pop();
            for(int i = 0; i < nx.length; i++){
                int x1 = p.first + nx[i];
                int y1 = p.second + ny[i];

                if(x1 < 0 || y1 < 0) continue;
                if(x1 >= ret.getWidth() || y1 >= ret.getHeight()) continue;

                // Painting a pixel opaque before queuing it marks it as visited. Each pixel
                // therefore enters the queue at most once, which ends the loop. The value −1 is
                // 0xFFFFFFFF, which is opaque white.
                if(Color.alpha(ret.getPixel(x1, y1)) < 254){
                    ret.setPixel(x1, y1, -1);
                    queue.add(new Pair(x1, y1));
                }
            }
        }

       return ret;

    }

    /**
     * Keys into mMenuIcons. createImages puts all five, so getMenuIcon returns a drawable for each
     * of them.
     */
    public enum MenuIcon{
        INTERIOR, EXTERIOR, INTERIOR_36, EXTERIOR_36, PALETTE_EXTERIOR
    }

    /**
     * Runs on its own thread and drains mReadQueue until it reports empty. Each stored bitmap it
     * reads goes to onImageLoaded, and requests whose image reads back null are dropped.
     */
    private static void readImages(){
        while (true){
            Runnable listenerCopy = null;
            ImageRequest readRequest = null;
            synchronized (mReadSemaphore){
                if(!mReadQueue.isEmpty()) {
                    readRequest = mReadQueue.getFirst();
                }

                long t = System.currentTimeMillis();
                //Wywołanie aktualizacji tylko podczas przerw, a także z niewielką częstotliwością w przypadku ciągłego wczytywania
                if(mOnThumbnailLoadedListener != null && (readRequest == null || t > mLastListenerEventTime + IMAGE_REFRESH_DELAY)){
                    listenerCopy = mOnThumbnailLoadedListener;
                    mLastListenerEventTime = t;
                }
            }
            // The listener runs outside the lock, so a slow listener does not block
            // setOnThumbnailLoadedListener on other threads.
            if(listenerCopy != null){
                listenerCopy.run();
            }
            if(readRequest == null) break;

            Bitmap b = ImageStorage.get(readRequest.imageType, readRequest.name);
            if(b != null){
                onImageLoaded(readRequest, b);
            }
        }
        BaseActivity._log("INIT.IMAGES READ");
    }

    /**
     * Hands a loaded bitmap to its owner according to the image type. Id-based types parse the
     * name as a decimal int. Custom fractals and custom paint modes are assigned only if they
     * still exist, and favorites only if the lookup returns a card. Otherwise the bitmap is
     * discarded.
     */
    static void onImageLoaded (ImageRequest readRequest, Bitmap b){
        switch (readRequest.imageType){
            case FRACTAL_THUMBNAIL:
                FractalManager.getFractalById(Integer.parseInt(readRequest.name)).thumbnailBitmap = b;
                break;
            case FRACTAL_CUSTOM:
                if(FractalManager.customFractalExists(Integer.parseInt(readRequest.name)))
                    FractalManager.getFractalById(Integer.parseInt(readRequest.name)).thumbnailBitmap = b;
                break;
            case PAINT_MODE_EXTERIOR:
                PaintModeManager.getPaintModeById(Integer.parseInt(readRequest.name)).exteriorThumbnailBitmap = b;
                break;
            case PAINT_MODE_INTERIOR:
                PaintModeManager.getPaintModeById(Integer.parseInt(readRequest.name)).interiorThumbnailBitmap = b;
                break;
            // Custom paint modes keep a single stored image, which is used for both the exterior
            // and interior thumbnails.
            case PAINT_MODE_CUSTOM:
                int id = Integer.parseInt(readRequest.name);
                if(PaintModeManager.customExists(id)){
                    PaintMode pm = PaintModeManager.getPaintModeById(id);
                    pm.exteriorThumbnailBitmap = b;
                    pm.interiorThumbnailBitmap = b;
                }
                break;
            case EFFECT:
                BuiltInEffect.getEffectById(Integer.parseInt(readRequest.name)).thumbnail = b;
                break;
            case LOCATION_BUILTIN:
                BuiltInLocations.builtInLocationsMap.get(readRequest.name).thumbnail = b;
                break;
            case LOCATION_FAVORITE:
                LocationCard locationCard = LocationManager.getLocation(readRequest.name);
                if(locationCard != null)
                    locationCard.thumbnail = b;
        }
    }

    /**
     * Sets the bitmap in memory at once and persists it in the background. The name set is updated
     * synchronously, so a second save for the same id that follows right after becomes an update
     * rather than a second insert. Requires createImages to have run, because the set is null
     * before that.
     */
    static void saveCustomFractalThumbnail(Fractal fractal, Bitmap thumbnailBitmap){
        String fractalId = Integer.toString(fractal.fractalId);
        fractal.thumbnailBitmap = thumbnailBitmap;
        if(mCustomFractalThumbnailNames.contains(fractalId)){
            DbManager.runInBackground(() -> {
                ImageStorage.updateImage(ImageType.FRACTAL_CUSTOM, fractalId, thumbnailBitmap);
            });
        }else{
            mCustomFractalThumbnailNames.add(fractalId);
            DbManager.runInBackground(() -> {
                ImageStorage.saveImage(ImageType.FRACTAL_CUSTOM, fractalId, thumbnailBitmap);
            });
        }
    }

    /**
     * Does nothing when no image is recorded for the id. Otherwise the name leaves the set at once
     * and the stored image is deleted in the background.
     */
    public static void deleteCustomFractalThumbnail(Fractal fractal){
        String fractalId = Integer.toString(fractal.fractalId);
        if(mCustomFractalThumbnailNames.contains(fractalId)){
            mCustomFractalThumbnailNames.remove(fractalId);
            DbManager.runInBackground(() -> {
                ImageStorage.deleteImage(ImageType.FRACTAL_CUSTOM, fractalId);
            });
        }
    }

    /**
     * Works like saveCustomFractalThumbnail, but one bitmap serves as both the exterior and
     * interior thumbnail of the custom mode.
     */
    static void saveCustomPaintModeThumbnail(PaintMode pm, Bitmap thumbnailBitmap){
        String paintModeId = Integer.toString(pm.id);
        pm.exteriorThumbnailBitmap = thumbnailBitmap;
        pm.interiorThumbnailBitmap = thumbnailBitmap;
        if(mCustomPaintModesThumbnailNames.contains(paintModeId)){
            DbManager.runInBackground(() -> {
                ImageStorage.updateImage(ImageType.PAINT_MODE_CUSTOM, paintModeId, thumbnailBitmap);
            });
        }else{
            mCustomPaintModesThumbnailNames.add(paintModeId);
            DbManager.runInBackground(() -> {
                ImageStorage.saveImage(ImageType.PAINT_MODE_CUSTOM, paintModeId, thumbnailBitmap);
            });
        }
    }

    /**
     * Deletes the stored image only if its id is recorded. The set changes immediately and the
     * storage delete runs later in the background.
     */
    public static void deleteCustomPaintModeThumbnail(PaintMode pm){
        String paintModeId = Integer.toString(pm.id);
        if(mCustomPaintModesThumbnailNames.contains(paintModeId)){
            mCustomPaintModesThumbnailNames.remove(paintModeId);
            DbManager.runInBackground(() -> {
                ImageStorage.deleteImage(ImageType.PAINT_MODE_CUSTOM, paintModeId);
            });
        }
    }

    /**
     * Updates when the name is already recorded and inserts otherwise. The name is added to the
     * set right after the insert is scheduled, on the same thread, so the next call for it is an
     * update.
     */
    public static void saveFavoriteLocationThumbnail(String name, Bitmap bitmap){
        if(mFavoriteLocationThumbnailNames.contains(name)){
            DbManager.runInBackground(() -> {
                ImageStorage.updateImage(ImageType.LOCATION_FAVORITE, name, bitmap);
            });
        }else{
            DbManager.runInBackground(() -> {
                ImageStorage.saveImage(ImageType.LOCATION_FAVORITE, name, bitmap);
            });
            mFavoriteLocationThumbnailNames.add(name);
        }
    }

    /**
     * Renames only when a stored image exists under the old name, and the rename runs
     * synchronously on the caller's thread. The set then swaps the old name for the new one.
     */
    public static void renameFavoriteLocationThumbnail(String oldName, String newName){
        if(mFavoriteLocationThumbnailNames.contains(oldName)){
            ImageStorage.renameImage(ImageType.LOCATION_FAVORITE, oldName, newName);

            mFavoriteLocationThumbnailNames.remove(oldName);
            mFavoriteLocationThumbnailNames.add(newName);
        }
    }

    /**
     * Does nothing for unknown names. Otherwise the name is removed from the set and the stored
     * image is deleted in the background.
     */
    public static void deleteFavoriteLocationThumbnail(String name){
        if(mFavoriteLocationThumbnailNames.contains(name)){
            mFavoriteLocationThumbnailNames.remove(name);
            DbManager.runInBackground(() -> {
                ImageStorage.deleteImage(ImageType.LOCATION_FAVORITE, name);
            });
        }
    }


    /**
     * Maps a Fractal to its BuiltInFractal constant so the log helpers below can print constant
     * names.
     */
    private static HashMap<Fractal, BuiltInFractal> mFractalMap;
    /**
     * Formats a line in the shape of a FractalIcon constant: NAME(BuiltInFractal.NAME, "packed",
     * cutoff f, exp f). Locale.US keeps the decimal point a dot, and %f prints six decimals, such
     * as 0.120000f.
     */
    private static String logFractalIcon(Location loc, float cutoff, float exp) {
        BuiltInFractal bf = mFractalMap.get(loc.fractal);

        return String.format(Locale.US, "IMAGE.FRACTAL.ICON %s(BuiltInFractal.%s, \"%s\", %ff, %ff),", bf, bf, loc.pack(), cutoff, exp);
    }

    /**
     * Formats a line in the shape of a FractalThumbnail constant for the location's fractal.
     */
    private static String logFractalThumbnail(Location loc) {
        BuiltInFractal bf = mFractalMap.get(loc.fractal);

        return String.format(Locale.US, "IMAGE.FRACTAL.THUMBNAIL %s(BuiltInFractal.%s, \"%s\"),", bf, bf, loc.pack());
    }

    private static void testCreateFractalImages(){
        Location loc = new Location();
        throw new RuntimeException("To już raczej nie działa po dodaniu generic");
    }

    /**
     * Filled by testCreatePaintModeImages so that logPaintModeThumbnail can map a PaintMode back
     * to its constant name.
     */
    private static HashMap<PaintMode, BuiltInPaintMode> mPaintModeMap;
    /**
     * Logs a line in the shape of a PaintModeThumbnail constant, NAME_AREA(BuiltInPaintMode.NAME,
     * AreaType.AREA, "packed"), reading the paint mode from the side given by areaType.
     */
    private static void logPaintModeThumbnail(Location location, AreaType areaType) {
        LocationPaint lp;
        if(areaType == AreaType.EXTERIOR)
            lp = location.extPaint;
        else
            lp = location.intPaint;

        BuiltInPaintMode bpm = mPaintModeMap.get(lp.paintMode);

        BaseActivity._log(String.format(Locale.US, "IMAGE.PAINTMODE.THUMBNAIL %s_%s(BuiltInPaintMode.%s, AreaType.%s, \"%s\"),", bpm, areaType, bpm, areaType, location.pack()));
    }

    /**
     * Renders every built-in paint mode synchronously: all exterior modes first, then all interior
     * modes except ITERATION. Each result is stored on the mode and its packed location is logged.
     * One Location is reused, so the block at the top of each pass reassigns the shared view and
     * paint settings before the mode's own overrides.
     */
    private static void testCreatePaintModeImages(Computer computerSync){

        Bitmap paintModeThumbnail;
        Location location = new Location();
        mPaintModeMap = new HashMap<>();

        for (BuiltInPaintMode bpm : BuiltInPaintMode.values()){
            mPaintModeMap.put(bpm.pm, bpm);
        }



        for(int i = 0; i < 2; i++){
            AreaType at = i == 0 ? AreaType.EXTERIOR : AreaType.INTERIOR;

            for (BuiltInPaintMode bpm : BuiltInPaintMode.values()){

                if(at == AreaType.INTERIOR && bpm == BuiltInPaintMode.ITERATION)
                    continue;

                location.controlDetailLevel = false;
                location.iterationLimit = 250;
                location.extPaint.paletteNumber=4;
                location.extPaint.autoAdjust = true;
                location.intPaint.autoAdjust = true;
                location.intPaint.paletteNumber=5;
                location.intPaint.offset=0.0;
                location.intPaint.length=1.0;
                // Default views: exterior modes render a zoomed detail at x = −1.626, while
                // interior modes show the whole set at zoom 2.
                if(at == AreaType.EXTERIOR){
                    location.x.set(-1.626); location.y.set(0.0); location.zoom = 90;
                }else{
                    location.x.set(-.5); location.y.set(0.0); location.zoom = 2.0;
                }

                // In the exterior pass, the interior is set to SOLID with palette 0, and the
                // switch may move the view or turn off auto-adjust for particular modes.
                if(at == AreaType.EXTERIOR){
                    location.extPaint.setPaintMode(bpm.pm);
                    location.intPaint.paletteNumber=0;
                    location.intPaint.setPaintMode(BuiltInPaintMode.SOLID.pm);

                    switch (bpm){
                        case ITERATION:
                            location.extPaint.autoAdjust = false;
                            location.extPaint.length=100;
                            location.x.set(-1.4783); location.y.set(0.0); location.zoom = 130;
                            break;
                        case ORBIT:
                            location.x.set(-1.4783); location.y.set(0.0); location.zoom = 130;
                            break;
                        case VELOCITY:
                            location.x.set(-1.4783); location.y.set(0.0); location.zoom = 130;
                            break;
                        case RINGS:
                            location.x.set(-1.763); location.y.set(0.0); location.zoom = 26.1;
                            break;
                        case STINGS:
                        case STRIPE:
                            location.x.set(-0.5); location.y.set(0.0); location.zoom = 1.0;
                            location.extPaint.autoAdjust = false;
                            location.extPaint.offset=0.0;
                            // STRIPE gets length 2250 / 1000 = 2.25 and STINGS gets 880 / 1000 =
                            // 0.88, both with offset 0 and auto-adjust off.
                            location.extPaint.length=(bpm == BuiltInPaintMode.STRIPE ? 2250 : 880) / 1000.0;
                            break;
                        case TIC:
                        case CAC:
                            location.x.set(-0.007); location.y.set(0.698); location.zoom = 35.7;
                            break;
                        case SOLID:
                            location.extPaint.autoAdjust = false;
                            location.extPaint.offset=0.375;
                            location.x.set(-0.5); location.y.set(0.0); location.zoom = 1.50;
                            break;
                        case LYAPUNOV:
                            location.x.set(-0.5); location.y.set(0.0); location.zoom = 1.0;
                            location.extPaint.autoAdjust = false;
                            location.extPaint.length=2.0;
                            location.extPaint.offset=0.0;
                            break;
                        // Modes without a case of their own share this view at (−0.201, −1.106),
                        // zoom 46.3.
                        default:
                            location.x.set(-0.201); location.y.set(-1.106); location.zoom = 46.3;
                            break;
                    }



                }else if(at == AreaType.INTERIOR){
                    location.extPaint.setPaintMode(BuiltInPaintMode.SOLID.pm);
                    location.intPaint.setPaintMode(bpm.pm);
                }

                paintModeThumbnail = computerSync.syncCompute(location);
                bpm.pm.setThumbnailBitmap(at, paintModeThumbnail);
                logPaintModeThumbnail(location, at);
            }
        }
    }

    /**
     * Returns null for a key that was never put. Before createImages it throws, because the map is
     * still null.
     */
    public static BitmapDrawable getMenuIcon(MenuIcon menuIcon){
        return mMenuIcons.get(menuIcon);
    }

    /**
     * Only INTERIOR and EXTERIOR are stored, so any other AreaType key returns null.
     */
    public static Bitmap getThumbIcon(AreaType at){
        return mThumbIcons.get(at);
    }

    /**
     * Chooses which compute queue createThumbnailComputer serves.
     */
    public enum ThumbnailType{LOCATION, FRACTAL, PAINT}

    /**
     * Every computer of a given type shares that type's single static queue. The method returns
     * null when the type has no queue, or when the queue is already empty, so callers must handle
     * null as meaning there is nothing to render.
     */
    public static ThumbnailComputer createThumbnailComputer(Context context, ThumbnailType thumbnailType, Runnable newImageAvailableListener){
        RequestQueue queue;
        switch (thumbnailType){
            case LOCATION:
                queue = mLocationThumbnailQueue;
                break;
            case FRACTAL:
                queue = mFractalThumbnailQueue;
                break;
            case PAINT:
                queue = mPaintThumbnailQueue;
                break;
            default:
                return null;
        }
        if(queue.isEmpty()) return null;
        return new ThumbnailComputer(context, pxThumbnailSize, mDensity, queue, newImageAvailableListener);
    }

    /**
     * One entry per built-in fractal icon: the packed view to render, plus the cutoff and exponent
     * that makeIconBitmap applies. createImages iterates these, and their count is the denominator
     * of the progress bar.
     */
    private enum FractalIcon{
        MANDELBROT(BuiltInFractal.MANDELBROT, "3,0,8.2bcKL2000000,9.000000000000,QQ,p,0,7G,,H,5,", 0.12f, 1.0f),
        BONUSBROT1(BuiltInFractal.BONUSBROT1, "3,c,G.qkzWk34yzWk3,9.000000000000,DD,p,0,7G,,H,5,", 0.12f, 1.0f),
        BONUSBROT2(BuiltInFractal.BONUSBROT2, "3,d,8.2bcKL2000000,9.000000000000,QQ,p,0,7G,,H,5,", 0.12f, 1.0f),
        MANDELBROT_GENERIC(BuiltInFractal.MANDELBROT_GENERIC, "3,2,G.qkzWk34yzWk3,9.000000000000,QQ,p,0,7G,,H,5,", 0.12f, 1.0f),
        BURNING_SHIP(BuiltInFractal.BURNING_SHIP, "3,3,C.qkzWk34yzWk3,8.2bcKL2000000,b6,p,0,7G,,H,5,", 0.12f, 1.0f),
        CELTIC(BuiltInFractal.CELTIC, "3,6,9.qkzWk34yzWk3,8.2bcKL2000000,WG,p,0,7G,,H,5,", 0.12f, 1.0f),
        CELTIC_MANDELBAR(BuiltInFractal.CELTIC_MANDELBAR, "3,F,9.qkzWk34yzWk3,8.dJkOo22DkOo2,7N,p,0,7G,,H,5,", 0.12f, 1.0f),
        BUFFALO(BuiltInFractal.BUFFALO, "3,7,8.2bcKL2000000,8.2bcKL2000000,QQ,p,0,7G,,H,5,", 0.12f, 1.0f),
        TRICORN(BuiltInFractal.TRICORN, "3,8,G.qkzWk34yzWk3,9.2bcKL2000000,DD,p,0,7G,,H,5,", 0.12f, 1.0f),
        PERP_MANDELBROT(BuiltInFractal.PERP_MANDELBROT, "3,9,G.qkzWk34yzWk3,9.2bcKL2000000,oJ,p,0,7G,,H,5,", 0.12f, 1.0f),
        PERP_BSHIP(BuiltInFractal.PERP_BSHIP, "3,A,C.qkzWk34yzWk3,G.qkzWk34yzWk3,oJ,p,0,7G,,H,5,", 0.12f, 1.0f),
        PERP_CELTIC(BuiltInFractal.PERP_CELTIC, "3,B,9.qkzWk34yzWk3,8.F2sSH30EF8w0,WG,p,0,7G,,H,5,", 0.12f, 1.0f),
        PERP_BUFFALO(BuiltInFractal.PERP_BUFFALO, "3,C,C.ST7bD42zUGs1,G.qkzWk34yzWk3,oJ,p,0,7G,,H,5,", 0.12f, 1.0f),
        HEART(BuiltInFractal.HEART, "3,D,9.ST7bD42zUGs1,E.qkzWk34yzWk3,Ka,p,0,7G,,H,5,", 0.12f, 1.0f),
        CELTIC_HEART(BuiltInFractal.CELTIC_HEART, "3,E,9.ST7bD42zUGs1,8.dJkOo22DkOo2,2X,p,0,7G,,H,5,", 0.12f, 1.0f),
        SIMONBROT(BuiltInFractal.SIMONBROT, "3,G,G.qkzWk34yzWk3,9.dJkOo22DkOo2,jT,p,0,7G,,H,5,", 0.12f, 1.0f),
        SIMONBROT_INV(BuiltInFractal.SIMONBROT_INV, "3,H,C.2bcKL2000000,M.qkzWk34yzWk3,QQ,p,0,7G,,H,5,", 0.12f, 1.0f),
        MISBROT(BuiltInFractal.MISBROT, "3,I,6.2bcKL2000000,9.qkzWk34yzWk3,.C02,p,0,7G,,H,5,", 0.12f, 1.0f),
        BUGBROT(BuiltInFractal.BUGBROT, "3,Q,6.dJkOo22DkOo2,9.qkzWk34yzWk3,7N,p,0,7G,,H,5,", 0.12f, 1.0f),
        LYAPUBROT_AB(BuiltInFractal.LYAPUBROT_AB, "3,O,9.dJkOo22DkOo2,9.qkzWk34yzWk3,x4,p,0,7G,,H,5,", 0.12f, 1.0f),
        LYAPUBROT_ABB(BuiltInFractal.LYAPUBROT_ABB, "3,P,G.qkzWk34yzWk3,9.qkzWk34yzWk3,DD,p,0,7G,,H,5,", 0.12f, 1.0f),
        LAMBDA3(BuiltInFractal.LAMBDA3, "3,R,9.qkzWk34yzWk3,9.qkzWk34yzWk3,.qq,p,0,7G,,H,5,", 0.12f, 1.0f),
        COSINE_MB(BuiltInFractal.COSINE_MB, "3,H1.p.4.q.2,G.qkzWk34yzWk3,Y.H0b1032dLt32,0,58,0,7G,0,H,5,0", 0.12f, 1.0f),
        COSINE_BS(BuiltInFractal.COSINE_BS, "3,I1.p.4.q.2,8.9c34z32DkOo2,C.ST7bD42zUGs1,u8,58,0,7G,0,H,5,0", 0.12f, 1.0f),
        COSINE_BS_INV(BuiltInFractal.COSINE_BS_INV, "3,J1.p.4.q.2,8.2bcKL2000000,Y.H0b1032dLt32,0,58,0,7G,0,H,5,0", 0.12f, 1.0f),
        SINHBROT(BuiltInFractal.SINHBROT, "3,U,9.qkzWk34yzWk3,9.qkzWk34yzWk3,.dd,p,0,7G,,H,5,", 0.12f, 1.0f),
        COSHBROT(BuiltInFractal.COSHBROT, "3,V,9.qkzWk34yzWk3,9.qkzWk34yzWk3,.sN1,p,0,7G,,H,5,", 0.12f, 1.0f),
        PHOENIX(BuiltInFractal.PHOENIX, "3,Y,9.qkzWk34yzWk3,9.qkzWk34yzWk3,oJ,p,0,7G,,H,5,", 0.12f, 1.0f),
        PHOENIX2(BuiltInFractal.PHOENIX2, "3,b,9.qkzWk34yzWk3,9.qkzWk34yzWk3,oJ,p,0,7G,,H,5,", 0.12f, 1.0f),

        /**
         * A cutoff of 0.0 skips both remapping branches in makeIconBitmap, so only the exponent
         * and the reverse flag act.
         */
        NOVA(BuiltInFractal.NOVA, "3,S,C.F2sSH30EF8w0,9.e6JaF3PeiBV4,VZ,n1,H,7G,,H,5,", 0.0f, 1.0f),
        QUASI_NOVA(BuiltInFractal.QUASI_NOVA, "3,T,U.79Unu2YFdCk1,U.sHlOb2UDZsk2,6S,x1,0,7G,,H,5,", 0.85f, 1.0f),
        NEWTON1(BuiltInFractal.NEWTON1, "3,W,9.YtvzV3000000,9.0ddUg3LgpaT2,0,L,0,7G,MtYfY,H,5,", 0.55f, 1.0f),
        NEWTONBROT(BuiltInFractal.NEWTONBROT, "3,X,9.YtvzV3000000,9.mqGxS3gvgO84,0,L,0,7G,,H,5,", 0.55f, 1.0f),
        COLLATZ(BuiltInFractal.COLLATZ, "3,4,4.KSgrZ24yzWk3,9.qkzWk34yzWk3,I3,f,0,7G,,H,5,", 0.15f, 1.0f),
        /**
         * The Lyapunov entries use a negative cutoff, which saturates the brightest tenth,
         * together with exponent 1.5, which darkens the mid-tones.
         */
        LYAPUNOV_1(BuiltInFractal.LYAPUNOV_1, "3,5,2.2bcKL2000000,0.2bcKL2000000,0,g9,H,0,,I,7G,SWuHh", -0.1f, 1.5f),
        LYAPUNOV_2(BuiltInFractal.LYAPUNOV_2, "3,L,2.2bcKL2000000,0.2bcKL2000000,0,g9,H,0,,I,7G,SWuHh", -0.1f, 1.5f),
        LYAPUNOV_3(BuiltInFractal.LYAPUNOV_3, "3,M,2.2bcKL2000000,0.2bcKL2000000,0,g9,H,0,,I,7G,SWuHh", -0.1f, 1.5f),
        LYAPUNOV_4(BuiltInFractal.LYAPUNOV_4, "3,N,2.2bcKL2000000,0.2bcKL2000000,0,g9,H,0,,I,7G,SWuHh", -0.1f, 1.5f),
        MAGNET1(BuiltInFractal.MAGNET1, "3,J,6.IFHfv2000000,9.tRdUo3wRfFN3,.Sx,f,H,5,,H,4,", 0.0f, 1.0f),
        MAGNET2(BuiltInFractal.MAGNET2, "3,K,6.2bcKL2000000,9.ssC7K4Unv852,G8,58,H,5,,H,4,", 0.0f, 1.0f),
        GENERIC_MANDEL_FP(BuiltInFractal.GENERIC_MANDEL_FP, "3,h.p.gW9TeSfILk2,8.dJkOo22DkOo2,9.RXHDk2WOWi02,oJ,p,0,7G,,H,5,", 0.4f, 1.0f),


        MANDEL_MUTATION(BuiltInFractal.MANDEL_MUTATION, "3,t.a.GCGHP683Dk2,4.KSgrZ24yzWk3,9.KudBO3SCj653,DD,p,0,7G,,H,5,", 0.3f, 1.0f),
        GENERIC_COLLATZ(BuiltInFractal.GENERIC_COLLATZ, "3,i.a.Y1y0nLPwPk2.b.CwosTy2OWk2,4.2bcKL2000000,9.0MFQt2OU1I93,DD,p,0,7G,,H,5,", 0.3f, 1.0f),
        PAPER_CUT(BuiltInFractal.PAPER_CUT, "3,j,9.yKA7A4sR4DQ3,9.NUGdh327dRW4,191,p,0,7G,,H,5,", 0.5f, 1.0f),
        PAPER_CUT2(BuiltInFractal.PAPER_CUT2, "3,m,.4.DOUqd3w2c570,Y.YMTk64g9yLo2,zH,p,0,7G,,H,5,", 0.5f, 1.0f),
        NEWTON_PARAM(BuiltInFractal.NEWTON_PARAM, "3,n.a.02vWK3HTAk2,6.IFHfv2000000,9.kb8Ar2I8PVs1,0,e1,H,4,,H,5,", 0.0f, 1.0f),
        NEWTON3(BuiltInFractal.NEWTON3, "3,q,9.YtvzV3000000,9.QhDS63Gik0j2,0,L,H,7G,,H,5,", 0.0f, 1.0f),
        VIOLINBROT(BuiltInFractal.VIOLINBROT, "3,o,4.2bcKL2000000,9.PsbTH3e6TCn3,.Lk1,y,H,7G,,H,5,,JY1y0nLPwPk2.Y1y0nLPwPk2", 0.2f, 1.0f),
        MONSTERBALL(BuiltInFractal.MONSTERBALL, "3,p,9.YtvzV3000000,9.0h3Ns2QNsYl3,jT,f,0,7G,yYG1,H,5,,JOXXunJletj2.YcneHk6Pij2", 0.25f, 1.0f),

        TETRA(BuiltInFractal.TETRA, "3,r.a.CwosTy2OWk2,M.qkzWk34yzWk3,Y.H0b1032dLt32,.Zi,d1,H,5,0,H,4,0", 0.0f, 1.0f),
        TETRA_INV(BuiltInFractal.TETRA_INVERTED, "3,u.a.2hHWdFhmKk2,9.YtvzV3000000,9.dxJ1x2RC5VR0,.SY1,d1,H,5,0,H,4,0", 0.0f, 1.0f),
        TETRA_PACMAN(BuiltInFractal.TETRA_PACMAN, "3,v,9.YtvzV3000000,9.8oqVg28c5AU0,.U52,d1,0,7G,0,H,5,0", 0.25f, 1.0f),

        BAOBABS(BuiltInFractal.BAOBABS, "3,s,2.gDGAo3000000,2.ST7bD42zUGs1,.dE1,d1,H,5,0,H,4,0", 0.0f, 1.0f),
        CUTTLEFISH(BuiltInFractal.CUTTLEFISH, "3,w.a.G.b.4,9.YtvzV3000000,9.Iwz0X4mqkiN1,WG,o,0,7G,0,H,5,0", 0.30f, 0.5f),
        GLYNN(BuiltInFractal.GLYNN, "3,x.p.mWwlYCqCIk2,E.2bcKL2000000,9.Iwz0X4mqkiN1,8P,I1,H,4,YhD1,H,5,0,JXQC9jbAxZE8.00000000000", 0.0f, 1.0f),
        INV_MANDEL(BuiltInFractal.INV_MANDELBROT, "3,y.p.4,6.IFHfv2000000,9.2bcKL2000000,.Fk,58,H,5,0,H,4,0", 0.0f, 1.0f),
        INV_COLLATZ(BuiltInFractal.INV_COLLATZ, "3,z.a.Y1y0nLPwPk2.b.CwosTy2OWk2,A.YtvzV3000000,9.f8F2K4KCHWs3,.Fk,L,H,5,0,H,4,0", 0.0f, 1.0f),
        LYAPUNOV3_INV(BuiltInFractal.LYAPUNOV_3_INV, "3,01.s.yMYX1rq90k2,9.YtvzV3000000,9.xOjHm3i0fI21,Yn,g9,H,0,0,I,7G,OmD1", -0.1f, 0.25f),
        KALISET(BuiltInFractal.KALISET, "3,11,9.YtvzV3000000,9.cwP0s2ICtvE3,oJ,J1,0,7G,0,H,5,0,JnQozrT3IRE8.llR0ZHdyGE8", 0.5f, 1.0f),
        MANDELBOX(BuiltInFractal.MANDELBOX, "3,21.s.6ivDpH8FOk2.mr.R73EQjqsgj2.fr.1AVeogwK9k2,9.YtvzV3000000,9.HUFTX2SmBBf1,.2X,S,0,7G,0,H,5,0,J00000000000.00000000000",  0.25f, 0.25f),
        GENERIC_SIMON(BuiltInFractal.GENERIC_SIMON, "3,31.p.6.q.4.t.4,9.95xuN3GcTZs0,9.YtvzV3000000,jT,p,0,7G,0,H,5,0", 0.25f, 1.0f),
        CCZC(BuiltInFractal.CCZCPACZCP, "3,41.a.02vWK3HTAk2.b.4.g.02vWK3HTAk2.d.4,9.H0b1032dLt32,9.H0b1032dLt32,Il,58,0,7G,0,H,5,0", 0.5f, 1.0f),
        SINH_NEWTON(BuiltInFractal.SINH_NEWTON, "3,51.p.A,k.1PsoO2q8jRa2,9.rAh0v2svPhr3,fD,I1,0,7G,IQI1,H,5,0", 0.5f, 1.0f),
        MULTIBROT_MORPH(BuiltInFractal.MULTIBROT_MORPH, "3,61.a.uDsndIWnVk2,4.2bcKL2000000,9.fLqbd2aksID3,0,p,0,7G,0,H,5,0", 0.25f, 1.0f),
        DONUTBROT(BuiltInFractal.DONUTBROT, "3,71.a.2hHWdFhmKk2,9.YtvzV3000000,9.tWhqV4pa1Z22,wB,F3,2,7G,0,H,0,0", 0.25f, 0.5f),
        LAMBERT_NEWTON(BuiltInFractal.LAMBERT_NEWTON, "3,81.p.6,9.YtvzV3000000,9.Boeva2quVyW3,0,c1,1,7G,0,H,5,0", 0.25f, 0.25f),
        GENERIC_PHOENIX(BuiltInFractal.GENERIC_PHOENIX, "3,91.p.6,9.CTezR3yGbOb2,Q.qkzWk34yzWk3,iP,o,0,7G,P8H1,H,5,0,J2Rs8K7BB2k2.hUJ3wbfsYE8", 0.25f, 1.0f),
        NEWTON_HINES(BuiltInFractal.NEWTON_HINES, "3,A1.p.G.x.yQq7i7c7ek2.y.cPX34rnV5F8,9.YtvzV3000000,9.QW3d63onoNE0,DD,g,H,5,0,H,0,0", 0.25f, 1.0f),
        NEWTON_HINES2(BuiltInFractal.NEWTON_HINES2, "3,B1.a.E.b.A.x.O2b5q6DKWk2.y.bprH95BCbk2,9.YtvzV3000000,9.QW3d63onoNE0,kC,W1,0,7G,AZXDd,H,5,0", 0.5f, 0.5f),
        LOGBROT(BuiltInFractal.LOGBROT, "3,C1.p.4,.8.VqSRa4Mh2HI1,9.AVk8M2CeNL31,.FO2,K,0,7G,qIG1,H,5,0,J00000000000.00000000000", 0.25f, 0.5f),
        SQUAREBROT(BuiltInFractal.SQUAREBROT, "3,D1,9.YtvzV3000000,9.id5wa4kzrTG3,.P31,K,H,4,YhD1,H,5,0,JkuiVvx3s0F8.2l7aIMFjfE8", 0.25f, 1.0f),
        KOMPASSBROT(BuiltInFractal.KOMPASSBROT, "3,E1.k.IrcGiIYMNk2,8.pGdFt32VReB3,9.83ZeQ439zW60,gC,o,0,7G,0,H,5,0", 0.25f, 1.0f),
        KALISET2(BuiltInFractal.KALISET2, "3,F1,9.YtvzV3000000,9.Y05fI386tLh3,0,m,0,9G,ZVH1,H,5,0,J7vm4wmdg7E8.DtEoSP5bwE8", 0.25f, 1.0f),
        KALISET3(BuiltInFractal.KALISET3, "3,G1,9.YtvzV3000000,9.Y05fI386tLh3,0,O1,0,9G,KzI1,H,5,0,JGsEVtlFMxj2.kp3FjfOerj2", 0.5f, 1.0f),

        MANDEL_PARADE(BuiltInFractal.MANDEL_PARADE, "3,k,9.YtvzV3000000,9.Fc5SX30QHQJ2,0,58,0,7G,,H,5,", 0.4f, 1.0f),
        MANDEL_FROM_NOWHERE(BuiltInFractal.MANDEL_FROM_NOWHERE, "3,l,01.EF07q3YjMi84,01.EF07q3YjMi84,UM1,p,0,7G,,H,5,", 0.3f, 1.0f);

        /**
         * reverse defaults to false, and only the five-argument constructor changes it.
         */
        BuiltInFractal builtInFractal; String packedLocation; float cutoff; float exp; boolean reverse = false;
        FractalIcon(BuiltInFractal builtInFractal, String packedLocation, float cutoff, float exp) {this.builtInFractal = builtInFractal; this.packedLocation = packedLocation; this.cutoff = cutoff; this.exp = exp;}
        /**
         * Sets reverse, which makes makeIconBitmap invert the finished mask.
         */
        FractalIcon(BuiltInFractal builtInFractal, String packedLocation, float cutoff, float exp, boolean reverse) {this(builtInFractal, packedLocation, cutoff, exp); this.reverse = reverse;}
    }

    /**
     * Packed views used for built-in fractal thumbnails, looked up by BuiltInFractal. A fractal
     * without an entry falls back to its default view in getThumbnailLocation.
     */
    private enum FractalThumbnail{
        MANDELBROT(BuiltInFractal.MANDELBROT, "3,0,8.2bcKL2000000,9.000000000000,QQ,d1,0,0,,H,5,"),
        BONUSBROT1(BuiltInFractal.BONUSBROT1, "3,c,G.qkzWk34yzWk3,9.000000000000,DD,d1,0,B,,H,5,"),
        BONUSBROT2(BuiltInFractal.BONUSBROT2, "3,d,8.2bcKL2000000,9.000000000000,QQ,d1,0,B,,H,5,"),
        MANDELBROT_GENERIC(BuiltInFractal.MANDELBROT_GENERIC, "3,2,G.qkzWk34yzWk3,9.000000000000,QQ,d1,0,0,,H,5,"),
        BURNING_SHIP(BuiltInFractal.BURNING_SHIP, "3,3,C.qkzWk34yzWk3,8.2bcKL2000000,b6,d1,0,0,,H,5,"),
        CELTIC(BuiltInFractal.CELTIC, "3,6,9.qkzWk34yzWk3,8.2bcKL2000000,WG,d1,0,0,,H,5,"),
        CELTIC_MANDELBAR(BuiltInFractal.CELTIC_MANDELBAR, "3,F,9.qkzWk34yzWk3,8.dJkOo22DkOo2,7N,d1,0,0,,H,5,"),
        BUFFALO(BuiltInFractal.BUFFALO, "3,7,8.2bcKL2000000,8.2bcKL2000000,QQ,d1,0,0,,H,5,"),
        TRICORN(BuiltInFractal.TRICORN, "3,8,G.qkzWk34yzWk3,9.2bcKL2000000,DD,d1,0,0,,H,5,"),
        PERP_MANDELBROT(BuiltInFractal.PERP_MANDELBROT, "3,9,G.qkzWk34yzWk3,9.2bcKL2000000,oJ,d1,0,0,,H,5,"),
        PERP_BSHIP(BuiltInFractal.PERP_BSHIP, "3,A,C.qkzWk34yzWk3,G.qkzWk34yzWk3,oJ,d1,0,0,,H,5,"),
        PERP_CELTIC(BuiltInFractal.PERP_CELTIC, "3,B,9.qkzWk34yzWk3,8.F2sSH30EF8w0,WG,d1,0,0,,H,5,"),
        PERP_BUFFALO(BuiltInFractal.PERP_BUFFALO, "3,C,C.ST7bD42zUGs1,G.qkzWk34yzWk3,oJ,d1,0,0,,H,5,"),
        HEART(BuiltInFractal.HEART, "3,D,9.ST7bD42zUGs1,E.qkzWk34yzWk3,Ka,d1,0,0,,H,5,"),
        CELTIC_HEART(BuiltInFractal.CELTIC_HEART, "3,E,9.ST7bD42zUGs1,8.dJkOo22DkOo2,2X,d1,0,0,,H,5,"),
        SIMONBROT(BuiltInFractal.SIMONBROT, "3,G,G.qkzWk34yzWk3,9.dJkOo22DkOo2,jT,d1,0,0,,H,5,"),
        SIMONBROT_INV(BuiltInFractal.SIMONBROT_INV, "3,H,C.2bcKL2000000,M.qkzWk34yzWk3,QQ,d1,0,0,,H,5,"),
        MISBROT(BuiltInFractal.MISBROT, "3,I,6.2bcKL2000000,9.qkzWk34yzWk3,.C02,d1,0,0,,H,5,"),
        BUGBROT(BuiltInFractal.BUGBROT, "3,Q,6.dJkOo22DkOo2,9.qkzWk34yzWk3,7N,d1,0,0,,H,5,"),
        LYAPUBROT_AB(BuiltInFractal.LYAPUBROT_AB, "3,O,9.dJkOo22DkOo2,9.qkzWk34yzWk3,x4,d1,0,B,,H,5,"),
        LYAPUBROT_ABB(BuiltInFractal.LYAPUBROT_ABB, "3,P,G.qkzWk34yzWk3,9.qkzWk34yzWk3,DD,d1,0,B,,H,5,"),
        LAMBDA3(BuiltInFractal.LAMBDA3, "3,R,9.qkzWk34yzWk3,9.qkzWk34yzWk3,.qq,d1,0,0,,H,5,"),
        COSINE_MB(BuiltInFractal.COSINE_MB, "3,H1.p.4.q.2,G.qkzWk34yzWk3,9.XQhEN4wruUO4,0,58,j,0,0,H,5,0"),
        COSINE_BS(BuiltInFractal.COSINE_BS, "3,I1.p.4.q.2,4.2bcKL2000000,8.YtvzV3000000,0,58,j,0,0,H,5,0"),
        COSINE_BS_INV(BuiltInFractal.COSINE_BS_INV, "3,J1.p.4.q.2,C.ST7bD42zUGs1,9.MuFFm2I5Am73,0,58,j,0,0,H,5,0"),
        SINHBROT(BuiltInFractal.SINHBROT, "3,U,9.qkzWk34yzWk3,9.qkzWk34yzWk3,.dd,d1,0,0,,H,5,"),
        COSHBROT(BuiltInFractal.COSHBROT, "3,V,9.qkzWk34yzWk3,9.qkzWk34yzWk3,.sN1,d1,0,0,,H,5,"),
        PHOENIX(BuiltInFractal.PHOENIX, "3,Y,9.qkzWk34yzWk3,9.qkzWk34yzWk3,oJ,d1,0,0,,H,5,"),
        PHOENIX2(BuiltInFractal.PHOENIX2, "3,b,9.qkzWk34yzWk3,9.qkzWk34yzWk3,oJ,d1,0,0,,H,5,"),
        NOVA(BuiltInFractal.NOVA, "3,S,G.qkzWk34yzWk3,9.qkzWk34yzWk3,dd,T6,0,4,,H,4,"),
        QUASI_NOVA(BuiltInFractal.QUASI_NOVA, "3,T,M.qkzWk34yzWk3,9.qkzWk34yzWk3,Ka,T6,0,4,,H,4,"),
        NEWTON1(BuiltInFractal.NEWTON1, "3,W,9.YtvzV3000000,9.0ddUg3LgpaT2,0,58,N,3,wAREZ,H,0,"),
        NEWTONBROT(BuiltInFractal.NEWTONBROT, "3,X,9.X2vha4kXprD1,9.hhjmN3gphGh3,WG,58,N,3,rec3O,H,0,"),
        COLLATZ(BuiltInFractal.COLLATZ, "3,4,4.KSgrZ24yzWk3,9.qkzWk34yzWk3,I3,f,0,0,,H,5,"),
        LYAPUNOV_1(BuiltInFractal.LYAPUNOV_1, "3,5,2.2bcKL2000000,0.2bcKL2000000,0,g9,H,0,,I,0,"),
        LYAPUNOV_2(BuiltInFractal.LYAPUNOV_2, "3,L,2.2bcKL2000000,0.2bcKL2000000,0,g9,H,0,,I,0,"),
        LYAPUNOV_3(BuiltInFractal.LYAPUNOV_3, "3,M,2.2bcKL2000000,0.2bcKL2000000,0,g9,H,0,,I,0,"),
        LYAPUNOV_4(BuiltInFractal.LYAPUNOV_4, "3,N,2.2bcKL2000000,0.2bcKL2000000,0,g9,H,0,,I,0,"),
        MAGNET1(BuiltInFractal.MAGNET1, "3,J,6.H0b1032dLt32,9.2bcKL2000000,.qq,F3,9,4,,H,0,"),
        MAGNET2(BuiltInFractal.MAGNET2, "3,K,6.2bcKL2000000,9.2bcKL2000000,x4,F3,9,4,,H,0,"),
        GENERIC_MANDEL_FP(BuiltInFractal.GENERIC_MANDEL_FP, "3,h.p.yTH,8.dJkOo22DkOo2,9.l1sib4VlNH03,WG,58,0,0,,H,5,"),


        MANDEL_MUTATION(BuiltInFractal.MANDEL_MUTATION, "3,t.a.GCGHP683Dk2,8.lKB8S40EF8w0,9.gOBbA4SlJl73,WG,58,0,0,,H,5,"),
        GENERIC_COLLATZ(BuiltInFractal.GENERIC_COLLATZ, "3,i.a.Y1y0nLPwPk2.b.CwosTy2OWk2,4.2bcKL2000000,9.1PsoO2q8jRa2,sI,e,0,0,,H,5,"),
        PAPER_CUT(BuiltInFractal.PAPER_CUT, "3,j,c.p8UrG3YvkBW0,W.OkDQN3S2y7J4,Yn,F3,0,0,,H,5,"),
        PAPER_CUT2(BuiltInFractal.PAPER_CUT2, "3,m,.4.ll5bS3ENsDF0,9.BW2YB3GWw1P0,I3,F3,0,0,,H,5,"),
        NEWTON_PARAM(BuiltInFractal.NEWTON_PARAM, "3,n.a.02vWK3HTAk2,6.IFHfv2000000,9.kb8Ar2I8PVs1,0,58,N,3,srBVL,H,0,"),
        VIOLINBROT(BuiltInFractal.VIOLINBROT, "3,o,4.2bcKL2000000,9.BdiNP208kfY4,.Lk1,58,0,0,,H,5,,JY1y0nLPwPk2.Y1y0nLPwPk2"),
        MONSTERBALL(BuiltInFractal.MONSTERBALL, "3,p,9.YtvzV3000000,9.2ifVT2i7GWj2,jT,f,0,4,,H,4,,JtHYXudy5nE8.VcuXxPkZME8"),
        NEWTON2(BuiltInFractal.NEWTON3, "3,q,9.YtvzV3000000,9.ogulw2wLsh72,0,58,N,3,KyTdK,H,5,"),

        TETRA(BuiltInFractal.TETRA, "3,r.a.CwosTy2OWk2,9.YtvzV3000000,9.Dph3n3awXp43,0,d1,0,0,0,H,5,0"),
        TETRA_INV(BuiltInFractal.TETRA_INVERTED, "3,u.a.2hHWdFhmKk2,9.YtvzV3000000,9.dxJ1x2RC5VR0,.2X,d1,0,0,0,H,5,0"),
        TETRA_PACMAN(BuiltInFractal.TETRA_PACMAN, "3,v,9.YtvzV3000000,9.8oqVg28c5AU0,.U52,d1,0,0,0,H,5,0"),

        BAOBABS(BuiltInFractal.BAOBABS, "3,s,2.gDGAo3000000,2.wruUO4000000,.dE1,d1,0,0,0,H,5,0"),
        CUTTLEFISH(BuiltInFractal.CUTTLEFISH, "3,w.a.G.b.4,9.YtvzV3000000,9.Iwz0X4mqkiN1,WG,F3,0,0,0,H,5,0"),
        GLYNN(BuiltInFractal.GLYNN, "3,x.p.mWwlYCqCIk2,E.2bcKL2000000,9.Iwz0X4mqkiN1,WG,58,0,0,0,H,5,0,JXQC9jbAxZE8.00000000000"),
        INV_MANDELBROT(BuiltInFractal.INV_MANDELBROT, "3,y.p.4,6.IFHfv2000000,9.PFWcq3cZUtQ0,.Fk,58,0,0,0,H,5,0"),
        INV_COLLATZ(BuiltInFractal.INV_COLLATZ, "3,z.a.Y1y0nLPwPk2.b.CwosTy2OWk2,A.YtvzV3000000,9.f8F2K4KCHWs3,.Fk,f,0,0,0,H,5,0"),
        LYAPUNOV3_INV(BuiltInFractal.LYAPUNOV_3_INV, "3,01.s.yMYX1rq90k2,9.YtvzV3000000,9.xOjHm3i0fI21,Yn,g9,H,0,0,I,0,0"),
        KALISET(BuiltInFractal.KALISET, "3,11,9.YtvzV3000000,9.cwP0s2ICtvE3,oJ,58,0,0,0,H,5,0,JnQozrT3IRE8.llR0ZHdyGE8"),
        MANDELBOX(BuiltInFractal.MANDELBOX, "3,21.s.QRndFpTeOk2.mr.whBYieQqpj2.fr.02vWK3HTAk2,9.YtvzV3000000,9.HUFTX2SmBBf1,.2X,L,0,0,0,H,5,0,J00000000000.00000000000"),
        GENERIC_SIMON(BuiltInFractal.GENERIC_SIMON, "3,31.p.6.q.4.t.4,9.95xuN3GcTZs0,9.YtvzV3000000,jT,F3,0,0,0,H,5,0"),
        CCZC(BuiltInFractal.CCZCPACZCP, "3,41.a.02vWK3HTAk2.b.4.g.02vWK3HTAk2.d.4,9.YtvzV3000000,9.uSw024T17NR0,Il,58,0,0,0,H,5,0"),
        SINH_NEWTON(BuiltInFractal.SINH_NEWTON, "3,51.p.A,Y.H0b1032dLt32,9.rAh0v2svPhr3,RA,58,0,0,0,H,5,0"),
        MULTIBROT_MORPH(BuiltInFractal.MULTIBROT_MORPH, "3,61.a.uDsndIWnVk2,4.2bcKL2000000,9.fLqbd2aksID3,0,58,0,0,0,H,5,0"),
        DONUTBROT(BuiltInFractal.DONUTBROT, "3,71.a.2hHWdFhmKk2,9.YtvzV3000000,9.tWhqV4pa1Z22,wB,58,2,4,0,H,0,0"),
        LAMBERT_NEWTON(BuiltInFractal.LAMBERT_NEWTON, "3,81.p.6,9.YtvzV3000000,9.Boeva2quVyW3,0,58,N,3,0,H,0,0"),
        GENERIC_PHOENIX(BuiltInFractal.GENERIC_PHOENIX, "3,91.p.6,9.CTezR3yGbOb2,G.dJkOo22DkOo2,iP,58,0,0,0,H,5,0,J2Rs8K7BB2k2.hUJ3wbfsYE8"),
        NEWTON_HINES(BuiltInFractal.NEWTON_HINES, "3,A1.p.G.x.yQq7i7c7ek2.y.cPX34rnV5F8,9.YtvzV3000000,9.QW3d63onoNE0,DD,58,N,3,0,H,0,0"),
        NEWTON_HINES2(BuiltInFractal.NEWTON_HINES2, "3,B1.a.E.b.A.x.O2b5q6DKWk2.y.bprH95BCbk2,9.YtvzV3000000,9.QW3d63onoNE0,.Sx,58,0,0,0,H,5,0"),
        LOGBROT(BuiltInFractal.LOGBROT, "3,C1.p.4,.8.VqSRa4Mh2HI1,9.AVk8M2CeNL31,.FO2,f,0,0,0,H,5,0,J00000000000.00000000000"),
        SQUAREBROT(BuiltInFractal.SQUAREBROT, "3,D1,9.YtvzV3000000,9.id5wa4kzrTG3,.Sx,58,0,0,0,H,5,0,JkuiVvx3s0F8.2l7aIMFjfE8"),
        KOMPASSBROT(BuiltInFractal.KOMPASSBROT, "3,E1.k.IrcGiIYMNk2,8.pGdFt32VReB3,9.NPO7t3N8g7d1,0,58,0,0,0,H,5,0"),
        KALISET2(BuiltInFractal.KALISET2, "3,F1,9.YtvzV3000000,9.Y05fI386tLh3,0,58,0,0,0,H,5,0,J7vm4wmdg7E8.DtEoSP5bwE8"),
        KALISET3(BuiltInFractal.KALISET3, "3,G1,9.YtvzV3000000,9.Y05fI386tLh3,0,58,0,0,0,H,5,0,JGsEVtlFMxj2.kp3FjfOerj2"),

        MANDEL_PARADE(BuiltInFractal.MANDEL_PARADE, "3,k,9.YtvzV3000000,9.CIKGP4OuClk2,0,58,0,0,0,H,5,0"),
        MADEL_FROM_NOWHERE(BuiltInFractal.MANDEL_FROM_NOWHERE, "3,l,c.Lk61w2uW6QK4,s.SODtc2GcHp52,bf,58,0,0,,H,5,");


        BuiltInFractal builtInFractal; String packedLocation;
        FractalThumbnail(BuiltInFractal builtInFractal, String packedLocation) {this.builtInFractal = builtInFractal; this.packedLocation = packedLocation; }
        /**
         * Keyed by BuiltInFractal. If two constants named the same fractal, the one declared later
         * would overwrite the earlier.
         */
        static HashMap<BuiltInFractal, String> thumbnails = new HashMap<>();
        static {
            // Enum static initialisers run after all constants are built, so values() is complete
            // here.
            for(FractalThumbnail ft : FractalThumbnail.values()){
                thumbnails.put(ft.builtInFractal, ft.packedLocation);
            }
        }
        /**
         * Returns the table entry when there is one. Otherwise it builds a fresh Location with the
         * fractal's defaults and packs it, so a fractal added without a table row still gets a
         * view.
         */
        static String getThumbnailLocation(BuiltInFractal builtInFractal){
            String ret = thumbnails.get(builtInFractal);
            if(ret == null){
                Location l = new Location();
                l.setFractalDefaults(builtInFractal.fractal);
                ret = l.pack();
            }
            return ret;
        }
    }

    /**
     * Packed views used for built-in paint-mode thumbnails, per area. Every constant in this table
     * is EXTERIOR.
     */
    private enum PaintModeThumbnail{

        LOG_ITERATION_EXTERIOR(BuiltInPaintMode.LOG_ITERATION, AreaType.EXTERIOR, "3,0,4.G0PqS3ob0hv3,9.000000000000,kj3,q4,j,4,ORQ2T,H,0,0"),
        ITERATION_EXTERIOR(BuiltInPaintMode.ITERATION, AreaType.EXTERIOR, "3,0,4.G0PqS3ob0hv3,9.000000000000,kj3,48,0,4,8uI1,H,0,"),
        SOLID_EXTERIOR(BuiltInPaintMode.SOLID, AreaType.EXTERIOR, "3,0,8.2bcKL2000000,9.000000000000,WG,48,H,4,srJGG,H,0,"),
        ORBIT_EXTERIOR(BuiltInPaintMode.ORBIT, AreaType.EXTERIOR, "3,0,4.G0PqS3ob0hv3,9.000000000000,kj3,48,2,4,,H,0,"),
        VELOCITY_EXTERIOR(BuiltInPaintMode.VELOCITY, AreaType.EXTERIOR, "3,0,4.G0PqS3ob0hv3,9.000000000000,kj3,48,1,4,,H,0,"),
        RINGS_EXTERIOR(BuiltInPaintMode.RINGS, AreaType.EXTERIOR, "3,0,4.d6jD84cF0Fz1,9.000000000000,yS2,48,9,4,,H,0,"),
        STINGS_EXTERIOR(BuiltInPaintMode.STINGS, AreaType.EXTERIOR, "3,0,8.2bcKL2000000,9.000000000000,0,48,8,4,48D1,H,0,"),
        STRIPE_EXTERIOR(BuiltInPaintMode.STRIPE, AreaType.EXTERIOR, "3,0,8.2bcKL2000000,9.000000000000,0,48,4,4,i1E1,H,0,"),
        SPINES_EXTERIOR(BuiltInPaintMode.SPINES, AreaType.EXTERIOR, "3,0,8.2bcKL2000000,9.000000000000,0,48,g.p.QFL1.sd.C.sl.S55.tw.6.rs.6.rd.8A4.ph.6.ovl.K,4,8rnVf,H,0,0"),
        SWING_STING_EXTERIOR(BuiltInPaintMode.SWINGING_STINGS, AreaType.EXTERIOR, "3,0,8.2bcKL2000000,9.000000000000,0,48,k.p.QFL1.sd.C.sh.MeG.tw.6.rs.oQ2.rd.841.ph.6.ovl.K,4,QMVNg,H,0,0"),
        SWING_STRIPE_EXTERIOR(BuiltInPaintMode.SWINGING_STRIPES, AreaType.EXTERIOR, "3,0,8.2bcKL2000000,9.000000000000,0,48,l.p.QFL1.sd.C.sh.6.tw.6.rs.eZ1.rd.IB2.ph.6.ovl.E3,4,L0RvC,H,0,0"),
        RIPPLED_STINGS_EXTERIOR(BuiltInPaintMode.RIPPLED_STINGS, AreaType.EXTERIOR, "3,0,8.2bcKL2000000,9.000000000000,0,48,i.p.a0v.b.bn6.sd.4.rd.2Y1.rs.6A4,4,y4R7J,H,0,0"),
        WAVED_STRIPES_EXTERIOR(BuiltInPaintMode.WAVED_STRIPES, AreaType.EXTERIOR, "3,0,8.2bcKL2000000,9.000000000000,0,48,f.p.mcf.b.TF7.sd.C.wd.W74.ws.wU2,4,mc5I8,H,0,0"),
        TIC_EXTERIOR(BuiltInPaintMode.TIC, AreaType.EXTERIOR, "3,0,a.nC2RC4Qbam01,A.uOpsG3Eduiq2,yi2,48,6,4,,H,0,"),
        CAC_EXTERIOR(BuiltInPaintMode.CAC, AreaType.EXTERIOR, "3,0,a.nC2RC4Qbam01,A.uOpsG3Eduiq2,yi2,48,7,4,,H,0,"),
        MIN_EXTERIOR(BuiltInPaintMode.MIN, AreaType.EXTERIOR, "3,0,G.V15hl3gLu0c4,4.KPkja2GScyD3,vt2,48,5,4,,H,0,") ,
        MAX_EXTERIOR(BuiltInPaintMode.MAX, AreaType.EXTERIOR, "3,0,G.V15hl3gLu0c4,4.KPkja2GScyD3,vt2,48,3,4,,H,0,"),
        LYAPUNOV_EXTERIOR(BuiltInPaintMode.LYAPUNOV, AreaType.EXTERIOR, "3,5,2.2bcKL2000000,0.2bcKL2000000,0,g9,H,0,,I,0,lmD1"),
        ROOT_EXTERIOR(BuiltInPaintMode.ROOT, AreaType.EXTERIOR, "3,W,9.YtvzV3000000,9.0ddUg3LgpaT2,0,58,N,4,DnDLT,H,0,"),

        LACE_EXTERIOR(BuiltInPaintMode.LACE, AreaType.EXTERIOR, "3,0,8.RBpHX4Muciy0,C.oKroE408iIQ2,2v,E3,Q,4,AP3ME,H,4,"),
        LACE2_EXTERIOR(BuiltInPaintMode.LACE2, AreaType.EXTERIOR, "3,0,8.RBpHX4Muciy0,C.oKroE408iIQ2,2v,E3,R.d.IK8,4,nPkge,H,4,"),
        SNAKESKIN_EXTERIOR(BuiltInPaintMode.SNAKESKIN, AreaType.EXTERIOR, "3,0,0.a1d5t22GDCn3,Y.F434d4R8VUy0,.7k,98,W,4,,H,4,"),
        FOGGY_STINGS_EXTERIOR(BuiltInPaintMode.FOGGY_STINGS, AreaType.EXTERIOR, "3,0,8.jT0Du3eS2j53,G.0Dj4R4gAiyT0,tn2,E3,S,4,bpelg,H,4,"),
        RINGS2_EXTERIOR(BuiltInPaintMode.RINGS2, AreaType.EXTERIOR, "3,0,4.djCsS3Ez36f2,i.1PsoO2q8jRa2,Ej3,E3,U,4,bvQje,H,4,"),
        WAVES_EXTERIOR(BuiltInPaintMode.WAVES, AreaType.EXTERIOR, "3,0,8.qkzWk34yzWk3,k.1PsoO2q8jRa2,u9,E3,Y,4,,H,4,"),
        RIPPLED_WAVES_EXERIOR(BuiltInPaintMode.RIPPLED_WAVES, AreaType.EXTERIOR, "3,0,8.YtvzV3000000,9.sHWOZ2u25R73,0,48,h.p.QFL1.b.mz4.wd.Gf1.rd.Ik3.rs.6A4,4,HlFbI,H,0,0"),
        CLOUDS_EXTERIOR(BuiltInPaintMode.CLOUDS, AreaType.EXTERIOR, "3,0,8.qkzWk34yzWk3,k.1PsoO2q8jRa2,u9,E3,Z,4,,H,4,"),
        FLAMES_EXTERIOR(BuiltInPaintMode.FLAMES, AreaType.EXTERIOR, "3,0,8.qkzWk34yzWk3,k.1PsoO2q8jRa2,u9,E3,T,4,,H,4,"),
        TAPES_EXTERIOR(BuiltInPaintMode.TAPES, AreaType.EXTERIOR, "3,0,8.qkzWk34yzWk3,k.1PsoO2q8jRa2,u9,E3,V.p.yvqQ,4,,H,4,"),
        RIBBONS_EXTERIOR(BuiltInPaintMode.RIBBONS, AreaType.EXTERIOR, "3,0,8.qkzWk34yzWk3,k.1PsoO2q8jRa2,u9,E3,c,4,,H,4,"),
        DRILLS_EXTERIOR(BuiltInPaintMode.DRILLS, AreaType.EXTERIOR, "3,0,8.qkzWk34yzWk3,k.1PsoO2q8jRa2,u9,E3,J.f.EK8.d.EK8,4,,H,4,"),
        STRIPE2(BuiltInPaintMode.STRIPE2, AreaType.EXTERIOR, "3,0,8.qkzWk34yzWk3,k.1PsoO2q8jRa2,u9,E3,d,4,,H,4,"),
        FISHBONES_EXTERIOR(BuiltInPaintMode.FISHBONES, AreaType.EXTERIOR, "3,0,8.qkzWk34yzWk3,k.1PsoO2q8jRa2,u9,E3,P,4,,H,4,"),
        SPIKES_EXTERIOR(BuiltInPaintMode.SPIKES, AreaType.EXTERIOR, "3,0,8.qkzWk34yzWk3,k.1PsoO2q8jRa2,u9,E3,X.p.4TQD,4,,H,4,"),

        RAY_LAYERS_EXTRIOR(BuiltInPaintMode.RAY_LAYERS, AreaType.EXTERIOR, "5,0,G.V15hl3gLu0c4,4.KPkja2GScyD3,vt2,48,q.p.QFL1.rnb.8.s.ua6.sh.6.sk.A.rn.K.to.3K8.tc.EK8.cd.6,0,0,H,0,0"),
        RAY_BEAM_LAYERS_EXTERIOR(BuiltInPaintMode.RAY_BEAM_LAYERS, AreaType.EXTERIOR, "5,0,G.V15hl3gLu0c4,4.KPkja2GScyD3,vt2,48,11.p.QFL1.rnb.E.s.u8W.sh.Op5.a.6.sf.6.sk.A.rn.8.to.3K8.tc.EK8.cd.6,0,0,H,0,0"),
        DISK_LAYERS_EXTERIOR(BuiltInPaintMode.DISK_LAYERS, AreaType.EXTERIOR, "5,0,G.V15hl3gLu0c4,4.KPkja2GScyD3,vt2,48,p.p.QFL1.r.aIS1.sk.2.rn.U.to.3K8.tc.EK8.cd.6,0,0,H,0,0"),
        CIRCLE_LAYERS_EXTERIOR(BuiltInPaintMode.CIRCLE_LAYERS, AreaType.EXTERIOR, "5,0,G.V15hl3gLu0c4,4.KPkja2GScyD3,vt2,48,r.p.QFL1.r.QFL1.sh.MHL.sk.2.rn.U.to.3K8.tc.EK8.cd.6,0,0,H,0,0"),
        POLYGON_LAYERS_EXTERIOR(BuiltInPaintMode.POLYGON_LAYERS, AreaType.EXTERIOR, "5,0,G.V15hl3gLu0c4,4.KPkja2GScyD3,vt2,48,s.p.QFL1.s.8.sz.QFL1.sh.OeG.sk.2.rn.U.to.3K8.tc.EK8.cd.6,0,0,H,0,0"),
        STAR_LAYERS_EXTERIOR(BuiltInPaintMode.STAR_LAYERS, AreaType.EXTERIOR, "5,0,G.V15hl3gLu0c4,4.KPkja2GScyD3,vt2,48,x.p.QFL1.a.A.sz.QFL1.sh.YK3.sk.2.rn.U.to.3K8.tc.EK8.cd.6,0,0,H,0,0"),
        CRESCENT_LAYERS_EXTERIOR(BuiltInPaintMode.CRESCENT_LAYERS, AreaType.EXTERIOR, "5,0,G.V15hl3gLu0c4,4.KPkja2GScyD3,vt2,48,t.p.QFL1.r.QFL1.sh.wU2.sk.2.rn.U.to.3K8.tc.EK8.cd.6,0,0,H,0,0"),
        ROUND_PEARLS_EXTERIOR(BuiltInPaintMode.ROUND_PEARLS, AreaType.EXTERIOR, "5,0,G.V15hl3gLu0c4,4.KPkja2GScyD3,vt2,48,u.p.QFL1.r.aws.nb.G.sz.0f6.sh.MeG.sk.0.rn.U.to.3K8.tc.EK8.cd.6,0,0,H,0,0"),
        POLYGON_PEARLS_EXTERIOR(BuiltInPaintMode.POLYGON_PEARLS, AreaType.EXTERIOR, "5,0,G.V15hl3gLu0c4,4.KPkja2GScyD3,vt2,48,w.p.QFL1.r.aws.nb.G.s.8.sz.AW7.sh.MeG.sk.4.rn.U.to.3K8.tc.EK8.cd.6,0,0,H,0,0"),
        STAR_PEARLS_EXTERIOR(BuiltInPaintMode.STAR_PEARLS, AreaType.EXTERIOR, "5,0,G.V15hl3gLu0c4,4.KPkja2GScyD3,vt2,48,y.p.QFL1.r.aws.nb.G.a.A.sz.EK8.sh.YK3.sk.4.rn.U.to.3K8.tc.EK8.cd.6,0,0,H,0,0"),
        CRESCENT_PEARLS_EXTERIOR(BuiltInPaintMode.CRESCENT_PEARLS, AreaType.EXTERIOR, "5,0,G.V15hl3gLu0c4,4.KPkja2GScyD3,vt2,48,v.p.QFL1.r.aws.nb.G.sz.i38.sh.wU2.sk.2.rn.U.to.3K8.tc.EK8.cd.6,0,0,H,0,0"),
        HEAR_PEARLS_EXTERIOR(BuiltInPaintMode.HEART_PEARLS, AreaType.EXTERIOR, "5,0,G.V15hl3gLu0c4,4.KPkja2GScyD3,vt2,48,01.p.QFL1.r.aws.nb.G.sz.aT7.sh.ip.an.6.sk.2.rn.U.to.3K8.tc.EK8.cd.6,0,0,H,0,0"),
        ICECREAM_PEARLS_EXTERIOR(BuiltInPaintMode.ICECREAM_PEARLS, AreaType.EXTERIOR, "5,0,G.V15hl3gLu0c4,4.KPkja2GScyD3,vt2,48,z.p.QFL1.r.aws.nb.G.sz.EK8.an.6.sk.2.rn.U.to.3K8.tc.EK8.cd.6,0,0,H,0,0"),

        AXIS_TRAP_EXTERIOR(BuiltInPaintMode.AXIS_TRAP, AreaType.EXTERIOR, "3,0,G.V15hl3gLu0c4,4.KPkja2GScyD3,vt2,48,A,4,XP6p5,H,0,0"),
        CIRCLE_TRAP_EXTERIOR(BuiltInPaintMode.CIRCLE_TRAP, AreaType.EXTERIOR, "3,0,G.V15hl3gLu0c4,4.KPkja2GScyD3,vt2,48,C,4,U8UO4,H,0,0"),
        SQUARE_TRAP_EXTERIOR(BuiltInPaintMode.SQUARE_TRAP, AreaType.EXTERIOR, "3,0,G.V15hl3gLu0c4,4.KPkja2GScyD3,vt2,48,a.p.QFL1.r.QFL1,4,eR1j8,H,0,0"),
        AXIS_SHADOWS_EXTERIOR(BuiltInPaintMode.AXIS_SHADOWS, AreaType.EXTERIOR, "3,0,G.V15hl3gLu0c4,4.KPkja2GScyD3,vt2,48,m.p.QFL1,4,0,H,0,0"),
        CIRCLE_SHADOWS_EXTERIOR(BuiltInPaintMode.CIRCLE_SHADOWS, AreaType.EXTERIOR, "3,0,G.V15hl3gLu0c4,4.KPkja2GScyD3,vt2,48,n.p.QFL1.r.QFL1,4,0,H,0,0"),
        SQUARE_SHADOWS_EXTERIOR(BuiltInPaintMode.SQUARE_SHADOWS, AreaType.EXTERIOR, "3,0,G.V15hl3gLu0c4,4.KPkja2GScyD3,vt2,48,o.p.QFL1.r.QFL1,4,0,H,0,0"),

        DOUBLE_TEETH_EXTERIOR(BuiltInPaintMode.DOUBLE_TEETH, AreaType.EXTERIOR,"3,0,8.qkzWk34yzWk3,k.1PsoO2q8jRa2,u9,E3,B,4,,H,4,"),
        TEETH_EXTERIOR(BuiltInPaintMode.TEETH, AreaType.EXTERIOR, "3,0,8.qkzWk34yzWk3,k.1PsoO2q8jRa2,u9,E3,e,4,,H,4,"),
        MISSILES_EXTERIOR(BuiltInPaintMode.MISSILES, AreaType.EXTERIOR,"3,0,8.qkzWk34yzWk3,k.1PsoO2q8jRa2,u9,E3,b,4,,H,4,"),
        HYBRID_1_EXTERIOR(BuiltInPaintMode.HYBRID_1, AreaType.EXTERIOR, "3,0,8.qkzWk34yzWk3,k.1PsoO2q8jRa2,u9,E3,K,4,,H,4,"),
        HYBRID_2_EXTERIOR(BuiltInPaintMode.HYBRID_2, AreaType.EXTERIOR, "3,0,8.qkzWk34yzWk3,k.1PsoO2q8jRa2,u9,E3,E,4,,H,4,"),
        HYBRID_3_EXTERIOR(BuiltInPaintMode.HYBRID_3, AreaType.EXTERIOR, "3,0,8.qkzWk34yzWk3,k.1PsoO2q8jRa2,u9,E3,O,4,,H,4,"),
        HYBRID_4_EXTERIOR(BuiltInPaintMode.HYBRID_4, AreaType.EXTERIOR, "3,0,8.qkzWk34yzWk3,k.1PsoO2q8jRa2,u9,E3,F,4,,H,4,"),
        HYBRID_5_EXTERIOR(BuiltInPaintMode.HYBRID_5, AreaType.EXTERIOR, "3,0,8.qkzWk34yzWk3,k.1PsoO2q8jRa2,u9,E3,G,4,,H,4,"),
        HYBRID_6_EXTERIOR(BuiltInPaintMode.HYBRID_6, AreaType.EXTERIOR, "3,0,8.qkzWk34yzWk3,k.1PsoO2q8jRa2,u9,E3,M,4,,H,4,"),
        HYBRID_7_EXTERIOR(BuiltInPaintMode.HYBRID_7, AreaType.EXTERIOR, "3,0,8.qkzWk34yzWk3,k.1PsoO2q8jRa2,u9,E3,L,4,,H,4,");

        /**
         * Base view for exterior thumbnails of modes missing from the table. Only the exterior
         * paint mode is replaced before packing.
         */
        static final String DEFAULT_EXT_THUMBNAIL_LOCATION = "3,0,8.wAov232zUGs1,Y.H0b1032dLt32,0,52,O,4,,H,4,";
        /**
         * Base view for interior thumbnails. No constant in the table is INTERIOR, so every
         * interior paint-mode thumbnail is built from this string with the mode swapped in.
         */
        static final String DEFAULT_INT_THUMBNAIL_LOCATION = "3,0,8.2bcKL2000000,9.KPkja2GScyD3,2X,48,H,4,,3,5,";
        BuiltInPaintMode builtInPaintMode; AreaType areaType; String packedLocation;
        PaintModeThumbnail(BuiltInPaintMode builtInPaintMode, AreaType areaType, String packedLocation) {this.builtInPaintMode = builtInPaintMode; this.areaType = areaType; this.packedLocation = packedLocation; }
        /**
         * Stays empty with the table as it stands, because the loop below only adds entries whose
         * area is INTERIOR.
         */
        static HashMap<BuiltInPaintMode, String> intThumbnails = new HashMap<>();
        static HashMap<BuiltInPaintMode, String> extThumbnails = new HashMap<>();
        static {
            // Splits the table by area. A duplicate mode for the same area keeps the entry
            // declared last.
            for(PaintModeThumbnail lt : PaintModeThumbnail.values()){
                if(lt.areaType == AreaType.EXTERIOR)
                    extThumbnails.put(lt.builtInPaintMode, lt.packedLocation);
                else
                    intThumbnails.put(lt.builtInPaintMode, lt.packedLocation);
            }
        }
        /**
         * Looks up the table for the requested area. On a miss it unpacks the matching default,
         * sets the mode on that side only and repacks. Every area type other than EXTERIOR takes
         * the interior path.
         */
        static String getThumbnailLocation(BuiltInPaintMode builtInPaintMode, AreaType areaType){
            String ret;
            if(areaType == AreaType.EXTERIOR){
                ret = extThumbnails.get(builtInPaintMode);
                if(ret == null){
                    Location l = new Location();
                    l.unpack(DEFAULT_EXT_THUMBNAIL_LOCATION);
                    l.setPaintMode(AreaType.EXTERIOR, builtInPaintMode.pm);
                    ret = l.pack();
                }
            }else{
                ret = intThumbnails.get(builtInPaintMode);
                if(ret == null){
                    Location l = new Location();
                    l.unpack(DEFAULT_INT_THUMBNAIL_LOCATION);
                    l.setPaintMode(AreaType.INTERIOR, builtInPaintMode.pm);
                    ret = l.pack();
                }
            }
            return ret;
        }
    }

}
