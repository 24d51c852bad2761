package com.selravia.ics.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * <p/>
 * The <code>TemporaryInputFileInstance</code> class contains a reference to a File and an open BufferedInputStream.
 * <br>It should only be created by a TemporaryInputFileFactory object.
 *
 * 
 */

public class TemporaryInputFileInstance {

    /**
     * Reference to the File object contained in this TemporaryInputFileInstance.
     */
    private File theFile = null;

    /**
     * Opened lazily and then reused. This class never closes it.
     */
    private BufferedInputStream openBis = null;

    private byte[] barrDataBuffer = null;


    /**
     * Constructor, specifying the File to hold and the InputStream to read
     *
     * @param file    <code>File</code> to associate
     * @param openBis <code>BufferedInputStream</code> which is already open for the file
     *                which may be provided directly.
     */
    public TemporaryInputFileInstance(File file, BufferedInputStream openBis) {
        theFile = file;
        this.openBis = openBis;
    }

    /**
     * Constructor, specifying the byte buffer.
     *
     * @param barrData <code>byte[]</code> containing the data.
     * @param openBis  <code>BufferedInputStream</code> which is already open for the file
     *                 which may be provided directly.
     */
    public TemporaryInputFileInstance(byte[] barrData, BufferedInputStream openBis) {
        this.openBis = openBis;
        // theFile stays null here, so length and getInputStream work from the buffer.
        this.barrDataBuffer = barrData;
    }

    /**
     * Return the File object referenced by this TemporaryInputFileInstance.
     *
     * @return <code>File</code> object.
     */
    public File getFile() {
        return theFile;
    }

    /**
     * Return the BufferedInputStream object referenced by this TemporaryInputFileInstance.
     * If the stream is not open, create one.
     *
     * @throws java.io.IOException If fails to open a BufferedInputStream on the file. (ex - File handles exhausted).
     */
    public synchronized BufferedInputStream getInputStream()
                    throws IOException {

        // Synchronized so that concurrent first calls share one stream. Every call returns that
        // same stream at its current position, not a fresh one from the start.
        if (openBis == null) {
            if (theFile != null) {
                openBis = new BufferedInputStream(new FileInputStream(theFile));
            } else {
                // Used only when no file was given.
                openBis = new BufferedInputStream(new ByteArrayInputStream(barrDataBuffer));
            }
        }
        return openBis;
    }

    /**
     * Return the length of the data.
     */
    public long length() {
        // The buffer takes precedence. For a file, length is read from disk on each call and is 0
        // if the file does not exist.
        if (barrDataBuffer != null) {
            return barrDataBuffer.length;
        } else {
            return theFile.length();
        }
    }

}

// End of the TemporaryInputFileInstance class.
