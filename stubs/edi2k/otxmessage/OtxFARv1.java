/*
 * Stand-in for edi2k.otxmessage.OtxFARv1 (outside jar, no registry): version 1 of the OTX
 * file-arrival request, with transfer date and time, charges and TUNs, sent by OTXDataSource and
 * ThirdPartyRejectMessage. Wire format: see OtxMessage.
 */
package edi2k.otxmessage;

/**
 * File-arrival request v1: type FAR1, the OtxFAR fields and TDATE, TTIME (transfer date and
 * time), ADATE (additional date), SCHG, RCHG, MCHG, DCHG (who pays send, receive, storage,
 * dial-out), STUN, RTUN (sender's and receiver's TUN).
 */
public class OtxFARv1 extends OtxFAR
{
    /** Message type. */
    public static final String C_TYPE = "FAR1";

    /**
     * Creates an empty file-arrival request.
     */
    public OtxFARv1()
    {
        super(C_TYPE);
    }

    /** Sets the transfer date (TDATE). */
    public void setTransferDate(String sValue)
    {
        setField("TDATE", sValue);
    }

    /** Sets the transfer time (TTIME). */
    public void setTransferTime(String sValue)
    {
        setField("TTIME", sValue);
    }

    /** Sets the additional date (ADATE). */
    public void setAdditionalDate(String sValue)
    {
        setField("ADATE", sValue);
    }

    /** Sets who pays for sending (SCHG). */
    public void setSendCharge(String sValue)
    {
        setField("SCHG", sValue);
    }

    /** Sets who pays for receiving (RCHG). */
    public void setReceiveCharge(String sValue)
    {
        setField("RCHG", sValue);
    }

    /** Sets who pays for storage (MCHG). */
    public void setStoreCharge(String sValue)
    {
        setField("MCHG", sValue);
    }

    /** Sets who pays for dial-out (DCHG). */
    public void setDialCharge(String sValue)
    {
        setField("DCHG", sValue);
    }

    /** Sets the sender's TUN (STUN). */
    public void setSenderTun(String sValue)
    {
        setField("STUN", sValue);
    }

    /** Sets the receiver's TUN (RTUN). */
    public void setReceiverTun(String sValue)
    {
        setField("RTUN", sValue);
    }
}
