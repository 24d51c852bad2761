/*
 * Stand-in for edi2k.database.icerrorstbl.ICErrors (outside edi2k database jar, no registry): the
 * error code the E/S node gave one interchange, which TGEventPublishDelegate reports in reject
 * events. It reads ERRNUMBER, the status E/S answered when the interchange was sent, from the
 * program's own IC table (com.selravia.ics.j2ee.db.ICTable) in the database its DBService names;
 * it needs no table of its own.
 */
package edi2k.database.icerrorstbl;

import edi2k.database.dbservice.DBService;
import edi2k.database.dbservice.DBServiceGeneralFailure;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The error code of the interchange with the given sender, receiver, control number, APRF and
 * service reference (either IC.SERVICEREF or IC.INTSERVICEREF). Text is compared trimmed, and
 * null equals blank.
 */
public class ICErrors
{
    private static final String C_SELECT =
        "SELECT ERRNUMBER FROM IC WHERE NVL(TRIM(S_EDIADDR), ' ') = NVL(TRIM(?), ' ') "
        + "AND NVL(TRIM(S_EDIADDRQUAL), ' ') = NVL(TRIM(?), ' ') "
        + "AND NVL(TRIM(R_EDIADDR), ' ') = NVL(TRIM(?), ' ') "
        + "AND NVL(TRIM(R_EDIADDRQUAL), ' ') = NVL(TRIM(?), ' ') "
        + "AND NVL(TRIM(CTRLNUMBER), ' ') = NVL(TRIM(?), ' ') "
        + "AND NVL(TRIM(DOCTYPE), ' ') = NVL(TRIM(?), ' ') "
        + "AND (TRIM(SERVICEREF) = TRIM(?) OR TRIM(INTSERVICEREF) = TRIM(?))";

    private final int nErrorCode;

    /**
     * Looks the interchange up.
     *
     * @param lReserved not used; the caller passes 0
     * @throws DBServiceGeneralFailure when the database cannot be queried
     * @throws ICErrorsDBEntryNotFound when no IC row matches
     */
    public ICErrors(DBService dbService, String sSenderAddress, String sSenderQualifier,
                    String sReceiverAddress, String sReceiverQualifier, String sControlNumber,
                    String sAprf, String sServiceReference, long lReserved)
                    throws DBServiceGeneralFailure, ICErrorsDBEntryNotFound
    {
        if (dbService == null)
        {
            throw new DBServiceGeneralFailure("No database service");
        }
        try
        {
            Connection conn = dbService.getConnection();
            try
            {
                PreparedStatement stmt = conn.prepareStatement(C_SELECT);
                stmt.setString(1, sSenderAddress);
                stmt.setString(2, sSenderQualifier);
                stmt.setString(3, sReceiverAddress);
                stmt.setString(4, sReceiverQualifier);
                stmt.setString(5, sControlNumber);
                stmt.setString(6, sAprf);
                stmt.setString(7, sServiceReference);
                stmt.setString(8, sServiceReference);
                ResultSet rs = stmt.executeQuery();
                if (!rs.next())
                {
                    throw new ICErrorsDBEntryNotFound("No IC row for service reference "
                                                     + sServiceReference);
                }
                nErrorCode = rs.getInt(1);
            }
            finally
            {
                conn.close();
            }
        }
        catch (SQLException sqle)
        {
            throw new DBServiceGeneralFailure(sqle.toString());
        }
    }

    /**
     * Returns the interchange's error code.
     */
    public int getErrorCode()
    {
        return nErrorCode;
    }
}
