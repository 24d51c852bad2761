/*
 * Stand-in for edi2k.msg.sip.SIPTRLResponse (outside jar, no registry): the answer to a
 * SIPTRList or SIPTRLFilter, a status and the listed relationships. Wire format: see
 * edi2k.otxmessage.SIPWriter.
 */
package edi2k.msg.sip;

/**
 * Answer of type TRLRESP: Status, Items (the count) and, for each item n from 0, the fields
 * PartnerAddress.n, Direction.n and Bilateral.n.
 */
public class SIPTRLResponse extends SIPResponse
{
    /** Message type. */
    public static final String C_TYPE = "TRLRESP";

    /**
     * Creates an empty list answer.
     */
    public SIPTRLResponse()
    {
        super(C_TYPE);
    }

    /**
     * Returns item nIdx; past the end of the list, an item whose fields are all null.
     */
    public SIPTRLItem getItem(int nIdx)
    {
        return new SIPTRLItem(getField("PartnerAddress." + nIdx), getField("Direction." + nIdx),
                              getField("Bilateral." + nIdx));
    }

    /**
     * Adds an item at the end of the list (server side).
     */
    public void addItem(SIPTRLItem item)
    {
        String sCount = getField("Items");
        int nIdx = (sCount == null) ? 0 : Integer.parseInt(sCount);
        setField("PartnerAddress." + nIdx, item.getPartnerAddress());
        setField("Direction." + nIdx, item.getDirection());
        setField("Bilateral." + nIdx, item.getBilateral());
        setField("Items", Integer.toString(nIdx + 1));
    }
}
