/*
 * Stand-in for edi2k.otxmessage.ProtocolWriter (outside jar, no registry): the writer of framed
 * protocol messages that com.selravia.ics.sip.SIPDataSource writes through. SIPWriter frames them
 * as "length header + body" (format in SIPWriter); the OTX block format is in OtxMessage.
 */
package edi2k.otxmessage;

import java.io.IOException;

/**
 * Writes one message body per call as a frame of the protocol.
 */
public interface ProtocolWriter
{
    /**
     * Writes one message body as a frame and flushes it.
     */
    void writeMsg(byte[] barrMsg)
                    throws IOException;
}
