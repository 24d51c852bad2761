package standin;

/*
 * Stands in for the TIP front end of an E/S ("Enterprise") node, which can't be had here. It speaks
 * the frames of com.selravia.ics.tip.TIPDataSource and its message classes: each request is
 * fixed-width text padded to the block size and ended by a newline; each answer is one block of
 * exactly the block size named in the sign-on, padded with the pad character named there. It signs
 * on the node's configured users and lists (LISTM, LISTP), hands out (GOFILE, GONEXT, GOMFIL) and
 * deletes (DELF) the interchanges that ESNodeStore keeps in the signed-on user's mailbox.
 */

import com.selravia.ics.tip.TIPFileTrailer;
import com.selravia.ics.tip.TIPInitiatorResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;

public class TIPServer extends StandInServer
{
	private static final String C_NO_REF = "                  ";

	@Override
	protected void serve(Socket socket) throws IOException
	{
		new Connection(socket).run();
	}

	/**
	 * The state of one signed-on connection.
	 */
	private class Connection
	{
		private final InputStream is;
		private final OutputStream os;
		private int nBlockSize;
		private char cPad;
		private String sUser;
		/** Service refs the client refused in this session, which GONEXT skips. */
		private final Set<String> setRefused = new HashSet<String>();

		Connection(Socket socket) throws IOException
		{
			is = new BufferedInputStream(socket.getInputStream());
			os = new BufferedOutputStream(socket.getOutputStream());
		}

		void run() throws IOException
		{
			String sMsg = readRequest();
			if (sMsg == null || !sMsg.startsWith("INS")) return;
			// The block size is four digits at 55 (five from 10000 on, which moves the pad char at 97 along).
			int nEnd = 55;
			while (Character.isDigit(sMsg.charAt(nEnd))) nEnd++;
			nBlockSize = Integer.parseInt(sMsg.substring(55, nEnd));
			cPad = sMsg.charAt(97 + nEnd - 59);
			sUser = field(sMsg, 6, 41);
			boolean bSignedOn = store.isSignOnValid("user", sUser, field(sMsg, 41, 55));
			respond(C_NO_REF, bSignedOn ? "0000" : "0003");
			while (bSignedOn && (sMsg = readRequest()) != null && !sMsg.startsWith("E1"))
			{
				String sDirective = field(sMsg, 15, 21);
				if (sDirective.equals("DELF")) delete(sMsg.substring(22));
				else if (Arrays.asList("GOFILE", "GONEXT", "GOMFIL", "LISTM", "LISTP").contains(sDirective)) send(sDirective, sMsg);
				else respond(C_NO_REF, "0005");
			}
		}

