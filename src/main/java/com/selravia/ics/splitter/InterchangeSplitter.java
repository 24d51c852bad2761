/*
 * Splits the data a user session submits into separate interchanges and passes each one to the
 * registered listeners. split() chooses the input source: a supplied synchronous stream, a file in
 * the user's home directory, or a stored record found by the session's original send-file key. For
 * EDI data it wraps that source in a transliteration stream, then hands the buffered stream to
 * decompose. decompose fires begin and end notifications around the work. In between it either
 * treats binary or XML data as one unit, or runs the EDI parser one interchange at a time.
 * Metadata for each interchange is written into the shared ICSUserSessionData context from
 * SessionContextFactory before the listeners are called.
 */
package com.selravia.ics.splitter;

import com.ge.is.venus.edi.EdiInterchange;
import com.ge.is.venus.edi.EdiInterchangeNull;
import com.ge.is.venus.ediparser.EdiParser;
import com.ge.is.venus.ediparser.EdiParserResult;
import com.ge.is.venus.ediparser.EdiParserStatus;
import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.BatchAdminTableHelper;
import com.selravia.ics.j2ee.db.EEEUsersTable;
import com.selravia.ics.j2ee.db.MessageClassXRefTable;
import com.selravia.ics.j2ee.db.NodeTableHelper;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.db.datastorage.DataStorageResult;
import com.selravia.ics.j2ee.db.datastorage.ICSDataStore;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.tip.MetaData;
import com.selravia.ics.tip.TIPErrorConstants;
import com.selravia.ics.util.AddressUtilities;
import com.selravia.ics.util.TemporaryOutputFileFactory;
import com.selravia.ics.util.TemporaryOutputFileInstance;
import com.selravia.ics.util.TransliterationInputStream;
import com.selravia.ics.xml.XMLDoc;
import com.selravia.ics.xml.XMLDocFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * InterchangeSplitter is a class which does the following:
 *
 * - Determines if the user session's file is multiple interchanges
 * - For each interchange, calls the registered InterchangeSplitterListenerInterface
 *    listeners with the interchange and its data.
 *
 */
public class InterchangeSplitter
{
	/**
	 * Set only when split() reads from the user's home directory; for the synchronous-stream and
	 * data-store sources these stay null and 0.
	 */
	private File	fileToSplit	= null;
	private long	lFileSize	= 0;

	/**
	 * The session given to the constructor; split() and processAsBinaryOrXML use it, while the
	 * other methods fetch the session from SessionContextFactory instead.
	 */
	private ICSUserSession userSession = null;

	/**
	 * Listeners are called in the order they were added, and every notification loop walks this
	 * list by index.
	 */
	private ArrayList arrListeners = null;

	//
	// Indicates where the data originated from. true = within the ICS system
	//  ie, from an Unix ics -- need Handshake escapes and NL added
	//
	private boolean senderIsRemoteICS = true;

	/**
	 * When non-null, split() reads from this stream and does not look for a file or a stored
	 * record.
	 */
	private InputStream synchronousInputStream = null;

	/**
	*
	* Constructor.
	*/
	public InterchangeSplitter(ICSUserSession userSession)
	{
		// The listener list is created here, so addListener works straight after construction.
		this.arrListeners	= new ArrayList();
		this.userSession	= userSession;
	}

	/**
	*
	* Constructor for synchronous input.
	*/
	public InterchangeSplitter(ICSUserSession userSession, InputStream synchronousInputStream)
	{
		// Delegating to the single-argument constructor makes sure the listener list exists for
		// this variant too.
		this(userSession);

		this.synchronousInputStream = synchronousInputStream;
	}


	/**
	*
	* Adds an InterchangeSplitterListener to the set of listeners.
	*/
	public void addListener(InterchangeSplitterListenerInterface listener)
	{
		// ArrayList.add does not check for duplicates, so a listener added twice is notified twice
		// for every event.
		this.arrListeners.add(listener);
	}

	/**
	*
	* Removes an InterchangeSplitterListener from the set of listeners.
	*/
	public void removeListener(InterchangeSplitterListenerInterface listener)
	{
		// ArrayList.remove(Object) removes only the first element equal to the argument, so one
		// duplicate registration stays behind.
		this.arrListeners.remove(listener);
	}

