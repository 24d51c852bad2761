/*
 * Answers questions about a node from the NODE table and memoises each answer in GPCache: its
 * type, whether it is a UNIX node, whether it is the local node, and its bridge address. Every
 * method builds a two-part key of the node id and a method tag and returns the cached value when
 * GPCache has a map for those keys. Otherwise it queries NODE through a new ICSDBConnection and a
 * timed statement, puts the result in a one-entry map and stores that map under the same keys. A
 * node with no row is cached too, as false, 0 or null, so later calls answer it from the cache as
 * well. Query exceptions are logged as warnings and rethrown unchanged; cleanup failures are only
 * logged.
 */
package com.selravia.ics.j2ee.db;

import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * This class contains constants and encapsulates application knowledge about
 * the relational table structure, plus methods to query the data contained
 * in the table.
 */
public class NodeTableHelper
{
    /**
     * Shared by isUnixNode and getNodeType; their cache tags differ, so one caches a Boolean and
     * the other an Integer for the same node without colliding.
     */
    private static final String C_SELECT =
        "SELECT NODETYPE FROM NODE WHERE NODEID = ?";

    private static final String C_SELECT_LOCALNODE =
        "SELECT LOCALNODE FROM NODE WHERE NODEID = ?";

    private static final String C_SELECT_BRIDGE_ADDRESS =
        "SELECT BRIDGEADDR FROM NODE WHERE NODEID = ?";
    
    /**
     * Values of NODE.NODETYPE; isUnixNode tests against C_UNIXNODETYPE, while getNodeType returns
     * the raw column for callers to compare with these.
     */
    public static final int C_MARK3NODETYPE = 1;

    public static final int C_MARK3000NODETYPE = 2;

    public static final int C_UNIXNODETYPE = 3;

    public static final int C_OMPNODETYPE = 4;

