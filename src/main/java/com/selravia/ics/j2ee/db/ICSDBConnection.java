package com.selravia.ics.j2ee.db;

/**
 * Handles database connection requests for the ICS.
 */
public class ICSDBConnection extends DBConnection {


    /**
     * Default constructor.
     */
    public ICSDBConnection() throws java.sql.SQLException, Exception {
        // This is the property name whose value is the data source JNDI name, not the JNDI name
        // itself.
        super("ICSDataSourceJNDIName");
    }


    /**
     * Alternate constructor, take Data Source property name
     *
     * @param sDataSourcePropName  Data Source property name
     */
    public ICSDBConnection(String sDataSourcePropName) throws java.sql.SQLException, Exception {
        super(sDataSourcePropName);
    }

}
