/*
 * Static helpers that fill a RecoveryInformation in stages for a send that is being resumed.
 * hasAlreadyBeenProcessed reads the local IC record, taking the user, the ILOG and the positions
 * from the session contexts, and stores the internal service reference it finds there.
 * hasBeenProcessedBySwitch and isReportedInDCTS then look that reference up through
 * MapServiceReferenceHelper. The DCTS steps depend on the first having run: without an internal
 * reference they find nothing and make no query.
 */
package com.selravia.ics.recovery;

import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.MapServiceReferenceHelper;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.sessioncontext.SessionContextFactory;

import java.sql.SQLException;

/**
 * Finds out how far an earlier, interrupted send of the current interchange got. The interchange
 * is the one of the session bound to the calling thread; its IC record is keyed by the effective
 * sender user number, the ILOG, the interchange position and the copy position, as the send paths
 * write it. The switch side is looked up in DCTS, where ENT_FILE maps our internal service
 * reference (REMOTE_SERVICE_REF) to the switch's (SERVICE_REF).
 */
public class SendRecoveryHelper
{
	/**
	 * The class only has static members and is never instantiated.
	 */
	private SendRecoveryHelper()
	{
	}

	/**
	 * Reads the IC record of the current interchange into the recovery information: whether it
	 * exists, both service references, its status and error code. The interchange counts as
	 * completed when the record holds any status other than send in progress ('I').
	 *
	 * @param rinfo filled with what the IC record shows; left as it is when there is no record
	 * @throws SQLException if the IC table cannot be read
	 */
	public static void hasAlreadyBeenProcessed(RecoveryInformation rinfo) throws SQLException
	{
		SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
		ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();
		ICSUserSession userSession = sessionCtxFact.createICSUserSessionContext();

		// The same sender user number the send paths key the IC record by: the child user, else the
		// auto-forward user of a copy, else the session user.
		long lSenderUserNo = userSessionData.getChildInternalUserNumber() != 0 ? userSessionData.getChildInternalUserNumber()
			: (userSessionData.isAutoForwardCopy() ? userSessionData.getAutoForwardInternalUserNumber() : userSession.getInternalUserNumber());

		// ICTable.select fills the public fields of tbl and returns false when no row matches. In
		// that case rinfo keeps its defaults: the record flag false, both references null and the
		// status '\0'.
		ICTable tbl = new ICTable();
		if (tbl.select(lSenderUserNo, userSession.getILog(), userSessionData.getPosition(), userSessionData.getCopyPosition()))
		{
			rinfo.bICRecordExists = true;
			rinfo.sServiceReference = tbl.sServiceRef;
			rinfo.sRemoteServiceReference = tbl.sIntServiceRef;
			rinfo.chStatus = tbl.cStatus;
			rinfo.nStatusCode = tbl.nErrorCode;
			// Any status other than 'I' counts as completed, failures included. A record left at
			// 'I' by an interrupted send gives false; a record with any other status, even one
			// that carries an error code, gives true.
			rinfo.bCompleted = (tbl.cStatus != ICTable.C_STATUS_SEND_IN_PROGRESS);
		}
	}

	/**
	 * Finds out whether the switch already holds the data of the interchange, that is whether DCTS
	 * knows its internal service reference (rinfo.sRemoteServiceReference). If so, the switch's
	 * service reference goes into rinfo.sServiceReference. The lookup is the same for synchronous
	 * and asynchronous sends; a synchronous caller holds the interchange itself when the data is
	 * found on the switch.
	 *
	 * @param rinfo recovery information holding the internal service reference; bDataOnSwitch is set
	 * @param bSynchronous whether the send being recovered is synchronous
	 */
	public static void hasBeenProcessedBySwitch(RecoveryInformation rinfo, boolean bSynchronous)
	{
		String sSwitchServiceReference = lookupSwitchServiceReference(rinfo);
		// bDataOnSwitch is overwritten on every call, but sServiceReference only when DCTS returns
		// a reference. On a miss, the value read from the IC record survives.
		rinfo.bDataOnSwitch = (sSwitchServiceReference != null);
		if (rinfo.bDataOnSwitch)
		{
			rinfo.sServiceReference = sSwitchServiceReference;
		}
	}

	/**
	 * Tells whether the interchange with the internal service reference rinfo.sRemoteServiceReference
	 * is already reported in DCTS. A failed lookup counts as not reported.
	 *
	 * @param rinfo recovery information holding the internal service reference
	 * @return true if DCTS holds the interchange
	 */
	public static boolean isReportedInDCTS(RecoveryInformation rinfo)
	{
		// Runs the same lookup as hasBeenProcessedBySwitch but leaves every field of rinfo
		// untouched.
		return lookupSwitchServiceReference(rinfo) != null;
	}

	/**
	 * Returns the switch's service reference that DCTS holds for the internal service reference of
	 * rinfo, or null when there is none (or no internal service reference to look up).
	 */
	private static String lookupSwitchServiceReference(RecoveryInformation rinfo)
	{
		// A null or empty internal reference returns null without querying DCTS. This is how an
		// interchange with no IC record, or a record with no stored reference, reads as not on the
		// switch.
		if (rinfo.sRemoteServiceReference == null || rinfo.sRemoteServiceReference.length() == 0)
			return null;
		return MapServiceReferenceHelper.mapInternalServiceReference(rinfo.sRemoteServiceReference);
	}
}
