package com.selravia.ics.j2ee.jms.dcts;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.InterchangeReferenceTableHelper;
import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.j2ee.xml.Authentication;
import com.selravia.ics.j2ee.xml.Ftpprotocol;
import com.selravia.ics.j2ee.xml.Ics;
import com.selravia.ics.j2ee.xml.Icsacceptance;
import com.selravia.ics.j2ee.xml.Icsauthentication;
import com.selravia.ics.j2ee.xml.ObjectFactory;
import com.selravia.ics.j2ee.xml.Tracking;
import com.selravia.ics.tip.TIPErrorConstants;
import com.selravia.ics.util.Base64;
import edi2k.database.blob.BlobErrorCodesService;
import edi2k.database.dbservice.DBService;
import edi2k.database.icerrorstbl.ICErrors;
import edi2k.router.InpIntStatus;
import edi2k.router.InpIntStatusValue;
import edi2k.router.OtxIntStatus;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

/**
 * Builds the JAXB parts of a published event (exception, FTP protocol, tracking, authentication
 * and acceptance) from a TGEventFeedEvent.
 */
public class TGEventPublishDelegate implements ServiceActivationInterface {
	private String sICSversion = null;
	private String sRejectErrorMapTo = "NONE";
	private Properties dbCreds = null;
	private DBService dbService = null;
	/**
	 * 1800000 ms is 30 minutes.
	 */
	private static long errorsLoadInterval = 1800000L;
	private static long errorsLastLoaded;
	/**
	 * Keys are the error code as a decimal string, for example "1234". The map is static, so every
	 * instance shares it.
	 */
	protected static Map errCodesTblMap = Collections.synchronizedMap(new HashMap<>());
	private static String serverID;
	private static final String hostAddress;

	/**
	 * Returns "" when eeCode is null. UNKNOWN goes through the cache and database. Any other value
	 * indexes ERR_MSGS by eeCode.asInt().
	 */
	public String returnErrMsg(int esCode, InpIntStatusValue eeCode){
		BlobErrorCodesService errorBlob;
		String errText = "";		
		if (eeCode != null) {
			if (eeCode.equals(InpIntStatusValue.UNKNOWN)){
				errText = (String)errCodesTblMap.get("" + esCode);
				// A cache miss reaches the database at most once per errorsLoadInterval, counted
				// across every instance because the timestamp is static. Misses inside that window
				// go straight to ERR_MSGS.
				if(errText == null && (System.currentTimeMillis() - errorsLastLoaded) >= errorsLoadInterval){										
					try{					
						getDBservice(dbCreds);
						errorBlob = new BlobErrorCodesService(dbService);
						errText = getErrMsgFromTbl(errorBlob, esCode);
						synchronized (errCodesTblMap) {
							errCodesTblMap.put(""+esCode, errText);							
						}
					} catch (Exception e){
						errText = "No corresponding error message found";						
					}
					// The timestamp moves forward even when the lookup threw, so a failed load
					// also waits a full interval before the database is tried again.
					synchronized (errCodesTblMap) {
						errorsLastLoaded = System.currentTimeMillis();						
					}
					// After a reload attempt the text always comes from the map first, then
					// ERR_MSGS, then the fixed fallback text.
					errText = (String)errCodesTblMap.get("" + esCode);
					if(errText == null){
						errText = ICErrorMessages.ERR_MSGS[eeCode.asInt()];
					}
					if (errText == null)
						errText = "No corresponding error message found";
				} else if (errText == null){
					if (errText == null) {						
						errText = ICErrorMessages.ERR_MSGS[eeCode.asInt()];
					}						
				}
				if (errText == null)
					errText = "No corresponding error message found";						
			}else{
				errText = ICErrorMessages.ERR_MSGS[eeCode.asInt()];
			}			
		}		
		return errText;
	}

