/*
 * Does the same job as the queue-based consumer, but for a JMS topic: it subscribes with a
 * SessionID selector and writes one HTML paragraph per message to the given writer. It stops on a
 * message whose ICMetaData payload is null, or after 60 seconds with nothing received. The
 * connection, session and subscriber are created per call and closed in the finally block. Output
 * is written while holding the writer's lock, so it can be shared with other threads.
 */
package com.selravia.ics.j2ee.util.servlet.helpers;

import com.selravia.ics.valueobjects.ICMetaData;

import java.io.PrintWriter;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class SynchronousSendEventSubscriber
{
  public void consumeEvents(PrintWriter out, String sessionID)
    throws Exception
  {
    InitialContext ctx = null;
    TopicConnection tcon = null;
    Topic topic = null;
    TopicSession tsession = null;
    TopicSubscriber tsubscriber = null;
    try
    {
      ctx = new InitialContext();
      TopicConnectionFactory tconFactory = (TopicConnectionFactory)ctx.lookup("SynchronousSendEventsTopicConnectionFactory");

      tcon = tconFactory.createTopicConnection();
      topic = (Topic)ctx.lookup("com.selravia.ics.j2ee.topics.SynchronousSendEventsTopic");

      // Non-transacted session in AUTO_ACKNOWLEDGE mode (1), so no commit or explicit acknowledge
      // is needed.
      tsession = tcon.createTopicSession(false, 1);
      // The third argument, noLocal true, drops messages published over this same connection. The
      // subscriber is non-durable, so it receives only messages published while it is open.
      tsubscriber = tsession.createSubscriber(topic, "(SessionID = " + sessionID + ")", true);

      // Starting the connection begins delivery; before this, receive returns nothing.
      tcon.start();
      while (true) {
        Message msg = null;
        // Blocks for up to 60000 ms; null means the wait expired and leads to the time-out line
        // and exit.
        msg = tsubscriber.receive(60000L);
        if (msg != null) {
          msg.getStringProperty("SessionID");
          msg.getLongProperty("SessionID");
          if ((msg instanceof ObjectMessage)) {
            ObjectMessage omsg = (ObjectMessage)msg;
            ICMetaData metadata = (ICMetaData)omsg.getObject();
            synchronized (out) {
              // a message without metadata marks the end of the stream
              if (metadata == null) {
                out.println("<p>All interchanges processed!</p>");
                break;
              }
              out.println("<p>Processed " + metadata.getILog() + "." + metadata.getICPosition() + "</p>");
            }
          }
          else {
            synchronized (out) {
              out.println("<p>Processed unknown message.</p>");
            }
          }
          out.flush();
        }
        else {
          synchronized (out) {
            out.println("<p>Exceeded 60 second time-out awaiting callback messages.</p>");
          }
          break;
        }
      }
      synchronized (out) {
        out.println("<p>Completed listening of mailboxing events.</p>");
      }
    }
    finally
    {
      // Closed in reverse order of creation; exceptions from close are ignored so every resource
      // still gets its turn.
      if (tsubscriber != null) {
        try {
          tsubscriber.close();
        }
        catch (JMSException e) {
        }
      }
      if (tsession != null) {
        try {
          tsession.close();
        }
        catch (JMSException e) {
        }
      }
      if (tcon != null) {
        try {
          tcon.close();
        }
        catch (JMSException e) {
        }
      }
      if (ctx != null) {
        try {
          ctx.close();
        }
        catch (NamingException e) {
        }
      }
      tsubscriber = null;
      tsession = null;
      tcon = null;
      topic = null;
    }
  }
}
