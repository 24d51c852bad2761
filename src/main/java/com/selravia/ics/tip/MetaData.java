/*
 * Holds the envelope and routing facts for one interchange: addresses and qualifiers, references,
 * control number, standard, data type and timestamps. It also converts a standard between its int
 * code, its name and its envelope tag. The EdiInterchange constructor fills an instance and turns
 * the interchange's standard name into a STANDARD_TYPE code. getEnvelopeType and
 * getDataStandardFromEnvelope translate that code to and from an envelope tag, and
 * mapDataStandardToStandard turns it back into the name. matches() uses another instance as a
 * filter and compares only the fields that filter has set.
 */
package com.selravia.ics.tip;

import com.ge.is.venus.edi.EdiInterchange;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.util.ESNodeInstance;

import java.io.Serializable;
import java.util.Date;

public class MetaData implements Serializable {
	
	/**
	 * Values held in dataType. getDataTypeAsString reports 1 as EDI, 3 as XML, and 2 or any other
	 * value as BINARY.
	 */
	public static final int DATA_TYPE_EDI = 1;
	public static final int DATA_TYPE_BINARY = 2;
	public static final int DATA_TYPE_XML = 3;
    
    /**
     * Standard codes are not numbered in declaration order (EDIFACT is 0, TRADACOMS 1, ANSI 3),
     * and no constant uses 2 or 6. Each code appears in the constructor, getEnvelopeType,
     * mapDataStandardToStandard and getDataStandardFromEnvelope, so a new code must be added to
     * all four to keep the round trips consistent.
     */
    public static final int STANDARD_TYPE_ANSI = 3;
    public static final int STANDARD_TYPE_EDIFACT = 0;
    public static final int STANDARD_TYPE_TRADACOMS = 1;
    public static final int STANDARD_TYPE_GEISPASSTHROUGH = 5; // GES
    public static final int STANDARD_TYPE_BG = 4;
    public static final int STANDARD_TYPE_GS = 7;                 // GS
    public static final int STANDARD_TYPE_ICS = 8;    
    public static final int STANDARD_TYPE_ACH = 9;
    public static final int STANDARD_TYPE_COMPORD = 10;
    public static final int STANDARD_TYPE_DPCF = 11;
    public static final int STANDARD_TYPE_RND = 12;
	public static final int STANDARD_TYPE_VDA4905 = 13;
	public static final int STANDARD_TYPE_VDA4906 = 14; // 811
	public static final int STANDARD_TYPE_VDA4908 = 15;
	public static final int STANDARD_TYPE_VDA4913 = 16;
	public static final int STANDARD_TYPE_VDA4915 = 17;
	public static final int STANDARD_TYPE_VDA4927 = 18;
	public static final int STANDARD_TYPE_VDA4920 = 19;
	public static final int STANDARD_TYPE_VDA4921 = 20;
    public static final int STANDARD_TYPE_TRAIN = 21;
    public static final int STANDARD_TYPE_VDA4907 = 22; // 911
    
    /**
     * Returned for a null or unrecognised standard name or envelope tag. getEnvelopeType returns
     * null for it, and mapDataStandardToStandard returns "UNKNOWN".
     */
    public static final int STANDARD_TYPE_UNKNOWN = -1;

    //Service location - "1" enterprise, "2" ICS
    public static final int SERVICE_LOCATION_ENTERPRISE = 1;
    /**
     * Nothing checks serviceLocation against these two values, and setServiceLocation stores any
     * int.
     */
    public static final int SERVICE_LOCATION_ICS = 2;
    

	/**
	 * These fields are package-private. matches() reads them directly on the filter instance,
	 * where a null field means "not compared".
	 */
	Address senderAddress;
	Address receiverAddress;
	String applicationReference;
	String serviceReference;
	String mfileReference;
	String standardVersion;
	String standardName;
    /**
     * The EdiInterchange constructor also passes these qualifiers into the ECAddress objects, so
     * each qualifier is stored in two places.
     */
    String sSenderQualifier = null;
    String sReceiverQualifier = null;
    String sControlNumber = null;
    /**
     * Raw date and time strings from the interchange, stored unparsed and kept apart from the Date
     * fields below.
     */
    String sInterchangeControlDate = null;
    String sInterchangeControlTime = null;
    String sSenderTUN;
	String sReceiverTUN;
	String sSenderLoc;
	String sReceiverLoc;
	String sSNRF;
	String sSenderILog;

