/*
 * Sends a user session object as a JMS ObjectMessage to the archive processor queue, found through
 * JNDI. Each call builds its own context, connection, session and sender, sends one message and
 * closes them. Every exception is swallowed, so callers get no sign of whether delivery happened.
 */
package com.selravia.ics.tip;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class ArchiveProcessorQueue 
{
    public void queueMessage(ICSUserSession sessCtx)
    {
        Context ctx = null;
        QueueConnection qc = null;
        try
        {
            ctx = new InitialContext();
            QueueConnectionFactory qcf = (QueueConnectionFactory) ctx.lookup("javax.jms.QueueConnectionFactory");
            qc = qcf.createQueueConnection();
            // Non-transacted session, so the send takes effect at once without a commit; the
            // acknowledge mode only affects receiving.
            QueueSession qs = qc.createQueueSession(false, Session.CLIENT_ACKNOWLEDGE);
            Queue myQueue = (Queue) ctx.lookup("com.selravia.ics.j2ee.mdb.ArchiveProcessorQueue");
            QueueSender qsender = qs.createSender(myQueue);
            ObjectMessage msg = qs.createObjectMessage();
            qc.start();
            // setObject takes a Serializable, so the session object is carried in the message by
            // serialization.
            msg.setObject(sessCtx);  
            qsender.send(msg);
            qsender.close();
            qs.close();
            qc.close();
        }
        catch(Exception e)
        {
            // Failures to queue the message are ignored
        }
        finally
        {
            // Closing again here also covers the failure path; closing an already closed JMS
            // connection is allowed, so the second close after a successful send has no effect.
            try
            {
                if(ctx != null)
                    ctx.close();
            }
            catch(NamingException ne){}
            try
            {
                if(qc != null)
                    qc.close();
            }
            catch(JMSException je){}
        }
    }
}
