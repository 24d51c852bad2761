package com.selravia.ics.j2ee.ejb.icssvcs;

import javax.ejb.EJBObject;

/**
 * ICSService interface provides remote call definitions to the ICSServiceEJB
 * @see com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceEJB
 */
public interface ICSService extends EJBObject, ICSServiceMethods {
   
}
