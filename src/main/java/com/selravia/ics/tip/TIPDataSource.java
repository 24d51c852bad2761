package com.selravia.ics.tip;

import com.selravia.ics.exceptions.ServiceNotAvailableException;
import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.db.EEEMetricsTable;
import com.selravia.ics.j2ee.db.ESMultiNodeUsersHelper;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.util.ESNodeInstance;
import com.selravia.ics.j2ee.util.ESServiceLocator;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.util.DateHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Reads from and writes to a TIP endpoint over one socket, exchanging fixed-size blocks of
 * nBlockSize bytes. One instance holds one connection; connect() sets host, port, block size,
 * timeout and threshold from the node configuration.
 */
public class TIPDataSource extends DataSource implements MessageListener 
{
	private SendSessionData sod = null;
	private int nBlockSize = 0;
	private Socket tipSocket = null;
	private String host = null;
	private int port;
	private int timeout = 0;
	private int responseThreshold = 0;
	private long requestTimeMilliSecs = 0;
	private String lastRequestMsg = null;
	private ESNodeInstance esNodeConfig = null;
	
	
	private OutputStream sockOut = null;
	private InputStream sockIn = null;
	
	private String userName;
	private boolean connected = false;
	/**
	 * Used both to pad outgoing blocks and to trim trailing padding off character data on receive.
	 * The list and delete methods switch it to a space before connecting, so the sign-on block is
	 * padded with spaces as well.
	 */
	private char padChar = '\t'; // default padding is tab
	
	public boolean isConnected()
	{
		return connected;
	}
	
	@Override
	public void close() 
	{		
		try
		{ 
			// sign-off
			TIPSignOff signoff = new TIPSignOff(userName); 
			// The sign-off is padded to the block size like every other request.
			String sMsg = this.padMessage(signoff.toMessage());
			sockOut.write(sMsg.getBytes());
			sockOut.flush();
			
			// close the connection (streams and socket)
			sockOut.close();
			sockIn.close();
			tipSocket.close(); 
			connected = false;
		}
		catch (Throwable t)
		{
        	ICSLogger.error(0, "SYSTEM", "ERROR - Attempts to close the TIP Connection with Enterprise were not successful. This may lead to a starvation of system resources in the short term.", t);
		}
		finally
		{
			// The socket (and with it both streams) is closed even when the sign-off could not be written.
			connected = false;
			try
			{
				if (tipSocket != null) tipSocket.close();
			}
			catch (IOException ioe)
			{
				ICSLogger.error(0, "SYSTEM", "ERROR - The TIP socket could not be closed.", ioe);
			}
		}
	}

	@Override
	public void commit(String context, boolean bcommit) throws MessagingException {
			
        // always succeed and assume that
        // whatever had to be done was done.
     }
	
	/**
	 * Resolves the user's home node from the user ID and delegates. A lookup failure or a missing
	 * node configuration becomes a ConnectionException before any socket is opened.
	 */
	@Override
	public void connect(String userName, char[] password, long lLogNumber, long lSessionID, char cSessionType) throws ServiceNotAvailableException, ConnectionException
	{
		long lInternalUserNumber = 0;

		try
		{
			// Attempt to obtain the internal user number from the user ID
			UsersTableHelper userTblHlpr = new UsersTableHelper();
			lInternalUserNumber = userTblHlpr.getInternalUserNumber(userName);
		}
		catch (Exception ex)
		{
			String errMsg = "TIPDataSource.connect - Error caught trying to obtain internal user number for user ID: [" + userName + "]. Error: " + ex;
			ICSLogger.error(lSessionID, userName, errMsg, ex);
			
			throw new ConnectionException(errMsg);
		}
		
		// Obtain instance of E/S service locator and attempt to use it to locate
		// E/S node configuration information for this user.
		ESServiceLocator svcLoc = ESServiceLocator.getESServiceLocator();
		// This local shadows the field of the same name; the field is set by the overload called
		// below.
		ESNodeInstance esNodeConfig = svcLoc.getESNodeInstance(lInternalUserNumber);
	
		if (esNodeConfig == null)
		{
			String errMsg = "TIPDataSource.connect - There was no E/S node information returned from the ESServiceLocator for user number: [" + lInternalUserNumber + "].";
			ICSLogger.error(lSessionID, userName, errMsg);
			throw new ConnectionException(errMsg);
		}
		
		// Attempt to connect to TIP data source using the E/S node information found
		this.connect(userName, password, lLogNumber, lSessionID, cSessionType, esNodeConfig);
	}
	
