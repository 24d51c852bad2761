/*
 * Remote EJB view that adds nothing to the methods inherited from CrossNodeConsumer.
 */
package com.selravia.ics.ejb3;

import com.selravia.ics.j2ee.jms.CrossNodeConsumer;

import javax.ejb.Remote;

@Remote
public interface CrossNodeHandlerRemote extends CrossNodeConsumer {
}
