/*
 * Talks a request/reply SIP protocol over one TCP socket to check, create, read and delete trading
 * relationships between a user and a partner address. connect opens the socket, reads the first
 * message the host sends and logs on. Every later request goes through Transmit, which writes one
 * message and reads one reply on the shared reader and writer, so connect must run before any
 * query and close ends the session. Each relationship operation first sends a list request for the
 * user, then resolves the partner's TUN from the address reference table (getRelationship tries
 * GPCache first). It then sends a filter by TUN, APRF and direction before it reads or updates the
 * matched rows. Wherever a reply status is checked, 90 ends the sequence with false or null.
 */
package com.selravia.ics.sip;

import com.selravia.ics.exceptions.ServiceNotAvailableException;
import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.tip.ConnectionException;

import edi2k.msg.sip.SIPLogon;
import edi2k.msg.sip.SIPMessage;
import edi2k.msg.sip.SIPResponse;
import edi2k.msg.sip.SIPTRCDReq;
import edi2k.msg.sip.SIPTRCreate;
import edi2k.msg.sip.SIPTRInsert;
import edi2k.msg.sip.SIPTRLFilter;
import edi2k.msg.sip.SIPTRLItem;
import edi2k.msg.sip.SIPTRLResponse;
import edi2k.msg.sip.SIPTRList;
import edi2k.msg.sip.SIPTRUResponse;
import edi2k.msg.sip.SIPTRUpdate;
import edi2k.otxmessage.ProtocolReader;
import edi2k.otxmessage.ProtocolWriter;
import edi2k.otxmessage.SIPReader;
import edi2k.otxmessage.SIPWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;

/**
 * Holds one open SIP session at a time in its fields, so one instance serves one connection and
 * its requests and replies are strictly sequential.
 */
public class SIPDataSource
{
    public SIPDataSource()
    {
    }

    public void connect()
                    throws ServiceNotAvailableException, ConnectionException
    {
        try
        {
            // Properties are loaded once per instance and kept, so a later connect after close
            // reuses them, and deleteRelationship reads the password from them.
            if (serviceProps == null)
            {
                serviceProps = new ICSServiceProperties();
            }

            String sSipHost = serviceProps.getProperty("sip.host");
            int nSipPort = serviceProps.getIntegerProperty("sip.port");

            try
            {
                // An IOException here is reported as ServiceNotAvailableException rather than
                // ConnectionException, so callers can tell an unreachable host from a failed
                // logon.
                sipSock = new Socket(sSipHost, nSipPort);
            }
            catch (java.io.IOException ioe)
            {
                ICSLogger.fatal(0L, "SYSTEM",
                                "Received Exception during attempt to open SIP connection to Enterprise.", ioe);

                throw new ServiceNotAvailableException("Enterprise appears to be offline or the SIP host/port values are incorrect.");
            }

            // Both streams are buffered and wrapped in the SIP reader and writer that Transmit
            // uses. Nothing else in this class writes to the socket.
            bis = new BufferedInputStream(sipSock.getInputStream());
            bos = new BufferedOutputStream(sipSock.getOutputStream());
            in = new SIPReader(bis, 0, 4);
            out = new SIPWriter(bos, 0, 4);

            resp = new SIPResponse();
            // The host sends a message as soon as the socket opens. It is read and kept in resp
            // before the logon is written, so the logon's reply is the next message read.
            resp.setMessageBuff(in.readMsg());

            String sSipUserName = serviceProps.getProperty("sip.user");
            String nSipPassword = serviceProps.getProperty("sip.password");

            SIPLogon sipLogon = new SIPLogon();
            sipLogon.setUserName(sSipUserName);
            sipLogon.setPassword(nSipPassword);

            // The logon reply is left in resp. Transmit replaces it on every later call.
            resp = Transmit(sipLogon);
        }
        catch (com.selravia.ics.exceptions.ServiceNotAvailableException su)
        {
            // This rethrow is needed because the broad catch below would otherwise wrap the
            // unavailable-host case into a ConnectionException.
            throw su;
        }
        catch (Exception e)
        {
            ICSLogger.fatal(0L, "SYSTEM", "Received Exception initiating SIP login to Enterprise.", e);
            // Only the message text is carried over. The original exception and its stack trace go
            // to the fatal log on the line above.
            throw new ConnectionException(e.getMessage());
        }
    }

