/*
 * Stand-in for the key class of the outside DSM client library, which no registry serves.
 * The format is worked out from the callers: ICSDataStore.isNewDSMKey only tries keys holding a
 * '-', and every other key it meets is an old one (an 18-digit service reference from
 * ServiceReferenceHelper, or a user-home file path, which may hold a '-' too) that must be
 * refused; DataErrorDelegate calls the new ones "large". The stand-in takes the 36-character form
 * of a UUID (8-4-4-4-12 hex digits), which its DSM service mints in create().
 */
package com.selravia.dsm;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * The key of one item of the DSM service.
 */
public class DSMKey implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final Pattern C_KEY_PATTERN =
		Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");

	private String sDSMKey;

	/**
	 * Parses a key string.
	 *
	 * @param sKey the key, 8-4-4-4-12 hex digits
	 * @throws DSMKeyFormatException if sKey is null or not of that form
	 */
	public DSMKey(String sKey) throws DSMKeyFormatException
	{
		if (sKey == null || !C_KEY_PATTERN.matcher(sKey).matches()) {
			throw new DSMKeyFormatException("Not a DSM key: [" + sKey + "]");
		}
		sDSMKey = sKey.toLowerCase();
	}

	/**
	 * @return the key string, in lower case
	 */
	public String getDSMKey()
	{
		return sDSMKey;
	}

	/**
	 * @return the key string, as getDSMKey
	 */
	public String toString()
	{
		return sDSMKey;
	}
}
