package com.selravia.ics.j2ee.jms.dcts;

import com.selravia.common.util.TGUIDGenerator;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.j2ee.xml.Command;
import com.selravia.ics.j2ee.xml.Connection;
import com.selravia.ics.j2ee.xml.Dlrdetails;
import com.selravia.ics.j2ee.xml.Documents;
import com.selravia.ics.j2ee.xml.Excessstorage;
import com.selravia.ics.j2ee.xml.Header;
import com.selravia.ics.j2ee.xml.Mailbag;
import com.selravia.ics.j2ee.xml.ObjectFactory;
import com.selravia.ics.j2ee.xml.Routingdata;
import edi2k.database.blob.BlobErrorCodesService;
import java.io.DataInputStream;
import java.io.EOFException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import javax.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

/**
 * Builds the JAXB header and body nodes that describe one event-feed event, choosing fields by the
 * runtime type of its value object and by the event type name.
 */
public class TGEventPublishDelegate implements ServiceActivationInterface {
	private String sICSversion = null;
	private Map topicProps = null;
	private static final TimeZone tzGMT;

	/**
	 * Build the event version string from the version fields of the event
	 * 
	 * @param bevo
	 * @return
	 */
	private String buildEventVersion(BasicEventValueObject bevo) {
		/*
		 * format is [Major].[Minor].[Build].[Revision] Assumption is none of the
		 * fields are null
		 */
		StringBuffer sbVersion = new StringBuffer(bevo.sVersionMajor);
		sbVersion.append(".");
		sbVersion.append(bevo.sVersionMinor);
		sbVersion.append(".");
		sbVersion.append(bevo.sVersionBuild);
		sbVersion.append(".");
		sbVersion.append(bevo.sVersionRevision);
		return (sbVersion.toString().trim());
	}
	
	/**
	 * Build the service node
	 * 
	 */
	private Header.Service createService(ObjectFactory objFactory, TGEventFeedEvent event)
			throws JAXBException {

		Header.Service service = objFactory.createHeaderService();

		if (event.bevo instanceof FtpEvent) {
			FtpEvent ftpevo = (FtpEvent) event.bevo;
			service.setSiid(ftpevo.serverId);
			service.setHost(ftpevo.serverHost);
			service.setName("iftpconnectionservice");
			// Versions for iftp service
			if (event.bevo.sVersionMajor != null) {
				// Version fallback order: the event's own version fields, then sICSversion, then a
				// fixed default per service.
				service.setVersion(buildEventVersion(event.bevo));
			} else if (sICSversion != null) {
				service.setVersion(sICSversion);
			} else {
				service.setVersion("1.0");
			}
			service.setVendor("GXS");
		} else if (event.bevo instanceof MbagEventValue) {
			MbagEventValue mbagevo = (MbagEventValue) event.bevo;
			service.setSiid(mbagevo.sServiceInstanceID);
			service.setHost(mbagevo.sServerHost);
			// Versions for Mailbag service
			service.setName("Mailbag");
			if (event.bevo.sVersionMajor != null) {
				service.setVersion(buildEventVersion(event.bevo));
			} else if (sICSversion != null) {
				service.setVersion(sICSversion);
			} else {
				service.setVersion("1.0");
			}
			service.setVendor("GXS");
		} else {
			// Unlike the ftp and mailbag branches, no host is set for ICS events.
			service.setSiid(event.bevo.sServiceInstanceID);
            service.setName("ICS");
            // Versions for ICS service
            if (event.bevo.sVersionMajor != null){
                service.setVersion(buildEventVersion(event.bevo));
            }else if(sICSversion != null){
                  service.setVersion(sICSversion);
            }else{
                  service.setVersion("6.3.2.5");
            }
            service.setVendor("GXS");
		}
		
		// Local NODE#
		try {
			ICSServiceProperties serviceProps = new ICSServiceProperties();
			// Integer division keeps only the leading part of the Node property; for example,
			// 47000123 / 1000000 sets node "47". If the property cannot be read, only a warning is
			// logged and the node is left unset.
			service.setNode(String.valueOf(serviceProps.getIntegerProperty("Node")/1000000));						
		} catch (Exception e) {
			ICSLogger.warn("FAILED to retrieve local NODE from ICSService.properties");
		}
		return service;
	}

