package standin;

/*
 * Starts the socket stand-ins of this package, for outside servers that can't be had here, on
 * 127.0.0.1: the TIP, OTX and SIP services and the report server of one E/S node, which share one
 * ESNodeStore, and the DCTS DB-queue. Started by standin.ICSHost.
 */

import java.io.IOException;

public class StandInServers
{
	/**
	 * Starts the servers.
	 *
	 * @param sConfigFile the sign-ons of the node, see ESNodeStore
	 */
	public static synchronized void start(String sConfigFile, int nTIPPort, int nDCTSPort, int nReportPort, int nOTXPort, int nSIPPort)
		throws IOException
	{
		ESNodeStore store = new ESNodeStore(sConfigFile);
		new TIPServer().start(nTIPPort, store);
		new DCTSServer().start(nDCTSPort, store);
		new ReportServer().start(nReportPort, store);
		new OTXServer().start(nOTXPort, store);
		new SIPServer().start(nSIPPort, store);
	}
}
