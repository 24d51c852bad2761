/*
 * Decides whether a sender and receiver address may trade by querying the TP partnership table and
 * the ADDRREF address table over JDBC. setUp must run first: it obtains a connection and prepares
 * the statements. explicitLookup and groupLookup bind blank-filled address and qualifier values,
 * read the first matching active row, and copy payer settings, user number and separators onto the
 * caller's TradeAuthorization. Both lookups bind the partnership's AUTOFORWARD reference into the
 * shared autoforwardQuery before calling performAutoForwardQuery, which decides whether an
 * autoforward address is set. explorePartnership walks every active partnership one row per call
 * on its own connection, and tearDown closes the statements and frees both connections.
 */
package com.selravia.ics.tp;

import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.db.ICSDBConnection;
import com.selravia.ics.j2ee.db.TimedPreparedStatement;
import com.selravia.ics.j2ee.util.ICSLogger;

import edi2k.admin.eAddress;
import edi2k.admin.eTradingRel;
import edi2k.admin.ediexp.EdiExpAddress;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import javax.naming.NamingException;

/**
 * The PartnershipQuery class provides services for running SQL queries
 * against the TP table to determine if trading is authorized.<br>
 * The explicitLookup method will check if the lookup partnership
 * exists between two trading partners.<br>
 * The groupLookup method will check if the lookup partnership
 * exists between the groups of the two addresses.
 * @see ResultSet
 * @see Connection
 */
class PartnershipQuery {
    
    /**
     * Created by the first setUp and kept for later setUp calls; it hands out, and takes back,
     * both connections below.
     */
    private ICSDBConnection icsDB;
    /**
     * Held from setUp until tearDown; every statement except exploreQuery is prepared on it,
     * including the doc-type statements that performAutoForwardQuery prepares again on each call.
     */
    private Connection      connection;
    /**
     * A second connection, taken only by the first explorePartnership call so its long-lived
     * cursor does not share the lookup connection; it is freed when the cursor is exhausted or by
     * tearDown.
     */
    private Connection      exploreConnection;
    
    private PreparedStatement explicitQuery;
    private PreparedStatement autoforwardQuery;
    /**
     * Prepared afresh on each autoforward check; the field keeps the latest statement so the next
     * check or tearDown can close it.
     */
    private PreparedStatement autoforwardDocTypeQuery1;
    private PreparedStatement autoforwardDocTypeQuery2;
    private PreparedStatement exploreQuery;
    private PreparedStatement groupQuery;
    private PreparedStatement openQuery;

    /**
     * Cursor of the explore query, kept between explorePartnership calls; null means the next call
     * prepares and runs the query afresh.
     */
    private ResultSet testDataResultSet;
    
    /**
     * Instances come only from getInstance; a new instance holds no connection or statements until
     * setUp runs.
     */
    private PartnershipQuery() { }
    
