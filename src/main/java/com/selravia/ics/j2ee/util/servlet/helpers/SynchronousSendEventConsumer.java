/*
 * Streams progress lines for one session to a PrintWriter, reading JMS messages from a queue it
 * looks up through JNDI. It stops when an end marker arrives or when 60 seconds pass with no
 * message. consumeEvents creates its own connection, session and receiver, and closes them before
 * it returns, even after an exception. Each ObjectMessage holding ICMetaData becomes one HTML
 * paragraph. Every print is made while holding the writer's monitor, so other threads that lock
 * the same writer cannot interleave their lines with these.
 */
package com.selravia.ics.j2ee.util.servlet.helpers;

import com.selravia.ics.valueobjects.ICMetaData;

import java.io.PrintWriter;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class SynchronousSendEventConsumer
{
  public void consumeEvents(PrintWriter out, String sessionID)
    throws Exception
  {
    InitialContext ctx = null;
    QueueConnection qcon = null;
    Queue queue = null;
    QueueSession qsession = null;
    QueueReceiver qreceiver = null;
    try 
    {
      ctx = new InitialContext();
      QueueConnectionFactory qconFactory = (QueueConnectionFactory)ctx.lookup("SynchronousSendEventsQueueConnectionFactory");

      qcon = qconFactory.createQueueConnection();
      queue = (Queue)ctx.lookup("com.selravia.ics.j2ee.queues.SynchronousSendEventsQueue");

      // Non-transacted session; acknowledge mode 1 is AUTO_ACKNOWLEDGE, so each message is
      // acknowledged as receive hands it back.
      qsession = qcon.createQueueSession(false, 1);

      System.err.println("Creating receiver with selector: (SessionID = " + sessionID + ")");
      // The selector compares the SessionID message property with the value as written; for
      // sessionID 42 it reads (SessionID = 42).
      qreceiver = qsession.createReceiver(queue, "(SessionID = " + sessionID + ")");

      // The receiver gets no messages until the connection is started, so this must come after the
      // receiver is created and before the loop.
      qcon.start();
      while (true) {
        Message msg = null;
        // Waits at most 60000 ms; a null result means nothing matched in that time and ends the
        // loop through the else branch.
        msg = qreceiver.receive(60000L);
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
      // Closes run in reverse order of creation, and each one swallows its own exception so that a
      // failed close neither skips the later ones nor replaces an exception thrown from the try
      // block.
      if (qreceiver != null) {
        try {
          qreceiver.close();
        }
        catch (JMSException e) {
        }
      }
      if (qsession != null) {
        try {
          qsession.close();
        }
        catch (JMSException e) {
        }
      }
      if (qcon != null) {
        try {
          qcon.close();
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
      qreceiver = null;
      qsession = null;
      qcon = null;
      queue = null;
    }
  }
}
