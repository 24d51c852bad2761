package com.selravia.ics.retention;

import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.ICTableListener;
import com.selravia.ics.j2ee.db.datastorage.ICSDataStore;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.tip.MetaData;
import com.selravia.ics.tip.TIPDataSource;
import com.selravia.ics.util.DeleteHelper;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Callback class created to update ICS Retention Date for service reference.
 */
public class DeleteDataRetentionConsumer implements ICTableListener {

    /**
     * Count of rows updated so far.
     */
    private int noOfRowsProcessed = 0;

    /**
     * Flag passed on to updateDeleted.
     */
    private boolean updateStatus = true;

    /**
     * Flag to Check if Cleanup ES Item needs to be invoked.
     * default is false
     */
    private boolean cleanUpESItem = false;

    /**
     * Session used for the EdiSwitch cleanup.
     */
    private ICSUserSession userSession = null;

	/**
	 * Called once per fetched row. Always returns true, even when the update fails. Failures are
	 * only logged, and the row count rises only after updateDeleted succeeds, whatever the
	 * EdiSwitch cleanup does.
	 */
	public boolean onFetched(ICTable ic) {
       Date expirationDate = null;
       // A null result means the key is not a DSM key, so DSM retention cannot be set and only the
       // table date is changed.
       if (ICSDataStore.isNewDSMKey(ic.sSendDataFileName) == null) {
        // data not stored in DSM: push the expiration date far into the future
          ICSLogger.warn("RetentionConsumer: can not reset Expiration date of data for the data not stored in DSM, Data key[" + ic.sSendDataFileName+ "] Internal service reference [" + ic.sIntServiceRef + "]");
          Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
          // HOUR 0 together with AM_PM 0 gives 00:00 GMT of the current day.
          cal.set(Calendar.HOUR, 0);
          cal.set(Calendar.MINUTE, 0);
          cal.set(Calendar.SECOND, 0);
          cal.set(Calendar.MILLISECOND, 0);
          cal.set(Calendar.AM_PM, 0);

          // add a month, a day and 1980 years
          cal.add(Calendar.MONTH, 1);
          cal.add(Calendar.DATE, 1);
          cal.add(Calendar.YEAR, 1980);
          // A run on the 15th of a month gives the 16th of the next month, 1980 years later, at
          // 00:00 GMT. Month is added before day, so a run on the 31st can first clamp to the end
          // of a shorter month.
          expirationDate = cal.getTime();
       } else {
          // use the later of sent time + minimum retention and the current date
          RetentionPolicyHelper retHelper = new RetentionPolicyHelper();
          int minRetention = retHelper.getDefaultMinimumRetention();

          Calendar defaultMinDate = new GregorianCalendar();
          defaultMinDate.setTime(ic.dtSent);
          defaultMinDate.add(Calendar.DATE, minRetention);

          Calendar currentDate = new GregorianCalendar();
          // The expiration is the later of (sent + minimum) and now. With a 12-day minimum, a row
          // sent 5 days ago expires 7 days from now, and one sent 20 days ago expires now.
          currentDate.setTime(new Date());

          // set actual retention date
          if (currentDate.before(defaultMinDate)) {
             // sent date + min is after current date
             expirationDate = defaultMinDate.getTime();
          } else {
             // current date is after sent+min
             expirationDate = currentDate.getTime();
          }

          // set the Retention Policy in DSM
          retHelper.setDSMRetention(ic.sSendDataFileName, expirationDate);
       }

		try {
			// The result of setDSMRetention is not checked. The table gets expirationDate whether
			// or not DSM accepted it.
			ic.updateDeleted(ic.sIntServiceRef, expirationDate , updateStatus);

			// Now cleanup ES item if needed
			if (cleanUpESItem) {
				// Cleanup has its own try, so an EdiSwitch failure never undoes the table update
				// or skips the row count. It uses userSession, which must be set before
				// cleanUpESItem is switched on.
				try {
					DeleteHelper deleteHelper = new DeleteHelper(userSession);
					String esServiceRef = deleteHelper
							.lookupESServiceRef(ic.sServiceRef, ic.lReceiverUserNo);

					ICSLogger.debug("Delete operation invoked on EdiSwitch for User No [" + ic.lReceiverUserNo + "] IC service reference [" + ic.sServiceRef + "] DCTS look up service reference [" + esServiceRef + "]");

					MetaData filter = new MetaData();
					filter.setServiceReference(esServiceRef);
					TIPDataSource tip = new TIPDataSource();
					boolean esSuccess = tip.delete(filter, userSession);

					ICSLogger.debug("Cleanup EdiSwitch: Delete operation invoked on EdiSwitch for User No ["
									+ ic.lReceiverUserNo
									+ "] Service Reference ["
									+ ic.sServiceRef
									+ "] Delete ["
									+ esSuccess
									+ "]");

					// A false result is only logged. The row still counts as processed.
					if (!esSuccess) {
						ICSLogger.warn("Cleanup EdiSwitch: Delete operation failed on EdiSwitch for User No ["
										+ ic.lReceiverUserNo
										+ "] Service Reference ["
										+ ic.sServiceRef
										+ "] Delete ["
										+ esSuccess
										+ "]");
					}

				} catch (Exception ex) {
					ICSLogger.warn("Cleanup EdiSwitch: Could not delete date for service reference ["
									+ ic.sServiceRef
									+ "] Internal service reference ["
									+ ic.sIntServiceRef + "]");
				}

			}

			// Update the processed rows
			noOfRowsProcessed = noOfRowsProcessed + 1;
		} catch (SQLException sqlExp) {
			ICSLogger.warn("RetentionConsumer: Could not update Expiration date for service reference [" + ic.sServiceRef + "] Internal service reference [" + ic.sIntServiceRef + "]");
		}
        return true;
    }
	/**
	 * @return Returns the noOfRowsProcessed.
	 */
	public int getNoOfRowsProcessed() {
		return noOfRowsProcessed;
	}
	/**
	 * @return the updateStatus
	 */
	public boolean isUpdateStatus() {
		return updateStatus;
	}
	/**
	 * @param updateStatus the updateStatus to set
	 */
	public void setUpdateStatus(boolean updateStatus) {
		this.updateStatus = updateStatus;
	}
	/**
	 * @return the cleanUpESItem
	 */
	public boolean isCleanUpESItem() {
		return cleanUpESItem;
	}
	/**
	 * @param cleanUpESItem the cleanUpESItem to set
	 */
	public void setCleanUpESItem(boolean cleanUpESItem) {
		this.cleanUpESItem = cleanUpESItem;
	}
	/**
	 * @return the userSession
	 */
	public ICSUserSession getUserSession() {
		return userSession;
	}
	/**
	 * @param userSession the userSession to set
	 */
	public void setUserSession(ICSUserSession userSession) {
		this.userSession = userSession;
	}
}