    /**
     * Supplies a PartnershipQuery.
     */
    public static PartnershipQuery getInstance() {
        return new PartnershipQuery();
    }    /**
     * Initialize class state and prepares the statements.
     */    public void setUp() throws NamingException, SQLException { // getConnection throws
        // The connection source is built on the first setUp only. Failures from its constructor
        // and from getConnection are rethrown as SQLException carrying just the original message,
        // without the cause.
        if (icsDB == null) {
            try {
                icsDB = new ICSDBConnection();
            } catch (Exception e) {
                throw new SQLException(e.getMessage());
            }
        }
        try {
            connection = icsDB.getConnection();
        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        }
        // Matches a TP row whose sender and receiver references are the ADDRREF rows of the two
        // addresses themselves, limited to 'ANY' address structure, undeleted addresses and
        // TPSTATUS 'A'. Each statement is then replaced by a TimedPreparedStatement wrapper given
        // the same SQL text, so every later use goes through the wrapper.
        explicitQuery = connection.prepareStatement(
            "SELECT TP.SNDRADDRREF, TP.RCVRADDRREF, SNDRUSERNO, RCVRUSERNO, " +
            "       SNDCHARGES, RCVCHARGES, STORCHARGES, DIALCHARGES, AUTOFORWARD, " +
            "ELEMSEP, SUBELEMSEP " +
            "FROM TP, ADDRREF S, ADDRREF R " +
            "WHERE TP.SNDRADDRREF = S.ADDRREF " +
            "AND TP.RCVRADDRREF = R.ADDRREF " +
            "AND S.ADDRESS = ? " +
            "AND S.QUALIFIER= ? " +
            "AND S.ADDRSTRU='ANY' " +
            "AND S.DELETED IS NULL " +
            "AND R.ADDRESS = ? " +
            "AND R.QUALIFIER= ? " +
            "AND R.ADDRSTRU='ANY' " +
            "AND R.DELETED IS NULL " +
            "AND TPSTATUS = 'A' " 
        );    explicitQuery = TimedPreparedStatement.encapsulatePreparedStatement (
                explicitQuery, 
        "SELECT TP.SNDRADDRREF, TP.RCVRADDRREF, SNDRUSERNO, RCVRUSERNO, " +
        "       SNDCHARGES, RCVCHARGES, STORCHARGES, DIALCHARGES, AUTOFORWARD, " +
        "ELEMSEP, SUBELEMSEP " +
        "FROM TP, ADDRREF S, ADDRREF R " +
        "WHERE TP.SNDRADDRREF = S.ADDRREF " +
        "AND TP.RCVRADDRREF = R.ADDRREF " +
        "AND S.ADDRESS = ? " +
        "AND S.QUALIFIER= ? " +
        "AND S.ADDRSTRU='ANY' " +
        "AND S.DELETED IS NULL " +
        "AND R.ADDRESS = ? " +
        "AND R.QUALIFIER= ? " +
        "AND R.ADDRSTRU='ANY' " +
        "AND R.DELETED IS NULL " +
        "AND TPSTATUS = 'A' "
    );
        // Resolves one ADDRREF key to its address and qualifier; the lookups bind its parameter
        // and performAutoForwardQuery executes it, so the two must keep that order.
        autoforwardQuery = connection.prepareStatement(
            "SELECT ADDRESS, QUALIFIER FROM ADDRREF WHERE ADDRREF.ADDRREF = ?"
        );    autoforwardQuery = TimedPreparedStatement.encapsulatePreparedStatement (
                autoforwardQuery, 
             "SELECT ADDRESS, QUALIFIER FROM ADDRREF WHERE ADDRREF.ADDRREF = ?"
    );
    
        // Same columns and filters as the explicit query, but the TP references are joined to each
        // address's GROUPREF. A row therefore matches when a partnership exists between the groups
        // of the sender and the receiver, and SNDRADDRREF and RCVRADDRREF in the result are group
        // references.
        groupQuery = connection.prepareStatement(
            "SELECT TP.SNDRADDRREF, TP.RCVRADDRREF, SNDRUSERNO, RCVRUSERNO, " +
            "       SNDCHARGES, RCVCHARGES, STORCHARGES, DIALCHARGES, AUTOFORWARD, " +
            "ELEMSEP, SUBELEMSEP " +
            "FROM TP, ADDRREF S, ADDRREF R " +
            "WHERE TP.SNDRADDRREF = S.GROUPREF " +
            "AND TP.RCVRADDRREF = R.GROUPREF " +
            "AND S.ADDRESS = ? " +
            "AND S.QUALIFIER= ? " +
            "AND S.ADDRSTRU='ANY' " +
            "AND S.DELETED IS NULL " +
            "AND R.ADDRESS = ? " +
            "AND R.QUALIFIER= ? " +
            "AND R.ADDRSTRU='ANY' " +
            "AND R.DELETED IS NULL " +
            "AND TPSTATUS = 'A' " 
        );    groupQuery = TimedPreparedStatement.encapsulatePreparedStatement (
                groupQuery, 
        "SELECT TP.SNDRADDRREF, TP.RCVRADDRREF, SNDRUSERNO, RCVRUSERNO, " +
        "       SNDCHARGES, RCVCHARGES, STORCHARGES, DIALCHARGES, AUTOFORWARD, " +
        "ELEMSEP, SUBELEMSEP " +
        "FROM TP, ADDRREF S, ADDRREF R " +
        "WHERE TP.SNDRADDRREF = S.GROUPREF " +
        "AND TP.RCVRADDRREF = R.GROUPREF " +
        "AND S.ADDRESS = ? " +
        "AND S.QUALIFIER= ? " +
        "AND S.ADDRSTRU='ANY' " +
        "AND S.DELETED IS NULL " +
        "AND R.ADDRESS = ? " +
        "AND R.QUALIFIER= ? " +
        "AND R.ADDRSTRU='ANY' " +
        "AND R.DELETED IS NULL " +
        "AND TPSTATUS = 'A' " 
    );
        openQuery = connection.prepareStatement(
            "SELECT * FROM TP"
        );            openQuery = TimedPreparedStatement.encapsulatePreparedStatement (
                openQuery, 
             "SELECT * FROM TP"
    );
    }
    
