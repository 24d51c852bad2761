package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.j2ee.jms.CloneableObject;
import com.selravia.ics.tp.TradeAuthorization;

import java.io.Serializable;
import java.util.HashMap;

public class ICSUserSessionData extends CloneableObject implements Serializable {

  static final long serialVersionUID = 2003070200000000000L;

  public static char C_DATATYPE_EDI = 'E';
  public static char C_DATATYPE_BINARY = 'B';
  public static char C_DATATYPE_XML = 'X';
  public static char C_DATATYPE_PARSED_XML = 'P';

  /* Billing payer options */
  public static final char C_NOT_ESTABLISHED = ' ';
  public static final char C_SENDER_PAYS = 'S';
  public static final char C_RECEIVER_PAYS = 'R';

  /* Constants related to billing for IB and GM */
  public static final char C_IBMESSAGE_BASED_ON_SENDER = 'S';
  public static final char C_IBMESSAGE_BASED_ON_RECEIVER = 'R';
  public static final char C_IBMESSAGE_BASED_ON_BOTH = 'A';

  public static final char C_DUPLICATECHECK_DEFAULT = ' ';
  public static final char C_DUPLICATECHECK_ENABLE = 'Y';
  public static final char C_DUPLICATECHECK_DISABLE = 'N';
  
  /* TP types supported by ICS */
  public static final char C_TRADANET_USER = '1';
  public static final char C_TGMS_USER = '5';
  public static final char C_UNIDENTIFIED_USER = ' ';

  /* Content based routing status */
  public static final char C_ROUTINGSTATUS_NOT_SET = ' ';
  public static final char C_ROUTINGSTATUS_COMPLETE = 'O';
  public static final char C_ROUTINGSTATUS_ERROR = 'W';
  
  protected transient byte[] bytearrRawData = null;
  protected char chDataType = C_DATATYPE_EDI;
  protected char chSendBillingOption = C_NOT_ESTABLISHED;
  protected char chReceiveBillingOption = C_NOT_ESTABLISHED;
  protected char chStorageBillingOption = C_NOT_ESTABLISHED;
  protected char chConnectOutBillingOption = C_NOT_ESTABLISHED;
  protected int nCopyPosition = 0;
  protected int nPosition = 0;
  protected int nStatus = 0;
  protected long lFileSize = 0;
  protected int nDataStandard = 0;
  protected boolean bIsAFCopy = false;
  protected boolean bIsLastCopyInSession = false;
  protected String sParentIntServiceRef = null;
  protected transient HashMap hashMapProcessedDistLists = null;
  protected transient HashMap hashMapProcessedAddresses = null;
  protected transient TradeAuthorization tradeAuthorization = null;
  protected String sSenderQualifiedAddress = null;
  protected String sReceiverQualifiedAddress = null;
  protected ICSUserSession userSession = null;
  protected String sEnvelopeType = null;
  protected String sInterchangeTime = null;
  protected String sInterchangeDate = null;
  protected String sApplicationReference = null;
  protected String sControlNumber = null;
  protected String sServiceReference = null;
  protected String sInternalServiceReference = null;
  protected String sStandardName = null;
  protected String sStandardVersion = null;
  protected String sAutoForwardUserNumber = null;
  protected long lAutoForwardInternalUserNumber = 0;
  protected boolean bIsBatchAdminData = false;
  protected String sClientApplicationReference = null;
  protected String sClientControlNumber = null;
  protected long lCumulativeCharCnt = 0;
  protected long lOriginatingLogNo = 0;
  protected int nTotalICs = 0;
  protected byte[] bytearrSegTerm = null;
  protected boolean bPrimaryBillingAddress = false;
  protected boolean bDesignatedPrimaryBillingAddress = false;
  protected boolean bIsACCopy = false;
  protected boolean bIsBG12 = false;
  protected char chImageBroadcastBasedOnFlag = '\u0000';
  protected java.util.Properties propsAdditionalInfo = null;
  protected boolean bIsRequeuedIB = false;
  protected char chTestIndicator = ' ';
  protected boolean bIsBatchAdminDataBillable = false;
  protected boolean bIsRequeueForRevertedRedirectedUser = false;
  /* Disables the processing that follows mailboxing */
  protected boolean bDisablePostMailboxProcessing = false;
  protected boolean bBillable = true;
  protected String sOriginalSendFileKey = null;
  protected byte[] bytearrElementSeparator = null;
  protected byte[] bytearrSubElementSeparator = null;
  protected boolean bIsAsciiCharset = true;
  protected String sOriginalFileXLitKey = null;
  protected String sInterchangeXLitKey = null;
  protected transient com.selravia.ics.sendengine.mailboxingobserver.MailboxingObserver mailboxingObserver = null;
  protected long lChildUserNumber = 0;
  protected String sChildUserNumber = null;
  protected long lOriginalFileSize = 0;
  protected String sOriginalMessageClass = null;
  protected String sMessageClass = null;
  protected transient java.util.ArrayList arrlistGrandparentRecovery = null;
  protected char chOriginalSendBillingOption = C_NOT_ESTABLISHED;
  protected char chOriginalReceiveBillingOption = C_NOT_ESTABLISHED;
  protected char chOriginalStorageBillingOption = C_NOT_ESTABLISHED;
  protected char chOriginalConnectOutBillingOption = C_NOT_ESTABLISHED;
  protected boolean bLSSWhiteSpace = false;
  private boolean bBlockSyncSend = true;

