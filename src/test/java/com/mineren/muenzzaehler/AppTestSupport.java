/*
 * Static helpers shared by the Robolectric tests: launching MainActivity through its lifecycle,
 * driving the drawer and options menu, reading table rows, fields and the sum, and pressing dialog
 * buttons. Each action idles the main looper afterwards so posted work has run before assertions.
 * The last launched controller is kept in a static field so tests can pause, resume or relaunch
 * that same activity.
 */
package com.mineren.muenzzaehler;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.navigation.NavigationView;
import com.mineren.muenzzaehler.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The app's launch, drawer, menu and row steps, shared by the tests. */
public final class AppTestSupport {
    /**
     * Replaced on each launch; relaunch and the tests' pause and resume calls act on the one
     * stored here.
     */
    public static ActivityController<MainActivity> controller;

    /**
     * The default preferences file, the same one the app reads through PreferenceManager.
     */
    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts MainActivity as the launcher does; without ads unless asked for. */
    public static MainActivity launch(boolean ads) {
        if(!ads) {
            // Written before the activity is built, so its creation already sees ads disabled.
            prefs().edit().putBoolean("pref_key_disable_ads", true).commit();
        }
        // setup drives the activity through create, start and resume until it is visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Closes the running activity, storing what it stores on pause, and starts it again. */
    public static MainActivity relaunch() {
        // Pausing runs the fragments' onPause, which stores their state, so the new launch reads
        // it back; relaunch always starts without ads.
        controller.pause().stop().destroy();
        return launch(false);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void drawer(MainActivity activity, int id) {
        NavigationView drawer = activity.findViewById(R.id.leftDrawer);
        // Calls the listener directly instead of opening the drawer, then idles so fragment
        // transactions complete.
        activity.onNavigationItemSelected(drawer.getMenu().findItem(id));
        idle();
    }

    public static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    public static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.drawerContentFrame);
    }

    public static List<TableRow> rows(Activity activity) {
        TableLayout table = activity.findViewById(R.id.baseMoneyActivityMoneyTableLayout);
        List<TableRow> rows = new ArrayList<>();
        // Every table child is cast to TableRow, so only row children are expected.
        for(int i = 0; i < table.getChildCount(); i++) {
            rows.add((TableRow) table.getChildAt(i));
        }
        return rows;
    }

    public static EditText field(Activity activity, int row) {
        // The row's first EditText, on the count screen its amount field.
        return find(rows(activity).get(row), EditText.class, 0);
    }

    /** The n-th view of a type in a view's tree, depth first. */
    public static <T extends View> T find(View view, Class<T> type, int n) {
        return findAll(view, type).get(n);
    }

    /** Every view of a type in a view's tree, depth first. */
    public static <T extends View> List<T> findAll(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The view itself is checked before its children, so a matching root is index 0.
        if(type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if(view instanceof ViewGroup) {
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Recursing in child order gives a depth-first, pre-order list; subclasses such as
                // EditText count as TextView.
                found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    public static String sum(Activity activity) {
        return ((TextView) activity.findViewById(R.id.baseMoneyActivitySumTextView)).getText().toString();
    }

    public static AlertDialog dialog() {
        // The latest dialog of the test, or null when none was shown, which tests use to assert
        // that no dialog appeared.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }
}
