package host;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

import apiserver.ApiServer;

/**
 * Host part of Robolectric: the device as a user's phone has it. Robolectric on its own reports the external
 * storage as not mounted (the app then refuses to download or save files) and the app's runtime permissions as
 * not granted (the home screen then asks for them). Its settings last for the running test.
 */
public final class DeviceHost {

    private DeviceHost() {
    }

    /** The external storage is mounted and has free space, as on a phone. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // All registered blocks are free and available, so checks for free space pass.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /** The user has allowed the permissions the home screen asks for (storage, phone state). */
    public static void grantPermissions() {
        // Only these three are granted; any other runtime permission stays denied.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * MP3 files on the phone, as its media store lists them once its scanner found them: each with its path, its
     * name (the file's, without ".mp3") as title, its length and its size. Robolectric on its own has no media store.
     */
    public static void putMusic(File... files) {
        // Sets the files on the registered provider; a query lists them in the order given.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).files = files;
    }

    /** The media store's audio table. */
    public static final class MediaStoreProvider extends ContentProvider {
        /**
         * Empty until putMusic: queries then return no rows.
         */
        File[] files = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the columns in the projection are filled; the row builder drops values for
            // other columns. The uri, selection, args and order are not used: every query returns
            // every file.
            MatrixCursor rows = new MatrixCursor(projection);
            for (File file : files) {
                rows.newRow().add(MediaStore.Audio.Media.DATA, file.getAbsolutePath())
                        .add(MediaStore.Audio.Media.TITLE, file.getName().replace(".mp3", ""))
                        .add(MediaStore.Audio.Media.ARTIST, "")
                        .add(MediaStore.Audio.Media.DURATION, millis(file))
                        .add(MediaStore.Audio.Media.SIZE, file.length());
            }
            return rows;
        }

        /** The length of an MP3 file, as the server stand-in counts it. */
        private static long millis(File file) {
            try {
                // Each file is read whole on every query; an unreadable file fails the query with
                // IllegalStateException.
                return ApiServer.mp3Millis(Files.readAllBytes(file.toPath()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Read-only: inserts, deletes and updates change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
