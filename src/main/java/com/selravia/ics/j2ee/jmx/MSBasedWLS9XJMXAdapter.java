/*
 * Reads a domain's server and JMS configuration once, through the admin server's domain runtime
 * MBean server, then answers queries about queue message counts, distributed queue members and
 * topic durable subscribers. It answers those by opening short JMX connections to each managed
 * server's runtime MBean server. Full construction connects with the admin URL and credentials
 * from ICSServiceProperties, then fills the maps in a fixed order: domain configuration, then
 * managed servers, then JMS servers, then JMS modules. Each later step reads what the earlier ones
 * stored. The saved username and password are reused for every managed-server connection, so
 * getServiceURL must have run before any query.
 */
package com.selravia.ics.j2ee.jmx;

import com.selravia.ics.j2ee.util.ICSServiceProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;
import javax.naming.NamingException;

public class MSBasedWLS9XJMXAdapter implements IJMXAdapter
{

	/**
	 * Runs a full initialization against the configured admin server, then reads all durable
	 * subscribers and discards the list.
	 */
	public static void main( String args[] ) throws Exception
	{
		MSBasedWLS9XJMXAdapter adapter = new MSBasedWLS9XJMXAdapter();

		adapter.getJMSTopicDurableSubscribers();
	}

	/**
	 * Queue JNDI name (or the local JNDI name when JNDIName is null) to queue configuration name,
	 * over all JMS modules; a later module with the same JNDI name overwrites the entry.
	 */
	private Map jmsDstinationMap = new HashMap();

	/**
	 * Same as passing true: the adapter is fully loaded from the admin server before it is
	 * returned.
	 */
	MSBasedWLS9XJMXAdapter() throws Exception
	{
		this( true );
	}

	/**
	 * Constructor for a WebLogic 9.x JMX adapter.
	 * 
	 * @param initFull inits all data about the mbeans (queue metadata, etc); set to true for a normal initialization
	 * or set to false if you intend to initialize this instance by hand
	 * 
	 */
	MSBasedWLS9XJMXAdapter( boolean initFull ) throws Exception
	{
		// With initFull false no connection is made, so every map stays empty and username and
		// password stay null until getServiceURL runs.
		if ( initFull )
		{
			JMXConnector adminConnector = null;
			try
			{
				// The admin connector is held only while the maps are filled; the finally block
				// closes it even when a step throws, and the exception then leaves the
				// constructor.
				adminConnector = getAdminServerConnector();
				MBeanServerConnection adminConnection = adminConnector.getMBeanServerConnection();
				this.initialize( adminConnection );

			}
			finally
			{
				if ( adminConnector != null )
				{
					adminConnector.close();
				}
			}
		}
	}

	// save the username and password for later use
	private String username = null;
	private String password = null;

	private JMXServiceURL getServiceURL()  throws Exception{
		ICSServiceProperties serviceProps = new ICSServiceProperties();
		String url = serviceProps.getProperty("AdminURL");
		this.username = serviceProps.getProperty("AdminUsername");
		this.password = serviceProps.getProperty("AdminPassword");
		// The first five characters are dropped by length, whatever they are, so the scheme itself
		// is not checked.
		String hostAndPort = url.substring("t3://".length());
		// Splits at the first colon; a URL with no colon makes indexOf return -1 and substring
		// throws StringIndexOutOfBoundsException.
		String host = hostAndPort.substring(0, hostAndPort.indexOf(":"));
		String port = hostAndPort.substring(hostAndPort.indexOf(":") + 1);
		// A non-numeric port throws NumberFormatException out of the constructor.
		int portNumber = (new Integer(port)).intValue();
		// The domainruntime path selects the MBean server that exposes DomainRuntimeService and,
		// through it, the whole domain configuration.
		JMXServiceURL serviceURL =//
		new JMXServiceURL("t3", // protocol
				host , // host
				portNumber, // port number
				"/jndi/weblogic.management.mbeanservers.domainruntime");// path (required)
		return serviceURL;
	}

