package standin;

/*
 * Stands in for the report server of an E/S ("Enterprise") node, which can't be had here. It speaks
 * the frames of com.selravia.ics.reports.ICSReports: every message starts with a 25-byte header
 * (message id, protocol version, length of the whole message in four digits, session id in
 * sixteen), and answers come back in the same form (RSP, RSS, TRR, DAT, TRD). After the server's
 * own sign-on (SGN, a configured report sign-on) and the user's (EST, a node user), GRR builds the
 * requested report type in the requested format from what ESNodeStore holds for that user, and
 * RMD hands it out in DAT chunks.
 */

import com.selravia.ics.reports.IReportConstants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class ReportServer extends StandInServer
{
	/** Report type, EF1 record prefix, EF2 record prefix. */
	private static final String[][] C_TYPES = {
		{"SSTA", IReportConstants.SSTA_REPORT_EF1_PREFIX, IReportConstants.SSTA_REPORT_EF2_PREFIX},
		{"SSUM", IReportConstants.SSUM_REPORT_EF1_PREFIX, IReportConstants.SSUM_REPORT_EF2_PREFIX},
		{"SRET", IReportConstants.SRET_REPORT_EF1_PREFIX, IReportConstants.SRET_REPORT_EF2_PREFIX},
		{"URET", IReportConstants.URET_REPORT_EF1_PREFIX, IReportConstants.URET_REPORT_EF2_PREFIX},
		{"SERR", IReportConstants.SERR_REPORT_EF1_PREFIX, IReportConstants.SERR_REPORT_EF2_PREFIX},
		{"RSTA", IReportConstants.RSTA_REPORT_EF1_PREFIX, IReportConstants.RSTA_REPORT_EF2_PREFIX},
		{"RSUM", IReportConstants.RSUM_REPORT_EF1_PREFIX, IReportConstants.RSUM_REPORT_EF2_PREFIX},
		{"RECV", IReportConstants.RECV_REPORT_EF1_PREFIX, IReportConstants.RECV_REPORT_EF2_PREFIX},
		{"TPRR", IReportConstants.TPRR_REPORT_EF1_PREFIX, IReportConstants.TPRR_REPORT_EF2_PREFIX},
		{"TPTD", IReportConstants.TPTD_REPORT_EF1_PREFIX, IReportConstants.TPTD_REPORT_EF2_PREFIX}};

	private long lLastId = 0;

	@Override
	protected void serve(Socket socket) throws IOException
	{
		InputStream is = new BufferedInputStream(socket.getInputStream());
		OutputStream os = new BufferedOutputStream(socket.getOutputStream());
		String sSession = String.format("%016d", 0);
		boolean bServerSignedOn = false;
		String sUser = null;
		Map<String, byte[]> mapReports = new HashMap<String, byte[]>();
		byte[] barrReport = null;
		byte[] barrHeader;
		while ((barrHeader = readFully(is, 25)) != null)
		{
			String sHeader = new String(barrHeader, C_CHARSET);
			byte[] barrRest = readFully(is, Integer.parseInt(sHeader.substring(5, 9)) - 25);
			if (barrRest == null) return;
			String sMsg = sHeader + new String(barrRest, C_CHARSET);
			String sId = sMsg.substring(0, 3);
			if (sId.equals("SGN"))
			{
				// Function 01 signs on, 02 off.
				bServerSignedOn = sMsg.startsWith("01", 25) && store.isSignOnValid("report", field(sMsg, 28, 48), field(sMsg, 48, 148));
				reply(os, "RSP", sSession, status(bServerSignedOn || !sMsg.startsWith("01", 25) ? 0 : 3) + "Report server sign-on");
			}
			else if (sId.equals("EST"))
			{
				String sPassword = sMsg.substring(169, 169 + Integer.parseInt(sMsg.substring(166, 169)));
				boolean bOk = bServerSignedOn && store.isSignOnValid("user", field(sMsg, 25, 65), sPassword);
				if (bOk)
				{
					sUser = field(sMsg, 25, 65);
					sSession = String.format("%016d", nextId());
				}
				reply(os, "RSP", sSession, status(bOk ? 0 : 3) + "User sign-on");
			}
			else if (sUser == null) reply(os, "RSP", sSession, status(5) + "Not signed on");
			else if (sId.equals("GRR"))
			{
				byte[] barr = build(sUser, field(sMsg, 25, 33), field(sMsg, 33, 36), sMsg.charAt(36),
						sMsg.substring(40, 40 + Integer.parseInt(sMsg.substring(37, 40))));
				String sRef = "RPT" + nextId();
				if (barr != null) mapReports.put(sRef, barr);
				reply(os, "RSP", sSession, barr != null ? status(0) + sRef : status(5) + "Unknown report type, format or option");
			}
			else if (sId.equals("SSQ"))
			{
				byte[] barr = mapReports.get(field(sMsg, 25, 45));
				reply(os, "RSS", sSession, status(0) + (barr != null ? "AVL" : "UNK") + String.format("%34s%09d", "", barr != null ? barr.length : 0));
			}
			else if (sId.equals("RRR"))
			{
				barrReport = mapReports.get(field(sMsg, 25, 45));
				reply(os, barrReport != null ? "TRR" : "RSP", sSession, status(barrReport != null ? 0 : 5));
			}
			else if (sId.equals("RMD"))
			{
				for (int nOffset = 0; barrReport != null && nOffset < barrReport.length; nOffset += 4096)
				{
					int nLength = Math.min(4096, barrReport.length - nOffset);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bos.write(String.format("%04d", nLength).getBytes(C_CHARSET));
					bos.write(barrReport, nOffset, nLength);
					reply(os, "DAT", sSession, bos.toByteArray());
				}
				reply(os, "TRD", sSession, status(0));
			}
			else if (sId.equals("STA"))
			{
				// The client confirms receipt (RCV) without waiting for an answer.
				if (field(sMsg, 51, 54).equals("RCV")) mapReports.remove(field(sMsg, 25, 45));
			}
			else if (sId.equals("ABL"))
			{
				sUser = null;
				reply(os, "RSP", sSession, status(0) + "User signed off");
			}
			else reply(os, "RSP", sSession, status(5) + "Unknown message " + sId);
		}
	}

	/**
	 * Builds a report on the user's interchanges, or returns null for an unknown type or format.
	 * Types starting with S, and URET, report what the user sent; those starting with R, and TPRR,
	 * what the user's mailbox holds; TPTD both. SSUM, RSUM and TPRR give one row per trading
	 * partner. The options DT (from, to), ND (days back), AD (partner addresses) and IL (sender
	 * ILOGs) narrow the rows.
	 */
	private byte[] build(String sUser, String sType, String sFormat, char cSeparator, String sOptions)
	{
		String[] arrType = null;
		for (String[] arr : C_TYPES) if (arr[0].equals(sType)) arrType = arr;
		if (arrType == null || !Arrays.asList("EF1", "EF2", "PRT", "XML").contains(sFormat)) return null;
		Date dtFrom = null;
		Date dtTo = null;
		List<String> lstAddresses = new ArrayList<String>();
		List<Long> lstILogs = new ArrayList<Long>();
		SimpleDateFormat sdfOption = new SimpleDateFormat("yyyyMMddHHmmss");
		for (String sOption : sOptions.split(Pattern.quote(String.valueOf(cSeparator))))
		{
			String sValue = sOption.length() > 3 ? sOption.substring(3) : "";
			try
			{
				if (sOption.startsWith("DT=")) dtFrom = sdfOption.parse(sValue.substring(0, 14));
				if (sOption.startsWith("DT=") && sValue.length() >= 28) dtTo = sdfOption.parse(sValue.substring(14, 28));
				if (sOption.startsWith("ND=")) dtFrom = new Date(System.currentTimeMillis() - Long.parseLong(sValue) * 86400000L);
				if (sOption.startsWith("AD=")) lstAddresses.add(sValue.substring(Math.min(4, sValue.length())).trim());
				if (sOption.startsWith("IL=")) lstILogs.add(Long.valueOf(sValue));
			}
			catch (Exception e)
			{
				return null;
			}
		}
		boolean bSummary = Arrays.asList("SSUM", "RSUM", "TPRR").contains(sType);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setTimeZone(new SimpleTimeZone(0, "GMT"));
		List<String[]> lstRows = new ArrayList<String[]>();
		Map<String, long[]> mapTotals = new TreeMap<String, long[]>();
		for (int nSide = 0; nSide < 2; nSide++)
		{
			boolean bSent = nSide == 1;
			if (!sType.equals("TPTD") && bSent != (sType.startsWith("S") || sType.equals("URET"))) continue;
			for (ESNodeStore.Item item : bSent ? store.getSent(sUser) : store.getMailbox(sUser))
			{
				String sPartner = bSent ? item.sReceiver : item.sSender;
				boolean bExtracted = item.nExtractCount > 0;
				// The store keeps only interchanges that reached a mailbox, so SERR (send errors) has no rows.
				if ((dtFrom != null && item.dtMailboxed.before(dtFrom)) || (dtTo != null && item.dtMailboxed.after(dtTo))
					|| (!lstAddresses.isEmpty() && Collections.disjoint(Arrays.asList(String.valueOf(sPartner).split(":")), lstAddresses))
					|| (!lstILogs.isEmpty() && !lstILogs.contains(item.lSenderILog))
					|| ((sType.equals("SRET") || sType.equals("RECV")) && !bExtracted) || (sType.equals("URET") && bExtracted)
					|| sType.equals("SERR")) continue;
				if (bSummary)
				{
					long[] arrTotals = mapTotals.get(sPartner);
					if (arrTotals == null) mapTotals.put(sPartner, arrTotals = new long[3]);
					arrTotals[0]++;
					arrTotals[1] += item.barrData.length;
					if (bExtracted) arrTotals[2]++;
				}
				else lstRows.add(new String[] {bSent ? "S" : "R", item.sServiceRef, sPartner, item.sSNRF, item.sAPRF,
						"" + item.barrData.length, sdf.format(item.dtMailboxed), bExtracted ? "Y" : "N", "" + item.nExtractCount});
			}
		}
		for (Map.Entry<String, long[]> entry : mapTotals.entrySet())
		{
			long[] arrTotals = entry.getValue();
			lstRows.add(new String[] {entry.getKey(), "" + arrTotals[0], "" + arrTotals[1], "" + arrTotals[2]});
		}
		String[] arrColumns = bSummary ? new String[] {"PARTNER", "FILES", "BYTES", "EXTRACTED"}
			: new String[] {"SIDE", "SERVICEREF", "PARTNER", "SNRF", "APRF", "SIZE", "MAILBOXED", "EXTRACTED", "EXTRACTS"};
		int[] arrWidths = bSummary ? new int[] {35, 8, 12, 8} : new int[] {1, 18, 35, 14, 14, 10, 14, 1, 4};
		StringBuilder sb = new StringBuilder();
		if (sFormat.equals("XML")) sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\r\n<report type=\"" + sType + "\" user=\"" + xml(sUser) + "\">\r\n");
		if (sFormat.equals("PRT"))
		{
			sb.append("Report " + sType + " for " + sUser + " at " + sdf.format(new Date()) + " GMT\r\n");
			for (int i = 0; i < arrColumns.length; i++) sb.append(fit(arrColumns[i], Math.max(arrWidths[i], arrColumns[i].length()) + 1));
			sb.append("\r\n");
		}
		for (String[] arrRow : lstRows)
		{
			sb.append(sFormat.equals("XML") ? "<row" : sFormat.equals("EF1") ? arrType[1] : sFormat.equals("EF2") ? arrType[2] : "");
			for (int i = 0; i < arrRow.length; i++)
			{
				String sValue = arrRow[i] == null ? "" : arrRow[i];
				if (sFormat.equals("XML")) sb.append(" " + arrColumns[i].toLowerCase() + "=\"" + xml(sValue) + "\"");
				else if (sFormat.equals("EF2")) sb.append(',').append(sValue);
				else sb.append(fit(sValue, sFormat.equals("EF1") ? arrWidths[i] : Math.max(arrWidths[i], arrColumns[i].length()) + 1));
			}
			sb.append(sFormat.equals("XML") ? "/>\r\n" : "\r\n");
		}
		if (sFormat.equals("XML")) sb.append("</report>\r\n");
		return sb.toString().getBytes(C_CHARSET);
	}

	private synchronized long nextId()
	{
		return ++lLastId;
	}

	private static String status(int nStatus)
	{
		return String.format("%06d", nStatus);
	}

	private static String fit(String s, int nWidth)
	{
		return String.format("%-" + nWidth + "." + nWidth + "s", s);
	}

	private static String xml(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void reply(OutputStream os, String sId, String sSession, String sBody) throws IOException
	{
		reply(os, sId, sSession, sBody.getBytes(C_CHARSET));
	}

	/**
	 * Writes one message: the 25-byte header, whose length counts the whole message, and the body.
	 */
	private static void reply(OutputStream os, String sId, String sSession, byte[] barrBody) throws IOException
	{
		os.write((sId + "01" + String.format("%04d", 25 + barrBody.length) + sSession).getBytes(C_CHARSET));
		os.write(barrBody);
		os.flush();
	}
}
