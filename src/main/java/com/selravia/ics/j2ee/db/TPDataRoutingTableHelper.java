/*
 * Looks up the trading-partner routes that apply to a sender and receiver, each given as an
 * address plus qualifier. A route matches when its sender or receiver is either that exact address
 * or the shared "*ANYBODY" wildcard entry. A helper either opens its own ICSDBConnection or uses
 * one passed in by the caller. selectBySenderReceiver borrows a connection, wraps the statement in
 * TimedPreparedStatement, and turns each row into a TPRoutingData. It closes the statement and
 * returns the connection in its finally block.
 */
package com.selravia.ics.j2ee.db;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * This TPDataRoutingTableHelper is a Data Abstraction Object for the TP_DATA_ROUTING table.
 * It allows callers to query the routing data in an Object oriented manner.
 *
 */
public class TPDataRoutingTableHelper {
	 /**
	  * Any failure to build the ICSDBConnection is rethrown as an SQLException that carries only
	  * the original message.
	  */
	 public TPDataRoutingTableHelper() throws SQLException
	 {
	 	try
	 	{
	 		dbCon = new ICSDBConnection();
	 	}
	 	catch (Exception ex)
	 	{
	 		throw new SQLException(ex.getMessage());
	 	}
	 }
	 
	 /**
	  * The supplied connection holder is stored as given. If it is null, the first query fails
	  * inside the try block, so the failure is logged and rethrown.
	  */
	 public TPDataRoutingTableHelper(ICSDBConnection dbCon) throws SQLException
	 {
		 this.dbCon = dbCon;
	 }
	
	
	private static final String COL_SNDRADDRESS = "SNDRADDR";
	private static final String COL_SNDRQUAL = "SNDRQUAL";
	private static final String COL_SNDRADDRREF = "SNDRADDRREF";
	private static final String COL_RCVRADDRESS = "RCVRADDR";
	private static final String COL_RCVRQAUL = "RCVRQUAL";
	private static final String COL_RCVRADDRREF = "RCVRADDRREF";
	private static final String COL_DOCTYPE = "DOCTYPE";
	private static final String COL_SERVICEENDPOINT = "SERVICEENDPOINT";
	/**
	 * This wildcard address is matched with a single-space qualifier, so one routing row can apply
	 * to every sender or every receiver.
	 */
	private static final String C_ANYBODY = "*ANYBODY";


	/**
	 * Each side accepts either the ADDRREF row of the exact address or the wildcard row. ADDRREF
	 * is joined twice (B for sender, C for receiver) so each result shows the address that
	 * actually matched. Placeholders 1 to 4 are sender address, sender qualifier, receiver address
	 * and receiver qualifier.
	 */
	private static final String C_SELECT_BY_SNDR_RCVR =
		"SELECT B.ADDRREF SNDRADDRREF,B.ADDRESS SNDRADDR,B.QUALIFIER SNDRQUAL," +
		"C.ADDRREF RCVRADDRREF,C.ADDRESS RCVRADDR,C.QUALIFIER RCVRQUAL,"+
		"A.DOCTYPE DOCTYPE ,A.SERVICEENDPOINT SERVICEENDPOINT " +
		"FROM TP_DATA_ROUTING A, ADDRREF B, ADDRREF C "+
		" WHERE "+
		" ( A.SENDERADDRREF = (SELECT ADDRREF FROM ADDRREF WHERE ADDRESS = ? AND QUALIFIER = ? AND ADDRSTRU = 'ANY' AND DELETED IS NULL) "+
		" OR A.SENDERADDRREF = (SELECT ADDRREF FROM ADDRREF WHERE ADDRESS = '"+C_ANYBODY+"' AND QUALIFIER = ' ' AND ADDRSTRU = 'ANY' AND DELETED IS NULL) ) "+
		" AND A.SENDERADDRREF = B.ADDRREF "+
		" AND "+
		" ( A.RECEIVERADDRREF = (SELECT ADDRREF FROM ADDRREF WHERE ADDRESS = ? AND QUALIFIER = ? AND ADDRSTRU = 'ANY' "+ 
		" AND DELETED IS NULL) "+  
		" OR A.RECEIVERADDRREF = (SELECT ADDRREF FROM ADDRREF WHERE ADDRESS = '"+C_ANYBODY+"' AND QUALIFIER = ' ' AND ADDRSTRU = 'ANY' AND DELETED IS NULL) ) "+  
		" AND A.RECEIVERADDRREF = C.ADDRREF";
		
