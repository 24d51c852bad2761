/*
 * Stand-in for edi2k.msg.sip.SIPTRList (outside jar, no registry): asks for the trading
 * relationships of a user; answered by a SIPTRLResponse.
 * Wire format: see edi2k.otxmessage.SIPWriter.
 */
package edi2k.msg.sip;

/**
 * Request of type TRLIST, with the field UserID.
 */
public class SIPTRList extends SIPMessage
{
    /** Message type. */
    public static final String C_TYPE = "TRLIST";

    /**
     * Creates an empty request.
     */
    public SIPTRList()
    {
        super(C_TYPE);
    }

    /** Sets the UserID field. */
    public void setUserID(String sValue)
    {
        setField("UserID", sValue);
    }
}