	/**
	 * Build the header nodes
	 */
	private Header createHeader(String type, ObjectFactory objFactory,
			TGEventFeedEvent event,ICTable icTbl,XLogTable xlogTbl)
			throws JAXBException, DatatypeConfigurationException {

		FtpEvent ftpevo = null;
		MbagEventValue mbevo = null;
		BasicEventValueObject bevo = event.bevo;
		// check to see if the tables contain values
		if(icTbl == null && xlogTbl == null) {
			ICSLogger.warn("createHeader(): NO IC and XLOG records found");
		}
		// set to specific types for header processing
		if (bevo instanceof FtpEvent) {
			ftpevo = (FtpEvent) bevo;
		}
		if (bevo instanceof MbagEventValue) {
			mbevo = (MbagEventValue) bevo;
		}

		Header headerDoc = objFactory.createHeader();
		DatatypeFactory dataTypeFactory = DatatypeFactory.newInstance();

		headerDoc.setEventname(type);
		// The creation timestamp is built in the tzGMT zone, so it does not depend on the server's
		// default zone.
		headerDoc.setEventcreatetimestamp(dataTypeFactory
				.newXMLGregorianCalendar(new GregorianCalendar(tzGMT))
				.toString());
		// Grab the properties for this particular event type
		Properties topic_props = (Properties) topicProps.get(type);
		headerDoc.setEventversion(topic_props.getProperty("EventVersion"));
		// SEARCH order for eventid
		// 1) evo.sEventID if set
		// 2) create our own
		String sEvtID = bevo.sEventID;
		// An event id that is null or blank is replaced by a generated UID. The header therefore
		// always carries an event id, which the correlation id can fall back to.
		if ((sEvtID == null) || !isNotNullAndTrimmedValueNotEmpty(sEvtID)) {
			sEvtID = TGUIDGenerator.getUID();
		}
		headerDoc.setEventid(sEvtID);
		String sCorrelationID = "UNKNOWN";
		String sParentEventID = "UNKNOWN";
		// SEARCH order for parenteventid and correlationid
		// 1) from IC values if acceptance, mailboxed, rejected, reactivate, extracted or doc
		// 2) from the XLOG for those same types
		// 3) from the ftpevo or mbevo for other types
		// the correlationid falls back to sEvtID
		if (type.equals("icsacceptance") || type.equals("icsmailboxed")
				|| type.equals("icsrejected") || type.equals("icsreactivate")
				|| type.equals("icsextracted")
				|| event.bevo instanceof DocumentLevelEventValueObject) {
			// Handle regular events
			if (icTbl != null) {
				// Only icsextracted takes its parent from the receive side. Every other type in
				// this group uses the send parent, while the correlation id always comes from the
				// send side.
				if(type.equals("icsextracted")){
					// we use receive parenteventid
					if(icTbl.sReceiveParentEventID != null && isNotNullAndTrimmedValueNotEmpty(icTbl.sReceiveParentEventID)){
						sParentEventID = icTbl.sReceiveParentEventID;
					}
				}else
				if (icTbl.sSendParentEventID != null && isNotNullAndTrimmedValueNotEmpty(icTbl.sSendParentEventID)) {
					sParentEventID = icTbl.sSendParentEventID;
				}
				// icTbl.sSendCorrelationID -- CorrelationID
				if (icTbl.sSendCorrelationID != null && isNotNullAndTrimmedValueNotEmpty(icTbl.sSendCorrelationID)) {
					sCorrelationID = icTbl.sSendCorrelationID;
				}
			}
			// ParentEventID && CorrelationID
			if (sParentEventID.equals("UNKNOWN") && xlogTbl != null && xlogTbl.sParentEventID != null) {
				sParentEventID = xlogTbl.sParentEventID;
			}
			if (sCorrelationID.equals("UNKNOWN") && xlogTbl != null && xlogTbl.sCorrelationID != null) {
				sCorrelationID = xlogTbl.sCorrelationID;
			}
		} else {
			// Handle mbag and ftp events
			if (ftpevo != null) {
				// supplied correlationid
				if (ftpevo.sCorrelationID != null) {
					sCorrelationID = ftpevo.sCorrelationID;
				}
				if (ftpevo.sParentEventID != null) {
					sParentEventID = ftpevo.sParentEventID;
				}
			} else if (mbevo != null) {
				// supplied correlationid
				if (mbevo.sCorrelationID != null) {
					sCorrelationID = mbevo.sCorrelationID;
				}
				if (mbevo.sParentEventID != null) {
					sParentEventID = mbevo.sParentEventID;
				}
			}
		}
		// let's set the parenteventid, but make sure it is not the default
		// string
		if(sParentEventID != null && !sParentEventID.equals("UNKNOWN") && !containsWhitespace(sParentEventID)){
			headerDoc.setParenteventid(sParentEventID);
		}
		if(sCorrelationID != null && !sCorrelationID.equals("UNKNOWN") && !containsWhitespace(sCorrelationID)) {
			headerDoc.setCorrelationid(sCorrelationID);
		} else {
			headerDoc.setCorrelationid(sEvtID);
		}

		headerDoc.setService(createService(objFactory, event));
		return headerDoc;
	}