		/**
		 * Hands out one file (an interchange or a list): header, then on the client's go-ahead the
		 * data blocks and the trailer, then the client's final status.
		 */
		private void send(String sDirective, String sMsg) throws IOException
		{
			boolean bList = sDirective.startsWith("LIST");
			ESNodeStore.Item item = bList ? list(sDirective, field(sMsg, 21, sMsg.length())) : pick(sDirective, sMsg);
			if (item == null)
			{
				respond(C_NO_REF, "0061");
				return;
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			sdf.setTimeZone(new SimpleTimeZone(0, "GMT"));
			writeBlock("H1N" + item.cFileType + fit(item.sSender, 35) + fit(item.sReceiver, 35) + fit(item.sSNRF, 14)
					+ fit(item.sAPRF, 14) + fit(null, 14) + item.sServiceRef + String.format("%08d", item.barrData.length)
					+ sdf.format(item.dtMailboxed) + fit(null, 32) + fit(item.sMFile, 12));
			if (!"0000".equals(readStatus()))
			{
				setRefused.add(item.sServiceRef);
				respond(item.sServiceRef, "0000");
				return;
			}
			// EDI blocks are D, a more-data flag ('0' more, '1' last) and the data, filled up with the
			// pad char, which the client strips again (so a block's data never ends with it); other
			// blocks are D, the data length in four digits and the data.
			byte[] barrData = item.barrData;
			boolean bEDI = item.cFileType == 'C';
			int nBlocks = 0;
			for (int nOffset = 0, nLength; nOffset < barrData.length; nOffset += nLength, nBlocks++)
			{
				nLength = Math.min(bEDI ? nBlockSize - 2 : Math.min(9999, nBlockSize - 6), barrData.length - nOffset);
				while (bEDI && nLength > 1 && barrData[nOffset + nLength - 1] == cPad) nLength--;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bos.write('D');
				if (bEDI) bos.write(nOffset + nLength < barrData.length ? '0' : '1');
				else bos.write(String.format("%04d", nLength).getBytes(C_CHARSET));
				bos.write(barrData, nOffset, nLength);
				writeBlock(bos.toByteArray(), !bEDI);
			}
			writeBlock(new TIPFileTrailer(item.sSender, item.sReceiver, item.sSNRF, nBlocks, barrData.length).toMessage());
			if ("0000".equals(readStatus()) && !bList) store.markExtracted(item);
			respond(item.sServiceRef, "0000");
		}

		/**
		 * The first item of the mailbox that the GO directive asks for, or null.
		 */
		private ESNodeStore.Item pick(String sDirective, String sMsg)
		{
			for (ESNodeStore.Item item : store.getMailbox(sUser))
			{
				boolean bMatch;
				if (sDirective.equals("GOFILE"))
					bMatch = sameRef(item.sServiceRef, field(sMsg, 22, 40)) && matches(item.sReceiver, field(sMsg, 40, 75));
				else if (sDirective.equals("GOMFIL"))
					bMatch = item.nExtractCount == 0 && field(sMsg, 22, sMsg.length()).equals(item.sMFile);
				else
					bMatch = item.nExtractCount == 0 && !setRefused.contains(item.sServiceRef) && matches(item.sSender, field(sMsg, 22, 57))
						&& matches(item.sAPRF, field(sMsg, 57, 71)) && matches(item.sReceiver, field(sMsg, 71, 106));
				if (bMatch) return item;
			}
			return null;
		}

		/**
		 * Builds the mailbox (LISTM) or postbox (LISTP) list as a TRADACOMS file of LST segments,
		 * elements in the order MBListItem reads them. The mailbox list holds what the node still
		 * hands out, the items not yet extracted; the program lists the extracted ones from its
		 * IC table.
		 */
		private ESNodeStore.Item list(String sDirective, String sVersion)
		{
			boolean bMailbox = sDirective.equals("LISTM");
			ESNodeStore.Item list = new ESNodeStore.Item();
			list.sServiceRef = store.nextServiceRef();
			list.sSender = "TIP";
			list.sReceiver = sUser;
			list.sSNRF = "";
			list.sAPRF = sDirective;
			list.dtMailboxed = new Date();
			StringBuilder sb = new StringBuilder("STX=ANAA:1+TIP+" + sUser + "+" + new SimpleDateFormat("yyMMdd:HHmmss").format(list.dtMailboxed)
					+ "+" + list.sServiceRef + "'MHD=1+" + sDirective + ":" + sVersion + "'");
			List<ESNodeStore.Item> lstItems = bMailbox ? store.getMailbox(sUser) : store.getSent(sUser);
			if (bMailbox) lstItems.removeIf(item -> item.nExtractCount > 0);
			for (int n = 0; n < lstItems.size(); n++)
			{
				ESNodeStore.Item item = lstItems.get(n);
				boolean bExtracted = item.nExtractCount > 0;
				Object[] arrElements = bMailbox
					? new Object[] {item.sSender, item.sSNRF, item.sAPRF, item.sServiceRef, item.barrData.length, bExtracted ? "Y" : "N",
						date(item.dtMailboxed), date(item.dtFirstExtract), date(item.dtLastExtract), item.nExtractCount, "N",
						item.sReceiver, null, item.cFileType, item.lSenderILog, null, item.sMFile}
					: new Object[] {item.sReceiver, item.sSNRF, item.sAPRF, item.sServiceRef, item.barrData.length,
						date(item.dtMailboxed), date(item.dtMailboxed), date(item.dtFirstExtract), date(item.dtLastExtract),
						item.nExtractCount, bExtracted ? "EXTR" : "MBOX", bExtracted ? "Extracted" : "In mailbox", null, null, null,
						item.cFileType};
				sb.append("LST=").append(n + 1);
				for (Object element : arrElements) sb.append('+').append(element == null ? "" : element);
				sb.append('\'');
			}
			sb.append("MTR=").append(lstItems.size() + 2).append("'END=1'");
			list.barrData = sb.toString().getBytes(C_CHARSET);
			return list;
		}

		/**
		 * Deletes the items of the mailbox that the DELF selector names: *USER sender address,
		 * *BEFORE items extracted before a date, *TYPE APRF, *ALL, or else a service reference.
		 */
		private void delete(String sSelector) throws IOException
		{
			String sKey = field(sSelector, 0, 7);
			int nDeleted = 0;
			for (ESNodeStore.Item item : store.getMailbox(sUser))
			{
				boolean bMatch;
				if (sKey.equals("*USER")) bMatch = field(sSelector, 7, 42).equalsIgnoreCase(item.sSender);
				else if (sKey.equals("*BEFORE"))
					bMatch = item.dtLastExtract != null && new SimpleDateFormat("yyyyMMdd").format(item.dtLastExtract).compareTo(field(sSelector, 7, 15)) < 0;
				else if (sKey.equals("*TYPE")) bMatch = field(sSelector, 7, 21).equalsIgnoreCase(item.sAPRF);
				else bMatch = sKey.equals("*ALL") || sameRef(item.sServiceRef, field(sSelector, 0, 18));
				if (bMatch && store.remove(sUser, item)) nDeleted++;
			}
			respond(C_NO_REF, nDeleted > 0 ? "0000" : "0061");
		}

		/**
		 * Reads one request up to its newline; null at the end of the stream.
		 */
		private String readRequest() throws IOException
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int b;
			while ((b = is.read()) != '\n')
			{
				if (b == -1) return bos.size() == 0 ? null : bos.toString("ISO-8859-1");
				bos.write(b);
			}
			return bos.toString("ISO-8859-1");
		}