	/**
	 * Left at 0 by the no-arg constructor, which matches no DATA_TYPE constant, so
	 * getDataTypeAsString then reports BINARY.
	 */
	int dataType;
	
	int nInterchangePosition = 0;
	/**
	 * The default 0 equals STANDARD_TYPE_EDIFACT, so a no-arg instance reports EDIFACT until
	 * setDataStandard is called.
	 */
	int nStandardType = 0;
	long networkId;
	
	int maxICsToReceive = 0;
	int serviceLocation;
	
	// Key processing times

	Date submitDateTime;
	/**
	 * matches() compares these with Date.equals, so a filter time must be equal to the
	 * millisecond.
	 */
	Date extractedDateTime;
	Date mailboxDateTime;
    Date interchangeDateTime;

    ICTable ic = null;
    private String dataSourceName;
	private ESNodeInstance esNodeInstance;
	private Integer directiveVersion;
    /**
     * default constructor
     */
	public MetaData() {}

	/**
	 * Builds the meta data from a parsed interchange.
	 * @param oInterchange
	 * @param nPosition
	 */
    public MetaData(EdiInterchange oInterchange, int nPosition) {
        super();
        // Every interchange-built instance is marked binary, whatever the interchange contains.
        setDataType(DATA_TYPE_BINARY);
        setSenderQualifier(oInterchange.getSenderQual());
        setReceiverQualifier(oInterchange.getRecipientQual());

		// Each address pairs the party id with its qualifier from the same interchange.
		Address oSenderAddr = new ECAddress(oInterchange.getSender(),
				oInterchange.getSenderQual());
		this.setSenderAddress(oSenderAddr);

		Address oRecvAddr = new ECAddress(oInterchange.getRecipient(),
				oInterchange.getRecipientQual());
		this.setReceiverAddress(oRecvAddr);

		// The doc type is used first, then the APRF, then an empty string, so applicationReference
		// is never null after this constructor. Used as a matches() filter, such an instance
		// therefore always compares the application reference.
		String sDocType = oInterchange.getDocType();
		if (sDocType == null)
			sDocType = oInterchange.getAprf();
		if (sDocType == null)
			sDocType = "";
		this.setApplicationReference(sDocType);
		this.setInterchangePosition(nPosition);

		String sStandardVersion = oInterchange.getStandardVersion();
		String sStandardCode = oInterchange.getStandardCode();
		this.setStandardVersion(sStandardVersion);
		this.setStandardName(sStandardCode);
		this.setInterchangeControlDateTime(oInterchange.getDate(),
				oInterchange.getTime());

        // Names are compared case-insensitively, so "edifact" gives 0 and "vda4907" gives 22.
        // "TRADACOM" is the accepted spelling, the same string mapDataStandardToStandard returns
        // for code 1. A null or unlisted name gives -1.
        String sStandard = oInterchange.getEDIstandard();
		if (sStandard != null) {
            if (sStandard.equalsIgnoreCase("ANSI"))
                setDataStandard(STANDARD_TYPE_ANSI);
            else if (sStandard.equalsIgnoreCase("EDIFACT"))
                setDataStandard(STANDARD_TYPE_EDIFACT);
            else if (sStandard.equalsIgnoreCase("TRADACOM"))
                setDataStandard(STANDARD_TYPE_TRADACOMS);
            else if (sStandard.equalsIgnoreCase("GEIS"))
                setDataStandard(STANDARD_TYPE_GEISPASSTHROUGH);
            else if (sStandard.equalsIgnoreCase("BG"))
                setDataStandard(STANDARD_TYPE_BG);
            else if(sStandard.equalsIgnoreCase("ICS"))
                setDataStandard(STANDARD_TYPE_ICS);
            else if (sStandard.equalsIgnoreCase("GS"))
                setDataStandard(STANDARD_TYPE_GS);
            else if (sStandard.equalsIgnoreCase("ACH"))
                setDataStandard(STANDARD_TYPE_ACH);
            else if (sStandard.equalsIgnoreCase("COMPORD"))
                setDataStandard(STANDARD_TYPE_COMPORD);
            else if (sStandard.equalsIgnoreCase("DPCF"))
                setDataStandard(STANDARD_TYPE_DPCF);
            else if (sStandard.equalsIgnoreCase("RND"))
                setDataStandard(STANDARD_TYPE_RND);
            else if (sStandard.equalsIgnoreCase("VDA4905"))
                setDataStandard(STANDARD_TYPE_VDA4905);
            else if (sStandard.equalsIgnoreCase("VDA4906"))
                setDataStandard(STANDARD_TYPE_VDA4906);
            else if (sStandard.equalsIgnoreCase("VDA4908"))
                setDataStandard(STANDARD_TYPE_VDA4908);
            else if (sStandard.equalsIgnoreCase("VDA4913"))
                    setDataStandard(STANDARD_TYPE_VDA4913);
			else if (sStandard.equalsIgnoreCase("VDA4915"))
                setDataStandard(STANDARD_TYPE_VDA4915);
			else if (sStandard.equalsIgnoreCase("VDA4927"))
                setDataStandard(STANDARD_TYPE_VDA4927);
			else if (sStandard.equalsIgnoreCase("VDA4920"))
                setDataStandard(STANDARD_TYPE_VDA4920);
			else if (sStandard.equalsIgnoreCase("VDA4921"))
				setDataStandard(STANDARD_TYPE_VDA4921);
            else if (sStandard.equalsIgnoreCase("TRAIN"))
				setDataStandard(STANDARD_TYPE_TRAIN);
			else if (sStandard.equalsIgnoreCase("VDA4907"))
				setDataStandard(STANDARD_TYPE_VDA4907);
            else
                setDataStandard(STANDARD_TYPE_UNKNOWN);
        } else
            setDataStandard(STANDARD_TYPE_UNKNOWN);
		// The control number is copied as given and may be null.
		this.setControlNumber(oInterchange.getControlNumber());
	}