	/**
	*
	* Splits the session's file and fires an event for each interchange.
	*
	* @return int 1 if the data was processed as binary or XML, 0 otherwise.
	* @throws Throwable
	*/
	public int split() throws Throwable
	{
		// bis is closed in the finally block whichever source was used; dsr is non-null only on
		// the data-store path.
		BufferedInputStream 	bis = null;
		DataStorageResult		dsr	= null;

		SessionContextFactory sessionCtxFact	= SessionContextFactory.getInstance();
		// The session data comes from the factory context, not from the userSession field, and the
		// decision between transliteration and raw reading rests on it.
		ICSUserSessionData userSessionData		= sessionCtxFact.createICSUserSessionDataContext();

		try
		{
			TransliterationInputStream isXlit						= null;
			UsersTableHelper usersTblHlpr 							= new UsersTableHelper();
			NodeTableHelper nodeTbl									= new NodeTableHelper();

			// The sender counts as a remote ICS only when its node is not local and is a Unix
			// node; this flag picks the transliteration mode below.
			int node = usersTblHlpr.getUserNode( userSession.getInternalUserNumber() );

			//
			// If the user node that's the sender is not the local node, and is a UNIX machine...
			//
			senderIsRemoteICS = ! nodeTbl.isLocalNode( node ) && nodeTbl.isUnixNode( node );

			//
			// Synchronous input
			//
			if ( synchronousInputStream != null )
			{
				// The same decision appears for all three sources: non-EDI data is buffered raw;
				// EDI in an ASCII charset uses mode '8' for a remote-ICS sender and '3' otherwise;
				// EDI in any other charset uses mode '5' with its boolean argument set to true.
				if ( userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_EDI )
				{
					if ( userSessionData.isAsciiCharset() )
					{
						if ( senderIsRemoteICS )
						{
							isXlit = new TransliterationInputStream(
								'8',
								new Long( userSession.getInternalUserNumber() ),
								null,
								false,
								synchronousInputStream);

							bis	= new BufferedInputStream(isXlit);
						}
						else
						{
							isXlit = new TransliterationInputStream(
								'3',
								new Long( userSession.getInternalUserNumber() ),
								null,
								false,
								synchronousInputStream);

							bis	= new BufferedInputStream(isXlit);
						}
					}
					else
					{
						isXlit = new TransliterationInputStream(
							'5',
							new Long( userSession.getInternalUserNumber() ),
							null,
							true,
							synchronousInputStream);

						bis	= new BufferedInputStream(isXlit);
					}
				}
				else
				{
					bis	= new BufferedInputStream( synchronousInputStream );
				}
			}
			else if(userSessionData.getOriginalSendFileKey() == null){
					//
					// Read from the user's home directory
					//
					fileToSplit	= new File(userSession.getFullyQualifiedUserHome(), userSession.getFileName());
					// File.length returns 0 for a file that does not exist, so a missing file is
					// only noticed when the FileInputStream is opened below.
					lFileSize	= fileToSplit.length();

					if(userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_EDI)
					{
						if(userSessionData.isAsciiCharset())
						{
							if ( senderIsRemoteICS )
							{
								isXlit = new TransliterationInputStream(
									'8',
									new Long( userSession.getInternalUserNumber() ),
									null,
									false,
									new FileInputStream( fileToSplit ) );

								bis	= new BufferedInputStream(isXlit);
							}
							else
							{
								isXlit = new TransliterationInputStream(
									'3',
									new Long( userSession.getInternalUserNumber() ),
									null,
									false,
									new FileInputStream( fileToSplit ) );

								bis	= new BufferedInputStream(isXlit);
							}
						}
						else
						{
							isXlit = new TransliterationInputStream(
								'5',
								new Long( userSession.getInternalUserNumber() ),
								null,
								true,
								new FileInputStream( fileToSplit ) );

							bis	= new BufferedInputStream(isXlit);
						}
					}
					else
					{
						bis	= new BufferedInputStream(new FileInputStream(fileToSplit));
					}
				}
				else
				{
					// Data-store path, taken when the session carries an original send-file key:
					// the record is selected by that key and read through its input stream.
					ICSDataStore ids = new ICSDataStore(this.userSession.getUserNumber());

					if(ids == null)
					{
						ICSLogger.fatal("Could not locate data to split.");
						throw new IOException("Could not locate data to split.");
					}


					// dsr is kept so the finally block can close it, and so decompose can copy its
					// commit flag into the session data.
					dsr = ids.select(userSessionData.getOriginalSendFileKey());

					if(userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_EDI)
					{
						if ( userSessionData.isAsciiCharset() )
						{
							if ( senderIsRemoteICS )
							{
								isXlit = new TransliterationInputStream(
									'8',
									new Long( userSession.getInternalUserNumber() ),
									null,
									false,
									dsr.getInputStream() );

								bis	= new BufferedInputStream(isXlit);
							}
							else
							{
								isXlit = new TransliterationInputStream(
									'3',
									new Long( userSession.getInternalUserNumber() ),
									null,
									false,
									dsr.getInputStream() );

								bis	= new BufferedInputStream(isXlit);
							}
						}
						else
						{
							isXlit = new TransliterationInputStream(
								'5',
								new Long( userSession.getInternalUserNumber() ),
								null,
								true,
								dsr.getInputStream() );

							bis	= new BufferedInputStream(isXlit);
						}
					}
					else
					{
						bis	= new BufferedInputStream(dsr.getInputStream()); /* DSM */
					}
			}

			// The transliteration data key is stored only when a transliteration stream was built,
			// which happens only for EDI data.
			if ( isXlit != null )
				userSessionData.setOriginalFileXLitKey( isXlit.getTranslitDataKey() );

			// decompose reads the stream to its end before returning, so the closes in the finally
			// block run only after processing is over.
			return decompose(bis, dsr);
		}
		catch(IOException ioe)
		{
			// Only IOExceptions are logged here; any other Throwable from decompose has already
			// been logged there and passes straight through.
			ICSLogger.fatal("Failed to open interchange file in InterchangeSplitter.split method.", ioe);
			throw ioe;
		}
		finally
		{
			try
			{
				// A failure to close is only logged, so it cannot hide the return value or an
				// exception already on its way out.
				if(bis != null)
					bis.close();
			}
			catch(Exception e)
			{
				ICSLogger.warn("Failed to close interchange file in InterchangeSplitter.split method.", e);
			}

			// The data-store result is closed after the buffered stream that was reading from it.
			if(dsr != null)
				dsr.close();
			
		}
	}