		/**
		 * Reads the client's R1 initiator response and returns its status.
		 */
		private String readStatus() throws IOException
		{
			String sMsg = readRequest();
			if (sMsg == null) throw new EOFException("Connection closed during a transfer");
			return field(sMsg, 20, 24);
		}

		private void respond(String sServiceRef, String sStatus) throws IOException
		{
			TIPInitiatorResponse resp = new TIPInitiatorResponse(sServiceRef);
			resp.setStatusCode(sStatus);
			writeBlock(resp.toMessage());
		}

		private void writeBlock(String sFrame) throws IOException
		{
			writeBlock(sFrame.getBytes(C_CHARSET), true);
		}

		/**
		 * Writes one block: the frame filled up with the pad char to the block size, the last
		 * byte a newline if asked.
		 */
		private void writeBlock(byte[] barrFrame, boolean bNewline) throws IOException
		{
			byte[] barrBlock = new byte[Math.max(nBlockSize, barrFrame.length + (bNewline ? 1 : 0))];
			Arrays.fill(barrBlock, (byte) cPad);
			System.arraycopy(barrFrame, 0, barrBlock, 0, barrFrame.length);
			if (bNewline) barrBlock[barrBlock.length - 1] = '\n';
			os.write(barrBlock);
			os.flush();
		}
	}

	private static String fit(String s, int nWidth)
	{
		return String.format("%-" + nWidth + "." + nWidth + "s", s == null ? "" : s);
	}

	private static boolean matches(String sValue, String sFilter)
	{
		return sFilter.length() == 0 || sFilter.equalsIgnoreCase(sValue);
	}

	private static boolean sameRef(String sRef, String sWanted)
	{
		return sRef.replaceFirst("^0+", "").equals(sWanted.replaceFirst("^0+", ""));
	}

	private static String date(Date dt)
	{
		if (dt == null) return null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd:HHmmss");
		sdf.setTimeZone(new SimpleTimeZone(0, "GMT"));
		return sdf.format(dt);
	}
}
