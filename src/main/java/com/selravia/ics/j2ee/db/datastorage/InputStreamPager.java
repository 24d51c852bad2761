/*
 * Spools bytes to a temporary file prefixed DSMPAGE in the directory named by the DSMPageDir
 * property. The constructor writes the initial bytes and write appends more. The caller must close
 * the stream, then use getTempFile, then call removeFile, since nothing else deletes the file.
 */
package com.selravia.ics.j2ee.db.datastorage;

import com.selravia.ics.j2ee.util.ICSServiceProperties;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class InputStreamPager {
	
	private String sPagingDirectory=null;
	private BufferedOutputStream bos=null;
	private File tempFile=null;	
			
	public InputStreamPager(byte[] barrInitialData) throws IOException {
		try {
			ICSServiceProperties serviceProps = new ICSServiceProperties();
			sPagingDirectory=serviceProps.getProperty("DSMPageDir");

			tempFile=File.createTempFile("DSMPAGE",null,new File(sPagingDirectory));
			bos=new BufferedOutputStream(new FileOutputStream(tempFile));
			bos.write(barrInitialData);
			bos.flush();
		}//try
		catch(IOException ioe) {
			throw ioe;
		}
		catch(Exception e) {
			// Non-IO failures in reading the properties or setting up the file are rewrapped as
			// IOException with only their message.
			throw new IOException(e.getMessage());
		}//catch general exception		
	}//constructor
	
	/**
	 * Flushes after every chunk, so the file holds everything written so far.
	 */
	public void write(byte[] barrData,int nOffset,int nLength) throws IOException {
		bos.write(barrData,nOffset,nLength);
		bos.flush();
	}//write
	
	public void close() throws IOException {
		bos.close();
	}//close
	
	public File getTempFile() {
		return tempFile;
	}
	
	public boolean removeFile() {
		return tempFile.delete();
	}//removeFile

}//class InputStreamPager
