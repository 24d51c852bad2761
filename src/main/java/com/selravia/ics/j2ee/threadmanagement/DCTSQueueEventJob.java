package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.ejb.icssvcs.DCTSQueue;
import com.selravia.ics.j2ee.ejb.icssvcs.DCTSQueueHome;
import com.selravia.ics.j2ee.jms.BaseQueueEvent;
import com.selravia.ics.j2ee.jms.QueueEventJob;
import com.selravia.ics.j2ee.util.ICSLogger;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * The DCTSQueueEventJob is the service class for processing the 
 * DCTS/P queue events.
 * 
 */
public class DCTSQueueEventJob extends QueueEventJob
{

	/**
	 * Constructor
	 */
	public DCTSQueueEventJob()
	{
		super();
	}

	/**
	 * 
	 * @param event BaseQueueEvent
	 * @return boolean
	 */
	public boolean process(BaseQueueEvent event)
	{

		// Stays false if anything before or during the bean call throws.
		boolean bSuccessful = false;
		InitialContext ctx = null;
		try
		{
			DCTSSession dctsSession = (DCTSSession) event.getSerializableObject();

            /* Lookup the service queue (DCTSQueue) */
	    	ctx = new InitialContext();
	        Object h = ctx.lookup("com.selravia.ics.j2ee.ejb.icssvcs.DCTSQueue");
		    DCTSQueueHome home = 
				(DCTSQueueHome)PortableRemoteObject.narrow(h, DCTSQueueHome.class);
			DCTSQueue dctsQueueEJB = home.create();
		        
			/* 
			 * Call the stateless session bean here. If the event fails, it is 
			 * considered a failure. This means the bean should catch any errors 
			 * and return false if we encounter any errors processing the 
			 * function. Otherwise we are considered successful.
			 */
			bSuccessful = dctsQueueEJB.process(dctsSession);
			
			// If process throws, remove is skipped. If remove throws after process returned true,
			// the catch only logs it and true is still returned.
			dctsQueueEJB.remove();
		}
		catch (Throwable t)
		{
			ICSLogger.error(0l, "SYSTEM",
				"Error occurred during the process method of the " +
				"DCTSQueueEventJob.", t);
		}
		finally
		{
			// ctx is still null here if constructing the InitialContext failed.
			closeContext(ctx);
		}
		
		return bSuccessful;
	}

}