  public void setRawData(final byte[] bytearrRawData) {
    this.bytearrRawData = bytearrRawData;
  }

  public byte[] getRawData() {
    return this.bytearrRawData;
  }

  public void setPosition(final int nPosition) {
    this.nPosition = nPosition;
  }

  public int getPosition() {
    return this.nPosition;
  }

  public void setCopyPosition(final int nPos) {
    nCopyPosition = nPos;
  }

  public int getCopyPosition() {
    return nCopyPosition;
  }

  public void setDataType(final char chType) {
    chDataType = chType;
  }

  public char getDataType() {
    return chDataType;
  }

  public void setAutoForwardCopy(final boolean bIsAFCopy) {
    this.bIsAFCopy = bIsAFCopy;
  }

  public boolean isAutoForwardCopy() {
    return bIsAFCopy;
  }

  public void setParentReference(final String sParentIntServRef) {
    sParentIntServiceRef = sParentIntServRef;
  }

  public String getParentReference() {
    return sParentIntServiceRef;
  }

  public void setTradeAuthorization(final TradeAuthorization ta) {
    this.tradeAuthorization = ta;
  }

  public TradeAuthorization getTradeAuthorization() {
    return this.tradeAuthorization;
  }

  public void setProcessedDistLists(final HashMap hashMapProcessedDistLists) {
    this.hashMapProcessedDistLists = hashMapProcessedDistLists;
  }

  public HashMap getProcessedDistLists() {
    return this.hashMapProcessedDistLists;
  }

  public void setProcessedAddresses(final HashMap hashMapProcessedAddresses) {
    this.hashMapProcessedAddresses = hashMapProcessedAddresses;
  }

  public HashMap getProcessedAddresses() {
    return hashMapProcessedAddresses;
  }

  public void setSender(final String sSenderQualifiedAddress) {
    this.sSenderQualifiedAddress = sSenderQualifiedAddress;
  }

  public String getSender() {
    return this.sSenderQualifiedAddress;
  }

  public void setReceiver(final String sReceiverQualifiedAddress) {
    this.sReceiverQualifiedAddress = sReceiverQualifiedAddress;
  }

  public String getReceiver() {
    return this.sReceiverQualifiedAddress;
  }

  public void setUserSession(final ICSUserSession userSession) {
    this.userSession = userSession;
  }

  public ICSUserSession getUserSession() {
    return this.userSession;
  }

  public void setControlNumber(final String sControlNumber) {
    this.sControlNumber = sControlNumber;
  }

  public String getControlNumber() {
    return this.sControlNumber;
  }

  public void setApplicationReference(final String sAPRF) {
    this.sApplicationReference = sAPRF;
  }

  public String getApplicationReference() {
    return this.sApplicationReference;
  }

  public void setInterchangeDate(final String sIntDate) {
    this.sInterchangeDate = sIntDate;
  }

  public String getInterchangeDate() {
    return sInterchangeDate;
  }

  public void setInterchangeTime(final String sIntTime) {
    this.sInterchangeTime = sIntTime;
  }

  public String getInterchangeTime() {
    return this.sInterchangeTime;
  }

  public void setEnvelopeType(final String sEnvType) {
    this.sEnvelopeType = sEnvType;
  }