    /**
     * Clears class state: closes the statements and frees the connection.
     */
    public void tearDown() {
        // Each close sits in its own try, so a failure on one statement does not keep the rest, or
        // the connections, from being released.
        try {
            if (explicitQuery != null)
                explicitQuery.close();
        } catch (Exception e) { }
        try {
            if (autoforwardQuery != null)
                autoforwardQuery.close();
        } catch (Exception e) { }
        try {
            if (autoforwardDocTypeQuery1 != null)
                autoforwardDocTypeQuery1.close();
        } catch (Exception e) { }
        try {
            if (autoforwardDocTypeQuery2 != null)
                autoforwardDocTypeQuery2.close();
        } catch (Exception e) { }
        try {
            if (groupQuery != null)
                groupQuery.close();
        } catch (Exception e) { }
        try {
            if (openQuery != null)
                openQuery.close();
        } catch (Exception e) { }
        try {
            if (exploreQuery != null)
                exploreQuery.close();
        } catch (Exception e) { }
        // Dropping the cursor reference makes the next explorePartnership call start a new query;
        // the result set itself is not closed here.
        testDataResultSet = null;
        // Both connections go back to icsDB and their fields are nulled, so a second tearDown
        // skips them; setUp must run again before any further lookup.
        if (exploreConnection != null) {
            try {
                icsDB.freeConnection(exploreConnection);
            } catch (Exception e) { }
            exploreConnection = null;
        }
        if (connection !=null){
          try {
              icsDB.freeConnection(connection);
              
          } catch (Exception e) { }
           connection = null;

       }
    }
    
