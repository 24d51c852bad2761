package com.selravia.ics.sendengine.routingevent;

import com.ge.is.venus.edi.EdiInterchange;
import com.selravia.ics.cbr.ContentBasedRoutingData;
import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.BatchAdminTableHelper;
import com.selravia.ics.j2ee.db.CatalogTableHelper;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.NodeTableHelper;
import com.selravia.ics.j2ee.db.ServiceReferenceHelper;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.db.datastorage.ICSDataStore;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.jms.dcts.RoutingDataEventValueObject;
import com.selravia.ics.j2ee.threadmanagement.QueueManager;
import com.selravia.ics.j2ee.threadmanagement.TGFeedQueueEvent;
import com.selravia.ics.j2ee.util.CSRVersionIdentificationService;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.j2ee.util.UserDirectories;
import com.selravia.ics.recovery.RecoveryInformation;
import com.selravia.ics.recovery.SendRecoveryHelper;
import com.selravia.ics.retention.RetentionPolicyHelper;
import com.selravia.ics.sendengine.ChildXLogRecordHelper;
import com.selravia.ics.sendengine.SendEngine;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.splitter.InterchangeSplitterResult;
import com.selravia.ics.util.AddressUtilities;
import com.selravia.ics.util.UserUtilities;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

/**
 * This class records an interchange in the IC table and constructs the routing event for it.
 */
public class RoutingEventDelegate {

  private final static String C_UNKNOWN = "UNKNOWN";                //$NON-NLS-1$

  private final static String C_ABBR_UNKNOWN = "UNK";               //$NON-NLS-1$

  private final static String C_EMPTYSTRING = "";                   //$NON-NLS-1$

  /**
   * Determines the internal service reference for the interchange and then reports the routing event.
   * 
   * @param interchange The parsed and validated interchange which needs to have a CBR event generated for it.
   * @throws Throwable A database exception or processing error has occurred.
   */
  public void reportRoutingInterchange(EdiInterchange interchange, InterchangeSplitterResult splitterResult,
      ContentBasedRoutingData cbrDetail) throws Throwable {
    // Grab the recovery information
    String sSrvRef = null;
    RecoveryInformation ri = new RecoveryInformation();
    SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
    ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();
    ICSUserSession userSession = sessionCtxFact.createICSUserSessionContext();
    /**
     * auto forward and recovery consideration
     */
    if (sSrvRef == null){
      //auto forward consideration
      ICTable tbl = new ICTable();
      // The user number used for the lookup is the child user number when it is non-zero,
      // otherwise the auto-forward user number for an auto-forward copy, otherwise the session
      // user. The record is also keyed by ILOG, position and copy position. This choice must stay
      // the same as the lookup and sender number in onRoutingInterchange, or the record found here
      // will not be the one updated there.
      if (tbl.select((userSessionData.getChildInternalUserNumber() != 0 ? userSessionData.getChildInternalUserNumber()
          : (userSessionData.isAutoForwardCopy() ? userSessionData.getAutoForwardInternalUserNumber() : userSession
              .getInternalUserNumber())), userSession.getILog(), userSessionData.getPosition(), userSessionData
          .getCopyPosition()))
        sSrvRef = tbl.sIntServiceRef;
    }

    // A missing or empty stored reference gets a freshly allocated service reference, so every
    // interchange carries one.
    if (sSrvRef == null || sSrvRef.length() == 0)
      sSrvRef = ServiceReferenceHelper.getNextServiceReferenceAsString();

    // Add the service reference to the session object and RecoveryInformation Object if in recovery mode
    userSessionData.setInternalServiceReference(sSrvRef);
    if (userSession.isRecovery()){
      ri.sRemoteServiceReference = sSrvRef;
    }
    onRoutingInterchange(interchange, splitterResult, cbrDetail);
  }

