package com.selravia.ics.j2ee.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

public class ICSServiceProperties {
	
	/**
	 * Both fields are static and shared by every instance, including those built with an override
	 * file name; 0 means nothing has been read yet.
	 */
	private static long lPropertiesLastModified = 0;
	private static Properties serviceProps = null;
	private String sPropertyFileNameOverride = null;
	/** Set on a thread while it logs a failed read. */
	private static final ThreadLocal tlLoggingFailure = new ThreadLocal();
	
	public static final String C_ICSSERVICECONFIG = "ICSServiceConfig";
	public static final String C_NFSBASEDIR = "NFSBaseDir";
	public static final String C_USERBASEDIR = "UserBaseDir";
	public static final String C_REPORTSERVERHOST = "ReportServerHost";
	public static final String C_REPORTSERVERPORT = "ReportServerPort";
	public static final String C_REPORTSERVERUSER = "ReportServerUser";
	public static final String C_REPORTSERVERPASSWORD = "ReportServerPassword";
	public static final String C_RECVOUTNAME = "MAILA";
	public static final String C_TIPHOST = "tip.host";
	public static final String C_TIPPORT = "tip.port";
	public static final String C_TIPBLOCKSIZE = "tip.block.size";
	public static final String C_OTXHOST = "otx.host";
	public static final String C_OTXPORT = "otx.port";
	public static final String C_OTXBLOCKSIZE = "otx.block.size";
	public static final String C_BFTPQUEUEOTXBLOCKSIZE = "bftpqueue.otx.block.size";
	public static final String C_SIPHOST = "sip.host";
	public static final String C_SIPPORT = "sip.port";
	public static final String C_SIPUSER = "sip.user";
	public static final String C_SIPPASSWORD = "sip.password";
	public static final String C_ICSDBDSJNDINAME = "ICSDataSourceJNDIName";
	public static final String C_DCTSDBDSJNDINAME = "DCTSDataSourceJNDIName";

	public static final String C_LOGFILENAME = "ICSLogFileName";
	public static final String C_DCTSHOST = "DCTSHost";
	public static final String C_DCTSPORT = "DCTSPort";
	public static final String C_DCTSSOTIMEOUT = "DCTSSoTimeout";
	public static final String C_OTXNODENAME = "otx.node.name";
	public static final String C_OTXNODEPASSWORD = "otx.node.password";
	public static final String C_ARCHIVERURL = "ArchiverURL";
	public static final String C_RECOVERYWINDOW = "RecoveryWindow";
	public static final String C_LOGGINGLEVEL = "LogLevel";
	public static final String C_QUEUETHREADS = "QueueThreads";
	public static final String C_QUEUETIMERDELAY = "QueueTimerDelay";
	public static final String C_BFTPQUEUEINBOUNDSEGTERM = "BFTPInboundSegTerm";
	public static final String C_LOGFILEMUTEXNAME = "LogFileMutex";
	public static final String C_LOGEEEMETRICS = "LogEEEMetrics";
	public static final String C_BFTPQUEUEHOLDINGDIR = "BFTPQHoldDir";
	public static final String C_COMPRESSARHIVEDATA = "CompressArchiveData";
	public static final String C_NODE = "Node";
	public static final String C_QUEUELIMIT = "QueueLimit";
	public static final String C_BATCHADMINADDRESS = "BatchAdminAddress";
	public static final String C_BILLING_FREE_STORAGE_DAYS = "BillingFreeStorageDays";
	public static final String C_COPYPB_DELAY = "COPYPBDelay";
	public static final String C_QUEUE_ALERT_WINDOW = "QueueAlertWindow";
	public static final String C_QUEUE_ALERT_SIZE = "QueueAlertThreshold";
	public static final String C_MAXICDELIVERYQUEUE_ITEMS = "MaxICDeliveryQueueItems";
	public static final String C_PROFILE_QUERIES = "ProfileQueries";
	public static final String C_PROFILE_STATEMENTS = "ProfileStatements";
	public static final String C_MAXICDELIVERYCALL_SECS = "MaxICDeliveryCallSecs";
	public static final String C_SUPPORTED_XML_MSGS = "SupportedXMLMessages";
	public static final String C_BILL_STORAGE_FEES_ENABLED = "BillStorageFeesEnabled";
	public static final String C_OTXCONN_POOL_SIZE = "OtxPoolSize";
	public static final String C_DBCONN_TIMEOUT_SECS = "DBConnTimeoutSecs";
	public static final String C_REDIRECT_MODE = "RedirectMode";
	public static final String C_REVERSION_LIST_LOCATION = "ReversionListLocation";
	public static final String C_XAICSDBDSJNDINAME = "ICSXADataSourceJNDIName";
	public static final String C_TRANSQUEUE_TRANS_TIMEOUT_SECS = "TransactionQueueTransactionTimeoutSecs";


	
	//Wait time for downloading messages from the Remailbox service.
	public static final String C_REMAILBOXUTIL_WAITTIME = "RemailboxUtilWaitTime";
	
