/*
 * Parent fragments of the save dialogs implement this to receive the file the user confirmed for
 * deletion.
 */
package app.savefile;

import java.io.File;

public interface FileDeleteListener
{
	void deleteFile(File f);
}
