/*
 * Makes a forwarded copy of the current session's data for a new sender/receiver pair and queues
 * it for sending. forwardData clones the parent session under the auto-forward user found for the
 * sender address and rewrites the envelope addresses in EDI or parsed XML data. It then stores the
 * result with saveAutoForwardFile, records an XLOG entry and starts an event on the default send
 * queue. The SessionContextFactory bindings are shared state: saveAutoForwardXLog reads whatever
 * session is bound, so callers bind the forwarded copy first and rebind the parent afterwards.
 */
package com.selravia.ics.sendengine.autoforward;

import com.ge.is.venus.edi.EdiInterchange;
import com.ge.is.venus.ediparser.StartSegmentBuilderException;
import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.CatalogTableHelper;
import com.selravia.ics.j2ee.db.ICMetaDataTable;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.ServiceReferenceHelper;
import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.db.datastorage.DataStorageResult;
import com.selravia.ics.j2ee.db.datastorage.ICSDataStore;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.threadmanagement.EEEQueueManager;
import com.selravia.ics.j2ee.threadmanagement.SendQueueEvent;
import com.selravia.ics.j2ee.threadmanagement.SendSession;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.j2ee.util.UserDirectories;
import com.selravia.ics.sendengine.dataerror.DataErrorDelegate;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.splitter.InterchangeSplitter;
import com.selravia.ics.splitter.InterchangeSplitterResult;
import com.selravia.ics.util.ICMetaDataHelper;
import com.selravia.ics.util.ILogHelper;
import com.selravia.ics.util.InterchangeDataHelper;
import com.selravia.ics.util.TemporaryInputFileStreamFactory;
import com.selravia.ics.util.TemporaryOutputFileFactory;
import com.selravia.ics.util.TemporaryOutputFileInstance;
import com.selravia.ics.util.UserUtilities;
import com.selravia.ics.xml.XMLDoc;
import com.selravia.ics.xml.XMLDocFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * The <code>AutoForwardDelegate</code> class handles auto-forwarding of
 * transactional data.
 * <p>
 * This delegate prepares auto-forwarded data and places the data into the
 * default send queue.
 */