    /**
     * Look for an exact match - use full addresses in query.
     * Sets the autoforward address on the authorization when autoforwarding
     * applies. Results are cached in GPCache.
     * @return true if successful, returns false if there is no match (a match
     *              includes the possibility that autoforward applies).
     */
    public boolean explicitLookup (
        TradeAuthorization authorization, 
        String envelopeType, 
        String documentType
    )
        throws SQLException
    {
        boolean autoforwardingApplies = false;
        // Type 1 is set before anything else, so if the query throws, the authorization is left at
        // 1 rather than at a type from an earlier lookup.
        authorization.setAuthorizationType (1);
        eTradingRel partnership = authorization.getPartnership();
        eAddress sa = partnership.getAddress();
        eAddress ra = partnership.getPartner();
        //Query HashMap cache 
        String[] sarrKeys = {sa.getAddress(),sa.getQualifier(),ra.getAddress(),
        ra.getQualifier(),envelopeType,documentType,
        "ParnershipQuery.explicitLookup"};
        // The cache key combines both addresses and qualifiers, the envelope type, the document
        // type and a fixed method label, in that order. A non-null map from GPCache counts as a
        // hit and holds, under buildHashKey of the same array, the authorization stored by an
        // earlier miss.
        HashMap hashMap = GPCache.get(sarrKeys);
        if (hashMap != null ){
            String sKey = GPCache.buildHashKey(sarrKeys);
            TradeAuthorization ta = (TradeAuthorization)hashMap.get(sKey);
            // A hit runs no SQL: the autoforward address, type, separators, user number and four
            // payer settings are copied from the cached authorization onto the caller's objects.
            authorization.setAutoForwardAddress (ta.getAutoForwardAddress());          
            authorization.setAuthorizationType (ta.getAuthorizationType());
            authorization.setElementSeparator (ta.getElementSeparator());
            authorization.setSubelementSeparator(ta.getSubelementSeparator());
            eTradingRel cachedPartnership = ta.getPartnership();
            partnership.setUserNo(cachedPartnership.getUserNo());
            partnership.setWhoPaysSend(cachedPartnership.whoPaysSend());
            partnership.setWhoPaysReceive(cachedPartnership.whoPaysReceive());
            partnership.setWhoPaysMStore(cachedPartnership.whoPaysMStore());
            partnership.setWhoPaysDialout(cachedPartnership.whoPaysDialout());
            // Only a cached explicit match (type 2) reports true. A cached miss has type 1, so the
            // same pair keeps returning false without re-querying for as long as its entry stays
            // in GPCache.
            return (ta.getAuthorizationType()==2);
        }
        else {
        // Addresses are blank-filled to 35 characters and qualifiers to 4; for example, qualifier
        // "ZZ" is bound as "ZZ" plus two spaces. Envelope and document type take no part in this
        // query, only in the cache key and the autoforward check.
        explicitQuery.setString(1, pad(sa.getAddress(),35) );
        explicitQuery.setString(2, pad(sa.getQualifier(),4) );
        explicitQuery.setString(3, pad(ra.getAddress(),35) );
        explicitQuery.setString(4, pad(ra.getQualifier(),4) );
        
        ResultSet rs = explicitQuery.executeQuery();
        boolean returnValue;
        // Only the first row is read, even if several partnerships match.
        if (rs.next()) {
            partnership.setUserNo (rs.getLong(3));
            // Charge flags in columns 5 to 8 are send, receive, store and dial; exactly "Y" makes
            // the sender pay, and any other value makes the receiver pay.
            if (rs.getString (5).equals("Y"))
                partnership.setWhoPaysSend (eTradingRel.SENDER);
            else
                partnership.setWhoPaysSend (eTradingRel.RECEIVER);
            if (rs.getString (6).equals("Y"))
                partnership.setWhoPaysReceive (eTradingRel.SENDER);
            else
                partnership.setWhoPaysReceive (eTradingRel.RECEIVER);                
            if (rs.getString (7).equals("Y"))
                partnership.setWhoPaysMStore (eTradingRel.SENDER);
            else
                partnership.setWhoPaysMStore (eTradingRel.RECEIVER);
            if (rs.getString (8).equals("Y"))
                partnership.setWhoPaysDialout (eTradingRel.SENDER);
            else
                partnership.setWhoPaysDialout (eTradingRel.RECEIVER);
            // Only the first byte of each separator column is used; a null or empty column yields
            // byte 0.
            byte[] bytearrElemSep = rs.getBytes ("ELEMSEP");
            authorization.setElementSeparator (bytearrElemSep!=null&&bytearrElemSep.length>0 ? bytearrElemSep[0] : (byte)0);
            byte[] bytearrSubElemSep = rs.getBytes ("SUBELEMSEP");
            authorization.setSubelementSeparator (bytearrSubElemSep!=null&&bytearrSubElemSep.length>0 ? bytearrSubElemSep[0] : (byte)0);
            // Column 9 is AUTOFORWARD. getLong turns SQL NULL into 0, and wasNull on the next line
            // reports on this last read, so it decides whether an autoforward check runs. Any
            // getter placed between the two lines would change what wasNull reports.
            autoforwardQuery.setLong (1, rs.getLong (9));
            if (!rs.wasNull()) {
                // Columns 1 and 2 are the partnership's sender and receiver references, which
                // select the AUTOFWDDOCTYPE rows for this pair.
                performAutoForwardQuery(authorization, rs.getLong (1), rs.getLong (2), envelopeType, documentType);
            }
            // Type 2 marks an explicit match; groupLookup uses 3 for a group match, and every miss
            // uses 1.
            authorization.setAuthorizationType (2);
            returnValue = true;
            
        }
        else {
            returnValue = false;
            authorization.setAuthorizationType (1);
        }
        // Matches and misses are both cached, under the key computed from the same sarrKeys array
        // used for the lookup.
        hashMap = new HashMap();
        String sKey = GPCache.buildHashKey(sarrKeys);  
        // The authorization object itself is cached, not a copy of its fields. A later cache hit
        // copies the user number, separators, autoforward address, type and payer settings back
        // from it.
        hashMap.put(sKey,authorization);
        GPCache.put(sarrKeys, hashMap);
        rs.close();
        return returnValue;
        }
    }    /**
     * Look for an match based on group.
     * @return true if successful, returns false if there is no match (a match
     *              includes the possibility that autoforward applies).
     */
     public boolean groupLookup (TradeAuthorization authorization, String envelopeType, String documentType)
        throws SQLException 
    {
        // Unlike explicitLookup, this path has no cache and does not reset the authorization type
        // before querying, so a thrown SQLException leaves whatever type the authorization already
        // had.
        eTradingRel partnership = authorization.getPartnership();
        eAddress sa = partnership.getAddress();
        eAddress ra = partnership.getPartner();

        // Bound with the same padding and parameter order as the explicit query: sender address,
        // sender qualifier, receiver address, receiver qualifier.
        groupQuery.setString(1, pad(sa.getAddress(),35) );
        groupQuery.setString(2, pad(sa.getQualifier(),4) );
        groupQuery.setString(3, pad(ra.getAddress(),35) );
        groupQuery.setString(4, pad(ra.getQualifier(),4) );

        ResultSet rs = groupQuery.executeQuery();
        boolean returnValue;
        if (rs.next()) {
            partnership.setUserNo (rs.getLong(3));
            if (rs.getString (5).equals("Y"))
                partnership.setWhoPaysSend (eTradingRel.SENDER);
            else
                partnership.setWhoPaysSend (eTradingRel.RECEIVER);
            if (rs.getString (6).equals("Y"))
                partnership.setWhoPaysReceive (eTradingRel.SENDER);
            else
                partnership.setWhoPaysReceive (eTradingRel.RECEIVER);                
            if (rs.getString (7).equals("Y"))
                partnership.setWhoPaysMStore (eTradingRel.SENDER);
            else
                partnership.setWhoPaysMStore (eTradingRel.RECEIVER);
            if (rs.getString (8).equals("Y"))
                partnership.setWhoPaysDialout (eTradingRel.SENDER);
            else
                partnership.setWhoPaysDialout (eTradingRel.RECEIVER);
            byte[] bytearrElemSep = rs.getBytes ("ELEMSEP");
            authorization.setElementSeparator (bytearrElemSep!=null&&bytearrElemSep.length>0 ? bytearrElemSep[0] : (byte)0);
            byte[] bytearrSubElemSep = rs.getBytes ("SUBELEMSEP");
            authorization.setSubelementSeparator (bytearrSubElemSep!=null&&bytearrSubElemSep.length>0 ? bytearrSubElemSep[0] : (byte)0);
            
            autoforwardQuery.setLong (1, rs.getLong (9));
            if (!rs.wasNull()) {
                // The references passed here come from the group TP row, so the AUTOFWDDOCTYPE
                // rows checked are those recorded for the group pair.
                performAutoForwardQuery(authorization, rs.getLong (1), rs.getLong (2), envelopeType, documentType);
            }
            // Type 3 distinguishes a group match from an explicit match (2); callers get true in
            // both cases.
            authorization.setAuthorizationType (3);
            returnValue =  true;
        }
        else {
            returnValue = false;
            authorization.setAuthorizationType (1);
        }
        rs.close();
        return returnValue;
    }

