/*
 * Checks whether trading relationships exist in TRADANETTR, and lists a user's relationships
 * tagged with a code that says whether the partner holds a matching reverse relationship. select
 * joins TRADANETTR to ADDRREF on the owner address, pads its arguments to column width and caches
 * each true/false answer in GPCache under all four arguments. selectByUserNo first reads every
 * relationship for a user number. For each one it then asks AddressReferenceTableHelper whether
 * the partner is deleted. It then calls select with owner and partner swapped and the direction
 * reversed, and sets the qualifier code from the results.
 */
package com.selravia.ics.j2ee.db;

import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A helper for using the Trading Relationships table (called TRADANETTR) in the database.
 *
 */
public class TradanetTRTableHelper {

    /**
     * Requires a non-deleted ADDRREF row for the owner address with a four-space qualifier and ANY
     * structure, plus a TRADANETTR row on the same ADDRREF with the given partner, APRF and
     * direction; only whether a row exists matters.
     */
    private static final String C_SELECT = "SELECT TRADANETTR.ADDRREF FROM TRADANETTR,ADDRREF " +
                                       "WHERE ADDRREF.ADDRESS = ? AND ADDRREF.QUALIFIER = '    ' " +
                                       "AND ADDRREF.ADDRSTRU = 'ANY' AND ADDRREF.DELETED IS NULL " +
                                       "AND ADDRREF.ADDRREF = TRADANETTR.ADDRREF " +
                                       "AND TRADANETTR.PARTNERADDRESS = ? AND TRADANETTR.APRF = ? AND TRADANETTR.DIRECTION = ?  ";

    /**
     * Returns every relationship held by any non-deleted ANY-structure address of the user, with
     * that address in ADDRESS; unlike C_SELECT it does not filter on the qualifier.
     */
    private static final String C_SELECT_ALL_BYUSERNO = "SELECT TRADANETTR.DIRECTION,TRADANETTR.PARTNERADDRESS,TRADANETTR.APRF,ADDRREF.ADDRESS FROM TRADANETTR, ADDRREF " + 
                                      "WHERE ADDRREF.ADDRSTRU = 'ANY' AND ADDRREF.DELETED IS NULL " +
                                      "AND ADDRREF.USERNO = ? " +
                                      "AND ADDRREF.ADDRREF = TRADANETTR.ADDRREF";

    private ICSDBConnection dbCon = null;

    /**
     * selectByUserNo reverses direction with the literals 'S' and 'R', which hold the same values
     * as these constants.
     */
    public final char C_DIRECTION_SEND = 'S';
    public final char C_DIRECTION_RECEIVE = 'R';

    /**
     * One relationship row returned by selectByUserNo. Its values are trimmed, and qualifier is
     * not a column but the reverse-relationship code set after the query.
     */
    public class TRData {
        public String direction;

        public String ownedAddress;

        public String partnerAddress;

        public String aprf;

        public String qualifier;


        /**
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString()
        {
            StringBuffer sb = new StringBuffer();
            sb.append("TRData.direction = ");
            sb.append(direction);
            sb.append(", TRData.ownedAddress = ");
            sb.append(ownedAddress);
            sb.append(", TRData.partnerAddress = ");
            sb.append(partnerAddress);
            sb.append(", TRData.aprf = ");
            sb.append(aprf);
            sb.append(", TRData.qualifier = ");
            sb.append(qualifier);
            return sb.toString();
        }
    }

    /**
	 * TradanetTRTableHelper Constructor. Creates an ICSDBConnection.
	 */
   	public TradanetTRTableHelper() throws SQLException
   	{
	   	try
	   	{
	   		dbCon = new ICSDBConnection();
	   	}
	   	catch(Exception ex)
	   	{
	       throw new SQLException(ex.getMessage());
	   	}
   	}

   	/**
	 * TradanetTRTableHelper Constructor. Passed an ICSDBConnection.
	 */
   	public TradanetTRTableHelper(ICSDBConnection dbCon) throws SQLException
	{
		this.dbCon = dbCon;
   	}

