/*
 * Drives MainActivity's save and load dialogs under Robolectric and checks the JSON files they
 * leave in the "count" folder of the app's files directory. Each test launches a fresh activity,
 * types amounts into rows, then saves, loads or deletes through menu items and dialog buttons. The
 * helpers rely on the dialog that dialog() returns: list() reads it as the file list, and
 * saveNew() and deleteFirst() press its buttons. A ListView taken from a file dialog stays usable
 * after the confirmation dialogs it opens close.
 */
package com.mineren.muenzzaehler;

import static com.mineren.muenzzaehler.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mineren.muenzzaehler.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {

    /**
     * Casts the view set on whatever dialog() returns, so it is only valid while a file-list
     * dialog is the one returned.
     */
    private static ListView list() {
        return (ListView) shadowOf(dialog()).getView();
    }

    /** Saves through the footer of the save dialog, with the typed name or, when empty, the default. */
    private static String saveNew(MainActivity activity, String name) {
        menu(activity, R.id.base_action_save);
        ListAdapter adapter = list().getAdapter();
        // The last adapter position is the new-save entry; clicking it opens a second dialog whose
        // view is the name field.
        adapter.getView(adapter.getCount() - 1, null, list()).performClick();
        EditText nameField = (EditText) shadowOf(dialog()).getView();
        nameField.setText(name);
        // The hint is read before confirming, so the caller gets the proposed default even when a
        // typed name replaces it: with "Mine" typed, "Save 3" is returned but the file is named
        // "Mine".
        String hint = nameField.getHint().toString();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        return hint;
    }

    private static void deleteFirst(ListView files, int button) {
        // Inflates row 0 fresh (null convertView) and clicks its delete button, which opens a
        // confirmation; button picks the answer given there.
        files.getAdapter().getView(0, null, files).findViewById(R.id.saveFileDeleteButton).performClick();
        press(dialog(), button);
    }

    @Test
    public void saveTakesTheDefaultOrTypedNameAndOverwritesOnlyWhenConfirmed() throws Exception {
        MainActivity activity = launch(false);
        File dir = new File(activity.getFilesDir(), "count");
        field(activity, 0).setText("2");
        assertEquals("Save 1", saveNew(activity, ""));
        String json = new String(Files.readAllBytes(new File(dir, "Save 1").toPath()));
        // The file must hold version 1, the data class name and an amounts array that starts with
        // the 2 typed into row 0.
        assertTrue(json, json.contains("\"version\":1") && json.contains("CountSaveFileData") && json.contains("\"amounts\":[2,"));

        // With "Save 1" and an empty "Save 2" present, the proposed default moves on to "Save 3".
        new File(dir, "Save 2").createNewFile();
        assertEquals("Save 3", saveNew(activity, "Mine"));
        assertTrue(new File(dir, "Mine").exists());
        assertFalse(new File(dir, "Save 3").exists());

        field(activity, 0).setText("5");
        menu(activity, R.id.base_action_save);
        ListView files = list();
        // The row is found by its index in File.list(), so this assumes the dialog lists files in
        // that same order.
        int position = java.util.Arrays.asList(dir.list()).indexOf("Save 1");
        // Picking an existing file asks before overwriting: the negative answer keeps the stored 2
        // and the positive one writes the current 5.
        files.performItemClick(null, position, 0);
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new String(Files.readAllBytes(new File(dir, "Save 1").toPath())).contains("[2,"));
        files.performItemClick(null, position, 0);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(new String(Files.readAllBytes(new File(dir, "Save 1").toPath())).contains("[5,"));
    }

    @Test
    public void loadRestoresValuesSwitchingTheCurrencyFirst() {
        MainActivity activity = launch(false);
        drawer(activity, R.id.nav_weight);
        field(activity, 7).setText("17");
        saveNew(activity, "");

        // Switches to a currency whose weight screen has 6 rows; the save was made under currency
        // 0 (euro, 8 rows), so loading must switch back before filling the fields.
        prefs().edit().putInt("pref_key_currency", 1).commit();
        assertEquals(6, rows(activity).size());
        menu(activity, R.id.base_action_load);
        list().performItemClick(null, 0, 0);
        // Runs the work posted to the main looper before the checks.
        idle();
        assertEquals(0, prefs().getInt("pref_key_currency", -1));
        assertEquals(8, rows(activity).size());
        assertEquals("17", field(activity, 7).getText().toString());
        // 17 g in the 2-euro row gives 2 coins, so €4.00.
        assertEquals("Sum: €4.00", sum(activity));
    }

    @Test
    public void loadRestoresCountsAndIgnoresOtherVersions() throws Exception {
        MainActivity activity = launch(false);
        // The coins menu is pressed once before saving and once after. The load must bring back
        // the 7-row layout and the €30.00 that were saved.
        menu(activity, R.id.count_action_coins);
        field(activity, 1).setText("3");
        saveNew(activity, "");
        menu(activity, R.id.count_action_coins);
        field(activity, 1).setText("");

        menu(activity, R.id.base_action_load);
        list().performItemClick(null, 0, 0);
        idle();
        assertEquals(7, rows(activity).size());
        assertEquals("Sum: €30.00", sum(activity));

        File other = new File(activity.getFilesDir(), "count/Save 1");
        // A file with version 2 is skipped on load, so the 1 typed afterwards stays and the sum is
        // €10.00 rather than the saved €30.00.
        Files.write(other.toPath(), "{\"version\":2,\"data\":null}".getBytes());
        field(activity, 1).setText("1");
        menu(activity, R.id.base_action_load);
        list().performItemClick(null, 0, 0);
        idle();
        assertEquals("Sum: €10.00", sum(activity));
    }

    @Test
    public void deleteAsksFirstInBothDialogsAndEmptyListsShowNothing() {
        MainActivity activity = launch(false);
        menu(activity, R.id.base_action_load);
        // With no files yet the load list is empty. Dismissing it leaves no dialog behind for the
        // saves that follow.
        assertEquals(0, list().getAdapter().getCount());
        dialog().dismiss();
        saveNew(activity, "");
        File save = new File(activity.getFilesDir(), "count/Save 1");

        menu(activity, R.id.base_action_load);
        ListView files = list();
        deleteFirst(files, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(save.exists());
        // The same list is reused after the first confirmation closed; only the positive answer
        // removes the file.
        deleteFirst(files, DialogInterface.BUTTON_POSITIVE);
        assertFalse(save.exists());

        saveNew(activity, "");
        // The save dialog offers the same delete button and confirmation as the load dialog.
        menu(activity, R.id.base_action_save);
        deleteFirst(list(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(save.exists());
    }
}
