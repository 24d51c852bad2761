package com.selravia.ics.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.HomeHandle;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * This class simplifies service lookups via different JNDI Contexts. It is NOT Thread safe.
 *
 * 
 */

public class ServiceLocator {

	/**
	 * Local homes, remote home handles and data sources share this one map keyed by JNDI name.
	 * Each name must therefore be used with only one lookup method, or the cast fails.
	 */
	private Map cache = Collections.synchronizedMap(new HashMap());

	private static ServiceLocator instance;
	private static Exception       instanceError;

	static {
		try {
			instance = new ServiceLocator();
		} catch ( Exception ex ) {
			// A creation failure is kept and rethrown by every getInstance call.
			instanceError = ex;
		}
	}

	private ServiceLocator() throws Exception { }

	/**
	 * Static service method for this class.
	 *
	 */
	public static ServiceLocator getInstance() throws Exception  {
		if ( instanceError != null ) {
			throw instanceError;
		}
		return instance;
	}

	/**
	 * Method to lookup local EJB Home Interface
	 * @param jndiHomeName
	 * @return javax.ejb.EJBLocalHome
	 * @throws Exception
	 */
	public EJBLocalHome getLocalHome( String jndiHomeName ) throws Exception {
		// containsKey and put are separate steps. Two threads that miss at the same time both do
		// the JNDI lookup, and the later put wins.
		EJBLocalHome home = null;
		// If the target home is already in the cache, return it instead of doing
		// a costly context lookup operation.
		if ( cache.containsKey(jndiHomeName) ) {
			home = (EJBLocalHome) cache.get(jndiHomeName);
		} else {
			Context context = new InitialContext();
			home = (EJBLocalHome) context.lookup( jndiHomeName );
			// The context is closed once the lookup is done; the looked-up object stays usable.
			context.close();
			// Store a a reference to the EJB home in the cache.
			cache.put( jndiHomeName, home );
		}
		return home;
	}

	/**
	 * Method to lookup remote EJB Home Interface
	 * @param jndiHomeName
	 * @return javax.ejb.EJBHome
	 * @throws Exception
	 */
	public EJBHome getRemoteHome( String jndiHomeName ) throws Exception {

		EJBHome home = null;
		/*
		 * If the target home is already in the cache, return it instead of doing
		 * a costly context lookup operation. DO NOT Cache the actual EJB Home
		 * object use HomeHandle instead
		 */
		if ( cache.containsKey(jndiHomeName) ) {
			// Only the HomeHandle is cached, and each call gets a fresh home from it.
			HomeHandle hh = (HomeHandle) cache.get(jndiHomeName);
			home = hh.getEJBHome();
		} else {
			Context context = new InitialContext();
			home = (EJBHome) context.lookup( jndiHomeName );
			context.close();

			// Store a a reference to the EJB home in the cache.
			cache.put( jndiHomeName, home.getHomeHandle() );
		}
		return home;
	}

	/**
	 * Method to lookup JDBC DataSource
	 * @param dsName
	 * @return javax.sql.DataSource
	 * @throws Exception
	 */
	public DataSource getDataSource( String dsName ) throws Exception {
		DataSource ds = null;
		// If the target data source is already in the cache, return it instead of doing
		// a costly context lookup operation.
		if ( cache.containsKey(dsName) ) {
			ds = (DataSource) cache.get(dsName);
		} else {
			Context context = new InitialContext();
			ds = (DataSource) context.lookup(dsName);
			context.close();
			// Store a a reference to the DataSource in the cache.
			cache.put( dsName, ds );
		}
		return ds;
	}
}
