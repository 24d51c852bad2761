/*
 * Stand-in for edi2k.otxmessage.SIPWriter (outside jar, no registry): frames the SIP messages
 * that com.selravia.ics.sip.SIPDataSource sends over its socket (new SIPWriter(bos, 0, 4)).
 *
 * SIP wire format (the stand-in SIP server speaks it with the same classes):
 *  - A frame is a header and a body. The header is nLengthOffset spaces, then the body length in
 *    nLengthDigits ASCII decimal digits, zero-padded (SIPDataSource: no spaces, 4 digits, so a
 *    body holds at most 9999 bytes). The body is FieldMessage text: the message type on the first
 *    line, then one "key=value" line per field.
 *  - On connect the server sends one frame first (a RESP), then answers each request frame with
 *    exactly one frame: TRLIST and TRLFILTER with TRLRESP, every other request (LOGON, TRINSERT,
 *    TRCREATE, TRUPDATE, TRCDREQ) with RESP. Every answer has a numeric Status: 90 is a failure;
 *    50 answers a TRINSERT whose TRCREATE should follow, and a TRUPDATE that found its relationship.
 *  - TRLFILTER and TRUPDATE act on the user named by the session's last TRLIST; TRCREATE on the
 *    user of the last TRINSERT; TRCDREQ confirms the last TRUPDATE (option "1d" deletes).
 * A server reads a request with SIPReader.readMsg and SIPMessage.parse, and answers with
 * SIPWriter.writeMsg(response.getMessage()).
 */
package edi2k.otxmessage;

import java.io.IOException;
import java.io.OutputStream;

/**
 * ProtocolWriter of length-prefixed SIP frames.
 */
public class SIPWriter implements ProtocolWriter
{
    private final OutputStream out;
    private final int nLengthOffset;
    private final int nLengthDigits;

    /**
     * @param out the socket's stream
     * @param nLengthOffset spaces before the length in each header
     * @param nLengthDigits digits of the length
     */
    public SIPWriter(OutputStream out, int nLengthOffset, int nLengthDigits)
    {
        this.out = out;
        this.nLengthOffset = nLengthOffset;
        this.nLengthDigits = nLengthDigits;
    }

    /**
     * Writes the header and the body, then flushes.
     *
     * @throws IOException also when the body's length does not fit in the digits
     */
    public void writeMsg(byte[] barrMsg)
                    throws IOException
    {
        String sLength = Integer.toString(barrMsg.length);
        if (sLength.length() > nLengthDigits)
        {
            throw new IOException("SIP message of " + barrMsg.length + " bytes exceeds "
                                  + nLengthDigits + " length digits");
        }
        StringBuffer sbHeader = new StringBuffer();
        for (int nIdx = 0; nIdx < nLengthOffset; nIdx++)
        {
            sbHeader.append(' ');
        }
        for (int nIdx = sLength.length(); nIdx < nLengthDigits; nIdx++)
        {
            sbHeader.append('0');
        }
        sbHeader.append(sLength);
        out.write(sbHeader.toString().getBytes("US-ASCII"));
        out.write(barrMsg);
        out.flush();
    }
}
