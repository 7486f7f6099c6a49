package host;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Host part of Robolectric: each test runs as in a fresh process of the app. Robolectric keeps the classes of one
 * sandbox, and with them the app's singletons, from one test to the next; a singleton left by an earlier test
 * (a logged-in user, a key exchange whose answer was dropped with that test's main looper) would otherwise be
 * found by the next one. The singletons are dropped before the application is made.
 */
public final class FreshProcess implements TestEnvironmentLifecyclePlugin {

    /**
     * Each class must declare a static field named "instance"; a missing class or field stops
     * setup with IllegalStateException.
     */
    private static final String[] SINGLETONS = {
            "com.iflytek.commonactivity.ActivityStack",
            "com.iflytek.uvoice.helper.AppState",
            "com.iflytek.uvoice.helper.AppCache",
            "com.iflytek.uvoice.helper.CacheManager",
            "com.iflytek.uvoice.create.video.media.FontDownloader",
            "com.iflytek.commonbizhelper.download.DownloadManager",
            "com.iflytek.musicplayer.MusicPlayer",
            "com.iflytek.system.StoragePaths",
            "com.iflytek.domain.b.UserManager",
            "com.iflytek.domain.b.SessionToken",
            "com.iflytek.domain.request.SessionExchanger",
    };

    @Override
    public void onSetupApplicationState() {
        // Runs before the application is made, so the app's start finds no instance left by an
        // earlier test.
        for (String name : SINGLETONS) {
            try {
                Field field = Class.forName(name, false, getClass().getClassLoader()).getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
    }
}
