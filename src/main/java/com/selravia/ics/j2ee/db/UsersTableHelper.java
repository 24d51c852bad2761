package com.selravia.ics.j2ee.db;

import com.selravia.ics.exceptions.InvalidUserNumberException;
import com.selravia.ics.exceptions.UserAuthenticationException;
import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;

import edi2k.util.EETimeZones;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Reads columns of one USERS row. Results are kept in two places: the public fields hold the last
 * row fetched by select(), and each getter also stores its own value in GPCache under the user
 * number and a method tag. Every successful select() overwrites all public fields.
 */
public class UsersTableHelper {

    /**
     * Default constructor. Creates an ICSDBConnection object from the default
     * property values.
     * 
     * @see com.selravia.ics.j2ee.db.ICSDBConnection
     * @throws SQLException
     *             If default property values are not defined
     */
    public UsersTableHelper() throws SQLException {
        try {
            dbCon = new ICSDBConnection();
        } catch (Exception e) {
            // Only the message is kept; the original exception's type and cause are not carried
            // into the SQLException.
            throw new SQLException(e.getMessage());
        }
    }

    /**
     * Constructs the object using the specified object of type ICSDBConnection.
     * This constructor is useful if you plan to use associated database
     * connection later for other database helper functions.
     * 
     * @param dbCon
     *            Object of type ICSDBConnection used to establish the JDBC
     *            connection
     * @throws SQLException
     * @see com.selravia.ics.j2ee.db.ICSDBConnection
     */
    public UsersTableHelper(ICSDBConnection dbCon) throws SQLException {
        this.dbCon = dbCon;
    }

    /**
     * Returns the internal user number specific to the specified user.
     * 
     * @param sUserNumber
     * @return the internal user number.
     * @throws SQLException
     *             A database access error occurs.
     * @throws UserAuthenticationException
     *             Thrown if the user number cannot be found.
     * @throws Exception
     *             If the internal user number cannot be parsed.
     * @see com.selravia.ics.j2ee.db.UsersTableHelper
     */
    public long getInternalUserNumber(String sUserNumber) throws SQLException, Exception,
            UserAuthenticationException {
        try {
            // The specific catch comes first, so a missing user surfaces as an authentication
            // failure without an error log. Anything else is logged and rethrown unchanged.
            return CatalogTableHelper.getInternalUserNumber(sUserNumber);
        } catch (InvalidUserNumberException iune) {
            throw (new UserAuthenticationException(sUserNumber
                    + " had no matching USERS record in the database."));
        } catch (Exception e) {
            ICSLogger.error("Failed to get the internal user number from USERS table for user ["
                    + sUserNumber + "], failed with Exception.", e);
            throw e;
        }
    }

    /**
     * Returns the service type for the specified user.
     * 
     * @param lUserNumber
     *            the internal user number
     * @return the service type for the given user.
     * @throws SQLException
     *             A database access error occurs.
     * @throws Exception
     *             Internal processing error occurs.
     * @see com.selravia.ics.j2ee.db.UsersTableHelper
     */
    public String getUserServiceType(long lUserNumber) throws SQLException, Exception {
        String[] sarrKeys = getSarrKeys(lUserNumber,"UsersTableHelper.getUserServiceType");
        String oString = (String) getValueFromGPCache(sarrKeys);
        if(oString!=null){
        	return oString;
        }
        if (select(lUserNumber)) {
            // A null SERVICETYPE is cached as null and therefore read from the database again on
            // the next call.
            putValueInGPCache(sarrKeys,sServiceType);
            return sServiceType;
        }
        return null;
    }

