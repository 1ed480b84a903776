package customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsCallback;

/** Connection to a CustomTabs service. Can be used to warmup the browser. */
public class CustomTabsClient {
    private final ComponentName componentName;
    private final ICustomTabsService service;
    
    CustomTabsClient(ICustomTabsService service, ComponentName componentName) {
        this.service = service;
        this.componentName = componentName;
    }
    
    /**
     * A helper method to bind to a Service that provides the CustomTabsService interface.
     *
     * @param context Context to bind from.
     * @param packageName Package name to bind to. If empty, no package is set on the intent.
     * @param connection Connection object used for the binding.
     * @return true for success, false otherwise.
     */
    public static boolean bindCustomTabsService(Context context,
                                                String packageName,
                                                CustomTabsServiceConnection connection) {
        
        // The action string is the one Custom Tabs services declare in their intent filter; with
        // no package set, any such service may match.
        Intent intent = new Intent("android.support.customtabs.action.CustomTabsService");
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        // BIND_WAIVE_PRIORITY keeps the bound browser from inheriting this app's process priority;
        // BIND_AUTO_CREATE starts it if not running.
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE |
                Context.BIND_WAIVE_PRIORITY);
    }
    
    /**
     * Create an instance of {@link CustomTabsSession}. The client must bind to the Custom Tabs
     * service with {@link #bindCustomTabsService(Context, String, CustomTabsServiceConnection)}
     * before calling this.
     *
     * @param sessionCallback Callback for the session; not used.
     *
     * @return the new session, or null if the service refused it or could not be reached.
     */
    public CustomTabsSession newSession(CustomTabsCallback sessionCallback) {
        // All callback methods are empty, so events from the browser are received and dropped; the
        // sessionCallback argument is never used.
        ICustomTabsCallback.Stub callback = new ICustomTabsCallback.Stub() {
            private Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void extraCallback(final String navigationEvent, final Bundle extras) {}
            
            @Override
            public void onPostMessage(String relationType, Bundle extras) {}
            
            @Override
            public void onMessageChannelReady(Bundle extras) {}
            
            @Override
            public void onRelationshipValidationResult(int relation, Uri originAsUri, boolean redelivery, Bundle extras) {}
    
            @Override
            public void onNavigationEvent(int height, Bundle extras) {}
        };

        // A false reply and a RemoteException both yield null, so callers cannot tell a refused
        // session from a dead service.
        try {
            if (!service.newSession(callback)) return null;
        } catch (RemoteException e) {
            return null;
        }
        return new CustomTabsSession(service, callback, componentName);
    }
    
    /**
     * Warms up the browser process.
     * @param flags Flags passed on to the service.
     * @return If the operation succeeded.
     */
    public boolean warmup(long flags) {
        // A RemoteException, such as from a dead browser process, is reported as a plain false.
        try {
            return service.warmup(flags);
        } catch (RemoteException e) {
            return false;
        }
    }
}