	/**
	 * Opens a new socket for each sign-on attempt. connected becomes true only after a sign-on
	 * returns status 0. A failure to open the socket leaves the loop at once as
	 * ServiceNotAvailableException, so the next password is not tried.
	 */
	public void connect(String userName, char[] password, long lLogNumber, long lSessionID, char cSessionType, ESNodeInstance esNodeConfig) throws ServiceNotAvailableException, ConnectionException 
	{	
		try
		{ 
			// create and attempt connection to the socket
			ICSServiceProperties serviceProps = null;
			// Taken before the properties load, so the metric covers that load and every sign-on
			// attempt.
			Date dtBegin = new Date();
			
			try
			{
				// Obtain handle to service properties each time
				// a connection is being established.
				serviceProps = new ICSServiceProperties();
			}
			catch (Exception exServiceProp)
			{
				String errMsg = "TIPDataSource.connect - Error encountered attempting to obtain Enterprise connection information from the ICSService properties.  Error: " + exServiceProp;
				ICSLogger.fatal(0, "SYSTEM", errMsg, exServiceProp);
				throw new ConnectionException(errMsg);
			}
								
	    	this.userName = userName;
			this.esNodeConfig = esNodeConfig;
	    	this.host = esNodeConfig.getTIPHost();
	    	this.port = esNodeConfig.getTIPPort();
	    	this.nBlockSize = esNodeConfig.getTIPBlocksize();
	    	this.timeout = esNodeConfig.getTIPTimeout();
	    	this.responseThreshold = esNodeConfig.getTIPResponseThreshold();
	    	
	    	// If the connection is an alternate ES node instance, use the configured remote password
	    	// stored with the instance. Else, use the password provided and try both
	    	// the password provided and the password in upper case.
	    	String pswd = null;
	    	// For a home node the password is tried as given, then upper-cased, e.g. "secret" and
	    	// then "SECRET". An alternate node gets one attempt with its stored remote password.
	    	int passwordAttempts = 2;
	    	if (esNodeConfig.isAlternateESNodeInstance())
	    	{
	    		pswd = esNodeConfig.getTIPRemotePassword();
	    		passwordAttempts = 1;
	    	}
	    	else
	    	{
	    		pswd = new String(password);
	    	}
	    	
	    	// Attempt to connect and sign-on to the Enterprise/S using the given password
	    	// and then the upper-case version.
	    	TIPResponse resp;
	    	int passwordAttempt = 1;
	    	while (passwordAttempt <= passwordAttempts)
	    	{
		    	try
		    	{
		    		tipSocket = new Socket(host, port);
		    		// Every read on this socket blocks at most timeout ms, and 0 means wait
		    		// indefinitely. When the timeout expires, the read in Receive throws, and the
		    		// caller's request fails.
		    		tipSocket.setSoTimeout(timeout);
		    		sockOut = tipSocket.getOutputStream(); 
		    		sockIn = tipSocket.getInputStream();  
		    	}
		    	catch (UnknownHostException uhe)
		    	{
		    		throw new ServiceNotAvailableException("Enterprise on host: [" + host + "] and port: [" + port + "] appears to be offline. Cause: " + uhe);
		    	} 
		    	catch (IOException ioe) 
		    	{ 
		    		throw new ServiceNotAvailableException("Enterprise on host: [" + host + "] and port: [" + port + "] appears to be offline. Cause: " + ioe); 
		    	}
			    
				// sign-on
		    	String signonPassword = null;
		    	if (passwordAttempt == 1) signonPassword = pswd;
		    	else if (passwordAttempt == 2) signonPassword = pswd.toUpperCase();
		    	
				TIPSignOn signon = new TIPSignOn(userName, signonPassword, nBlockSize, padChar); 
				
				try
				{
                   resp = this.Transmit(signon, lSessionID, userName);
                   
                   int tipStatus = 0;
                   try
                   {
            		  tipStatus = Integer.parseInt(resp.getStatusCode());
                   }
                   catch (Exception ex)
                   {
                  		ICSLogger.warn(lSessionID, userName, "TIPDataSource.connect - TIP host: [" + host + "], TIP port: [" + port + "], Could not obtain TIP response status due to the following error: " + ex + ", TIPResponse Data is: " + resp.dumpResponse(), ex);
                		// An unparseable status is forced to -1 so it counts as a failed sign-on,
                		// not as success.
                		tipStatus = -1;
                  	}
                   
                   // a non-zero sign-on response results in a thrown exception
                   if (tipStatus != 0)
                   {
                	   throw new Exception("Non zero TIP response code of [" + tipStatus + "] received from TIP signon message indicates invalid user / password.");
                   }
					// Leaves the retry loop with the socket and streams still open for later
					// requests.
					break;
				}
				catch (Exception exSignon)
				{
					String errMsg = "Error caught during signon to Enterprise for attempt [" + passwordAttempt + "] of [" + passwordAttempts + "].  Error: " + exSignon;
					ICSLogger.warn(lSessionID, userName, errMsg, exSignon);
					
					// Close the resources in this configured instance before possibly looping to retry
					// the sign-on with alternate password, or returning to caller.
					try
					{
						sockOut.close();
						sockIn.close();
						tipSocket.close(); 
					}
					catch (Exception exClose)
					{
						ICSLogger.warn(lSessionID, userName, "Error closing socket after signon error.", exClose);
					}
					connected = false;
					
					// If attempt number is less than number of attempts allowed
					// for the configured instance, loop to try again with alternate
					// password (in upper case).
					if (passwordAttempt < passwordAttempts)
					{
						passwordAttempt++;
						continue; // Try connection again with reformulated password.
					}
					else
					{	
						// Sign-on failed on the last allowed attempt; pass it up
						// the stack as a connection error.
						throw new ConnectionException(errMsg);
					}
				}
	    	} 
		
			// Enter metric in the EEEMETRICS table for time taken
			// to connect/signon and authenticate.
	    	// The table will only be updated if this setting is turned
	    	// on in the IC service properties.
	    	Date dtEnd = new Date();
			try
			{
				// serviceProps cannot be null here, because a failure to load it already threw
				// above.
				if (serviceProps.getBooleanProperty("LogEEEMetrics"))
				{
					EEEMetricsTable tbl = new EEEMetricsTable();
					tbl.cSessionType = cSessionType;
					tbl.lLogNumber = lLogNumber;
					tbl.nICPosition = 0;
					tbl.nProcStep = 4;
					tbl.lSessionID = lSessionID;
					// Elapsed milliseconds, e.g. begin 10:00:00.000 and end 10:00:01.500 give
					// 1500.
					tbl.nElapsedTime = (int)(dtEnd.getTime() - dtBegin.getTime());
					tbl.insert();
				}
			}
			catch (Throwable t)
			{
				// A metrics failure is only logged; the connection still counts as established.
				ICSLogger.error(0, "SYSTEM", "ERROR - EEEMETRICS table could not be written to from the connect method of TIPDataSource.", t);
			}
			
			connected = true;
			return;
		}
		catch(ServiceNotAvailableException su)
		{
			ICSLogger.fatal(0, "SYSTEM", "FATAL ERROR - TIP Connection with Enterprise could not be established. Enterprise appears to be down. Received ServiceNotAvailableException.", su);
			throw su;
		}
	}


