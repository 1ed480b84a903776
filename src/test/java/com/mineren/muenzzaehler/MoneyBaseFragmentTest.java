/*
 * Tests behaviour shared by the money screens: picking a currency from the drawer or the options
 * menu rebuilds the shown table, reset clears rows only after confirmation, the show-values
 * preference swaps row images for value texts, and each row's last text view ends within the
 * window width.
 */
package com.mineren.muenzzaehler;

import static com.mineren.muenzzaehler.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.mineren.muenzzaehler.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoneyBaseFragmentTest {

    @Test
    public void choosingAnotherCurrencyRebuildsTheShownScreen() {
        MainActivity activity = launch(false);
        drawer(activity, R.id.nav_currency);
        // Item 1 is US_DOLLAR in enum order: 7 notes plus 6 coins give 13 rows.
        shadowOf(dialog()).clickOnItem(1);
        idle();
        assertEquals(13, rows(activity).size());
        assertEquals("Sum: $0.00", sum(activity));

        drawer(activity, R.id.nav_weight);
        menu(activity, R.id.base_action_currency);
        // Item 0, the euro, on the weight screen gives 8 rows, one per coin and none for notes.
        shadowOf(dialog()).clickOnItem(0);
        idle();
        assertEquals(8, rows(activity).size());
        assertEquals("Sum: €0.00", sum(activity));
    }

    @Test
    public void resetClearsEveryRowOnlyWhenConfirmed() {
        MainActivity activity = launch(false);
        field(activity, 0).setText("2");
        field(activity, 14).setText("1");

        menu(activity, R.id.base_action_reset);
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        // Cancelling keeps both entries: 2 × 5 plus 1 × 2 is 12.
        assertEquals("Sum: €12.00", sum(activity));

        menu(activity, R.id.base_action_reset);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("", field(activity, 0).getText().toString());
        assertEquals("", field(activity, 14).getText().toString());
        assertEquals("Sum: €0.00", sum(activity));
    }

    @Test
    public void showValuesSwitchesRowImagesToValueTexts() {
        MainActivity activity = launch(false);
        FrameLayout coinFrame = rows(activity).get(0).findViewById(R.id.baseTableRowCoinFrameLayout);
        assertTrue(coinFrame.getChildAt(0) instanceof ImageView);

        // Writing the preference alone changes the frame, with no restart; row 0 is the 5 note, so
        // it reads "€5".
        prefs().edit().putBoolean("pref_key_showValues", true).commit();
        assertEquals("€5", ((TextView) coinFrame.getChildAt(0)).getText().toString());
        assertEquals(1, coinFrame.getChildCount());
    }

    @Test
    public void rowValuesEndInsideTheScreen() {
        MainActivity activity = launch(false);
        valuesEndInside(activity);
        drawer(activity, R.id.nav_weight);
        prefs().edit().putBoolean("pref_key_showValues", true).commit();
        valuesEndInside(activity);
    }

    /**
     * Idles first so pending layout has run, then requires each row's last TextView to end, at x
     * plus width, no further right than the decor view's width.
     */
    private static void valuesEndInside(MainActivity activity) {
        idle();
        int[] at = new int[2];
        for(TableRow row : rows(activity)) {
            List<TextView> texts = findAll(row, TextView.class);
            // The last TextView found depth first is taken as the row's value text.
            TextView value = texts.get(texts.size() - 1);
            value.getLocationInWindow(at);
            assertTrue(at[0] + value.getWidth() <= activity.getWindow().getDecorView().getWidth());
        }
    }
}
