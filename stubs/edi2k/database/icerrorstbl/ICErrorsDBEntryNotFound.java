/*
 * Stand-in for edi2k.database.icerrorstbl.ICErrorsDBEntryNotFound (outside edi2k database jar, no
 * registry): thrown when no IC row matches the interchange asked for.
 */
package edi2k.database.icerrorstbl;

/**
 * Thrown when no IC row matches the interchange asked for.
 */
public class ICErrorsDBEntryNotFound extends Exception
{
    /**
     * @param sMessage what failed
     */
    public ICErrorsDBEntryNotFound(String sMessage)
    {
        super(sMessage);
    }
}
