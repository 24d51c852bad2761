package com.selravia.ics.valueobjects;

import java.io.Serializable;

/**
 *
 *	<p>Title: UserProfile</p>
 * 	<p>Description: Holds user profile
 * 	<P>Contains EC independent profile attributes
 *
 *************************************************************************/
public class UserProfile implements Serializable 
{
    /**
     * Kept fixed so that profiles serialized earlier still deserialize after compatible field
     * changes; changing it makes existing serialized profiles unreadable.
     */
    static final long serialVersionUID = 2003070200000000000L;
    /**
     * These four use wrapper types, so null means "not set" and stays distinct from false or zero.
     */
    private Boolean padSegment;
    private Boolean padInterchange;
    private Integer recordLength;
    private Byte segTerm;
    private String reportTimeZone;
    /**
     * The primitive fields below default to false or 0 when never set.
     */
    private boolean reportDaySavings;
    private boolean m3EdifactEmulation;
    private boolean tradanetServiceUser;
    private String tradanetUserAuthenticatedAddress;
    private String tradanetService;
    private String billApplId;
    private String authenticatedSignon;
    private long mailslotNumber;
    private int documentLevelReporting;
	
	public void setPadSegment(Boolean pad)
	{
		padSegment = pad;
	}
	
	public Boolean getPadSegment()
	{
		return padSegment;
	}
	
	public void setPadInterchange(Boolean pad)
	{
		padInterchange = pad;
	}
	
	public Boolean getPadInterchange()
	{
		return padInterchange;
	}
	
	public void setRecordLength( Integer length )
	{
		recordLength = length;
	}
	
	public Integer getRecordLength()
	{
		return recordLength;
	}
	
	/**
	 * Stored in segTerm, which toString prints as SegTerm.
	 */
	public void setSegmentTerminator(Byte term)
	{
		segTerm = term;
	}
	
	public Byte getSegmentTerminator()
	{
		return segTerm;
	}
	
	public boolean isReportDaySavings() {
        return reportDaySavings;
    }

    public void setReportDaySavings(boolean reportDaySavings) {
        this.reportDaySavings = reportDaySavings;
    }
    
    public String getReportTimeZone() {
        return reportTimeZone;
    }

    public void setReportTimeZone(String reportTimeZone) {
        this.reportTimeZone = reportTimeZone;
    }

    /**
     * M3 EDIFACT emulation. Emulation is required when the user is an X12
     * user, i.e when the user does not support EDIFACT natively, but a
     * particular syntax version in the X12 address modifier is set to
     * EDIFACT by the X12 user.
     */
    
    public boolean isM3EdifactEmulation() {
        return m3EdifactEmulation;
    }

    public void setM3EdifactEmulation(boolean edifactEmulation) {
        m3EdifactEmulation = edifactEmulation;
    }
    
    /**
     * Indicates that the user is a subscriber of the Tradanet
     * Internet messaging service.
     */ 
    public boolean isTradanetServiceUser() {
        return tradanetServiceUser;
    }

    public void setTradanetServiceUser(boolean tradanetServiceUser) {
        this.tradanetServiceUser = tradanetServiceUser;
    }
    
    /**
     * Returns the address with which the receiver will authenticate the
     * Common Excise Document message.
     */
    public String getTradanetUserAuthenticatedAddress() {
        return tradanetUserAuthenticatedAddress;
    }

    public void setTradanetUserAuthenticatedAddress(
                                        String tradanetUserAuthenticatedAddress) {
        this.tradanetUserAuthenticatedAddress = tradanetUserAuthenticatedAddress;
    }

    /**
     * Returns the Tradanet service such as CEDERS, VAT3.
     */
    public String getTradanetService() {
        return tradanetService;
    }

    public void setTradanetService(String tradanetService) {
        this.tradanetService = tradanetService;
    }

    /**
     * Returns an userid required for individual account billing.
     * May be a department/business unit code, or pool code.
     */
    public String getBillApplId() {
        return billApplId;
    }

    public void setBillApplId(String billApplId) {
        this.billApplId = billApplId;
    }
    
    /**
     * Returns a digital signon identification that is required to accept the
     * message into the EC. The identification should identify the user
     * and the sender.
     */
    public String getAuthenticatedSignon() {
        return authenticatedSignon;
    }

    public void setAuthenticatedSignon(String authenticatedSignon) {
        this.authenticatedSignon = authenticatedSignon;
    }
    
    public long getMailslotNumber() {
        return mailslotNumber;
    }

    public void setMailslotNumber(long value) {
        mailslotNumber = value;
    }

    /**
     * Any nonzero number, negative included, makes this a mailslot user; 0 means no mailslot.
     */
    public boolean isMailslotUser() {
        return (mailslotNumber != 0);
    }
    
    /**
     * Busines document level reporting options.
     */
    public int getDocumentLevelReporting(){
        return documentLevelReporting;
    }
    
    public void setDocumentLevelReporting(int value) {
        documentLevelReporting = value;
    }
	
	/**
	 * Unset wrapper fields print as "null". Primitive fields print their defaults, so false and 0
	 * cannot be told apart from values that were set.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append("[PadSegment=" + padSegment);
		sb.append(", PadInterchange=" + padInterchange);
		sb.append(", RecordLength=" + recordLength);
		sb.append(", SegTerm=" + segTerm);
		sb.append(", ReportTimeZone=" + reportTimeZone);
		sb.append(", ReportDaySavings=" + reportDaySavings);
        sb.append(", M3EDIFACTEmulation=" + m3EdifactEmulation);
        sb.append(", TradanetServiceUser=" + tradanetServiceUser);
        sb.append(", TradanetUserAuthenticatedAddress=" + tradanetUserAuthenticatedAddress);
        sb.append(", TradanetService=" + tradanetService);
        sb.append(", BillApplId=" + billApplId);
        sb.append(", AuthenticatedSignon=" + authenticatedSignon);
        sb.append(", MailslotNumber=" + mailslotNumber);
        sb.append(", DocumentLevelReporting=" + documentLevelReporting);
		sb.append("]");
		
		return sb.toString();
	}
}