	/**
	 * Build the routingdata nodes
	 */
	private Routingdata createRoutingData(ObjectFactory objFactory,
			TGEventFeedEvent event, String type) throws JAXBException {
		Routingdata routing = null;
		RoutingDataEventValueObject evo = null;

		// handle only if class type is correct
		if (event.bevo instanceof RoutingDataEventValueObject) {
			evo = (RoutingDataEventValueObject) event.bevo;

			if (evo.sServiceEndPoint != null
					&& isNotNullAndTrimmedValueNotEmpty(evo.sServiceEndPoint)) {
				routing = objFactory.createRoutingdata();
				routing.setServiceendpoint(evo.sServiceEndPoint);
			}
			if (evo.sOriginationServiceReference != null
					&& isNotNullAndTrimmedValueNotEmpty(evo.sOriginationServiceReference)) {
				// The routingdata node is created lazily, so an event with no endpoint, reference
				// or params returns null and adds no node.
				if (routing == null) {
					routing = objFactory.createRoutingdata();
				}
				routing.setOriginalservicereference(evo.sOriginationServiceReference);
			}
			// each key/value param becomes a parameter node
			if (evo.params != null && evo.params.length > 0) {
				if (routing == null) {
					routing = objFactory.createRoutingdata();
				}
				for (int i = 0; i < evo.params.length; i++) {
					Routingdata.Parameter param = objFactory
							.createRoutingdataParameter();
					param.setKey(evo.params[i].key);
					param.setValue(evo.params[i].val);
					List<Routingdata.Parameter> paramList = routing
							.getParameter();
					paramList.add(param);
				}
			}
		}

		// handle the CIID
		if (routing != null && evo.sComponentInstanceID != null) {
			routing.setCiid(evo.sComponentInstanceID);
		}
		return routing;
	}

	/**
	 * Build the documents nodes
	 */
	private Documents createDLdocuments(ObjectFactory objFactory,
			TGEventFeedEvent event, String type) throws JAXBException {

		Documents docs = null;
		DocumentLevelEventValueObject evo = null;

		// handle only if class type is correct and the evo is declared
		if (event.bevo instanceof DocumentLevelEventValueObject) {
			evo = (DocumentLevelEventValueObject) event.bevo;
			// we can verify the type here
			if (evo.sEventType.equals("icsdoclevelbilling")) {
				docs = objFactory.createDocuments();
				docs.setDoccount(String.valueOf(evo.iDocCnt));
				// doccount is written even when it is zero or negative, but a list or DSM key is
				// only added for a positive count.
				if (evo.iDocCnt > 0) {
					// store the ';' separated document list
					if(evo.sDocList != null){
						List<String> docList = docs.getDocument();
						if (docList != null && evo.sDocList != null
								&& evo.sDocList.length() > 0) {
							String sList = evo.sDocList;
							String sDocInfo = null;
							int i = 0;
							// Each ';' ends one entry and empty entries between separators are
							// kept. For example, "a;;b" gives "a", "", "b", while a trailing ';'
							// adds no empty last entry, so "a;b;" gives "a", "b".
							while ((i = sList.indexOf(";")) != -1) {
								sDocInfo = sList.substring(0, i);
								i = i + 1;
								sList = sList.substring(i);
								docList.add(sDocInfo);
							}
							if (sList.length() > 0) {
								docList.add(sList);
							}
						}
					}else{
						// sDocList is null so check for DSMkey
						if(evo.sDSMkey != null){
							docs.setDsmkey(evo.sDSMkey);
						}
					}
				}
			}
		}
		// handle the CIID
		if (docs != null && evo.sComponentInstanceID != null) {
			docs.setCiid(evo.sComponentInstanceID);
		}
		return docs;
	}

