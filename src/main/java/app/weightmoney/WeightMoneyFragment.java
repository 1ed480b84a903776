/*
 * Estimates coin counts and money value from weights the user enters for each coin type of the
 * current currency. Each WeightCoinRow turns its weight into a rounded coin count and a value, and
 * the fragment shows the sum across rows. Entered texts are stored in shared preferences on pause
 * and put back on resume. Save data holds the currency and the per-row weights. Loading the data
 * rebuilds the rows right away when the currency already matches. Otherwise it stores the new
 * currency and leaves the weights in pendingData for the next onCurrencyChanged.
 */
package app.weightmoney;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.AnalyticsTracker;
import app.CurrencyFormatter;

import com.mineren.muenzzaehler.R;
import com.mineren.muenzzaehler.global.MyApp;
import com.mineren.muenzzaehler.main.Currency2;
import com.mineren.muenzzaehler.main.save.dto.SaveFileData;
import com.mineren.muenzzaehler.main.save.dto.WeightSaveFileData;

import moneybase.MoneyBaseFragment;

public class WeightMoneyFragment extends MoneyBaseFragment
{
	/**
	 * Weights from a loaded save that wait until rows for the matching currency exist; cleared
	 * once applied.
	 */
	private WeightSaveFileData pendingData = null;

    /**
     * Reads each row's computed value, so every row must be a WeightCoinRow.
     */
    private void updateSum()
	{
		double sum = 0;

		for(MoneyRow row : getRows())
		{
			sum += ((WeightCoinRow) row).value;
		}

		showSum(sum);
	}

	/**
	 * Matches weights to rows by index, so the saved array must have at least as many entries as
	 * there are rows.
	 */
	private void restoreWeights(WeightSaveFileData data)
	{
		MoneyRow[] rows = getRows();

		for(int a = 0; a < rows.length; a++)
		{
			WeightCoinRow row = ((WeightCoinRow)rows[a]);
			row.setWeight(data.coinWeights[a]);
		}
	}

    /**
     * One coin type's row, with a weight input, a coin-count label and an optional value label.
     */
    private class WeightCoinRow extends MoneyRow
    {
        private final EditText weightInput;
		private final TextView amountView;
		private final TextView valueView;
        private double weight;
        private int coinCount;
		private double value;
		private final double coinValue;
		private final double coinWeight;
		private final Currency2 currency;

		public WeightCoinRow(Currency2 currency, int coinIndex)
        {
            super(currency, false, coinIndex);

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Inflates the row content into the frame from MoneyRow before the views below are
            // looked up.
            inflater.inflate(R.layout.weight_money_tablerow_content, getContentFrame(), true);

            weight = 0.0;
            coinCount = 0;
            value = 0;
			this.currency = currency;
			// Per-coin weight and value come from the currency arrays at the same index.
			coinWeight = currency.coinWeights[coinIndex];
			coinValue = currency.coinValues[coinIndex];

            weightInput = getRow().findViewById(R.id.weightMoneyTableRowEditText);
			amountView = getRow().findViewById(R.id.weightMoneyTableRowAmountTextView);
			valueView = getRow().findViewById(R.id.weightMoneyTableRowValueTextView);

            weightInput.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void afterTextChanged(Editable s)
				{
					String str = s.toString();

					// Adds a leading zero, so ".5" parses as "0.5".
					if(str.startsWith("."))
					{
						str = "0" + str;
					}

					// An empty field counts as zero weight rather than failing to parse.
					if(str.equals(""))
					{
						weight = 0;
					}
					else
					{
						weight = Double.parseDouble(str);
					}

					// computeCount must run first because updateSum and updateLabels read the
					// value it sets.
					computeCount();

					updateSum();
					updateLabels();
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

			updateLabels();
        }

		// estimates the coin count from the weight, rounded to the nearest whole coin
		private void computeCount()
		{
			// For example, weight 12.3 and coin weight 2.3 give 5.35, which becomes 5 coins; an
			// exact .5 remainder also rounds down.
			double fraction = weight / coinWeight;
			coinCount = (int) fraction;

			if(fraction - coinCount > 0.5)
			{
				coinCount++;
			}

			value = coinCount * coinValue;
		}

		private void updateLabels()
		{
			amountView.setText(CurrencyFormatter.formatCompact(coinCount) + " " + getString(R.string.weight_coins));

			// The value label is used only when the inflated layout contains it.
			if(valueView != null)
			{
				valueView.setText(CurrencyFormatter.formatCompactCurrency(currency, value));
			}
		}

        @Override
        public void reset()
        {
            weightInput.clearFocus();
            // Clearing the text fires the watcher, which resets weight, count and sum to zero.
            weightInput.setTextKeepState("");
        }

        /**
         * Setting the text fires the watcher, which parses the text again and updates count,
         * labels and sum.
         */
        public void setWeight(double weight)
        {
            this.weight = weight;

			if(weight == 0)
			{
				weightInput.setText("");
			}
			else
			{
				// Whole numbers are shown without a decimal, so 5.0 shows as "5" and 5.25 as
				// "5.25".
				if(weight == (long)weight)
					weightInput.setText(String.valueOf((long)weight));
				else
					weightInput.setText(String.valueOf(weight));
			}
        }
    }