  public String getEnvelopeType() {
    return this.sEnvelopeType;
  }

  public void setInternalServiceReference(final String sServRef) {
    this.sInternalServiceReference = sServRef;
  }

  public String getInternalServiceReference() {
    return this.sInternalServiceReference;
  }

  public void setServiceReference(final String sServRef) {
    this.sServiceReference = sServRef;
  }

  public String getServiceReference() {
    return this.sServiceReference;
  }

  public void setStatusCode(final int nStatus) {
    this.nStatus = nStatus;
  }

  public int getStatusCode() {
    return this.nStatus;
  }

  public void setFileSize(final long lSize) {
    this.lFileSize = lSize;
  }

  public long getFileSize() {
    return lFileSize;
  }

  public void setDataStandard(final int nDataStandard) {
    this.nDataStandard = nDataStandard;
  }

  public int getDataStandard() {
    return this.nDataStandard;
  }

  public void setStandardName(final String sStandardName) {
    this.sStandardName = sStandardName;
  }

  public String getStandardName() {
    return this.sStandardName;
  }

  public void setStandardVersion(final String sStandardVersion) {
    this.sStandardVersion = sStandardVersion;
  }

  public String getStandardVersion() {
    return this.sStandardVersion;
  }

  public void setSendBillingOption(final char chOption) {
    this.chSendBillingOption = chOption;
  }

  public char getSendBillingOption() {
    return this.chSendBillingOption;
  }

  public void setReceiveBillingOption(final char chOption) {
    this.chReceiveBillingOption = chOption;
  }

  public char getReceiveBillingOption() {
    return this.chReceiveBillingOption;
  }

  public void setStorageBillingOption(final char chOption) {
    this.chStorageBillingOption = chOption;
  }

  public char getStorageBillingOption() {
    return chStorageBillingOption;
  }

  public void setConnectOutBillingOption(final char chOption) {
    this.chConnectOutBillingOption = chOption;
  }

  public char getConnectOutBillingOption() {
    return this.chConnectOutBillingOption;
  }

  public void setLastCopyInSession(final boolean bLastCopy) {
    this.bIsLastCopyInSession = bLastCopy;
  }

  public boolean isLastCopyInSession() {
    return this.bIsLastCopyInSession;
  }

  public void setAutoForwardUserNumber(final String sUserNumber) {
    this.sAutoForwardUserNumber = sUserNumber;
  }

  public String getAutoForwardUserNumber() {
    return this.sAutoForwardUserNumber;
  }

  public void setAutoForwardInternalUserNumber(final long lUserNumber) {
    lAutoForwardInternalUserNumber = lUserNumber;
  }

  public long getAutoForwardInternalUserNumber() {
    return this.lAutoForwardInternalUserNumber;
  }

  public void setBatchAdminData(final boolean bVal) {
    this.bIsBatchAdminData = bVal;
  }

  public boolean isBatchAdminData() {
    return this.bIsBatchAdminData;
  }

  public void setClientControlNumber(final String sControlNumber) {
    this.sClientControlNumber = sControlNumber;
  }

  public String getClientControlNumber() {
    return this.sClientControlNumber;
  }

  public void setClientApplicationReference(final String sAPRF) {
    this.sClientApplicationReference = sAPRF;
  }

  public String getClientApplicationReference() {
    return this.sClientApplicationReference;
  }

  public void addToCumulativeCharCount(final long lCharCnt) {
    lCumulativeCharCnt += lCharCnt;
  }

  public void setCumulativeCharCount(final long lCharCnt) {
    lCumulativeCharCnt = lCharCnt;
  }

  public long getCumulativeCharCount() {
    return lCumulativeCharCnt;
  }

  public void setOriginatingLogNo(final long lLogNo) {
    this.lOriginatingLogNo = lLogNo;
  }

  public long getOriginatingLogNo() {
    return this.lOriginatingLogNo;
  }

  public void addToCumulativeICCount(final int nNumber) {
    nTotalICs += nNumber;
  }

  public void setCumulativeICCount(final int nNumber) {
    nTotalICs = nNumber;
  }

  public int getCumulativeICCount() {
    return nTotalICs;
  }

  /* Segment Terminator info is provided as one, two or more chars */
  public void setSegmentTerminator(final byte byteSegTerm) {
    bytearrSegTerm = new byte[1];
    bytearrSegTerm[0] = byteSegTerm;
  }