    /**
     * Each resource is closed in its own try block, so a failure on one stream still lets the
     * others close. Each field is nulled in finally, so a second close does nothing and connect
     * can open a fresh socket.
     */
    public void close()
    {
        try
        {
            if (bis != null)
            {
                bis.close();
            }
        }
        catch (Exception e)
        {
            ICSLogger.error(0L, "SYSTEM",
                            "Received Exception during closing of SIP socket input stream.", e);
        }
        finally
        {
            bis = null;
        }

        try
        {
            if (bos != null)
            {
                bos.close();
            }
        }
        catch (Exception e)
        {
            ICSLogger.error(0L, "SYSTEM",
                            "Received Exception during closing of SIP socket output stream.", e);
        }
        finally
        {
            bos = null;
        }

        try
        {
            if (sipSock != null)
            {
                sipSock.close();
            }
        }
        catch (Exception e)
        {
            ICSLogger.error(0L, "SYSTEM", "Received Exception during closing of SIP socket.", e);
        }
        finally
        {
            sipSock = null;
        }
    }

    /**
     * Answers whether the user may send to sReceiverAddress under sAprf: true only when a listed
     * row for that partner has direction S and a bilateral value of YES or UV. Any exception
     * during the exchange is logged and rethrown as ConnectionException.
     */
    public boolean isValidRelationship(String sUserNumber, String sReceiverAddress, String sAprf)
                    throws ConnectionException
    {
        com.selravia.ics.j2ee.db.AddressReferenceTableHelper addrRefTbl = null;

        try
        {
            ICSLogger.debug(0L, "SYSTEM", "Attempting RELATIONSHIP CHECK: " + sUserNumber + ", " +
                            sReceiverAddress);

            addrRefTbl = new com.selravia.ics.j2ee.db.AddressReferenceTableHelper();

            // An empty or null user or receiver returns false before any SIP traffic. The finally
            // block still logs completion.
            if ((sUserNumber == null) || (sUserNumber.length() == 0) ||
                (sReceiverAddress == null) || (sReceiverAddress.length() == 0))
            {
                return false;
            }

            // Both values are trimmed so that they compare against the trimmed partner addresses
            // in the loop below.
            sUserNumber = sUserNumber.trim();
            sReceiverAddress = sReceiverAddress.trim();

            SIPTRList trList = new SIPTRList();
            trList.setUserID(sUserNumber);

            // The cast relies on Transmit creating a SIPTRLResponse for list and filter messages.
            SIPTRLResponse trResp = (SIPTRLResponse)Transmit(trList);
            if (trResp.getStatus() == 90)
            {
                return false;
            }

            // The filter works on the partner's TUN, not its address. A receiver with no TUN in
            // the address reference table cannot match, so it returns false.
            String sPartnerTUN = addrRefTbl.getTUN(sReceiverAddress);
            if (sPartnerTUN == null)
            {
                return false;
            }

            SIPTRLFilter trlf = new SIPTRLFilter();
            trlf.setFilterTun(sPartnerTUN);
            trlf.setFilterAprf(sAprf);
            // This narrows the list to send-direction rows. The loop still checks each row's
            // direction itself.
            trlf.setFilterDirection("S");

            trResp = (SIPTRLResponse)Transmit(trlf);
            if (trResp.getStatus() == 90)
            {
                return false;
            }

            // Scans item slots 0 to 14 of the filtered reply. The first row whose partner address
            // equals the receiver and whose direction is S decides the answer. Rows with an empty
            // direction or bilateral value are skipped, and a direction other than S is skipped.
            // Example: a row with partner " PARTNER1 ", direction "s" and bilateral "uv" yields
            // true for receiver "PARTNER1". The same row with bilateral "NO" yields false at once,
            // and later rows are not looked at.
            for (int nIdx = 0; nIdx < 15; nIdx++)
            {
                SIPTRLItem trItem = trResp.getItem(nIdx);
                String sPartner = trItem.getPartnerAddress();
                if ((sPartner != null) && (sPartner.length() != 0))
                {
                    sPartner = sPartner.trim();
                    if (sPartner.equals(sReceiverAddress))
                    {
                        String sDirection = trItem.getDirection();
                        if ((sDirection == null) || (sDirection.length() == 0))
                        {
                            continue;
                        }

                        sDirection = sDirection.trim();

                        if (!sDirection.equalsIgnoreCase("S"))
                        {
                            continue;
                        }

                        String sBilateral = trItem.getBilateral();
                        if ((sBilateral == null) || (sBilateral.length() == 0))
                        {
                            continue;
                        }

                        sBilateral = sBilateral.trim();

                        if (!sBilateral.equalsIgnoreCase("YES") && !sBilateral.equalsIgnoreCase("UV"))
                        {
                            return false;
                        }

                        return true;
                    }
                }
            }
        }
        catch (Exception ioe)
        {
            ICSLogger.fatal(0L, "SYSTEM",
                            "Received Exception within isValidRelationship method during SIP session to Enterprise.",
                            ioe);
            throw new ConnectionException(ioe.getMessage());
        }
        finally
        {
            // Runs on every exit, including the early false returns and the exception path, so
            // each Attempting log line is paired with a Completed line.
            ICSLogger.debug(0L, "SYSTEM", "Completed RELATIONSHIP CHECK: " + sUserNumber +
                            ", " + sReceiverAddress);
        }

        // This is reached when no scanned row matched the receiver with direction S and a
        // non-empty bilateral value.
        return false;
    }