public class AutoForwardDelegate {
	/**
	 * This method forwards data to the given sender/receiver address pair. The
	 * method processes both parsed XML data and EDI data. Upon detecting parsed
	 * XML data, this method does the following:
	 * <ol>
	 * <li>Lookup the auto-forward user defined for the sender address.</li>
	 * <li>Instantiate an <code>XMLDoc</code> object for the current parsed XML
	 * data and update the sender/receiver address pair.</li>
	 * <li>Generate a new temporary input stream containing the updated parsed
	 * XML data.</li>
	 * <li>Place this new XML file into the send queue.</li>
	 * </ol>
	 */
	public void forwardData(String sSender, String sReceiver,
			InterchangeSplitterResult splitterResult) throws Throwable {
		// Use the parent's data obtained from ICSUserSessionData and
		// a new ICSUserSession object
		ICSUserSessionData usd = null;
		ICSUserSession us = null;
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		TemporaryInputFileStreamFactory tifsFactory = null;

		// The factory contexts here are the parent session; the forwarded copy is built separately
		// in usd and us, so the parent must stay unchanged for the later rebinding.
		SessionContextFactory sessionCtxFact = SessionContextFactory
				.getInstance();
		ICSUserSessionData userSessionData = sessionCtxFact
				.createICSUserSessionDataContext();
		ICSUserSession userSession = sessionCtxFact.createICSUserSessionContext();

		try {
			AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
			// The auto-forward user is the one owning the new sender address; its internal number
			// drives the cloned session, the home directory and the XLOG key.
			long lAutoForwardUserNumber = addrRefTblHlpr
					.getUserNoByAddressQualifierAddrStru(sSender);
			// The clone inherits the parent's data, but the new session belongs to the
			// auto-forward user, whose number is built from the internal number.
			usd = cloneUserSessionForQueueEvent(CatalogTableHelper
					.buildUserNumber(lAutoForwardUserNumber));
			us = usd.getUserSession();

			// for auto-forward, the address pair is NOT simply reversed
			usd.setSender(sSender);
			usd.setReceiver(sReceiver);
			// The forwarded copy starts at copy position zero, independent of where the parent
			// was.
			usd.setCopyPosition(0);
			usd.setAutoForwardInternalUserNumber(lAutoForwardUserNumber);
			usd.setAutoForwardUserNumber(CatalogTableHelper
					.buildUserNumber(lAutoForwardUserNumber));

			// ILOG needs to be correlated to the parent's ILOG
			ICTable icTbl = new ICTable();
			// In a recovery session the clone keeps the parent's internal service reference, so an
			// existing IC row may be found and its sender log number reused. Otherwise a fresh
			// ILOG is allocated for the auto-forward user.
			if (icTbl.findByParentServiceReference(us.getSessionID(), usd
					.getInternalServiceReference())) {
				us.setILog(icTbl.lSenderLogNo);
			} else {
				us.setILog(ILogHelper.getILog(lAutoForwardUserNumber));
			}
		} catch (SQLException sqle) {
			// A database failure here is only logged, and processing continues with whatever ILOG
			// the session already holds.
			ICSLogger
					.error(
							"Attempted to determine ILOG for auto-forwarded document but encountered an error.",
							sqle);
		}

		try {

			// Status, duplicate-check and routing-parent fields are cleared so the copy is
			// processed as a new content-routed send flagged as an auto-forward copy.
			usd.resetSessionInterchangeStatus();
			usd.setDuplicateCheck(' ');
			usd.setContentBasedRouting(true);
			usd.setRoutingParentStatus(' ');
			usd.setRoutingParentErrorCode(0);
			usd.setRoutingParentIntServiceRef(null);
			usd.setAutoForwardCopy(true);

			// The parent reference links the copy to the parent's internal service reference, not
			// to the clone's, which may have been cleared.
			usd.setParentReference((userSessionData
					.getInternalServiceReference()));
			// A non-zero originating log number inherited through the clone is kept, so a chain of
			// forwards points back to its first ILOG; only a zero value takes the parent's ILOG.
			if (usd.getOriginatingLogNo() == 0) {
				usd.setOriginatingLogNo(userSession.getILog());
			}

			// directory where auto-forward file must reside
			ICSServiceProperties serviceProps = new ICSServiceProperties();
			String sOriginalReceiverHome = UserDirectories
					.getFullyQualifiedUserHome(usd.getAutoForwardUserNumber(),
							serviceProps);
			// The file must live in the auto-forward user's home, which overrides the home set
			// during cloning.
			us.setFullyQualifiedUserHome(sOriginalReceiverHome);

			if (userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_EDI) {
				//
				// Run through the entire data stream to identify and
				// process the interchange
				//
				File tempFile = null;
				// Data up to 10000 bytes is copied into memory; larger data goes to a temporary
				// file, e.g. a 25000-byte file uses a temp file.
				if (userSessionData.getFileSize() <= 10000) {
					bos = new BufferedOutputStream(new ByteArrayOutputStream());
				} else {
					TemporaryOutputFileInstance tofinstance = TemporaryOutputFileFactory
							.createTempOutputFileInstance(serviceProps);
					tempFile = tofinstance.getFile();
					bos = tofinstance.getOutputStream();
				}

				// whichInList reads the split data to find a supported envelope; the copy written
				// to bos is discarded below, and only the identified interchange is kept.
				bis = splitterResult.createInputStream();
				EdiInterchange interchange = EdiInterchange.whichInList(bis,
						bos,
						InterchangeSplitter.C_SUPPORTED_ENVELOPES, true);

				if (interchange != null) {
					interchange.processAll();
				}

				// Close failures are ignored because the buffered copy is no longer needed; the
				// temp file is deleted so nothing is left behind.
				try {
					bos.close();
					bos = null;
					bis.close();
					bis = null;
					if (tempFile != null) {
						tempFile.delete();
						tempFile = null;
					}
				} catch (IOException ioe) {
				}

				try {
					// A fresh stream is opened because the first one was consumed by interchange
					// detection.
					InputStream isOrigData = splitterResult
							.createInputStream();
					// The returned factory holds the rewritten data and is released in the outer
					// finally block.
					tifsFactory = InterchangeDataHelper.replaceSenderReceiver(
							interchange, sSender, sReceiver, isOrigData);
					// Close no longer needed original data stream.
					isOrigData.close();
				} catch (StartSegmentBuilderException ssbe) {
					//
					// save auto-forward file
					//
					sessionCtxFact.bindUserSession(us);
					// saveAutoForwardXLog and error reporting read the bound session, so the
					// forwarded copy is bound before them.
					sessionCtxFact.bindUserSessionData(us, usd);
					usd.setStatusCode(30);
					try {

						bis = splitterResult.createInputStream();
						// The position comes from the session data. Both streams carry the
						// unmodified original data, because the address rewrite failed.
						saveAutoForwardFile(sOriginalReceiverHome, usd, usd
								.getPosition(), splitterResult
								.createInputStream(), splitterResult
								.createInputStream());
						bis.close();
						bis = null;

						DataErrorDelegate errorDelegate = new DataErrorDelegate();
						errorDelegate.reportErroredInterchange(interchange,
								splitterResult);
						saveAutoForwardXLog();
					} catch (Throwable t) {
						ICSLogger
								.error(
										"Received error during reporting of errored interchange during A/F operation.",
										t);
					}
					// The parent bindings are restored whether or not the error reporting
					// succeeded.
					sessionCtxFact.bindUserSession(userSession);
					sessionCtxFact.bindUserSessionData(userSession, userSessionData);
					// After this flag is set the method returns early, so no send event is queued
					// for a copy whose envelope could not be rewritten.
					userSessionData.setLastCopyInSession(true);
					ICSLogger
							.error("Error occurred during replacement of sender/receiver address pair for A/F operation. The new address pair was sender ["
									+ sSender
									+ "] and receiver ["
									+ sReceiver
									+ "]. View the original interchange to determine the type of envelope.");
					return;
				}
			} else if (userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_PARSED_XML) {
				//
				// use parsed XML to retrieve docsuite from file
				//
				bis = splitterResult.createInputStream();
				// Only the first document of the parsed list is rewritten and released; a null
				// list leaves tifsFactory unset.
				List xmlDocs = XMLDocFactory.parse(bis);
				if (xmlDocs != null) {
					Iterator iter = xmlDocs.iterator();
					XMLDoc xmlDoc = (XMLDoc) iter.next();
					tifsFactory = InterchangeDataHelper
							.replaceParsedXMLSenderReceiver(xmlDoc, sSender,
									sReceiver);

					xmlDoc.release();
				}
				bis.close();
			}

			// Without a rewritten copy, as for a null XML parse or another data type, the original
			// data is forwarded unchanged.
			if (tifsFactory != null) {
				bis = tifsFactory.createInputStream();
			} else {
				bis = splitterResult.createInputStream();
			}
			//
			// save auto-forward file
			//
			saveAutoForwardFile(sOriginalReceiverHome, usd, 0, bis, null);
			bis.close();
			bis = null;

			// The counters are reset before the XLOG save, so the new XLOG row starts with zero
			// interchanges and characters; the XLIT key is cleared and the charset is marked
			// ASCII.
			usd.setCumulativeCharCount(0);
			usd.setCumulativeICCount(0);
			usd.setInterchangeXLitKey(null); // no XLIT for the forwarded copy
			usd.setIsAsciiCharset(true);

			////////////////////////////////////
			// Bind userSession, userSessionData
			// Set XLog
			////////////////////////////////////
			try {
				// Binding the forwarded copy makes saveAutoForwardXLog key the entry by the
				// auto-forward user and its ILOG.
				sessionCtxFact.bindUserSession(us);
				sessionCtxFact.bindUserSessionData(us, usd);
				saveAutoForwardXLog();
			} catch (Exception e) {
				ICSLogger.error(
						"Received error during save of XLOG during A/F operation.",
						e);
			} finally {
				// This runs even when the XLOG save throws, so later code and callers see the
				// parent session again.
				sessionCtxFact.bindUserSession(userSession);
				sessionCtxFact.bindUserSessionData(userSession, userSessionData);
			}

			////////////////////////////
			// Setup SendSession object
			// Start send queue event
			////////////////////////////
			SendSession sendSession = new SendSession(usd.getUserSession(), usd);
			// The send event carries the forwarded session and data, not the parent's, so the send
			// runs as the auto-forward user.
			SendQueueEvent sendQueueEvent = new SendQueueEvent(sendSession);
			EEEQueueManager.startEvent(EEEQueueManager.getDefaultSendQueue(),
					sendQueueEvent);

		} catch (Throwable t) {
			// Errors are passed to the caller unchanged; the finally block still releases the
			// temporary rewritten data.
			throw t;

		} finally {
			// release temporary input file stream;
			// this will remove the underlying temp file as well (if exists)
			if (tifsFactory != null)
				tifsFactory.release();
		}

	}

