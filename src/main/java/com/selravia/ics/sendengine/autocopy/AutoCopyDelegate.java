/*
 * Makes an auto-copy (A/C) of one split interchange for another receiver and feeds it back through
 * the splitter. copyData reads the interchange from the splitter result, rewrites the receiver for
 * EDI or parsed XML data (other data types only get the receiver set on the session data), saves
 * the resulting data with saveAutoCopyFile, and then splits it. saveAutoCopyFile writes the data
 * either to a temporary file in the sender's home directory or to the data store, depending on the
 * EnableDSM property, and points the session's file name at the new copy. Both methods read and
 * change the session data obtained from SessionContextFactory, so the copy's name, key and
 * receiver are left there for later steps.
 */
package com.selravia.ics.sendengine.autocopy;

import com.ge.is.venus.edi.EdiInterchange;
import com.selravia.ics.j2ee.db.ServiceReferenceHelper;
import com.selravia.ics.j2ee.db.datastorage.DataStorageResult;
import com.selravia.ics.j2ee.db.datastorage.ICSDataStore;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.j2ee.util.UserDirectories;
import com.selravia.ics.sendengine.dataerror.DataErrorDelegate;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.splitter.InterchangeSplitter;
import com.selravia.ics.splitter.InterchangeSplitterResult;
import com.selravia.ics.util.InterchangeDataHelper;
import com.selravia.ics.util.TemporaryInputFileStreamFactory;
import com.selravia.ics.util.TemporaryOutputFileFactory;
import com.selravia.ics.util.TemporaryOutputFileInstance;
import com.selravia.ics.xml.XMLDoc;
import com.selravia.ics.xml.XMLDocFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

public class AutoCopyDelegate {
	
	
	/**
	 * The splitter is kept for copyData, which hands it the rewritten data once that data is
	 * saved.
	 */
	public AutoCopyDelegate(InterchangeSplitter splitter)
	{
		this.splitter = splitter;
	}
	
	/**
	 * Rewrites the receiver of the interchange in splitterResult to sReceiver, saves that data,
	 * and splits it; if the EDI receiver replacement fails, the original data is saved as an
	 * errored interchange and reported instead, and nothing is split.
	 */
	public void copyData(String sReceiver, InterchangeSplitterResult splitterResult) throws Throwable {
		boolean bWasInAutoForwardOperation = false;
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		TemporaryInputFileStreamFactory tifsFactory = null;
		try {
			SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
			ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();
			if (userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_EDI) {
    			File tempFile = null;
        		// Files of at most 10000 bytes are buffered in memory; larger ones go to a
        		// temporary file that is deleted once the scan is done.
        		if(userSessionData.getFileSize() <= 10000) {
    				bos = new BufferedOutputStream(new ByteArrayOutputStream());	
    			}
    			else
    			{
    				TemporaryOutputFileInstance tofinstance = TemporaryOutputFileFactory.createTempOutputFileInstance();
        			tempFile = tofinstance.getFile();
    				bos = tofinstance.getOutputStream();	
    			}
    						
	    		bis = splitterResult.createInputStream();
	    		
                // The interchange is located and processed so it can be handed to replaceReceiver;
                // the bytes written to bos are not read anywhere in this method.
                EdiInterchange interchange = EdiInterchange.whichInList(bis, bos, InterchangeSplitter.C_SUPPORTED_ENVELOPES,true);
				// processAll runs only when an interchange of a supported envelope type was found.
				if(interchange != null)
				{
					interchange.processAll();
				}
                		    
				// close everything always to free system resources
				try
                {
	        		// The streams are closed and set to null here so the later calls can open
	        		// fresh streams on the splitter result; close errors are ignored.
	        		bos.close();
	        		bos = null;
	        		bis.close();
	        		bis = null;
	        		if ( tempFile != null )
	        			tempFile.delete();
                } catch (IOException ioe) {}    			
    			
	    		// re-read the original data to replace the receiver
	    		try {    			

	    			// The original data is read again because the first stream was consumed by the
	    			// interchange scan.
	    			InputStream isOrigData = splitterResult.createInputStream();
	    			tifsFactory = InterchangeDataHelper.replaceReceiver(interchange, sReceiver, isOrigData);
	    			isOrigData.close();
	    			
	    		} catch (Exception e) {
	    			ICSLogger.error("Error occurred during replacement of receiver address pair for A/C operation." +				    					
	    				" The new receiver was [" + sReceiver + "]." +
	    				" View the original interchange to determine the type of envelope.");
	    			
	    			// On failure the original data goes forward unchanged as an errored copy:
	    			// receiver and status code 100 are set on the session data and the cumulative
	    			// interchange count grows by one.
	    			userSessionData.setReceiver(sReceiver);
	    			userSessionData.setStatusCode(100);
	    			userSessionData.addToCumulativeICCount(1);    			
	    			BufferedInputStream isOrigData = splitterResult.createInputStream();
	    			saveAutoCopyFile(true, isOrigData);
					isOrigData.close();
 
					DataErrorDelegate errorDelegate = new DataErrorDelegate();		
	    			errorDelegate.reportErroredInterchange(interchange, splitterResult);
	    			// Returning skips the normal save and split; the finally block still releases
	    			// any temporary data.
	    			return;
	    		}    			
			}
			else if (userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_PARSED_XML) {
				BufferedInputStream bisXML = splitterResult.createInputStream();
				List xmlDocs = XMLDocFactory.parse(bisXML);				
				
				// Only the first parsed document gets its receiver replaced; with no documents
				// tifsFactory stays null and the original data is saved and split unchanged.
				if(xmlDocs != null) {				
					Iterator iter = xmlDocs.iterator();
					XMLDoc xmlDoc = (XMLDoc) iter.next();
					tifsFactory = InterchangeDataHelper.replaceParsedXMLReceiver(xmlDoc, sReceiver);
					xmlDoc.release();
				}
				
				bisXML.close();
			} 
			else {
				// Other data types are copied byte for byte, with only the receiver recorded on
				// the session data.
				userSessionData.setReceiver(sReceiver);
			}
			
			// save the data before attempting to call split in case of a problem
			// during split call
			if (tifsFactory != null) {
				bis = tifsFactory.createInputStream();	
			}
			else {
				bis = splitterResult.createInputStream();
			}
			
			// Saving first means a copy exists even if split fails afterward; saveAutoCopyFile
			// also moves the session file name to that copy.
			saveAutoCopyFile(false, bis);
			bis.close();
			bis = null;
						
			try {
				
				// there's no retry for this operation
			
				userSessionData.setInternalServiceReference( null );
				userSessionData.setServiceReference( null );
				
				// A new stream is needed because saveAutoCopyFile read the previous one to the end
				// and closed it.
				if (tifsFactory != null) {
					bis = tifsFactory.createInputStream();	
				}
				else {
					bis = splitterResult.createInputStream();
				}
				// The split runs with both service references cleared on the session data.
				splitter.split(bis);
				bis.close();
				bis = null;
				
			} catch (Throwable t) {
				// Logs and rethrows the same Throwable so the caller sees the split failure.
				ICSLogger.error("Error occurred during call to split operation for A/C operation.", t);
				throw t;
			}						
			
		} finally {
			
			// Releases the temporary data from the receiver replacement on every exit, including
			// the early return and any thrown error.
			if (tifsFactory != null) {
				tifsFactory.release();
			}
				
		}
	}
	    

