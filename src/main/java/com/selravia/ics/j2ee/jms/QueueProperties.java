package com.selravia.ics.j2ee.jms;

import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * The QueueProperties class holds the key-value pairs that describe a defined
 * queue.
 */
public class QueueProperties extends ICSServiceProperties {

	// These are the defined attributes inherent to the JMS Definition of the
	// queue
	public static final String C_QUEUENAME = "QueueName";
	public static final String C_CONSUMERHOST = "ConsumerHost";
	public static final String C_CONSUMERPORT = "ConsumerPort";
	public static final String C_QUEUETYPE = "QueueType";
	public static final String C_EVENTNAME = "EventName";
	public static final String C_STATUS = "Status";
	public static final String C_QUEUEDESCRIPTION = "Description";
	public static final String C_MAXRETRIES = "MaxRetries";
	public static final String C_JNDI_PATH = "JNDIPath";
	public static final String C_QUEUE_EVENT_JOB_CLASS = "QueueEventJobClass";
	public static final String C_LOG_PROVIDER_INTERACTION = "LogProviderInteraction";
    public static final String C_CONNECTION_FACTORY =  "ConnectionFactory";              
  
    // JNDI service provider settings
    public static final String C_INITIAL_CONTEXT_FACTORY =  "java.naming.factory.initial";
    /**
     * These keys match the javax.naming.Context environment property names.
     */
    public static final String C_URL_PKG_PREFIXES =  "java.naming.factory.url.pkgs"; 
    public static final String C_PROVIDER_URL =  "java.naming.provider.url";              
    public static final String C_SECURITY_PRINCIPAL =  "java.naming.security.principal";
    public static final String C_SECURITY_CREDENTIALS =  "java.naming.security.credentials";              
  
	// Queue status values
	public static final String C_STATUS_ENABLED = "ENABLED";
	public static final String C_STATUS_PAUSED = "PAUSED";
	
	/**
	 * Null until setServicePropsObject is called. setProperty, persistProperties and
	 * getServicePropsClone all use it directly.
	 */
	private Properties queueProperties;
	private long lPropertiesLastModified;

	/**
	 * Constructor for queue properties object
	 * 
	 * @param sQueuePropFileName
	 *            <code>String</code> properties file name
	 */
	public QueueProperties(String sQueuePropFileName) throws Exception {
		super(sQueuePropFileName);
	}

	/**
	 * Method to retrieve the queueProperties object
	 * 
	 * @return <code>Properties</code>
	 */
	protected Properties getServicePropsObject() {
		return queueProperties;
	}

	/**
	 * Method to set the queueProperties object
	 * 
	 * @param props
	 *            <code>Properties(JDK object)</code>
	 */
	protected void setServicePropsObject(Properties props) {
		queueProperties = props;
	}

	/**
	 * Method to retrieve the lPropertiesLastModified value
	 * 
	 * @return <code>long</code>
	 */
	protected long getLastModified() {
		return lPropertiesLastModified;
	}

	/**
	 * Method to set the lPropertiesLastModified value
	 * 
	 * @param lPropertiesLastModified
	 */
	protected void setLastModified(long lPropertiesLastModified) {
		this.lPropertiesLastModified = lPropertiesLastModified;
	}

	/**
	 * This method sets a property
	 * 
	 * @param sKey
	 * @param sValue
	 */
	public void setProperty(String sKey, String sValue) {
		// Changes only the in-memory copy. Call persistProperties to write it to disk.
		queueProperties.setProperty(sKey, sValue);
	}

	/**
	 * This method writes the queue properties to a file named after the queue,
	 * next to the ICS service configuration file
	 */
	public void persistProperties() {
		try {
			// Get config file path/name
			String sSystemPropFileName = System.getProperty("ICSServiceConfig");
			File systemPropFile = new File(sSystemPropFileName);
			// This is null when the config path has no directory part. The queue file then
			// resolves against the working directory.
			String sSystemPropFileParent = systemPropFile.getParent();

			String sQueueName = queueProperties.getProperty("QueueName");
			// A queue named Orders writes Orders.properties. If QueueName is missing, the file is
			// named null.properties. Any existing file is overwritten.
			File queuePropsFile = new File(sSystemPropFileParent, sQueueName
					+ ".properties");

			FileOutputStream fos = new FileOutputStream(queuePropsFile);
			queueProperties.store(fos, sQueueName + " Configuration Properties");

			fos.close();

		} catch (Exception e) {
			// Failures are only logged, so callers cannot tell whether the write happened.
			ICSLogger.error(0L, "EEEQUEUE",
					"Encountered exception during persistence of queue properties.",
					e);
		}

	}

	/**
	 * This method gets a copy of the queue properties object.
	 * 
	 * @return <code>copy of the queue Properties object</code>
	 */
	public Properties getServicePropsClone() {
		// The copy is detached: changing it does not affect this object.
		Properties propsRetVal = new Properties();

		Set keySet = queueProperties.keySet();
		Iterator iter = keySet.iterator();
		while (iter.hasNext()) {
			// Every key and value must be a String. A non-String key throws ClassCastException
			// here, and a non-String value makes getProperty return null, which put rejects.
			String sKey = (String) iter.next();
			String sValue = queueProperties
					.getProperty(sKey);

			propsRetVal.put(sKey, sValue);
		}
		return propsRetVal;
	}

}
