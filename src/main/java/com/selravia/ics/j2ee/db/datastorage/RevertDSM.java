/*
 * For every key listed in DFMAP, finds the IC or XLOG rows that reference it, copies the entity
 * stored under that key in the owning user's ICSDataStore to a file of that name in the user's
 * home directory, and rewrites the row's file-name column to the new path. revert drives the loop,
 * and each update method opens its own ICSDBConnection. The static sFullHomePath is set by
 * normalizeICRecord and read by the update methods, so each update must directly follow the copy
 * for the same user. A missing entity or an I/O failure skips one row; any other exception ends
 * the run.
 */
package com.selravia.ics.j2ee.db.datastorage;

import com.selravia.ics.j2ee.db.CatalogTableHelper;
import com.selravia.ics.j2ee.db.ICSDBConnection;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.j2ee.util.UserDirectories;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class RevertDSM
{

	/**
	 * Home directory of the user whose entity was last copied; written by normalizeICRecord and
	 * read when building the new file name, so it is only meaningful between a copy and its
	 * update.
	 */
	private static String sFullHomePath = null;

	/**
	 * Logs failures instead of throwing, so a caller learns of a failed run only from the fatal
	 * log entry.
	 */
	public static void revert()
	{
	    String sSelectFromDFMAP = "SELECT INTSERVICEREF FROM DFMAP";
	    // A key may sit in either data-file column, so the same key is bound to both placeholders.
	    String sSelectFromICTable = "SELECT INTSERVICEREF, S_USERNO, R_USERNO, S_DATAFN, R_DATAFN FROM IC WHERE S_DATAFN = ? OR R_DATAFN = ?";

	    ICSDBConnection icsdbCon = null;
	    Connection con = null;
	    PreparedStatement pstmt = null;
	    PreparedStatement pstmtICTable = null;
	    ResultSet rs = null;
	    ResultSet rsICTable = null;

	    ICSLogger.warn(0, "DSMREVRT", "STARTING DSM REVERSION...");
	    try {
	        icsdbCon = new ICSDBConnection();
	        con = icsdbCon.getConnection();

	        // Prepared once and reused for every DFMAP key, with its parameters rebound on each
	        // pass.
	        pstmtICTable = con.prepareStatement(sSelectFromICTable);

	        String sKey;
	        String sSendDataFileName;
	        String sReceiveDataFileName;

	        ICSLogger.warn(0, "DSMREVRT", "Querying DFMAP entries...");

	        pstmt = con.prepareStatement(sSelectFromDFMAP);
	        rs = pstmt.executeQuery();
	        while (rs.next()) {
	            sKey = rs.getString(1);
	            pstmtICTable.setString(1, sKey);
	            pstmtICTable.setString(2, sKey);
	            rsICTable = pstmtICTable.executeQuery();

	            // Only the first matching IC row is used; a key with no IC row is taken to be an
	            // XLOG client file name.
	            if (rsICTable.next()) {
	                ICSLogger.warn(0, "DSMREVRT", "IC DFMAP Key [" + sKey + "]");
	                sSendDataFileName = rsICTable.getString("S_DATAFN");
	                sReceiveDataFileName = rsICTable.getString("R_DATAFN");
	                // A key equal to S_DATAFN is inbound and the sender's user number selects the
	                // data store; otherwise the match was on R_DATAFN and the receiver's number is
	                // used. If both columns hold the key, the inbound branch wins.
	                if (sKey.equals(sSendDataFileName)) {

	                    normalizeInboundInterchange(sKey, rsICTable.getString("INTSERVICEREF"),
	                            rsICTable.getLong("S_USERNO"));
	                }
	                else {

	                    normalizeOutboundInterchange(sKey, rsICTable.getString("INTSERVICEREF"),
	                            rsICTable.getLong("R_USERNO"));
	                }
	            }
	            else {
	                ICSLogger.warn(0, "DSMREVRT", "XLOG DFMAP Key [" + sKey + "]");
	                normalizeXLog(sKey);
	            }

	            pstmtICTable.clearParameters();
	        }
	        ICSLogger.warn(0, "DSMREVRT", "COMPLETED DSM REVERSION.");
	    }
	    catch (Exception e) {
	        // Any exception, including one raised while normalizing a single key, stops the loop,
	        // so later DFMAP keys are left unprocessed.
	        ICSLogger.fatal(0, "DSMREVRT", "DSM Reversion Process FAILED!", e);
	    }

	    finally {
	        try {
	            if (pstmt != null) {
	                pstmt.close();
	            }
	            if (pstmtICTable != null) {
	                pstmtICTable.close();
	            }
	            if (rs != null) {
	                rs.close();
	            }
	            if (rsICTable != null) {
	                rsICTable.close();
	            }
	            if (icsdbCon != null && con != null) {
	                icsdbCon.freeConnection(con);
	            }
	        }
	        catch (Exception ex) {
	            ICSLogger.warn(0, "DSMREVRT", "Failed to release some or all of database resources.", ex);
	        }
	    }
	}

    /**
     * Copies the entity for the sender's user, then points IC.S_DATAFN at the copied file; when
     * the copy fails the row is left unchanged.
     */
    private static void normalizeInboundInterchange(String sKey, String sIntServiceRef, long lSenderUserNo)
            throws Exception
    {
        if (normalizeICRecord(sKey, lSenderUserNo)) {
            updateInboundICRecord(sKey, sIntServiceRef);
        }
    }

    /**
     * Same as the inbound case, but for the receiver's user and IC.R_DATAFN.
     */
    private static void normalizeOutboundInterchange(String sKey, String sIntServiceRef, long lReceiverUserNo)
            throws Exception
    {
        if (normalizeICRecord(sKey, lReceiverUserNo)) {
            updateOutboundICRecord(sKey, sIntServiceRef);
        }
    }

    /**
     * Streams the entity stored under sKey into a file named sKey in the user's home directory,
     * overwriting any existing file. Returns false when the record is missing or an I/O error
     * occurs; other exceptions reach the caller. sFullHomePath changes even when false is
     * returned.
     */
    private static boolean normalizeICRecord(String sKey, long lUserNo) throws Exception
    {
        ICSServiceProperties serviceProps = new ICSServiceProperties();

        String sUserNo = CatalogTableHelper.buildUserNumber(lUserNo);
        sFullHomePath = UserDirectories.getFullyQualifiedUserHome(sUserNo, serviceProps);

        int nBytesRead = 0;
        // Each read fills at most this buffer, so a 25000-byte entity is written in chunks of
        // 10000, 10000 and 5000 bytes before read returns -1.
        byte barrData[] = new byte[10000];

        InputStream is = null;
        FileOutputStream fos;

        ICSDataStore icsds = new ICSDataStore(sUserNo);
        DataStorageResult dsr = null;

        try {
            dsr = icsds.select(sKey);
            is = dsr.getInputStream();

            fos = new FileOutputStream(new File(sFullHomePath, sKey));

            while ((nBytesRead = is.read(barrData, 0, barrData.length)) != -1) {
                fos.write(barrData, 0, nBytesRead);
            }

            is.close();
            fos.close();
            dsr.close();
        }
        catch (RecordNotFoundException rnfe) {
            ICSLogger.error(0, "DSMREVRT", "Entity [" + sKey + "] NOT found");
            return false;
        }
        catch (IOException ignore) {
            ICSLogger.error(0, "DSMREVRT", "Entity [" + sKey + "] could not be processed.");
            return false;
        }
        return true;
    }

    /**
     * Handles a key with no IC row: each XLOG row whose CLIENTFN equals the key is copied for that
     * row's own user, and rows whose copy succeeds get CLIENTFN rewritten.
     */
    private static void normalizeXLog(String sKey) throws Exception
    {
        String sSelect = "SELECT USERNO, LOGNO FROM XLOG WHERE CLIENTFN = ?";

        long lUserNo;

        ICSDBConnection icsdbCon = null;
        Connection con = null;
        PreparedStatement pstmtSelect = null;
        ResultSet rs = null;

        try {
            icsdbCon = new ICSDBConnection();
            con = icsdbCon.getConnection();
            pstmtSelect = con.prepareStatement(sSelect);
            pstmtSelect.setString(1, sKey);
            rs = pstmtSelect.executeQuery();

            while (rs.next()) {
                lUserNo = rs.getLong("USERNO");
                // updateXLOGRecord relies on the sFullHomePath this call just set for lUserNo.
                if (normalizeICRecord(sKey, lUserNo)) {
                    updateXLOGRecord(lUserNo, rs.getLong("LOGNO"), sKey);
                }
            }

        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (pstmtSelect != null) {
                    pstmtSelect.close();
                }
                if (icsdbCon != null && con != null) {
                    icsdbCon.freeConnection(con);
                }
            }
            catch (Exception ex) {
                ICSLogger.warn(0, "DSMREVRT", "Failed to release some or all of database resources.", ex);
            }
        }
    }

    /**
     * Sets CLIENTFN of the XLOG row identified by user and log number to the file name built from
     * sFullHomePath and the key.
     */
    private static void updateXLOGRecord(long lUserNo, long lLogNo, String sKey) throws Exception
    {
        String sUpdate = "UPDATE XLOG SET CLIENTFN = ? WHERE USERNO = ? AND LOGNO = ?";
        String sNewPath = null;

        ICSDBConnection icsdbCon = null;
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            icsdbCon = new ICSDBConnection();
            con = icsdbCon.getConnection();
            pstmt = con.prepareStatement(sUpdate);

            sNewPath = UserDirectories.getUserDataFileName(sFullHomePath, sKey);
            pstmt.setString(1, sNewPath);
            pstmt.setLong(2, lUserNo);
            pstmt.setLong(3, lLogNo);

            pstmt.executeUpdate();
            ICSLogger.warn(0, "DSMREVRT", "XLOG [" + lUserNo + "," + lLogNo + "] updated to [" + sNewPath + "]");

        }
        finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
                if (icsdbCon != null && con != null) {
                    icsdbCon.freeConnection(con);
                }
            }
            catch (Exception ex) {
                ICSLogger.warn(0, "DSMREVRT", "Failed to release some or all of database resources.", ex);
            }
        }
    }

    /**
     * Builds the new file name from sFullHomePath, so it must run right after normalizeICRecord
     * for the same key.
     */
    private static void updateInboundICRecord(String sKey, String sIntServiceRef) throws Exception
    {
        String sNewDataFileName = UserDirectories.getUserDataFileName(sFullHomePath, sKey);

        updateICRecord("UPDATE IC SET S_DATAFN = ? WHERE INTSERVICEREF = ?", sIntServiceRef, sNewDataFileName);
    }

    private static void updateOutboundICRecord(String sKey, String sIntServiceRef) throws Exception
    {
        String sNewDataFileName = UserDirectories.getUserDataFileName(sFullHomePath, sKey);

        updateICRecord("UPDATE IC SET R_DATAFN = ? WHERE INTSERVICEREF = ?", sIntServiceRef, sNewDataFileName);
    }

    /**
     * Runs a two-parameter update on IC: the new value binds to the first placeholder and the
     * service reference to the second, matching both statements passed in.
     */
    private static void updateICRecord(String sUpdateStatement, String sIntServiceRef, String sUpdateVal)
            throws Exception
    {

        ICSDBConnection icsdbCon = null;
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            icsdbCon = new ICSDBConnection();
            con = icsdbCon.getConnection();
            pstmt = con.prepareStatement(sUpdateStatement);
            pstmt.setString(1, sUpdateVal);
            pstmt.setString(2, sIntServiceRef);
            pstmt.executeUpdate();
            ICSLogger.warn(0, "DSMREVRT", "IC [" + sIntServiceRef + "] updated to [" + sUpdateVal + "]");
        }
        finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
                if (icsdbCon != null && con != null) {
                    icsdbCon.freeConnection(con);
                }
            }
            catch (Exception ex) {
                ICSLogger.warn(0, "DSMREVRT", "Failed to release some or all of database resources.", ex);
            }
        }
    }

}