	//Default number of retention days, used to compute the maximum retention date.
	public static final String C_DEFAULTMINRETENTIONDAYS = "DefaultMinRetentionDays";
	
	//DSM
	public static final String C_ENABLE_DSM = "EnableDSM";
	public static final String C_MAX_DSM_FILE_SIZE = "MaxDSMFileSize";
	public static final String C_MAX_DSM_OPEN_FILES = "MaxDSMOpenFiles";
	public static final String C_MAX_DSM_HIGH_OPEN_FILES = "MaxDSMHighOpenFiles";
	public static final String C_ENABLE_DSM_RECLAMATION = "EnableDSMReclaim";
	public static final String C_SHARE_DSM_FILES = "ShareDSMFiles";
	public static final String C_DSM_BASE_DIR = "DSMBaseDir";
	public static final String C_PAGING_DIRECTORY = "DSMPageDir";
	public static final String C_PEER_FILE_DELAY = "DSMPeerFileDelay";
	public static final String C_ENABLE_SERVICE_INIT_MBEANS = "EnableSvcInitMBeans";
	
	public static final String C_DCTSCONN_POOL_SIZE = "DCTSPoolSize";
	public static final String C_OTXCONN_REFRESH_TIME = "OtxRefresh";
	public static final String C_SYNC_SEND_RECOVERY_WINDOW = "SyncSendRecoveryWindow";
	public static final String C_STORAGE_FEES_ACTIVATED = "StorageFeesActivated";
	public static final String C_STORAGE_FEE_EVENT_CODE = "StorageFeesEventCode";
	public static final String C_BILLSERVER_USERNAME = "BillServerUserName";
	public static final String C_BILLSERVER_USERPSWD = "BillServerPassword";
	public static final String C_BILLSERVER_CONNECTIONMODE = "BillServerConnectionMode";
	public static final String C_BILLSERVER_PROVIDER_URL = "BillServerProviderURL";
	public static final String C_BILLSERVER_JNDI_NAME = "BillServerJNDIName";
	public static final String C_BILLSERVER_FACTORY = "BillServerFactory";
	public static final String C_TPRR_SENDER_ADDRESS = "TPRSenderAddress";
	public static final String C_TGE_DURABLE_SUBS_MONITORING_INTERVAL = "TGEDurableSubscribersMonitoringInterval";
	public static final String C_TGE_DURABLE_SUBS_MESSAGE_LAG_ALERT_THRESHOLD = "TGEDurableSubscribersMessageLagAlertThreshold";
	public static final String C_ADMIN_JNDI_FACTORY = "AdminJNDIFactory";
	public static final String C_ADMIN_URL = "AdminURL";
	public static final String C_ADMIN_USERNAME = "AdminUsername";
	public static final String C_ADMIN_PASSWORD = "AdminPassword";
	public static final String C_REPORTSERVERTIMEOUT = "ReportServerTimeoutMilliSecs";
	public static final String C_JAAS_AUTHENTICATION = "JAASAuthentication";
	public static final String C_USE_NEW_LOGGER = "UseNewLogger";
	public static final String C_NEW_LOGGER_CONFIG = "NewLoggerConfig";
	public static final String C_LOG_BUFFER_SIZE = "LogBufferSize";
	public static final String C_LOGGER_AUTO_FLUSH = "LogAutoFlush";
	public static final String C_IB_PEER_SOCK_TIMEOUT = "IBPeerSockTimeout";
	public static final String C_RAC_ENABLED = "RACEnabled";
	public static final String C_RAC_NODES_CT = "RACNodesCt";
	public static final String C_ES_MULTI_NODE_CONFIG = "ESMultiNodeConfig";
	
