/*
 * Gives callers one record API (select, select for update, insert, delete) over two stores. Keys
 * that parse as a DSMKey go to a remote DSMService EJB, found through JNDI each time it is needed;
 * every other key goes to the legacy DataStorageManager held in the dsm field. isNewDSMKey makes
 * the routing choice, and getDSMService builds the remote lookup from service properties. Results
 * from both stores come back wrapped in DataStorageResult, and remote failures are logged and
 * rethrown as IOException or RecordNotFoundException, so callers see the same checked exceptions
 * either way.
 */
package com.selravia.ics.j2ee.db.datastorage;

import com.selravia.dsm.DSMException;
import com.selravia.dsm.DSMKey;
import com.selravia.dsm.DSMKeyFormatException;
import com.selravia.ejb3.remote.DSMData;
import com.selravia.ejb3.remote.DSMService;
import com.selravia.ics.j2ee.db.DataFileMapTable;
import com.selravia.ics.j2ee.db.ServiceReferenceHelper;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;

import java.io.IOException;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class ICSDataStore {
	
	/**
	 * Binds the legacy store to this user number; the same number is later stamped on the results
	 * of legacy inserts.
	 */
	public ICSDataStore(String sUserNumber) throws IOException, Exception {
		this.sUserNumber=sUserNumber;		
		dsm=DataStorageManager.getInstance(sUserNumber);
	}//constructor
	
	/**
	 * Leaves dsm null, so a subclass must call getInstanceByKey before any operation on a legacy
	 * key.
	 */
	protected ICSDataStore() {}
	
	/**
	 * Replaces dsm with the manager found for the key and reports whether one was found; on false,
	 * dsm is left null.
	 */
	protected boolean getInstanceByKey(String sKey) throws IOException, Exception{
		dsm=DataStorageManager.getInstanceByKey(sKey);
		if(dsm!=null)return true;
		else return false;
	}
	
	/**
	 * A DSMKey-format key is looked up remotely. A failed service lookup becomes IOException,
	 * while a DSMException or a null result both become RecordNotFoundException.
	 */
	public DataStorageResult select(String sKey)  throws RecordNotFoundException, IOException {	
		
		//find data in new DSM if key is in new DSM format
		DSMKey dsmKey = isNewDSMKey(sKey);		
		if (dsmKey != null) {
			DSMService dsmService = null;
			try {
				dsmService = getDSMService();
			}
			catch (Exception e) {
				ICSLogger.error("ICSDataStore.select() - Could not obtain DSMService to perform query of key: " 
						+ sKey + ". Error: " + e, e);
				throw new IOException("Could not obtain DSMService for query");
			}
			DSMData dsmData = null;
			try {
				dsmData = dsmService.findByKey(dsmKey);
			}
			catch (DSMException e) {
				ICSLogger.error("ICSDataStore.select() - DSMService.findByKey threw the following exception: " + e, e);
				throw new RecordNotFoundException("Could not find item with DSMKey: " + dsmKey);
			}
			if (dsmData == null) {
				ICSLogger.error("ICSDataStore.select() - DSMService.findByKey returned a null value attempting to find key: " + dsmKey);
				throw new RecordNotFoundException("Could not find item with DSMKey: " + dsmKey);
			}
			ICSLogger.debug("ICSDataStore.select() - Found DSMKey: " + dsmKey + " from new DSM and am returning DataStorageResult wrapper.");
			return new DataStorageResult(dsmData);			
		}
		else {
			// Keys that are null, have no hyphen or fail DSMKey parsing reach the legacy manager
			// here.
			return dsm.select(sKey);
		}
	}//select
	
	/**
	 * Remote keys take the same plain lookup as select; only legacy keys use the manager's
	 * selectForUpdate.
	 */
	public DataStorageResult selectForUpdate(String sKey) throws RecordNotFoundException, IOException {	
		
		//find data in new DSM if key is in new DSM format
		DSMKey dsmKey = isNewDSMKey(sKey);		
		if (dsmKey != null) {
			DSMService dsmService = null;
			try {
				dsmService = getDSMService();
			}
			catch (Exception e) {
				ICSLogger.error("ICSDataStore.selectForUpdate() - Could not obtain DSMService to perform query of key: " 
						+ sKey + ". Error: " + e, e);
				throw new IOException("Could not obtain DSMService for query");
			}
			DSMData dsmData = null;
			try {
				dsmData = dsmService.findByKey(dsmKey);
			}
			catch (DSMException e) {
				ICSLogger.error("ICSDataStore.selectForUpdate() - DSMService.findByKey threw the following exception: " + e, e);
				throw new RecordNotFoundException("Could not find item with DSMKey: " + dsmKey);
			}
			if (dsmData == null) {
				ICSLogger.error("ICSDataStore.selectForUpdate() - DSMService.findByKey returned a null value attempting to find key: " + dsmKey);
				throw new RecordNotFoundException("Could not find item with DSMKey: " + dsmKey);
			}
			ICSLogger.debug("ICSDataStore.selectForUpdate() - Found DSMKey: " + dsmKey + " from new DSM and am returning DataStorageResult wrapper.");
			return new DataStorageResult(dsmData);			
		}
		else {
			return dsm.selectForUpdate(sKey);
		}
	}//selectForUpdate
	
	/**
	 * For a DSMKey-format key no record is created: the existing remote record is looked up
	 * exactly as in select, and a missing one raises RecordNotFoundException.
	 */
	public DataStorageResult insert(String sKey) throws IOException, Exception {		
		
		//find data in new DSM if key is in new DSM format
		DSMKey dsmKey = isNewDSMKey(sKey);		
		if (dsmKey != null) {
			DSMService dsmService = null;
			try {
				dsmService = getDSMService();
			}
			catch (Exception e) {
				ICSLogger.error("ICSDataStore.insert() - Could not obtain DSMService to perform query of key: " 
						+ sKey + ". Error: " + e, e);
				throw new IOException("Could not obtain DSMService for query");
			}
			DSMData dsmData = null;
			try {
				dsmData = dsmService.findByKey(dsmKey);
			}
			catch (DSMException e) {
				ICSLogger.error("ICSDataStore.insert() - DSMService.findByKey threw the following exception: " + e, e);
				throw new RecordNotFoundException("Could not find item with DSMKey: " + dsmKey);
			}
			if (dsmData == null) {
				ICSLogger.error("ICSDataStore.insert() - DSMService.findByKey returned a null value attempting to find key: " + dsmKey);
				throw new RecordNotFoundException("Could not find item with DSMKey: " + dsmKey);
			}
			ICSLogger.debug("ICSDataStore.insert() - Found DSMKey: " + dsmKey + " from new DSM and am returning DataStorageResult wrapper.");
			return new DataStorageResult(dsmData);			
		}
		else {		
			DataStorageResult dsr = dsm.insert(sKey);
			// The user number given at construction is set on the legacy result here.
			dsr.setUserNumber(sUserNumber);
			return dsr;			
		}
	}//insert
	
	/**
	 * Creates a record under a key that is generated, not supplied; which store receives it
	 * depends only on whether DSMServiceURL is configured.
	 */
	public DataStorageResult insert() throws IOException, Exception {
		DSMData dsmData = null;
		DSMService dsmService = null;
		try {
			dsmService = getDSMService();
		}
		catch (Exception e) {
			ICSLogger.error("ICSDataStore.insert() - Could not obtain DSMService to perform new data to insert. Error: " + e, e);
			throw new IOException("Could not obtain DSMService for insert");
		}	
		// getDSMService returns null, rather than throwing, when no DSMServiceURL is set, and that
		// null is what selects the legacy branch below.
		if (dsmService != null) {
			try {
				dsmData = dsmService.create();
			}
			catch (DSMException e) {
				ICSLogger.error("ICSDataStore.insert() - DSMService.create threw the following exception: " + e, e);
				// A failed create is reported with the same not-found exception type that the
				// other methods use.
				throw new RecordNotFoundException("Could not create new DSMServie data: ");
			}	
			ICSLogger.debug("ICSDataStore.insert() - created DSMKey: " + dsmData.getDSMKey().getDSMKey() + " from new DSM and am returning DataStorageResult wrapper.");
			return new DataStorageResult(dsmData);
		}
		else {
			// The legacy store gets the next service reference as its key, and that key is copied
			// onto the result with setDSMKey so the caller learns it.
			String sKey = ServiceReferenceHelper.getNextServiceReferenceAsString();
			DataStorageResult dsr = dsm.insert(sKey);
			dsr.setUserNumber(sUserNumber);
			dsr.setDSMKey(sKey);			
			return dsr;			
		}
	}//insert
	
	/**
	 * For a remote key, the result carries the service's boolean delete outcome; for a legacy key,
	 * the record is removed first and then its DataFileMapTable entry.
	 */
	public DataStorageResult delete(String sKey) throws RecordNotFoundException,
	IOException {
		//delete data in new DSM if key is in new DSM format
		DSMKey dsmKey = isNewDSMKey(sKey);
		if (dsmKey != null) {
			DSMService dsmService = null;
			try {
				dsmService = getDSMService();
			}
			catch (Exception e) {
				ICSLogger.error("ICSDataStore.delete() - Could not obtain DSMService to perform query of key: " 
						+ sKey + ". Error: " + e, e);
				throw new IOException("Could not obtain DSMService for query");
			}
			boolean deleted = false;
			try {
				deleted = dsmService.delete(dsmKey);
			}
			catch (DSMException e) {
				ICSLogger.error("ICSDataStore.delete() - DSMService.delete threw the following exception: " + e, e);
				throw new RecordNotFoundException("Could not delete item with DSMKey: " + dsmKey);
			}
			ICSLogger.debug("ICSDataStore.delete() - Deleted DSMKey: " + dsmKey + " from new DSM and am returning DataStorageResult wrapper.");
			return new DataStorageResult(deleted);			
		}
		else {
			DataStorageResult dsr = null;
			ICSLogger.debug("DSM deleting [" + sKey + "]") ;		
			try {
				dsr = dsm.delete(sKey);
			} catch (RecordNotFoundException rnfe) {
				// A missing legacy record is logged as a warning and rethrown unchanged, so the
				// map table is not touched.
				ICSLogger.warn("Attempt to delete [" + sKey + "] failed because the entity did not exist.") ;
				throw rnfe;
			}
			// The map-table row is removed only after the record delete has succeeded; any failure
			// here is logged as fatal and surfaces as an IOException carrying only the message,
			// even though the record itself is already gone.
			try {
				DataFileMapTable dfmaptbl = new DataFileMapTable();
				dfmaptbl.delete(sKey);
				ICSLogger.debug("DSM deleted [" + sKey + "]") ;		
				return dsr;			
		
			} catch (Exception e) {
				ICSLogger.fatal("DSM failed to delete [" + sKey + "] due to an error.",e) ;
				throw new IOException(e.getMessage());
			}
		}
	}//delete

	/**
	 * Checks whether the supplied key is in the new DSM key format.
	 * @param key
	 * @return the parsed DSMKey, or null if the key is not a new DSM key
	 */
	public static DSMKey isNewDSMKey(String key) {	
		DSMKey dsmKey = null;
		// The hyphen check skips the parse attempt, and its exception, for keys without a hyphen:
		// for example "12345" returns null at once, while a hyphenated key returns null only if
		// the DSMKey constructor rejects it.
		if (key != null && key.indexOf("-") != -1) {
			ICSLogger.debug("ICSDataStore.isNewDSMKey() - Checking if key: " 
					+ key + " is a new DSM key or old DSM key.");
			try {
				dsmKey = new DSMKey(key);
				ICSLogger.debug("ICSDataStore.isNewDSMKey() - Supplied key: " 
						+ key + " is a new DSMKey: " + dsmKey);
			}
			catch (DSMKeyFormatException e) {
				ICSLogger.debug("ICSDataStore.isNewDSMKey() - Supplied key: " 
						+ key + " is a not a new DSMKey. Error: " + e);
				dsmKey = null;
			}
		}
		return dsmKey;
	}
	
	/**
	 * Looks up the DSMService context details in the service properties.  If a DSMService URL
	 * is configured then a remote lookup is performed and the DSMService remote instance is returned,
	 * otherwise null is returned
	 * @return dsmService - the DSMService remote interface
	 * @throws Exception
	 */
	private DSMService getDSMService() throws Exception {
		DSMService dsmService = null;		
		ICSServiceProperties serviceProps = null;
		try {
			serviceProps = new ICSServiceProperties();
		}
		catch (Exception ex) {
			ICSLogger.error("ICSDataStore - Error caught trying to obtain EEE service properties", ex);
			throw(ex);
		}
		String dsmURL = null;
		try {
			// Read without a warning because a missing URL is a normal setting; any exception here
			// is treated as no URL.
			dsmURL = serviceProps.getPropertyNoWarn("DSMServiceURL");
		}
		catch (Exception e) {
			dsmURL = null;
		}
		// With no URL the method returns null instead of failing, and insert() uses that null to
		// fall back to the legacy store.
		if (dsmURL != null) {
			Properties envDSMService = new Properties();
			try {
				// The WebLogic JNDI factory is fixed; the URL, principal and credentials all come
				// from service properties, and a failure loading any of them is logged and
				// rethrown.
				envDSMService.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY,
				"weblogic.jndi.WLInitialContextFactory");
				envDSMService.put(javax.naming.Context.PROVIDER_URL,
						serviceProps.getProperty("DSMServiceURL"));
				envDSMService.put(javax.naming.Context.SECURITY_PRINCIPAL,
						serviceProps.getProperty("DSMServicePrincipal"));
				envDSMService.put(javax.naming.Context.SECURITY_CREDENTIALS,
						serviceProps.getProperty("DSMServiceCredentials"));
			}
			catch (Exception e) {
				ICSLogger.error("ICSDataStore - Error caught trying to load remote DSMService context properties. Error: " + e, e);
				envDSMService = null;
				throw(e);
			}		
			// A NamingException from creating the context, doing the lookup or closing the context
			// is logged and rethrown to the caller.
			try {
				//Get remote DSMService
				InitialContext ctx = new InitialContext(envDSMService);
				Object tempDSMRemote = ctx.lookup("ejb/DSMServiceRemote#com.selravia.ejb3.remote.DSMService");
				dsmService = (DSMService) tempDSMRemote;
				ctx.close();
			}
			catch (NamingException e) {
				ICSLogger.error("ICSDataStore - Error caught trying to lookup remote DSMService using JNDI name: ejb/DSMServiceRemote#com.selravia.ejb3.remote.DSMService. Error: " + e, e);
				dsmService = null;
				throw(e);
			}
		}
		return dsmService;
	}
	
	/**
	 * Legacy store for keys that are not DSMKeys; it stays null until a constructor or
	 * getInstanceByKey sets it.
	 */
	protected DataStorageManager dsm=null;
	protected String sUserNumber=null;
}
