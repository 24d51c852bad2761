/*
 * Stand-in for edi2k.admin.ETradingRel (outside edi2k admin jar, no registry): the eTradingRel
 * bean that TradeAuthorization creates.
 */
package edi2k.admin;

/**
 * Plain eTradingRel. Addresses start null and every charge starts NOTAPPLICABLE.
 */
public class ETradingRel implements eTradingRel
{
    private eAddress address = null;
    private eAddress partner = null;
    private long lUserNo = 0;
    private Payer payerSend = NOTAPPLICABLE;
    private Payer payerReceive = NOTAPPLICABLE;
    private Payer payerMStore = NOTAPPLICABLE;
    private Payer payerDialout = NOTAPPLICABLE;

    /** Creates an empty relationship. */
    public ETradingRel()
    {
    }

    /** Returns the owner's (sender's) address. */
    public eAddress getAddress()
    {
        return address;
    }

    /** Sets the owner's (sender's) address. */
    public void setAddress(eAddress address)
    {
        this.address = address;
    }

    /** Returns the partner's (receiver's) address. */
    public eAddress getPartner()
    {
        return partner;
    }

    /** Sets the partner's (receiver's) address. */
    public void setPartner(eAddress partner)
    {
        this.partner = partner;
    }

    /** Returns the owner's user number. */
    public long getUserNo()
    {
        return lUserNo;
    }

    /** Sets the owner's user number. */
    public void setUserNo(long lUserNo)
    {
        this.lUserNo = lUserNo;
    }

    /** Returns who pays for sending. */
    public Payer whoPaysSend()
    {
        return payerSend;
    }

    /** Sets who pays for sending. */
    public void setWhoPaysSend(Payer payer)
    {
        payerSend = payer;
    }

    /** Returns who pays for receiving. */
    public Payer whoPaysReceive()
    {
        return payerReceive;
    }

    /** Sets who pays for receiving. */
    public void setWhoPaysReceive(Payer payer)
    {
        payerReceive = payer;
    }

    /** Returns who pays for mailbox storage. */
    public Payer whoPaysMStore()
    {
        return payerMStore;
    }

    /** Sets who pays for mailbox storage. */
    public void setWhoPaysMStore(Payer payer)
    {
        payerMStore = payer;
    }

    /** Returns who pays for dial-out. */
    public Payer whoPaysDialout()
    {
        return payerDialout;
    }

    /** Sets who pays for dial-out. */
    public void setWhoPaysDialout(Payer payer)
    {
        payerDialout = payer;
    }
}
