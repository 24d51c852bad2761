/*
 * Remote EJB contract that passes one serializable event to a consumer, which returns a boolean
 * result.
 */
package com.selravia.ics.j2ee.ejb.jmsqevtcnsmr;

import java.io.Serializable;

import javax.ejb.Remote;

@Remote
public interface IJMSQueueEventConsumer
{
  public boolean process(Serializable inObjcevent);
}