    /**
     * Open partnerships are not looked up; the authorization is marked as
     * invalid and no match is reported.
     * @return always false
     */
    public boolean openLookup (TradeAuthorization authorization)
        throws SQLException 
    {

        authorization.setAuthorizationType (1);
        return(false);
        
    }


    /**
     * Retrieves the next partnership from the TP table and places it in the
     * TradeAuthorization object. The partnership query is run on the first call
     * and its result set is kept for the following calls.
     * @return true if a partnership was found, false once all are consumed
     */
    public boolean explorePartnership (TradeAuthorization authorization)
        throws SQLException
    {
        ICSLogger.debug("PartnershipQuery.exporePartnership entered");
        ResultSet rs;
        // The first call, or the first call after tearDown, opens exploreConnection and runs the
        // query; later calls advance the same cursor by one row each.
        if (testDataResultSet == null) {
            ICSLogger.debug("PartnershipQuery.explorePartnership attemping to query partnerships");
            try {
                exploreConnection = icsDB.getConnection();
            } catch (Exception e) {
                throw new SQLException(e.getMessage());
            }
            
            // Takes no parameters and lists every active partnership between undeleted
            // 'ANY'-structure addresses, joined on ADDRREF as in the explicit query.
            exploreQuery = exploreConnection.prepareStatement(
            "SELECT S.ADDRESS, S.QUALIFIER, R.ADDRESS, R.QUALIFIER, TP.AUTOFORWARD, TP.ELEMSEP, TP.SUBELEMSEP " +
            "FROM TP, ADDRREF S, ADDRREF R " +
            "WHERE TP.SNDRADDRREF = S.ADDRREF " +
            "AND TP.RCVRADDRREF = R.ADDRREF " +
            "AND S.ADDRSTRU='ANY' " +
            "AND R.ADDRSTRU='ANY' " +
            "AND S.DELETED IS NULL " +
            "AND R.DELETED IS NULL " +
            "AND TPSTATUS = 'A' "
            );
            
    exploreQuery = TimedPreparedStatement.encapsulatePreparedStatement (
        exploreQuery, "SELECT S.ADDRESS, S.QUALIFIER, R.ADDRESS, R.QUALIFIER, TP.AUTOFORWARD, TP.ELEMSEP, TP.SUBELEMSEP " +
        "FROM TP, ADDRREF S, ADDRREF R " +
        "WHERE TP.SNDRADDRREF = S.ADDRREF " +
        "AND TP.RCVRADDRREF = R.ADDRREF " +
        "AND S.ADDRSTRU='ANY' " +
        "AND R.ADDRSTRU='ANY' " +
        "AND S.DELETED IS NULL " +
        "AND R.DELETED IS NULL " +
        "AND TPSTATUS = 'A' "
    );

    
            rs = testDataResultSet = exploreQuery.executeQuery();
        }
        else
            rs = testDataResultSet;
        ICSLogger.debug("PartnershipQuery.explorePartnership attemping ResultSet.next()");
        boolean returnValue;
        if (rs.next()) {
            String si = rs.getString(1);
            String sq = rs.getString (2);
            String ri = rs.getString (3);
            String rq = rs.getString(4);
            // The type is reset to 1 and only the two addresses, their qualifiers and the
            // separators are filled; user number, payer settings and autoforward address keep
            // whatever values they had.
            authorization.setAuthorizationType (1);    //init
            eTradingRel partnership = authorization.getPartnership();               //populate operatively significant parts
            eAddress sa = partnership.getAddress();
            sa.setAddress(si);
            sa.setQualifier(sq);
            eAddress ra = partnership.getPartner();
            ra.setAddress(ri);
            ra.setQualifier(rq);
            byte[] bytearrElemSep = rs.getBytes ("ELEMSEP");
            authorization.setElementSeparator (bytearrElemSep!=null&&bytearrElemSep.length>0 ? bytearrElemSep[0] : (byte)0);
            byte[] bytearrSubElemSep = rs.getBytes ("SUBELEMSEP");
            authorization.setSubelementSeparator (bytearrSubElemSep!=null&&bytearrSubElemSep.length>0 ? bytearrSubElemSep[0] : (byte)0);
            returnValue = true;
        }
        else {
            // When the rows run out, the cursor is closed and exploreConnection is returned and
            // nulled, so tearDown will not free it a second time.
            returnValue = false;
            try {
                rs.close();
                icsDB.freeConnection(exploreConnection);
                ICSLogger.debug("exploreConnection freed");
            } catch(Exception e) { } 
                exploreConnection = null;
        }
        ICSLogger.debug("PartnershipQuery.explorePartnership ResultSet.next() returned " + (returnValue?"true":"false"));
        return returnValue;
    }
    
