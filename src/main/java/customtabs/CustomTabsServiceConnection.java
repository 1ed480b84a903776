package customtabs;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.customtabs.ICustomTabsService;

/**
 * The connection handed to {@link CustomTabsClient#bindCustomTabsService}: once the service is
 * connected, the caller gets a client for it.
 */
public abstract class CustomTabsServiceConnection implements ServiceConnection {

    /**
     * Final, so subclasses always get a client wrapping the binder instead of the raw IBinder.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        onCustomTabsServiceConnected(name, new CustomTabsClient(ICustomTabsService.Stub.asInterface(service), name));
    }

    public abstract void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client);
}
