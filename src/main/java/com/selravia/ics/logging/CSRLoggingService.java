package com.selravia.ics.logging;

import com.selravia.ics.logging.xml.LoggingServicesServiceActivatorMapping;
import com.selravia.ics.logging.xml.ObjectFactory;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.ErrorManager;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * <p>Title: CSR Logging Service</p>
 * <p>Description: This class is used for writing log messages to log files</p>
 */
public class CSRLoggingService extends Handler {
	FileOutputStream fos = null;
	CSRLoggingServiceWorkerThread worker = null;
	
	/** Constructor, does basic initialization work */
	public CSRLoggingService(String location, String baseName, String version){
		super();
		this.logFileLocation = location;
		this.sBaseName = baseName;
		this.sVersion = " " + version; // The " " added so the message will look neat in the log file. If no version present the text will align neatly in the log.
		initialize();
	}

	/**
	 * Constructor, creates CSRLoggingService with an option to limit the number of log files and do basic initializations
	 * @param location
	 * @param baseName
	 * @param version
	 * @param groupLimit
	 */
	public CSRLoggingService(String location, String baseName, String version, int groupLimit){
		super();
		this.logFileLocation = location;
		this.sBaseName = baseName;
		this.nGroupLimit = groupLimit;
		this.sVersion = " " + version; // The " " added so the message will look neat in the log file. If no version present the text will align neatly in the log.
		initialize();
	}

	/**
	 * Does initialization work, the inhereted classes can also use this function
	 *
	 */
	protected void initialize(){
		// Start the file handle sweeper timer
		sweepTimer = new CSRHandlerSweepTimer(this);
		
		// With the leading space from the constructor, version "2.1" becomes " 2.1 ", which
		// separates the user column from the message.
		sVersion = sVersion + " "; //Pad with an additional trailing space

		//Start worker thread with time 10 seconds. This woker thread will pick up the log messages published by the 
		//producer threads and write them out
		worker = new CSRLoggingServiceWorkerThread(this, 10000);
		worker.start();
	}
	
	/** Set the version of the application. The version gets placed in the log, so that users can identify which version of the software logged the message*/
	protected void setVersion(String version){
		// Pads both sides in one step, since initialize does not run again.
		sVersion = " " + version + " "; // The " " added so the message will look neat in the log file. If no version present the text will align neatly in the log.
	}
	
	/** Get the version of the application which is stored in this */
	protected String getVersion(){
		// Trim the white spaces around the version number
		return sVersion.trim();
	}
	
	/** Set the log file base name */
	protected void setLogFileBaseName(String logFileBaseName){
		this.sBaseName = logFileBaseName;
	}

	/** Get the log file base name */
	protected String getLogFileBaseName(){
		// Trim the white spaces around the log file base name
		return sBaseName.trim();
	}

	/** Set the log file location */
	protected void setLogFileLocation(String logFileLocation){
		this.logFileLocation = logFileLocation;
	}

	/** Get the log file location */
	protected String getLogFileLocation(){
		return this.logFileLocation;
	}
	
	/** Get the level description i.e. the description of the current log level */
	protected String getLevelDescription(){
		// Levels other than the four listed, ALL included, are reported as DEBUG.
		// saveLoggingServices writes this name, and loadLoggingServices reads DEBUG back as ALL.
		Level level = getLevel(); 
		if(level.intValue() == Level.SEVERE.intValue())
			return "FATAL";
		if(level.intValue() == CSRLogLevel.ERROR.intValue())
			return "ERROR";
		if(level.intValue() == Level.WARNING.intValue())
			return "WARN";
		if(level.intValue() == Level.INFO.intValue())
			return "INFO";
		
		// Default to debug
		return "DEBUG";
	}
	
	
	/** Handler class overiding methods ****/

	/**
	 * Overiding Handler.close, stops the worker thread once it has written out the scheduled messages, then closes
	 * all the files associated with this handler and also stops the sweeper timer
	 * @see java.util.logging.Handler#close()
	 */
	public void close() throws SecurityException {
		BufferedOutputStream bos = null;
		
		worker.stopWorker();
		try{
			worker.join();
		}catch(InterruptedException ie){
			ie.printStackTrace();
		}
		try{
			Set entrySet = hashMapThreadsToFiles.entrySet();
			Iterator iter = entrySet.iterator();
			while(iter.hasNext()){
				bos = (BufferedOutputStream)(((Map.Entry)iter.next()).getValue());
				bos.close();
			}
			sweepTimer.cancel();
		}catch(IOException ioe){
			ioe.printStackTrace();
		}
	}

	/**
	 * Overiding Handler.flush, flushes all the files associated with this handler
	 * @see java.util.logging.Handler#flush()
	 */
	public void flush() {
		BufferedOutputStream bos = null;
		
		try{
			Set entrySet = hashMapThreadsToFiles.entrySet();
			Iterator iter = entrySet.iterator();
			while(iter.hasNext()){
				bos = (BufferedOutputStream)(((Map.Entry)iter.next()).getValue());
				bos.flush();
			}
		}catch(IOException ioe){
			ioe.printStackTrace();
		}
	}

	/**
	 * Overiding Handler.getEncoding
	 * @see java.util.logging.Handler#getEncoding()
	 */
	public String getEncoding() {
		return super.getEncoding();
	}

	/**
	 * Overiding Handler.getErrorManager
	 * @see java.util.logging.Handler#getErrorManager()
	 */
	public ErrorManager getErrorManager() {
		return super.getErrorManager();
	}

	/**
	 * Overiding Handler.getFilter
	 * @see java.util.logging.Handler#getFilter()
	 */
	public Filter getFilter() {
		return super.getFilter();
	}

	/**
	 * Overiding Handler.getFormatter
	 * @see java.util.logging.Handler#getFormatter()
	 */
	public Formatter getFormatter() {
		return super.getFormatter();
	}

	/**
	 * Overiding Handler.getLevel
	 * @see java.util.logging.Handler#getLevel()
	 */
	public synchronized Level getLevel() {
		return super.getLevel();
	}

