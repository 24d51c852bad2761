/*
 * Gives a sent-file FTP event a file size, and a text form that appends a header line and that
 * size below the base event's own text.
 */
package com.selravia.ics.j2ee.jms.dcts;

/**
 * FTP event for a file sent over FTP (event type "iftpfilesent"). Extends FtpEvent directly,
 * so it carries the four base fields plus the size of the file.
 */
public class FtpSentEvent extends FtpEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive long, so it is 0 when not set.
	 */
	public long fileSize;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		// The base text comes first, so the header and size lines always follow the four base
		// fields.
		sb.append(super.toString());
	    sb.append("com.selravia.ics.j2ee.jms.dcts.FtpSentEvent: " + lineSeparator);

		sb.append("fileSize: " + fileSize + lineSeparator);

		return sb.toString();
	}
}
