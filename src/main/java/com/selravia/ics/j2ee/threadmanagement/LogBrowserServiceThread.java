/*
 * Serves one log lookup per socket connection. run reads a fixed 26-byte request that names either
 * a session ID or a user number plus a log number, passes those to searchLog, writes any bytes it
 * returns, and closes the connection. searchLog resolves the request to a session through
 * XLogTable and derives this managed server's daily log file name. It then copies out that
 * session's lines, plus one stack-trace line per matching block. The thread owns its socket and
 * closes it on every path.
 */
package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.db.CatalogTableHelper;
import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.j2ee.util.ManagedServersProperties;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;
import java.util.Date;

public class LogBrowserServiceThread extends Thread
{
	Socket sock = null;
	/**
	 * Written between matched entries and after each closed block in the reply.
	 */
	private final byte[] CRLF = "\r\n".getBytes();

	public LogBrowserServiceThread(Socket sock)
	{
		this.sock = sock;
	}


	public void run()
	{
		String sSessionID = null;
		String sUserNo = null;
		String sLogNo = null;
		// Request layout: either "SESSIONID" in bytes 0-8 followed by a 15-byte session ID in
		// bytes 9-23, or a 15-byte user number in bytes 0-14 and an 11-byte log number in bytes
		// 15-25; fields are space padded and trimmed below.
		byte[] barrMessage = new byte[26];
		InputStream is = null;
		OutputStream os = null;

		try {
			is = sock.getInputStream();
			os = sock.getOutputStream();

			is.read(barrMessage);

			String sFirstBytes = new String(barrMessage, 0, 9);
			if (sFirstBytes.equals("SESSIONID")) {
				sSessionID = new String(barrMessage, 9, 15);
				sSessionID = sSessionID.trim();
			}
			else {
				// Exactly one of sSessionID or the user/log pair ends up set, and searchLog
				// branches on which one is non-null.
				sUserNo = new String(barrMessage, 0, 15);
				sLogNo = new String(barrMessage, 15, 11);
				sUserNo = sUserNo.trim();
				sLogNo = sLogNo.trim();
			}

			byte[] barrResult = searchLog(sSessionID, sUserNo, sLogNo);

			// A null result means the request was incomplete or named no record, so the client
			// gets no bytes before the stream ends.
			if (barrResult != null)
				os.write(barrResult);

			os.flush();
		}
		catch(Exception e) {
			ICSLogger.warn(0L, "LBRWSRVC", "Received error during run method of LogBrowserServiceThread.", e);
		}
		finally {
			try { if (is != null) is.close(); } catch (IOException ioe) {}
			try { if (os != null) os.close(); } catch (IOException ioe) {}
			try { if (sock != null) sock.close(); } catch (Throwable t) {}
		}
	}


	/**
	 * Builds the reply in memory: a leading space, then matched log lines separated by CRLF, with
	 * "<p>...</p>" stack lines after their blocks. It returns null only when no session can be
	 * resolved, and any parse or lookup exception propagates to run, which logs it.
	 */
	protected byte[] searchLog(String sSessionID, String sUserNo, String sLogNo) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			String sManagedServerID = System.getProperty("ICSManagedServerID");
			// The system property must hold this server's integer index; a missing or non-numeric
			// value raises NumberFormatException before any lookup.
			int nManagedServerID = Integer.parseInt(sManagedServerID);

			out.write(" ".getBytes());

			XLogTable xLogTbl = new XLogTable();

			if (sSessionID != null && sSessionID.length() > 0) {
				if (!xLogTbl.selectBySessionID(Long.parseLong(sSessionID)))
					return(null);
			}
			else {
				if (sUserNo == null || sUserNo.length() == 0 || sLogNo == null || sLogNo.length() == 0)
					return(null);

				// The external user number is mapped to its internal number, and that is paired
				// with the parsed log number to select the record.
				long lUserNo = CatalogTableHelper.getInternalUserNumber(sUserNo);

				if (!xLogTbl.select(lUserNo, Long.parseLong(sLogNo)))
					return(null);
			}

			Date dtSend = xLogTbl.dtSessionStart;
			Calendar cal = Calendar.getInstance();
			cal.setTime(dtSend);
			int nDay = cal.get(Calendar.DAY_OF_MONTH);
			int nMonth = cal.get(Calendar.MONTH);

			// Calendar MONTH is zero-based, so "0" is prepended for January through September;
			// e.g. session 12345 started in March (MONTH 2) gives the search prefix "012345",
			// while one started in November keeps "12345".
			if (nMonth <  9)
				sSessionID = "0" + xLogTbl.lSessionID;
			else
				sSessionID = "" + xLogTbl.lSessionID;

			ICSServiceProperties serviceProps = new ICSServiceProperties();
			String sLogFileName = serviceProps.getProperty("ICSLogFileName");

			if (sLogFileName != null) {
				ManagedServersProperties managedServerProps = new ManagedServersProperties();

				// Walks host entries "1", "2", ... until one is missing; only the entry whose
				// index equals this server's ID opens a file, so the rest of the walk just runs to
				// the end.
				for (int nIdx = 1; true; nIdx++) {
					String sServerHost = managedServerProps.getProperty(Integer.toString(nIdx));

					if (sServerHost == null)
						break;

					if (nIdx == nManagedServerID) {
						int nIdxPeriod = sLogFileName.indexOf('.');
						// Keeps the configured name up to its first period and appends the server
						// index and day of month; e.g. "ics.log" on server 2 for a session begun
						// on the 7th becomes "ics.2.7.log".
						sLogFileName = sLogFileName.substring(0, nIdxPeriod) + "." + nIdx + "." + nDay + ".log";

						String sLineRead = null;
						BufferedReader br = null;
						boolean match = false;
						String stack = "";

						// A missing log file leaves the reply as just the leading space rather
						// than raising an error.
						try { br = new BufferedReader(new FileReader(sLogFileName)); } catch(FileNotFoundException fnfe) { continue; }

						try {
						while ((sLineRead = br.readLine()) != null) {
							// The session prefix is compared starting at character 2 of each line;
							// every hit starts or continues a block.
							if (sLineRead.startsWith(sSessionID, 2)) {
								if (match)
									out.write(CRLF);

								match = true;
								out.write(sLineRead.getBytes());
								out.flush();
							}
							else if (match && sLineRead.trim().startsWith("**************  Stack")) {
								// Reached on a stack header inside a block. The line after the
								// header is skipped and the next one is emitted in paragraph tags,
								// which closes the block; if the file ends first, the block just
								// ends with CRLF.
								if ((sLineRead = br.readLine()) == null) { out.write(CRLF); break; }
								if ((sLineRead = br.readLine()) == null) { out.write(CRLF); break; }
								match = false;
								stack = "<p>" + sLineRead + "</p>";
								out.write(stack.getBytes());
								out.write(CRLF);
							}
							else if (match && !sLineRead.trim().equalsIgnoreCase("")) {
								// Reached on a non-blank line that does not match: it closes the
								// open block with CRLF, while blank lines keep the block open.
								match = false;
								out.write(CRLF);
							}
						}
						}
						finally {
							try { br.close(); } catch (IOException ioe) {}
						}
					}
				}
			}

			out.close();

			return(out.toByteArray());
		}
		catch(Exception e)
		{
			throw e;
		}
	}
}