  /**
   * This method inserts or updates the IC table record for the interchange and generates a CBR event for it.
   * 
   * @param interchange The interchange object which we are generating the CBR event for.
   * @param cbrDetail The routing data associated with the interchange.
   */
  public void onRoutingInterchange(EdiInterchange interchange, InterchangeSplitterResult splitterResult,
      ContentBasedRoutingData cbrDetail) throws Throwable {
    // Local variables
    ICTable ic = null;
    boolean bRecFound = false;
    long lReceiverUserNo = 0;
    StringBuffer strbufSenderAddr = new StringBuffer();
    StringBuffer strbufSenderQual = new StringBuffer();
    StringBuffer strbufReceiverAddr = new StringBuffer();
    StringBuffer strbufReceiverQual = new StringBuffer();

    SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
    ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();
    ICSUserSession userSession = sessionCtxFact.createICSUserSessionContext();
    try{
      ICSServiceProperties serviceProps = new ICSServiceProperties();
      // Converting sender and receiver Addresses into Address and Qualifiers
      AddressUtilities.splitAddress(userSessionData.getSender(), strbufSenderAddr, strbufSenderQual);
      AddressUtilities.splitAddress(userSessionData.getReceiver(), strbufReceiverAddr, strbufReceiverQual);
      // Find the receiver's internal user number, if there is one
      try{
        AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
        // Any lookup failure leaves the receiver user number at 0. A receiver of 0 is not stored,
        // skips the node lookup and is sent as 0 in the event.
        lReceiverUserNo = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru(userSessionData.getReceiver());
      }catch(Exception sqle){
        // The receiver user number stays 0 if it cannot be found
      }
      // See if the IC record already exists (auto forward and fanin consideration)
      ICTable tbl = new ICTable();
      // Same key as in reportRoutingInterchange; the result decides between insert and update
      // further down.
      bRecFound = tbl.select((userSessionData.getChildInternalUserNumber() != 0 ? userSessionData
          .getChildInternalUserNumber() : (userSessionData.isAutoForwardCopy() ? userSessionData
          .getAutoForwardInternalUserNumber() : userSession.getInternalUserNumber())), userSession.getILog(),
          userSessionData.getPosition(), userSessionData.getCopyPosition());
      ic = tbl;

      if (!bRecFound){
        // Build up the ICTable Object
        ic.sServiceRef = userSessionData.getInternalServiceReference();
        ic.sIntServiceRef = userSessionData.getInternalServiceReference();
        if (userSessionData.getChildInternalUserNumber() != 0){
          ic.lSenderUserNo = userSessionData.getChildInternalUserNumber();
        }else{
          ic.lSenderUserNo = (userSessionData.isAutoForwardCopy() ? userSessionData.getAutoForwardInternalUserNumber()
              : userSession.getInternalUserNumber());
        }
        ic.lSenderLogNo = userSession.getILog();
        ic.nSenderICPosition = userSessionData.getPosition();
        ic.lCopyNo = userSessionData.getCopyPosition();
        ic.lSenderSessionID = userSession.getSessionID();
        if (lReceiverUserNo != 0){
          ic.lReceiverUserNo = lReceiverUserNo;
        }
        String sTmp = strbufSenderAddr.toString();
        // An empty sender or receiver address is stored as UNKNOWN; an empty qualifier is stored
        // as an empty string.
        ic.sSenderEDIAddress = (sTmp == null || sTmp.length() == 0 ? C_UNKNOWN : sTmp);
        sTmp = strbufSenderQual.toString();
        ic.sSenderEDIAddressQual = (sTmp == null || sTmp.length() == 0 ? C_EMPTYSTRING : sTmp);
        sTmp = strbufReceiverAddr.toString();
        ic.sReceiverEDIAddress = (sTmp == null || sTmp.length() == 0 ? C_UNKNOWN : sTmp);
        sTmp = strbufReceiverQual.toString();
        ic.sReceiverEDIAddressQual = (sTmp == null || sTmp.length() == 0 ? C_EMPTYSTRING : sTmp);
        // Status may still become 'H' below during synchronous recovery, and 'H' suppresses the
        // event.
        ic.cStatus = 'T';
        ic.lCharCount = userSessionData.getFileSize();
        ic.sEnvelopeType = userSessionData.getEnvelopeType();
        ic.sControlNumber = userSessionData.getControlNumber();
        ic.sDocType = userSessionData.getApplicationReference();
        ic.nErrorCode = userSessionData.getStatusCode();
        // A missing control number becomes UNKNOWN, and a missing document or envelope type
        // becomes UNK.
        if (ic.sControlNumber == null || ic.sControlNumber.length() == 0)
          ic.sControlNumber = C_UNKNOWN;
        if (ic.sDocType == null || ic.sDocType.length() == 0)
          ic.sDocType = C_ABBR_UNKNOWN;
        if (ic.sEnvelopeType == null || ic.sEnvelopeType.length() == 0)
          ic.sEnvelopeType = C_ABBR_UNKNOWN;
        ic.sControlTime = userSessionData.getInterchangeTime();
        ic.sControlDate = userSessionData.getInterchangeDate();

        // Set the segment terminator
        byte bytearr[] = userSessionData.getSegmentTerminator();
        // Converted with the platform default charset; left unset when the session has no
        // terminator.
        if (bytearr != null)
          ic.sSegTerm = new String(bytearr);

        // Set up extra fields only required in this processor
        if (userSessionData.isAutoForwardCopy()){
          ic.sParentIntServiceRef = userSessionData.getParentReference();
        } // if

        ic.cServiceLocation = 'I'; // Inbound Service

        ic.cDataType = userSessionData.getDataType();
        ic.dtSent = new java.util.Date();
      }
      else{
        // Just populate values here, other values were set on insert to DB.
        if (ic.dtSent == null){
          ic.dtSent = new java.util.Date();
        }
        ic.cStatus = 'T';
        ic.lCharCount = userSessionData.getFileSize();
        ic.nErrorCode = userSessionData.getStatusCode();
      }

      // Set up additional fields from the user session object
      if (!userSessionData.isBatchAdminData()){
        // Manage what values we get from the copy object versus the actual values.
        if (userSessionData.getOriginalSendBillingOption() == ' '){
          ic.cSendBillingSplit = userSessionData.getSendBillingOption();
        }else{
          ic.cSendBillingSplit = userSessionData.getOriginalSendBillingOption();
        }
        if (userSessionData.getOriginalReceiveBillingOption() == ' '){
          ic.cReceiveBillingSplit = userSessionData.getReceiveBillingOption();
        }else{
          ic.cReceiveBillingSplit = userSessionData.getOriginalReceiveBillingOption();
        }
        if (userSessionData.getOriginalStorageBillingOption() == ' '){
          ic.cStorageBillingSplit = userSessionData.getStorageBillingOption();
        }else{
          ic.cStorageBillingSplit = userSessionData.getOriginalStorageBillingOption();
        }
        if (userSessionData.getOriginalConnectOutBillingOption() == ' '){
          ic.cConnectBillingSplit = userSessionData.getConnectOutBillingOption();
        }else{
          ic.cConnectBillingSplit = userSessionData.getOriginalConnectOutBillingOption();
        }
        // End manage what values we get from the copy object
      }else{
        // For batch admin data, all four splits are 'S' when the sender is a batch admin address
        // and 'R' otherwise.
        if (BatchAdminTableHelper.isBatchAdminAddress(userSessionData.getSender())){
          ic.cSendBillingSplit = 'S';
          ic.cReceiveBillingSplit = 'S';
          ic.cStorageBillingSplit = 'S';
          ic.cConnectBillingSplit = 'S';
        }else{
          ic.cSendBillingSplit = 'R';
          ic.cReceiveBillingSplit = 'R';
          ic.cStorageBillingSplit = 'R';
          ic.cConnectBillingSplit = 'R';
        }
      }
      // Initial bill switch. The auto-copy rules and the requeue flag below can only turn it to
      // 'N'.
      ic.cBillSwitch = (userSessionData.isBillable() ? 'Y' : 'N');

      if (userSessionData.isAutoCopyCopy()){
        // Determine if the receiver is an interconnect address
        boolean bIsInterconnect = false;
        StringBuffer sbufAddress = new StringBuffer();
        StringBuffer sbufQualifier = new StringBuffer();
        AddressUtilities.splitAddress(userSessionData.getReceiver(), sbufAddress, sbufQualifier);
        AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
        if (addrRefTblHlpr.isInterconnectAddress(sbufAddress.toString(), sbufQualifier.toString())){
          bIsInterconnect = true;
        }
        // Only bill the first copy, or the designated primary billing copy if there is one.
        if (!bIsInterconnect){
          // Interconnect receivers keep the bill switch. With no designated primary, only copy
          // position 0 or 1 is billed; with one, only the primary billing address is billed.
          if (!userSessionData.hasDesignatedPrimaryBillingAddress() && userSessionData.getCopyPosition() > 1){
            ic.cBillSwitch = 'N';
          }else if (userSessionData.hasDesignatedPrimaryBillingAddress() && !userSessionData.isPrimaryBillingAddress()){
            ic.cBillSwitch = 'N';
          }
        }
      }

      // Sender and receiver types for virtual
      ic.chSenderType = userSessionData.getSenderType();
      ic.chReceiverType = userSessionData.getReceiverType();

      ic.chSendTRType = userSessionData.getSendTRType();
      ic.chReceiveTRType = userSessionData.getReceiveTRType();
      // Determine the node ID
      UsersTableHelper usersTblHlpr = new UsersTableHelper();
      try{
        // Node lookup failures are logged and not rethrown, so the node ID keeps whatever value it
        // already had.
        if (ic.lSenderUserNo != 0){ // Skip the lookup for user number 0
          ic.nSenderNodeID = usersTblHlpr.getUserNode(ic.lSenderUserNo);
        }
      }catch(Exception e){
        ICSLogger.error("Could not determine sender node ID.", e);
      }

      try{
        if (ic.lReceiverUserNo != 0){ // Skip the lookup for user number 0
          ic.nReceiverNodeID = usersTblHlpr.getUserNode(ic.lReceiverUserNo);
        }
      }catch(Exception e){
        ICSLogger.error("Could not determine receiver node ID.", e);
      }
      // Set up test flag and post mailbox processing flag
      ic.cTestIndicator = userSessionData.getTestIndicator();
      ic.cDisablePostMailboxProcessing = (userSessionData.isPostMailboxProcessingDisabled() ? 'Y' : 'N');

      //ReQueue For Revert Redirect/unsubscribed User (USM) Setup
      if (userSessionData.isRequeueForRevertedRedirectedUser()){
        // Set after the billing rules so that a requeued interchange is never billed.
        ic.cBillSwitch = 'N';
        ic.cRqfr = 'Y';
      } // if

      // Setup element and Sub-element separator
      byte[] barrSeparators = userSessionData.getElementSeparator();
      // Only the first byte of each separator is kept; 0 is stored when none is available.
      ic.byteElementSeparator = (barrSeparators == null || barrSeparators.length == 0 ? (byte) 0 : barrSeparators[0]);
      barrSeparators = userSessionData.getSubElementSeparator();
      ic.byteSubelementSeparator = (barrSeparators == null || barrSeparators.length == 0 ? (byte) 0
          : barrSeparators[0]);

      ic.sFormatName = userSessionData.getStandardName();
      ic.sFormatVersion = userSessionData.getStandardVersion();
      ic.sSendXLITKey = userSessionData.getInterchangeXLitKey();
      ic.sMsgClass = userSessionData.getMessageClass();

      // On recovery, put the IC in the holding area if it was already processed
      if (userSession.isRecovery() && userSession.isSynchronous()){
        RecoveryInformation rinfo = new RecoveryInformation();
        SendRecoveryHelper.hasAlreadyBeenProcessed(rinfo);
        if (rinfo.bCompleted
            && (rinfo.chStatus == 'T'
                || rinfo.chStatus == 'W' || rinfo.chStatus == 'O')){
          ic.cStatus = 'H';
        }
      }

      // Correlation and Parent EventID
      ic.sSendCorrelationID = userSessionData.getCorrelationID();
      ic.sSendParentEventID = userSessionData.getParentEventID();
      // Check to see if we need to ensure the file is copied to the archive
      if (userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_BINARY
          || userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_XML){
        // If the file key is in the new file system, the archive is only needed when the sender node is not local;
        // otherwise it depends on the receiver storage location.
        if (ICSDataStore.isNewDSMKey(userSessionData.getOriginalSendFileKey()) != null){
          NodeTableHelper nodeTbl = new NodeTableHelper();
          boolean sIsLocalNode = nodeTbl.isLocalNode(ic.nSenderNodeID);
          if (!sIsLocalNode){
            // We need to persist the archive here
            SendEngine.onArchiveData(splitterResult);
            // Replacing the original send file key must happen before the file name is chosen
            // below, which reads it for binary and XML data.
            userSessionData.setOriginalSendFileKey(userSessionData.getInterchangeDSMKey());
          }
        }else{
          UserUtilities userUtil = new UserUtilities();
          if ("D".equals(userUtil.getReceiverStorageLocation())){
            SendEngine.onArchiveData(splitterResult);
            userSessionData.setOriginalSendFileKey(userSessionData.getInterchangeDSMKey());
          } // if
        }
      }else{
        // Data types other than binary and XML are always archived.
        SendEngine.onArchiveData(splitterResult);
      }

      // If the file based data store is not enabled we need to apply the file name
      // to the IC table entry. Otherwise the data store key is used.
      if (!serviceProps.getBooleanProperty("EnableDSM")){
        // Example: position 3 gives the user data file name followed by ".3".
        ic.sSendDataFileName = UserDirectories.getUserDataFileName(userSession.getFullyQualifiedUserHome(),
            userSession.getFileName())
            + "." + userSessionData.getPosition();
      }else{
        if (userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_BINARY
            || userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_XML){
          // Binary and XML use the possibly replaced original send file key; other types use the
          // interchange DSM key, or the internal service reference when that key is null.
          ic.sSendDataFileName = userSessionData.getOriginalSendFileKey();
        }else{
          if (userSessionData.getInterchangeDSMKey() != null){
            ic.sSendDataFileName = userSessionData.getInterchangeDSMKey();
          }else{
            // No IC DSM key is available, so fall back to the internal service reference
            ic.sSendDataFileName = ic.sIntServiceRef;
          }
        }
      }
      // Set the DSM retention
      if (ICSDataStore.isNewDSMKey(ic.sSendDataFileName) != null){
        RetentionPolicyHelper retHelper = new RetentionPolicyHelper();
        int retention = retHelper.getDefaultMinimumRetention();
        Calendar calExpireDate = new GregorianCalendar();
        calExpireDate.add(Calendar.DAY_OF_MONTH, retention);
        ic.dtExpirationDate = calExpireDate.getTime();
        retHelper.setDSMRetention(ic.sSendDataFileName, ic.dtExpirationDate);
      }
      // Set mail slot number
      if (userSession.getUserProfile() != null){
        ic.lSendMailSlotNo = userSession.getUserProfile().getMailslotNumber();
      }

      ic.chRoutingType = 'E';

      // Insert/Update the data
      if (!bRecFound){
        // The record is written before the event, so a failed insert or update throws and no event
        // is sent.
        ic.insert();
      }else{
        ic.update();
      }

      // Updating the ChildXLOG table for a child processed by the parent user's session
      if (userSessionData.getChildInternalUserNumber() != 0){
        ChildXLogRecordHelper childxloghlpr = new ChildXLogRecordHelper();
        childxloghlpr.insertOrUpdateChildXLOG();
      }

      // After successful insert to icTable we send out the event.
      // No event is sent for an IC in the holding area.
      if (ic.cStatus != 'H'){
        sendRoutingEvent(ic, cbrDetail);
      }

    }catch(SQLException sqle){
      ICSLogger.fatal("Could not insert or update the IC table for an errored interchange during the send of file ["
          + userSession.getFileName() + "] and ILOG of [" + userSession.getILog() + "] and IC position of ["
          + userSessionData.getPosition() + "].", sqle);
      throw sqle;
    }catch(Throwable t){
      ICSLogger.fatal("Could not insert or update the IC table for an errored interchange during the send of file ["
          + userSession.getFileName() + "] and ILOG of [" + userSession.getILog() + "] and IC position of ["
          + userSessionData.getPosition() + "].", t);
      throw t;
    }
  }

