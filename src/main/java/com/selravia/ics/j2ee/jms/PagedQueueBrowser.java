/*
 * Pages through the events of a JMS queue that may be spread over several servers, putting the
 * queue's active events (fetched separately) ahead of the messages browsed from the brokers. The
 * constructor reads the queue's JNDI path, then asks the JMX adapter for the managed servers and
 * active events, and builds one JMSResource per queue member or server. getElementsNextPage then
 * drains the current resource through a NestedEnumeration and moves to the next resource when a
 * page is not yet full. Each JMSResource re-browses its queue in batches, skipping what it already
 * returned. The lock object safety is shared by paging and by closing a resource's connection.
 */
package com.selravia.ics.j2ee.jms;

import com.selravia.ics.j2ee.jmx.HostAndPort;
import com.selravia.ics.j2ee.jmx.IJMXAdapter;
import com.selravia.ics.j2ee.jmx.JMXAdapterFactory;
import com.selravia.ics.j2ee.jmx.JMXException;
import com.selravia.ics.j2ee.threadmanagement.QueueBrowserAction;
import com.selravia.ics.j2ee.threadmanagement.QueueManager;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ManagedServersProperties;
import com.selravia.ics.util.paging.IPagedList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Pages through the messages of a distributed queue,
 * returning the active events first.
 */
public class PagedQueueBrowser implements IPagedList {

	
	/**
	 * Taken from JMXAdapterFactory during init, and taken again when init re-runs after the
	 * adapter has been reset.
	 */
	private IJMXAdapter jmxAdapter = null;
	
	/**
	 * Name of the queue. Also names the queue's
	 * properties file.
	 */
	private String qName;
	/**
	 * Enumeration of JMS resources fronting 
	 * the queue on various broker instances.
	 */
	private Iterator jmsResourcesIterator = null;
	/**
	 * Current JMS reource in the iterator
	 */
	private JMSResource currentJMSResource;
	
	/**
	 * QueueProperties for this queue.
	 */
	private QueueProperties queueProps;
	
	/**
	 * Message selector used when browsing the queue.
	 */
	private String messageSelector;
	
	/** 
	 * JNDI path of the queue, read from the queue's properties.
	 */
	private String queueJndiPath;
	
	/**
	 * Overwritten by the constructor; getElementsNextPage returns at most this many events per
	 * call.
	 */
	private int pageSize = 20;
	
	/**
	 * Every resource built during init, in creation order; setCurrentJMSResourceIterator walks
	 * this list once.
	 */
	private List jmsResources = new ArrayList();
	
	/**
	 * Maps server names to HostAndPort; initDistributedJMSResources looks up each member's server
	 * here.
	 */
	private Map managedServers = null;
	
	/**
	 * Same shape as managedServers, limited to local servers; used when local is true and to pick
	 * the host recorded for local active events.
	 */
	private Map localManagedServers = null;
	
	boolean local;
	
	boolean logicallyDisitributed;
	
	private String queueNameFromJNDI;
	
	/**
	 * Active events, listed before any browsed message; the same list instance is handed to every
	 * JMSResource, and getSize counts it.
	 */
	List activeMessages = new ArrayList();
	
	/**
	 * Keys are active event objects and values are the host reported for them; getElementsNextPage
	 * reads it for events flagged active.
	 */
	private Map activeMessagesServer = new HashMap();

	/**
	 * Set by the first JMSResource.init so that only that resource includes the active events;
	 * later resources start straight with their own queue.
	 */
	boolean activeMessagesEnumerated = false;
	
	boolean timedReleaseResources = false;
	
