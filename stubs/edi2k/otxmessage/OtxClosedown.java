/*
 * Stand-in for edi2k.otxmessage.OtxClosedown (outside jar, no registry): the OTX sign-off that
 * OTXDataSource.close(ESConnection) sends; it is not answered. Wire format: see OtxMessage.
 */
package edi2k.otxmessage;

/**
 * Session close-down: type CLOSE, no fields.
 */
public class OtxClosedown extends OtxMessage
{
    /** Message type. */
    public static final String C_TYPE = "CLOSE";

    /**
     * Creates the close-down message.
     */
    public OtxClosedown()
    {
        super(C_TYPE);
    }
}
