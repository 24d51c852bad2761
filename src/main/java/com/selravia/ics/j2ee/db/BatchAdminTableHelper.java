/*
 * Answers whether an EDI address belongs to a batch admin and whether it may be billed, by
 * resolving the address to an address reference and reading the matching BATCHADMIN row. Both
 * public checks go through select, which caches its result per address in GPCache. That includes a
 * null result for an address with no reference or no row, so a later call that finds the cached
 * map skips the database.
 */
package com.selravia.ics.j2ee.db;

import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.util.AddressUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Class that provides access to the Batch Admin table.
 */
public class BatchAdminTableHelper {
	private static final String C_SELECT =
		"SELECT ADDRREF, ALLOWBILLING FROM BATCHADMIN WHERE ADDRREF = ?";
		

	/**
	 * Holds one BATCHADMIN row: the address reference and whether billing is allowed, which stays
	 * false unless the column reads exactly "Y".
	 */
	public static class BatchAdminDataTable {
		private long addrref;
		private boolean allowsBilling;
		
		public long getAddrref() {
			return addrref;
		}
		public void setAddrref(long addrref) {
			this.addrref = addrref;
		}
		public boolean isAllowsBilling() {
			return allowsBilling;
		}
		public void setAllowsBilling(boolean allowsBilling) {
			this.allowsBilling = allowsBilling;
		}
	}
	
	/**
	 * True whenever a row exists for the address, whatever its billing flag.
	 */
	public static boolean isBatchAdminAddress(final String sQualifiedAddress)
		throws SQLException, Exception {

		final BatchAdminDataTable dataTable =
			select(sQualifiedAddress);

		if (dataTable != null) {
			return true;
		}
		return false;
	}

	/**
	 * False both for an address with no row and for a row whose billing flag is not "Y".
	 */
	public static boolean isAddressBillable(final String sQualifiedAddress)
		throws SQLException, Exception {

		final BatchAdminDataTable dataTable =
			select(sQualifiedAddress);

		if (dataTable != null) {
			return dataTable.isAllowsBilling();
		}
		return false;
	}
	
	/**
	 * Returns the cached or freshly read row, or null when the address is unknown. Exceptions are
	 * not caught here, so failures from the address split or the query reach the caller after the
	 * finally block frees resources.
	 */
	private static BatchAdminDataTable select(final String sQualifiedAddress)
		throws SQLException, Exception {
		
		BatchAdminDataTable dataTable = null;
		
		ICSDBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			// Check the cache first..

			String[] sarrKeys = new String[4];
			sarrKeys[0] = sQualifiedAddress;
			sarrKeys[1] = "BatchAdminTableHelper.BatchAdminDataTable";

			// A non-null map counts as a hit even if the value stored under the key is null, which
			// is how a missing address stays remembered.
			HashMap hashMap = GPCache.get(sarrKeys);

			if (hashMap != null) {
				String sKey = GPCache.buildHashKey(sarrKeys);
				dataTable = (BatchAdminDataTable) hashMap.get(sKey);
				return dataTable;
			}
			
			// Pull out the addresss information from the EDI address.
			
			final StringBuffer sbufAddr = new StringBuffer();
			final StringBuffer sbufQual = new StringBuffer();
			

			AddressUtilities.splitAddress(sQualifiedAddress, sbufAddr, sbufQual);
			
			long addrref = -1;

			// Need to first lookup the address reference with the given EDI
			// address and address qualifier, using the address structure 'ANY'.

			try {
				final AddressReferenceTableHelper addrrefHelper =
					new AddressReferenceTableHelper();

				addrref =
					addrrefHelper.getAddrRefByAddressQualifierAddrStru(
						sbufAddr.toString(),
						sbufQual.toString(),
						"ANY");
			}
			catch (final Exception exAddrref) {
				// Any lookup failure is folded into the same -1 as a not-found address, so the
				// query is skipped and null is cached.
				addrref = -1;
			}

			if (addrref != -1) {
				dbCon = new ICSDBConnection();
				connection = dbCon.getConnection();
	
				pstmt = connection.prepareStatement(C_SELECT);
				pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt,
						C_SELECT);
				
				pstmt.setLong(1, addrref);
	
				rs = pstmt.executeQuery();
	
				if (rs.next()) {
					dataTable = new BatchAdminDataTable();
					dataTable.setAddrref(rs.getLong(1));
					final String sAllowBilling = rs.getString(2);
					// The match is case-sensitive: "y" leaves billing false.
					if ((sAllowBilling != null) && 
						(sAllowBilling.equals("Y"))) {
						dataTable.setAllowsBilling(true);
					}
				}
			}
			
			hashMap = new HashMap();
			
			String sKey = GPCache.buildHashKey(sarrKeys);
			hashMap.put(sKey, dataTable);
	
			GPCache.put(sarrKeys, hashMap);
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}

				if (pstmt != null) {
					pstmt.close();
				}

				// dbCon is only set when the query ran, so nothing is freed for an unresolved
				// address.
				if (connection != null && dbCon != null) {
					dbCon.freeConnection(connection);
				}
			}
			catch (Exception e) {
				ICSLogger.error("Freeing connection to the BATCHADMIN table failed with Exception on isBatchAdminAddress method with EDI Address of [" + sQualifiedAddress + "]",
					e);
			}
		}
		
		return dataTable;
	}
}
