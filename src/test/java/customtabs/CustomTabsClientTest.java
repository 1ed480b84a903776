/*
 * Checks that CustomTabsClient binds to a browser's Custom Tabs service, warms it up and opens
 * sessions only when the browser accepts them. Browser is a minimal CustomTabsService: warmup
 * always succeeds, newSession returns the static acceptSessions flag, and every other call
 * refuses. The test registers the binder of a fresh Browser with Robolectric for the connection
 * intent. It then binds and idles the main looper so the connection callback delivers the client.
 * Finally it flips acceptSessions around two newSession calls.
 */
package customtabs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsSessionToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomTabsClientTest {
    /**
     * Static so the test can change the answer after the service instance was created and bound.
     */
    private static boolean acceptSessions;

    /** A browser's Custom Tabs service, standing in for a real browser. */
    public static class Browser extends CustomTabsService {
        @Override protected boolean warmup(long flags) { return true; }
        @Override protected boolean newSession(CustomTabsSessionToken token) { return acceptSessions; }
        @Override protected boolean mayLaunchUrl(CustomTabsSessionToken token, Uri url, Bundle extras, List<Bundle> others) { return false; }
        @Override protected Bundle extraCommand(String command, Bundle args) { return null; }
        @Override protected boolean updateVisuals(CustomTabsSessionToken token, Bundle bundle) { return false; }
        @Override protected boolean requestPostMessageChannel(CustomTabsSessionToken token, Uri origin) { return false; }
        @Override protected int postMessage(CustomTabsSessionToken token, String message, Bundle extras) { return 0; }
        @Override protected boolean validateRelationship(CustomTabsSessionToken token, int relation, Uri origin, Bundle extras) { return false; }
    }

    @Test
    public void bindsWarmsUpAndOpensSessionsUnlessRefused() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName browser = new ComponentName("org.example.browser", Browser.class.getName());
        // The binding is matched on this intent, so the client has to bind with the same action
        // and package.
        Intent intent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(browser.getPackageName());
        // The binder from onBind is what bindService hands back for that intent, standing in for a
        // real browser process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, browser, new Browser().onBind(intent));

        CustomTabsClient[] connected = new CustomTabsClient[1];
        assertTrue(CustomTabsClient.bindCustomTabsService(app, browser.getPackageName(), new CustomTabsServiceConnection() {
            @Override public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) { connected[0] = client; }
            @Override public void onServiceDisconnected(ComponentName name) { }
        }));
        // The connection callback runs on the main looper, so connected[0] stays null until this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();

        CustomTabsClient client = connected[0];
        assertTrue(client.warmup(0));
        acceptSessions = true;
        // An accepted session yields a non-null session, and a refused one yields null.
        assertNotNull(client.newSession(new CustomTabsCallback()));
        acceptSessions = false;
        assertNull(client.newSession(new CustomTabsCallback()));
    }
}