	/**
	*
	* Splits the given data and fires an event for each interchange.
	*
	* @return int 1 if the data was processed as binary or XML, 0 otherwise.
	* @throws Throwable
	*/
	public int split(InputStream isNewData) throws Throwable
	{

		BufferedInputStream 	bis = null;

		try
		{
			// No transliteration is applied and no DataStorageResult is passed, so on this path
			// decompose never copies a commit flag. Closing the buffered stream in the finally
			// block also closes the caller's stream.
			bis = new BufferedInputStream(isNewData);
			return decompose(bis, null);
		}
		catch(IOException ioe)
		{
			ICSLogger.fatal("Failed to open interchange file in InterchangeSplitter.split method.", ioe);
			throw ioe;
		}
		finally
		{
			try
			{
				if(bis != null)
					bis.close();
			}
			catch(Exception e)
			{
				ICSLogger.warn("Failed to close interchange file in InterchangeSplitter.split method.", e);
			}

		}
	}
	/**
	*
	* Resolves correct decomposition from data type.
	*/
	private int decompose(BufferedInputStream bis, DataStorageResult dsmDsr ) throws Throwable
	{
		int		nDataByte	= 0;
		int		nStatusCode = 0;
		// This 10000-byte buffer is used only to count bytes of binary or XML data, never to keep
		// them.
		byte[]	barr		= new byte[10000];


		SessionContextFactory sessionCtxFact	= SessionContextFactory.getInstance();
		ICSUserSessionData userSessionData		= sessionCtxFact.createICSUserSessionDataContext();
		// The user session here comes from the factory context, not from the userSession field.
		ICSUserSession userSession = sessionCtxFact.createICSUserSessionContext();

		try
		{
			//
			// Notify interested parties that we're about to split
			//
			this.notifyListenersOfBeginSplit();


			// Binary and XML data are not parsed. In synchronous mode bis is drained just to count
			// its bytes. Otherwise the stored record is reopened by the original send-file key and
			// counted, and bis is not read. Either way the result refers to the send-file key, not
			// to the bytes.
			if(userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_BINARY ||
				userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_XML)
			{
				long	lTotalBytes = 0;
				InterchangeSplitterResult	isr = null;
				if(userSession.isSynchronous()){
					int nBytesRead = 0;
					// Bytes are totalled chunk by chunk; for example, 25000 bytes read in
					// 10000-byte chunks add 10000 + 10000 + 5000 = 25000.
					while((nBytesRead = bis.read(barr)) != -1)
					{
						lTotalBytes += nBytesRead;
					}
					bis.close();

					if(dsmDsr != null){
						// The commit flag is copied only when a DataStorageResult was passed in,
						// which happens only on split()'s data-store path.
						userSessionData.setCommitted(dsmDsr.isCommitted());
					}


					isr = new InterchangeSplitterResult(userSessionData.getOriginalSendFileKey());

				}
				else{
					ICSDataStore icsds = new ICSDataStore(userSession.getUserNumber());
					DataStorageResult	dsr = icsds.select(userSessionData.getOriginalSendFileKey());
					BufferedInputStream is = new BufferedInputStream(dsr.getInputStream());
					int nBytesRead = 0;
					while((nBytesRead = is.read(barr)) != -1) 	{
						lTotalBytes += nBytesRead;
					}
					is.close();
					dsr.close();
					isr = new InterchangeSplitterResult(userSessionData.getOriginalSendFileKey());

				}

				// For binary or XML data the whole input counts as one interchange, so its file
				// size and its addition to the cumulative character count are equal.
				userSessionData.setFileSize(lTotalBytes);
				userSessionData.addToCumulativeCharCount(lTotalBytes);

				//
				// Process as a single interchange.
				//
				processAsBinaryOrXML(isr);

				//
				// We're done with the output file
				//
				isr.release();

				// Returning 1 here skips the EDI path; the finally block still marks the last copy
				// and sends the end notification.
				return 1;
			}

			//
			// Assume EDI at this point
			//
			processAsEDI(bis);
		}
		catch(IOException ioe)
		{
			// IOExceptions are caught before the general Throwable handler; both log and rethrow,
			// so the caller sees the original exception.
			ICSLogger.fatal("Failed to process interchange file in InterchangeSplitter.decompose method.", ioe);
			throw ioe;
		}
		catch(Throwable t)
		{
			ICSLogger.fatal("Failed to process interchange file in InterchangeSplitter.decompose method.", t);
			throw t;
		}
		finally
		{
			// This finally block runs even when the begin notification or the processing throws,
			// so listeners always receive onEndSplit.
			userSessionData.setLastCopyInSession(true);

			//
			// Done splitting
			//
			notifyListenersOfEndSplit();
		}

		// Reached only after EDI processing, so 0 means the data was handled as EDI.
		return 0;
	}