    /**
     * Returns the mail box event queue for the specified user.
     * 
     * @param lUserNo
     *            the internal user number
     * @return the mail box event queue
     * @throws SQLException
     *             A database access error occurs.
     * @throws Exception
     *             Internal processing error occurs.
     * @see com.selravia.ics.j2ee.db.UsersTableHelper
     */
    public String getMailboxEventQueue(long lUserNo) throws SQLException, Exception {
        String[] sarrKeys = getSarrKeys(lUserNo,"UsersTableHelper.getMailboxEventQueue");
        String oString = (String) getValueFromGPCache(sarrKeys);
        if(oString!=null){
        	return oString;
        }
        if (select(lUserNo)) {
            putValueInGPCache(sarrKeys,sMBXEventQueue);
            return sMBXEventQueue;
        } else {
            ICSLogger.warn("Failed to get the MBXEVENTQUEUE from USERS table for user [" + lUserNo
                    + "]. This could indicate the user record has recently been marked as deleted.");
            return null;
        }
    }

    /**
     * Returns true if the specified user is locally defined with a remote
     * otxService defined.
     * 
     * @param lUserNo
     *            the internal user number
     * @return true if the specified local user has a remote &lt;otxService&gt;
     * @throws SQLException
     *             A database access error occurs.
     * @throws Exception
     *             Internal processing error occurs.
     * @see com.selravia.ics.j2ee.db.UsersTableHelper
     */
    public boolean isLocalUserWithRemoteService(long lUserNo) throws SQLException, Exception {
        NodeTableHelper nodeTbl = null;
        boolean bRetVal = false;
        int nNode = getUserNode(lUserNo);
        nodeTbl = new NodeTableHelper();
        // The node check runs before the cache lookup, so getUserNode is consulted on every call.
        // A non-local user returns false without caching.
        if(!nodeTbl.isLocalNode(nNode)){
        	return false;
        }
        String[] sarrKeys = getSarrKeys(lUserNo,"UsersTableHelper.isLocalUserWithRemoteService");
        Boolean oBool = (Boolean) getValueFromGPCache(sarrKeys);
        if(oBool!=null){
        	return oBool.booleanValue();
        }
        if (select(lUserNo)) {
            // a non-empty OTXQUEUE means a remote service is defined
            if (sOTXQueue != null && sOTXQueue.length() != 0)
                bRetVal = true;
            else
                bRetVal = false;
            putValueInGPCache(sarrKeys,new Boolean(bRetVal));
            return bRetVal;
        }
        return bRetVal;
    }
    
    
    /**
     * Returns the remote service defined for the user. If the user belongs to a
     * non-local node, the remote service is built from the node number.
     * 
     * @param lUserNo
     *            the internal user number
     * @return the routing of the user to be returned.
     * @throws SQLException
     *             A database access error occurs.
     * @throws Exception
     *             Internal processing error occurs.
     * @see com.selravia.ics.j2ee.db.UsersTableHelper
     */
    public String getRemoteService(long lUserNo) throws SQLException, Exception {
    	String[] sarrKeys = getSarrKeys(lUserNo,"UsersTableHelper.UserRemoteService");
        String remoteService = (String) getValueFromGPCache(sarrKeys);
        if (remoteService == null) {
        	int nNode = getUserNode(lUserNo);
        	NodeTableHelper nodeTbl = new NodeTableHelper();
        	if(!nodeTbl.isLocalNode(nNode)){
        		// A non-local node gives the prefix plus a node number padded to three digits,
        		// e.g. node 7 gives "EDIEXP007" and node 123 gives "EDIEXP123". No USERS row is
        		// read for these users.
        		remoteService = S_REMOTESERVICE_PREFIX + padZero(nNode);
        	}else if(this.select(lUserNo)){
        		// The value is trimmed here, so a whitespace-only OTXQUEUE counts as no service.
        		// Unlike the BillApplId and Tradanet getters, the empty value is returned as "",
        		// not as null.
        		if(this.sOTXQueue!=null && this.sOTXQueue.trim().length()!=0){
        			remoteService = this.sOTXQueue;
        		}else{
        			remoteService = S_EMPTYREMOTESERVICE;
        		}
        	}
        	// When the node is local and no row exists, null is cached, which reads back as a
        	// miss, so the lookup repeats on every call.
        	this.putValueInGPCache(sarrKeys, remoteService);
        }
        return remoteService;
    }

