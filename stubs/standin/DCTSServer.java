package standin;

/*
 * Stands in for the DCTS DB-queue receiving agent, which can't be had here. It speaks the frames of
 * com.selravia.ics.dctsp (DBQueueConnectionPoolService, DCTSPDataSource and the DCTSP message
 * classes): each message is its length in four digits followed by that many characters, and each
 * is answered with a ten-character acknowledgement, length 0006 and a six-digit status (0 is
 * success). A connection signs on (SO01) with a configured dcts sign-on; data messages (PB) are
 * held until their data end (DE01) and then kept, see getMessages.
 */

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class DCTSServer extends StandInServer
{
	private final ESNodeStore store;
	private final List<String> lstKept = new ArrayList<String>();

	/**
	 * Checks sign-ons against the given store's dcts sign-ons.
	 */
	public DCTSServer(ESNodeStore store)
	{
		this.store = store;
	}

	/**
	 * Returns the data messages kept so far (each whole, length prefix included), oldest first.
	 */
	public synchronized List<String> getMessages()
	{
		return new ArrayList<String>(lstKept);
	}

	@Override
	protected void serve(Socket socket) throws IOException
	{
		InputStream is = new BufferedInputStream(socket.getInputStream());
		OutputStream os = socket.getOutputStream();
		List<String> lstPending = new ArrayList<String>();
		boolean bSignedOn = false;
		byte[] barrLength;
		while ((barrLength = readFully(is, 4)) != null)
		{
			String sLength = new String(barrLength, C_CHARSET);
			byte[] barrBody = readFully(is, Integer.parseInt(sLength));
			if (barrBody == null) return;
			String sMsg = sLength + new String(barrBody, C_CHARSET);
			int nStatus = 0;
			if (sMsg.startsWith("SO01", 4))
			{
				bSignedOn = store.isSignOnValid("dcts", field(sMsg, 8, 43), field(sMsg, 43, sMsg.length()));
				if (!bSignedOn) nStatus = 3;
			}
			else if (!bSignedOn) nStatus = 5;
			else if (sMsg.startsWith("SF01", 4))
			{
				bSignedOn = false;
				lstPending.clear();
			}
			else if (sMsg.startsWith("PB", 4)) lstPending.add(sMsg);
			else if (sMsg.startsWith("DE01", 4))
			{
				synchronized (this)
				{
					lstKept.addAll(lstPending);
				}
				lstPending.clear();
			}
			else nStatus = 5;
			os.write(("0006" + String.format("%06d", nStatus)).getBytes(C_CHARSET));
			os.flush();
		}
	}
}