	/**
	 * Build the dlrdetails nodes
	 */
	private Dlrdetails createDLdetails(ObjectFactory objFactory,
			TGEventFeedEvent event, String type) throws JAXBException {
		Dlrdetails details = null;
		DocumentLevelEventValueObject evo = null;

		// handle only if class type is correct and the evo is declared
		if (event.bevo instanceof DocumentLevelEventValueObject) {
			evo = (DocumentLevelEventValueObject) event.bevo;
			// we can verify the type here
			if (evo.sEventType.equals("icsdoclevelreporting")) {
				// A reporting event with no positive document count yields no dlrdetails node at
				// all.
				if (evo.iDocCnt > 0) {
					details = objFactory.createDlrdetails();
					details.setDoccount(String.valueOf(evo.iDocCnt));
					// store the DSMKEY option
					if (evo.sDSMkey != null && evo.sDSMkey.length() > 0) {
						details.setDsmkey(evo.sDSMkey);
					}
				}
			}
		}
		// handle the CIID
		if (details != null && evo.sComponentInstanceID != null) {
			details.setCiid(evo.sComponentInstanceID);
		}
		return details;
	}

	/**
	 * Build the command nodes
	 */
	private Command createCommand(ObjectFactory objFactory,
			TGEventFeedEvent event, String type) throws JAXBException {
		Command cmd = null;
		CommandEventValueObject evo = null;

		// handle only if class type is correct and the evo is declared
		if (event.bevo instanceof CommandEventValueObject) {
			evo = (CommandEventValueObject) event.bevo;

			cmd = objFactory.createCommand();
			if (evo.initiator != null
					&& isNotNullAndTrimmedValueNotEmpty(evo.initiator)) {
				cmd.setInitiator(evo.initiator);
			}
			// Zero and negative values mean "not set" and are left out of the command node.
			if (evo.userno > 0) {
				cmd.setUserno(String.valueOf(evo.userno));
			}
			if (evo.billApplId != null
					&& isNotNullAndTrimmedValueNotEmpty(evo.billApplId)) {
				cmd.setBillAppId(evo.billApplId);
			}
			if (evo.tradanetService != null
					&& isNotNullAndTrimmedValueNotEmpty(evo.tradanetService)) {
				cmd.setTradanetservice(evo.tradanetService);
			}
			if (evo.sessionId > 0) {
				cmd.setSessionid(String.valueOf(evo.sessionId));
			}
			if (evo.sessionDate != null) {
				cmd.setSessiondate(String.valueOf(evo.sessionDate.toString()));
			}
			if (evo.directive != null
					&& isNotNullAndTrimmedValueNotEmpty(evo.directive)) {
				cmd.setDirective(evo.directive);
			}
			if (evo.directiveVersion != null
					&& isNotNullAndTrimmedValueNotEmpty(evo.directiveVersion)) {
				cmd.setDirectiveversion(evo.directiveVersion);
			}
			if (evo.commandValue != null
					&& isNotNullAndTrimmedValueNotEmpty(evo.commandValue)) {
				cmd.setCommandvalue(evo.commandValue);
			}
			if (evo.snrf != null
					&& isNotNullAndTrimmedValueNotEmpty(evo.snrf)) {
				cmd.setSnrf(evo.snrf);
			}
			if (evo.protocol != null
					&& isNotNullAndTrimmedValueNotEmpty(evo.protocol)) {
				cmd.setProtocol(evo.protocol);
			}
			if (evo.numberOfCommands > 0) {
				cmd.setNoofcommands(String.valueOf(evo.numberOfCommands));
			}
			if (evo.commandSize > 0) {
				cmd.setCommandsize(String.valueOf(evo.commandSize));
			}
			if (evo.responseSize > 0) {
				cmd.setResponsesize(String.valueOf(evo.responseSize));
			}
			// errcode is always written, even when it is zero, while the other numeric fields are
			// omitted unless they are positive.
			cmd.setErrcode(String.valueOf(evo.errorCode));
		}
		// handle the CIID
		if (cmd != null && evo.sComponentInstanceID != null) {
			cmd.setCiid(evo.sComponentInstanceID);
		}
		return cmd;
	}

