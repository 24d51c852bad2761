/*
 * Stand-in for edi2k.msg.sip.SIPTRUpdate (outside jar, no registry): opens the relationship the
 * last SIPTRLFilter found, with an option (1A shows it, 1d deletes it once a SIPTRCDReq confirms);
 * status 50 when found.
 * Wire format: see edi2k.otxmessage.SIPWriter.
 */
package edi2k.msg.sip;

/**
 * Request of type TRUPDATE, with the field Option.
 */
public class SIPTRUpdate extends SIPMessage
{
    /** Message type. */
    public static final String C_TYPE = "TRUPDATE";

    /**
     * Creates an empty request.
     */
    public SIPTRUpdate()
    {
        super(C_TYPE);
    }

    /** Sets the Option field. */
    public void setOption(String sValue)
    {
        setField("Option", sValue);
    }
}
