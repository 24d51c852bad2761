/*
 * Keeps the description and name taken from the provider's MBean and, on request, builds a
 * REQUIRED JAAS entry for ICSLoginModule. The entry's options come from the login configuration
 * entries filed under that name. initialize must run first, because the lookup uses the stored
 * name.
 */
package com.selravia.ics.j2ee.jaas.auth;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.security.auth.login.Configuration;

/**
 * The authentication provider that ICSAuthenticatorMBean names as its default ProviderClassName.
 * The realm initializes it with the provider's MBean and then asks it for the JAAS login module
 * entry, which hands every login to ICSLoginModule.
 */
public class ICSAuthenticationProviderImpl
{
	/**
	 * Description and version of the provider, from its MBean.
	 */
	private String description;

	/**
	 * Name of the provider, from its MBean; the login configuration entry of that name holds the
	 * module's options.
	 */
	private String sName;

	/**
	 * Takes the provider's settings from its MBean.
	 *
	 * @param mbean the configuration MBean of this provider
	 */
	public void initialize(ICSAuthenticatorMBean mbean)
	{
		// For example, a description "D" and a version "V" give the two-line text "D\nV".
		description = mbean.getDescription() + "\n" + mbean.getVersion();
		sName = mbean.getName();
	}

	/**
	 * @return the description and version of this provider
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * @return the JAAS entry for ICSLoginModule, with the options (csr, datasource, contextFact,
	 *         providerUrl, principal, credentials, algorithm) that the login configuration gives
	 *         ICSLoginModule under the provider's name; none when it has no such entry
	 */
	public AppConfigurationEntry getLoginModuleConfiguration()
	{
		Map<String, Object> mapOptions = new HashMap<String, Object>();
		AppConfigurationEntry[] arrEntries = Configuration.getConfiguration().getAppConfigurationEntry(sName);
		// The null test ends the loop at once when the configuration has no entry for the name.
		for (int i = 0; arrEntries != null && i < arrEntries.length; i++)
		{
			// Entries for other login modules are skipped; when several entries match, their
			// options are merged and a later entry's value wins for a key they share.
			if (arrEntries[i].getLoginModuleName().equals(ICSLoginModule.class.getName()))
			{
				mapOptions.putAll(arrEntries[i].getOptions());
			}
		}
		// An entry is returned even when nothing matched, with an empty option map; being
		// REQUIRED, ICSLoginModule must succeed for the login to succeed.
		return new AppConfigurationEntry(ICSLoginModule.class.getName(), LoginModuleControlFlag.REQUIRED, mapOptions);
	}

	/**
	 * Nothing is held that needs releasing.
	 */
	public void shutdown()
	{
	}
}
