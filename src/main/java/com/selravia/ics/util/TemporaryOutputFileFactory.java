package com.selravia.ics.util;

import com.selravia.ics.j2ee.util.ICSServiceProperties;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p/>
 * The <code>TemporaryOutputFileFactory</code> class contains the static methods required to create a TemporaryOutputFileInstance
 *
 * 
 */

public class TemporaryOutputFileFactory {

    /**
     * Create a TemporaryOutputFileInstance object
     *
     * @param serviceProps     <code>ICSServiceProperties</code> object to fetch the TEMP directory 
     * @return <code>TemporaryOutputFileInstance</code> object.
     * @throws java.io.IOException If fails to open a BufferedOutputStream on the file. (ex - File handles exhausted).
     * @throws java.lang.Exception If fails to retrieve the DSM paging directory
     */
    public static TemporaryOutputFileInstance createTempOutputFileInstance(ICSServiceProperties serviceProps)
                    throws IOException, Exception {
        // Create the temporary file to write to.
        String sPagingDirectory = serviceProps.getProperty("DSMPageDir");
        // createTempFile makes a new empty file with prefix TFFPAGE, and with a null suffix it
        // uses ".tmp". The file already exists on disk before the stream is opened, so it remains
        // if opening the stream fails.
        final File tempFile = File.createTempFile("TFFPAGE", null, new File(sPagingDirectory));
        // The caller owns this stream and must close it. Nothing here deletes the file.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile));
        return new TemporaryOutputFileInstance(tempFile, bos);
    }
    
    /**
     * Create a TemporaryOutputFileInstance object.
     * Use this api only when serviceprops is not required to obtain the other keys
     *
     * @return <code>TemporaryOutputFileInstance</code> object.
     * @throws java.io.IOException If fails to open a BufferedOutputStream on the file. (ex - File handles exhausted).
     * @throws java.lang.Exception If fails to retrieve the DSM paging directory
     */
    public static TemporaryOutputFileInstance createTempOutputFileInstance()
                    throws IOException, Exception {
        // Builds its own ICSServiceProperties only to read DSMPageDir.
        ICSServiceProperties serviceProps= new ICSServiceProperties();    
        // Create the temporary file to write to.
        String sPagingDirectory = serviceProps.getProperty("DSMPageDir");
        final File tempFile = File.createTempFile("TFFPAGE", null, new File(sPagingDirectory));
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile));
        return new TemporaryOutputFileInstance(tempFile, bos);
    }
    
}

// End of the TemporaryOutputFileFactory class.
