package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.ejb.icssvcs.ImageForward;
import com.selravia.ics.j2ee.ejb.icssvcs.ImageForwardHome;
import com.selravia.ics.j2ee.jms.BaseQueueEvent;
import com.selravia.ics.j2ee.jms.QueueEventJob;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.valueobjects.IBResponse;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/** 
 * Class that processes the actual batch administration event that the customer
 * has submitted. This encapsulates the job
 * that must be ran when an event is submitted to the batch admin queue.
 */
public class BatchAdminQueueEventJob extends QueueEventJob
{

	/**
	 * Processes a user event and returns an indicator as to success or failure
	 * 
	 * @param event
	 *            The user's event that needs to be processed
	 * @return boolean that indicates if the user event was processed
	 *         successfully
	 */
	public boolean process(BaseQueueEvent event)
	{
		InitialContext ctx = null;
		try
		// Put all in try block so finally can close any context if possible
		{
			String sEventUID = event.getEventUID();
			ICSLogger.info("Batch admin event received.");
			ICSUserSessionData userSessionData = (ICSUserSessionData) event.getSerializableObject();
			ctx = new InitialContext();
			Object h = ctx.lookup("com.selravia.ics.j2ee.ejb.icssvcs.ImageForward");
			// The home is narrowed rather than cast because the lookup can return a remote stub
			// that a plain cast would reject.
			ImageForwardHome home = (ImageForwardHome) PortableRemoteObject.narrow(h, ImageForwardHome.class);
			ImageForward imageForwardEJB = home.create();
			IBResponse response = imageForwardEJB.process(userSessionData, queueProperties, sEventUID);
			// Now remove the bean
			imageForwardEJB.remove();
			// Only response code 0 counts as success. Any other code reports failure.
			return response.getResponse() == 0 ? true : false;
		}
		catch (Throwable t)
		{
			// Any throwable, including a failed lookup, create or process call, is logged and
			// reported as failure, and the bean is not removed on that path.
			ICSLogger.error("Error occurred during the process method of the BatchAdminQueueEventJob.", t);
			return false;
		}
		finally
		{
			// Runs on both the success and the failure return, so the naming context is always
			// handed to closeContext.
			closeContext(ctx);
		}
	}
}
