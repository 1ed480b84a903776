/*
 * Provides the shared screen for counting money in one currency. Subclasses add MoneyRow table
 * rows, report totals through showSum and supply save data, while this class handles the options
 * menu, JSON save files, preference changes and ads. Preference changes arrive through a listener
 * registered in onViewCreated and removed in onDestroyView, and changes seen while detached are
 * kept as pending flags for onResume. Each onResume runs refreshAds, which hides the banner,
 * fetches consent and may show a consent form, or shows ads and starts a timer that periodically
 * overlays a countdown before an interstitial. The timer's handler, running flag and counter are
 * static, so every instance shares them.
 */
package moneybase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.AdsManager;
import app.AnalyticsTracker;
import app.CurrencyFormatter;
import app.savefile.FileDeleteListener;
import app.savefile.FileLoadListener;
import app.savefile.FileSaveListener;
import app.savefile.LoadFileDialogFragment;
import app.savefile.SaveFileNameDialogFragment;

import com.mineren.muenzzaehler.R;
import com.mineren.muenzzaehler.global.MyApp;
import com.mineren.muenzzaehler.main.Currency2;
import com.mineren.muenzzaehler.main.save.dto.SaveFile;
import com.mineren.muenzzaehler.main.save.dto.SaveFileData;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Super class for all currencies.
 */
public abstract class MoneyBaseFragment extends Fragment implements FileSaveListener, FileLoadListener, FileDeleteListener{
	private static final String tag = MoneyBaseFragment.class.getSimpleName();

	/**
	 * Times in milliseconds: one countdown tick per second, a new cycle every 60000 * 2 = 120000
	 * ms, and a 12000 ms retry when the interstitial is not loaded. ADCOUNTDOWN_DURATION is the
	 * starting count, not a time.
	 */
	private static final int ADCOUNTDOWN_COUNTDOWN_INTERVAL = 1000;
	private static final int ADCOUNTDOWN_CYCLE_INTERVAL = 60000 * 2;
	private static final int ADCOUNTDOWN_DURATION = 3;
	private static final int ADCOUNTDOWN_POSTPONE = 12000;

	/**
	 * Static and shared by every instance, so cancelCountdown in one fragment removes steps posted
	 * by another. It is created lazily in showAds.
	 */
	private static volatile Handler handler;
	private static volatile boolean adTimerRunning = false;
	/**
	 * Counts down from ADCOUNTDOWN_DURATION, and each showAds call replaces it with a fresh
	 * counter.
	 */
	private static volatile AtomicInteger adCountdown;

	private AdView adView;
	private AdsManager adsManager;

	/**
	 * Set when a preference changes while the fragment has no activity; applied on the next onResume.
	 */
	private boolean pendingCurrencyChange = false;
	private boolean pendingValuesChange = false;
	private boolean pendingConsentReset = false;

	/**
	 * Null means no status is known yet or the last request failed, and refreshAds then hides the
	 * banner and asks again.
	 */
	private ConsentStatus consentStatus = null;
	/**
	 * Holds isRequestLocationInEeaOrUnknown from the last consent update and is true before any
	 * update. Together with consentStatus it decides whether a consent choice is needed and which
	 * flag is passed to AdsManager.
	 */
	private boolean canPersonalize = true;
	/**
	 * Kept so showConsentForm can skip building a second form while one is showing.
	 */
	private ConsentForm consentForm;

	private TextView sumTextView;
	private ArrayList<MoneyRow> rows;
	private TableLayout moneyTable;
	private TableLayout extraTable;
	private RelativeLayout adCountdownLayout;
	private TextView adCountdownText;
	private AlertDialog resetDialog;

	/**
	 * Last total passed to showSum, which onDestroy reports to analytics.
	 */
	private double sum;

	/**
	 * saveFile wraps this payload in a version-1 SaveFile.
	 */
	protected abstract SaveFileData createSaveData();

	/**
	 * Receives the data of a version-1 save file from loadFile.
	 */
	protected abstract void loadSaveData(final SaveFileData saveData);

	/**
	 * Runs when pref_key_currency changes, at once if attached, otherwise on the next onResume.
	 */
	protected abstract void onCurrencyChanged();