	/**
	*
	* Processes as EDI Interchange.
	*/
	private void processAsEDI(BufferedInputStream bis) throws IOException, Throwable
	{
		SessionContextFactory sessionCtxFact	= SessionContextFactory.getInstance();
		ICSUserSession userSession				= sessionCtxFact.createICSUserSessionContext();
		ICSUserSessionData userSessionData		= sessionCtxFact.createICSUserSessionDataContext();

		// One-based counter that hands each new interchange its position within the input.
		int nPos = 1;
		EdiParser ediParser = null;

		// Whitespace handling passed to the parser: 2 when the session data asks for LSS
		// whitespace, 1 when the session strips whitespace, else 0. The LSS setting wins when both
		// are set.
		int whiteSpaceRule = 0;

		if ( userSessionData.isLSSWhiteSpace() )
			whiteSpaceRule = 2;
		else if ( userSession.getStripWhitespace() )
			whiteSpaceRule = 1;
		else
			whiteSpaceRule = 0;


		//
		// Use DSM if file is big.
		//
		if ( userSession.isSynchronous() || userSessionData.getOriginalFileSize() > 10000 )
		{
			// Synchronous sessions, and files whose original size is over 10000 bytes, use a
			// parser that pages to DSMPageDir. A file of 10001 bytes pages; one of 10000 bytes is
			// parsed in memory.
			ICSServiceProperties serviceProps	= new ICSServiceProperties();
			String sPagingDirectory				= serviceProps.getProperty("DSMPageDir");

			// createTempFile is used only to get a unique name starting with the session ID; the
			// parser receives the directory and that name, and the placeholder file is deleted
			// straight after.
			File f = File.createTempFile(""+userSession.getSessionID(), null, new File(sPagingDirectory));
			ediParser = new EdiParser(bis, new File(sPagingDirectory), f.getName(), whiteSpaceRule);
			ediParser.enableBufferReadRetry();

			f.delete();
		}
		else
		{
			// Small asynchronous files are parsed in memory; each interchange is then written into
			// barrosParserResult by parseOne below.
			ediParser = new EdiParser(bis, whiteSpaceRule);
		}

		// do-while makes at least one parse attempt even for empty input; the loop ends when the
		// parser reports it is finished.
		do
		{
			File ediFile = null;
			InterchangeSplitterResult	splitterResult	= null;


			//
			// Reset the interchange status for this interchange.
			//
			if ( userSessionData != null )
				userSessionData.resetSessionInterchangeStatus();

			// Each interchange gets its own try/finally, so its temporary file and result are
			// released before the next parse starts.
			try
			{

				// This buffer receives the interchange only in in-memory mode; in paging mode it
				// stays empty and unused.
				ByteArrayOutputStream barrosParserResult = new ByteArrayOutputStream();

				//Check EEE User Parameters Table for checking CRLF information
				EEEUsersTable eeeusers = new EEEUsersTable();

				// The EEE user entry is read again for every interchange. CRLF is kept only when
				// sRetainCRLF is "Y" in any case; an entry with another or null value turns
				// cleansing on, and no entry turns it off.
				boolean eeeUserEntryFound = eeeusers.select(userSession.getInternalUserNumber());
				if(eeeUserEntryFound){
					//Do not clean the CRLF
					if(eeeusers.sRetainCRLF != null && eeeusers.sRetainCRLF.equalsIgnoreCase("Y")){
						ediParser.setCleanseCRLF(false);
					}
					else{
						ediParser.setCleanseCRLF(true);
					}
				}
				else{
					//Without any information it does not have to clean
					ediParser.setCleanseCRLF(false);
				}

				UsersTableHelper usersTableHelper = new UsersTableHelper();
				// Passwords are blanked for users that the service-user check flags, or whose EEE
				// entry has password cleansing enabled.
				if(usersTableHelper.isTradanetServiceUser(
						 userSession.getInternalUserNumber()) || (eeeUserEntryFound && eeeusers.bPasswordCleanseEnabled)){
					//
					// If this is a Tradanet Service User
					// OR The EEE enabled password cleansing just for this user
					//
					ediParser.setBlankPassword(true);
				}
				else{
					ediParser.setBlankPassword(false);
				}


				EdiParserResult result = null;

				//
				// Use DSM if file is big.
				//
				if ( userSession.isSynchronous() || userSessionData.getOriginalFileSize() > 10000 )
				{
					// This test must match the one used to build the parser: paging mode returns a
					// file through getEdiFile, while in-memory mode writes into the byte buffer.
					result = ediParser.parseOne();
				}
				else
				{
					result = ediParser.parseOne(barrosParserResult);
				}

				EdiParserStatus status = result.getEdiParserStatus();

				// The position advances unless this is an auto-copy copy that already has a
				// position, in which case the processed lists are kept too. For example, a first
				// interchange with position 0 gets position 1 and nPos becomes 2.
				if ( userSessionData.getPosition() == 0 || ! userSessionData.isAutoCopyCopy() )
				{
					userSessionData.setPosition(nPos++);
					userSessionData.setProcessedDistLists(null);
					userSessionData.setProcessedAddresses(null);
				}

				//
				// Use DSM if file is big.
				//
				if ( userSession.isSynchronous() || userSessionData.getOriginalFileSize() > 10000 )
				{
					//
					// Get the file
					//
					ediFile = result.getEdiFile();

					// In paging mode the size comes from the parser's temporary file, which the
					// finally block deletes after the listeners have used it.
					userSessionData.setFileSize(ediFile.length());
					userSessionData.addToCumulativeCharCount(ediFile.length());

					//
					// Split..give this file to the listeners
					//
					splitterResult	= new InterchangeSplitterResult(ediFile, null);
				}
				else
				{
					byte[] b	= barrosParserResult.toByteArray();

					userSessionData.setFileSize(b.length);
					userSessionData.addToCumulativeCharCount(b.length);

					splitterResult	= new InterchangeSplitterResult(null, b);

				}


				// The interchange count goes up for every parsed unit, including those that later
				// turn out to be errored.
				userSessionData.addToCumulativeICCount(1);

				boolean bAttemptXMLParsing = false;

				int nStatus = 0;

				//
				// Parsed Successfully ?
				//
				if ( (nStatus=status.getStatusCode()) == 0)
				{
					// Status 0 means a clean parse: the session data is filled first because
					// processInterchange reads the receiver from it.
					populateUserSessionData(result);

					processInterchange(result, splitterResult);
				}
				else
				{
					//
					//	UNSUCCESSFUL PARSE .. This may be a XML file
					//
					switch ( nStatus )
					{
						// Only status 1 leads to an attempt to read the same bytes as XML; every
						// other non-zero status is saved as errored.
						case 1:
							bAttemptXMLParsing = true;
							break;
						default:
							break;
					}



					if ( bAttemptXMLParsing )
					{
						// The XML attempt reads from splitterResult, the same bytes the EDI parser
						// rejected.
						InputStream isXML = splitterResult.createInputStream();

						// The factory may return null, an empty list, or one document after
						// another; null and empty lists are both saved as errored.
						List xmlDocs = XMLDocFactory.parse(isXML);

						if ( xmlDocs != null )
						{
							boolean bHasAtLeastOneXMLDoc = false;

							Iterator iter=xmlDocs.iterator();
							while ( iter.hasNext() )
							{
								XMLDoc xmlDoc = (XMLDoc)iter.next();

								bHasAtLeastOneXMLDoc = true;

								// A document is accepted only if it has no errors and a non-zero
								// document type. Each accepted document sends the same
								// splitterResult to processAsBinaryOrXML, which re-derives the
								// envelope type from the newly set data type.
								if ( ! xmlDoc.hasErrors()
										&& xmlDoc.getDocumentType() != 0 )
								{
									userSessionData.setDataType( ICSUserSessionData.C_DATATYPE_PARSED_XML );

									userSessionData.setSender( xmlDoc.getSenderAddress() );
									userSessionData.setReceiver( xmlDoc.getReceiverAddress() );
									userSessionData.setApplicationReference( xmlDoc.getDocumentName() );
									userSessionData.setEnvelopeType( C_BIN );

									processAsBinaryOrXML(splitterResult);
								}
								else
								{
									// An alternative code of 0 makes saveErroredInterchange map
									// the parser's own status code.
									saveErroredInterchange(result, splitterResult, 0);
								}

								xmlDoc.release();
							}

							// A non-null but empty list still counts as an errored interchange.
							if ( ! bHasAtLeastOneXMLDoc )
								saveErroredInterchange(result, splitterResult, 0);

							// The XML input stream is closed only on the non-null branch.
							isXML.close();
						}
						else
						{
							saveErroredInterchange(result, splitterResult, 0);
						}
					}
					else
					{
						// The session data is filled even on failure, so the errored record
						// carries whatever metadata was parsed; populateUserSessionData puts in
						// UNKNOWN defaults for a null interchange.
						populateUserSessionData(result);
						saveErroredInterchange(result, splitterResult, 0);
					}


				}
			}
			finally
			{
				//
				// Release the resources of this interchange
				//
				if(ediFile != null)
					ediFile.delete();

				// The result is released in the finally block, so its resources are freed even
				// when a listener or lookup throws.
				if ( splitterResult != null )
					splitterResult.release();

			}
		}
		while(!ediParser.finished());
	}