  /* Segment Terminator info is provided as one, two or more chars */
  public void setSegmentTerminator(final byte[] bytearrSegTerm) {
    this.bytearrSegTerm = bytearrSegTerm;
  }

  /* Segment Terminator info is provided as one, two or more chars */
  public byte[] getSegmentTerminator() {
    return bytearrSegTerm;
  }

  public void setPrimaryBillingAddress(final boolean bPrimaryBillingAddress) {
    this.bPrimaryBillingAddress = bPrimaryBillingAddress;
  }

  public boolean isPrimaryBillingAddress() {
    return bPrimaryBillingAddress;
  }

  public void setDesignatedPrimaryBillingAddress(final boolean bDesignatedPrimaryAddress) {
    this.bDesignatedPrimaryBillingAddress = bDesignatedPrimaryAddress;
  }

  public boolean hasDesignatedPrimaryBillingAddress() {
    return bDesignatedPrimaryBillingAddress;
  }

  public void setAutoCopyCopy(final boolean bIsACCopy) {
    this.bIsACCopy = bIsACCopy;
  }

  public boolean isAutoCopyCopy() {
    return bIsACCopy;
  }

  public void setTradanetPBList(final boolean bPBList) {
    this.bTradanetPBList = bPBList;
  }

  public boolean isTradanetPBList() {
    return this.bTradanetPBList;
  }

  public void setErroredByEdiSwitch(final boolean bErroredByEdiSwitch) {
    this.bErroredByEdiSwitch = bErroredByEdiSwitch;
  }

  public boolean isErroredByEdiSwitch() {
    return bErroredByEdiSwitch;
  }

  /* BG1.2 transaction */
  public void setBG12(final boolean bVal) {
    bIsBG12 = bVal;
  }

  public boolean isBG12() {
    return bIsBG12;
  }

  public void setBroadcastImageBasedOnFlag(final char chFlag) {
    this.chImageBroadcastBasedOnFlag = chFlag;
  }

  public char getBroadcastImageBasedOnFlag() {
    return chImageBroadcastBasedOnFlag;
  }

  public void setProperties(final java.util.Properties props) {
    this.propsAdditionalInfo = props;
  }

  public java.util.Properties getProperties() {
    return this.propsAdditionalInfo;
  }

  public void setRequeuedIB(final boolean bIsRequeuedIB) {
    this.bIsRequeuedIB = bIsRequeuedIB;
  }

  public boolean isRequeuedIB() {
    return this.bIsRequeuedIB;
  }

  /**
   * Test Message Indicator of an interchange.
   */
  public void setTestIndicator(final char chTestIndicator) {
    this.chTestIndicator = chTestIndicator;
  }

  /**
   * Test Message Indicator of an interchange.
   */
  public char getTestIndicator() {
    return chTestIndicator;
  }

  public void setBatchAdminDataBillable(final boolean value) {
    bIsBatchAdminDataBillable = value;
  }

  public boolean isBatchAdminDataBillable() {
    return this.bIsBatchAdminDataBillable;
  }

  public void setRequeueForRevertedRedirectedUser(final boolean value) {
    this.bIsRequeueForRevertedRedirectedUser = value;
  }

  public boolean isRequeueForRevertedRedirectedUser() {
    return this.bIsRequeueForRevertedRedirectedUser;
  }

  public void setDisablePostMailboxProcessing(final boolean value) {
    bDisablePostMailboxProcessing = value;
  }

  public boolean isPostMailboxProcessingDisabled() {
    return bDisablePostMailboxProcessing;
  }

  public void setBillable(final boolean value) {
    this.bBillable = value;
  }

  public boolean isBillable() {
    return bBillable;
  }

  public void setOriginalSendFileKey(final java.lang.String sKey) {
    this.sOriginalSendFileKey = sKey;
  }

  public java.lang.String getOriginalSendFileKey() {
    return sOriginalSendFileKey;
  }

  public void setElementSeparator(final byte b) {
    final byte barr[] = new byte[1];
    barr[0] = b;
    bytearrElementSeparator = barr;
  }

  public void setElementSeparator(final byte barr[]) {
    bytearrElementSeparator = barr;
  }

  public byte[] getElementSeparator() {
    return bytearrElementSeparator;
  }