    /**
     * Returns the mail box retention for the specified user.
     * 
     * @param lUserNumber
     *            the internal user number.
     * @return the mail box retention.
     * @throws SQLException
     *             A database access error occurs.
     * @throws Exception
     *             Internal processing error occurs.
     * @see com.selravia.ics.j2ee.db.UsersTableHelper
     */
    public int getMailboxRetention(long lUserNumber) throws SQLException, Exception {
        String[] sarrKeys = getSarrKeys(lUserNumber,"UsersTableHelper.getMailboxRetention");
        Integer oInt = (Integer) getValueFromGPCache(sarrKeys);
        if(oInt!=null){
        	return oInt.intValue();
        }
        if (select(lUserNumber)) {
            putValueInGPCache(sarrKeys,new Integer(nMailboxRetention));
            return nMailboxRetention;
        } else {
            // A missing user yields 0 and is not cached.
            return 0;
        }
    }

    /**
     * Create a TimeZone object from the BILLINGTZ and BILLINGDAYSAVING fields.
     * Uses the value determined for the specified user number.
     * 
     * @param lUserNumber
     *            - the internal user number
     * @return a TimeZone object from the values in the database
     * @throws SQLException
     * @throws Exception
     * @see com.selravia.ics.j2ee.db.UsersTableHelper
     */
    public TimeZone getBillingTimeZone(long lUserNumber) throws SQLException, Exception {
        String[] sarrKeys = getSarrKeys(lUserNumber,"UsersTableHelper.getBillingTimeZone");
	    TimeZone tz = (TimeZone) getValueFromGPCache(sarrKeys);
        if (tz != null)
            return tz;
        if (select(lUserNumber)) {
		    // When the zone cannot be resolved, GMT is used so a user with a row always gets a
		    // non-null zone. Only a missing row returns null, and that is not cached.
		    tz = EETimeZones.getTimeZone(sBillingTimeZone, bBillingDaySaving);
		    if (tz == null)
		    	tz = TimeZone.getTimeZone("GMT");
            putValueInGPCache(sarrKeys,tz);
			return tz;
        }
        return null;
	}

