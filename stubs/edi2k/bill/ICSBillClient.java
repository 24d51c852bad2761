/*
 * Stand-in for edi2k.bill.ICSBillClient (outside edi2k billing jar, no registry), the client of
 * the real-time billing server that BillingQueueEventJob sends its billing events to. No billing
 * server can be had here, so this bills nothing: it appends each bill it is given as one line to
 * the file named by the system property edi2k.bill.file (default data/ics-bills.log in the working
 * directory) and answers 0, the status of a bill the server took, or 1 when it could not record.
 * The line ends with the user the caller signed on as (the principals of the subject it runs as).
 */
package edi2k.bill;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.security.AccessController;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.security.auth.Subject;

/**
 * Records bills instead of sending them. Each line is "SENDER" or "RECEIVER", then the call's
 * arguments as name=value, separated by '|'.
 */
public class ICSBillClient
{
    /**
     * @param props the connection properties of the billing server; not used, nothing connects
     */
    public ICSBillClient(Properties props)
    {
    }

    /**
     * Records a bill to the sender; returns 0, or 1 when it could not be recorded.
     */
    public int billSender(int nBillingCode, String sSenderAddress, String sSenderQualifier,
                          String sReceiverAddress, String sReceiverQualifier, long lCharCount,
                          boolean bKCRounding, Date dtMailboxed, int nEvents, String sSnrf,
                          String sAprf, String sIlog)
    {
        return record("SENDER", nBillingCode, sSenderAddress, sSenderQualifier, sReceiverAddress,
                      sReceiverQualifier, lCharCount, bKCRounding, dtMailboxed, nEvents, sSnrf,
                      sAprf, sIlog);
    }

    /**
     * Records a bill to the receiver; returns 0, or 1 when it could not be recorded.
     */
    public int billReceiver(int nBillingCode, String sSenderAddress, String sSenderQualifier,
                            String sReceiverAddress, String sReceiverQualifier, long lCharCount,
                            boolean bKCRounding, Date dtMailboxed, int nEvents, String sSnrf,
                            String sAprf, String sIlog)
    {
        return record("RECEIVER", nBillingCode, sSenderAddress, sSenderQualifier, sReceiverAddress,
                      sReceiverQualifier, lCharCount, bKCRounding, dtMailboxed, nEvents, sSnrf,
                      sAprf, sIlog);
    }

    private static String signedOnAs()
    {
        Subject subject = Subject.getSubject(AccessController.getContext());
        return (subject == null) ? null : String.valueOf(new ArrayList(subject.getPrincipals()));
    }

    private int record(String sBillTo, int nBillingCode, String sSenderAddress,
                       String sSenderQualifier, String sReceiverAddress, String sReceiverQualifier,
                       long lCharCount, boolean bKCRounding, Date dtMailboxed, int nEvents,
                       String sSnrf, String sAprf, String sIlog)
    {
        String sMailboxed = (dtMailboxed == null) ? null
                            : new SimpleDateFormat("yyyyMMddHHmmss").format(dtMailboxed);
        String sBill = sBillTo + "|code=" + nBillingCode + "|sender=" + sSenderAddress
                       + "|senderQual=" + sSenderQualifier + "|receiver=" + sReceiverAddress
                       + "|receiverQual=" + sReceiverQualifier + "|chars=" + lCharCount
                       + "|kcRounding=" + bKCRounding + "|mailboxed=" + sMailboxed
                       + "|events=" + nEvents + "|snrf=" + sSnrf + "|aprf=" + sAprf
                       + "|ilog=" + sIlog + "|as=" + signedOnAs();
        synchronized (ICSBillClient.class)
        {
            try
            {
                String sFile = System.getProperty("edi2k.bill.file", "data/ics-bills.log");
                Writer out = new FileWriter(sFile, true);
                try
                {
                    out.write(sBill + System.getProperty("line.separator"));
                }
                finally
                {
                    out.close();
                }
                return 0;
            }
            catch (IOException ioe)
            {
                return 1;
            }
        }
    }
}
