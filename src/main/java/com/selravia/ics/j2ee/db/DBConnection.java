package com.selravia.ics.j2ee.db;

import com.selravia.ics.j2ee.db.rac.RACConnection;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.util.ServiceLocator;
import com.selravia.ics.util.Stopwatch;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

/**
 * Wrapper class to help access the database. Code to get a database connection
 * can be done in a single line with this class.
 */

public class DBConnection {

	/**
	 * Chooses which data source field getConnection uses. It is true only for the two ICS property
	 * names.
	 */
	private boolean  bIsICSDBDS  = false ;			// is this reference to ICS DB datasource

    private ICSServiceProperties serviceProps = null;
    private DataSource dataSourceICSDB = null;
    private DataSource dataSourceDCTSDB = null;
    
    /**
     * Kept at 30 unless the DBConnTimeoutSecs property can be read.
     */
    private int      dbConnTimeoutSecs  = 30 ;        // Seconds to wait for DB connection

    /** 
     * Constructor. This will look up the data source named by
     * the data source prop name passed in.
     * 
     * @param sDataSourcePropName  Name of the data source property
     * @throws SQLException
     * @throws Exception
     */
    public DBConnection(String sDataSourcePropName) throws SQLException, Exception {
        try {
            String sDataSourceName = null;
            synchronized (this) {

            	// The name match ignores case. Any other property name is stored as the DCTS data
            	// source.
            	if(  sDataSourcePropName.equalsIgnoreCase( "ICSDataSourceJNDIName" ) == true ||	// ICS DB
                     sDataSourcePropName.equalsIgnoreCase( "ICSXADataSourceJNDIName" ) == true
            	  )
                {
            		serviceProps = new ICSServiceProperties();
                    sDataSourceName = serviceProps.getProperty(sDataSourcePropName); 
                    ServiceLocator locator = ServiceLocator.getInstance() ;
                    dataSourceICSDB = locator.getDataSource(sDataSourceName);

                    bIsICSDBDS = true;
                }
            	else
            	{													
                    serviceProps = new ICSServiceProperties();
                    sDataSourceName = serviceProps.getProperty(sDataSourcePropName); 
                    ServiceLocator locator = ServiceLocator.getInstance() ;
                    dataSourceDCTSDB = locator.getDataSource(sDataSourceName);
                }
            }
            
            try														// Get DB connection timeout period
            {
            	// Any failure reading the property, including its absence, falls back to 30
            	// seconds.
            	dbConnTimeoutSecs = serviceProps.getIntegerProperty( "DBConnTimeoutSecs" );
            }
            catch( Exception  exProp )
            {
            	dbConnTimeoutSecs = 30 ;							// Default to 30 seconds
            }
            
        } catch (SQLException sqle) {
            ICSLogger.fatal(0l, "SYSTEM", "DBConnection failed to be constructed. Could not access Oracle. Received SQLException during "
                    + "access of datasource [" + sDataSourcePropName + "]", sqle);
            throw sqle;
        } catch (Exception e) {
            ICSLogger.fatal(0l, "SYSTEM", "DBConnection failed to be constructed. Could not access Oracle. Received Exception during "
                    + "access of datasource [" + sDataSourcePropName + "]", e);
            throw e;
        }
    }

