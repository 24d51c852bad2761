package com.selravia.ics.j2ee.db;

import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.tip.ECAddress;
import com.selravia.ics.util.AddressUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

/**
 * AddressReferenceTableHelper manages the access to the ADDRREF table of ICS. The ADDRREF table of
 * ICS maps EDI addresses and qualifiers to ICS user numbers.
 *
 */
public class AddressReferenceTableHelper {
  // Some static fields
  public static final char C_SEND_OPEN_TRADING = 'S';
  public static final char C_BOTH_OPEN_TRADING = 'B';

  // Some Strings used repeatedly in messages and queries
  private static final String C_INTERCONNECTCODE = "INTERCONNECTCODE";
  
  // SQL for prepared statement queries against the underlying ICS DB ADDRREF and USERS tables
  private static final String C_SELECT =
          "SELECT USERNO FROM ADDRREF WHERE ADDRESS = ? " + "AND QUALIFIER = ? AND ADDRSTRU = ? "
                  + "AND DELETED IS NULL";

  private static final String C_SELECT_ADDRREF =
          "SELECT ADDRREF FROM ADDRREF WHERE ADDRESS = ? " + "AND QUALIFIER = ? AND ADDRSTRU = ? "
                  + "AND DELETED IS NULL";

  /**
   * A row comes back only when the live ADDRREF row and the given USERS row share USERNO. Its
   * existence is therefore the ownership test, and the selected column is never read.
   */
  private static final String C_SELECTFORADDRESSOWNER =
          "select USERS.USERNO from ADDRREF, USERS "
                  + "where USERS.USERNO = ? and ADDRREF.ADDRESS = ? and "
                  + "ADDRREF.QUALIFIER = ? and USERS.USERNO = ADDRREF.USERNO "
                  + "AND ADDRREF.ADDRSTRU = ? AND ADDRREF.DELETED IS NULL";
    
  /**
   * This is keyed on USERNO alone. The value is read by column name using C_INTERCONNECTCODE, so a
   * rename must change both strings.
   */
  private static final String C_SELECT_FOR_INTERCONNECT_TEST =
           "SELECT INTERCONNECTCODE FROM USERS WHERE USERNO = ?";
           
  private static final String C_SELECT_ADDRESS_TYPE =
           "SELECT ADDRESSTYPE FROM ADDRREF WHERE ADDRESS = ? AND QUALIFIER = ? AND ADDRSTRU = ? AND DELETED IS NULL";

  /**
   * The TUN is bound unpadded, and deleted rows are excluded.
   */
  private static final String C_SELECT_ADDRESS_BY_TUN =
           "SELECT ADDRESS, QUALIFIER FROM ADDRREF WHERE TUN = ? AND DELETED IS NULL";
 
  
  /**
   * Unlike the other ADDRREF queries, this one has no DELETED IS NULL filter, so it can find rows
   * that have already been deleted.
   */
  private static final String C_SELECT_DELETED = "SELECT DELETED FROM ADDRREF WHERE ADDRESS = ? AND QUALIFIER = ? AND ADDRSTRU = ?";
  
    /**
     * This method returns a single user number (USERNO) that matches the specified address and
     * qualifier, and an addrstru of type ANY. Combined with USER table it defines a unique trading
     * partner profile
     *
     * @param sQualifiedAddress  An ECS-formatted ECAddress string.
     * @return                   The User number that has the address and qualifier.
     * @exception SQLException   If no user could be found that matches the address and qualifier.
     * @exception Exception      Occurs if the table could not be queried.
     *
     * @precondition             Address and Qualifier cannot be null or invalid
     */

    public long getUserNoByAddressQualifierAddrStru(String sQualifiedAddress)
        throws SQLException, Exception {

        StringBuffer sbufAddr = new StringBuffer();
        StringBuffer sbufQual = new StringBuffer();
        AddressUtilities.splitAddress(sQualifiedAddress, sbufAddr, sbufQual);
        return getUserNoByAddressQualifierAddrStru(sbufAddr.toString(),
                                            sbufQual.toString(), "ANY");
    }

  /**
   * This method returns a single user number (USERNO) that matches the specified address,
   * qualifier and address structure. Combined with USER table it defines a unique trading
   * partner profile
   *
   * @param  sEDIAddress       Unqualified EDI address (Maximum length of 35 Alphanumeric char)
   * @param  sQualifier        Address qualifier. (Maximum length of 4 alpha char for X12, Maximum
   *                           length of 2 alpha char for EDIFACT)
   * @param  sAddressStru      Address structure
   * @return                   userno that has the address and qualifier
   * @exception  SQLException  Occurs if no user matches the query
   * @exception  SQLException  If user could not be found because of SQLException on the DB query.
   * @exception  Exception     If user could not be found because of Exception on the DB query.
   * @precondition             Address and Qualifier cannot be null or invalid
   */

