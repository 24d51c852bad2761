package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.db.ImageBroadcastHistoryTable;
import com.selravia.ics.j2ee.jms.QueueEventDispatcher;
import com.selravia.ics.j2ee.jms.QueueProperties;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * This class is responsible for storing all locally active queues in the
 * EEE-server.
 * 
 */
public class EEEQueueManager extends QueueManager {
	
        /**
         * The name strings are fixed literals. The matching ...Properties getters read static
         * fields that start null, so they throw NullPointerException until those fields are
         * assigned.
         */
        public static String getDefaultSendQueue() {
	         return "com.selravia.ics.j2ee.queues.SendQueue";
         }
        
        public static QueueProperties getDefaultSendQueueProperties() {
                return mailboxerQueue.getQueueProperties();
        }
        
        public static String getDefaultDCTSQueue() {
                 return "com.selravia.ics.j2ee.queues.DCTSQueue";
         }
        
        public static QueueProperties getDefaultDCTSQueueProperties() {
                return dctsQueue.getQueueProperties();
        }
        
        public static String getDefaultReportingQueue() {
                return "com.selravia.ics.j2ee.queues.ReportingQueue";
        }

       public static QueueProperties getDefaultReportingQueueProperties() {
               return reportingQueue.getQueueProperties();
       }

        public static String getDefaultTransactionQueue() {
                 return "com.selravia.ics.j2ee.queues.TransactionQueue";
         }
        
        public static QueueProperties getDefaultTransactionQueueProperties() {
                return transactionQueue.getQueueProperties();
        }

        public static String getDefaultCopyPBQueue() {
        	return "com.selravia.ics.j2ee.queues.CopyPBQueue";
        }

        public static QueueProperties getDefaultCopyPBQueueProperties() {
        	return copyPBQueue.getQueueProperties();
        }

        public static String getDefaultBatchAdminQueue() {
        	return "com.selravia.ics.j2ee.queues.BatchAdminQueue";
        }

        public static QueueProperties getDefaultBatchAdminQueueProperties() {
        	return batchAdminQueue.getQueueProperties();
        }
        
        public static String getDefaultBillingQueue() {
                 return "com.selravia.ics.j2ee.queues.BillingQueue";
         }
        
