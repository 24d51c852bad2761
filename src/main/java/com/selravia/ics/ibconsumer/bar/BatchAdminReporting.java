package com.selravia.ics.ibconsumer.bar;

import com.selravia.ics.ibconsumer.IIBConsumer;

import javax.ejb.EJBObject;

/**
 * Remote interface for the Batch Admin Reporting Session EJB component.
 * 
 */
public interface BatchAdminReporting extends EJBObject, IIBConsumer
{

}
