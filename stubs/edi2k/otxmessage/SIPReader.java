/*
 * Stand-in for edi2k.otxmessage.SIPReader (outside jar, no registry): reads the SIP frames that
 * SIPWriter writes (format there) from the socket SIPDataSource opens (new SIPReader(bis, 0, 4)).
 */
package edi2k.otxmessage;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ProtocolReader of length-prefixed SIP frames.
 */
public class SIPReader implements ProtocolReader
{
    private final DataInputStream in;
    private final int nLengthOffset;
    private final int nLengthDigits;

    /**
     * @param in the socket's stream
     * @param nLengthOffset bytes before the length in each header
     * @param nLengthDigits digits of the length
     */
    public SIPReader(InputStream in, int nLengthOffset, int nLengthDigits)
    {
        this.in = new DataInputStream(in);
        this.nLengthOffset = nLengthOffset;
        this.nLengthDigits = nLengthDigits;
    }

    /**
     * Reads one frame and returns its body.
     *
     * @throws IOException also when the length is not a number
     */
    public byte[] readMsg()
                    throws IOException
    {
        byte[] barrHeader = new byte[nLengthOffset + nLengthDigits];
        in.readFully(barrHeader);
        String sLength = new String(barrHeader, nLengthOffset, nLengthDigits, "US-ASCII");
        int nLength;
        try
        {
            nLength = Integer.parseInt(sLength.trim());
        }
        catch (NumberFormatException nfe)
        {
            throw new IOException("SIP frame header [" + sLength + "] holds no length");
        }
        byte[] barrMsg = new byte[nLength];
        in.readFully(barrMsg);
        return barrMsg;
    }
}