	/**
	 * Returns the number of interchanges fully received and acknowledged. A null filter sends a
	 * default request. Only a variant-2 request (by address) can loop for more than one
	 * interchange, up to maxInterchangesToReceive, where 0 means no limit.
	 */
	@Override
	public int receive(MetaData filter, ICSUserSession userSession)	throws MessagingException 
	{
		int interchangesReceived = 0;
		int maxInterchangesToReceive = 0;
		TIPResponse resp = null;
		
		try
		{
			// create the receive request (using any filter).
			TIPReceiveData recv = createReceiveRequestByFilter(filter);
			
			// determine the number of interchanges we are allowed to receive.
			if (filter != null) maxInterchangesToReceive = filter.getMaxInterchangesToReceive(); // 0 is unlimited
		
			nextinterchange:
			while(true)  // receive each interchange in turn.
			{ 
		    	// transmit the receive request for this interchange.
		   		String requestData = new String(recv.toMessage());
		   		ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(), "TIPDataSource.receive - TIP host: [" + host + "], TIP port: [" + port + "], TIP request [" + requestData + "]");
		   		resp = this.Transmit(recv, userSession.getSessionID(), userSession.getUserNumber());
		   	
		   		String serviceRef = resp.getServiceRef();
				String responseData = new String(resp.getRawData());
		   		ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(), "TIPDataSource.receive - TIP host: [" + host + "], TIP port: [" + port + "], TIP response [" + responseData + "]");
		   		
				// if no file is available, then return the count of interchanges received.
				if (!resp.isFileAvailable()) // 000 and 061  both considered as end of file
				{ 
                    int tipStatus = 0;
                    try
                    {
                         tipStatus = Integer.parseInt(resp.getStatusCode());
                     }
                     catch (Exception ex)
                     {
                    	 ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(), "TIPDataSource.receive - TIP host: [" + host + "], TIP port: [" + port + "], Could not obtain TIP response status due to the following error: " + ex + ", TIPResponse data is: " + resp.dumpResponse(), ex);
                     }  
                     
                     // Codes 0 and 61 are the normal end of the mailbox; any other code fails the
                     // whole receive, even if earlier interchanges were counted.
                     switch(tipStatus)   
                     {
                    	case 0:
                    	case 61:
                    		break;
                   		default:
                   			throw new MessagingException("Unexpected status code: " + tipStatus + " in TIP response. TIP host: [" + host + "], TIP port: [" + port + "].");
                    }   
					break nextinterchange;
				}
		
				// process the header of the interchange.
				MetaData metaData = new MetaData();
				metaData.setEsNodeInstance(esNodeConfig);
				metaData.setDataSourceName("TIP Data Source");
				metaData.setServiceLocation(1);
				metaData.setExtractedDateTime(new Date());
				metaData.setMailboxDateTime(resp.getFileDate());
				metaData.setServiceReference(resp.getServiceRef());

				char fileType = resp.getFileType();
				// Any other file type letter leaves the data type as MetaData's default.
				if(fileType == 'C') metaData.setDataType(1);
				else if(fileType == 'B') metaData.setDataType(2);
				else if(fileType == 'X') metaData.setDataType(3);

				metaData.setApplicationReference(resp.getAPRF().trim());
				metaData.setReceiverAddress(new ECAddress(resp.getReceiverId()));
				metaData.setSenderAddress(new ECAddress(resp.getSenderId()));
				metaData.setSenderTUN(resp.getSenderTUN().trim());
				metaData.setReceiverTUN(resp.getReceiverTUN().trim());
				metaData.setSenderLoc(resp.getSenderLoc().trim());
				metaData.setReceiverLoc(resp.getReceiverLoc().trim());
				metaData.setSNRF(resp.getSNRF().trim());
			
				// One initiator response per interchange, tied to its service reference. It is
				// reused for the data request and for the final positive or negative reply.
				TIPInitiatorResponse initResp = new TIPInitiatorResponse(serviceRef);
				long ttlReceiveTime = 0;
				long timeStart = 0;
				
