package standin;

/*
 * Starts the socket stand-ins of this package, for outside servers that can't be had here, on
 * 127.0.0.1: the TIP, OTX and SIP services and the report server of one E/S node, which share one
 * ESNodeStore, and the DCTS DB-queue. Used by the start command (main) and in-process by tests
 * (start, stop).
 */

import java.io.IOException;

public class StandInServers
{
	private static ESNodeStore store = null;
	private static TIPServer tip = null;
	private static DCTSServer dcts = null;
	private static ReportServer report = null;
	private static OTXServer otx = null;
	private static SIPServer sip = null;

	/**
	 * Starts the servers; a port of 0 picks a free one (see getTIP().getPort() etc.).
	 *
	 * @param sConfigFile the sign-ons of the node, see ESNodeStore
	 */
	public static synchronized void start(String sConfigFile, int nTIPPort, int nDCTSPort, int nReportPort, int nOTXPort, int nSIPPort)
		throws IOException
	{
		store = new ESNodeStore(sConfigFile);
		tip = new TIPServer(store);
		tip.start(nTIPPort);
		dcts = new DCTSServer(store);
		dcts.start(nDCTSPort);
		report = new ReportServer(store);
		report.start(nReportPort);
		otx = new OTXServer(store);
		otx.start(nOTXPort);
		sip = new SIPServer(store);
		sip.start(nSIPPort);
	}

	/**
	 * Stops accepting connections on all servers.
	 */
	public static synchronized void stop() throws IOException
	{
		tip.stop();
		dcts.stop();
		report.stop();
		otx.stop();
		sip.stop();
	}

	public static ESNodeStore getStore()
	{
		return store;
	}

	public static TIPServer getTIP()
	{
		return tip;
	}

	public static DCTSServer getDCTS()
	{
		return dcts;
	}

	public static ReportServer getReportServer()
	{
		return report;
	}

	public static OTXServer getOTX()
	{
		return otx;
	}

	public static SIPServer getSIP()
	{
		return sip;
	}

	/**
	 * Usage: standin.StandInServers &lt;sign-ons.properties&gt; &lt;TIP port&gt; &lt;DCTS port&gt; &lt;report port&gt;
	 * &lt;OTX port&gt; &lt;SIP port&gt;
	 */
	public static void main(String[] args) throws IOException
	{
		if (args.length != 6)
		{
			System.err.println("Usage: standin.StandInServers <sign-ons.properties> <TIP port> <DCTS port> <report port> <OTX port> <SIP port>");
			System.exit(2);
		}
		start(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]),
				Integer.parseInt(args[5]));
		System.out.println("TIP on 127.0.0.1:" + tip.getPort() + ", DCTS on 127.0.0.1:" + dcts.getPort()
				+ ", report server on 127.0.0.1:" + report.getPort() + ", OTX on 127.0.0.1:" + otx.getPort()
				+ ", SIP on 127.0.0.1:" + sip.getPort());
	}
}