	public PagedQueueBrowser(String qName,String messageSelector, int pageSize, boolean local, boolean logicallyDisitributed) throws Exception {
		this(qName, messageSelector, pageSize, local, logicallyDisitributed, false);
	}
	public PagedQueueBrowser(String qName,String messageSelector, int pageSize, boolean local, boolean logicallyDisitributed, boolean timedReleaseResources) throws Exception {
		
		this.qName = qName;
		// The properties file is named after the queue, so a queue called Orders is read from
		// Orders.properties.
		this.queueProps = new QueueProperties( qName + ".properties" );	
		this.queueJndiPath = queueProps.getProperty( "JNDIPath" );
		// Throws IllegalArgumentException when the properties have no JNDIPath entry.
		queueNameFromJNDI = getQueueNameFromJNDI( queueJndiPath );
		this.messageSelector = messageSelector;
		this.pageSize = pageSize;
		this.local  = local;
		this.logicallyDisitributed = logicallyDisitributed;
		this.timedReleaseResources = timedReleaseResources;
		try {
		    // On any failure the shared adapter is reset before rethrowing, so a later browser
		    // gets a new adapter and does not reuse the one that failed.
		    initJMXBasedResources( logicallyDisitributed );
		} catch( Exception e ) {
			ICSLogger.error( 0L, "PQBROWSER", "Exception occurred during PagedQueueBrowser init: "+e.getMessage(), e );
		    JMXAdapterFactory.getInstance().resetAdapter();
			throw e;
		}
	}
	
	/**
	 * Loads the managed servers, active messages and JMS resources
	 * through the jmx adapter. Called again after a communication
	 * failure once the adapter has been reset.
	 * @throws JMXException
	 */
	private void initJMXBasedResources( boolean logicallyDisitributed ) throws JMXException, Exception {
		
		jmxAdapter = getJMXAdapter();
		managedServers = jmxAdapter.getManagedServers();
		localManagedServers = jmxAdapter.getLocalManagedServers();		
		
		// Active events are loaded before the resources are built, because getJMSResource passes
		// the activeMessages list to each resource.
		getActiveMessages();
		
		if( logicallyDisitributed )
		    initLogicallyDistributedJMSResources();
		else
			initDistributedJMSResources();
	}
	
	/**
	 * Returns an instance of the jmx adapter.
	 */
	protected IJMXAdapter getJMXAdapter() {
		return JMXAdapterFactory.getInstance().getAdpater();
	}
	
	/**
	 * Given a string containing the queue's JNDI path
	 * in the distributed environment, this method extracts 
	 * the queue's name.
	 * @param queueJndiPath
	 */
	protected String getQueueNameFromJNDI( String queueJndiPath ) {
		String lastToken = null;
		String lastButOneToken = null;
		
		if( queueJndiPath == null ) {
			throw new IllegalArgumentException( "Argument to getQueueNameFromJNDI cannot be null" );
		}
		
		// The path is split on dots; the last token is the name unless it parses as an integer, in
		// which case the token before it is used. For example, jms.OrderQueue.2 yields OrderQueue,
		// jms.OrderQueue yields OrderQueue, and a path of just 5 has no earlier token and is
		// returned whole.
		StringTokenizer st = new StringTokenizer( queueJndiPath, "." );
		
		while( st.hasMoreTokens() ) {
			lastButOneToken = lastToken;
			lastToken = st.nextToken();
		}
		
		if( lastToken != null ) {
			try {
			    Integer.parseInt( lastToken );
			} catch( NumberFormatException nfe ) {
				return lastToken;
			}
		}
		
		if( lastButOneToken != null )
			return lastButOneToken;
		
		return queueJndiPath;
	}
	
	/**
	 * Creates a JMS resource for each member of a distributed
	 * queue, using a context on the server that hosts the member.
	 * @throws Exception
	 */
	private void initDistributedJMSResources() throws Exception {
	    // The map's keys are member queue names and its values are server names, which are then
	    // turned into addresses through managedServers.
	    Map jmsQueueMembers = jmxAdapter.getJMSDistributedQueueMembers( queueJndiPath, local );

	    if( jmsQueueMembers != null && !jmsQueueMembers.isEmpty() ) {
	    
	    Iterator it = jmsQueueMembers.keySet().iterator();
	    
	    while( it.hasNext() ) {
	    	Context ctx = null;
	    	
	    	try {
	        String jmsQueueMember = (String)it.next();	      
	        
	        // A member whose server is not in managedServers gives a null HostAndPort, so the
	        // default InitialContext is used and the host is recorded as localhost.
	        HostAndPort hostAndPort =(HostAndPort) managedServers.get( jmsQueueMembers.get( jmsQueueMember ) );
	        
	        ctx = getInitialContext( hostAndPort );
	        
	        String host = hostAndPort!=null? hostAndPort.getFormattedHost() : "localhost";
	
	        JMSResource jmsResource = getJMSResource( ctx, jmsQueueMember, host, false );
	        
	        if( jmsResource != null )
	            jmsResources.add( jmsResource );
	    	} catch( NamingException e ) {
	    		ICSLogger.warn( 0L, "PQBROWSER", "Exception occurred during PagedQueueBrowser getJMSResource: "+e.getMessage(), e );
	    	} catch( Exception e ) { 
	    		handleCommunicationException( e );
	    	} finally {
	    		// The context is closed after each member; the resource keeps only the factory and
	    		// queue it looked up.
	    		safeCloseContext( ctx );
	    	}   
	     }
	    }
	    
	    // Starts at the first resource whose init succeeds, so currentJMSResource is null when no
	    // resource was built.
	    setCurrentJMSResourceIterator();
	}
	