        public static QueueProperties getDefaultBillingQueueProperties() {
                return billingQueue.getQueueProperties();
        }

        
        /**
         * Reads the custom queue list and adds a dispatcher for each name not yet in
         * hashMapQueues. Entries are only ever added here, never removed. Any failure is logged as
         * fatal and swallowed, so callers cannot tell whether loading worked.
         */
        public static void loadAllQueues() {
		try {
			// Load the names of the custom queues from the custom queue properties file.
			Properties propsQueueList = new Properties();
			// loadCustomQueueList rethrows when the list file is missing or unreadable, so in that
			// case no custom queue is added.
			loadCustomQueueList(propsQueueList);

            	// Only the property keys are used as queue names; the values are ignored.
            	Enumeration enumProps = propsQueueList.propertyNames();
            	while (enumProps.hasMoreElements()) {
            		String sQueueName = (String)enumProps.nextElement();

            		// Only create queues that are not initialized yet.
            		if (!hashMapQueues.containsKey(sQueueName)) {
            			// Existing dispatchers are kept, not replaced, so queues already running
            			// keep their in-memory state across reloads.
            			hashMapQueues.put(sQueueName, new QueueEventDispatcher(sQueueName));
            		} // if
			} // while
		} // try
		catch (Exception e) {
  			ICSLogger.fatal(0L, "SYSTEM", "Failed to load queues.", e);
		} // catch
        } // loadAllQueues

        
        /**
         * Writes <name>.properties into the same directory as the ICSServiceConfig file, then
         * lists the name, then registers the dispatcher. For example, conf/ics.properties and
         * queue Foo give conf/Foo.properties. If writing the file fails, the list and the map are
         * left unchanged. Unlike loadAllQueues, put replaces any dispatcher already held under
         * this name.
         */
        public static void createCustomQueue(String sQueueName, Properties queueProperties) throws Exception {
        	try {
       			// Save the properties.
        		String sSystemPropFileName = System.getProperty("ICSServiceConfig");
	        	File systemPropFile = new File(sSystemPropFileName);
	        	String sSystemPropFileParent = systemPropFile.getParent();
        		File queuePropsFile = new File(sSystemPropFileParent, sQueueName + ".properties");
			FileOutputStream fos = new FileOutputStream(queuePropsFile);
			queueProperties.store(fos, sQueueName + " Configuration Properties");
			fos.close();

			// Update the list of custom queues.
			Properties customQueueProps = new Properties();
			loadCustomQueueList(customQueueProps);
			// Only the key matters; the empty value is never read.
			customQueueProps.setProperty(sQueueName, "");
			saveCustomQueueList(customQueueProps);
			
			// Load the new queue.
			hashMapQueues.put(sQueueName, new QueueEventDispatcher(sQueueName));
			
        	} // try
        	catch (Exception e) {
        		throw e;
        	} // catch        
        } // createCustomQueue

        
        /**
         * Removes the name from the list file, then shuts its dispatcher down and drops it from
         * hashMapQueues. The queue's own properties file stays on disk.
         */
        public static void deleteCustomQueue(String sQueueName) throws Exception {
        	try {
			// Update the list of custom queues.
			Properties customQueueProps = new Properties();
			loadCustomQueueList(customQueueProps);
			customQueueProps.remove(sQueueName);
			saveCustomQueueList(customQueueProps);
			terminateQueue(sQueueName);
			
			// Reload the all queues.
			loadAllQueues();
			
        	} // try
        	catch (Exception e) {
        		throw e;
        	} // catch        
        } // deleteCustomQueue
        
        
        /**
         * Sets the updated status for a specified event.  The event
         * will be removed, suspended, delayed, or resumed in the
         * appropriate queue.
         *
         * @param                   sEventUID unique 
         *                          identifier for event.
         * @param                   nStatus the new
         *                          status for the event.
         * @param                   sAdditionalInformation any additional
         *                          information to store in the queue.
         * @param                   lDelay length of time to delay
         *                          event (in milliseconds).
         * @param                   bDelayBasedOnSender time delay is
         *                          based on sender.
         * @return                  true if the event was updated.
         * @exception               Exception exception will be thrown in
         *                          the case that the lookup or the
         *                          update fails.
         */
        public static boolean updateEvent( String sEventUID, int nStatus, String sAdditionalInformation, long lDelay, boolean bDelayBasedOnSender ) throws Exception {
        	// Tries a direct match first: the event's queue name from the database against each
        	// queue's EventName property, trimmed and case-insensitive. If that finds nothing, or
        	// the database row is missing, every queue is searched with findEvent.
        	boolean bLocatedQueue = false;

                // Perform a DB lookup for the event.
                ImageBroadcastHistoryTable ibHistTbl = new ImageBroadcastHistoryTable();
                if( ibHistTbl.selectByEventUID( sEventUID ) ) {
                	// Attempt to locate the queue based on the MBX EventQueue.
                	String queueEventName = ibHistTbl.sMbxEventQueue;
                	Collection collection = hashMapQueues.values();
                	Iterator iter = collection.iterator();
                	while( iter.hasNext() ) {
				// Obtain the event dispatcher for this queue.
	 			QueueEventDispatcher queueEventDispatcher = (QueueEventDispatcher)iter.next();

				// Obtain the queue properties for this queue.
				QueueProperties queueProps = queueEventDispatcher.getQueueProperties();

				if( queueProps != null ) {
					try {
						String sPropEventName = queueProps.getProperty( "EventName" );
						// An empty EventName is skipped. Length is checked before trimming, so a
						// name of only spaces becomes "" and matches only an empty sMbxEventQueue.
						if( null != sPropEventName && sPropEventName.length() > 0 ) {
							sPropEventName = sPropEventName.trim();
							if( queueEventName != null && queueEventName.equalsIgnoreCase( sPropEventName ) ) {
				        			queueEventDispatcher.updateEvent( sEventUID, nStatus, sAdditionalInformation, lDelay, bDelayBasedOnSender );
								ICSLogger.debug( "Updated event " + sEventUID + " based on direct lookup." );

								bLocatedQueue = true;				

								// Only the first matching queue in map iteration order is updated.
								break;
							}
						}
					} catch( Exception e ) {
						// An error on one queue is logged and the search moves on to the next
						// queue. Errors in the brute force pass below propagate to the caller.
						ICSLogger.error( "Encountered error in updateEvent", e );
					}
				}
			}
                }

		// If the event update was not successful, perform a brute force search for the event.
		if( !bLocatedQueue ) {
	                ICSLogger.debug( "Performing brute force lookup for event " + sEventUID );

			Collection col = hashMapQueues.values();
			Iterator iter = col.iterator();
			while( iter.hasNext() ) {
				QueueEventDispatcher queueEventDispatcher = (QueueEventDispatcher)iter.next();
				// Updates the first queue that holds the event and returns true; returns false
				// when no queue holds it.
				if( queueEventDispatcher.findEvent( sEventUID ) != null ) {
					queueEventDispatcher.updateEvent( sEventUID, nStatus, sAdditionalInformation, lDelay, bDelayBasedOnSender );
					return true;
				}
			}
		}

		return bLocatedQueue;
	} // updateEvent

	
	/**
	 * Case-insensitive linear search by queue name; returns 0 when no queue matches.
	 */
	public static long getQueueTemporaryDelay(String sQueueName ) 
	{
		Collection col = hashMapQueues.values(); 
		Iterator iter = col.iterator(); 
		while( iter.hasNext() )	{
			QueueEventDispatcher queueEventDispatcher = (QueueEventDispatcher)iter.next(); 
			if ( queueEventDispatcher.getQueueName().equalsIgnoreCase(sQueueName) )
			{
				return queueEventDispatcher.getQueueTemporaryDelay(); 
			}
		}
		return 0L; 
	} // getQueueTemporaryDelay
	
