package com.selravia.ics.tip;

import com.selravia.ics.exceptions.ServiceNotAvailableException;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;

import java.util.Vector;

public abstract class DataSource
{
	/**
	 * Created on the first addMessageListener call; null means no listener was ever added.
	 */
	Vector vecMsgListeners = null;
	
  /**
	 * Make a connection to the data source
	 * @param username
	 * @param password
	 * @param createCound
	 * @param createDelay
	 * @param createInterval
	 */
	public abstract void connect(
		String username, char[] password, long createCound, long createDelay, char createInterval
	) throws ConnectionException, ServiceNotAvailableException;
	
	
	public void addMessageListener(MessageListener l)
	{
		if (vecMsgListeners == null)
			vecMsgListeners = new Vector();
			
	  vecMsgListeners.add(l);
	}
	
	public void removeMessageListener(MessageListener l)
	{
		if (vecMsgListeners != null)
			vecMsgListeners.remove(l);
	}
	
	/**
	 * Listeners run in the order they were added. The first exception stops delivery to the rest
	 * and passes to the caller.
	 */
	public void notifyMessageListener(com.selravia.ics.tip.Message msg, int index) throws Exception
	{
		if (vecMsgListeners == null)
			return;
		for (int i = 0; i < vecMsgListeners.size(); i++)
		{
			MessageListener l = (MessageListener) vecMsgListeners.get(i);
			l.onMessage(msg, index);
		}
	}
	
	/**
	 * Only unchecked exceptions can leave a listener here, and one still stops delivery to the
	 * remaining listeners.
	 */
	public void notifyMessageListener(MessagingException msgException) 
	{
		if (vecMsgListeners == null)
			return;
		for (int i = 0; i < vecMsgListeners.size(); i++)
		{
			MessageListener l = (MessageListener) vecMsgListeners.get(i);
			l.onMessageException(msgException);
		}
	}

	/**
	 * Receive a message described by the given metadata.
	 * @param metaData
	 * @param sessCtx
	 * @throws MessagingException
	 */
	public abstract int receive(MetaData metaData, ICSUserSession sessCtx)
		throws MessagingException;
	
	
	/**
	 * Commit or unacknowledge the messages of a session.
	 * @param session
	 * @param isCommit
	 * @throws MessagingException
	 */
	public abstract void commit(String session, boolean isCommit)
		throws MessagingException;
  
  
	public abstract void close();
}
