/*
 * Prints what MainActivity shows at launch, for the start command rather than as a check. main()
 * runs this class through JUnitCore so that the Robolectric runner sets up the Android
 * environment, prints each failure's trace and exits with 0 or 1. start() launches the activity
 * with launch(true), then writes to standard output the action bar title, the drawer items, one
 * line per table row and the sum. If a dialog is showing, it also writes that dialog's title and
 * visible buttons.
 */
package com.mineren.muenzzaehler;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.mineren.muenzzaehler.main.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * The start command (see the README): Robolectric, the app's host here, launches MainActivity from
 * the manifest, the Application first, and this prints what the screen then shows. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Going through JUnitCore lets @RunWith apply, so Robolectric hosts the app. A plain call
        // to start() would have no Android environment.
        Result result = new JUnitCore().run(Start.class);
        for(Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        MainActivity activity = AppTestSupport.launch(true);
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.leftDrawer)).getMenu();
        StringBuilder items = new StringBuilder("Drawer:");
        for(int i = 0; i < drawer.size(); i++) {
            items.append(" [").append(drawer.getItem(i).getTitle()).append(']');
        }
        System.out.println(items);
        for(TableRow row : AppTestSupport.rows(activity)) {
            // A row's coin frame holds either an image or a text as its first child, and the two
            // are printed differently.
            View coin = ((FrameLayout) row.findViewById(R.id.baseTableRowCoinFrameLayout)).getChildAt(0);
            String denomination = coin instanceof ImageView
                    ? "image " + activity.getResources().getResourceEntryName(shadowOf(((ImageView) coin).getDrawable()).getCreatedFromResId())
                    : ((TextView) coin).getText().toString();
            EditText field = AppTestSupport.find(row, EditText.class, 0);
            StringBuilder line = new StringBuilder("Row: " + denomination + " | field: \"" + field.getText() + "\" (hint " + field.getHint() + ")");
            List<TextView> texts = AppTestSupport.findAll(row, TextView.class);
            // The first TextView found is left out, and only the row's later texts are appended.
            for(TextView text : texts.subList(1, texts.size())) {
                line.append(" | ").append(text.getText());
            }
            System.out.println(line);
        }
        System.out.println(AppTestSupport.sum(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // There may be no dialog at all, or one that was already dismissed. Either way the dialog
        // line is left out.
        if(dialog != null && dialog.isShowing()) {
            StringBuilder shown = new StringBuilder("Dialog:");
            CharSequence title = shadowOf(dialog).getTitle();
            if(title != null && title.length() > 0) {
                shown.append(' ').append(title);
            }
            // Buttons are read in a fixed order: positive, negative, neutral. A button that is
            // missing or not visible is skipped.
            for(int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                Button button = dialog.getButton(which);
                if(button != null && button.getVisibility() == View.VISIBLE) {
                    shown.append(" [").append(button.getText()).append(']');
                }
            }
            System.out.println(shown);
        }
    }
}
