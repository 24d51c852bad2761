package com.selravia.ics.j2ee.ejb.icssvcs;

import javax.ejb.EJBObject;

/**
 * Remote interface for the trusted node streaming bean.
 */

public interface ICSTrustedNode extends EJBObject, ICSTrustedNodeOutputStream {
}