	/**
	 * Passed as DIR_EXTRA to both the save and the load dialog.
	 */
	protected abstract String getSaveDirectory();

	/**
	 * Kept in a field so onDestroyView can unregister the same instance that onViewCreated
	 * registered.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_base_actions, menu);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_base_money, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The event name carries the subclass name, and the label is the last shown sum followed
		// by the current currency code.
		AnalyticsTracker.trackEvent("Sum" + getClass().getSimpleName(), sum + MyApp.getCurrency().code);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).unregisterOnSharedPreferenceChangeListener(this.preferenceListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applies the changes the listener saw while the fragment had no activity.
		if(this.pendingCurrencyChange) {
			this.pendingCurrencyChange = false;
			onCurrencyChanged();
		}
		if(this.pendingValuesChange) {
			this.pendingValuesChange = false;
			for(final MoneyRow moneyRow: getRows()) {
				moneyRow.refreshView();
			}
		}

		// refresh ads
		refreshAds();

		// Resets any countdown overlay left visible when the timer was cancelled in onPause.
		this.moneyTable.setVisibility(View.VISIBLE);
		this.extraTable.setVisibility(View.VISIBLE);
		this.adCountdownLayout.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the shared ad timer while paused; onResume can restart it through refreshAds and
		// showAds.
		cancelCountdown();
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Recreated with each view; showAds and scheduleCountdown use it for the banner and the
		// interstitial.
		adsManager = new AdsManager();

		// view elements
		this.sumTextView = view.findViewById(R.id.baseMoneyActivitySumTextView);
		this.moneyTable = view.findViewById(R.id.baseMoneyActivityMoneyTableLayout);
		this.extraTable = view.findViewById(R.id.baseMoneyActivityExtraTableLayout);
		this.adCountdownLayout = view.findViewById(R.id.adCountdown);
		this.adCountdownText = view.findViewById(R.id.adCountdownValue);

		this.rows = new ArrayList<>();

		PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).
				registerOnSharedPreferenceChangeListener(this.preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

					@Override
					public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
						// Changes of the currency or value display apply at once when attached,
						// otherwise are deferred to onResume; consent and ad preferences only mark a
						// reset for the next refreshAds.
						if(key.equals("pref_key_currency")) {
							// getActivity is null while detached, and both the subclass and the
							// row views need it, so the change is deferred.
							if(getActivity() != null) {
								onCurrencyChanged();
							} else {
								MoneyBaseFragment.this.pendingCurrencyChange = true;
							}
						} else if(key.equals("pref_key_showValues")) {
							if(getActivity() != null) {
								for(final MoneyRow moneyRow: getRows()) {
									moneyRow.refreshView();
								}
							} else {
								MoneyBaseFragment.this.pendingValuesChange = true;
							}
						} else if(key.equals("pref_key_revoke_consent") || key.equals("pref_key_disable_ads")) {
							// Only marks the change; refreshAds clears consentStatus and
							// canPersonalize on its next run.
							MoneyBaseFragment.this.pendingConsentReset = true;
						}
					}
				});

		this.sum = 0;

		this.adView= view.findViewById(R.id.ad_view);
	}

	/**
	 * With ads disabled, only the banner is hidden. With a known status that is not UNKNOWN, or
	 * any known status while canPersonalize is false, ads are shown. Otherwise the banner is
	 * hidden and consent info is requested, and its callback either shows the consent form or
	 * calls this method again.
	 */
	private void refreshAds() {
		// reset consent if necessary
		if (this.pendingConsentReset) {
			this.pendingConsentReset = false;
			this.canPersonalize = true;
			this.consentStatus = null;
		}

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());

