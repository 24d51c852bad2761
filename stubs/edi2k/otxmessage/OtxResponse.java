/*
 * Stand-in for edi2k.otxmessage.OtxResponse (outside jar, no registry): the E/S node's answer to
 * an OTX message, one block read by OTXDataSource. Wire format: see OtxMessage.
 */
package edi2k.otxmessage;

/**
 * Answer: type RESP, fields STAT (status, a number, 0 when accepted) and SREF (service
 * reference). A server builds it with the no-argument constructor and writes it with toBlock.
 */
public class OtxResponse extends OtxMessage
{
    /** Message type. */
    public static final String C_TYPE = "RESP";

    /**
     * Creates an empty answer, for a server to fill.
     */
    public OtxResponse()
    {
        super(C_TYPE);
    }

    /**
     * Reads an answer from its block.
     */
    public OtxResponse(byte[] barrBlock)
    {
        super(C_TYPE);
        setText(blockText(barrBlock));
    }

    /**
     * Returns the status text; "" when the answer carries none.
     */
    public String getStatus()
    {
        String sStatus = getField("STAT");
        return (sStatus == null) ? "" : sStatus;
    }

    /** Sets the status (STAT). */
    public void setStatus(String sValue)
    {
        setField("STAT", sValue);
    }

    /**
     * Returns the service reference (SREF), or null.
     */
    public String getServiceReference()
    {
        return getField("SREF");
    }
}
