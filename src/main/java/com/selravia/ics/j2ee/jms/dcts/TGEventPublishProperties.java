/*
 * Reads service properties through the ICSServiceProperties base and turns them into one
 * Properties set per topic, keyed by topic name, from which the locator builds JNDI contexts and
 * publisher pools. initialize reads the comma-separated Topics list and splits off an optional
 * version after a '|'. For each topic it takes the topic-prefixed settings and falls back to the
 * Default_ ones. The backing Properties and last-modified time are held here behind protected
 * accessors.
 */
package com.selravia.ics.j2ee.jms.dcts;

import com.selravia.ics.j2ee.util.ICSServiceProperties;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class TGEventPublishProperties extends ICSServiceProperties
{
	/**
	 * Default_ keys give fallback JNDI settings and C_TOPICS lists topic names; the unprefixed
	 * java.naming keys are the standard JNDI environment names, so each per-topic set can be
	 * passed straight to InitialContext.
	 */
	public static final String C_DEFAULT_CONNECTION_FACTORY="Default_ConnectionFactory";
	public static final String C_DEFAULT_CONTEXT_FACTORY="Default_java.naming.factory.initial";
	public static final String C_DEFAULT_PROVIDER_URL="Default_java.naming.provider.url";
	public static final String C_DEFAULT_FACTORY_URL_PACKAGES="Default_java.naming.factory.url.pkgs";
	public static final String C_DEFAULT_SECURITY_PRINCIPAL="Default_java.naming.security.principal";
	public static final String C_DEFAULT_SECURITY_CREDENTIALS="Default_java.naming.security.credentials";
	public static final String C_TOPICS="Topics";
	public static final String C_DESTINATION_NAME="DestinationName";
	public static final String C_DESTINATION_JNDI_PATH="DestinationJNDIPath";
	public static final String C_CONNECTION_FACTORY="ConnectionFactory";
	public static final String C_CONTEXT_FACTORY="java.naming.factory.initial";
	public static final String C_PROVIDER_URL="java.naming.provider.url";
	public static final String C_FACTORY_URL_PACKAGES="java.naming.factory.url.pkgs";
	public static final String C_SECURITY_PRINCIPAL="java.naming.security.principal";
	public static final String C_SECURITY_CREDENTIALS="java.naming.security.credentials";
	public static final String C_EVENT_VERSION = "EventVersion";
	public static final String C_DEFAULT_EVENT_VERSION = "1.0";

	private Properties svcProperties;
	private long lPropertiesLastModified;
	/**
	 * Maps topic name to its Properties set; initialize replaces it with a new map on each run.
	 */
	private Map topicProperties;
	
	public TGEventPublishProperties() throws Exception
	{
	}
	
	public TGEventPublishProperties(String propFileName) throws Exception
	{
		super(propFileName);
	}
	
	/**
	 * Keeps the given object itself as the backing store, so later changes through setProperty
	 * also reach the caller's Properties.
	 */
	public TGEventPublishProperties(Properties props) throws Exception
	{
		setServicePropsObject(props);
	}
	
	protected Properties getServicePropsObject()
	{
		return svcProperties;
	}
	
	protected void setServicePropsObject(Properties props)
	{
		svcProperties = props;
	}
	
	protected long getLastModified()
	{
		return lPropertiesLastModified;
	}
	
	protected void setLastModified(long lPropertiesLastModified)
	{
		this.lPropertiesLastModified = lPropertiesLastModified;
	}
	
	protected void initialize(boolean noForceReload) throws Exception
	{
		// false causes a forced reload for every derived class
		super.initialize(false);
		
		// Create the property map for each of the destinations specified in TGEventPublish.
		
		topicProperties=new HashMap();
		
		// Connection factory, context factory, provider URL and URL packages are put into each
		// topic set without a null check, and Properties rejects a null value with
		// NullPointerException, so each needs a topic or default value; principal and credentials
		// may be left out.
		String defaultConnectionFactory=getProperty(C_DEFAULT_CONNECTION_FACTORY);
		String defaultContextFactory=getProperty(C_DEFAULT_CONTEXT_FACTORY);
		String defaultProviderUrl=getProperty(C_DEFAULT_PROVIDER_URL);
		String defaultFactoryUrlPackages=getProperty(C_DEFAULT_FACTORY_URL_PACKAGES);
		String defaultSecurityPrincipal=getProperty(C_DEFAULT_SECURITY_PRINCIPAL);
		String defaultSecurityCredentials=getProperty(C_DEFAULT_SECURITY_CREDENTIALS);
		
		// Entries are split on commas, so 'Orders|2.0,Alerts' gives two topics.
		List topics=getMultiValuedProperty(C_TOPICS,",");
		
		String topicName = null;
		String topicVer = null;
		
		Iterator it=topics.iterator();
		
		while(it.hasNext())
		{
			String sTmp = (String)it.next();
			
			int idx;
			// An optional version follows the topic name after a '|'
			if ((idx = sTmp.indexOf("|")) != -1)
			{
			        // Splits at the first '|': 'Orders|2.0' gives name Orders and version 2.0, and
			        // 'Orders|' gives an empty version rather than the default.
			        topicName = sTmp.substring(0, idx);
			        topicVer = sTmp.substring(idx + 1);
			}
			else
			{
		    		topicName = sTmp;			
		    		topicVer = C_DEFAULT_EVENT_VERSION;
			}
			
			
			// The JNDI path has no default; when it is absent the DestinationJNDIPath key is left
			// out of the topic's set.
			String topicJNDIPath=getProperty(topicName+"_JNDIPath");
			
			// Per-topic keys are the topic name plus a suffix, such as Orders_ProviderUrl, and win
			// over the matching Default_ value.
			String topicConnectionFactory=getPropertyOrDefault(topicName+"_ConnectionFactory", defaultConnectionFactory);
			String topicContextFactory=getPropertyOrDefault(topicName+"_ContextFactory", defaultContextFactory);
			String topicProviderUrl=getPropertyOrDefault(topicName+"_ProviderUrl", defaultProviderUrl);
			String topicFactoryUrlPackages=getPropertyOrDefault(topicName+"_FactoryUrlPackages", defaultFactoryUrlPackages);
			String topicSecurityPrincipal=getPropertyOrDefault(topicName+"_SecurityPrincipal", defaultSecurityPrincipal);
			String topicSecurityCredentials=getPropertyOrDefault(topicName+"_SecurityCredentials", defaultSecurityCredentials);
			
			Properties prop=new Properties();
			
			prop.put(TGEventPublishProperties.C_DESTINATION_NAME, topicName);
			if(topicJNDIPath!=null)
			{
				prop.put(TGEventPublishProperties.C_DESTINATION_JNDI_PATH, topicJNDIPath);
			}
		
			prop.put(TGEventPublishProperties.C_CONNECTION_FACTORY, topicConnectionFactory);
			
			prop.put(TGEventPublishProperties.C_CONTEXT_FACTORY, topicContextFactory);
			prop.put(TGEventPublishProperties.C_PROVIDER_URL, topicProviderUrl);
			prop.put(TGEventPublishProperties.C_FACTORY_URL_PACKAGES, topicFactoryUrlPackages);
			if(topicSecurityPrincipal!=null)
			{
				prop.put(TGEventPublishProperties.C_SECURITY_PRINCIPAL, topicSecurityPrincipal);
			}
			if(topicSecurityCredentials!=null)
			{
				prop.put(TGEventPublishProperties.C_SECURITY_CREDENTIALS, topicSecurityCredentials);
			}
			
			// Event version
			prop.put(TGEventPublishProperties.C_EVENT_VERSION, topicVer);
			
			// A topic listed twice replaces its earlier entry, so the version of the last
			// occurrence wins.
			topicProperties.put(topicName, prop);
		}
	}
	
	/**
	 * A lookup that throws is treated like a missing key, so the default is returned in both
	 * cases; a null default yields null.
	 */
	private String getPropertyOrDefault(String propertyName, String defaultValue)
	{
		String retVal=null;
		
		try
		{
			retVal = getProperty(propertyName);
		}
		catch(Exception e)
		{
			// Suppress
		}
		
		if(retVal==null)
		{
			retVal = defaultValue;
		}
		
		return retVal;
	}
	
	/**
	 * Writes straight into the backing Properties; the per-topic map is not rebuilt until
	 * initialize runs again.
	 */
	public void setProperty(String sKey, String sValue)
	{
		svcProperties.setProperty(sKey, sValue);
	}

	/**
	 * Copies entry by entry into a new Properties, so edits to the copy leave the backing store
	 * untouched; a key that is not a String makes the cast throw ClassCastException.
	 */
	public Properties getServicePropsClone()
	{
		Properties propsRetVal = new Properties();
		Set keySet = svcProperties.keySet();
		Iterator iter = keySet.iterator();
		
		while(iter.hasNext())
		{
			String sKey = (String)iter.next();
			String sValue = svcProperties.getProperty(sKey);
			propsRetVal.put(sKey, sValue);
		}
		
		return propsRetVal;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map getTopicProperties()
	{
		return topicProperties;
	}
}
