/*
 * Fixed-size byte buffer written through a movable pointer, like a random-access file held in
 * memory; writes never grow the buffer, and a write past its end throws IndexOutOfBoundsException.
 */
package com.selravia.ics.j2ee.db.datastorage;

public class InMemoryFile {

	private int nHintSize=0;
	private int nPointer=0;
	private byte[] barrBuffer=null;
	
	public InMemoryFile(int nHintSize) {
		super();
		// Sizes the buffer to at least 5120 bytes; a hint of 6000, for example, gives 6000 + 880 +
		// 5120 = 12000.
		this.nHintSize=Math.max(5*1024,nHintSize+(nHintSize%(5*1024))+(nHintSize/(5*1024))*(5*1024));
		barrBuffer=new byte[this.nHintSize];
	}//constructor
	
	public void seek(long lPosition) {
		nPointer=(int)lPosition;
	}//seek
	
	public int getFilePointer() {
		return nPointer;
	}//getFilePointer
	
	public void write(byte[] barrData) {
		System.arraycopy(barrData,0,barrBuffer,nPointer,barrData.length);
		nPointer+=barrData.length;
	}//write
	
	public void write(byte[] barrData,int nOffset,int nLen) {
		System.arraycopy(barrData,nOffset,barrBuffer,nPointer,nLen);
		nPointer+=nLen;
	}//write
	
	public byte[] getBuffer() {
		return barrBuffer;
	}//getBuffer
	
}//InMemoryFile