	/**
	 * Creates a JMS resource on each managed server by looking
	 * up the queue's JNDI path on that server.
	 * @throws Exception
	 */
	private void initLogicallyDistributedJMSResources() throws Exception {
		Iterator it = null;
		
		// Each server is in the maps twice (by its name and its migratable name): browse it once.
		if( local ) {
			it = new HashSet( localManagedServers.values() ).iterator();
		} else  {
			it = new HashSet( managedServers.values() ).iterator();
		}
		while( it.hasNext() ) {
			InitialContext ctx = null;
			
			try {
		    HostAndPort hostAndPort = (HostAndPort)it.next();
            ctx = getInitialContext( hostAndPort );
            
		    String host = hostAndPort!=null?hostAndPort.getFormattedHost():"localhost";
		    
		    // Here the queue is looked up by its JNDI path on each server, and not created by name
		    // as it is for distributed members.
		    JMSResource jmsResource = getJMSResource( ctx, queueJndiPath, host, true );
	        
	        if( jmsResource != null )
	            jmsResources.add( jmsResource );
			} catch( NamingException e ) {
				ICSLogger.warn( 0L, "PQBROWSER", "Exception occurred during PagedQueueBrowser getJMSResource: "+e.getMessage(), e );
			} catch( Exception e ) {
				handleCommunicationException( e );
			} finally {
				safeCloseContext( ctx );  
			}
		 }
		
		setCurrentJMSResourceIterator();
	}
	
	
	/**
	 * A CommunicationException resets the adapter and repeats initJMXBasedResources, which reloads
	 * servers and active events, builds resources again and resets the resource iterator. If that
	 * throws JMXException, it is wrapped and rethrown. Any other exception is logged and rethrown
	 * unchanged.
	 */
	private void handleCommunicationException( Exception e ) throws Exception {
		if( e instanceof CommunicationException ) {
			JMXAdapterFactory.getInstance().resetAdapter();
			try {
			initJMXBasedResources( logicallyDisitributed );  
			} catch( JMXException je ) {
				ICSLogger.error( 0L, "PQBROWSER", "Exception occurred during PagedQueueBrowser getJMSResource: "+e.getMessage(), e );
				throw new Exception( je );
			}
		} else {
			ICSLogger.error( 0L, "PQBROWSER", "Exception occurred during PagedQueueBrowser getJMSResource: "+e.getMessage(), e );
			throw e;
		}		
	}
	
	InitialContext getInitialContext( HostAndPort hostAndPort ) throws NamingException {
		InitialContext ctx;
		if( hostAndPort!=null ) {
		    Hashtable env = new Hashtable();
            env.put( Context.PROVIDER_URL, hostAndPort.getProtocol() + "://" + hostAndPort.getFormattedHost() + ":" + hostAndPort.getPort() );
            ctx = new javax.naming.InitialContext( env );
		} else {
			ctx = new javax.naming.InitialContext();
		}	
		return ctx;
	}
	
	/**
	 * Sets the iterator over the JMS resources.
	 */
	private void setCurrentJMSResourceIterator() {
		this.jmsResourcesIterator = jmsResources.iterator();
		setCurrentJMSResource();
	}

