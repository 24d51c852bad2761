package standin;

/*
 * The accept loop shared by the socket stand-ins of this package (TIPServer, DCTSServer,
 * ReportServer, OTXServer, SIPServer), which stand in for outside servers that can't be had here. It binds 127.0.0.1
 * only and serves each connection on a thread of its own.
 */

import edi2k.otxmessage.FieldMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class StandInServer implements Runnable
{
	/** Frames are single-byte text; bytes pass through unchanged. */
	protected static final Charset C_CHARSET = StandardCharsets.ISO_8859_1;

	protected final Logger logger = Logger.getLogger(getClass().getName());

	/** The E/S node's mailboxes, sign-ons and TUNs that the server serves; null where it needs none. */
	protected ESNodeStore store = null;

	private ServerSocket serverSocket = null;

	/**
	 * Binds 127.0.0.1 on the given port and starts accepting, serving the given store.
	 */
	public void start(int nPort, ESNodeStore store) throws IOException
	{
		this.store = store;
		serverSocket = new ServerSocket(nPort, 50, InetAddress.getByName("127.0.0.1"));
		new Thread(this, getClass().getSimpleName()).start();
	}

	/**
	 * Accepts connections for as long as the program runs.
	 */
	public void run()
	{
		while (!serverSocket.isClosed())
		{
			try
			{
				final Socket socket = serverSocket.accept();
				Thread thread = new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							serve(socket);
						}
						catch (Exception e)
						{
							logger.log(Level.WARNING, "Connection ended by error", e);
						}
						finally
						{
							try
							{
								socket.close();
							}
							catch (IOException e)
							{
								// already closed
							}
						}
					}
				}, getClass().getSimpleName() + " connection");
				thread.setDaemon(true);
				thread.start();
			}
			catch (IOException e)
			{
				if (!serverSocket.isClosed()) logger.log(Level.WARNING, "Accept failed", e);
			}
		}
	}

	/**
	 * Speaks the protocol on one connection; the socket is closed when this returns.
	 */
	protected abstract void serve(Socket socket) throws IOException;

	/**
	 * Reads exactly nLength bytes, or returns null if the stream ends first.
	 */
	protected static byte[] readFully(InputStream is, int nLength) throws IOException
	{
		byte[] barrData = new byte[nLength];
		int nRead = 0;
		while (nRead < nLength)
		{
			int n = is.read(barrData, nRead, nLength - nRead);
			if (n == -1) return null;
			nRead += n;
		}
		return barrData;
	}

	/**
	 * Returns s[nStart, nEnd) trimmed, clipped to the length of s.
	 */
	protected static String field(String s, int nStart, int nEnd)
	{
		return s.substring(Math.min(nStart, s.length()), Math.min(nEnd, s.length())).trim();
	}

	/**
	 * Returns a field of an OTX or SIP message trimmed, "" when it was not set.
	 */
	protected static String value(FieldMessage msg, String sKey)
	{
		String sValue = msg.getField(sKey);
		return sValue == null ? "" : sValue.trim();
	}
}
