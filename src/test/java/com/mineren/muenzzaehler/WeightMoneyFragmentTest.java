/*
 * Checks that the weight screen turns grams into rounded coin counts, values and a sum, and that
 * typed weights survive a relaunch.
 */
package com.mineren.muenzzaehler;

import static com.mineren.muenzzaehler.AppTestSupport.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.mineren.muenzzaehler.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Weight screen, euro: rows 0-7 are the coins 1 cent (2.30 g) to 2 euros (8.50 g). */
@RunWith(RobolectricTestRunner.class)
public class WeightMoneyFragmentTest {

    /**
     * n picks the row's nth TextView: 1 is the coin count and 2 is the value, as the checks below
     * read them.
     */
    private static String label(MainActivity activity, int row, int n) {
        return find(rows(activity).get(row), TextView.class, n).getText().toString();
    }

    @Test
    public void weightsGiveRoundedCountsValuesAndSum() {
        MainActivity activity = launch(false);
        drawer(activity, R.id.nav_weight);
        assertEquals(8, rows(activity).size());

        // 17.1 g / 8.50 g ≈ 2.01, which rounds to 2 coins of 2 euros, €4.
        field(activity, 7).setText("17.1");
        assertEquals("2 coins", label(activity, 7, 1));
        assertEquals("€4", label(activity, 7, 2));
        field(activity, 6).setText("11.25");
        assertEquals("1 coins", label(activity, 6, 1));
        field(activity, 0).setText("3.5");
        assertEquals("2 coins", label(activity, 0, 1));
        // A leading dot still parses, and half a gram is no whole coin.
        field(activity, 1).setText(".5");
        assertEquals("0 coins", label(activity, 1, 1));
        // €4 from row 7, €1 from row 6 and 2 cents from row 0 give €5.02.
        assertEquals("Sum: €5.02", sum(activity));

        field(activity, 7).setText("");
        // An emptied field counts as zero, so only the €4 goes away.
        assertEquals("Sum: €1.02", sum(activity));
    }

    @Test
    public void weightsSurviveARestart() {
        MainActivity activity = launch(false);
        drawer(activity, R.id.nav_weight);
        field(activity, 7).setText("17");

        // The activity is launched again, and the 17 comes back from storage, not from the old
        // view.
        activity = relaunch();
        assertEquals("17", field(activity, 7).getText().toString());
        assertEquals("Sum: €4.00", sum(activity));
    }
}
