package com.selravia.ics.j2ee.db;

import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.valueobjects.RecvOptionData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * EEEUsers table contains configuration of EEE-specific user preferences.
 */
public class EEEUsersTable implements Cloneable
{

	// constants
	public static final String C_YES = "Y";
	public static final String C_NO = "N";
	public static final String C_STORAGE_DSM = "D";
	public static final String C_STORAGE_TGMS = "I";

	public long lUserNo = 0;
	public String sDataWrapsW = null;
	public String sIcWrapsW = null;
	public byte byteSegTerm = 0;
	public byte byteElemSep = 0;
	public byte byteSubElemSep = 0;
	public int nRecLength = 0;
	public boolean bSegTermIsNull = true;
	public boolean bElementSepIsNull = true;
	public boolean bSubElementSepIsNull = true;
	public String sFixedLenRecSwitch = null;
	public byte[] eolTerminator = null;
	public String sRetainCRLF = null;
	public String sAppendSegTerm = null;
	private boolean bRecAvailable = false;
	public char chSetMsgClass = 0x00;
	public boolean bLFTEnabled = false;
	public String sStorageLocation = C_STORAGE_TGMS;  // TGMS Storage is default  
  	public boolean bDuplicateCheck = false;
  	public char cCommandSet = '1';
  	public boolean bPasswordCleanseEnabled = false;

	private ICSDBConnection dbCon = null;

	//Database column name constants
	private static final String COL_USERNO = "USERNO";
	private static final String COL_DATAWRAPSW = "DATAWRAPSW";
	private static final String COL_ICWRAPSW = "ICWRAPSW";
	private static final String COL_RECLENGTH = "RECLENGTH";
	private static final String COL_SEGTERM = "SEGTERM";
	private static final String COL_FIXEDLENRECSW = "FIXEDLENRECSW";
	private static final String COL_EOLTERMINATOR = "EOLTERMINATOR";
	private static final String COL_ELEMSEP = "ELEMSEP";
	private static final String COL_SUBELEMSEP = "SUBELEMSEP";
	private static final String COL_RETAINCRLF = "RETAINCRLF";
	private static final String COL_APPENDSEGTERM = "APPENDSEGTERM";
	private static final String COL_SETMSGCLASS = "SETMSGCLASS";
	private static final String COL_LFTENABLED = "LFTENABLED";
	private static final String COL_STORAGELOCATION = "STORAGELOCATION";
	private static final String COL_DUPLICATECHECK = "DUPLICATECHECK";
	private static final String COL_COMMANDSET = "COMMANDSET";
	private static final String COL_PASSWORDCLEANSEENABLED = "PASSWORDCLEANSEENABLED";

	private static final int C_DEFMAXRECLEN = 80;

	private static final String C_SELECT = "SELECT * FROM EEEUSERS WHERE USERNO = ?";

	/**
	 * Constructor.
	 * @throws SQLException
	 */
	public EEEUsersTable() throws SQLException
	{
		try
		{
			// Any failure creating the connection factory is rethrown as a SQLException carrying
			// only the original message.
			this.dbCon = new ICSDBConnection();
		}
		catch (Exception ex)
		{
			//Exception occurred so set the returned exception to SQLException
			throw new SQLException(ex.getMessage());
		}
	}

	/**
	 * Constructor
	 * @param dbCon
	 * 			ICS DB Connection factory.
	 * @throws SQLException
	 */
	public EEEUsersTable(ICSDBConnection dbCon) throws SQLException
	{
		this.dbCon = dbCon;
	}

