package com.selravia.ics.j2ee.jms.dcts;

/**
 * Acceptance event. It adds only the sender mailbox file key to the base fields.
 */
public class AcceptanceEventValueObject extends BasicEventValueObject {
    static final long serialVersionUID = 2005080500000000000L;

  // key used to retrieve transaction received from senders mailbox
    public String sSendFileKey;

} // AcceptanceEventValueObject