    /**
     * Builds one row per coin value of the current currency, in array order.
     */
    private void createRows()
    {
        for(int i = 0; i < MyApp.getCurrency().coinValues.length; i++)
        {
            addRow(new WeightCoinRow(MyApp.getCurrency(), i));
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();

        MoneyRow[] rows = getRows();

        for(int i = 0; i < rows.length; i++)
        {
            WeightCoinRow weightCoinRow = (WeightCoinRow)rows[i];
            // Stores the raw text under a key built from the row index, such as "enteredWeight0".
            editor.putString("enteredWeight" + i, weightCoinRow.weightInput.getText().toString());
        }

        editor.apply();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        MoneyRow[] rows = getRows();

        for(int i = 0; i < rows.length; i++)
        {
            WeightCoinRow weightCoinRow = (WeightCoinRow)rows[i];
            // Each setText fires the row watcher, so counts and the sum are restored along with
            // the text.
            weightCoinRow.weightInput.setText(prefs.getString("enteredWeight" + i, ""));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Rows must exist before updateSum, which reads their values.
        createRows();
        updateSum();
    }

    @Override
    protected void onCurrencyChanged()
    {
        // Old rows are dropped because the coin set can differ between currencies.
        clearRows();
        createRows();

		if(pendingData != null)
		{
			// Pending weights are applied only after the new rows exist.
			restoreWeights(pendingData);
			pendingData = null;
		}

        updateSum();
    }

    @Override
    protected String getSaveDirectory()
    {
        return "weight";
    }

	@Override
    protected SaveFileData createSaveData()
    {
        // The saved weights are the parsed values, not the raw field text.
        WeightSaveFileData data = new WeightSaveFileData();
		data.currency = MyApp.getCurrency();

        data.coinWeights = new double[getRows().length];

		for(int i = 0; i < getRows().length; i++)
		{
			WeightCoinRow weightCoinRow = (WeightCoinRow)getRows()[i];
			data.coinWeights[i] = weightCoinRow.weight;
		}

		data.sum = getSum();

        return data;
    }

	@SuppressLint("ApplySharedPref")
	@Override
    protected void loadSaveData(SaveFileData saveFileData)
    {
        WeightSaveFileData data = (WeightSaveFileData)saveFileData;
		pendingData = data;
		Currency2 prevCurrency = MyApp.getCurrency();

		// With the same currency the rows are rebuilt and pendingData is applied at once.
		if(prevCurrency == data.currency)
		{
			onCurrencyChanged();
		}
		else
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// commit writes the currency ordinal synchronously; pendingData stays set until
			// onCurrencyChanged runs.
			prefs.edit().putInt("pref_key_currency", data.currency.ordinal()).commit();
		}
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AnalyticsTracker.trackScreen("WeightMoneyFragment");
    }
}
