package com.selravia.ics.util;

import java.io.File;
import java.io.IOException;

/**
 * <p/>
 * The <code>TemporaryInputFileFactory</code> class contains the static methods required to create a TemporaryInputFileInstance
 *
 * 
 */

public class TemporaryInputFileFactory {

    /**
     * Create a TemporaryInputFileInstance object
     *
     * @param tempFile     <code>File</code> object to associate
     * @return <code>TemporaryInputFileInstance</code> object.
     * @throws java.io.IOException If fails to open a BufferedInputStream on the file. (ex - File handles exhausted).
     */
    public static TemporaryInputFileInstance createTempInputFileInstance(File tempFile)
                    throws IOException {
        // No stream is passed, so none is opened here. The instance opens one on the first
        // getInputStream call.
        return new TemporaryInputFileInstance(tempFile, null);
    }

    /**
     * Create a TemporaryInputFileInstance object
     *
     * @param barrData     <code>byte[]</code> object to associate
     * @return <code>TemporaryInputFileInstance</code> object.
     * @throws java.io.IOException If fails to open a BufferedInputStream on the file. (ex - File handles exhausted).
     */
    public static TemporaryInputFileInstance createTempInputFileInstance(byte[] barrData)
                    throws IOException {
        // The byte array is held as given, not copied, and no file is attached, so getFile returns
        // null.
        return new TemporaryInputFileInstance(barrData, null);
    }
}

// End of the TemporaryInputFileFactory class.
