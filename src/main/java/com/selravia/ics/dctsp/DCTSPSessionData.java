/*
 * Holds the values of one DCTSP transaction, which DCTSTransactionHelper fills through the setters
 * and DCTSPDataMessage.toMessage reads to place each value at its fixed offset. Every String
 * getter returns an empty string in place of null, so the message builder can take length() and
 * write the value with no null checks. Dates are returned exactly as stored and may be null, and
 * numeric fields start at zero. The class is Serializable, so a whole instance can be carried
 * inside a queued DCTSSession.
 */
package com.selravia.ics.dctsp;

import java.io.Serializable;
import java.util.Date;

/**
 * This class contains all of the session data
 * contained in the DCTSP transactions.
 *
 *
 */
public class DCTSPSessionData implements Serializable {

	/**
	 * Serialized instances are only accepted back when this value matches, so changing it makes
	 * previously serialized session data fail to deserialize.
	 */
	static final long serialVersionUID = 2003070200000000000L;

	public void setUserNumber(String sUserNumber) {
		this.sUserNumber = sUserNumber;
	}
	
	/**
	 * A null user number comes back as "", so toMessage writes nothing at offset 35 and the field
	 * stays blank.
	 */
	public String getUserNumber() {
		return sUserNumber!=null?sUserNumber:C_EMPTYSTRING;
	}
	
	public void setPassword(String sPassword) {
		this.sPassword = sPassword;
	}
	
	public String getPassword() {
		return sPassword!=null?sPassword:C_EMPTYSTRING;
	}
	
	public void setSessionID(long lSessionID) {
		this.lSessionID = lSessionID;
	}
	
	public long getSessionID() {
		return lSessionID;
	}

	public void setILog(long lILog) {
		this.lILog = lILog;
	}
	
	public long getILog() {
		return lILog;
	}
	
	public void setRLog(long lRLog) {
		this.lRLog = lRLog;
	}	
	
	public long getRLog() {
		return lRLog;
	}
	
	public void setPriority(String sPriority) {
		this.sPriority = sPriority;
	}
	
	public String getPriority() {
		return sPriority!=null?sPriority:C_EMPTYSTRING;
	}
	
	public void setMFile(String sMFileName) {
		this.sMFileName = sMFileName;
	}
	
	public String getMFile() {
		return sMFileName!=null?sMFileName:C_EMPTYSTRING;
	}
	
	public void setFileName(String sFileName) {
		this.sFileName = sFileName;
	}
	
	public String getFileName() {
		return sFileName!=null?sFileName:C_EMPTYSTRING;
	}
	
	public void setAPRF(String sAPRF) {
		this.sAPRF = sAPRF;
	}
	
	public String getAPRF() {
		return sAPRF!=null?sAPRF:C_EMPTYSTRING;
	}
	
	public void setSNRF(String sSNRF) {
		this.sSNRF = sSNRF;
	}

	public String getSNRF() {
		return sSNRF!=null?sSNRF:C_EMPTYSTRING;
	}
	
	public void setSenderEDIAddress(String sSenderEDIAddress) {
		this.sSenderEDIAddress = sSenderEDIAddress;
	}
	
	public String getSenderEDIAddress() {
		return sSenderEDIAddress!=null?sSenderEDIAddress:C_EMPTYSTRING;
	}

	public void setReceiverEDIAddress(String sReceiverEDIAddress) {
		this.sReceiverEDIAddress = sReceiverEDIAddress;
	}
	
	public String getReceiverEDIAddress() {
		return sReceiverEDIAddress!=null?sReceiverEDIAddress:C_EMPTYSTRING;
	}
	
	public void setAcceptedDate(Date dt) {
		dtAccepted = dt;
	}
	
	/**
	 * May be null; toMessage writes the accepted date and time only when it is set, and the stored
	 * Date reference is handed back as is.
	 */
	public Date getAcceptedDate() {
		return dtAccepted;
	}

	public void setServiceRef(long lServiceRef) {
		this.lServiceRef = lServiceRef;
	}
	
	/**
	 * Zero means no service reference, and in that case toMessage sends a fresh timestamp as the
	 * client reference instead.
	 */
	public long getServiceRef() {
		return lServiceRef;
	}	

	public void setInterchangePosition(int nPos) {
		nInterchangePos = nPos;
	}
	
	public int getInterchangePosition() {
		return nInterchangePos;
	}
	
