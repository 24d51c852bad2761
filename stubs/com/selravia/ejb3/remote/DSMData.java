/*
 * Stand-in for the item handle that the outside DSM storage server (see DSMService) hands out,
 * which can't be had. An item is two files in the store directory of DSMServiceBean (the host and
 * the program share one machine): <key>.dat holds the data, <key>.properties the state and the
 * expiration time. The handle is serializable, as it crosses a remote EJB call, and works on
 * those files directly. Only the members the code calls, plus the file work DSMServiceBean uses.
 */
package com.selravia.ejb3.remote;

import com.selravia.dsm.DSMException;
import com.selravia.dsm.DSMInputStream;
import com.selravia.dsm.DSMKey;
import com.selravia.dsm.DSMState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

/**
 * One item of the DSM service: its key, state and data streams.
 */
public class DSMData implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String C_STATE = "State";
	private static final String C_EXPIRATION = "ExpirationTime";

	private DSMKey dsmKey;
	private File fileDir;
	private boolean bClosed = false;

	/**
	 * @param dsmKey the key of the item
	 * @param fileDir the store directory
	 */
	DSMData(DSMKey dsmKey, File fileDir)
	{
		this.dsmKey = dsmKey;
		this.fileDir = fileDir;
	}

	/**
	 * @return the key of the item
	 */
	public DSMKey getDSMKey()
	{
		return dsmKey;
	}

	/**
	 * @return the stored state; CREATED while the item cannot be read
	 */
	public DSMState getState()
	{
		try {
			return DSMState.valueOf(loadInfo().getProperty(C_STATE));
		}
		catch (Exception e) {
			return DSMState.CREATED;
		}
	}

	/**
	 * @return a stream over the stored data
	 * @throws DSMException if the handle is closed or the item has no data
	 */
	public DSMInputStream getInputStream() throws DSMException
	{
		checkOpen();
		try {
			return new DSMInputStream(new FileInputStream(getFile(".dat")));
		}
		catch (IOException e) {
			throw new DSMException("No data for DSM item " + dsmKey, e);
		}
	}

	/**
	 * Opens the data of the item for writing; the item is CREATED until the stream is closed.
	 * The stream stays usable after this handle is closed.
	 *
	 * @param bAppend true to add to the stored data, false to replace it
	 * @param bCommitOnClose true to make the item COMMITTED when the stream is closed
	 * @return the stream
	 * @throws DSMException if the handle is closed or the item is gone
	 */
	public OutputStream getOutputStream(boolean bAppend, final boolean bCommitOnClose) throws DSMException
	{
		checkOpen();
		try {
			setState(DSMState.CREATED);
			return new FilterOutputStream(new FileOutputStream(getFile(".dat"), bAppend)) {
				private boolean bStreamClosed = false;

				public void write(byte[] barr, int nOff, int nLen) throws IOException
				{
					out.write(barr, nOff, nLen);
				}

				public void close() throws IOException
				{
					if (bStreamClosed) {
						return;
					}
					bStreamClosed = true;
					super.close();
					if (bCommitOnClose) {
						setState(DSMState.COMMITTED);
					}
				}
			};
		}
		catch (IOException e) {
			throw new DSMException("Cannot write DSM item " + dsmKey, e);
		}
	}

	/**
	 * Releases the handle; streams already obtained stay usable.
	 *
	 * @throws DSMException if the handle was already closed
	 */
	public void close() throws DSMException
	{
		checkOpen();
		bClosed = true;
	}

	/**
	 * @return true if the item is stored
	 */
	boolean exists()
	{
		return getFile(".properties").isFile();
	}

	/**
	 * Stores a new item without data.
	 *
	 * @param dtExpiration when it expires, or null for never
	 */
	void create(Date dtExpiration) throws IOException
	{
		Properties propsInfo = new Properties();
		propsInfo.setProperty(C_STATE, DSMState.CREATED.name());
		storeInfo(propsInfo, dtExpiration);
	}

	/**
	 * @return true if the expiration time of the item has passed
	 */
	boolean isExpired() throws IOException
	{
		String sExpiration = loadInfo().getProperty(C_EXPIRATION);
		return sExpiration != null && Long.parseLong(sExpiration) < System.currentTimeMillis();
	}

	/**
	 * @param dtExpiration when the item expires, or null for never
	 */
	void setExpiration(Date dtExpiration) throws IOException
	{
		storeInfo(loadInfo(), dtExpiration);
	}

	/**
	 * Deletes the data and the item.
	 *
	 * @return true if the item was stored
	 */
	boolean remove()
	{
		getFile(".dat").delete();
		return getFile(".properties").delete();
	}

	private void checkOpen() throws DSMException
	{
		if (bClosed) {
			throw new DSMException("DSM item " + dsmKey + " is closed");
		}
	}

	private void setState(DSMState state) throws IOException
	{
		Properties propsInfo = loadInfo();
		propsInfo.setProperty(C_STATE, state.name());
		writeInfo(propsInfo);
	}

	private void storeInfo(Properties propsInfo, Date dtExpiration) throws IOException
	{
		if (dtExpiration == null) {
			propsInfo.remove(C_EXPIRATION);
		}
		else {
			propsInfo.setProperty(C_EXPIRATION, String.valueOf(dtExpiration.getTime()));
		}
		writeInfo(propsInfo);
	}

	private Properties loadInfo() throws IOException
	{
		Properties propsInfo = new Properties();
		InputStream is = new FileInputStream(getFile(".properties"));
		try {
			propsInfo.load(is);
		}
		finally {
			is.close();
		}
		return propsInfo;
	}

	private void writeInfo(Properties propsInfo) throws IOException
	{
		OutputStream os = new FileOutputStream(getFile(".properties"));
		try {
			propsInfo.store(os, null);
		}
		finally {
			os.close();
		}
	}

	private File getFile(String sSuffix)
	{
		return new File(fileDir, dsmKey.getDSMKey() + sSuffix);
	}
}
