/*
 * Stand-in for the outside DSM storage server, which can't be had: a stateless EJB3 bean that the
 * host deploys in the same application, to be bound as
 * "ejb/DSMServiceRemote#com.selravia.ejb3.remote.DSMService" by openejb-jar.xml (a mappedName
 * would replace that name with its own). It keeps each item as files (see
 * DSMData) in the directory named by the system property DSMServiceDir (default
 * <java.io.tmpdir>/DSMService), keeps a new item for DSMServiceRetentionDays days (default 30),
 * and deletes an item once it is looked up after its expiration.
 */
package com.selravia.ejb3.remote;

import com.selravia.dsm.DSMException;
import com.selravia.dsm.DSMKey;
import com.selravia.dsm.DSMRetentionPolicy;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import javax.ejb.Stateless;

/**
 * Stores, finds, retains and deletes DSM items in a directory.
 */
@Stateless(name = "DSMServiceRemote")
public class DSMServiceBean implements DSMService
{
	private static final long C_DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * @see DSMService#create()
	 */
	public DSMData create() throws DSMException
	{
		DSMData dsmData = new DSMData(new DSMKey(UUID.randomUUID().toString()), getStoreDir());
		try {
			dsmData.create(new Date(System.currentTimeMillis() + getDefaultRetentionInDays() * C_DAY_MILLIS));
		}
		catch (IOException e) {
			throw new DSMException("Cannot create DSM item " + dsmData.getDSMKey(), e);
		}
		return dsmData;
	}

	/**
	 * @see DSMService#findByKey(DSMKey)
	 */
	public DSMData findByKey(DSMKey dsmKey) throws DSMException
	{
		DSMData dsmData = new DSMData(dsmKey, getStoreDir());
		if (!dsmData.exists()) {
			return null;
		}
		try {
			if (dsmData.isExpired()) {
				dsmData.remove();
				return null;
			}
		}
		catch (IOException e) {
			throw new DSMException("Cannot read DSM item " + dsmKey, e);
		}
		return dsmData;
	}

	/**
	 * @see DSMService#delete(DSMKey)
	 */
	public boolean delete(DSMKey dsmKey) throws DSMException
	{
		return new DSMData(dsmKey, getStoreDir()).remove();
	}

	/**
	 * @see DSMService#getDefaultRetentionInDays()
	 */
	public int getDefaultRetentionInDays()
	{
		return Integer.getInteger("DSMServiceRetentionDays", 30).intValue();
	}

	/**
	 * @see DSMService#modifyRetention(DSMKey, DSMRetentionPolicy)
	 */
	public void modifyRetention(DSMKey dsmKey, DSMRetentionPolicy policy) throws DSMException
	{
		DSMData dsmData = findByKey(dsmKey);
		if (dsmData == null) {
			throw new DSMException("No DSM item " + dsmKey);
		}
		try {
			dsmData.setExpiration(policy.getExpirationDate());
		}
		catch (IOException e) {
			throw new DSMException("Cannot set the retention of DSM item " + dsmKey, e);
		}
	}

	private File getStoreDir()
	{
		File fileDir = new File(System.getProperty("DSMServiceDir",
				new File(System.getProperty("java.io.tmpdir"), "DSMService").getPath()));
		fileDir.mkdirs();
		return fileDir;
	}
}
