/*
 * Records a failed FTP transfer, layered on FtpEvent: connection, data-channel and command
 * settings plus the error code and text. toString prints the base text first, then one labelled
 * line per field.
 */
package com.selravia.ics.j2ee.jms.dcts;

public class FtpFailedEvent extends FtpEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Ports are kept as Strings, so no range check happens here and an unset port prints as null.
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
	public String userId;
	public String fileName;
	/**
	 * The only primitive field: it defaults to 0 and therefore prints 0, not null, when never
	 * assigned.
	 */
	public long restartMarker;
	/**
	 * Error code and text are set independently; nothing here checks that they match or are
	 * non-null.
	 */
	public String errorCode;
	public String errorText;
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append(super.toString());
	    sb.append("com.selravia.ics.j2ee.jms.dcts.FtpFailedEvent: " + lineSeparator);
		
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
		sb.append("userId: " + userId + lineSeparator);
		sb.append("fileName: " + fileName + lineSeparator);
		sb.append("restartMarker: " + restartMarker + lineSeparator);
		sb.append("errorCode: " + errorCode + lineSeparator);
		sb.append("errorText: " + errorText + lineSeparator);
				
		return sb.toString();
	}
	
}
