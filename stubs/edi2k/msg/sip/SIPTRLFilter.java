/*
 * Stand-in for edi2k.msg.sip.SIPTRLFilter (outside jar, no registry): narrows the relationships of
 * the user of the last SIPTRList to a partner TUN, APRF and direction (S or R); answered by a
 * SIPTRLResponse.
 * Wire format: see edi2k.otxmessage.SIPWriter.
 */
package edi2k.msg.sip;

/**
 * Request of type TRLFILTER, with the fields FilterTun, FilterAprf, FilterDirection.
 */
public class SIPTRLFilter extends SIPMessage
{
    /** Message type. */
    public static final String C_TYPE = "TRLFILTER";

    /**
     * Creates an empty request.
     */
    public SIPTRLFilter()
    {
        super(C_TYPE);
    }

    /** Sets the FilterTun field. */
    public void setFilterTun(String sValue)
    {
        setField("FilterTun", sValue);
    }

    /** Sets the FilterAprf field. */
    public void setFilterAprf(String sValue)
    {
        setField("FilterAprf", sValue);
    }

    /** Sets the FilterDirection field. */
    public void setFilterDirection(String sValue)
    {
        setField("FilterDirection", sValue);
    }
}
