/*
 * Describes an FTP put, layered on FtpEvent, with connection, data-channel and command settings, a
 * DSM key and a restart marker. toString prints the base text followed by one labelled line per
 * field.
 */
package com.selravia.ics.j2ee.jms.dcts;

public class FtpPutEvent extends FtpEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Port and host values are Strings, so whatever text is assigned is stored and printed
	 * unchanged.
	 */
	public String serverPort;
	public String clientHost;
	public String clientPort;
	public String dataMode;
	public String dataType;
	public String dataPassive;
	public String workingDirectory;
	public String ftpCommand;
	public String serverDataHost;
	public String serverDataPort;
	public String clientDataHost;
	public String clientDataPort;
	public String emulationMode;
	public String dsmKey;
	public String siteCommands;
	public String dataStandard;
	/**
	 * Primitive long defaulting to 0, so an event that never set it prints restartMarker: 0.
	 */
	public long restartMarker;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append(super.toString());
	    sb.append("com.selravia.ics.j2ee.jms.dcts.FtpPutEvent: " + lineSeparator);
		sb.append("serverPort: " + serverPort + lineSeparator);
		sb.append("clientHost: " + clientHost + lineSeparator);
		sb.append("clientPort: " + clientPort + lineSeparator);
		sb.append("dataMode: " + dataMode + lineSeparator);
		sb.append("dataType: " + dataType + lineSeparator);
		sb.append("dataPassive: " + dataPassive + lineSeparator);
		sb.append("workingDirectory: " + workingDirectory + lineSeparator);
		sb.append("ftpCommand: " + ftpCommand + lineSeparator);
		sb.append("serverDataHost: " + serverDataHost + lineSeparator);
		sb.append("serverDataPort: " + serverDataPort + lineSeparator);
		sb.append("clientDataHost: " + clientDataHost + lineSeparator);
		sb.append("clientDataPort: " + clientDataPort + lineSeparator);
		sb.append("emulationMode: " + emulationMode + lineSeparator);
		sb.append("dsmKey: " + dsmKey + lineSeparator);
		sb.append("siteCommands: " + siteCommands + lineSeparator);
		sb.append("dataStandard: " + dataStandard + lineSeparator);
		sb.append("restartMarker: " + restartMarker + lineSeparator);
				
		return sb.toString();
	}
}
