/*
 * Stands in for the outside systems that the queue engine hands events on to, at the JNDI name
 * its queue's ConsumerHost names (CrossNodeOBQueueJob, JMSQEvtEJBDispatchJob,
 * JMSMessageRelayQueueEventJob): another ICS node or another application, which can't be had
 * here. Each stand-in consumer, a bean deployed in the host, takes what it is given and keeps it,
 * one line per event, in its file under data/consumers.
 */
package standin.consumers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * The files the stand-in consumers keep what they take in.
 */
final class ConsumerLog
{
	private ConsumerLog()
	{
	}

	/**
	 * Appends the line to the consumer's file.
	 *
	 * @return true when it is kept, false when it could not be written
	 */
	static synchronized boolean keep(String sConsumer, String sLine)
	{
		try
		{
			File fileDir = new File("data", "consumers");
			fileDir.mkdirs();
			Writer out = new FileWriter(new File(fileDir, sConsumer + ".log"), true);
			try
			{
				out.write(sLine + System.getProperty("line.separator"));
			}
			finally
			{
				out.close();
			}
			return true;
		}
		catch (IOException ioe)
		{
			return false;
		}
	}
}