    /**
     * Blank-fills source on the right to length characters by cutting the needed count of spaces
     * from a literal; a source already that long, or longer, is returned unchanged. Example:
     * pad("ABC", 4) has a deficit of 1 and yields "ABC ". The deficit must not exceed the
     * literal's length; callers here pass lengths 35, 4 and 3. A null source fails at
     * source.length().
     */
    public static String pad (String source, int length) {
        int deficit = length - source.length();
        if (deficit > 0) return new StringBuffer (source).append ("                                   ".substring (0, deficit)).toString();
        return source;
    }

    protected void performAutoForwardQuery(TradeAuthorization authorization, 
        long lSndrAddrRef, long lRcvrAddrRef, String sEnvelopeType, String sDocType) 
    throws SQLException {

        boolean autoforwardingApplies = false;
        String sAutoForwardDocTypeQuery1 = "SELECT COUNT(*) FROM AUTOFWDDOCTYPE WHERE SNDRADDRREF = ? AND RCVRADDRREF = ?";
        String sAutoForwardDocTypeQuery2 = "SELECT AUTOFORWARD FROM AUTOFWDDOCTYPE WHERE SNDRADDRREF = ? " +
            "AND RCVRADDRREF = ? AND ENVTYPE = ? AND DOCTYPE = ?";
        // Relies on the caller having bound the AUTOFORWARD reference into autoforwardQuery; the
        // first row gives the address and qualifier that documents are forwarded to.
        ResultSet rsAf = autoforwardQuery.executeQuery();
        if (rsAf.next()) {
            eAddress af = new EdiExpAddress();
            af.setAddress(rsAf.getString (1));
            af.setQualifier(rsAf.getString (2));
            // query for AutoFwdDocType rows
            if (autoforwardDocTypeQuery1 != null)
                autoforwardDocTypeQuery1.close();
            // The doc-type statements are closed and prepared again on every call, with the new
            // ones kept in fields, so at most one of each is open at a time and tearDown closes
            // the last.
            autoforwardDocTypeQuery1 = connection.prepareStatement(sAutoForwardDocTypeQuery1);
            autoforwardDocTypeQuery1  = TimedPreparedStatement.encapsulatePreparedStatement (
                autoforwardDocTypeQuery1,sAutoForwardDocTypeQuery1);
            autoforwardDocTypeQuery1.setLong (1, lSndrAddrRef);
            autoforwardDocTypeQuery1.setLong (2, lRcvrAddrRef);
            ResultSet rsAf1 = autoforwardDocTypeQuery1.executeQuery();
            // check count
            if (rsAf1.next()) {
                // Example: if the pair has two AUTOFWDDOCTYPE rows, autoforwarding applies only
                // when one of them matches both the padded envelope type and the document type;
                // with zero rows it applies to every document.
                if (rsAf1.getInt(1) > 0) {
                    // rows exist so no match for envtype and doctype means no autoforward
                    if (autoforwardDocTypeQuery2 != null)
                        autoforwardDocTypeQuery2.close();
                    autoforwardDocTypeQuery2 = connection.prepareStatement(sAutoForwardDocTypeQuery2);
                    autoforwardDocTypeQuery2  = TimedPreparedStatement.encapsulatePreparedStatement (
                        autoforwardDocTypeQuery2, sAutoForwardDocTypeQuery2);
                    autoforwardDocTypeQuery2.setLong (1,lSndrAddrRef);
                    autoforwardDocTypeQuery2.setLong (2, lRcvrAddrRef);
                    // The envelope type is blank-filled to 3 characters; the document type is
                    // bound as given.
                    autoforwardDocTypeQuery2.setString(3, pad(sEnvelopeType,3));
                    autoforwardDocTypeQuery2.setString(4, sDocType);
                    ResultSet rsAf2 = autoforwardDocTypeQuery2.executeQuery();
                    if (rsAf2.next()) {
                        // read autoforwarding 
                        autoforwardingApplies = true;
                    }
                    rsAf2.close();
                } else {
                    // no rows so there are no restrictions on what is
                    // autoforwarded
                    autoforwardingApplies = true;    // no restrictions - autoforward all docs
                }
                rsAf1.close();
            } else {
                ICSLogger.error("Unexpected empty result set trying to count rows");
            }
            // When autoforwarding does not apply, the authorization's autoforward address is not
            // cleared, so it keeps any value set earlier.
            if (autoforwardingApplies) {
                authorization.setAutoForwardAddress (af);
            }
        } else {
            // If the AUTOFORWARD reference matches no ADDRREF row, an error is logged and no
            // address is set.
            ICSLogger.error("autforward query unexpectedly failed");
        }
        rsAf.close();
    }
}
