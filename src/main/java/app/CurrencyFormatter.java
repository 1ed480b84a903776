package app;

import com.mineren.muenzzaehler.main.Currency2;

import java.text.NumberFormat;

/**
 * Formats amounts of a currency with its symbol, and coin counts.
 */
public final class CurrencyFormatter {

    private static NumberFormat currencyFormat(Currency2 currency) {
        // The default locale decides where the symbol goes and which separators are used.
        // getInstance throws for a code that java.util.Currency does not know.
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(java.util.Currency.getInstance(currency.code));
        return format;
    }

    /** With the currency's decimals, for the sum. */
    public static String formatCurrency(Currency2 currency, double amount) {
        return currencyFormat(currency).format(amount);
    }

    /** Without decimals when the value is whole, for a denomination. */
    public static String formatCurrencyAdaptive(Currency2 currency, double value) {
        NumberFormat format = currencyFormat(currency);
        // Only exact whole values drop their decimals. For example, 2 is shown without decimals,
        // while 0.5 keeps the currency's fraction digits.
        if(value == Math.rint(value)) {
            format.setMinimumFractionDigits(0);
            format.setMaximumFractionDigits(0);
        }
        return format.format(value);
    }

    public static String formatCompact(int count) {
        // Groups digits by the default locale, e.g. 1234 may become "1,234".
        return NumberFormat.getIntegerInstance().format(count);
    }

    /** A row's value: as short as the value allows. */
    public static String formatCompactCurrency(Currency2 currency, double value) {
        return formatCurrencyAdaptive(currency, value);
    }
}
