/*
 * Converts between two user number forms using the EDXCATA table. The numeric internal form packs
 * a node id, a catalog number and a three-digit user part. The eight-character external form is
 * 'A', a four-character catalog id and three digits. Each direction first checks GPCache under the
 * input plus the method name; otherwise it queries EDXCATA on a new ICSDBConnection, caches the
 * answer and frees the connection. castUserNumber chooses the direction by first trying to parse
 * its input as a long.
 */
package com.selravia.ics.j2ee.db;

import com.selravia.ics.exceptions.InvalidInternalUserNumberException;
import com.selravia.ics.exceptions.InvalidUserNumberException;
import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class CatalogTableHelper {

  private static final String C_SELECT_CATALOG_INFO =
      "select catalogid from edxcata where nodeid = ? and catno = ?";

  private static final String C_SELECT_NODEID_CATNO =
      "select nodeid, catno from edxcata where catalogid = ?";

  /**
   * Builds the external number from an internal one. A cached answer is returned before any
   * connection is opened, and a missing catalog row or any error is reported as
   * InvalidInternalUserNumberException.
   */
  public static String buildUserNumber(long lUserNumber) throws InvalidInternalUserNumberException {

    // For example, 12003045 splits into node 12, catalog 3 and user 45; if EDXCATA maps (12, 3) to
    // catalog id 77, the result is A0077045.
    int nNodeID = (int) (lUserNumber / 1000000L);
    int nCatNo = (int) ((lUserNumber % 1000000L) / 1000L);
    int nUserNo = (int) (lUserNumber % 1000L);

    ICSDBConnection dbCon = null;
    Connection connection = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    try {

      String[] sarrKeys = new String[2];
      sarrKeys[0] = "" + lUserNumber;
      sarrKeys[1] = "CatalogTableHelper.buildUserNumber";
      HashMap hashMap = GPCache.get(sarrKeys);
      if (hashMap != null) {
        String sKey = GPCache.buildHashKey(sarrKeys);
        return (String)hashMap.get(sKey);
      }

      dbCon = new ICSDBConnection();
      connection = dbCon.getConnection();

      pstmt = connection.prepareStatement(C_SELECT_CATALOG_INFO);
      pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt,
          C_SELECT_CATALOG_INFO);
      pstmt.setInt(1, nNodeID);
      pstmt.setInt(2, nCatNo);

      rs = pstmt.executeQuery();
      if (!rs.next()) {
        throw new InvalidInternalUserNumberException("" + lUserNumber + " is not a valid internal user number.");
      }

      // Left-padding and then keeping the last four or three characters fixes the widths; a
      // catalog id of 12345 would become 2345.
      String sCatID = "0000" + rs.getString(1);
      String sUserNo = "000" + nUserNo;

      String sRetVal = "A" + 
        sCatID.substring(sCatID.length() - 4, sCatID.length()) +
        sUserNo.substring(sUserNo.length() - 3, sUserNo.length());

      // A fresh map holding only this entry is cached for each input number.
      hashMap = new HashMap();
      String sKey = GPCache.buildHashKey(sarrKeys);
      hashMap.put(sKey, sRetVal);
      GPCache.put(sarrKeys, hashMap);

      return sRetVal;

    } catch (SQLException sqle) {
      throw new InvalidInternalUserNumberException("" + lUserNumber + " is not a valid internal user number." + sqle.getMessage());
    } catch (Exception e) {
      // This catch also receives the not-found exception thrown above and wraps it again, so its
      // message is repeated in the new one.
      throw new InvalidInternalUserNumberException("" + lUserNumber + " is not a valid internal user number." + e.getMessage());
    } finally {
      try {

        if(rs != null)
          rs.close();
        if(pstmt != null)
          pstmt.close();
        if(connection != null && dbCon != null)
          dbCon.freeConnection(connection);

      } catch(Exception e) {
        ICSLogger.error(0L,"SYSTEM","Freeing connection to the EDXCATA table failed with Exception on select method.",e);
      }
    }
  }

  public static long getInternalUserNumber(String sUserNumber) throws InvalidUserNumberException {

    // Only the length is checked. Character 0 is skipped, characters 1 to 4 are the catalog id and
    // characters 5 to 7 are the user digits.
    if(sUserNumber == null ||
       sUserNumber.length() != 8) {
      throw new InvalidUserNumberException();
    }

    String sCatID = sUserNumber.substring(1, 5);

    ICSDBConnection dbCon = null;
    Connection connection = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    try {

      String[] sarrKeys = new String[2];
      sarrKeys[0] = sUserNumber;
      sarrKeys[1] = "CatalogTableHelper.getInternalUserNumber";
      HashMap hashMap = GPCache.get(sarrKeys);
      if (hashMap != null) {
        String sKey = GPCache.buildHashKey(sarrKeys);
        Long oLong = (Long)hashMap.get(sKey);
        return oLong.longValue();
      }

      dbCon = new ICSDBConnection();
      connection = dbCon.getConnection();

      pstmt = connection.prepareStatement(C_SELECT_NODEID_CATNO);
      pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt,
          C_SELECT_NODEID_CATNO);
      pstmt.setString(1, sCatID);

      rs = pstmt.executeQuery();
      if (!rs.next()) {
        throw new InvalidUserNumberException("" + sUserNumber + " is not a valid user number.");
      }

      int nNodeID = rs.getInt(1);
      int nCatNo = rs.getInt(2);

      // Rebuilds node*1000000 + catNo*1000 + user. For example, node 12 and catalog 3 with
      // A0077045 give 12003, then 12003045.
      long lUserNo = ((long) nNodeID * 1000L);

      lUserNo += (long) nCatNo;

      String sLastThree = sUserNumber.substring(5, 8);

      // Last three characters that are not digits throw NumberFormatException, which the general
      // catch turns into InvalidUserNumberException.
      long lRetVal = (lUserNo * 1000L) + Long.parseLong(sLastThree);

      hashMap = new HashMap();
      String sKey = GPCache.buildHashKey(sarrKeys);
      hashMap.put(sKey, new Long(lRetVal));
      GPCache.put(sarrKeys, hashMap);

      return lRetVal;

    } catch (SQLException sqle) {
      throw new InvalidUserNumberException("" + sUserNumber + " is not a valid user number." + sqle.getMessage());
    } catch (Exception e) {
      throw new InvalidUserNumberException("" + sUserNumber + " is not a valid user number." + e.getMessage());
    } finally {
      try {

        if(rs != null)
          rs.close();
        if(pstmt != null)
          pstmt.close();
        if(connection != null && dbCon != null)
          dbCon.freeConnection(connection);

      } catch(Exception e) {
        ICSLogger.error(0L,"SYSTEM","Freeing connection to the EDXCATA table failed with Exception on select method.",e);
      }
    }
  }

  /**
   * Input that parses as a long is treated as already internal and returned with no lookup.
   * Anything else, null included, goes to getInternalUserNumber, which rejects null and wrong
   * lengths.
   */
  public static long castUserNumber(String sUserNumber) throws InvalidUserNumberException {

    long lUserNumber = 0L;
    try {
      // If this casts as a number don't do anything else.
      lUserNumber = Long.parseLong(sUserNumber);
    } catch (NumberFormatException nfe) {
      // If the number is not a long it may be an external user number.
      lUserNumber = CatalogTableHelper.getInternalUserNumber(sUserNumber);
    }
    return lUserNumber;
  }
}
