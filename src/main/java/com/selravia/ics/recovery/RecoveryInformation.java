package com.selravia.ics.recovery;

/**
 * What an earlier, interrupted send of the same interchange already achieved. SendRecoveryHelper
 * fills it; the send paths read it to decide what they must still do in recovery.
 */
public class RecoveryInformation
{
	/** Service reference the switch gave the interchange. */
	public String sServiceReference = null;
	/** Internal service reference of the interchange (the IC INTSERVICEREF, DCTS REMOTE_SERVICE_REF). */
	public String sRemoteServiceReference = null;
	/** The switch already holds the data of the interchange. */
	public boolean bDataOnSwitch = false;
	/** The IC record of the interchange already exists. */
	public boolean bICRecordExists = false;
	/** The earlier send recorded an outcome for the interchange (its IC status is no longer 'I'). */
	public boolean bCompleted = false;
	/** IC status of the interchange recorded by the earlier send. */
	public char chStatus = '\0';
	/** Status (error) code recorded by the earlier send. */
	public int nStatusCode = 0;
}
