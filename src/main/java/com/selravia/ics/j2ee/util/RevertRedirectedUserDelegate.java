package com.selravia.ics.j2ee.util;

import com.selravia.ics.j2ee.db.DCTSDBConnection;
import com.selravia.ics.j2ee.db.ICSDBConnection;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.NodeTableHelper;
import com.selravia.ics.j2ee.db.TimedPreparedStatement;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.threadmanagement.ThreadSessionContext;
import com.selravia.ics.valueobjects.ReversionStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * A delegate class that generates a list of interchanges that need to
 * be arrived at to this node for re-mailboxing.
 */
public class RevertRedirectedUserDelegate {
    /**
     * The syntax
     */
    public static final String C_SET_REDIRECT = "SET_REDIRECT";

    /**
     * The terminator
     */
    public static final String C_TERMINATE_REDIRECT = "000";

    /**
     * The delimeter
     */
    public static final String C_SET_REDIRECT_DELIM = ";";

    /**
     * The thread session context
     */
    private ThreadSessionContext threadSessionContext;

    /**
     * A bare "\n" is written on every platform, both in the header and after each list entry.
     */
    private static final String sEndOfLine = "\n";

    /**
     * Default CTOR
     */
    public RevertRedirectedUserDelegate() {
    }

    /**
     * This method will generate a list a each node from which any interchanges should
     * be re-mailboxed to this node.
     *
     * @param    lUserNumber
     *				the user number.
     * @param    bUnretrievedOnly
     *				If true, only interchanges that have not been retrieved are
     *	included; otherwise all received interchanges.
     * @param    bGetFileContent
     *				If true, the contents of all generated files will be
     *	returned; otherwise only names will be returned.
     *
     * @return ReversionStatus containing either the file name of each generated file
     * or the content of each file.
     *
     */
    public ReversionStatus revertRedirectedUser(long lUserNumber,
        boolean bUnretrievedOnly, boolean bGetFileContent) {
        threadSessionContext = new ThreadSessionContext();

        ArrayList arrlistItems = new ArrayList();
        ArrayList arrlistGeneratedFiles = null;
        boolean bUserWasActive = true;

        if (bUnretrievedOnly) {
            ICSLogger.warn("(REVERT USER[" + lUserNumber +
                "]) A request to REVERT the redirected user: " +
                lUserNumber +
                " has been received by the service. The system will " +
                "now generate a list of interchanges for re-mailboxing.");
        }
        else {
            ICSLogger.warn("(REVERT USER[" + lUserNumber +
                "]) A request to REVERT the redirected user: " +
                lUserNumber +
                " has been received by the service. The system will " +
                "now generate a list of ALL received interchanges for re-mailboxing.");
        }

        try {
            UsersTableHelper usersTblHlpr = new UsersTableHelper();

            if (!usersTblHlpr.isUserActive(lUserNumber)) {
                ICSLogger.warn("(REVERT USER[" + lUserNumber +
                    "]) Attempting to revert redirected user " +
                    lUserNumber +
                    " and this user is not active. However, the process" +
                    " will continue.");
                bUserWasActive = false;
            }

            // Sum lists if necessary
            if (bUnretrievedOnly) {
                generateUnretrievedItemList(lUserNumber, arrlistItems);
                // DISTINCT applies only within each query, so a reference returned by both queries
                // appears twice in the list.
                aggregateLocalICEntries(lUserNumber, arrlistItems);
            }
            else {
                generateAllReceivedItemList(lUserNumber, arrlistItems);
            }

            // Perform corrective measuresif necessary.  This method
            // will prune the arrlistItems list of items that should
            // *NOT* be re-mailboxed.
            ensureLocalNodeReceipt(lUserNumber, arrlistItems);

            arrlistGeneratedFiles = writeNodeLists(lUserNumber, arrlistItems, bGetFileContent);
            // This count is taken after pruning by ensureLocalNodeReceipt. It can exceed the
            // number of lines written, since writeList and sortSenderNodeAffinity skip further
            // entries.
            ICSLogger.warn("(REVERT USER[" + lUserNumber +
                "]) The request to REVERT the redirected user: " +
                lUserNumber + " has completed. A total of " + arrlistItems.size() +
                " interchanges were identified for re-mailboxing.");

            if (!bUserWasActive) {
                String sMsg = "The user was not recognized as an active user on " +
                    "the service.";

                // No files are produced when the list is empty or no sender node was found for any
                // entry.
                if (arrlistGeneratedFiles.size() == 0) {
                    sMsg += " No reversion information was created.";

                    return new ReversionStatus(false, sMsg, arrlistGeneratedFiles);
                }
                else {
                    sMsg += " However, the user is an existing entity and reversion " +
                        "files were created.";

                    return new ReversionStatus(true, sMsg, arrlistGeneratedFiles);
                }
            }
            else {
                // An active user always gets success, even when no files were generated.
                return new ReversionStatus(true, "Request succeeded.", arrlistGeneratedFiles);
            }
        }
        catch (SQLException sqle) {
            ICSLogger.warn("(REVERT USER[" + lUserNumber +
                "]) Attempted to revert redirected user " + lUserNumber +
                " however this user was not valid.");
            return new ReversionStatus(false, "Attempted to revert redirected user " +
                lUserNumber + " however this user was not valid.", null);
        }
        catch (Exception e) {
            ICSLogger.error("Attempted to revert redirected user " +
                lUserNumber + " however an error was encountered.", e);
            return new ReversionStatus(false, "Attempted to revert redirected user " +
                lUserNumber + " however an error was encountered.", null);
        }
    }

