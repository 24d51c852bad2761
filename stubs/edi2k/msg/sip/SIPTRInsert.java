/*
 * Stand-in for edi2k.msg.sip.SIPTRInsert (outside jar, no registry): asks to add a relationship
 * for a user; status 50 asks for the SIPTRCreate.
 * Wire format: see edi2k.otxmessage.SIPWriter.
 */
package edi2k.msg.sip;

/**
 * Request of type TRINSERT, with the field UserID.
 */
public class SIPTRInsert extends SIPMessage
{
    /** Message type. */
    public static final String C_TYPE = "TRINSERT";

    /**
     * Creates an empty request.
     */
    public SIPTRInsert()
    {
        super(C_TYPE);
    }

    /** Sets the UserID field. */
    public void setUserID(String sValue)
    {
        setField("UserID", sValue);
    }
}
