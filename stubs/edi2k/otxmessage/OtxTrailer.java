/*
 * Stand-in for edi2k.otxmessage.OtxTrailer (outside jar, no registry): the OTX trailer that
 * closes a file's data blocks; its answer carries the node's service reference. Wire format: see
 * OtxMessage.
 */
package edi2k.otxmessage;

/**
 * Data trailer: type TRAIL, the routing fields of OtxMessage and BLKS (data block count), TLEN
 * (total payload length), CKSUM (checksum).
 */
public class OtxTrailer extends OtxMessage
{
    /** Message type. */
    public static final String C_TYPE = "TRAIL";

    /**
     * Creates an empty trailer.
     */
    public OtxTrailer()
    {
        super(C_TYPE);
    }

    /** Sets the number of data blocks, 8 digits (BLKS). */
    public void setBlocks(String sValue)
    {
        setField("BLKS", sValue);
    }

    /** Sets the total payload length, 12 digits (TLEN). */
    public void setTotalLength(String sValue)
    {
        setField("TLEN", sValue);
    }

    /** Sets the checksum (CKSUM). */
    public void setChecksum(String sValue)
    {
        setField("CKSUM", sValue);
    }
}
