/*
 * Consumes image broadcast messages that carry batch report requests, runs each request against
 * the report service, and mailboxes the generated reports back to the requester.
 * consumeImageBroadcast validates the message, creates the support and streaming beans, fetches
 * the interchange as a stream, queues a DCTS transaction from its metadata, and hands a line
 * reader over that stream to processReportRequest. processReportRequest expects a GES line, then a
 * REP line, then /EDX command lines up to GEE. It parses each command into ReportOptionData,
 * retrieves the report through the ICSService bean and passes it to deliverReportToSender, which
 * wraps each report in a fixed-length GES header and GEE trailer. The streaming bean is held in an
 * instance field that consumeImageBroadcast sets before calling processReportRequest and removes
 * afterwards, so every delivery, including in-memory error reports, relies on that order.
 */
package com.selravia.ics.ibconsumer.bar;

import com.selravia.ics.dctsp.DCTSTransactionHelper;
import com.selravia.ics.exceptions.NoTransactionException;
import com.selravia.ics.exceptions.NotTransactionOwnerException;
import com.selravia.ics.exceptions.ReportRequestException;
import com.selravia.ics.exceptions.TransactionException;
import com.selravia.ics.exceptions.UserAuthenticationException;
import com.selravia.ics.ibconsumer.IBMessage;
import com.selravia.ics.ibconsumer.IIBConsumer;
import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.CatalogTableHelper;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSInputStream;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSService;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceHome;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceStreaming;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceStreamingHome;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceSupport;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceSupportHome;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.j2ee.util.UserDirectories;
import com.selravia.ics.util.AddressUtilities;
import com.selravia.ics.valueobjects.ICMetaData;
import com.selravia.ics.valueobjects.ICSServiceResult;
import com.selravia.ics.valueobjects.ReportOptionData;
import com.selravia.ics.valueobjects.SendOptionData;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Processes Batch Admin/Reporting image broadcast messages.
 */
public class BatchAdminReportingEJB implements javax.ejb.SessionBean, IIBConsumer {
	private static final long serialVersionUID = 1L;
    /**
     * Streaming bean used by deliverReportToSender to write and send each report. It is created in
     * consumeImageBroadcast before processReportRequest runs and is removed and nulled in that
     * method's finally block, so it is only non-null while a broadcast is being processed.
     */
    private ICSServiceStreaming ejbICSServiceStreaming = null;

    /**
     * Method called when the object becomes active.
     */
    public void ejbActivate() throws EJBException, RemoteException {
        
    }

    /**
     * Method called by the container prior to passivating the bean instance.
     */
    public void ejbPassivate() throws EJBException, RemoteException {
    }

    /**
     * Method called by the container prior to removing the bean instance.
     */
    public void ejbRemove() throws EJBException, RemoteException {
    }

    /**
     * Method called by the EJB container to associate the session bean with a session context.
     */
    public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException {
    }

    /**
     * Default ejb "Create" method.
     */
    public void ejbCreate() {
    }
    
