/*
 * Serializable bean describing one reject record. It holds sender and receiver user numbers and
 * AREF values, a rejection Timestamp, EDI standard, segment, format and version strings, ICCtrl
 * number, date and time strings, an error code and qualifier, segment and field positions, and a
 * sender address. Every field has a plain getter and setter with no validation, and toString lists
 * them all on one line.
 */
package com.selravia.ics.valueobjects;

import java.io.Serializable;
import java.sql.Timestamp;

public class ImpThirdPartyRejectVO implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The user-number and AREF fields are primitive longs, so an unset one reads 0, not null. The
     * String and Timestamp fields read null until set.
     */
    private long rcvrUserNo;
    private String iCRef;
    private long sndrUserNo;
    private Timestamp rejected;
    private long sndrAREF;
    private long rcvrAREF;
    private String eDIStd;
    private String eDISegment;
    private String eDIFormat;
    private String eDIVersion;
    private String iCCtrlNo;
    /**
     * The ICCtrl date and time are kept as raw strings, not parsed, so their format is whatever
     * the caller supplied.
     */
    private String iCCtrlDate;
    private String iCCtrlTime;
    private String errCode;
    private String errCodeQual;

    /**
     * segmentNo and fieldNo default to 0, so a stored 0 cannot be told apart from a value never
     * set.
     */
    private int segmentNo;
    private int fieldNo;
    private String senderAddress;

    public String getEDIFormat() {
        return eDIFormat;
    }

    /**
     * Setter parameters drop the field prefix (format, ctrlNo, ref) but each one assigns the
     * prefixed field. Getters capitalise the prefix, for example getEDIFormat for eDIFormat and
     * getICRef for iCRef.
     */
    public void setEDIFormat(String format) {
        this.eDIFormat = format;
    }

    public String getEDISegment() {
        return this.eDISegment;
    }

    public void setEDISegment(String segment) {
        this.eDISegment = segment;
    }

    public String getEDIStd() {
        return this.eDIStd;
    }

    public void setEDIStd(String std) {
        this.eDIStd = std;
    }

    public String getEDIVersion() {
        return this.eDIVersion;
    }

    public void setEDIVersion(String version) {
        this.eDIVersion = version;
    }

    public String getErrCode() {
        return this.errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrCodeQual() {
        return this.errCodeQual;
    }

    public void setErrCodeQual(String errCodeQual) {
        this.errCodeQual = errCodeQual;
    }

    public int getFieldNo() {
        return this.fieldNo;
    }

    public void setFieldNo(int fieldNo) {
        this.fieldNo = fieldNo;
    }

    public String getICCtrlDate() {
        return this.iCCtrlDate;
    }

    public void setICCtrlDate(String ctrlDate) {
        this.iCCtrlDate = ctrlDate;
    }

    public String getICCtrlNo() {
        return this.iCCtrlNo;
    }

    public void setICCtrlNo(String ctrlNo) {
        this.iCCtrlNo = ctrlNo;
    }

    public String getICCtrlTime() {
        return this.iCCtrlTime;
    }

    public void setICCtrlTime(String ctrlTime) {
        this.iCCtrlTime = ctrlTime;
    }

    public String getICRef() {
        return this.iCRef;
    }

    public void setICRef(String ref) {
        this.iCRef = ref;
    }

    public long getRcvrAREF() {
        return this.rcvrAREF;
    }

    public void setRcvrAREF(long rcvrAREF) {
        this.rcvrAREF = rcvrAREF;

    }

    public long getRcvrUserNo() {
        return this.rcvrUserNo;
    }

    public void setRcvrUserNo(long rcvrUserNo) {
        this.rcvrUserNo = rcvrUserNo;
    }

    public Timestamp getRejected() {
        return this.rejected;
    }

    /**
     * The caller's Timestamp object itself is kept, so later changes to that object show through
     * getRejected.
     */
    public void setRejected(Timestamp rejected) {
        this.rejected = rejected;
    }

    public int getSegmentNo() {
        return this.segmentNo;
    }

    public void setSegmentNo(int segmentNo) {
        this.segmentNo = segmentNo;
    }

    public String getSenderAddress() {
        return this.senderAddress;
    }

    public void setSenderAddress(String senderAddress) {
        this.senderAddress = senderAddress;
    }

    public long getSndrAREF() {
        return this.sndrAREF;
    }

    public void setSndrAREF(long sndrAREF) {
        this.sndrAREF = sndrAREF;
    }

    public long getSndrUserNo() {
        return this.sndrUserNo;
    }

    public void setSndrUserNo(long sndrUserNo) {
        this.sndrUserNo = sndrUserNo;
    }
	
	@Override
	public String toString() {
	    
	    StringBuilder sb = new StringBuilder();
	    // getClass() renders as "class " plus the full class name, so the text begins "class:
	    // class com.selravia.ics.valueobjects.ImpThirdPartyRejectVO".
	    sb.append("class: " +getClass());
	    sb.append(" iCRef: "+iCRef);
	    sb.append(" rcvrUserNo: "+rcvrUserNo);
	    sb.append(" sndrUserNo: "+sndrUserNo);
	    sb.append(" rejected: "+rejected);
	    sb.append(" sndrAREF: "+sndrAREF);
	    sb.append(" rcvrAREF: "+rcvrAREF);
	    sb.append(" eDIStd: "+eDIStd);
	    sb.append(" eDISegment: "+eDISegment);
	    sb.append(" eDIFormat: "+eDIFormat);
	    sb.append(" eDIVersion: "+eDIVersion);
	    sb.append(" iCCtrlNo: "+iCCtrlNo);
	    sb.append(" iCCtrlDate: "+iCCtrlDate);
	    sb.append(" iCCtrlTime: "+iCCtrlTime);
	    sb.append(" errCode: "+errCode);
	    sb.append(" errCodeQual: "+errCodeQual);
	    sb.append(" segmentNo: "+segmentNo);
	    sb.append(" fieldNo: "+fieldNo);
	    sb.append(" senderAddress: "+senderAddress);
	    return sb.toString();
	}
}
