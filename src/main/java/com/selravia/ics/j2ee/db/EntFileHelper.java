package com.selravia.ics.j2ee.db;

import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.tip.Address;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Helper for ENT_FILE table in DCTS.
 */
public class EntFileHelper {
	/**
	 * The class only has static members and is never instantiated.
	 */
	private EntFileHelper() {
	} // constructor

	/**
	 * Sets the last received date (EXTRACTED_DATE) of the ENT_FILE row of the service ref and
	 * internal service ref; null clears it. Returns the number of rows updated, 0 on an error.
	 */
	public static int updateLastReceivedDate(Date dtLastReceived, String serviceRef, String intServiceRef) {

		int nUpdated = 0;
		DCTSDBConnection DCTSDBCon = null;
		Connection connection = null;
		PreparedStatement ps = null;

		try {
			DCTSDBCon = new DCTSDBConnection();
			connection = DCTSDBCon.getConnection();

			ps = connection.prepareStatement(C_UPDATE_EXTRACTED_DATE);
			ps = TimedPreparedStatement.encapsulatePreparedStatement(ps, C_UPDATE_EXTRACTED_DATE);
			// ENT_FILE holds both references without their leading zeroes.
			ps.setTimestamp(1, (dtLastReceived == null) ? null : new Timestamp(dtLastReceived.getTime()));
			ps.setString(2, stipLeadingZeroes(serviceRef));
			ps.setString(3, stipLeadingZeroes(intServiceRef));
			nUpdated = ps.executeUpdate();
		} // try
		catch (Exception e) {
			ICSLogger.error("DCTS update of EXTRACTED_DATE failed for SERVICE_REF [" + serviceRef
				+ "] AND REMOTE_SERVICE_REF [" + intServiceRef + "].", e);
		} // catch
		finally {
			try {
				if (ps != null)
					ps.close();
				if (connection != null)
					DCTSDBCon.freeConnection(connection);
			}
			catch (Exception e) {
				ICSLogger.error("Freeing the DCTS DB connection failed after the update of EXTRACTED_DATE.", e);
			}
		} // finally

		return nUpdated;
	} // updateLastReceivedDate

	public static String getIntServiceRef(String svcRef, Address senderAddress,
										  Address receiverAddress, String APRF, String SNRF,
										  DCTSDBConnection DCTSDBCon) throws Exception {

		String internalServiceRef = null;
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		// make sure DCTS DB connection is initialized
		if (DCTSDBCon == null)
			DCTSDBCon = new DCTSDBConnection();

		// first strip the Service Ref of leading zeroes
		String serviceRef = stipLeadingZeroes(svcRef);

		// Missing or blank address parts are matched as a single space, the same value
		// trimOrMakeSpace gives for blank input.
		String senderAddr = " ";
		String senderQual = " ";
		String receiverAddr = " ";
		String receiverQual = " ";

		if (senderAddress != null) {
			senderAddr = trimOrMakeSpace(senderAddress.getEdiID());
			senderQual = trimOrMakeSpace(senderAddress.getEdiQualifier());
		}

		if (receiverAddress != null) {
			receiverAddr = trimOrMakeSpace(receiverAddress.getEdiID());
			receiverQual = trimOrMakeSpace(receiverAddress.getEdiQualifier());
		}

		String aprf = trimOrMakeSpace(APRF);
		String snrf = trimOrMakeSpace(SNRF);

		try {
			connection = DCTSDBCon.getConnection();

			// with these attributes, query DCTS
			ps = connection.prepareStatement(C_SELECT_REMOTE_SVCREF);
			ps = TimedPreparedStatement.encapsulatePreparedStatement(ps, C_SELECT_REMOTE_SVCREF);
			// serviceRef is null when svcRef is null, empty or all zeros. SQL "= NULL" never
			// matches, so that case ends in the not-found exception.
			ps.setString(1, serviceRef);
			ps.setString(2, senderAddr);
			ps.setString(3, senderQual);
			ps.setString(4, receiverAddr);
			ps.setString(5, receiverQual);
			ps.setString(6, aprf);
			ps.setString(7, snrf);
			rs = ps.executeQuery();

			// A missing row is an error, not a null result. The message lists every value used in
			// the lookup.
			if (rs.next() == false) {
				// Nothing found. Report Error. 
				StringBuffer sbTmp = new StringBuffer();
				sbTmp.append("DCTS query for REMOTE_SERVICE_REF failed using the following qualifiers: ");
				sbTmp.append("SERVICE_REF [" + serviceRef + "] ");
				sbTmp.append("AND SENDER_ROUTING_ADDR [" + senderAddr + "] ");
				sbTmp.append("AND SENDER_QUALIFIER [" + senderQual + "] ");
				sbTmp.append("AND RECIP_ROUTING_ADDR [" + receiverAddr + "] ");
				sbTmp.append("AND RECIP_QUALIFIER [" + receiverQual + "] ");
				sbTmp.append("AND APRF [" + aprf + "] ");
				sbTmp.append("AND SNRF [" + snrf + "] ");
				throw new Exception(sbTmp.toString());
			} // not found

			internalServiceRef = rs.getString(1);

			if (internalServiceRef == null)
				throw new Exception("REMOTE_SERVICE_REF is NULL");

			// This left-pads with zeros to exactly 18 characters, e.g. "123" becomes fifteen zeros
			// then "123". A longer value keeps only its rightmost 18 characters.
			String tmp = "000000000000000000" + internalServiceRef;
			internalServiceRef = tmp.substring(tmp.length() - 18);
		} // try
		finally {
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
			if (connection != null)
				DCTSDBCon.freeConnection(connection);
		} // finally

		return internalServiceRef;
	} // getIntServiceRef

