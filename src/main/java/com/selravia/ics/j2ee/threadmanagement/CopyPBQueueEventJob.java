package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.jms.BaseQueueEvent;
import com.selravia.ics.j2ee.jms.QueueEventJob;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.otx.OTXDataSource;
import com.selravia.ics.sessioncontext.SessionContextFactory;

/**
 * The CopyPBQueueEventJob is the service class for processing the CopyPB queue
 * events.
 * 
 */
public class CopyPBQueueEventJob extends QueueEventJob
{

	/**
	 * Constructor
	 */
	public CopyPBQueueEventJob()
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
		// Stays false when the OTX work fails or when something outside the inner OTX block throws,
		// such as the cast, the sleep being interrupted or the session binding.
		boolean bSuccessful = false;
		try
		{
			ICSLogger.debug("COPYPB queue event received...");
			ICSServiceProperties serviceProps = new ICSServiceProperties();
			ICSUserSessionData userSessionData = 
				(ICSUserSessionData) event.getSerializableObject();
			
			int nCopyPBDelay = serviceProps.getIntegerProperty("COPYPBDelay");
			// Only 0 falls back to the default of 60000 ms (one minute); any other configured
			// value is passed to the sleep as it stands.
			if (nCopyPBDelay == 0) nCopyPBDelay = 60000;	
			Thread.sleep(nCopyPBDelay);

			SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();	
			// The user session and its data are bound before the OTX connection is opened, so the
			// context is in place for that work.
			sessionCtxFact.bindUserSession(userSessionData.getUserSession());
			sessionCtxFact.bindUserSessionData(
				userSessionData.getUserSession(), userSessionData);
			
			OTXDataSource otxDS = new OTXDataSource();
			try
			{
				otxDS.connect();
				otxDS.sendCopyPB();
				otxDS.close();
			}
			catch (Exception e)
			{
				// A failure in connect or sendCopyPB is logged here and not rethrown; the
				// method then returns false.
				ICSLogger.error(
					"COPYPB queue event was NOT successfully processed. " +
					"Will now attempt to free the OTX connection.", e);
				
				try
				{ 
					otxDS.close(); 
				}
				catch (Throwable t)
				{
					ICSLogger.fatal(
						"Could not free OTX connection due to COPYPB failure.", e);						
				}
				return false;
			}

			ICSLogger.debug("COPYPB queue event successfully processed.");
			bSuccessful = true;
		}
		catch (Throwable t)
		{
			ICSLogger.error(
				"COPYPB queue event failed during processing. " +
				"Error occurred during the process method of the " +
				"CopyPBQueueEventJob.", t);
		}
		return bSuccessful;
	}

}