		boolean disableAds = prefs.getBoolean("pref_key_disable_ads", false);
		if(disableAds) {
			//disabled
			if(this.adView != null) {
				this.adView.setVisibility(View.GONE);
			}
		} else {
			//not disabled
			if (this.consentStatus != null && (this.consentStatus != ConsentStatus.UNKNOWN || !this.canPersonalize)) {
				showAds();
			} else {
				if (this.adView != null) {
					this.adView.setVisibility(View.GONE);
				}
				requestConsentInfo();
			}
		}
	}

	/**
	 * Each step posts at most one further step. With ADCOUNTDOWN_DURATION 3, the overlay shows 3,
	 * 2, 1, 0 a second apart. The counter then reaches -1, is reset to 3 and the interstitial is
	 * shown, and the next cycle starts 120000 ms later.
	 */
	private void scheduleCountdown(final int delay) {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// A step that runs after the timer stopped restores the tables, hides the overlay
				// and resets the counter instead of going on.
				if(!adTimerRunning) {
					MoneyBaseFragment.this.moneyTable.setVisibility(View.VISIBLE);
					MoneyBaseFragment.this.extraTable.setVisibility(View.VISIBLE);
					MoneyBaseFragment.this.adCountdownLayout.setVisibility(View.GONE);
					adCountdown.set(ADCOUNTDOWN_DURATION);
					return;
				}

				if(adCountdown.get() == ADCOUNTDOWN_DURATION) {
					Log.d(tag, "Interstitial ad timer expired");

					// Without a loaded interstitial the cycle does not start. It retries after
					// 12000 ms and asks for a reload meanwhile, keeping the counter at 3.
					if(!MoneyBaseFragment.this.adsManager.isInterstitialLoaded()) {
						Log.e(tag, "Interstitial ad not loaded");

						scheduleCountdown(ADCOUNTDOWN_POSTPONE);
						// Same rule as showAds: the reload gets true only when canPersonalize is
						// true and consent is not PERSONALIZED.
						boolean isPersonalized = !MoneyBaseFragment.this.canPersonalize || MoneyBaseFragment.this.consentStatus == ConsentStatus.PERSONALIZED;
						MoneyBaseFragment.this.adsManager.reloadInterstitialAd(!isPersonalized);
						return;
					}

					// First step of a cycle: both tables are hidden behind the overlay, which
					// shows 3.
					MoneyBaseFragment.this.moneyTable.setVisibility(View.GONE);
					MoneyBaseFragment.this.extraTable.setVisibility(View.GONE);
					MoneyBaseFragment.this.adCountdownLayout.setVisibility(View.VISIBLE);
					// String.valueOf on the AtomicInteger gives its current number.
					MoneyBaseFragment.this.adCountdownText.setText(String.valueOf(adCountdown));
					adCountdown.getAndDecrement();
				} else {
					MoneyBaseFragment.this.adCountdownText.setText(String.valueOf(adCountdown));
					adCountdown.getAndDecrement();
					if(adCountdown.get() < 0) {
						adCountdown.set(ADCOUNTDOWN_DURATION);
						// If the interstitial cannot be shown, the tables come back at once;
						// either way the next cycle is scheduled.
						if(!MoneyBaseFragment.this.adsManager.showInterstitialAd()) {
							MoneyBaseFragment.this.moneyTable.setVisibility(View.VISIBLE);
							MoneyBaseFragment.this.extraTable.setVisibility(View.VISIBLE);
							MoneyBaseFragment.this.adCountdownLayout.setVisibility(View.GONE);
						}
						scheduleCountdown(ADCOUNTDOWN_CYCLE_INTERVAL);
						return;
					}
				}

				scheduleCountdown(ADCOUNTDOWN_COUNTDOWN_INTERVAL);
			}
		}, delay);
	}

	/**
	 * Removes every pending runnable and message of the shared handler, not only countdown steps.
	 */
	private void cancelCountdown() {
		adTimerRunning = false;
		if(handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Loads the banner and restarts the interstitial timer. Any earlier cycle is cancelled first,
	 * and without an activity the timer stays off.
	 */
	private void showAds() {
		if(this.adView != null) {
			this.adView.setVisibility(View.VISIBLE);
			boolean isPersonalized = !this.canPersonalize || this.consentStatus == ConsentStatus.PERSONALIZED;
			this.adsManager.loadBannerAd(this.adView, !isPersonalized);

			// Created without a Looper argument, so it uses the Looper of the thread calling
			// showAds.
			if(handler == null) {
				handler = new Handler();
			}
			adCountdown = new AtomicInteger(ADCOUNTDOWN_DURATION);

			FragmentActivity activity= getActivity();
			cancelCountdown();
			if (activity == null) return;

			adTimerRunning = true;
			this.adsManager.loadInterstitialAd(activity, !isPersonalized);
			// The first countdown begins one minute after ads are shown.
			scheduleCountdown(60000);
		}
	}

	/**
	 * Asynchronous; the listener stores the status and the location flag. If the user still has to
	 * choose, it posts showConsentForm to the main looper. Otherwise it calls refreshAds, which
	 * then shows ads unless they were disabled or a consent reset is pending.
	 */
	private void requestConsentInfo() {
		final ConsentInformation consentInformation = ConsentInformation.getInstance(MyApp.getContext());
		String[] publisherIds = {"pub-0000000000000000"};
		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				// User's consent status successfully updated.
				MoneyBaseFragment.this.consentStatus = consentStatus;
				MoneyBaseFragment.this.canPersonalize = consentInformation.isRequestLocationInEeaOrUnknown();

				//if user has not yet chosen and we can personalize, show dialog
				if (consentStatus == ConsentStatus.UNKNOWN && canPersonalize) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							showConsentForm();
						}
					});
				} else {
					refreshAds();
				}
			}
			// The status stays null on failure, so ads stay hidden until a later refreshAds asks
			// again.
			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				// User's consent status failed to update.
				MoneyBaseFragment.this.consentStatus = null;
			}
		});
	}

	/**
	 * Skips when detached or finishing. The form offers both personalized and non-personalized
	 * ads, is loaded here, and is shown only from onConsentFormLoaded.
	 */
	private void showConsentForm() {
		if(getContext() == null || getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		URL privacyUrl = null;
		try {
			privacyUrl = new URL("https://www.iubenda.com/privacy-policy/00000000");
		} catch (MalformedURLException e) {
			// A malformed literal ends the call with an unchecked exception.
			throw new RuntimeException(e);
		}

		// Avoids opening a second form over the one already showing.
		if (this.consentForm != null && this.consentForm.isShowing()) {
			return;
		}

		this.consentForm = new ConsentForm.Builder(getContext(), privacyUrl)
				.withListener(new ConsentFormListener() {
					@Override
					public void onConsentFormOpened() {
					}

					@Override
					public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
						// Any status other than PERSONALIZED is tracked as NonPersonalized.
						AnalyticsTracker.trackEvent("AdConsent", consentStatus == ConsentStatus.PERSONALIZED ? "Personalized" : "NonPersonalized");

						MoneyBaseFragment.this.consentStatus = consentStatus;
						// commit writes the cleared revoke flag before refreshAds runs with the
						// chosen status.
						PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).edit().putBoolean("pref_key_revoke_consent", false).commit();

						// Consent form was closed.
						refreshAds();
					}

					// After a form error consentStatus stays null, so ads stay hidden until a
					// later refreshAds.
					@Override
					public void onConsentFormError(String errorDescription) {
						// Consent form error.
						MoneyBaseFragment.this.consentStatus = null;
					}

					@Override
					public void onConsentFormLoaded() {
						// The form loads asynchronously, so the fragment may have detached or the
						// activity may be finishing by now.
						if(getContext() != null && getActivity() != null && !getActivity().isFinishing()) {
							MoneyBaseFragment.this.consentForm.show();
						}
					}
				})
				.withPersonalizedAdsOption()
				.withNonPersonalizedAdsOption()
				.build();
		this.consentForm.load();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Each handled item returns true; any other item goes to the superclass.
		switch(item.getItemId()) {
			case R.id.base_action_save:
				showSaveDialog();
				return true;

			case R.id.base_action_load:
				showLoadDialog();
				return true;

			case R.id.base_action_currency:
				AnalyticsTracker.trackEvent("OpenCurrencyChooser", "Menu");
				// The chooser stores its choice in pref_key_currency, which reaches this fragment
				// through the preference listener.
				final DialogFragment dialogFragment = new CurrencyChooserDialogFragment();
				dialogFragment.show(getActivity().getSupportFragmentManager(), "currencyChooser");
				return true;

			case R.id.base_action_reset:
				showResetDialog();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The dialog is given the subclass's save directory and is shown through the child fragment
	 * manager.
	 */
	private void showSaveDialog() {
		final SaveFileNameDialogFragment dialogFragment = new SaveFileNameDialogFragment();
		final Bundle args = new Bundle();
		args.putString("DIR_EXTRA", getSaveDirectory());
		dialogFragment.setArguments(args);
		dialogFragment.show(getChildFragmentManager(), "saveNameChooser");
	}

	private void showLoadDialog() {
		final LoadFileDialogFragment dialog = new LoadFileDialogFragment();
		final Bundle args = new Bundle();
		args.putString("DIR_EXTRA", getSaveDirectory());
		dialog.setArguments(args);
		dialog.show(getChildFragmentManager(), "loadSaveChooser");
	}

	/**
	 * Rows are reset only on the positive button. The dialog is kept in resetDialog so the
	 * negative button can cancel it.
	 */
	private void showResetDialog() {
		this.resetDialog = new AlertDialog.Builder(getActivity()).
				setTitle(getActivity().getString(R.string.fragment_base_dialog_confirm_reset_title)).
				setPositiveButton(getActivity().getString(R.string.fragment_base_dialog_confirm_reset_positive_button), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						AnalyticsTracker.trackEvent("Reset", "Confirm");
						for(final MoneyRow moneyRow: getRows()) {
							moneyRow.reset();
						}
					}
				}).
				setNegativeButton(getActivity().getString(R.string.fragment_base_dialog_confirm_reset_negative_button), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						AnalyticsTracker.trackEvent("Reset", "Cancel");
						MoneyBaseFragment.this.resetDialog.cancel();
					}
				}).
				show();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
		setHasOptionsMenu(true);
	}

	/**
	 * Only valid after onViewCreated has created moneyTable and rows; the table and the list stay
	 * in the same order.
	 */
	protected final void addRow(final MoneyRow moneyRow) {
		final TableRow row = moneyRow.getRow();
		this.moneyTable.addView(row);
		this.rows.add(moneyRow);
	}

	/**
	 * Inserts at index 0 in both the table and the list, so their orders keep matching.
	 */
	protected final void addRowAtTop(final MoneyRow moneyRow) {
		final TableRow row = moneyRow.getRow();
		this.moneyTable.addView(row, 0);
		this.rows.add(0, moneyRow);
	}

	protected final void removeCoins() {
		// Loops over an array copy, so removing from rows inside the loop is allowed.
		for(final Object rowObj: this.rows.toArray()) {
			final MoneyRow moneyRow = (MoneyRow)rowObj;
			if(!moneyRow.isBill()) {
				this.moneyTable.removeView(moneyRow.getRow());
				this.rows.remove(rowObj);
			}
		}
	}

	/**
	 * Same as removeCoins with the test inverted: rows whose isBill is true are dropped.
	 */
	protected final void removeBills() {
		for(final Object rowObj: this.rows.toArray()) {
			final MoneyRow moneyRow = (MoneyRow)rowObj;
			if(moneyRow.isBill()) {
				this.moneyTable.removeView(moneyRow.getRow());
				this.rows.remove(rowObj);
			}
		}
	}

	/**
	 * Removes every view in moneyTable, including any not added through addRow.
	 */
	protected final void clearRows() {
		this.moneyTable.removeAllViews();
		this.rows.clear();
	}

	protected double getSum() {
		return this.sum;
	}

	/**
	 * Returns a new array, so callers may iterate while rows change.
	 */
	protected final MoneyRow[] getRows() {
		return this.rows.toArray(new MoneyRow[this.rows.size()]);
	}

	/**
	 * Formats with the current currency; the subclass computes the total, since nothing here adds
	 * rows up.
	 */
	protected final void showSum(final double sum) {
		this.sumTextView.setText(getString(R.string.base_sum) + CurrencyFormatter.formatCurrency(MyApp.getCurrency(), sum));
		// The stored sum is what onDestroy reports to analytics.
		this.sum = sum;
		this.sumTextView.postInvalidate();
	}

	/**
	 * Reads the JSON file into a SaveFile, and only version 1 is passed to loadSaveData; any other
	 * version is ignored without a message. Read or parse errors are logged and shown as a toast.
	 */
	@Override
	public void loadFile(final File file) {
		try {
			final ObjectMapper mapper = new ObjectMapper();
			final SaveFile sf = mapper.readValue(file, SaveFile.class);

			switch(sf.version) {
				case 1:
					loadSaveData(sf.data);
					break;
			}
		} catch(final IOException e) {
			Log.e(tag, "Loading save file failed.", e);
			Toast.makeText(getActivity(), R.string.fragment_base_toast_load_failed, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Creates the parent directory first, then writes a version-1 SaveFile holding createSaveData
	 * as JSON. Errors are logged and shown as a toast.
	 */
	@Override
	public void saveFile(final File file) {
		try {
			FileUtils.forceMkdir(file.getParentFile());

			final SaveFile sf = new SaveFile();
			sf.version = 1;
			sf.data = createSaveData();

			final ObjectMapper mapper = new ObjectMapper();
			mapper.writeValue(file, sf);
		} catch(final IOException e) {
			Log.e(tag, "Writing save file failed.", e);
			Toast.makeText(getActivity(), R.string.fragment_base_toast_save_failed, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void deleteFile(final File file) {
		try {
			// forceDelete throws when the file is missing or cannot be deleted, which leads to the
			// toast.
			FileUtils.forceDelete(file);
		} catch(final IOException e) {
			Log.e(tag, "Deleting save file failed.", e);
			Toast.makeText(getActivity(), R.string.fragment_base_toast_delete_failed, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Inner, non-static class holding one table row for a bill or coin denomination. Subclasses
	 * fill getContentFrame and implement reset. Construct it only while attached and after
	 * onViewCreated, since it inflates with getActivity and moneyTable.
	 */
	public abstract class MoneyRow {
		private final Currency2 currency;
		private final TableRow row;
		private final FrameLayout coinFrame;
		private final FrameLayout contentFrame;
		private final double value;
		private final int imageRes;
		final private boolean isBill;

		public MoneyRow(final Currency2 currency, final boolean isBill, final int billCoinIndex) {
			this.currency= currency;
			this.isBill= isBill;
			// billCoinIndex selects the same position in the image and value arrays; an index past
			// either array throws.
			if(isBill) {
				this.imageRes= this.currency.billImages[billCoinIndex];
				this.value= this.currency.billValues[billCoinIndex];
			} else {
				this.imageRes= this.currency.coinImages[billCoinIndex];
				this.value= this.currency.coinValues[billCoinIndex];
			}

			// moneyTable is given as parent only for layout parameters; addRow or addRowAtTop
			// attaches the row.
			this.row= (TableRow)getActivity().getLayoutInflater().inflate(R.layout.base_money_tablerow, MoneyBaseFragment.this.moneyTable, false);
			this.coinFrame= this.row.findViewById(R.id.baseTableRowCoinFrameLayout);
			this.contentFrame= this.row.findViewById(R.id.baseTableRowContentFrameLayout);

			refreshView();
		}

		private void refreshView() {
			// Clears the previous image or text so repeated refreshes do not stack views.
			this.coinFrame.removeAllViews();

			final SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
			final boolean showValues= prefs.getBoolean("pref_key_showValues", false);

			// pref_key_showValues chooses between the formatted value as text and the denomination
			// image.
			if(showValues) {
				LayoutInflater.from(getActivity()).inflate(R.layout.base_money_tablerow_textview, this.coinFrame);
				final TextView coinTextView= this.coinFrame.findViewById(R.id.baseTableRowCoinTextView);
				coinTextView.setText(CurrencyFormatter.formatCurrencyAdaptive(this.currency, this.value));
			} else {
				LayoutInflater.from(getActivity()).inflate(R.layout.base_money_tablerow_imageview, this.coinFrame);
				final ImageView coinImageView= this.coinFrame.findViewById(R.id.baseTableRowCoinImageView);
				coinImageView.setImageResource(this.imageRes);
			}
		}

		protected final FrameLayout getContentFrame() {
			return this.contentFrame;
		}
		protected TableRow getRow() {
			return this.row;
		}

		/**
		 * Package-private; removeCoins and removeBills use it to pick rows.
		 */
		final boolean isBill(){
			return this.isBill;
		}

		protected abstract void reset();
	}
}
