package standin;

/*
 * Stands in for the mailbox store of an E/S ("Enterprise") node, which can't be had here. It keeps,
 * per mailbox (the user who signs on to the node), the interchanges put into it with the metadata
 * that TIP lists, the postbox copies that OTX COPYPB events record, and knows the sign-ons and
 * TUNs the node is configured with. TIPServer lists, hands out and deletes the interchanges,
 * ReportServer reports on them, OTXServer fills the mailboxes through put, SIPServer finds a
 * partner's addresses by its TUN and DCTSServer the TUN that holds a receiver's address.
 */

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ESNodeStore
{
	/**
	 * One interchange kept in a mailbox. The sender fills the fields it knows; put sets the
	 * service reference and the mailbox date, markExtracted the extraction fields.
	 */
	public static class Item
	{
		/** E/S service reference, 18 digits. */
		public String sServiceRef;
		/** The user who sent it: its postbox lists the item. */
		public String sSenderUser;
		/** Sender and receiver EDI address, "id" or "id:qualifier". */
		public String sSender;
		public String sReceiver;
		public String sSNRF;
		public String sAPRF;
		/** 'C' EDI, 'B' binary, 'X' XML. */
		public char   cFileType = 'C';
		public byte[] barrData = new byte[0];
		public long   lSenderILog;
		/** The M file the interchange belongs to, or null. */
		public String sMFile;
		public Date   dtMailboxed;
		public Date   dtFirstExtract;
		public Date   dtLastExtract;
		public int    nExtractCount;
	}

	private final Properties propsSignOns = new Properties();
	private final Map<String, List<Item>> mapMailboxes = new LinkedHashMap<String, List<Item>>();
	private final Map<String, List<Item>> mapPostboxCopies = new LinkedHashMap<String, List<Item>>();
	/** The node numbers its references on from its start time, so no two runs give the same one. */
	private long lLastServiceRef = System.currentTimeMillis() * 1000L;

	/**
	 * Reads the sign-ons from a properties file with one line per sign-on, keyed by kind and user:
	 * <code>user.&lt;user&gt;=&lt;password&gt;</code> for the node's users (TIP, OTX, SIP and the
	 * report server's EST), <code>report.&lt;user&gt;</code> for the report server's own SGN
	 * sign-on and <code>dcts.&lt;user&gt;</code> for the DCTS DB-queue (EEECLUSTER); and
	 * <code>tun.&lt;TUN&gt;=&lt;address&gt;[,&lt;address&gt;...]</code> for the EDI addresses a TUN
	 * (a node user, whose mailbox OTX fills) holds.
	 */
	public ESNodeStore(String sConfigFile) throws IOException
	{
		InputStream is = new FileInputStream(sConfigFile);
		try
		{
			propsSignOns.load(is);
		}
		finally
		{
			is.close();
		}
	}

	/**
	 * True when the sign-on of the given kind (user, report, dcts) is configured with this password.
	 */
	public synchronized boolean isSignOnValid(String sKind, String sUser, String sPassword)
	{
		String sKnown = propsSignOns.getProperty(sKind + "." + sUser);
		return sKnown != null && sKnown.equals(sPassword);
	}

	/**
	 * True when the user is one of the node's users (a <code>user.</code> sign-on).
	 */
	public synchronized boolean isUser(String sUser)
	{
		return propsSignOns.getProperty("user." + sUser) != null;
	}

	/**
	 * Returns the TUN whose <code>tun.</code> line holds the EDI address, or null.
	 */
	public synchronized String getTUN(String sAddress)
	{
		for (String sKey : propsSignOns.stringPropertyNames())
		{
			if (sKey.startsWith("tun.") && Arrays.asList(propsSignOns.getProperty(sKey).trim().split("\\s*,\\s*")).contains(sAddress))
				return sKey.substring(4);
		}
		return null;
	}

	/**
	 * Returns a new service reference, 18 digits.
	 */
	public synchronized String nextServiceRef()
	{
		return String.format("%018d", ++lLastServiceRef);
	}

	/**
	 * Puts an interchange into a user's mailbox; returns it with its service reference set.
	 */
	public synchronized Item put(String sMailbox, Item item)
	{
		item.sServiceRef = nextServiceRef();
		item.dtMailboxed = new Date();
		mapMailboxes.computeIfAbsent(sMailbox, sKey -> new ArrayList<Item>()).add(item);
		return item;
	}

	/**
	 * Returns the items in a user's mailbox, oldest first.
	 */
	public synchronized List<Item> getMailbox(String sMailbox)
	{
		List<Item> lstItems = mapMailboxes.get(sMailbox);
		return lstItems == null ? new ArrayList<Item>() : new ArrayList<Item>(lstItems);
	}

	/**
	 * Records a copy of a transfer in a user's postbox; it has no data, and the mailbox date is now.
	 */
	public synchronized void copyToPostbox(String sUser, Item item)
	{
		item.sSenderUser = sUser;
		item.dtMailboxed = new Date();
		mapPostboxCopies.computeIfAbsent(sUser, sKey -> new ArrayList<Item>()).add(item);
	}

	/**
	 * Returns the user's postbox: the copies recorded in it, then the items the user has sent that
	 * are still in some mailbox.
	 */
	public synchronized List<Item> getSent(String sUser)
	{
		List<Item> lstSent = new ArrayList<Item>();
		if (mapPostboxCopies.containsKey(sUser)) lstSent.addAll(mapPostboxCopies.get(sUser));
		for (List<Item> lstItems : mapMailboxes.values())
		{
			for (Item item : lstItems)
			{
				if (sUser.equals(item.sSenderUser)) lstSent.add(item);
			}
		}
		return lstSent;
	}

	/**
	 * Records that an item was received by its mailbox owner.
	 */
	public synchronized void markExtracted(Item item)
	{
		item.dtLastExtract = new Date();
		if (item.dtFirstExtract == null) item.dtFirstExtract = item.dtLastExtract;
		item.nExtractCount++;
	}

	/**
	 * Deletes an item from a mailbox; false if it was not there.
	 */
	public synchronized boolean remove(String sMailbox, Item item)
	{
		List<Item> lstItems = mapMailboxes.get(sMailbox);
		return lstItems != null && lstItems.remove(item);
	}
}
