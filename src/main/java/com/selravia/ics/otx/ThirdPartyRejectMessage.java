/*
 * Builds a third party reject record (inp_sj) from the current user session and sends it to the
 * receiving user's node bridge over OTX. The transfer uses the connection methods inherited from
 * OTXDataSource in a fixed order: connect, transmit a FAR header, send the record as data,
 * transmit a trailer, then close. The response to the header and to the trailer is each checked
 * before going on. mapO2I turns the session's OTX status code into the error code carried in the
 * record.
 */
package com.selravia.ics.otx;

import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.NodeTableHelper;
import com.selravia.ics.j2ee.db.ServiceReferenceHelper;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.tip.MetaData;
import com.selravia.ics.tip.TIPErrorConstants;
import com.selravia.ics.util.AddressUtilities;

import edi2k.msg.inp_sj;
import edi2k.otxmessage.OtxFAR;
import edi2k.otxmessage.OtxFARv1;
import edi2k.otxmessage.OtxResponse;
import edi2k.otxmessage.OtxTrailer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.text.DecimalFormat;
import java.util.Date;

/**Sends third party reject information to the bridge that originally sent a message
 * along for processing.
 *
 */
public class ThirdPartyRejectMessage extends OTXDataSource{

    public ThirdPartyRejectMessage() throws Exception{
        super();
    }
    // Sends a third party reject message to the remote bridge
    public void sendRemoteTPR(){
        // Every Throwable is caught and logged, so a failed send never reaches the caller. The
        // finally block calls close() on every path, including the early returns after a rejected
        // status.
        try{
            // Sends the Third Party Reject message to the sender bridge
            SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
            ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();
            ICSUserSession userSession = sessionCtxFact.createICSUserSessionContext();
            ICSServiceProperties serviceProps = new ICSServiceProperties();

            OtxFAR far = new OtxFARv1();
            // This one service reference ties the transfer together: it is set on the FAR header,
            // as the record's Iref and on the trailer.
            String ref = ServiceReferenceHelper.getNextServiceReferenceAsString();
            far.setServiceReference(ref);
            far.setSender(serviceProps.getProperty("TPRSenderAddress"));
            AddressReferenceTableHelper addrRefTbl =  new AddressReferenceTableHelper();
            long lReceiverUserNo = 0;
            try {
                // If this lookup throws, lReceiverUserNo stays 0. That 0 is still used for the
                // node lookup, the record's receiver number and the additional reference.
                lReceiverUserNo = addrRefTbl.getUserNoByAddressQualifierAddrStru(userSessionData.getReceiver());
            } catch(Exception qsle) {
            }
            UsersTableHelper usersTblHlpr = new UsersTableHelper();
            // The receiver's user number leads to its node, and the node to a bridge address. The
            // header and the trailer are both addressed to that bridge.
            int nReceiverNodeID = usersTblHlpr.getUserNode(lReceiverUserNo);
            NodeTableHelper nodeTblHlpr = new NodeTableHelper();
            String sNodeBridgeAddress = nodeTblHlpr.getNodeBridgeAddress(nReceiverNodeID);
            far.setReceiver(sNodeBridgeAddress);
            // SNRF must be set to be that of the EDI Interchange that was rejected!
            far.setSnrf(userSessionData.getControlNumber());
            far.setAprf("E2KINPMESSXXXX");
            String nineZeroes = "000000000";
            long lSenderUserNo = 0;
            // A non-zero child internal user number wins. Otherwise an auto-forward copy uses the
            // auto-forward user number, and anything else uses the session's internal user number.
            if(userSessionData.getChildInternalUserNumber() != 0) {
                lSenderUserNo = userSessionData.getChildInternalUserNumber();
            } else {
                lSenderUserNo = userSessionData.isAutoForwardCopy() ?
                             userSessionData.getAutoForwardInternalUserNumber() :
                             userSession.getInternalUserNumber();
            }
            // Prefixing nine zeros and keeping the last nine characters pads to nine digits: 12345
            // becomes "000012345". A number longer than nine digits keeps only its last nine.
            String sendUno = nineZeroes + lSenderUserNo;
            sendUno = sendUno.substring(sendUno.length() - nineZeroes.length());
            String recvUno = nineZeroes + lReceiverUserNo;
            recvUno = recvUno.substring(recvUno.length() - nineZeroes.length());
            far.setAdditional("Y");
            // Sender and receiver numbers, each nine digits, give an eighteen-character additional
            // reference.
            far.setAdditionalReference(sendUno + recvUno);
            far.setFileType("B");
            far.setChecksumRequired("N");
            inp_sj inpSJ = new inp_sj();
            inpSJ.setSndrUno((int)lSenderUserNo);

            inpSJ.setIref(ref);
            // Epoch milliseconds divided by 1000 give seconds, which are then narrowed to int for
            // the record.
            long lNow = new Date().getTime() / 1000;
            inpSJ.setTimeStamp((int)lNow);

            inpSJ.setRcvrUno((int)lReceiverUserNo);
            long addrRef = 0;
            try {
              StringBuffer sbufAddr = new StringBuffer();
              StringBuffer sbufQual = new StringBuffer();
              AddressUtilities.splitAddress(userSessionData.getSender(), sbufAddr, sbufQual);
              String addr = (sbufAddr != null ? sbufAddr.toString() : null);
              String qual = (sbufQual != null ? sbufQual.toString() : null);
              // A sender AREF failure quietly falls back to 0. The receiver block below logs its
              // failure before doing the same.
              addrRef = addrRefTbl.getAddrRefByAddressQualifierAddrStru(addr, qual, "ANY");
              inpSJ.setSndrAref((int)addrRef);
            } catch (Throwable qsle) {
                inpSJ.setSndrAref(0);
            }
            try {
              StringBuffer sbufAddr = new StringBuffer();
              StringBuffer sbufQual = new StringBuffer();
              AddressUtilities.splitAddress(userSessionData.getReceiver(), sbufAddr, sbufQual);
              String addr = (sbufAddr != null ? sbufAddr.toString() : null);
              String qual = (sbufQual != null ? sbufQual.toString() : null);
              addrRef = addrRefTbl.getAddrRefByAddressQualifierAddrStru(addr, qual, "ANY");
              inpSJ.setRcvrAref((int)addrRef);
            } catch (Throwable qsle) {
                ICSLogger.error("Attempts to determine receiver AREF failed for receiver: " + userSessionData.getReceiver(), qsle);
                inpSJ.setRcvrAref(0);
            }
            inpSJ.setEdiStandard(MetaData.mapDataStandardToStandard(userSessionData.getDataStandard()));
            inpSJ.setSegType(" ");

            inpSJ.setEdiFormat(userSessionData.getStandardName());
            inpSJ.setSegVersion(userSessionData.getStandardVersion());
            inpSJ.setCntrlNumber(userSessionData.getControlNumber());
            inpSJ.setCntrlDate(userSessionData.getInterchangeDate());
            inpSJ.setCntrlTime(userSessionData.getInterchangeTime());
            // Default this to the time stamp
            inpSJ.setRejTime(inpSJ.getTimeStamp());
            // The session status goes through mapO2I. For example, status 91 is stored as 6.
            inpSJ.setErrorCode(mapO2I(userSessionData.getStatusCode()));
            inpSJ.setErrorQual("EE");
            // NPA does not know the positions and field number from the triggering file
            inpSJ.setSegNumber(0);
            inpSJ.setFieldNumber(0);

            StringBuffer sbufAddress = new StringBuffer();
            StringBuffer sbufQualifier = new StringBuffer();
            // Split addr into 'base address' and 'qualifier code'
            AddressUtilities.splitAddress(userSessionData.getSender(), sbufAddress, sbufQualifier);
            String sSenderEDIAddress = sbufAddress.toString();
            String sSenderEDIAddressQual = sbufQualifier.toString();
            // Only the qualifier is trimmed; the base address is used as split.
            if(sSenderEDIAddressQual != null) {
                sSenderEDIAddressQual = sSenderEDIAddressQual.trim();
            }
            // Split addr into 'base address' and 'qualifier code'
            AddressUtilities.splitAddress(userSessionData.getReceiver(), sbufAddress, sbufQualifier);
            String sReceiverEDIAddress = sbufAddress.toString();
            String sReceiverEDIAddressQual = sbufQualifier.toString();
            if(sReceiverEDIAddressQual != null) {
                sReceiverEDIAddressQual = sReceiverEDIAddressQual.trim();
            }
            // Combine the sender address with its qualifier
            if(sSenderEDIAddressQual != null) {
                // When a qualifier is present, it is combined with the base address, passing 35 as
                // the width argument.
                inpSJ.setSndrAddress(AddressUtilities.combineAddressForceLeadingQualifier(sSenderEDIAddress,
                                        sSenderEDIAddressQual, 35));
            } else {
                inpSJ.setSndrAddress(sSenderEDIAddress);
            }
            String sj = inpSJ.getMessage();

            ICSLogger.debug("INPSJ Message: [" + sj + "]");

            // Send the message to the sender's bridge
            
            // Open the connection to the bridge
            connect();

            // Get file size
            int nSize = sj.length();
            // nSize / 1000 is integer division, done before the value is widened to double. A
            // 2500-character record gives 2, which becomes "00000002" after padding to eight
            // digits.
            double dSize = nSize / 1000;
            nSize = (int)Math.round(dSize);
            String sSize = "00000000" + nSize;
            far.setFileSize(sSize.substring(sSize.length() - 8));
            // The header goes out first. Only statuses 0 and 16 from checkOtxResponseStatus let
            // the data and the trailer follow.
            OtxResponse resp = Transmit(far);
            String status = resp.getStatus();

            // Check the response status
            int nStatus = checkOtxResponseStatus(far, resp);
            // Determine if an error occurred
            if ((nStatus != 0) && (nStatus != 16)) {
                ICSLogger.error("Failed to send TPR message to remote bridge. Received error: " + TIPErrorConstants.getErrorMessage(nStatus));
                return;
            }

            // Send the message data
            sendData(new BufferedInputStream(new ByteArrayInputStream(sj.getBytes())));

            OtxTrailer dataTrailer = new OtxTrailer();
            dataTrailer.setSender(serviceProps.getProperty("TPRSenderAddress"));
            dataTrailer.setReceiver(sNodeBridgeAddress);
            dataTrailer.setSnrf(userSessionData.getControlNumber());
            DecimalFormat df = new DecimalFormat();
            df.applyPattern("00000000");
            // The inherited nBlockCount and nTotalLength counters are read after sendData. They
            // are formatted as eight and twelve zero-padded digits.
            dataTrailer.setBlocks(df.format(nBlockCount));
            dataTrailer.setServiceReference(ref);
            df.applyPattern("000000000000");
            dataTrailer.setTotalLength(df.format(nTotalLength));
            // The checksum is left as twelve spaces, to go with the "N" checksum-required flag set
            // on the header.
            dataTrailer.setChecksum("            ");

            resp = Transmit(dataTrailer);
            nStatus = checkOtxResponseStatus(dataTrailer, resp);
            // Determine if an error occurred
            if ((nStatus != 0) && (nStatus != 16)) {
                ICSLogger.error("Failed to send TPR message to remote bridge. Received error: " + TIPErrorConstants.getErrorMessage(nStatus));
                return;
            }
            ICSLogger.info("Successfully sent TPR message to remote bridge.");
        } catch(Throwable t) {
            ICSLogger.fatal("Failed to send TPR message to remote bridge.", t);
        } finally {
          // Clean up
          close();
        }
    }
	