	private com.selravia.ics.j2ee.xml.Exception setErrorInfo(com.selravia.ics.j2ee.xml.Exception excp, String sStat, ICErrors icErrTbl) {
 		String sErrCode = null;
 		String sErrText = null;
 		
 		int esCode;
 		if (icErrTbl != null) {
 			esCode = icErrTbl.getErrorCode();
 		} else {
 			// A code from icErrTbl takes precedence over the status string. Without icErrTbl,
 			// sStat must parse as an int or this throws NumberFormatException.
 			esCode = Integer.parseInt(sStat);
 		}
 		                
        InpIntStatusValue eeCode = null;
        // Codes are translated only for "INP". Otherwise eeCode stays null, no message is set, and
        // the raw code is reported.
        if (sRejectErrorMapTo.equals("INP")) {
            eeCode = new InpIntStatus(new OtxIntStatus(esCode).getIntStatusValue()).getInpIntStatusValue();
 			sErrText = returnErrMsg(esCode,eeCode);
        }
        
        // A known mapped code replaces the raw one. UNKNOWN keeps the raw esCode so the original
        // number is not lost.
        if (eeCode!= null && !eeCode.equals(InpIntStatusValue.UNKNOWN)) {           
           sErrCode = String.valueOf(eeCode.asInt());          
        }else{
               sErrCode = String.valueOf(esCode);
        }
        if (sErrCode != null) {
 			excp.setErrorcode(sErrCode);
 		}
 		if (sErrText != null) {
 			excp.setErrormessage(sErrText);
 		}
 		ICSLogger.debug("setErrorInfo(): sStat="+sStat+", sErrCode="+sErrCode+", sErrText="+sErrText);
 		return excp;
	}
			
