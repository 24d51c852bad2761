package com.selravia.ics.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p/>
 * The <code>TemporaryFileBufferedInputStream</code> extends BufferedInputStream to hold on to a reference to a File
 * object, and deletes the File when the stream is closed.
 *
 * 
 */

public class TemporaryFileBufferedInputStream extends BufferedInputStream {

	/**
	 * Reference to the File object contained in this stream.
	 */
	protected File theFile = null;

	/**
	 * Constructor, specifying the File to hold and the InputStream to read
	 *
	 * @param file     <code>File</code> to associate
	 * @param theIS    <code>InputStream</code> for the NOT YET BUFFERED file.
	 * @throws java.io.IOException
	 * 
	 */
	public TemporaryFileBufferedInputStream(File file, InputStream theIS)
					throws IOException {
		super(theIS);
		theFile = file;
	}

	/**
	 * Overridden close method to delete the File when the stream is closed.
	 *
	 * @throws java.io.IOException
	 * 
	 */
	public void close()
					throws IOException {
		// The stream is closed before the delete, since an open file may not be deletable. If
		// super.close throws, the file is not deleted, and the delete result is not checked.
		super.close();
		theFile.delete();
	}
}

// End of the TemporaryFileBufferedInputStream class.
