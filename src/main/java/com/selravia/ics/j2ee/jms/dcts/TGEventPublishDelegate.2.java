package com.selravia.ics.j2ee.jms.dcts;
import com.selravia.common.util.TGUIDGenerator;
import com.selravia.ics.imageforwarding.PushEventValueObject;
import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.TGUsersTableHelper;
import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.ejb.entity.TGEventTrackingEntity;
import com.selravia.ics.j2ee.ejb.entity.TGEventTrackingEntityHome;
import com.selravia.ics.j2ee.ejb.entity.valueobjects.TGEventTrackingInfo;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.util.Stopwatch;
import edi2k.database.icerrorstbl.ICErrors;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.DuplicateKeyException;

public class TGEventPublishDelegate implements ServiceActivationInterface
{
    private static int  processedCounter = 0;

    public void process(TGEventFeedEvent event) throws Exception
    {
        processedCounter++;
        Stopwatch sw = new Stopwatch();
        
        TGEventTrackingEntityHome home = null;
        TGEventTrackingEntity entity = null;
        TGEventTrackingEntity entity2 = null;
        TGEventTrackingInfo trackingInfo = new TGEventTrackingInfo();
        TGEventTrackingInfo trackingInfo2 = null;
        String eventType = null; 
        String eventType2 = null;
        String key = null;
        String sTmp = null;
        char status = '\u0000';
        boolean generate2ndEvent = false;
        TGEventFeedEvent event2 = null;

        ICSLogger.debug("Abt. to process: " + event);

        try
        {
            if (event.bevo instanceof SRPPostboxValueObject)
            {
                SRPPostboxValueObject srp = (SRPPostboxValueObject) event.bevo;
                key = srp.sRemoteSessionID;
                if(   key == null 
                   || key.trim().length()==0 
                   || (Long.parseLong(key.trim()))==0 )
                {
                    key = srp.sFileID;
                    if(   key == null 
                       || key.trim().length()==0 
                       || (Long.parseLong(key.trim()))==0 )
                        key = srp.sServiceReference;
                }
                if( srp.sStatus==null )
                {
                    eventType = "UNKNOWN2";  
                    ICSLogger.debug("NO-OP (UNKNOWN-2) for: " + srp.toString());
                    instrument( eventType, sw, processedCounter );
                    return;
                }
                int nStatus = 0;
                try{nStatus=Integer.parseInt( srp.sStatus.trim() );}
                catch(Exception e){nStatus=0;}
                if (nStatus==16)
                    eventType = "icspending";
                else if (nStatus != 0)
                    eventType = "icsrejected";
                else if ((srp.sType != null) && (srp.sType.equals("RE")))
                {
                    eventType = "icsreactivate";

                    // Append reactivate count to the pubsub key
                    sTmp = ((SRPPostboxValueObject)event.bevo).sReactivateCount;
                    if(key!=null && sTmp!=null)
                        key += ":" + sTmp;          // Append reactivate count

                    ICSLogger.debug("icsreactivate: TGEVENTS key=" + key);
                }
                else if ( srp.sExtracted!=null
                        && srp.sExtracted.trim().equalsIgnoreCase("Y") // Combo-EXTRACT and 'DeliveryDate'
                        && srp.sExtractedDate1!=null
                        && (Long.parseLong(srp.sExtractedDate1.trim()))!=0
                        )
                {
                    if ( isNotNullAndTrimmedValueNotEmpty(srp.sDeliveryDate)          // Check SRP event in the mailbox event queue
                         && Long.parseLong(srp.sDeliveryDate.trim()) > 0
                        )
                    {
                        if ((sTmp = checkForMailboxedEvent(srp)).equals("UNKNOWN0"))
                            eventType = "icsextracted";     // DEFAULT
                        else{
                            generate2ndEvent = true;        // Mark as needing to generate 2nd event
                            event2 = event;
                            trackingInfo2 = new TGEventTrackingInfo();  // 2nd event Tracking Entity Info
                            eventType  = "icsextracted";    // BUT: Don't override eventType (still doing processing)
                            eventType2 = sTmp;
                            ICSLogger.info("Found second event '"+ eventType2 +
                                             "' in combo event: " + event );
                        }
                    }else
                        eventType = "icsextracted";
                }
                else if ( (srp.sType!=null)
                         && (srp.sType.equals("PB"))
                         && (srp.sAcceptedDate!=null)
                         && (srp.sAcceptedDate.trim().length()>0)
                         && (Long.parseLong(srp.sAcceptedDate.trim())>0)
                         && (srp.sDeliveryDate==null 
                           || srp.sDeliveryDate.trim().length()==0 
                           || Long.parseLong(srp.sDeliveryDate.trim())==0)
                         )
                {
                    ICSLogger.debug("NO-OP for E/S ACCEPTANCE EVENT: " + srp.toString());
                    eventType = "icsacceptanceNP";
                    instrument( eventType, sw, processedCounter );
                    return;
                }
                else if (isNotNullAndTrimmedValueNotEmpty(srp.sDeliveryDate)          // Check SRP event in the mailbox event queue
                         && Long.parseLong(srp.sDeliveryDate.trim()) > 0)
                { 
                    if ((eventType = checkForMailboxedEvent(srp)).equals("UNKNOWN0"))
                    {  
                        instrument( eventType, sw, processedCounter );
                        return;
                    }
                } 
                else // UNKNOWN (handled as "no-op")...
                {
                    eventType = "UNKNOWN1";
                    ICSLogger.debug("NO-OP (UNKNOWN-1) for: " + srp.toString());
                    instrument( eventType, sw, processedCounter );
                    return;
                }
            }
            else if ( event.bevo instanceof AuthenticationEventValueObject )
            {
                eventType = "icsauthentication";
                key = event.bevo.sSessionID;
            }
            else if ( event.bevo instanceof AcceptanceEventValueObject )
            {
                eventType = "icsacceptance";
                AcceptanceEventValueObject aevo = (AcceptanceEventValueObject)event.bevo;
                ICSLogger.debug("AcceptanceEventValueObject: ["+aevo.sSenderID+","+aevo.sILOG+","+aevo.sSendFileKey+"]");
                String sSenderID = (aevo.sSenderID!=null)
                                      ? aevo.sSenderID.substring(0, aevo.sSenderID.length()) // Copy string
                                      : null;
                DecimalFormat df = new DecimalFormat("00000000000");
                if (sSenderID==null || aevo.sILOG==null){
                    ICSLogger.fatal("Not enough information for Acceptance event!");
                    instrument( eventType, sw, processedCounter );
                    return;
                }
                String logno = df.format(Long.parseLong(aevo.sILOG));
                key = sSenderID + logno;    
            }
            else if ( event.bevo instanceof PushEventValueObject )
            {
                eventType = "icspush";
                PushEventValueObject pevo = (PushEventValueObject)event.bevo;
                ICSLogger.debug("PEVO Service Reference: "+pevo.sServiceReference);
            }
            else if ( event.bevo instanceof ThirdPartyRejectEventValueObject )
            {
                eventType = "ics3rdpartyreject";
            }
            else if ( event.bevo instanceof SRPPostboxValueObject )
            {
                eventType = "icsextracted";
            }
            else if ( event.bevo instanceof FtpEvent )
            {
                FtpEvent ftpevo = (FtpEvent)event.bevo;       

                if ( ftpevo instanceof FtpFailedEvent )
                    eventType = "iftpfailed";
                else if ( ftpevo instanceof FtpGetEvent )
                    eventType = "iftpget";
                else if ( ftpevo instanceof FtpGetFailedEvent )
                    eventType = "iftpgetfailed";
                else if ( ftpevo instanceof FtpPutEvent )
                    eventType = "iftpput";
                else if ( ftpevo instanceof FtpPutFailedEvent )
                    eventType = "iftpputfailed";
                else if ( ftpevo instanceof FtpReceivedEvent )
                    eventType = "iftpfilereceived";
                else if ( ftpevo instanceof FtpSentEvent )
                    eventType = "iftpfilesent";

                if ( ftpevo.sEventID==null ){         // This should NEVER happen!
                    ICSLogger.warn("FTP event passed with null eventID and hence will be discarded: "+ftpevo);
                    return;
                }

                key = ftpevo.sEventID;                // Use sEventID as key into TGEVENTS
            }
            else if ( event.bevo instanceof MbagEventValue )
            {
                MbagEventValue mbevo = (MbagEventValue)event.bevo;     
                
                if ( mbevo instanceof MbagIMPevent ){
                    MbagIMPevent IMPevo = (MbagIMPevent)mbevo;
                    eventType = IMPevo.sEventType;
                    key = IMPevo.sEventID;
                }
                else{
                    MbagOMPevent OMPevo = (MbagOMPevent)mbevo;
                    eventType = OMPevo.sEventType;
                    key = OMPevo.sEventID;
                }

                if ( key==null ){         // This should NEVER happen!
                    ICSLogger.warn("Mailbag event passed with null eventID and hence will be discarded: "+mbevo);
                    return;
                }
            }
            else if ( event.bevo instanceof CommandEventValueObject )
            {
                eventType = "icscommand";

                if ( event.bevo.sEventID!=null )
                    key = event.bevo.sEventID;                          // If given, use this
                else                               
                    event.bevo.sEventID = key = TGUIDGenerator.getUID();// Otherwise create a new one
            }
            else if ( event.bevo instanceof ExcessStorageEventValueObject )
            {
                eventType = "icsexcessstorage";
                key = event.bevo.sEventID;
            }
            else if ( event.bevo instanceof RoutingDataEventValueObject )
            {
                eventType = "icsrouting";
                key = event.bevo.sEventID;
            }
            else if ( event.bevo instanceof DocumentLevelEventValueObject )
            {
                eventType = ((DocumentLevelEventValueObject)event.bevo).sEventType;
                key = event.bevo.sEventID;                                    // Use this, which was set when constructing the event object
            }
            else
            { 
                eventType = "UNKNOWN3";
                ICSLogger.debug("NO-OP (UNKNOWN-3) for: " + event.toString());
                instrument( eventType, sw, processedCounter );       // This should never happen!
                return;
            }

            // Append extraction count to the pubsub key for 'icsextracted'
            if(   (eventType.equals("icsextracted")) 
               && (key!=null) )
            {
                sTmp = ((SRPPostboxValueObject)event.bevo).sExtractionCount;
                if(sTmp!=null)
                    key += ":" + sTmp;          // Append extraction count 2 key
                ICSLogger.debug("icsextracted: TGEVENTS key=" + key);
            }
            if ( key==null
                && event.bevo.sServiceReference!=null )
                key = event.bevo.sServiceReference;

            //
            // Try to create a new tracking entity for this key and event type. If one
            // already exists, fetch it and check whether the event has been processed...
            //
            try
            {
                TGEventFeedQueueServiceLocator serviceLoc = TGEventFeedQueueServiceLocator.getInstance();
                home = serviceLoc.getTGEventTrackingEntityHome();
                entity = home.create( key, eventType );
            }
            catch ( DuplicateKeyException dke )
            {
                //
                // An event tracking record with the given key and eventType exists. 
                // Now let's see what's the status so we know how to handle the message...
                //
                entity = getTrackingEntity(home,eventType,key);
                trackingInfo = entity.getTrackingInformation();
                status = trackingInfo.getStatus();
                if( status=='C' )
                {
                    /*
                     * Event has already been successfully processed, so ignore it here
                     * (i.e., just return).
                     */
                    ICSLogger.info("Event has already been processed, ignoring " +
                                   "eventType: " + eventType + " key: " + key +
                                   " trackingInfo: " + trackingInfo);
                    instrument( eventType, sw, processedCounter );
                    return;
                }
            }
            catch ( CreateException ce )
            {   ICSLogger.error("Encountered create exception.", ce);
                throw ce;
            }
            catch ( Exception ie )
            {
                // A DuplicateKeyException may arrive wrapped in another exception;
                // detect it by the message text.
                String message = ie.getMessage();
                if ( message == null || message.indexOf("javax.ejb.DuplicateKeyException") == -1 ){
                    throw ie;           // Not a DuplicateKeyException so pass up the stack and let the later/upper levels handle it!
                }
                // Otherwise, if it's a 'DuplicateKeyException' do the following especially if it has been processed previously...
                entity = getTrackingEntity(home,eventType,key);
                trackingInfo = entity.getTrackingInformation();
                status = trackingInfo.getStatus();
                if( status=='C' )
                {
                    /*
                     * Event has already been successfully processed, so ignore it here
                     * (i.e., just return).
                     */
                    ICSLogger.info("Event has already been processed, ignoring " +
                                   "eventType: " + eventType + " key: " + key +
                                   " trackingInfo: " + trackingInfo);
                    instrument( eventType, sw, processedCounter );
                    return;
                }
            }

            //
            // If it's been previously processed but not completely (status of 
            // 'I'ncomplete), just go ahead and process it below. There's no need 
            // to initialize trackingInfo with "setter" methods since it already
            // has the right values. Otherwise (status of anything else but 'C' 
            // or 'I'), process as usual...
            //
            if ( status!='I' )
            {
                trackingInfo.setServiceRef( getTrimmedValueIfNotNull( event.bevo.sServiceReference, 60 ) );
                if ( event.bevo.sSender!=null )
                    sTmp = event.bevo.sSender;
                else
                    sTmp = event.bevo.sSenderID;
                trackingInfo.setSender( getTrimmedValueIfNotNull( sTmp, 45 ) );

                if ( event.bevo.sReceiver!=null )
                    sTmp = event.bevo.sReceiver;
                else
                    sTmp = event.bevo.sReceiverID;
                trackingInfo.setReceiver( getTrimmedValueIfNotNull( sTmp, 45 ) );

                trackingInfo.setSnrf(getTrimmedValueIfNotNull( event.bevo.sSNRF, 45 ) );
                trackingInfo.setAprf(getTrimmedValueIfNotNull( event.bevo.sAPRF, 14 ) );
                trackingInfo.setStatus('I'); status='I';
                trackingInfo.setCreated(new Date());

                trackingInfo.setEventUID(getTrimmedValueIfNotNull( event.getEventUID(), 15 ) );
                trackingInfo.setCorrelationID( getTrimmedValueIfNotNull( event.bevo.sCorrelationID, 60 ) );

                entity.setTrackingInformation(trackingInfo);    // persist into the DB!
            }

            //
            // At this point, we're supposed to make a determination on whether we
            // need to publish the message or not ... as well as data needed later for
            // the "PublishToTG"... 
            //
            long lSenderUserNo = -1L;
            long lReceiverUserNo = -1L;
            String ictblkey = null;
            ICTable icTbl = null;
            XLogTable xlogTbl = null;
            ICErrors icErrTbl = null;

            if (event.bevo instanceof SRPPostboxValueObject) 
            {
                SRPPostboxValueObject srpObj = (SRPPostboxValueObject) event.bevo;
                String remoteSessionID = srpObj.sRemoteSessionID;
                if (remoteSessionID != null) 
                {
                  remoteSessionID = remoteSessionID.trim();
                  if (Long.parseLong(remoteSessionID) == 0) 
                  {
                    String fileID = srpObj.sFileID;
                    if (fileID != null)
                        ictblkey = fileID.trim();
                    else
                        ictblkey = remoteSessionID;
                  }
                  else
                     ictblkey = remoteSessionID;
                }

                if (ictblkey!=null){
                    icTbl = getICTableDAO( ictblkey );
                    if(icTbl!=null)
                        xlogTbl = getXLogTableDAO(    icTbl.lSenderUserNo
                                                    , icTbl.lSenderLogNo );
                }
            } 
            else if (event.bevo instanceof AcceptanceEventValueObject) 
            {
                AcceptanceEventValueObject aevo = (AcceptanceEventValueObject) event.bevo;
                xlogTbl = getXLogTableDAO( Long.parseLong(aevo.sInternalSenderUserNumber),
                                           Long.parseLong(aevo.sILOG) );
                // Cannot get an "ICEntity" from an acceptance message
            } 
            else if ( event.bevo instanceof AuthenticationEventValueObject ) 
            {
                // Cannot get an "ICEntity" from an auth message, so try the user#'s
                AuthenticationEventValueObject aevo = (AuthenticationEventValueObject) event.bevo;
                ICSLogger.debug("AuthenticationEventValueObject: " + aevo.toString());
                lSenderUserNo = Long.parseLong( aevo.sInternalSenderUserNumber );
                if ( TGUsersTableHelper.isTGSenderOrReceiver( lSenderUserNo, -1L ) ){
                    publishEvent( event, sw, entity, trackingInfo, eventType, lSenderUserNo, 
                                  lReceiverUserNo, icTbl, xlogTbl, icErrTbl );
                    markTrackingComplete( sw, entity, trackingInfo, eventType );
                    return;
                } // else fall through to the checks below
            } 
            else if ( event.bevo instanceof ThirdPartyRejectEventValueObject
                     || event.bevo instanceof PushEventValueObject
                     || event.bevo instanceof DocumentLevelEventValueObject
                     || event.bevo instanceof RoutingDataEventValueObject
                    ) 
            {
                icTbl = getICTableDAO(event.bevo.sServiceReference); 
                if( icTbl != null )
                    xlogTbl = getXLogTableDAO(   icTbl.lSenderUserNo
				                               , icTbl.lSenderLogNo );
            }
            if (icTbl != null && xlogTbl==null)
            {
                xlogTbl = getXLogTableDAO( icTbl.lSenderUserNo, 
                                           icTbl.lSenderLogNo );
            }

            /*
             * At this point, you should have either ICTable and possibly XLog or just XLog
             */
            boolean bPublish = false;
            if ( icTbl != null )
            {
                /*
                 * If you have the ICTable, then we can just pull sender and receiver
                 */
                bPublish = TGUsersTableHelper.isTGSenderOrReceiver( icTbl.lSenderUserNo,
                                   icTbl.lReceiverUserNo );
                lSenderUserNo = icTbl.lSenderUserNo;
                lReceiverUserNo = icTbl.lReceiverUserNo;
                if ( eventType.equals("icsrejected") 
                     ||  eventType.equals("ics3rdpartyreject") )
                {
                    // For a reject event, get the ICErrors record for the icTbl
                    // instance if there is one
                    icErrTbl = getICErrorsTableDAO( event, icTbl ); 
                    ICSLogger.debug("icErrTbl="+icErrTbl);
                }
            } 
            else 
            {
                // initialize sender/receiver and then try to determine
                // isPublishable
                if ( event.bevo instanceof FtpEvent )
                {
                    // The FTP Event comes with internal sender and internal receiver user numbers
                    FtpEvent ftpevo = (FtpEvent) event.bevo;
                    if ( ftpevo.sInternalSenderUserNumber != null )
                        lSenderUserNo = Long.parseLong( ftpevo.sInternalSenderUserNumber );
                    if ( ftpevo.sInternalReceiverUserNumber != null )
                        lReceiverUserNo = Long.parseLong( ftpevo.sInternalReceiverUserNumber );
                    icTbl = getICTableDAO(event.bevo.sServiceReference);   // Try to use service ref!
                    if( icTbl!=null )
                        bPublish = TGUsersTableHelper.isTGSenderOrReceiver( icTbl.lSenderUserNo,
                                        icTbl.lReceiverUserNo );
                    else if( lSenderUserNo!=-1L && lReceiverUserNo!=-1L )
                        bPublish = TGUsersTableHelper.isTGSenderOrReceiver( lSenderUserNo, lReceiverUserNo );
                    else
                        bPublish = true;        // Publish anyway
                    xlogTbl = null;
                }
                else if ( event.bevo instanceof MbagEventValue
                        || eventType.equals("icscommand")
                        || eventType.equals("icsexcessstorage") )
                {
                    // Always publish mailbag, command and excess storage events;
                    // sender & receiver user numbers are left as they are
                    bPublish = true;  

                    if ( eventType.equals("icsexcessstorage") ){
                        // No IC or XLog data is passed on for excess storage events
                        icTbl = null;
                        xlogTbl = null;
                    }
                }
                /*
                 * NO icsTbl... so, now let's see if we can determine the sender and receiver
                 * for this event.
                 */
                else
                {
                    // Establish the sender and receiver from the event's address fields
                    AddressReferenceTableHelper addrRefTblHlpr
                        = new AddressReferenceTableHelper();
                    
                    try
                    {
                        if ( event.bevo.sSender != null )
                        {
                            lSenderUserNo = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru( event.bevo.sSender.trim() );
                        }
                    }
                    catch ( SQLException sqle )
                    {
                        // Ignore; the sender user number is left unchanged
                    }
                    try
                    {
                        if ( event.bevo.sReceiver != null )
                        {
                            lReceiverUserNo = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru( event.bevo.sReceiver.trim() );
                        }
                    }
                    catch ( SQLException sqle )
                    {
                        // Ignore; the receiver user number is left unchanged
                    }
                    if ( lSenderUserNo == -1L && xlogTbl != null )
                    {
                        // use sender number from Xlog if populated
                        lSenderUserNo = xlogTbl.lUserNo;
                    }
                    bPublish = TGUsersTableHelper.isTGSenderOrReceiver( lSenderUserNo, 
                                                                        lReceiverUserNo );
                }
            }

            if (bPublish)
                publishEvent( event, sw, entity, trackingInfo, eventType, lSenderUserNo, 
                              lReceiverUserNo, icTbl, xlogTbl, icErrTbl);
            markTrackingComplete( sw, entity, trackingInfo, eventType );

            // Handle 2nd Event generation here, if required!
            if (generate2ndEvent)
            {
                Stopwatch sw2 = new Stopwatch();
                
                //
                // Try to create a new tracking entity for the second event. If one
                // already exists, fetch it and check whether it has been processed...
                //
                status = '\u0000';
                try
                {
                    TGEventFeedQueueServiceLocator serviceLoc = TGEventFeedQueueServiceLocator.getInstance();
                    home = serviceLoc.getTGEventTrackingEntityHome();
                                                                // key will be exactly the same, 
                                                                // but strip suffix, if any
                    int i;
                    if ((i = key.indexOf(":")) != -1)
                        key = key.substring(0,i);
                    ICSLogger.debug("Second event TGEVENTS key=" + key);
                    entity2 = home.create( key, eventType2 );     // NOTE: eventType2
                }
                catch ( DuplicateKeyException dke )
                {
                    //
                    // An event tracking record with the given key and eventType exists. 
                    // Now let's see what's the status so we know how to handle the message...
                    //
                    entity2 = getTrackingEntity(home,eventType2,key);   // NOTE: eventType2
                    trackingInfo2 = entity2.getTrackingInformation();   // NOTE: trackingInfo2
                    status = trackingInfo2.getStatus();
                    if( status=='C' )
                    {
                        /*
                         * Event has already been successfully processed, so ignore it here
                         * (i.e., just return).
                         */
                        ICSLogger.info("Second event has already been processed, ignoring " +
                                       "eventType2: " + eventType2 + " key: " + key +
                                       " trackingInfo2: " + trackingInfo2);
                        instrument( eventType2, sw2, processedCounter );
                        return;
                    }
                }
                catch ( CreateException ce )
                {   ICSLogger.error("Encountered create exception.", ce);
                    throw ce;
                }
                catch ( Exception ie )
                {
                    // A DuplicateKeyException may arrive wrapped in another exception;
                    // detect it by the message text.
                    String message = ie.getMessage();
                    if ( message == null || message.indexOf("javax.ejb.DuplicateKeyException") == -1 ){
                        throw ie;           // Not a DuplicateKeyException so pass up the stack and let the later/upper levels handle it!
                    }
                    // Otherwise, if it's a 'DuplicateKeyException' do the following especially if it has been processed previously...
                    entity2 = getTrackingEntity(home,eventType2,key);   // NOTE: eventType2
                    trackingInfo2 = entity2.getTrackingInformation();   // NOTE: trackingInfo2
                    status = trackingInfo2.getStatus();
                    if( status=='C' )
                    {
                        /*
                         * Event has already been successfully processed, so ignore it here
                         * (i.e., just return).
                         */
                        ICSLogger.info("Second event has already been processed, ignoring " +
                                       "eventType2: " + eventType2 + " key: " + key +
                                       " trackingInfo2: " + trackingInfo2);
                        instrument( eventType2, sw2, processedCounter );
                        return;
                    }
                }

                //
                // If it's been previously processed but not completely (status of 
                // 'I'ncomplete), just go ahead and process it below. There's no need 
                // to initialize trackingInfo with "setter" methods since it already
                // has the right values. Otherwise (status of anything else but 'C' 
                // or 'I'), process as usual...
                //
                if ( status!='I' )
                {
                    trackingInfo2.setServiceRef( getTrimmedValueIfNotNull( event2.bevo.sServiceReference, 60 ) );
                    if ( event2.bevo.sSender!=null )
                        sTmp = event2.bevo.sSender;
                    else
                        sTmp = event2.bevo.sSenderID;
                    trackingInfo2.setSender( getTrimmedValueIfNotNull( sTmp, 45 ) );

                    if ( event2.bevo.sReceiver!=null )
                        sTmp = event2.bevo.sReceiver;
                    else
                        sTmp = event2.bevo.sReceiverID;
                    trackingInfo2.setReceiver( getTrimmedValueIfNotNull( sTmp, 45 ) );

                    trackingInfo2.setSnrf(getTrimmedValueIfNotNull( event2.bevo.sSNRF, 45 ) );
                    trackingInfo2.setAprf(getTrimmedValueIfNotNull( event2.bevo.sAPRF, 14 ) );
                    trackingInfo2.setStatus('I'); status='I';
                    trackingInfo2.setCreated(new Date());

                    trackingInfo2.setEventUID(getTrimmedValueIfNotNull( event2.getEventUID(), 15 ) );
                    trackingInfo2.setCorrelationID( getTrimmedValueIfNotNull( event2.bevo.sCorrelationID, 60 ) );

                    entity2.setTrackingInformation(trackingInfo2); // persist into the DB!
                }

                //
                // Use and publish second event here, with the same publish decision
                // and data as the first event...
                //
                if (bPublish){
                    ICSLogger.info(">>> Publishing second event: '"+ eventType2 +
                                   "' of combo event");
                    publishEvent( event2, sw2, entity2, trackingInfo2, eventType2, lSenderUserNo, 
                                  lReceiverUserNo, icTbl, xlogTbl, icErrTbl);
                }
                    
                markTrackingComplete( sw2, entity2, trackingInfo2, eventType2 );
            }
        }
        catch (CreateException ce)
        {
            throw ce;
        }
        catch (Exception e)
        {
            throw e;
        }
        catch (Throwable t) {
            throw new Exception(t.toString() + " : " + t.getMessage() );
        }
    }
	
}
