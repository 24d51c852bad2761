/*
 * Periodically logs an error for each JMS durable subscriber whose current message count exceeds a
 * configured threshold. initialize reads the interval and schedules this task on its own Timer at
 * a fixed rate, with the first run one interval later, and uninitialize cancels that timer. Each
 * run rereads the threshold and browses the subscribers afresh, and exceptions are caught so the
 * timer thread keeps running.
 */
package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.jms.DurableSubscriberBrowser;
import com.selravia.ics.j2ee.jmx.DurableSubscriberDTO;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.service.IService;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * DurableSubscriberMonitoringService is a timer task that gets run at defined 
 * intervals to monitor the DurableSubscribers
 * 
 */
public class DurableSubscriberMonitoringService extends TimerTask implements IService
{

	public DurableSubscriberMonitoringService()
	{
		super();
	}
	
	/**
	 * 
	 * @return boolean true
	 */
	public boolean alive() 
		throws com.selravia.ics.exceptions.ServiceException
	{
		return true;
	}

	/**
	 * 
	 * @param args String[]
	 */
	public void initialize(String[] args) 
		throws com.selravia.ics.exceptions.ServiceException
	{
		try
		{
			ICSServiceProperties serviceProps = new ICSServiceProperties();
			nMonitoringInterval = serviceProps.getIntegerProperty("TGEDurableSubscribersMonitoringInterval");
			
	        refreshTimer = new Timer();
	        // A zero or negative interval makes the Timer throw IllegalArgumentException, which
	        // surfaces as a ServiceException; a second initialize on the same instance fails
	        // because a TimerTask can be scheduled only once.
	        refreshTimer.scheduleAtFixedRate(this, nMonitoringInterval, nMonitoringInterval);
		}
		catch (Exception e)
		{
			ICSLogger.error(0l, "DMONSRVC", 
				"Received error during initialization of DurableSubscriberMonitoringService.", e);
			throw new 
				com.selravia.ics.exceptions.ServiceException(e.getMessage());
		}
	}

	public void uninitialize() 
		throws com.selravia.ics.exceptions.ServiceException
	{
		try
		{
			// Cancelling stops later runs but lets a run already in progress finish.
			refreshTimer.cancel();
		}
		catch (Exception e)
		{
			ICSLogger.error(0l, "DMONSRVC", 
				"Received error during uninitialization of QueuingService.", e);
		}
	}

	public void run()
	{
		try
		{
			ICSServiceProperties serviceProps = new ICSServiceProperties();
			int nDurableSubscriberMessageLagAlertThreshold = serviceProps.getIntegerProperty("TGEDurableSubscribersMessageLagAlertThreshold");

			// Create the JMS DurableSubscriberBrowser
			DurableSubscriberBrowser browser = new DurableSubscriberBrowser();
			List durableSubscribers = browser.getDurableSubscribers();
			Iterator it = durableSubscribers.iterator();
			while (it.hasNext())
			{
				DurableSubscriberDTO dto = (DurableSubscriberDTO) it.next();
				// The comparison is strict: with a threshold of 100, a count of 100 is not logged
				// but 101 is.
				if (dto.getMessagesCurrentCount().intValue() > nDurableSubscriberMessageLagAlertThreshold)
				{
					ICSLogger.error(0l, "DMONSRVC", 
						"Found Durable Subscribers with more than acceptable backlog: " + dto);	
				}
			}
				
		}
		catch (Exception e)
		{
			ICSLogger.error(0l, "DMONSRVC", 
				"Received error during timer run task to monitor JMS Durable Subscribers.", e);
		}
	}

	private Timer refreshTimer = null;
	private int nMonitoringInterval;

}