	/**
	 * This method saves the auto-forward XLOG entry. It looks up the XLOG
	 * record for the auto-forward user and the current ILOG number and
	 * performs either an insert, if no record exists, or an update otherwise.
	 */
	public void saveAutoForwardXLog() {
		// Both contexts are read from the factory, so the entry reflects whichever session is
		// currently bound.
		try {
			SessionContextFactory sessionCtxFact = SessionContextFactory
					.getInstance();
			ICSUserSessionData userSessionData = sessionCtxFact
					.createICSUserSessionDataContext();
			ICSUserSession userSession = sessionCtxFact
					.createICSUserSessionContext();
			ICSServiceProperties serviceProps = new ICSServiceProperties();

			// 1) Search for the current ILOG data
			// 2) If no ILOG data found, then perform insert into database.
			// 3) Set all non-zero fields, and then insert the record.
			// 4) Insert any session property data for the
			// AutoForwardInternalUserNumber.
			//
			// If a record is found, UPDATE the record instead.
			boolean bInsertAFXLog = true;
			XLogTable xLogTbl = new XLogTable();
			// The row is keyed by the auto-forward internal user number and the bound ILOG; a
			// match switches to the update path.
			if (xLogTbl.select(userSessionData.getAutoForwardInternalUserNumber(),
					userSession.getILog())) {
				bInsertAFXLog = false;
			}

			if (bInsertAFXLog) {
				try {
					xLogTbl.lUserNo = userSessionData
							.getAutoForwardInternalUserNumber();
					xLogTbl.lLogNo = userSession.getILog();
					xLogTbl.lSessionID = userSession.getSessionID();
					xLogTbl.dtSessionStart = xLogTbl.dtSessionEnd = new Date();
					// New rows are typed as send sessions and written with status 'C', start and
					// end both set to now.
					xLogTbl.cSessionType = 'S'; // Send Session Type
					xLogTbl.cPriority = userSession.getPriority();
					xLogTbl.cAccessMethod = userSession.getAccessMethod();
					byte[] barr = userSession.getSegmentTerminator();
					// A null or empty segment terminator is stored as null rather than an empty
					// string.
					xLogTbl.sSenderSegTerm = ((barr == null || barr.length == 0) ? null
							: new String(userSession.getSegmentTerminator()));
					xLogTbl.cStatus = 'C';
					// Without DSM the full path is stored, built from the user's home and file
					// name; with DSM the file name is the data-store key set by
					// saveAutoForwardFile.
					if (!serviceProps.getBooleanProperty("EnableDSM")) {
						xLogTbl.sClientFileName = UserDirectories
								.getUserDataFileName(userSession
										.getFullyQualifiedUserHome(),
										userSession.getFileName());
					} else {
						xLogTbl.sClientFileName = userSession.getFileName();
					}
					xLogTbl.bStripWhiteSpace = userSession.getStripWhitespace();
					xLogTbl.nNumIcs = userSessionData.getCumulativeICCount();
					xLogTbl.lCharCnt = userSessionData.getCumulativeCharCount();
					xLogTbl.sCorrelationID = userSessionData
							.getCorrelationID();
					xLogTbl.sParentEventID = userSessionData
							.getParentEventID();
					xLogTbl.insert();

					//
					// Save meta data if any
					//
					if (userSessionData.getProperties() != null) {
						ICMetaDataTable icMetaDataTbl = new ICMetaDataTable();
						icMetaDataTbl.insert(
								userSessionData
										.getAutoForwardInternalUserNumber(),
								userSession.getILog(), userSessionData
										.getProperties());
					}
				} catch (Exception e) {
					// Insert failures are logged and not rethrown, so the forward continues.
					ICSLogger
							.error(
									"Attempted to save XLOG entry for auto-forwarded document, but received unexpected error.",
									e);
				}
			} else {
				// if any meta data, update meta data
				if (userSessionData.getProperties() != null)
					ICMetaDataHelper.insertOrUpdateProperties(userSessionData
							.getAutoForwardInternalUserNumber(), userSession
							.getILog(), userSessionData.getProperties());

				try {
					// Only the end time, status and counts are refreshed; the other fields of the
					// selected row stay as stored.
					xLogTbl.dtSessionEnd = new Date();
					xLogTbl.cStatus = 'C';
					xLogTbl.nNumIcs = userSessionData.getCumulativeICCount();
					xLogTbl.lCharCnt = userSessionData.getCumulativeCharCount();
					xLogTbl.updateXLOGStatus();
				} catch (Exception e) {
					ICSLogger
							.fatal(
									"Attempted to save XLOG entry for auto-forwarded document, but received unexpected error.",
									e);
				}
			}
		} catch (Throwable t) {
			// Any other failure is logged without its exception, and the caller is not told.
			ICSLogger
					.error("Attempted to process XLOG entry for auto-forwarded document but encountered an error.");
		}
	}