	/**
	 * Sets the current JMS Resource to the next one that inits
	 * successfully.
	 */
	private void setCurrentJMSResource() {
		// A resource whose init throws JMSException is logged and skipped. If none succeeds,
		// currentJMSResource is left on the last one tried, or null if it was null before.
		boolean resourceNotInited = true;

		while( jmsResourcesIterator.hasNext() && resourceNotInited ) {
			currentJMSResource = (JMSResource) jmsResourcesIterator.next();
			try {
				currentJMSResource.init();
				resourceNotInited = false;
			} catch( JMSException e ) {
				ICSLogger.error( 0L, "PQBROWSER", "Exception occurred during PagedQueueBrowser setCurrentJMSResource: "+e.getMessage(), e );
			}
		}
	}
	
	/**
	 * Builds a JMS resource for the given queue member, either by
	 * looking the queue up or by creating it through a session.
	 * Returns null if that fails.
	 * @param ctx
	 * @param jmsQueueMember
	 * @param host
	 */
	JMSResource getJMSResource( Context ctx, String jmsQueueMember, String host, boolean lookupQueue ) {
		// The connection factory is looked up in JNDI under this fixed name on every server.
		String factoryName = "javax.jms.QueueConnectionFactory";
		
		QueueConnectionFactory qconFactory = null;
		QueueConnection qcon = null;
		QueueSession qsession = null;

		try {
			qconFactory = ( QueueConnectionFactory ) ctx.lookup ( factoryName );
			Queue queue= null;
			
			if( lookupQueue ) {
			   queue = (Queue) ctx.lookup( jmsQueueMember );
			} else {
				// The connection and session exist only to create the Queue reference by name; the
				// finally block closes both, and the Queue object is kept in the returned
				// resource.
				qcon = qconFactory.createQueueConnection();
			    qsession = qcon.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
			    queue = qsession.createQueue( jmsQueueMember );
			}
			
			return new JMSResource( qconFactory, queue, messageSelector, host, activeMessages );
	   } catch (NamingException ne) {
		   ICSLogger.warn( 0L, "PQBROWSER", "Exception occurred during PagedQueueBrowser getJMSResource: "+ne.getMessage(), ne );
	   } catch( JMSException je ) {
		   ICSLogger.error( 0L, "PQBROWSER", "Exception occurred during PagedQueueBrowser getJMSResource: "+je.getMessage(), je );
	   }finally {	
    		if( qsession != null ) {
        		try { qsession.close();} catch (Exception e) {}
        	}
        	
    		if( qcon != null ) {
    		    try { qcon.close(); } catch (Exception e) {}  
    		}
    	   } 
		
		// Reached only after a NamingException or JMSException has been logged; callers skip a
		// null resource.
		return null;
	}
	
	/**
	 * Retrieves elements for a page.
	 * Each JMS Resource retrieves its enumerated elements.
	 * If the current resource fails to fill up the page size,
	 * get the next resource and continue filling in the page.
	 * @throws Exception
	 */
	public List getElementsNextPage() throws Exception{
		List retVal = new ArrayList( pageSize );
		int count = 0;
		
		// Holds the same lock as JMSResource.closeJMSResources, so a resource cannot be closed
		// while a page is being read from it.
		synchronized( safety ) {
		
		 while( currentJMSResource != null ) {
			// getElementsEnumeration also updates the resource's last-access time, which keeps the
			// five-minute idle close in closeJMSResources from firing while paging continues.
			while( count < pageSize && currentJMSResource.getElementsEnumeration().hasMoreElements() ) {
				 
				 BaseQueueEventWithActiveFlag evtWithActiveFlag = currentJMSResource.elementsEnumeration.nextBaseQueueEvent();
				 
				 // A message whose payload could not be converted comes back as null; it is
				 // skipped and does not count toward the page.
				 if( evtWithActiveFlag != null ) {
				     MessageDTO dto = new MessageDTO(evtWithActiveFlag.evt);
				     
				     // Active events report the host recorded when they were fetched; browsed
				     // messages report the host of the resource they came from.
				     if( evtWithActiveFlag.activeFlag )
				         dto.setServer( (String)activeMessagesServer.get( evtWithActiveFlag.evt ) );
				     else 
				     	 dto.setServer( currentJMSResource.host );
				      
				     retVal.add( dto );
				     
				     count++;
				 }
				     
			}
			
			// A page that is still short means this resource is used up. It is closed and paging
			// moves on in the same call, so with a page size of 20, eight events from one server
			// and twelve from the next make one page.
			if( count < pageSize ) {
				
				/* 
				 * force close the exhausted resource before moving to the next one
				 */
				ICSLogger.debug( 0L, "PQBROWSER", "About to close the JMSResource from within the getElementsNextPage : "+currentJMSResource );
				currentJMSResource.closeJMSResources( true );				
				
				currentJMSResource = null;
				setCurrentJMSResource();
				
			} else
				break;
		}
		
		return retVal;
		}
	}
	