	/**
	 * getServiceURL runs first so that username and password are set before they go into the
	 * environment table.
	 */
	private JMXConnector getAdminServerConnector() throws Exception, NamingException
	{
		JMXServiceURL serviceURL = getServiceURL();

		// establish a JMX connection to the server
		Hashtable h = new Hashtable();
		h.put( Context.SECURITY_PRINCIPAL, this.username );
		h.put( Context.SECURITY_CREDENTIALS, this.password );
		// JMXConnectorFactory looks up the provider for the "t3" protocol in this package; without
		// it the factory has no provider for that protocol.
		h.put( JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote" );

		return JMXConnectorFactory.connect( serviceURL, h );
	}

	/**
	 * Order matters: domainConfiguration must be set before every later step reads attributes from
	 * it, initializeJMSServers reads adminIsTheOnlyServer set by initializeManagedServers, and
	 * initQueues looks JMS servers up in jmsServersMap.
	 */
	private void initialize( MBeanServerConnection adminConnection ) throws Exception
	{

		this.initDomainConfiguration( adminConnection );

		initDomainName( adminConnection );

		this.initializeManagedServers( adminConnection );

		this.initializeJMSServers( adminConnection );

		this.initializeJMSModule( adminConnection );
	}

	private ObjectName domainConfiguration = null;

	/**
	 * Resolves the DomainConfiguration ObjectName from the DomainRuntimeService MBean; the other
	 * init methods read their attributes from this name.
	 */
	public void initDomainConfiguration( MBeanServerConnection adminConnection ) throws Exception
	{
		ObjectName service =//
		new ObjectName( "com.bea:Name=DomainRuntimeService,Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean" );
		domainConfiguration = (ObjectName) adminConnection.getAttribute( service, "DomainConfiguration" );
	}

	/**
	 * Unlike the admin connector, this targets the per-server runtime MBean server, which exposes
	 * that server's JMS runtime counters; it uses the credentials saved by getServiceURL.
	 */
	private JMXConnector getManagedServerConnector( HostAndPort hostAndPort ) throws IOException
	{
		// establish a JMX connection to the server
		JMXServiceURL managedServiceURL = new JMXServiceURL( hostAndPort.getProtocol(), hostAndPort.getFormattedHost(), hostAndPort.getPort(),
				"/jndi/weblogic.management.mbeanservers.runtime" );

		Hashtable h = new Hashtable();
		h.put( Context.SECURITY_PRINCIPAL, this.username );
		h.put( Context.SECURITY_CREDENTIALS, this.password );
		h.put( JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote" );
		return JMXConnectorFactory.connect( managedServiceURL, h );
	}

	/**
	 * Replaces the value taken from the weblogic.domain system property with the name reported by
	 * the domain configuration.
	 */
	private void initDomainName( MBeanServerConnection adminConnection ) throws Exception
	{
		domainName = (String) adminConnection.getAttribute( domainConfiguration, "Name" );
	}

	/**
	 * Distributed queue JNDI name to the list of its member names, filled by
	 * initDistributedQueues.
	 */
	private Map jmsDistributedQueueMembers = new HashMap();

	/** map that holds the managed servers. Key: server name. Value: HostAndPort obj */
	private Map managedServers = new HashMap();
	/** map that holds the managed servers that are local to this ICS. Key: server name. Value: HostAndPort obj */
	private Map localManagedServers = new HashMap();

	/**
	 * Defaults come from this JVM's system properties; if weblogic.Name is unset,
	 * localManagedServer is null and no server is treated as local.
	 */
	private String domainName = System.getProperty( "weblogic.domain" );
	private String localManagedServer = System.getProperty( "weblogic.Name" );
	/**
	 * Set only when the domain has no server without "admin" or "Admin" in its name; it lets JMS
	 * servers on the admin server be loaded.
	 */
	private boolean adminIsTheOnlyServer = false;

	/**
	 * A name containing "admin" or "Admin" marks the admin server (the match is case-sensitive, so
	 * "ADMIN1" counts as managed). Each managed server is stored under two keys, for example "ms1"
	 * and "ms1 (migratable)", both pointing at one HostAndPort object, so JMS servers targeted at
	 * a migratable target resolve to the same host. If several servers look like the admin server,
	 * the last one read wins.
	 */
	private void initializeManagedServers( MBeanServerConnection adminConnection ) throws Exception
	{
		ObjectName[] servers = (ObjectName[]) adminConnection.getAttribute( domainConfiguration, "Servers" );

		HostAndPort adminServer = null;
		String adminServerName = null;
		int length = servers.length;
		for ( int i = 0; i < length; i++ ){
			String name = (String) adminConnection.getAttribute( servers[i], "Name" );
			
			String listenAddress = (String) adminConnection.getAttribute( servers[i], "ListenAddress" );
			Integer listenPort = (Integer) adminConnection.getAttribute( servers[i], "ListenPort" );
			HostAndPort hostAndPort = new HostAndPort( listenAddress, listenPort );

			if ( name.indexOf( "admin" ) == -1 && name.indexOf( "Admin" ) == -1 ){
				managedServers.put( name, hostAndPort );
				managedServers.put( name + WLS_JMS_SERVER_MIG_SUFFIX, hostAndPort );
				if ( name.equals( this.localManagedServer )){
					this.localManagedServers.put( name, hostAndPort );
					this.localManagedServers.put( name + WLS_JMS_SERVER_MIG_SUFFIX, hostAndPort );
				}
			}
			else{
				adminServerName = name;
				adminServer = hostAndPort;
			}
		}

		// A domain with only the admin server uses it as the sole managed and local server, under
		// its plain name only.
		if ( managedServers.isEmpty() && adminServer != null ){
			adminIsTheOnlyServer = true;
			managedServers.put( adminServerName, adminServer );
			localManagedServers.put( adminServerName, adminServer );
		}
	}

	/**
	 * Returns the live map, so changes made by a caller also change this adapter's lookups.
	 */
	public Map getManagedServers(){
		return this.managedServers;
	}

	public Map getLocalManagedServers(){
		return this.localManagedServers;
	}

	/**
	 * Sums counts over every JNDI key that contains the given name followed by "@". For example
	 * "jms/Q1" matches "jms/Q1@JMSServer1", but not the bare key "jms/Q1", which
	 * getJMSLDQueueMessageCount handles. Each match opens its own connection to the target server.
	 */
	public int getJMSQueueMessageCount( String jmsDestinationJNDI, boolean local ) throws JMXException
	{
		int retVal = 0;
		List jmsServers = getJMSServers( local );
		Iterator it = jmsServers.iterator();

		while ( it.hasNext() )
		{
			JMSServer jmsServer = (JMSServer) it.next();
			for ( Iterator it2 = jmsServer.destinationsJNDI.keySet().iterator(); it2.hasNext(); )
			{
				String jndiName = (String) it2.next();
				if ( jndiName.indexOf( jmsDestinationJNDI + "@" ) != -1 ){
					retVal += this.countJMSQueueMessages( jmsServer, (String) jmsServer.destinationsJNDI.get( jndiName ) );
				}
			}

		}

		return retVal;
	}

	/**
	 * Uses an exact JNDI key lookup; every JMS server in the chosen list that holds this key adds
	 * its count.
	 */
	public int getJMSLDQueueMessageCount( String jmsDestinationJNDI, boolean local ) throws JMXException
	{
		int retVal = 0;
		List jmsServers = getJMSServers( local );
		Iterator it = jmsServers.iterator();

		while ( it.hasNext() )
		{
			JMSServer jmsServer = (JMSServer) it.next();
			String jmsDestinationName = (String) jmsServer.destinationsJNDI.get( jmsDestinationJNDI );
			if ( jmsDestinationName != null ){
				retVal += this.countJMSQueueMessages( jmsServer, jmsDestinationName );
			}

		}

		return retVal;
	}

	/**
	 * Returns the current message count of one destination on one JMS server, read from the
	 * runtime of the server that JMS server is targeted at.
	 */
	private int countJMSQueueMessages( JMSServer jmsServer, String jmsDestinationName ) throws JMXException
	{
		int retVal = 0;
		JMXConnector managedConnector = null;
		// The target server name, plain or migratable, must be a key of managedServers. An
		// untargeted JMS server has no runtime, so nothing is counted for it.
		HostAndPort targetHost = (HostAndPort) managedServers.get( jmsServer.getTargetServer() );
		if ( targetHost == null ){
			return retVal;
		}
		try
		{
			// A new connection per call; the finally block closes it whatever happens.
			managedConnector = getManagedServerConnector( targetHost );
			MBeanServerConnection managedConnection = managedConnector.getMBeanServerConnection();

			ObjectName service = new ObjectName( "com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean" );
			ObjectName serverRuntime = (ObjectName) managedConnection.getAttribute( service, "ServerRuntime" );
			ObjectName jmsRuntime = (ObjectName) managedConnection.getAttribute( serverRuntime, "JMSRuntime" );

			ObjectName[] jmsServerRuntimes = (ObjectName[]) managedConnection.getAttribute( jmsRuntime, "JMSServers" );
			for ( int i = 0; i < jmsServerRuntimes.length; i++ )
			{
				ObjectName jmsServerRuntime = jmsServerRuntimes[i];
				// Only the runtime of the JMS server being counted is read.
				if ( !jmsServer.getName().equals( managedConnection.getAttribute( jmsServerRuntime, "Name" ) ) ){
					continue;
				}
				ObjectName[] jmsDestinationRuntimes = (ObjectName[]) managedConnection.getAttribute( jmsServerRuntime, "Destinations" );

				for ( int j = 0; j < jmsDestinationRuntimes.length; j++ ){
					String name = (String) managedConnection.getAttribute( jmsDestinationRuntimes[j], "Name" );
					if ( name != null )
					{
						// A runtime destination counts if its name is the plain queue name,
						// contains "!Q1@" (as in "MyModule!Q1@JMSServer1"), or ends with "!Q1",
						// taking "Q1" as jmsDestinationName. All matches on this JMS server's
						// runtime are summed.
						if ( name.equals( jmsDestinationName ) || name.indexOf( "!" + jmsDestinationName + "@" ) != -1
								|| name.endsWith( "!" + jmsDestinationName )){
							Long messagesCurrentCount = (Long) managedConnection.getAttribute( jmsDestinationRuntimes[j],
									"MessagesCurrentCount" );
							// intValue keeps the low 32 bits, so a count above Integer.MAX_VALUE
							// wraps.
							retVal += messagesCurrentCount.intValue();
						}
					}
				}
			}
		}
		catch ( MalformedObjectNameException e )
		{
			throw new JMXException( e );
		}
		catch ( MBeanException e )
		{
			throw new JMXException( e );
		}
		catch ( InstanceNotFoundException e )
		{}
		catch ( IOException e )
		{}
		catch ( ReflectionException e )
		{}
		catch ( AttributeNotFoundException e )
		{}
		finally
		{
			if ( managedConnector != null ){
				try
				{
					managedConnector.close();
				}
				catch ( Exception e )
				{}
			}
		}

		// Malformed names and MBean failures become JMXException, while missing instances or
		// attributes, I/O and reflection errors end the scan silently, so the sum collected so far
		// is returned (0 if the connection failed).
		return retVal;
	}

	/**
	 * The order of these names fixes the list indices 0 to 9 that getJMSTopicDurableSubscribers
	 * reads back, so a change here must be matched there.
	 */
	private static final String[] durableSubscriberAttributes = //
	{ "Name",
			"Active", "BytesCurrentCount", "BytesPendingCount", "ClientID", "MessagesCurrentCount",
			"MessagesPendingCount", "NoLocal", "Selector", "MessagesReceivedCount" };

	private static String WLS_JMS_SERVER_MIG_SUFFIX = null;

	/**
	 * Runs before any instance exists, so the suffix is set when initializeManagedServers and
	 * initializeJMSServers build keys from it; the default includes a leading space.
	 */
	static
	{
		WLS_JMS_SERVER_MIG_SUFFIX = System.getProperty( "WLS_JMS_SERVER_MIG_SUFFIX" );
		if ( WLS_JMS_SERVER_MIG_SUFFIX == null ){
			WLS_JMS_SERVER_MIG_SUFFIX = " (migratable)";
		}
	}

	/**
	 * Walks every JMS destination on each managed server's runtime and returns one
	 * DurableSubscriberDTO per durable subscriber found. IOException and malformed-name or MBean
	 * errors become JMXException. A missing instance or attribute, or a reflection error, stops
	 * the whole walk and returns what was collected so far.
	 */
	public List getJMSTopicDurableSubscribers() throws JMXException
	{
		List retVal = new ArrayList();
		JMXConnector managedServerConnector = null;
		try
		{

			MBeanServerConnection managedConnection = null;

			// Each server is in the map twice (by its name and its migratable name): read it once.
			Iterator it = new HashSet( this.managedServers.values() ).iterator();
			while ( it.hasNext() )
			{
				HostAndPort hostAndPort = (HostAndPort) it.next();
				managedServerConnector = this.getManagedServerConnector( hostAndPort );
				managedConnection = managedServerConnector.getMBeanServerConnection();

				ObjectName service = new ObjectName( "com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean" );
				ObjectName serverRuntime = (ObjectName) managedConnection.getAttribute( service, "ServerRuntime" );
				ObjectName jmsRuntime = (ObjectName) managedConnection.getAttribute( serverRuntime, "JMSRuntime" );
				ObjectName[] jmsServerRuntimes = (ObjectName[]) managedConnection.getAttribute( jmsRuntime, "JMSServers" );
				for ( int i = 0; i < jmsServerRuntimes.length; i++ )
				{
					ObjectName jmsServerRuntime = jmsServerRuntimes[i];
					ObjectName[] jmsDestinationRuntimes = (ObjectName[]) managedConnection.getAttribute( jmsServerRuntime, "Destinations" );

					for ( int j = 0; j < jmsDestinationRuntimes.length; j++ )
					{
						ObjectName[] durableSubscribers = (ObjectName[]) managedConnection.getAttribute(
								jmsDestinationRuntimes[j], "DurableSubscribers" );
						// A destination may report null here; only non-null arrays are read.
						if ( durableSubscribers != null ){
							for ( int k = 0; k < durableSubscribers.length; k++ )
							{

								// One round trip per subscriber reads all ten attributes in
								// durableSubscriberAttributes order.
								AttributeList list = managedConnection.getAttributes( durableSubscribers[k], durableSubscriberAttributes );

								String dsName = (String) ( (Attribute) list.get( 0 ) ).getValue();

								DurableSubscriberDTO dto = new DurableSubscriberDTO();
								dto.setActive( (Boolean) ( (Attribute) list.get( 1 ) ).getValue() );
								dto.setBytesCurrentCount( (Long) ( (Attribute) list.get( 2 ) ).getValue() );
								dto.setBytesPendingCount( (Long) ( (Attribute) list.get( 3 ) ).getValue() );
								dto.setClientId( (String) ( (Attribute) list.get( 4 ) ).getValue() );
								dto.setMessagesCurrentCount( (Long) ( (Attribute) list.get( 5 ) ).getValue() );
								dto.setMessagesPendingCount( (Long) ( (Attribute) list.get( 6 ) ).getValue() );
								dto.setName( dsName );
								dto.setNoLocal( (Boolean) ( (Attribute) list.get( 7 ) ).getValue() );
								dto.setSelector( (String) ( (Attribute) list.get( 8 ) ).getValue() );
								dto.setMessagesReceivedCount( (Long) ( (Attribute) list.get( 9 ) ).getValue() );
								retVal.add( dto );
							}
						}
					}
				}
				// Closed per server so that only one connection is open at a time; after the last
				// server the finally block calls close again on the same connector.
				managedServerConnector.close();
			} // end while
		}
		catch ( MalformedObjectNameException e )
		{
			throw new JMXException( e );
		}
		catch ( MBeanException e )
		{
			throw new JMXException( e );
		}
		catch ( InstanceNotFoundException e )
		{}
		catch ( IOException e )
		{
			throw new JMXException( e );
		}

		catch ( AttributeNotFoundException e )
		{}
		catch ( ReflectionException e )
		{}
		finally
		{
			if ( managedServerConnector != null ){
				try
				{
					managedServerConnector.close();
				}
				catch ( Exception e )
				{}
			}
		}

		return retVal;
	}

	/**
	 * For each member of the distributed queue, finds the first JMS server in list order whose
	 * destinations hold that member name. The key is "jmsServerName/runtimeName", for example
	 * "JMSServer1/MyModule!Q1", and the value is the target server name. Members found on no
	 * listed server are left out.
	 */
	public Map getJMSDistributedQueueMembers( String jmsQueue, boolean local )
	{
		Map retVal = new HashMap();

		List jmsServers = getJMSServers( local );

		// jmsQueue must be a distributed queue JNDI name loaded during initialization; for any
		// other value the lookup gives null and iterator() throws NullPointerException.
		List jmsQueueMembers = (List) jmsDistributedQueueMembers.get( jmsQueue );
		Iterator it = jmsQueueMembers.iterator();
		while ( it.hasNext() ){

			String jmsQueueMember = (String) it.next();
			Iterator it2 = jmsServers.iterator();
			while ( it2.hasNext() ){

				JMSServer jmsServer = (JMSServer) it2.next();
				// destinations is keyed by queue configuration name, which is what the member
				// names are matched against.
				String jmsQueueMemberName = (String) jmsServer.getDestinations().get( jmsQueueMember );
				if (jmsQueueMemberName!=null) {
					retVal.put(jmsServer.getName()+"/"+jmsQueueMemberName, jmsServer.getTargetServer());
					break;
				}

			}

		}
		return retVal;
	}

	/**
	 * Only JMSSystemResource and JMSInteropModule resources are read. The sub-deployment map is
	 * created once and shared across modules, so a sub-deployment name from an earlier module
	 * stays visible and a later one with the same name replaces it.
	 */
	private void initializeJMSModule( MBeanServerConnection adminConnection ) throws Exception
	{
		Map subDeploymentsAndJMSServers = new HashMap();

		ObjectName[] systemResources = (ObjectName[]) adminConnection.getAttribute( domainConfiguration, "SystemResources" );
		int length = systemResources.length;
		for ( int i = 0; i < length; i++ ){
			String name = (String) adminConnection.getAttribute( systemResources[i], "Name" );
			String type = (String) adminConnection.getAttribute( systemResources[i], "Type" );

			boolean jmsSystemResource = false;
			if ( type.equals( "JMSSystemResource" ) || type.equals( "JMSInteropModule" ) ){
				// True only for JMSSystemResource; initQueues then prefixes runtime destination
				// names with the module name.
				jmsSystemResource = type.equals( "JMSSystemResource" );
				ObjectName jmsResource = (ObjectName) adminConnection.getAttribute( systemResources[i], "JMSResource" );

				ObjectName[] subDeployments = (ObjectName[]) adminConnection.getAttribute( systemResources[i], "SubDeployments" );
				for ( int j = 0; j < subDeployments.length; j++ )
				{
					String subDeploymentName = (String) adminConnection.getAttribute( subDeployments[j], "Name" );
					ObjectName[] targets = (ObjectName[]) adminConnection.getAttribute( subDeployments[j], "Targets" );
					for ( int k = 0; k < targets.length; k++ )
					{
						String targetType = (String) adminConnection.getAttribute( targets[k], "Type" );
						// Only JMS server targets are kept; if a sub-deployment has several, the
						// last one read wins.
						if ( targetType.equals( "JMSServer" ) )
						{
							String jmsServerName = (String) adminConnection.getAttribute( targets[k], "Name" );
							subDeploymentsAndJMSServers.put( subDeploymentName, jmsServerName );
						}
					}
				}

				initQueues( name, adminConnection, jmsResource, subDeploymentsAndJMSServers, jmsSystemResource );

				initDistributedQueues( name, adminConnection, jmsResource );
			}
		}//end for

	}

	/**
	 * Stores each distributed queue's member names under its JNDI name; a queue with no members
	 * gets an empty list, and a repeated JNDI name replaces the earlier list.
	 */
	private void initDistributedQueues( String jmsResourceName, MBeanServerConnection adminConnection, ObjectName jmsResource )
			throws Exception
	{
		ObjectName[] queues = (ObjectName[]) adminConnection.getAttribute( jmsResource, "DistributedQueues" );
		for ( int j = 0; j < queues.length; j++ )
		{
			String qname = (String) adminConnection.getAttribute( queues[j], "Name" );
			String qjndiname = (String) adminConnection.getAttribute( queues[j], "JNDIName" );
			ObjectName[] dQueueMembers = (ObjectName[]) adminConnection.getAttribute( queues[j], "DistributedQueueMembers" );
			List distributedQueueMembers = null;
			int length = dQueueMembers.length;
			if ( length > 0 ){
				distributedQueueMembers = new ArrayList( length );
				for ( int i = 0; i < length; i++ )
				{
					String qMembername = (String) adminConnection.getAttribute( dQueueMembers[i], "Name" );
					distributedQueueMembers.add( qMembername );

				}
			}
			else
			{
				distributedQueueMembers = new ArrayList( 0 );
			}
			jmsDistributedQueueMembers.put( qjndiname, distributedQueueMembers );
		}// end for
	}

	/**
	 * Registers each queue with the JMS server its sub-deployment targets. Queues whose JMS server
	 * was not loaded, because it was on the admin server or its sub-deployment is unknown, go only
	 * into jmsDstinationMap.
	 */
	private void initQueues( String jmsResourceName, MBeanServerConnection adminConnection, ObjectName jmsResource, Map subDeploymentsAndJMSServers,
			boolean jmsSystemResource ) throws Exception
	{
		ObjectName[] queues = (ObjectName[]) adminConnection.getAttribute( jmsResource, "Queues" );
		for ( int j = 0; j < queues.length; j++ )
		{
			String queueName = (String) adminConnection.getAttribute( queues[j], "Name" );
			String queueJNDIName = (String) adminConnection.getAttribute( queues[j], "JNDIName" );
			String queueLocalJNDIName = (String) adminConnection.getAttribute( queues[j], "LocalJNDIName" );
			// Falls back to LocalJNDIName; if both are null the null key is stored, which HashMap
			// allows.
			if ( queueJNDIName == null && queueLocalJNDIName != null ){
				queueJNDIName = queueLocalJNDIName;
			}
			jmsDstinationMap.put( queueJNDIName, queueName );

			String queueSubDeploymentName = (String) adminConnection.getAttribute( queues[j], "SubDeploymentName" );
			String jmsServerName = (String) subDeploymentsAndJMSServers.get( queueSubDeploymentName );
			if ( jmsServerName != null )
			{
				JMSServer jmsServer = (JMSServer) jmsServersMap.get( jmsServerName );
				if ( jmsServer != null )
				{
					if ( jmsSystemResource ){
						// The runtime name of a system-module queue has the form module "!" queue,
						// for example "MyModule!Q1", which is what getJMSDistributedQueueMembers
						// reports.
						jmsServer.getDestinations().put( queueName, jmsResourceName + "!" + queueName );
					}
					else{
						jmsServer.getDestinations().put( queueName, queueName );
					}
					// The JNDI entry maps to the plain queue name; countJMSQueueMessages accepts
					// runtime names that equal it, contain "!Q1@" or end with "!Q1".
					jmsServer.destinationsJNDI.put( queueJNDIName, queueName );
				}
			}
		}
	}

	private List jmsServers = new ArrayList();
	private Map jmsServersMap = new HashMap();

	/**
	 * Loads each configured JMS server with its target server name, skipping servers targeted at
	 * the admin server unless the admin server is the only one. Untargeted JMS servers are kept
	 * with a null target and are never local.
	 */
	private void initializeJMSServers( MBeanServerConnection adminConnection ) throws Exception
	{
		ObjectName[] jmsServersN = (ObjectName[]) adminConnection.getAttribute( domainConfiguration, "JMSServers" );
		int length = jmsServersN.length;
		for ( int i = 0; i < length; i++ ){
			String name = (String) adminConnection.getAttribute( jmsServersN[i], "Name" );

			String targetServer = null;
			ObjectName[] targets = (ObjectName[]) adminConnection.getAttribute( jmsServersN[i], "Targets" );
			for ( int j = 0; j < targets.length; j++ )
			{
				String type = (String) adminConnection.getAttribute( targets[j], "Type" );
				if ( type.equals( "Server" ) || type.equals( "MigratableTarget" ) ){
					// If several targets are of type Server or MigratableTarget, the last one read
					// is kept.
					targetServer = (String) adminConnection.getAttribute( targets[j], "Name" );
				}

			}

			// don't load servers that are on the admin box ( local or remote )
			if ( adminIsTheOnlyServer || targetServer == null
					|| ( targetServer.indexOf( "admin" ) == -1 && targetServer.indexOf( "Admin" ) == -1 )){
				// With localManagedServer "ms1", targets "ms1" and "ms1 (migratable)" are local.
				boolean isLocal = ( targetServer != null && ( targetServer.equals( localManagedServer ) || targetServer
						.equals( localManagedServer
								+ MSBasedWLS9XJMXAdapter.WLS_JMS_SERVER_MIG_SUFFIX ) ) );

				Map serverDestinations = new HashMap();
				// The map passed here becomes the server's destinations, filled later by
				// initQueues.
				JMSServer server = new JMSServer( name, targetServer, serverDestinations );
				jmsServers.add( server );
				jmsServersMap.put( name, server );

				if ( isLocal ){
					localJMSServers.add( server );
				}
			}
		}

	}

	/**
	 * Returns the live list, not a copy.
	 */
	private List getJMSServers( boolean local )
	{
		if ( local ){
			return localJMSServers;
		}
		else{
			return jmsServers;
		}
	}

	private List localJMSServers = new ArrayList();

	/**
	 * One configured JMS server: its name, the server or migratable target it runs on,
	 * destinations (queue name to runtime destination name) and destinationsJNDI (JNDI name to
	 * queue name). As an inner class it can only be created by an adapter instance.
	 */
	private final class JMSServer
	{
		private String name = null;
		private String targetServer = null;
		/**
		 * Replaced by the map passed to the constructor.
		 */
		private Map destinations = new HashMap();
		private Map destinationsJNDI = new HashMap();

		JMSServer( String name, String targetServer, Map destinations )
		{
			this.name = name;
			this.targetServer = targetServer;
			this.destinations = destinations;
		}

		public Map getDestinations()
		{
			return destinations;
		}

		public void setDestinations( Map destinations )
		{
			this.destinations = destinations;
		}

		public String getName()
		{
			return name;
		}

		public void setName( String name )
		{
			this.name = name;
		}

		public String getTargetServer()
		{
			return targetServer;
		}

		public void setTargetServer( String targetServer )
		{
			this.targetServer = targetServer;
		}

		@Override
		public String toString()
		{
			return "JMSServer name: " + name + "targetServer: " + targetServer + "destinations: " + destinations + "destinationsJNDI: "
					+ destinationsJNDI;
		}

	}

	/**
	 * Reconnects to the admin server and reloads everything, so the copy shares no maps with this
	 * instance.
	 */
	public MSBasedWLS9XJMXAdapter copy() throws Exception
	{
		return new MSBasedWLS9XJMXAdapter( true );
	}

	public void refreshState() throws JMXException
	{
	}

	private void initTopics( MBeanServerConnection adminConnection, ObjectName jmsResource, Map subDeploymentsAndJMSServers ) throws Exception
	{
		ObjectName[] topics = (ObjectName[]) adminConnection.getAttribute( jmsResource, "Topics" );
		for ( int j = 0; j < topics.length; j++ )
		{
			String topicName = (String) adminConnection.getAttribute( topics[j], "Name" );
			String topicJNDIName = (String) adminConnection.getAttribute( topics[j], "JNDIName" );

			String topicSubDeploymentName = (String) adminConnection.getAttribute( topics[j], "SubDeploymentName" );
			String jmsServerName = (String) subDeploymentsAndJMSServers.get( topicSubDeploymentName );
			if ( jmsServerName != null )
			{
				JMSServer jmsServer = (JMSServer) jmsServersMap.get( jmsServerName );
				if ( jmsServer != null )
				{
					jmsServer.destinations.put( topicName, topicName );

				}
			}

		}// end for
	}

	private void initDistributedTopics( MBeanServerConnection adminConnection, ObjectName jmsResource ) throws MBeanException,
			AttributeNotFoundException, InstanceNotFoundException, ReflectionException, IOException
	{
		ObjectName[] queues = (ObjectName[]) adminConnection.getAttribute( jmsResource, "DistributedTopics" );
		for ( int j = 0; j < queues.length; j++ )
		{
			String qname = (String) adminConnection.getAttribute( queues[j], "Name" );
			String qjndiname = (String) adminConnection.getAttribute( queues[j], "JNDIName" );
			ObjectName[] dQueueMembers = (ObjectName[]) adminConnection.getAttribute( queues[j], "DistributedTopicMembers" );
			for ( int i = 0; i < dQueueMembers.length; i++ )
			{
				String qMembername = (String) adminConnection.getAttribute( dQueueMembers[i], "Name" );
			}
		}// end for
	}

	private void initUniformDistributedTopic( MBeanServerConnection adminConnection, ObjectName jmsResource ) throws MBeanException,
			AttributeNotFoundException, InstanceNotFoundException, ReflectionException, IOException
	{
		ObjectName[] dtopics = (ObjectName[]) adminConnection.getAttribute( jmsResource, "UniformDistributedTopics" );
		for ( int j = 0; j < dtopics.length; j++ )
		{
			String dtname = (String) adminConnection.getAttribute( dtopics[j], "Name" );
			String dtjndiname = (String) adminConnection.getAttribute( dtopics[j], "JNDIName" );
		}// end for

	}

	private void initUniformDistributedQueues( MBeanServerConnection adminConnection, ObjectName jmsResource ) throws MBeanException,
			AttributeNotFoundException, InstanceNotFoundException, ReflectionException, IOException
	{
		ObjectName[] queues = (ObjectName[]) adminConnection.getAttribute( jmsResource, "UniformDistributedQueues" );
		for ( int j = 0; j < queues.length; j++ )
		{
			String qname = (String) adminConnection.getAttribute( queues[j], "Name" );
			String qjndiname = (String) adminConnection.getAttribute( queues[j], "JNDIName" );
			ObjectName[] dQueueMembers = (ObjectName[]) adminConnection.getAttribute( queues[j], "DistributedQueueMembers" );
			for ( int i = 0; i < dQueueMembers.length; i++ )
			{
				String qMembername = (String) adminConnection.getAttribute( dQueueMembers[i], "Name" );

			}
		}// end for
	}

}