    /**
     * Receive-direction twin of isValidRelationship. The steps are the same, but the filter and
     * the row check both use direction R, so a row that only allows sending does not count here.
     */
    public boolean isValidReceiveRelationship(String sUserNumber,
                                              String sReceiverAddress,
                                              String sAprf)
                    throws ConnectionException
    {
        com.selravia.ics.j2ee.db.AddressReferenceTableHelper addrRefTbl = null;

        try
        {
            ICSLogger.debug(0L, "SYSTEM", "Attempting RELATIONSHIP CHECK: " + sUserNumber + ", " +
                            sReceiverAddress);

            addrRefTbl = new com.selravia.ics.j2ee.db.AddressReferenceTableHelper();

            if ((sUserNumber == null) || (sUserNumber.length() == 0) ||
                (sReceiverAddress == null) || (sReceiverAddress.length() == 0))
            {
                return false;
            }

            sUserNumber = sUserNumber.trim();
            sReceiverAddress = sReceiverAddress.trim();

            SIPTRList trList = new SIPTRList();
            trList.setUserID(sUserNumber);

            SIPTRLResponse trResp = (SIPTRLResponse)Transmit(trList);
            if (trResp.getStatus() == 90)
            {
                return false;
            }

            String sPartnerTUN = addrRefTbl.getTUN(sReceiverAddress);
            if (sPartnerTUN == null)
            {
                return false;
            }

            SIPTRLFilter trlf = new SIPTRLFilter();
            trlf.setFilterTun(sPartnerTUN);
            trlf.setFilterAprf(sAprf);
            // R selects rows for documents the user receives from this partner, where
            // isValidRelationship uses S.
            trlf.setFilterDirection("R");

            trResp = (SIPTRLResponse)Transmit(trlf);
            if (trResp.getStatus() == 90)
            {
                return false;
            }

            for (int nIdx = 0; nIdx < 15; nIdx++)
            {
                SIPTRLItem trItem = trResp.getItem(nIdx);
                String sPartner = trItem.getPartnerAddress();
                if ((sPartner != null) && (sPartner.length() != 0))
                {
                    sPartner = sPartner.trim();
                    if (sPartner.equals(sReceiverAddress))
                    {
                        String sDirection = trItem.getDirection();
                        if ((sDirection == null) || (sDirection.length() == 0))
                        {
                            continue;
                        }

                        sDirection = sDirection.trim();

                        // A matching partner row with a direction other than R is skipped, and the
                        // scan goes on to the next slot.
                        if (!sDirection.equalsIgnoreCase("R"))
                        {
                            continue;
                        }

                        String sBilateral = trItem.getBilateral();
                        if ((sBilateral == null) || (sBilateral.length() == 0))
                        {
                            continue;
                        }

                        sBilateral = sBilateral.trim();

                        if (!sBilateral.equalsIgnoreCase("YES") && !sBilateral.equalsIgnoreCase("UV"))
                        {
                            return false;
                        }

                        return true;
                    }
                }
            }
        }
        catch (Exception ioe)
        {
            ICSLogger.fatal(0L, "SYSTEM",
                            "Received Exception within isValidReceiveRelationship method during SIP session to Enterprise.",
                            ioe);
            throw new ConnectionException(ioe.getMessage());
        }
        finally
        {
            ICSLogger.debug(0L, "SYSTEM", "Completed RELATIONSHIP CHECK: " + sUserNumber +
                            ", " + sReceiverAddress);
        }

        return false;
    }

