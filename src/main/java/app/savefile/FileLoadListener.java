package app.savefile;

import java.io.File;

public interface FileLoadListener
{
	/**
	 * Called with the save file the user picked from the list.
	 */
	void loadFile(File f);
}