	protected ICSUserSessionData cloneUserSessionForQueueEvent(
			String sAutoForwardUserNumber) throws Exception {
		SessionContextFactory sessionCtxFact = SessionContextFactory
				.getInstance();
		ICSUserSessionData userSessionData = sessionCtxFact
				.createICSUserSessionDataContext();
		ICSUserSession userSession = sessionCtxFact
				.createICSUserSessionContext();
		ICSServiceProperties serviceProps = new ICSServiceProperties();

		// The clone carries every parent field; outside recovery the service references are
		// cleared so the copy does not reuse the parent's.
		ICSUserSessionData usd = (ICSUserSessionData) userSessionData.clone();
		if (!userSession.isRecovery()) {
			usd.setInternalServiceReference(null);
			usd.setServiceReference(null);
		}
		// The new session takes the auto-forward user number and home, but keeps the parent's
		// password, session ID, NFS home, access method and internal user number.
		ICSUserSession us = new ICSUserSession(sAutoForwardUserNumber,
				userSession.getPassword(), userSession.getSessionID(),
				UserDirectories.getUserHome(sAutoForwardUserNumber,
						serviceProps), userSession.getNFSHome(), userSession
						.getAccessMethod(), userSession
						.getInternalUserNumber());

		us.setILog(userSession.getILog());
		us.setSynchronous(userSession.isSynchronous());
		us.setPriority(userSession.getPriority());
		us.setFileName(userSession.getFileName());
		// Separators are cleared, so the forwarded copy does not reuse the parent's delimiters.
		us.setElementSeparator(null);
		us.setSubElementSeparator(null);
		us.setRecovery(userSession.isRecovery());
		us.setFullyQualifiedUserHome(UserDirectories
				.getFullyQualifiedUserHome(sAutoForwardUserNumber,
						serviceProps));
		us.setStripWhitespace(userSession.getStripWhitespace());
		usd.setUserSession(us);
		return usd;
	}