    /**
     * Runs connect and one send-direction check with sample values. The check's result and any
     * exception are not used.
     */
    public static void main(String[] args)
    {
        try
        {
            SIPDataSource ds = new SIPDataSource();
            ds.connect();
            ds.isValidRelationship("USER0001", "PARTNER1", "*BINARY");
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Returns true once the insert step's reply is anything other than 90 or 50. Only when the
     * insert reply status is 50 does it send the caller's createMsg, whose reply must then not be
     * 90. For example, statuses 0, 50 and 0 in turn send all three messages and return true, while
     * 0 then 0 returns true without sending createMsg.
     */
    public boolean createRelationship(String sEDIAddress,
                                      SIPTRCreate createMsg)
    {
        // This local shadows the resp field. Transmit still overwrites the field on every call.
        SIPResponse resp = null;

        try
        {
            SIPTRList trList = new SIPTRList();
            trList.setUserID(sEDIAddress);
            SIPTRLResponse trResp = (SIPTRLResponse)Transmit(trList);
            if (trResp.getStatus() == 90)
            {
                return false;
            }

            SIPTRInsert tri = new SIPTRInsert();
            tri.setUserID(sEDIAddress);
            resp = Transmit(tri);
            if (resp.getStatus() == 90)
            {
                return false;
            }

            // The caller's create message is sent only when the insert reply status is exactly 50.
            if (resp.getStatus() != 50)
            {
                return true;
            }

            resp = Transmit(createMsg);
            if (resp.getStatus() == 90)
            {
                return false;
            }

            return true;
        }
        catch (Exception e)
        {
            // Errors from this method are logged and turned into false, so callers cannot tell a
            // SIP exception from a 90 status.
            ICSLogger.fatal(0L, "SYSTEM",
                            "Received Exception during create relationship SIP call to Enterprise.", e);
            return false;
        }
    }

    /**
     * Returns the relationship row for the sender, the receiver's TUN, sAprf and sDirection as a
     * SIPTRUResponse, or null on any failure. Each failure step logs a numbered GETRELATIONSHIP
     * tag, 1 to 4, naming the step that stopped.
     */
    public SIPTRUResponse getRelationship(String sSender, String sReceiver,
                                          String sAprf, String sDirection)
    {
        SIPResponse resp = null;

        try
        {
            com.selravia.ics.j2ee.db.AddressReferenceTableHelper addrRefTbl = new com.selravia.ics.j2ee.db.AddressReferenceTableHelper();

            SIPTRList trList = new SIPTRList();
            trList.setUserID(sSender);

            SIPTRLResponse trResp = (SIPTRLResponse)Transmit(trList);
            if (trResp.getStatus() == 90)
            {
                ICSLogger.error(0L, "SIPDS",
                                "GETRELATIONSHIP(1): " + sSender + "," + sReceiver + "," +
                                sAprf + "," + sDirection + " " + trResp.getStatus());
                return null;
            }

            String sPartnerTUN = null;

            /* Look up the partner's TUN, first in the cache keyed by receiver.
             */

            String[] sarrKeys = new String[2];
            // The cache key is the pair ("SIPDS", receiver), and the stored value is a map from
            // that receiver to its TUN.
            sarrKeys[0] = "SIPDS";
            sarrKeys[1] = sReceiver;
            HashMap hashMapVals = com.selravia.ics.gpcache.GPCache.get(sarrKeys);

            /* if we did not get any value back from cache, then we need to get the values
             * from the address ref table
             */

            if (hashMapVals == null)
            {
                // On a cache miss the TUN comes from the address reference table. The map is
                // stored even if the TUN is null, so a later hit that returns this map yields null
                // at the check below without a table lookup.
                sPartnerTUN = addrRefTbl.getTUN(sReceiver);

                // cache the looked-up TUN

                hashMapVals = new HashMap();
                hashMapVals.put(sReceiver, sPartnerTUN);
                com.selravia.ics.gpcache.GPCache.put(sarrKeys, hashMapVals);
            }
            else
            {
                sPartnerTUN = (String)hashMapVals.get(sReceiver);
            }

            if (sPartnerTUN == null)
            {
                ICSLogger.error(0L, "SIPDS",
                                "GETRELATIONSHIP(2): " + sSender + "," + sReceiver + "," +
                                sAprf + "," + sDirection + " ");
                return null;
            }

            SIPTRLFilter trlf = new SIPTRLFilter();
            trlf.setFilterTun(sPartnerTUN);
            trlf.setFilterAprf(sAprf);
            trlf.setFilterDirection(sDirection);

            trResp = (SIPTRLResponse)Transmit(trlf);
            if (trResp.getStatus() == 90)
            {
                ICSLogger.error(0L, "SIPDS",
                                "GETRELATIONSHIP(3): " + sSender + "," + sReceiver + "," +
                                sAprf + "," + sDirection + " " + trResp.getStatus());
                return null;
            }

            SIPTRUpdate tru = new SIPTRUpdate();
            // An update with option 1A is what produces the relationship row. This method requires
            // its status to be exactly 50, where other methods only reject 90.
            tru.setOption("1A");
            resp = Transmit(tru);
            if (resp.getStatus() != 50)
            {
                ICSLogger.error(0L, "SIPDS",
                                "GETRELATIONSHIP(4): " + sSender + "," + sReceiver + "," +
                                sAprf + "," + sDirection + " " + resp.getStatus());
                return null;
            }

            // The reply's raw buffer is re-parsed as a SIPTRUResponse, because Transmit builds
            // only a plain SIPResponse for update messages.
            return new SIPTRUResponse(resp.getMessageBuff());
        }
        catch (Exception e)
        {
            ICSLogger.fatal(0L, "SYSTEM",
                            "Received Exception during get relationship SIP call to Enterprise.", e);
            return null;
        }
    }

    /**
     * Deletes a relationship in four SIP steps: list, filter, update with option 1d, then a
     * confirmation request carrying the configured SIP password. Each failing step logs a numbered
     * DELETERELATIONSHIP tag, 1 to 5, and returns false.
     */
    public boolean deleteRelationship(String sEDIAddress, String sReceiverAddress,
                                      String sAprf, String sDirection)
    {
        SIPResponse resp = null;

        try
        {
            com.selravia.ics.j2ee.db.AddressReferenceTableHelper addrRefTbl = new AddressReferenceTableHelper();

            SIPTRList trList = new SIPTRList();
            trList.setUserID(sEDIAddress);

            SIPTRLResponse trResp = (SIPTRLResponse)Transmit(trList);
            if (trResp.getStatus() == 90)
            {
                ICSLogger.error(0L, "SIPDS",
                                "DELETERELATIONSHIP(1): " + sEDIAddress + "," +
                                sReceiverAddress + "," + sAprf + "," + sDirection + " " +
                                trResp.getStatus());
                return false;
            }

            String sPartnerTUN = addrRefTbl.getTUN(sReceiverAddress);
            if (sPartnerTUN == null)
            {
                ICSLogger.error(0L, "SIPDS",
                                "DELETERELATIONSHIP(2): " + sEDIAddress + "," +
                                sReceiverAddress + "," + sAprf + "," + sDirection +
                                " : Could not get receiver TUN.");
                return false;
            }

            SIPTRLFilter trlf = new SIPTRLFilter();
            trlf.setFilterTun(sPartnerTUN);
            trlf.setFilterAprf(sAprf);
            trlf.setFilterDirection(sDirection);

            trResp = (SIPTRLResponse)Transmit(trlf);
            if (trResp.getStatus() == 90)
            {
                ICSLogger.error(0L, "SIPDS",
                                "DELETERELATIONSHIP(3): " + sEDIAddress + "," +
                                sReceiverAddress + "," + sAprf + "," + sDirection + " " +
                                trResp.getStatus());
                return false;
            }

            SIPTRUpdate tru = new SIPTRUpdate();
            tru.setOption("1d");
            resp = Transmit(tru);
            if (resp.getStatus() == 90)
            {
                ICSLogger.error(0L, "SIPDS",
                                "DELETERELATIONSHIP(4): " + sEDIAddress + "," +
                                sReceiverAddress + "," + sAprf + "," + sDirection + " " +
                                resp.getStatus());
                return false;
            }

            // This reads the properties loaded in connect, so connect must have run on this
            // instance first.
            String sPassword = serviceProps.getProperty("sip.password");
            SIPTRCDReq trdr = new SIPTRCDReq();
            trdr.setPassword(sPassword);

            resp = Transmit(trdr);
            // Only a 90 on the confirmation reply counts as failure. Any other status returns
            // true.
            if (resp.getStatus() != 90)
            {
                return true;
            }

            ICSLogger.error(0L, "SIPDS",
                            "DELETERELATIONSHIP(5): " + sEDIAddress + "," +
                            sReceiverAddress + "," + sAprf + "," + sDirection + " " +
                            resp.getStatus());
        }
        catch (Exception e)
        {
            ICSLogger.fatal(0L, "SYSTEM",
                            "Received Exception during delete relationship SIP call to Enterprise.", e);
        }

        // This is reached after the step-5 failure log or after a logged exception.
        return false;
    }

    /**
     * Sends one message and blocks until one reply is read. List and filter messages get a
     * SIPTRLResponse, so callers can cast the result and read its items. All other messages get a
     * plain SIPResponse. The reply is also stored in the resp field, which each call replaces.
     */
    private SIPResponse Transmit(SIPMessage sipMessage)
                    throws IOException
    {
        out.writeMsg(sipMessage.getMessage());

        // Only these two message types are parsed as list responses. Casting the reply of any
        // other message to SIPTRLResponse would fail.
        if ((sipMessage instanceof SIPTRList) || (sipMessage instanceof SIPTRLFilter))
        {
            resp = new SIPTRLResponse();
        }
        else
        {
            resp = new SIPResponse();
        }

        resp.setMessageBuff(in.readMsg());

        return resp;
    }

    /**
     * The socket, streams, reader and writer are all set by connect and used by Transmit. close
     * nulls the socket and the two buffered streams but leaves the reader and writer fields as
     * they are.
     */
    private Socket sipSock = null;
    private ProtocolReader in = null;
    private ProtocolWriter out = null;
    private BufferedInputStream bis = null;
    private BufferedOutputStream bos = null;
    /**
     * Holds the most recent reply: the host's first message after connect, then the reply to each
     * Transmit call in turn.
     */
    private SIPResponse resp = null;
    private ICSServiceProperties serviceProps = null;
}