  /**
   * This routine sends the routing event to the TG feed queue.
   * 
   * @param ic The IC table object related to the interchange.
   * @throws Throwable An exception has occured.
   */
  private void sendRoutingEvent(ICTable ic, ContentBasedRoutingData cbrDetail) throws Throwable {

    // Get the session objects from the users current thread
    ICSUserSession userSession = null;
    ICSUserSessionData userSessionData = null;
    try{
      SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
      userSessionData = sessionCtxFact.createICSUserSessionDataContext();
      userSession = sessionCtxFact.createICSUserSessionContext();
      // Setup the calendar
      Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

      // Create and populate event value object
      RoutingDataEventValueObject evo = new RoutingDataEventValueObject();
      // Billing splits are sent as one-character strings.
      evo.sReceiveCharges = "" + ic.cReceiveBillingSplit;
      evo.sConnectCharges = "" + ic.cConnectBillingSplit;
      evo.sSendCharges = "" + ic.cSendBillingSplit;
      evo.sStorageCharges = "" + ic.cStorageBillingSplit;

      // To display the data store file name only if it is in new file system
      if (ICSDataStore.isNewDSMKey(ic.sSendDataFileName) != null)
        evo.sSendFileKey = (ic.sSendDataFileName);

      // Event status is always "0" here.
      evo.sStatus = "0";

      cal.setTime(userSessionData.getAcceptedDate());
      evo.sCharCount = "" + ic.lCharCount;
      evo.sControlDate = ic.sControlDate;
      evo.sControlTime = ic.sControlTime;
      evo.sSNRF = ic.sControlNumber;
      evo.sCopyNo = "" + ic.lCopyNo;

      //Setting the Correlation details
      evo.sCorrelationID = ic.sSendCorrelationID;
      evo.sDataType = "" + ic.cDataType;
      evo.sEnvelope = ic.sEnvelopeType;
      evo.sICPosition = "" + ic.nSenderICPosition;
      evo.sILOG = "" + ic.lSenderLogNo;
      evo.sInternalReceiverUserNumber = "" + ic.lReceiverUserNo;
      evo.sInternalSenderUserNumber = "" + ic.lSenderUserNo;
      evo.sParentEventID = ic.sSendParentEventID;
      // The session's terminator takes precedence over the one stored on the IC.
      evo.sSegmentTerminator = (userSession.getSegmentTerminator() != null ? new String(userSession
          .getSegmentTerminator()) : ic.sSegTerm);
      cal.setTime(userSessionData.getAcceptedDate());
      evo.setTimestamp(cal);
      evo.sSenderID = userSession.getUserNumber();

      evo.sSender = userSessionData.getSender();
      evo.sSessionID = "" + userSession.getSessionID(); // Duplicate for event
      evo.sAdditionalProps = (userSessionData.getProperties() != null ? "Y" : "N");

      // Set up evo from the userSession (in order to make those copied over for recovery
      // scenario's be the same as the original).
      if (userSessionData.getApplicationReference() != null){
        evo.sAPRF = userSessionData.getApplicationReference();
      }
      if (userSessionData.getControlNumber() != null){
        evo.sSNRF = userSessionData.getControlNumber();
      }
      if (userSessionData.getInternalServiceReference() != null){
        evo.sServiceReference = userSessionData.getInternalServiceReference();
      }
      if (userSessionData.getReceiver() != null){
        evo.sReceiver = userSessionData.getReceiver();
        // Built from the IC receiver user number, which is 0 when the receiver lookup failed.
        evo.sReceiverID = CatalogTableHelper.buildUserNumber(ic.lReceiverUserNo);
      }

      // CBR Variable 
      if (cbrDetail != null){
        HashMap<String, String> parameterMap = cbrDetail.getParameter();
        if (parameterMap != null && parameterMap.size() > 0){
          // Parameters appear in the map's key iteration order, which HashMap does not define. The
          // loop relies on the map not changing while it is copied.
          RoutingDataEventValueObject.routingParam[] routingParamArray = new RoutingDataEventValueObject.routingParam[parameterMap.size()];
          Set<String> keys = parameterMap.keySet();
          Iterator<String> iteratorKey = keys.iterator();
          RoutingDataEventValueObject.routingParam list = null;
          for(int i = 0; i < parameterMap.size(); i++){
            list = evo.new routingParam();
            list.key = iteratorKey.next();
            list.val = parameterMap.get(list.key);
            routingParamArray[i] = list;
          }
          evo.params = routingParamArray;
        }
        // The end point is set whenever routing data is present, even with no parameters.
        evo.sServiceEndPoint = cbrDetail.getServiceEndPoint();
      }

      // Setting the origination service reference, padded to 18 digits
      if (userSessionData.getServiceReference() != null && userSessionData.getPosition() == 1
          && (userSessionData.getCopyPosition() == 1 || userSessionData.getCopyPosition() == 0)
          && !userSessionData.isAutoForwardCopy()){
        // Left-padded with zeros and cut to the last 18 characters. Example: 12345 becomes
        // 000000000000012345; a longer reference keeps only its last 18 digits.
        String sSrvRef = "000000000000000000" + userSessionData.getServiceReference();
        sSrvRef = sSrvRef.substring(sSrvRef.length() - 18, sSrvRef.length());
        evo.sOriginationServiceReference = sSrvRef;
      }
      /** CSR Identification. */
      CSRVersionIdentificationService.addIdenticationValues(evo, "CSRCBR", userSession);
      // Build and queue up the event
      TGFeedQueueEvent event = new TGFeedQueueEvent(evo);

      // Queued on the TG feed queue by name; any failure is logged below and rethrown.
      QueueManager.startEvent("com.selravia.ics.j2ee.queues.TGFeedQueue", event);

      ICSLogger.debug("RoutingEventDelegate.sendRoutingEvent - Generated the following event for internal service fref ["
          + ic.sIntServiceRef + "], Event Object [" + evo + "].");

    }catch(Throwable e){
      ICSLogger
          .fatal(
              "RoutingEventDelegate.sendRoutingEvent - Error occurred attempting to send CBR event for IC with internal service ref ["
                  + ic.sIntServiceRef + "] for sender [" + userSessionData.getSender() + "] and receiver ["
                  + userSessionData.getReceiver() + "] and ILOG of [" + userSession.getILog()
                  + "] and interchange number [" + userSessionData.getPosition() + "].", e);
      throw e;
    } // try
  } // sendRouting Event
}
