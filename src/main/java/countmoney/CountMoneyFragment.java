/*
 * Counts money on top of MoneyBaseFragment's table: one row per banknote and coin of the current
 * currency turns a typed count into a value, and the shown sum is kept equal to the total of those
 * values. The options menu toggles coins and banknotes; both flags and each row's raw text, keyed
 * by row index, go to the default shared preferences on pause and are read back on resume. Save
 * files carry currency, flags and counts; when the saved currency differs, the currency preference
 * is written and the counts wait in pendingData until onCurrencyChanged rebuilds the rows.
 */
package countmoney;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.AnalyticsTracker;
import app.CurrencyFormatter;

import com.mineren.muenzzaehler.R;
import com.mineren.muenzzaehler.global.MyApp;
import com.mineren.muenzzaehler.main.Currency2;
import com.mineren.muenzzaehler.main.save.dto.CountSaveFileData;
import com.mineren.muenzzaehler.main.save.dto.SaveFileData;

import moneybase.MoneyBaseFragment;

/**
 * Counts money from the number of coins and banknotes entered per denomination.
 */
public class CountMoneyFragment extends MoneyBaseFragment
{
	/**
	 * Both kinds of rows are shown until the menu or the stored preferences say otherwise.
	 */
	private boolean coins = true;
	private boolean banknotes = true;
	/**
	 * Set by loadSaveData and cleared by the next onCurrencyChanged once its counts are written
	 * into the rows.
	 */
	private CountSaveFileData pendingData = null;

	private void updateSum()
	{
		// Adds each row's cached value instead of parsing text again, so the sum is as current as
		// each row's last afterTextChanged.
		double sum = 0;

		for(MoneyRow row : getRows())
		{
			// The cast holds only while every row in the table is a CountRow.
			sum += ((CountRow)row).value;
		}

		showSum(sum);
	}

	private class CountRow extends MoneyRow
	{
		private final EditText amountInput;
		private final TextView valueView;
		private final Currency2 currency;
		private final double denominationValue;
		private int amount;
		private double value;

		public CountRow(Currency2 currency, boolean isBill, int index)
		{
			super(currency, isBill, index);

			LayoutInflater.from(getActivity()).inflate(R.layout.count_money_tablerow_content, getContentFrame(), true);

			this.currency = currency;
			// Notes and coins are indexed separately, so index 0 is the smallest note in a bill
			// row and the smallest coin in a coin row.
			denominationValue = isBill ? currency.billValues[index] : currency.coinValues[index];

			amountInput = getRow().findViewById(R.id.countMoneyTableRowEditText);
			valueView = getRow().findViewById(R.id.countMoneyTableRowValueTextView);

			amountInput.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void afterTextChanged(Editable s)
				{
					// An empty field counts as none.
					String str = s.toString();
					// For example "3" typed in the 1 cent row gives amount 3 and value 0.03.
					amount = str.equals("") ? 0 : Integer.parseInt(str);
					value = amount * denominationValue;

					// The sum is refreshed before this row's label; both read the value set just
					// above.
					updateSum();
					updateLabel();
				}

				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
				{

				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
				{

				}
			});

			// Shows the zero value before any input; 0 is whole, so it is formatted without
			// decimals.
			updateLabel();
		}

		private void updateLabel()
		{
			valueView.setText(CurrencyFormatter.formatCompactCurrency(currency, value));
		}

		@Override
		public void reset()
		{
			amountInput.clearFocus();
			// setTextKeepState still notifies the watcher, so amount and value fall to 0 and the
			// sum is updated.
			amountInput.setTextKeepState("");
		}

