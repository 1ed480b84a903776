/*
 * Drives the count screen in euros through the shared helpers: typed counts become row values and
 * the sum, the coin and banknote menu items remove and restore their rows, and the choice of rows
 * and the entered texts survive a relaunch.
 */
package com.mineren.muenzzaehler;

import static com.mineren.muenzzaehler.AppTestSupport.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.mineren.muenzzaehler.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Count screen, euro: rows 0-6 are the notes 5 to 500, rows 7-14 the coins 1 cent to 2 euros. */
@RunWith(RobolectricTestRunner.class)
public class CountMoneyFragmentTest {

    @Test
    public void amountsGiveRowValuesAndSum() {
        MainActivity activity = launch(false);
        assertEquals(15, rows(activity).size());
        field(activity, 0).setText("2");
        field(activity, 7).setText("3");
        // 2 × 5 gives 10, shown as "€10" with no decimals since it is whole; adding 3 × 0.01 makes
        // the sum €10.03.
        assertEquals("€10", find(rows(activity).get(0), TextView.class, 1).getText().toString());
        assertEquals("Sum: €10.03", sum(activity));
        // Emptying the field counts as 0, leaving only the 3 cents.
        field(activity, 0).setText("");
        assertEquals("Sum: €0.03", sum(activity));
    }

    @Test
    public void coinsAndBanknotesCanBeLeftOutAndTakenBack() {
        MainActivity activity = launch(false);
        field(activity, 0).setText("2");
        field(activity, 7).setText("3");

        menu(activity, R.id.count_action_coins);
        // Hiding coins leaves the 7 note rows and drops the 0.03; showing them again brings empty
        // coin rows.
        assertEquals(7, rows(activity).size());
        assertEquals("Sum: €10.00", sum(activity));
        menu(activity, R.id.count_action_coins);
        assertEquals(15, rows(activity).size());
        assertEquals("", field(activity, 7).getText().toString());

        menu(activity, R.id.count_action_banknotes);
        assertEquals(8, rows(activity).size());
        // The coin rows were re-added empty, so with the notes hidden the sum is 0.
        assertEquals("Sum: €0.00", sum(activity));
        menu(activity, R.id.count_action_banknotes);
        assertEquals(15, rows(activity).size());
        field(activity, 0).setText("1");
        field(activity, 14).setText("1");
        // One 5 note at row 0 and one 2 coin at row 14 make 7.
        assertEquals("Sum: €7.00", sum(activity));
    }

    @Test
    public void amountsAndTheChoiceOfRowsSurviveARestart() {
        MainActivity activity = launch(false);
        menu(activity, R.id.count_action_banknotes);
        // With notes hidden row 0 is the 1 cent coin, so after relaunch "4" gives €0.04 and only
        // the 8 coin rows return.
        field(activity, 0).setText("4");

        activity = relaunch();
        assertEquals(8, rows(activity).size());
        assertEquals("4", field(activity, 0).getText().toString());
        assertEquals("Sum: €0.04", sum(activity));
    }
}