	/**
	 * Query database for user record. 
	 * @param lUserNo
	 * 		User number.
	 * @return
	 * 		<code>true</code> if the record was found.
	 * @throws SQLException
	 */
	public boolean select(long lUserNo) throws SQLException
	{
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		//Save user number
		this.lUserNo = lUserNo;

		try
		{
			//check for cache
			String[] sarrKeys =
			{
				"" + lUserNo, "EEEUsersTable.select"
			};

			// The cache key is the user number plus a method tag. A hit fills this object from the
			// cached instance and never touches the database.
			HashMap hashMap = GPCache.get(sarrKeys);

			if (hashMap != null)
			{
				String sKey = GPCache.buildHashKey(sarrKeys);
				EEEUsersTable eeeUsersTbl = (EEEUsersTable) hashMap.get(sKey);

				// Every persisted field must be copied here as well as read below. A field added
				// only to the query keeps its default whenever the data comes from the cache.
				this.bSegTermIsNull = eeeUsersTbl.bSegTermIsNull;
				this.byteSegTerm = eeeUsersTbl.byteSegTerm;
				this.nRecLength = eeeUsersTbl.nRecLength;
				this.lUserNo = eeeUsersTbl.lUserNo;
				this.sDataWrapsW = eeeUsersTbl.sDataWrapsW;
				this.sIcWrapsW = eeeUsersTbl.sIcWrapsW;
				this.sFixedLenRecSwitch = eeeUsersTbl.sFixedLenRecSwitch;
				// The array is shared with the cached instance, not copied.
				this.eolTerminator = eeeUsersTbl.eolTerminator;
				this.bRecAvailable = eeeUsersTbl.bRecAvailable;
				this.byteElemSep = eeeUsersTbl.byteElemSep;
				this.bElementSepIsNull = eeeUsersTbl.bElementSepIsNull;
				this.byteSubElemSep = eeeUsersTbl.byteSubElemSep;
				this.bSubElementSepIsNull = eeeUsersTbl.bSubElementSepIsNull;
				this.sRetainCRLF = eeeUsersTbl.sRetainCRLF;
				this.sAppendSegTerm = eeeUsersTbl.sAppendSegTerm;
				this.chSetMsgClass = eeeUsersTbl.chSetMsgClass;
				this.bLFTEnabled = eeeUsersTbl.bLFTEnabled;
				this.sStorageLocation = eeeUsersTbl.sStorageLocation;
				this.bDuplicateCheck = eeeUsersTbl.bDuplicateCheck;
				this.cCommandSet = eeeUsersTbl.cCommandSet;
				this.bPasswordCleanseEnabled = eeeUsersTbl.bPasswordCleanseEnabled;

				// Misses are cached too (see below), so a user with no row keeps returning false
				// from the cache without a new query.
				return this.bRecAvailable;
			} // if data in cache

			connection = this.dbCon.getConnection();

			pstmt = connection.prepareStatement(C_SELECT);
			// The statement is replaced by its timed wrapper, and the wrapper is what gets closed
			// in finally.
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_SELECT);
			pstmt.setLong(1, lUserNo);
			// This is reset before querying, so a missing row reports false even if this object
			// held a record earlier. The other fields keep their previous values in that case.
			this.bRecAvailable = false;
			rs = pstmt.executeQuery();

			if (rs.next())
			{

				this.sDataWrapsW = rs.getString(COL_DATAWRAPSW);
				this.sIcWrapsW = rs.getString(COL_ICWRAPSW);
				this.nRecLength = rs.getInt(COL_RECLENGTH);

				byte[] bytearrSegTerm = rs.getBytes(COL_SEGTERM);
				// The null flag separates SQL NULL from a stored value. Both NULL and an empty
				// value still leave the byte as 0.
				this.bSegTermIsNull = (bytearrSegTerm == null);
				// Only the first byte is kept. A value of 0 is treated as unset by getUserPrefs.
				this.byteSegTerm = ((bytearrSegTerm == null) || (bytearrSegTerm.length <= 0)) ? 0 : bytearrSegTerm[0];

				this.sFixedLenRecSwitch = rs.getString(COL_FIXEDLENRECSW);
				this.eolTerminator = rs.getBytes(COL_EOLTERMINATOR);

				this.bRecAvailable = true;

				byte[] bytearrElemSep = rs.getBytes(COL_ELEMSEP);
				this.bElementSepIsNull = (bytearrElemSep == null);
				this.byteElemSep = ((bytearrElemSep == null) || (bytearrElemSep.length <= 0)) ? 0 : bytearrElemSep[0];

				byte[] bytearrSubElemSep = rs.getBytes(COL_SUBELEMSEP);
				this.bSubElementSepIsNull = (bytearrSubElemSep == null);
				this.byteSubElemSep =
					((bytearrSubElemSep == null) || (bytearrSubElemSep.length <= 0)) ? 0 : bytearrSubElemSep[0];
				this.sRetainCRLF = rs.getString(COL_RETAINCRLF);
				this.sAppendSegTerm = rs.getString(COL_APPENDSEGTERM);
				// A NULL column gives the char 0.
				this.chSetMsgClass = getChar(rs, COL_SETMSGCLASS);
				this.bLFTEnabled = getBoolean(rs.getString(COL_LFTENABLED));
				
				//Anything other than DSM is treated as TGMS storage
				this.sStorageLocation =
					((C_STORAGE_DSM.equals(rs.getString(COL_STORAGELOCATION)))
					 ? C_STORAGE_DSM
					 : C_STORAGE_TGMS);
				this.bDuplicateCheck = getBoolean(rs.getString(COL_DUPLICATECHECK));

				this.cCommandSet = getChar(rs, COL_COMMANDSET);
				this.bPasswordCleanseEnabled = getBoolean(rs.getString(COL_PASSWORDCLEANSEENABLED));
			} // got a user record

			//put data in cache
			hashMap = new HashMap();

			// The result is cached whether or not a row was found. The object cached is a copy
			// of this instance, so later changes to its public fields, or a later select on it,
			// do not reach what future cache hits copy.
			String sKey = GPCache.buildHashKey(sarrKeys);
			hashMap.put(sKey, this.clone());
			GPCache.put(sarrKeys, hashMap);

			return this.bRecAvailable;
		}
		catch (SQLException sqle)
		{
			// Log the exception
			ICSLogger.fatal("Query of the EEEUSERS table failed with SQLException on select method with user number of [" + lUserNo + "].", sqle);
			//Rethrow the exception to the calling method
			throw sqle;
		}
		catch (Exception e)
		{
			//Log the exception
			ICSLogger.fatal("Query of the EEEUSERS table failed with Exception on select method with user number of [" + lUserNo + "].", e);
			//Exception occurred so set the returned exception to SQLException
			throw new SQLException(e.getMessage());
		}
		finally
		{
			try
			{
				//Free all resources untill freeing the connection
				if (rs != null)
				{
					rs.close();
				}
				if (pstmt != null)
				{
					pstmt.close();
				}
				// On a cache hit nothing was opened, so this finally block releases nothing.
				if ((connection != null) && (dbCon != null))
				{
					dbCon.freeConnection(connection);
				}
			}
			catch (Exception e)
			{
				//Log the exception
				ICSLogger.error("Freeing connection to the EEEUSERS table failed with Exception on select method with user number of [" + lUserNo + "].", e);
			}
		} // finally
	} // select

	/**
	 * Query database and update given preference object. 
	 * @param optionData
	 * 		Current settings in a preference object.
	 * @param userSession
	 * 		ICS user session.
	 * @return
	 * 		<code>RecvOptionData</code>. The object passed in, or a new one if none was passed in
	 * 		and a user record was found.
	 */
	public RecvOptionData getUserPrefs(RecvOptionData optionData, ICSUserSession userSession)
	{
		// If no record is found or the query fails, the argument is returned as is, which may be
		// null. Exceptions are logged, never thrown.
		RecvOptionData updatedOptionData = optionData;

		try
		{
			//Query EEE user prefs. If a record was found then update the passed in
			//RecvOptionData with the found settings. Remember do not change any settings
			//that the users has set.
			if (this.select(userSession.getInternalUserNumber()))
			{
				//If option data object is not instantiated then instantiate it
				if (updatedOptionData == null)
				{
					updatedOptionData = new RecvOptionData();
				}

				//If the padBlock option isnt set then update it with the value from the db.
				if ((updatedOptionData.isPadBlock() == null) && (this.sDataWrapsW != null))
				{
					// The sense is inverted here: DATAWRAPSW of N turns block padding on. Any
					// other value leaves the option unset.
					if (this.sDataWrapsW.equalsIgnoreCase(C_NO))
					{
						updatedOptionData.setPadBlock(true);
					}
				}
				//If the padInterchange option isnt set then update it with the value from the db
				if ((updatedOptionData.isPadInterchange() == null) && (this.sIcWrapsW != null))
				{
					// Only Y sets the option. N or any other value leaves it unset (null), not
					// false.
					if (this.sIcWrapsW.equalsIgnoreCase(C_YES))
					{
						updatedOptionData.setPadInterchange(true);
					}
				}
				//If the max rec length hasnt been set then update it from the db.
				if ((updatedOptionData.getMaxRecLength() == 0) && (this.nRecLength > 0))
				{
					// Only a positive database length is applied, so 0 or a negative value leaves
					// the option at 0.
					updatedOptionData.setMaxRecLength(this.nRecLength);
				}
				//	If the segment terminator hasnt been set then update it with the value from the db.
				if ((updatedOptionData.getSegmentTerminator() == null) && (this.byteSegTerm != 0))
				{
					// A zero byte means unset, so a NUL separator can never come from the
					// database.
					byte[] barrSegterm = new byte[1];
					barrSegterm[0] = this.byteSegTerm;
					updatedOptionData.setSegmentTerminator(barrSegterm);
				}
				//If the use fixed length rec settings hasnt been set then update it with value from db.
				if ((updatedOptionData.isUseFixedLengthRecords() == null) && (this.sFixedLenRecSwitch != null))
				{
					if (this.sFixedLenRecSwitch.equalsIgnoreCase(C_YES))
					{
						updatedOptionData.setUseFixedLengthRecords(true);
					}
				}
				//If the end of line terminator hasnt been set then update with value from db.
				if ((updatedOptionData.getEOLTerminator() == null) && (this.eolTerminator != null))
				{
					updatedOptionData.setEOLTerminator(this.eolTerminator);
				}
				//If the element separator hasnt been set then update from the db.
				if ((updatedOptionData.getElementSeparator() == null) && (this.byteElemSep != 0))
				{
					byte[] barrElementSep = new byte[1];
					barrElementSep[0] = this.byteElemSep;
					updatedOptionData.setElementSeparator(barrElementSep);
				}
				//If the sub element separator hasnt been set then update from the db.
				if ((updatedOptionData.getSubElementSeparator() == null) && (this.byteSubElemSep != 0))
				{
					byte[] barrSubElementSep = new byte[1];
					barrSubElementSep[0] = this.byteSubElemSep;
					updatedOptionData.setSubElementSeparator(barrSubElementSep);
				}
				//If the append seg term option isnt set then update it from the db.
				if ((updatedOptionData.isAppendSegTerm() == null) && (this.sAppendSegTerm != null))
				{
					if (this.sAppendSegTerm.equalsIgnoreCase(C_YES))
					{
						updatedOptionData.setAppendSegTerm(true);
					}
				}
			} // if record was found
		}
		catch (Exception ex)
		{
			//Log exception
			String msg = "Could not query user prefs for user number: " + userSession.getUserNumber();
			// Because errors are swallowed, the default record length below is still applied to
			// whatever option data exists.
			ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), msg, ex);
		}

		//If the max rec length option is still not set but one of the readers requires a max rec length
		//then set the max rec length to the default.
		if ((updatedOptionData != null)
			&& (updatedOptionData.getMaxRecLength() == 0)
			&& ((updatedOptionData.padBlock()) || (updatedOptionData.padInterchange())
				|| (updatedOptionData.useFixedLengthRecords())))
		{
			// This runs even when the query failed or found no row. Any non-null option data with
			// length 0 and block padding, interchange padding or fixed-length records in effect
			// gets 80.
			updatedOptionData.setMaxRecLength(C_DEFMAXRECLEN);
		}

		return updatedOptionData;
	} // getUserPrefs

	//**************************************************************************
	// DESC: Takes the first character from a database field
	// ARGS:
	//          rs    - Result set from the database
	//          colName - column name in the database
	// RETS:	Char representation of that field
	//**************************************************************************
	private char getChar(ResultSet rs, String colName) throws SQLException
	{
		char val = 0;
		String tmp = rs.getString(colName);
		if (tmp != null)
		{
			val = tmp.charAt(0);
		}
		return val;
	}

	//**************************************************************************
	// DESC: Determines if a value stored in the database is a true or false query
	// ARGS:
	//          value - value returned from an SQL query
	// RETS:	true if the value is Y (ignoring case and surrounding blanks)
	//**************************************************************************
	private boolean getBoolean(String value)
	{
		if (value == null)
		{
			return false;
		} //return false if no value set in the database

		// Trimming lets "y " or " Y" count as true. Every other value, including empty, is false.
		if (C_YES.equalsIgnoreCase(value.trim()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

} // class EEEUsersTable
