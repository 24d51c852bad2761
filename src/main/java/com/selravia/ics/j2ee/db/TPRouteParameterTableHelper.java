package com.selravia.ics.j2ee.db;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * This TPRouteParameterTableHelper is a Data Abstraction Object for the TP_ROUTING_PARAMETER table.
 * It allows callers to query the routing parameters in an Object oriented manner.
 *
 */
public class TPRouteParameterTableHelper {

	private static final String COL_PARAMETERKEY = "PARAMETERKEY";
	private static final String COL_PARAMETERVALUE = "PARAMETERVALUE";

	/**
	 * Matches on address reference numbers, not address strings, such as the refs carried in a
	 * TPRoutingData.
	 */
	private static final String C_SELECT_BY_SNDR_RCVR_DOCTYPE =
		"SELECT PARAMETERKEY,PARAMETERVALUE FROM TP_ROUTING_PARAMETER " +
		"WHERE SENDERADDRREF = ? AND RECEIVERADDRREF = ? AND DOCTYPE = ?";

	/**
	 * Constructor
	 * @throws SQLException
	 */
	public TPRouteParameterTableHelper() throws SQLException {
		// Failures come back as an SQLException with the message only; the cause is not attached.
		try {
			dbCon = new ICSDBConnection();
		} catch (Exception ex) {
			throw new SQLException(ex.getMessage());
		}
	}

	/**
	 * Construct with a given DB connection
	 * @param dbCon
	 * @throws SQLException
	 */
	public TPRouteParameterTableHelper(ICSDBConnection dbCon) throws SQLException {
		this.dbCon = dbCon;
	}

	private ICSDBConnection dbCon = null;

	/**
	 * This routine will return the Parameter list associated with the received doctype of the
	 * sender and receiver addrref.
	 * @param senderAddrref
	 * @param receiverAddrref
	 * @param docType
	 * @return HashMap of Parameter List, or null if no parameters are found.  The HashMap key
	 * 		and value refer to parameter name and parameter value respectively
	 * @throws Exception
	 */
    public HashMap<String, String> selectBySenderReceiverDoctype(long senderAddrref,
														          long receiverAddrref,
														          String docType)
        throws Exception
    {
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // Stays null until the first row arrives, so callers get null rather than an empty map
        // when there are no parameters.
        HashMap<String, String> parameterList = null;

        try
        {
            connection = dbCon.getConnection();
			pstmt = connection.prepareStatement(C_SELECT_BY_SNDR_RCVR_DOCTYPE);
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt,
																						C_SELECT_BY_SNDR_RCVR_DOCTYPE);
            pstmt.setLong(1, senderAddrref);
            pstmt.setLong(2, receiverAddrref);
            pstmt.setString(3, docType);
            rs = pstmt.executeQuery();

            while (rs.next()) {
            	if (parameterList == null)
            		parameterList = new HashMap<String,String>();
            	// If the same key appears more than once, the later row replaces the earlier one.
            	// Row order is not fixed by the query.
            	parameterList.put(rs.getString(COL_PARAMETERKEY), rs.getString(COL_PARAMETERVALUE));
            }
        }
        catch (SQLException e)
        {
            ICSLogger.error("Failed to query TP_ROUTE_PARAMETER table by " +
                        "Sender addrref [" + senderAddrref + "] " +
                        "Receiver addrref [" + receiverAddrref + "] " +
                        "DocType [" + docType + "] " +
                        "in method selectBySenderReceiverDoctype(). SQLException: ", e);
            throw e;
        }
        catch (Exception ex)
        {
            ICSLogger.error("Failed to query TP_ROUTE_PARAMETER table by " +
                        "Sender addrref [" + senderAddrref + "] " +
                        "Receiver addrref [" + receiverAddrref + "] " +
                        "DocType [" + docType + "] " +
                        "in method selectBySenderReceiverDoctype(). " +
                        "Exception: ", ex);
            throw ex;
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();

                if (pstmt != null)
                    pstmt.close();

                // The connection is returned to the holder it came from. Errors here are logged in
                // the catch below and not rethrown.
                if (connection != null && dbCon != null)
                    dbCon.freeConnection(connection);
            }
            catch (Exception e)
            {
                ICSLogger.error("Freeing connection to the TP_ROUTE_PARAMETER table failed with Exception " +
                            "in method selectBySenderReceiverDoctype().", e);
            }
        }
        return parameterList;
    }

}