	/**
	 * Save the A/C data before attempting route operation.
	 * As a result, a separate file is created so the data can then be sent to 
	 * destination.
	 * 
	 * @param bErroredInterchange indicates whether the file being copied is an interchange with errors
	 * @param bisData buffered input stream for the data being copied
	 */
    protected void saveAutoCopyFile(boolean bErroredInterchange,	    		
    		BufferedInputStream bisData)
    		throws Exception {

		SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
		ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();
		ICSUserSession userSession = sessionCtxFact.createICSUserSessionContext();
    	    		
    	try {
    		
    		ICSServiceProperties serviceProps = new ICSServiceProperties();
    		
    		// With EnableDSM off, the copy is a new temporary file next to the sender's originals;
    		// otherwise it is a data store entry.
    		if (serviceProps.getBooleanProperty("EnableDSM") == false) {
    			// initially create a temp file in the user's originals directory
    			// need to strip off tmp188239481.tmp4 so it becomes tmp188239481.tmp so the new tmp file can append an additional unique number
    			String sOriginalSenderHome = UserDirectories.getFullyQualifiedUserHome(userSession.getUserNumber(), serviceProps);
    			int nVal = 0;
    			byte[] bytearrBuffer = new byte[100 * 1000];
    			String sOriginalFileName = userSession.getFileName();
    			// Example: "tmp188239481.tmp4" has ".tmp" at index 12, so substring(0, 16) keeps
    			// "tmp188239481.tmp"; if ".tmp" is absent, indexOf gives -1 and only the first
    			// three characters are kept.
    			int nStartIdx = sOriginalFileName.indexOf(".tmp", 0);
    			sOriginalFileName = sOriginalFileName.substring(0, nStartIdx + 4);
    			
    			// createTempFile appends a unique number and, with a null suffix, ".tmp", giving
    			// names such as "tmp188239481.tmp" plus digits plus ".tmp".
    			File acFile = File.createTempFile(sOriginalFileName, null, new File(sOriginalSenderHome));
    			// Later processing reads the file named on the session, so it now refers to the
    			// copy.
    			userSessionData.getUserSession().setFileName(acFile.getName());
    			File splitFile = null;
    			FileOutputStream fosSplitFile = null;
    			FileOutputStream fos = new FileOutputStream(acFile);
    			BufferedInputStream bufis = bisData;    			
    			// if errors occurred, a copy is created
    			if (bErroredInterchange) {
    				// The errored copy sits beside the A/C file, named with the session data's
    				// position as an extra extension, e.g. ".3".
    				splitFile = new File(acFile.getCanonicalPath() + "." + userSessionData.getPosition());
    				fosSplitFile = new FileOutputStream(splitFile);
    			}
    			
    			// Reads up to 100000 bytes per pass and writes each chunk to the A/C file and, for
    			// errored data, to the extra copy.
    			while ((nVal = bufis.read(bytearrBuffer, 0, bytearrBuffer.length)) != -1) {
    				fos.write(bytearrBuffer, 0, nVal);
    				if (bErroredInterchange) {
    					fosSplitFile.write(bytearrBuffer, 0, nVal);
    				}	    					
    			}    			
    			fos.close();
    			bufis.close();
    			if (bErroredInterchange) {
    				fosSplitFile.close();
    			}
    		}
    		else if (ICSDataStore.isNewDSMKey(userSessionData.getOriginalSendFileKey()) == null) {

    			// the DSM determines whether the original file key used for send was an old DSM key
    			// or a new DSM key
    			String sKey = ServiceReferenceHelper.getNextServiceReferenceAsString();
    			// This branch creates the entry under a key taken from ServiceReferenceHelper
    			// rather than one assigned by the data store.
    			ICSDataStore ids = new ICSDataStore(userSessionData.getUserSession().getUserNumber());
    			DataStorageResult dsr = ids.insert(sKey);
    			OutputStream os = dsr.getOutputStream();
    			dsr.close();
    			OutputStream osSplitFile = null;

    			int nVal = 0;
   			
    			byte[] bytearrBuffer = new byte[100 * 1000];
    			BufferedInputStream bufis = bisData;   
    			// if errors occurred during parsing, a copy is created for the data manager
    			if (bErroredInterchange) {
    				// The errored copy gets its own service reference key and entry.
    				String sKeySplitFile = ServiceReferenceHelper.getNextServiceReferenceAsString();
        			ICSDataStore idsSplitFile = new ICSDataStore(userSessionData.getUserSession().getUserNumber());
        			DataStorageResult dsrSplitFile = idsSplitFile.insert(sKeySplitFile);
        			osSplitFile = dsrSplitFile.getOutputStream();    				
    			}    			
    			while ((nVal = bufis.read(bytearrBuffer, 0, bytearrBuffer.length)) != -1) {
    				os.write(bytearrBuffer, 0, nVal);
    				if (bErroredInterchange) {
    					osSplitFile.write(bytearrBuffer, 0, nVal);
    				}    				
    			}    			
    			os.close();
    			bufis.close();
    			if (bErroredInterchange) {
    				osSplitFile.close();
    			}
    			// set the original filename for processing and api reference
    			userSessionData.getUserSession().setFileName(sKey);
    			userSessionData.setOriginalSendFileKey(sKey);
    		}
    		else {
    			ICSDataStore ids = new ICSDataStore(userSessionData.getUserSession().getUserNumber());
    			// Here the data store assigns the key itself, read back through getDSMKey.
    			DataStorageResult dsr = ids.insert();
    			String sKey = dsr.getDSMKey();
    			OutputStream os = dsr.getOutputStream();
    			dsr.close();
    			OutputStream osSplitFile = null;

    			int nVal = 0;
   			
    			byte[] bytearrBuffer = new byte[100 * 1000];
    			BufferedInputStream bufis = bisData;    		
    			// if errors occurred during parsing, a copy is created for the data manager
    			if (bErroredInterchange) {
        			ICSDataStore idsSplitFile = new ICSDataStore(userSessionData.getUserSession().getUserNumber());
        			DataStorageResult dsrSplitFile = idsSplitFile.insert();
        			osSplitFile = dsrSplitFile.getOutputStream();    				
    			}    			
    			while ((nVal = bufis.read(bytearrBuffer, 0, bytearrBuffer.length)) != -1) {
    				os.write(bytearrBuffer, 0, nVal);
    				if (bErroredInterchange) {
    					osSplitFile.write(bytearrBuffer, 0, nVal);
    				}    				
    			}    			
    			os.close();
    			bufis.close();
    			if (bErroredInterchange) {
    				osSplitFile.close();
    			}
    			// set the original filename for processing and api reference
    			userSessionData.getUserSession().setFileName(sKey);
    			userSessionData.setOriginalSendFileKey(sKey);
    		}    		    		
    		    		    		
    	} catch (Exception e) {
    		// Logs and rethrows the same exception so copyData fails with it.
    		ICSLogger.fatal("Error attempting to persist A/C data file",
    				e);
    		throw e;
    	}
    }
  

	/**
	 * Set by the constructor and used only by copyData to split the saved copy.
	 */
	protected InterchangeSplitter splitter = null;
}