	//DSM service configurations
	public static final String C_DSMSERVICE_URL = "DSMServiceURL";
	public static final String C_DSMSERVICE_PRINCIPAL = "DSMServicePrincipal";
	public static final String C_DSMSERVICE_CREDENTIALS = "DSMServiceCredentials";
	

	public static final String C_TGMSSYSPWK = "TGMSSYSPWK";
	public static final String C_IASTRADANETADMINWSDL = "IASTradanetAdminWSDL";
	public static final String C_IASTRADANETADMINTRUSTEDAPPPASS = "IASTradanetAdminTrustedAppPass";
	
	
	
	/**
	 * Reads the file only when nothing has been loaded yet; later instances reuse the shared set.
	 */
	public ICSServiceProperties() throws Exception {
		
		//Initialize the property values with the systemwide ICS property file.
		initialize(true);
	}
	
	
	/**
	 * Creates the properties from the given file, located in the directory
	 * of the systemwide ICS property file.
	 *
	 * @param   sPropFileName   name of the properties file
	 *
	 * @exception Exception The file could not be read.
	 */
	public ICSServiceProperties(String sPropFileName) throws Exception {
		
		// With an override name, initialize is forced, so every construction checks that file's
		// timestamp and reloads it if changed.
		this.sPropertyFileNameOverride = sPropFileName;
		
		//Initialize the property values with the systemwide ICS property file.
		initialize(false);
		
	}
	
	
	/**
	 * Forces a reload of the systemwide ICS property file.
	 *
	 * @exception Exception The file could not be read.
	 */
	public static void reloadProperties() throws Exception {
		ICSServiceProperties myProps = new ICSServiceProperties();
		// initialize takes the class lock itself; taking the set's lock around it would meet
		// another thread that holds the class lock and waits for the set's lock in load.
		myProps.initialize(false);
	}
	
	
	/**
	 * Initializes the class properties from ICSServices.properties.
	 *
	 * @param   noForceReload  if true, the file is only read when the properties have not been created yet
	 *
	 * @exception   java.lang.Exception     An exception occured.
	 */
	protected void initialize(boolean noForceReload) throws Exception {
		
		try {
			synchronized (ICSServiceProperties.class) {
				//Determine if the properties object needs initialized due to it not being available.
				
				boolean refreshProperties = false;
				// The empty shared set is created before reading, so if the first read fails later
				// instances built with the no-argument constructor find it non-null but, as nothing
				// has been loaded yet, read the file again.
				if (getServicePropsObject() == null) {
					//Flag as being initialized.
					setServicePropsObject(new Properties());
					
					refreshProperties = true;
				}
				
				//If the properties object was just initialized or if it should always be
				//reloaded with each call, do so.
				if (refreshProperties || (noForceReload == false) || getLastModified() == 0) {
					//Get the name of the ics property file from the system
					String sSystemPropFileName = System.getProperty(C_ICSSERVICECONFIG);
					
					// If the ICSServiceConfig system property is unset, new File(null) throws
					// NullPointerException, which is not an IOException and so escapes the catch
					// below without the log message.
					File systemPropFile = new File(sSystemPropFileName);
					// getParent is null when the configured path has no directory part; File(null,
					// name) then resolves the override name against the working directory.
					String sSystemPropFileParent = systemPropFile.getParent();
					String sPropFileName = null;
					
					// if a filename has been specified in the constructor, then use that,
					// otherwise use the one specified in the -D system property.
					if (sPropertyFileNameOverride != null) {
						sPropFileName = sPropertyFileNameOverride;
						
						// now append the parent dir from the original system.property for $C_ICSSERVICECONFIG
						File fullPropName = new File(sSystemPropFileParent, sPropFileName);
						sPropFileName = fullPropName.getPath();
						
						
					} else  {
						sPropFileName = sSystemPropFileName;
					}
					
					//Create a file object from the path/name.
					File fileProps = new File(sPropFileName);
					
					//Get the file's last modified date/time in long ms.
					long lLastModified = fileProps.lastModified();
					
					//If the file has not been modified, just use the current properties object.  If there has
					//been a change or if the properties have not been read in yet, then read the properties.
					
					
					if (getLastModified() != lLastModified || lLastModified == 0) {
						// The override file loads into the same shared set and stores its
						// timestamp in the shared field, so a later check against a different file
						// sees a changed time and reads again.
						Properties props = getServicePropsObject();
						
						
						// Try to load the properties file
						try{
							FileInputStream fins = new FileInputStream(sPropFileName);
							// Properties.load adds and replaces keys but never clears the set, so
							// a key deleted from the file keeps its old value until the VM
							// restarts.
							props.load(fins);
							// The timestamp is recorded only after a successful load, so a failed
							// read is retried on the next forced call.
							setLastModified(lLastModified);
							fins.close();	
						}
						catch (FileNotFoundException fnfe) {
							// Only rethrow if the shared service properties are being loaded
							if (props == serviceProps) {
								throw fnfe;
							}
						}
					}
				}
			} //Protect contents must be synchronized.
		} catch (java.io.IOException ex) {
			// FileNotFoundException is an IOException, so the rethrow above also arrives here
			// and is logged as fatal, outside the lock, which ICSLogger takes under its own. The
			// logger reads these properties again, so a failure met while logging one is not
			// logged again.
			if (tlLoggingFailure.get() == null) {
				tlLoggingFailure.set(Boolean.TRUE);
				try {
					ICSLogger.fatal(0L, "SYSTEM", "ICSServices.properties could not be opened for read. Either the VM needs started with the correct -D option or the file is not present.", ex);
				} finally {
					tlLoggingFailure.remove();
				}
			}
			
			throw new java.lang.Exception("ICSServices.properties could not be opened for read. Either the VM needs started with the correct -D option or the file is not present. " + ex.getMessage());
			
		}
		
	}
	
	
	/**
	 * Retrieves requested String property value from the ICSServices Properties file.
	 *
	 * @param   sPropertyName		id String of the requested property.
	 *
	 * @return	requested property value
	 *
	 * @exception   java.lang.Exception     An exception occured.
	 */
	public String getProperty(String sPropertyName) throws Exception {
		
		synchronized (this) {
			try{                
				// Properties.getProperty returns null for a missing key instead of throwing, so
				// callers must handle null.
				return getServicePropsObject().getProperty(sPropertyName);	
				}catch (Exception e) {
					logMissingAndThrowException("String", sPropertyName, e);
					return null;
				}
			
		}
	}
	
	
	/**
	 * Retrieves requested String property value from the ICSServices Properties file
	 * without generating an Exception if the value is not found.
	 *
	 * @param   sPropertyName		id String of the requested property.
	 *
	 * @return	requested property value
	 *
	 * @exception   java.lang.Exception     An exception occured.
	 */
	public String getPropertyNoWarn(String sPropertyName) throws Exception {
		
		//Synchronized to avoid contention with property refreshing.
		synchronized (this) {
			return getServicePropsObject().getProperty(sPropertyName);
		}
		
	}
	
	
	/**
	 * Retrieves requested integer property value from the ICSServices Properties file.
	 *
	 * @param   sPropertyName		id String of the requested property.
	 *
	 * @return	requested property value
	 * 
	 * @exception   java.lang.Exception     An exception occured.
	 */
	public int getIntegerProperty(String sPropertyName) throws Exception {
		
		synchronized (this) {
			try {
				// A missing key gives parseInt(null), which throws NumberFormatException; it is
				// logged and rethrown, so the -1 is never returned.
				return Integer.parseInt(getServicePropsObject().getProperty(sPropertyName));
			} catch (Exception e) {
				logMissingAndThrowException("integer", sPropertyName, e);
				return -1;
			}
		}
	}

