/*
 * Lists the supported currencies, each with parallel arrays: coinValues, coinWeights and
 * coinImages share indices, as do billValues and billImages, all in ascending value order.
 * CurrencyFormatter passes code to java.util.Currency.getInstance, and MyApp reads the currency
 * back by the ordinal stored under pref_key_currency. Reordering the constants therefore changes
 * which currency a stored preference selects.
 */
package com.mineren.muenzzaehler.main;

import com.mineren.muenzzaehler.R;

/**
 * The supported currencies with their coins (value, weight in grams, image) and banknotes.
 */
public enum Currency2 {
    /**
     * Eight coins and seven notes; for example index 6 is the 1 coin weighing 7.50 g and shown
     * with eur_coin_1.
     */
    EURO("Euro", "EUR",
            new double[]{0.01, 0.02, 0.05, 0.10, 0.20, 0.50, 1, 2},
            new double[]{2.30, 3.06, 3.92, 4.10, 5.74, 7.80, 7.50, 8.50},
            new int[]{R.drawable.eur_coin_1c, R.drawable.eur_coin_2c, R.drawable.eur_coin_5c, R.drawable.eur_coin_10c,
                    R.drawable.eur_coin_20c, R.drawable.eur_coin_50c, R.drawable.eur_coin_1, R.drawable.eur_coin_2},
            new double[]{5, 10, 20, 50, 100, 200, 500},
            new int[]{R.drawable.eur_bill_5, R.drawable.eur_bill_10, R.drawable.eur_bill_20, R.drawable.eur_bill_50,
                    R.drawable.eur_bill_100, R.drawable.eur_bill_200, R.drawable.eur_bill_500}),
    /**
     * Weights do not rise with value: the 10 cent coin at index 2 weighs 2.268 g, less than the 1
     * cent at 2.50 g.
     */
    US_DOLLAR("US Dollar", "USD",
            new double[]{0.01, 0.05, 0.10, 0.25, 0.50, 1},
            new double[]{2.50, 5.00, 2.268, 5.67, 11.34, 8.10},
            new int[]{R.drawable.usd_coin_1c, R.drawable.usd_coin_5c, R.drawable.usd_coin_10c, R.drawable.usd_coin_25c,
                    R.drawable.usd_coin_50c, R.drawable.usd_coin_1},
            new double[]{1, 2, 5, 10, 20, 50, 100},
            new int[]{R.drawable.usd_bill_1, R.drawable.usd_bill_2, R.drawable.usd_bill_5, R.drawable.usd_bill_10,
                    R.drawable.usd_bill_20, R.drawable.usd_bill_50, R.drawable.usd_bill_100});

    public final String title;
    /** ISO 4217 code. */
    public final String code;
    public final double[] coinValues;
    public final double[] coinWeights;
    public final int[] coinImages;
    public final double[] billValues;
    public final int[] billImages;

    /**
     * Array lengths are not checked here; CountMoneyFragment indexes billValues and coinValues by
     * the same position it passes in.
     */
    Currency2(String title, String code, double[] coinValues, double[] coinWeights, int[] coinImages, double[] billValues, int[] billImages) {
        this.title = title;
        this.code = code;
        this.coinValues = coinValues;
        this.coinWeights = coinWeights;
        this.coinImages = coinImages;
        this.billValues = billValues;
        this.billImages = billImages;
    }
}
