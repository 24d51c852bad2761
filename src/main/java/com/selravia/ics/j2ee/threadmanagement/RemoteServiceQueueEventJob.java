package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSEventStatusUpdate;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSEventStatusUpdateHome;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.ejb.icssvcs.ImageForward;
import com.selravia.ics.j2ee.ejb.icssvcs.ImageForwardHome;
import com.selravia.ics.j2ee.jms.BaseQueueEvent;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.valueobjects.IBResponse;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * RemoteServiceQueueEventJob<br>
 *
 * Queue event job for remote service calls.  It forwards the event to the
 * ImageForward EJB and applies the returned status, including user and queue
 * level delays, which are also broadcast to the cluster.
 *
 */
public class RemoteServiceQueueEventJob extends IBQueueEventJob
{
	/** Performs the image forward from within an EJB and applies the response status.
	 *
	 * @param queueEvent the event to process
	 * @return true if the event has been completed, false otherwise.
	 */
	@Override
	public boolean process(BaseQueueEvent queueEvent)
	{
		// The status EJB and server ID are obtained first. Any failure here returns false before
		// the remote call is made, so the event stays incomplete.
		boolean bRetVal = true;
		ICSEventStatusUpdate eventStatusUpdateEJB = null;
		int nManagedServerID = 0;

		InitialContext ctx = null;

		try
		{
			ctx = new InitialContext();
			Object h = ctx.lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSEventStatusUpdate");

			ICSEventStatusUpdateHome home = (ICSEventStatusUpdateHome) PortableRemoteObject.narrow(h, ICSEventStatusUpdateHome.class);
			eventStatusUpdateEJB = home.create();

			// The managed server ID comes from a system property and is sent with every broadcast.
			// A missing or non-numeric value makes parseInt throw, which the catch handles.
			String sServerID = System.getProperty(C_MANAGEDSERVERID);
			if (sServerID == null || sServerID.length() == 0)
			{
				ICSLogger.fatal(0, "SYSTEM", "ICSManagedServerID was not configured for this managed server. QUEUES WILL NOT WORK!");
				bRetVal = false;
			}

			nManagedServerID = Integer.parseInt(sServerID);
		}
		catch (Exception e)
		{
			ICSLogger.fatal(0, "SYSTEM", "ICSManagedServerID was not configured for this managed server. QUEUES WILL NOT WORK!");
			bRetVal = false;
		}
		finally
		{
			closeContext(ctx);
		}

		if (!bRetVal)
			return bRetVal;

		// The response is kept in a field so getIBResponse returns it. Each call to process
		// overwrites it.
		response = processImageBroadcast(queueEvent);

		if (response != null)
		{
			setReturnState(response.getResponse());

			try
			{
				IBResponse response = getIBResponse();

				// Codes 0 and 99 complete the event, and 1 and 100 leave it for retry. Codes 101
				// to 103 hold the event locally, broadcast the hold and leave the event queued.
				// Unlisted codes return false.
				switch (response.getResponse())
				{
					case 0:
					case 99:
						return true;

					case 1:
					case 100:
						return false;

					case 16:
						// Started is reported to the queue manager, and this job counts the event
						// as done.
						EEEQueueManager.startEvent(queueProperties.getProperty("JNDIPath"), queueEvent, (byte) 16);
						return true;

					case 101:
						// The local hold is applied before the broadcast, so this server holds
						// even if the broadcast throws.
						EEEQueueManager.updateEvent(queueEvent.getEventUID(), response.getResponse(), response.getMessage(), response.getDelay(), true);
						ICSLogger.debug("Broadcasting send user level hold to cluster...");
						eventStatusUpdateEJB.updateEvent(queueEvent.getEventUID(), response.getResponse(),
							response.getMessage(), response.getDelay(), true, nManagedServerID);
						ICSLogger.debug("Broadcast of send user level hold to cluster has completed.");
						return false;

					case 102:
						EEEQueueManager.updateEvent(queueEvent.getEventUID(), response.getResponse(), response.getMessage(), response.getDelay(), false);
						ICSLogger.debug("Broadcasting receive user level hold to cluster...");
						eventStatusUpdateEJB.updateEvent(queueEvent.getEventUID(), response.getResponse(),
							response.getMessage(), response.getDelay(), false, nManagedServerID);
						ICSLogger.debug("Broadcast of receive user level hold to cluster has completed.");
						return false;

					case 103:
						EEEQueueManager.updateEvent(queueEvent.getEventUID(), response.getResponse(), response.getMessage(), response.getDelay(), false);
						ICSLogger.debug("Broadcasting queue level hold to cluster...");
						eventStatusUpdateEJB.updateEvent(queueEvent.getEventUID(), response.getResponse(),
							response.getMessage(), response.getDelay(), true, nManagedServerID);
						ICSLogger.debug("Broadcast of queue level hold to cluster has completed.");
						return false;

					default:
						break;
				}
			}
			catch (Exception e)
			{
				// Any exception, including a failed broadcast, leaves the event incomplete.
				return false;
			}
			finally
			{
				try
				{
					// Errors from removing the status EJB are ignored so they cannot change the
					// result.
					if (eventStatusUpdateEJB != null)
						eventStatusUpdateEJB.remove();
				}
				catch (Exception e) { }
			}
		}
		else // no response: the event has not been processed
		{
			return false;
		}

		return false;
	}

	/** Forwards the user session data of the event to the ImageForward EJB
	  * for processing.
	  *
	  * @param queueEvent the event to process
	  * @return Response of the ImageForward EJB, or null if an error occurred.
	  */
	@Override
	public IBResponse processImageBroadcast(BaseQueueEvent queueEvent)
	{
		// Each call creates and removes its own ImageForward bean. Any Throwable, including a
		// payload of the wrong type, yields null, which process treats as not processed.
		try
		{
			String sEventUID = queueEvent.getEventUID();
			ICSUserSessionData userSessionData = (ICSUserSessionData) queueEvent.getSerializableObject();

			InitialContext ctx = new InitialContext();
			Object h = ctx.lookup("com.selravia.ics.j2ee.ejb.icssvcs.ImageForward");

			ImageForwardHome home = (ImageForwardHome) PortableRemoteObject.narrow(h, ImageForwardHome.class);
			ImageForward imageForwardEJB = home.create();

			IBResponse resp = imageForwardEJB.process(userSessionData, queueProperties, sEventUID);

			imageForwardEJB.remove();

			return resp;
		}
		catch (Throwable t)
		{
			ICSLogger.error("Error occurred during the process method of the ImageForwardQueueEventJob.", t);
			return null;
		}
	}

	@Override
	public IBResponse getIBResponse()
	{
		return response;
	}

	protected static final String C_MANAGEDSERVERID = "ICSManagedServerID";
	protected IBResponse response = null;
}