    private ICSDBConnection dbCon = null;
    
    
    /**
     * This is a non-static inner class, so instances hold a reference to the helper that created
     * them. The -1 defaults only survive outside the query, because getLong gives 0 for a NULL
     * column.
     */
    public class TPRoutingData
    {
    	public String sSenderAddress = null;
    	public String sSenderQualifier = null;
    	public String sReceiverAddress = null;
    	public String sReceiverQualifier = null;
    	public long lSenderAddrRef = -1;
    	public long lReceiverAddrRef = -1;
    	public String sServiceEndPoint = null;
    	public String sDocType = null;
    }

    /**
     * Returns an empty list, never null, when nothing matches. Exact and wildcard routes can both
     * come back for one pair, for example one row for the real receiver and one for "*ANYBODY".
     */
    public ArrayList<TPRoutingData> selectBySenderReceiver(String senderAddress,
                                                        String senderQualifier,
                                                        String receiverAddress,
                                                        String receiverQualifier)
        throws Exception
    {
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        ArrayList<TPRoutingData> listTPRoutingData= new ArrayList<TPRoutingData>();

        try {
            connection = dbCon.getConnection();

			pstmt = connection.prepareStatement(C_SELECT_BY_SNDR_RCVR);

			// The wrapper replaces pstmt, so the parameter setting, execution and close below all
			// go through the timed statement.
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_SELECT_BY_SNDR_RCVR);

            pstmt.setString(1, senderAddress);
            pstmt.setString(2, senderQualifier);
            pstmt.setString(3, receiverAddress);
            pstmt.setString(4, receiverQualifier);

            rs = pstmt.executeQuery();

            while (rs.next())
            {
                TPRoutingData data = new TPRoutingData();
    	        
                data.sSenderAddress = rs.getString(COL_SNDRADDRESS);
                data.sSenderQualifier = rs.getString(COL_SNDRQUAL);
                data.lSenderAddrRef = rs.getLong(COL_SNDRADDRREF);            
                data.sReceiverAddress = rs.getString(COL_RCVRADDRESS);
                data.sReceiverQualifier = rs.getString(COL_RCVRQAUL);
                data.lReceiverAddrRef = rs.getLong(COL_RCVRADDRREF);

                data.sDocType = rs.getString(COL_DOCTYPE);
                data.sServiceEndPoint = rs.getString(COL_SERVICEENDPOINT);

                listTPRoutingData.add(data);
            }
        } catch (SQLException e) {
            ICSLogger.error("Failed to query TP_Data_Routing table by " +
                        "Sender [" + senderAddress + "] " +
                        "Sender Qualifier [" + senderQualifier + "] " +
                        "Receiver [" + receiverAddress + "] " +
                        "Receiver qualifier [" + receiverQualifier + "] " +
                        "in method selectBySenderReceiver(). SQLException: ", e);

            // Logged with the lookup keys and then rethrown unchanged; the finally block still
            // releases resources.
            throw e;
        } catch (Exception ex) {
            ICSLogger.error("Failed to query TP_Data_Routing table by " +
                        "Sender [" + senderAddress + "] " +
                        "Sender Qualifier [" + senderQualifier + "] " +
                        "Receiver [" + receiverAddress + "] " +
                        "Receiver qualifier [" + receiverQualifier + "] " +
                        "in method selectBySenderReceiver(). " +
                        "Exception: ", ex);
            throw ex;
        } finally {
            try {
                if (rs != null)
                    rs.close();

                if (pstmt != null)
                    pstmt.close();

                // The connection is handed back through dbCon.freeConnection rather than closed
                // directly. Errors during this cleanup are logged only, so they do not hide the
                // result or the original exception.
                if (connection != null && dbCon != null)
                    dbCon.freeConnection(connection);
            } catch (Exception e) {
                ICSLogger.error("Freeing connection to the TP_Data_Routing table failed with Exception " +
                            "in method selectBySenderReceiver().", e);
            }
        }
        return listTPRoutingData;
    }
}