    /**
     * Used for filtering (only needs to be set for fields that should be compared).
     * @param md
     * @return true if these MetaData "matches"
     */
	public boolean matches(MetaData md) {
		// A null filter matches everything. Otherwise each filter field that is non-null must
		// equal this instance's field. For example, a filter with only sControlNumber set to "42"
		// accepts any instance whose control number equals "42". Qualifiers, standard, data type,
		// network id and the other fields are never compared.
		if (md == null)
			return true;

		// Whether two addresses match is decided by the Address implementation's equals.
		if (md.senderAddress != null) {
			if (!senderAddress.equals(md.senderAddress))
				return false;
		}

		if (md.receiverAddress != null) {
			if (!receiverAddress.equals(md.receiverAddress))
				return false;
		}

		if (md.applicationReference != null) {
			if (!applicationReference.equals(md.applicationReference))
				return false;
		}

		if (md.sControlNumber != null) {
			if (!sControlNumber.equals(md.sControlNumber))
				return false;
		}

		if (md.serviceReference != null) {
			if (!serviceReference.equals(md.serviceReference))
				return false;
		}

		if (md.submitDateTime != null) {
			if (!submitDateTime.equals(md.submitDateTime))
				return false;
		}

		if (md.extractedDateTime != null) {
			if (!extractedDateTime.equals(md.extractedDateTime))
				return false;
		}

		if (md.mailboxDateTime != null) {
			if (!mailboxDateTime.equals(md.mailboxDateTime))
				return false;
		}
		// Every criterion the filter had set was met.
		return true;
	}

	public String toString() {
		// Joins sender, receiver, application reference, control number and service reference with
		// colons. Unset fields print as "null", so a fresh instance gives
		// "null:null:null:null:null".
		StringBuilder sb = new StringBuilder();
		sb
				.append(senderAddress).append(":").append(receiverAddress)
				.append(":").append(applicationReference).append(":")
				.append(sControlNumber).append(":").append(serviceReference);
		return sb.toString();
	}

	/**
	 * @return Returns the extractedDateTime.
	 */
	public Date getExtractedDateTime() {
		return extractedDateTime;
	}
	/**
	 * @param propValue
	 *                The extractedDateTime to set.
	 */
	public void setExtractedDateTime(Date propValue) {
		extractedDateTime = propValue;
	}
	/**
	 * @return Returns the mailboxDateTime.
	 */
	public Date getMailboxDateTime() {
		return mailboxDateTime;
	}
	/**
	 * @param propValue
	 *                The mailboxDateTime to set.
	 */
	public void setMailboxDateTime(Date propValue) {
		mailboxDateTime = propValue;
	}
	/**
	 * @return Returns the submitDateTime.
	 */
	public Date getSubmitDateTime() {
		return submitDateTime;
	}
	/**
	 * @param propValue
	 *                The submitDateTime to set.
	 */
	public void setSubmitDateTime(Date propValue) {
		submitDateTime = propValue;
	}
	/**
	 * @return Returns the serviceReference.
	 */
	public String getServiceReference() {
		return serviceReference;
	}
	/**
	 * @param propValue
	 *                The serviceReference to set.
	 */
	public void setServiceReference(String propValue) {
		serviceReference = propValue;
	}