	private com.selravia.ics.j2ee.xml.Exception createException(ObjectFactory objFactory, TGEventFeedEvent event, 
			String type, ICTable icTbl, XLogTable xlogTbl, ICErrors icErrTbl) throws JAXBException {
			
		com.selravia.ics.j2ee.xml.Exception excp = null;
		// FTP events are tested before the event type, so an FTP event never reaches the reject
		// branches. FTP types other than the three failures return null.
		if (event.bevo instanceof FtpEvent) {
			FtpEvent ftpevo = (FtpEvent)event.bevo;
			
			if (type.equals("iftpfailed")) {
				FtpFailedEvent ftpfail = (FtpFailedEvent)ftpevo;
				excp = objFactory.createException();
				excp.setErrorcode(ftpfail.errorCode);
				excp.setErrormessage(ftpfail.errorText);		
			} else if (type.equals("iftpputfailed")) {
				FtpPutFailedEvent ftpputfail = (FtpPutFailedEvent)ftpevo;
				excp = objFactory.createException();
				excp.setErrorcode(ftpputfail.errorCode);
				excp.setErrormessage(ftpputfail.errorText);		
			} else if (type.equals("iftpgetfailed")) {
				FtpGetFailedEvent ftpgetfail = (FtpGetFailedEvent)ftpevo;
				excp = objFactory.createException();
				excp.setErrorcode(ftpgetfail.errorCode);
				excp.setErrormessage(ftpgetfail.errorText);		
			} else {
				return excp;
			}
			excp.setCiid(ftpevo.sSessionID);
		} else if (type.equals("icsrejected")) {
			excp = objFactory.createException();
			if (icErrTbl == null) {
				ICSLogger.debug("createException(): icErrTbl == null");
			}
 			// Error code sources in order: the mapped status, the raw status, icTbl, then the
 			// default 100.
 			if (!sRejectErrorMapTo.equals("NONE") && event.bevo != null && event.bevo.sStatus != null) {
 				excp = setErrorInfo(excp, event.bevo.sStatus, icErrTbl);
 				ICSLogger.debug("createException(): called setErrorInfo()");
 			} else if (event.bevo != null && event.bevo.sStatus != null) {
				excp.setErrorcode(event.bevo.sStatus);
				excp.setErrormessage(TIPErrorConstants.getErrorMessage(event.bevo.sStatus.trim()));
				ICSLogger.debug("createException(): Used bevo.sStatus");
			} else if (icTbl != null) {
				excp.setErrorcode(""+icTbl.nErrorCode);
				excp.setErrormessage(TIPErrorConstants.getErrorMessage(icTbl.nErrorCode));	
				ICSLogger.debug("createException(): Used icTbl.nErrorCode");
			} else {
				excp.setErrorcode("100");
				excp.setErrormessage(TIPErrorConstants.getErrorMessage(100));	
				ICSLogger.debug("createException(): Used default 100");
			}			
		} else if (type.equals("ics3rdpartyreject")) {
			if (icErrTbl == null) {
				ICSLogger.debug("createException(): icErrTbl == null");
			}			
			// The cast runs before any null check, so bevo must be a
			// ThirdPartyRejectEventValueObject here.
			ThirdPartyRejectEventValueObject tprevo = (ThirdPartyRejectEventValueObject)event.bevo;
			excp = objFactory.createException();
 			if (!sRejectErrorMapTo.equals("NONE") && event.bevo != null && event.bevo.sStatus != null) {
 				excp = setErrorInfo(excp, event.bevo.sStatus, icErrTbl);
 				ICSLogger.debug("createException(): called setErrorInfo()");
 			} else if (icTbl != null) {
				excp.setErrorcode(""+icTbl.nErrorCode);
				excp.setErrormessage(TIPErrorConstants.getErrorMessage(icTbl.nErrorCode));	
				ICSLogger.debug("createException(): Used icTbl.nErrorCode");
			} else {
				excp.setErrorcode(tprevo.sStatus);
				excp.setErrormessage(TIPErrorConstants.getErrorMessage(tprevo.sStatus));		
				ICSLogger.debug("createException(): Used bevo.sStatus");
			}			
		} else if (event.bevo instanceof MbagEventValue) {
			MbagEventValue mbevo = (MbagEventValue)event.bevo;
			excp = objFactory.createException();
			excp.setCiid(mbevo.sComponentInstanceID);
			if (mbevo instanceof MbagIMPevent) {
				MbagIMPevent impevo = (MbagIMPevent)mbevo;
				if(impevo.sErrorText != null)
					excp.setErrormessage(impevo.sErrorText);
				else if(impevo.sMbagFileReceiveFailureMessage != null)
					excp.setErrormessage(impevo.sMbagFileReceiveFailureMessage);
				if(impevo.sErrorCode != null){
					excp.setErrorcode(impevo.sErrorCode);
				}
			} else {
				MbagOMPevent ompevo = (MbagOMPevent)mbevo;
				if(ompevo.sErrorText != null)
					excp.setErrormessage(ompevo.sErrorText);
				if(ompevo.sErrorCode != null){
					excp.setErrorcode(ompevo.sErrorCode);
				}
			}
		} else if (event.bevo instanceof DocumentLevelEventValueObject) {
			DocumentLevelEventValueObject dlevo = (DocumentLevelEventValueObject)event.bevo;
			excp = objFactory.createException();
			if (isNotNullAndTrimmedValueNotEmpty(dlevo.sErrorCode)) {  
				excp.setErrorcode(dlevo.sErrorCode);
			}
			if (isNotNullAndTrimmedValueNotEmpty(dlevo.sErrorText)) {
				excp.setErrormessage(dlevo.sErrorText);
			}
		}
		// A ciid left unset falls back to the component instance ID, then the session ID. This
		// requires event.bevo to be non-null.
		if (excp != null && excp.getCiid() == null) {
			if (isNotNullAndTrimmedValueNotEmpty(event.bevo.sComponentInstanceID)) {
				excp.setCiid(event.bevo.sComponentInstanceID);
			} else {
				excp.setCiid(event.bevo.sSessionID);
			}
		}
		return excp;
	}
	
