package standin;

/*
 * Stands in for the OTX side of an E/S ("Enterprise") node, which can't be had here: the service
 * that com.selravia.ics.otx.ESConnectionPoolService connects to and OTXDataSource sends on, in the
 * block format of the edi2k.otxmessage stand-ins (see OtxMessage). It signs on the node's users
 * (START), takes an interchange (FAR1, its D0 data blocks, TRAIL) into the mailbox of the
 * receiver's TUN in ESNodeStore, where TIPServer lists, hands out and deletes it, and records a
 * copy-postbox event (COPYPB) in its sender's postbox. Answers carry the statuses of
 * com.selravia.ics.tip.TIPErrorConstants: 0 accepted, 3 not signed on, 4 no such mailbox, 17
 * unknown sender, 42 out of sequence, 90 to 94 a trailer that does not match what came before it.
 */

import static com.selravia.ics.tip.TIPErrorConstants.*;

import edi2k.otxmessage.OtxClosedown;
import edi2k.otxmessage.OtxCopyPB;
import edi2k.otxmessage.OtxFARv1;
import edi2k.otxmessage.OtxMessage;
import edi2k.otxmessage.OtxResponse;
import edi2k.otxmessage.OtxStart;
import edi2k.otxmessage.OtxTrailer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class OTXServer extends StandInServer
{
	/** The byte OTXDataSource puts before each data byte it shifts by 32. */
	private static final int C_ESCAPE = 14;

	@Override
	protected void serve(Socket socket) throws IOException
	{
		InputStream is = new BufferedInputStream(socket.getInputStream());
		OutputStream os = socket.getOutputStream();
		// The first block is the START, whose BLKSZ is the block size of the session: its text runs
		// to the first NUL, and the rest of the block follows.
		ByteArrayOutputStream bosStart = new ByteArrayOutputStream();
		int b;
		while ((b = is.read()) > 0) bosStart.write(b);
		if (b < 0) return;
		OtxMessage msg = OtxMessage.parse(bosStart.toByteArray());
		if (!(msg instanceof OtxStart)) return;
		Session session = new Session(Integer.parseInt(value(msg, "BLKSZ")));
		if (readFully(is, session.nBlockSize - bosStart.size() - 1) == null) return;
		OtxResponse resp;
		while ((resp = session.answer(msg)) != null)
		{
			os.write(resp.toBlock(session.nBlockSize));
			os.flush();
			if ((msg = session.next(is)) == null) return;
		}
	}

	/**
	 * The state of one connection.
	 */
	private class Session
	{
		private final int nBlockSize;
		private boolean bSignedOn = false;
		/** The FAR1 whose data is coming in, or null. */
		private OtxMessage far = null;
		private final ByteArrayOutputStream bosData = new ByteArrayOutputStream();
		private int nBlocks = 0;

		Session(int nBlockSize)
		{
			this.nBlockSize = nBlockSize;
		}

		/**
		 * Reads blocks up to the next message and returns it, null at the end of the stream. The
		 * payload of the data blocks of an announced file is kept; others are dropped.
		 */
		OtxMessage next(InputStream is) throws IOException
		{
			byte[] barrBlock;
			while ((barrBlock = OtxMessage.readBlock(is, nBlockSize)) != null)
			{
				if (!OtxMessage.isDataBlock(barrBlock)) return OtxMessage.parse(barrBlock);
				if (far == null) continue;
				bosData.write(barrBlock, 2, barrBlock.length - 2);
				nBlocks++;
			}
			return null;
		}

		/**
		 * Acts on a message and returns its answer; null for the CLOSE, which is not answered.
		 */
		OtxResponse answer(OtxMessage msg)
		{
			if (msg instanceof OtxClosedown) return null;
			OtxResponse resp = new OtxResponse();
			int nStatus;
			if (msg instanceof OtxStart)
			{
				bSignedOn = store.isSignOnValid("user", value(msg, "INIT"), msg.getField("PASS"));
				nStatus = bSignedOn ? TIPERR_NOERROR : TIPERR_INVALID_PASSWORD_NO;
			}
			else if (!bSignedOn) nStatus = TIPERR_INVALID_PASSWORD_NO;
			else if (msg instanceof OtxFARv1)
			{
				boolean bKnown = store.isUser(value(msg, "RTUN"));
				far = bKnown ? msg : null;
				bosData.reset();
				nBlocks = 0;
				nStatus = bKnown ? TIPERR_NOERROR : TIPERR_UNKNOWN_RECIPIENT_NO;
			}
			else if (msg instanceof OtxTrailer) nStatus = trailer(msg, resp);
			else if (msg instanceof OtxCopyPB) nStatus = copy(msg);
			else nStatus = TIPERR_INVALID_COMMAND_NO;
			resp.setStatus("" + nStatus);
			return resp;
		}

		/**
		 * Checks the trailer against its FAR1 and the data blocks, and puts the interchange into
		 * the receiver's mailbox, setting its service reference in the answer.
		 */
		private int trailer(OtxMessage msg, OtxResponse resp)
		{
			OtxMessage msgFAR = far;
			far = null;
			if (msgFAR == null) return TIPERR_INVALID_SEQUENCE_NO;
			if (!value(msg, "SNDR").equals(value(msgFAR, "SNDR"))) return TIPERR_INVALID_SNDR_TRLR_NO;
			if (!value(msg, "RCVR").equals(value(msgFAR, "RCVR"))) return TIPERR_INVALID_RCVR_TRLR_NO;
			if (!value(msg, "SNRF").equals(value(msgFAR, "SNRF"))) return TIPERR_INVALID_SNRF_TRLR_NO;
			if (number(msg, "BLKS") != nBlocks) return TIPERR_INVALID_BLOCK_COUNT_NO;
			if (number(msg, "TLEN") != bosData.size()) return TIPERR_INVALID_FILE_SIZE_NO;
			// The last block is NUL-filled. EDI ("C") comes as is; other data has each byte outside
			// 32-127 and 160-255 sent as the escape byte and the byte plus 32.
			String sFileType = value(msgFAR, "FTYPE");
			boolean bEscaped = !sFileType.equals("C");
			byte[] barrData = bosData.toByteArray();
			int nLength = barrData.length;
			while (nLength > 0 && barrData[nLength - 1] == 0) nLength--;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			for (int n = 0; n < nLength; n++)
			{
				bos.write(bEscaped && barrData[n] == C_ESCAPE && n + 1 < nLength ? barrData[++n] - 32 : barrData[n]);
			}
			ESNodeStore.Item item = new ESNodeStore.Item();
			item.sSenderUser = value(msgFAR, "STUN");
			item.sSender = value(msgFAR, "SNDR");
			item.sReceiver = value(msgFAR, "RCVR");
			item.sSNRF = value(msgFAR, "SNRF");
			item.sAPRF = value(msgFAR, "APRF");
			// No file type is sent for EDI that goes as binary.
			item.cFileType = sFileType.length() == 0 ? 'C' : sFileType.charAt(0);
			item.barrData = bos.toByteArray();
			String sRef = value(msgFAR, "AREF");
			if (sRef.startsWith("IL=")) item.lSenderILog = Long.parseLong(sRef.substring(3));
			resp.setServiceReference(store.put(value(msgFAR, "RTUN"), item).sServiceRef);
			return TIPERR_NOERROR;
		}

		/**
		 * Records the transfer a COPYPB tells of in the postbox of its sender: the node user the
		 * sender address names, or whose TUN holds it.
		 */
		private int copy(OtxMessage msg)
		{
			String sSender = value(msg, "SNDR");
			String sUser = store.isUser(sSender) ? sSender : store.getTUN(sSender);
			if (sUser == null) return TIPERR_UNABLE_TO_DETERMINE_SENDER_NO;
			ESNodeStore.Item item = new ESNodeStore.Item();
			item.sServiceRef = value(msg, "SREF");
			item.sSender = sSender;
			item.sReceiver = value(msg, "RCVR");
			item.sSNRF = value(msg, "SNRF");
			item.sAPRF = value(msg, "APRF");
			store.copyToPostbox(sUser, item);
			return TIPERR_NOERROR;
		}
	}

	/**
	 * Returns a numeric field, -1 when it is not a number.
	 */
	private static long number(OtxMessage msg, String sKey)
	{
		try
		{
			return Long.parseLong(value(msg, sKey));
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}
}