	/**
	 * Clean up the resources in use
	 */
	public void cleanup() {
		if( currentJMSResource != null ) {
			try {
			    // Closes only if the resource has been idle for at least five minutes and has not
			    // already released its resources (see releaseResources). currentJMSResource is
			    // cleared either way.
			    currentJMSResource.releaseResources();
			} catch( Exception e ) {
				ICSLogger.warn( 0L, "PQBROWSER", "Exception occurred during PagedQueueBrowser cleanup: "+e.getMessage(), e );
			}
			currentJMSResource = null;
			
		}
	}
	
	public int getSize() {
		// The total is the active event count plus the message count JMX reports for the queue. If
		// JMX fails, only the active count is returned.
		int retVal = activeMessages.size();
		
		try {
			if( logicallyDisitributed )
				retVal += jmxAdapter.getJMSLDQueueMessageCount( queueJndiPath, local );
			else
		    	retVal += jmxAdapter.getJMSQueueMessageCount( queueJndiPath, local );
		} catch( JMXException e ) {
			ICSLogger.error( 0L, "PQBROWSER", "Exception occurred during PagedQueueBrowser getSize: "+e.getMessage(), e );
		}
		
		return retVal;
	}
	
	protected void getActiveMessages() throws Exception {
		if( !this.local ) {
		    QueueBrowserAction action = new QueueBrowserAction();
		    // Action code 'A' asks the remote QueueBrowserService for the active events of the
		    // queue named below.
		    action.setAction( 'A' );
		    action.setQueueName( qName );	
		    
		    ManagedServersProperties managedServerProps = new ManagedServersProperties();
		    String sServerHost = null;
		    int nIdx = 1;
		    
		    ArrayList activeMsgs;
		    // Servers are read from ManagedServersProperties under keys 1, 2, 3 and so on; the
		    // first missing key ends the loop.
		    while( (sServerHost = managedServerProps.getProperty( Integer.toString(nIdx))) != null)
		    {
		        activeMsgs = getActiveMessagesOverSocket(action, managedServerProps, nIdx, sServerHost);
		        if( activeMsgs != null)
		        {
		            activeMessages.addAll( activeMsgs );
		        
		            int size = activeMsgs.size();
		            for( int i=0; i<size; i++ )
		               activeMessagesServer.put( activeMsgs.get(i), sServerHost );
		            activeMsgs = null;
		        }
		        nIdx++;
		    }
		} else {

			// In local mode the list is replaced, not appended to, with the events QueueManager
			// returns for this queue.
			activeMessages = getActiveEventsFromQueueManager();
			
			if( activeMessages != null && activeMessages.size() > 0 ) {
				int size = activeMessages.size();
				
				String localHost = "localhost";
				
				// All local active events are tagged with one host: the last non-empty formatted
				// host met while iterating localManagedServers, or localhost if there is none.
				if( localManagedServers != null && localManagedServers.size() > 0 ) {
					Iterator it = localManagedServers.values().iterator();
					
					while( it.hasNext() ) {
						String itVal = ((HostAndPort)it.next()).getFormattedHost();
						if( itVal != null && !itVal.equals("") )
							localHost = itVal;
					}
				}
				
				for( int i=0; i<size; i++ )
			        activeMessagesServer.put( activeMessages.get(i), localHost );
			}
			
		}
	}
    /**
     * Sends the action object over a socket to the server's QueueBrowserService port and reads a
     * QueueBrowserAction back, whose events are returned. A refused connection is only logged at
     * debug level, and the events of the action that was sent are returned instead.
     */
    private ArrayList getActiveMessagesOverSocket( QueueBrowserAction action, ManagedServersProperties managedServerProps, int nIdx, String sServerHost) throws UnknownHostException, IOException, SocketException, ClassNotFoundException
    {
        Socket sock = null;
        ObjectOutputStream os = null;	
        ObjectInputStream is = null;
        try{
            sock = new Socket( sServerHost, managedServerProps.getManagedServerServicePort(null, nIdx, "com.selravia.ics.j2ee.threadmanagement.QueueBrowserService") );
            // Reads that block longer than 30 seconds throw SocketTimeoutException, which
            // propagates to the caller.
            sock.setSoTimeout( 30000 );
            os = new ObjectOutputStream( sock.getOutputStream() );
            os.writeObject( action );
            is = new ObjectInputStream( sock.getInputStream() );
            action = (QueueBrowserAction) is.readObject();
        }catch(ConnectException ce){
            ICSLogger.debug( 0L, "PQBROWSER", "Got ConnectException while retrieving active messages: "+ce.getMessage() );
        }finally{
            if( is != null ){
                try { is.close(); } catch( Exception e ) {}
            }
            if( os != null ){
                try { os.close(); } catch( Exception e ) {}
            }
            if( sock != null ){
                try { sock.close(); } catch( Exception e ) {}
            }
        
        }
        return action.getEvents();
    }
	private ArrayList getActiveEventsFromQueueManager() throws Exception {
		return QueueManager.getActiveEvents( this.qName ); 
	}
	
