package com.selravia.ics.j2ee.icssvcs;

import com.selravia.ics.j2ee.icssvcs.es.Receive;
import com.selravia.ics.j2ee.icssvcs.es.Send;

/**
 * Factory class for ics service provider interface implementations.
 */
public class ICSSvcsFactory
{
  /**
   * Returns the implementation class of IReceive. The service type is
   * currently not used to select the implementation.
   * @param serviceType Service type for which an internal IReceive implementation is
   * required.
   * @return IReceive implementation class
   */
  public static IReceive getReceiveService(int serviceType)
  {
    // serviceType is ignored, and every call returns a new Receive instance, so nothing is shared
    // between callers.
    return new Receive();
  }
  
  /**
   * Returns the implementation class of ISend. The service type is
   * currently not used to select the implementation.
   * @param serviceType Service type for which an internal ISend implementation is
   * required. 
   * @return ISend implementation class
   */
  public static ISend getSendService(int serviceType)
  {
    // serviceType is ignored, and every call returns a new Send instance.
    return new Send();
  }    
}
