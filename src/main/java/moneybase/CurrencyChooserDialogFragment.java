/*
 * Shows a dialog listing the titles of the currencies that have bill images. When the user picks
 * one, it stores the clicked position under pref_key_currency and records an analytics event. The
 * cancel button only closes the dialog. Money screens built on MoneyBaseFragment learn of the new
 * value through their preference listener.
 */
package moneybase;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.DialogFragment;

import app.AnalyticsTracker;

import com.mineren.muenzzaehler.R;
import com.mineren.muenzzaehler.main.Currency2;

import java.util.ArrayList;

/**
 * A {@link DialogFragment} for choosing a currency.
 */
public final class CurrencyChooserDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		AnalyticsTracker.trackScreen("CurrencyChooserDialogFragment");
		final AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
		
		// Add the currency names
		final ArrayList<String> currencyList= new ArrayList<>();
		// Keeps the enum order and skips any currency whose billImages is null.
		for(int i= 0; i < Currency2.values().length; i++) {
			if (Currency2.values()[i].billImages != null) {
				currencyList.add(Currency2.values()[i].title);
			}
		}
		
		builder.setTitle(getString(R.string.currency_chooser_choose)).setItems(currencyList.toArray(new String[currencyList.size()]), new DialogInterface.OnClickListener() {
			@Override
			@SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
			public void onClick(final DialogInterface dialog, final int which) {
				// which is the position in the list shown above, and commit writes the value
				// before returning.
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("pref_key_currency", which). commit();
				AnalyticsTracker.trackEvent("ChangeCurrency", "Change to " + Currency2.values()[which].title);
			}
		}).
		setNegativeButton(getString(R.string.currency_chooser_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// User cancelled the dialog
			}
		});
		
		// Create the AlertDialog object and return it
		return builder.create();
	}
}
