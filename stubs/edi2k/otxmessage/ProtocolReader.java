/*
 * Stand-in for edi2k.otxmessage.ProtocolReader (outside jar, no registry): the reader of framed
 * protocol messages that com.selravia.ics.sip.SIPDataSource reads through. SIPReader reads the
 * frames SIPWriter writes.
 */
package edi2k.otxmessage;

import java.io.IOException;

/**
 * Reads one message body per call from the frames of the protocol.
 */
public interface ProtocolReader
{
    /**
     * Reads the next frame and returns its body; EOFException when the stream ends first.
     */
    byte[] readMsg()
                    throws IOException;
}
