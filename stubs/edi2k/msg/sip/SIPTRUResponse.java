/*
 * Stand-in for edi2k.msg.sip.SIPTRUResponse (outside jar, no registry): the answer to a
 * SIPTRUpdate, which SIPDataSource.getRelationship re-reads from the answer's frame body. Wire
 * format: see edi2k.otxmessage.SIPWriter.
 */
package edi2k.msg.sip;

/**
 * Update answer: the fields of the answer body it is made from (Status and whatever relationship
 * fields the server sent), read with getField.
 */
public class SIPTRUResponse extends SIPResponse
{
    /**
     * Reads an update answer from its frame body.
     */
    public SIPTRUResponse(byte[] barrMsg)
    {
        super(C_TYPE);
        setMessageBuff(barrMsg);
    }
}
