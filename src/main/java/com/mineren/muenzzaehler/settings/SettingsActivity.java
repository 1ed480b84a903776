/*
 * Shows the preference screen and handles donations through Play Billing. onCreate places
 * SettingsFragment in the content view and connects a BillingClient; once setup finishes, five
 * donation products are queried and kept in donationDetails. The fragment's donate entry and the
 * disable-ads prompt both lead to showDonationDialog, where tapping an item launches a billing
 * flow. onPurchasesUpdated adds the prices to a stored running total, consumes each purchase and
 * shows a toast. The fragment listens to that total to refresh its summary, while the activity
 * listens for the disable-ads switch only between onResume and onPause.
 */
package com.mineren.muenzzaehler.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.mineren.muenzzaehler.R;
import com.mineren.muenzzaehler.global.MyApp;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import app.AnalyticsTracker;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SettingsActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, PurchasesUpdatedListener, ConsumeResponseListener {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    /**
     * Null until the product query succeeds. The dialog's list is built in the same order, so a
     * tapped position indexes straight into this list.
     */
    private List<SkuDetails> donationDetails;
    private BillingClient billingClient;
    private AlertDialog disableAdsDialog;
    private AlertDialog donationDialog;

    /**
     * Consuming lets the same product be bought again. The outcome arrives in onConsumeResponse.
     */
    private void consumePurchase(String purchaseToken) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();

        billingClient.consumeAsync(consumeParams, this);
    }

    /**
     * The purchase result comes back asynchronously in onPurchasesUpdated, not as a return value.
     */
    private void launchBillingFlow(SkuDetails sku) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(sku).build();
        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    private void queryDonationSkus() {
        final ArrayList<String> skuList = new ArrayList<>();
        skuList.add("donation_1");
        skuList.add("donation_2");
        skuList.add("donation_3");
        skuList.add("donation_4");
        skuList.add("donation_5");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        // Queried as one-time in-app products; the reply is handled in onSkuDetailsResponse.
        params.setSkusList(skuList).setType("inapp");

        billingClient.querySkuDetailsAsync(params.build(), (billingResult, list) -> SettingsActivity.this.onSkuDetailsResponse(billingResult, list));
    }

    private void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        // Only an OK code with a list replaces donationDetails. On failure the previous value,
        // possibly null, stays, and showDonationDialog then shows the connection toast.
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            donationDetails = list;
            Log.d(TAG, "Successfully got prices for donations");
        } else {
            Log.e(TAG, "Failed to get prices for donations");
        }
    }

    private void onDisableAdsCancelled(DialogInterface dialog, int whichButton) {
        // The negative button only closes the prompt.
        disableAdsDialog.dismiss();
    }

    private void onDisableAdsConfirmed(DialogInterface dialog, int whichButton) {
        // The positive button leads on to the donation list.
        showDonationDialog();
    }

    private void onDonationItemClicked(AdapterView adapterView, View itemView, int position, long id) {
        launchBillingFlow(donationDetails.get(position));
    }

    private void showDonationDialog() {
        // Without product details there is nothing to list, so a toast is shown instead of an
        // empty dialog.
        if(donationDetails == null || donationDetails.isEmpty()) {
            Toast.makeText(this, getString(R.string.activity_settings_toast_connect_google_play_failed), Toast.LENGTH_LONG).show();
            return;
        }
        final List<String> donationDetailDescriptions = new ArrayList<>();
        for(SkuDetails skuDetails : donationDetails) {
            // Items show each product's description, in the same order as donationDetails.
            donationDetailDescriptions.add(skuDetails.getDescription());
        }
        ArrayAdapter<String> listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, donationDetailDescriptions);
        final ListView listView = new ListView(this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onDonationItemClicked(parent, view, position, id));

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true)
                .setTitle(getString(R.string.activity_settings_dialog_donation_title))
                .setView(listView);
        donationDialog = builder.create();
        // Back still cancels it; a touch outside does not.
        donationDialog.setCanceledOnTouchOutside(false);

        donationDialog.show();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Starts as the success message. It switches to failure for any non-OK code, user
        // cancellation included, or for a null purchase list.
        int responseMessageRes = R.string.activity_settings_toast_purchase_successful;
        if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            responseMessageRes = R.string.activity_settings_toast_purchase_failed;
        } else {
            float totalDonation = 0.0f;
            for(Purchase purchase : purchases) {
                for(String sku : purchase.getSkus()) {
                    SkuDetails skuDetails = null;
                    // A linear search where the last match wins. A SKU not found adds nothing to
                    // the total, but its purchase is still consumed below.
                    for(SkuDetails details : donationDetails) {
                        if(details.getSku().equals(sku)) {
                            skuDetails = details;
                        }
                    }
                    if(skuDetails != null) {
                        // Converts micros to currency units: 1,990,000 micros becomes 1.99.
                        totalDonation += skuDetails.getPriceAmountMicros() / 1000000.0f;
                    }
                }
                consumePurchase(purchase.getPurchaseToken());
            }

            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
            SharedPreferences.Editor editor = preferences.edit();
            // The total accumulates across purchases and sessions in the default preferences. This
            // write fires the fragment's listener, which refreshes the donate summary.
            final float oldAmount = preferences.getFloat("pref_key_donation_amount", 0.0f);
            final float newAmount = oldAmount + totalDonation;
            editor.putFloat("pref_key_donation_amount", newAmount).apply();

            Log.i(TAG, "Purchase successful. Donated: " + totalDonation + " Total: " + newAmount);

            if(donationDialog != null) {
                // Closed only after a success; on failure the list stays open for another try.
                donationDialog.dismiss();
            }
        }

        Toast.makeText(this, getString(responseMessageRes), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // Only logged; a failed consume does not change the stored total.
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "Consumed Purchase");
        } else {
            Log.e(TAG, "Failed to consume purchase");
        }
    }

    /**
     * Inflates the preference XML, wires click handlers on three entries and keeps the donate
     * entry's summary in step with the stored donation total.
     */
    public static class SettingsFragment extends PreferenceFragment {

        // Held in a field: SharedPreferences keeps its listeners only weakly.
        private final SharedPreferences.OnSharedPreferenceChangeListener donationAmountListener = (sharedPrefs, key) -> onDonationAmountChanged(sharedPrefs, key);

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            // Each handler returns true to mark the click as handled.
            findPreference("pref_key_donate").setOnPreferenceClickListener(preference -> onDonateClicked(preference));
            findPreference("pref_key_privacy_policy").setOnPreferenceClickListener(preference -> onPrivacyPolicyClicked(preference));
            findPreference("pref_key_revoke_consent").setOnPreferenceClickListener(preference -> onRevokeConsentClicked(preference));

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
            preferences.registerOnSharedPreferenceChangeListener(donationAmountListener);
            updateDonationSummary(preferences);
        }

        private boolean onDonateClicked(Preference preference) {
            // The cast requires this fragment to be hosted by SettingsActivity.
            SettingsActivity activity = (SettingsActivity) getActivity();
            activity.showDonationDialog();
            return true;
        }

        private boolean onPrivacyPolicyClicked(Preference preference) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.iubenda.com/privacy-policy/00000000"));
            startActivity(intent);
            return true;
        }

        private boolean onRevokeConsentClicked(Preference preference) {
            AnalyticsTracker.trackEvent("Settings", "pref_key_revoke_consent");

            ConsentInformation consentInformation = ConsentInformation.getInstance(MyApp.getContext());
            // UNKNOWN discards the stored consent decision.
            consentInformation.setConsentStatus(ConsentStatus.UNKNOWN);

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            editor.putBoolean("pref_key_revoke_consent", true).apply();

            // User will be asked for consent on next start up
            Toast.makeText(getActivity(), R.string.activity_settings_toast_ad_consent_revoked, Toast.LENGTH_LONG).show();
            return true;
        }

        private void onDonationAmountChanged(SharedPreferences sharedPrefs, String key) {
            // Every other key written to the default preferences also arrives here and is ignored.
            if(!key.equals("pref_key_donation_amount")) {
                return;
            }

            // The listener stays registered after detachment. Without a host, findPreference and
            // getString in updateDonationSummary would fail.
            if(isAdded()) {
                updateDonationSummary(sharedPrefs);
            }
        }

        private void updateDonationSummary(SharedPreferences preferences) {
            Preference donationPreference = findPreference("pref_key_donate");
            final float amount = preferences.getFloat("pref_key_donation_amount", 0.0f);
            // At zero, the summary from the XML stays. Above zero, a thanks line is appended with
            // the amount in the default locale's currency format, for example 1.99 as "$1.99" in a
            // US locale.
            if(amount > 0) {
                final NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
                final String formattedAmount = numberFormat.format(amount);
                final String summary = getString(R.string.pref_donate_summary) + "\n" + String.format(getActivity().getString(R.string.activity_settings_donation_thanks), formattedAmount);
                donationPreference.setSummary(summary);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackScreen(TAG);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        final SettingsFragment settingsFragment = new SettingsFragment();
        // Uses the framework fragment manager, matching the framework PreferenceFragment.
        getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();

        // This activity receives purchase results through setListener.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Called for any setup result. A failing query just leaves donationDetails unset.
                SettingsActivity.this.queryDonationSkus();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Nothing to do when the billing service disconnects
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
        {
            // The up button finishes the activity instead of navigating to a parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
        // Paired with the registration in onResume, so the disable-ads prompt can only appear
        // while this screen is in front.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
        preferences.registerOnSharedPreferenceChangeListener(this);
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reacts only when the switch is turned on. Anyone with a stored donation above zero skips
        // the prompt.
        if(key.equals("pref_key_disable_ads") && sharedPreferences.getBoolean(key, false)) {
            final float donationAmount = sharedPreferences.getFloat("pref_key_donation_amount", 0.0f);
            if(donationAmount > 0) {
                return;
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so one of the two buttons must be chosen.
            disableAdsDialog = builder.setCancelable(false)
                    .setTitle(getString(R.string.activity_settings_dialog_disable_ads_title))
                    .setMessage(getString(R.string.activity_settings_dialog_disable_ads_message))
                    .setNegativeButton(getString(R.string.activity_settings_dialog_disable_ads_negative_button), (dialog, button) -> onDisableAdsCancelled(dialog, button))
                    .setPositiveButton(getString(R.string.activity_settings_dialog_disable_ads_positive_button), (dialog, button) -> onDisableAdsConfirmed(dialog, button)).create();
            disableAdsDialog.show();
        }
    }
}