	/**
	 * @param propValue
	 *                The mfileReference to set.
	 */
	public void setMFileReference(String propValue) {
		mfileReference = propValue;
	}

	
	/**
	 * @return Returns the mfileReference.
	 */
	public String getMFileReference() {
		return mfileReference;
	}

	/**
	 * @return Returns the dataType.
	 */
	public int getDataType() {
		return dataType;
	}
	
	public String getDataTypeAsString() {
		String s = null;
		// The default branch covers DATA_TYPE_BINARY as well as any value outside the three
		// constants.
		switch(dataType) {
			case DATA_TYPE_EDI: 
				s = "EDI"; 
				break;
			case DATA_TYPE_XML:
				s = "XML";
				break;
			default: 
				s = "BINARY";
		}
		
		return s;
	}
	/**
	 * @param propValue
	 *                The dataType to set.
	 */
	public void setDataType(int propValue) {
		dataType = propValue;
	}

	/**
	 * @return Returns the controlNumber.
	 */
	public String getControlNumber() {
		return sControlNumber;
	}
	/**
	 * @param propValue
	 *                The controlNumber to set.
	 */
	public void setControlNumber(String propValue) {
		sControlNumber = propValue;
	}
	/**
	 * @return Returns the applicationReference.
	 */
	public String getApplicationReference() {
		return applicationReference;
	}
	/**
	 * @param propValue
	 *                The applicationReference to set.
	 */
	public void setApplicationReference(String propValue) {
		applicationReference = propValue;
	}
	/**
	 * @return Returns the receiverAddress.
	 */
	public Address getReceiverAddress() {
		return receiverAddress;
	}
	/**
	 * @param propValue
	 *                The receiverAddress to set.
	 */
	public void setReceiverAddress(Address propValue) {
		receiverAddress = propValue;
	}
	/**
	 * @return Returns the senderAddress.
	 */
	public Address getSenderAddress() {
		return senderAddress;
	}
	/**
	 * @param propValue
	 *                The senderAddress to set.
	 */
	public void setSenderAddress(Address propValue) {
		senderAddress = propValue;
	}
	public long getNetworkId() {
		return networkId;
	}
	public void setNetworkId(long propValue) {
		networkId = propValue;
	}

	public void setInterchangePosition(int nIntPos) {
		this.nInterchangePosition = nIntPos;
	}
	public int getInterchangePosition() {
		return this.nInterchangePosition;
	}

	/**
	 * The code is not validated. A value outside the constants makes getEnvelopeType return null
	 * and mapDataStandardToStandard return "UNKNOWN".
	 */
	public void setDataStandard(int nStandardType) {
		this.nStandardType = nStandardType;
	}
	public int getDataStandard() {
		return this.nStandardType;
	}

	public void setStandardVersion(String sVersion) {
		this.standardVersion = sVersion;
	}
	public String getStandardVersion() {
		return this.standardVersion;
	}

	public void setStandardName(String sName) {
		this.standardName = sName;
	}
	public String getStandardName() {
		return this.standardName;
	}

	/**
	 * Date and time are always set together, and neither string is parsed.
	 */
	public void setInterchangeControlDateTime(String sIntCtrlDate,
			String sIntCtrlTime) {
		this.sInterchangeControlDate = sIntCtrlDate;
		this.sInterchangeControlTime = sIntCtrlTime;
	}

	public String getInterchangeControlDateString() {
		return sInterchangeControlDate;
	}

	public String getInterchangeControlTimeString() {
		return sInterchangeControlTime;
	}

	public void setSenderQualifier(String sQual) {
		this.sSenderQualifier = sQual;
	}

	public String getSenderQualifier() {
		return this.sSenderQualifier;
	}

	public void setReceiverQualifier(String sQual) {
		this.sReceiverQualifier = sQual;
	}

	public String getReceiverQualifier() {
		return this.sReceiverQualifier;
	}

