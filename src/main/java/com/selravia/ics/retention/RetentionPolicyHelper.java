package com.selravia.ics.retention;

import com.selravia.dsm.DSMKey;
import com.selravia.dsm.DSMKeyFormatException;
import com.selravia.dsm.DSMRetentionPolicy;
import com.selravia.ejb3.remote.DSMService;
import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.TradanetServiceTableHelper;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;

import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Each call creates its own table helpers and JNDI context. Only the default DSM retention is
 * cached, in GPCache.
 */
public class RetentionPolicyHelper {
	
	/**
	 * The same array is the GPCache key, and its first element is the key inside the cached map.
	 */
	private final String[] retCacheKey = {"RetentionHelper.DSMDefaultRetention"};
 
	/**
	 * Overwritten on every getDefaultMinimumRetention call. 12 is the fallback.
	 */
	private int defaultMinRetentionDays = 12;

	/**
	 * Obtains the Unextract retention days for a given user defined by the
	 * 	qualified address.
     * 
	 * @param sReceiverQualifiedAddress The qualified address of the user.
	 * @return The unextract retention for the given qualified address.
     * @exception Exception If the qualified address does not exist or if <BR>
     * 	a DB error occurs.
	 */
	public int getUnextractRetentionDays (String sReceiverQualifiedAddress) 
        throws Exception {
		
		AddressReferenceTableHelper addrRefHelper = new AddressReferenceTableHelper();
		long lUserNo = addrRefHelper.getUserNoByAddressQualifierAddrStru(sReceiverQualifiedAddress);
		
		return getUnextractRetentionDays(lUserNo);
	}

	/**
	 * Obtains the unextract retention days for a given user defined by the
	 * 	user number.
     * 
	 * @param lUserNumber The user number.
	 * @return The unextract retention for the given user number.
     * @exception Exception If the user number does not exist or if 
     * 	a DB error occurs.
	 */
	public int getUnextractRetentionDays (long lUserNumber) 
        throws Exception {
		int nRetention = 0;
				
		UsersTableHelper usersHelper = new UsersTableHelper();
		String userTradanetService = usersHelper.getTradanetService(lUserNumber);
		
		// A null or blank tradanet service falls back to the default DSM retention. Otherwise the
		// service's nMessageAgeingAll is used.
		if (userTradanetService != null && userTradanetService.trim().length() != 0){
			
			TradanetServiceTableHelper tradanetTblHelp = new TradanetServiceTableHelper ();
			tradanetTblHelp.select(userTradanetService);
			nRetention = tradanetTblHelp.nMessageAgeingAll;
			
		}else {
			nRetention = getDefaultDSMRetention();
		}

		return nRetention;

	}
	
	/**
	 * Obtains the extract retention days for a given user defined by the
	 * 	qualified address.
     * 
	 * @param sReceiverQualifiedAddress The qualified address of the user.
	 * @return The extract retention for the given qualified address.
     * @exception Exception If the qualified address does not exist or if <BR>
     * 	a DB error occurs.
	 */
	public int getExtractRetentionDays (String sReceiverQualifiedAddress) 
        throws Exception {
		
		AddressReferenceTableHelper addrRefHelper = new AddressReferenceTableHelper();
		long lUserNo = addrRefHelper.getUserNoByAddressQualifierAddrStru(sReceiverQualifiedAddress);
		
		return getExtractRetentionDays(lUserNo);
	}

	/**
	 * Obtains the extract retention days for a given user defined by the
	 * 	user number.
     * 
	 * @param lUserNumber The user number.
	 * @return The extract retention for the given user number.
     * @exception Exception If the user number does not exist or if 
     * 	a DB error occurs.
	 */
	public int getExtractRetentionDays (long lUserNumber) 
        throws Exception {
				
		UsersTableHelper usersHelper = new UsersTableHelper();
		return usersHelper.getMailboxRetention(lUserNumber);

	}

    /**
     * Returns the minimum guaranteed retention defined by Global ICS parameters.
     * @return The minimum guaranteed retention (days).
     */
    public int getDefaultMinimumRetention () {
        
        try {
            ICSServiceProperties serviceProps = new ICSServiceProperties();
            // The property is read on every call. Nothing is cached here.
            defaultMinRetentionDays = 
                serviceProps.getIntegerProperty("DefaultMinRetentionDays");
        }
        catch (Exception ex) {
            // Set again explicitly, since the field may still hold a value from an earlier call.
            defaultMinRetentionDays = 12; // default, if error obtaining from prop
            ICSLogger.warn("RetentionHelper - Could not obtain value for " +
                "defaultMinRetentionDays from ICSService " + 
                "properties, defaulting to 12.", ex);
        }
        
        return defaultMinRetentionDays;
    }
    
