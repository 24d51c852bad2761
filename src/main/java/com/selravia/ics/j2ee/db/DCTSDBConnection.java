package com.selravia.ics.j2ee.db;

import java.sql.SQLException;

/**
 * Wrapper class to help access the DCTS database. Code to get a database
 * connection can be done in a single line with this class.
 */

public class DCTSDBConnection extends  DBConnection {

    /**
     * Constructor. This will look up the DCTSDB data source based
     * on the DCTSDataSourceJNDIName property.
     * 
     * @throws SQLException
     * @throws Exception
     */
    public DCTSDBConnection() throws SQLException, Exception {
        // This name is not one of the ICS names, so the base class stores the DCTS data source and
        // getConnection uses it.
        super("DCTSDataSourceJNDIName");
    }
}
