/*
 * Tests SettingsActivity's donation, ad-switch, consent and privacy-policy preferences against the
 * billing and consent stubs. open() builds the activity. preference() finds a preference in the
 * PreferenceFragment placed in android.R.id.content, and click() runs that preference's click
 * listener. The billing stub posts its answers to the main looper, so whether a test idles after
 * open() decides whether the products are loaded before the donate click. The stub's price and
 * purchase switches are static and are reset after every test.
 */
package com.mineren.muenzzaehler;

import static com.mineren.muenzzaehler.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.mineren.muenzzaehler.settings.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SettingsActivity activity;

    /** Opens the settings; billing's answers wait for the next idle. */
    private void open() {
        // Stops at resume: the billing connection and SKU answers stay queued until a test calls
        // idle().
        activity = Robolectric.buildActivity(SettingsActivity.class).create().start().resume().get();
    }

    private Preference preference(String key) {
        return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
    }

    private void click(String key) {
        // Calls the listener itself rather than clicking a view, so the preference must have a
        // click listener set.
        preference(key).getOnPreferenceClickListener().onPreferenceClick(preference(key));
    }

    @After
    public void resetBilling() {
        // The stub keeps these as statics shared by all tests in the JVM, so they go back to 0 and
        // false after each test.
        BillingClient.setPriceAmountMicrosForTesting(0);
        BillingClient.setPurchasesAllowedForTesting(false);
    }

    @Test
    public void donateBeforeBillingAnswersToastsThatItCouldNotConnect() {
        // No idle between opening and clicking, so billing has not answered yet and the donate
        // click can only report the failed connection.
        open();
        click("pref_key_donate");
        idle();
        assertEquals("Couldn't connect to Google Play.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidPurchaseFailsAndALetThroughOneIsConsumedAddedAndThanked() {
        // 1,990,000 micros is the 1.99 that the thank-you summary shows once a purchase goes
        // through.
        BillingClient.setPriceAmountMicrosForTesting(1990000);
        open();
        idle();
        click("pref_key_donate");
        ListView products = (ListView) shadowOf(dialog()).getView();
        // The dialog lists five products, and the stub's description is the SKU id itself, so item
        // 0 reads "donation_1".
        assertEquals(5, products.getAdapter().getCount());
        assertEquals("donation_1", products.getAdapter().getItem(0));

        // With purchases not allowed, the stub reports a cancel with no purchases. The activity
        // shows a failure and records no amount.
        products.performItemClick(null, 0, 0);
        idle();
        assertEquals("The purchase failed.", ShadowToast.getTextOfLatestToast());
        assertEquals(0f, prefs().getFloat("pref_key_donation_amount", 0f), 0f);

        BillingClient.setPurchasesAllowedForTesting(true);
        // Now the stub returns a purchase with a token. The activity consumes it, logs that, adds
        // the 1.99 to the stored donation amount and thanks the user.
        products.performItemClick(null, 0, 0);
        idle();
        assertEquals("Thank you for your donation!", ShadowToast.getTextOfLatestToast());
        assertEquals(1.99f, prefs().getFloat("pref_key_donation_amount", 0f), 0.001f);
        assertTrue(preference("pref_key_donate").getSummary().toString().endsWith("Thank you for donating $1.99!"));
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("SettingsActivity").stream().anyMatch(log -> log.msg.equals("Consumed Purchase")));
    }

    @Test
    public void switchingAdsOffAsksForADonationUnlessOneWasMade() {
        open();
        idle();
        // Committing the preference is enough to trigger the activity, which answers by showing a
        // dialog that asks for a donation.
        prefs().edit().putBoolean("pref_key_disable_ads", true).commit();
        AlertDialog ask = dialog();
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ask.isShowing());

        prefs().edit().putBoolean("pref_key_disable_ads", false).commit();
        // The switch goes off and on again so the change fires a second time. Accepting opens the
        // five-product list.
        prefs().edit().putBoolean("pref_key_disable_ads", true).commit();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(5, ((ListView) shadowOf(dialog()).getView()).getAdapter().getCount());

        AlertDialog last = dialog();
        // With a stored donation of 1, switching ads off opens nothing new, so dialog() still
        // returns the product list from before.
        prefs().edit().putBoolean("pref_key_disable_ads", false).putFloat("pref_key_donation_amount", 1f).commit();
        prefs().edit().putBoolean("pref_key_disable_ads", true).commit();
        assertSame(last, dialog());
    }

    @Test
    public void revokeConsentResetsTheStatusAndPrivacyPolicyOpensItsPage() {
        // The consent stub keeps its status in SharedPreferences, so this instance sees what the
        // settings screen writes.
        ConsentInformation consent = ConsentInformation.getInstance(RuntimeEnvironment.getApplication());
        consent.setConsentStatus(ConsentStatus.PERSONALIZED);
        open();
        click("pref_key_revoke_consent");
        ConsentStatus[] status = new ConsentStatus[1];
        // The stub answers inside this call, so status[0] is already set when the next line checks
        // it.
        consent.requestConsentInfoUpdate(new String[0], new ConsentInfoUpdateListener() {
            public void onConsentInfoUpdated(ConsentStatus consentStatus) { status[0] = consentStatus; }
            public void onFailedToUpdateConsentInfo(String errorDescription) { }
        });
        assertEquals(ConsentStatus.UNKNOWN, status[0]);
        assertTrue(prefs().getBoolean("pref_key_revoke_consent", false));
        assertEquals("Ad consent revoked. You will be asked again.", ShadowToast.getTextOfLatestToast());

        click("pref_key_privacy_policy");
        // Opening the policy starts an activity whose data is the policy page's URL.
        assertEquals("https://www.iubenda.com/privacy-policy/00000000", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
