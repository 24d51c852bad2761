/*
 * Records a completed send for a child user in the XLOG table, using the user session and session
 * data that SessionContextFactory supplies. It looks up the row keyed by the child internal user
 * number and the session's log number. When no row exists, a new one is built from session fields
 * and inserted. When one exists, its end time, status, interchange count, character count and XLIT
 * key are rewritten, and during recovery the grandparent recovery list on the session data decides
 * whether the counts restart or accumulate.
 */
package com.selravia.ics.sendengine;

import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.sessioncontext.SessionContextFactory;

import java.util.ArrayList;
import java.util.Date;

/**
 * This class uses helper methods to perform database inserts/updates of the Send Engine
 * 
 */
public class ChildXLogRecordHelper {

	/**
	 * Inserts or updates the child log record depending on the type of operation.
	 */
	public void insertOrUpdateChildXLOG()
			throws Exception {
		SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
		ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();
		ICSUserSession userSession = sessionCtxFact.createICSUserSessionContext();
	
		try {

			XLogTable xlog = new XLogTable();

			// if a 'child_xlog' row already exists for this send operation
			if (xlog.select(userSessionData.getChildInternalUserNumber(), userSession.getILog())) {
				// In recovery the existing row may hold counts from before the restart, so the
				// first send for this child in the recovery replaces them and later sends add to
				// them; the grandparent recovery list records which children have already been
				// seen.
				if (userSession.isRecovery()) {

					// The list holds strings, so the number is turned into a string for contains()
					// to match the entries added here.
					String childUserNumber = "" + userSessionData.getChildInternalUserNumber();
					
					// generate array for the Grandparent when none exists
					ArrayList arrlistGPRecovery = userSessionData.getGrandparentRecoveryList();
					if (arrlistGPRecovery == null) {

						arrlistGPRecovery = new ArrayList();
						arrlistGPRecovery.add(childUserNumber);
						userSessionData.setGrandparentRecoveryList(arrlistGPRecovery);

						// override the counts with the latest
						xlog.dtSessionEnd = new Date(); // will be now
						xlog.cStatus = 'C';
						// Example: a row left at 5 interchanges and 9000 characters, recovered
						// with a 2000-byte file, becomes 1 interchange and 2000 characters.
						xlog.nNumIcs = 1;
						xlog.lCharCnt = userSessionData.getFileSize();
						xlog.sXLITKey = userSessionData.getOriginalFileXLitKey();
						xlog.updateXLOGStatus();
					} else {
						if (arrlistGPRecovery.contains(childUserNumber)) {
							xlog.dtSessionEnd = new Date(); // will be now
							xlog.cStatus = 'C';
							// Child already seen in this recovery, so counts accumulate: 1 and
							// 2000 plus another 2000-byte file gives 2 and 4000.
							xlog.nNumIcs++;
							xlog.lCharCnt += userSessionData.getFileSize();
							xlog.sXLITKey = userSessionData.getOriginalFileXLitKey();
							xlog.updateXLOGStatus();
						} else {
							arrlistGPRecovery.add(childUserNumber);

							// override the counts with the latest
							xlog.dtSessionEnd = new Date(); // will be now
							xlog.cStatus = 'C';
							xlog.nNumIcs = 1;
							xlog.lCharCnt = userSessionData.getFileSize();
							xlog.sXLITKey = userSessionData.getOriginalFileXLitKey();
							xlog.updateXLOGStatus();
						}
					}
				} else {
					// Outside recovery each send adds one interchange and its file size to the
					// totals already on the row.
					xlog.dtSessionEnd = new Date(); // will be now
					xlog.cStatus = 'C';
					xlog.nNumIcs++;
					xlog.lCharCnt += userSessionData.getFileSize();				
					xlog.sXLITKey = userSessionData.getOriginalFileXLitKey();
					xlog.updateXLOGStatus();
				}
			} else {
				// insert new child xlog record for forwarded data
				xlog.lUserNo = userSessionData.getChildInternalUserNumber();
				xlog.lLogNo = userSession.getILog();
				xlog.lSessionID = userSession.getSessionID();
				Date dtPresent = new Date();
				xlog.dtSessionStart = dtPresent;
				xlog.dtSessionEnd = dtPresent;
				xlog.cSessionType = 'S';
				xlog.cPriority = userSession.getPriority();
				xlog.cAccessMethod = userSession.getAccessMethod();
				xlog.lCharCnt = userSessionData.getFileSize();
				xlog.cStatus = 'C';
				xlog.nNumIcs = 1;
				xlog.sClientFileName = userSessionData.getOriginalSendFileKey();
				xlog.cSendDataType = userSessionData.getDataType();
				xlog.bStripWhiteSpace = userSession.getStripWhitespace();
				// Stored as 'Y' or 'N'; the send session type further down likewise uses 'S' for
				// synchronous and 'A' otherwise.
				xlog.cDisablePostMailboxProcessing = (userSessionData.isPostMailboxProcessingDisabled()) ? 'Y' : 'N';
				xlog.cSendBillSwitch = 'Y';
				xlog.bCBREnabled = userSessionData.isContentBasedRouting();
				xlog.cDuplicateCheck = userSessionData.getDuplicateCheck();
				xlog.cRoutingParentStatus = userSessionData.getRoutingParentStatus();
				xlog.nRoutingParentErrorNumber = userSessionData.getRoutingParentErrorCode();
				xlog.sRoutingParentServiceReference = userSessionData.getRoutingParentIntServiceRef();
				// Without a user profile the mailslot number is not assigned here.
				if (userSession.getUserProfile() != null) {
					xlog.lMailSlotNo = userSession.getUserProfile().getMailslotNumber();
				}
				xlog.cSendSessionType = (userSession.isSynchronous()) ? 'S' : 'A';
				xlog.insert();
			}
	
		} catch (Exception e) {
			// Logs and rethrows the same exception so the caller still sees the failure.
			ICSLogger.fatal("Could not insert or update child XLOG record.", e);
			throw e;
		}
	}
}