	/**
	 * Build the excessstorage nodes
	 */
	private Excessstorage createExcessstorage(ObjectFactory objFactory,
			TGEventFeedEvent event) throws JAXBException {

		Excessstorage xstor = null;
		ExcessStorageEventValueObject evo = null;

		// handle only if class type is correct and the evo is declared
		if (event.bevo instanceof ExcessStorageEventValueObject) {
			evo = (ExcessStorageEventValueObject) event.bevo;
			xstor = objFactory.createExcessstorage();

			if (evo.expirationDate != null
					&& isNotNullAndTrimmedValueNotEmpty(evo.expirationDate
							.toString())) {
				Calendar cal = evo.getExpirationTimestamp();
				if (cal != null) {
					// The value is copied into a GregorianCalendar in the same time zone because
					// newXMLGregorianCalendar accepts only that type.
					GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
					gcal.setTime(cal.getTime());
					try {
						DatatypeFactory dataTypeFactory = DatatypeFactory.newInstance();
						xstor.setExpirationdate(dataTypeFactory.newXMLGregorianCalendar(gcal));
					} catch (DatatypeConfigurationException ex) {
						// expiration date is left out if it cannot be created
					}
				}
			}
			if (evo.excessMailboxDays > 0) {
				xstor.setExcessmailboxdays(String.valueOf(evo.excessMailboxDays));
			}
		}
		// handle the CIID
		if (xstor != null && evo.sComponentInstanceID != null) {
			xstor.setCiid(evo.sComponentInstanceID);
		}
		return xstor;
	}

	/**
	 * Build the mailbag nodes
	 */
	private Mailbag createMailbag(ObjectFactory objFactory,
			TGEventFeedEvent event, String type) throws JAXBException {
		Mailbag mbag = null;

		// handle only if class type is correct and the evo is declared
		if (event.bevo instanceof MbagEventValue) {
			MbagEventValue mbevo = (MbagEventValue) event.bevo;
			mbag = objFactory.createMailbag();
			// every mailbag event carries the component instance id
			mbag.setCiid(mbevo.sComponentInstanceID);
			if (mbevo.sMbagService != null) {
				mbag.setMbservice(mbevo.sMbagService);
			}
			if (mbevo.sMbagVersion != null) {
				mbag.setMbversion(mbevo.sMbagVersion);
			}
			// impevent only
			if (mbevo instanceof MbagIMPevent) {
				MbagIMPevent IMPevent = (MbagIMPevent) mbevo;
				if (IMPevent.sMbagID != null) {
					mbag.setMbid(IMPevent.sMbagID);
				}

				// Which mailbag fields are copied depends on the event type. Types not listed keep
				// only ciid, service, version and id.
				if (type.equals("mailbagfilereceived")
						|| type.equals("mailbagfilereceivefailed")
						|| type.equals("mailbagfilereceivedone")) { 
					if (IMPevent.sMbagFilenameLFA != null) {
						mbag.setMblfafilename(IMPevent.sMbagFilenameLFA);
					}
					if (IMPevent.sOriginatorCode != null) {
						mbag.setMboriginatorcode(IMPevent.sOriginatorCode);
					}
					if (IMPevent.sMbagDate != null) {
						mbag.setMbdate(IMPevent.sMbagDate);
					}
				} else if (type.equals("mailbagicreceived") || type.equals("mailbagicreceivefailed")) { 
					if (IMPevent.sMbagPosition != null) {
						mbag.setMbposition(IMPevent.sMbagPosition);
					}
					if (IMPevent.sMbagTotalICs != null) {
						mbag.setMbtotalics(IMPevent.sMbagTotalICs);
					}
					if (IMPevent.sICposition != null) {
						mbag.setMbicposition(IMPevent.sICposition);
					}
					if (IMPevent.sMbagID != null) {
						mbag.setMbid(IMPevent.sMbagID);
					}
				} else if (type.equals("mailbagreceivefailed")) { 
					if (IMPevent.sMbagSeqNo != null) {
						mbag.setMbseqno(IMPevent.sMbagSeqNo);
					}
					if (IMPevent.sMbagTotalICs != null) {
						mbag.setMbtotalics(IMPevent.sMbagTotalICs);
					}
					if (IMPevent.sMbagID != null) {
						mbag.setMbid(IMPevent.sMbagID);
					}
				}
			} else if (mbevo instanceof MbagOMPevent) {
				MbagOMPevent OMPevent = (MbagOMPevent) mbevo;
				if (OMPevent.sMbagID != null) {
					mbag.setMbid(OMPevent.sMbagID);
				}
				// do not send these outbound
				if (type.equals("mailbagicqueuefailed")) { 
					// Returning null here means no mailbag node is produced for this outbound
					// type.
					mbag = null;
				} else if (type.equals("mailbagicqueued") || type.equals("mailbagicaddfailed")) {
					if (OMPevent.sMbagID != null) {
						mbag.setMbid(OMPevent.sMbagID);
					}
					if (OMPevent.sICsize != null) {
						mbag.setMbicsize(OMPevent.sICsize);
					}
				} else if (type.equals("mailbagicadded") || type.equals("mailbagfilesent") || type.equals("mailbagfilesendfailed")) { 
					if (OMPevent.sMbagID != null) {
						mbag.setMbid(OMPevent.sMbagID);
					}
					if (OMPevent.sICPosition != null) {
						mbag.setMbicposition(OMPevent.sICPosition);
					}
					if (OMPevent.sMbagICcount != null) {
						mbag.setMbiccount(OMPevent.sMbagICcount);
					}
					if (OMPevent.sICsize != null) {
						mbag.setMbicsize(OMPevent.sICsize);
					}
					if (OMPevent.sMbagICcount != null) {
						mbag.setMbiccount(OMPevent.sMbagICcount);
					}
				}
			}
		}
		return mbag;
	}