  public long getUserNoByAddressQualifierAddrStru(String sEDIAddress, String sQualifier,
          String sAddressStru)
          throws SQLException, Exception {
    ICSDBConnection dbCon = null;
    Connection connection = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    // check the Cache for this address and qualifier
    try {
        // The fourth key element is this method's name. isValidAddressQualifierAddrStru caches
        // under the same first three values, so this element keeps its Boolean entry apart from
        // this Long.
        String[] sarrKeys = new String[4];
        sarrKeys[0] = sEDIAddress;
        sarrKeys[1] = sQualifier;
        sarrKeys[2] = sAddressStru;
        sarrKeys[3] = "AddressReferenceTableHelper.getUserNoByAddressQualifierAddrStru";
    
        // Each cached entry is a one-entry HashMap whose key is buildHashKey of the same array
        // used for GPCache.put. Reading it back needs the identical array contents.
        HashMap hashMap = GPCache.get(sarrKeys);
        if (hashMap != null) {
            String sKey = GPCache.buildHashKey(sarrKeys);
            Long oLong = (Long) hashMap.get(sKey);
            // A cache hit returns before any connection is taken. In that case dbCon, pstmt and rs
            // stay null and the finally block releases nothing.
            return oLong.longValue();
        } 
        

        dbCon = new ICSDBConnection();
        connection = dbCon.getConnection();

        // Set up and execute the query

        pstmt = connection.prepareStatement(C_SELECT);
        // From here on, pstmt refers to the wrapper returned by encapsulatePreparedStatement. That
        // wrapper is the object the finally block closes.
        pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_SELECT);

        if (sEDIAddress != null) {
            // padSqlChar runs only on non-null values; it would throw on null. A NULL bind never
            // compares equal in SQL, so a null address, qualifier or stru matches no row and ends
            // in the no-match SQLException below.
            pstmt.setString(1, padSqlChar(sEDIAddress, 35));
        } 
        else {
            pstmt.setNull(1, Types.CHAR);
        }

        if (sQualifier != null) {
            pstmt.setString(2, padSqlChar(sQualifier, 4));
        } 
        else {
            pstmt.setNull(2, Types.CHAR);
        }

        if (sAddressStru != null) {
            // padSqlChar("ANY", 1) returns "ANY" unchanged, because it only lengthens values
            // shorter than the width. A one-letter stru such as "A" stays "A" at width 1.
            pstmt.setString(3, padSqlChar(sAddressStru, 1));
        } 
        else {
            pstmt.setNull(3, Types.VARCHAR);
        }

        rs = pstmt.executeQuery();
        // When no row matches, next() returns false and getLong(1) then throws SQLException. That
        // exception is how "no such user" reaches callers, and isInterconnectAddress depends on
        // it.
        rs.next();
        long lRetVal = rs.getLong(1);
        
        // Only a found user number is cached. The no-match case throws before this point, so it is
        // queried again on every call.
        hashMap = new HashMap();
        String sKey = GPCache.buildHashKey(sarrKeys);
        hashMap.put(sKey, new Long(lRetVal));
        GPCache.put(sarrKeys, hashMap);
        
        return lRetVal;

    } 
    catch (SQLException sqle) {
        // The normal no-match outcome also arrives here as SQLException, so this path logs at info
        // and leaves out the stack trace.
        ICSLogger.info("Query of the ADDRREF table failed with SQLException on select method with "
                + "EDI Address of [" + sEDIAddress
                + "] and Qualifier of [" + sQualifier
                + "] and address stru of [" + sAddressStru + "]");
        throw sqle;
    } 
    catch (Exception e) {
        ICSLogger.warn("Query of the ADDRREF table failed with Exception on select method with "
                + "EDI Address of [" + sEDIAddress
                + "] and Qualifier of [" + sQualifier
                + "] and address stru of [" + sAddressStru + "]", e);
        throw e;
    }
    finally {
      // Cleanup runs in order: result set, then statement, then the connection is returned to the
      // ICSDBConnection pool. Failures here are only logged, so they never replace the method's
      // own result or exception.
      try {
        if (rs != null) {
          rs.close();
        }
        if (pstmt != null) {
          pstmt.close();
        }
        // The connection is freed through the same ICSDBConnection that supplied it, and only when
        // both were created. A cache hit skips both.
        if (connection != null && dbCon != null) {
          dbCon.freeConnection(connection);
        }
      }
      catch (Exception e) {
          ICSLogger.error("Freeing connection to the ADDRREF table failed with Exception on select"
                                              + " method with EDI Address of ["
                                              + sEDIAddress
                                              + "] and Qualifier of ["
                                              + sQualifier
                                              + "] and address stru of [" + sAddressStru + "]", e);
      }
    }
  }

  /**
   * This method returns a boolean indiciating if the address/qualifier/stru is valid. Returns true
   * if the address is valid. Returns false if the address is not found.
   *
   * @param  sEDIAddress       Unqualified EDI address (Maximum length of 35 Alphanumeric char)
   * @param  sQualifier        Address qualifier. (Maximum length of 4 alpha char for X12, Maximum
   *                           length of 2 alpha char for EDIFACT)
   * @param  sAddressStru      Address structure - A or S or ANY
   *
   * @exception  SQLException  If address could not be found because of SQLException on the DB
   *      query.
   * @exception  Exception     If address could not be found because of Exception on the DB query.
   * @return                   true if address is valid or false if not
   * @precondition             Address and Qualifier cannot be null or invalid
  */
  public boolean isValidAddressQualifierAddrStru(String sEDIAddress, String sQualifier,
          String sAddressStru) throws SQLException, Exception {
    ICSDBConnection dbCon = null;
    Connection connection = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    // check the Cache for this address and qualifier
    try {
        String[] sarrKeys = new String[4];
        sarrKeys[0] = sEDIAddress;
        sarrKeys[1] = sQualifier;
        sarrKeys[2] = sAddressStru;
        sarrKeys[3] = "AddressReferenceTableHelper.isValidAddressQualifierAddrStru";
    
        HashMap hashMap = GPCache.get(sarrKeys);
        if (hashMap != null) {
            String sKey = GPCache.buildHashKey(sarrKeys);
            Boolean bValue = (Boolean) hashMap.get(sKey);
            return bValue.booleanValue();
        }
      

      dbCon = new ICSDBConnection();
      connection = dbCon.getConnection();

      // Set up and execute the query
      pstmt = connection.prepareStatement(C_SELECT);
      pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_SELECT);

      if (sEDIAddress != null) {
        pstmt.setString(1, padSqlChar(sEDIAddress, 35));
      } else {
        pstmt.setNull(1, Types.CHAR);
      }

      if (sQualifier != null) {
        pstmt.setString(2, padSqlChar(sQualifier, 4));
      } else {
        pstmt.setNull(2, Types.CHAR);
      }

      if (sAddressStru != null) {
        pstmt.setString(3, padSqlChar(sAddressStru, 1));
      } else {
        pstmt.setNull(3, Types.VARCHAR);
      }

      boolean bRetVal = false;
      rs = pstmt.executeQuery();
      // Only existence matters, so the USERNO value is never read. Both true and false are cached
      // below, so a later insert or delete is not seen until the cache entry is gone.
      if (rs.next())
        bRetVal = true;

      hashMap = new HashMap();
      String sKey = GPCache.buildHashKey(sarrKeys);
      hashMap.put(sKey, new Boolean(bRetVal));
      GPCache.put(sarrKeys, hashMap);

      return bRetVal;

    } catch (SQLException sqle) {
      ICSLogger.info(
          "Query of the ADDRREF table failed with SQLException on isValidAddressQualifierAddrStru method with "
              + "EDI Address of [" + sEDIAddress
              + "] and Qualifier of [" + sQualifier
              + "] and address stru of [" + sAddressStru + "]");
      throw sqle;
    } catch (Exception e) {
      ICSLogger.warn(
          "Query of the ADDRREF table failed with Exception on isValidAddressQualifierAddrStru method with "
              + "EDI Address of [" + sEDIAddress
              + "] and Qualifier of [" + sQualifier
              + "] and address stru of [" + sAddressStru + "]", e);
      throw e;
    } finally {
      try {
        if (rs != null) {
          rs.close();
        }
        if (pstmt != null) {
          pstmt.close();
        }
        if (connection != null && dbCon != null) {
          dbCon.freeConnection(connection);
        }
      } catch (Exception e) {
        ICSLogger.error("Freeing connection to the ADDRREF table failed with Exception on"
            + " getUserNoByAddressQualifierAddrStru2 method with EDI Address of ["
            + sEDIAddress
            + "] and Qualifier of ["
            + sQualifier
            + "] and address stru of [" + sAddressStru + "]", e);
      }
    }

  }

  /**
   * This method returns a boolean indiciting if the address/qualifier pair is in the ADDRREF table.
   * Returns true if the profile is found and is owned by the specified user. Returns false if the
   * address is not found, or the specified user is not the owner of the address.
   *
   * @param  sEDIAddress       Unqualified EDI address (Maximum length of 35 Alphanumeric char)
   * @param  sQualifier        Address qualifier. (Maximum length of 4 alpha char for X12, Maximum
   *                           length of 2 alpha char for EDIFACT)
   * @param  sUserNumber       User number of the sender
   * @exception  SQLException  If address could not be found because of SQLException on the DB
   *      query.
   * @exception  Exception     If address could not be found because of Exception on the DB query.
   * @return                   true if address is owned by sUserNumber, false if not.
   * @precondition             Address and Qualifier cannot be null or invalid
   */

  public boolean isOwnedAddress(String sEDIAddress, String sQualifier,String sUserNumber)
      throws SQLException, Exception {

    ICSDBConnection dbCon = null;
    Connection connection = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    try {
      // The caller's user number is converted by CatalogTableHelper.getInternalUserNumber before
      // binding. The owner test compares against the converted value.
      long lUserNumber = CatalogTableHelper.getInternalUserNumber(sUserNumber);
      dbCon = new ICSDBConnection();
      connection = dbCon.getConnection();

      // Set up and execute the query
      pstmt = connection.prepareStatement(C_SELECTFORADDRESSOWNER);
      pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt,C_SELECTFORADDRESSOWNER);
      pstmt.setLong(1,lUserNumber);
      if (sEDIAddress != null) {
        pstmt.setString(2, padSqlChar(sEDIAddress, 35));
      } else {
        pstmt.setNull(2, Types.CHAR);
      }

      if (sQualifier != null) {
        pstmt.setString(3, padSqlChar(sQualifier, 4));
      } else {
        pstmt.setNull(3, Types.CHAR);
      }
	  // The stru is fixed to "ANY", since padSqlChar leaves it unchanged. This method has no
	  // cache, so ownership is always read from the database.
	  pstmt.setString(4, padSqlChar("ANY", 1));

      rs = pstmt.executeQuery();
      if(rs.next()) {
        return true;
      }
		 return false;

    } catch (SQLException sqle) {
      ICSLogger.info("Query of the ADDRREF table failed with SQLException on "
        + "select method with EDI Address of ["+ sEDIAddress
        + "] and Qualifier of ["+ sQualifier
        + "] and address stru of [ANY].");
      throw sqle;
    } catch (Exception e) {
      ICSLogger.warn("Query of the ADDRREF table failed with Exception on select "
            + "method with EDI Address of ["+ sEDIAddress
            + "] and Qualifier of ["+ sQualifier
            + "] and address stru of [ANY]", e);
      throw e;
    } finally {
      try {
        if (rs != null) {
          rs.close();
        }
        if (pstmt != null) {
          pstmt.close();
        }

        if (connection != null && dbCon != null) {
          dbCon.freeConnection(connection);
        }
      } catch (Exception e) {
        ICSLogger.error("Freeing connection to the ADDRREF table failed with Exception "
            +"on select method with EDI Address of ["+ sEDIAddress
            +"] and Qualifier of ["+ sQualifier
            +"] and address stru of [ANY]", e);
      }
    }

  }

  /**
   * This method returns the TUN associated with the address. If no TUN is assoicated with the address/qualifier combination, null is returned.
   *
   * @param  sAddress       Address including address and qualifier, example: "00000020:EV" 
   * @exception  SQLException  If address could not be found because of SQLException on the DB query.
   * @exception  Exception     If address could not be found because of Exception on the DB query.
   * @return                   TUN for the address, null if not found...
   * @precondition             Address must contain qualifier
   */

   public String getTUN(String sAddress)
      throws SQLException, Exception {

    // Address and qualifier are bound without padSqlChar here, and ADDRSTRU is not filtered. If
    // several live rows match, the first one returned wins, and the query has no ORDER BY.
    String sQuery = "select TUN from ADDRREF where ADDRESS = ? and QUALIFIER = ? AND DELETED IS NULL";
    ICSDBConnection dbCon = null;
    Connection connection = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String sTUN = null;

    try {
        String[] sarrKeys = new String[2];
        sarrKeys[0] = "AddressReferenceTableHelper.getTUN";
        sarrKeys[1] = sAddress;
        // A cached miss stores null, and a hit returns that null without querying. An address with
        // no TUN therefore stays null for as long as the entry is cached.
        HashMap hashMapTUNs = GPCache.get(sarrKeys);
        if (hashMapTUNs != null) {
            String sKey = GPCache.buildHashKey(sarrKeys);
            sTUN = (String) hashMapTUNs.get(sKey);
            return sTUN;
        }

        StringBuffer sbufAddr = new StringBuffer();
        StringBuffer sbufQual = new StringBuffer();
        AddressUtilities.splitAddress(sAddress, sbufAddr, sbufQual);

        dbCon = new ICSDBConnection();
        connection = dbCon.getConnection();

        pstmt = connection.prepareStatement(sQuery);
        pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt,sQuery);
        pstmt.setString(1,sbufAddr.toString());
        pstmt.setString(2,sbufQual.toString());
        rs = pstmt.executeQuery();
        if (rs.next())
            sTUN = rs.getString(1);

        hashMapTUNs = new HashMap();
        String sKey = GPCache.buildHashKey(sarrKeys);
        hashMapTUNs.put(sKey, sTUN);
        GPCache.put(sarrKeys, hashMapTUNs);

        return sTUN;

    } catch (SQLException sqle) {
        ICSLogger.fatal("Received Oracle error attempting to access the ADDRREF table in the "
                + "ICS database during a fetch of the user TUN.", sqle);
          throw sqle;

    } catch (Exception e) {
        ICSLogger.fatal("Received error attempting to access the ADDRREF table in the "
                + "ICS database during a fetch of the user TUN.", e);
        throw e;
    } finally {
        // dbCon stays null on a cache hit, so nothing is closed then. Failures from rs.close() or
        // pstmt.close() are not caught here and propagate to the caller.
        if (dbCon != null) {
            if (rs != null) {
              rs.close();
            }
            if (pstmt != null) {
              pstmt.close();
            }
            if (connection != null) {
              try {
                dbCon.freeConnection(connection);
              } catch (SQLException sqle) {
                ICSLogger.error("Could not free DB connection back to connection pool.", sqle);
              }
            }     

        }
    }
  }

  /**
   * This method returns the Address associated with a TUN. If no TUN is associated with an address/qualifier pair, null is returned.
   *
   * @param  sTUN              Unique Trading Number of a contact
   * @exception  SQLException  If address could not be found because of SQLException on the DB
   *      query.
   * @exception  Exception     If address could not be found because of Exception on the DB query.
   * @return                   Address qualified with qualifier. Null if no TUN found.
   * @precondition             TUN cannot be null
   */

  public String getAddressByTUN(String sTUN)
      throws SQLException, Exception {
    // The asserts only run when the JVM has assertions enabled. Without them, a null TUN reaches
    // setString, and an empty TUN simply finds no row.
    assert (sTUN != null);
    assert (sTUN.length() > 0);

    ICSDBConnection dbCon = null;
    Connection connection = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String sAddress = null;
    try {
        String[] sarrKeys = new String[2];
        sarrKeys[0] = "AddressReferenceTableHelper.getAddressByTUN";
        sarrKeys[1] = sTUN;
        HashMap hashMapTUNs = GPCache.get(sarrKeys);
        if (hashMapTUNs != null) {
            String sKey = GPCache.buildHashKey(sarrKeys);
            sAddress = (String) hashMapTUNs.get(sKey);
            return sAddress;
        }


        dbCon = new ICSDBConnection();
        connection = dbCon.getConnection();

        pstmt = connection.prepareStatement(C_SELECT_ADDRESS_BY_TUN);
        pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt,C_SELECT_ADDRESS_BY_TUN);
        pstmt.setString(1, sTUN);
        rs = pstmt.executeQuery();
        // Only the first live row with this TUN is used, and the query has no ORDER BY. The
        // ECAddress string form is what gets cached and returned.
        if (rs.next()) {
            ECAddress ecAddress = new ECAddress(rs.getString(1), rs.getString(2));
            sAddress = ecAddress.toString();
        }    

        // A missing TUN is cached as null, the same way getTUN caches a missing TUN.
        hashMapTUNs = new HashMap();
        String sKey = GPCache.buildHashKey(sarrKeys);
        hashMapTUNs.put(sKey, sAddress);
        GPCache.put(sarrKeys, hashMapTUNs);

        return sAddress;

    } catch (SQLException sqle) {
        ICSLogger.fatal("Received Oracle error attempting to access the ADDRREF table in the "
                + "ICS database during a fetch of the user address by TUN.", sqle);
        throw sqle;

    } catch (Exception e) {
        ICSLogger.fatal("Received error attempting to access the ADDRREF table in the "
                + "ICS database during a fetch of the user address by TUN.", e);
        throw e;
    } finally {
        if (dbCon != null) {
            if (rs != null) {
              rs.close();
            }
            if (pstmt != null) {
              pstmt.close();
            }
            if (connection != null) {
              try {
                dbCon.freeConnection(connection);
              } catch (SQLException sqle) {
                ICSLogger.error("Could not free DB connection back to connection pool.", sqle);
              }
            }

        }
    }
  }

  /**
   * This method returns a boolean indicating whether the address/qualifier has interconnects,
   * 
   * @param  sEDIAddress       Unqualified EDI address (Maximum length of 35 Alphanumeric char)
   * @param  sQualifier        Address qualifier. (Maximum length of 4 alpha char for X12, Maximum length of 2 alpha char for EDIFACT)
   * @return                   true if address has interconnects, false if not.
   * @exception  SQLException  If address could not be found because of SQLException on the DB query.
   * @exception  Exception     If address could not be found because of Exception on the DB query.
   * @precondition             Address and Qualifier cannot be null or invalid
   */
  
  public boolean isInterconnectAddress(String sEDIAddress, String sQualifier)
      throws SQLException, Exception {

    ICSDBConnection dbCon = null;
    Connection connection = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    long lUserNo = 0;

    try {
        try {
            // Any SQLException from the lookup, including the no-match case raised by reading an
            // empty result, means "not an interconnect address" and is not logged here. Other
            // exceptions still reach the outer handlers.
            lUserNo = getUserNoByAddressQualifierAddrStru(sEDIAddress, sQualifier, "ANY");
        } 
        catch(SQLException innersqle) {
            return false;
        }

        dbCon = new ICSDBConnection();
        connection = dbCon.getConnection();

        pstmt = connection.prepareStatement(C_SELECT_FOR_INTERCONNECT_TEST);
        pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_SELECT_FOR_INTERCONNECT_TEST);
        pstmt.setLong(1,lUserNo);
        rs = pstmt.executeQuery();
        // A user number that exists in ADDRREF but has no USERS row is treated as an error, not as
        // "no interconnect". It is logged as fatal below and rethrown.
        if (!rs.next()) {
            throw new SQLException("Failed interconnect check. No USER record found for user number: "+lUserNo);
        }
        String sInterconnectCode = rs.getString(C_INTERCONNECTCODE);
        if (sInterconnectCode == null || sInterconnectCode.length() <= 0 ) {
            return false;
        }

        // Trimming matters because an all-blank code becomes empty. The loop below then never runs
        // and the result is false.
        sInterconnectCode = sInterconnectCode.trim();
        
        int nLen = sInterconnectCode.length();
        
        // Any character other than '0' marks an interconnect
        for (int nIdx=0; nIdx<nLen; nIdx++) {
            // For example, "000" gives false and "0010" gives true. Any digit or letter other than
            // '0', at any position, counts as an interconnect.
            if (sInterconnectCode.charAt(nIdx) != '0') {
                return true;
            }
        }
        
        return false;

    } catch (SQLException sqle) {
        ICSLogger.fatal("Query of the USERS table failed with SQLException on isInterconnectAddress method with " + "EDI Address of ["
                + sEDIAddress + "] and Qualifier of [" + sQualifier + "] and address stru of [ANY]", sqle);
        throw sqle;
    } 
    catch (Exception e) {
        ICSLogger.fatal("Query of the USERS table failed with Exception on isInterconnectAddress method with "
                + "EDI Address of [" + sEDIAddress + "] and Qualifier of [" + sQualifier + "] and address stru of [ANY]", e);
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
        if (connection != null && dbCon != null) {
          dbCon.freeConnection(connection);
        }
      } 
      catch (Exception e) {
          ICSLogger.error("Freeing connection to the USERS table failed with Exception on isInterconnectAddress method with "
                  + "EDI Address of [" + sEDIAddress + "] and Qualifier of [" + sQualifier + "] and address stru of [ANY]", e);
      }
    }
  }

  /**
   * This method returns a single addrref number that matches the specified address and
   * qualifier and address stru. 
   *
   * @param  sEDIAddress       Unqualified EDI address (Maximum length of 35 Alphanumeric char)
   * @param  sQualifier        Address qualifier. (Maximum length of 4 alpha char for X12, Maximum
   *                           length of 2 alpha char for EDIFACT)
   * @param  sAddressStru      Address type - S for structural, A for Alias, or ANY for all types
   * @return                   ADDRREF that has the address and qualifier, and address stru
   * @exception  SQLException  Occurs if no row matches the query or the query fails
   */

  public long getAddrRefByAddressQualifierAddrStru(String sEDIAddress, String sQualifier,String sAddressStru)
          throws SQLException {
    ICSDBConnection dbCon       = null;
    Connection connection       = null;
    PreparedStatement pstmt     = null;
    ResultSet rs                = null;
 
    try {
        dbCon = new ICSDBConnection();
        connection = dbCon.getConnection();

        // Set up and execute the query

        pstmt = connection.prepareStatement(C_SELECT_ADDRREF);
        pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt,C_SELECT_ADDRREF);

        if (sEDIAddress != null) {
            pstmt.setString(1,padSqlChar(sEDIAddress,35));
        } else {
            pstmt.setNull(1, Types.CHAR);
        }

        if(sQualifier != null) {
            pstmt.setString(2,padSqlChar(sQualifier,4));
        } 
        else {
            pstmt.setNull(2,Types.CHAR);
        }
        if(sAddressStru != null) {
            pstmt.setString(3,padSqlChar(sAddressStru,1));
        } 
        else {
            pstmt.setNull(3,Types.VARCHAR);
        }

        rs = pstmt.executeQuery();
        // next() is not checked, so an unmatched address, qualifier and stru surfaces as the
        // SQLException thrown by getLong(1). This method has no cache, so every call queries the
        // table.
        rs.next();
        return rs.getLong(1);
    } 
    catch (SQLException sqle) {
        ICSLogger.info("Query of the ADDRREF table failed with SQLException on select method with EDI Address of [" + sEDIAddress
                + "] and Qualifier of " + "[" + sQualifier + "] and address stru of [" + sAddressStru + "]");
        throw sqle;
    } catch (Exception e) {
        ICSLogger.error("Query of the ADDRREF table failed with Exception on select method with EDI Address of [" + sEDIAddress
                + "] and Qualifier of " + "[" + sQualifier + "] and address stru of [" + sAddressStru + "]", e);
        // Like getAddressType, this rethrows non-SQL exceptions as SQLException built from the
        // message alone, which matches the throws clause.
        throw new SQLException(e.getMessage());
    }
    finally {
        try {
            if (rs != null)
                rs.close();
            if (pstmt != null)
                pstmt.close();
            if (connection != null && dbCon != null) {
                dbCon.freeConnection(connection);
            }
        }
    catch (Exception e) {
        ICSLogger.error("Freeing connection to the ADDRREF table failed with Exception on getAddrRefByAddressQualifierAddrStru method with EDI Address of ["
                      + sEDIAddress + "] and Qualifier of [" + sQualifier + "] and address stru of [ANY]", e);
        }
    }
}

  /**
   * Returns the address type for the indicated contact.
   * 
   * @param  sEDIAddress       the address
   * @param  sQualifier        Address qualifier
   * @return                   Address Type 
   * @exception  SQLException
   */
  public char getAddressType (String sEDIAddress,
                              String sQualifier)
              throws SQLException {
       ICSDBConnection dbCon      = null;
       Connection connection      = null;
       PreparedStatement pstmt    = null;
       ResultSet rs               = null;
           
       try {
           String[] sarrKeys = new String[3];
           sarrKeys[0] = sEDIAddress;
           sarrKeys[1] = sQualifier;
           sarrKeys[2] = "AddressReferenceTableHelper.getAddressType";
    
           HashMap hashMap = GPCache.get(sarrKeys);
           if (hashMap != null) {
               String sKey = GPCache.buildHashKey(sarrKeys);
               Character oChar = (Character)hashMap.get(sKey);
               return oChar.charValue();
           }

           StringBuffer sbufAddr = new StringBuffer();
           StringBuffer sbufQual = new StringBuffer();
 
           dbCon = new ICSDBConnection();
           connection = dbCon.getConnection();
    
           pstmt = connection.prepareStatement(C_SELECT_ADDRESS_TYPE);
           pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt,C_SELECT_ADDRESS_TYPE);
    
           if (sEDIAddress != null) {
                   pstmt.setString(1, padSqlChar(sEDIAddress, 35));
           } 
           else {
                   pstmt.setNull(1, Types.CHAR);
           }
    
           if (sQualifier != null) {
                   pstmt.setString(2, padSqlChar(sQualifier, 4));
           } 
           else {
                   pstmt.setNull(2, Types.CHAR);
           }
           // The stru is fixed to "ANY". Only a non-empty result reaches the cache below. The
           // no-row case and an empty column both return '\0' and are queried again on every call.
           pstmt.setString(3, padSqlChar("ANY", 1));
    
           rs = pstmt.executeQuery();
           if (rs.next()) {
                   String sRetVal = rs.getString(1);
                   if (sRetVal == null || sRetVal.length() == 0)
                       return '\0';

                   // Only the first character of ADDRESSTYPE is kept. A value like "SX" is cached
                   // and returned as 'S'.
                   hashMap = new HashMap();
                   String sKey = GPCache.buildHashKey(sarrKeys);
                   hashMap.put(sKey, new Character(sRetVal.charAt(0)));
                   GPCache.put(sarrKeys, hashMap);

                   return sRetVal.charAt(0);
           } 
           else {
                   return '\0';
           }
      } 
      catch (SQLException sqle) {
            ICSLogger.fatal(  "Query of the ADDRREF table failed with SQLException on getAddressType method with address of ["
                            + sEDIAddress + "] and qualifier of ["
                            + sQualifier  + "]");
            throw sqle;
      } catch (Exception e) {
            ICSLogger.fatal(  "Query of the ADDRREF table failed with Exception on getAddressType method with address of ["
                              + sEDIAddress + "] and qualifier of ["
                              + sQualifier  + "]");
             // Other exceptions are rethrown as SQLException carrying only the message, so this
             // method keeps its SQLException-only signature.
             throw new SQLException(e.getMessage());
      }
      finally {
             try {
                     if (rs != null) {
                       rs.close();
                     }
                     if (pstmt != null) {
                       pstmt.close();
                     }
                     if (connection != null && dbCon != null) {
                           dbCon.freeConnection(connection);
                     }
              }
              catch (Exception e) {
                      ICSLogger.error("Freeing connection to the ADDRREF table failed with Exception "
                                            +"on getAddressType method with EDI Address of ["
                                            +sEDIAddress+"] and qualifier of ["
                                            +sQualifier+"]", e);
              }
        }
  }

  /**
   * Returns a boolean indicating whether or not the indicated address/qualifier is deleted
   *
   * @param  sEDIAddress       Unqualified EDI address (Maximum length of 35 Alphanumeric char)
   * @param  sQualifier        Address qualifier. (Maximum length of 4 alpha char for X12, Maximum
   *                           length of 2 alpha char for EDIFACT)
   * @return                   true or false. true if deleted, false if not or if not found.
   * @exception  SQLException  If the DB query fails with SQLException.
   * @exception  Exception     If the DB query fails with Exception.
   * @precondition             Address and Qualifier cannot be null or invalid
   */

   public boolean isDeleted(String sEDIAddress, String sQualifier)
            throws SQLException, Exception {
       ICSDBConnection dbCon = null;
       Connection connection = null;
       PreparedStatement pstmt = null;
       ResultSet rs = null;
    
       try
       {
          String[] sarrKeys = new String[3];
          sarrKeys[0] = sEDIAddress;
          sarrKeys[1] = sQualifier;
          sarrKeys[2] = "AddressReferenceTableHelper.isDeleted";
    
          HashMap hashMap = GPCache.get(sarrKeys);
          if (hashMap != null) 
          {
              String sKey = GPCache.buildHashKey(sarrKeys);
              Boolean bValue = (Boolean)hashMap.get(sKey);
              return bValue.booleanValue();
          }
           dbCon = new ICSDBConnection();
           connection = dbCon.getConnection();
        
           // Set up and execute the query
           pstmt = connection.prepareStatement(C_SELECT_DELETED);
           pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_SELECT_DELETED);
        
           if(sEDIAddress != null) {
               pstmt.setString(1, padSqlChar(sEDIAddress, 35));
           }
           else {
               pstmt.setNull(1, Types.CHAR);
           }

           if (sQualifier != null) {
               pstmt.setString(2, padSqlChar(sQualifier, 4));
           }
           else {
               pstmt.setNull(2, Types.CHAR);
           }
                
           pstmt.setString(3, padSqlChar("ANY", 1));
        
           boolean bRetVal = false;
           rs = pstmt.executeQuery();
           // With several matching rows, only the first one returned decides the result. No row
           // and a null DELETED date both give false, and either is cached.
           if (rs.next()) {
               // Had a row returned so check the 'deleted' column
               Date dt = rs.getDate(1);
               if (dt != null)
                    bRetVal = true;    
            }
        
            hashMap = new HashMap();
            String sKey = GPCache.buildHashKey(sarrKeys);
            hashMap.put(sKey, new Boolean(bRetVal));
            GPCache.put(sarrKeys, hashMap);

            return bRetVal;

 
        } 
        catch (SQLException sqle) {
            ICSLogger.info("Query of the ADDRREF table failed with SQLException on isDeleted method with "
                            + "EDI Address of ["
                            + sEDIAddress + "] and Qualifier of ["
                            + sQualifier  + "] and address stru of [ANY]");
            throw sqle;
        } 
        catch (Exception e) {
            ICSLogger.warn("Query of the ADDRREF table failed with Exception on isDeleted method with "
                        		+ "EDI Address of ["
                        		+ sEDIAddress + "] and Qualifier of ["
                        		+ sQualifier  + "] and address stru of [ANY]", e);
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
                if (connection != null && dbCon != null) {
                    dbCon.freeConnection(connection);
                }
            }
            catch (Exception e) {
                ICSLogger.error("Freeing connection to the ADDRREF table failed with Exception on isDeleted method with EDI Address of ["
                                + sEDIAddress + "] and Qualifier of ["
                                + sQualifier  + "] and address stru of [ANY]", e);
            }
        }
    }

/**
   * Pads the value with trailing spaces up to the given length. Values that are
   * already at least that long are returned unchanged.
   */
    private String padSqlChar(String padStr, int iLen) {
        // Longer values pass through untruncated. For example, padSqlChar("ZZ", 4) gives "ZZ  ",
        // while a 36-character address at width 35 is returned as is. padStr must not be null.
        if (padStr.length() >= iLen)
            return padStr;
        StringBuffer padData = new StringBuffer(padStr);
        padData.setLength(iLen);

        for (int i=padStr.length(); i < iLen; i++) {
            padData.setCharAt(i,' ');
        }
        return padData.toString();
    }

}
