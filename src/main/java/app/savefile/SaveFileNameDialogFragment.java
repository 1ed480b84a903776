/*
 * Lets the user pick the file in one folder to save into: either overwrite an existing file or
 * create a new one. The folder sits under the app's files directory and is named by the
 * "DIR_EXTRA" argument. A footer row opens a name dialog that offers the first free "Save N" name
 * as a hint. Tapping an existing file asks before overwriting it, and the delete button asks
 * before removing it. Each confirmed choice goes to the parent fragment cast to FileSaveListener
 * or FileDeleteListener, and then this outer dialog closes.
 */
package app.savefile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import app.AnalyticsTracker;

import com.mineren.muenzzaehler.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SaveFileNameDialogFragment extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AnalyticsTracker.trackScreen("SaveFileNameDialogFragment");


		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// The caller must supply the folder name under this key; both the list and all paths built
		// below depend on it.
		final String dirName = getArguments().getString("DIR_EXTRA");

		final List<String> files = new ArrayList<>();
		final String dirPath = getContext().getFilesDir().getPath() + File.separator + dirName;
		File fd = new File(dirPath);

		// With no folder yet the list stays empty, so only the footer for a new file shows.
		if(fd.exists())
			files.addAll(Arrays.asList(fd.list()));

		ListView listView = new ListView(getContext());

		// add footer to create new files
		final FrameLayout layout = (FrameLayout)LayoutInflater.from(getContext()).inflate(R.layout.new_save_textview, listView, false);
		layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// show dialog to enter save name
				final EditText edittext = new EditText(getContext());
				// Finds the lowest free default name: with "Save 1" and "Save 2" present, idx ends
				// at 3 and the hint is "Save 3".
				int idx = 1;

				while(files.contains("Save " + idx)) idx++;
				edittext.setHint("Save " + idx);

				AlertDialog.Builder nameAlertBuilder = new AlertDialog.Builder(getActivity());
				AlertDialog nameDialog = nameAlertBuilder.create();
				nameDialog.setTitle(getString(R.string.enter_save_filename));
				nameDialog.setView(edittext);
				nameDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.save_enter_name_ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// take hint if none entered
						final String fileName = !edittext.getText().toString().equals("") ? edittext.getText().toString() : edittext.getHint().toString();
						((FileSaveListener)getParentFragment()).saveFile(new File(dirPath + File.separator + fileName));
						// dismiss() here belongs to the outer fragment, so saving also closes the
						// file list behind the name dialog.
						dismiss(); // Dismiss the other dialog, too
					}
				});
				// Cancel closes only the name dialog and leaves the file list open.
				nameDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.save_enter_name_cancel), (DialogInterface.OnClickListener)null);
				nameDialog.show();
			}
		});

		// The footer is added before setAdapter so it appears below the file rows.
		listView.addFooterView(layout);

		// Deleting uses the same full-path rule as saving and closes the whole list afterwards.
		listView.setAdapter(new FileListAdapter(getContext(), files, new FileListAdapter.ItemDeleteListener()
		{
			@Override
			public void onDelete(int index)
			{
				((FileDeleteListener)getParentFragment()).deleteFile(new File(dirPath + File.separator + files.get(index)));
				dismiss(); // dismiss dialog
			}
		}));

		// position is final so the nested confirm listener can use it to pick the file to
		// overwrite.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position, long idx)
			{
				// opens another dialog asking the user to confirm the overwrite
				AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(getActivity());
				AlertDialog confirmDialog = confirmDialogBuilder.create();
				confirmDialog.setTitle(String.format(getString(R.string.confirm_save_overwrite), files.get(position)));
				confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						((FileSaveListener)getParentFragment()).saveFile(new File(dirPath + File.separator + files.get(position)));
						// Closes the outer list dialog once the overwrite is confirmed.
						dismiss(); // dismiss the previous dialog
					}
				});

				confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), (DialogInterface.OnClickListener)null);
				confirmDialog.show();
			}
		});

		// The cancel listener is empty, so cancelling only closes the dialog.
		builder.setTitle(R.string.choose_save_file)
				.setView(listView)
				.setNegativeButton(getString(R.string.currency_chooser_cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// User cancelled the dialog
					}
				});

		return builder.create();
	}
}
