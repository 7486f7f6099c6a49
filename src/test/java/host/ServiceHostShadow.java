package host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host part of Robolectric: runs the app's services the way Android does. A started service is created once
 * and gets onStartCommand on the main looper for each start; a bound service hands its onBind binder to the
 * connection (Robolectric on its own records the intents and hands a null binder). Registered in
 * robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ServiceHostShadow extends ShadowContextImpl {

    private static final Map<Context, Map<String, Service>> RUNNING = new WeakHashMap<>();
    private static int startId;

    @RealObject
    private Context realContext;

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
        }
        return service;
    }

    @Override
    @Implementation
    protected ComponentName startService(final Intent intent) {
        final Service service = running(intent);
        if (service != null) {
            final int id = ++startId;
            new Handler(Looper.getMainLooper()).post(() -> service.onStartCommand(intent, 0, id));
        }
        return super.startService(intent);
    }

    @Override
    @Implementation
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        Service service = running(intent);
        if (service != null) {
            ShadowApplication application = Shadow.extract(realContext.getApplicationContext());
            application.setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    service.onBind(intent));
        }
        return super.bindService(intent, connection, flags);
    }
}
