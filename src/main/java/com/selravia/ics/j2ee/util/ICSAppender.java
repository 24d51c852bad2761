/*
 * Writes formatted log lines to a file named per server and day of month, one instance holding the
 * open stream and the session, user and date set before each log call. The constructor fetches the
 * product version through a remote service lookup and freezes it into a prefix with two digits per
 * part. Each log call first lets rollLogFileIfNecessary work out the file name and close the old
 * stream when it changes. It then reopens the file when needed, appending or truncating as the
 * roll decided, and writes one line ending in a marker.
 */
package com.selravia.ics.j2ee.util;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSService;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceHome;
import com.selravia.ics.valueobjects.ICSServiceInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class ICSAppender
{

	private String logFileName = null;
	private long sessionID = 0;
	private String userID  = "";
	/**
	 * Set by rollLogFileIfNecessary and read only when log reopens the stream: true truncates the
	 * file, false appends.
	 */
	private boolean bOverWrite = false;
	/**
	 * When true, log marks the line with 'B' instead of the level letter.
	 */
	private boolean bIsDatabaseLogging = false;
	private Date dtOfEvent = new Date();
	/**
	 * Compared with today's day of month in log; no code here assigns it, so it stays 0, matches
	 * no day, and every log call runs rollLogFileIfNecessary.
	 */
	private int nPresentDay = 0;
	private SimpleDateFormat df = new SimpleDateFormat("MMddyyHHmmss");

	private static StringBuffer sMajorVersion = new StringBuffer();
	private static StringBuffer sMinorVersion = new StringBuffer();
	private static StringBuffer sBuild = new StringBuffer();
	private static StringBuffer sRevision = new StringBuffer();
	/**
	 * Shared by all instances: 0 is fatal and 4 is debug, with higher values allowing more detail.
	 */
	private static int nConfiguredLogLevel = 4; //debug logging

	protected BufferedOutputStream fos = null;
	protected PrintWriter out = null;
	protected static final String C_MANAGEDSERVERID = "ICSManagedServerID";

	private StringBuffer sbVersionInfo = new StringBuffer();
	private String sNewLineChars = null;
	private boolean boolAutoFlush = false;
	private int bufferSize = 8192;


	public ICSAppender(String logFileName)	{
		this.logFileName = logFileName;
		File file = new File(logFileName);

		getVersionInfo();
		// Prefixing "00" and keeping the last two characters pads each part to two digits, e.g.
		// "3" becomes "003" and then "03", while a failed lookup gives "00". It also makes the
		// buffers non-empty, so later getVersionInfo calls skip the lookup.
		sMajorVersion.insert(0, "00");
		sMinorVersion.insert(0, "00");
		sBuild.insert(0, "00");
		sRevision.insert(0, "00");

		sbVersionInfo.append("   ");
		sbVersionInfo.append(sMajorVersion.substring(sMajorVersion.length() - 2, sMajorVersion.length()));
		sbVersionInfo.append(".");
		sbVersionInfo.append(sMinorVersion.substring(sMinorVersion.length() - 2, sMinorVersion.length()));
		sbVersionInfo.append(".");
		sbVersionInfo.append(sBuild.substring(sBuild.length() - 2, sBuild.length()));
		sbVersionInfo.append(".");
		sbVersionInfo.append(sRevision.substring(sRevision.length() - 2, sRevision.length()));
		sbVersionInfo.append(" ");

		sNewLineChars = System.getProperty("line.separator"); //  $NON-NLS-1$
	}

	public void setConfiguredLogLevel(int nLevel) {
		nConfiguredLogLevel = nLevel;
	}

	public int getConfiguredLogLevel() {
		return nConfiguredLogLevel;
	}

	public void setAutoFlush(boolean autoFlush) {
		boolAutoFlush = autoFlush;
	}

	public boolean getAutoFlush() {
		return boolAutoFlush;
	}

	public void setBufferSize(int size) {
		this.bufferSize = size;
	}

	public int getBufferSize() {
		return this.bufferSize;
	}

	@SuppressWarnings("deprecation")
	public synchronized void log(LogEvent loggingEvent)
	{
		// Stays NUL when the level is outside 0 to 4 and database logging is off.
		char cLevel = 0x0;

		try {
			// StringBuffer.insert would write the text "null" for a null user, so it is reset to
			// empty.
			if (userID == null) {
				userID = "";
			}

			if (bIsDatabaseLogging) {
				cLevel = 'B';
			} else {
				switch(loggingEvent.getLevel()) {
					case 0 :
						cLevel = 'F';
						break;
					case 1 :
						cLevel = 'E';
						break;
					case 2 :
						cLevel = 'W';
						break;
					case 3 :
						cLevel = 'I';
						break;
					case 4 :
						cLevel = 'D';
						break;
				}
			}

			Calendar cal = Calendar.getInstance();
			int nDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

			// Rolling must come before the stream check because it may close the stream and set
			// bOverWrite for the reopen below.
			if (nPresentDay != nDayOfMonth) {
				rollLogFileIfNecessary();
			}

			// write() does not trigger PrintWriter's auto-flush, which is why the flushes below
			// are done explicitly.
			if (fos == null) {    //new file
				fos = new BufferedOutputStream(new FileOutputStream(logFileName, !bOverWrite), getBufferSize());
				out = new PrintWriter(fos, true);
			}

			StringBuffer sbWorkingStorage = new StringBuffer();
			StringBuffer user = new StringBuffer("         ");//$NON-NLS-1$

			StringBuffer sessID = new StringBuffer(Long.toString(sessionID));
			StringBuffer sSessionID = new StringBuffer("000000000000000");//$NON-NLS-1$

			sbWorkingStorage.append(cLevel);
			// The printed time is the write time: the date given to setEventDate is overwritten
			// here, after the roll has already used it to pick the day in the file name.
			dtOfEvent.setTime(System.currentTimeMillis());

			// Fifteen zeros plus the ID, cut to the last 15 characters, give a fixed-width field,
			// e.g. 4217 becomes 000000000004217.
			sSessionID.append(sessID);

			sbWorkingStorage.append(" ");//$NON-NLS-1$
			sbWorkingStorage.append(sSessionID.substring(sSessionID.length() - 15, sSessionID.length()));

			sbWorkingStorage.append(" ");//$NON-NLS-1$
			sbWorkingStorage.append(df.format(dtOfEvent));

			// The user ID put before nine spaces and cut to nine characters is padded or
			// truncated, e.g. "jdoe" becomes "jdoe     ".
			user.insert(0,userID);
			sbWorkingStorage.append(" ");//$NON-NLS-1$
			sbWorkingStorage.append(user.substring(0, 9));

			sbWorkingStorage.append(sbVersionInfo);
			sbWorkingStorage.append(loggingEvent.getMessage());

			Throwable t = loggingEvent.getThrowable();
			// With a throwable, the line prefix is written first and the trace is streamed after
			// it between header and footer lines; both branches end with the marker line.
			if (t != null){
				sbWorkingStorage.append(sNewLineChars);
				sbWorkingStorage.append(sNewLineChars);
				sbWorkingStorage.append("          **************  Stack trace *****************");//$NON-NLS-1$
				sbWorkingStorage.append(sNewLineChars);
				out.write(sbWorkingStorage.toString());
				t.printStackTrace(out);
				out.write(sNewLineChars);
				out.write("          **************  End Stack trace *************");//$NON-NLS-1$
				out.write(sNewLineChars);
				out.write("<!>");//ending marker for log parser
				out.write(sNewLineChars);
			} else {
				sbWorkingStorage.append("<!>");//ending marker for log parser
				sbWorkingStorage.append(sNewLineChars);
				out.write(sbWorkingStorage.toString());
			}

			//force a flush for fatal, error and warning messages
			switch(loggingEvent.getLevel()) {
				case 0 : //FATAL
					out.flush();
					break;
				case 1 : //ERROR
					out.flush();
					break;
				case 2 : //WARNING
					out.flush();
					break;
				case 3 :
				case 4 : //DEBUG
				default :
			}
			// Without this setting, info and debug lines that print no throwable wait in the
			// buffer until it fills or a roll closes the stream.
			if (getAutoFlush()) {
				out.flush();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void close()
	{
	}

	public boolean requiresLayout()
	{
		return false;
	}

	/* The setters mutate the object so they should be used carefully by
	 * synchronizing as appropriate
	 */
	public void setSessionID(long sessionID){
		this.sessionID = sessionID;
	}

	public void setUserID(String userID){
		this.userID = userID;
	}

	public void setDatabaseLogging(boolean bool){
		bIsDatabaseLogging = bool;
	}

	public void setEventDate(Date dtOfEvent){
		this.dtOfEvent = dtOfEvent;
	}

	protected void rollLogFileIfNecessary() {

		// A missing server ID is reported with a stack trace of the caller and replaced by "1".
		String sServerID = System.getProperty(C_MANAGEDSERVERID);
		if (sServerID == null || sServerID.length() == 0) {
			//no managed server ID configured: report it and fall back to "1"
			System.err.println("Could not get the managed server ID for logging purposes.");
			Throwable t = new Throwable();
			t.printStackTrace();
			sServerID = "1";
		}

		String sPreviousFileName = logFileName;
		try{
			Calendar cal = Calendar.getInstance();
			cal.setTime(this.dtOfEvent);
			int nDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

			// The text before the first dot is kept, so rolling an already rolled name gives the
			// same result, e.g. "ics.log" on server 2, day 7 becomes "ics.2.7.log" and stays so. A
			// name without a dot makes substring throw, and the catch leaves the name and streams
			// unchanged.
			int nIdx = logFileName.indexOf('.');

			logFileName = logFileName.substring(0, nIdx) + "." +
				sServerID + "." +
				nDayOfMonth + ".log";

			// Only a changed name closes the streams; setting them to null makes log reopen the
			// new file.
			if (sPreviousFileName != null && !sPreviousFileName.equals(logFileName)) {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
					} finally {
						out = null;
					}
				}
				if (fos != null) {
					try {
						fos.close(); //let the file handle go
					} catch (Exception e) {
					} finally {
						fos = null;
					}
				}
			}

			// The name holds only the day of month, so a file last written before midnight seven
			// days ago must come from an earlier month and is truncated on reopen; a newer one is
			// appended to. With no file, bOverWrite keeps its previous value.
			File file = new File(logFileName);
			if (file.exists()) {
				Date dtLastModified = new Date(file.lastModified());
				Calendar calBeginningOfDay = Calendar.getInstance();
				calBeginningOfDay.set(calBeginningOfDay.get(Calendar.YEAR),
				                      calBeginningOfDay.get(Calendar.MONTH),
				                      calBeginningOfDay.get(Calendar.DATE),
				                      0,
				                      0,
				                      0);
				calBeginningOfDay.add(Calendar.DAY_OF_YEAR, -7);
				Date dtBeginningOfDay = calBeginningOfDay.getTime();

				if ((dtLastModified.getTime() < dtBeginningOfDay.getTime())) {
					bOverWrite = true;
				} else {
					bOverWrite = false;
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Runs the JNDI lookup only while the major buffer is empty, reads the four parts from the
	 * service bean and then removes the bean. Any failure is swallowed, leaving the buffers empty.
	 */
	protected static synchronized void getVersionInfo() {
		try {
			if (sMajorVersion.length() == 0) {

				InitialContext ctx = new InitialContext();
				Object ref = ctx.lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSService");
				ICSServiceHome home = (ICSServiceHome) PortableRemoteObject.narrow(ref, ICSServiceHome.class);
				ICSService ejb = home.create();
				ICSServiceInfo svcInfo = ejb.getServiceInfo();
				sMajorVersion.insert(0, svcInfo.getVersionMajor());
				sMinorVersion.insert(0, svcInfo.getVersionMinor());
				sBuild.insert(0, svcInfo.getBuild());
				sRevision.insert(0, svcInfo.getRevision());
				ejb.remove();
			}
		} catch (Throwable t) {

		}
	}
}
