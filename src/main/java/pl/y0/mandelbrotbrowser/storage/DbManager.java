/*
 * Holds one process-wide Room database instance and the schema migrations used to open it, plus a
 * helper that runs work off the calling thread. init must be called before mbDatabase is read, and
 * other storage classes read that field directly. Database work can be passed to runInBackground.
 */
package pl.y0.mandelbrotbrowser.storage;

import android.content.Context;
import android.os.AsyncTask;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class DbManager {

    private static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `WarningStorage` (`name` TEXT NOT NULL, PRIMARY KEY(`name`))");
        }
    };

    private static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Rows that existed before version 8 get NULL in smooth_type because the column has no
            // default; Converters maps that NULL back to a paint-mode smooth type.
            database.execSQL("ALTER TABLE `PaintModeStorage` ADD COLUMN smooth_type TEXT");
        }
    };

    private static final Migration MIGRATION_8_10 = new Migration(8, 10) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `ImageStorage` (`image_type` TEXT NOT NULL, `name` TEXT NOT NULL, `image` BLOB, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, PRIMARY KEY(`image_type`, `name`))");
            database.execSQL("CREATE  INDEX `index_ImageStorage_image_type_name` ON `ImageStorage` (`image_type`, `name`)");
        }
    };

    public static MbDatabase mbDatabase = null;

    public static void init(Context context) {
        if (mbDatabase == null) {
            // Room chains these steps when the database is first opened, so a version 6 file is
            // upgraded through 7 and 8 to 10 in a single open.
            mbDatabase = Room.databaseBuilder(context, MbDatabase.class, "mandelbrowser")
                    .addMigrations(MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_10)
                    .build();
        }
    }

    public static void runInBackground(Runnable runnable) {
        (new DbAsyncTask(runnable)).execute();
    }

    private static class DbAsyncTask extends AsyncTask<Void, Void, Integer> {

        private Runnable mRunnable;

        DbAsyncTask(Runnable runnable) {
            mRunnable = runnable;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Runs on the AsyncTask worker thread, not the caller's thread.
            mRunnable.run();
            return 1;
        }
    }
}
