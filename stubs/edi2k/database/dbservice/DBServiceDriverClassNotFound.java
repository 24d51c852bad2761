/*
 * Stand-in for edi2k.database.dbservice.DBServiceDriverClassNotFound (outside edi2k database jar,
 * no registry): thrown when the JDBC driver class of the database could not be loaded.
 */
package edi2k.database.dbservice;

/**
 * Thrown when the JDBC driver class of the database could not be loaded.
 */
public class DBServiceDriverClassNotFound extends Exception
{
    /**
     * @param sMessage what failed
     */
    public DBServiceDriverClassNotFound(String sMessage)
    {
        super(sMessage);
    }
}