	public int getPageSize() {
		return this.pageSize;
	}
	
	
	/**
	 * Returns true if there is no current JMS resource
	 * or it has no more elements.
	 */
	public boolean isCleanedUp() {
		// Calls hasMoreElements, which may open a new browse on the broker when the current batch
		// is used up.
		boolean retVal = true;
		
		if( currentJMSResource != null )
			retVal = !currentJMSResource.hasMoreElements();
		
		return retVal;
	}
	
	private void safeCloseContext( Context ctx ) {
		try {
			if( ctx != null )
			    ctx.close();
			} catch( Exception e ) {}	   
	}
	
	/**
	 * Instance initialisers run before any constructor body, so this lock exists before the
	 * constructor starts even though it is declared here.
	 */
	private Object safety = new Object();
	
	/**
	 * Holds a queue on one server together with the
	 * connection factory used to browse it.
	 */
	class JMSResource implements Enumeration {
		
		private QueueConnection qcon;
		private Queue queue;
		private QueueSession qsession;
		private QueueBrowser qbrowser;
		private Enumeration enumeration;
		private String host;
		private QueueConnectionFactory qconFactory;
		private String messageSelector;
		private List activeMessages;
		NestedEnumeration elementsEnumeration;
		
		/**
		 * Refreshed by init and getElementsEnumeration; closeJMSResources compares it with the
		 * current time to find resources idle for five minutes.
		 */
		private long lastAccessedTime = 0;
		private long startPointer = 0;
		private Iterator messageIterator;

		JMSResource( ){
		}
		
		JMSResource( QueueConnectionFactory qconFactory, Queue queue, String messageSelector, String host, List activeMessages ) {
			this.qconFactory = qconFactory;
		    this.queue = queue;
		    this.messageSelector = messageSelector;
		    this.host = host;
		    this.activeMessages = activeMessages;
		}
		
		/**
		 * The first resource to be inited wraps the active events ahead of its own messages. Every
		 * later one wraps an empty iterator, because the flag lives on the outer browser.
		 */
		void init() throws JMSException {
			ICSLogger.debug( 0L, "PQBROWSER", "init called on PagedQueueBrowser.JMSResource instance: "+this );
			
			if( !activeMessagesEnumerated ) {
		        elementsEnumeration = new NestedEnumeration( (activeMessages.iterator()), this );
                activeMessagesEnumerated = true;
			} else
				elementsEnumeration = new NestedEnumeration( (new ArrayList().iterator()), this );	
			
			lastAccessedTime = System.currentTimeMillis();
		}
		
