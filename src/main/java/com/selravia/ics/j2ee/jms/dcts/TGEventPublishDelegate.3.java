package com.selravia.ics.j2ee.jms.dcts;

import com.selravia.common.event.management.EventPublishException;
import com.selravia.common.event.management.EventPublishICS;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.ejb.entity.TGEventTrackingEntity;
import com.selravia.ics.j2ee.ejb.entity.TGEventTrackingEntityHome;
import com.selravia.ics.j2ee.ejb.entity.TGEventTrackingPrimaryKey;
import com.selravia.ics.j2ee.ejb.entity.valueobjects.TGEventTrackingInfo;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.xml.Authentication;
import com.selravia.ics.j2ee.xml.Command;
import com.selravia.ics.j2ee.xml.Dlrdetails;
import com.selravia.ics.j2ee.xml.Documents;
import com.selravia.ics.j2ee.xml.Ediinterchange;
import com.selravia.ics.j2ee.xml.Excessstorage;
import com.selravia.ics.j2ee.xml.File;
import com.selravia.ics.j2ee.xml.Gxsevent;
import com.selravia.ics.j2ee.xml.Ics;
import com.selravia.ics.j2ee.xml.Mailbag;
import com.selravia.ics.j2ee.xml.ObjectFactory;
import com.selravia.ics.j2ee.xml.Routingdata;
import com.selravia.ics.util.Base64;
import com.selravia.ics.util.Stopwatch;
import edi2k.database.icerrorstbl.ICErrors;

