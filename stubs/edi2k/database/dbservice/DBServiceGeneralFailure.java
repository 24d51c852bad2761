/*
 * Stand-in for edi2k.database.dbservice.DBServiceGeneralFailure (outside edi2k database jar, no
 * registry): thrown when the database could not be reached or queried.
 */
package edi2k.database.dbservice;

/**
 * Thrown when the database could not be reached or queried.
 */
public class DBServiceGeneralFailure extends Exception
{
    /**
     * @param sMessage what failed
     */
    public DBServiceGeneralFailure(String sMessage)
    {
        super(sMessage);
    }
}