		/**
		 * Each call opens a new connection, session and browser, and walks the queue from its
		 * start. It skips startPointer messages, takes up to 500, and stores the new position. For
		 * example, a 1200-message queue gives batches 1–500, 501–1000 and 1001–1200, and then an
		 * empty batch. The finally block always closes everything, so no connection stays open
		 * between batches.
		 */
		private void getQueueBrowserMessages() throws JMSException {
			try {
			    qcon = qconFactory.createQueueConnection();
			    qsession = qcon.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
		        qbrowser = qsession.createBrowser(queue,messageSelector);

		        /*
			     * We have to advance the pointer to the location in the queue 
			     * that we had processed upto.
			     * If we don't do this, we will erroneously reach the end of 
			     * all message in queue on a second iteration
			     */
			    enumeration = qbrowser.getEnumeration();
			    
			    // The connection is started after the browser's enumeration has been obtained and
			    // before any element is read.
			    qcon.start();
			    
			    List jmsMessages = new ArrayList();
				int currentPointer = 0; 
				int counter = 0;
				
				// counter caps a batch at 500, so currentPointer ends at startPointer plus the
				// number taken, or at the queue length on the last batch.
				while( enumeration.hasMoreElements() && counter < 500 )
				{
					Object element =  enumeration.nextElement();
					
					if( ++currentPointer <= startPointer )
						continue;

					jmsMessages.add( element );
					counter++;
				}

			    startPointer = currentPointer;
			    messageIterator = jmsMessages.iterator();
			} finally {
			    closeJMSResources( true );
			}
		}
		
		/**
		 * With force false this closes only after 300000 ms without access. Each close sets
		 * resourceReleased, including the forced close at the end of every batch fetch.
		 */
		protected void closeJMSResources( boolean force ) {
			/*
			 * Close the connection/session/browser when forced
			 * or after 5 minutes without access.
			 */
			if( force || (System.currentTimeMillis() - lastAccessedTime) >= 5*60*1000 ) {
				synchronized( safety ) {
					
					ICSLogger.debug( 0L, "PQBROWSER", "Closing the queueBrowser for elementsEnumeration in PagedQueueBrowser.JMSResource.closeJMSResources : "+elementsEnumeration+"after: "+(System.currentTimeMillis() - lastAccessedTime)+" milliseconds" );
					
					/*
					 * Disassociate from the enumeration as well
					 */
					enumeration = null;
					
				    if( qbrowser != null ) {
				    	try { qbrowser.close(); } catch(Exception e) {}
				    }
				    qbrowser = null;
				    
				    if( qsession != null ) {
				    	try { qsession.close(); } catch(Exception e) {}
				    }
				    qsession = null;
				    
				    if( qcon != null ) {
				    	try { qcon.close(); } catch(Exception e) {}
				    }
				    qcon = null;
				    
				    resourceReleased = true;
				}
			}
		}
		
		protected boolean resourceReleased = false;
		
		/**
		 * Cleanup the resource. 
		 */
		public void releaseResources() throws Exception{
			ICSLogger.debug( 0L, "PQBROWSER", "releaseResources called on PagedQueueBrowser.JMSResource instance: "+this );
            if( !resourceReleased )
			    closeJMSResources( false );	
		}
		
		public boolean resourcesReleased() {
			return resourceReleased;
		}
		
		NestedEnumeration getElementsEnumeration() {
			lastAccessedTime = System.currentTimeMillis();
			return elementsEnumeration;
		}

		/**
		 * When the buffered batch is used up, fetches the next one from the broker. A JMSException
		 * is logged and reported as no more elements.
		 */
		public boolean hasMoreElements() {
			boolean retVal = (messageIterator!=null && messageIterator.hasNext());
			
			if( !retVal ) {
				try {
					getQueueBrowserMessages();
				} catch( JMSException e) {
				    ICSLogger.error( 0L, "PQBROWSER", "Exception occurred during JMSResource hasMoreElements: "+e.getMessage(), e );
				}
				
				retVal = (messageIterator!=null && messageIterator.hasNext());
			}
			
			return retVal;
		}

