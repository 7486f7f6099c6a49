package host;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host part of Robolectric: runs the app's services the way Android does. A started service is created once
 * and gets onStartCommand on the main looper for each start; a bound service hands its onBind binder to the
 * connection (Robolectric on its own records the intents and hands a null binder); a service, once created, is
 * listed by ActivityManager.getRunningServices. Registered in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ServiceHostShadow extends ShadowContextImpl {

    /**
     * Created services, by application context and then class name. A service is created once and
     * reused for every later start or bind of its class, and a new application context starts with
     * none.
     */
    private static final Map<Context, Map<String, Service>> RUNNING = new WeakHashMap<>();

    static {
        // as on Android, the process has a default uncaught-exception handler before the app's code runs (the
        // app's crash handler keeps it and hands on to it); loaded with the first context, before the Application
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        }
    }
    /**
     * Static and never reset, so start ids keep rising across every context and test; the first
     * one is 1.
     */
    private static int startId;

    @RealObject
    private Context realContext;

    /**
     * The service the intent names, created (onCreate run) on its first start or bind and then
     * listed as running. An implicit intent gives null and gets only Robolectric's own handling. A
     * class name that cannot be loaded throws IllegalArgumentException.
     */
    private Service running(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            return null;
        }
        Map<String, Service> services = RUNNING.get(realContext.getApplicationContext());
        if (services == null) {
            services = new HashMap<>();
            RUNNING.put(realContext.getApplicationContext(), services);
        }
        Service service = services.get(component.getClassName());
        if (service == null) {
            try {
                Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
                service = Robolectric.buildService(type, intent).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            services.put(component.getClassName(), service);
            // Listed once, at creation; nothing here removes a service from RUNNING or from the
            // running list.
            listRunning(component);
        }
        return service;
    }

    /** Lists the service among the running ones, as ActivityManager.getRunningServices answers on Android. */
    private void listRunning(ComponentName component) {
        ActivityManager manager = (ActivityManager) realContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Keeps the entries the shadow holds so far and adds this one; MAX_VALUE asks for all of
        // them.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>(manager.getRunningServices(Integer.MAX_VALUE));
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = component;
        info.process = realContext.getPackageName();
        info.started = true;
        running.add(info);
        ShadowActivityManager shadow = Shadow.extract(manager);
        shadow.setServices(running);
    }

    @Override
    @Implementation
    protected ComponentName startService(final Intent intent) {
        final Service service = running(intent);
        if (service != null) {
            final int id = ++startId;
            // Posted, not called: onStartCommand runs when the main looper runs, after
            // startService has returned, as on Android.
            new Handler(Looper.getMainLooper()).post(() -> service.onStartCommand(intent, 0, id));
        }
        // super still records the intent, so Robolectric's started-service queue sees it too.
        return super.startService(intent);
    }

    @Override
    @Implementation
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        Service service = running(intent);
        if (service != null) {
            ShadowApplication application = Shadow.extract(realContext.getApplicationContext());
            // Must come before super.bindService, which looks up the binder registered for this
            // intent when it connects.
            application.setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    service.onBind(intent));
        }
        return super.bindService(intent, connection, flags);
    }
}
