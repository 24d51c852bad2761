package com.selravia.ics.j2ee.db.datastorage;

import com.selravia.dsm.DSMException;
import com.selravia.dsm.DSMState;
import com.selravia.ejb3.remote.DSMData;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

 /**
  * The chosen constructor sets exactly one backing: reader, writer, dsmData or the delete flag.
  * Each getter answers from that one, and the rest give null or false.
  */
 public class DataStorageResult implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private DFReadCoordinator reader = null;
	private DFWriteCoordinator writer = null;
	private File fileDBFPath = null;
	private boolean bDeleted = false;
	
	private DSMData dsmData = null;
	
	//the dsm key generated during write
	private String sDSMKey= null;

	
	protected DataStorageResult(DFReadCoordinator reader) {
		this.reader = reader;
	}
	
	protected DataStorageResult(DFWriteCoordinator writer) {
		this.writer = writer;
	}
	
	protected DataStorageResult(boolean bDeleted) {
		this.bDeleted = bDeleted;
	}
	
	public DataStorageResult (DSMData dsmData) 
	{
		this.dsmData = dsmData;
	}
	
	/**
	 * This method will set the user number required for writing.
	 * 
	 * @param sUserNumber - user number
	 */
	protected void setUserNumber(String sUserNumber) {
		// Only write results take a user number; other results ignore it.
		if(writer != null) {
			writer.setUserNumber(sUserNumber);
		}
	}
	
	/**
	 * This method sets the database file path before a call to
	 * getCanonicalDBFPath().
	 *  
	 * @param sDBFPath
	 */
	public void setDBFPath(String sDBFPath) {
		this.fileDBFPath = new File(sDBFPath);		
	}
	
	/**
	 * This method returns the canonical db file path.
	 * 
	 * @return String - canonical db file path
	 */
	public String getCanonicalDBFPath() throws IOException {
		
		if(reader != null) {

			// For reads, the path comes from setDBFPath and is null until that is called. For
			// writes, it comes from the writer.
			return (fileDBFPath == null) ? null : fileDBFPath.getCanonicalPath();
		}
		else if(writer != null) {

			return writer.sCanonicalDBFPath;
		}
		
		return null;
	} 
	
	/**
	 * This method returns the db file name, without the path.
	 * 
	 * @return
	 */
	public String getDBFName() {
		return (fileDBFPath == null) ? null : fileDBFPath.getName();
	}

	/**
	 * This method will return an instance of the DFReadCoordinator
	 * when running a read.  It can be typecast to an InputStream
	 * 
	 * @return InputStream
	 */
	public InputStream getInputStream() {
		// dsmData takes precedence here. Otherwise a write or delete result gives null.
		if(dsmData != null)
		{
			try
			{
				return dsmData.getInputStream();
			}
			catch (DSMException e)
			{
				ICSLogger.error("DataStorageResult.getInputStream() - Error occurred getting input stream for item with DSMKey: " + dsmData.getDSMKey() + ". Error: " + e, e);
				
				return null;
			}
		}
		else
		{
			return (InputStream)reader;
		}
	}
	
	/**
	 * This method will return an instance of the DFWriteCoordinator
	 * when running a write.  It can be typecast to an OutputStream
	 * 
	 * @return OutputStream
	 */
	public OutputStream getOutputStream() {
		if(dsmData != null)
		{
			try
			{
				return dsmData.getOutputStream(true, true);
			}
			catch (DSMException e)
			{
				ICSLogger.error("DataStorageResult.getOutputStream() - Error occurred getting output stream for item with DSMKey: " + dsmData.getDSMKey() + ". Error: " + e, e);
				
				return null;
			}
		}
		else
		{
			return (OutputStream)writer;
		}
	}
	
	/**
	 * This method will return the result of running a delete.
	 * 
	 * @return boolean - true(deleted), false(not deleted or record did not exist)
	 */
	public boolean getResult() {
		return bDeleted;
	}
	
	public void close()
	{
		if(dsmData != null)
		{
			try
			{
				dsmData.close();
				// Cleared only on success, so a second close does nothing. After a failed close
				// the item stays set and can be retried.
				dsmData = null;
			}
			catch (DSMException e)
			{
				ICSLogger.error("DataStorageResult.close() - Error occurred closing DSMData item with DSMKey: " + dsmData.getDSMKey() + ". Error: " + e, e);
			}
		}
	}
	
	protected void setResult(boolean b) {
		bDeleted = b;
	}
	
	public boolean isCommitted() {
		// Results without dsmData are never reported as committed.
		if(dsmData != null)
		{
			ICSLogger.debug("DataStorageResult.isCommitted() - DSMKey: " + dsmData.getDSMKey() + " - Status: " + dsmData.getState() + " - isCommitted: " + dsmData.getState().equals(DSMState.COMMITTED));
			
			return dsmData.getState().equals(DSMState.COMMITTED);
		}
		else
		{
			return false;
		}
	}
	
	public String getDSMKey() {
		if(dsmData != null)
		{
			// A key from dsmData takes precedence over one stored by setDSMKey.
			return dsmData.getDSMKey().getDSMKey();
		}
		else
		{
			return sDSMKey;
		}
	}
	
	public void setDSMKey(String sKey) {
		this.sDSMKey = sKey;
	}

} // class