		public Object nextElement() {
			if( messageIterator != null && messageIterator.hasNext() )
			    return messageIterator.next();
			
			return null;
		} 
		
	}
	
	/**
	 * Enumeration to traverse active messages followed
	 * by messages in the underlying queues 
	 *
	 */
	final static class NestedEnumeration implements Enumeration {

		private Iterator initIterator;
		private Enumeration enumToFollow;

		NestedEnumeration( Iterator initIterator, Enumeration enumToFollow ){
			this.initIterator = initIterator;
			this.enumToFollow = enumToFollow;
		}

		public boolean hasMoreElements(){
			return initIterator.hasNext() || enumToFollow.hasMoreElements();
		}

		public BaseQueueEventWithActiveFlag nextBaseQueueEvent(){
			if( initIterator.hasNext() )
				return new BaseQueueEventWithActiveFlag ( ( BaseQueueEvent ) initIterator.next(), true );

			if( enumToFollow.hasMoreElements() ) {
				try {
					// Only ObjectMessage bodies holding a BaseQueueEvent are accepted; any cast or
					// getObject failure is logged and turned into a null result.
					return new BaseQueueEventWithActiveFlag( (BaseQueueEvent ) (( ObjectMessage ) enumToFollow.nextElement()).getObject(), false );  
				} catch ( Exception e ) {
				   ICSLogger.error( 0L, "PQBROWSER", "exception occurred in NestedEnumeration.nextBaseQueueEvent() ", e );
				}
			}
			
			return null;
		}

		public Object nextElement(){
			return nextBaseQueueEvent();
		}
	}
	
	/**
	 * Pairs a queue event with a flag telling
	 * whether the event is currently active.
	 */
	final static class BaseQueueEventWithActiveFlag {
		BaseQueueEvent evt;
		boolean activeFlag;
		
		BaseQueueEventWithActiveFlag( BaseQueueEvent evt, boolean activeFlag ) {
			this.evt = evt;
			this.activeFlag = activeFlag;
		}
	}
	
	  /**
	   * Runs the same skip-and-take steps as getQueueBrowserMessages over 125 strings with a batch
	   * size of 50. The passes yield elements 1–50, 51–100 and 101–125, and then nothing, since
	   * the fourth pass skips all 125.
	   */
	  public static void main( String [] args ) throws Exception {
		  List elements = new ArrayList();
		  for( int i=1; i<=125; i++ )
			  elements.add( "element"+i );
		  
		  
		  Iterator it = elements.iterator();
		  
		  List jmsMessages1 = new ArrayList();
		  
		  int currentPointer = 0; 
		  int startPointer = 0;
		  int counter = 0;
		  
			while( it.hasNext() && counter < 50 )
			{
				Object element =  it.next();
				if( ++currentPointer < startPointer )
					continue;

				jmsMessages1.add( element );
				counter++;
			}

		    startPointer = currentPointer;
		    currentPointer = 0; 
		    counter = 0;
		    
			it = elements.iterator();
			
			List jmsMessages2 = new ArrayList();
			
			while( it.hasNext() && counter < 50 )
			{
				Object element =  it.next();
				if( ++currentPointer <= startPointer )
					continue;

				jmsMessages2.add( element );
				counter++;
			}
			
			startPointer = currentPointer;
			currentPointer = 0; 
			counter = 0;
		    
			it = elements.iterator();
			
			List jmsMessages3 = new ArrayList();
			
			while( it.hasNext() && counter < 50 )
			{
				Object element =  it.next();
				if( ++currentPointer <= startPointer )
					continue;

				jmsMessages3.add( element );
				counter++;
			}
			
			startPointer = currentPointer;
			startPointer = currentPointer;
			currentPointer = 0; 
			counter = 0;
		    
			it = elements.iterator();
			
			List jmsMessages4 = new ArrayList();
			
			while( it.hasNext() && counter < 50 )
			{
				Object element =  it.next();
				if( ++currentPointer <= startPointer )
					continue;

				jmsMessages4.add( element );
				counter++;
			}
			
			startPointer = currentPointer;
	  }		  
}
