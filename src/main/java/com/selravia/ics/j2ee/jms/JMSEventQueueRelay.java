package com.selravia.ics.j2ee.jms;

import javax.ejb.EJBObject;

/**
 * Remote interface through which other servers can send events.
 */

public interface JMSEventQueueRelay extends EJBObject, IJMSEventQueueRelay {
	//NO CUSTOM METHODS, IJMSEventQueueRelay.java declares them
}
