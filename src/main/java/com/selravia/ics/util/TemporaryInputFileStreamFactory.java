package com.selravia.ics.util;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * <p/>
 * The <code>TemporaryInputFileStreamFactory</code> hold a reference to the a file object. When requested
 * it will create an input stream.
 *
 * 
 */

public class TemporaryInputFileStreamFactory {
    /**
     * Create an instance to read a file
     *
     * @param file   the file to read
     */
    public static TemporaryInputFileStreamFactory createInstance(File file) {
        return new TemporaryInputFileStreamFactory(file);
    }

    /**
     * Create an instance to read in memory data
     *
     * @param barrData   the data to read
     */
    public static TemporaryInputFileStreamFactory createInstance(byte[] barrData) {
        return new TemporaryInputFileStreamFactory(barrData);
    }

    /**
     * Open and return a stream to the file
     */
    public BufferedInputStream createInputStream() throws IOException {
        // Each call opens a new stream at the start of the data, so readers are independent.
        // Callers must close the streams they get.
        if (barrTheData != null) {
            return new BufferedInputStream(new ByteArrayInputStream(barrTheData));
        }
        return new BufferedInputStream(new FileInputStream(theFile));
    }

    /**
     * Release any handle. Called when the factory is about to fall out of scope
     */
    public void release(){
        try {
            if(theFile != null) {
                // Only a file is deleted; in-memory data is left to garbage collection. Streams
                // from createInputStream should be closed before this is called.
                boolean result = theFile.delete();
                if(!result){
                    // The new Throwable records the caller's stack in the log without throwing.
                    // Any exception, including from getCanonicalPath, is swallowed below.
                    ICSLogger.warn("Failed to delete file " + theFile.getCanonicalPath(), new Throwable());
                }
            }
        } catch (Throwable t) {
            //ignored
        }
    }

    /**
     * Constructs the new object
     * @param file   the file to read
     */
    protected TemporaryInputFileStreamFactory(File file) {
        theFile = file;
    }

    /**
     * Constructs the new object
     * @param barrData   the data to read
     */
    protected TemporaryInputFileStreamFactory(byte[] barrData) {
        barrTheData = barrData;
    }

    protected byte[] barrTheData = null;
    protected File theFile = null;
}

// End of the TemporaryInputFileStreamFactory class.