		public void setAmount(int amount)
		{
			// Zero is written as empty text, which the watcher reads back as 0, so the field never
			// shows "0".
			amountInput.setText(amount == 0 ? "" : String.valueOf(amount));
		}
	}

	/**
	 * Banknote rows go on top, coin rows below.
	 */
	private void addBills()
	{
		Currency2 currency = MyApp.getCurrency();

		// Inserting from the last index down, each at the top, leaves the notes in ascending order
		// above any coin rows: for the euro the 5 ends at row 0 and the 500 at row 6.
		for(int i = currency.billValues.length - 1; i >= 0; i--)
		{
			addRowAtTop(new CountRow(currency, true, i));
		}
	}

	private void addCoins()
	{
		Currency2 currency = MyApp.getCurrency();

		// Coins are appended after the notes in ascending order, giving rows 7 to 14 for the euro.
		for(int i = 0; i < currency.coinValues.length; i++)
		{
			addRow(new CountRow(currency, false, i));
		}
	}

	private void createRows()
	{
		if(banknotes)
		{
			addBills();
		}
		if(coins)
		{
			addCoins();
		}
	}

	/**
	 * Assumes the saved amounts match the current rows, in order.
	 */
	private void restoreAmounts(int[] amounts)
	{
		MoneyRow[] rows = getRows();

		// Needs amounts to be at least as long as the rows, which holds when the rows were rebuilt
		// with the saved currency and flags first.
		for(int a = 0; a < rows.length; a++)
		{
			((CountRow)rows[a]).setAmount(amounts[a]);
		}
	}

	private void setCoins(boolean coins)
	{
		this.coins = coins;

		// Only the toggled kind is added or removed; the other kind keeps its entries, while
		// re-added rows start empty.
		if(coins)
		{
			addCoins();
		}
		else
		{
			removeCoins();
		}

		// Removing rows fires no text watcher, so without this the sum would still include the
		// removed values.
		updateSum();
	}

	private void setBanknotes(boolean banknotes)
	{
		this.banknotes = banknotes;

		if(banknotes)
		{
			addBills();
		}
		else
		{
			removeBills();
		}

		updateSum();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_count_actions, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		// Keeps the checkmarks in step with the flags each time the menu is prepared.
		menu.findItem(R.id.count_action_coins).setChecked(coins);
		menu.findItem(R.id.count_action_banknotes).setChecked(banknotes);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.count_action_coins:
				setCoins(!coins);
				return true;

			case R.id.count_action_banknotes:
				setBanknotes(!banknotes);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Stores which kinds of money are shown and each row's raw text under its row index.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
		editor.putBoolean("countCoins", coins).putBoolean("countBanknotes", banknotes);

		MoneyRow[] rows = getRows();

		for(int i = 0; i < rows.length; i++)
		{
			// Keyed by position, not denomination: with banknotes hidden, enteredAmount0 holds the
			// 1 cent text.
			editor.putString("enteredAmount" + i, ((CountRow)rows[i]).amountInput.getText().toString());
		}

		editor.apply();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		boolean storedCoins = prefs.getBoolean("countCoins", true);
		boolean storedBanknotes = prefs.getBoolean("countBanknotes", true);

		// Rows are rebuilt only when the stored flags differ from the current ones, which empties
		// every row before the texts are restored below.
		if(storedCoins != coins || storedBanknotes != banknotes)
		{
			coins = storedCoins;
			banknotes = storedBanknotes;
			clearRows();
			createRows();
		}

		MoneyRow[] rows = getRows();

		// Setting the text runs each row's watcher, so row values and the sum follow; a missing
		// key gives empty text, which counts as 0.
		for(int i = 0; i < rows.length; i++)
		{
			((CountRow)rows[i]).amountInput.setText(prefs.getString("enteredAmount" + i, ""));
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Rows need the view to exist; the sum is shown once even before any input.
		createRows();
		updateSum();
	}

	@Override
	protected void onCurrencyChanged()
	{
		clearRows();

		// A loaded save brings its own choice of coins and banknotes.
		if(pendingData != null)
		{
			coins = pendingData.coins;
			banknotes = pendingData.banknotes;
		}

		createRows();

		if(pendingData != null)
		{
			// Counts are written only after createRows, so each setAmount updates a row of the
			// right currency and layout.
			restoreAmounts(pendingData.amounts);
			pendingData = null;
		}

		updateSum();
	}

	@Override
	protected String getSaveDirectory()
	{
		return "count";
	}

	@Override
	protected SaveFileData createSaveData()
	{
		CountSaveFileData data = new CountSaveFileData();
		data.currency = MyApp.getCurrency();
		data.coins = coins;
		data.banknotes = banknotes;

		MoneyRow[] rows = getRows();
		data.amounts = new int[rows.length];

		for(int i = 0; i < rows.length; i++)
		{
			// Stores the parsed count, not the raw text, so an empty field is saved as 0.
			data.amounts[i] = ((CountRow)rows[i]).amount;
		}

		data.sum = getSum();

		return data;
	}

	@SuppressLint("ApplySharedPref")
	@Override
	protected void loadSaveData(SaveFileData saveFileData)
	{
		CountSaveFileData data = (CountSaveFileData)saveFileData;
		pendingData = data;

		// A save in another currency switches it first; the amounts then wait for onCurrencyChanged.
		if(MyApp.getCurrency() == data.currency)
		{
			onCurrencyChanged();
		}
		else
		{
			// commit writes the currency synchronously instead of apply, which is what the
			// ApplySharedPref suppression on this method covers.
			PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("pref_key_currency", data.currency.ordinal()).commit();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Logs "screen CountMoneyFragment", the message MainActivityTest looks for.
		AnalyticsTracker.trackScreen("CountMoneyFragment");
	}
}