    /**
     * Method to get a connection to Oracle.
     * 
     * @return Connection
     * @throws SQLException
     */
    public Connection getConnection() throws SQLException {
    	// Passes ignoreRAC false, so the RAC wrapper is returned whenever RACEnabled is set.
    	return getConnection( false );	// Retrieve connection check for special RAC connection
    }
    
    
    /**
     * Method to get a connection to Oracle. If RAC logic is enabled,
     * a special connection object will be returned.
     *
     * @param ignoreRAC Supply true if the RAC connection object is not 
     *        to be used even if RAC is enabled. Supply false otherwise. 
     * @return Connection
     * @throws SQLException
     */
    public Connection getConnection( boolean ignoreRAC ) throws SQLException
    {
	    DataSource dataSource=null;
    	if (bIsICSDBDS)															// ICS DB DS
	          	dataSource = dataSourceICSDB;    						
	    else 
	    	dataSource = dataSourceDCTSDB;
    	
       return getConnection( ignoreRAC, dataSource);						// Retrieve selected connection
    }
    
    
    /**
     * Method to get a connection to Oracle. If RAC logic is enabled,
     * a special connection object will be returned. Failed attempts are
     * retried until the connection timeout period has expired.
     *
     * @param ignoreRAC Supply true if the RAC connection object is not 
     *        to be used even if RAC is enabled. Supply false otherwise. 
     * @return Connection
     * @throws SQLException
     */
    public Connection getConnection( boolean ignoreRAC, DataSource dataSource  ) throws SQLException {
        // The start time is taken once, before the first attempt. An SQLException is retried at
        // once, with no pause, until more than dbConnTimeoutSecs * 1000 ms have passed; with 30
        // that is 30000 ms. Any other exception ends the loop on the first attempt.
        long    opStart = System.currentTimeMillis() ;

        while (true)
        {
        	try
        	{
		        // Check to see if RAC is enabled.
		        boolean bRACEnabled = false ;
		        try
		        {
		            // The property is read again on every attempt. Any failure to read it counts
		            // as RAC disabled.
		            bRACEnabled = ( new ICSServiceProperties() ).getBooleanProperty( "RACEnabled" );
		        }
		        catch( Exception e )
		        {
		            // Property not available, treat RAC as disabled.
		        }
		        
		        if( ignoreRAC || ! bRACEnabled )
		        {
		        	return dataSource.getConnection() ;
		        }
		        else
		        {
		            return new RACConnection( dataSource );
		        }
		    }
		    catch (SQLException sqle)
		    {
		    	// Return immediately if retry period has expired
		    	if(  (System.currentTimeMillis() - opStart)  >  dbConnTimeoutSecs * 1000 )
		    	{
		            ICSLogger.fatal(0l, "SYSTEM", "Failed to get a connection from the datasource after [" + dbConnTimeoutSecs + "] seconds of waiting."
		            		+ " Could not access Oracle. Received Exception.", sqle);
		            throw sqle;
		    	}
		    }
        }
    }

    /*
     * checkIfUserTxInProgress
     * Check to see if we are in a user transaction. 
     */
     private boolean checkIfUserTxInProgress(){
		// Returns true whenever the lookup yields an object. The transaction status itself is not
		// consulted.
		Stopwatch st = new Stopwatch();
		st.start();
		Context ctx = null;
    	UserTransaction tx=null;
    	
    	try {
    			// Get init context 
				ctx = new InitialContext();
				
	        	// If we find user Tx 
				tx = (UserTransaction)ctx.lookup( "javax.transaction.UserTransaction" );
				
		} catch (Exception e) {
			return false;
		} finally {
			if(ctx!=null){
				try{ctx.close();}catch(NamingException nx){}
			}
		}
		System.out.println("checkIfUserTxInProgress elapsed time: "+st.elapsed());
    	return tx!=null;

    }// checkIfUserTxInProgress()
     


    /**
     * Method to free a previously obtained connection.
     * 
     * @param connection
     * @throws SQLException
     */
    public void freeConnection(Connection connection) throws SQLException {
        // A null connection is ignored. A close failure is logged and then rethrown to the caller.
        try {
            if (connection != null)
                connection.close();
        } catch (SQLException sqle) {
            ICSLogger.error(0l, "SYSTEM", "Failed to free a connection to the datasource. Could not free Oracle connection. "
                    + "Received Exception.", sqle);
            throw sqle;
        }
    }
    

	/**
	 * Method to check to see if this was a dead connection.
	 * This is made a static method on DBConnection since it does not depend upon any internal data.
	 * @return boolean referencing whether the SQLExcpetion was due to a dead connection or not.
	 */
	public static boolean isDeadConnection(SQLException sqle) {
		// Matched on the message prefix, case-sensitively. A null message gives false.
		String sErrorString = sqle.getMessage();

		if (sErrorString != null && sErrorString.startsWith("No more data to read from socket"))
			return true;
		else
			return false;
	} // end of isDeadConnection() method
    
    
}