  public void setSubElementSeparator(final byte b) {
    final byte barr[] = new byte[1];
    barr[0] = b;
    bytearrSubElementSeparator = barr;
  }

  public void setSubElementSeparator(final byte barr[]) {
    bytearrSubElementSeparator = barr;
  }

  public byte[] getSubElementSeparator() {
    return bytearrSubElementSeparator;
  }

  public void setIsAsciiCharset(final boolean val) {
    bIsAsciiCharset = val;
  }

  public boolean isAsciiCharset() {
    return bIsAsciiCharset;
  }

  public void setOriginalFileXLitKey(final String val) {
    sOriginalFileXLitKey = val;
  }

  public String getOriginalFileXLitKey() {
    return this.sOriginalFileXLitKey;
  }

  public void setInterchangeXLitKey(final String val) {
    sInterchangeXLitKey = val;
  }

  public String getInterchangeXLitKey() {
    return this.sInterchangeXLitKey;
  }

  public void setMailboxingObserver(final com.selravia.ics.sendengine.mailboxingobserver.MailboxingObserver mo) {
    mailboxingObserver = mo;
  }

  public com.selravia.ics.sendengine.mailboxingobserver.MailboxingObserver getMailboxingObserver() {
    return mailboxingObserver;
  }

  public void setChildUserNumber(final java.lang.String sVal) {
    this.sChildUserNumber = sVal;
  }

  public java.lang.String getChildUserNumber() {
    return sChildUserNumber;
  }

  public void setChildInternalUserNumber(final long lVal) {
    lChildUserNumber = lVal;
  }

  public long getChildInternalUserNumber() {
    return lChildUserNumber;
  }

  public void setOriginalFileSize(final long lVal) {
    lOriginalFileSize = lVal;
  }

  public long getOriginalFileSize() {
    return lOriginalFileSize;
  }

  public void setOriginalMessageClass(final String messageClass) {
    this.sOriginalMessageClass = messageClass;
  }

  public String getOriginalMessageClass() {
    return sOriginalMessageClass;
  }

  public void setMessageClass(final String messageClass) {
    this.sMessageClass = messageClass;
  }

  public String getMessageClass() {
    return this.sMessageClass;
  }

  public void setGrandparentRecoveryList(final java.util.ArrayList arrlist) {
    this.arrlistGrandparentRecovery = arrlist;
  }

  public java.util.ArrayList getGrandparentRecoveryList() {
    return this.arrlistGrandparentRecovery;
  }

  public void setOriginalSendBillingOption(final char chOption) {
    this.chOriginalSendBillingOption = chOption;
  }

  public char getOriginalSendBillingOption() {
    return this.chOriginalSendBillingOption;
  }

  public void setOriginalReceiveBillingOption(final char chOption) {
    this.chOriginalReceiveBillingOption = chOption;
  }

  public char getOriginalReceiveBillingOption() {
    return this.chOriginalReceiveBillingOption;
  }

  public void setOriginalStorageBillingOption(final char chOption) {
    this.chOriginalStorageBillingOption = chOption;
  }

  public char getOriginalStorageBillingOption() {
    return chOriginalStorageBillingOption;
  }

  public void setOriginalConnectOutBillingOption(final char chOption) {
    this.chOriginalConnectOutBillingOption = chOption;
  }

  public char getOriginalConnectOutBillingOption() {
    return this.chOriginalConnectOutBillingOption;
  }

  public void setLSSWhiteSpace(final boolean val) {
    this.bLSSWhiteSpace = val;
  }

  public boolean isLSSWhiteSpace() {
    return bLSSWhiteSpace;
  }

  public void setBlockingSynchronousSend(final boolean val) {
    this.bBlockSyncSend = val;
  }

  public boolean isBlockingSynchronousSend() {
    return this.bBlockSyncSend;
  }