   	/**
   	 * Returns true when a matching relationship exists, with direction 'S' or 'R'. A SQLException
   	 * is logged and returns false, and that false is not cached, unlike a real miss; any other
   	 * exception is logged and rethrown.
   	 */
   	public boolean select(String ownerAddress, 
	   						String partnerAddress,
	   						String APRF,
	   						char direction) throws Exception
	{
	    Connection	connection = null;
	   	PreparedStatement pstmt	   = null;
	   	ResultSet		rs		   = null;

	   	try
	   	{
            // Wrap not more than one record in the cache.
            String[] sarrKeys = new String[5];

            sarrKeys[0] = ownerAddress;
            sarrKeys[1] = partnerAddress;
            // Only APRF is trimmed for the key, so "*ANY  " and "*ANY" share one entry, while the
            // addresses are used exactly as given.
            sarrKeys[2] = trim(APRF);
            sarrKeys[3] = ""+direction;
            sarrKeys[4] = "TradanetTRTableHelper.select";

            HashMap hashMap = GPCache.get(sarrKeys);
            
            // check if the key exist in cache
            if(hashMap != null) {            
      			String sKey = GPCache.buildHashKey(sarrKeys);   
                Boolean bValue = (Boolean) hashMap.get(sKey);     
                // A cached false means a miss stored below, so absent relationships are not
                // queried again while the entry stays cached.
                return bValue.booleanValue();
            }
                           
	   		connection	= dbCon.getConnection();
	   		pstmt		= connection.prepareStatement(C_SELECT);
            pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt,C_SELECT);
	   		// Values shorter than the column width are padded with spaces to 35 for addresses and
	   		// 14 for APRF; for example "*ANY" becomes "*ANY" followed by 10 spaces. Longer values
	   		// are passed unchanged.
	   		pstmt.setString(1, padSqlChar(ownerAddress, 35));
	   		pstmt.setString(2, padSqlChar(partnerAddress, 35));
	   		pstmt.setString(3, padSqlChar(trim(APRF), 14));
	   		pstmt.setString(4, ""+direction);
	   		boolean bRetVal = false;

	   		rs = pstmt.executeQuery();
	   		if (rs.next())
	   		{
	        	bRetVal = true;
	   		}
            
            // hashMap does not exist in cache
            hashMap = new HashMap();

        	String sKey = GPCache.buildHashKey(sarrKeys);
        	// Each cache entry is a new one-element map holding the answer under the hash key
        	// built from the same key array.
        	hashMap.put(sKey, new Boolean(bRetVal));

            GPCache.put(sarrKeys,hashMap);
            return bRetVal;
	    }
        catch(SQLException sqle)
	   	{
            ICSLogger.info("Failed to query TRADANETTR table for Owner Address [" + ownerAddress + "] "
                           + "Partner address [" + partnerAddress + "] APRF [" + APRF + "] Direction [" + direction + "], failed with SQLException.", sqle);
            // The query error is treated as "no relationship", so in selectByUserNo it counts as a
            // failed reverse check rather than aborting the loop.
            return false;
	    }
	    catch(Exception e)
	    {
            ICSLogger.error("Failed to query TRADANETTR table for Owner Address [" + ownerAddress + "] "
                            + "Partner address [" + partnerAddress + "] APRF [" + APRF + "] Direction [" + direction + "], failed with Exception.", e);
            throw e;
	    }
	    finally
	    {
	        try
	        {
	            if (rs != null) rs.close();
	            if (pstmt != null) pstmt.close();
	            if ((connection != null) && (dbCon != null)) dbCon.freeConnection(connection);
	        }
	        catch (Exception e)
	        {
	            ICSLogger.error("Freeing connection to the TRADANETTR table failed with Exception.", e);
	        }
	    }
	}

	/**
	 * Select all trading relationships of a user.
	 * 
	 * @param userNo, the user number to be selected.
	 * @return ArrayList - The list with all the data related to the user no as a TRData object.
	 */	
    public ArrayList<TRData> selectByUserNo(long userNo)
    {
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // Returned even if the query fails part-way, so the caller gets an empty or partial list
        // with the error only logged.
        ArrayList<TRData> listTRData=new ArrayList<TRData>();        
        try
        {
            connection = dbCon.getConnection();
            pstmt = connection.prepareStatement(C_SELECT_ALL_BYUSERNO);
            pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_SELECT_ALL_BYUSERNO);
            pstmt.setLong(1, userNo);
            rs = pstmt.executeQuery();
            while(rs.next())
            {        
                TRData data=new TRData();  
                // Values are trimmed so the later equality checks against "*ANYBODY", "*ANY",
                // "*NULL" and "S" are not spoiled by padding.
                data.direction=rs.getString("DIRECTION").trim();
                data.ownedAddress=rs.getString("ADDRESS").trim();
                data.partnerAddress=rs.getString("PARTNERADDRESS").trim();
                data.aprf=rs.getString("APRF").trim();
                listTRData.add(data);
            }
        }
        catch(SQLException e)
        {
            ICSLogger.error("Failed to query TRADANETTR table by User Number [" + userNo + "] in method selectByUserNo(). Error: ", e);
        }
        finally
        {
            try
            {
                if (rs != null) rs.close();
                if (pstmt != null) pstmt.close();
                if ((connection != null) && (dbCon != null)) dbCon.freeConnection(connection);
            }
            catch (Exception e)
            {
                ICSLogger.error("Freeing connection to the TRADANETTR table failed with Exception in method selectByUserNo().", e);
            }
        }
        
