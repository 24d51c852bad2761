/*
 * Session bean that stores named byte streams as rows in ARCHIVEDATA, zip-compressed unless the
 * CompressArchiveData property is false, and reads them back as in-memory streams. put and get
 * wrap the private putLogic and getLogic in loops that repeat an attempt when RACUtil judges the
 * wrapped SQLException retryable. Each attempt opens its own connection and frees it in a finally
 * block. A successful attempt also writes a timing row to ARCHIVEMETRICS, and a failure there is
 * only logged.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.exceptions.ArchiveManagerException;
import com.selravia.ics.j2ee.db.ICSDBConnection;
import com.selravia.ics.j2ee.db.TimedPreparedStatement;
import com.selravia.ics.j2ee.db.rac.RACUtil;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.util.zip.ZipInputStream;
import com.selravia.ics.util.zip.ZipOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class ArchiveManagerEJB implements SessionBean, IArchiveManager
{
  private SessionContext sessionContext;
  /**
   * User name passed to every ICSLogger call in this bean.
   */
  private final static String C_LOGUSER = "ARCHIVEMGR";

  public void ejbActivate() throws EJBException, RemoteException
  {}

  public void ejbPassivate() throws EJBException, RemoteException
  {}

  public void ejbRemove() throws EJBException, RemoteException
  {}

  public void setSessionContext(SessionContext sessionContext) throws
      EJBException, RemoteException
  {
    this.sessionContext = sessionContext;
  }

  public void ejbCreate()
  {}

  /**
   * putLogic method.
   *
   * @param entryName java.lang.String
   * @param is                java.io.InputStream
   * @param intServiceRef java.lang.String
   * @throws IOException
   * @throws ArchiveManagerException
   */
  private void putLogic( String entryName, InputStream is, String intServiceRef ) throws IOException, ArchiveManagerException
  {
    long start = System.currentTimeMillis();
    long inbytes = 0;
    long outbytes = 0;
    boolean compressEntry = true;
    ICSDBConnection dbCon = null;
    Connection connection = null;
    try
    {
      ICSServiceProperties icsProps = new ICSServiceProperties();
      // Compression stays on unless the property reads false in any letter case; a failure to load
      // the properties is only logged and keeps the default.
      String compressArchiveDataProp = icsProps.getProperty("CompressArchiveData");
      if (compressArchiveDataProp != null && compressArchiveDataProp.equalsIgnoreCase("false"))
        compressEntry = false;
    }
    catch (Exception ex)
    {
      ICSLogger.warn(0, C_LOGUSER, "Could Not Load ICSService Properties.", ex);
    }
    try
    {
      try
      {
        // Any failure here, an SQLException included, becomes the cause of an
        // ArchiveManagerException, so put can retry it when RACUtil accepts that cause.
        dbCon = new ICSDBConnection();
        connection = dbCon.getConnection(true);
      }
      catch (Exception ex)
      {
        String msg = "Could not get database connection to add archive entry.";
        ICSLogger.fatal(0, C_LOGUSER, msg, ex);
        throw new ArchiveManagerException(msg, ex);
      }
      // The whole entry is buffered in memory before any SQL runs, so outbytes is known up front,
      // and an IOException from the stream leaves the database untouched.
      ByteArrayOutputStream barros = new ByteArrayOutputStream();
      ZipOutputStream zos = null;
      if (compressEntry) zos = new ZipOutputStream(barros);
      // Reads up to 2048 bytes at a time; a 5000-byte stream can arrive as 2048, 2048 and 904,
      // giving inbytes 5000.
      byte[] inbuff = new byte[2048];
      int bytesRead;
      while ( (bytesRead = is.read(inbuff)) != -1)
      {
        inbytes += bytesRead;
        if (zos != null) zos.write(inbuff, 0, bytesRead);
        else barros.write(inbuff, 0, bytesRead);
      }
      // Closing the zip stream flushes its remaining compressed output into barros, which must
      // happen before the size and the bytes are taken.
      if (zos != null) zos.close();
      outbytes = barros.size();
      try
      {
        // Manual commit groups the insert, the existence check and the data update into one
        // transaction that the catch below rolls back.
        connection.setAutoCommit(false);
        // Inserts the row with an empty BLOB and the Y or N flag that getLogic later reads to
        // decide whether to unzip.
        PreparedStatement ps = connection.prepareStatement(
            "INSERT INTO ARCHIVEDATA (NAME, DATA, COMPRESSED, INTSERVICEREF) VALUES(?, EMPTY_BLOB(), ?, ?)");
        ps = TimedPreparedStatement.encapsulatePreparedStatement(ps, "INSERT INTO ARCHIVEDATA (NAME, DATA, COMPRESSED, INTSERVICEREF) VALUES(?, EMPTY_BLOB(), ?, ?)");
        ps.setString(1, entryName);
        ps.setString(2, compressEntry ? "Y" : "N");
        ps.setString(3, intServiceRef);
        // When the insert reports no rows, the data steps are skipped and the commit still runs.
        if (ps.executeUpdate() > 0)
        {
          ps.close();
          ps = connection.prepareStatement(
              "SELECT DATA FROM ARCHIVEDATA WHERE NAME = ?");
          ps.setString(1, entryName);
          ResultSet rs = ps.executeQuery();
          // A missing row raises SQLException so that the rollback path below runs.
          if (!rs.next())
            throw new SQLException("Could not find row with entry named: " +
                                   entryName);
          rs.close();
          ps.close();
          // Writes the stored bytes into the row's empty BLOB.
          ps = connection.prepareStatement("UPDATE ARCHIVEDATA SET DATA = ? WHERE NAME = ?");
          ps.setBytes(1, barros.toByteArray());
          ps.setString(2, entryName);
          ps.executeUpdate();
        }
        ps.close();
        // Autocommit is restored after the commit, so the metrics insert that follows commits on
        // its own.
        connection.commit();
        connection.setAutoCommit(true);
        // Log metrics...
        try
        {
          // The metric row stores the entry name, elapsed milliseconds, and the byte counts before
          // and after compression; an error here is logged and does not undo the committed entry.
          ps = connection.prepareStatement(
              "INSERT INTO ARCHIVEMETRICS (NAME, TTLPROCESSMS, INBYTES, OUTBYTES) VALUES(?, ?, ?, ?)");
          ps.setString(1, entryName);
          ps.setLong(2, System.currentTimeMillis() - start);
          ps.setLong(3, inbytes);
          ps.setLong(4, outbytes);
          ps.executeUpdate();
          ps.close();
        } catch (Exception ex) { ICSLogger.warn(0, C_LOGUSER, "Could not update ARCHIVEMETRICS.", ex); }
      }
      catch (SQLException ex)
      {
        try
        {
          // A rollback error is only logged, so the caller sees the original SQLException as the
          // cause.
          connection.rollback();
        }
        catch (Exception ex2)
        {
          ICSLogger.error(0, C_LOGUSER, "Error attempting to rollback transaction.", ex2);
        }
        throw new ArchiveManagerException("Failed to add entry to database.", ex);
      }
    }
    finally
    {
      try
      {
        // Frees the connection only if one was obtained; errors while freeing are discarded.
        if (connection != null) dbCon.freeConnection(connection);
      } catch (Exception ex)
      {}
    }
  }

  /**
   * put method.
   * @param entryName java.lang.String
   * @param is        java.io.InputStream
   * @throws IOException
   * @throws ArchiveManagerException
   */
  public void put(String entryName, InputStream is, String intServiceRef) throws IOException, ArchiveManagerException
   {
     // Repeats the whole attempt while RACUtil judges the SQLException cause retryable for this
     // attempt count. The stream is read once into memory, and each attempt reads that copy from
     // the start.
     boolean racRetry;
     // Incremented before each RACUtil check, so the first failed attempt passes 1, the second
     // passes 2, and so on.
     int tryCount = 0;
     ByteArrayOutputStream buffered = new ByteArrayOutputStream();
     byte[] buff = new byte[2048];
     int n;
     while ((n = is.read(buff)) != -1) buffered.write(buff, 0, n);
     byte[] data = buffered.toByteArray();
     do
     {
       racRetry = false;
        try
        {
          putLogic( entryName, new ByteArrayInputStream(data), intServiceRef );
        }
        catch( ArchiveManagerException se )
        {
          // An ArchiveManagerException whose cause is not an SQLException is rethrown at once, and
          // an IOException is not caught here at all.
          if ((se.getCause() instanceof SQLException) && RACUtil.getRetrySQLException( (SQLException) se.getCause(), ++tryCount ))
          {
            racRetry = true;
          }
          else throw se;
        }
     } while( racRetry );
  }

  /**
   * get method.
   * @param entryName java.lang.String
   * @throws IOException
   * @throws ArchiveManagerException
   * @return java.io.InputStream
   */
  public InputStream get(String entryName) throws IOException,
      ArchiveManagerException
  {
    // Counts failed attempts across iterations and is passed to RACUtil pre-incremented, as in
    // put.
    int tryCount = 0;
    while( true )
    {
      boolean racRetry = false;
      try
      {
        return getLogic(entryName);
      }
      catch( ArchiveManagerException se )
      {
        if ((se.getCause() instanceof SQLException) && RACUtil.getRetrySQLException( (SQLException) se.getCause(), ++tryCount ))
        {
           racRetry = true;
        }
        // A failure that is not retried is not rethrown: get returns null. This happens, for
        // example, when getLogic finds no row, because that exception carries no cause.
        if (!racRetry) return null;
      }
    }
  }

  /**
   * getLogic method.
   * @param entryName java.lang.String
   * @throws IOException
   * @throws ArchiveManagerException
   * @return java.io.InputStream
   */
  private InputStream getLogic(String entryName) throws IOException,
      ArchiveManagerException
  {
    long start = System.currentTimeMillis();
    InputStream streamData = null;
    ICSDBConnection dbCon = null;
    Connection connection = null;
          try
          {
            try
            {
              dbCon = new ICSDBConnection();
              connection = dbCon.getConnection(true);
            }
            catch (Exception ex)
            {
              String msg = "Could not get database connection to add archive entry.";
              ICSLogger.fatal(0, C_LOGUSER, msg, ex);
              throw new ArchiveManagerException(msg, ex);
            }
            try
            {
              PreparedStatement ps = connection.prepareStatement(
                "SELECT DATA, COMPRESSED FROM ARCHIVEDATA WHERE NAME = ?");
              ps = TimedPreparedStatement.encapsulatePreparedStatement(ps,"SELECT DATA, COMPRESSED FROM ARCHIVEDATA WHERE NAME = ?");
              ps.setString(1, entryName);
              ResultSet rs = ps.executeQuery();
              // This HAS to be true if everything is running as it should...
              if (!rs.next()) throw new ArchiveManagerException("Could not find data for entryName: " + entryName);
              // COMPRESSED is compared ignoring case, so Y or y selects a ZipInputStream over the
              // bytes, and any other value selects a plain byte stream.
              String compressedCol = rs.getString(2);
              // The whole BLOB is copied into memory, so the returned stream stays readable after
              // the result set closes and the connection is freed.
              byte[] data = rs.getBytes(1);
              if (compressedCol.equalsIgnoreCase("Y")) streamData = new ZipInputStream(new ByteArrayInputStream(data));
              else streamData = new ByteArrayInputStream(data);
              rs.close();
              ps.close();
              // Log metrics...
              try
              {
                ps = connection.prepareStatement("INSERT INTO ARCHIVEMETRICS (NAME, TTLPROCESSMS, INBYTES, OUTBYTES) VALUES(?, ?, ?, ?)");
                // Read metrics use the entry name prefixed with "GET: " and zero byte counts,
                // which sets them apart from put rows for the same entry.
                ps.setString(1, "GET: " + entryName);
                ps.setLong(2, System.currentTimeMillis() - start);
                ps.setLong(3, 0);
                ps.setLong(4, 0);
                ps.executeUpdate();
                ps.close();
              } catch (Exception ex) { ICSLogger.warn(0, C_LOGUSER, "Could not update ARCHIVEMETRICS.", ex); }
            }
            catch (SQLException ex)
            {
              // Only SQLException is wrapped here; the missing-row ArchiveManagerException above
              // passes straight out without a cause.
              throw new ArchiveManagerException(
                  "Could not query database for entryName: " + entryName, ex);
            }
          }
          finally
          {
            try
            {
              if (connection != null) dbCon.freeConnection(connection);
            } catch (Exception ex)
            {}
          }
          return streamData;
        }
      }
