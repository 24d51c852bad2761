/*
 * Stand-in for edi2k.otxmessage.OtxMessage, the base of the OTX protocol messages that
 * com.selravia.ics.otx.OTXDataSource sends to the E/S node (an outside jar no registry serves).
 *
 * OTX wire format, on the socket ESConnectionPoolService opens (the stand-in OTX server speaks it
 * with these classes):
 *  - Every message is one block of exactly the connection's block size (the ESNodes otx
 *    "blocksize", also sent as BLKSZ in OtxStart): the FieldMessage text of the message, then
 *    NUL bytes up to the block size. The text must fit in the block: COPYPB, the longest, takes
 *    about 340 bytes plus its error text.
 *  - Data blocks start with "D0", then block size - 2 payload bytes as OTXDataSource escapes them,
 *    the last one NUL-filled.
 *  - Exchange: START is answered by RESP; FAR1 by RESP; then the D0 blocks, unanswered; TRAIL by
 *    RESP, whose SREF is the service reference the node gave the file; COPYPB by RESP; CLOSE is
 *    not answered. RESP carries STAT, a number the client parses after trimming.
 * A server reads each block with readBlock, tells data blocks by isDataBlock, turns the others
 * into their classes with parse and answers with an OtxResponse written by toBlock.
 */
package edi2k.otxmessage;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An OTX message; its getMsg text is what goes into its block.
 */
public abstract class OtxMessage extends FieldMessage
{
    /**
     * @param sType the message type
     */
    protected OtxMessage(String sType)
    {
        super(sType);
    }

    /**
     * Returns the message text that the sender pads into one block.
     */
    public StringBuffer getMsg()
    {
        return new StringBuffer(toString());
    }

    /**
     * Returns the message as one block of nBlockSize bytes: its text, then NULs (cut if longer).
     */
    public byte[] toBlock(int nBlockSize)
    {
        byte[] barrText = toBytes(toString());
        byte[] barrBlock = new byte[nBlockSize];
        System.arraycopy(barrText, 0, barrBlock, 0, Math.min(barrText.length, nBlockSize));
        return barrBlock;
    }

    /** Sets the sender address (SNDR). */
    public void setSender(String sValue)
    {
        setField("SNDR", sValue);
    }

    /** Sets the receiver address (RCVR). */
    public void setReceiver(String sValue)
    {
        setField("RCVR", sValue);
    }

    /** Sets the sender's reference, the control number (SNRF). */
    public void setSnrf(String sValue)
    {
        setField("SNRF", sValue);
    }

    /** Sets the application reference (APRF). */
    public void setAprf(String sValue)
    {
        setField("APRF", sValue);
    }

    /** Sets the service reference (SREF). */
    public void setServiceReference(String sValue)
    {
        setField("SREF", sValue);
    }

    /**
     * Reads one block of nBlockSize bytes. Returns null when the stream ends before the block
     * starts; a block cut short throws EOFException.
     */
    public static byte[] readBlock(InputStream in, int nBlockSize)
                    throws IOException
    {
        byte[] barrBlock = new byte[nBlockSize];
        int nRead = 0;
        while (nRead < nBlockSize)
        {
            int nCount = in.read(barrBlock, nRead, nBlockSize - nRead);
            if (nCount < 0)
            {
                if (nRead == 0)
                {
                    return null;
                }
                throw new EOFException("OTX block cut short after " + nRead + " bytes");
            }
            nRead += nCount;
        }
        return barrBlock;
    }

    /**
     * Tells whether a block is a data block ("D0" header) rather than a message.
     */
    public static boolean isDataBlock(byte[] barrBlock)
    {
        return (barrBlock.length >= 2) && (barrBlock[0] == 'D') && (barrBlock[1] == '0');
    }

    /**
     * Turns a message block into an instance of its class, with its fields.
     *
     * @throws IllegalArgumentException for an unknown message type
     */
    public static OtxMessage parse(byte[] barrBlock)
    {
        String sText = blockText(barrBlock);
        OtxMessage msg;
        String sType = typeOf(sText);
        if (sType.equals(OtxStart.C_TYPE))
        {
            msg = new OtxStart();
        }
        else if (sType.equals(OtxFARv1.C_TYPE))
        {
            msg = new OtxFARv1();
        }
        else if (sType.equals(OtxTrailer.C_TYPE))
        {
            msg = new OtxTrailer();
        }
        else if (sType.equals(OtxCopyPB.C_TYPE))
        {
            msg = new OtxCopyPB();
        }
        else if (sType.equals(OtxClosedown.C_TYPE))
        {
            msg = new OtxClosedown();
        }
        else if (sType.equals(OtxResponse.C_TYPE))
        {
            msg = new OtxResponse();
        }
        else
        {
            throw new IllegalArgumentException("Unknown OTX message type [" + sType + "]");
        }
        msg.setText(sText);
        return msg;
    }

    /**
     * Returns the text of a message block: its bytes up to the first NUL.
     */
    protected static String blockText(byte[] barrBlock)
    {
        int nLength = 0;
        while ((nLength < barrBlock.length) && (barrBlock[nLength] != 0))
        {
            nLength++;
        }
        return toText(barrBlock, nLength);
    }
}
