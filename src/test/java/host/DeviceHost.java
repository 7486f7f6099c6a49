package host;

import android.Manifest;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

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
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /** The user has allowed the permissions the home screen asks for (storage, phone state). */
    public static void grantPermissions() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }
}
