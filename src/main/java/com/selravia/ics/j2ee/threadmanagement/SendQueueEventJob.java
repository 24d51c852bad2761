package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.ejb.icssvcs.SendQueue;
import com.selravia.ics.j2ee.ejb.icssvcs.SendQueueHome;
import com.selravia.ics.j2ee.jms.BaseQueueEvent;
import com.selravia.ics.j2ee.jms.QueueEventJob;
import com.selravia.ics.j2ee.util.ICSLogger;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * SendQueueEventJob implements the abstract base class QueueEventJob to provide
 * the SendQueue specific processing.  Most notably is the standard exception handling,
 * home lookup and bean invocation and creation.
 */
public class SendQueueEventJob extends QueueEventJob
{

	/**  JNDI lookup to the home interface, narrow the interface and use it to create the
	  * a session of the bean.  Invoke the bean, passing it the event to process and return the
	  * results.
	  *
	  * @param queueEvent the event to process
	  *
	  * @return boolean Success of the event processing.
	  */
	@Override
	public boolean process(BaseQueueEvent queueEvent)
	{
		// The payload must be a SendSession. Any Throwable from the cast, the lookup or the bean
		// is logged and returns false, and the context is always closed.
		boolean bSuccessful = false;

		InitialContext ctx = null;

		try
		{
			SendSession sendSession = (SendSession) queueEvent.getSerializableObject();

			ctx = new InitialContext();

			Object obj = ctx.lookup("com.selravia.ics.j2ee.ejb.icssvcs.SendQueue");
			SendQueueHome senderQueueHome = (SendQueueHome)PortableRemoteObject.narrow(obj, SendQueueHome.class);

			SendQueue senderQueueEJB = senderQueueHome.create();
			bSuccessful = senderQueueEJB.process(sendSession);
			senderQueueEJB.remove();
		}
		catch (Throwable t)
		{
			ICSLogger.error(0, "SYSTEM", "Error occurred during the run method of the EEEThread.", t);

			return false;
		}
		finally
		{
			closeContext(ctx);
		}

		return bSuccessful;
	}
}
