/*
 * Resolves where a user's archived data is stored. The user's retention policy is read from the
 * Arcdomain table and joined under the DSMBaseDir service property, and the resulting directory is
 * created if it is absent. The String overload converts an external user number to the internal
 * one before delegating. Both overloads return the directory path ending in the platform
 * separator.
 */
package com.selravia.ics.userdomains;

import com.selravia.ics.j2ee.db.ArcdomainTableHelper;
import com.selravia.ics.j2ee.db.CatalogTableHelper;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;

import java.io.File;
import java.sql.SQLException;

/**
 * This class handles checking the user's domain assigned for 
 * archiving via the Arcdomain table.
 * If no domain is found for a user a default domain is used.
 * 
 */

public class UserDomainManager {
	/**
	 * Retention folder used when the user has no Arcdomain row.
	 */
	private static final String C_2WKS_POLICY = "2WKS";
	
	/**
	 *  get the user's archiving retention domain.  
	 *  If no retention period domain is found use the default 2wks domain.
	 *	 
	 * @param sUserNumber user number as String
	 * @return the domain directory path
	 * @exception Exception Any exceptions that occur
	 */

	 public static String getUserDomain(String sUserNumber) throws Exception{
		// The lookup is by internal number; whatever CatalogTableHelper throws for an unknown user
		// propagates unchanged.
		long	lUserNo = CatalogTableHelper.getInternalUserNumber(sUserNumber);
		 return getUserDomain(lUserNo);
	}
	 
	/**
	 *  get the user's archiving retention domain.
	 *  If no retention period domain is found use the default 2wks domain.
	 *	 
	 * @param lUserNumber user number as long 
	 * @return the domain directory path
	 * @exception Exception Any exceptions that occur
	 */

	 public static String getUserDomain( long lUserNumber) throws Exception{
		String sDomainPath = null;
		String sArcDomain = null;
		
		try {
			//***** Get the user's assigned Domain *****//
			ArcdomainTableHelper arcdTblHlpr = new ArcdomainTableHelper();
			// select fills the helper's sRetentionPolicy field on success, so the field is read
			// only after a true result. With no row, sArcDomain stays null and the default folder
			// is chosen.
			if (arcdTblHlpr.select(lUserNumber)) // user has a domain assigned in the arcdomain table
				sArcDomain = arcdTblHlpr.sRetentionPolicy;
			
		}catch(SQLException sqle) {
			ICSLogger.fatal("ArcdomainTableHelper.select failed to get archive domain for user " + lUserNumber + " due to a SQLException occurring.");
			throw sqle;
		}
		try {
			//***** translate the user's domain to a file system path *****//
			sDomainPath = mapArchiveDomainToFileSystem(sArcDomain);
			
			//check if the specified destination directory exists and create it if it doesn't
			File f = new File( sDomainPath );
			if (!f.exists() ) {
				// mkdir creates only the last path element, so the DSMBaseDir directory must
				// already exist. A failure is logged here and logged again by the catch below
				// before the exception reaches the caller.
				if( !f.mkdir() ){  // abort it if cannot make it
			     	ICSLogger.fatal("ArcdomainTableHelper.select.mapArchiveDomainToFileSystem failed to make storage directory for user " + lUserNumber + " due to a system level problem occurring.");
			     	throw new Exception("ArcdomainTableHelper.select.mapArchiveDomainToFileSystem failed to make storage directory for user " + lUserNumber + " due to a system level problem occurring.");
				}
			}
			
			return sDomainPath;

		}catch(Exception e) {
			ICSLogger.fatal("ArcdomainTableHelper.select.mapArchiveDomainToFileSystem failed to get archive domain for user " + lUserNumber + " due to a SQLException occurring.");
			throw e;
		}

	}

	private static String mapArchiveDomainToFileSystem( String sArcDomain) throws Exception {
		ICSServiceProperties serviceProps = new ICSServiceProperties();
		// Example: DSMBaseDir /arch with no policy row gives /arch/2WKS/ on a system whose
		// separator is a slash.
		return  makePath( serviceProps.getProperty( "DSMBaseDir" ),
				(sArcDomain != null) ? sArcDomain : C_2WKS_POLICY );
	}

	private static String makePath( String sBaseDir, String sRetentionDir ) {
		// A separator is added between base and folder only when the base lacks a trailing one, so
		// /arch and /arch/ give the same path. An empty base makes charAt(-1) throw
		// StringIndexOutOfBoundsException.
		if( sBaseDir.charAt( sBaseDir.length() - 1 ) == File.separatorChar ) {
			return sBaseDir + sRetentionDir + File.separatorChar;
		} else {
			return sBaseDir + File.separatorChar + sRetentionDir + File.separatorChar;
		}
	}
}