import java.io.ByteArrayOutputStream;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.ejb.FinderException;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class TGEventPublishDelegate implements ServiceActivationInterface {
  private static int processedCounter = 0;
  private static int overFlowCounter = 0;
 
  private TGEventPublishServiceLocator tgepsl = null;
  private TGEventFeedServiceProperties props = null;
  private TGEventServiceClient tgesClient = null;
  private ConformToNewSchema newSchema = null;
  private static JAXBContext jc;

  /**
   * Marks the tracking information complete, sets the completion time,
   * stores the values back in the tracking entity and logs the timings.
   * 
   */
  private void markTrackingComplete(Stopwatch sw,
		TGEventTrackingEntity entity, TGEventTrackingInfo trackingInfo,
		String eventType) throws RemoteException {
	// Status 'C' and the completion time are written back through the entity, so the stored
	// tracking row records that the event is done.
	trackingInfo.setStatus('C');
    trackingInfo.setCompleted(new Date());
    entity.setTrackingInformation(trackingInfo);

    instrument(eventType, sw, processedCounter);
  }

  /**
   * Publishes the event to JMS topics, WebMethods and the TG Event Service,
   * as far as each is still pending in the tracking information.<BR>
   * 
   * If any of them is still not marked as published afterwards, the tracking
   * information is stored in the entity, the timings are logged and an
   * exception is thrown.
   *  
   */
  private void publishEvent(TGEventFeedEvent event,
		Stopwatch sw, TGEventTrackingEntity entity,
		TGEventTrackingInfo trackingInfo, String eventType,
		long lSenderUserNo, long lReceiverUserNo,
		ICTable icTbl, XLogTable xlogTbl, ICErrors icErrTbl) throws JAXBException,
		Exception, RemoteException {
	publishGxsEvent(eventType, event, icTbl, xlogTbl, icErrTbl,
			lSenderUserNo, lReceiverUserNo, trackingInfo);
	/**
	 * if any channel is still unpublished, update the tracking entity and
	 * report the incomplete publish
	 */
	if (trackingInfo.getPublishedToTopics() == 'N' ||
			trackingInfo.getPublishedToWM() == 'N' ||
			trackingInfo.getPublishedToTGES() == 'N'
		) {

		// The tracking info is stored before the throw, so the per-channel 'Y' flags survive for
		// the next attempt.
		entity.setTrackingInformation(trackingInfo);
		instrument(eventType, sw, processedCounter);
		throw new Exception(
			"Full Publish of TG Event could not be completed: " + trackingInfo);
	}
  }

  private void instrument(String eventType, Stopwatch sw, int processedCounter) {
	ICSLogger.info("Elapsed time for event: " + eventType + " is: " + sw.elapsed());
	ICSLogger.info("Message processed count is : " + processedCounter + " and overFlowCounter is : " + overFlowCounter);

	// The threshold 2147483600 is just under Integer.MAX_VALUE (2147483647), which leaves headroom
	// before the int count wraps negative.
	if (processedCounter >= 2147483600) {
      overFlowCounter++;
      processedCounter = 0;
    }

  }

  /**
   * The tracking row is keyed by service reference together with event type. Lookup failures are
   * logged as fatal and rethrown unchanged to the caller.
   */
  private TGEventTrackingEntity getTrackingEntity(
		TGEventTrackingEntityHome home, String eventType, String key) throws Exception {
	TGEventTrackingEntity entity = null;
	try {
		TGEventTrackingPrimaryKey pk = new TGEventTrackingPrimaryKey();
        pk.serviceRef = key;
        pk.eventType = eventType;

        entity = home.findByPrimaryKey(pk);
    } catch (FinderException fe) {
      ICSLogger.fatal("Encountered finder exception.", fe);
      throw fe;
    } catch (Exception e) {
      ICSLogger.fatal("Encountered exception.", e);
      throw e;
	}
	return entity;
  }

  /**
   * Builds the TG event document from its sections, marshals it to XML,
   * converts it to the new schema and publishes it to every channel that is
   * still pending in the tracking information.
   * 
   * @param event
   * @throws Exception
   * @throws JAXBException
   */
  private Gxsevent publishGxsEvent(String eventType, TGEventFeedEvent event,
	ICTable icTbl, XLogTable xlogTbl, ICErrors icErrTbl,
    long lSenderUserNo, long lReceiverUserNo, TGEventTrackingInfo trackingInfo)
    throws JAXBException, Exception {
  	try {
	    /**
	     * Update the Session XML Log ID
	     */
	    String sXlogSessionID = null;
	    // The XML log session ID is used only when it is positive, and it never overwrites IDs
	    // already on the event. Without an XML log, the component instance ID falls back to the
	    // session ID. This must run before the sections below, because they copy
	    // sComponentInstanceID into the document.
	    if (xlogTbl != null) {
	      if (xlogTbl.lSessionID > 0) {
	        sXlogSessionID = String.valueOf(xlogTbl.lSessionID);
	        // do not re-set the value from xlog, if it exists
	        if (event.bevo.sSessionID == null) {
	          event.bevo.sSessionID = sXlogSessionID.trim();
	        }
	        if (event.bevo.sComponentInstanceID == null) {
	          event.bevo.sComponentInstanceID = sXlogSessionID.trim();
	        }
	      }
	    } else if (event.bevo.sSessionID != null) {
	      if (event.bevo.sComponentInstanceID == null) {
	        event.bevo.sComponentInstanceID = event.bevo.sSessionID;
	      }
	    }
	    ObjectFactory objFactory = new ObjectFactory();
	    Gxsevent gxsevent = objFactory.createGxsevent();
	    List l = gxsevent.getFileAndEdiinterchangeAndEdifunctionalgroup();
	    // The header is built after the session IDs are filled in, so it sees the updated event.
	    gxsevent.setHeader(createHeader(eventType, objFactory, event, icTbl, xlogTbl));
	
	    if (event.bevo instanceof FtpEvent) {
	      gxsevent.setConnection(createConnection(objFactory, event, eventType));
	      gxsevent.setFtpprotocol(createFtpprotocol(objFactory, event, eventType));
	    }
	
	    if (event.bevo instanceof MbagEventValue) {
	      Mailbag mbag = createMailbag(objFactory, event, eventType);
	      if (mbag != null) {
	        gxsevent.setMailbag(mbag);
	      }
	
	    }
	
	    // Command events carry no Exception, ICS or EDI interchange section.
	    if (!(eventType.equals("icscommand"))) {
	      com.selravia.ics.j2ee.xml.Exception excp = createException(objFactory,
	    		  	event, eventType, icTbl, xlogTbl, icErrTbl);
	      /**
	       * Only add the Exception section if we have a message
	       */
	      if (excp != null && excp.getErrormessage() != null) {
	        gxsevent.getException().add(excp);
	      }
	      Ics ics = createIcs(objFactory, eventType, event, icTbl, xlogTbl,
	          lSenderUserNo, lReceiverUserNo);
	      /**
	       * Only add the ICS section if it exists...
	       */
	      if (ics != null && ics.getContent().isEmpty() == false) {
	        gxsevent.setIcs(ics);
	      }
	      Ediinterchange ediic = createEdiinterchange(objFactory, eventType,
	    		  	event, icTbl);
	      if (ediic != null && ediic.getContent().isEmpty() == false) {
	        l.add(ediic);
	      }
	    }
	
	    // Only add the authentication section when it carries a user id
	    if (eventType.equals("icsauthentication")) {
	      Authentication auth = createAuthentication(objFactory, event);
	      // The ciid comes from the component instance ID settled at the top of this method.
	      if (auth != null && auth.getUserid().length() > 0) {
	        auth.setCiid(event.bevo.sComponentInstanceID);
	        gxsevent.setAuthentication(auth);
	      }
	    }
	
	    if (eventType.equals("icscommand")) {
	      Command cmd = createCommand(objFactory, event, eventType);
	      if (cmd != null) {
	        gxsevent.setCommand(cmd);
	      }
	    }
	
	    if (eventType.equals("icsrouting")) {
	      Routingdata routing = createRoutingData(objFactory, event, eventType);
	      if (routing != null) {
	        gxsevent.setRoutingdata(routing);
	      }
	    }
	
	    // FTP command events get no File section. Every other event gets one when its content is
	    // not empty.
	    if ((event.bevo instanceof FtpEvent) && eventType.equals("icscommand")) {
	    	// skip this one
	    } else {
			File file = createFile(objFactory, eventType, event, icTbl, xlogTbl);
			if (file != null) {
			  if (file.getContent().isEmpty() == false) {
			    l.add(file);
			  }
			}
		}
	
	    if (eventType.equals("icsexcessstorage")) {
	      Excessstorage xstor = createExcessstorage(objFactory, event);
	      if (xstor != null) {
	        gxsevent.setExcessstorage(xstor);
	      }
	    }
	
	    Documents docs = createDLdocuments(objFactory, event, eventType);
	    if (docs != null) {
	      gxsevent.setDocuments(docs);
	    }
	    Dlrdetails details = createDLdetails(objFactory, event, eventType);
	    if (details != null) {
	      gxsevent.setDlrdetails(details);
	    }

	    /**
	     * Marshal the Java objects into a String
	     */
	    ByteArrayOutputStream barros = new ByteArrayOutputStream();
	    Marshaller m = jc.createMarshaller();
	    // The namespace prefix mapper controls the "nsN:" prefixes in the output, which
	    // removeNSprefix then strips before schema conversion.
	    m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
	    // use the custom namespace prefix mapper
	    m.setProperty("com.sun.xml.bind.namespacePrefixMapper",
	        new NamespacePrefixMapperImpl());
	
	    Map metaInfo = null;
	    // SERVICEENDPOINT metadata is sent only for routing events that carry an endpoint.
	    // publishToTopics then adds the user fields to this same map.
	    if (eventType.equals("icsrouting")) {
	      Routingdata routing = gxsevent.getRoutingdata();
	      if (routing != null && routing.getServiceendpoint() != null) {
	        metaInfo = new HashMap();
	        metaInfo.put("SERVICEENDPOINT", routing.getServiceendpoint());
	      }
	    }
	
	    m.marshal(gxsevent, barros);
	    // The document bytes are turned into a String with the platform default charset. Prefix
	    // removal and schema conversion both work on this String.
	    String theDoc = new String(barros.toByteArray());
	    String str1 = removeNSprefix(theDoc);
	    theDoc = newSchema.convertSchema(str1);

    	boolean wmPublishOff = false;
    	boolean topicsPublishOff = false;
    	boolean tgesPublishOff = false;
      
	    ICSLogger.debug("trackingInfo=" + trackingInfo.toString());
	    // if Publish to Topics is enabled, then attempt to do so...
	    try {
		      // Each channel runs only while its flag is still 'N', and it is set to 'Y' only
		      // after a publish succeeds or the channel is switched off. A retry with the same
		      // tracking info therefore skips the channels that already went out. The order is
		      // topics, then WM, then TGES. An exception in one channel stops the later ones, and
		      // their flags stay 'N'.
		      if (trackingInfo.getPublishedToTopics() == 'N') {
		        if (props.getBooleanProperty("PublishEventsToTopics") == true) {
		        	
		        	String mimeEventType = "ICS TG Event Feed";
		        	publishToTopics(mimeEventType, theDoc, eventType, lSenderUserNo, lReceiverUserNo,metaInfo );
		        	ICSLogger.info(theDoc);
		        } else {
		        	topicsPublishOff = true;
		        }
		        // mark as published, even if publishing turned off...
		        trackingInfo.setPublishedToTopics('Y');
		      } else {
		          ICSLogger.debug("getPublishedToTopics()=" +
					  trackingInfo.getPublishedToTopics() +
					  " >>>>>> did NOT publish event: " + theDoc);
		      }
		    } catch (Exception e) {
		      ICSLogger.error("Received Exception when publishing to topics; " + trackingInfo, e);
		      throw e;
	    }
    
 
	    // if Publish to WM is enabled, then attempt to do so...
	    try { 
			if (trackingInfo.getPublishedToWM() == 'N') {
				if (props.getBooleanProperty("PublishEventsToWM") == true) {
			    	String mimeEventType = "ICS TG Event Feed";
			    	EventPublishICS.publish(mimeEventType, theDoc, eventType);
			    	ICSLogger.info(theDoc);
				} else {
				    wmPublishOff = true;
				}
				// mark as published, even if publishing turned off...
				trackingInfo.setPublishedToWM('Y');
			}
    	} catch (EventPublishException epe) {
    		ICSLogger.error("Received EventPublishException error; " + trackingInfo, epe);
    		throw epe;
    	}

	    try {
		      if (trackingInfo.getPublishedToTGES() == 'N') {
		        if (props.getBooleanProperty("PublishEventsToTGES") == true) {
		          // The client is created once and then cached on this delegate for later events.
		          // It is checked again below because getInstance may still return null.
		          if (tgesClient == null) {
		            tgesClient = TGEventServiceClient.getInstance(
					  	tgepsl.getTgepProperties());
		          }

		          if (tgesClient == null) {
					throw new EventPublishException("tgesClient is null - can't publish to TG Event Service");
		          }
		          tgesClient.publishEvent(eventType, theDoc);
		          ICSLogger.info(theDoc);
				} else {
				  	tgesPublishOff = true;
				}
		        //mark as published, even if publishing turned off...
		        trackingInfo.setPublishedToTGES('Y');
		      }
			} catch (EventPublishException epe) {
				ICSLogger.error("Received EventPublishException error; " + trackingInfo, epe);
				throw epe;
			}
	   
	    // The warning fires only when all three channels were found pending and switched off by
	    // their properties in this same call. A channel that was already 'Y' never counts as off.
	    if (wmPublishOff == true && topicsPublishOff == true && tgesPublishOff == true) {
			ICSLogger.warn("TGE Event Publish has been suspended " + trackingInfo);
	    }
	    return gxsevent;
        
	} catch (JAXBException je) {
        ICSLogger.fatal("Received JAXBException error; ", je);
        throw je; 
    }
  }
  /**
   * Removes the generated "nsN:" prefixes from the start and end tags of the
   * marshalled document.
   * 
   * @param sIn Document (as a String) to remove NS tags from
   * @return document with NS tags removed
   */
  private String removeNSprefix(String sIn){
	
	  String sNSprefixStart = "<ns\\d*:";
	  String sNSprefixEnd = "</ns\\d*:";

	  Pattern pStart = Pattern.compile(sNSprefixStart);
	  Pattern pEnd = Pattern.compile(sNSprefixEnd);
	
	  Matcher matcher = pStart.matcher(sIn);
	  
	  String sOut = matcher.replaceAll("<");
	  
	  matcher = pEnd.matcher(sOut);
	  sOut = matcher.replaceAll("</");
	
	  return sOut;
  }
  
  private void publishToTopics(String eventCategory, 
		  String theDoc, String eventType, long lSenderUserNo, long lReceiverUserNo, Map metaInfo ) throws Exception {
	  	  
	    UsersTableHelper helper = new UsersTableHelper();
	    
	    String sSenderUser = "UNKNOWN";
	    String sReceiverUser = "UNKNOWN";
	    
	    // Both 0 and -1 mean there is no user number, so the name stays "UNKNOWN" and no lookup is
	    // made.
	    if ((lSenderUserNo != 0) && (lSenderUserNo != -1)) {
	      sSenderUser = helper.getEdiSwitchId(lSenderUserNo);
	    }
	    if ((lReceiverUserNo != 0) && (lReceiverUserNo != -1)) {
	      sReceiverUser = helper.getEdiSwitchId(lReceiverUserNo);
	    }
	   
	    if (metaInfo == null) {
	    	metaInfo = new HashMap(); 
	    }
	    
	    metaInfo.put("SenderUserNo", new Long(lSenderUserNo));
	    metaInfo.put("ReceiverUserNo", new Long(lReceiverUserNo));	    
	    metaInfo.put("SenderUser", sSenderUser);
	    metaInfo.put("ReceiverUser", sReceiverUser);
	    
	    TGEventPublishServiceLocator.getInstance().publishToTopics(eventCategory, theDoc, eventType, metaInfo);

  }
  /**
   * Creates the EDI Interchange for the event; uses ICTable and other information
   * available to help build the initial values for the event.
   * <BR><BR>
   * Some of this information comes from either of two sources:
   * <OL>
   * <LI> SRP postbox event (as a SRPPostboxValueObject)
   * <LI> Excessstorage event (as an ExcessStorageEventValueObject)
   * </OL>
   * @param objFactory
   * @param eventType
   * @param event
   * @param icTbl
   * @return 
   * @throws JAXBException
   */
  private Ediinterchange createEdiinterchange(
		ObjectFactory objFactory, String eventType,
		TGEventFeedEvent event, ICTable icTbl)
	  	throws JAXBException {
	  SRPPostboxValueObject srpObj = null;
	  ExcessStorageEventValueObject xstorevo = null;
	  if (event.bevo instanceof SRPPostboxValueObject) {
	    srpObj = (SRPPostboxValueObject) event.bevo;
	  }
	  if (event.bevo instanceof ExcessStorageEventValueObject) {
	    xstorevo = (ExcessStorageEventValueObject) event.bevo;
	  }
	  Ediinterchange ediInterchange = objFactory.createEdiinterchange();
	  JAXBElement<String> sElemJAXB = null;
	  
	  // Control date, control time and control number are taken from the first source that has a
	  // value, in this order: SRP postbox, then excess storage, then ICTable. SRP and
	  // excess-storage values must be non-blank and are trimmed, while ICTable values only need to
	  // be non-null and are used as they are.
	  if (srpObj != null && isNotNullAndTrimmedValueNotEmpty(srpObj.sControlDate)) {
	    sElemJAXB = objFactory.createEdiinterchangeControldate(srpObj.sControlDate.trim());
	    ediInterchange.getContent().add(sElemJAXB);
	    sElemJAXB = null;
	  } else if (xstorevo != null && isNotNullAndTrimmedValueNotEmpty(xstorevo.sControlDate)) {
		sElemJAXB = objFactory.createEdiinterchangeControldate(xstorevo.sControlDate.trim());
	    ediInterchange.getContent().add(sElemJAXB);
	    sElemJAXB = null;
	  } else if (icTbl != null && icTbl.sControlDate != null) {
	    sElemJAXB = objFactory.createEdiinterchangeControldate(icTbl.sControlDate);
	    ediInterchange.getContent().add(sElemJAXB);
	    sElemJAXB = null;
	  }

	  if (srpObj != null && isNotNullAndTrimmedValueNotEmpty(srpObj.sControlTime)) {
	    sElemJAXB = objFactory.createEdiinterchangeControltime(srpObj.sControlTime.trim());
	    ediInterchange.getContent().add(sElemJAXB);
	    sElemJAXB = null;
	  } else if (xstorevo != null && isNotNullAndTrimmedValueNotEmpty(xstorevo.sControlTime)) {
		  sElemJAXB = objFactory.createEdiinterchangeControltime(xstorevo.sControlTime.trim());
	    ediInterchange.getContent().add(sElemJAXB);
	    sElemJAXB = null;
	  } else if (icTbl != null && icTbl.sControlTime != null) {
	    sElemJAXB = objFactory.createEdiinterchangeControltime(icTbl.sControlTime);
	    ediInterchange.getContent().add(sElemJAXB);
	    sElemJAXB = null;
	  }

	  if (srpObj != null && isNotNullAndTrimmedValueNotEmpty(srpObj.sSNRF)) {
	    sElemJAXB = objFactory.createEdiinterchangeControlnumber(srpObj.sSNRF.trim());
	    ediInterchange.getContent().add(sElemJAXB);
	    sElemJAXB = null;
	  } else if (xstorevo != null && isNotNullAndTrimmedValueNotEmpty(xstorevo.sSNRF)) {
		sElemJAXB = objFactory.createEdiinterchangeControlnumber(xstorevo.sSNRF.trim());
	    ediInterchange.getContent().add(sElemJAXB);
	    sElemJAXB = null;
	  } else if (event.bevo instanceof DocumentLevelEventValueObject && 
			  isNotNullAndTrimmedValueNotEmpty(event.bevo.sSNRF)) {
		    sElemJAXB = objFactory.createEdiinterchangeControlnumber(event.bevo.sSNRF.trim());
		    ediInterchange.getContent().add(sElemJAXB);
		    sElemJAXB = null;
		  }

	  if (xstorevo != null) {
		  if (isNotNullAndNotEmpty(xstorevo.sSegmentTerminator)) {			  
			    // The segment terminator is Base64 encoded from its default-charset bytes. This
			    // keeps control characters out of the XML text.
			    String base64Val = Base64.byteArrayToBase64(xstorevo.sSegmentTerminator.getBytes());
			    sElemJAXB = objFactory.createEdiinterchangeEdisegmentterminator(base64Val);
			    ediInterchange.getContent().add(sElemJAXB);
			    sElemJAXB = null;			  
		}

	    // Unlike the entries around it, envelope type and standard version are added even when the
	    // value is null or empty.
	    sElemJAXB = objFactory.createEdiinterchangeEnvelopetype(xstorevo.sEnvelope);
	    ediInterchange.getContent().add(sElemJAXB);
	    sElemJAXB = null;
	    
	    if (isNotNullAndNotEmpty(xstorevo.sTestIndicator)) {
		    sElemJAXB = objFactory.createEdiinterchangeProductiontest("" + xstorevo.sTestIndicator);
		    ediInterchange.getContent().add(sElemJAXB);
		    sElemJAXB = null;
	    }
	    
	    if (isNotNullAndNotEmpty(xstorevo.standardId)) {
		    String base64Val = Base64.byteArrayToBase64(xstorevo.standardId.getBytes());
		    sElemJAXB = objFactory.createEdiinterchangeStandardid(base64Val);
		    ediInterchange.getContent().add(sElemJAXB);
		    sElemJAXB = null;
	    }
	    
	    sElemJAXB = objFactory.createEdiinterchangeStandardversion(xstorevo.standardVersion);
	    ediInterchange.getContent().add(sElemJAXB);
	    sElemJAXB = null;
	  }

	  // ICTable entries are appended after any excess-storage entries, so an event with both
	  // sources lists each kind of element once per source.
	  if (icTbl != null) {
	    if (isNotNullAndNotEmpty(icTbl.sSegTerm)) {
		    String base64Val = Base64.byteArrayToBase64(icTbl.sSegTerm.getBytes());
		    JAXBElement<String> segTerm = objFactory.createEdiinterchangeEdisegmentterminator(base64Val);
		    ediInterchange.getContent().add(segTerm);
	    }
	
	    JAXBElement<String> envelopeType = objFactory.createEdiinterchangeEnvelopetype(icTbl.sEnvelopeType);
	    ediInterchange.getContent().add(envelopeType);
	
	    // A test indicator of char 0 means it is unset, so no production/test element is added.
	    if (icTbl.cTestIndicator != 0) {
		    JAXBElement<String> productionTest = objFactory.createEdiinterchangeProductiontest("" + icTbl.cTestIndicator);
		    ediInterchange.getContent().add(productionTest);
	    }
	
	    if (isNotNullAndNotEmpty(icTbl.sFormatName)) {
		    String base64Val = Base64.byteArrayToBase64(icTbl.sFormatName.getBytes());
		    JAXBElement<String> standardid = objFactory.createEdiinterchangeStandardid(base64Val);
		    ediInterchange.getContent().add(standardid);
	    }
	    if (isNotNullAndNotEmpty(icTbl.sFormatVersion)) {
		    JAXBElement<String> standardversion = objFactory.createEdiinterchangeStandardversion(icTbl.sFormatVersion);
		    ediInterchange.getContent().add(standardversion);
	    }
	  }
	  // The ciid is added only when another element was added first. An interchange with no data
	  // stays empty, and the caller then leaves it out of the document.
	  if (ediInterchange.getContent().isEmpty() == false) {
	    JAXBElement<String> ciid = objFactory.createEdiinterchangeCiid(
	    		event.bevo.sComponentInstanceID);
	    ediInterchange.getContent().add(ciid);
	  }
	  return ediInterchange;
	}

}