  /**
   * Date at which the data was accepted.
   */
  private transient java.util.Date dtAccepted = null;
  private String mFile = null;
  private char chServiceLocation = 'E';
  private boolean bIsCommitted = true;
  private String sSenderFileName = null;
  private String sInterchangeDSMKey = null;
  private String correlationID = null,
   parentEventID = null;
  private char chDuplicateCheck = C_DUPLICATECHECK_DEFAULT;
  private char cSenderType = C_UNIDENTIFIED_USER;
  private char cReceiverType = C_UNIDENTIFIED_USER;
  private char cSendTRType = C_UNIDENTIFIED_USER;
  private char cReceiveTRType = C_UNIDENTIFIED_USER;
  private boolean bTradanetPBList = false;
  private boolean bErroredByEdiSwitch = false;
  private String sOriginalSender = null;
  private String sOriginalReceiver = null;
  private String sDocumentControlNumber = null;
  private String sDocumentApplicationReference = null;
  private String sDocumentPassword = null;
  private String sTradanetApplicationReference = null;
  private boolean bContentBasedRouting = false;
  private char cRoutingParentStatus = C_ROUTINGSTATUS_NOT_SET;
  private int routingParentErrorCode = 0;
  private String sRoutingParentIntServiceRef = null;

  public boolean isContentBasedRouting() {
    return this.bContentBasedRouting;
  }

  public void setContentBasedRouting(final boolean bContentBasedRouting) {
    this.bContentBasedRouting = bContentBasedRouting;
  }

  public char getRoutingParentStatus() {
    return cRoutingParentStatus;
  }

  public void setRoutingParentStatus(final char cRoutingParentStatus) {
    this.cRoutingParentStatus = cRoutingParentStatus;
  }

  public int getRoutingParentErrorCode() {
    return routingParentErrorCode;
  }

  public void setRoutingParentErrorCode(final int routingParentErrorCode) {
    this.routingParentErrorCode = routingParentErrorCode;
  }

  public String getRoutingParentIntServiceRef() {
    return sRoutingParentIntServiceRef;
  }

  public void setRoutingParentIntServiceRef(final String sRoutingParentIntServiceRef) {
    this.sRoutingParentIntServiceRef = sRoutingParentIntServiceRef;
  }

