/*
 * A length field that is not four digits or is six or less, or a body not starting with IB, gets
 * 0099; each kept record is the length digits followed by the body.
 */
package standin;

/*
 * Stands in for an image-broadcast consumer, the listening post of another system, which can't be
 * had here. It speaks the socket form of com.selravia.ics.imageforwarding.ImageForwardingPublisher
 * (queue type IB): one record per connection, its length in four digits (the four counted) then
 * the connection type "IB" and the fixed fields, answered with a four-digit code: 0000 when the
 * record is whole, 0099 (error, delete) when it is not. It keeps the records it took, see
 * getMessages. IBConsumerBean hands the records given to its EJB face to this server.
 */

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class IBConsumerServer extends StandInServer
{
	private static final List<String> lstKept = new ArrayList<String>();

	/**
	 * Returns the records taken so far by any consumer of this JVM, oldest first.
	 */
	public static List<String> getMessages()
	{
		synchronized (lstKept)
		{
			return new ArrayList<String>(lstKept);
		}
	}

	@Override
	protected void serve(Socket socket) throws IOException
	{
		InputStream is = new BufferedInputStream(socket.getInputStream());
		OutputStream os = socket.getOutputStream();
		byte[] barrLength = readFully(is, 4);
		if (barrLength == null) return;
		String sLength = new String(barrLength, C_CHARSET);
		String sCode = "0099";
		if (sLength.matches("[0-9]{4}") && Integer.parseInt(sLength) > 6)
		{
			byte[] barrBody = readFully(is, Integer.parseInt(sLength) - 4);
			if (barrBody != null && new String(barrBody, 0, 2, C_CHARSET).equals("IB"))
			{
				synchronized (lstKept)
				{
					lstKept.add(sLength + new String(barrBody, C_CHARSET));
				}
				sCode = "0000";
			}
		}
		os.write(sCode.getBytes(C_CHARSET));
		os.flush();
	}
}
