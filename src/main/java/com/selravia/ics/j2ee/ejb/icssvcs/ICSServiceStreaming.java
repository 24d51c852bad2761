package com.selravia.ics.j2ee.ejb.icssvcs;

import javax.ejb.EJBObject;

/**
 * This service is similar to its counterpart
 * ICSService in that it provides most of the same functionality
 * in appearance. However, ICSServiceStreaming
 * differs in that ICS send requests must be built "on the fly" during 
 * streaming rather than supplying all the information prior to the streaming
 * session as is done at the API level. 
 */
public interface ICSServiceStreaming extends
    ICSSendOutputStream,
    EJBObject {
}
