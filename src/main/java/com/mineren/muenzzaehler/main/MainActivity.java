/*
 * Hosts the app's two money screens inside a drawer layout and switches between them. onCreate
 * reads the last section from the activity's private preferences, checks its drawer item and adds
 * the matching fragment. onNavigationItemSelected either swaps fragments or starts a side action:
 * the currency chooser, the rating page, settings or a feedback mail. onPause writes the active
 * section back. activeSection is the shared state that sets the action bar title, including when
 * the drawer closes. onResume decides whether to show a change-log dialog, using two preference
 * keys that the dialog's button also updates.
 */
package com.mineren.muenzzaehler.main;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.mineren.muenzzaehler.R;
import com.mineren.muenzzaehler.global.MyApp;
import com.mineren.muenzzaehler.settings.SettingsActivity;
import com.google.android.material.navigation.NavigationView;

import app.AnalyticsTracker;
import countmoney.CountMoneyFragment;
import moneybase.CurrencyChooserDialogFragment;
import moneybase.MoneyBaseFragment;
import app.weightmoney.WeightMoneyFragment;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The two swappable screens. name() is what gets persisted under "activeFragment", so renaming
     * a constant makes old stored values match no branch in onCreate. Each title is shown in the
     * action bar while the drawer is closed.
     */
    private enum Section {
        COUNT(titleCount),
        WEIGHT(titleWeight);

        final String title;

        Section(String title) {
            this.title = title;
        }
    }

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Resolved once from the application's resources when the class initializes and then read by
     * the Section constants, so the titles stay fixed for the life of the process.
     */
    private static final String titleCount = MyApp.getInstance().getString(R.string.activity_main_action_bar_title_count);
    private static final String titleWeight = MyApp.getInstance().getString(R.string.activity_main_action_bar_title_weight);

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Null until onCreate sets it. onNavigationItemSelected compares against it so that
     * reselecting the visible screen is a no-op.
     */
    private Section activeSection;
    /**
     * Kept in a field so the positive button can dismiss it and onResume can avoid opening a
     * second copy while one is showing.
     */
    private AlertDialog newVersionDialog;

    private void showNewVersionDialog() {
        String changes = getString(R.string.activity_main_dialog_new_version_changes);
        // The change log is HTML from a string resource, rendered in a WebView whose background is
        // transparent so the dialog's own background shows through.
        WebView webView = new WebView(this);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadDataWithBaseURL(null, changes, "text/html", "utf-8", null);

        newVersionDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.activity_main_dialog_new_version_title))
                .setView(webView)
                .setPositiveButton(getString(R.string.activity_main_dialog_new_version_positive_button),
                        (dialog, buttonIndex) -> {
                            newVersionDialog.dismiss();
                            try {
                                // Stores the installed versionCode rather than a fixed number.
                                // With 15 installed, onResume later tests 14 > 15, which is false,
                                // so the dialog stays hidden.
                                int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                                getPreferences(MODE_PRIVATE).edit().putInt("newVersionDialogSeenForVersion", versionCode).apply();
                            } catch (PackageManager.NameNotFoundException e) {
                                // This can never happen, we get the package name of our own app.
                            }
                        })
                .create();

        // Touching outside does nothing, but the back key can still cancel it. In that case no
        // version is stored, and the dialog appears again on the next resume.
        newVersionDialog.setCanceledOnTouchOutside(false);
        newVersionDialog.show();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        FragmentTransaction transaction;
        MoneyBaseFragment fragment;
        switch (menuItem.getItemId()) {
            case R.id.nav_count: {
                // Reselecting the current screen skips the transaction, so the existing fragment
                // and its state are kept; the drawer still closes below.
                if(activeSection == Section.COUNT) {
                    break;
                }

                activeSection = Section.COUNT;
                getSupportActionBar().setTitle(activeSection.title);
                transaction = getSupportFragmentManager().beginTransaction();
                fragment = new CountMoneyFragment();
                // replace without a back stack entry drops the old fragment, so every switch
                // starts a fresh fragment instance.
                transaction.replace(R.id.drawerContentFrame, fragment).commit();
                break;
            }
            case R.id.nav_weight: {
                if(activeSection == Section.WEIGHT) {
                    break;
                }

                activeSection = Section.WEIGHT;
                getSupportActionBar().setTitle(activeSection.title);
                transaction = getSupportFragmentManager().beginTransaction();
                fragment = new WeightMoneyFragment();
                transaction.replace(R.id.drawerContentFrame, fragment).commit();
                break;
            }
            case R.id.nav_currency: {
                AnalyticsTracker.trackEvent("OpenCurrencyChooser", "Drawer");
                // Opens over the current screen and leaves activeSection unchanged.
                CurrencyChooserDialogFragment dialog = new CurrencyChooserDialogFragment();
                dialog.show(getSupportFragmentManager(), "currencyChooser");
                break;
            }
            case R.id.nav_rate: {
                AnalyticsTracker.trackEvent("Action", "Rate app");
                final String googlePlayPrefix = "market://details?id=";
                final String googlePlayHttpsPrefix = "https://play.google.com/store/apps/details?id=";
                final String packageName = "com.mineren.muenzzaehler";

                Intent intent;
                // Try to open app in Play Store
                try {
                    // The market: URI goes to the store app directly. If no activity handles it,
                    // ActivityNotFoundException lands in the catch and the https page is tried
                    // instead; the break inside try skips that fallback on success.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayPrefix + packageName));
                    startActivity(intent);
                    break;
                } catch (ActivityNotFoundException exception) {
                    // Fall back to the Play Store page in the browser
                }

                // Open app page in Play Store in browser
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayHttpsPrefix + packageName));
                startActivity(intent);
                break;
            }
            case R.id.nav_settings: {
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            }
            case R.id.nav_feedback: {
                AnalyticsTracker.trackEvent("Action", "Feedback for app");
                final String feedbackUri = "mailto:feedback@mail.example";
                // Try to send feedback email
                try {
                    // If no app handles mailto, the toast replaces the missing activity.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(feedbackUri)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(
                            this,
                            getString(R.string.pref_feedback_error),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                Log.e(TAG, "Unhandled Menu Item");
            }
        }

        // Runs for every item, including unhandled ones.
        drawerLayout.closeDrawer(GravityCompat.START);

        // Returning true marks the tapped item as selected in the NavigationView, for the action
        // items too.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can refresh its indicator for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        drawerLayout = findViewById(R.id.drawerLayout);
        NavigationView leftDrawer = findViewById(R.id.leftDrawer);
        leftDrawer.setNavigationItemSelectedListener(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // While the drawer is open the generic main title shows; on close, activeSection's title
        // returns. supportInvalidateOptionsMenu rebuilds the options menu in both cases.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.drawer_accessibility_open, R.string.drawer_accessibility_close) {
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                getSupportActionBar().setTitle(getString(R.string.activity_main_action_bar_title_main));
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getSupportActionBar().setTitle(activeSection.title);
                supportInvalidateOptionsMenu();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // Falls back to COUNT when nothing has been stored yet, such as on the first launch.
        final String activeStoredTag = prefs.getString("activeFragment", Section.COUNT.name());
        FragmentTransaction transaction;
        MoneyBaseFragment fragment;
        if(activeStoredTag.equals(Section.COUNT.name())) {
            activeSection = Section.COUNT;
            Menu navigationMenu = leftDrawer.getMenu();
            MenuItem menuItem = navigationMenu.findItem(R.id.nav_count);
            menuItem.setChecked(true);
            getSupportActionBar().setTitle(activeSection.title);
            // On recreation the fragment manager restores the fragment already in the frame, so
            // adding another would stack two. Only the menu check and the title are restored here.
            if(savedInstanceState != null) {
                return;
            }
            transaction = getSupportFragmentManager().beginTransaction();
            fragment = new CountMoneyFragment();
            transaction.add(R.id.drawerContentFrame, fragment).commit();
        } else if(activeStoredTag.equals(Section.WEIGHT.name())) {
            activeSection = Section.WEIGHT;
            Menu navigationMenu = leftDrawer.getMenu();
            MenuItem menuItem = navigationMenu.findItem(R.id.nav_weight);
            menuItem.setChecked(true);
            getSupportActionBar().setTitle(activeSection.title);
            if(savedInstanceState != null) {
                return;
            }
             transaction = getSupportFragmentManager().beginTransaction();
            fragment = new WeightMoneyFragment();
            transaction.add(R.id.drawerContentFrame, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer before the default
        // handling sees it.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Written on every pause so the next cold start reopens the same screen.
        getPreferences(MODE_PRIVATE).edit().putString("activeFragment", activeSection.name()).apply();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Synced after state restore so the indicator matches whether the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();

        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // Check if this is the first app start
        boolean firstStart = prefs.getBoolean("firstStart", true);
        // Check if we have a new app version that we should show the change log for.
        // Restore last seen version
        int newVersionDialogLastSeenForVersion = prefs.getInt("newVersionDialogSeenForVersion", 0);
        Log.d(TAG, "New first start setting: " + firstStart + " New version dialog last seen for version: " + newVersionDialogLastSeenForVersion + " Latest version with a new version dialog: 14");

        // Shows for existing installs whose acknowledged version is below 14, unless a dialog is
        // already up from an earlier resume. With nothing stored, the default 0 gives 14 > 0, so
        // it shows; a stored 14 or higher hides it.
        if(!firstStart && 14 > newVersionDialogLastSeenForVersion && (newVersionDialog == null || !newVersionDialog.isShowing())){
            // Open new version dialog
            Log.i(TAG, "Showing new version dialog.");
            showNewVersionDialog();
        } else if(firstStart) {
            // We would show the new version dialog on the first app start, but we do not want that.
            // Stash the latest version with a new version dialog, so next time we don't show it either.
            prefs.edit().putInt("newVersionDialogSeenForVersion", 14).apply();
        }

        // Stash setting so future launches are not an app start
        if(firstStart) {
            // Cleared only after the version check above, so the first resume is treated as a
            // first start by both checks.
            prefs.edit().putBoolean("firstStart", false).apply();
        }
    }
}
