/*
 * Holds the error code, error text and file size of a failed FTP put on top of FtpEvent, printed
 * after the base text by toString; an unset fileSize prints 0.
 */
package com.selravia.ics.j2ee.jms.dcts;

public class FtpPutFailedEvent extends FtpEvent {

	private static final long serialVersionUID = 1L;

	public String errorCode;
	public String errorText;
	public long fileSize;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append(super.toString());
	    sb.append("com.selravia.ics.j2ee.jms.dcts.FtpPutFailedEvent: " + lineSeparator);
		sb.append("errorCode: " + errorCode + lineSeparator);
		sb.append("errorText: " + errorText + lineSeparator);
		sb.append("fileSize: " + fileSize + lineSeparator);
				
		return sb.toString();
	}
}
