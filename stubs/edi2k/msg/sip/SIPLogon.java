/*
 * Stand-in for edi2k.msg.sip.SIPLogon (outside jar, no registry): the logon SIPDataSource.connect
 * sends after the server's first frame.
 * Wire format: see edi2k.otxmessage.SIPWriter.
 */
package edi2k.msg.sip;

/**
 * Request of type LOGON, with the fields UserName, Password.
 */
public class SIPLogon extends SIPMessage
{
    /** Message type. */
    public static final String C_TYPE = "LOGON";

    /**
     * Creates an empty request.
     */
    public SIPLogon()
    {
        super(C_TYPE);
    }

    /** Sets the UserName field. */
    public void setUserName(String sValue)
    {
        setField("UserName", sValue);
    }

    /** Sets the Password field. */
    public void setPassword(String sValue)
    {
        setField("Password", sValue);
    }
}
