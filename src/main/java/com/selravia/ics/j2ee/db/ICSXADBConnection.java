package com.selravia.ics.j2ee.db;

/**
 * Handles transaction database connection requests for the ICS.
 */
public class ICSXADBConnection extends ICSDBConnection {


    /**
     * Default constructor.
     */
    public ICSXADBConnection() throws java.sql.SQLException, Exception {
        // Only the data source property differs; all connection handling is inherited.
        super("ICSXADataSourceJNDIName");
    }


}
