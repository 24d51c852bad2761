package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.db.CSRBillingHistHelper;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.jaas.auth.ICSAuthenticationCallbackHandler;
import com.selravia.ics.j2ee.jms.BaseQueueEvent;
import com.selravia.ics.j2ee.jms.QueueEventJob;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;

import edi2k.bill.ICSBillClient;

import java.security.PrivilegedAction;
import java.sql.SQLException;
import java.util.Properties;

import javax.security.auth.login.LoginContext;

import weblogic.security.Security;

/** 
 * Class that processes billing event objects.  Retrieves the <code>BillingQueueEventData</code>
 * object from the <code>BillingQueueEvent</code> object and calls the appropriate method
 * to send the event data to the billing server.
 * 
 */
public class BillingQueueEventJob extends QueueEventJob
{

	/** ICSServiceProperties object that holds the service properties.
	 * 
	 */
	private ICSServiceProperties serviceProps;

	/** ICSBillClient object used to send billing events.
	 * 
	 */
	private ICSBillClient billingClient;

	/** Status value returned by the billing server.
	 * 
	 */
	private int status = 0;

	/** Last exception caught.
	 * 
	 */
	private Exception lastException = null;


	/** Processes a <code>BillingQueueEvent</code> and initiates the submission of
	 * bill events to the billing system for a biller or receiver and returns an 
	 * indicator as to success or failure.
	 * 
	 * A login context named BillServerLogin will be created using the user name/password
	 * from the service properties. The fields from the callback handler will be
	 * used in the callback to give the server the credentials to login with.
	 * If the login fails the event is sent without it.
	 * 
	 * @param event The user's billing event that needs to be processed
	 * @return boolean that indicates if the user event was processed
	 *         successfully
	 */
	public boolean process(BaseQueueEvent event)
	{

		/** Cast object to BillingQueueEvent type and return the serializable object.
		 * 
		 */
		final BillingQueueEvent billingQueueEvent = (BillingQueueEvent) event;
		// The casts assume a BillingQueueEvent wrapping BillingQueueEventData. Any other event
		// throws ClassCastException out of process.
		final BillingQueueEventData eventData = (BillingQueueEventData) event.getSerializableObject();
		// Every log call below reads the session ID and user number from this object, so each
		// event must carry a non-null session.
		ICSUserSession userSession = eventData.getUserSession();
		
		// Create the billing client on first use.
		if(billingClient == null) 
		{
			// Initialization is lazy. If it fails, billingClient stays null, so the next event
			// tries init again instead of the failure being remembered.
			try 
			{
				init();
			} 
			catch (Exception ex) 
			{
				ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), 
							"BillingQueueEventJob.process - Initialization Failed, can not process billing events at this time.", 
								ex);
				// Returning false here skips billing and writes no history record for this event.
				return false;
			}
		}
		
		// Attempt to build the billing history object
		CSRBillingHistHelper billHistHelper = null;
		try
		{
			// A helper that cannot be built only disables history, and billing still goes ahead.
			billHistHelper = new CSRBillingHistHelper();
		}
		catch (SQLException e)
		{
			// Keep going if we can't build the billing history helper,
			// will capture the current billing event details within the
			// application log instead
			billHistHelper = null;
			ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), 
								"BillingQueueEventJob.process - Error occurred creating billing history helper DAO, " + 
								"no billing history will be captured for billing event: " + event.getEventUID() +
								" with data of: " + eventData,
								e);
		}
		
		// If we have the billing history helper, try to enter a history record,
		// each time we try to bill though the same information will be used,
		// so only insert the original info (previous status may have indicated
		// that the record was already inserted)
		boolean billingHistFound = false;
		if (billHistHelper != null)
		{
			try
			{
				// History is keyed by event UID, so retries of the same event do not add rows. The
				// first attempt fills the fields for an insert, and later attempts only change the
				// RTBS status and update.
				if(!billHistHelper.selectByEventId(event.getEventUID()))
				{
					billHistHelper.eventId = event.getEventUID();
					billHistHelper.billingCode = eventData.getBillingCode();
					billHistHelper.billTo = eventData.getBillTo();
					billHistHelper.charCount = eventData.getCharCount();
					billHistHelper.numberOfEvents = eventData.getNumberOfEvents();
					billHistHelper.receiverAddress = eventData.getReceiverAddress();
					billHistHelper.receiverQualifier = eventData.getReceiverQualifier();
					billHistHelper.senderAddress = eventData.getSenderAddress();
					billHistHelper.senderQualifier = eventData.getSenderQualifier();
					billHistHelper.useKCRounding = eventData.useKCRounding();
					// -1 is a placeholder until the status from the billing call is copied in
					// below.
					billHistHelper.rtbsStatus = -1;
				}
				else
				{
					billingHistFound = true;
				}
			}
			catch (SQLException e)
			{
				// Keep going if error occurs, will capture the current billing 
				// event details within the application log instead
				billHistHelper = null;
				ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), 
									"BillingQueueEventJob.process - Error occurred selecting / inserting billing " + 
									"history record, no billing history will be captured for billing event: " + 
									event.getEventUID() +
									" with data of: " + eventData,
									e);
			}
		}
		// Copied into a final local so the anonymous PrivilegedAction can read it. status and
		// lastException are instance fields written during the send, so one job instance must not
		// run two events at once.
		final int billTo = eventData.getBillTo();

		// Reset status to 0.
		status = 0;

		// Get the users login context for the billing server.
		LoginContext loginContext = null;
		// A failed login is logged and leaves loginContext null. The event is then sent without a
		// subject rather than failed.
		try
		{
			// Acquire a LoginContext for the principal, using the BillServerLogin
			// entry within the JAAS configuration to authenticate the client.
			// The ICSAuthenticationCallbackHandler provides the user name, password and URL for the
			// principal.
			loginContext = 
				new LoginContext(	"BillServerLogin", 
									new ICSAuthenticationCallbackHandler(serviceProps.getProperty("BillServerUserName"),
										           	          serviceProps.getProperty("BillServerPassword"),
										           	          serviceProps.getProperty("BillServerProviderURL")));
			// Credentials reach the login module only through the callback handler.
			loginContext.login();
		}
		catch (Exception e)
		{
			ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(),
					"BillingQueueEventJob.process - Error caught trying create a login context to billing server. " +
					"Error: " + e,
					e);
			loginContext = null;
		}
		try
		{
			if (loginContext != null)
			{
				// Make sure we clear the last exception so we don't submit old exceptions to the caller.
				lastException = null;

				// Send the billing event as the logged in subject.
				Security.runAs(loginContext.getSubject(), new PrivilegedAction()
				{
					// run cannot throw checked exceptions, so a send failure is parked in
					// lastException and rethrown after runAs returns.
					public Object run()
					{
						try
						{
							sendBillingEvent(billTo, eventData);
						}
						catch(Exception e)
						{
							// Store this error back to the caller as a status.  The calling routine will
							// throw the exception.
							lastException = e;
						}
						return null;
					}
				});
				// If an exception was caught, throw it.
				if (lastException != null)
				{
					// Rethrown so the catch below sets status to -1, exactly as for a send made
					// without a subject.
					throw lastException;
				}
			}
			else
			{
				// Without a login subject the send runs under whatever identity the current thread
				// already has.
				sendBillingEvent(billTo, eventData);
			}
		}
		catch(Exception ex)
		{
			ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(),
					"BillingQueueEventJob.process - Error caught trying to submit a billing event.", ex);
			// -1 marks a local exception, while a non-zero code returned by the client is kept as
			// it is. Either one fails the event below.
			status = -1;
		}

		// Attempt to update the billing history object
		if (billHistHelper != null)
		{
			// Update the RTBS status
			billHistHelper.rtbsStatus = status;
			try
			{
				// Inserts on the first attempt and updates on retries. A false return is only
				// logged and never changes the billing result.
				if(!billingHistFound)
				{
					if(!billHistHelper.insert())
					{
						ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), 
								"BillingQueueEventJob.process - Error occurred inserting billing history " + 
								"record, no billing history will be captured for billing event: " + 
								event.getEventUID() +
								" with data of: " + billHistHelper.buildDumpString());
					}
				}
				else
				{
					if(!billHistHelper.update())
					{
						ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), 
								"BillingQueueEventJob.process - Error occurred updating billing history " + 
								"record, no billing history will be captured for billing event: " + 
								event.getEventUID() +
								" with data of: " + billHistHelper.buildDumpString());
					}
				}
			}
			catch (SQLException e)
			{
				// History failures never affect the outcome. Only status decides what process
				// returns.
				ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), 
						"BillingQueueEventJob.process - Error occurred updating / inserting billing " + 
						"history record, no billing history will be captured for billing event: " + 
						event.getEventUID() +
						" with data of: " + billHistHelper.buildDumpString(),
						e);
			}
		}

		// Check the status and if it's good, complete the process, else recycle the event.
		if (status != 0)
		{
			// The failing code is recorded for the RTBS Status column, and the event status is set
			// to 2 before reporting failure.
			billingQueueEvent.setRTBSStatus(status);
			billingQueueEvent.setStatus((byte) 2);
			return false;
		}
		else
		{
			ICSLogger.info(userSession.getSessionID(), userSession.getUserNumber(),
					"BillingQueueEventJob.process - Processed billing event [" + 
					eventData + "]");
			return true;		
		}			
	}

	/** Initializes internal variables such as connect data from the service
	 * properties and creates the ICSBillClient object.  This object will be used to
	 * send billing events to the billing server.
	 * 
	 */
	private void init() throws Exception {
		// Build the connect properties from the service properties.
		serviceProps = new ICSServiceProperties();
		// Rebuilt from the service properties each time init runs, including retries after an
		// earlier failure.
		Properties billProps = new Properties();
		billProps.put("javax.xml.rpc.security.auth.username", serviceProps.getProperty("BillServerUserName"));
		billProps.put("javax.xml.rpc.security.auth.password", serviceProps.getProperty("BillServerPassword"));
		billProps.put("connection.mode",serviceProps.getProperty("BillServerConnectionMode"));
		billProps.put("jndi.service.name",serviceProps.getProperty("BillServerJNDIName"));
		billProps.put("java.naming.provider.url",serviceProps.getProperty("BillServerProviderURL"));
		billProps.put("java.naming.factory.initial",serviceProps.getProperty("BillServerFactory"));
		billProps.put("java.naming.security.principal","");
		billProps.put("java.naming.security.credentials","");
		
		// Mask the password before logging the properties
		Properties logProps = (Properties) billProps.clone();
		logProps.put("javax.xml.rpc.security.auth.password", "****");
		ICSLogger.info(0L,"SYSTEM","BillingQueueEventJob.init - Initializing billing server client port. " +
				 		"Properties: " + logProps);
		// Create the client.
		try
		{
			billingClient = new ICSBillClient(billProps);
			ICSLogger.info(0L,"SYSTEM","BillingQueueEventJob.init - Successfully created billing client.");
		}
		catch (Exception ex)
		{
			ICSLogger.error(0L,"SYSTEM","BillingQueueEventJob.init - Error creating billing client. Error: " + ex, ex);
			// Rethrown so process logs the failure for the event and returns false.
			throw ex;
		}
	}

	/** Sends a billing event to the billing server.  This routine should only be called
	 * AFTER the client is properly initialized.
	 * @param billTo Constant value indicating who to bill
	 * @param eventData BillingQueueEventData data related to this event.
	 * 
	 */
	private void sendBillingEvent(int billTo, BillingQueueEventData eventData) throws Exception
	{
		// Only C_BILL_SENDER bills the sender, and every other value bills the receiver. Both
		// calls take the same arguments in the same order, and the returned code becomes status.
		if (billTo == BillingQueueEventData.C_BILL_SENDER)
		{
			// Bill the sender.
			status = billingClient.billSender(eventData.getBillingCode(),
									     eventData.getSenderAddress(),
									     eventData.getSenderQualifier(),
									     eventData.getReceiverAddress(),
									     eventData.getReceiverQualifier(),
									     eventData.getCharCount(),
									     eventData.useKCRounding(),
									     eventData.getMailboxed(),
									     eventData.getNumberOfEvents(),
									     eventData.getSnrf(),
									     eventData.getAprf(),
									     eventData.getIlog());
		}
		else
		{
			// Bill the receiver.
			status = billingClient.billReceiver(eventData.getBillingCode(),
									       eventData.getSenderAddress(),
									       eventData.getSenderQualifier(),
									       eventData.getReceiverAddress(),
									       eventData.getReceiverQualifier(),
									       eventData.getCharCount(),
									       eventData.useKCRounding(),
										   eventData.getMailboxed(),
									       eventData.getNumberOfEvents(),
									       eventData.getSnrf(),
									       eventData.getAprf(),
									       eventData.getIlog());
		}
	}
}
