package com.selravia.ics.ejb3;

import com.selravia.ics.j2ee.jms.CrossNodeMetaData;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Stateless EJB that handles cross-node messages. Processing is not
 * implemented; every request is reported as not processed.
 */
@Stateless(name="CrossNodeHandler", mappedName="ejb/CrossNodeHandler")
@TransactionAttribute(value=TransactionAttributeType.NEVER)
public class CrossNodeHandler implements CrossNodeHandlerRemote {
    /**
     * Returns false for every input, null included. Under NEVER, the container rejects a call made
     * inside an active transaction.
     */
    public boolean process(CrossNodeMetaData metaData) {
        return false;
    }
}
