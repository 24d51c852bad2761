/*
 * Stand-in for edi2k.admin.eTradingRel (outside edi2k admin jar, no registry): a trading
 * relationship from an address to a partner with who pays each charge, as com.selravia.ics.tp,
 * sendengine, mailboxrule and Receive use it. Payers are compared with ==.
 */
package edi2k.admin;

/**
 * Trading relationship: the owner's address, the partner's address, the owner's user number and
 * the payer of sending, receiving, mailbox storage and dial-out.
 */
public interface eTradingRel
{
    /**
     * Who pays a charge.
     */
    enum Payer
    {
        /** The sender pays. */
        SENDER,
        /** The receiver pays. */
        RECEIVER,
        /** No one: the charge does not apply. */
        NOTAPPLICABLE
    }

    /** The sender pays. */
    Payer SENDER = Payer.SENDER;

    /** The receiver pays. */
    Payer RECEIVER = Payer.RECEIVER;

    /** The charge does not apply. */
    Payer NOTAPPLICABLE = Payer.NOTAPPLICABLE;

    /** Returns the owner's (sender's) address. */
    eAddress getAddress();

    /** Sets the owner's (sender's) address. */
    void setAddress(eAddress address);

    /** Returns the partner's (receiver's) address. */
    eAddress getPartner();

    /** Sets the partner's (receiver's) address. */
    void setPartner(eAddress partner);

    /** Returns the owner's user number. */
    long getUserNo();

    /** Sets the owner's user number. */
    void setUserNo(long lUserNo);

    /** Returns who pays for sending. */
    Payer whoPaysSend();

    /** Sets who pays for sending. */
    void setWhoPaysSend(Payer payer);

    /** Returns who pays for receiving. */
    Payer whoPaysReceive();

    /** Sets who pays for receiving. */
    void setWhoPaysReceive(Payer payer);

    /** Returns who pays for mailbox storage. */
    Payer whoPaysMStore();

    /** Sets who pays for mailbox storage. */
    void setWhoPaysMStore(Payer payer);

    /** Returns who pays for dial-out. */
    Payer whoPaysDialout();

    /** Sets who pays for dial-out. */
    void setWhoPaysDialout(Payer payer);
}
