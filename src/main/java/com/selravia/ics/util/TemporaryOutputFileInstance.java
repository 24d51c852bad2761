package com.selravia.ics.util;

import java.io.BufferedOutputStream;
import java.io.File;

/**
 * <p/>
 * The <code>TemporaryOutputFileInstance</code> class contains a reference to a File and an open BufferedOutputStream.
 * <br>It should only be created by a TemporaryOutputFileFactory object.
 *
 */

public class TemporaryOutputFileInstance {

    /**
     * Reference to the File object contained in this TemporaryOutputFileInstance.
     */
    private File theFile = null;
    /**
     * This holds the stream passed in. The class never closes it and never deletes the file, so
     * both are up to the caller.
     */
    private BufferedOutputStream openBos = null;

    /**
     * Constructor, specifying the File to hold and the OutputStream to write
     *
     * @param file    <code>File</code> to associate
     * @param openBos <code>BufferedOutputStream</code> which is already open for the file
     *                which may be provided directly.
     */
    public TemporaryOutputFileInstance(File file, BufferedOutputStream openBos) {
        // Both fields are fixed at construction; there are no setters.
        theFile = file;
        this.openBos = openBos;
    }

    /**
     * Return the File object referenced by this TemporaryOutputFileInstance.
     *
     * @return <code>File</code> object.
     */
    public File getFile() {
        return theFile;
    }

    /**
     * Return the BufferedOutputStream object referenced by this TemporaryOutputFileInstance.
     */
    public BufferedOutputStream getOutputStream() {

        return openBos;
    }

}

// End of the TemporaryOutputFileInstance class.
