/*
 * Remote contract for sending data to a service as a stream. The numbered steps in the interface
 * comment give the intended order of calls. open takes the session and send options and returns a
 * long. write passes byte ranges between open and close. Authentication yields a user session,
 * which send then uses to produce the service result.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.exceptions.ServiceNotAvailableException;
import com.selravia.ics.exceptions.UserAuthenticationException;
import com.selravia.ics.valueobjects.ICSServiceResult;
import com.selravia.ics.valueobjects.ICSUserSessionInterface;
import com.selravia.ics.valueobjects.SendOptionData;

import java.rmi.RemoteException;

/**
 * ICSSendOutputStream interface
 * 
 * This interface defines the remote methods for streaming data to be sent to a service.
 * 
 * <OL>
 * 		<LI>Open session with ICS</LI>
 * 		<LI>Write/send data to ICS Server</LI>
 * 		<LI>Close connection with ICS Server</LI>
 * 		<LI>Perform authentication of session</LI>
 * 		<LI>Send result to receiver/reactor service</LI>
 * </OL>
 * @see com.selravia.ics.valueobjects.SendOptionData
 */
public interface ICSSendOutputStream {   
    public long open(ICSUserSessionInterface session, SendOptionData soData) throws java.rmi.RemoteException;

    public void write(byte[] barrData, int offset, int length)  throws java.rmi.RemoteException;

    public void close() throws java.rmi.RemoteException;

    public ICSUserSessionInterface authenticateUser(java.lang.String ooperatingEmailAddress, java.lang.String oassociatedMailBox, char userType) throws UserAuthenticationException, ServiceNotAvailableException, java.rmi.RemoteException;

    public ICSServiceResult send(ICSUserSessionInterface session) throws UserAuthenticationException, java.rmi.RemoteException;
}
