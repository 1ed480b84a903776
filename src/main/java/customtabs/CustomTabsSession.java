/*
 * Bundles the service interface, the session callback and the service's component name for one
 * Custom Tabs session; the constructor is package-private, so sessions are created only within the
 * customtabs package.
 */
package customtabs;

import android.content.ComponentName;
import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;

/** A session with a Custom Tabs service, as opened by {@link CustomTabsClient#newSession}. */
public final class CustomTabsSession {
    private final ICustomTabsService service;
    private final ICustomTabsCallback callback;
    private final ComponentName componentName;

    CustomTabsSession(ICustomTabsService service, ICustomTabsCallback callback, ComponentName componentName) {
        this.service = service;
        this.callback = callback;
        this.componentName = componentName;
    }
}