	public static String getIntServiceRefByReceiverUserNo(String svcRef, long lReceiverUserNo,
										  DCTSDBConnection DCTSDBCon) throws Exception {

		String internalServiceRef = null;
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		// make sure DCTS DB connection is initialized
		if (DCTSDBCon == null)
			DCTSDBCon = new DCTSDBConnection();

		// first strip the Service Ref of leading zeroes
		String serviceRef = stipLeadingZeroes(svcRef);

		try {
			connection = DCTSDBCon.getConnection();

			// with these attributes, query DCTS
			ps = connection.prepareStatement(C_SELECT_REMOTE_SVCREF_BY_RECEIVERUSERNO);
			ps = TimedPreparedStatement.encapsulatePreparedStatement(ps, C_SELECT_REMOTE_SVCREF_BY_RECEIVERUSERNO);
			// The same stripping and null rule as in getIntServiceRef applies here.
			ps.setString(1, serviceRef);
			ps.setLong(2, lReceiverUserNo);
			rs = ps.executeQuery();

			if (rs.next() == false) {
				// Nothing found. Report Error. 
				StringBuffer sbTmp = new StringBuffer();
				sbTmp.append("DCTS query for REMOTE_SERVICE_REF failed using the following qualifiers: ");
				sbTmp.append("SERVICE_REF [" + serviceRef + "] ");
				sbTmp.append("AND RECIP_USER_NO [" + lReceiverUserNo + "] ");
				throw new Exception(sbTmp.toString());
			} // not found

			internalServiceRef = rs.getString(1);

			if (internalServiceRef == null)
				throw new Exception("REMOTE_SERVICE_REF is NULL");

			// This pads or cuts to 18 characters the same way as in getIntServiceRef.
			String tmp = "000000000000000000" + internalServiceRef;
			internalServiceRef = tmp.substring(tmp.length() - 18);
		} // try
		finally {
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
			if (connection != null)
				DCTSDBCon.freeConnection(connection);
		} // finally

		return internalServiceRef;
	} // getIntServiceRefByReceiverUserNo

	// Returns null for a null, empty or all-zero service ref
	public static String stipLeadingZeroes(String serviceRef) {

		if (serviceRef != null) {
			int len = serviceRef.length();
			int startPos = 0;
			for (startPos = 0; startPos < len; startPos++) {
				if (serviceRef.charAt(startPos) != '0') {
					break;
				}
			}

			// Example: "000" gives null, "00120" gives "120", and embedded or trailing zeros are
			// kept.
			if (startPos >= len) {
				return null;
			}

			return serviceRef.substring(startPos);
		}
		else
			return null;
	} // stipLeadingZeroes

	/**
	 * Helper method that trims non-null string or returns a static " ".
	 * @param src
	 *          String to be trimmed.
	 * @return
	 *      Trimmed string, or static " " if the string is null or blank.
	 */
	private static String trimOrMakeSpace(String src) {
		// Example: null, "" and "   " all give " ", and " AB " gives "AB".
		String sRetVal = " ";

		if (src != null) {
			sRetVal = src.trim();
			if (sRetVal.length() == 0) {
				sRetVal = " ";
			}
		}

		return sRetVal;
	}

	private static final String C_SELECT_REMOTE_SVCREF = "select REMOTE_SERVICE_REF from ENT_FILE where SERVICE_REF = ? AND SENDER_ROUTING_ADDR = ? AND SENDER_QUALIFIER = ? AND RECIP_ROUTING_ADDR = ? AND RECIP_QUALIFIER = ? AND APRF = ? AND SNRF = ?";

	// Service Management
	private static final String C_SELECT_REMOTE_SVCREF_BY_RECEIVERUSERNO = "select REMOTE_SERVICE_REF from ENT_FILE where SERVICE_REF = ? AND RECIP_USER_NO = ? ";

	private static final String C_UPDATE_EXTRACTED_DATE = "update ENT_FILE set EXTRACTED_DATE = ? where SERVICE_REF = ? AND REMOTE_SERVICE_REF = ?";
} // class EntFileHelper