	protected void saveAutoForwardFile(String sOriginalReceiverHome,
			ICSUserSessionData usd, int nPosition, InputStream isNewData,
			InputStream isNewData2) throws Exception {
		ICSServiceProperties serviceProps = new ICSServiceProperties();
		if (!serviceProps.getBooleanProperty("EnableDSM")) {
			int nVal = 0;
			byte[] bytearrBuffer = new byte[10000];

			// Without DSM the data goes to a temp file with prefix "SNDX" and the default ".tmp"
			// suffix in the receiver home; its name becomes the session file name.
			File afFile = File.createTempFile("SNDX", null, new File(
					sOriginalReceiverHome));
			usd.getUserSession().setFileName(afFile.getName());
			FileOutputStream fos = new FileOutputStream(afFile);
			BufferedInputStream bufis = new BufferedInputStream(isNewData);

			// Data is copied in 10000-byte chunks until read returns -1.
			while ((nVal = bufis.read(bytearrBuffer, 0, bytearrBuffer.length)) != -1) {
				fos.write(bytearrBuffer, 0, nVal);
			}

			fos.close();
			bufis.close();

			if (nPosition != 0) {
				// For a non-zero position a second file is written next to the first, e.g.
				// SNDX123.tmp with position 3 gives SNDX123.tmp.3; the session keeps the first
				// file's name.
				File renamedFile = new File(afFile.getCanonicalPath() + "."
						+ nPosition);
				afFile = renamedFile;
				fos = new FileOutputStream(afFile);
				bufis = new BufferedInputStream(isNewData2);
				while ((nVal = bufis
						.read(bytearrBuffer, 0, bytearrBuffer.length)) != -1) {
					fos.write(bytearrBuffer, 0, nVal);
				}

				fos.close();
				bufis.close();
			}
		} else {
			ICSDataStore ids = null;
			UserUtilities userUtil = new UserUtilities();
			// With DSM, an old-style key whose storage location is not "D" gets a new entry keyed
			// by the next service reference. Otherwise the store generates its own key.
			if ((ICSDataStore.isNewDSMKey(usd.getOriginalSendFileKey()) == null)
					&& !("D".equals(userUtil.getStorageLocation(usd
							.getUserSession().getUserNumber())))) {
				String sKey = ServiceReferenceHelper
						.getNextServiceReferenceAsString();
				ids = new ICSDataStore(usd.getUserSession().getUserNumber());
				DataStorageResult dsr = ids.insert(sKey);
				OutputStream os = dsr.getOutputStream();
				dsr.close();

				int nVal = 0;
				byte[] bytearrBuffer = new byte[10000];
				BufferedInputStream bufis = new BufferedInputStream(isNewData);
				while ((nVal = bufis
						.read(bytearrBuffer, 0, bytearrBuffer.length)) != -1) {
					os.write(bytearrBuffer, 0, nVal);
				}
				os.close();
				// The key replaces both the session file name and the original send file key, so
				// later steps find the forwarded data by it.
				usd.getUserSession().setFileName(sKey);
				usd.setOriginalSendFileKey(sKey);
			} else {
				ids = new ICSDataStore(usd.getUserSession().getUserNumber());
				DataStorageResult dsr = ids.insert();
				String dsmKey = dsr.getDSMKey();
				OutputStream os = dsr.getOutputStream();
				dsr.close();

				int nVal = 0;
				byte[] bytearrBuffer = new byte[10000];
				BufferedInputStream bufis = new BufferedInputStream(isNewData);
				while ((nVal = bufis
						.read(bytearrBuffer, 0, bytearrBuffer.length)) != -1) {
					os.write(bytearrBuffer, 0, nVal);
				}
				os.close();
				// Here the store-generated key is recorded the same way as the service-reference
				// key above.
				usd.getUserSession().setFileName(dsmKey);
				usd.setOriginalSendFileKey(dsmKey);
			}
		}
	}

}
