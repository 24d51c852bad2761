/*
 * Stand-in for edi2k.msg.sip.SIPResponse (outside jar, no registry): the SIP server's answer
 * that com.selravia.ics.sip.SIPDataSource reads after each request. Wire format: see
 * edi2k.otxmessage.SIPWriter.
 */
package edi2k.msg.sip;

/**
 * Answer of type RESP with a numeric Status field. The client fills it from a frame body with
 * setMessageBuff; a server builds it, sets the status and writes getMessage.
 */
public class SIPResponse extends SIPMessage
{
    /** Message type. */
    public static final String C_TYPE = "RESP";

    private byte[] barrMessageBuff = null;

    /**
     * Creates an empty answer.
     */
    public SIPResponse()
    {
        super(C_TYPE);
    }

    /**
     * @param sType the message type of a kind of answer
     */
    protected SIPResponse(String sType)
    {
        super(sType);
    }

    /**
     * Takes a frame body as read and fills the fields from it.
     */
    public void setMessageBuff(byte[] barrMsg)
    {
        barrMessageBuff = barrMsg;
        setText(toText(barrMsg, barrMsg.length));
    }

    /**
     * Returns the frame body given to setMessageBuff, or null.
     */
    public byte[] getMessageBuff()
    {
        return barrMessageBuff;
    }

    /**
     * Returns the Status field.
     *
     * @throws NumberFormatException when the answer has no numeric status
     */
    public int getStatus()
    {
        String sStatus = getField("Status");
        return Integer.parseInt((sStatus == null) ? "" : sStatus.trim());
    }

    /**
     * Sets the Status field.
     */
    public void setStatus(int nStatus)
    {
        setField("Status", Integer.toString(nStatus));
    }
}
