package com.selravia.ics.j2ee.jms.dcts;

/**
 * Delegate used to send incoming postboxes to the TGNetSrvcs application for
 * processing
 * 
 *
 */
public class TGEventFeedDelegate {
	/**
	 * From DCTS, the TG being notified of an incoming postbox message.
	 */
	public static final String C_ORIGINATOR_DCTS = "DCTS";
	/**
	 * Notification from a trading partner telling the TG of a message being
	 * picked up.
	 */
	public static final String C_ORIGINATOR_CSR = "CSR";	
	/**
	 * Notification being received from the trading partner of the TG successfully
	 * dropping a message on their site.
	 */
	public static final String C_ORIGINATOR_IBSRVR = "IB Server";	
	/**
	 * Notification being received from the trading partner of the TG unsuccessfully
	 * dropping a message on their site.
	 */	
	public static final String C_ORIGINATOR_WUT = "WUT";
	
	/**
	 *  Inform the TG about the incoming postbox message.
	 * @param originator
	 * @param bevo
	 * @throws Exception
	 */
	public static void  queueEvent(String originator, BasicEventValueObject bevo) throws Exception {
		try {
			TGEventFeedQueueServiceLocator serviceLocator = TGEventFeedQueueServiceLocator.getInstance();
			TGEventFeedDelegate.queueEvent(originator, bevo, serviceLocator);
		} catch (Exception e) {
			// On any failure, the cached locator is shut down (ignoring errors) and replaced, so
			// the next call starts with a fresh one. The original exception is then rethrown.
			try {
				TGEventFeedQueueServiceLocator serviceLocator = TGEventFeedQueueServiceLocator.getInstance();
				serviceLocator.shutdown();				
			} catch (Throwable t) {}
			TGEventFeedQueueServiceLocator.clearInstance();
			// get a new instance for later calls
			TGEventFeedQueueServiceLocator.getInstance();
			throw e;
		}		
	}
	
	/**
	 * Inform the TG about the incoming postbox message.
	 * @throws Exception
	 */
	public static void  queueEvent(String originator, BasicEventValueObject bevo, TGEventFeedQueueServiceLocator serviceLocator) throws Exception {
			// There is no recovery here; the caller owns the locator and its errors.
			serviceLocator.sendTGEQueueEvent(originator, bevo);	
	}
}