	/*
	 * Same as getIntegerProperty(String), except that it will return a
	   default if property is not defined, instead of throwing Exception
	*/
	public int getIntegerPropertyOrDefault(String sPropertyName, int defValue) {
		synchronized (this) {
			try {
				// Both a missing key and a non-numeric value such as "abc" yield defValue, with
				// nothing logged.
				return Integer.parseInt(getServicePropsObject().getProperty(sPropertyName));
			} catch (Exception e) {
				return defValue;
			}
		}
	}
	
	
	/**
	 * Retrieves requested boolean property value from the ICSServices Properties file.
	 * 
	 * @param   sPropertyName		id String of the requested property.
	 *
	 * @return	requested property value
	 *
	 * @exception   java.lang.Exception     An exception occured.
	 */
	public boolean getBooleanProperty(String sPropertyName) throws Exception {
		
		synchronized (this) {
			try	{
				// Boolean.valueOf yields true only for "true" in any case; a missing key or any
				// other text gives false without an exception.
				Boolean boolVal = Boolean.valueOf(getServicePropsObject().getProperty(sPropertyName));
				
				if (boolVal == null) {
					return false;
				} else {
					return boolVal.booleanValue();
				}
				
			} catch (Exception e) {
				logMissingAndThrowException("boolean", sPropertyName, e);
				return false;
			}
		}
	}
	
