/*
 * Each call opens a new connection, writes the record unchanged, reads up to four bytes and parses
 * them, so a short or non-numeric answer throws NumberFormatException, not EJBException.
 */
package standin;

/*
 * Stands in for the EJB face of an image-broadcast consumer of another system (queue type IBEJB
 * of ImageForwardingPublisher, which looks the consumer's home up by the queue's ConsumerHost),
 * which can't be had here. Deployed in the host as a stateless session bean with the home
 * com.selravia.ics.ibconsumer.IBConsumerHome; it hands each record to the consumer's socket
 * (IBConsumerServer, at the env-entry consumerHost:consumerPort) and returns its four-digit answer.
 */

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class IBConsumerBean implements SessionBean
{
	public void ejbCreate()
	{
	}

	public void ejbActivate()
	{
	}

	public void ejbPassivate()
	{
	}

	public void ejbRemove()
	{
	}

	public void setSessionContext(SessionContext ctx)
	{
	}

	/**
	 * Hands the record to the consumer and returns its answer (0 taken, 99 refused).
	 */
	public int consumeImageBroadcast(byte[] barrMessage)
	{
		try
		{
			InitialContext ctx = new InitialContext();
			String sHost = (String) ctx.lookup("java:comp/env/consumerHost");
			int nPort = ((Integer) ctx.lookup("java:comp/env/consumerPort")).intValue();
			Socket socket = new Socket(sHost, nPort);
			try
			{
				OutputStream os = socket.getOutputStream();
				os.write(barrMessage);
				os.flush();
				InputStream is = socket.getInputStream();
				byte[] barrCode = new byte[4];
				int nRead = 0;
				int n;
				while (nRead < 4 && (n = is.read(barrCode, nRead, 4 - nRead)) != -1)
				{
					nRead += n;
				}
				return Integer.parseInt(new String(barrCode, 0, nRead, "ISO-8859-1"));
			}
			finally
			{
				socket.close();
			}
		}
		catch (IOException e)
		{
			throw new EJBException(e);
		}
		catch (NamingException e)
		{
			throw new EJBException(e);
		}
	}
}
