package standin;

/*
 * Stands in for the SIP (trading-relationship administration) service of an E/S ("Enterprise")
 * node, which can't be had here. It speaks the frames of com.selravia.ics.sip.SIPDataSource in the
 * format of the edi2k SIP stand-ins (see edi2k.otxmessage.SIPWriter): one RESP on connect, then
 * one answer per request. It logs on the node's users (LOGON, against ESNodeStore) and keeps per
 * user the trading relationships it is given (TRINSERT, then TRCREATE), lists them (TRLIST),
 * narrows the list to a partner TUN, APRF and direction (TRLFILTER; a TUN holds the addresses
 * that ESNodeStore.getTUN gives it), shows the one found (TRUPDATE 1A) and deletes it (TRUPDATE
 * 1d, then TRCDREQ). Status 90 refuses a request; 50 asks for the TRCREATE or answers a TRUPDATE
 * that found its relationship; 0 accepts the rest.
 */

import edi2k.msg.sip.SIPLogon;
import edi2k.msg.sip.SIPMessage;
import edi2k.msg.sip.SIPResponse;
import edi2k.msg.sip.SIPTRCDReq;
import edi2k.msg.sip.SIPTRCreate;
import edi2k.msg.sip.SIPTRInsert;
import edi2k.msg.sip.SIPTRLFilter;
import edi2k.msg.sip.SIPTRLItem;
import edi2k.msg.sip.SIPTRLResponse;
import edi2k.msg.sip.SIPTRList;
import edi2k.msg.sip.SIPTRUpdate;
import edi2k.otxmessage.SIPReader;
import edi2k.otxmessage.SIPWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SIPServer extends StandInServer
{
	private static final int C_OK = 0;
	private static final int C_GO_ON = 50;
	private static final int C_FAILED = 90;

	/** The relationships of each user, each kept as the TRCREATE that made it. */
	private final Map<String, List<SIPMessage>> mapRelationships = new HashMap<String, List<SIPMessage>>();

	@Override
	protected void serve(Socket socket) throws IOException
	{
		SIPReader in = new SIPReader(new BufferedInputStream(socket.getInputStream()), 0, 4);
		SIPWriter out = new SIPWriter(new BufferedOutputStream(socket.getOutputStream()), 0, 4);
		Session session = new Session();
		SIPResponse resp = new SIPResponse();
		resp.setStatus(C_OK);
		out.writeMsg(resp.getMessage());
		while (true)
		{
			byte[] barrMsg;
			try
			{
				barrMsg = in.readMsg();
			}
			catch (EOFException e)
			{
				return;
			}
			byte[] barrAnswer;
			synchronized (this)
			{
				barrAnswer = session.answer(SIPMessage.parse(barrMsg));
			}
			out.writeMsg(barrAnswer);
		}
	}

	/**
	 * Returns a user's relationships, a list kept in the server.
	 */
	private List<SIPMessage> relationships(String sUser)
	{
		return mapRelationships.computeIfAbsent(sUser, sKey -> new ArrayList<SIPMessage>());
	}

	/**
	 * The state of one connection; answer runs with the server locked.
	 */
	private class Session
	{
		private String sPassword = null;
		/** The users of the last TRLIST and TRINSERT, null when unknown or used. */
		private String sListUser = null;
		private String sInsertUser = null;
		/** The relationship the last TRLFILTER found first, and the option it was opened with. */
		private SIPMessage relFound = null;
		private SIPMessage relOpened = null;
		private String sOption = null;

		/**
		 * Acts on a request and returns the frame body of its answer.
		 */
		byte[] answer(SIPMessage msg)
		{
			boolean bList = msg instanceof SIPTRList || msg instanceof SIPTRLFilter;
			SIPResponse resp = bList ? new SIPTRLResponse() : new SIPResponse();
			int nStatus = C_FAILED;
			String sRel = "";
			if (msg instanceof SIPLogon)
			{
				sPassword = msg.getField("Password");
				if (!store.isSignOnValid("user", value(msg, "UserName"), sPassword)) sPassword = null;
				else nStatus = C_OK;
			}
			else if (sPassword == null) nStatus = C_FAILED;
			else if (bList)
			{
				relFound = null;
				if (msg instanceof SIPTRList) sListUser = store.isUser(value(msg, "UserID")) ? value(msg, "UserID") : null;
				if (sListUser != null)
				{
					nStatus = C_OK;
					for (SIPMessage rel : relationships(sListUser))
					{
						if (msg instanceof SIPTRLFilter && !(value(msg, "FilterTun").equals(store.getTUN(value(rel, "PartnerAddress")))
							&& same(msg, "FilterAprf", rel, "Aprf") && same(msg, "FilterDirection", rel, "Direction"))) continue;
						if (relFound == null && msg instanceof SIPTRLFilter) relFound = rel;
						((SIPTRLResponse) resp).addItem(new SIPTRLItem(value(rel, "PartnerAddress"), value(rel, "Direction"), value(rel, "Bilateral")));
					}
				}
			}
			else if (msg instanceof SIPTRInsert)
			{
				sInsertUser = store.isUser(value(msg, "UserID")) ? value(msg, "UserID") : null;
				if (sInsertUser != null) nStatus = C_GO_ON;
			}
			else if (msg instanceof SIPTRCreate && sInsertUser != null && sPassword.equals(msg.getField("Passwd")))
			{
				List<SIPMessage> lstRels = relationships(sInsertUser);
				sInsertUser = null;
				nStatus = C_OK;
				for (SIPMessage rel : lstRels)
				{
					if (same(msg, "PartnerAddress", rel, "PartnerAddress") && same(msg, "Aprf", rel, "Aprf") && same(msg, "Direction", rel, "Direction"))
						nStatus = C_FAILED;
				}
				if (nStatus == C_OK) lstRels.add(msg);
			}
			else if (msg instanceof SIPTRUpdate && relFound != null)
			{
				relOpened = relFound;
				sOption = value(msg, "Option");
				nStatus = C_GO_ON;
				// The answer shows the relationship: its fields follow the status.
				sRel = relOpened.toString().substring(relOpened.getType().length() + 1);
			}
			else if (msg instanceof SIPTRCDReq && relOpened != null && sPassword.equals(msg.getField("Password")))
			{
				if (sOption.equals("1d"))
				{
					for (List<SIPMessage> lstRels : mapRelationships.values()) lstRels.remove(relOpened);
				}
				relOpened = null;
				nStatus = C_OK;
			}
			resp.setStatus(nStatus);
			return (resp.toString() + sRel).getBytes(C_CHARSET);
		}
	}

	/**
	 * True when a field of one message equals a field of another, ignoring case.
	 */
	private static boolean same(SIPMessage msg, String sKey, SIPMessage rel, String sRelKey)
	{
		return value(msg, sKey).equalsIgnoreCase(value(rel, sRelKey));
	}
}