				// message handler call - start
				try
				{
					// begin processing the interchange (in progress notification).
					notifyMessageListener(new ECMessage(metaData, null), 2);
				}
				catch (SendInProgressException sendInProgException)
				{
					// The interchange is refused, and receive returns the count so far without an
					// error.
					initResp.setStatusCode(recv.getNegativeResponseStatusCode());
					resp = Transmit(initResp, userSession.getSessionID(), userSession.getUserNumber());
					
					break nextinterchange;
				}
				catch (RejectICException exRejectIC)
				{
					// The message handler rejected this interchange.  Send a negative
					// response and, when receiving by address, go on to the next one.
					initResp.setStatusCode(recv.getNegativeResponseStatusCode());
					resp = Transmit(initResp, userSession.getSessionID(), userSession.getUserNumber());
					
					// When receiving by address (variant 2), a rejected interchange is skipped and
					// the next one is requested. Single-file requests stop here.
					if (recv.variant != 2) break nextinterchange;
					else continue nextinterchange;
				}
				catch(Exception exMsgHandler)
				{
					initResp.setStatusCode(recv.getNegativeResponseStatusCode());
					resp = Transmit(initResp, userSession.getSessionID(), userSession.getUserNumber());
					
					ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(), "TIPDataSource.receive - Message consumer threw exception from call notifyMessageListener(MessageListener.INPROGRESS). ILOG was [" + userSession.getILog() + "].", exMsgHandler);
					throw new MessagingException(exMsgHandler.getMessage(), exMsgHandler);
				}
				// message handler call - end
				
				// receive data packets until no data exists.  send
				// received data packets to message handler as we go.
				timeStart = System.currentTimeMillis();
				// The first send of the initiator response asks for the file's data; its reply is
				// the first data block.
				resp = Transmit(initResp, userSession.getSessionID(), userSession.getUserNumber());
				// Only time spent on the socket is summed; time spent in the listener is excluded.
				ttlReceiveTime += System.currentTimeMillis() - timeStart;
				
				while (resp.isDataAvailable())
				{
					int rawDataOffset = 0; 
                    int rawDataLength = 0; 
					byte[] rawData = resp.getRawData();
					
		            if (metaData.getDataType() != 1)
		            { 
		            	try 
		            	{
		            		// if the data's first 4 characters are not digits convert will fail & default values wil be used!
		            		rawDataOffset = 5; rawDataLength = Integer.parseInt(new String(rawData,1,4)); 
		            		// ByteArrayInputStream also stops at the end of the array, so capping
		            		// at rawData.length is enough to keep the stream in range.
		            		if (rawDataLength > rawData.length) rawDataLength = rawData.length;
		            	} 
		            	catch (NumberFormatException ex) 
		            	{                
		            		rawDataLength = rawData.length;
		            	}
		            }
		            else
		            { 
		            	rawDataOffset = 2;
		                // Walks back over trailing padChar bytes. This works only if padChar
		                // matches the host's padding.
		                for (rawDataLength = rawData.length;
		                     rawDataLength > 0 && rawData[rawDataLength-1] == padChar;
		                     rawDataLength--);
		                // For example, 14 bytes left after the pad is trimmed become 12.
		                if (rawDataLength > 2) rawDataLength -= 2; // remove <cr><lf>
		            }
		    
					// message handler call - start
		            try 
		            { 
		            	// pass the data packet on (data notification).
		            	notifyMessageListener(new ECMessage(metaData, new ByteArrayInputStream(rawData,rawDataOffset,rawDataLength)), 4);
		            }
		            catch(Exception exMsgHandler)
		            {
		            	initResp.setStatusCode(recv.getNegativeResponseStatusCode());
		    			resp = Transmit(initResp, userSession.getSessionID(), userSession.getUserNumber());
		    			
						ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(), "TIPDataSource.receive - TIP host: [" + host + "], TIP port: [" + port + "], Message consumer threw exception from call notifyMessageListener(MessageListener.DATA). ILOG was [" + userSession.getILog() + "].", exMsgHandler);
						throw new MessagingException(exMsgHandler.getMessage(), exMsgHandler);
		            }	// message handler call - end
	            
		            timeStart = System.currentTimeMillis();
					// Further blocks arrive without a new request; the loop ends on the first
					// block that carries no data.
					resp = Receive(userSession.getSessionID(), userSession.getUserNumber());
		         	ttlReceiveTime += System.currentTimeMillis() - timeStart;
				}

				if (userSession != null)
				{
					ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(), "TIPDataSource.receive - TIP host: [" + host + "], TIP port: [" + port + "], Receive time for 1 interchange from E/S service: " + Long.toString(ttlReceiveTime));
				}
		    	
		        // if the complete file has not been received then fail the receive.
				String data = resp.getData();
				// resp is the block that ended the data loop; it must be the trailer for the file
				// to count as whole.
				if (!data.startsWith("T1"))  // look for T1 to determine completeness.
				{    
		        	throw new MessagingException("Incomplete file returned from service");
				}
			
		   	
		        // file is complete then transmit a positive response to the initiator
		    	initResp.setStatusCode(recv.getPositiveResponseStatusCode());
		    	// A positive acknowledgement is sent only after the trailer check has passed.
		    	resp = Transmit(initResp, userSession.getSessionID(), userSession.getUserNumber());
		        
		    	
				// message handler call - start
				try 
				{
					// the interchange was received successfully (received notification).
				 	notifyMessageListener(new ECMessage(metaData,null), 3);
				}
				catch(Exception exMsgHandler)
				{
					ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(), "TIPDataSource.receive - TIP host: [" + host + "], TIP port: [" + port + "], Message consumer threw exception from call notifyMessageListener(MessageListener.RECEIVED). ILOG was [" + userSession.getILog() + "].", exMsgHandler);
					throw new MessagingException(exMsgHandler.getMessage(), exMsgHandler);
				}
				// message handler call - end
			
				if((++interchangesReceived >= maxInterchangesToReceive && maxInterchangesToReceive != 0) || recv.variant != 2)
				{
					break nextinterchange;
				}
			} // nextinterchange
	
			// all complete.  Return the count of interchanges received.
			return interchangesReceived;
		}
		catch (MessagingException exMsg)
		{
			throw exMsg;
		}
		catch (Exception e)
		{
        	ICSLogger.fatal(userSession.getSessionID(), userSession.getUserNumber(), "TIPDataSource.receive - General failure during receive of data from Enterprise. TIP host: [" + host + "], TIP port: [" + port + "], ILOG was [" + userSession.getILog() + "], last TIPResponse data is: " + (resp != null ? resp.dumpResponse() : null), e);
			throw new MessagingException(e.getMessage());		
		}
	}
	
	 // CSRMBLIST E/S directive request
	public void ListMailBox(ICSUserSession userSession, Integer directiveVersion) throws MessagingException, ServiceNotAvailableException, ConnectionException {
			
        // Must be set before connect so the sign-on, the requests and the received data all use
        // space padding.
        padChar = ' ';  //needed on Receive
        this.connect(userSession.getUserNumber(),(userSession.getPassword()).toCharArray(),userSession.getILog(),userSession.getSessionID(),'R');
        MetaData filter = new MetaData();
        filter.setApplicationReference("CSRMBLIST");
        filter.setDirectiveVersion(directiveVersion);
        // The returned count is discarded, and the connection is not closed here.
        receive(filter, userSession);
     }
	
	 // CSRMBLIST E/S directive execution using specified ESNodeInstance
	public void ListMailBox(ICSUserSession userSession, Integer directiveVersion, ESNodeInstance esNodeConfig) throws MessagingException, ServiceNotAvailableException, ConnectionException {
			
        padChar = ' ';  //needed on Receive
        this.connect(userSession.getUserNumber(),(userSession.getPassword()).toCharArray(),userSession.getILog(),userSession.getSessionID(),'R', esNodeConfig);
        MetaData filter = new MetaData();
        filter.setApplicationReference("CSRMBLIST");
        filter.setDirectiveVersion(directiveVersion);
        receive(filter, userSession);
     }
	
	// CSRPBLIST E/S directive request
	public void ListPostBox(ICSUserSession userSession, Integer directiveVersion) throws MessagingException, ServiceNotAvailableException, ConnectionException {
		
        padChar = ' ';  //needed on Receive
        this.connect(userSession.getUserNumber(),(userSession.getPassword()).toCharArray(),userSession.getILog(),userSession.getSessionID(),'R');
        MetaData filter = new MetaData();
        filter.setApplicationReference("CSRPBLIST");
        filter.setDirectiveVersion(directiveVersion);
        receive(filter, userSession);
	}
	
	// CSRPBLIST E/S directive execution using specified ESNodeInstance
	public void ListPostBox(ICSUserSession userSession, Integer directiveVersion, ESNodeInstance esNodeConfig) throws MessagingException, ServiceNotAvailableException, ConnectionException {
			
        padChar = ' ';  //needed on Receive
        this.connect(userSession.getUserNumber(),(userSession.getPassword()).toCharArray(),userSession.getILog(),userSession.getSessionID(),'R', esNodeConfig);
        MetaData filter = new MetaData();
        filter.setApplicationReference("CSRPBLIST");
        filter.setDirectiveVersion(directiveVersion);
        receive(filter, userSession);
	}
	
	/**
	 * Connects on its own and sends one delete request. Only the first non-null criterion is used,
	 * in this order: sender address, extracted date, APRF, service reference. Returns true only
	 * for status 0.
	 */
	public boolean delete(MetaData filter, ICSUserSession userSession) throws MessagingException, ServiceNotAvailableException, ConnectionException 
	{	
		boolean success = false;
		
		padChar = ' ';  //needed on delete
	    this.connect(userSession.getUserNumber(),(userSession.getPassword()).toCharArray(),userSession.getILog(),userSession.getSessionID(),'R');
		
		TIPDeleteEDIFile tipMessage = new TIPDeleteEDIFile("");
		
		if (filter != null)
		{
			if(filter.getSenderAddress() != null)
			{
				Address addr = filter.getSenderAddress();
				StringBuffer sb = new StringBuffer();
				// An ID "ABC" with qualifier "01" becomes "ABC:01"; an empty qualifier gives just
				// "ABC".
				sb.append(addr.getEdiID());
				if (addr.getEdiQualifier().length() > 0) 
				{	// append the qualifier when one is present
					sb.append(":");
					sb.append(addr.getEdiQualifier());
				}
				tipMessage.setAddress(sb.toString());
			}
			else if (filter.getExtractedDateTime() != null) 
			{
				tipMessage.setBeforeDate(filter.getExtractedDateTime());
			}
			else if (filter.getApplicationReference() != null) 
			{
				tipMessage.setAprf(filter.getApplicationReference());
			}
			else if (filter.getServiceReference() != null) 
			{
				tipMessage.setServiceRef(filter.getServiceReference());
			}
		}
		
		int tipStatus = 0;
		try
		{ 
			TIPResponse resp = this.Transmit(tipMessage, userSession.getSessionID(), userSession.getUserNumber());
			try
			{
				tipStatus = Integer.parseInt(resp.getStatusCode());
			}
			catch (Exception ex)
			{
				ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(), "TIPDataSource.receive - TIP host: [" + host + "], TIP port: [" + port + "], Could not obtain TIP response status due to the following error: " + ex, ex);
			}           
		}
		catch (Exception e)
		{
        	ICSLogger.fatal(userSession.getSessionID(), userSession.getUserNumber(), "TIPDataSource.receive - General failure during delete data from Enterprise. TIP host: [" + host + "], TIP port: [" + port + "], ILOG was [" + userSession.getILog() + "].", e);
        	throw new MessagingException(e.getMessage());
		}

        success = (tipStatus==0) ? true : false;
        return success;
	}
	
	/**
	 * Sends exactly one padded block and reads exactly one block back. Callers that expect more
	 * blocks call Receive directly.
	 */
	private TIPResponse Transmit(TIP tipMessage, long sessionId, String userId) throws Exception
	{
		String msg = tipMessage.toMessage();
		
		// transmit the message
		sockOut.write(this.padMessage(msg).getBytes());
		sockOut.flush();
	        	
		// Cache the time that the request message was sent and
		// the last request message sent.  These two items
		// are used in the Receive() method to log requests
		// whose response took longer than the configured threshold.
		// Sign-on messages carry the password, so their text is kept out of the logs.
		String logMsg = (tipMessage instanceof TIPSignOn) ? "TIPSignOn" : msg;
		// Stamped after the flush, so the threshold check measures only the wait for the reply.
		this.requestTimeMilliSecs = System.currentTimeMillis();
		this.lastRequestMsg = logMsg;
		
		ICSLogger.debug(sessionId, userId, "TIPDataSource.Transmit - [" + logMsg + "]");
							
		// wait for the response
		return this.Receive(sessionId, userId);
	}

	/**
	 * Pads to nBlockSize - 1 characters plus a newline. With nBlockSize 256, a 40-character
	 * message gets 215 pad characters and "\n" for 256 in all. A message of nBlockSize - 1
	 * characters or more gets only the newline, so the result is longer than one block.
	 */
	private String padMessage(String sMsg)
	{
		StringBuffer sbMsg = new StringBuffer(sMsg);

		int nLen = sMsg.length();
		for(int n = 0;n < nBlockSize - nLen - 1;n++)
		{
			sbMsg.append(padChar); // pad to the block size, leaving room for the newline
		}
		sbMsg.append("\n");
		return sbMsg.toString();
	}
	
	/**
	 * Reads until a full block has arrived or the stream ends. A new zero-filled buffer is used
	 * each call, so on a short read the bytes after ttlbytesin stay zero.
	 */
	private TIPResponse Receive(long sessionId, String userId) throws Exception
	{ 
		// read the istream looking for nBlockSize bytes
		int bytesin;
		byte[] respData = new byte[nBlockSize];
		int ttlbytesin = 0;
		do
		{  
			// Reads may return part of a block, e.g. 300 then 212 bytes for a 512-byte block; each
			// read continues where the last one stopped.
			bytesin = sockIn.read(respData, ttlbytesin, nBlockSize - ttlbytesin);
			if (bytesin == -1) break; // no more bytes available on the socket.
			ttlbytesin += bytesin;
		}
		while (ttlbytesin < nBlockSize);
		
		long responseTimeMilliSecs = System.currentTimeMillis();
		
		// Log a possible E/S server hang if the response threshold is greater
		// than zero and the time difference between request and response
		// time is greater than the configured threshold.
		if ((this.responseThreshold > 0) && 
			((responseTimeMilliSecs - this.requestTimeMilliSecs) > this.responseThreshold))
		{
			StringBuilder sb = new StringBuilder();
			sb.append("TIPDataSource.Receive: The following socket request [");
			sb.append(this.lastRequestMsg);
			sb.append("] sent to TIP host: [");
			sb.append(this.host);
			sb.append("], TIP port: [");
			sb.append(this.port);
			sb.append("] took [");
			sb.append(responseTimeMilliSecs - this.requestTimeMilliSecs);
			sb.append("] milliseconds which is longer than the expected threshold value of [");
			sb.append(this.responseThreshold);
			sb.append("].");
			ICSLogger.warn(sessionId, userId, sb.toString());
		}
		
        StringBuffer sb = new StringBuffer();
        
        // log the full block of data received
        sb.append("TIPDataSource.Receive - Received" + ttlbytesin + " bytes. [");
        for (int i = 0; i < ttlbytesin; i++)
        {
			// Printable ASCII only; anything else is written as hex.
			if(respData[i] >= 32 && respData[i] < 127)
			{
				sb.append((char)respData[i]);  // printable characters as they are
			}
			else
			{
				// Bytes above 0x7F are negative in Java and print sign-extended, e.g. 0x80 as
				// "ffffff80"; 0x0A prints as "a".
				sb.append("[0x" + Integer.toHexString(respData[i]) + "]");
			}
        }
        sb.append("]");
        ICSLogger.debug(sessionId, userId, sb.toString());
		
        // A short block is still parsed and returned, after the warnings.
        if (ttlbytesin < nBlockSize)
        {
        	// Log a warning if the block size received is less
        	// than the expected block size related to this E/S server instance.
        	StringBuilder sb2 = new StringBuilder();
			sb2.append("TIPDataSource.Receive: Expected to read [");
			sb2.append(nBlockSize);
			sb2.append("] bytes but read only [");
			sb2.append(ttlbytesin);
			sb2.append("] bytes.");
			ICSLogger.warn(sessionId, userId, sb2.toString());
			ICSLogger.warn(sessionId, userId, sb.toString());
        }
        
		return new TIPResponse(respData);
	}
	
	/**
	 * Picks the request variant by precedence: directive names first (4, 6, 5), then service
	 * reference (1), then M file reference (3), and otherwise address and APRF (2). With no
	 * filter, a default request is built.
	 */
	private TIPReceiveData createReceiveRequestByFilter(MetaData filter)
	{	
		if(filter != null)
		{
			String ownedAddress = null;
			String senderAddress = null;
			if(filter.getReceiverAddress() != null)
			{
				Address addr = filter.getReceiverAddress();
				StringBuffer sb = new StringBuffer();
				sb.append(addr.getEdiID());
				if (addr.getEdiQualifier().length() > 0) 
				{	// append the qualifier when one is present
					sb.append(":");
					sb.append(addr.getEdiQualifier());
				}
				ownedAddress = sb.toString();
			}
			if(filter.getSenderAddress() != null)
			{
				Address addr = filter.getSenderAddress();
				StringBuffer sb = new StringBuffer();
				sb.append(addr.getEdiID());
				if (addr.getEdiQualifier().length() > 0) 
				{	// append the qualifier when one is present
					sb.append(":");
					sb.append(addr.getEdiQualifier());
				}
				senderAddress = sb.toString();
			}	
			
			// Directive requests: methods that emulate directives on the E/S node
			// add the Directive Version to the filter before sending it to receive(). 
			
			if ((filter.getApplicationReference() != null) && (filter.getApplicationReference().equals("CSRMBLIST"))) 
			{
				// Directive variants carry only the directive version; addresses and references
				// are ignored.
				return new TIPReceiveData(4, null, null, null, null, null, filter.getDirectiveVersion());					
			}
			else if ((filter.getApplicationReference() != null) && (filter.getApplicationReference().equals("CSRPBLIST")))
			{
				return new TIPReceiveData(6, null, null, null, null, null, filter.getDirectiveVersion());						
			}
			else if ((filter.getApplicationReference() != null) && (filter.getApplicationReference().equals("CSRTRLIST")))
			{
				return new TIPReceiveData(5, null, null, null, null, null, filter.getDirectiveVersion());
			}
			else if (filter.getServiceReference() != null) 
			{
				return new TIPReceiveData(1, ((filter.getServiceReference()).toString()), null, null, null, null, filter.getDirectiveVersion());
			}
			else if (filter.getMFileReference() != null)
			{
				return new TIPReceiveData(3, ((filter.getMFileReference()).toString()), null, null, null, null, filter.getDirectiveVersion());
			}
			else
			{
				// Either address, or the APRF, may be null here when the filter leaves it unset.
				return new TIPReceiveData(2, null, senderAddress, filter.getApplicationReference(), null, ownedAddress, filter.getDirectiveVersion() );
			}
		}
		else
		{
			return new TIPReceiveData();
		}
	}

	  public void onMessage(Message message, int status) throws Exception {
		  System.out.println("onMessage Notification recived");
		}
	  
	 public void onMessageException(MessagingException msgException) {
	 }

	 public static void main(String[] args) throws Exception {
		 TIPDataSource ds = new TIPDataSource();
		 ds.addMessageListener(ds);
		 ds.connect("TESTUSR01", "PASSWORD".toCharArray(), 83278327L, 237487632L, 'S');
		 System.out.println("CONNECTED---");
		 System.out.println("REQUESTING RECEIVE---");
		 ds.receive(null, null);
		 ds.close();
		 System.out.println("DISCONNECTED---"); 
	 }
	 
	 /**
		 * Returns a collection of TIP data sources for a user based on the additional E/S nodes the user is eligible
		 * to retrieve messages from.  The data sources returned will already be connected.  This method finds
		 * and connects to each of the additional TIP data sources immediately.  Nodes that fail to connect
		 * are logged and left out.
		 */

		public static List getAdditionalTIPDSForUser(ICSUserSession userSession)
		{
			List connectedTIP = new ArrayList();
			 
			if (userSession != null)
			{
				// Get the list of additional ESNodeConfigs that are available to
				// this user.
				List additionalESNodeConfigs = getAdditionalESNodeConfigsForUser(userSession);
				
				if (additionalESNodeConfigs.size() > 0)
				{
					// Construct and connect a separate TIP data source
					// for each E/S node.
					
					Iterator iterConfig = additionalESNodeConfigs.iterator();
					while (iterConfig.hasNext())
					{
						ESNodeInstance esNodeConfig = (ESNodeInstance)iterConfig.next();

						try
						{
							// Create and attempt to connect datasource.  The act of
							// connecting will actually attempt to sign-on to the E/S node.
							TIPDataSource dsTIP = new TIPDataSource();
						    // Nodes from getAdditionalESNodeConfigsForUser are marked alternate,
						    // so connect signs on once with the node's stored remote password.
						    dsTIP.connect(userSession.getUserNumber(), userSession.getPassword().toCharArray(), userSession.getILog(), userSession.getSessionID(), 'R', esNodeConfig);
							connectedTIP.add(dsTIP);
						}
						catch (Exception exTIPDS)
						{
							ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), "TIPDataSource.getAdditionalTIPDSForUser: Error creating connection to additional TIP data source for ESNode: " + esNodeConfig + ". ESNode will not be used in this session. Error was: " + exTIPDS, exTIPDS);
						}
					}
				}
			}
			
			return connectedTIP;
		}

		/**
		 * Returns a list of E/S node configurations that are available
		 * to the given user other than the user's "home" E/S node.
		 * Returns null when no user session is given.
		 */

		public static List getAdditionalESNodeConfigsForUser(ICSUserSession userSession)
		{
			List additionalESNodeConfigs = null;
			
			// For efficiency, check the GP cache for stored hash for the given
			// user number.
			if (userSession != null)
			{
				// The method name in the key keeps this entry apart from other cache entries for
				// the same user number.
				String sarrKeys[] = new String[2];
				sarrKeys[0] = userSession.getUserNumber();
				sarrKeys[1] = "TIPDataSource.getAdditionalESNodeConfigsForUser";
				HashMap hashMap = GPCache.get(sarrKeys);
				
				if (hashMap == null)
				{
					additionalESNodeConfigs = new ArrayList();
					
					// Check to see whether this user has multi-ES node entry.
					// If so, look up the users mailbox retention period,
					// and attempt to find additional nodes if the user's mailbox
					// retention is not zero, if the date node activated was
					// returned from the DB and if the number of days since the
					// ESMultiNode entry was activated is not more than the
					// mailbox retention period.
					ESMultiNodeUsersHelper daoESMultiNodeTbl = new ESMultiNodeUsersHelper();
					
					try
					{
						// When there is no multi-node row, the empty list is still cached below,
						// so later calls skip the database.
						if (daoESMultiNodeTbl.select(userSession.getInternalUserNumber()))
						{
							UsersTableHelper daoUsersTbl = new UsersTableHelper();
							int mbRetention = daoUsersTbl.getMailboxRetention(userSession.getInternalUserNumber());
							if ((mbRetention > 0) && (daoESMultiNodeTbl.activated != null))
							{
								Calendar calToday = Calendar.getInstance();
								Calendar calActivated = new GregorianCalendar();
								calActivated.setTime(daoESMultiNodeTbl.activated);
								int activatedDays = DateHelper.diff(calToday, calActivated);
								
								ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(), "TIPDataSource.getAdditionalESNodeConfigsForUser: User ESMultiNode entry found, users mailbox retention: [" + mbRetention + "], activated on E/S node: [" + activatedDays + "] days.");
								
								// With a retention of 30, an activatedDays value of 30 still
								// qualifies and 31 does not.
								if (activatedDays <= mbRetention)
								{
									// Get all configured E/S node instances and
									// add configs for each not equal to the
									// user's home node.
									ESServiceLocator svcLoc = ESServiceLocator.getESServiceLocator();
									ESNodeInstance[] esConfigNodes = svcLoc.getConfiguredESNodeInstance();
									
									if (esConfigNodes != null)
									{
										for (int i = 0; i<esConfigNodes.length; i++)
										{
											// Every configured node except the one whose ID
											// matches the user's home node is added.
											if (!(esConfigNodes[i].getESNodeId().equals(daoESMultiNodeTbl.esnodeid)))
											{
												// The E/S Node Id was not equal to
												// the user's home node so this configuration
												// is not the user's home node.
												esConfigNodes[i].setAlternateESNodeInstance(true);
												additionalESNodeConfigs.add(esConfigNodes[i]);
												ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(), "TIPDataSource.getAdditionalESNodeConfigsForUser: Adding additonal ES Node config to be returned: " + esConfigNodes[i]);
											}
										}
									}
								}
							}
							else ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(), "TIPDataSource.getAdditionalESNodeConfigsForUser: Either mail box retention is zero or ESMultiNode activated is null for user.");
						}
						
						// Store this additionalESNodeConfigs list in the GP Cache
						// so a check does not need to be made again for this user.
						String sKey = GPCache.buildHashKey(sarrKeys);
						// The cache is written only when the lookup finished without an exception.
						hashMap = new HashMap();
						hashMap.put(sKey, additionalESNodeConfigs);
						GPCache.put(sarrKeys, hashMap);
					}
					catch (Exception ex)
					{
						// On error, whatever was added so far is returned and nothing is cached,
						// so the next call repeats the lookup.
						ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), "TIPDataSource.getAdditionalESNodeConfigsForUser: Error occurred trying to determine if this user has additional TIP data sources. No additional TIP data sources are being returned this session. Error was: " + ex, ex);
					}
				}
				else
				{
					// The GP cache already holds the list of additional
					// eligible E/S nodes for this user; take it from the map.
					String sKey = GPCache.buildHashKey(sarrKeys);
					// The list is taken from the cache as stored, including an empty one.
					additionalESNodeConfigs = (List)hashMap.get(sKey);
				}

				StringBuffer sbInfoMsg = new StringBuffer();
				sbInfoMsg.append("TIPDataSource.getAdditionalESNodeConfigsForUser: Found [");
				sbInfoMsg.append(additionalESNodeConfigs.size());
				sbInfoMsg.append("] additional ESNodeConfig instances to return for this user. ");
				
				Iterator iterConfig = additionalESNodeConfigs.iterator();
				while (iterConfig.hasNext())
				{
					ESNodeInstance esNode = (ESNodeInstance)iterConfig.next();
					sbInfoMsg.append(esNode.toString());
					sbInfoMsg.append(" ");
				}
				ICSLogger.info(userSession.getSessionID(), userSession.getUserNumber(), sbInfoMsg.toString());
			}
			
			return additionalESNodeConfigs;
		}

		public String getHost() {
			return host;
		}

		public int getPort() {
			return port;
		}

		public ESNodeInstance getESNodeInstance() {
			return esNodeConfig;
		}
}
