package com.selravia.ics.sendengine.billing;

import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.InterchangeReferenceTableHelper;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.util.AddressUtilities;

import java.sql.SQLException;

/**
 * Persists billing events for the current interchange.
 */
public class BillingDelegate {

	/**
	* creates billing event
	*/
	public void saveBillingEvent() {
		StringBuffer strbufSenderAddr = new StringBuffer();
		StringBuffer strbufSenderQual = new StringBuffer();
		StringBuffer strbufReceiverAddr = new StringBuffer();
		StringBuffer strbufReceiverQual = new StringBuffer();

		// calling context code.
		SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
		// Created outside the try because both catch blocks read the interchange position from it.
		ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();
		ICSUserSession userSession = sessionCtxFact.createICSUserSessionContext();

		try {
			// some data I need for creating the event object.
			long lDefaultUserNumber = 0;

			// Normal billing runs for anything that is not an AutoCopy copy, and for AutoCopy
			// copies with status code 0 or 16; all other AutoCopy copies go through the
			// billing-copy checks below.
			if (!userSessionData.isAutoCopyCopy() || userSessionData.getStatusCode() == 0 || userSessionData.getStatusCode() == 16) {
				// determine the user number to bill.
				if (userSessionData.getChildInternalUserNumber() != 0) {
					// Priority is child user number (if non-zero), then the auto-forward user,
					// then the session user; the AutoCopy branch uses the same order.
					lDefaultUserNumber = userSessionData.getChildInternalUserNumber(); // multiple receives.
				}else if (userSessionData.isAutoForwardCopy()) {
					lDefaultUserNumber = userSessionData.getAutoForwardInternalUserNumber();
				}else {
					lDefaultUserNumber = userSession.getInternalUserNumber();
				}

			} else {
				// AutoCopy copy: only bill interconnect receivers or the billing copy.

				// check whether address found in Message has been defined in interconnect address configurations.
				boolean bBillAutoCopy = false;
				boolean bIsInterconnect = false;
				StringBuffer sbufAddress = new StringBuffer();
				StringBuffer sbufQualifier = new StringBuffer();
				AddressUtilities.splitAddress(userSessionData.getReceiver(), sbufAddress, sbufQualifier);

				AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
				if (addrRefTblHlpr.isInterconnectAddress(sbufAddress.toString(), sbufQualifier.toString())) {
					bIsInterconnect = true;
				}

				// An interconnect receiver is always billed; otherwise exactly one copy is billed,
				// either position 1 or the designated primary billing address.
				if (!bIsInterconnect) {
					// Without a designated primary billing address, bill the first copy.
					if (!userSessionData.hasDesignatedPrimaryBillingAddress() && userSessionData.getCopyPosition() == 1) {
						bBillAutoCopy = true;
					} else if (userSessionData.hasDesignatedPrimaryBillingAddress() && userSessionData.isPrimaryBillingAddress()) {
						bBillAutoCopy = true;
					}
				} else {
					bBillAutoCopy = true;
				}

				// Returning here inserts no row, so this copy carries no charge.
				if (!bBillAutoCopy) {
					// don't save information. nobody will be charged for this.  
					return;
				}		
				
				if (userSessionData.getChildInternalUserNumber() != 0) {
					lDefaultUserNumber = userSessionData.getChildInternalUserNumber(); // multiple receives.
				}else if (userSessionData.isAutoForwardCopy()) {
					lDefaultUserNumber = userSessionData.getAutoForwardInternalUserNumber();
				}else {
					lDefaultUserNumber = userSession.getInternalUserNumber();
				}
			}

			// Get user information from address
			AddressUtilities.splitAddress(userSessionData.getSender(), strbufSenderAddr, strbufSenderQual);
			AddressUtilities.splitAddress(userSessionData.getReceiver(), strbufReceiverAddr, strbufReceiverQual);
			
			// Save billing info.
			InterchangeReferenceTableHelper intRefHelper = new InterchangeReferenceTableHelper();
			// At most one row per internal service reference; a repeat call for the same reference
			// leaves the existing row untouched.
			if (intRefHelper.isRecordByServiceReferenceInPresent(userSessionData.getInternalServiceReference())) {
				// record already exists.
				return;
			}else {
				// assemble the values for INTERCHANGE_REFERENCE_LOG table.
				intRefHelper.sServiceReferenceIn = userSessionData.getInternalServiceReference();
				intRefHelper.lUserNo = lDefaultUserNumber;
				intRefHelper.lCharCount = userSessionData.getFileSize();
				intRefHelper.nStatus = 999;  //Default
				intRefHelper.nErrorCode = 999; //Default
				intRefHelper.sSenderEDIAddress = strbufSenderAddr.toString();
				if (intRefHelper.sSenderEDIAddress != null) {
					intRefHelper.sSenderEDIAddress = intRefHelper.sSenderEDIAddress.trim();
					if (intRefHelper.sSenderEDIAddress.length() == 0) {
						// A blank sender address falls back to the user number, e.g. user 4711
						// gives "4711".
						intRefHelper.sSenderEDIAddress = "" + lDefaultUserNumber;
					}
				}else {
					// In the rare case that the sender Address is null, use the User Number as sender address.
					intRefHelper.sSenderEDIAddress = "" + lDefaultUserNumber;
				}
					
				intRefHelper.sSenderEDIQualifier = strbufSenderQual.toString();
				// Qualifiers are only trimmed; a blank qualifier stays empty with no fallback.
				if (intRefHelper.sSenderEDIQualifier != null && intRefHelper.sSenderEDIQualifier.length() > 0) {
					intRefHelper.sSenderEDIQualifier = intRefHelper.sSenderEDIQualifier.trim();
				}
				
				intRefHelper.sReceiverEDIAddress = strbufReceiverAddr.toString();
				if (intRefHelper.sReceiverEDIAddress != null) {
					intRefHelper.sReceiverEDIAddress = intRefHelper.sReceiverEDIAddress.trim();
					if (intRefHelper.sReceiverEDIAddress.length() == 0) {
						intRefHelper.sReceiverEDIAddress = "" + lDefaultUserNumber;
					}
				}else {
					// In the rare case that the receiver Address is null, use the User Number as receiver address.
					intRefHelper.sReceiverEDIAddress = "" + lDefaultUserNumber;
				}
							
				intRefHelper.sReceiverEDIQualifier = strbufReceiverQual.toString();
				if (intRefHelper.sReceiverEDIQualifier != null && intRefHelper.sReceiverEDIQualifier.length() > 0) {
					intRefHelper.sReceiverEDIQualifier = intRefHelper.sReceiverEDIQualifier.trim();
				}
				
				// Access method 'B' maps to "BSY"; every other value maps to "FTP".
				intRefHelper.sAccessType = (userSession.getAccessMethod() == 'B') ? "BSY" : "FTP"; 
				intRefHelper.insert();
			}

		} catch (SQLException sqle) {
			// Failures are logged and swallowed, so the caller never learns the billing row is
			// missing.
			ICSLogger.fatal("Billing event could not be persisted in Oracle for Interchange #" + userSessionData.getPosition() + ".", sqle);
		} catch (Exception e) {
			ICSLogger.fatal("Billing event could not be persisted in Oracle for Interchange #" + userSessionData.getPosition() + ".", e);
		}
	}

}