	/**
	 * Obtains the Default DSM retention.
	 * @return The default retention for when a DSM key is used.
	 */
	public int getDefaultDSMRetention (){
		
		// Default used if the DSM service cannot be reached
		int DSMDefaultRetentionDays = 45;
		// On a cache hit, no DSM call is made. On a miss, the value found is cached even when it
		// is the 45-day fallback, so later calls return 45 without asking DSM again while the
		// cache entry exists.
		HashMap map = GPCache.get(retCacheKey);
		if (map != null)
		{
			Integer retention = (Integer)map.get(retCacheKey[0]);
			DSMDefaultRetentionDays=retention.intValue();
		}
		else
		{
			ICSServiceProperties serviceProps = null;
			String dsmURL = null;
			try 
			{
				serviceProps = new ICSServiceProperties();
				dsmURL = serviceProps.getPropertyNoWarn("DSMServiceURL");
			}
			catch (Exception ex)
			{
				ICSLogger.warn(0L,
					"SYSTEM", 
					"RetentionHelper() - Could not determine " +
					"DSMDefault retention from DSM service at: " + dsmURL +
					" due to the following error: " + ex);
			}
			// With no URL, the lookup is skipped and 45 is kept.
			if (dsmURL != null)
			{
				try {		

					Properties envDSMService = new Properties();
					envDSMService.put(Context.INITIAL_CONTEXT_FACTORY,
							"weblogic.jndi.WLInitialContextFactory");    
					envDSMService.put(Context.PROVIDER_URL, dsmURL);
					// serviceProps is non-null here, because dsmURL is only set after serviceProps
					// was built.
					envDSMService.put(Context.SECURITY_PRINCIPAL,
								serviceProps.getProperty("DSMServicePrincipal"));
					envDSMService.put(Context.SECURITY_CREDENTIALS, 
								serviceProps.getProperty("DSMServiceCredentials"));
					InitialContext ctx = new InitialContext(envDSMService);
					try {
					DSMService dsmService = (DSMService)ctx.
							lookup("ejb/DSMServiceRemote#com.selravia.ejb3.remote.DSMService");
			
					DSMDefaultRetentionDays = dsmService.getDefaultRetentionInDays();
					} finally {
					ctx.close(); 
					}
				}
				catch (Exception exDSM) {
				ICSLogger.warn(0L,
						"SYSTEM", 
						"RetentionHelper() - Could not determine " +
						"DSMDefault retention from DSM service at: " +
						dsmURL +
						" due to the following error: " + exDSM);
				}
			}
			
			Integer retention = new Integer(DSMDefaultRetentionDays);
			map = new HashMap();
			map.put(retCacheKey[0], retention);
			// The cache is filled on every miss, whether or not the DSM lookup succeeded.
			GPCache.put(retCacheKey, map);
		}

	
		return DSMDefaultRetentionDays;

	}

    /**
     * Sets a DSM retention policy.
     * @param sDSMKey The DSM key.
     * @param expirationDate The expiration date.
     * @return True if successful.
     */
    public boolean setDSMRetention (String sDSMKey, Date expirationDate) {
        // Returns false for a malformed key, a missing URL, or any failure up to modifyRetention.
        // Returns true once modifyRetention has returned.
        boolean isSet = false;
        
        DSMKey dsmKey = null;
        try {

            dsmKey = new DSMKey(sDSMKey);
	} catch (DSMKeyFormatException e) {
		// A malformed key returns false without logging anything.
		return isSet;
	}

        ICSServiceProperties serviceProps = null;
        Properties envDSMService = null;

        String dsmURL = null;
        try {
            serviceProps = new ICSServiceProperties();
            dsmURL = serviceProps.getPropertyNoWarn("DSMServiceURL");
        }
        catch (Exception ex) {
            ICSLogger.warn(0L,
                "SYSTEM", 
                "RetentionHelper() - Could not determine " +
                "DSMDefault retention from DSM service at: " + dsmURL +
                " due to the following error: " + ex);
        }
        if (dsmURL != null) {
            try {

                envDSMService = new Properties();
                envDSMService.put(Context.INITIAL_CONTEXT_FACTORY,
                        "weblogic.jndi.WLInitialContextFactory");
                envDSMService.put(Context.PROVIDER_URL, dsmURL);
                envDSMService.put(Context.SECURITY_PRINCIPAL,
                                serviceProps.getProperty("DSMServicePrincipal"));
                envDSMService.put(Context.SECURITY_CREDENTIALS,
                                serviceProps.getProperty("DSMServiceCredentials"));
                InitialContext ctx = new InitialContext(envDSMService);
                try {
                    DSMService dsmService = (DSMService)ctx.
                            lookup("ejb/DSMServiceRemote#com.selravia.ejb3.remote.DSMService");

                    dsmService.modifyRetention(dsmKey, 
                        DSMRetentionPolicy.getDSMRetentionPolicyBasedOnExpirationDate(
                        expirationDate));
                    // Set before close, so an error in close or in the debug log is logged as fatal
                    // but the method still returns true.
                    isSet = true;
                } finally {
                    ctx.close();
                }

                ICSLogger.debug("RetentionHelper.setDSMRetention - Set " +
                    "retention date to [ " + expirationDate +
                    "] in DSM for DSM key [ " + dsmKey +
                    "].");

            }
            catch (Exception e) {
                ICSLogger.fatal("RetentionHelper.setDSMRetention - Error " +
                    "encountered trying to set expiration date to [" +
                    expirationDate + "] for DSM item [" + 
                    dsmKey + "] in DSM. Error: " + e, e);

            }
        }

        return isSet;

    }

}