	/**
	 *
	 * Processes interchange.
	 */
	private void processInterchange(
		EdiParserResult result, InterchangeSplitterResult splitterResult)
		throws IOException, Throwable
	{
		int		nDataByte	= 0;
		byte[]	bytearrBuffer	= new byte[100000];

		EdiInterchange	interchange	= null;



		SessionContextFactory sessionCtxFact	= SessionContextFactory.getInstance();
		ICSUserSessionData userSessionData		= sessionCtxFact.createICSUserSessionDataContext();

		// The receiver used below was set earlier by populateUserSessionData, which must run
		// before this method.
		interchange = result.getEdiInterchange();

		//
		// Check target user
		//
		AddressReferenceTableHelper addrRefTbl = new AddressReferenceTableHelper();
		long lReceiverUserNumber = 0;
		try
		{
			// The receiver is looked up first with its qualifier. On SQLException the address is
			// split from its qualifier and looked up again. If that also fails, the interchange is
			// saved with alternative code 4 and no listener receives onSplit.
			lReceiverUserNumber = addrRefTbl.getUserNoByAddressQualifierAddrStru(userSessionData.getReceiver());
		}
		catch (SQLException e)
		{
			//
			// Try to locate target user w/o qualifier.
			//
			StringBuffer strbufReceiverAddr = new StringBuffer();
			StringBuffer strbufReceiverQual = new StringBuffer();

			AddressUtilities.splitAddress(userSessionData.getReceiver(),
				strbufReceiverAddr,
				strbufReceiverQual);
			try
			{
				lReceiverUserNumber = addrRefTbl.getUserNoByAddressQualifierAddrStru(strbufReceiverAddr.toString());
			}
			catch (SQLException sqlex)
			{
				//
				// Invalid internal information - address/qualifier
				//
				saveErroredInterchange(result, splitterResult, 4);

				return;
			}
		}

		// The interchange is copied into a new result before the listeners see it: over 10000
		// bytes goes to a temporary output file, otherwise into a byte array. A 12000-byte
		// interchange, for example, is copied to a file.
		InputStream is = splitterResult.createInputStream();

		InterchangeSplitterResult interimSplitterResult = null;

		if ( userSessionData.getFileSize() > 10000 )
		{
			int nNumRead = 0;
			// The copy is made in 20000-byte chunks, so the read size has no bearing on how large
			// an interchange can be.
			byte[] barrLocalBuf = new byte[20000];


			TemporaryOutputFileInstance tofinstance = TemporaryOutputFileFactory.createTempOutputFileInstance();
			BufferedOutputStream bosXlit = tofinstance.getOutputStream();

			while ((nNumRead = is.read(barrLocalBuf, 0, barrLocalBuf.length)) != -1)
			{
				bosXlit.write(barrLocalBuf, 0, nNumRead);
			}

			// The output stream is closed before the result is built around the file, so all bytes
			// have been flushed when listeners read it.
			bosXlit.close();
			is.close();

			interimSplitterResult = new InterchangeSplitterResult(tofinstance.getFile(), null );
		}
		else
		{
			int nNumRead = 0;
			byte[] barrLocalBuf = new byte[20000];

			ByteArrayOutputStream barrosXlit = new ByteArrayOutputStream();

			while ((nNumRead = is.read(barrLocalBuf, 0, barrLocalBuf.length)) != -1)
			{
				barrosXlit.write(barrLocalBuf, 0, nNumRead);
			}

			barrosXlit.close();
			is.close();

			interimSplitterResult = new InterchangeSplitterResult(null, barrosXlit.toByteArray());
		}


		// Every listener receives the same interim result, which is released only after the last
		// listener returns.
		for (int nListenerIdx = 0; nListenerIdx < arrListeners.size(); nListenerIdx++)
		{
			InterchangeSplitterListenerInterface listener = (InterchangeSplitterListenerInterface)arrListeners.get(nListenerIdx);

			listener.onSplit(interchange, interimSplitterResult);
		}

		interimSplitterResult.release();
	}

	/**
	 *
	 * Stores compliant information into User Session
	 */
	
