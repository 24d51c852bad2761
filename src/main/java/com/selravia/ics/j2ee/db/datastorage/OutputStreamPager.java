/*
 * Spools the contents of a ByteArrayOutputStream into a temporary file that
 * TemporaryOutputFileFactory creates from service properties. Callers can append more bytes either
 * through write, which flushes each chunk, or through a buffered stream from getOutputStream, then
 * close and use getTempFile or removeFile.
 */
package com.selravia.ics.j2ee.db.datastorage;

import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.util.TemporaryOutputFileFactory;
import com.selravia.ics.util.TemporaryOutputFileInstance;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamPager {
	
	private TemporaryOutputFileInstance tofInstance = null;
	private OutputStream bos=null;
			
	public OutputStreamPager(ByteArrayOutputStream barros) throws IOException {
		try {
			ICSServiceProperties serviceProps = new ICSServiceProperties();
			tofInstance=TemporaryOutputFileFactory.createTempOutputFileInstance(serviceProps);
			bos=tofInstance.getOutputStream();
			bos.write(barros.toByteArray());
			bos.flush();
		}//try
		catch(IOException ioe) {
			throw ioe;
		}
		catch(Exception e) {
			throw new IOException(e.getMessage());
		}//catch general exception		
	}//constructor
	
	public void write(byte[] barrData,int nOffset,int nLength) throws IOException {
		bos.write(barrData,nOffset,nLength);
		bos.flush();
	}//write
	
	public void close() throws IOException {
		bos.close();
	}//close
	
	public File getTempFile() {
		return tofInstance.getFile();
	}
	
	public boolean removeFile() {
		return getTempFile().delete();
	}//removeFile
	
	/**
	 * Each call wraps the same underlying stream in a new buffer, so bytes written there reach the
	 * file only when that wrapper is flushed or closed; closing the wrapper also closes the
	 * pager's stream.
	 */
	public BufferedOutputStream getOutputStream() throws IOException {
		return new BufferedOutputStream(bos);
	}

}//class OutputStreamPager
