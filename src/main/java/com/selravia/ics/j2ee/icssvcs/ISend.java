package com.selravia.ics.j2ee.icssvcs;

import com.selravia.ics.exceptions.UserAuthenticationException;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.valueobjects.ICSUserSessionInterface;
import com.selravia.ics.valueobjects.SendOptionData;

import java.io.PipedOutputStream;
import java.rmi.RemoteException;

/**
 * IOService interface for ics send functionality.
 */
public interface ISend
{
  /**
   * Perform interchange data send operation.
   *
   * @throws UserAuthenticationException
   **/
  public void send(ICSUserSessionInterface ics_session, SendOptionData sod)
      throws UserAuthenticationException, RemoteException;

  /**
   * Perform interchange data send operation with delegation logic.
   * @throws UserAuthenticationException
   */
  public void delegatedSend(ICSUserSessionInterface ics_session,
                            SendOptionData sod,
                            ICSUserSessionData delegatedSessionData) throws
      UserAuthenticationException, RemoteException;

  /**
   * Sets a pipedOutputStream
   */
  public void setOutputStream(PipedOutputStream os);


    /**
   * Returns the send thread.
   */
  public Thread getSyncSendThread();
}
