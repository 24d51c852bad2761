package com.selravia.ics.j2ee.icssvcs;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.util.DocTranslation;
import com.selravia.ics.util.TransliterationOutputStream;
import com.selravia.ics.valueobjects.ICMetaData;
import com.selravia.ics.valueobjects.RecvOptionData;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;

/**
 * Thread that translates the data read from a piped input stream and writes it to a
 * supplied output stream.
 */
public class TranslatorThread extends Thread {

	private RecvOptionData recvOptionData;
	private OutputStream osTranslatorThread;
	private PipedInputStream pipeis;
	private long bytesWritten;
	private DocTranslation translate;
	private Exception error;
	private ICSUserSession userSession;
	private boolean allowICSeperatorBytes;
	private ICMetaData icMetaData;

	/**
	 * Constructor.<br>
	 * Initializes the object
	 * @param targetos the OutputStream to write to
	 * @param pipeis the input stream to read from
	 * @param recvOptionData receive options
	 * @param userSession user session object
	 * @param allowICSeperatorBytes insert interchange separator bytes into translated bytes
	 * @param icMetaData the metadata
	 * @see com.selravia.ics.valueobjects.ICMetaData
	 * @throws Exception for any error
	 */
	public TranslatorThread(
		OutputStream targetos,
		PipedInputStream pipeis,
		RecvOptionData recvOptionData,
		ICSUserSession userSession,
		boolean allowICSeperatorBytes,
		ICMetaData icMetaData) throws Exception
	{
		// icMetaData must not be null. Only file type 'C' gets a transliteration wrapper; every
		// other type writes straight to targetos.
		if (icMetaData.getFileType() == 'C') {
			/**
			 * We create our own output stream wrapper that will do the 
			 * transliteration
			 */
			boolean allowDefXlitTableDef = false;
			char xlitTableType = '4';
			
			// Without receive options, or with an ASCII character set,
			// the default table type is kept.
			if (recvOptionData != null) {
				// The table type changes only when options are given and the character set is not
				// ASCII; only then is the default table allowed.
				if (!recvOptionData.isAsciiCharSet()) {
					xlitTableType = '7';
					allowDefXlitTableDef = true; // default translit table is allowed
				}
			}

			osTranslatorThread =
				new TransliterationOutputStream(xlitTableType, null,
					new Long(userSession.getInternalUserNumber()),
					allowDefXlitTableDef,targetos);
		} 
		else { // No translation
			osTranslatorThread = targetos;
		}

		this.pipeis = pipeis;
		this.recvOptionData = recvOptionData;
		this.userSession = userSession;
		this.allowICSeperatorBytes = allowICSeperatorBytes;
		this.icMetaData = icMetaData;
	}

	/**
	 * Get the number of bytes written to the supplied output stream.
	 */
	public long getBytesWritten() {
		// Final only after run() has returned; includes any separator bytes written before the
		// translated data.
		return bytesWritten;
	}

	/**
	 * Get the translator object that was used.<br>
	 * Can be null in case an error occurred before invoking the translator.
	 * @return DocTranslation the translator object that was used
	 */
	public DocTranslation getTranslator() {
		return translate;
	}

	/**
	 * Check if an error occurred during translation.
	 */
	public boolean hasError() {
		return error != null;
	}

	/**
	 * Get error that occurred during translation, if any.
	 */
	public Exception getError() {
		return error;
	}

	/**
	 * Method getTranslitDataKey.<br>
	 * Returns the Transliteration layer key for the translated data.
	 * 
	 * @return String Transliteration layer key.
	 */
	public String getTranslitDataKey() {
		// Null for files not of type 'C', since no wrapper exists for them.
		if (osTranslatorThread instanceof TransliterationOutputStream)
			return ((TransliterationOutputStream) osTranslatorThread).getTranslitDataKey();
		else
			return null;
	}

	/**
	 * Thread run()
	 */
	@Override
	public void run() {
		try {
			ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(), "DocTranslation thread Starting");
			translate = new DocTranslation();

			// Translation settings apply only to type 'C' with options; everything else is copied
			// unchanged.
			if ((icMetaData.getFileType() == 'C') && recvOptionData != null) {
				
				if (allowICSeperatorBytes && recvOptionData.getInterchangeSeperator() != null){
					// Written once, ahead of all translated data, and counted in bytesWritten.
					osTranslatorThread.write(recvOptionData.getInterchangeSeperator());
					bytesWritten += recvOptionData.getInterchangeSeperator().length;
				}
				
				if (recvOptionData.useFixedLengthRecords()) {
					translate.setMaxRecLength(recvOptionData.getMaxRecLength());
					translate.setWriteFixedLengthRecord(true);
					translate.setEOLTerminator(recvOptionData.getEOLTerminator());
				}
				
				if (recvOptionData.getSegmentTerminator() != null
					&& recvOptionData.allowSegTermTranslation()) {
					translate.setSegmentTerminatorChars(recvOptionData.getSegmentTerminator(),recvOptionData.appendSegTerm());
				}
				if (recvOptionData.padBlock()) {
					translate.setMaxRecLength(recvOptionData.getMaxRecLength());
					translate.setPadSegmentBytes(true);
					// Block padding rule 2 truncates segments; any other rule value keeps them
					// whole.
					if (recvOptionData.getPadBlockRule()==2) {
						translate.setTruncateSegment(true);
					}
					else {
						translate.setTruncateSegment(false);
					}
				}
				// Interchange padding is skipped whenever block padding is on, and applies only
				// under rule 1.
				if (recvOptionData.padInterchange()
					&& !recvOptionData.padBlock()){
						if (recvOptionData.getPadInterchangeRule()==1){
							translate.setMaxRecLength(recvOptionData.getMaxRecLength());
							translate.setPadTranslatedBytes(true);
						}
				}
				if (recvOptionData.getElementSeparator() != null
					&& recvOptionData.allowElementSeparatorTranslation()) {
					translate.setElementSeparatorChars(recvOptionData.getElementSeparator());
				}
				if (recvOptionData.getSubElementSeparator() != null
					&& recvOptionData.allowSubElementSeparatorTranslation()) {
						translate.setSubElementSeparatorChars(recvOptionData.getSubElementSeparator());
				}	
				if (recvOptionData.getAppendSegTermAll() != null)
					translate.setAppendSegTermAll(recvOptionData.appendSegTermAll());
			} 
			else {
				// No transformations
				translate.setCopyOnly(true);
			}

			this.bytesWritten += translate.translate(osTranslatorThread, pipeis);
			ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(), "DocTranslation thread completing sucessfully.  Translated "+bytesWritten+" bytes to output stream.");
		} 
		catch (Exception ex) {
			// The exception is kept, not rethrown; after join() the caller must check hasError()
			// to learn of it.
			ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), "DocTranslation thread completing with the error: "+ex, ex);
			
			// keep the error so we can report it to the caller later
			error = ex;
		}
		finally {
			
			try {
				// Closing the read end even after a failure makes the writing thread's further
				// writes fail with IOException instead of blocking on a full pipe.
				pipeis.close();
			} 
			catch(IOException exIO) {
				ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), "DocTranslation thread encountered error closing supplied input stream. Error: "+exIO, exIO);
			}

			// flush any remaining bytes and close translation output stream
			try {
				osTranslatorThread.flush();
				// When no wrapper was built this closes targetos itself, so the caller must not
				// rely on that stream staying open.
				osTranslatorThread.close();
			} 
			catch(IOException exIO) {
				ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), "DocTranslation thread encountered error flushing and closing supplied output stream. Error: "+exIO, exIO);
				if (error == null) {
					error = exIO;
				}
			}
		}
	}
}
