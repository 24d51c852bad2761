/*
 * Holds the content of one split interchange in one of three forms (an in-memory byte array, a
 * file, or a data-store key) and reopens it as a buffered stream on demand. createInputStream
 * picks the source by priority: bytes first, then the key, then the file. release only deletes the
 * backing file, so it suits file-backed results.
 */
package com.selravia.ics.splitter;

import com.selravia.ics.j2ee.db.datastorage.DataStorageResult;
import com.selravia.ics.j2ee.db.datastorage.ICSDataStore;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.sessioncontext.SessionContextFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class InterchangeSplitterResult
{
    protected File theFile = null;
    protected byte[] barrData = null;
    protected String sDSMKey = null;

    /**
     * Both file and bytes are stored, but bytes win in createInputStream, so the file is read only
     * when barrdata is null.
     */
    public InterchangeSplitterResult(File splitFile, byte[] barrdata)
    {
        this.theFile = splitFile;
        barrData = barrdata;
    }

    public InterchangeSplitterResult(String sDSMKey)
    {
        this.sDSMKey = sDSMKey;
    }

    public BufferedInputStream createInputStream() throws IOException
    {
        if(barrData != null)
            return new BufferedInputStream(new ByteArrayInputStream(barrData));
        // A key-backed result fetches its content through the current user's data store, looked up
        // by the key.
        if(sDSMKey != null)
            try
            {
                SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
                ICSUserSession userSession = sessionCtxFact.createICSUserSessionContext();
                ICSDataStore icsds = new ICSDataStore(userSession.getUserNumber());
                DataStorageResult dsr = icsds.select(sDSMKey);
                InputStream dsris = dsr.getInputStream();
                dsr.close();
                return new BufferedInputStream(dsris);
            }
            catch(Exception e)
            {
                // Any failure here is logged and rethrown as an IOException that keeps only the
                // original message.
                ICSLogger.fatal("Failed to create data input stream.", e);
                throw new IOException(e.getMessage());
            }
        else
            return new BufferedInputStream(new FileInputStream(theFile));
    }

    public void release()
    {
        if(theFile != null)
            theFile.delete();
    }
}
