/*
 * Stand-in for the remote EJB3 business interface of the outside DSM storage server, which can't
 * be had. The code looks it up as "ejb/DSMServiceRemote#com.selravia.ejb3.remote.DSMService";
 * DSMServiceBean beside it implements it in the same host. Only the members the code calls.
 */
package com.selravia.ejb3.remote;

import com.selravia.dsm.DSMException;
import com.selravia.dsm.DSMKey;
import com.selravia.dsm.DSMRetentionPolicy;

import javax.ejb.Remote;

/**
 * Stores data items by key, keeps them until their retention expires and deletes them.
 */
@Remote
public interface DSMService
{
	/**
	 * Creates an empty item under a new key, kept for the default retention.
	 *
	 * @return the new item
	 * @throws DSMException if the item cannot be stored
	 */
	public DSMData create() throws DSMException;

	/**
	 * @param dsmKey the key of the item
	 * @return the item, or null if there is none or it has expired
	 * @throws DSMException if the item cannot be read
	 */
	public DSMData findByKey(DSMKey dsmKey) throws DSMException;

	/**
	 * Deletes an item and its data.
	 *
	 * @param dsmKey the key of the item
	 * @return true if the item was there and is now deleted
	 * @throws DSMException if the item cannot be deleted
	 */
	public boolean delete(DSMKey dsmKey) throws DSMException;

	/**
	 * @return the days a new item is kept
	 */
	public int getDefaultRetentionInDays();

	/**
	 * Sets how long an item is kept.
	 *
	 * @param dsmKey the key of the item
	 * @param policy the new retention
	 * @throws DSMException if there is no such item or it cannot be updated
	 */
	public void modifyRetention(DSMKey dsmKey, DSMRetentionPolicy policy) throws DSMException;
}