	public void setStatus(int nStatus) {
		this.nStatus = nStatus;
	}
	
	public int getStatus() {
		return nStatus;
	}
	
	public void setDataStandard(int nDataStd) {
		nDataStandard = nDataStd;
	}
	
	/**
	 * toMessage uses this code in two ways: codes 3, 4 and 7 to 22 are all written as "03" in the
	 * data standard field, while the raw code picks the syntax identifier. For example, code 4
	 * sends "03" but "BG", and code 6 sends "06" and "BIN".
	 */
	public int getDataStandard() {
		return nDataStandard;
	}
	
	public void setStandardVersion(String sStdVersion) {
		sStandardVersion = sStdVersion;
	}
	
	public String getStandardVersion() {
		return sStandardVersion!=null?sStandardVersion:C_EMPTYSTRING;
	}
	
	public void setStandardName(String sStdName) {
		sStandardName = sStdName;
	}
	
	public String getStandardName() {
		return sStandardName!=null?sStandardName:C_EMPTYSTRING;
	}
	
	/**
	 * Both values are set together; either may be null, and each getter then returns "" so
	 * toMessage skips that header.
	 */
	public void setInterchangeControlDateTime(String sIntCtrlDate, String sIntCtrlTime) {
		sInterchangeControlDate = sIntCtrlDate;
		sInterchangeControlTime = sIntCtrlTime;
	}
	
	public String getInterchangeControlDateString() {
		return sInterchangeControlDate!=null?sInterchangeControlDate:C_EMPTYSTRING;
	}
	
	public String getInterchangeControlTimeString() {
		return sInterchangeControlTime!=null?sInterchangeControlTime:C_EMPTYSTRING;
	}
	
	public void setFileSize(long lSize) {
		lFileSize = lSize;
	}
	
	public long getFileSize() {
		return lFileSize;
	}
	
	public void setRemoteServiceReference(long lRemoteServiceRef) {
		lRemoteServiceReference = lRemoteServiceRef;
	}
	
	public long getRemoteServiceReference() {
		return lRemoteServiceReference;
	}
	
	public void setExtractDate(Date dtExtract) {
		this.dtExtract = dtExtract;
	}
	
	/**
	 * A non-null extract date turns on the "Y" flag, the current and last-update date and time,
	 * and the extract count in toMessage.
	 */
	public Date getExtractDate() {
		return dtExtract;
	}
	
	public void setDeliverDate(Date dtDeliver) {
		this.dtDeliver = dtDeliver;
	}
	
	public Date getDeliverDate() {
		return dtDeliver;
	}
	
	private String sUserNumber = null;	// user number of trading partner
	private String sPassword = null;
	private long lSessionID = 0;
	private long lILog = 0;				// ILog file number
	private long lRLog = 0;
	private String sPriority = null;
	private String sMFileName = null; 	// MFile file name
	private String sFileName = null;	// File name
	private String sAPRF = null;		// APRF code if available
	private String sSNRF = null;		// SNRF code if available
	private String sSenderEDIAddress = null;	// sender qualified address
	private String sReceiverEDIAddress = null;	// receiver qualified address
	private long lServiceRef = 0;
	private int nStatus = 0;					// DCTS status code
	private int nDataStandard = 0;				// numeric Data Standard code
	private String sStandardVersion = null;		// EDI or XML standard version
	private String sStandardName = null; 		// EDI or XML standard name
	private String sInterchangeControlDate = null;	// Interchange control date
	private String sInterchangeControlTime = null;	// Interchange control time
	private int nInterchangePos = 0; 			// EDI Interchange position
	private long lFileSize = 0;
	private long lRemoteServiceReference = 0;	// Remote Service Reference
	private Date dtAccepted = null;
	private Date dtExtract = null;
	private Date dtDeliver = null;
	/**
	 * Shared fallback value returned by every String getter when its field is null.
	 */
	private static final String C_EMPTYSTRING = "";	
	private long lExtractCount = 0;
	/**
	 * @return Returns the lExtractCount.
	 */
	public long getExtractCount() {
		// When an extract date is set, toMessage sends a count of zero or less as "01", because at
		// least one extract must be reported.
		return lExtractCount;
	}
	/**
	 * @param extractCount The lExtractCount to set.
	 */
	public void setExtractCount(long extractCount) {
		lExtractCount = extractCount;
	}
}
