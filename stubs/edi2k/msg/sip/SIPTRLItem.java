/*
 * Stand-in for edi2k.msg.sip.SIPTRLItem (outside jar, no registry): one trading relationship
 * of a SIPTRLResponse, as SIPDataSource checks it. Wire format: see edi2k.otxmessage.SIPWriter.
 */
package edi2k.msg.sip;

/**
 * A listed relationship: partner address, direction (S or R) and bilateral flag (YES, UV, ...).
 * Fields a list did not fill are null.
 */
public class SIPTRLItem
{
    private final String sPartnerAddress;
    private final String sDirection;
    private final String sBilateral;

    /**
     * Creates an item.
     */
    public SIPTRLItem(String sPartnerAddress, String sDirection, String sBilateral)
    {
        this.sPartnerAddress = sPartnerAddress;
        this.sDirection = sDirection;
        this.sBilateral = sBilateral;
    }

    /** Returns the partner's address. */
    public String getPartnerAddress()
    {
        return sPartnerAddress;
    }

    /** Returns the direction. */
    public String getDirection()
    {
        return sDirection;
    }

    /** Returns the bilateral flag. */
    public String getBilateral()
    {
        return sBilateral;
    }
}
