/*
 * Stores bitmaps as raw pixel bytes in the ImageStorage table, one row per image type and name,
 * with width and height beside them. Reads rebuild an ARGB_8888 bitmap from those bytes. The
 * static helpers go through DbManager.mbDatabase.imageDao(). saveImage inserts a new row or
 * replaces an existing one. get decodes a row and deletes it if decoding fails. getAllNames
 * collects the names stored for one type.
 */
package pl.y0.mandelbrotbrowser.storage;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.List;

import pl.y0.mandelbrotbrowser.image.ImageType;

@Entity(tableName = "ImageStorage", primaryKeys = {"image_type", "name"})
public class ImageStorage {

    @ColumnInfo(name = "image_type")
    @NonNull
    public String imageType;
    @ColumnInfo(name = "name")
    @NonNull
    public String name;
    @ColumnInfo(name = "image", typeAffinity = ColumnInfo.BLOB)
    public byte[] image;
    @ColumnInfo(name = "width")
    public int width;
    @ColumnInfo(name = "height")
    public int height;

    // Room uses this when it reads rows and then overwrites both key fields from the cursor.
    public ImageStorage() {
        imageType = ImageType.FRACTAL_ICON.toString();
        name = "none";
    }

    @Ignore
    public ImageStorage(ImageType imageType, String name, Bitmap bitmap) {
        this.imageType = imageType.name;
        this.name = name;
        this.image = createBuffer(bitmap);
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    @Ignore
    private static byte[] createBuffer(Bitmap bitmap) {
        // Sizes the buffer to row bytes times height. For example, a 100 by 50 ARGB_8888 bitmap
        // has 400 row bytes and needs 20000 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
        bitmap.copyPixelsToBuffer(buffer);
        buffer.rewind();
        return buffer.array();
    }

    @Ignore
    private Bitmap getBitmap() {
        // Always rebuilds as ARGB_8888 at the stored size. If the stored bytes are too few for
        // that size, copyPixelsFromBuffer throws and the method returns null.
        Bitmap tmpBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Buffer buffer = ByteBuffer.wrap(image);
        try {
            tmpBmp.copyPixelsFromBuffer(buffer);
        } catch (RuntimeException e) {
            tmpBmp = null;
        }
        return tmpBmp;
    }

    @Ignore
    public static HashSet<String> getAllNames(ImageType type) {
        List<ImageName> nameList = DbManager.mbDatabase.imageDao().getAll(type.name);
        HashSet<String> nameSet = new HashSet<>();

        for(ImageName itr : nameList) {
            nameSet.add(itr.name);
        }

        return nameSet;
    }

    @Ignore
    public static Bitmap get(ImageType imageType, String name) {
        // The key is unique, so at most one row comes back, and only the first one is used.
        List<ImageStorage> list = DbManager.mbDatabase.imageDao().get(imageType.name, name);
        if (list.isEmpty()) {
            return null;
        } else {
            Bitmap bitmap = list.get(0).getBitmap();
            // Deletes a row that cannot be turned into a bitmap, so later lookups for that key
            // find nothing and return null.
            if (bitmap == null) {
                DbManager.mbDatabase.imageDao().deleteImage(imageType.name, name);
            }
            return bitmap;
        }
    }

    @Ignore
    public static void saveImage(ImageType imageType, String name, Bitmap bitmap) {
        // Checks for the key first because insert aborts on an existing key. An existing row is
        // replaced through updateImage instead.
        if (DbManager.mbDatabase.imageDao().get(imageType.name, name).isEmpty()) {
            ImageStorage data = new ImageStorage(imageType, name, bitmap);
            DbManager.mbDatabase.imageDao().insert(data);
        } else {
            updateImage(imageType, name, bitmap);
        }
    }

    @Ignore
    public static void updateImage(ImageType imageType, String name, Bitmap bitmap) {
        // Replaces the row by deleting it and inserting a new one, so image, width and height are
        // rewritten together. Each DAO call runs in its own transaction.
        DbManager.mbDatabase.imageDao().deleteImage(imageType.name, name);
        DbManager.mbDatabase.imageDao().insert(new ImageStorage(imageType, name, bitmap));
    }

    @Ignore
    public static void renameImage(ImageType imageType, String oldName, String newName) {
        DbManager.mbDatabase.imageDao().renameImage(imageType.name, oldName, newName);
    }

    @Ignore
    public static void deleteImage(ImageType imageType, String name) {
        DbManager.mbDatabase.imageDao().deleteImage(imageType.name, name);
    }

    // Holds the single name column returned by ImageDao.getAll(String).
    public static class ImageName {
        public String name;
    }
}