  @Override
  public Object clone() {

    final ICSUserSessionData newObj = new ICSUserSessionData();
    newObj.setPosition(getPosition());
    newObj.setCopyPosition(getCopyPosition());
    newObj.setAutoForwardCopy(isAutoForwardCopy());
    newObj.setAutoCopyCopy(isAutoCopyCopy());
    newObj.setDataType(getDataType());
    newObj.setSender(getSender());
    newObj.setReceiver(getReceiver());
    newObj.setUserSession(getUserSession());
    newObj.setEnvelopeType(getEnvelopeType());
    newObj.setInterchangeDate(getInterchangeDate());
    newObj.setInterchangeTime(getInterchangeTime());
    newObj.setApplicationReference(getApplicationReference());
    newObj.setControlNumber(getControlNumber());
    newObj.setServiceReference(getServiceReference());
    newObj.setInternalServiceReference(getInternalServiceReference());
    newObj.setParentReference(getParentReference());
    newObj.setStatusCode(getStatusCode());
    newObj.setFileSize(getFileSize());
    newObj.setDataStandard(getDataStandard());
    newObj.setStandardName(getStandardName());
    newObj.setStandardVersion(getStandardVersion());
    newObj.setSendBillingOption(getSendBillingOption());
    newObj.setReceiveBillingOption(getReceiveBillingOption());
    newObj.setStorageBillingOption(getStorageBillingOption());
    newObj.setConnectOutBillingOption(getConnectOutBillingOption());
    newObj.setLastCopyInSession(isLastCopyInSession());
    newObj.setAutoForwardUserNumber(getAutoForwardUserNumber());
    newObj.setAutoForwardInternalUserNumber(getAutoForwardInternalUserNumber());
    newObj.setBatchAdminData(isBatchAdminData());
    newObj.setClientApplicationReference(getClientApplicationReference());
    newObj.setClientControlNumber(getClientControlNumber());
    newObj.setCumulativeCharCount(getCumulativeCharCount());
    newObj.setCumulativeICCount(getCumulativeICCount());
    newObj.setOriginatingLogNo(getOriginatingLogNo());
    newObj.setSegmentTerminator(getSegmentTerminator());
    newObj.setPrimaryBillingAddress(isPrimaryBillingAddress());
    newObj.setDesignatedPrimaryBillingAddress(hasDesignatedPrimaryBillingAddress());
    newObj.setBG12(isBG12());
    newObj.setBroadcastImageBasedOnFlag(getBroadcastImageBasedOnFlag());
    if (propsAdditionalInfo != null) {
      newObj.setProperties((java.util.Properties) propsAdditionalInfo.clone());
    }
    newObj.setRequeuedIB(isRequeuedIB());
    newObj.setTestIndicator(getTestIndicator());
    newObj.setBatchAdminDataBillable(isBatchAdminDataBillable());
    newObj.setRequeueForRevertedRedirectedUser(isRequeueForRevertedRedirectedUser());
    newObj.setDisablePostMailboxProcessing(isPostMailboxProcessingDisabled());
    newObj.setBillable(isBillable());
    newObj.setOriginalSendFileKey(getOriginalSendFileKey());
    newObj.setElementSeparator(getElementSeparator());
    newObj.setSubElementSeparator(getSubElementSeparator());
    newObj.setIsAsciiCharset(isAsciiCharset());
    newObj.setOriginalFileXLitKey(getOriginalFileXLitKey());
    newObj.setInterchangeXLitKey(getInterchangeXLitKey());
    newObj.setMailboxingObserver(getMailboxingObserver());
    newObj.setChildUserNumber(getChildUserNumber());
    newObj.setChildInternalUserNumber(getChildInternalUserNumber());
    newObj.setOriginalFileSize(getOriginalFileSize());
    newObj.setOriginalMessageClass(getOriginalMessageClass());
    newObj.setMessageClass(getMessageClass());
    newObj.setGrandparentRecoveryList(getGrandparentRecoveryList());
    newObj.setOriginalSendBillingOption(getOriginalSendBillingOption());
    newObj.setOriginalReceiveBillingOption(getOriginalReceiveBillingOption());
    newObj.setOriginalStorageBillingOption(getOriginalStorageBillingOption());
    newObj.setOriginalConnectOutBillingOption(getOriginalConnectOutBillingOption());
    newObj.setLSSWhiteSpace(isLSSWhiteSpace());
    newObj.setBlockingSynchronousSend(isBlockingSynchronousSend());
    newObj.setAcceptedDate(getAcceptedDate());
    newObj.setMFile(this.mFile);
    newObj.setServiceLocation(chServiceLocation);
    newObj.setCommitted(bIsCommitted);
    newObj.setCorrelationID(correlationID);
    newObj.setParentEventID(parentEventID);
    newObj.setDuplicateCheck(getDuplicateCheck());
    newObj.setSenderType(getSenderType());
    newObj.setReceiverType(getReceiverType());
    newObj.setSendTRType(getSendTRType());
    newObj.setReceiveTRType(getReceiveTRType());
    newObj.setTradanetPBList(isTradanetPBList());
    newObj.setOriginalSender(getOriginalSender());
    newObj.setOriginalReceiver(getOriginalReceiver());
    newObj.setDocumentApplicationReference(getDocumentApplicationReference());
    newObj.setDocumentControlNumber(getDocumentControlNumber());
    newObj.setDocumentPassword(getDocumentPassword());
    newObj.setTradanetApplicationReference(getTradanetApplicationReference());
    newObj.setSenderFileName(getSenderFileName());
    newObj.setContentBasedRouting(isContentBasedRouting());
    newObj.setRoutingParentErrorCode(getRoutingParentErrorCode());
    newObj.setRoutingParentStatus(getRoutingParentStatus());
    newObj.setRoutingParentIntServiceRef(getRoutingParentIntServiceRef());
    return newObj;
  }

  /**
   * Resets the interchange members of this object that carry some user state.
   */
  public void resetSessionInterchangeStatus() {

    this.setMFile(null);
    this.setInterchangeDSMKey(null);
    this.setSenderType(C_UNIDENTIFIED_USER);
    this.setReceiverType(C_UNIDENTIFIED_USER);
    this.setSendTRType(C_UNIDENTIFIED_USER);
    this.setReceiveTRType(C_UNIDENTIFIED_USER);
    this.setTradanetPBList(false);
    this.setErroredByEdiSwitch(false);
    // reset Object members
    this.setTradeAuthorization(null);
    // scalars
    this.setSendBillingOption(C_NOT_ESTABLISHED);
    this.setReceiveBillingOption(C_NOT_ESTABLISHED);
    this.setStorageBillingOption(C_NOT_ESTABLISHED);
    this.setConnectOutBillingOption(C_NOT_ESTABLISHED);
    this.setChildInternalUserNumber(0);
    this.setChildUserNumber(null);
  }

