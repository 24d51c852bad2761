/*
 * Pulls available interchanges from the ICS database and hands each one, with a stream of its
 * data, to the message listener through notifyMessageListener. connect must run first: it keeps
 * the session identity, loads service properties, opens icsdbConn and prepares JNDI settings for
 * the remote DSM service. receive picks one table query from the filter and passes it an
 * ICRowConsumer, whose onFetched finds each row's data in a file, the DSM service or the ICS data
 * store. onFetched then builds MetaData and notifies INPROGRESS and then RECEIVED. The consumer
 * counts deliveries and keeps the last error, which receive turns into a MessagingException; user
 * home roots are cached in mapUserHome across calls.
 */
package com.selravia.ics.tip;

import com.selravia.dsm.DSMException;
import com.selravia.dsm.DSMKey;
import com.selravia.ejb3.remote.DSMData;
import com.selravia.ejb3.remote.DSMService;
import com.selravia.ics.exceptions.ServiceNotAvailableException;
import com.selravia.ics.j2ee.db.CatalogTableHelper;
import com.selravia.ics.j2ee.db.DataFileMapTable;
import com.selravia.ics.j2ee.db.ICSDBConnection;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.ICTableListener;
import com.selravia.ics.j2ee.db.datastorage.DataStorageResult;
import com.selravia.ics.j2ee.db.datastorage.ICSDataStore;
import com.selravia.ics.j2ee.db.datastorage.RecordNotFoundException;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.j2ee.util.UserDirectories;
import com.selravia.ics.util.InterchangeDataHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class ICSDataSource extends DataSource
{
		private ICSDBConnection icsdbConn = null;
		/**
		 * Caches each user's home root by user number, so UserDirectories is asked once per user
		 * for the life of this instance; sender numbers and session internal numbers share this
		 * one map, and nothing here clears it.
		 */
		private Map<Long, String> mapUserHome = new HashMap<Long, String>();
		
		private ICSServiceProperties serviceProps = null;
		/**
		 * Looked up lazily in onFetched on the first row whose file name is a DSM key; it stays
		 * null until a lookup succeeds.
		 */
		private DSMService dsmService = null;
		/**
		 * JNDI settings for the DSM lookup; null means no lookup is ever tried, so DSM-keyed rows
		 * go straight to the ICS data store.
		 */
		private Properties envDSMService = null;
		private String dsmURL = null;
		
		/**
		 * Kept from connect only for logging a failed DSM lookup inside onFetched, where no other
		 * session identity is at hand.
		 */
		private String userName = null;
		private long lSessionID = 0;
		
        public void close()
        {
        }
        
        public void commit(String context, boolean bcommit) throws MessagingException
        {
        }
        
        /**
         * Failure to load properties or open the database throws ServiceNotAvailableException, but
         * a failure in the DSM settings is only logged, so connect still succeeds with DSM lookups
         * turned off.
         */
        public void connect(String userName, char[] password, long lLogNumber, long lSessionID,
                            char cSessionType) throws ConnectionException,
                            ServiceNotAvailableException
        {
        	this.userName = userName;
        	this.lSessionID = lSessionID;
        	
        	try {
        		serviceProps = new ICSServiceProperties();
        	}
        	catch (Exception ex) {
				ICSLogger.error(lSessionID, userName, "ICSDataSource.connect - Error caught trying to obtain EEE service properties", ex);
	            throw new ServiceNotAvailableException("Could not load service properties for use");
        	}
        	
            try {
            	icsdbConn = new ICSDBConnection();
            }
            catch (Exception ex) {
    			ICSLogger.fatal(lSessionID, userName,
    							"ICSDataSource.connect - Error caught trying to connect to ICS DB.", ex);
    			throw new ServiceNotAvailableException("Could not connect to ICS database due to the following error: " + ex);
            }
            
			dsmURL = null;
        	// If reading DSMServiceURL throws, all DSM state is reset to null so no stale settings
        	// from an earlier connect are left in place.
        	try {
        		dsmURL = serviceProps.getPropertyNoWarn("DSMServiceURL");
        	}
        	catch (Exception e) {
        		dsmURL = null;
        		dsmService = null;
        		envDSMService = null;
        	}
        	
        	// The remote DSM service is looked up lazily with these JNDI settings
        	if (dsmURL != null) {
        		envDSMService = new Properties();
				// If any getProperty call here throws, the partly filled settings are dropped by
				// nulling envDSMService, which turns DSM lookups off.
				try {
					envDSMService.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
					envDSMService.put(Context.PROVIDER_URL, dsmURL);
					envDSMService.put(Context.SECURITY_PRINCIPAL, serviceProps.getProperty("DSMServicePrincipal"));
					envDSMService.put(Context.SECURITY_CREDENTIALS, serviceProps.getProperty("DSMServiceCredentials"));
				}
				catch (Exception e) {
					ICSLogger.error(lSessionID, userName, 
										"ICSDataSource.connect - Error caught trying to load remote DSMService context properties. Error: " + e, e);
					envDSMService = null;
				}
			}
        }
        
        /**
         * Returns how many interchanges the consumer delivered with RECEIVED; throws when a query
         * fails or the consumer recorded an error while handling a row.
         */
        public int receive(MetaData filter, ICSUserSession userSession)
                                              throws MessagingException
        {
            ICRowConsumer dataConsumer = new ICRowConsumer(filter, userSession);
            
            try {
                ICTable icTable = new ICTable(icsdbConn);

                String senderAddress = null;
                String senderAddressQualifier = null;
                String receiverAddress = null;
                String receiverAddressQualifier = null;

                String mfile = null;
                String serviceRef = null;
                String aprf = null;
                
                // With a null filter, serviceRef, mfile and the addresses all stay null, so the
                // query-all branch runs with no address or APRF restriction.
                if (filter != null) {
                	serviceRef = filter.getServiceReference();
                	mfile = filter.getMFileReference();
                	aprf = filter.getApplicationReference(); 
                	
                    Address addr = filter.getSenderAddress();
                    if (addr != null) {
                        senderAddress = addr.getEdiID().trim();
                        senderAddressQualifier = addr.getEdiQualifier()
                                                     .trim();
                    }

                    addr = filter.getReceiverAddress();
                    if (addr != null) {
                        receiverAddress = addr.getEdiID().trim();
                        receiverAddressQualifier = addr.getEdiQualifier()
                                                       .trim();
                    }               	
                }
                
				// A service reference wins over an mfile, and an mfile wins over the address
				// filter; sender, receiver and APRF values are only used in the query-all branch.
				if (serviceRef != null) {
	            	ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(), 
	            					"ICSDataSource.receive - Querying for serviceref [" + serviceRef + "]");
					icTable.selectAvailableByServiceRef(serviceRef, dataConsumer);
				}
				else if (mfile == null) {
	            	StringBuffer sbMsg = new StringBuffer();
                	sbMsg.append("ICSDataSource.receive - Querying all available. ");
	                if (senderAddress != null) {
                    	sbMsg.append("With sender address [");
                    	sbMsg.append(senderAddress);
                    	sbMsg.append(":");
                    	sbMsg.append(senderAddressQualifier);
                    	sbMsg.append("]. ");
	                }
            
	                if (receiverAddress != null) {
	                	sbMsg.append("With receiver address [");
	                	sbMsg.append(receiverAddress);
	                	sbMsg.append(":");
	                	sbMsg.append(receiverAddressQualifier);
	                	sbMsg.append("]. ");
	                }
				
	                if (aprf != null) {
                    	sbMsg.append("With APRF [");
                    	sbMsg.append(aprf);
                    	sbMsg.append("]. ");
					}
	                
	                ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(), sbMsg.toString());
	                
	                // Keep querying until no more data is returned or the receive limit is reached
	                boolean dataReturned = false;
					// Calls selectAvailable again while it reports data and the limit is unset (0)
					// or not yet reached; for example, with a limit of 5, a first pass delivering
					// 3 repeats, and a second delivering 2 brings the count to 5 and stops.
					do {
		                dataReturned = icTable.selectAvailable(userSession.getInternalUserNumber(),
		                						  senderAddress, senderAddressQualifier, receiverAddress,
		                						  receiverAddressQualifier, aprf, dataConsumer, true);
		                sbMsg = new StringBuffer();
		                sbMsg.append("ICSDataSource.receive - ICTable.selectAvailable - Returned: ");
		                sbMsg.append(dataReturned);
		                sbMsg.append(", Data Consumer MaxInterchangesToReceive: ");
		                sbMsg.append(dataConsumer.getMaxInterchangesToReceive());
		                sbMsg.append(", Data Consumer InterchangesReceived: ");
		                sbMsg.append(dataConsumer.getInterchangesReceived());
		                ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(), sbMsg.toString());
					}
	                while (dataReturned &&
	                	   ((dataConsumer.getMaxInterchangesToReceive() == 0) || 
	                	    (dataConsumer.getInterchangesReceived() < dataConsumer.getMaxInterchangesToReceive())));
	                
	            	ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(), 
	            					"ICSDataSource.receive - Finished query all available");
				}
				else {
	            	ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(), 
	            					"ICSDataSource.receive - Querying for mfile [" + mfile + "]");
					icTable.selectAvailableByMFile(userSession.getInternalUserNumber(), mfile, 
												   dataConsumer);
				}
            } catch (Exception ex) {
            	ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(),
            					"ICSDataSource.receive - Error occurred during receive of data from ICS. RLOG was [" +
            					userSession.getILog() + "].", ex);
                throw new MessagingException(ex.getMessage());
            }

            // Errors inside onFetched are caught there and stored rather than thrown, so they
            // surface here after the query returns normally.
            if (dataConsumer.getLastError() != null) {
                throw new MessagingException(dataConsumer.getLastError()
                                                         .getMessage());
            }

            return(dataConsumer.getInterchangesReceived());
        }

        public boolean send(SendSessionData sod) throws MessagingException
        {
            return(false);
        }


        /**
         * Prefers the send data file name when it is non-empty, otherwise returns the receive
         * name, which may be null; onFetched skips a row with a null name.
         */
        private String getDataFileName(ICTable ic)
        throws Exception
		{
        	String dataFileName = null;
            if (ic.sSendDataFileName != null && ic.sSendDataFileName.length() > 0) {
            	dataFileName = ic.sSendDataFileName;
            }
            else {
            	dataFileName = ic.sReceiveDataFileName;
            }
            
            return dataFileName;
		}

		/**
		 * Uses the sender's home root when the row has a nonzero sender user number, otherwise the
		 * session user's; on a cache miss the sender's id is built with CatalogTableHelper, while
		 * the session path uses getUserNumber.
		 */
		private String getICRootPath(ICSUserSession userSession, ICTable ic)
        throws Exception
		{
			String userHome = null;
			if (ic.lSenderUserNo != 0) {
				Long key = new Long(ic.lSenderUserNo);
				if (mapUserHome.containsKey(key)) {
					userHome = mapUserHome.get(key);
				}
				else {
					String senderID = CatalogTableHelper.buildUserNumber(ic.lSenderUserNo);
			        userHome = UserDirectories.getUserHomeRoot(senderID, serviceProps);
					mapUserHome.put(key, userHome);
				}
			}
			else {
					Long key = new Long(userSession.getInternalUserNumber());
					if (mapUserHome.containsKey(key)) {
						userHome = mapUserHome.get(key);
					}
					else {
						userHome = UserDirectories.getUserHomeRoot(userSession.getUserNumber(), serviceProps);
						mapUserHome.put(key,userHome);
					}					
			}

	    	return userHome;
		}

        
        /**
         * Row listener shared by all three queries in receive: onFetched returns false once the
         * limit is reached or an error occurs, and true in every other case, including skipped
         * rows.
         */
        private class ICRowConsumer implements ICTableListener
        {
            private int interchangesReceived = 0;
            /**
             * Zero means no limit, both for the loop in receive and for the check after each
             * delivery; it stays 0 when the filter is null.
             */
            private int maxInterchangesToReceive = 0;
            private ICSUserSession userSession;
            /**
             * Set only by the catch-all in onFetched and read by receive after the query.
             */
            private Exception error;
            
            public ICRowConsumer(MetaData filter, ICSUserSession userSession)
            {
                this.userSession = userSession;
                if (filter != null) {
    				this.maxInterchangesToReceive = filter.getMaxInterchangesToReceive();
                }
            }

            public int getInterchangesReceived()
            {
                return(interchangesReceived);
            }

            public int getMaxInterchangesToReceive()
            {
                return(maxInterchangesToReceive);
            }

            public Exception getLastError()
            {
                return(error);
            }

            public boolean onFetched(ICTable ic)
            {
            	File fdata = null;
                try {
                    StringBuffer sbMsg = new StringBuffer();
                    sbMsg.append("ICSDataSource.receive - Processing IC with ");
                    sbMsg.append("Serviceref [" + ic.sServiceRef + "]");
                    sbMsg.append(", SenderAddress [" + ic.sSenderEDIAddress +
                                 ":" + ic.sSenderEDIAddressQual + "]");
                    sbMsg.append(", ReceiverAddress [" +
                                 ic.sReceiverEDIAddress + ":" +
                                 ic.sReceiverEDIAddressQual + "]");
                    sbMsg.append(", Status [" + ic.cStatus + "]");
                    sbMsg.append(", MFile [" + ic.sMFile + "]");
                    sbMsg.append(", SenderUserNumber [" + ic.lSenderUserNo + "]");
                    sbMsg.append(", ILOG [" + ic.lSenderLogNo + "]");
                    sbMsg.append(", ReceiverUserNumber [" + ic.lReceiverUserNo + "]");
                    sbMsg.append(", RLOG [" + ic.lReceiverLogNo + "]");
                    sbMsg.append(", ServiceLocation [" + ic.cServiceLocation + "]");
                    sbMsg.append(", DateSent [" + ic.dtSent + "]");
                    sbMsg.append(", DateLastReceived [" + ic.dtReceived + "]");
                    sbMsg.append(", SendDataFileName [" + ic.sSendDataFileName + "]");
                    sbMsg.append(", ReceiveDataFileName [" + ic.sReceiveDataFileName + "]");
					
					ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(), sbMsg.toString());

                    // Worked out for every row even though only file-based names use it.
                    String icRootDir = ICSDataSource.this.getICRootPath(userSession, ic);
                    String dataFileName = ICSDataSource.this.getDataFileName(ic);
                    
                    // No data file name: the row is skipped without being counted.
                    if (dataFileName == null) {
					    return(true);
                    }
					
                    boolean bDataExists = false;
                    InputStream datais = null;
                    DSMData dsmData = null;
                    
					// File-based names are read from disk under the root; any other name is tried
					// as a DSM key, and then, if still no stream, through the ICS data store.
					if (InterchangeDataHelper.isNFSBasedFile(dataFileName)) {
						fdata = new File(icRootDir, dataFileName);
						bDataExists = fdata.exists();
						
						if (bDataExists) {
							datais = new FileInputStream(fdata);
						}
					}
					else {
						DSMKey dsmKey = ICSDataStore.isNewDSMKey(dataFileName);
						if (dsmKey != null) {
	        				// If the lookup throws NamingException, dsmService stays null while
	        				// envDSMService is kept, so the lookup is tried again on the next
	        				// DSM-keyed row.
	        				if (dsmService == null && envDSMService != null) {
	        					try {
	        						InitialContext ctx = new InitialContext(envDSMService);
	        						dsmService = (DSMService)ctx.lookup("ejb/DSMServiceRemote#com.selravia.ejb3.remote.DSMService");
	        						ctx.close();
	        					}
	        					catch (NamingException e) {
	        						ICSLogger.error(lSessionID, userName,
	        										"ICSDataSource.onFetched - Error caught trying to lookup remote DSMService using JNDI name: ejb/DSMServiceRemote#com.selravia.ejb3.remote.DSMService. Error: " + e, e);
	        						dsmService = null;
	        					}
	        				}
	        				
	        				if (dsmService != null) {
	                    		try {
	                    			ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(), 
	        										"Data file name [" + ic.sServiceRef + "] appears to be a valid new DSM style key.");
	                    			dsmData = dsmService.findByKey(dsmKey);
	                    			
	                    			// A null result leaves datais null, so the data store fallback
	                    			// below gets a chance.
	                    			if (dsmData == null) {
	                    				String msg = "ICSDataSource.onFetched: DSMService.findByKey returned a " +
	                    							 	"null value trying to find or obtain input stream from " +
	                    							 	"DSMData item with DSMKey: " + dsmKey;
	                    				ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), msg);

	                    				dsmKey = null;
	                    			}
	                    			else {
	                    				datais = dsmData.getInputStream();
	                    			}
	                    			
	                    			// Only a non-null stream counts as found; a DSMData with no
	                    			// stream still falls through to the data store.
	                    			if (datais != null) {
	                    				bDataExists = true;
	                        			ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(), 
	            										"Obtained input data stream for DSMKey: " + dsmKey);
	                    			}
	                    		}
	                    		catch (DSMException edsm) {
	                				String msg = "DSMException occurred trying to find or " +
	                							 	"obtain input stream from DSMData item with " +
	                							 	"DSMKey: " + dsmKey + ". Error: " + edsm;
	                				ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), msg, edsm);
	                				dsmKey = null;
	                    		}
		            		}
						}
						
						// Fall back to the ICS data store when the DSM service gave no data
						if (datais == null) {
							DataFileMapTable dfmaptbl = new DataFileMapTable();
							if (dfmaptbl.select(dataFileName)) {
								try {
									ICSDataStore ids = new ICSDataStore(userSession.getUserNumber());
									
									// The stream is taken from the result before the result is
									// closed.
									DataStorageResult dsr = ids.select(dataFileName);
									datais = dsr.getInputStream();	
									dsr.close();
									
									bDataExists = true;
								}
								catch (RecordNotFoundException rnfe) {
									ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(),
											        "Could not find data file for key [" + ic.sServiceRef + "].");
								}
							}
						}
					}

                    if (bDataExists) {
                        MetaData metaData = new MetaData();
                        metaData.setDataSourceName("ICS Data Source");
                        // Service location and data source name are fixed for every message this
                        // class builds.
                        metaData.setServiceLocation(2);
                        metaData.setExtractedDateTime(new Date());
                        metaData.setMailboxDateTime(ic.dtSent);
                        metaData.setServiceReference(ic.sServiceRef);
                        
                        
						// E maps to 1, B to 2 and X to 3; any other code leaves the data type
						// unset.
						switch(ic.cDataType) {
						case 'E':
							metaData.setDataType(1);
							break;
						case 'B':
							metaData.setDataType(2);
							break;
						case 'X':
							metaData.setDataType(3);
							break;
						}
						
						metaData.setApplicationReference(ic.sDocType);
                        metaData.setReceiverAddress(new ECAddress(ic
                                        .sReceiverEDIAddress,
                                        ic.sReceiverEDIAddressQual));
                        metaData.setSenderAddress(new ECAddress(ic
                                        .sSenderEDIAddress,
                                        ic.sSenderEDIAddressQual));
                        metaData.setReceiverLoc(ic.sMFile);
                        metaData.setSNRF(ic.sControlNumber);
                        metaData.setIC(ic);
                        
                        // The INPROGRESS notice goes out with no data; if it throws
                        // SendInProgressException or RejectICException, the row is skipped
                        // uncounted and true is returned, so later rows still come through.
                        try {
                            ICSDataSource.this.notifyMessageListener(
                                                                     new ECMessage(metaData,
                                                                                   null),
                                                                     MessageListener.INPROGRESS);
                        }
                        catch (SendInProgressException sendInProgExcep) {
                            return(true);
                        }
                        catch (RejectICException exRejectIC) {
                            return(true);
                        }

                        // The data stream only goes out with RECEIVED, after INPROGRESS went
                        // through.
                        ECMessage msg = new ECMessage(metaData, datais);
                        ICSDataSource.this.notifyMessageListener(msg, MessageListener.RECEIVED);

                        // The count rises only after RECEIVED returns; with a limit of 2, the
                        // second delivery makes the count 2 and false is returned, while a limit
                        // of 0 never stops here.
                        if (++interchangesReceived >= maxInterchangesToReceive &&
                            maxInterchangesToReceive != 0) {
                            return(false);
                        }
                    } else {
                    	// fdata is only set for file-based names, so only the access-method-B
                    	// message gives a path; the other message repeats the service reference.
                    	if (userSession.getAccessMethod() == 'B') {
							sbMsg = new StringBuffer();
		                    sbMsg.append("ICSDataSource.receive - Interchange data ");
		                    sbMsg.append("with serviceref [" + ic.sServiceRef + "] ");
		                    sbMsg.append("could not be found at [" + fdata + "] ");
                    	}
                    	else {
							sbMsg = new StringBuffer();
		                    sbMsg.append("ICSDataSource.receive - Interchange data ");
		                    sbMsg.append("with serviceref [" + ic.sServiceRef + "] ");
		                    sbMsg.append("could not be found at [" + ic.sServiceRef + "] ");
                    	}
						
						
                        ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), sbMsg.toString());
                    }
                    
                    // The DSM item is closed only after both notifications have returned.
                    if (dsmData != null) {
                    	dsmData.close();
                    	dsmData = null;
                    }
                    
                    return(true);
                } catch (Exception ex) {
                    String msg = "ICSDataSource.receive - Unexpected error while processing IC with " +
                                 "serviceref [" + ic.sServiceRef + "] ";
                    ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), msg, ex);
                    error = ex;
                    return(false);
                }
              
            }
        }
}
