/*
 * Searches the logs of every configured managed server for one session, or for one user and log
 * number, and merges the results. A fixed 26-character query is sent over a plain socket to each
 * server's log browser service port, one server after another. Every reply line is cut into
 * fixed-width fields to build a LogInfo. Network and parsing errors are swallowed, so the caller
 * only ever gets whatever entries were gathered.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.j2ee.util.ManagedServersProperties;
import com.selravia.ics.valueobjects.LogInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class ICSLogBrowserEJB implements SessionBean {
	private ManagedServersProperties managedServerProps;

	public void ejbActivate() throws EJBException, RemoteException {
	}

	public void ejbPassivate() throws EJBException, RemoteException {
	}

	public void ejbRemove() throws EJBException, RemoteException {
	}

	/**
	 * Server properties are loaded once here; any failure stops bean setup with an EJBException.
	 */
	public void setSessionContext(SessionContext newContext) throws EJBException {
		try {
			this.managedServerProps = new ManagedServersProperties();
		} catch (Throwable t) {
			throw new EJBException(t.toString());
		}
	}

	public LogInfo[] searchLog(String sessionID, String userNo, String iLog) throws EJBException {
		LogInfo[] logInfo = null;
		Vector result = new Vector();

		try {
			int nIdx = 1;
			int port;
			String sMessage = null;
			String sServerHost = null;
			Socket sock = null;
			BufferedReader in = null;
			OutputStream os = null;
			String line = null;

			// A non-empty session ID wins, leaving 17 characters for it after the 9-character
			// prefix. Otherwise userNo is padded or cut to 15 characters and iLog follows, for
			// example "U1" plus 13 spaces plus "42".
			if (sessionID != null && sessionID.length() > 0) {
				sMessage = "SESSIONID" + sessionID;
			} else {
				sMessage = userNo;
				sMessage = sMessage + "               ";
				sMessage = sMessage.substring(0, 15);
				sMessage = sMessage + iLog;
			}

			// Pads or truncates the query to exactly 26 characters.
			sMessage = sMessage + "                          ";
			sMessage = sMessage.substring(0, 26);

			// query each managed server until no host is configured for the index
			while (true) {
				sServerHost = managedServerProps.getProperty(Integer.toString(nIdx));

				port = managedServerProps.getManagedServerServicePort(null, nIdx,
						"com.selravia.ics.j2ee.threadmanagement.LogBrowserService");

				// The scan ends at the first index with no host property, so servers must be
				// numbered 1, 2, 3 and so on without gaps.
				if (sServerHost == null) {
					break;
				}

				try {

					sock = new Socket(sServerHost, port);
					// An 18-second read timeout stops a silent server from holding the search; the
					// resulting IOException moves the scan to the next server.
					sock.setSoTimeout(18000);

					in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
					os = sock.getOutputStream();

					os.write(sMessage.getBytes());
					os.flush();

					while ((line = in.readLine()) != null) {
						LogInfo tempLogInfo = parseLogLine(line);

						if (line != null) {
							result.add(tempLogInfo);
						}
					}

					in.close();
					os.close();
					sock.close();

				} catch (IOException ioe) {
				} finally {
					if (sock != null) {
						try {
							sock.close();
						} catch (IOException ioe) {
						}
					}
				}

				nIdx++;
			}

		} catch (Exception e) {
		}

		// Returns null, not an empty array, when no server returned any line.
		if (!result.isEmpty()) {
			logInfo = new LogInfo[result.size()];

			try {
				result.toArray(logInfo);
			} catch (Throwable t) {
			}
		}

		return logInfo;
	}

	public void ejbCreate() throws CreateException {
	}

	private LogInfo parseLogLine(String line) {
		if (line == null) {
			return null;
		}

		LogInfo logInfo = null;
		String level = "";
		String sessionId = "";
		String timeStamp = "";
		String userId = "";
		String logText = "";
		String version = "";

		try {
			line = line.trim();

			// Lines of 55 or more characters after trimming are split at fixed columns, with
			// single separator characters skipped between fields; shorter lines become plain log
			// text with every other field empty.
			if (line.length() >= 55) {
				level = line.substring(0, 1);
				sessionId = line.substring(2, 17);
				timeStamp = line.substring(18, 30);
				userId = line.substring(31, 43);
				version = line.substring(44, 54);
				logText = line.substring(55);
			} else {
				logText = line;
			}
		} catch (Throwable t) {
		}

		logInfo = new LogInfo(level, sessionId, timeStamp, userId, version, logText);

		return logInfo;
	}

}