  public void setAcceptedDate(final java.util.Date dtAccepted) {
    this.dtAccepted = dtAccepted;
  }

  public java.util.Date getAcceptedDate() {
    return dtAccepted;
  }

  public java.lang.String getMFile() {
    return this.mFile;
  }

  public void setMFile(final java.lang.String file) {
    this.mFile = file;
  }

  public char getServiceLocation() {
    return chServiceLocation;
  }

  public void setServiceLocation(final char chServiceLocation) {
    this.chServiceLocation = chServiceLocation;
  }

  public void setCommitted(final boolean bIsCommitted) {
    this.bIsCommitted = bIsCommitted;
  }

  public boolean isCommitted() {
    return this.bIsCommitted;
  }

  public java.lang.String getCorrelationID() {
    return correlationID;
  }

  public void setCorrelationID(final java.lang.String correlationID) {
    this.correlationID = correlationID;
  }

  public java.lang.String getParentEventID() {
    return parentEventID;
  }

  public void setParentEventID(final java.lang.String parentEventID) {
    this.parentEventID = parentEventID;
  }

  /** Sender physical file name */
  public String getSenderFileName() {
    return this.sSenderFileName;
  }

  public void setSenderFileName(final String senderFileName) {
    this.sSenderFileName = senderFileName;
  }

  /** Interchange DSM key */
  public String getInterchangeDSMKey() {
    return this.sInterchangeDSMKey;
  }

  public void setInterchangeDSMKey(final String interchangeDSMKey) {
    this.sInterchangeDSMKey = interchangeDSMKey;
  }

  public char getDuplicateCheck() {
    return chDuplicateCheck;
  }

  public void setDuplicateCheck(final char duplicateCheck) {
    if ((duplicateCheck == C_DUPLICATECHECK_DEFAULT) || (duplicateCheck == C_DUPLICATECHECK_DISABLE)
     || (duplicateCheck == C_DUPLICATECHECK_ENABLE)) {
      this.chDuplicateCheck = duplicateCheck;
    }
  }

  public char getSenderType() {
    return cSenderType;
  }

  public void setSenderType(final char senderType) {
    if ((senderType == C_TRADANET_USER) || (senderType == C_TGMS_USER) || (senderType == C_UNIDENTIFIED_USER)) {
      this.cSenderType = senderType;
    }
  }

  public char getReceiverType() {
    return cReceiverType;
  }

  public void setReceiverType(final char receiverType) {
    if ((receiverType == C_TRADANET_USER) || (receiverType == C_TGMS_USER) || (receiverType == C_UNIDENTIFIED_USER)) {
      this.cReceiverType = receiverType;
    }
  }

  public char getSendTRType() {
    return cSendTRType;
  }

  public void setSendTRType(final char sendTRType) {
    this.cSendTRType = sendTRType;
  }

  public char getReceiveTRType() {
    return cReceiveTRType;
  }

  public void setReceiveTRType(final char receiveTRType) {
    this.cReceiveTRType = receiveTRType;
  }

  public void setOriginalSender(final String sOriginalSender) {
    this.sOriginalSender = sOriginalSender;
  }

  public String getOriginalSender() {
    return sOriginalSender;
  }

  public void setOriginalReceiver(final String sOriginalReceiver) {
    this.sOriginalReceiver = sOriginalReceiver;
  }

  public String getOriginalReceiver() {
    return sOriginalReceiver;
  }

  public void setDocumentControlNumber(final String sDocumentControlNumber) {
    this.sDocumentControlNumber = sDocumentControlNumber;
  }

  public String getDocumentControlNumber() {
    return sDocumentControlNumber;
  }

  public void setDocumentApplicationReference(final String sDocumentApplicationReference) {
    this.sDocumentApplicationReference = sDocumentApplicationReference;
  }

  public String getDocumentApplicationReference() {
    return sDocumentApplicationReference;
  }

  public void setDocumentPassword(final String sDocumentPassword) {
    this.sDocumentPassword = sDocumentPassword;
  }

  public String getDocumentPassword() {
    return this.sDocumentPassword;
  }

  public void setTradanetApplicationReference(final String sTradanetApplicationReference) {
    this.sTradanetApplicationReference = sTradanetApplicationReference;
  }

  public String getTradanetApplicationReference() {
    return sTradanetApplicationReference;
  }

  public ICSUserSessionData() {
    super();
  }
}