	/**
	 * Overiding Handler.isLoggable. Rejects the log record if its level is less than the current setting.
	 * At ERROR only ERROR and SEVERE records pass, at SEVERE only SEVERE records pass.
	 * @see java.util.logging.Handler#isLoggable(java.util.logging.LogRecord)
	 */
	public boolean isLoggable(LogRecord logRec) {
		int lev = logRec.getLevel().intValue();
		if(getLevel().intValue() == CSRLogLevel.ERROR.intValue()){
			if(lev == CSRLogLevel.ERROR.intValue() || lev == Level.SEVERE.intValue())
				return true;
		}else if(getLevel().intValue() == Level.SEVERE.intValue()){
			if(lev == Level.SEVERE.intValue()){
				return true;
			}
		}else{
		    // Any threshold other than ERROR and SEVERE passes records whose level value is at
		    // least the threshold. Level.ALL is Integer.MIN_VALUE, so with it every record passes.
		    if (getLevel().intValue() <= lev)
				return true;
		}
		return false;
	}

	/** 
	 * Publishes the log message. The arguments in the LogRecord get applied as follows: 
	 * LogRecord.getParameters()[0]	--> Returns user name of the submitter
	 * LogRecord.getParameters()[1] --> Returns LOB session ID.
	 * LogRecord.getParameters()[2] --> Returns Throwable. If getParameters()[2] is null no stack trace will be printed
	 * @see java.util.logging.Handler#publish(java.util.logging.LogRecord)
	 */

	/**
	 * Overiding Handler.publish. This does not write out the message on a file. It will schedule the message and write out
	 * at a later time to the file. 
	 */
	public void publish(LogRecord logRec) {
		// Returns at once. The record is handed to the worker thread and is not written here.
		schedule(logRec);
	}
	
	/** Publishes the LogRecord to the underlying stream */
	protected void publishInternal(LogRecord logRec){
		String user = null;
		Long lobSessionID = null;
		Throwable t = null;
		String sThrowable = null;
		
		// The stream is chosen by the calling thread's toString, the same key under which the last
		// write is recorded below.
		BufferedOutputStream bos = getWriter(Thread.currentThread().toString());
		// Threads of one group share a stream, so writes are serialized on it to keep each record
		// whole.
		synchronized (bos){
			try{
				// Get user, throwable and session ID
				Object params[] = logRec.getParameters();
				// When parameters are given there must be at least three, typed String, Long and
				// Throwable in that order. A null user becomes "" and a null session becomes 0.
				if(params != null){
					user = (String)(params[0]);
					lobSessionID = (Long)(params[1]);
					t = (Throwable)(params[2]);
					if(t != null){
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						PrintWriter pw = new PrintWriter(baos);
						t.printStackTrace(pw);
						// Closing the writer flushes the trace into the byte buffer before
						// toString reads it.
						pw.close();
						sThrowable = baos.toString();
					}
				}
				
				writeLogMessage(bos,
					logRec.getLevel().intValue(), 
					(user != null ? user : ""), 
					(lobSessionID != null ? lobSessionID.longValue() : 0), 
					logRec.getMessage(), 
					sThrowable);
			}catch(IOException ioe){
				ioe.printStackTrace();
			}
		}

		// Update the thread last write 
		updateThreadLastWrite(Thread.currentThread().toString());
	}

	/**
	 * Publishes a CSRLoggingMessage. This does not write out the message on a file. It will schedule the message and write out
	 * at a later time to the file. 
	 */
	public void publish(CSRLoggingMessage msg) {
		schedule(msg);
	}
	
	/** Publishes the CSRLoggingMessage to the underlying stream */
	protected void publishInternal(CSRLoggingMessage msg){
		BufferedOutputStream bos = getWriter(msg.getThreadID());
		synchronized (bos){
			try{
				// Write out the log message
				writeLogMessage(bos,
					msg.getLevel(), 
					msg.getUser(), 
					msg.getSessionID(), 
					msg.getMessage(), 
					msg.getStackTrace());
					
			}catch(IOException ioe){
				ioe.printStackTrace();
			}
		}
	
		// Update the thread last write 
		updateThreadLastWrite(msg.getThreadID());
	}
	
	public void schedule(CSRLoggingMessage msg){
		worker.scheduleEvent(msg);
	}
	
	public void schedule(LogRecord logRec){
		worker.scheduleEvent(logRec);
	}
	
	// END OF Handler class overiding methods ***/

