/*
 * Fetches a report from a remote report server over a TCP socket, using a fixed-width text
 * protocol, and streams the report bytes to a caller-supplied output stream while recording the
 * request in a report history table. retrieveReport sends its messages in a fixed order: SGN(01),
 * EST, GRR, repeated SSQ polls, then RRR and RMD to stream DAT messages until TRD, and finally ABL
 * and SGN(02) before the socket is closed. Each message builder writes a shared header of ID,
 * version, four-digit length and sixteen-digit session id, and the get* parsers read fields at
 * fixed byte offsets. The builders, parsers and I/O helpers all work through instance fields that
 * retrieveReport sets, so they need that call to have set them first.
 */
package com.selravia.ics.reports;

import com.selravia.ics.exceptions.ReportException;
import com.selravia.ics.exceptions.ReportRequestException;
import com.selravia.ics.exceptions.ReportServerSignonException;
import com.selravia.ics.exceptions.ReportServiceNotAvailableException;
import com.selravia.ics.j2ee.db.CSRReportHist;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.util.ILogHelper;
import com.selravia.ics.util.TransliterationOutputStream;
import com.selravia.ics.valueobjects.ReportOptionData;
import com.selravia.ics.valueobjects.UserProfile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ICSReports
{
	/**
	 * Opened anew by each retrieveReport call, then closed and set back to null in its finally
	 * block.
	 */
	private Socket socket;

	/**
	 * Taken from the socket after it connects; readBytes reads from is and Transmit writes to os.
	 */
	private InputStream is;
	private OutputStream os;

	/**
	 * Set at the start of retrieveReport; displayBytes and the parsers log through it, and GRR
	 * reads its user profile.
	 */
	private ICSUserSession	userSession; 
	/**
	 * Read by GRR for report type, format, separator and option string.
	 */
	private ReportOptionData reportOptionData;

	/**
	 * These formats fix the width of header fields, so the numbers they print are zero-padded to
	 * the width the protocol expects.
	 */
	private DecimalFormat dfSessionId;
	private DecimalFormat dfMessageLength;
	private DecimalFormat dfOptionListLength;

	/**
	 * Starts at 0, so messages built before EST is answered carry sixteen zeros; after a
	 * successful EST it holds the server's session id, which later messages carry.
	 */
	private long sessionId = 0;

    //-------------------------------------------------------------------------
    public ICSReports()
	{
		// For example, 42 becomes "0000000000000042", a 148-character message gives "0148", and an
		// option list of 9 characters gives "009".
		dfSessionId      = new DecimalFormat("0000000000000000");
		dfMessageLength  = new DecimalFormat("0000");
		dfOptionListLength = new DecimalFormat("000");
	}

    //-------------------------------------------------------------------------
	public long retrieveReport(
		 OutputStream osReportData, 
  		 ICSUserSession us,
  		 ReportOptionData rod) 
  	 throws 
  	 	ReportServiceNotAvailableException, 
  	 	ReportServerSignonException, 
  	 	ReportRequestException,
  	 	ReportException
	{
		// Used both for the history row's start time and for the elapsed milliseconds in the final
		// log line.
		long requestStart   = System.currentTimeMillis();
		long bytesWritten      = 0;
		CSRReportHist reportHistDao = null;

		String reportServerUser = null;
		String reportServerPswd = null;

		// Records which sign-ons succeeded, so the finally block sends only the matching
		// sign-offs: ABL when EST is present and SGN(02) when SGN is present.
		List  completedSGNEST = new ArrayList();

		// Setting NOREPORTHIST to any value skips the log number and the history row; logNum then
		// stays 0 in the log messages.
		boolean noReportHist = System.getProperty("NOREPORTHIST")!=null;

		// The session is checked before the other arguments because the later warnings log with
		// its session id and user number; the null-session warning has to use 0 and "SYSTEM"
		// instead.
		userSession = us;
		reportOptionData   = rod;
		
		if( userSession == null )
		{
			String errMsg = "ICSReports.retrieveReport: An invalid null ICSUserSession was passed.";
			ICSLogger.warn(0, "SYSTEM", errMsg);
			throw new ReportException( errMsg );
		}
		
		if( rod == null )
		{
			String errMsg = "ICSReports.retrieveReport: An invalid null ReportOptionData was passed.";
			ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(), errMsg);
			throw new ReportException( errMsg );
		}
		
		if( osReportData == null )
		{
			String errMsg = "ICSReports.retrieveReport: An invalid null OutputStream was passed.";
			ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(), errMsg);
			throw new ReportException( errMsg );
		}

		// Create an internal log number for the report request
		//
		long logNum = 0;
		// A log number of zero is treated as a failure, and the request is refused before any
		// connection is made.
		if( !noReportHist )
		{
			logNum = ILogHelper.getILog( userSession.getInternalUserNumber() );
			
			if( logNum == 0 ) 
			{
				String errMsg = "ICSReports.retrieveReport: An invalid internal log number of zero was generated for tracking purposes. Please retry this report request.";
				ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), errMsg);
				throw new ReportException( errMsg );
			}
			else
			{
				ICSLogger.info(userSession.getSessionID(), userSession.getUserNumber(), 
						"ICSReports.retrieveReport: Report request assigned log number [" + logNum + "] with report option data: "
						+ rod
						);
			}
			
		}
		

		// ReportException and its subclasses pass through unchanged, any other exception (I/O,
		// socket timeout, number parsing) is wrapped in a ReportException, and the finally block
		// always attempts sign-off, socket close and the history update.
		try
		{
			// Retrieve report server properties
			//
			ICSServiceProperties icsserviceProps = new ICSServiceProperties();
			String reportServerHost    = icsserviceProps.getProperty("ReportServerHost");
			int    reportServerPort    = icsserviceProps.getIntegerProperty("ReportServerPort");
			// Applied below through setSoTimeout, so any read that blocks longer than this throws,
			// and the general catch turns that into a ReportException.
			int    reportServerTimeout = icsserviceProps.getIntegerProperty("ReportServerTimeoutMilliSecs");
			reportServerUser           = icsserviceProps.getProperty("ReportServerUser");
			reportServerPswd           = icsserviceProps.getProperty("ReportServerPassword");
			
			if( !noReportHist )
			{
				// Create a row in the report hist table
				//
				reportHistDao              = new CSRReportHist();
				reportHistDao.userNo       = userSession.getInternalUserNumber();
				reportHistDao.sessionId    = userSession.getSessionID();
				reportHistDao.logNo        = logNum;
				reportHistDao.reportFormat = reportOptionData.getReportFormat();
				reportHistDao.reportType   = reportOptionData.getReportType();
				reportHistDao.reportOptionData = reportOptionData;
				reportHistDao.reportRequestStart = new Date(requestStart);
				reportHistDao.managedServerId = System.getProperty("ICSManagedServerID");
				UserProfile profile = userSession.getUserProfile();
				
				if( profile!=null && profile.isMailslotUser() )
				{
					reportHistDao.mailSlotNo = profile.getMailslotNumber();
				}
				
				try
				{
					// A failed insert is only logged and the report is still fetched;
					// updateRequestEnd is still attempted on the same object at the end.
					reportHistDao.insert();
				}
				catch( Exception e )
				{
					ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), 
									"ICSReports.retrieveReport: Error occured attempting to create a row in the report history table with log number ["
									+ logNum + "]. Error: " + e,
									e
					);
				}
			}

			try 
			{
				socket = new Socket(reportServerHost, reportServerPort);
			} 
			catch (Exception ex) 
			{
				// Left null so the finally block does not try to close a socket that never
				// connected.
				socket = null;
				String errMsg = "ICSReports.retrieveReport: Could not connect to report server @ [" + reportServerHost +":"+ reportServerPort + "] due to the following error: " + ex;
				if( reportHistDao!=null ) reportHistDao.lastError = errMsg;
				ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), errMsg, ex);
				throw new ReportServiceNotAvailableException( errMsg );
			}

			// Set the socket timeout
			//
			socket.setSoTimeout( reportServerTimeout );

			is = socket.getInputStream();
			os = socket.getOutputStream();

			// Sends the server account sign-on with function "01"; only an RSP with protocol
			// status 0 counts as success.
			byte[] data = Transmit(SGN("01", reportServerUser, reportServerPswd).getBytes(), true);
			if (getMessageId(data).equals("RSP") && getRSPProtocolStatus(data) == 0)
			{
				// Any other reply throws before this entry is added, so no SGN(02) sign-off is
				// sent for a sign-on that failed.
				completedSGNEST.add("SGN");
			} 
			else 
			{
				String errMsg = "ICSReports.retrieveReport: Unexpected message type or protocol status returned from SGN(01) request. " +
							"Returned message type ["       + getMessageId(data) +
							"]. Returned protocol status [" + getRSPProtocolStatus(data) +
							"]. Returned reference data ["  + getRSPReferenceData(data) + 
							"].";
				
				if( reportHistDao!=null ) reportHistDao.lastError = errMsg;
				ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), errMsg);
				throw new ReportException( errMsg );
			}

			// Signs on the end user with that user's own number and password, unlike SGN, which
			// uses the server account from the properties.
			data = Transmit(EST(userSession.getUserNumber(), userSession.getPassword()).getBytes(), true);
			if (getMessageId(data).equals("RSP") && getRSPProtocolStatus(data) == 0) 
			{
				completedSGNEST.add("EST");
			} 
			else 
			{
				// An RSP with a non-zero status becomes a ReportServerSignonException, so callers
				// can tell rejected credentials apart from protocol errors, which become a plain
				// ReportException.
				if( getMessageId(data).equals("RSP") )
				{
					String errMsg = "ICSReports.retrieveReport: EST request resulted in non zero protolcol status of [" + getRSPProtocolStatus(data) + 
										"]. Returned reference data [" + getRSPReferenceData(data) + "].";
					if( reportHistDao!=null ) reportHistDao.lastError = errMsg;
					ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(), errMsg);
					throw new ReportServerSignonException( errMsg );
				}
				else
				{
					String errMsg = "ICSReports.retrieveReport: Unexpected message type returned from EST request. " +
			 						  "Returned message type [" + getMessageId(data) + "].";
					if( reportHistDao!=null ) reportHistDao.lastError = errMsg;
					ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), errMsg);
					throw new ReportException( errMsg );
				}
			}

			// Set session id for later use
			//
			sessionId = getRSPSessionId(data);
			
			// GRR carries the sessionId just taken from the EST reply, so it has to follow EST; an
			// RSP with a non-zero status becomes a ReportRequestException.
			data = Transmit(GRR().getBytes(), true);
			if( getMessageId(data).equals("RSP") && getRSPProtocolStatus(data)==0 )
			{
				// Good return from the GRR request
				//
			}
			else if( getMessageId(data).equals("RSP") )
			{
				String errMsg = "ICSReports.retrieveReport: GRR request resulted in a non zero protocol status of [" + getRSPProtocolStatus(data) +
					  "]. Returned reference data [" + getRSPReferenceData(data) +
					  "].";
				if( reportHistDao!=null ) reportHistDao.lastError = errMsg;
				ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(), errMsg);
				throw new ReportRequestException( errMsg );
			}
			else
			{
				String errMsg = "ICSReports.retrieveReport: Unexpected message type returned from GRR request. " +
		 		  "Returned message type [" + getMessageId(data) + "].";
				if( reportHistDao!=null ) reportHistDao.lastError = errMsg;
				ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), errMsg);
				throw new ReportException( errMsg );
			}

			// The trimmed reference data from the GRR reply names the report in the later SSQ, RRR
			// and STA messages.
			String reportRefID = getRSPReferenceData(data);
			String rssStatus = "";
			// Polls back to back with no pause; each pass blocks in Receive until an RSS arrives
			// or the socket timeout fires.
			do 
			{
				data = Transmit(SSQ(reportRefID).getBytes(), true);
				if( !getMessageId(data).equals("RSS") )
				{
					String errMsg = "ICSReports.retrieveReport: Unexpected message type returned from SSQ request. " +
			 					  	"Returned message type [" + getMessageId(data) + "].";
					if( reportHistDao!=null ) reportHistDao.lastError = errMsg;
					ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), errMsg);
					throw new ReportException( errMsg );
				}

				// After the loop, only AVL with a positive file length leads to retrieval. Any
				// other final status, including the empty string returned for a short RSS or a
				// file length that fails to parse, returns 0 bytes with no exception.
				rssStatus = getRSSEntityStatus(data);
				
			// DO loop while in the RGP status.  Generation in Progress.
			//
			} while (rssStatus.equals("RGP"));

			// If the report data is available and there is actually report
			// data that we can retrieve
			//
			if( rssStatus.equals("AVL") && getRSSFileLength(data) > 0 ) 
			{
				// Check for EBCDIC mask condition
				//
				if( reportOptionData.useEBCDICCharSet() )
				{
					// The local osReportData is replaced by the wrapper so every later write goes
					// through transliteration; the caller's stream sits underneath it.
					OutputStream osTransliterated = null;
					try
					{
						// Wrap the caller's stream so report data is translated to EBCDIC
						//
						osTransliterated = new TransliterationOutputStream(
								'7', 
								null, 
								new Long( userSession.getInternalUserNumber() ),
								true,
								osReportData
						);
						osReportData = osTransliterated;
					}
					catch( Exception exTranslit )
					{
						// A construction failure is only logged, and the report is then written
						// untranslated to the caller's stream.
						String errMsg = "ICSReports.retrieveReport: Unexpected error constructing transliteration output stream. " +
						"Report data will not be translated into EBCDIC format. Error: " + exTranslit;
						ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), errMsg);
					}
				}

				// The server must answer RRR with TRR before RMD is sent; any other reply stops
				// the request.
				data = Transmit(RRR(reportRefID).getBytes(), true);
				if( !getMessageId(data).equals("TRR") )
				{
					String errMsg = "ICSReports.retrieveReport: Unexpected message type returned from RRR request. " +
			 					  "Returned message type [" + getMessageId(data) + "].";
					if( reportHistDao!=null ) reportHistDao.lastError = errMsg;
					ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), errMsg);
					throw new ReportException( errMsg );
				}

				// Read the report data from the report server
				//
				data = Transmit(RMD().getBytes(), true);
				// Each DAT carries its own four-digit payload length at bytes 25-28.
				int dataLength = -1;
				// The first message comes from the RMD reply and the rest from Receive. A DAT is
				// written out, TRD ends the transfer, and any other message id ends the loop with
				// no error.
				while( getMessageId(data).equals("TRD") || getMessageId(data).equals("DAT") )
				{
					if( getMessageId(data).equals("DAT") )
					{
						// Get actual length of data
						//
						dataLength = Integer.parseInt(new String(data, 25, 4));
						
						// Write part of it
						//
						osReportData.write(data, 29, dataLength);

						// Flush it
						//
						osReportData.flush();
						
						// Update byte counter
						//
						bytesWritten += (long) dataLength;
					} 
					else if( getMessageId(data).equals("TRD") )
					{
						// All data read
						//
						Transmit(STA(reportRefID, null, "RCV").getBytes(), false);
						// The STA is sent without waiting for a reply, so the loop must exit here
						// rather than fall through to Receive.
						break;
					}
					data = Receive();
				}
			}
		}
		catch( ReportException exReport )
		{
			// Rethrown as is so that the subclasses reach the caller without being wrapped by the
			// general catch below.
			throw exReport;
		}
		catch( Exception ex )
		{
			String errMsg = "ICSReports.retrieveReport: General Exception Caught. Error: " + ex;
			ICSLogger.error( userSession.getSessionID(), userSession.getUserNumber(), errMsg, ex );
			throw new ReportException( errMsg );
		}
		finally 
		{
			try
			{
				// ABL goes out before SGN(02), undoing the sign-ons in reverse order, and it
				// carries the sessionId from EST.
				if( completedSGNEST.contains( "EST" ) )
				{
					// Signoff the user from the report server
					byte[] data = Transmit( ABL().getBytes(), true );
					if( getMessageId( data ).equals( "RSP" ) && getRSPProtocolStatus( data ) == 0 )
					{
						// Successfully signed off user from report server.
					}
					else 
					{
						String errMsg = "ICSReports.retrieveReport: Unexpected message type or protocol status returned from ABL request. " +
									"Returned message type ["       + getMessageId(data) +
									"]. Returned protocol status [" + getRSPProtocolStatus(data) +
									"]. Returned reference data ["  + getRSPReferenceData(data) + 
									"].";
						ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(), errMsg);
					}
		
				}
				
				// Sends the server account sign-off with function "02", using the same user and
				// password as the sign-on.
				if( completedSGNEST.contains( "SGN" ) )
				{
					// Sign off from the report server
					byte[] data = Transmit(SGN( "02", reportServerUser, reportServerPswd ).getBytes(), true);
					if (getMessageId(data).equals("RSP") && getRSPProtocolStatus(data) == 0)
					{
						// Successfully signed off from the report server.
					} 
					else 
					{
						String errMsg = "ICSReports.retrieveReport: Unexpected message type or protocol status returned from SGN(02) request. " +
									"Returned message type ["       + getMessageId(data) +
									"]. Returned protocol status [" + getRSPProtocolStatus(data) +
									"]. Returned reference data ["  + getRSPReferenceData(data) + 
									"].";
						ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(), errMsg);
					}
				}
			}
			catch( Exception exABL )
			{
				// Errors here are logged and not rethrown, so the socket close and history update
				// below still run and the original outcome reaches the caller.
				String errMsg = "ICSReports.retrieveReport: Unexpected error occurred during ABL signoff phase with report server.";
				ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(),errMsg );
			}
			
			try 
			{
				if( socket != null ) 
				{
					socket.close();
					socket = null;
				}
			} 
			catch (IOException e) 
			{
				ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), 
						"ICSReports.retrieveReport: Error closing report server socket. Error: " + e, e);
			}

			// Runs on success and on failure alike; bytesWritten holds what was delivered before
			// any error, and lastError was set by whichever branch failed.
			if( reportHistDao!=null )
			{
				reportHistDao.reportBytesDelivered = bytesWritten;
				reportHistDao.reportRequestEnd = new Date();
				// Holds whatever sessionId the field has at this point, which is the EST session
				// id once EST has succeeded.
				reportHistDao.reportServerSessionId = sessionId;
				try
				{
					reportHistDao.updateRequestEnd();
				}
				catch( SQLException e )
				{
					ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), 
							"ICSReports.retrieveReport: Error occured attempting to update the report history table with log number ["
							+ logNum + "]. Error: " + e,
							e
					);
				}
			}
		}
		
		// Reached only when no exception was thrown, so failed requests get no timing line.
		long requestComplete = System.currentTimeMillis();
		ICSLogger.info(userSession.getSessionID(), userSession.getUserNumber(), 
				"ICSReports.retrieveReport: Report request with log number [" + logNum + "] fulfilled in " 
				+ (requestComplete - requestStart) + " ms and delivered "	 
				+ bytesWritten + " bytes of report data."
		);
		
		return bytesWritten;
	}

    //-------------------------------------------------------------------------
	protected String SGN(String function, String user, String pswd)
	{
		// For SGN the fields are 3+2+4+16+2+1+20+100, which is 148 characters, so the length field
		// becomes "0148".
		StringBuffer sb = new StringBuffer();

		sb.append("SGN");
		sb.append("01"); // Protocol version
		sb.append(dfMessageLength.format(0));
		sb.append(dfSessionId.format(sessionId));
		// makeLength with '0' right-justifies, so "1" would become "01" and "02" stays "02".
		sb.append(makeLength(function, 2, '0')); // Function code
		sb.append("A");                          // Service mode
		sb.append(makeLength(user, 20, ' ')); 	 // User
		sb.append(makeLength(pswd, 100, ' '));   // User pswd

		// Fill in the message length field
		//
		sb.replace(5, 9, dfMessageLength.format(sb.length()));

		return sb.toString();
	}

    //-------------------------------------------------------------------------
	protected String EST(String user, String pswd) 
	{
		StringBuffer sb = new StringBuffer();
		// The fixed part of EST is 169 characters, so a password of 8 characters gives a total of
		// 177 and a length field of "0177". The session id is sent as sixteen blanks, not taken
		// from the sessionId field.
		DecimalFormat dfPswdLen = new DecimalFormat("000");

		sb.append("EST");
		sb.append("01");                        // Protocol version
		sb.append(dfMessageLength.format(0));
		sb.append(makeLength(null, 16, ' '));   // Session ID
		sb.append(makeLength(user, 40, ' '));   // User
		sb.append(makeLength(null, 4, ' '));    // Application ID
		sb.append(makeLength(null, 12, ' '));   // Advice
		sb.append(makeLength(null, 9, ' '));    // Profile ID field
		sb.append(makeLength(null, 12, ' '));   // Secondary user
		sb.append(makeLength(null, 24, ' '));   // Secondary user PW
		sb.append(makeLength(null, 9, ' '));    // Terminal ID
		sb.append(makeLength(null, 24, ' '));   // Operator/Context Info
		sb.append('A');                         // ASCII charset
		sb.append('0');                         // No extended standard

		// From here on we need to handle optional User pswd field
		//
        sb.append("00000");  // 5 filler bytes
		// Written as three digits ahead of the password itself, so an 8-character password gives
		// "008".
		sb.append(dfPswdLen.format(pswd.length())); 	// User pswd length
		sb.append(pswd);                         		// User pswd

		// Fill in the message length field
		//
		sb.replace(5, 9, dfMessageLength.format(sb.length()));

		return sb.toString();
	}

    //-------------------------------------------------------------------------
	protected String ABL() 
	{
		StringBuffer sb = new StringBuffer();

		// ABL is the bare 25-character header, so its length field is "0025".
		sb.append("ABL");
		sb.append("01"); // Protocol version
		sb.append(dfMessageLength.format(0));
		sb.append(dfSessionId.format(sessionId));

		// Fill in the message length field
		//
		sb.replace(5, 9, dfMessageLength.format(sb.length()));

		return sb.toString();
	}

    //-------------------------------------------------------------------------
	protected String GRR() 
	{
		// The header, 8-character type, 3-character format and separator end at offset 37; the
		// three-digit option list length sits at offsets 37-39, and the options follow from offset
		// 40.
		StringBuffer sb = new StringBuffer();

		sb.append("GRR");
		sb.append("01"); // Protocol version
		sb.append(dfMessageLength.format(0));
		sb.append(dfSessionId.format(sessionId));
		sb.append(makeLength(reportOptionData.getReportType(), 8, ' '));   // Report Type
		sb.append(makeLength(reportOptionData.getReportFormat(), 3, ' '));
		sb.append(reportOptionData.getOptionListSeparator());
		
		int optListLengthOffset = sb.length();
		sb.append( dfOptionListLength.format(0) );

		String optionList = reportOptionData.buildOptionString();
		int optionListLength = 0;
		
		if( optionList!=null && optionList.length() > 0 )
		{
			sb.append( optionList );
			optionListLength = optionList.length();
		}
		
		// If the user is a mailslot user, then add the mail slot option
		//
		UserProfile profile = userSession.getUserProfile();
		if( profile!=null && profile.isMailslotUser() )
		{
			// A separator is inserted only when options exist and do not already end with one. For
			// example, options "A=1" with separator ';' and mailslot 7 give "A=1;MS=7;", whose
			// length is 3+1+5 = 9, written as "009".
			if( optionList!=null && optionList.length()>0 && 
				optionList.charAt( optionList.length()-1 ) != reportOptionData.getOptionListSeparator()
			)
			{
				// Separate the mail slot option from the preceding options
				//
				sb.append( reportOptionData.getOptionListSeparator() );
				optionListLength+=1;
			}

			StringBuffer sbMSOpt = new StringBuffer();
			sbMSOpt.append("MS=");
			sbMSOpt.append( profile.getMailslotNumber() );
			sbMSOpt.append( reportOptionData.getOptionListSeparator() );
			sb.append( sbMSOpt.toString() );
			optionListLength+=sbMSOpt.length();
		}

		// Fill in the message length field
		//
		sb.replace(5, 9, dfMessageLength.format(sb.length()));
		
		// Replace the option list length field with the computed length
		//
		sb.replace(optListLengthOffset, optListLengthOffset+3, dfOptionListLength.format(optionListLength) );

		return sb.toString();
	}

    //-------------------------------------------------------------------------
	protected String SSQ(String refID) 
	{
		StringBuffer sb = new StringBuffer();

		// SSQ is the header plus a 20-character reference, 45 characters in total, so its length
		// field is "0045"; RRR below has the same layout.
		sb.append("SSQ");
		sb.append("01"); // Protocol version
		sb.append(dfMessageLength.format(0));
		sb.append(dfSessionId.format(sessionId));
		sb.append(makeLength(refID, 20, ' '));   // Reference ID

		// Fill in the message length field
		//
		sb.replace(5, 9, dfMessageLength.format(sb.length()));

		return sb.toString();
	}

    //-------------------------------------------------------------------------
	protected String RRR(String refID)
	{
		StringBuffer sb = new StringBuffer();

		sb.append("RRR");
		sb.append("01"); // Protocol version
		sb.append(dfMessageLength.format(0));
		sb.append(dfSessionId.format(sessionId));
		sb.append(makeLength(refID, 20, ' '));   // Reference ID

		// Fill in the message length field
		//
		sb.replace(5, 9, dfMessageLength.format(sb.length()));

		return sb.toString();
	}

    //-------------------------------------------------------------------------
	protected String STA(String refid1, String refid2, String status)
	{
		StringBuffer sb = new StringBuffer();

		// The header plus 20, 6 and 3 characters gives 54 characters; a null refid2, as sent after
		// TRD, becomes six spaces.
		sb.append("STA");
		sb.append("01"); // Protocol version
		sb.append(dfMessageLength.format(0));
		sb.append(dfSessionId.format(sessionId));
		sb.append(makeLength(refid1, 20, ' '));   // Reference ID 1
		sb.append(makeLength(refid2, 6, ' '));    // Reference ID 2
		sb.append(makeLength(status, 3, ' '));    // Status

		// Fill in the message length field
		//
		sb.replace(5, 9, dfMessageLength.format(sb.length()));

		return sb.toString();
	}

    //-------------------------------------------------------------------------
	protected String RMD() 
	{
		StringBuffer sb = new StringBuffer();

		// The header plus two fixed 6-digit fields gives 37 characters, so the length field is
		// "0037".
		sb.append("RMD");
		sb.append("01"); // Protocol version
		sb.append(dfMessageLength.format(0));
		sb.append(dfSessionId.format(sessionId));
		sb.append("000000");  // Always 000000
		sb.append("999999");  // Always 999999

		// Fill in the message length field
		//
		sb.replace(5, 9, dfMessageLength.format(sb.length()));

		return sb.toString();
	}

	// Fields common to all responses
	// Message ID			Bytes 0-2
	// Protocol version		Bytes 3-4
	// Message length		Bytes 5-8
	// Session ID			Bytes 9-24

	// Response message fields
	// Protocol Status		Bytes 25-30 (0 = Success)
	// Reference Data		Bytes 31-n

	// RSS message fields
	// Entity Status		Bytes 31-33
	// File length			Bytes 68-76

	// DAT message fields (following the 25 common bytes)
	// Data length			Bytes 25-28
	// Data					Bytes 29-n

    //-------------------------------------------------------------------------
	protected String getMessageId(byte[] data) 
	{
		// Returns "" for null or short input, so the equals checks in the callers fail instead of
		// throwing.
		if (data != null && data.length >= 3) 
		{
			return new String(data, 0, 3);
		} 
		else 
		{
			return "";
		}
	}

    //-------------------------------------------------------------------------
	protected int getRSPProtocolStatus(byte[] data) 
	{
		// Returns -1 for non-RSP or short messages. The six characters at 25-30 are trimmed before
		// parsing, so "000000" gives 0, and a parse failure is logged and also gives -1.
		int status = -1;

		// Protocol status is present only in response messages, and occupies bytes 25-30.
		//
		if (data != null && data.length >= 31 && getMessageId(data).equals("RSP") ) 
		{
			try 
			{
				status = Integer.parseInt(new String(data, 25, 6).trim());
			} 
			catch (NumberFormatException ex) 
			{
				status = -1;
				ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(),  
								"ICSReports.getRSPProtocolStatus: Invalid data in RSP protocol status field.", ex);
			}
		}

		return status;
	}

    //-------------------------------------------------------------------------
 	protected long getRSPSessionId(byte[] data) 
 	{
 		// Reads bytes 9-24; Receive never returns fewer than 25 bytes, so that range exists for
 		// its results. Returns 0 for a non-RSP message or a field that is not a number.
 		long id = 0;
 		if (getMessageId(data).equals("RSP")) 
 		{
 			try 
 			{
 				id = Long.parseLong(new String(data, 9, 16));
 			} 
 			catch (NumberFormatException ex) 
 			{
 				ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(), 
 							"ICSReports.getRSPSessionId: Invalid data in RSP session ID field.", ex);
 			}
 		}

 		return id;
 	}

    //-------------------------------------------------------------------------
	protected String getRSPReferenceData(byte[] data) {
		// Needs more than 31 bytes, and the result is trimmed, so a space-padded reference such as
		// "ABC   " comes back as "ABC".
		String refdata = "";

		// Reference data is present only in RSP messages, and starts from byte 31
		//
		if (data != null && data.length > 31 && getMessageId(data).equals("RSP")) 
		{
			refdata = new String(data, 31, data.length - 31);
		}

		return refdata.trim();
	}

    //-------------------------------------------------------------------------
	protected int getRSSProtocolStatus(byte[] data)
	{
		// Works like getRSPProtocolStatus, but for RSS messages, again returning -1 when the field
		// is missing or not a number.
		int status = -1;

		// Protocol status is present only in RSS messages, and occupies bytes 25-30.
		//
		if (data != null && data.length >= 31 && getMessageId(data).equals("RSS") )
		{
			try
			{
				status = Integer.parseInt(new String(data, 25, 6).trim());
			}
			catch (NumberFormatException ex)
			{
				status = -1;
				ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), 
						"ICSReports.getRSSProtocolStatus: Invalid data in RSS protocol status field.", ex);
			}
		}

		return status;
	}

    //-------------------------------------------------------------------------
	protected String getRSSEntityStatus(byte[] data)
	{
		String entityStatus = "";

		// Entity status is present only in RSS messages, and occupies bytes 31-33.
		//
		if (data != null && data.length >= 34 && getMessageId(data).equals("RSS") )
		{
			// Returns the three characters at 31-33, or "" when the message is too short or is not
			// an RSS.
			entityStatus = new String( data, 31, 3);
		}

		return entityStatus;
	}

    //-------------------------------------------------------------------------
	protected long getRSSFileLength(byte[] data)
	{
		long length = 0;

		// File length is present only in RSS messages, and occupies bytes 68-76.
		//
		if (data != null && data.length >= 77 && getMessageId(data).equals("RSS") )
		{
			try
			{
				// Parses the nine characters at 68-76, so "000004096" gives 4096; a parse failure
				// is logged and gives 0, which makes retrieveReport skip retrieval.
				length = Long.parseLong(new String(data, 68, 9).trim());
			}
			catch (NumberFormatException ex)
			{
				length = 0;
				ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), 
						"ICSReports.getRSSFileLength: Invalid data in RSS file length field.", ex);
			}
		}
		
		return length;
	}

    //-------------------------------------------------------------------------
	protected byte[] Transmit(byte[] data, boolean waitForResponse)
			throws IOException 
	{
		// SGN messages carry the report server password after byte 48; keep it out of the log
		//
		if (getMessageId(data).equals("SGN") && data.length > 48)
			displayBytes(Arrays.copyOf(data, 48), "ICSReports.Transmit: ");
		else
			displayBytes(data, "ICSReports.Transmit: ");
		// Writes the complete message in one call. When waitForResponse is false the method
		// returns null without reading, and in this class that happens only for the STA sent after
		// TRD.
		os.write(data);
		os.flush();

		if (waitForResponse) return Receive();

		return null;
	}

    //-------------------------------------------------------------------------
	protected byte[] Receive() throws IOException 
	{
		byte[] respData = null;
		int bytesRead = -1;

		// Read fixed length message header first
		//
		respData = new byte[25];

		// Reads the 25-byte common header first; readBytes returns fewer bytes only when the
		// stream ends first.
		bytesRead = readBytes(respData);
		if (bytesRead != respData.length) 
		{
			throw new IOException(
					"Failed to read expected number of bytes. Expected to get: "
							+ respData.length + " bytes but got: " + bytesRead);
		}

		// Now we have the message length
		//
		int msgLen = Integer.parseInt(new String(respData, 5, 4));

		// The length field counts the header too, so a length of "0045" leaves 20 body bytes to
		// read.
		byte[] msgTmp = new byte[msgLen - respData.length];
		bytesRead = readBytes(msgTmp);
		if (bytesRead != msgTmp.length)
		{
			throw new IOException("Failed to read expected number of bytes. Expected to get: " + msgTmp.length + " bytes but got: " + bytesRead);
		}

		// Header and body are joined so that every parser offset counts from the start of the
		// message.
		byte[] msgComplete = new byte[respData.length + msgTmp.length];
		System.arraycopy(respData, 0, msgComplete, 0, respData.length);
		System.arraycopy(msgTmp, 0, msgComplete, respData.length, msgTmp.length);
		
		respData = msgComplete;

		displayBytes(respData, "ICSReports.Receive: ");

		return respData;
	}

    //-------------------------------------------------------------------------
	protected int readBytes(byte[] b) throws IOException 
	{
		int ttlBytesRead = 0;
		int bytesRead = -1;

		// A single read may return fewer bytes than asked for, so the loop keeps going until the
		// buffer is full or the stream reports -1. A socket timeout throws from read.
		while ((bytesRead = is.read(b, ttlBytesRead, b.length - ttlBytesRead)) != -1) 
		{
			ttlBytesRead += bytesRead;
			if (ttlBytesRead == b.length) break;
		}

		return ttlBytesRead;
	}

    //-------------------------------------------------------------------------
	protected void displayBytes(byte[] buff, String prompt) 
	{
		StringBuffer sb = new StringBuffer();

		sb.append(prompt);

		// Logs at most the first 100 bytes. Any byte below 0x20, which includes every byte with
		// its high bit set because Java bytes are signed, is shown in hex: 0x0A appears as "[0xa]"
		// and 0xFF as "[0xffffffff]".
		for (int i = 0; i < buff.length && i < 100; i++) 
		{
			if (buff[i] >= 0x20) 
			{
				sb.append((char) buff[i]);
			} 
			else 
			{
				sb.append("[0x" + Integer.toHexString(buff[i]) + "]");
			}
		}

		ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(), 
					sb.toString()
		);
	}
	
    //-------------------------------------------------------------------------
    /**
     * Converts/Adjusts the input string to be the expected length.
     * 
     * @param s - Input string
     * @param length - Expected length
     * @param fill - Fill character to pad or right justfy string to expected length
     * @return the string adjusted to the expected length
     */
	protected String makeLength(String s, int length, char fill)
	{
		// With fill '0' the string is right-justified and keeps its last characters, so
		// ("1",2,'0') gives "01" and ("123",2,'0') gives "23". With any other fill it is
		// left-justified and cut, so ("abc",2,' ') gives "ab"; a null string yields only the fill.
		StringBuffer sb = new StringBuffer(length);

		// Fill with spaces or zeros first
		//
		for (int i = 0; i < length; i++)
		{
			sb.append(fill);
		}

		if (s != null)
		{
			if (fill == '0')
			{
				// Right justify the string
				//
				for (int i = s.length() - 1, j = sb.length() - 1; i >= 0 && j >= 0; i--, j--)
				{
					sb.setCharAt(j, s.charAt(i));
				}
			} 
			else
			{
				// Left justify the string
				//
				for (int i = 0; i < s.length() && i < length; i++)
				{
					sb.setCharAt(i, s.charAt(i));
				}
			}
		}
		return sb.toString();
	}
}