    // The method maps the OTX status codes to INP status codes
    public int mapO2I(int otx_status){
        // Starts at 0, but every path through the switch assigns a value, so the result always
        // comes from the switch.
        int retval = 0;

        // Codes that share a target are grouped as fall-through cases. For example, 4 and 91 both
        // give 6, while 21, 26 and 30 give 22.
        switch(otx_status) {  
            case 1:
                    retval = 51;
                    break;
            case 2:
                    retval = 3;
                    break;
            case 4:
            case 91:
                    retval = 6;
                    break;
            case 6:
                    retval = 13;
                    break;
            case 7:
                    retval = 16;
                    break;
            case 8:
                    retval = 18;
                    break;
            case 9:
                    retval = 19;
                    break;
            case 10:
                    retval = 17;
                    break;
            case 11:
                    retval = 21;
                    break;
            case 14:
            case 20:
            case 23:
            case 24:
            case 25:
            case 31:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 42:
            case 93:
            case 94:
            case 95:
                    // Each code listed just above yields -1, which sets the record's error code to
                    // -1.
                    retval = -1;
                    break;
            case 21:
            case 26:
            case 30:
                    retval = 22;
                    break;
            case 90:
                    retval = 1;
                    break;
            // Any code not listed, such as 3 or 5, maps to 2.
            default:
                    retval = 2;
                    break;
        }
        
        return retval;
    }
}
