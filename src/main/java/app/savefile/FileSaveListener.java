package app.savefile;

import java.io.File;

public interface FileSaveListener
{
	/**
	 * Called with the target file; it may already exist and gets overwritten.
	 */
	void saveFile(File f);
}