    /**
     * Determine if the specified user is active by checking the DELETED column.
     * 
     * @param lUserNumber
     *            the internal user number
     * @return true if the DELETED column is null, false otherwise
     * @throws SQLException
     *             A database access error occurs.
     * @throws Exception
     *             Internal processing error occurs.
     * @see com.selravia.ics.j2ee.db.UsersTableHelper
     */
    public boolean isUserActive(long lUserNumber) throws SQLException, Exception {
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean bRetVal = false;

        try {
            String[] sarrKeys = getSarrKeys(lUserNumber,"UsersTableHelper.isUserActive");
            Boolean oBool = (Boolean) getValueFromGPCache(sarrKeys);
            if(oBool!=null){
            	return oBool.booleanValue();
            }

            // create a database connection if necessary
            connection = dbCon.getConnection();

            // This uses its own query rather than select(), so it does not depend on or update the
            // instance's cached row.
            pstmt = connection.prepareStatement(C_SELECT_ACTIVE);
            pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt,
                    C_SELECT_ACTIVE);
            pstmt.setLong(1, lUserNumber);
            rs = pstmt.executeQuery();

            if (rs.next()) {
                // The value is read only so that wasNull() can report whether DELETED is null. A
                // null DELETED means the user is active.
                rs.getDate(1);
                // if deleted is null (the field in question) then the user is
                // active.
                if (rs.wasNull() == true)
                    bRetVal = true;
                else
                    bRetVal = false;
            } else {
                // A missing user is reported as inactive, and that false result is cached like any
                // other.
                bRetVal = false;

            }
            // Once cached, later calls return this status without checking DELETED again.
            putValueInGPCache(sarrKeys,new Boolean(bRetVal));
            return bRetVal;
        } catch (SQLException sqle) {
            ICSLogger.error("Failed to get the DELETED column from USERS table for user ["
                    + lUserNumber + "], failed with SQLException.", sqle);
            throw sqle;
        } catch (Exception e) {
            ICSLogger.error("Failed to get the DELETED column from USERS table for user ["
                    + lUserNumber + "], failed with Exception.", e);
            throw e;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (pstmt != null)
                    pstmt.close();
                if (connection != null && dbCon != null)
                    dbCon.freeConnection(connection);
            } catch (Exception f) {
                ICSLogger.error("Freeing connection to the USERS table failed with Exception.", f);
            }
        }

    }

    /**
     * The billapplid is retrieved from the USERS table. If it does not
     * exist null is returned.
     * 
     * @param lUserNumber
     *            the internal user number
     * @return the BILLAPPLID of the user, or null if none is set
     * @throws SQLException
     *             A database access error occurs.
     * @throws Exception
     *             Internal processing error occurs.
     * @see com.selravia.ics.j2ee.db.UsersTableHelper
     */
	public String getBillApplId(long lUserNumber) throws SQLException,Exception{
        String[] sarrKeys = getSarrKeys(lUserNumber,"UsersTableHelper.getBillApplId");
        String billAppId = (String) getValueFromGPCache(sarrKeys);
        
		// Try to get the BillApplId from the USERS table
        if ((billAppId==null)&&(this.select(lUserNumber))){
			// If the value in the USERS table is not null, use it.
			// Else cache the empty marker
        	if(this.sBillApplId==null){
        		// A null BILLAPPLID is cached as the empty marker, so a missing value is also
        		// served from the cache instead of querying each time.
        		billAppId = UsersTableHelper.S_EMPTYFIELD;
        	}else{
				billAppId = this.sBillApplId;
			}
			putValueInGPCache(sarrKeys,billAppId);
		}

		// The empty marker is returned as null
		if((billAppId!=null) && UsersTableHelper.S_EMPTYFIELD.equals(billAppId)){
			billAppId = null;			
		}
		
		return billAppId;
	}

    /**
     * This method assumes the user is coming in from a Tradanet archive service. 
     * The Tradanet archive service id is retrieved from the USERS table. If it
     * exists otherwise null is returned as it is assumed to be a non Tradanet archive
     * service user. 
     * 
     * @param lUserNumber
     *            the internal user number
     * @return true if the user has a Tradanet archive service, false otherwise
     * @throws SQLException
     *             A database access error occurs.
     * @throws Exception
     *             Internal processing error occurs.
     * @see com.selravia.ics.j2ee.db.UsersTableHelper
     */
    public boolean isTradanetServiceUser(long lUserNumber) throws SQLException,Exception{
        // True only when TRADANETSERVICE is non-null and non-empty.
        return getTradanetService(lUserNumber) != null;
    }
    
    
    /**
     * This method assumes the user is coming in from a Tradanet archive service. 
     * The Tradanet archive service id is retrieved from the USERS table.  
     * 
     * @param lUserNumber
     *            the internal user number
     * @return Tradanet archive serviceid if it exists otherwise null is returned.
     *         as it is assumed to be a non Tradanet archive service user
     * @throws SQLException
     *             A database access error occurs.
     * @throws Exception
     *             Internal processing error occurs.
     * @see com.selravia.ics.j2ee.db.UsersTableHelper
     */
	public String getTradanetService(long lUserNumber) throws SQLException,Exception{
        String[] sarrKeys = getSarrKeys(lUserNumber,"UsersTableHelper.getTradanetService");
        String tradanetService = (String) getValueFromGPCache(sarrKeys);
        if ((tradanetService==null) && (this.select(lUserNumber))){
			// Same empty-marker scheme as getBillApplId, so a user without a Tradanet service is
			// cached too.
			if(sTradanetService==null){
				tradanetService = UsersTableHelper.S_EMPTYTRADANETSERVICE;
			}else{
				tradanetService = sTradanetService;
			}
			putValueInGPCache(sarrKeys,tradanetService);
		}
		
		// The marker is shared with the other empty constants; an empty stored service id is
		// reported as null.
		if((tradanetService != null) && UsersTableHelper.S_EMPTYTRADANETSERVICE.equals(tradanetService)){
			tradanetService = null;		
		}
		return tradanetService;
	}

    /**
     * Returns the node number of the specified user. Outside redirect mode this
     * is the user number divided by 1000000; in redirect mode it is the
     * REDIRECTNODEID from the USERS table, or 0 if there is no record.
     * 
     * @param lUserNumber
     *            the internal user number
     * @return the node number of the user
     * @throws SQLException
     *             A database access error occurs.
     * @throws Exception
     *             Internal processing error occurs.
     * @see com.selravia.ics.j2ee.db.UsersTableHelper
     */
    public int getUserNode(long lUserNumber) throws SQLException, Exception {
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sQuery = null;
        int nNode = 0;

        try {
            // Properties are read on every call, so switching RedirectMode takes effect on the
            // next call. Values already cached under the redirect keys stay cached.
            ICSServiceProperties serviceProps = new ICSServiceProperties();
            boolean bIsInRedirectMode = serviceProps.getBooleanProperty("RedirectMode");
            // Outside redirect mode the node is derived arithmetically and never cached, e.g. user
            // 42000123 gives node 42.
            if (!bIsInRedirectMode){
                nNode = (int) (lUserNumber / 1000000);
                return nNode;
            }

            String[] sarrKeys = getSarrKeys(lUserNumber,"UsersTableHelper.getUserNode");
            Integer oInt = (Integer) getValueFromGPCache(sarrKeys);
            if(oInt!=null){
            	return oInt.intValue();
            }
            
            // In redirect mode the value is cached under two keys, this method's and
            // getRedirectNodeID's. A missing row yields 0, and that 0 is cached here.
            nNode = getRedirectNodeID(lUserNumber);
            
		    putValueInGPCache(sarrKeys,new Integer(nNode));
            return nNode;
		} catch (SQLException sqle) {
            ICSLogger.error("Failed to get the REDIRECTNODEID column from USERS table for user ["
                    + lUserNumber + "], failed with SQLException.", sqle);

			throw sqle;
		} catch (Exception e) {
            ICSLogger.error("Failed to get the REDIRECTNODEID column from USERS table for user ["
                    + lUserNumber + "], failed with Exception.", e);
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (pstmt != null)
					pstmt.close();
				if (connection != null && dbCon != null)
					dbCon.freeConnection(connection);
			} catch (Exception f) {
                ICSLogger.error("Freeing connection to the USERS table failed with Exception.",
                        f);
			}
		}
	}

    /**
     * Returns the node ID for the specified user.
     * 
     * @param lUserNumber
     *            the internal user number
     * @return valid nodeId if found otherwise 0
     * @throws SQLException
     *             A database access error occurs.
     * @throws Exception
     *             Internal processing error occurs.
     * @see com.selravia.ics.j2ee.db.UsersTableHelper
     */
	public int getRedirectNodeID(long lUserNumber) throws SQLException, Exception {
		
		String[] sarrKeys = getSarrKeys(lUserNumber,"UsersTableHelper.getRedirectNodeID");
			        
        Integer oInt = (Integer) getValueFromGPCache(sarrKeys);
        if(oInt!=null){
        	return oInt.intValue();
        }
        
		// A missing user returns 0 without caching, so the query is repeated on later calls.
		if (this.select(lUserNumber)) {
            putValueInGPCache(sarrKeys,new Integer(nRedirectNodeId));
            return nRedirectNodeId;
		}
		return 0;
	}
    public int getInterconnectCode(long lUserNumber) throws SQLException, Exception {
        
    	String[] sarrKeys = getSarrKeys(lUserNumber,"UsersTableHelper.getInterconnectCode");
        
        Integer oInt = (Integer) getValueFromGPCache(sarrKeys);
        if(oInt!=null){
        	return oInt.intValue();
        }
        
        if (select(lUserNumber)) {
            putValueInGPCache(sarrKeys,new Integer(nInterConnectCode));
            return nInterConnectCode;
        } else {
            return 0;
        }
    }

    /**
     * Returns the user profile data for the specified user.
     * 
     * @param lUserNumber
     *            the internal user number
     * @throws SQLException
     *             A database access error occurs.
     * @throws Exception
     *             Internal processing error occurs.
     * @see com.selravia.ics.j2ee.db.UsersTableHelper
     */
    public boolean selectUserProfileData(long lUserNumber) throws SQLException, Exception {
        return select(lUserNumber);
    }

    public Date getUserInitialized(long lUserNumber) throws SQLException, Exception {
        
        String[] sarrKeys = getSarrKeys(lUserNumber,"UsersTableHelper.getUserInitialized");
        
        Date dtInitialized = (Date) getValueFromGPCache(sarrKeys);
        if(dtInitialized!=null){
        	// The instance field is refreshed from the cache so that the field and the return
        	// value agree even when select() is skipped.
        	this.dtInitialized = dtInitialized;
        	return this.dtInitialized;
        }
        
        if (select(lUserNumber)){
            putValueInGPCache(sarrKeys,this.dtInitialized);
            return this.dtInitialized;
        }else{
            return null;
        }    
    }
    
    /**
     * Obtain the EDISwitchId value from the USERS table
     * 
     * @param lUserNo
     *            the internal user number
     * @return the EDISWITCHID associated or null
     * @throws SQLException
     *             A database access error occurs.
     * @throws Exception
     *             Internal processing error occurs.
     * @see com.selravia.ics.j2ee.db.UsersTableHelper
     */
    public String getEdiSwitchId(long lUserNo) throws SQLException, Exception {
        String[] sarrKeys = getSarrKeys(lUserNo,"UsersTableHelper.getEdiSwitchId");
        String oString = (String) getValueFromGPCache(sarrKeys);
        if(oString!=null){
        	return oString;
        }
        if (select(lUserNo)) {
            putValueInGPCache(sarrKeys,sEdiSwitchId);
            return sEdiSwitchId;
        } else {
            ICSLogger.warn("Failed to get the EDISWITCHID from USERS table for user [" + lUserNo
                    + "]. This could indicate the user record has recently been marked as deleted.");
            return null;
        }
    }
    

    public boolean select(long lUserNumber) throws SQLException, Exception {
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

		// A repeated call for the same user returns true without a query, so the public fields
		// still hold the row read earlier. A miss resets the marker to 0, so the next call always
		// queries.
		if( lastSelectedUser == lUserNumber) return true;
		
        try {
            connection = dbCon.getConnection();
            pstmt = connection.prepareStatement(C_SELECT);
            pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_SELECT);
            pstmt.setLong(1, lUserNumber);
            rs = pstmt.executeQuery();

            if (rs.next()) {
            	Timestamp ts = null;
                sServiceType = rs.getString("SERVICETYPE");
                sMBXEventQueue = rs.getString("MBXEVENTQUEUE");
                sOTXQueue = rs.getString("OTXQUEUE");
                nMailboxRetention = rs.getInt("MAILBOXRETENTION");

                ts = rs.getTimestamp("DELETED");
                // The Timestamp is copied into a plain Date; a null DELETED leaves dtDeleted null.
                if(ts != null) this.dtDeleted = new Date(ts.getTime());
                else this.dtDeleted = null;
                nRedirectNodeId = rs.getInt("REDIRECTNODEID");
                nInterConnectCode = rs.getInt("INTERCONNECTCODE");
                this.sReportTimeZone = rs.getString("REPORTTIMEZONE");
                String sReportDaylightSavings = rs.getString("REPORTDAYSAVINGS");
                // Only "Y", in any case, counts as true; null or any other value is false.
                this.bReportDaySavings = (sReportDaylightSavings!=null && sReportDaylightSavings.equalsIgnoreCase("Y"));
                // This can return null
                ts = rs.getTimestamp("INITIALIZED");
                if(ts != null) this.dtInitialized = new Date(ts.getTime());
                else this.dtInitialized = null;
                
                // The marker is set before the remaining columns are read. Every column after this
                // line must also be copied here, or a later cached call will see the previous
                // user's values.
                lastSelectedUser = lUserNumber;
                
                this.sEdiSwitchId = rs.getString("EDISWITCHID");
                this.sBillingTimeZone =  rs.getString("BILLINGTZ");
                
                String sBillingDaySaving = rs.getString("BILLINGDAYSAVING");
                this.bBillingDaySaving = ((sBillingDaySaving!=null) && sBillingDaySaving.equalsIgnoreCase("Y"));
                
                String sM3EdifactEmulation = rs.getString("M3EDIFACTEMULATION");
                this.bM3EdifactEmulation = ((sM3EdifactEmulation!=null) && sM3EdifactEmulation.equalsIgnoreCase("Y"));
                
                this.sTradanetService = rs.getString("TRADANETSERVICE");
                this.sBillApplId = rs.getString("BILLAPPLID");
                this.nDocumentLevelReporting = rs.getInt("DOCUMENTLEVELREPORTING");
                
                return true;
            }else{
            	lastSelectedUser = 0l;
            }

            return false;
        } catch (SQLException sqle) {
            ICSLogger.error("Failed to query USERS table for user [" + lUserNumber
                    + "], failed with SQLException.", sqle);
            throw sqle;
        } catch (Exception e) {
            ICSLogger.error("Failed to query USERS table for user [" + lUserNumber
                    + "], failed with Exception.", e);
            throw e;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (pstmt != null)
                    pstmt.close();
                if (connection != null && dbCon != null)
                    dbCon.freeConnection(connection);
            } catch (Exception f) {
                ICSLogger.error("Freeing connection to the USERS table failed with Exception.", f);
            }
        }
    }

	/**
	 * Returns null both when nothing is cached and when a null was cached. Callers that cache a
	 * null column therefore query again on every call.
	 */
	private Object getValueFromGPCache(String[] sarrKeys) {
		Object retVal = null;
		HashMap hashMap = GPCache.get(sarrKeys);
		if (hashMap != null) {
			String sKey = GPCache.buildHashKey(sarrKeys);
			retVal = hashMap.get(sKey);
		} 
		return retVal;
	}
	    
    /**
     * The cache key pair is the user number as text plus a per-method tag, so each getter caches
     * its own value for each user.
     */
    private String[] getSarrKeys(long lUserNumber,String key) {
    	String[] sarrKeys = new String[2];
        sarrKeys[0] = lUserNumber + "";
        sarrKeys[1] = key;
        return (sarrKeys);
    }

    /**
     * Each entry is a new single-entry map that replaces whatever was stored under the same key
     * pair. A null value is stored, but on the next lookup it cannot be told apart from a missing
     * entry.
     */
    private void putValueInGPCache(String[] sarrKeys, Object value) {
        HashMap hashMap = new HashMap();
        String sKey = GPCache.buildHashKey(sarrKeys);
        hashMap.put(sKey, value);
        GPCache.put(sarrKeys, hashMap);
    }
	
    /**
     * Pads to at least three digits, e.g. 5 gives "005", 42 gives "042"; numbers of 100 or more
     * are unchanged.
     */
    private String padZero(int number) {
		if (number < 10) {
			return "00" + number;
		}else if (number < 100) {
			return "0" + number;
		} else {
			return number + "";
		}	
	}
	
    /**
     * The public fields are filled by select() and describe only the user last selected by this
     * instance.
     */
    public String sServiceType; // <SERVICETYPE>

    public String sMBXEventQueue; // <MBXEVENTQUEUE>

    public String sOTXQueue; // <OTXQUEUE>

    public int nMailboxRetention; // <MAILBOXRETENTION>

    public Date dtDeleted; // <DELETED>
    
    public int nRedirectNodeId; // <REDIRECTNODEID>
    
    public int nInterConnectCode; // <INTERCONNECTCODE>
    public String sReportTimeZone;
    public boolean bReportDaySavings;  
    public Date dtInitialized;
    public String sEdiSwitchId;
    public String sBillingTimeZone;
    public boolean bBillingDaySaving;
    public boolean bM3EdifactEmulation;
    public String sTradanetService;
    public String sBillApplId;
    public int nDocumentLevelReporting;
    private ICSDBConnection dbCon = null;
    
    /**
     * Zero means no row is currently held.
     */
    private long lastSelectedUser;

    /**
     * The outer join (+) keeps users with no matching TRADANETSERVICE row. MAILBOXRETENTION is the
     * service's MESSAGEAGEINGEXTRACTED when that is non-null, otherwise the user's own value.
     * There is no DELETED filter, so rows marked as deleted are returned too.
     */
    private static final String C_SELECT = "SELECT SERVICETYPE, MBXEVENTQUEUE, OTXQUEUE, "
		    + "NVL(TRADANETSERVICE.MESSAGEAGEINGEXTRACTED,MAILBOXRETENTION) MAILBOXRETENTION, DELETED, "
		    + "REDIRECTNODEID, INTERCONNECTCODE, "
		    + "REPORTTIMEZONE, REPORTDAYSAVINGS, "
		    + "INITIALIZED, EDISWITCHID, BILLINGTZ, BILLINGDAYSAVING, M3EDIFACTEMULATION,"
		    + "TRADANETSERVICE,BILLAPPLID,DOCUMENTLEVELREPORTING "
		    + "FROM USERS, TRADANETSERVICE "
		    + "WHERE USERNO = ? AND USERS.TRADANETSERVICE = TRADANETSERVICE.SERVICEID (+)";
    private static final String C_SELECTSERVICETYPE = "SELECT SERVICETYPE FROM USERS "
            + "WHERE USERNO = ? AND DELETED IS NULL";

    private static final String C_SELECT_MBXEVENTQUEUE = "SELECT MBXEVENTQUEUE FROM USERS "
            + "WHERE USERNO = ? AND DELETED IS NULL";

    private static final String C_SELECT_OTXQUEUE = "SELECT OTXQUEUE FROM USERS "
            + "WHERE USERNO = ? AND DELETED IS NULL";

    private static final String C_SELECT_MAILBOXRETENTION = "SELECT MAILBOXRETENTION FROM USERS "
            + "WHERE USERNO = ?";

    private static final String C_SELECT_ACTIVE = "SELECT DELETED FROM USERS "
            + "WHERE USERNO = ?";

    private static final String C_SELECT_REDIRECTNODEID = "SELECT REDIRECTNODEID FROM USERS "
            + "WHERE USERNO = ?";

    private static final String C_SELECT_INTERCONNECTCODE = "SELECT INTERCONNECTCODE FROM USERS "
            + "WHERE USERNO = ?";

    private static final String C_SELECT_USERPROFILE_DATA = "SELECT REPORTTIMEZONE, REPORTDAYSAVINGS "
            + "FROM USERS WHERE USERNO = ?";
    
    private static final String C_SELECT_INITIALIZED = "SELECT INITIALIZED FROM USERS "
        + "WHERE USERNO = ? AND DELETED IS NULL";

	private static final String S_REMOTESERVICE_PREFIX = "EDIEXP";
	
	public static final String S_EMPTYREMOTESERVICE = ""; 
	
	public static final String S_EMPTYTRADANETSERVICE = ""; 

	public static final String S_EMPTYFIELD = "";	

}
