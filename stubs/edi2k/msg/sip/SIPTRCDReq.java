/*
 * Stand-in for edi2k.msg.sip.SIPTRCDReq (outside jar, no registry): confirms the change or delete
 * of the last SIPTRUpdate with the SIP password.
 * Wire format: see edi2k.otxmessage.SIPWriter.
 */
package edi2k.msg.sip;

/**
 * Request of type TRCDREQ, with the field Password.
 */
public class SIPTRCDReq extends SIPMessage
{
    /** Message type. */
    public static final String C_TYPE = "TRCDREQ";

    /**
     * Creates an empty request.
     */
    public SIPTRCDReq()
    {
        super(C_TYPE);
    }

    /** Sets the Password field. */
    public void setPassword(String sValue)
    {
        setField("Password", sValue);
    }
}