	private BufferedOutputStream getWriter(String threadID){
		BufferedOutputStream bos = null;
		// When the log is set to roll on size, just check the size, if this thread exceeds the size limit of the log file delete the file handle so
		// that it will be rolled.
		// If the thread is exceeded the size of the file, get a new one for it, make the present one available to other threads handled by it
		try{
			// Once this thread's file reaches lMaximumSize, every thread is swept. The lookup
			// below then finds no stream and reopens, and openFileForWriting renames the full file
			// first.
			if(byteRollType == C_ROLLTYPE_SIZE){
				synchronized(hashMapThreadsToFiles){
					bos = (BufferedOutputStream)(hashMapThreadsToFiles.get(threadID));
					File file = (File)(hashMapThreadsToFileObjects.get(threadID));
					if(file != null){
						if(file.length() >= lMaximumSize){
							// sweep runs here with the files map lock held. The last write lock is
							// only ever taken alone or inside this one, which keeps the lock order
							// fixed.
							sweep(true);
						}
					}				
				}
			}else if(byteRollType == C_ROLLTYPE_HOURLY){
				Calendar cal = Calendar.getInstance();
				int nHourOfDay = cal.get(Calendar.HOUR_OF_DAY);
				// nPresentHour starts at -1 and nPresentDay at 0, outside HOUR_OF_DAY 0-23 and
				// DATE 1-31. So the first write always passes through a sweep and an open.
				if(nPresentHour != nHourOfDay)
					sweep(true);
			}else if(byteRollType == C_ROLLTYPE_DAILY){
				Calendar cal = Calendar.getInstance();
				int nDayOfMonth = cal.get(Calendar.DATE);
				if(nPresentDay != nDayOfMonth)
					sweep(true);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Runs after any sweep above, so a swept thread gets null here and then a newly opened
		// stream.
		synchronized(hashMapThreadsToFiles){		
			bos = (BufferedOutputStream)(hashMapThreadsToFiles.get(threadID));
			if(bos == null){
				rollLogFileIfNecessary(threadID);
				bos = (BufferedOutputStream)(hashMapThreadsToFiles.get(threadID));
			}
		}

		return bos;
	}
	
	private void updateThreadLastWrite(String threadID){
		// Update the last write for the current thread
		synchronized (hashMapThreadLastWrite){
			hashMapThreadLastWrite.put(threadID, new Long(System.currentTimeMillis()));
		}
	}
	
	protected void writeLogMessage(BufferedOutputStream bos, int level, String user, long session, String message, String stackTrace) throws IOException {
		char cLevel = 'D';
		if(level == Level.SEVERE.intValue()){
			cLevel = 'F';
		}else if(level == Level.WARNING.intValue()){
			cLevel = 'W';
		}else if(level == Level.INFO.intValue()){
			cLevel = 'I';
		}else if(level == CSRLogLevel.ERROR.intValue()){
			cLevel = 'E';
		}

		// A record is the level letter, the 15 digit session, the 12 digit MMddyyHHmmss time, the
		// 11 character user, the padded version and the message. These fields are split by single
		// spaces.
		StringBuffer sbWorkingStorage = new StringBuffer();
		StringBuffer userID = new StringBuffer("             ");
		StringBuffer sessionID = new StringBuffer(Long.toString(session));
		StringBuffer sSessionID = new StringBuffer("000000000000000");

		// Level character
		sbWorkingStorage.append(cLevel);

		// Time of the event
		dtOfEvent.setTime(System.currentTimeMillis());

		// Session ID, zero padded to 15 digits, then the date & time
		sSessionID.append(sessionID);
		sbWorkingStorage.append(" ");
		// Zero pads the session to exactly 15 digits by keeping the last 15 characters: 42 gives
		// "000000000000042". A value with more than 15 digits keeps only its last 15.
		sbWorkingStorage.append(sSessionID.substring(sSessionID.length()-15, sSessionID.length()));
		sbWorkingStorage.append(" ");
		sbWorkingStorage.append(df.format(dtOfEvent));

		// User
		if(user != null)
			userID.insert(0, user);
		sbWorkingStorage.append(" ");
		// The user is put in front of 13 spaces and the result is cut to 11 characters. "bob"
		// gives "bob" plus 8 spaces, and an empty user gives 11 spaces. A longer name is truncated
		// to 11.
		sbWorkingStorage.append(userID.substring(0, 11));
		
		// App version
		sbWorkingStorage.append(sVersion);
	
		// Message
		sbWorkingStorage.append(message);

		if(stackTrace != null) {
			sbWorkingStorage.append(sNewLineChars);
			sbWorkingStorage.append(sNewLineChars);
			sbWorkingStorage.append("          **************  Stack trace *****************");
			sbWorkingStorage.append(sNewLineChars);
			sbWorkingStorage.append(stackTrace);
			sbWorkingStorage.append(sNewLineChars);
			sbWorkingStorage.append("          **************  End Stack trace *************");
			sbWorkingStorage.append(sNewLineChars);
		}
		
		// "<!>" ends every record, so records can be split even when a message or stack trace
		// spans several lines.
		sbWorkingStorage.append("<!>");
		sbWorkingStorage.append(sNewLineChars);

		// getBytes() uses the platform default charset, so the file encoding follows the JVM
		// default and not the Handler encoding.
		bos.write(sbWorkingStorage.toString().getBytes());

		// Severe, warning and error records reach the file at once. Info and debug records stay in
		// the buffer unless auto flush is on.
		if(level == Level.SEVERE.intValue() || level == Level.WARNING.intValue() || level == CSRLogLevel.ERROR.intValue())
			bos.flush();
		else{
			if(getAutoFlush())
				bos.flush();
		}
	}
	
	/**
	 * @see java.util.logging.Handler#reportError(java.lang.String, java.lang.Exception, int)
	 */
	protected void reportError(String arg0, Exception arg1, int arg2) {
		super.reportError(arg0, arg1, arg2);
	}

	/**
	 * @see java.util.logging.Handler#setEncoding(java.lang.String)
	 */
	public void setEncoding(String arg0) throws SecurityException, UnsupportedEncodingException {
		super.setEncoding(arg0);
	}

	/**
	 * @see java.util.logging.Handler#setErrorManager(java.util.logging.ErrorManager)
	 */
	public void setErrorManager(ErrorManager arg0) {
		super.setErrorManager(arg0);
	}

	/**
	 * @see java.util.logging.Handler#setFilter(java.util.logging.Filter)
	 */
	public void setFilter(Filter arg0) throws SecurityException {
		super.setFilter(arg0);
	}

	/**
	 * @see java.util.logging.Handler#setFormatter(java.util.logging.Formatter)
	 */
	public void setFormatter(Formatter arg0) throws SecurityException {
		super.setFormatter(arg0);
	}

	/**
	 * @see java.util.logging.Handler#setLevel(java.util.logging.Level)
	 */
	public synchronized void setLevel(Level arg0) throws SecurityException {
		super.setLevel(arg0);
	}

	protected void rollLogFileIfNecessary(String threadID){
		boolean forceRoll = false;
		String sServerID = System.getProperty(C_MANAGEDSERVERID);
		// Without the ICSManagedServerID system property, the stack of a new Throwable is printed
		// to show the caller, and "1" goes into the file name.
		if(sServerID == null || sServerID.length() == 0){			
			Throwable t = new Throwable();
			t.printStackTrace();
			sServerID = "1";
		}		
		
		// Get the day number
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		int nDayOfMonth = cal.get(Calendar.DATE);
		int nHourOfDay = cal.get(Calendar.HOUR_OF_DAY);
		
		// Updating nPresentDay and nPresentHour here stops getWriter from sweeping again on the
		// next write in the same hour.
		if(nPresentDay != nDayOfMonth){
			nPresentDay = nDayOfMonth;
			forceRoll = true;
		}

		if(nPresentHour != nHourOfDay){
			nPresentHour = nHourOfDay;
			forceRoll = true;
		}

		String logFileName = null;
		String sPreviousFileName = logFileName;
		try{
			BufferedOutputStream bos = null;

			// Sync so threads have to stack up
			synchronized(hashMapThreadsToFiles){
				bos = (BufferedOutputStream)(hashMapThreadsToFiles.get(threadID));
				if(bos != null){
					// Check if the day of month has changed
					File file = (File)(hashMapThreadsToFileObjects.get(threadID));
					Integer activeDay = (Integer)(hashMapFilesToActiveDays.get(file.getCanonicalPath()));
					// A thread that already has a stream is reopened only when the recorded day of
					// its file differs from today.
					if(nDayOfMonth != activeDay.intValue())
						openLogFile(sServerID, nDayOfMonth, true, threadID);
				}else
					openLogFile(sServerID, nDayOfMonth, forceRoll, threadID);
			}
			
		}catch(IOException ioe){
			ioe.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	protected void openLogFile(String serverID, int dayOfMonth, boolean forceRoll, String threadID) throws Exception {
		String logFileName = null;
		
		synchronized(hashMapThreadsToFiles){
			// Entered when the day or hour changed or the thread has no stream yet. Group indices
			// never shift: a slot freed by sweep holds null, and both the group maps and the file
			// names carry the index, so the "" + idx keys stay valid.
			if(forceRoll || !hashMapThreadsToFiles.containsKey(threadID)){
				ArrayList arrlistGroup = null;
				int idx;

				// Get the groups of threads
				int size = arrlistGroups.size();
				if(size == 0){
					arrlistGroup = new ArrayList();
					// Open a file for this thread
					openFileForWriting(createNewFileName(0, serverID, dayOfMonth), 0, threadID);
					// add to this group
					arrlistGroup.add(threadID);
					// add the new list
					arrlistGroups.add(arrlistGroup);
				}else{
					boolean bAdded = false;
					// Scans from the newest group back. The first null slot found gets a fresh
					// file. Otherwise the first group with room is joined, and its existing stream
					// and File are shared, so all its threads write into one file.
					for (idx=arrlistGroups.size()-1; idx >= 0; idx--){
						arrlistGroup = (ArrayList)(arrlistGroups.get(idx));
						if(arrlistGroup == null){
							arrlistGroup = new ArrayList();
							// Open a file for this group
							openFileForWriting(createNewFileName(idx, serverID, dayOfMonth), idx, threadID);
							// add to this group
							arrlistGroup.add(threadID);
							// null is there, set it
							bAdded = true;
							arrlistGroups.remove(idx);
							arrlistGroups.add(idx, arrlistGroup);
							break;
						}else{
							// A group takes another thread while it has at most nGroupLimit
							// members, so it can reach nGroupLimit + 1. With a limit of 2 a group
							// fills at 3 threads. With -1 there is no limit, and every thread
							// joins the first group found.
							if(nGroupLimit == -1 || arrlistGroup.size() <= nGroupLimit){
								bAdded = true;		
								// add to this group
								arrlistGroup.add(threadID);
								BufferedOutputStream bosWriter = (BufferedOutputStream)hashMapGroupsToFiles.get(""+idx);
								File fileTarget = (File)hashMapGroupsToFileObjects.get(""+idx);
								// populate the hashmaps so that threads can get their BufferedOutputStream and File Objects 
								hashMapThreadsToFileObjects.put(threadID, fileTarget);
								hashMapThreadsToFiles.put(threadID, bosWriter);
								break;
							}
						}
					}
					
					// No null slot and no group with room, so the new group takes index size, the
					// next position in arrlistGroups.
					if(bAdded == false){
						// We did not find any group with space enough to accomodate this thread, lets create a new group
						arrlistGroup = new ArrayList();
						// Open a file for this group
						openFileForWriting(createNewFileName(size, serverID, dayOfMonth), size, threadID);
						// add to this group
						arrlistGroup.add(threadID);
						// add the new list
						arrlistGroups.add(arrlistGroup);
					}
				}
			}
		}
	}
		
	private String createNewFileName(int groupNo, String serverID, int dayOfMonth) throws Exception {
		String logFileName = null;
		File f = new File(logFileLocation, sBaseName);
		logFileName = f.getCanonicalPath();
		if(logFileName != null){ // entry for log file name specified in the properties
			if(nGroupLimit == -1){ // No grouping
				// For base name svc, server 1 and day 15 this gives ".../svc.1.15.log". With
				// grouping, group 0 gives ".../svc-0.1.15.log". The base path is made canonical
				// first.
				logFileName = logFileName + "." + serverID + "." + dayOfMonth + ".log"; // append managed server ID
			}else // grouping, add group number as well
				logFileName = logFileName + "-" + groupNo + "." + serverID + "." + dayOfMonth + ".log"; // append group ID and managed server ID
		}else{
			if(nGroupLimit == -1){ // No grouping
				logFileName = "ICSServices." + serverID + "." + dayOfMonth + ".log"; // append managed server ID
			}else // grouping, add group number as well
				logFileName = "ICSServices-" + groupNo + "." + serverID + "." + dayOfMonth + ".log"; // append group ID and managed server ID
		}
		
		return logFileName;
	}
	
	/**
	 *Instantiate the file object, open the stream. This function will roll the log file if configured to do so  
	 */
	private void openFileForWriting(String newFileName, int groupNo, String threadID){
		boolean overWrite = false;
		File file = new File(newFileName);

		// Get the day number
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		int nDayOfMonth = cal.get(Calendar.DATE);		// If the roll type is size and current file size exceeds the maximum 
		// size then rename the file using a time stamped name and proceed
		if(byteRollType == C_ROLLTYPE_SIZE){
			if(file.length() >= lMaximumSize)
				renameBasedOnSize(file);
		}else if(byteRollType == C_ROLLTYPE_HOURLY){
			Calendar calPresent = Calendar.getInstance();
			Calendar calLastModified = Calendar.getInstance();
			calLastModified.setTime(new Date(file.lastModified()));
			int presentDay = calPresent.get(Calendar.DAY_OF_MONTH);
			int presentHour = calPresent.get(Calendar.HOUR_OF_DAY);
			int lastModifiedDay = calLastModified.get(Calendar.DAY_OF_MONTH);
			int lastModifiedHour = calLastModified.get(Calendar.HOUR_OF_DAY);
			
			// A file last modified in any other hour, even the same hour of another day, is
			// renamed with that hour before a new file is opened.
			if(presentDay != lastModifiedDay || presentHour != lastModifiedHour)
				renameBasedOnHour(file, lastModifiedHour);
		}else if(byteRollType == C_ROLLTYPE_DAILY){
			// If the log file was last written to before the start of the day 7 days ago, 
			// overwrite the file instead of appending to it
			if(file.exists()){
				Date dtLastModified = new Date(file.lastModified());
				Calendar calPresent = Calendar.getInstance();
				int presentYear = calPresent.get(Calendar.YEAR);
				int presentMonth = calPresent.get(Calendar.MONTH);
				int presentDay = calPresent.get(Calendar.DAY_OF_MONTH);
				Calendar calBeginningOfDay = Calendar.getInstance();
				calBeginningOfDay.set(presentYear, presentMonth, presentDay, 0, 0, 0);
				// Calendar.add crosses month and year bounds, so on the 3rd the cutoff falls in
				// the previous month.
				calBeginningOfDay.add(Calendar.DAY_OF_YEAR, -7);
				Date dtBeginningOfDay = calBeginningOfDay.getTime();
				if(dtLastModified.getTime() < dtBeginningOfDay.getTime())
					overWrite = true;
				else
					overWrite = false;
			}
		}

		try{
			// Only the daily rule can set overWrite. Size and hourly rolls always open in append
			// mode.
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file, !overWrite), getBufferSize());

			// Store the file with creation date, this will be used to roll the log file 
			hashMapFilesToActiveDays.put(file.getCanonicalPath(), new Integer(nDayOfMonth)); 
	
			// Store the handler and associate a Thread ID with it, the key will be a thread ID
			hashMapThreadsToFileObjects.put(threadID, file);
			hashMapThreadsToFiles.put(threadID, bos);
	
			// Store the stream and file keyed by the group number
			hashMapGroupsToFiles.put(""+groupNo, bos);
			hashMapGroupsToFileObjects.put(""+groupNo, file);
		}catch(IOException ioe){
			ioe.printStackTrace();
		}
	}
	
	/**
	 * Sweeps across all groups and removes threads that have not written for 5 minutes (or all threads when forced).
	 * When a group has no threads left its file handle is closed and, depending on the roll type, the file may be renamed.
	 * For log files that are rolled on size, getWriter() forces a sweep when the log file exceeds the rolling size, 
	 * so whenever a thread writes next, it gets a new file. 
	 * 
	 * This has to be a synchronized block of code such that another thread does not insert at the place this is deleting records. 
	 * 
	 * @throws IOException
	 */
	protected void sweep(boolean forceSweep) throws IOException {
		BufferedOutputStream bos = null;
		ArrayList arrlistToSweep = new ArrayList();
		String key = null;
		String thread = null;

		// This phase only collects thread IDs. With forceSweep every thread with a recorded write
		// is taken. Otherwise only threads idle for 5 * 60 * 1000 = 300000 ms or more are taken.
		synchronized(hashMapThreadLastWrite){
			// Sweep out the thread last write HashMap looking for threads who have not written for a while
			Set keySet = hashMapThreadLastWrite.keySet();
			Iterator iter = keySet.iterator();
			while(iter.hasNext()){
				key = (String)(iter.next());
				Long lastWrite = (Long)(hashMapThreadLastWrite.get(key));
				if(forceSweep){
					arrlistToSweep.add(key);
				}else{
					if(lastWrite.longValue() + (5 * 60 * 1000) <= System.currentTimeMillis()){
						arrlistToSweep.add(key);
					}
				}
			}
		}
		
		synchronized(hashMapThreadsToFiles){
			// Sweep out the group looking for threads that have been idle having no thread entry, delete them and close the file.
			for (int idx=0; idx<arrlistToSweep.size(); idx++){
				thread = (String)(arrlistToSweep.get(idx));

				ArrayList arrlistGroup = null;
				for(int groupIdx=0; groupIdx<arrlistGroups.size(); groupIdx++){
					arrlistGroup = (ArrayList)arrlistGroups.get(groupIdx);
					if(arrlistGroup != null){
						for(int arrlistGroupIdx=0; arrlistGroupIdx < arrlistGroup.size(); arrlistGroupIdx++){
							if(arrlistGroup.get(arrlistGroupIdx).equals(thread)){
								// Remove the thread and see if that was the only thread in the group. 
								// If so, close the file as well.
								arrlistGroup.remove(thread);
								// The shared stream is closed only when the group is empty; the
								// other threads of a group keep writing to it.
								if(arrlistGroup.size() == 0){
									bos = (BufferedOutputStream)hashMapGroupsToFiles.get(""+groupIdx);
									if(bos != null){
										bos.close();
									}
									hashMapGroupsToFiles.remove(""+groupIdx);
									hashMapGroupsToFileObjects.remove(""+groupIdx);
								
									File f = (File)hashMapThreadsToFileObjects.get(thread);
									hashMapFilesToActiveDays.remove(f.getCanonicalPath());
									hashMapThreadsToFileObjects.remove(thread);
									hashMapThreadLastWrite.remove(thread);
									// The slot is set to null rather than removed, so later groups
									// keep the index that their map keys and file names depend on.
									// openLogFile reuses the slot.
									arrlistGroups.set(groupIdx, null);
									
									if(byteRollType == C_ROLLTYPE_SIZE){
										// Get the hour number
										Calendar cal = Calendar.getInstance();
										int nHourOfDay = cal.get(Calendar.HOUR_OF_DAY);
										
										// If the hour has changed close out the file
										if(nPresentHour != nHourOfDay)
											renameBasedOnSize(f);
									}else if(byteRollType == C_ROLLTYPE_HOURLY){
										// Get the hour number
										Calendar cal = Calendar.getInstance();
										int nHourOfDay = cal.get(Calendar.HOUR_OF_DAY);
										
										// If the hour has changed close out the file
										if(nHourOfDay != nPresentHour)
											renameBasedOnHour(f, nPresentHour);
									}
									
									break;
								}
							}
						}
					}
				}
				// Removed even while its group still has threads, so this thread looks up again
				// and may be placed in another group.
				hashMapThreadsToFiles.remove(thread);
			}
		}
		
	}

	public static void updateLoggingServices(List list){
		CSRLoggingServiceProperties props = null;
		CSRLoggingService handler = null;
		for(int idx=0; idx<list.size(); idx++){
			props = (CSRLoggingServiceProperties)list.get(idx);
			handler = (CSRLoggingService)hashMapLoggingServices.get(props.getLoggingServiceName());
			// Only services registered by loadLoggingServices are updated, and other names are
			// skipped. A new location, base name or buffer size applies only to files opened after
			// the next roll, since open streams are kept.
			if(handler != null){
				handler.getLevel();
				StringBuffer sbMsg = new StringBuffer("Changing log level for service ");
				sbMsg.append(props.getLoggingServiceName());
				sbMsg.append(" to ");
				sbMsg.append(props.getLoggingLevel().toString());
				System.err.println(sbMsg.toString());
				
				handler.setLevel(props.getLoggingLevel());
				
				Logger logger = Logger.getLogger(props.getLoggingServiceName());
				logger.setLevel(props.getLoggingLevel());
				handler.setRollType(props.getRollType());
				handler.setMaximumLength(props.getMaximumLength());
				handler.setAutoFlush(props.getAutoFlush());
				// A negative value leaves the buffer size unchanged, and setBufferSize also
				// ignores 0.
				if(props.getBufferSize() >= 0)
					handler.setBufferSize(props.getBufferSize());

				// Reset the version when the CSRLoggingService is re-loaded
				handler.setVersion(props.getVersion());

				// Reset the log file location when the CSRLoggingService is re-loaded
				handler.setLogFileLocation(props.getLogFileLocation());

				// Reset the log file base name when the CSRLoggingService is re-loaded
				handler.setLogFileBaseName(props.getLogFileBaseName());
			}
		}
	}
	
	public static List getLoggingServicesList(String configFile) throws Exception {
		List arrlist = new ArrayList();
		String loggingServiceName = null;
		String level = null;
		String rollPattern = null;
		
		CSRLoggingServiceProperties props = null;
		
		try{		
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			LoggingServicesServiceActivatorMapping mapping = (LoggingServicesServiceActivatorMapping)unmarshaller.unmarshal(new FileInputStream(configFile));
			
			LoggingServicesServiceActivatorMapping.LoggingServices loggingServices = mapping.getLoggingServices();
			List listLoggingServices = loggingServices.getLoggingService();
			Iterator iter = listLoggingServices.iterator();
			while(iter.hasNext()){
				LoggingServicesServiceActivatorMapping.LoggingServices.LoggingService loggingServiceType = 
					(LoggingServicesServiceActivatorMapping.LoggingServices.LoggingService)(iter.next());
				loggingServiceName = loggingServiceType.getLoggingServiceName();
				if(loggingServiceName != null && loggingServiceName.length() > 0){
					props = new CSRLoggingServiceProperties();
					props.setLoggingServiceName(loggingServiceName);
					
					props.setLogFileLocation(loggingServiceType.getLogFileLocation());
					props.setLogFileBaseName(loggingServiceType.getLogFileBaseName());
					props.setVersion(loggingServiceType.getVersion());

					level = loggingServiceType.getLoggingLevel();
					// Unlike loadLoggingServices, any unrecognized level here, "FATAL" included,
					// gives SEVERE.
					if(level.equalsIgnoreCase("DEBUG")){
						props.setLoggingLevel(Level.ALL);
					}else if(level.equalsIgnoreCase("INFO")){
						props.setLoggingLevel(Level.INFO);
					}else if(level.equalsIgnoreCase("WARN")){
						props.setLoggingLevel(Level.WARNING);
					}else if(level.equalsIgnoreCase("ERROR")){
						props.setLoggingLevel(CSRLogLevel.ERROR);
					}else
						props.setLoggingLevel(Level.SEVERE);
				
					// Without a roll pattern the props object keeps its default roll type
					rollPattern = loggingServiceType.getRollPattern();
					if(rollPattern != null){
						if(rollPattern.equalsIgnoreCase(CSRLoggingService.C_ROLLTYPE_DAILY_STRING))
							props.setRollType(CSRLoggingService.C_ROLLTYPE_DAILY);
						else if(rollPattern.equalsIgnoreCase(CSRLoggingService.C_ROLLTYPE_HOURLY_STRING))
							props.setRollType(CSRLoggingService.C_ROLLTYPE_HOURLY);
						else
							props.setRollType(CSRLoggingService.C_ROLLTYPE_SIZE);
					}
					
					props.setMaximumLength(loggingServiceType.getMaximumLength());
					props.setBufferSize(loggingServiceType.getBufferSize());

					props.setAutoFlush(loggingServiceType.isAutoFlush());
					
					arrlist.add(props);
				}else
					System.out.println("Could not determine logging service name.");
			}
		}catch(IOException ioe){
			throw ioe;
		}catch(Exception e){
			throw e;
		}
		
		return arrlist;		
	}

	public static void loadLoggingServices(String configFile) throws Exception {
		String loggingServiceName = null;
		String logLevel = null;
		String logFileLocation = null;
		String logFileBaseName = null;
		String version = null;
		String rollPattern = null;
		
		try{		
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			LoggingServicesServiceActivatorMapping mapping = (LoggingServicesServiceActivatorMapping)unmarshaller.unmarshal(new FileInputStream(configFile));
			
			LoggingServicesServiceActivatorMapping.LoggingServices loggingServices = mapping.getLoggingServices();
			List listLoggingServices = loggingServices.getLoggingService();
			Iterator iter = listLoggingServices.iterator();
			while(iter.hasNext()){
				LoggingServicesServiceActivatorMapping.LoggingServices.LoggingService loggingServiceType = 
					(LoggingServicesServiceActivatorMapping.LoggingServices.LoggingService)(iter.next());
				loggingServiceName = loggingServiceType.getLoggingServiceName();
				if(loggingServiceName != null && loggingServiceName.length() > 0){
					Logger logger = Logger.getLogger(loggingServiceName);
					
					logFileLocation = loggingServiceType.getLogFileLocation();
					logFileBaseName = loggingServiceType.getLogFileBaseName();
					version = loggingServiceType.getVersion();
					CSRLoggingService handler = new CSRLoggingService(logFileLocation, logFileBaseName, version);
					// Records from this logger go only to its own handlers and not to parent
					// handlers as well.
					logger.setUseParentHandlers(false);
					
					// Remove all handlers that are of type CSRLoggingService
					ArrayList<Handler> listHandlers = new ArrayList<Handler>();
					for(Handler h : logger.getHandlers()){
						// getName returns the fully qualified name, so the match lies past index
						// 0. Handlers from an earlier load are replaced, not stacked.
						if(h.getClass().getName().indexOf("CSRLoggingService") > 0)
							listHandlers.add(h);	
					}
					for(Handler h : listHandlers){
						logger.removeHandler(h);
						h.close();
					}
					
					// Add the newly created CSRLoggingService
					logger.addHandler(handler);
					
					logLevel = loggingServiceType.getLoggingLevel();
					// Any unknown level name, DEBUG included, gives Level.ALL.
					if(logLevel.equalsIgnoreCase("INFO")){
						logger.setLevel(Level.INFO);
						handler.setLevel(Level.INFO);
						System.err.println("Setting INFO for " + loggingServiceName);
					}else if(logLevel.equalsIgnoreCase("FATAL")){
						logger.setLevel(Level.SEVERE);
						handler.setLevel(Level.SEVERE);
						System.err.println("Setting SEVERE for " + loggingServiceName);
					}else if(logLevel.equalsIgnoreCase("WARN")){
						logger.setLevel(Level.WARNING);
						handler.setLevel(Level.WARNING);
						System.err.println("Setting WARNING for " + loggingServiceName);
					}else if(logLevel.equalsIgnoreCase("ERROR")){
						logger.setLevel(CSRLogLevel.ERROR);
						handler.setLevel(CSRLogLevel.ERROR);
						System.err.println("Setting ERROR for " + loggingServiceName);
					}else{
						logger.setLevel(Level.ALL);
						handler.setLevel(Level.ALL);
						System.err.println("Setting ALL for " + loggingServiceName);
					}
					
					rollPattern = loggingServiceType.getRollPattern();
					// Any pattern other than DAILY or HOURLY gives size rolling.
					if(rollPattern == null || rollPattern.equalsIgnoreCase(CSRLoggingService.C_ROLLTYPE_DAILY_STRING))
						handler.setRollType(CSRLoggingService.C_ROLLTYPE_DAILY);
					else if(rollPattern.equalsIgnoreCase(CSRLoggingService.C_ROLLTYPE_HOURLY_STRING))
						handler.setRollType(CSRLoggingService.C_ROLLTYPE_HOURLY);
					else
						handler.setRollType(CSRLoggingService.C_ROLLTYPE_SIZE);
					
					handler.setMaximumLength(loggingServiceType.getMaximumLength());
					handler.setAutoFlush(loggingServiceType.isAutoFlush());
					handler.setBufferSize(loggingServiceType.getBufferSize());
					// A later entry with the same name replaces the handler registered before.
					hashMapLoggingServices.put(loggingServiceName, handler);
					hashMapLoggers.put(loggingServiceName, logger);
				}else
					System.out.println("Could not determine logging service name.");
			}
		}catch(IOException ioe){
			throw ioe;
		}catch(Exception e){
			throw e;
		}
	}

	public static void saveLoggingServices(String configFile) throws Exception {
		ObjectFactory objFactory = new ObjectFactory();
		LoggingServicesServiceActivatorMapping mappingDoc = objFactory.createLoggingServicesServiceActivatorMapping();
		
		LoggingServicesServiceActivatorMapping.LoggingServices loggingServices = objFactory.createLoggingServicesServiceActivatorMappingLoggingServices();
		mappingDoc.setLoggingServices(loggingServices);

		Set keys = hashMapLoggingServices.keySet();
		String name = null;
		Iterator iter=keys.iterator();
		while(iter.hasNext()){
			name = (String)(iter.next());
			CSRLoggingService handler = (CSRLoggingService)hashMapLoggingServices.get(name);
			LoggingServicesServiceActivatorMapping.LoggingServices.LoggingService loggingService = objFactory.createLoggingServicesServiceActivatorMappingLoggingServicesLoggingService();

			loggingService.setVersion(handler.getVersion());
			loggingService.setLogFileBaseName(handler.getLogFileBaseName());
			loggingService.setLogFileLocation(handler.getLogFileLocation());

			loggingService.setLoggingLevel(handler.getLevelDescription()); // Type of log levels
			loggingService.setLoggingServiceName(name); // The service for which this log level is set
			if(handler.getRollType() == CSRLoggingService.C_ROLLTYPE_DAILY)
				loggingService.setRollPattern(CSRLoggingService.C_ROLLTYPE_DAILY_STRING);
			else if(handler.getRollType() == CSRLoggingService.C_ROLLTYPE_HOURLY)
				loggingService.setRollPattern(CSRLoggingService.C_ROLLTYPE_HOURLY_STRING);
			else
				loggingService.setRollPattern(CSRLoggingService.C_ROLLTYPE_SIZE_STRING);
			
			loggingService.setMaximumLength(handler.getMaximumLength());
			loggingService.setBufferSize(handler.getBufferSize());
			loggingService.setAutoFlush(handler.getAutoFlush());
			
			loggingServices.getLoggingService().add(loggingService);
		}

		// Convert java object to XML
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		Marshaller marshaller = jc.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		marshaller.marshal(mappingDoc, byteStream);
		// The marshalled text and the written bytes both use the platform default charset. The
		// config file is overwritten in place.
		String theDoc = new String(byteStream.toByteArray());
		FileOutputStream fos = new FileOutputStream(configFile);
		fos.write(theDoc.getBytes());
		fos.flush();
		fos.close();

	}
	
	private void renameBasedOnSize(File file){
		try{
			Calendar cal = Calendar.getInstance();
			int nHourOfDay = cal.get(Calendar.HOUR_OF_DAY);
			String canonicalPath = file.getCanonicalPath();
			int charIdx = canonicalPath.lastIndexOf(".");
			SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
			StringBuffer sbNewFileName = new StringBuffer();
			// "svc.1.15.log" becomes "svc.1.15.143005.log": the current time as HHmmss goes in
			// before the extension.
			sbNewFileName.append(canonicalPath.substring(0, charIdx));
			sbNewFileName.append(".");
			sbNewFileName.append(sdf.format(new Date()));
			sbNewFileName.append(".log");
			
			File fileNewOne = new File(sbNewFileName.toString());
			// An existing target is deleted first because File.renameTo may fail when the target
			// exists. A second roll within the same second replaces the earlier rolled file.
			if(fileNewOne.exists()){
				fileNewOne.delete();
			}
			file.renameTo(fileNewOne);
		}catch(IOException ioe){
			ioe.printStackTrace();
		}
	}
	
	private void renameBasedOnHour(File file, int lastModifiedHour){
		try{
			String canonicalPath = file.getCanonicalPath();
			int charIdx = canonicalPath.lastIndexOf(".");
			DecimalFormat df = new DecimalFormat("00");
			StringBuffer sbNewFileName = new StringBuffer();
			sbNewFileName.append(canonicalPath.substring(0, charIdx));
			sbNewFileName.append(".");
			// Hour 9 turns "svc.1.15.log" into "svc.1.15.09.log". Two rolls for the same hour give
			// the same name, and the later one replaces the first.
			sbNewFileName.append(df.format(lastModifiedHour));
			sbNewFileName.append(".log");
			
			File fileNewOne = new File(sbNewFileName.toString());
			if(fileNewOne.exists()){
				fileNewOne.delete();
			}
			file.renameTo(fileNewOne);
		}catch(IOException ioe){
			ioe.printStackTrace();
		}
	}
	
	/** Set the roll type. The values are one of C_ROLLTYPE_DAILY, C_ROLLTYPE_HOURLY or C_ROLLTYPE_SIZE */
	private void setRollType(byte rollType){
		byteRollType = rollType;
	}
	
	/** Get the roll type. The values are one of C_ROLLTYPE_DAILY, C_ROLLTYPE_HOURLY or C_ROLLTYPE_SIZE */
	private byte getRollType(){
		return byteRollType;
	}

	/** Set the maximum length of the log file before it needs to be rolled - roll type is C_ROLLTYPE_SIZE*/
	private void setMaximumLength(long maxLen){
		lMaximumSize = maxLen;
	}
	
	/** Get the maximum length of the log file before it needs to be rolled - roll type is C_ROLLTYPE_SIZE */
	private long getMaximumLength(){
		return lMaximumSize;
	}

	/** Set the size of the buffer used by the buffered output stream */
	private void setBufferSize(int size){
		// Zero and negative sizes are ignored and the previous size stays, 8192 by default.
		if(size > 0)
			bufferSize = size;
	}

	/** get the size of the buffer used by the buffered output stream */
	private int getBufferSize(){
		return bufferSize;
	}
	
	/** If auto flush is set to true the log message will be written to the file immediately with no buffering */ 
	private void setAutoFlush(boolean val){
		boolAutoFlush = val;
	}

	/** Get the value of auto flush */ 
	private boolean getAutoFlush(){
		return boolAutoFlush;
	}
		
	// Class global members ***
	private HashMap hashMapFilesToActiveDays = new HashMap();
	/**
	 * Also the lock that guards all the thread and group maps and arrlistGroups.
	 */
	private HashMap hashMapThreadsToFiles = new HashMap();
	private HashMap hashMapThreadsToFileObjects = new HashMap();
	private HashMap hashMapGroupsToFiles = new HashMap();
	private HashMap hashMapGroupsToFileObjects = new HashMap();
	private HashMap hashMapThreadLastWrite = new HashMap();
	
	protected static HashMap hashMapLoggingServices = new HashMap();
	/**
	 * The loggers the services are attached to, by name: the LogManager holds a logger only weakly,
	 * and one collected comes back from getLogger without its handler and level.
	 */
	private static HashMap hashMapLoggers = new HashMap();
	
	/**
	 * One list of thread IDs per group, indexed by group number. null marks a slot freed by sweep.
	 */
	private ArrayList arrlistGroups = new ArrayList();
	
	private String sBaseName = null;
	private String logFileLocation = null;
	/**
	 * -1 means no grouping: file names carry no group number and groups have no size limit.
	 */
	private int nGroupLimit = -1;
	private CSRHandlerSweepTimer sweepTimer = null;
	private int nPresentDay = 0;
	private int nPresentHour = -1;
	private SimpleDateFormat df = new SimpleDateFormat("MMddyyHHmmss");
	private StringBuffer sMajorVersion = new StringBuffer();
	private StringBuffer sMinorVersion = new StringBuffer();
	private StringBuffer sBuild = new StringBuffer();
	private StringBuffer sRevision = new StringBuffer();
	private String sVersion = null;
	private Date dtOfEvent = new Date();
	private String sNewLineChars = System.getProperty("line.separator");
	private byte byteRollType = C_ROLLTYPE_DAILY;
	private long lMaximumSize = 0;
	private boolean boolAutoFlush = false;
	private int bufferSize = 8192;
	
	// JAXB ***
	private static JAXBContext jc = null;
	static{
		// Create one system wide and share it amongst all the threads.
		try{
			jc = JAXBContext.newInstance("com.selravia.ics.logging.xml");
		}catch(JAXBException e){
			System.out.println("Exception occurred while initializing the CSRLoggingService.JAXBContext" + e.getMessage());
			e.printStackTrace();
		}
	}
	// END OF JAXB ***
	
	public static final byte C_ROLLTYPE_DAILY = 0;
	public static final byte C_ROLLTYPE_HOURLY = 1;
	public static final byte C_ROLLTYPE_SIZE = 2;
	public static final String C_ROLLTYPE_DAILY_STRING = "DAILY";
	public static final String C_ROLLTYPE_HOURLY_STRING = "HOURLY";
	public static final String C_ROLLTYPE_SIZE_STRING = "SIZE";
	
	protected static final String C_MANAGEDSERVERID = "ICSManagedServerID";

}