	private void setPreviousICS(ObjectFactory objFactory, Ics ics, long internalServiceReference) throws SQLException{
		
		//Get the serviceRefFields values for this ICS.
		
		InterchangeReferenceTableHelper helper = new InterchangeReferenceTableHelper ();
		Map<String, String> serviceRefInFields = helper.getServiceRefInFields(internalServiceReference);
					
		// An empty map adds nothing. Each present value is trimmed and appended in a fixed order:
		// APRF, receiver, sender, ServiceRef, SNRF. Keys are case-sensitive.
		if (!serviceRefInFields.isEmpty()) {			
			String serviceRefInAPRF = serviceRefInFields.get ("APRF");
			if (serviceRefInAPRF != null) {
				JAXBElement<String> serviceRefInAPRFElem = objFactory.createIcsPreviousaprf (serviceRefInAPRF.trim());
				ics.getContent().add (serviceRefInAPRFElem);						
			}					

			String serviceRefInReceiverAddress = serviceRefInFields.get ("receiver");
			if (serviceRefInReceiverAddress != null) {
				JAXBElement<String> serviceRefInReceiverAddressElem = objFactory.createIcsPreviousreceiveraddress (serviceRefInReceiverAddress.trim());
				ics.getContent().add (serviceRefInReceiverAddressElem);						
			}

			String serviceRefInSenderAddress = serviceRefInFields.get("sender");
			if (serviceRefInSenderAddress != null) {
				JAXBElement<String> serviceRefInSenderAddressElem = objFactory.createIcsPrevioussenderaddress (serviceRefInSenderAddress.trim());
				ics.getContent().add (serviceRefInSenderAddressElem);						
			}
			
			String serviceRefInServiceRef = serviceRefInFields.get("ServiceRef");
			if(serviceRefInServiceRef != null){
				JAXBElement<String> serviceRefInServiceRefElem = objFactory.createIcsPreviousservicereference(serviceRefInServiceRef.trim());
				ics.getContent().add(serviceRefInServiceRefElem);
			}

			String serviceRefInSNRF = serviceRefInFields.get("SNRF");
			if (serviceRefInSNRF != null) {
				JAXBElement<String> serviceRefInSNRFElem = objFactory.createIcsPrevioussnrf(serviceRefInSNRF.trim());
				ics.getContent().add(serviceRefInSNRFElem);
			}
		}
	}
	