    /**
     * Inverse of getDataStandardFromEnvelope for each listed code. For example, 22 gives "911",
     * and "911" maps back to 22. Returns null for STANDARD_TYPE_UNKNOWN or any unlisted value.
     */
    public String getEnvelopeType() {
        switch (nStandardType) {
            case STANDARD_TYPE_ANSI:
                return "ISA";
            case STANDARD_TYPE_EDIFACT:
                return "UNA";
            case STANDARD_TYPE_TRADACOMS:
                return "STX";
            case STANDARD_TYPE_GEISPASSTHROUGH:
                return "GES";
            case STANDARD_TYPE_BG:
                return "BG";
            case STANDARD_TYPE_GS:
                return "GS";
            case STANDARD_TYPE_ICS:
                return "ICS";
            case STANDARD_TYPE_ACH:
                return "101";
            case STANDARD_TYPE_COMPORD:
                return "20";
            case STANDARD_TYPE_DPCF:
                return "@@P";
            case STANDARD_TYPE_RND:
                return "ITP";
			case STANDARD_TYPE_VDA4905:
				return "511";
			case STANDARD_TYPE_VDA4906:
				return "811";
			case STANDARD_TYPE_VDA4908:
				return "821";
			case STANDARD_TYPE_VDA4913:
				return "711";
			case STANDARD_TYPE_VDA4915:
				return "551";
			case STANDARD_TYPE_VDA4927:
				return "721";
			case STANDARD_TYPE_VDA4920:
				return "731";
			case STANDARD_TYPE_VDA4921:
				return "751";
            case STANDARD_TYPE_TRAIN:
                return "TRA";
			case STANDARD_TYPE_VDA4907:
				return "911";
            default:
                return null;
        }
    }

	public void setSenderTUN(String senderTUN)
	{
		sSenderTUN = senderTUN;
	}
	
	public String getSenderTUN()
	{
		return sSenderTUN;
	}
	
	public void setReceiverTUN(String receiverTUN)
	{
		sReceiverTUN = receiverTUN;
	}
	
	public String getReceiverTUN()
	{
		return sReceiverTUN;
	}
	
	public void setSenderLoc(String senderLoc)
	{
		sSenderLoc = senderLoc;
	}
	
	public String getSenderLoc()
	{
		return sSenderLoc;
	}
	
	public void setReceiverLoc(String receiverLoc)
	{
		sReceiverLoc = receiverLoc;
	}
	
	public String getReceiverLoc()
	{
		return sReceiverLoc;
	}
	
	public void setMaxInterchangesToReceive(int maxICsToReceive)
	{
		this.maxICsToReceive = maxICsToReceive;
	}
	
	public int getMaxInterchangesToReceive()
	{
		return maxICsToReceive;
	}
	
	public void setServiceLocation(int serviceLocation)
		{
			this.serviceLocation = serviceLocation;
		}
		
		public int getServiceLocation()
		{
			return serviceLocation;
		}
	
	public void setSNRF(String snrf) {
		sSNRF = snrf;
	}

	public String getSNRF() {
		return sSNRF;
	}

	public void setIC(ICTable ic) {
		this.ic = ic;
	}

	public ICTable getIC() {
		return this.ic;
	}

