/*
 * Shows the files in one folder under the app's private files directory and hands the picked file
 * to the parent fragment. The folder name comes from the "DIR_EXTRA" argument. A tap on a row
 * passes the full file to the parent as a FileLoadListener. A confirmed delete passes it to the
 * parent as a FileDeleteListener. Either action then closes the dialog, so the parent fragment
 * must implement both interfaces.
 */
package app.savefile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import app.AnalyticsTracker;

import com.mineren.muenzzaehler.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LoadFileDialogFragment extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AnalyticsTracker.trackScreen("LoadSaveFileDialogFragment");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// The caller must set the "DIR_EXTRA" argument, or getArguments() is null here.
		final String dirName = getArguments().getString("DIR_EXTRA");

		final List<String> files = new ArrayList<>();
		final String dirPath = getContext().getFilesDir().getPath() + File.separator + dirName;
		File fd = new File(dirPath);

		// A folder that does not exist yet leaves the list empty instead of failing.
		if(fd.exists())
		{
			files.addAll(Arrays.asList(fd.list()));
		}

		ListView listView = new ListView(getContext());

		// The path is rebuilt from the captured folder path and the name at the confirmed index.
		listView.setAdapter(new FileListAdapter(getContext(), files, new FileListAdapter.ItemDeleteListener()
		{
			@Override
			public void onDelete(int index)
			{
				((FileDeleteListener)getParentFragment()).deleteFile(new File(dirPath + File.separator + files.get(index)));
				dismiss(); // dismiss dialog
			}
		}));


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long idx)
			{
				((FileLoadListener)getParentFragment()).loadFile(new File(dirPath + File.separator + files.get(position)));
				dismiss();
			}
		});

		// The cancel button has no listener, so it only closes the dialog.
		builder.setTitle(R.string.choose_save_file)
				.setView(listView)
				.setNegativeButton(getString(R.string.currency_chooser_cancel), null);

		return builder.create();
	}
}