    /**
     * This method will perform a query agains the DCTS.ENT_FILE table
     * and build a list of each received interchanged processed by the
     * user that is pending for redirection.
     *
     * @param    lUserNumber
     *				the user number.
     */
    private void generateAllReceivedItemList(long lUserNumber,
        ArrayList arrlistItems) {
        String sSQLStatement = "SELECT DISTINCT REMOTE_SERVICE_REF FROM ENT_FILE " +
            "WHERE RECIP_USER_NO = ? AND REMOTE_SERVICE_REF IS NOT NULL";
        DCTSDBConnection dctsDBConnection = null;
        Connection dctsDBConn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            dctsDBConnection = new DCTSDBConnection();
            dctsDBConn = dctsDBConnection.getConnection();

            PreparedStatement ps = dctsDBConn.prepareStatement(sSQLStatement);
            pstmt = TimedPreparedStatement.encapsulatePreparedStatement(ps,
                    sSQLStatement);

            pstmt.setLong(1, lUserNumber);

            rs = pstmt.executeQuery();

            while (rs.next()) {
                arrlistItems.add(rs.getString(1));
            }
        }
        catch (Exception e) {
            // The failure is logged and rethrown unchecked, so the caller reports an error.
            ICSLogger.fatal("(REVERT USER[" + lUserNumber +
                "]) Failed to perform query to build reversion list.", e);

            throw new RuntimeException(e);
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }

                if (pstmt != null) {
                    pstmt.close();
                }