	protected void populateUserSessionData(EdiParserResult result) throws Throwable
	{
		//
		// Get interchange from result
		//
		EdiInterchange 	interchange	= result.getEdiInterchange();

		SessionContextFactory sessionCtxFact	= SessionContextFactory.getInstance();
		ICSUserSessionData userSessionData		= sessionCtxFact.createICSUserSessionDataContext();
		ICSUserSession userSession				= sessionCtxFact.createICSUserSessionContext();

		// MetaData is built with the current position, so processAsEDI sets the position before it
		// calls this method.
		MetaData meta = new MetaData(interchange, userSessionData.getPosition());

		//
		// Interchange date
		//
		userSessionData.setInterchangeDate(meta.getInterchangeControlDateString());

		//
		// Interchange time
		//
		userSessionData.setInterchangeTime(meta.getInterchangeControlTimeString());

		//
		// Standard
		//
		userSessionData.setDataStandard(meta.getDataStandard());

		// Standard name and version come straight from MetaData, next to the data standard code
		// that the batch-admin check below also tests.
		userSessionData.setStandardName(meta.getStandardName());

		userSessionData.setStandardVersion(meta.getStandardVersion());

		//
		// Qualified sender and receiver address
		//
		userSessionData.setSender(
			AddressUtilities.getQualifiedAddress(
				meta, true, interchange, false));

		// The receiver set here is the qualified address that processInterchange and
		// lookupMessageClass later look up.
		userSessionData.setReceiver(
			AddressUtilities.getQualifiedAddress(
				meta, false, interchange, false));

		//
		// Envelope type
		//
		userSessionData.setEnvelopeType(meta.getEnvelopeType());

		//
		// Application reference
		//
		if(userSessionData.getClientApplicationReference() == null)
		{
			// A client application reference wins. Without one, a user that the service-user check
			// flags gets the interchange's APRF, or an empty string when it is null; any other
			// user gets the first document type.
			UsersTableHelper usersTableHelper = new UsersTableHelper();

			if(usersTableHelper.isTradanetServiceUser(
					userSession.getInternalUserNumber()))
			{
				userSessionData.setApplicationReference(interchange.getTradanetAPRF() == null ? C_EMPTYSTRING : interchange.getTradanetAPRF());
			}
			else
				userSessionData.setApplicationReference(interchange.getFirstDocType());
		}
		else
			userSessionData.setApplicationReference(userSessionData.getClientApplicationReference());

		// The document application reference is always the interchange's APRF, whatever the client
		// supplied.
		userSessionData.setDocumentApplicationReference(interchange.getAprf());

		//
		// Control number
		//
		if(userSessionData.getClientControlNumber() == null)
			userSessionData.setControlNumber(meta.getControlNumber());
		else
			userSessionData.setControlNumber(userSessionData.getClientControlNumber());

		// The control number may be overridden by the client, but the document control number
		// always comes from the interchange metadata.
		userSessionData.setDocumentControlNumber(meta.getControlNumber());

		//
		// Tradanet application reference
		//
		userSessionData.setTradanetApplicationReference( interchange.getTradanetAPRF() == null ? C_EMPTYSTRING : interchange.getTradanetAPRF() );

		//
		// Reset the status code.
		//
		userSessionData.setStatusCode(0);

		//
		// Error/informationals?
		//
		EdiParserStatus status = result.getEdiParserStatus();

		//
		// If not a successful parse, the interchange object may be
		// a null object (EdiInterchangeNull). In that case, we need to
		//  fill the user session data w/ default values.
		//
		int nStatus = status.getStatusCode();

		// Defaults are filled only for a null-object interchange with a non-zero status, and only
		// into fields that are null or empty.
		if ( interchange instanceof EdiInterchangeNull
			&& nStatus != 0 )
		//Parse not successful
		{
			//
			// Fill empty vars w/ default values
			//
			String sTmp = userSessionData.getSender();

			if ( sTmp == null || sTmp.length() == 0 )
				userSessionData.setSender(C_UNKNOWN);

			sTmp = userSessionData.getReceiver();

			if ( sTmp == null || sTmp.length() == 0 )
				userSessionData.setReceiver(C_UNKNOWN);

			sTmp = userSessionData.getEnvelopeType();

			if ( sTmp == null || sTmp.length() == 0 )
				userSessionData.setEnvelopeType(C_ABBR_UNKNOWN);

			  sTmp = userSessionData.getInterchangeDate();

			if ( sTmp == null || sTmp.length() == 0 )
				userSessionData.setInterchangeDate(C_ABBR_UNKNOWN);

			sTmp = userSessionData.getInterchangeTime();

			if ( sTmp == null || sTmp.length() == 0 )
				userSessionData.setInterchangeTime(C_ABBR_UNKNOWN);

			sTmp = userSessionData.getControlNumber();

			if ( sTmp == null || sTmp.length() == 0 )
				userSessionData.setControlNumber(C_UNKNOWN);
		}

		//
		//
		// Properties that must be set at this stage but are not evident from
		//  the parse results.
		//
		userSessionData.setLastCopyInSession(true);


		// The batch-admin check runs only for data standard 5. The sender is tested first; the
		// receiver is tested only when the sender is not a batch-admin address. The billable flag
		// follows the address that matched.
		if(meta.getDataStandard() == 5){
			if(BatchAdminTableHelper.isBatchAdminAddress(userSessionData.getSender())){
				userSessionData.setBatchAdminData(true);
				if(BatchAdminTableHelper.isAddressBillable(userSessionData.getSender()))
					userSessionData.setBatchAdminDataBillable(true);
			}
			else if(BatchAdminTableHelper.isBatchAdminAddress(userSessionData.getReceiver())){
				userSessionData.setBatchAdminData(true);
				if(BatchAdminTableHelper.isAddressBillable(userSessionData.getReceiver()))
					userSessionData.setBatchAdminDataBillable(true);
			}
		}

		String sTestIndicator = interchange.getTestIndicator();

		// Only the first character of the test indicator is kept; a null or empty indicator leaves
		// the earlier value unchanged.
		if ( sTestIndicator != null && sTestIndicator.length() > 0 )
			userSessionData.setTestIndicator(sTestIndicator.charAt(0));


		// Trade authorization is cleared for every interchange, so a value from an earlier
		// interchange in the same session does not carry over.
		userSessionData.setTradeAuthorization(null);

		// This lookup reads the receiver and application reference set above, so it must follow
		// them.
		lookupMessageClass(userSession, userSessionData);

		// All four billing options are reset to a space for each interchange.
		userSessionData.setSendBillingOption(' ');
		userSessionData.setReceiveBillingOption(' ');
		userSessionData.setStorageBillingOption(' ');
		userSessionData.setConnectOutBillingOption(' ');

		// The document password comes from the interchange.
		userSessionData.setDocumentPassword(interchange.getPassword());
	}