    /**
     * Determines if a specified node is a UNIX node from the NODE table.
     * @param nNodeID
     * @return boolean
     */
    public boolean isUnixNode(int nNodeID)
            throws SQLException, Exception
    {
        // Stays false when the node has no row, and that false is what gets cached.
        boolean bRetVal = false;
        ICSDBConnection dbCon = null;
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try
        {
            // Check cache and return if available
            String[] sarrKeys = new String[2];
            // Node 42, for example, gives the keys {"42", "NodeTableHelper.isUnixNode"}; the
            // second part keeps this method's entry apart from the other methods' entries for the
            // same node.
            sarrKeys[0] = "" + nNodeID;
            sarrKeys[1] = "NodeTableHelper.isUnixNode";

            // Any non-null map counts as a hit; null means nothing is cached for these keys and
            // the database is queried.
            HashMap hashMap = GPCache.get(sarrKeys);

            if (null != hashMap)
            {
                String sKey = GPCache.buildHashKey(sarrKeys);
                // The value sits under the key GPCache.buildHashKey derives from the same array,
                // so storing and reading must use identical keys; the Boolean cast relies on only
                // this method storing under this tag.
                Boolean oBool = (Boolean)hashMap.get(sKey);

                // A hit returns before any connection is obtained; finally still runs, finds
                // everything null and frees nothing.
                return oBool.booleanValue();
            }

            // Cached result not available, must retrieve from db
            dbCon = new ICSDBConnection();

            connection = dbCon.getConnection();

            pstmt = connection.prepareStatement(C_SELECT);

            // Enforce query dot execution time w/ sql string
            pstmt =
                TimedPreparedStatement.encapsulatePreparedStatement(pstmt,
                                                                    C_SELECT);

            pstmt.setInt(1, nNodeID);

            rs = pstmt.executeQuery();

            if (rs.next())
            {
                // True only for NODETYPE 3 (C_UNIXNODETYPE); 1, 2, 4 or any other value give
                // false.
                bRetVal = rs.getInt(1) == C_UNIXNODETYPE;
            }

            // Place result in cache, for future queries
            hashMap = new HashMap();

            String sKey = GPCache.buildHashKey(sarrKeys);

            hashMap.put(sKey, new Boolean(bRetVal));

            // Later calls with the same node id read this map instead of the table for as long as
            // GPCache returns it.
            GPCache.put(sarrKeys, hashMap);

            return bRetVal;
        }
        catch (SQLException sqle)
        {
            ICSLogger.warn(0L,
                           "SYSTEM",
                           "Query of the NODE table failed with SQLException on select method.",
                           sqle);
            // Rethrown unchanged after the warning, so the caller sees the original SQLException.
            throw sqle;
        }
        catch (Exception e)
        {
            ICSLogger.warn(0L,
                           "SYSTEM",
                           "Query of the NODE table failed with Exception on select method.",
                           e);
            // The original exception is rethrown rather than wrapped, which is why the method
            // declares Exception.
            throw e;
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (pstmt != null)
                    pstmt.close();
                // Freed through the same ICSDBConnection instance that supplied it.
                if (connection != null && dbCon != null)
                    dbCon.freeConnection(connection);
            }
            catch (Exception e)
            {
                ICSLogger.error(0L,
                                "SYSTEM",
                                "Freeing connection to the NODE table failed with Exception on select method.",
                                e);
            }
        }
    }

    /**
     * Determines if a specified node is the local node from the NODE table.
     * @param nNodeID
     * @return boolean
     */
    public boolean isLocalNode(int nNodeID)
            throws SQLException, Exception
    {
        boolean bRetVal = false;
        ICSDBConnection dbCon = null;
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try
        {
            // Check cache and return if available
            String[] sarrKeys = new String[2];
            sarrKeys[0] = "" + nNodeID;
            // Own tag, so the local-node answer for a node is cached apart from its type answers.
            sarrKeys[1] = "NodeTableHelper.isLocalNode";

            HashMap hashMap = GPCache.get(sarrKeys);

            if (null != hashMap)
            {
                String sKey = GPCache.buildHashKey(sarrKeys);
                Boolean oBool = (Boolean)hashMap.get(sKey);

                return oBool.booleanValue();
            }

            // Cached result not available, must retrieve from db
            dbCon = new ICSDBConnection();

            connection = dbCon.getConnection();

            pstmt = connection.prepareStatement(C_SELECT_LOCALNODE);

            // Enforce query dot execution time w/ sql string
            pstmt =
                TimedPreparedStatement.encapsulatePreparedStatement(pstmt,
                                                                    C_SELECT_LOCALNODE);

            pstmt.setInt(1, nNodeID);

            rs = pstmt.executeQuery();

            if (rs.next())
            {
                String s = rs.getString(1);

                // A null or empty LOCALNODE leaves the result false.
                if (null != s && s.length() != 0)
                {
                    // Compared case-insensitively, so "Y" or "y" gives true and "N" or any other
                    // text gives false.
                    bRetVal = s.equalsIgnoreCase("Y");
                }
            }

            // Place result in cache, for future queries
            hashMap = new HashMap();

            String sKey = GPCache.buildHashKey(sarrKeys);

            hashMap.put(sKey, new Boolean(bRetVal));

            GPCache.put(sarrKeys, hashMap);

            return bRetVal;
        }
        catch (SQLException sqle)
        {
            ICSLogger.warn(0L,
                           "SYSTEM",
                           "Query of the NODE table failed with SQLException on isLocalNode method.",
                           sqle);
            throw sqle;
        }
        catch (Exception e)
        {
            ICSLogger.warn(0L,
                           "SYSTEM",
                           "Query of the NODE table failed with Exception on isLocalNode method.",
                           e);
            throw e;
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (pstmt != null)
                    pstmt.close();
                if (connection != null && dbCon != null)
                    dbCon.freeConnection(connection);
            }
            catch (Exception e)
            {
                ICSLogger.error(0L,
                                "SYSTEM",
                                "Freeing connection to the NODE table failed with Exception on isLocalNode method.",
                                e);
            }
        }
    }

    /**
     * Determines the node type of the node from the NODE table.
     * 
     * @param nNodeID
     * @return int
     */
    public int getNodeType(int nNodeID)
            throws SQLException, Exception
    {
        // Stays 0 when no row matches; JDBC getInt also yields 0 for a NULL NODETYPE. 0 is none of
        // the node-type constants, and it is cached like any other result.
        int nNodeType = 0;
        ICSDBConnection dbCon = null;
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try
        {
            // Check cache and return if available
            String[] sarrKeys = new String[2];
            sarrKeys[0] = "" + nNodeID;
            sarrKeys[1] = "NodeTableHelper.getNodeType";

            HashMap hashMap = GPCache.get(sarrKeys);

            if (null != hashMap)
            {
                String sKey = GPCache.buildHashKey(sarrKeys);
                // This cast to Integer depends on the tag differing from isUnixNode's, since both
                // run C_SELECT for the same node id.
                Integer oInt = (Integer)hashMap.get(sKey);

                return oInt.intValue();
            }

            // Cached result not available, must retrieve from db
            dbCon = new ICSDBConnection();

            connection = dbCon.getConnection();

            pstmt = connection.prepareStatement(C_SELECT);

            // Enforce query dot execution time w/ sql string
            pstmt =
                TimedPreparedStatement.encapsulatePreparedStatement(pstmt,
                                                                    C_SELECT);

            pstmt.setInt(1, nNodeID);

            rs = pstmt.executeQuery();

            if (rs.next())
            {
                nNodeType = rs.getInt(1);
            }

            // Place result in cache, for future queries
            hashMap = new HashMap();

            String sKey = GPCache.buildHashKey(sarrKeys);

            // Boxed so it can sit in the map; the cache hit above unboxes it.
            hashMap.put(sKey, new Integer(nNodeType));

            GPCache.put(sarrKeys, hashMap);

            return nNodeType;
        }
        catch (SQLException sqle)
        {
            ICSLogger.warn(0L,
                           "SYSTEM",
                           "Query of the NODE table failed with SQLException on getNodeType method.",
                           sqle);
            throw sqle;
        }
        catch (Exception e)
        {
            ICSLogger.warn(0L,
                           "SYSTEM",
                           "Query of the NODE table failed with Exception on getNodeType method.",
                           e);
            throw e;
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (pstmt != null)
                    pstmt.close();
                if (connection != null && dbCon != null)
                    dbCon.freeConnection(connection);
            }
            catch (Exception e)
            {
                ICSLogger.error(0L,
                                "SYSTEM",
                                "Freeing connection to the NODE table failed with Exception on getNodeType method.",
                                e);
            }
        }
    }
    
    /**
     * This method will gather a nodes bridge address from the node table.
     */
    public String getNodeBridgeAddress(int nNodeID)
            throws SQLException, Exception
    {
        // Stays null when no row matches, and the column itself may be NULL; either null is
        // cached.
        String bridgeAddress = null;
        ICSDBConnection dbCon = null;
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try
        {
            // Check cache and return if available
            String[] sarrKeys = new String[2];
            sarrKeys[0] = "" + nNodeID;
            sarrKeys[1] = "NodeTableHelper.getNodeBridgeAddress";

            HashMap hashMap = GPCache.get(sarrKeys);

            if (null != hashMap)
            {
                String sKey = GPCache.buildHashKey(sarrKeys);
                // Returns whatever is stored, including a cached null, so a null result does not
                // by itself mean the cache missed.
                return (String)hashMap.get(sKey);
            }

            // Cached result not available, must retrieve from db
            dbCon = new ICSDBConnection();

            connection = dbCon.getConnection();

            pstmt = connection.prepareStatement(C_SELECT_BRIDGE_ADDRESS);

            // Enforce query dot execution time w/ sql string
            pstmt =
                TimedPreparedStatement.encapsulatePreparedStatement(pstmt,
                                                                    C_SELECT_BRIDGE_ADDRESS);

            pstmt.setInt(1, nNodeID);

            rs = pstmt.executeQuery();

            if (rs.next())
            {
                bridgeAddress = rs.getString(1);
            }

            // Place result in cache, for future queries
            hashMap = new HashMap();

            String sKey = GPCache.buildHashKey(sarrKeys);

            // HashMap accepts a null value, so a missing bridge address is cached like any other
            // result.
            hashMap.put(sKey, bridgeAddress);

            GPCache.put(sarrKeys, hashMap);

            return bridgeAddress;
        }
        catch (SQLException sqle)
        {
            ICSLogger.warn(0L,
                           "SYSTEM",
                           "Query of the NODE table failed with SQLException on getNodeBridgeAddress method.",
                           sqle);
            throw sqle;
        }
        catch (Exception e)
        {
            ICSLogger.warn(0L,
                           "SYSTEM",
                           "Query of the NODE table failed with Exception on getNodeBridgeAddress method.",
                           e);
            // Rethrown unchanged, matching the other three lookups.
            throw e;
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (pstmt != null)
                    pstmt.close();
                if (connection != null && dbCon != null)
                    dbCon.freeConnection(connection);
            }
            catch (Exception e)
            {
                ICSLogger.error(0L,
                                "SYSTEM",
                                "Freeing connection to the NODE table failed with Exception on getNodeBridgeAddress method.",
                                e);
            }
        }
    }
}
