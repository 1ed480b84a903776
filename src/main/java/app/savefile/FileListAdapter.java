/*
 * Renders file names in a list, each row with a delete button that asks for confirmation first.
 * getView fills or reuses a save_row_layout row for a position. A tap on the row's delete icon
 * opens a yes/no dialog titled with that file name. Only a "yes" passes the row position to the
 * ItemDeleteListener. The adapter deletes nothing itself, so the owner decides what deletion
 * means.
 */
package app.savefile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mineren.muenzzaehler.R;

import java.util.List;

public class FileListAdapter extends ArrayAdapter<String>
{
    /**
     * The same list handed to the ArrayAdapter superclass, so positions here match the adapter's
     * positions.
     */
    private List<String> files;
    private ItemDeleteListener deleteListener;

    /**
     * Receives the list position of a row whose deletion the user confirmed.
     */
    public interface ItemDeleteListener
    {
        void onDelete(int index);
    }

    public FileListAdapter(Context context, List<String> files, ItemDeleteListener deleteListener)
    {
        super(context, R.layout.save_row_layout, files);

        this.files = files;
        this.deleteListener = deleteListener;
    }

	@Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Reuses a recycled row when one is given, so the text and click listener must be reset on
        // every call.
        if(convertView == null)
        {
            // inflate a new row view
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.save_row_layout, parent, false);
        }

        TextView tv = convertView.findViewById(R.id.saveFileName);
        tv.setText(files.get(position));


        // add a click listener so it can be deleted
        ImageView iv = convertView.findViewById(R.id.saveFileDeleteButton);
        // A new listener replaces any one left on a recycled row, so the captured position always
        // belongs to the current row.
        iv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog confirmationDialog = new AlertDialog.Builder(getContext()).create();
                confirmationDialog.setTitle(String.format(getContext().getString(R.string.confirm_save_delete), files.get(position)));
                confirmationDialog.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.yes), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        deleteListener.onDelete(position);
                    }
                });

                // A null listener makes "no" just close the dialog.
                confirmationDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.no), (DialogInterface.OnClickListener)null);
                confirmationDialog.show();
            }
        });

        return convertView;
    }
}