	/**
	 *
	 * Notify listeners about begin session.
	 */
	private void notifyListenersOfBeginSplit()
		throws Throwable
	{
		// Listeners are notified in insertion order; if one throws, the rest are not called and
		// the exception reaches decompose.
		for (int nListenerIdx = 0; nListenerIdx < arrListeners.size(); nListenerIdx++)
		{
			InterchangeSplitterListenerInterface listener = (InterchangeSplitterListenerInterface)arrListeners.get(nListenerIdx);

			listener.onBeginSplit();
		}
	}


	/**
	 *
	 * Notify listeners about end session.
	 */
	private void notifyListenersOfEndSplit()
		throws Throwable
	{
		// Called from decompose's finally block, so an exception here can replace the one that was
		// already being thrown.
		for (int nListenerIdx = 0; nListenerIdx < arrListeners.size(); nListenerIdx++)
		{
			InterchangeSplitterListenerInterface listener = (InterchangeSplitterListenerInterface)arrListeners.get(nListenerIdx);

			listener.onEndSplit();
		}
	}

	/**
	 *
	 * Notify listeners about errored interchange.
	 */
	private void notifyListenersOfErroredInterchange(EdiInterchange interchange,
			InterchangeSplitterResult splitterResult)
		throws Throwable
	{
		// Every listener gets the same interchange and result; release is left to the caller.
		for (int nListenerIdx = 0; nListenerIdx < arrListeners.size(); nListenerIdx++)
		{
			InterchangeSplitterListenerInterface listener = (InterchangeSplitterListenerInterface)arrListeners.get(nListenerIdx);

			listener.reportErroredInterchange(interchange, splitterResult);
		}
	}



	/**
	 *
	 * Processes as XMLInterchange or Binary.
	 */
	private void processAsBinaryOrXML(InterchangeSplitterResult splitterResult)
	throws Throwable
	{
		try
		{
			SessionContextFactory sessionCtxFact	= SessionContextFactory.getInstance();
			ICSUserSessionData userSessionData		= sessionCtxFact.createICSUserSessionDataContext();

			// Binary and XML data are always treated as the first and only position.
			userSessionData.setPosition(1);

			// Any data type other than binary gets the XML envelope, including the parsed-XML type
			// set by processAsEDI.
			userSessionData.setEnvelopeType(userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_BINARY ? C_BIN : C_XML);

			// A client application reference or control number wins; otherwise the blanks constant
			// is used.
			if ( userSessionData.getClientApplicationReference() == null )
				userSessionData.setApplicationReference(C_BLANKS);
			else
				userSessionData.setApplicationReference( userSessionData.getClientApplicationReference() );

			if ( userSessionData.getClientControlNumber() == null )
				userSessionData.setControlNumber(C_BLANKS);
			else
				userSessionData.setControlNumber( userSessionData.getClientControlNumber() );


			// This increment sits apart from the one in processAsEDI, which runs for every parsed
			// EDI unit.
			userSessionData.addToCumulativeICCount(1);

			// Unlike populateUserSessionData, this batch-admin check does not depend on a data
			// standard; sender first, then receiver.
			if(BatchAdminTableHelper.isBatchAdminAddress(userSessionData.getSender())){
				userSessionData.setBatchAdminData(true);
				if(BatchAdminTableHelper.isAddressBillable(userSessionData.getSender()))
					userSessionData.setBatchAdminDataBillable(true);
			}
			else if(BatchAdminTableHelper.isBatchAdminAddress(userSessionData.getReceiver())){
				userSessionData.setBatchAdminData(true);
				if(BatchAdminTableHelper.isAddressBillable(userSessionData.getReceiver()))
					userSessionData.setBatchAdminDataBillable(true);
			}

			// The session passed here is the userSession field given to the constructor, not the
			// one from the factory context.
			lookupMessageClass(userSession, userSessionData);

			//
			// Binary/XML data has no EDI envelope, so each listener
			//  gets a dummy (null) interchange.
			//
			for (int nListenerIdx = 0; nListenerIdx < arrListeners.size(); nListenerIdx++)
			{
				InterchangeSplitterListenerInterface listener = (InterchangeSplitterListenerInterface)arrListeners.get(nListenerIdx);

				// Each listener receives its own EdiInterchangeNull instance along with the shared
				// splitterResult.
				listener.onSplit(new EdiInterchangeNull(), splitterResult);
			}
		}
		catch(Throwable t)
		{
			throw t;
		}
	}


	/**
	 *
	 * Saves errored interchange.
	 */
	private void saveErroredInterchange(
		EdiParserResult result, InterchangeSplitterResult splitterResult,
		int nAlternativeErrorCode)
		throws Throwable
	{
		int		nDataByte	= 0;

		SessionContextFactory sessionCtxFact	= SessionContextFactory.getInstance();
		ICSUserSessionData userSessionData		= sessionCtxFact.createICSUserSessionDataContext();

		// The parser status is read up front; it is used for mapping and logging only when no
		// alternative code was given.
		EdiParserStatus status = result.getEdiParserStatus();
		//
		// If an alternative error code is supplied,
		//  then just use that.
		//
		if ( nAlternativeErrorCode != 0 )
		{
			// A non-zero alternative code replaces the parser status, and the log text comes from
			// TIPErrorConstants for that code.
			userSessionData.setStatusCode(nAlternativeErrorCode);

			//
			// Notify listeners about errored interchange
			//
			notifyListenersOfErroredInterchange(result.getEdiInterchange(), splitterResult);

			//
			// Log this event
			//
			ICSLogger.info(
					"Interchange #" + userSessionData.getPosition()
					+ " for ILOG [" + userSessionData.getUserSession().getILog()
					+ "] was an errored interchange. The error was: "
					+ TIPErrorConstants
							.getErrorMessage(nAlternativeErrorCode));
		}
		else
		{
			// Parser status codes are mapped: 1, 2, 5, 6 and 8 become 100, 7 stays 7, and any
			// other code becomes -1. For example, a failed XML fallback from status 1 is recorded
			// as 100. Every branch notifies the listeners.
			int nStatusCode = status.getStatusCode();
			//
			// Map error code
			//
			switch ( nStatusCode )
			{
				//
				// These errors use the Errored interchange diagnostics code (100).
				//
				case 1:
				case 2:
				case 5:
				case 6:
				case 8:
					userSessionData.setStatusCode(100);

					//
					// Notify listeners about errored interchange
					//
					notifyListenersOfErroredInterchange(result.getEdiInterchange(), splitterResult);
					break;

				case 7:
					userSessionData.setStatusCode(7);

					//
					// Notify listeners about errored interchange
					//
					notifyListenersOfErroredInterchange(result.getEdiInterchange(), splitterResult);
					break;
				default:
					userSessionData.setStatusCode(-1);
					notifyListenersOfErroredInterchange(result.getEdiInterchange(), splitterResult);
					break;
			}

			//
			// Log this event
			//
			ICSLogger.info(
					"Interchange #" + userSessionData.getPosition()
					+ " for ILOG [" + userSessionData.getUserSession().getILog()
					+ "] was an errored interchange. The error was: "
					+ status.getStatusText());

		}
	}

