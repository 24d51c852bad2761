package com.selravia.ics.ibconsumer;

import javax.ejb.EJBObject;

/**
 * Remote interface for the IBConsumer Session EJB component.
 */
public interface IBConsumer extends EJBObject, IIBConsumer
{
	
}