    /**
     * Consumes an image broadcast message for processing of Images.
     * @param bytearrMessage
     * @return int return code
     */
    public int consumeImageBroadcast(byte[] bytearrMessage) throws RemoteException {
        // Return codes of this method: 99 for an invalid message or a non-zero status, 16 when the
        // beans or the interchange stream cannot be obtained, and otherwise the result of
        // processReportRequest.
        IBMessage ibMsg = new IBMessage(bytearrMessage);
        if (!ibMsg.isValid()) {
            ICSLogger.warn(0, "", "BatchAdminReportingEJB.consumeImageBroadcast - An invalid image broadcast message was received.");
            return 99;
        }
        ICSLogger.info(ibMsg.getSessionID(), ibMsg.getUserID(), "BatchAdminReportingEJB.consumeImageBroadcast - Image broadcast message received to process report data.");
        
        // A failed upstream interchange is not processed, and it is reported with the same 99 code
        // as an invalid message.
        if (ibMsg.getStatusCode() != 0) {
            ICSLogger.info(ibMsg.getSessionID(), ibMsg.getUserID(), "BatchAdminReportingEJB.consumeImageBroadcast - Non sucessful status code of [" + ibMsg.getStatusCode() + " was found in IB message. No further processing will take place.");
            return 99;
        }
        
        // These four values locate the interchange in the support service: the log number, the
        // interchange position and the copy number, read for the user ID.
        long logNum = ibMsg.getILog();
        int icPosition = ibMsg.getICPos();
        int icCopyNum = ibMsg.getCopyNum();
        String userID = ibMsg.getUserID();
        
        ICSServiceSupport icsSupportEjb = null;
        ICSInputStream isStream = null;
        InitialContext ctx = null;
        try {
            // Both homes are looked up and both beans are created in one try, so a failure in any
            // step ends processing with 16. The context is closed and nulled on success so the
            // finally block does not close it a second time.
            ctx = new InitialContext();
            Object refICSServiceSupportHome = ctx.lookup("java:comp/env/ejb/ICSServiceSupport");
            Object refICSServiceStreamingHome = ctx.lookup("java:comp/env/ejb/ICSServiceStreaming");
            ICSServiceSupportHome homeICSServiceSupport = (ICSServiceSupportHome)PortableRemoteObject.narrow(refICSServiceSupportHome, ICSServiceSupportHome.class);
            ICSServiceStreamingHome homeICSServiceStreaming = (ICSServiceStreamingHome)PortableRemoteObject.narrow(refICSServiceStreamingHome, ICSServiceStreamingHome.class);
            icsSupportEjb = homeICSServiceSupport.create();
            // The streaming bean is kept in the instance field because deliverReportToSender
            // writes through it later. The finally block at the end of this method removes it.
            ejbICSServiceStreaming = homeICSServiceStreaming.create();
            ctx.close();
            ctx = null;
        } catch (Exception ex) {
            ICSLogger.error(ibMsg.getSessionID(), ibMsg.getUserID(), "BatchAdminReportingEJB.consumeImageBroadcast - Error occurred trying to obtain a instance of the ICSServiceSupport EJB. Process can not continue.", ex);
            return 16;
        } finally {
            // Only reached with a live context when a lookup or create threw. A close failure here
            // is swallowed because the cause has already been logged.
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException nex) {
                    // Do not req to flag this b/c an error will be in the logs if it gets to this point
                }
            }
        }
        
        // The outer try exists so that its finally releases the support bean, the interchange
        // stream and the streaming bean on every return path below.
        try {
            try {
                // Asks the support bean for the interchange as a remote stream. Any failure ends
                // processing with 16, and the finally block still releases the beans.
                isStream = icsSupportEjb.getInterchangeAsStream(userID, logNum, icPosition, icCopyNum);
            } catch (Exception ex) {
                ICSLogger.error(ibMsg.getSessionID(), ibMsg.getUserID(), "BatchAdminReportingEJB.consumeImageBroadcast - Error occurred trying to obtain stream data from ICSServiceSupport EJB. Process can not continue.", ex);
                return 16;
            }
            
            try {
                ICMetaData[] arrICMetaData = null;
                // With no stream or no metadata the DCTS event is skipped. Without metadata report
                // processing still goes on.
                if (isStream != null)
                    arrICMetaData = isStream.getMetaData();
                if (arrICMetaData != null) {
                    // The DCTS event is built from the broadcast fields and from the first
                    // metadata entry only. The service reference is parsed as a long and used as
                    // both the session reference and the inbox log. A non-numeric reference or an
                    // empty metadata array throws, and the catch below logs it without stopping
                    // report processing.
                    DCTSTransactionHelper.queueDCTSTransaction(
                        ibMsg.getUserID(),
                        "", // File name 
                        ibMsg.getSenderAddress(), 
                        ibMsg.getReceiverAddress(), 
                        ibMsg.getSessionID(),
                        ibMsg.getILog(),
                        ibMsg.getApplicationRef(),
                        ibMsg.getControlNumber(),
                        ibMsg.getICPos(),
                        "", // Send direct flag
                        "", // Delivery method
                        "", // Algorithm
                        "", // Cipher mode
                        0, // Pack flag
                        0, // Return receipt flag
                        arrICMetaData[0].getMailBoxSize(),
                        Long.parseLong(arrICMetaData[0].getServiceRef()), // session ref
                        Long.parseLong(arrICMetaData[0].getServiceRef()), // inbox log
                        new Date(), // inbound time
                        null, // direction
                        null, // application type
                        null, // message type
                        0l); // lsn
                }
            } catch (Exception exDCTS) {
                // DCTS failures are logged and then swallowed, so report generation still runs
                // even when the event could not be queued.
                ICSLogger.error(ibMsg.getSessionID(), ibMsg.getUserID(), "BatchAdminReportingEJB.consumeImageBroadcast - Error occurred during DCTS event ping. This may affect reporting for this interchange being processes. Error: " + exDCTS, exDCTS);
            }
            // This null check comes after the DCTS attempt, so a missing stream only skips the
            // DCTS step above and is turned into the 16 return here.
            if (isStream == null) {
                ICSLogger.error(ibMsg.getSessionID(), ibMsg.getUserID(), "BatchAdminReportingEJB.consumeImageBroadcast - No stream data was returned by ICSServiceSupport EJB. Process can not continue.");
                return 16;
            }
            // The remote stream is adapted to an InputStream and then read as text lines. The
            // return code of processReportRequest becomes the return code of this method.
            return processReportRequest(new BufferedReader(new InputStreamReader(new ICSInputStreamConverter(isStream))), ibMsg);
        } finally {
            // Cleanup order is the support bean first, then the interchange stream (closed, then
            // removed), then the streaming bean. Each step has its own try, so one failure does
            // not stop the others.
            if (icsSupportEjb != null) {
                try {
                    icsSupportEjb.remove();
                    icsSupportEjb = null;
                } catch (Exception ex) {
                    // Do not log as error will have been logged if it got this far
                }
            }
            if (isStream != null) {
                try {
                    isStream.close();
                    isStream.remove();
                    isStream = null;
                } catch (Exception ex) {
                    // Do not log as error will have been logged if it got this far
                }
            }
            // Nulling the field after removal leaves no stale streaming bean on this instance for
            // the next broadcast.
            if (ejbICSServiceStreaming != null) {
                try {
                    ejbICSServiceStreaming.remove();
                    ejbICSServiceStreaming = null;
                } catch (Exception ex) {
                    // Do not log as error will have been logged if it got this far
                }
            }
        }
    }
    
    /**
     * Processes the report request segment data associated with an image broadcast message and delivers
     * each request one at a time.
     * @param reader
     * @param ibMsg IBMessage
     * @return int code that represents the success of the report request.
     * 0 = No Error;
     * 1 = Properly formated but recoverable error occurrerd, must wait for some time before retrying the request;
     * 99 = Invalid report request envelope. */
    protected int processReportRequest(BufferedReader reader, IBMessage ibMsg) {
        // Counts reports delivered so far. Every failure path checks it: with zero delivered the
        // request is kept for retry (return 1), and once any report has gone out failures no
        // longer ask for a retry.
        String segmentData = null;
        InitialContext ctx = null;
        ICSService icsServiceEjb = null;
        int reportRequestsDelivered = 0;
        try {
            // Properties passed to every SendOptionData. They stay null unless the REP segment
            // carries INFO=ODET, so error reports sent before the REP line is read carry no ODET
            // property.
            Properties sodProps = null;
            ICSServiceProperties serviceProps = new ICSServiceProperties();

            // Determine the user number of the sender address.
            // If the sender address is not a user number, look up the owning user through the address reference table.
            boolean senderAddressIsUserNumber = false;
            // The sender address is used as-is when the users table accepts it as a user number.
            // When the lookup throws UserAuthenticationException, the owning user number is looked
            // up through the address reference table and formatted with buildUserNumber, so
            // senderAddress always ends up as a user number.
            String senderAddress = ibMsg.getSenderAddress().trim();
            UsersTableHelper usersTableHelper = new UsersTableHelper();
            try {
                usersTableHelper.getInternalUserNumber(senderAddress);
                senderAddressIsUserNumber = true;
            } catch (UserAuthenticationException userAuthenEx) {
                senderAddressIsUserNumber = false;
            }
            
            if (!senderAddressIsUserNumber) {
                AddressReferenceTableHelper addrrefHelper = new AddressReferenceTableHelper();
                long ownerUserNo = addrrefHelper.getUserNoByAddressQualifierAddrStru(senderAddress);
                senderAddress = CatalogTableHelper.buildUserNumber(ownerUserNo);
            }
            
            // Set up the ICSUserSession to use when generating reports
			String sNFSDir = serviceProps.getProperty("NFSBaseDir");
			// Home directories and the session below are keyed by the resolved user number, not by
			// the raw sender address from the message.
			String sUserDir = UserDirectories.getUserHome(senderAddress, serviceProps);
			TimeZone tzUsersReport = null;
			try {
				// The user's report time zone controls the dates and times in each GES envelope
				// and control number. If the user opted out of daylight saving and the zone
				// observes it, the zone is replaced by a SimpleTimeZone with the same raw offset
				// and ID and no DST rules. In that case a zone one hour ahead in summer stays at
				// its standard offset all year.
				if (usersTableHelper.select(usersTableHelper.getInternalUserNumber(senderAddress))) {
				    tzUsersReport = TimeZone.getTimeZone(usersTableHelper.sReportTimeZone);
				    if (tzUsersReport.useDaylightTime() && !usersTableHelper.bReportDaySavings)
				        tzUsersReport = new SimpleTimeZone(tzUsersReport.getRawOffset(), tzUsersReport.getID());
				} else {
				    String errMsg = "BatchAdminReportingEJB.processReportRequest - UsersTableHelper.select() could not find users report timezone for sender ID: [" + senderAddress + "], defaulting to GMT.";
				    ICSLogger.warn(ibMsg.getSessionID(), ibMsg.getUserID(), errMsg);
				    // When no users row is found, and also when the lookup throws (handled below),
				    // reports fall back to GMT instead of failing the request.
				    tzUsersReport = TimeZone.getTimeZone("GMT");
				}
			} catch (Exception exUserReportTimeZone) {
			    String errMsg = "BatchAdminReportingEJB.processReportRequest - Error occured in UsersTableHelper.select() and users report timezone for sender ID: [" + senderAddress + "] was not returned. Defaulting to GMT.";
				ICSLogger.error(ibMsg.getSessionID(), ibMsg.getUserID(), errMsg, exUserReportTimeZone);
				tzUsersReport = TimeZone.getTimeZone("GMT");
			}
			// This session represents the requesting user and is passed to the report service for
			// retrieval and deletion of existing reports.
			ICSUserSession userSession = new ICSUserSession(senderAddress, "", ibMsg.getSessionID(), sUserDir, sNFSDir, ' ', -1l);
			userSession.setFullyQualifiedUserHome(UserDirectories.getFullyQualifiedUserHome(senderAddress, serviceProps));

            // Create the ICSServices EJB this will be utilized to do the future report generation
            ctx = new InitialContext();
            // The ICSServices bean is created once and reused for every /EDX command in this
            // request. The finally block removes it.
            Object refICSServiceHome = ctx.lookup("java:comp/env/ejb/ICSServices");
            ICSServiceHome homeICSService = (ICSServiceHome)PortableRemoteObject.narrow(refICSServiceHome, ICSServiceHome.class);
            icsServiceEjb = homeICSService.create();
            ctx.close();
            ctx = null;
            
            // Loop through the segment data
            segmentData = reader.readLine();
            if (segmentData != null && segmentData.startsWith("GES")) {
                // Read the next segment, it must be REP segment
                segmentData = reader.readLine();
                // The second line must start with REP. Any other second line ends the request with
                // 99.
                if (segmentData != null && segmentData.startsWith("REP")) {
                    // Everything after INFO=ODET up to the end of the REP line becomes the ODET
                    // property. For example "REP INFO=ODETABC" gives ODET = "ABC", which is then
                    // attached to every report sent for this request.
                    String sINFO = "INFO=ODET";
                    int infoidx = segmentData.indexOf(sINFO);
                    if (infoidx != -1) {
                        try {
                            String val = segmentData.substring(infoidx + sINFO.length());
                            sodProps = new Properties();
                            sodProps.put("ODET", val);
                         } catch (Exception ex) {
                            sodProps = null;
                        }
                    }
                    
                    // Reads command lines until GEE or the end of the stream. A stream with no GEE
                    // line still returns 0 after processing every line it has.
                    while (true) {
                        segmentData = reader.readLine();
                        if (segmentData == null)
                            break;
                        
                        ICSLogger.debug(ibMsg.getSessionID(), ibMsg.getUserID(), "BatchAdminReportingEJB.processReportRequest - Obtained segment data of [" + segmentData + "]");
                        if (segmentData.startsWith("/EDX")) {
                            // Process report (these are extended delivery commands)
                            ReportOptionData reportOptionData = new ReportOptionData();
                            StringBuffer sbOptions = new StringBuffer();
                            String reportType = null;
                            boolean segmentDataError = false;
                            StringTokenizer stok = new StringTokenizer(segmentData, " ;");
                            ArrayList<String> lstAddresses = new ArrayList<String>();
                            ArrayList<Long> lstILogs = new ArrayList<Long>();
                            int adSearchFrom = 0;
                            reportOptionData.setReportFormat("PRT");
                            reportOptionData.setRetrieveExisting(true);
                            sbOptions.append("ENV=N;");
                            
                            try {
                                while (stok.hasMoreTokens()) {
                                    String tok = stok.nextToken();
                                    // The report type is the text right after /EDX in the same
                                    // token. "/EDXSSTA" gives "SSTA", and a bare "/EDX" gives an
                                    // empty type.
                                    if (tok.startsWith("/EDX")) {
                                        // Report Type
                                        reportType = tok.substring(4);
                                    } else if (tok.equals("EF")) {
                                        // The bare EF token maps to EF2. A later format token
                                        // overrides an earlier one because each token simply sets
                                        // the format again.
                                        reportOptionData.setReportFormat("EF2");
                                    } else if (tok.equals("EF1")) {
                                        reportOptionData.setReportFormat("EF1");
                                    } else if (tok.equals("EF2")) {
                                        reportOptionData.setReportFormat("EF2");
                                    } else if (tok.equals("BOTH")) {
                                        reportOptionData.setReportFormat("BOTH");
                                    } else if (tok.equals("XML")) {
                                        reportOptionData.setReportFormat("XML");
                                    } else if (tok.startsWith("EF=")) {
                                        String param = tok.substring(3);
                                        reportOptionData.setReportFormat(param);
                                    } else if (tok.startsWith("BL=")) {
                                        // Ignore this, we aren't supporting this for Batch Admin Reporting
                                    } else if (tok.startsWith("AD=")) {
                                        // The address is cut from the raw segment, not from the
                                        // token, so it can include spaces. The search starts past
                                        // the previous AD= match so that repeated AD= tokens each
                                        // find their own occurrence. For "/EDX SSTA AD=ZZ:ABC DEF"
                                        // the rest after AD= contains no "=", so "ZZ:ABC DEF" is
                                        // taken whole. If another option follows, the end moves
                                        // back from that option's "=" to just after the separator
                                        // in front of its name.
                                        int addressIdx = segmentData.indexOf("AD=", adSearchFrom);
                                        adSearchFrom = addressIdx + 3;
                                        String adarg = segmentData.substring(addressIdx + 3);
                                        int adargIdxEnd = adarg.length();
                                        int nextArgIdx = adarg.indexOf("=");
                                        if (nextArgIdx > 0) {
                                            adargIdxEnd = nextArgIdx;
                                            while (adargIdxEnd > 0 && adarg.charAt(adargIdxEnd - 1) != ' ' && adarg.charAt(adargIdxEnd - 1) != ';')
                                                adargIdxEnd--;
                                            if (adargIdxEnd == 0)
                                                adargIdxEnd = adarg.length();
                                        }
                                        if (adargIdxEnd > 0) {
                                            String param = adarg.substring(0, adargIdxEnd);
                                            lstAddresses.add(param);
                                        }
                                    } else if (tok.startsWith("IL=")) {
                                        // Have to parse out as a long, or may have multiple IL values in some cases, parse into an array
                                        String param = tok.substring(3);
                                        // An empty IL= value is skipped. A non-numeric value
                                        // throws NumberFormatException, which the catch below
                                        // turns into an error report and a skip of this command.
                                        // Several IL tokens collect into one array.
                                        if (param.length() > 0)
                                            lstILogs.add(new Long(Long.parseLong(param)));
                                    } else if (tok.contains("=")){
                                        // Append to generic options
                                        sbOptions.append(tok);
                                        sbOptions.append(";");
                                    }
                                }
                            } catch (Exception exSegmentData) {
                                String errMsg = "BatchAdminReportingEJB.processReportRequest - Unexpected error processing tokens in /EDX report request. Segment data [" + segmentData + "]. Error: " + exSegmentData;
                                ICSLogger.error(ibMsg.getSessionID(), ibMsg.getUserID(), errMsg);
                                // A malformed command only affects itself: the sender gets an
                                // error report and the loop goes on with the next line.
                                createErrorReportForSender(errMsg, ibMsg, userSession, sodProps, tzUsersReport);
                                segmentDataError = true;
                            }
                            
                            if (segmentDataError)
                                continue;
                            reportOptionData.setReportType(reportType);
                            if (sbOptions.length() > 0)
                                reportOptionData.setOptionListPassThru(sbOptions.toString());
                            if (lstAddresses.size() > 0) {
                                String[] sarrAddresses = new String[lstAddresses.size()];
                                lstAddresses.toArray(sarrAddresses);
                                reportOptionData.setEdiAddresses(sarrAddresses);
                            }
                            if (lstILogs.size() > 0) {
                                long[] larrILogs = new long[lstILogs.size()];
                                for (int i = 0; i < lstILogs.size(); i++)
                                    larrILogs[i] = (lstILogs.get(i)).longValue();
                                reportOptionData.setILogs(larrILogs);
                            }
                            
                            ICSInputStream isReportData = null;
                            try {
                                // A ReportRequestException means the request itself was rejected.
                                // The sender is told and the command is skipped, leaving
                                // isReportData null.
                                isReportData = icsServiceEjb.retrieveReportAsInputStream(userSession, reportOptionData);
                            } catch (ReportRequestException exReportRequest) {
                                // A report request error occurred, inform the sender.
                                String errMsg = "BatchAdminReportingEJB.processReportRequest - Report server returned an error processing the following report request. Segment data was [" + segmentData + "] Error: " + exReportRequest;
                                ICSLogger.info(ibMsg.getSessionID(), ibMsg.getUserID(), errMsg);
                                createErrorReportForSender(errMsg, ibMsg, userSession, sodProps, tzUsersReport);
                            } catch (Exception ex) {
                                // Any other failure is logged as the report service being
                                // unavailable. With nothing delivered yet the whole request
                                // returns 1 so it stays queued for retry; otherwise the command is
                                // skipped and later commands still run.
                                StringBuffer sbMsg = new StringBuffer();
                                sbMsg.append("BatchAdminReportingEJB.processReportRequest - Received ReportServiceNotAvailableException processing segment data [");
                                sbMsg.append(segmentData);
                                sbMsg.append("]. ");
                                if (reportRequestsDelivered == 0)
                                    sbMsg.append("No reports currently delivered for this BAR request, BAR request will remain on queue for retry operation.");
                                else {
                                    sbMsg.append(reportRequestsDelivered);
                                    sbMsg.append(" reports from this BAR request have already been delivered. This BAR request will not remain on queue for retry operation.");
                                }
                                ICSLogger.error(ibMsg.getSessionID(), ibMsg.getUserID(), sbMsg.toString());
                                if (reportRequestsDelivered == 0)
                                    return 1; // Retry
                            }
                            
                            if (isReportData != null) {
                                try {
                                    // The counter is incremented right after delivery and before
                                    // deletion, so a failure while deleting the existing report
                                    // still counts the report as delivered and does not trigger a
                                    // retry.
                                    deliverReportToSender(isReportData, reportOptionData, ibMsg, userSession, sodProps, tzUsersReport);
                                    reportRequestsDelivered++;
                                    
                                    // The report has been delivered, delete it from the report server
                                    icsServiceEjb.deleteExistingReport(userSession, reportOptionData);
                                } catch (Exception exDelivery) {
                                    StringBuffer sbMsg = new StringBuffer();
                                    sbMsg.append("BatchAdminReportingEJB.processReportRequest - Error encountered attempting to deliver [");
                                    sbMsg.append(reportType);
                                    sbMsg.append("] report to sender address [");
                                    sbMsg.append(ibMsg.getSenderAddress());
                                    sbMsg.append("]. ");
                                    if (reportRequestsDelivered == 0)
                                        sbMsg.append("No reports currently delivered for this BAR request, BAR request will remain on queue for retry operation.");
                                    else {
                                        sbMsg.append(reportRequestsDelivered);
                                        sbMsg.append(" reports from this BAR request have already been delivered. This BAR request will not remain on queue for retry operation.");
                                    }
                                    sbMsg.append(" Error: ");
                                    sbMsg.append(exDelivery);
                                    ICSLogger.error(ibMsg.getSessionID(), ibMsg.getUserID(), sbMsg.toString(), exDelivery);
                                    // With nothing delivered a delivery failure returns 1 for
                                    // retry. After at least one delivery the failure is only
                                    // logged and processing continues.
                                    if (reportRequestsDelivered == 0)
                                        return 1;
                                } finally {
                                    try {
                                        // The stream bean is removed whether delivery succeeded or
                                        // failed. A failed removal is only a warning.
                                        isReportData.remove();
                                        isReportData = null;
                                    } catch (Exception exICSInputStreamRemove) {
                                        String errMsg = "BatchAdminReportingEJB.processReportRequest - Error removing ICSInputStream EJB ref. Error: " + exICSInputStreamRemove;
                                        ICSLogger.warn(ibMsg.getSessionID(), ibMsg.getUserID(), errMsg);
                                    }
                                }
                            }
                        } else if (segmentData.startsWith("GEE")) {
                            // GEE closes the envelope, and any lines after it are never read.
                            break;
                        } else {
                            String errMsg = "BatchAdminReportingEJB.processReportRequest - Unrecogonized report command prefix.  Expected segment data to start with /EDX but found [" + segmentData + "].  Segment is being ignored.";
                            ICSLogger.warn(ibMsg.getSessionID(), ibMsg.getUserID(), errMsg);
                            // Unknown lines produce an error report for the sender, but they do
                            // not end the request.
                            createErrorReportForSender(errMsg, ibMsg, userSession, sodProps, tzUsersReport);
                        }
                    }
                } else {
                    // sodProps is still null here because the REP line was never parsed.
                    String errMsg = "BatchAdminReportingEJB.processReportRequest - Unexpected directive, expected REP";
                    ICSLogger.error(ibMsg.getSessionID(), ibMsg.getUserID(), errMsg);
                    createErrorReportForSender(errMsg, ibMsg, userSession, sodProps, tzUsersReport);
                    return 99;
                }
            } else {
                String errMsg = "BatchAdminReportingEJB.processReportRequest - Unrecognized envelope header. Obtained segment data of [" + segmentData + "]\nReport requests must be contained in a valid GES envelope.";
                ICSLogger.error(ibMsg.getSessionID(), ibMsg.getUserID(), errMsg);
                createErrorReportForSender(errMsg, ibMsg, userSession, sodProps, tzUsersReport);
                return 99;
            } 
        } catch(Exception ex) {
            // Covers failures outside the per-command handlers, such as the user lookups, the bean
            // lookup or reading lines. It returns 1 only while nothing has been delivered and 0
            // otherwise, so reports already sent are not generated and sent again.
            StringBuffer sbMsg = new StringBuffer();
            sbMsg.append("BatchAdminReportingEJB.processReportRequest - Error encountered consuming segment data.");
            if (reportRequestsDelivered == 0)
                sbMsg.append("No reports currently delivered for this BAR request, BAR request will remain on queue for retry operation.");
            else {
                sbMsg.append(reportRequestsDelivered);
                sbMsg.append(" reports from this BAR request have already been delivered. This BAR request will not remain on queue for retry operation.");
            }
            sbMsg.append(" Error: ");
            sbMsg.append(ex);
            ICSLogger.error(ibMsg.getSessionID(), ibMsg.getUserID(), sbMsg.toString(), ex);
            if (reportRequestsDelivered == 0)
                return 1;
            return 0;
        } finally {
            // ctx is only non-null here if the ICSServices lookup or create threw before it was
            // closed above.
            if (ctx != null) {
                try {
                    ctx.close();
                    ctx = null;
                } catch (Exception e) {
                    String errMsg = "BatchAdminReportingEJB.processReportRequest - Error closing initial context. Error: " + e;
                    ICSLogger.warn(ibMsg.getSessionID(), ibMsg.getUserID(), errMsg);
                }
            }
            if (icsServiceEjb != null) {
                try {
                    icsServiceEjb.remove();
                } catch (Exception e) {
                    String errMsg = "BatchAdminReportingEJB.processReportRequest - Error removing ICSService EJB ref. Error: " + e;
                    ICSLogger.warn(ibMsg.getSessionID(), ibMsg.getUserID(), errMsg);
                }
            }
        }
        // Normal completion, including after skipped or failed commands that came after at least
        // one delivery.
        return 0;
    }
    
    /**
     * Delivers a generated report to the sender of a broadcast image message.
     * @param isReportData
     * @param reportOptionData
     * @param ibMsg
     * @param userSession ICSUserSession object from the users senders perspective.
     * @param sodProps
     * @param tzUsersReport
     * @throws Exception
     */
    protected void deliverReportToSender(ICSInputStream isReportData, ReportOptionData reportOptionData, IBMessage ibMsg, ICSUserSession userSession, Properties sodProps, TimeZone tzUsersReport) throws Exception {
        // Each metadata entry of the stream is sent as its own mailbox file, and all entries read
        // from the same stream in order.
        ICMetaData[] arrMetaData = null;
        ICSServiceProperties serviceProps = new ICSServiceProperties();
        
        if (isReportData != null)
            arrMetaData = isReportData.getMetaData();
        
        // Addresses are swapped: the broadcast's receiver becomes the sender of the report and the
        // requester becomes its receiver. The sending session is built for the broadcast's
        // receiver user ID, not for the requester.
        String senderAddress = ibMsg.getReceiverAddress().trim();
        String receiverAddress = ibMsg.getSenderAddress().trim();
        String senderUserID = ibMsg.getReceiverUID();
        String sNFSDir = serviceProps.getProperty("NFSBaseDir");
        String sSenderUserDir = UserDirectories.getUserHome(senderUserID, serviceProps);
        ICSUserSession senderUserSession = new ICSUserSession(senderUserID, "", ibMsg.getSessionID(), sSenderUserDir, sNFSDir, ' ', -1l);
        senderUserSession.setFullyQualifiedUserHome(UserDirectories.getFullyQualifiedUserHome(senderUserID, serviceProps));
        
        if (arrMetaData != null) {
            for (int reportIdx = 0; reportIdx < arrMetaData.length; reportIdx++) {
                // Each report is sent as binary with application reference *BINARY. The ODET
                // properties from the REP segment are attached when present.
                SendOptionData sod = new SendOptionData("", 'E', true, null);
                sod.setDataType('B');
                sod.setSenderAddress(senderAddress);
                sod.setReceiverAddress(receiverAddress);
                sod.setApplicationReference("*BINARY");
                if (sodProps != null)
                    sod.setProperties(sodProps);
                
                String reportType = arrMetaData[reportIdx].getAPRF();
                String controlNumber = generateControlNumber(reportType, tzUsersReport);
                String reportFormat = arrMetaData[reportIdx].getSNRF();
                long reportSize = arrMetaData[reportIdx].getSize();
                // The header and trailer are always written, so the flag is never false in this
                // code.
                boolean writeGESHeader = true; // All requests are PASSTHRU only
                int bytesToRead = 2048;
                // Records are 80 characters long, or 132 for PRT reports. The header content is
                // exactly 80 characters, so only PRT records get padding.
                int GESLength = 80;
                int segmentCount = 1; 

                if (reportFormat != null && reportFormat.equals("PRT"))
                    GESLength = 132;

                // The shared streaming bean is opened and closed once per report, so it must have
                // been created by consumeImageBroadcast before this runs.
                ejbICSServiceStreaming.open(senderUserSession, sod);
                if (writeGESHeader)
                    writePassThruHeader(ejbICSServiceStreaming, senderAddress, receiverAddress, controlNumber, GESLength, tzUsersReport);
                
                long ttlBytesRead = 0;
                byte[] buff = null;
                // Chunks are at most 2048 bytes and shrink to what remains of the reported size.
                // bytesToRead feeds its own minimum, so it only ever gets smaller. A 5000-byte
                // report is read as 2048, 2048 and then 904 bytes, and the loop ends when read
                // returns null.
                bytesToRead = (int)(reportSize - ttlBytesRead > bytesToRead ? bytesToRead : reportSize - ttlBytesRead);
                
                while ((buff = isReportData.read(bytesToRead)) != null) {
                    for (int byteIdx = 0; byteIdx < buff.length; byteIdx++) {
                        // The segment count starts at 1 for the header, gains one for every
                        // newline in the report data, and gains one more for the trailer below. A
                        // report with three newline-terminated lines gives 1 + 3 + 1 = 5.
                        if (buff[byteIdx] == '\n')
                            segmentCount++;
                    }
                    ejbICSServiceStreaming.write(buff, 0, buff.length);
                    ttlBytesRead += buff.length;
                    bytesToRead = (int)(reportSize - ttlBytesRead > bytesToRead ? bytesToRead : reportSize - ttlBytesRead);
                }
                
                if (writeGESHeader) {
                    segmentCount++;
                    writePassThruTrailer(ejbICSServiceStreaming, segmentCount, controlNumber, GESLength);
                }
                
                ejbICSServiceStreaming.close();
                // The send is synchronous. A null result becomes an exception, and
                // processReportRequest turns that into a retry or a logged failure depending on
                // how many reports were already delivered.
                ICSServiceResult result = ejbICSServiceStreaming.send(senderUserSession);
                if (result == null)
                    throw new Exception("BatchAdminReportingEJB.deliverReportToSender - Synchronous ICSServiceStreaming.send returned a null ICSServiceResult indicating an unsucessful submission.");
                ICSLogger.debug(ibMsg.getSessionID(), ibMsg.getUserID(), "BatchAdminReportingEJB.deliverReportToSender - Mailboxed report file type [" + reportType + "] format [" + reportFormat + "] for receiver [" + receiverAddress + "] with ILOG [" + result.getLogNumber() + "], status code [" + result.getStatusCode() + "]");
            }
        }
    }
    
    /**
     * Writes a Passthru header to ICSServiceStreaming.
     * @param os ICSServiceStreaming implementation.
     * @param senderAddress String address with qualifier of the sender.
     * @param receiverAddress String address with qualifier of the receiver.
     * @param controlNumber String control number to use.
     * @param length int fixed record length to use.
     * @param tzUsersReport TimeZone to use when creating the GES envelope
     * @throws Exception if unsuceesful.
     */
    protected void writePassThruHeader(ICSServiceStreaming os, String senderAddress, String receiverAddress, String controlNumber, int length, TimeZone tzUsersReport) throws Exception {
        // Date and time are formatted in the user's report zone, so the envelope shows the
        // requester's local time.
        Date dtNow = new Date();
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyMMdd");
        sdfDate.setTimeZone(tzUsersReport);
        SimpleDateFormat sdfTime = new SimpleDateFormat("HHmm");
        sdfTime.setTimeZone(tzUsersReport);
        StringBuffer sbufSenderAddr = new StringBuffer();
        StringBuffer sbufSenderQual = new StringBuffer();
        StringBuffer sbufReceiverAddr = new StringBuffer();
        StringBuffer sbufReceiverQual = new StringBuffer();
        // splitAddress fills the address and qualifier buffers separately so that each can be
        // placed in its own fixed-width field.
        AddressUtilities.splitAddress(senderAddress, sbufSenderAddr, sbufSenderQual);
        AddressUtilities.splitAddress(receiverAddress, sbufReceiverAddr, sbufReceiverQual);
        
        StringBuffer sb = new StringBuffer();
        // Fixed layout: GES, GEIS and 2.000 make 12 characters; the qualifier and address fields
        // add 2 + 15 + 2 + 15; then come 6 date, 4 time, 9 control number, 3 zone and 12 filler
        // characters, 80 characters in total. Each field is padded or truncated by makeLength.
        sb.append("GES");
        sb.append("GEIS");
        sb.append("2.000");
        sb.append(makeLength(sbufSenderQual.toString(), 2)); // Sender address qualifier
        sb.append(makeLength(sbufSenderAddr.toString(), 15)); // Sender address
        sb.append(makeLength(sbufReceiverQual.toString(), 2)); // Receiver address qualifier
        sb.append(makeLength(sbufReceiverAddr.toString(), 15)); // Receiver address
        sb.append(makeLength(sdfDate.format(dtNow), 6)); // Date yymmdd
        sb.append(makeLength(sdfTime.format(dtNow), 4)); // Time hhmm
        sb.append(makeLength(controlNumber, 9));  // Control number
        // The short zone name is cut or padded to 3 characters, for example GMT.
        sb.append(makeLength(sdfDate.getTimeZone().getDisplayName(false, TimeZone.SHORT), 3)); // Time zone to 3 bytes
        sb.append(makeLength("", 12)); // Generic data
        // Pads the record to the requested length, so a 132-character PRT record gets 52 trailing
        // spaces.
        if (sb.length() < length)
            sb.append(makeLength("", length - sb.length()));
        sb.append("\n");
        // The byte count is the character count of the buffer, so it equals the number of encoded
        // bytes only for single-byte characters.
        os.write(sb.toString().getBytes(), 0, sb.length());
    }
    
    /**
     * Writes a PassThru trailer to ICSServiceStreaming
     * @param os ICSServiceStreaming implementation
     * @param segmentCount int number of segments
     * @param controlNumber String control number of GES envelope.
     * @param length int fixed record length.
     * @throws Exception if an unrecoverable error occurs.
     */
    protected void writePassThruTrailer(ICSServiceStreaming os, int segmentCount, String controlNumber, int length) throws Exception {
        // The trailer is GEE, a zero-padded 6-digit segment count and the 9-character control
        // number, 18 characters in all, padded to the record length. A count of 5 with control
        // number S03071405 gives "GEE000005S03071405".
        DecimalFormat df = new DecimalFormat("000000");
        StringBuffer sb = new StringBuffer();
        sb.append("GEE");
        sb.append(makeLength(df.format(segmentCount), 6));
        sb.append(makeLength(controlNumber, 9));
        if (sb.length() < length)
            sb.append(makeLength("", length - sb.length()));
        sb.append("\n");
        os.write(sb.toString().getBytes(), 0, sb.length());
    }
    
    /**
     * Generates a control number for when delivering a report to the users mailbox.
     * @param reportType String report type.
     * @param tzUsersReport TimeZone object to use when generating the control number.
     * @return String control number.
     */
    protected String generateControlNumber(String reportType, TimeZone tzUsersReport) {
        // The control number is one type letter followed by MMddHHmm in the user's zone, 9
        // characters, which fills the header's control number field exactly. An SSTA report made
        // on 7 March at 14:05 gets S03071405.
        StringBuffer sb = new StringBuffer();
        Date dtNow = new Date();
        SimpleDateFormat sdfDate = new SimpleDateFormat("MMddHHmm");
        sdfDate.setTimeZone(tzUsersReport);
        // Unlisted types, including the ERROR type used for error reports, get the '?' prefix.
        char reportTypeChar = '?';
        
        if (reportType != null) {
            if (reportType.equals("SSTA"))
                reportTypeChar = 'S';
            else if (reportType.equals("RSTA"))
                reportTypeChar = 'R';
            else if (reportType.equals("URET"))
                reportTypeChar = 'U';
            else if (reportType.equals("SERR"))
                reportTypeChar = 'E';
            else if (reportType.equals("SSUM"))
                reportTypeChar = 'A';
            else if (reportType.equals("RSUM"))
                reportTypeChar = 'D';
            else if (reportType.equals("TPTD"))
                reportTypeChar = 'N';
            else if (reportType.equals("TPRR"))
                reportTypeChar = 'P';
        }
        sb.append(reportTypeChar);
        sb.append(sdfDate.format(dtNow));
        return sb.toString();
    }
    
    /**
     * Ensures that specified String s is defined at pre-defined length with spaces fill.
     * @param s String to edit and ensure length
     * @param length int length of the String to return
     * @return String of pre-defined length
     */
    protected String makeLength(String s, int length) {
        // Starts with length spaces and then overwrites the leading positions with s, so the
        // result is always exactly length characters long. For example "AB" with 4 gives "AB  ",
        // "ABCDEF" with 4 gives "ABCD", and null gives four spaces.
        StringBuffer sb = new StringBuffer(length);
        for (int i = 0; i < length; i++)
            sb.append(' ');
        if (s != null) {
            for (int i = 0; i < s.length() && i < length; i++)
                sb.setCharAt(i, s.charAt(i));
        }
        return sb.toString();
    }
    
    /**
     * Creates a plain text (PRT) error report and delivers it to the report request originator (sender).
     * @param errMsg String human readable message that describes the errors.
     * @param ibMsg IBMessage object
     * @param userSession ICSUserSession to use
     * @param sodProps Properties to put in the SOD if it exists
     * @param tzUsersReport TimeZone to use when generating the GES envelope.
     */
    private void createErrorReportForSender(String errMsg, IBMessage ibMsg, ICSUserSession userSession, Properties sodProps, TimeZone tzUsersReport) {
        try {
            // The two-line message is rendered into memory. Closing the PrintStream flushes it
            // before the bytes are taken.
            ByteArrayOutputStream barros = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(barros);
            ps.println("The following error(s) occurred attempting to generate your report(s).");
            ps.println(errMsg);
            ps.close();
            ReportOptionData rptOptionData = new ReportOptionData();
            rptOptionData.setReportType("ERROR");
            rptOptionData.setReportFormat("PRT");
            // The in-memory stream reports type ERROR and format PRT, so deliverReportToSender
            // sends it with 132-character records and a '?' control number prefix.
            ICSInputStream errorStream = new ErrorICSInsputStream(new ByteArrayInputStream(barros.toByteArray()), barros.size(), "ERROR", "PRT");
            deliverReportToSender(errorStream, rptOptionData, ibMsg, userSession, sodProps, tzUsersReport);
        } catch (Exception ex) {
            // Failures to send the error report are only logged as warnings, so they never change
            // the return code of the request being processed.
            ICSLogger.warn(ibMsg.getSessionID(), ibMsg.getUserID(), "Error occurred generating error report for BAR request. Error: " + ex, ex);
        }
    }
    
    /**
     * ICSInputStream put together from just a Java InputStream, this is utilized when a Java InputStream is created
     * within core BatchAdminReportingEJB.java logic.
     */
    private class ErrorICSInsputStream implements ICSInputStream {
        /**
         * Wraps an in-memory InputStream as an ICSInputStream with a single metadata entry, so
         * error text can go through the same delivery path as real reports.
         */
        private InputStream is;
        private ICMetaData icMetaData;
        
        public ErrorICSInsputStream(InputStream is, long size, String type, String format) {
            this.is = is;
            // Size, type and format are the values deliverReportToSender reads to size its chunks,
            // name the control number and choose the record length.
            icMetaData = new ICMetaData();
            icMetaData.setSize(size);
            icMetaData.setAPRF(type);
            icMetaData.setSNRF(format);
        }
        
        public int available() throws IOException, RemoteException {
            if (is != null)
                return is.available();
            return 0;
        }
        
        public void close() throws IOException, RemoteException {
            if (is != null)
                is.close();
        }
        
        /**
         * There is no transaction behind this stream, so commit and rollback do nothing.
         */
        public void commit() throws NoTransactionException, NotTransactionOwnerException, TransactionException, RemoteException {
        }
        
        public long getLogNum() throws RemoteException {
            return 0l;
        }
        
        public ICMetaData[] getMetaData() throws RemoteException {
            if (icMetaData != null)
                return new ICMetaData[] {icMetaData};
            return null;
        }
        
        /**
         * Returns at most maxBytes bytes, trims short reads to the exact byte count, and returns
         * null at the end of the stream, which is the signal the delivery loop stops on.
         */
        public byte[] read(int maxBytes) throws IOException, RemoteException {
            if (is != null) {
                byte[] buff = new byte[maxBytes];
                int bytesRead = is.read(buff);
                if (bytesRead == -1)
                    return null;
                if (bytesRead < maxBytes) {
                    byte[] tmp = new byte[bytesRead];
                    System.arraycopy(buff, 0, tmp, 0, bytesRead);
                    return tmp;
                } 
                return buff;
            }
            return null;
        }
        
        public void rollback() throws NoTransactionException, NotTransactionOwnerException, TransactionException, RemoteException {
        }
        
        public long skip(long n) throws IOException, RemoteException {
            if (is != null)
                return is.skip(n);
            return 0l;
        }
        
        /*
         * Methods required by EJBObject interface below.
         */
        
        public EJBHome getEJBHome() throws RemoteException {
            // The EJBObject methods return null or false, and remove does nothing, so the remove
            // call made after delivery is harmless for this stream.
            return null;
        }

        public Object getPrimaryKey() throws RemoteException {
            return null;
        }

        public void remove() throws RemoteException, RemoveException {
        }

        public Handle getHandle() throws RemoteException {
            return null;
        }

        public boolean isIdentical(EJBObject arg0) throws RemoteException {
            return false;
        }
    }
    
    /**
     * An InputStream that will convert an incoming ICSInputStream into an InputStream.
     * The ICSInputStreamConverter object will make available every byte delivered by the
     * ICSInputStream. closing this stream after reading all of its data will close the underlying
     * ICSInputStream.
     */
    private class ICSInputStreamConverter extends InputStream {
        /**
         * Adapts an ICSInputStream to java.io.InputStream so it can be read through
         * InputStreamReader and BufferedReader. RemoteException from the remote side is rethrown
         * as IOException.
         */
        private ICSInputStream icsStream;
        
        public ICSInputStreamConverter(ICSInputStream icsStream) throws NullPointerException {
            super();
            if (icsStream == null)
                throw new NullPointerException("Supplied input stream must not be null");
            this.icsStream = icsStream;
        }
        
        public int available() throws IOException {
            int available = 0;
            try {
                available = icsStream.available();
            } catch (RemoteException ex) {
                throw new IOException("Internal server error has occurred. " + ex);
            }
            return available;
        }

        public void close() throws IOException {
            try {
                icsStream.close();
            } catch (RemoteException ex) {
                throw new IOException("Internal server error has occurred. " + ex);
            }
        }
        
        /**
         * Marking is not supported, so mark and reset do nothing and markSupported returns false.
         */
        public void mark(int readlimit) {
        }

        public boolean markSupported() {
            return false;
        }

        /**
         * The single-byte read reports end of stream (-1) whenever the remote side reports nothing
         * available, and otherwise fetches exactly one byte and returns it as 0 to 255.
         */
        public int read() throws IOException { 
            int byteVal = -1;
            try {
                if (icsStream.available() > 0) {
                    byte[] barr = icsStream.read(1);
                    byteVal = barr[0] & 0xFF;
                }
            } catch (RemoteException ex) {
                throw new IOException("Internal server error has occurred. " + ex);
            }
            return byteVal;
        }

        public int read(byte[] b) throws IOException, NullPointerException {
            if (b == null)
                throw new NullPointerException("Buffer to read data into must not be null");
            return read(b, 0, b.length);
        }

        /**
         * Asks the remote stream for up to length bytes and copies them in at offset. A null
         * remote result is returned as -1 (end of stream), and a zero-length buffer returns 0
         * without a remote call.
         */
        public int read(byte[] b, int offset, int length) throws IOException, NullPointerException {
            int bytesRead = -1;
            if (b == null)
                throw new NullPointerException("Buffer to read data into must not be null");
            try {
                if (b.length > 0) {
                    byte[] buff = icsStream.read(length);
                    if (buff != null) {
                        for (int i = 0; i < buff.length; i++)
                            b[offset + i] = buff[i];
                        bytesRead = buff.length;
                    }
                } else
                    bytesRead = 0;
            } catch (RemoteException ex) {
                throw new IOException("Internal server error has occurred. " + ex);
            }
            return bytesRead;
        }
        
        public void reset() throws IOException {
        }

        public long skip(long n) throws IOException {
            long bytesSkipped = 0;
            try {
                // Skipping is passed straight to the remote stream, which decides how many bytes
                // were actually skipped.
                bytesSkipped = icsStream.skip(n);
            } catch (RemoteException ex) {
                throw new IOException("Internal server error has occurred. " + ex);
            }
            return bytesSkipped;
        }
    }
}
