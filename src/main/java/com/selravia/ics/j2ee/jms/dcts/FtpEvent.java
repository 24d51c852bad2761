/*
 * Base for the FTP events: adds server and mail-slot fields to the inherited event fields, and its
 * toString appends them after the inherited text; subclasses chain onto it the same way.
 */
package com.selravia.ics.j2ee.jms.dcts;

public class FtpEvent extends BasicEventValueObject {

	private static final long serialVersionUID = 1L;

	public String serverId;
	public String serverHost;
	public String extraInfo;
	public String mailSlotId;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append(super.toString());
	    sb.append("com.selravia.ics.j2ee.jms.dcts.FtpEvent: " + lineSeparator);

		sb.append("serverId: " + serverId + lineSeparator);
		sb.append("serverHost: " + serverHost + lineSeparator);
		sb.append("extraInfo: " + extraInfo + lineSeparator);
		sb.append("mailSlotId: " + mailSlotId + lineSeparator);
				
		return sb.toString();
	}
}
