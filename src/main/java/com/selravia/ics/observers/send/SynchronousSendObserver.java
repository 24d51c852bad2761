/*
 * Publishes one JMS topic event per processed document, and then an end event, so that listeners
 * waiting on a synchronous send can follow its progress. Calls must run in order:
 * onStartProcessedData opens the JNDI context, connection, session and publisher; onProcessedData
 * publishes with them; onEndProcessedData publishes the end marker and closes them. The JMS
 * objects are shared fields, and tsession acts as the flag that they are open. Every message
 * carries the same SessionID long property taken from originalSessionID.
 */
package com.selravia.ics.observers.send;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.sendengine.mailboxingobserver.MailboxingObserver;
import com.selravia.ics.valueobjects.ICMetaData;

import javax.jms.DeliveryMode;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class SynchronousSendObserver implements MailboxingObserver
{
    public SynchronousSendObserver(){}
    /**
     * The id given here is stamped as the SessionID property on every published message, so
     * subscribers can select the events of one send.
     */
    public SynchronousSendObserver( long originalSessionID ){ setSessionID(originalSessionID); }            
    public void setSessionID( long originalSessionID ) { this.originalSessionID = originalSessionID; }
    public long getSessionID() { return originalSessionID; }
    
    public void onStartProcessedData() throws Exception
    {
        try{
            // JMS objects are only built while tsession is null, so repeated start calls reuse the
            // open session, and a start after onEndProcessedData builds a fresh set.
            if ( tsession == null )
            {
                initCtx = new InitialContext();
        
               //Creating Topic Connection Factory
               //
               tconFactory = (TopicConnectionFactory)initCtx.lookup( "SynchronousSendEventsTopicConnectionFactory" );
         
               //Creating the Topic Connection
               //
               tcon = tconFactory.createTopicConnection();
             
               topic = (Topic)initCtx.lookup("com.selravia.ics.j2ee.topics.SynchronousSendEventsTopic");
            
               // The session is non-transacted with auto acknowledge, so each publish takes effect
               // at once and there is no commit step.
               tsession = tcon.createTopicSession (false,javax.jms.TopicSession.AUTO_ACKNOWLEDGE );
   
               tpublisher = tsession.createPublisher(topic);
            }
        }catch( Exception e )
        {
            ICSLogger.fatal("Encountered error connecting to topic.", e);
            throw e;
        }
    }
    
    public void onProcessedData( ICSUserSessionData usd ) throws Exception
    {
        try{
            // If onStartProcessedData has not opened a session, or usd is null, the event is
            // skipped without any error.
            if (( tsession != null ) && ( usd != null ))
            {                   
                ICMetaData md = new ICMetaData();
                md.setStatus(usd.getStatusCode());
                // The ILog value is only copied when a user session is attached; otherwise the
                // metadata keeps its default.
                if ( usd.getUserSession() != null )
                    md.setILog(usd.getUserSession().getILog());
                md.setICPosition(usd.getPosition());
                md.setCopyNo(usd.getCopyPosition());
                ObjectMessage omsg = tsession.createObjectMessage();
                omsg.setObject( md );
                    
                omsg.setLongProperty("SessionID",originalSessionID);
                                   
                if (( tcon != null ) && ( tpublisher != null )) 
                {
                    tcon.start(); //the connection is started at publish time
                    // Messages are persistent and have a time-to-live of 300000 ms, which is five
                    // minutes, after which undelivered events expire.
                    tpublisher.publish(omsg, DeliveryMode.PERSISTENT, Message.DEFAULT_PRIORITY,300000);
                    ICSLogger.debug( "Published synchronous send event for " + ((usd.getUserSession() != null) ? usd.getUserSession().getILog() : 0) + "." + usd.getPosition() );
                }
            }
        }catch( Exception e )
        {
            ICSLogger.fatal("Encountered error connecting sending topic event.", e);
            throw e;
        }
    }
        
    public void onEndProcessedData() throws Exception
    {            
        
        try{
            if ( tsession != null )
            {
                ObjectMessage omsg = tsession.createObjectMessage();
                // A message whose object is null is the end marker; it is told apart from
                // per-document events, which always carry an ICMetaData.
                omsg.setObject(null);
                omsg.setLongProperty("SessionID",originalSessionID);
                tcon.start(); //start the connection again before publishing the end event
                tpublisher.publish(omsg,DeliveryMode.PERSISTENT, Message.DEFAULT_PRIORITY,300000);
                if (tpublisher != null) 
                    tpublisher.close();
                if ( tsession != null ) 
                    tsession.close();
                if ( tcon != null ) 
                    tcon.close();
        
                // The fields are cleared so that the next onStartProcessedData sees tsession as
                // null and reconnects; tconFactory is kept and reused.
                tpublisher = null;
                tsession = null;
                tcon = null;
                topic = null;
                ICSLogger.debug( "Published synchronous send end event." );
            }
        }catch( Exception e )
        {
            ICSLogger.fatal("Encountered error connecting sending end topic event.", e);
            throw e;
        }finally{
            // The naming context is closed even when publishing or closing fails, and a
            // NamingException from close is ignored.
            if (initCtx!= null)
                try{
                    initCtx.close();
                    initCtx = null;
                }catch( NamingException e){}
        }
    }        

    //JMS Objects
    //
    protected InitialContext initCtx;
    protected TopicConnectionFactory tconFactory;
    protected TopicConnection tcon;
    protected Topic topic;
    protected TopicSession tsession;
    protected TopicPublisher tpublisher;
    protected long originalSessionID;
    
    public void close() {}
    protected boolean bIsAborted = false;

}