    public String getDataSourceName() {
        return dataSourceName;
    }
    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }
	
    /**
     * Returns the same names the EdiInterchange constructor recognises, so name to code to name
     * round-trips. For example, "VDA4921" gives 20 and then "VDA4921" again. Any unlisted code,
     * including -1, gives "UNKNOWN".
     */
    public static String mapDataStandardToStandard(int dataStandard) {
        String sStandard = null;
        switch (dataStandard) {
            case STANDARD_TYPE_EDIFACT: sStandard = "EDIFACT"; break;
            case STANDARD_TYPE_TRADACOMS: sStandard = "TRADACOM"; break;
            case STANDARD_TYPE_ANSI: sStandard = "ANSI"; break;
            case STANDARD_TYPE_BG: sStandard = "BG"; break;
            case STANDARD_TYPE_GEISPASSTHROUGH: sStandard = "GEIS"; break;
            case STANDARD_TYPE_GS: sStandard = "GS"; break;
            case STANDARD_TYPE_ICS: sStandard = "ICS"; break;
            case STANDARD_TYPE_ACH: sStandard = "ACH"; break;
            case STANDARD_TYPE_COMPORD: sStandard = "COMPORD"; break;
            case STANDARD_TYPE_DPCF: sStandard = "DPCF"; break;
            case STANDARD_TYPE_RND: sStandard = "RND"; break;
			case STANDARD_TYPE_VDA4905: sStandard ="VDA4905"; break;
			case STANDARD_TYPE_VDA4906: sStandard ="VDA4906"; break;
			case STANDARD_TYPE_VDA4908: sStandard ="VDA4908"; break;
			case STANDARD_TYPE_VDA4913: sStandard ="VDA4913"; break;
			case STANDARD_TYPE_VDA4915: sStandard ="VDA4915"; break;
			case STANDARD_TYPE_VDA4927: sStandard ="VDA4927"; break;
			case STANDARD_TYPE_VDA4920: sStandard ="VDA4920"; break;
			case STANDARD_TYPE_VDA4921: sStandard ="VDA4921"; break;
            case STANDARD_TYPE_TRAIN: sStandard = "TRAIN"; break;
			case STANDARD_TYPE_VDA4907: sStandard = "VDA4907"; break;
            default: sStandard = "UNKNOWN";
        }
        return sStandard;
    }

	public ESNodeInstance getEsNodeInstance() {
		return esNodeInstance;
	}

	public void setEsNodeInstance(ESNodeInstance esNodeInstance) {
		this.esNodeInstance = esNodeInstance;
	}

	public Integer getDirectiveVersion() {
		return directiveVersion;
	}

	public void setDirectiveVersion(Integer directiveVersion) {
		this.directiveVersion = directiveVersion;
	}

	/**
	 * Unlike the constructor's name matching, this comparison is case-sensitive after trimming, so
	 * " ISA " gives 3 but "isa" gives -1.
	 */
	public static int getDataStandardFromEnvelope(String sEnvelopeType) {
		if (sEnvelopeType == null) {
			return STANDARD_TYPE_UNKNOWN;
		}
		// Trimming lets tags read from space-padded fixed-width fields still match.
		sEnvelopeType = sEnvelopeType.trim();
		if("ISA".equals(sEnvelopeType))
		{
			return STANDARD_TYPE_ANSI;
		}
		else
		if("UNA".equals(sEnvelopeType))
		{
			return STANDARD_TYPE_EDIFACT;
		}
		else
		if("STX".equals(sEnvelopeType))
		{
			return STANDARD_TYPE_TRADACOMS;
		}
		else
		if("GES".equals(sEnvelopeType))
		{
			return STANDARD_TYPE_GEISPASSTHROUGH;
		}
		else
		if("BG".equals(sEnvelopeType))
		{
			return STANDARD_TYPE_BG;
		}
		else
		if("GS".equals(sEnvelopeType))
		{
			return STANDARD_TYPE_GS;
		}
		else
		if("ICS".equals(sEnvelopeType))
		{
			return STANDARD_TYPE_ICS;
		}
		else
		if("101".equals(sEnvelopeType)) // ACH
		{
			return STANDARD_TYPE_ACH;
		}
		else
		if("20".equals(sEnvelopeType)) // Composite
		{
			return STANDARD_TYPE_COMPORD;
		}
		else
		if("@@P".equals(sEnvelopeType))
		{
			return STANDARD_TYPE_DPCF;
		}
		else
		if("ITP".equals(sEnvelopeType))
		{
			return STANDARD_TYPE_RND;
		}
		else
		if("511".equals(sEnvelopeType))
		{
			return STANDARD_TYPE_VDA4905;
		}
		else
		if("811".equals(sEnvelopeType))
		{
			return STANDARD_TYPE_VDA4906;
		}
		else
		if("821".equals(sEnvelopeType))
		{
			return STANDARD_TYPE_VDA4908;
		}
		else
		if("711".equals(sEnvelopeType))
		{
			return STANDARD_TYPE_VDA4913;
		}
		else
		if("551".equals(sEnvelopeType))
		{
			return STANDARD_TYPE_VDA4915;
		}
		else
		if("721".equals(sEnvelopeType))
		{
			return STANDARD_TYPE_VDA4927;
		}
		else
		if("731".equals(sEnvelopeType))
		{
			return STANDARD_TYPE_VDA4920;
		}
		else
		if("751".equals(sEnvelopeType))
		{
			return STANDARD_TYPE_VDA4921;
		}
        else
        if("TRA".equals(sEnvelopeType))
        {
            return STANDARD_TYPE_TRAIN;
        }
		else
		if("911".equals(sEnvelopeType))
		{
			return STANDARD_TYPE_VDA4907;
		}
		else
		{
			return STANDARD_TYPE_UNKNOWN;
		}
	}

	public String getSenderILog() {
		return sSenderILog;
	}

	public void setSenderILog(String senderILog) {
		sSenderILog = senderILog;
	}
}