	/**
	 * Replaces any attributes defined in ICSServices.properties that exist within <br>
	 * String attr, delimited by "{" "}" <br>
	 * Example: <br>
	 * 	In ICSServices.properties, the key UserBaseDir is defined as: <br> <br> 
	 *
	 * 			   UserBaseDir=D:\TGBOX_users                           <br> <br> <br> <br>                        
	 * 	If the passed String is:                                        <br> <br>
	 *   		"{UserBaseDir}\test1\in\file.doc"				            <br> <br>
	 *    the returned String is:                               		<br> <br>
	 *   		"D:\TGBOX_users\test1\in\file.doc"
	 *
	 * @param   attr 	String containing format tags
	 *
	 * @return	formatted attr
	 */
	public String format(String attr) {
		if (attr != null) {
			StringBuffer sbTmp = new StringBuffer();
			// Braces are only delimiters and are dropped, so every piece, including literal text
			// between tags, is looked up as a key.
			StringTokenizer st = new StringTokenizer(attr, "{}");
			
			while(st.hasMoreTokens()) {
				// Example: "{UserBaseDir}\test1" splits into "UserBaseDir" and "\test1"; the first
				// is replaced, the second has no key and is kept as is.
				String token = st.nextToken();
				String icsPropVal = null;
				try {
					// getProperty returns null for an unknown key, so unmatched text falls through
					// to being appended unchanged.
					icsPropVal = getProperty(token);
				} catch (Exception ex) {}
				
				if (icsPropVal != null) {
					sbTmp.append(icsPropVal);
					
				} else {
					sbTmp.append(token);
				}
			}
			return sbTmp.toString();
		}
		return null;
	}
	
	
	/**
	 * Creates a clone of the service properties object and returns it.
	 *
	 * @return	A properties object that is a copy of the service properties
	 *			object.
	 */
	public Properties getServicePropsClone() {
		
		Properties propsRetVal = new Properties();
		
		// Reads the shared set directly without locking; keys are cast to String, which holds for
		// entries added by Properties.load.
		Set keySet = serviceProps.keySet();
		Iterator iter = keySet.iterator();
		while (iter.hasNext()) {
			String sKey = (String)iter.next();
			String sValue = serviceProps.getProperty(sKey);
			
			// Values are copied into a new object, so changes to the returned Properties do not
			// affect the shared set.
			propsRetVal.put(sKey, sValue);
		}
		
		return propsRetVal;
	}
	
