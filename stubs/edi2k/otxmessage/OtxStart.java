/*
 * Stand-in for edi2k.otxmessage.OtxStart (outside jar, no registry): the OTX session start that
 * OTXDataSource.connect(ESConnection) sends first. Wire format: see OtxMessage.
 */
package edi2k.otxmessage;

/**
 * Session start: type START, fields INIT (initiator), PASS (password), BLKSZ (block size).
 */
public class OtxStart extends OtxMessage
{
    /** Message type. */
    public static final String C_TYPE = "START";

    /**
     * Creates an empty start message.
     */
    public OtxStart()
    {
        super(C_TYPE);
    }

    /** Sets the user that opens the session (INIT). */
    public void setInitiator(String sValue)
    {
        setField("INIT", sValue);
    }

    /** Sets the user's password (PASS). */
    public void setPassword(String sValue)
    {
        setField("PASS", sValue);
    }

    /** Sets the block size of the session, 4 digits (BLKSZ). */
    public void setBlockSize(String sValue)
    {
        setField("BLKSZ", sValue);
    }
}
