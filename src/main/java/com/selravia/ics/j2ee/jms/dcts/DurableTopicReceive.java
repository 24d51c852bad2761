/*
 * Starts durable JMS topic subscribers on WebLogic and logs what each receives to a file, one per
 * combination of the comma-separated environment names and topic codes given as arguments or typed
 * in. main resolves each topic code to a topic base name, looks up the environment's provider URL
 * and the topic's server suffix in the static maps, and starts one WorkerThread per pair. Each
 * worker subscribes, writes received messages to a file named after its client ID in the working
 * directory, and polls keepRunning every minute. shutdown clears that flag and waits a minute so
 * workers can close and unsubscribe; it runs when a shutdown file appears or from a JVM shutdown
 * hook.
 */
package com.selravia.ics.j2ee.jms.dcts;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class DurableTopicReceive
   {

   public static final String JNDI_FACTORY    = "weblogic.jndi.WLInitialContextFactory";
   public static final String JMS_FACTORY     = "TGETopicConnectionFactory";
   public static final String TOPIC           = "weblogic.examples.jms.exampleTopic";

   public static final String CLUSTERED_TOPIC = "com.selravia.ics.j2ee.topics.ctradegrid";
   private TopicConnection    tcon1;
   private TopicSession       tsession1;
   private TopicSubscriber    tsubscriber1;
   private String             dsId            = null;
   String                     env;
   String                     topicName;
   

   public void close() throws JMSException
   {
         tsubscriber1.close();
         tsession1.unsubscribe(dsId);
         tsession1.close();
         tcon1.close();

   }

   /**
    * Filled once by main before the shutdown hook is registered, and read by the static shutdown
    * to stop every worker.
    */
   private static List<WorkerThread> workerThreads = null;

   public static void main(String[] args) throws Exception
      {
      String envs = null;
      String topics = null;
      String workingDir = null;
      String prefix = null;
      boolean multipleEnvs = false;
      // All four values come from the command line only when at least four are given; otherwise
      // each is prompted for, in order, on standard input.
      if ( args != null && args.length >= 4 ) {
         envs = args[0];
         topics = args[1];
         workingDir = args[2];
         prefix = args[3];
         // With more than one environment the env name replaces the prefix, so client IDs stay
         // distinct per environment. E.g. envs "QA10,QA11" and topic "AU" give client IDs
         // "QA10_ICSAuthentication_Durable_2" and "QA11_ICSAuthentication_Durable_2".
         multipleEnvs = envs.indexOf(',') >= 0;
      }
      else
         {
         BufferedReader stdin =
            new BufferedReader( new InputStreamReader( System.in ) );

         System.out.print( "Enter the environment : " );
         System.out.println( "" );
         System.out.flush();
         envs = stdin.readLine().trim();

         System.out.print( "Enter the topic : " );
         System.out.println( "" );
         System.out.flush();
         topics = stdin.readLine().trim();

         System.out.print( "Enter the working Dir : " );
         System.out.println( "" );
         System.out.flush();
         workingDir = stdin.readLine().trim();

         System.out.print( "Enter the prefix : " );
         System.out.println( "" );
         System.out.flush();
         prefix = stdin.readLine().trim();
         multipleEnvs = envs.indexOf(',') >= 0;
         }

      workerThreads = new ArrayList<WorkerThread>();
      
      WorkerThread wt;
      
      // Topics are re-tokenized for each environment, so 2 environments and 3 topic codes start 6
      // workers.
      StringTokenizer st = new StringTokenizer(envs, ",");
      while (st.hasMoreTokens())
      {
         String env = st.nextToken();
         StringTokenizer st1 = new StringTokenizer(topics, ",");
         while (st1.hasMoreTokens())
         {
            String topic = st1.nextToken();
            // Topic codes match case-insensitively, but environment names must match the urls keys
            // exactly.
            String topicName = getTopicName(topic);   
            System.out.println("Creating durable subscriber for the..." + topic + " ...for the ..." + env + "...environment");
                     
            // The prefix chosen here becomes the first part of the worker's client ID and log file
            // name.
            wt = new WorkerThread( urls.get( env ), topicName, multipleEnvs ? env: prefix, 
                  managedServers.get( topicName ), workingDir );
            
            workerThreads.add(wt);
            wt.start();
         }
   }

   
      // Registered after all workers have started, so a JVM stop also clears their flags and waits
      // for them to unsubscribe.
      Runtime.getRuntime().addShutdownHook(new ShutdownHookThread( workerThreads ));     
         
      for (;;) {
         // Listen for shutdown flag file
         File f = new File( workingDir, "shutdown" );
         if ( f.exists() ) {
            f.delete();
            shutdown();
            System.exit(0);
         }
         
         // Checks for the flag file every five seconds.
         Thread.sleep( 5000 );

      }
   }
         
   
      
       /**
        * Builds a WebLogic JNDI context for one provider URL with a fixed principal and
        * credentials. Each worker gets its own context.
        */
       private static InitialContext getInitialContext(String url)
       throws NamingException {
            Hashtable<String, String> env = new Hashtable<String, String>();
            env.put(Context.INITIAL_CONTEXT_FACTORY, JNDI_FACTORY);
            env.put(Context.PROVIDER_URL, url);
            env.put(Context.SECURITY_PRINCIPAL, "system");
            env.put(Context.SECURITY_CREDENTIALS, "<PASSWORD>");
            return new InitialContext(env);
        }

    /**
     * One durable subscriber per environment and topic; keepRunning is its only stop signal,
     * checked between one-minute sleeps.
     */
    private static class WorkerThread extends Thread implements MessageListener {
       String clientId;
       String topicName;
       String url;
       String prefix;
       String jmsServerId;
       String dsId;
       
       PrintStream ps;
       private int messagesReceived = 0;
       boolean keepRunning = true;
       private String workingDir;
       
       
       WorkerThread(String url, String topicName, String prefix, String jmsServerId, String workingDir) {
          this.url = url;
          this.topicName = topicName;
          this.prefix = prefix;
          this.jmsServerId = jmsServerId;
          this.workingDir = workingDir;
          // Daemon threads never keep the JVM running on their own; main's polling loop is what
          // keeps the process alive.
          setDaemon( true );         
      }
      /**
       * Called by the JMS provider for each message. Text messages log their body and others their
       * toString, together with the SERVICEENDPOINT string property and a running per-worker
       * count.
       */
      public void onMessage(Message msg) {
       try {
          String msgText;
          if (msg instanceof TextMessage) {
              msgText = ((TextMessage) msg).getText();
          } else {
              msgText = msg.toString();
          }
          messagesReceived++;        
          // ps is assigned in run before the connection starts, and JMS delivers nothing before
          // start, so it is set by the first call.
          ps.println("JMS Message Received: " + msgText);
          ps.println("Message property: SERVICEENDPOINT [" + msg.getStringProperty("SERVICEENDPOINT") + "]");
          ps.println("Total messages received so far for " + clientId + " is : " + messagesReceived);

       } catch (JMSException jmse) {
          jmse.printStackTrace();
       }
    }
      @Override
      public void run() {
      TopicSubscriber tsubscriber1 = null;
      TopicSession tsession1 = null;
      TopicConnection tcon1 = null;
      
      System.out.println("DS started for url: " + url 
            + " topicName: " + topicName
            + " prefix: " + prefix
            + " jmsServerId: " + jmsServerId);

      try
      {
         InitialContext ic = getInitialContext( url );
         TopicConnectionFactory tconFactory1 = (TopicConnectionFactory) PortableRemoteObject.narrow(
               ic.lookup( JMS_FACTORY ), TopicConnectionFactory.class );   
         tcon1 = tconFactory1.createTopicConnection();
         // The client ID must be set before the session is created. E.g. prefix "QA10", topic
         // "ICSAuthentication" and suffix "2" give "QA10_ICSAuthentication_Durable_2".
         clientId = prefix + "_" + topicName + "_Durable_" + jmsServerId;
         tcon1.setClientID( clientId );
               
         tsession1 =
            tcon1.createTopicSession( false, Session.AUTO_ACKNOWLEDGE );
         // The topic's JNDI name joins the base name, "Topic@TGEJMSServer-APP" and the server
         // suffix. The subscription name is the same string with "_durable" appended.
         Topic topic1 = (Topic) ic.lookup("com.selravia.ics.j2ee.topics." + topicName + "Topic@TGEJMSServer-APP" + jmsServerId);
                     dsId = "com.selravia.ics.j2ee.topics." + topicName + "Topic@TGEJMSServer-APP" + jmsServerId + "_durable";
         tsubscriber1 = tsession1.createDurableSubscriber( topic1, dsId);
         tsubscriber1.setMessageListener( this );
         // The log file is named after the client ID and is overwritten on each start.
         File f = new File( workingDir, clientId );
         FileOutputStream fos = new FileOutputStream( f );
         ps = new PrintStream( fos );
         
         // Delivery to onMessage begins only here, after the listener and the log stream are in
         // place.
         tcon1.start();
         while ( keepRunning ) {
            // Sleeping a minute between checks means a stop can take up to a minute to be noticed,
            // which matches the one-minute wait in the static shutdown.
            Thread.sleep( 60000 );
         }
         
      } catch ( Exception e ) {
         e.printStackTrace();
      }
         finally
            {
            // Each teardown step has its own try, so one failure does not skip the rest. The
            // subscriber is closed before unsubscribe because JMS does not allow removing a
            // durable subscription that still has an active subscriber.
            try
               {
               if ( tsubscriber1 != null)
                  {
                  tsubscriber1.close();
                  }
               }
            catch (JMSException e)
               {
               e.printStackTrace();
               }
            try
            {
            if ( tsession1 != null)
               {
               // Unsubscribing deletes the durable subscription, so messages published after this
               // worker stops are not kept for it.
               tsession1.unsubscribe( dsId );
               }
            }
         catch (JMSException e)
            {
            e.printStackTrace();
            }
            try
               {
               if ( tsession1 != null)
                  {
                  tsession1.close();
                  }
               }
            catch (JMSException e)
               {
               e.printStackTrace();
               }
            try
               {
               if ( tcon1 != null)
                  {
                  tcon1.close();
                     }
               }
         catch (JMSException e)
            {
            e.printStackTrace();
            }
            if (ps != null) {
               ps.close();
            }
            System.out.println("DS ended for url: " + url 
                  + " topicName: " + topicName
                  + " prefix: " + prefix
                  + " jmsServerId: " + jmsServerId);

            }
      }

     }
    
    /**
     * The list passed in is stored but not used; run calls the static shutdown, which reads the
     * workerThreads field.
     */
    private static class ShutdownHookThread extends Thread{
       List workerThreads;
       ShutdownHookThread (List workerThreads) {
          this.workerThreads = workerThreads;
       }
       public void run() {
          shutdown();
       }
    }
    
    private static void shutdown(){
       System.out.println( "Shutdown started....." );
       // Only clears the flags and waits one minute; it does not join the threads.
       for (int i=0; i<workerThreads.size(); i++) {
          WorkerThread workerThread = workerThreads.get(i);
          workerThread.keepRunning = false;
       }
       try {
          Thread.sleep( 60000 );
      } catch (InterruptedException e) {
         e.printStackTrace();
      }
      System.out.println( "Shutdown ended" );
       
    }
    
    /**
     * Maps a short code to a topic base name, ignoring case. Several codes share a name (e.g. "CO"
     * and "icscommand" both give ICSCommand), and an unknown code gives null.
     */
    private static String getTopicName(String topic){
       if(topic.equalsIgnoreCase("AU")){return "ICSAuthentication";}
       else if(topic.equalsIgnoreCase("AC")){return "ICSAcceptance";}
       else if(topic.equalsIgnoreCase("EX")){return "ICSExtracted";}
       else if(topic.equalsIgnoreCase("MB")){return "ICSMailboxed";}
       else if(topic.equalsIgnoreCase("PE")){return "ICSPending";}
       else if(topic.equalsIgnoreCase("PU")){return "ICSPush";}
       else if(topic.equalsIgnoreCase("RE")){return "ICSRejected";}
       else if(topic.equalsIgnoreCase("TP")){return "ICS3rdpartyReject";}
       else if(topic.equalsIgnoreCase("CO")){return "ICSCommand";}
       else if(topic.equalsIgnoreCase("ES")){return "ICSExcessstorage";}
       else if(topic.equalsIgnoreCase("RA")){return "ICSReactivate";}
       else if(topic.equalsIgnoreCase("CBR")){return "ICSRouting";}
       else if(topic.equalsIgnoreCase("ftpfailed")){return "IFTPFailed";}
       else if(topic.equalsIgnoreCase("ftpgetfailed")){return "IFTPGetfailed";}
       else if(topic.equalsIgnoreCase("ftpget")){return "IFTPGet";}
       else if(topic.equalsIgnoreCase("ftpputfailed")){return "IFTPPutfailed";}
       else if(topic.equalsIgnoreCase("ftpput")){return "IFTPPut";}
       else if(topic.equalsIgnoreCase("ftpreceived")){return "IFTPFileReceived";}
       else if(topic.equalsIgnoreCase("ftpsent")){return "IFTPFileSent";}
       else if(topic.equalsIgnoreCase("impfilercvd")){return "IMPMBagFileReceived";}
       else if(topic.equalsIgnoreCase("impfilercvddone")){return "IMPMBagFileReceiveDone";}
       else if(topic.equalsIgnoreCase("impfilercvfailed")){return "IMPMBagFileReceiveFailed";}
       else if(topic.equalsIgnoreCase("impicrcvd")){return "IMPMBagICReceived";}
       else if(topic.equalsIgnoreCase("impicrcvfailed")){return "IMPMBagICReceiveFailed";}
       else if(topic.equalsIgnoreCase("impmbagrcvfailed")){return "IMPMBagReceiveFailed";}
       else if(topic.equalsIgnoreCase("ompfilesendfailed")){return "OMPMBagFileSendFailed";}
       else if(topic.equalsIgnoreCase("ompfilesent")){return "OMPMBagFileSent";}               
       else if(topic.equalsIgnoreCase("ompicadded")){return "OMPMBagICAdded";}               
       else if(topic.equalsIgnoreCase("ompicaddfailed")){return "OMPMBagICAddFailed";}               
       else if(topic.equalsIgnoreCase("ompicqueued")){return "OMPMBagICQueued";}               
       else if(topic.equalsIgnoreCase("ompicqueuefailed")){return "OMPMBagICQueueFailed";}
       else if(topic.equalsIgnoreCase("icscommand")){return "ICSCommand";}
       else if(topic.equalsIgnoreCase("icsrouting")){return "ICSRouting";}
       else if(topic.equalsIgnoreCase("test")){return "Test";}
       else if(topic.equalsIgnoreCase("DLB")){return "ICSDocLevelBilling";}
       else if(topic.equalsIgnoreCase("DLR")){return "ICSDocLevelReporting";}
       else if(topic.equalsIgnoreCase("ompfileresent")){return "OMPMBagFileResent";}
       else if(topic.equalsIgnoreCase("ompfileresendfailed")){return "OMPMBagFileResendFailed";}
       
         return null;
    }
    
    /**
     * Maps an environment name to its WebLogic provider URL; keys are looked up exactly as given.
     */
    private static Map<String,String> urls = new HashMap<String,String>();
    static
    {
       urls.put("DEV", "t3://dev-node1.example,dev-node2.example:18001");
       urls.put("QA10", "t3://qa10-node1.example:7300,qa10-node2.example:7400");
       urls.put("QA11", "t3://qa11-node1.example:7300,qa11-node2.example:7400");
    }
   
    /**
     * Maps a topic base name to the server suffix appended to the client ID, the JNDI topic name
     * and the subscription name.
     */
    private static Map<String,String> managedServers;
    static {
       managedServers = new HashMap<String,String>();
       managedServers.put("ICSAuthentication", "2");
       managedServers.put("ICSAcceptance", "2");
       managedServers.put("ICSExtracted", "2");
       managedServers.put("ICSMailboxed", "2");
       managedServers.put("ICSPending", "2");
       managedServers.put("ICSPush", "2");
       managedServers.put("ICSRejected", "2");
       managedServers.put("ICS3rdpartyReject", "2");
       managedServers.put("ICSCommand", "2");
       managedServers.put("ICSExcessstorage", "2");
       managedServers.put("ICSReactivate", "2");
       managedServers.put("ICSRouting", "2");
       managedServers.put("ICSDocLevelReporting", "2");
       managedServers.put("ICSDocLevelBilling", "2");
       managedServers.put("IFTPFailed", "5");
       managedServers.put("IFTPGetfailed", "5");
       managedServers.put("IFTPGet", "5");
       managedServers.put("IFTPPutfailed", "5");
       managedServers.put("IFTPPut", "5");
       managedServers.put("IFTPFileReceived", "5");
       managedServers.put("IFTPFileSent", "5");
       managedServers.put("IMPMBagFileReceiveDone", "5");
       managedServers.put("IMPMBagFileReceived", "5");
       managedServers.put("IMPMBagFileReceiveFailed", "5");
       managedServers.put("IMPMBagICReceived", "5");
       managedServers.put("IMPMBagICReceiveFailed", "5");
       managedServers.put("IMPMBagReceiveFailed", "5");
       managedServers.put("OMPMBagFileSendFailed", "5");
       managedServers.put("OMPMBagFileSent", "5");
       managedServers.put("OMPMBagICAdded", "5");
       managedServers.put("OMPMBagICAddFailed", "5");
       managedServers.put("OMPMBagICQueued", "5");
       managedServers.put("OMPMBagICQueueFailed", "5");
       managedServers.put("OMPMBagFileResent", "5");
       managedServers.put("OMPMBagFileResendFailed", "5");
       
    }
}