	/**
	 * Build the connection nodes
	 */
	private Connection createConnection(ObjectFactory objFactory,
			TGEventFeedEvent event, String type) throws JAXBException {
		Connection connection = null;

		// handle only if class type is correct and the evo is declared
		if (event.bevo instanceof FtpEvent) {
			// only these ftp event types carry a connection node
			if (type.equals("iftpfailed") || type.equals("iftpget")
					|| type.equals("iftpput")) {
				connection = objFactory.createConnection();
				// For ftp events the connection ciid is the session id, not the component instance
				// id.
				connection.setCiid(event.bevo.sSessionID);
				connection.setProtocol("iftp");
				connection.setComnodename("ftp:ftpprotocol");
			}
		}
		return connection;
	}
	/**
	 * Read the errorcode text string from the blob
	 */
	private String getErrMsgFromTbl(BlobErrorCodesService errorBlob, int esCode)
			throws SQLException, Exception {
		// create a string to buffer all the blob text
		StringBuffer sb = new StringBuffer();
		String tempEsCode = null;
		// must create the string using 0 fill
		if (esCode <= 9) {
			tempEsCode = "000" + esCode; // add 3 zeroes
		} else if (esCode <= 99) {
			tempEsCode = "00" + esCode; // add 2 zeroes
		} else if (esCode <= 999) {
			tempEsCode = "0" + esCode; // add 1 zero
		} else {
			tempEsCode = "" + esCode; // nozero's
		}
		// open an inputstream and read it all
		DataInputStream dataIn = new DataInputStream(errorBlob
				.BlobGetInputStream(tempEsCode, 1));
		try {
			// read in the byte form will stop when EOFException occurs or -1
			byte input;
			// The loop normally ends when readByte throws EOFException at the end of the stream,
			// which is caught below. Each byte becomes one char.
			while ((input = dataIn.readByte()) != -1) {
				sb.append((char) input);// cast to char and then append to the
										// string buffer
			}
		} catch (EOFException ex) { }
		// return the string representation of the blob object
		return sb.toString();
	}

}