                // The connection is freed only if it was actually obtained.
                if ((dctsDBConnection != null) && (dctsDBConn != null)) {
                    dctsDBConnection.freeConnection(dctsDBConn);
                }
            }
            catch (Exception e) {
                ICSLogger.error("(REVERT USER[" + lUserNumber +
                    "]) Freeing database connection in generateUnretrievedItemList() method.",
                    e);
            }
        }
    }

    /**
     * This method will perform a query agains the DCTS.ENT_FILE table
     * and build a list of each received interchanged processed by the
     * user that is pending for redirection.
     *
     * @param    lUserNumber
     *				the user number.
     */
    private void generateUnretrievedItemList(long lUserNumber,
        ArrayList arrlist) {
        String sSQLStatement = "SELECT DISTINCT REMOTE_SERVICE_REF FROM ENT_FILE " +
            "WHERE RECIP_USER_NO = ? AND EXTRACTED_DATE IS NULL AND " +
            "REMOTE_SERVICE_REF IS NOT NULL ";
        DCTSDBConnection dctsDBConnection = null;
        Connection dctsDBConn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            dctsDBConnection = new DCTSDBConnection();
            dctsDBConn = dctsDBConnection.getConnection();

            PreparedStatement ps = dctsDBConn.prepareStatement(sSQLStatement);
            pstmt = TimedPreparedStatement.encapsulatePreparedStatement(ps,
                    sSQLStatement);

            pstmt.setLong(1, lUserNumber);

            rs = pstmt.executeQuery();

            while (rs.next()) {
                arrlist.add(rs.getString(1));
            }
        }
        catch (Exception e) {
            // As in generateAllReceivedItemList, the failure is logged and rethrown unchecked.
            ICSLogger.fatal("(REVERT USER[" + lUserNumber +
                "]) Failed to perform query to build reversion list.", e);

            throw new RuntimeException(e);
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }

                if (pstmt != null) {
                    pstmt.close();
                }

                if ((dctsDBConnection != null) && (dctsDBConn != null)) {
                    dctsDBConnection.freeConnection(dctsDBConn);
                }
            }
            catch (Exception e) {
                ICSLogger.error("(REVERT USER[" + lUserNumber +
                    "]) Freeing database connection in generateUnretrievedItemList() method.",
                    e);
            }
        }
    }

    /**
     * This method will add the locally routed, not yet extracted
     * interchanges to the list.
     *
     * @param    lUserNumber
     *				the user number.
     */
    private void aggregateLocalICEntries(long lUserNumber,
        ArrayList arrlistItems) throws Exception {
        String sSQLStatement = "SELECT INTSERVICEREF FROM IC WHERE R_USERNO = ? AND (R_LOGNO <> 0 AND R_LOGNO IS NOT NULL) AND " +
            "((STATUS = 'C' AND SERVICE_LOC = 'I') OR " +
            "(STATUS = 'R' AND SERVICE_LOC = 'E')) AND " +
            "EXTRACTCOUNT = 0 AND R_NODEID = ?";
        ICSDBConnection icsDBConnection = null;
        Connection icsDBConn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            ICSServiceProperties serviceProps = new ICSServiceProperties();
            // Integer division drops the low six digits of the Node property. For example,
            // 12345678 gives 12.
            long lThisNode = serviceProps.getLongProperty("Node") / 1000000;

            icsDBConnection = new ICSDBConnection();
            icsDBConn = icsDBConnection.getConnection();

            PreparedStatement ps = icsDBConn.prepareStatement(sSQLStatement);
            pstmt = TimedPreparedStatement.encapsulatePreparedStatement(ps,
                    sSQLStatement);

            pstmt.setLong(1, lUserNumber);
            pstmt.setLong(2, lThisNode);

            rs = pstmt.executeQuery();

            while (rs.next()) {
                arrlistItems.add(rs.getString(1));
            }
        }
        catch (Exception e) {
            ICSLogger.fatal("(REVERT USER[" + lUserNumber +
                "]) Failed to perform query to build reversion list in aggregateLocalICEntries() method.",
                e);
            throw e;
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }

                if (pstmt != null) {
                    pstmt.close();
                }

                if ((icsDBConnection != null) && (icsDBConn != null)) {
                    icsDBConnection.freeConnection(icsDBConn);
                }
            }
            catch (Exception e) {
                ICSLogger.error("(REVERT USER[" + lUserNumber +
                    "]) Freeing database connection in aggregateLocalICEntries() method.",
                    e);
            }
        }
    }

    /**
     * This method will generate all of the boilerplate that goes in front
     * of the list.
     *
     * @param    os
     *				The OutputStream object.
     * @param    sNodeID
     *				The target node ID.
     */
    private void generateBoilerplate(OutputStream os, String sNodeID,
        long lUserNumber) throws IOException, Exception {
        byte[] barrEndOfLine = sEndOfLine.getBytes();

        ICSServiceProperties serviceProps = new ICSServiceProperties();
        os.write("* Reprocess Interchange Request List".getBytes());
        os.write(barrEndOfLine);

        // The same division is applied here, so the header shows the node number in the same form
        // as the node IDs compared elsewhere.
        int nThisNode = serviceProps.getIntegerProperty("Node");
        nThisNode = nThisNode / 1000000;
        os.write("* Generated on Node: ".getBytes());
        os.write(("" + nThisNode).getBytes());
        os.write(barrEndOfLine);

        os.write("* Process on Node: ".getBytes());
        os.write(sNodeID.getBytes());
        os.write(barrEndOfLine);

        os.write("* for receiver user: ".getBytes());
        os.write(("" + lUserNumber).getBytes());
        os.write(barrEndOfLine);

        // The stamp is formatted in the JVM's default time zone, and the zone is written with it.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");
        String sTimeStamp = sdf.format(new Date());
        os.write("* on: ".getBytes());
        os.write(sTimeStamp.getBytes());
        os.write(barrEndOfLine);

        // Pads to at least nine digits without truncating. User 42 gives the line
        // "SET_REDIRECT;000000042;000".
        DecimalFormat df = new DecimalFormat("000000000");
        String sFormattedUserNo = df.format(lUserNumber);

        os.write(C_SET_REDIRECT.getBytes());
        os.write(C_SET_REDIRECT_DELIM.getBytes());
        os.write(sFormattedUserNo.getBytes());
        os.write(C_SET_REDIRECT_DELIM.getBytes());
        os.write(C_TERMINATE_REDIRECT.getBytes());
        os.write(barrEndOfLine);
    }

    /**
     * Writes the given list to the given output stream.
     *
     * @param    os
     *				The output stream.
     * @param    sNodeID
     *				The node ID as a string.
     * @param    arrlistItems
     *				An ArrayList containing a list of Java Strings that represent
     *	internal service references.
     *
     */
    private void writeList(long lUserNumber, OutputStream os,
        String sNodeID, ArrayList arrlistItems)
        throws SQLException, IOException, Exception {
        // Keys are built from an int in sortSenderNodeAffinity, so this parse always succeeds.
        int nNodeID = Integer.parseInt(sNodeID);
        ICTable icTbl = new ICTable();
        NodeTableHelper nodeTblHlpr = new NodeTableHelper();
        int nNodeType;

        nNodeType = nodeTblHlpr.getNodeType(nNodeID);

        for (int nIdx = 0; nIdx < arrlistItems.size(); nIdx++) {
            String s = (String) arrlistItems.get(nIdx);

            // Force the INTSERVICEREF to be 18 digits
            s = "000000000000000000" + s;
            // Pads to exactly 18 characters. For example, "12345" becomes "000000000000012345". A
            // longer value keeps only its last 18 characters.
            s = s.substring(s.length() - 18, s.length());

            // Do not add entry to requested reprocess list if it is a V
            // Basic logic is as follows:
            // The next block will return true if the local node is the
            // holder of the IC record.  The IC record will be V only if
            // the IC located locally is V.  This condition would occur
            // if a second list was to be created for a revert operation
            // that was already created in whole.  In such case, the
            // list will be empty.
            if (!icTbl.selectByInternalServiceRef(s) ||
                    (icTbl.cStatus != 'V')) {
                // Keep the service reference; s may be replaced by the INPREF string
                String sSave = s;

                // For node types 1 and 2, the written line is the INPREF "USERNO;IREFKEY" string
                // instead of the padded service reference.
                if ((nNodeType == 2) || (nNodeType == 1)) {
                    s = getInpRefString(lUserNumber, s);

                    if (s == null) {
                        ICSLogger.error("(REVERT USER[" + lUserNumber +
                            "]) INPREF lookup for service reference " +
                            sSave + " failed to find matching record.");
                    }
                }

                // Mark the IC record as reversion in progress to avoid duplication
                icTbl.updateStatusForReversion(sSave);

                if (s != null) {
                    os.write((s + sEndOfLine).getBytes());
                }
            }
        }
    }

    /**
     * This method will generate all of the generate lists needed
     * to send to each node.
     *
     * @param    lUserNumber
     *				The user number.
     * @param    arrlistItems
     *				An ArrayList containing the list of interchnages to
     *	redirect to this node.
     * @param    bGetFileContent
     *				If true, the contents of all generated files will be
     *	returned; otherwise only names will be returned.
     */
    private ArrayList writeNodeLists(long lUserNumber,
        ArrayList arrlistItems, boolean bGetFileContent)
        throws IOException, Exception {
        ArrayList arrlistGeneratedFiles = new ArrayList();
        // File names take the form USER.URET-List.NODE.MMddHHmmss, for example
        // "42.URET-List.7.0315143005". A second run for the same user and node in the same second
        // opens the same file, and FileOutputStream overwrites it.
        SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
        String sTimeStamp = sdf.format(new Date());
        ICSServiceProperties serviceProps = new ICSServiceProperties();
        String sRevertedUsersDirectory = serviceProps.getProperty(
                "ReversionListLocation");

        HashMap hashmapSenderNodeAffinity = sortSenderNodeAffinity(lUserNumber,
                arrlistItems);

        // HashMap iteration order is unspecified, so the order of the returned files or contents
        // is not fixed.
        Set s = hashmapSenderNodeAffinity.keySet();
        Iterator iter = s.iterator();

        while (iter.hasNext()) {
            String sKey = (String) iter.next();
            ArrayList arrlist = (ArrayList) hashmapSenderNodeAffinity.get(sKey);
            File f = new File(sRevertedUsersDirectory,
                    "" + lUserNumber + ".URET-List." + sKey + "." + sTimeStamp);
            FileOutputStream fos = new FileOutputStream(f);

            generateBoilerplate(fos, sKey, lUserNumber);
            writeList(lUserNumber, fos, sKey, arrlist);
            fos.flush();
            fos.close();

            if (bGetFileContent) {
                int nBytesRead = 0;
                // The file is read back in 2000-byte chunks until end of file, so content of any
                // length is returned whole.
                byte[] barrData = new byte[2000];
                FileInputStream fis = new FileInputStream(f);
                ByteArrayOutputStream barros = new ByteArrayOutputStream();

                while ((nBytesRead = fis.read(barrData)) != -1) {
                    barros.write(barrData, 0, nBytesRead);
                }

                // The file is decoded with the platform default charset, the same one getBytes
                // used when writing it.
                arrlistGeneratedFiles.add(new String(barros.toByteArray()));

                fis.close();
                barros.close();
            }
            else {
                arrlistGeneratedFiles.add(f.getCanonicalPath());
            }
        }

        return arrlistGeneratedFiles;
    }

    /**
     * Groups the references by the node that sent each interchange. Keys are the node numbers as
     * decimal strings, and each value is the list of references, in input order, to be written for
     * that node. References with no IC record are logged and left out, so an empty input or
     * all-missing references yield an empty map and no files.
     */
    private HashMap sortSenderNodeAffinity(long lUserNumber,
        ArrayList arrlistItems) throws Exception {
        HashMap hm = new HashMap();

        for (int nIdx = 0; nIdx < arrlistItems.size(); nIdx++) {
            String sInternalServiceRef = (String) arrlistItems.get(nIdx);

            // This should never be an issue here, but just in case.
            int nSenderNode = getSenderNode(lUserNumber, sInternalServiceRef);

            if (nSenderNode != -1) {
                String sSenderNode = "" + nSenderNode;
                ArrayList arrlist = null;

                if (hm.containsKey(sSenderNode)) {
                    arrlist = (ArrayList) hm.get(sSenderNode);
                }
                else {
                    arrlist = new ArrayList();
                    hm.put(sSenderNode, arrlist);
                }

                arrlist.add(sInternalServiceRef);
            }
            else {
                ICSLogger.error("(REVERT USER[" + lUserNumber +
                    "]) URET TOOL: Could not find an IC record for service reference [" +
                    sInternalServiceRef + "]. This entry if being skipped.");
            }
        }

        return hm;
    }

    /**
     * Gets the sender node.
     *
     * @param long lUserNumber
     * @param String sInternalServiceRef
     *
     * @return the sender node, or -1 if no IC record was found
     *
     */
    private int getSenderNode(long lUserNumber, String sInternalServiceRef)
        throws Exception {
        String sSQLStatement = "SELECT S_NODEID, S_USERNO FROM IC WHERE INTSERVICEREF = ?";
        UsersTableHelper usersTblHlpr = new UsersTableHelper();
        ICSDBConnection icsDBConnection = null;
        Connection icsDBConn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
		String sIntSvcRef = null;
		long lSenderUserNumber = 0L;
        
        try {
            icsDBConnection = new ICSDBConnection();
            icsDBConn = icsDBConnection.getConnection();

            PreparedStatement ps = icsDBConn.prepareStatement(sSQLStatement);
            pstmt = TimedPreparedStatement.encapsulatePreparedStatement(ps,
                    sSQLStatement);

            // The listed references are held unpadded, so they are padded here the same way as in
            // writeList before the lookup.
            sIntSvcRef = "000000000000000000" + sInternalServiceRef;
            sIntSvcRef = sIntSvcRef.substring(sIntSvcRef.length() - 18,
                    sIntSvcRef.length());

            pstmt.setString(1, sIntSvcRef);

            rs = pstmt.executeQuery();

            // Only the first matching IC row is used.
            if (rs.next()) {
                int nResult = rs.getInt(1);

                if (!rs.wasNull()) {
                    return nResult;
                }
                else {
                    // This should never occur, but just in case ...
                    ICSLogger.warn("(REVERT USER[" + lUserNumber +
                        "]) WARNING: S_NODEID for IC record with INTSERVICEREF [" +
                        sInternalServiceRef + "was null. The system will now lookup " +
                        "the sender's node via the USERS.REDIRECTNODEID.");
                }

                // If the sender node is NULL, take the nodeID from the user
                lSenderUserNumber = rs.getLong(2);
            }
            else {
                return -1;
            }
        }
        catch (SQLException sqle) {
            ICSLogger.fatal("(REVERT USER[" + lUserNumber +
                "]) Failed to locate an interchange with INTSERVICEREF of [" +
                sIntSvcRef + "] in setSenderNode() method.", sqle);
            // The SQLException is rethrown as a plain Exception. In revertRedirectedUser it
            // therefore reaches the generic error branch, not the "user was not valid" branch.
            throw new Exception("(REVERT USER[" + lUserNumber +
                "]) Failed to locate an interchange with INTSERVICEREF of [" +
                sIntSvcRef + "] in setSenderNode() method.");
        }
        catch (Exception e) {
            ICSLogger.fatal("(REVERT USER[" + lUserNumber +
                "]) Failed to perform query to build reversion list in getSenderNode() method.",
                e);
            throw e;
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }

                if (pstmt != null) {
                    pstmt.close();
                }

                if ((icsDBConnection != null) && (icsDBConn != null)) {
                    icsDBConnection.freeConnection(icsDBConn);
                }
            }
            catch (Exception e) {
                ICSLogger.error("(REVERT USER[" + lUserNumber +
                    "]) Freeing database connection in getSenderNode() method.",
                    e);
            }
        }

        // This is reached only when an IC row exists but its S_NODEID is NULL, because every other
        // path has already returned or thrown. A NULL S_USERNO reads as 0 through getLong, so user
        // 0 is looked up.
        try {
            return usersTblHlpr.getUserNode(lSenderUserNumber);
        }
        catch (SQLException sqle) {
            ICSLogger.fatal("(REVERT USER[" + lUserNumber +
                "]) Failed to locate the node ID for user [" +
                lSenderUserNumber + "] in getSenderNode() method.", sqle);
            throw new Exception("(REVERT USER[" + lUserNumber +
                "]) Failed to locate the node ID for user [" +
                lSenderUserNumber + "] in getSenderNode() method.");
        }
    }

    /**
     * This method will generate the "USERNO;IREFKEY" string from INPREF
     * for inbound retries, or null if no record matches.
     *
     * @param long lUserNumber
     * @param sServiceRef
     */
    private String getInpRefString(long lUserNumber, String sServiceRef)
        throws Exception {
        String sSQLStatement = "SELECT USERNO, IREFKEY FROM INPREF WHERE SERVICEREF = ?";
        ICSDBConnection icsDBConnection = null;
        Connection icsDBConn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            icsDBConnection = new ICSDBConnection();
            icsDBConn = icsDBConnection.getConnection();

            PreparedStatement ps = icsDBConn.prepareStatement(sSQLStatement);
            pstmt = TimedPreparedStatement.encapsulatePreparedStatement(ps,
                    sSQLStatement);

            pstmt.setString(1, sServiceRef);

            rs = pstmt.executeQuery();

            if (rs.next()) {
                long lUserNum = rs.getLong(1);
                String sIRefKey = rs.getString(2);

                // For example, USERNO 42 and IREFKEY "K1" give "42;K1". When no row matches, the
                // method falls through and returns null. The service reference passed in is
                // already padded to 18 digits by writeList.
                return "" + lUserNum + ";" + sIRefKey;
            }
        }
        catch (Exception e) {
            ICSLogger.fatal("(REVERT USER[" + lUserNumber +
                "]) Failed to perform query to build reversion list in getInpRefString() method.",
                e);
            throw e;
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }

                if (pstmt != null) {
                    pstmt.close();
                }

                if ((icsDBConnection != null) && (icsDBConn != null)) {
                    icsDBConnection.freeConnection(icsDBConn);
                }
            }
            catch (Exception e) {
                ICSLogger.error("(REVERT USER[" + lUserNumber +
                    "]) Freeing database connection in getInpRefString() method.",
                    e);
            }
        }

        return null;
    }

    /**
     * This method will prune the arrlistItems object list of items that
     * should *NOT* be re-mailboxed.
     *
     * @param long lUserNumber
     * @param ArrayList arrlistItems
     */
    private void ensureLocalNodeReceipt(long lUserNumber,
        ArrayList arrlistItems) throws Exception {
        String sSQLStatement = "SELECT R_NODEID FROM IC WHERE INTSERVICEREF = ?";
        ICSDBConnection icsDBConnection = null;
        Connection icsDBConn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList arrlistToRemove = new ArrayList();

        try {
            ICSServiceProperties serviceProps = new ICSServiceProperties();
            // The property is narrowed to int before dividing, whereas aggregateLocalICEntries
            // divides the long value. Both give 12 for 12345678.
            int nThisNode = ((int) serviceProps.getLongProperty("Node")) / 1000000;

            icsDBConnection = new ICSDBConnection();
            icsDBConn = icsDBConnection.getConnection();

            PreparedStatement ps = icsDBConn.prepareStatement(sSQLStatement);
            pstmt = TimedPreparedStatement.encapsulatePreparedStatement(ps,
                    sSQLStatement);

            for (int nIdx = 0; nIdx < arrlistItems.size(); nIdx++) {
                String sIntSvcRef = (String) arrlistItems.get(nIdx);
                sIntSvcRef = "000000000000000000" + sIntSvcRef;
                sIntSvcRef = sIntSvcRef.substring(sIntSvcRef.length() - 18,
                        sIntSvcRef.length());

                pstmt.setString(1, sIntSvcRef);

                rs = pstmt.executeQuery();

                // it should only be one
                while (rs.next()) {
                    int nReceiverNode = rs.getInt(1);

                    // Only references whose IC record names another receiver node are pruned. A
                    // reference with no IC row returns no rows and stays in the list.
                    if (nReceiverNode != nThisNode) {
                        arrlistToRemove.add((String) arrlistItems.get(nIdx));
                    }
                }
            }

            for (int nIdx = 0; nIdx < arrlistToRemove.size(); nIdx++) {
                String sIntSvcRef = (String) arrlistToRemove.get(nIdx);
                // Removal is deferred to this second pass so the first loop's indices never shift.
                // indexOf matches the unpadded string as it was queued, and removes only the first
                // occurrence. A reference queued twice, for example because two result rows came
                // back for it, removes two list entries.
                int nIdxForDelete = arrlistItems.indexOf(sIntSvcRef);

                if (nIdxForDelete != -1) {
                    arrlistItems.remove(nIdxForDelete);
                }
                else {
                    ICSLogger.error("(REVERT USER[" + lUserNumber +
                        "]) failed to find index for intserviceref [" +
                        sIntSvcRef + "].");
                }
            }
        }
        catch (Exception e) {
            ICSLogger.fatal("(REVERT USER[" + lUserNumber +
                "]) Failed to perform query to refine reversion list in ensureLocalNodeReceipt() method.",
                e);
            throw e;
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }

                if (pstmt != null) {
                    pstmt.close();
                }

                if ((icsDBConnection != null) && (icsDBConn != null)) {
                    icsDBConnection.freeConnection(icsDBConn);
                }
            }
            catch (Exception e) {
                ICSLogger.error("(REVERT USER[" + lUserNumber +
                    "]) Freeing database connection in ensureLocalNodeReceipt() method.",
                    e);
            }
        }
    }
}