	private Ftpprotocol createFtpprotocol(ObjectFactory objFactory, TGEventFeedEvent event, String type) throws JAXBException {
		Ftpprotocol protocol = null;
		
		protocol = objFactory.createFtpprotocol();
		if (event.bevo instanceof FtpEvent) {
			BasicEventValueObject bevo = event.bevo;
			FtpEvent ftpevo = (FtpEvent)event.bevo;
			protocol.setCiid(ftpevo.sSessionID);
			protocol.setHost(ftpevo.serverHost);
			protocol.setUsername(bevo.sSenderID);
			
			String sDir=null;
			String sPassive=null;
			String sType=null;
			String sMode=null;
			String sSrcPort=null;
			String sSrcHost=null;
			String sPort=null;
			String sDataSrcHost=null;
			String sDataPort=null;
			String sDataHost=null;
			String sSiteCmd=null;
			String sCmd=null;
			
			// For failed only
			String sFailedNodeId=null;
			String sFailedUserId=null;
			
			String sFname=null;
			String sRestart=null;
			String sEmul=null;
			String sDataSrcPort=null;
			
			if (type.equals("iftpput")) {
				FtpPutEvent ftpput = (FtpPutEvent)ftpevo;
				sPort = ftpput.serverPort;
				sSrcHost = ftpput.clientHost;
				sSrcPort = ftpput.clientPort;
				sMode = ftpput.dataMode;
				sType = ftpput.dataType;
				sPassive = ftpput.dataPassive;
				sDir = ftpput.workingDirectory;
				sCmd = ftpput.ftpCommand;
				sDataHost = ftpput.serverDataHost;
				sDataPort = ftpput.serverDataPort;
				sDataSrcHost = ftpput.clientDataHost;
				sDataSrcPort = ftpput.clientDataPort;
				sEmul = ftpput.emulationMode;
				sRestart = String.valueOf(ftpput.restartMarker);
				sSiteCmd = ftpput.siteCommands;
				sFname = ftpput.sSenderFileName;
			} else if (type.equals("iftpget")) {
				FtpGetEvent ftpget = (FtpGetEvent)ftpevo;
				sPort = ftpget.serverPort;
				sSrcHost = ftpget.clientHost;
				sSrcPort = ftpget.clientPort;
				sMode = ftpget.dataMode;
				sType = ftpget.dataType;
				sPassive = ftpget.dataPassive;
				sDir = ftpget.workingDirectory;
				sCmd = ftpget.ftpCommand;
				sDataHost = ftpget.serverDataHost;
				sDataPort = ftpget.serverDataPort;
				sDataSrcHost = ftpget.clientDataHost;
				sDataSrcPort = ftpget.clientDataPort;
				sEmul = ftpget.emulationMode;
				sRestart = String.valueOf(ftpget.restartMarker);
				sSiteCmd = ftpget.siteCommands;	
				sFname = ftpget.fileToGet;
			} else if (type.equals("iftpfailed")) {
				FtpFailedEvent ftpfail = (FtpFailedEvent)ftpevo;
				sPort = ftpfail.serverPort;
				sSrcHost = ftpfail.clientHost;
				sSrcPort = ftpfail.clientPort;
				sMode = ftpfail.dataMode;
				sType = ftpfail.dataType;
				sPassive = ftpfail.dataPassive;
				sDir = ftpfail.workingDirectory;
				sCmd = ftpfail.ftpCommand;
				sDataHost = ftpfail.serverDataHost;
				sDataPort = ftpfail.serverDataPort;
				sDataSrcHost = ftpfail.clientDataHost;
				sDataSrcPort = ftpfail.clientDataPort;
				sEmul = ftpfail.emulationMode;
				sRestart = String.valueOf(ftpfail.restartMarker);
				sSiteCmd = ftpfail.siteCommands;
				sFname = ftpfail.fileName;
				if(ftpfail.userId != null){
					// The user ID is sent as Base64 of its bytes in the platform default charset.
					sFailedUserId = Base64.byteArrayToBase64(ftpfail.userId.getBytes());
				}
				try{
					ICSServiceProperties serviceProps = new ICSServiceProperties();
					// Integer division keeps only the part above the low six digits, for example
					// Node 42000123 gives "42". On failure failednodeid is simply left unset.
					sFailedNodeId = String.valueOf(serviceProps.getIntegerProperty("Node")/1000000);
				} catch (Exception e){
					ICSLogger.debug("FAILED to retrieve nodeId from ICSService prpoerties");
				}
			} else {
				// Any other FTP type yields null, while a non-FTP event gets an empty protocol
				// object back.
				return null;
			}
			protocol.setPort(sPort);
			protocol.setSourcehost(sSrcHost);
			protocol.setSourceport(sSrcPort);
			protocol.setMode(sMode);
			protocol.setType(sType);
			protocol.setPassive(sPassive);
			protocol.setDirectory(sDir);
			protocol.setCommand(sCmd);
			protocol.setDatahost(sDataHost);
			protocol.setDataport(sDataPort);
			protocol.setDatasourcehost(sDataSrcHost);
			protocol.setDatasourceport(sDataSrcPort);
			protocol.setEmulation(sEmul);
			// -1 marks "no restart". A marker that does not parse, or that equals -1, leaves
			// restart unset.
			long lRestart = -1;
			try {
				lRestart = Long.parseLong(sRestart);
			} catch (NumberFormatException ne) {
				ICSLogger.debug("Invalid protocol.restart: " + sRestart);
			}
			if (lRestart != -1) {
				protocol.setRestart(lRestart);
			}
			protocol.setSite(sSiteCmd);
			protocol.setFilename(sFname);
			if(type.equals("iftpfailed")){
				if(sFailedUserId != null){
					protocol.setFaileduserid(sFailedUserId);
				}
				if(sFailedNodeId != null){
					protocol.setFailednodeid(sFailedNodeId);
				}
			}
		}
		return protocol;
	}
	
