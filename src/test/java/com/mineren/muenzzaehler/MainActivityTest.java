/*
 * Tests MainActivity's start-up and drawer: a first start shows the count screen, records version
 * 14 as seen and logs the screen; a later start with an older stored version shows the change log
 * until confirmed; the chosen section survives a relaunch; and the rate, feedback and settings
 * items start the expected activities, with fallbacks when no activity handles the first intent.
 * Activity-specific flags live in the "main.MainActivity" preferences file.
 */
package com.mineren.muenzzaehler;

import static com.mineren.muenzzaehler.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.mineren.muenzzaehler.main.MainActivity;
import com.mineren.muenzzaehler.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.weightmoney.WeightMoneyFragment;
import countmoney.CountMoneyFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences activityPrefs() {
        // A file apart from AppTestSupport.prefs; it holds firstStart and the seen-version number.
        return app.getSharedPreferences("main.MainActivity", Context.MODE_PRIVATE);
    }

    @Test
    public void firstStartShowsCountScreenStoresVersionAndRecordsScreen() {
        MainActivity activity = launch(false);
        assertEquals("Count money", activity.getSupportActionBar().getTitle());
        assertTrue(screen(activity) instanceof CountMoneyFragment);
        // A first start stores 14 straight away, so no change-log dialog appears.
        assertEquals(14, activityPrefs().getInt("newVersionDialogSeenForVersion", 0));
        assertNull(dialog());
        assertTrue(ShadowLog.getLogsForTag("AnalyticsTracker").stream().anyMatch(log -> log.msg.equals("screen CountMoneyFragment")));
    }

    @Test
    public void laterStartWithOlderVersionShowsChangeLogUntilConfirmed() {
        // firstStart false with 13 stored makes version 14 newer, which brings up the change log.
        activityPrefs().edit().putBoolean("firstStart", false).putInt("newVersionDialogSeenForVersion", 13).commit();
        launch(false);
        assertTrue(dialog().isShowing());
        press(dialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog().isShowing());
        assertEquals(14, activityPrefs().getInt("newVersionDialogSeenForVersion", 0));
    }

    @Test
    public void drawerSwitchesSectionsAndTheSectionIsRemembered() {
        MainActivity activity = launch(false);
        Object count = screen(activity);
        drawer(activity, R.id.nav_count);
        // Choosing the section already shown keeps the same fragment instance.
        assertSame(count, screen(activity));
        drawer(activity, R.id.nav_weight);
        assertEquals("Weigh coins", activity.getSupportActionBar().getTitle());
        assertTrue(screen(activity) instanceof WeightMoneyFragment);

        activity = relaunch();
        assertEquals("Weigh coins", activity.getSupportActionBar().getTitle());
        assertTrue(screen(activity) instanceof WeightMoneyFragment);
    }

    @Test
    public void rateOpensTheMarketElseTheWebPage() {
        MainActivity activity = launch(false);
        drawer(activity, R.id.nav_rate);
        assertEquals("market://details?id=com.mineren.muenzzaehler", shadowOf(app).getNextStartedActivity().getDataString());

        // With checkActivities on, startActivity succeeds only for intents with a registered
        // resolver, so the first intent now fails and the web intent registered below is started
        // instead.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mineren.muenzzaehler"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        drawer(activity, R.id.nav_rate);
        assertEquals(web.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackOpensMailElseToastsAndSettingsOpens() {
        MainActivity activity = launch(false);
        drawer(activity, R.id.nav_feedback);
        assertEquals("mailto:feedback@mail.example", shadowOf(app).getNextStartedActivity().getDataString());
        drawer(activity, R.id.nav_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Same switch: with no mail handler registered, the feedback item falls back to a toast.
        shadowOf(app).checkActivities(true);
        drawer(activity, R.id.nav_feedback);
        assertEquals("No mail app found.", ShadowToast.getTextOfLatestToast());
    }
}