	/**
	 * Returns null when no queue matches, so callers must check for null.
	 */
	public static HashMap getUserTemporaryDelay(String sQueueName) 
	{
		Collection col = hashMapQueues.values(); 
		Iterator iter = col.iterator(); 
		while( iter.hasNext() )	{
			QueueEventDispatcher queueEventDispatcher = (QueueEventDispatcher)iter.next(); 
			if ( queueEventDispatcher.getQueueName().equalsIgnoreCase(sQueueName) )
			{
				return queueEventDispatcher.getUserTemporaryDelay();
			}
		}
		return null; 
	} // getUserTemporaryDelay
	
	
        /**
         * This method loads a list of the existing custom queues.
         */
        protected static void loadCustomQueueList(Properties customQueueProps) throws Exception {
        	// Locate the directory of the ICS system properties file.
        	String sSystemPropFileName = System.getProperty("ICSServiceConfig");
        	File systemPropFile = new File(sSystemPropFileName);
        	String sSystemPropFileParent = systemPropFile.getParent();

        	// Load the custom queue property.
		try {
			// The list file is EEE-CUSTOM-QUEUES.properties, next to the ICSServiceConfig file. A
			// config path with no parent gives a null parent, and the file then resolves against
			// the working directory. Loaded entries are merged into the Properties passed in.
			File queuePropsFile = new File(sSystemPropFileParent, sCustomQueuePropertiesFile + ".properties");
			FileInputStream fis = new FileInputStream(queuePropsFile);
			customQueueProps.load(fis);
			fis.close();
		} catch (Exception e) {
			ICSLogger.fatal(0L, "SYSTEM", "Failed to load custom queue properties.", e);
			throw e;
		} // catch
	
        } // loadCustomQueueList


        /**
         * This method saves a list of the custom queues.
         */
        protected static void saveCustomQueueList(Properties customQueueProps) throws Exception {
        	// Locate the directory of the ICS system properties file.
        	String sSystemPropFileName = System.getProperty("ICSServiceConfig");
        	File systemPropFile = new File(sSystemPropFileName);
        	String sSystemPropFileParent = systemPropFile.getParent();

        	// Save the custom queue properties.
		try {
			// Overwrites the whole list file. Create and delete each load, modify and save it, so
			// two updates running at once keep only the later one.
			File queuePropsFile = new File(sSystemPropFileParent, sCustomQueuePropertiesFile + ".properties");
			FileOutputStream fos = new FileOutputStream(queuePropsFile);
			customQueueProps.store(fos, "EEE-CUSTOM-QUEUE List");
			fos.close();
		} catch (Exception e) {
			ICSLogger.fatal(0L, "SYSTEM", "Failed to save custom queue properties.", e);
			throw e;
		} // catch
	
        } // saveCustomQueueList        

        
        /**
         * Gets the internal queue names as a HashMap.
         *
         * @return                  HashMap that contains the
         *                          list of Mailboxer and EEE
         *                          queues.
         */
        protected static HashMap getInternalQueueNameHashMap() {
                // Every value is null, so test membership with containsKey; get returns null
                // either way.
                HashMap hashMap = new HashMap();
                hashMap.put( "EEE-SEND-QUEUE", null );
                hashMap.put( "EEE-DCTS-QUEUE", null );
                hashMap.put( "EEE-REPORTING-QUEUE", null );
                hashMap.put( "EEE-TRANS-QUEUE", null );
                hashMap.put("EEE-COPYPB-QUEUE", null);
                hashMap.put("EEE-BATCH-ADMIN-QUEUE", null);
        	hashMap.put("EEE-BILLING-QUEUE", null);
        	return hashMap;
        } // getInternalQueueNameHashMap


	protected static EEEQueue mailboxerQueue = null;
	protected static EEEQueue dctsQueue = null;
	protected static EEEQueue reportingQueue = null;
	protected static EEEQueue transactionQueue = null;
	protected static EEEQueue copyPBQueue = null;
	protected static EEEQueue batchAdminQueue = null;
	protected static EEEQueue billingQueue = null;
	
	/**
	 * This is a base name; ".properties" is appended wherever it is used.
	 */
	protected static String sCustomQueuePropertiesFile = "EEE-CUSTOM-QUEUES";

} // EEEQueueManager
