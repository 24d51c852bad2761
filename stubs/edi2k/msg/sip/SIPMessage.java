/*
 * Stand-in for edi2k.msg.sip.SIPMessage (outside jar, no registry): the base of the SIP
 * trading-relationship messages that com.selravia.ics.sip.SIPDataSource sends. Wire format: see
 * edi2k.otxmessage.SIPWriter. Field keys are the names of the setters.
 */
package edi2k.msg.sip;

import edi2k.otxmessage.FieldMessage;

/**
 * A SIP message; getMessage is the body that a ProtocolWriter frames.
 */
public abstract class SIPMessage extends FieldMessage
{
    /**
     * @param sType the message type
     */
    protected SIPMessage(String sType)
    {
        super(sType);
    }

    /**
     * Returns the frame body of the message.
     */
    public byte[] getMessage()
    {
        return toBytes(toString());
    }

    /**
     * Turns a request body, as a server reads it, into an instance of its class with its fields.
     *
     * @throws IllegalArgumentException for a type that is not a request
     */
    public static SIPMessage parse(byte[] barrMsg)
    {
        String sText = toText(barrMsg, barrMsg.length);
        String sType = typeOf(sText);
        SIPMessage msg;
        if (sType.equals(SIPLogon.C_TYPE))
        {
            msg = new SIPLogon();
        }
        else if (sType.equals(SIPTRList.C_TYPE))
        {
            msg = new SIPTRList();
        }
        else if (sType.equals(SIPTRLFilter.C_TYPE))
        {
            msg = new SIPTRLFilter();
        }
        else if (sType.equals(SIPTRInsert.C_TYPE))
        {
            msg = new SIPTRInsert();
        }
        else if (sType.equals(SIPTRCreate.C_TYPE))
        {
            msg = new SIPTRCreate();
        }
        else if (sType.equals(SIPTRUpdate.C_TYPE))
        {
            msg = new SIPTRUpdate();
        }
        else if (sType.equals(SIPTRCDReq.C_TYPE))
        {
            msg = new SIPTRCDReq();
        }
        else
        {
            throw new IllegalArgumentException("Unknown SIP request type [" + sType + "]");
        }
        msg.setText(sText);
        return msg;
    }
}
