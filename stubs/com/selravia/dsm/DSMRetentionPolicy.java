/*
 * Stand-in for the retention policy of the outside DSM client library, which no registry serves.
 * The callers build it only from an expiration date and hand it to DSMService.modifyRetention.
 */
package com.selravia.dsm;

import java.io.Serializable;
import java.util.Date;

/**
 * How long the DSM service keeps an item.
 */
public class DSMRetentionPolicy implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Date dtExpiration;

	private DSMRetentionPolicy(Date dtExpiration)
	{
		this.dtExpiration = dtExpiration;
	}

	/**
	 * @param dtExpiration when the item expires; null keeps it until it is deleted
	 * @return a policy that keeps the item until dtExpiration
	 */
	public static DSMRetentionPolicy getDSMRetentionPolicyBasedOnExpirationDate(Date dtExpiration)
	{
		return new DSMRetentionPolicy(dtExpiration);
	}

	/**
	 * @return when the item expires, or null for never
	 */
	public Date getExpirationDate()
	{
		return dtExpiration;
	}
}