	private Tracking createTracking(ObjectFactory objFactory, TGEventFeedEvent event, XLogTable xlogTbl) throws JAXBException, Exception {
		ICSServiceProperties serviceProps = new ICSServiceProperties();
		Tracking tracking = objFactory.createTracking();
		
		// Content elements are serialized in the order they are added here.
		JAXBElement<String> ciid = objFactory.createTrackingCiid(event.bevo.sComponentInstanceID);
		tracking.getContent().add(ciid);
		
		JAXBElement<String> fs = objFactory.createTrackingForwardingservice("ICS");
		tracking.getContent().add(fs);
		
		// The access method from the xlog row wins over the one carried by an authentication
		// event. With neither, no access method element is written.
		if (xlogTbl != null) {
			JAXBElement<String> accessMethod = objFactory.createTrackingAccessmethod(""+xlogTbl.cAccessMethod);
			tracking.getContent().add(accessMethod);
		} else if (event.bevo instanceof AuthenticationEventValueObject) {
			JAXBElement<String> accessMethod = objFactory.createTrackingAccessmethod(((AuthenticationEventValueObject)event.bevo).sAccessMethod);
			tracking.getContent().add(accessMethod);
		}
		
		JAXBElement<String> processid = objFactory.createTrackingProcessid("ICS Event Managed Server "+serverID);
		tracking.getContent().add(processid);
		
		JAXBElement<String> host = objFactory.createTrackingHost(hostAddress);
		tracking.getContent().add(host);
		
		JAXBElement<String> appvendor = objFactory.createTrackingApplicationvendor("ICS");
		tracking.getContent().add(appvendor);
		
		JAXBElement<String> appname = objFactory.createTrackingApplicationname("ICS");
		tracking.getContent().add(appname);
		
		// Same node derivation as for failed FTP events: 42000123 gives "42". Here a missing
		// property propagates as an exception.
		JAXBElement<String> node = objFactory.createTrackingNode(""+serviceProps.getIntegerProperty("Node")/1000000);
		tracking.getContent().add(node);

		JAXBElement<String> jvmid = objFactory.createTrackingJvmid(serverID);
		tracking.getContent().add(jvmid);
		
		JAXBElement<String> appversion = objFactory.createTrackingApplicationversion(sICSversion);
		tracking.getContent().add(appversion);

			
		return tracking;
	}
		
	private Authentication createAuthentication(ObjectFactory objFactory, TGEventFeedEvent event)
				throws JAXBException, DatatypeConfigurationException {
		Authentication auth = null;
		auth = objFactory.createAuthentication();
		
		Calendar cal = event.bevo.getTimestamp();				
			// The instant and the time zone are copied into a GregorianCalendar, which
			// newXMLGregorianCalendar requires. A null timestamp throws here.
			GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
			gcal.setTime(cal.getTime());
			DatatypeFactory dataTypeFactory = DatatypeFactory.newInstance();
			auth.setTimestamp(dataTypeFactory.newXMLGregorianCalendar(gcal));
		auth.setUserid(event.bevo.sSenderID);
		if (event.bevo.sStatus != null) {
			// Status "0" means success and any other value means failure. A null status leaves
			// authstatus unset.
			if (event.bevo.sStatus.equals("0")) {
				auth.setAuthstatus("SUCCESS");
			} else {
				auth.setAuthstatus("FAILED");
			}
		}
		return auth;
	}
	
	private Icsauthentication createIcsauthentication(ObjectFactory objFactory, TGEventFeedEvent event) throws JAXBException {
		Icsauthentication auth = null;
		auth = objFactory.createIcsauthentication();
		auth.setSessionid(event.bevo.sSessionID);
		return auth;
	}
	
	private Icsacceptance createIcsacceptance(ObjectFactory objFactory, TGEventFeedEvent event) throws JAXBException {
		Icsacceptance acceptance = null;
		acceptance = objFactory.createIcsacceptance();
		// bevo must be an AcceptanceEventValueObject. A value that fails the check is replaced by
		// "UNKNOWN", so both fields are always set.
		if (isNotNullAndNotEmpty(((AcceptanceEventValueObject)event.bevo).sSendFileKey)) {
			acceptance.setSendfilekey(((AcceptanceEventValueObject)event.bevo).sSendFileKey);
		} else {
			acceptance.setSendfilekey("UNKNOWN");
		}
		if (isNotNullAndNotEmpty(((AcceptanceEventValueObject)event.bevo).sSessionID)) {
			acceptance.setSessionid(((AcceptanceEventValueObject)event.bevo).sSessionID);
		} else {
			acceptance.setSessionid("UNKNOWN");
		}
		return acceptance;
	}
	
}