        // Qualifiers are computed after the list connection has been freed; each select call below
        // borrows and frees its own connection.
        AddressReferenceTableHelper addressHelper = new AddressReferenceTableHelper();
        
        for (TRData trData:listTRData)
        {
            // values are
            // 0 = A matching reverse relationship exists
            // 1 = No matching reverse relationship
            // 2 = No matching reverse relationship for a *ANY APRF
            // 3 = Partner address is deleted
            // 4 = Partner is the *ANYBODY wildcard - no qualifier check
            trData.qualifier="4";
            // The qualifier is preset to 4, so a row whose checks throw keeps 4 once the error has
            // been logged below.
            try
            {
                // The deleted check runs first with the four-space qualifier, so a deleted partner
                // gets 3 even when it is "*ANYBODY".
                if (addressHelper.isDeleted(trData.partnerAddress, "    "))
                {
                    trData.qualifier="3";
                }
                else if(trData.partnerAddress.equals("*ANYBODY"))
                {
                    trData.qualifier="4";
                }
                else
                {
                    if(trData.aprf.equals("*ANY"))
                    {
                        // The reverse check makes the partner the owner and the owned address the
                        // partner, and flips the direction; for example row A→B with S is matched
                        // by B→A with R. For *ANY, a reverse row with *ANY or *NULL, addressed to
                        // A or to *ANYBODY, gives 0, and none gives 2. Because && short-circuits,
                        // the checks stop at the first hit.
                        if( !select(trData.partnerAddress, trData.ownedAddress, "*ANY", trData.direction.equals("S")?'R':'S') &&
                            !select(trData.partnerAddress, trData.ownedAddress, "*NULL", trData.direction.equals("S")?'R':'S') &&
                            !select(trData.partnerAddress, "*ANYBODY", "*ANY", trData.direction.equals("S")?'R':'S') &&
                            !select(trData.partnerAddress, "*ANYBODY", "*NULL", trData.direction.equals("S")?'R':'S') 
                        )
                        {
                            trData.qualifier="2";
                        }
                        else
                        {
                            trData.qualifier="0";
                        }
                    }
                    else if(trData.aprf.equals("*NULL"))
                    {
                        // *NULL is satisfied only by reverse rows that also carry *NULL, addressed
                        // either to the owned address or to *ANYBODY.
                        if( !select(trData.partnerAddress, trData.ownedAddress, "*NULL", trData.direction.equals("S")?'R':'S') &&
                            !select(trData.partnerAddress, "*ANYBODY", "*NULL", trData.direction.equals("S")?'R':'S')
                        )
                        {
                            trData.qualifier="1";
                        }
                        else
                        {
                            trData.qualifier="0";
                        }

                    }
                    else
                    {
                        // For a specific APRF, the reverse row may carry the same APRF, *ANY or
                        // *NULL, addressed to the owned address or to *ANYBODY. That makes up to
                        // six lookups, and select caches each of them.
                        if( !select(trData.partnerAddress, trData.ownedAddress, trData.aprf, trData.direction.equals("S")?'R':'S') &&
                            !select(trData.partnerAddress, trData.ownedAddress, "*ANY", trData.direction.equals("S")?'R':'S')  &&
                            !select(trData.partnerAddress, trData.ownedAddress, "*NULL", trData.direction.equals("S")?'R':'S')  &&
                            !select(trData.partnerAddress, "*ANYBODY", trData.aprf, trData.direction.equals("S")?'R':'S') &&
                            !select(trData.partnerAddress, "*ANYBODY", "*ANY", trData.direction.equals("S")?'R':'S') &&
                            !select(trData.partnerAddress, "*ANYBODY", "*NULL", trData.direction.equals("S")?'R':'S')                     
                            
                        )
                        {
                            trData.qualifier="1";
                        }
                        else
                        {
                            trData.qualifier="0";
                        }
                    }
                    
                }
            }
            catch(Exception e)
            {
                ICSLogger.error("TradanetTRTableHelper.selectByUserNo: Could not deternmine value of qualifier in returned TRLIST for userno [" + userNo + "] due to the following error: " + e,e);
            }
        }
        return listTRData;
    }

    /**
     * Pads a string with spaces to the given length for use as a PreparedStatement parameter.
     **/
    private String padSqlChar(String padStr, int iLen)
    {

    // A null value becomes a string of iLen spaces.
    if (padStr == null) padStr = "";
      if (padStr.length() >= iLen) return padStr;

      StringBuffer padData = new StringBuffer(padStr);
      padData.setLength(iLen);
      for (int i=padStr.length(); i < iLen; i++)
      {
          padData.setCharAt(i, ' ');
      }
      return padData.toString();

    }


    private String trim(String str)
    {
        if(str != null)
        {
            return str.trim();
        }
        // A null value is returned as null, so a null APRF stays null in the cache key and is
        // padded to spaces for the query.
        return str;
    }
}