	/**
	 *
	 * Lookup message class from input file
	 * @param userSession ICSUserSession
	 * @param userSessionData ICSUserSessionData
	 */
	protected void lookupMessageClass(ICSUserSession userSession, ICSUserSessionData userSessionData)
			throws Exception {
		// A message class already present on the session data as the original one is used as it
		// is, and no lookup is made.
		if(userSessionData.getOriginalMessageClass() != null){
			userSessionData.setMessageClass(userSessionData.getOriginalMessageClass());
		} else {
			AddressReferenceTableHelper addrRefTbl = new AddressReferenceTableHelper();
			long lReceiverUserNumber = 0;
			try
			{
				// If the receiver cannot be resolved, the method returns and the message class
				// stays unchanged.
				lReceiverUserNumber = addrRefTbl.getUserNoByAddressQualifierAddrStru(userSessionData.getReceiver());
			}
			catch (SQLException sqle)
			{
				// Receiver not found; skip the message class lookup.
				return;
			}

			EEEUsersTable eeeuserstbl = new EEEUsersTable();

			boolean bRet = eeeuserstbl.select(lReceiverUserNumber);

			// A class is looked up only when the receiver's EEE entry has chSetMsgClass 'Y' and
			// the application reference is non-empty; a miss in the cross-reference table leaves
			// the class unchanged.
			if ( bRet
				 && eeeuserstbl.chSetMsgClass == 'Y' )
			{
				String doctype = userSessionData.getApplicationReference();

				if ( doctype != null && doctype.length() > 0 )
				{
					MessageClassXRefTable  msgclsxreftbl = new MessageClassXRefTable();

					bRet = msgclsxreftbl.select(doctype);

					if ( bRet )
						userSessionData.setMessageClass(msgclsxreftbl.sMessageClass);
				}
			}
		}
	}

	/**
	*
	* main() method -- used for unit testing.
	*/
	public static void main(String arr[])
	{
		try
		{
			// Standalone check that parses a single interchange from a local file; the interchange
			// and file it returns are fetched but not used.
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream("F:\\data\\810410.txt"));

			// Whitespace rule 1 matches the strip-whitespace choice in processAsEDI, and this
			// constructor pages to the given directory.
			EdiParser ediParser = new EdiParser(bis, new File("F:\\data"), "TSTSP", 1);

			EdiParserResult result = ediParser.parseOne();

			EdiParserStatus status = result.getEdiParserStatus();

			if ( status.getStatusCode() == 0 )
			{
				System.out.println("Parsed OK.");

				result.getEdiInterchange();

				result.getEdiFile();
			}
			else
				System.out.println("Parsed failed: " + status.getStatusCode());

			bis.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

 	/**
 	*
 	* Array of accepted envelope types.
 	*/
	public static final String C_SUPPORTED_ENVELOPES[] = {
			"com.ge.is.venus.edi.EdiInterchangeAnsi",

			"com.ge.is.venus.edi.EdiInterchangeEdifact",

			"com.ge.is.venus.edi.EdiInterchangeTradacoms",

			"com.ge.is.venus.edi.EdiInterchangeGeis",

			"com.ge.is.venus.edi.EdiInterchangeICS",

			"com.ge.is.venus.edi.EdiInterchangeGS",

			"com.ge.is.venus.edi.EdiInterchangeBG",

			"com.ge.is.venus.edi.EdiInterchangeCompord",

			"com.ge.is.venus.edi.EdiInterchangeVDA4905",

			"com.ge.is.venus.edi.EdiInterchangeVDA4906",

			"com.ge.is.venus.edi.EdiInterchangeVDA4908",

			"com.ge.is.venus.edi.EdiInterchangeVDA4913",

			"com.ge.is.venus.edi.EdiInterchangeVDA4915",

			"com.ge.is.venus.edi.EdiInterchangeVDA4920",

			"com.ge.is.venus.edi.EdiInterchangeVDA4921",

			"com.ge.is.venus.edi.EdiInterchangeVDA4927",

			"com.ge.is.venus.edi.EdiInterchangeDPCF",

			"com.ge.is.venus.edi.EdiInterchangeACH",

			"com.ge.is.venus.edi.EdiInterchangeRND",

			"com.ge.is.venus.edi.EdiInterchangeVDA4907",

	};


 	/**
 	*
 	* Binary data
 	*/
	private static final String C_BIN 			= "BIN";

 	/**
 	*
 	* XML data
 	*/
	private static final String C_XML 			= "XML";

 	/**
 	*
 	* Unknown value
 	*/
	private static final String C_UNKNOWN 		= "UNKNOWN";

 	/**
 	*
 	* Abbreviated unknown value
 	*/
	private static final String C_ABBR_UNKNOWN 	= "UNK";
	
	/**
	 * Stands in for a missing APRF so the session data never stores null for it.
	 */
	private static final String C_EMPTYSTRING = "";
	
	/**
	 * Used as the application reference and control number for binary or XML data when the client
	 * supplied none.
	 */
	private static final String C_BLANKS = "              ";
}
