package com.selravia.ics.dctsp;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.io.IOException;

/**
 * This class will be responsible for formatting and
 * sending the appropriate DCTSP messages to the data
 * source using the DCTS session data it receives.
 *
 */
public class DCTSPDataSource {
	
	/**
	 * The constructor creates the data source
	 * with the appropriate DCTS session data.
	 * 
	 * @param d the DCTS session data
	 */
	public DCTSPDataSource(DCTSPSessionData d) {
		data = d;
	}
	
	/**
	 * Send the data and data end messages to the DCTS
	 * for processing.
	 * 
	 */
	public void send() throws Throwable {
		// The connection stays null if getConnection throws. The catch block then passes null to
		// refreshConnection and ignores any error from it.
		DBQueueConnection dbqueuecon = null;
		try {
			dbqueuecon = DBQueueConnectionPoolService.getConnection();
			// Send the messages to the DCTS and then check the response codes.
			if(checkResponse(sendData(dbqueuecon)) == false) {
				ICSLogger.error(0L, "SYSTEM", "Received non-zero status from DCTS (DBQUEUE) during sending of data message.");
				throw new Exception("Received non-zero status from DCTS (DBQUEUE) during sending of data message.");
			}
			if(checkResponse(sendDataEnd(dbqueuecon)) == false) {
				ICSLogger.error(0L, "SYSTEM", "Received non-zero status from DCTS (DBQUEUE) during sending of data end message.");
				throw new Exception("Received non-zero status from DCTS (DBQUEUE) during sending of data end message.");
			}
		} catch (Throwable t) {
			// Lose the connection, it may not be good any longer.
			try {
				// On any failure the connection is refreshed and then still freed in the finally
				// block. The original throwable is what gets rethrown.
				DBQueueConnectionPoolService.refreshConnection(dbqueuecon);
			} catch (Throwable t2) {
				// do nothing, we tried which is all that can be done at this point
			}
			ICSLogger.error(0L, "SYSTEM", "Received an exception during feed to DCTS (DBQUEUE).", t);
			throw t;
		} finally {
			try {
				if (dbqueuecon!=null) {
					DBQueueConnectionPoolService.freeConnection(dbqueuecon);
				}
			} catch (Throwable t) {
				// do nothing
			}
		}
	}
	
	/**
	 * Send the DCTSP data message. A string is returned
	 * so we can verify the response.
	 * 
	 */
	private String sendData(DBQueueConnection dbqueuecon) throws IOException {
		// The local name hides the field, so the session data is read through this.data.
		DCTSPDataMessage data = new DCTSPDataMessage(this.data);
		return sendMessage(data.toMessage(), dbqueuecon);
	}
	
	/**
	 * Send the DCTSP data end message. A string is returned
	 * so we can verify the response.
	 * 
	 */
	private String sendDataEnd(DBQueueConnection dbqueuecon) throws IOException {
		DCTSPDataEnd data = new DCTSPDataEnd();
		return sendMessage(data.toMessage(), dbqueuecon);
	}
	
	/**
	 * Return the response from the DCTS Data Source.
	 * 
	 */
	private String sendMessage(String sMessage, DBQueueConnection dbqueuecon) throws IOException {
		// The pool's own exchange: it reads until all ten bytes of the response have arrived.
		return DBQueueConnectionPoolService.sendMessage(sMessage, dbqueuecon);
	}
	
	/**
	 * Check for errors in the response.
	 * 
	 */
	private boolean checkResponse(String sResponse) {
		DCTSPAck ack = new DCTSPAck(sResponse);
		return ack.getResponse();
	}
	
	private DCTSPSessionData data = null;
}