	/**
	 * Retrieves requested long property value from the ICSServices Properties file.
	 *
	 * @param   sPropertyName		id String of the requested property.
	 *
	 * @return	requested property value
	 * 
	 * @exception   java.lang.Exception     An exception occured.
	 */
	public long getLongProperty(String sPropertyName) throws Exception {
		
		synchronized (this) {
			try {
				// A missing or non-numeric value is logged and rethrown; the -1 is not returned to
				// the caller.
				return Long.parseLong(getServicePropsObject().getProperty(sPropertyName));
			} catch (Exception e) {
				logMissingAndThrowException("long", sPropertyName, e);
				return -1;
			}
		}
	}

	/*
	 * Same as getLongProperty(String), except that it will return a
	   default if property is not defined, instead of throwing Exception
	*/
	public long getLongPropertyOrDefault(String sPropertyName, long defValue) {
		synchronized (this) {
			try {
				// Both a missing key and a non-numeric value yield defValue, with nothing logged.
				return Long.parseLong(getServicePropsObject().getProperty(sPropertyName));
			} catch (Exception e) {
				return defValue;
			}
		}
	}
	
	
	/**
	 * Splits the requested property value into a list using the given delimiter.
	 */
	public List getMultiValuedProperty(String sPropertyName, String delimiter) throws Exception {
		List retVal = new ArrayList();
		
		synchronized (this) {
			try {
				// The lock on this is reentrant, so calling the synchronized getProperty here does
				// not block.
				String values  = getProperty(sPropertyName);
				
				// A missing key passes null, which makes the tokenizer throw, and that failure is
				// logged and rethrown.
				StringTokenizer st = new StringTokenizer(values, delimiter);
				
				while (st.hasMoreTokens()) {
					// Empty pieces are skipped; for example "a,,b" with "," gives [a, b].
					retVal.add(st.nextToken());
				}
				
			} catch (Exception e) {
				logMissingAndThrowException("Multivalued", sPropertyName, e);
			}
		}
		
		return retVal;
	}
	
	
	/**
	 * Logs a missing property message and throw an exception.
	 * 
	 * @param   sPropertyType	the type of value that was unable to be retrieved.
	 * @param   sPropertyName	id String of the requested property.
	 * @param	e				original exception thrown
	 * 
	 * @exception   java.lang.Exception     An exception occured.
	 */
	private void logMissingAndThrowException(String sPropertyType, String sPropertyName, Exception e) throws Exception {
		
		ICSLogger.error(0L, "SYSTEM", "ICSServices.properties file did not contain a property named '" + sPropertyName + ".", e);
		// Always throws, so a caller's return statement after this call only satisfies the
		// compiler.
		throw new java.lang.Exception("ICSServices.properties file did not contain a " + sPropertyType + " property named '" + sPropertyName + ". The system exception message was: " + e.getMessage());
	
	}
	
	/*--------------------------------------------------------------------------------------------
	 * Getters and Setters
	---------------------------------------------------------------------------------------------*/
	
	protected Properties getServicePropsObject() {
		
		return serviceProps;
	}
	
	
	protected void setServicePropsObject(Properties props) {
		
		// Replaces the set that every instance reads from.
		serviceProps = props;
	}
	
	
	protected long getLastModified() {
		
		return lPropertiesLastModified;
	}
	
	
	protected void setLastModified(long lPropertiesLastModified) {
		
		// The parameter hides the static field, so the class name is needed to assign it.
		ICSServiceProperties.lPropertiesLastModified = lPropertiesLastModified;
	}
}
