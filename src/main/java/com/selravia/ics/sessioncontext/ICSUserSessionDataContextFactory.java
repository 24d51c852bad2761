package com.selravia.ics.sessioncontext;

import com.selravia.ics.j2ee.db.ICMetaDataTable;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.util.AddressUtilities;

import java.util.Properties;

/**
 * ICSUserSessionDataContextFactory is a thread-local based factory object used to instantiate and
 * maintain the caller's ICSUserSessionData object.  Session Data objects are held in a plain
 * ThreadLocal and are therefore not propagated to inherited threads.
 *
 */

class ICSUserSessionDataContextFactory
{
    /**
     * ICSUserSessionDataContextFactory constructor.
     *
     */

    protected ICSUserSessionDataContextFactory()
    {
    }

    /**
     * This method obtains the thread-local ICSUserSessionData context.
     *
     * @return created ICSUserSessionData context.
     */

    protected ICSUserSessionData createICSUserSessionDataContext()
    {
        // Returns the data bound on this thread only. A thread started from it reads null, because
        // the holder is a plain ThreadLocal.
        return (ICSUserSessionData)tlsUserSessionData.get();
    }

    /**
     * This method binds the specified user session data into thread local storage.
     *
     * @param userSessionData Session data to be bound to the thread.
     */

    protected void bindToThread(ICSUserSessionData userSessionData)
    {
        tlsUserSessionData.set(userSessionData);
    }

    /**
     * This method creates an ICSUserSessionData object, for the send use case, given the user number and
     * ILOG position/copy values provided.
     *
     * @param lUserNumber Trading Partner User Number
     * @param lILog Document interchange log value
     * @param nICPosition Document interchange position
     * @param nCopyNo Document interchange copy number
     *
     * @return ICSUserSessionData if succesfully created, otherwise null.
     */

    protected ICSUserSessionData createSendUserSessionDataFromIC(long lUserNumber,
                                                                 long lILog,
                                                                 int nICPosition,
                                                                 int nCopyNo)
    {
        try
        {
            Properties props = null;
            ICMetaDataTable icMetaTbl = new ICMetaDataTable();
            // The metadata properties are read before the IC row is checked and attached at the
            // end. Whatever this select returns is passed to setProperties as is.
            props = icMetaTbl.select(lUserNumber, lILog);

            ICTable ictbl = new ICTable();
            // No IC row for this user, log, position and copy number gives null.
            if (!ictbl.select(lUserNumber, lILog, nICPosition, nCopyNo))
            {
                return null;
            }

            ICSUserSessionData userSessionData = new ICSUserSessionData();

            userSessionData.setPosition(nICPosition);
            userSessionData.setCopyPosition(nCopyNo);

            userSessionData.setDataType(ictbl.cDataType);

            // The sender and receiver are each built from an EDI address plus its qualifier.
            userSessionData.setSender(AddressUtilities.combineAddress(ictbl.sSenderEDIAddress,
                                                                      ictbl.sSenderEDIAddressQual));

            userSessionData.setReceiver(AddressUtilities.combineAddress(ictbl.sReceiverEDIAddress,
                                                                        ictbl.sReceiverEDIAddressQual));

            userSessionData.setControlNumber(ictbl.sControlNumber);
            userSessionData.setApplicationReference(ictbl.sDocType);

            userSessionData.setInterchangeDate(ictbl.sControlDate);
            userSessionData.setInterchangeTime(ictbl.sControlTime);

            userSessionData.setEnvelopeType(ictbl.sEnvelopeType);
            userSessionData.setInternalServiceReference(ictbl.sIntServiceRef);
            userSessionData.setServiceReference(ictbl.sServiceRef);

            userSessionData.setStatusCode(ictbl.nErrorCode);
            userSessionData.setFileSize(ictbl.lCharCount);

            // The terminator is set only when the column is not null. Otherwise the new object
            // keeps its own default. getBytes uses the platform default charset.
            String sSegTerm = ictbl.sSegTerm;
            if (sSegTerm != null)
            {
                userSessionData.setSegmentTerminator(sSegTerm.getBytes());
            }

            userSessionData.setSendBillingOption(ictbl.cSendBillingSplit);
            userSessionData.setReceiveBillingOption(ictbl.cReceiveBillingSplit);
            userSessionData.setStorageBillingOption(ictbl.cStorageBillingSplit);
            userSessionData.setConnectOutBillingOption(ictbl.cConnectBillingSplit);
            userSessionData.setTestIndicator(ictbl.cTestIndicator);
            userSessionData.setProperties(props);

            return userSessionData;
        }
        catch (Exception e)
        {
            ICSLogger.error("ICSUserSessionDataContextFactory - Unable to create send user session data from IC for user "
                            + lUserNumber + ", log " + lILog, e);
        }

        // Any exception from the table selects or the setters ends here with null, the same result
        // as a missing IC row.
        return null;
    }

    /**
     * The static field tlsUserSessionData is a reference to the ThreadLocal object used to
     * store the reference to the current thread caller's ICSUserSessionData object.
     *
     */

    private static ThreadLocal tlsUserSessionData = new ThreadLocal();

}
