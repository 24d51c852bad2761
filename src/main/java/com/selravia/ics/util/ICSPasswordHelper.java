/*
 * Checks a user address and password against the user credentials table and signals the outcome
 * only through exceptions. A property names a parameters-table row, and that row's text is the DES
 * key used to decrypt the stored password. The method then fetches the credentials row for the
 * address, rejects it if missing or marked deleted, and compares the decrypted password with the
 * supplied one. Database errors surface as ServiceNotAvailableException, and every other failure
 * surfaces as UserAuthenticationException.
 */
package com.selravia.ics.util;

import com.selravia.ics.exceptions.ServiceNotAvailableException;
import com.selravia.ics.exceptions.UserAuthenticationException;
import com.selravia.ics.j2ee.db.ParametersTableHelper;
import com.selravia.ics.j2ee.db.UserCredTableHelper;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;

import java.sql.SQLException;

/**
 * This class provides methods to support the obtaining and verification of passwords.
 */
public class ICSPasswordHelper
{
    // A stored password of this value accepts any supplied password
    private static final String STAR_NULL = "*NULL";

    /**
     * This method will authenticate an address using the value passed in. If the authentication fails
     * an exception will be thrown.
     *
     * @param sUserAddress
     * @param sPassword
     */
    public void authenticateAddress(String sUserAddress, String sPassword) throws UserAuthenticationException, ServiceNotAvailableException
    {
        UserCredTableHelper userCred = null; // User credentials information from database
        String encryptionKey = ""; // Encryption key obtained from param table
        String encryptionScheme = "DES"; // Encryption scheme to use
        StringEncrypter encrypter = null; // Encryption helper

        // Lookup key name in properties file and then fetch value from parameters
        // table
        try
        {
            ICSServiceProperties serviceProps = new ICSServiceProperties();
            ParametersTableHelper params = new ParametersTableHelper();

            // The property does not hold the key itself; it holds the name of a parameters-table
            // row, so two lookups are needed and the key is that row's paramtext.
            String kname = serviceProps.getProperty("TGMSSYSPWK");

            if (params.select(kname))
            {
                // the key from the parameters table is used to decrypt the stored password
                encryptionKey = params.paramtext;
            }
            else
            {
                // parameters lookup failed; continue with an empty key
                ICSLogger.error(0, sUserAddress, "ICSPasswordHelper.authenticateAddress: "+
                                "Select from parameters table failed trying to obtain key: " + kname);
            }
        }
        catch (Exception e)
        {
            // properties or parameters lookup failure during authentication
            String sLogMsg = "ICSPasswordHelper.authenticateAddress: Could not obtain encryption key to perform address validation."
                    + " Address: [" + sUserAddress + "] could not be authenticated";

            // Any failure while reading the property or the parameters table is reported as a
            // failed authentication, not as a service outage.
            ICSLogger.error(0, sUserAddress, sLogMsg + " due to the following Exception: " + e);
            String sMsg = "ICSPasswordHelper.authenticateAddress: Address: [" + sUserAddress + "] could not be authenticated";
            throw new UserAuthenticationException(sMsg);
        }

        try
        {

            // create the helper to do encryption
            encrypter = new StringEncrypter(encryptionScheme, encryptionKey);

            // now fetch our authentication password
            userCred = new UserCredTableHelper();

            // select returns false when no credentials row matches the address; deleted and pswd
            // are read from this same helper only after a true result.
            if (userCred.select(sUserAddress))
            {

                // a record for this address exists in the user credentials table

                if (userCred.deleted == null)
                {
                    // the user account has NOT been marked deleted, so validate the password
                    String sDecryptedPassword = encrypter.decrypt(userCred.pswd);
                    // The stored value is decrypted and compared with the input, case-sensitively.
                    // A null sPassword never equals the decrypted text, so it fails unless the
                    // stored value is STAR_NULL.
                    if (!sDecryptedPassword.equals(STAR_NULL) && !sDecryptedPassword.equals(sPassword))
                    {
                        // the supplied password does not match the stored one
                        String sMsg = "ICSPasswordHelper.authenticateAddress: Invalid password supplied for address: ["
                                + sUserAddress + "].";
                        ICSLogger.warn(0,sUserAddress,
                                sMsg);
                        throw new UserAuthenticationException(sMsg);
                    }
                }
                else
                {
                    // A database entry was found for this address but it has been marked as deleted
                    String sMsg = "ICSPasswordHelper.authenticateAddress: Address: [" + sUserAddress
                            + "] was found but was marked as deleted on: [" + userCred.deleted + "]";
                    ICSLogger.warn(0, sUserAddress, sMsg);
                    throw new UserAuthenticationException(sMsg);
                }
            }
            else
            {
                // Didn't return a record for this address. So can't
                // authenticate.
                String sMsg = "ICSPasswordHelper.authenticateAddress: Address: [" + sUserAddress + "] could not be found.";
                ICSLogger.warn(0, sUserAddress, sMsg);
                throw new UserAuthenticationException(sMsg);
            }
        }
        catch (SQLException e)
        {
            // Only database errors become ServiceNotAvailableException, so callers can tell an
            // outage apart from rejected credentials.
            String sMsg = "ICSPasswordHelper.authenticateAddress: Address: [" + sUserAddress + "] could not be authenticated due to the following SQLException: " + e;
            ICSLogger.fatal(0, sUserAddress, sMsg);
            throw new ServiceNotAvailableException(sMsg);
        }
        catch (StringEncrypter.EncryptionException e)
        {
            // A stored value that cannot be decrypted with the obtained key counts as a failed
            // login.
            String sMsg = "ICSPasswordHelper.authenticateAddress: Address: [" + sUserAddress + "] could not be authenticated";
            ICSLogger.error(0, sUserAddress, sMsg + " due to the following EncryptionException: " + e);
            throw new UserAuthenticationException(sMsg);
        }

        // Reaching this line means every check passed, because success is signalled only by
        // returning without an exception.
        ICSLogger.debug(0, sUserAddress, "ICSPasswordHelper.authenticateAddress: Authenticated address: [" + sUserAddress + "] ");
    }
}
