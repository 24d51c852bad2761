package com.selravia.ics.j2ee.util;

import com.selravia.ics.exceptions.ServiceException;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSService;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceHome;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.jms.dcts.BasicEventValueObject;
import com.selravia.ics.service.IService;
import com.selravia.ics.valueobjects.ICSServiceInfo;

import java.net.InetAddress;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * This class collects the version and identification information for the running CSR 
 * instance, registers itself as an MBean exposing that information and publishes it to a 
 * JMS destination. It is started like any other Service:
 * <PRE>
 * 	com.selravia.ics.j2ee.util.CSRVersionIdentificationService.initialize(String[])
 * </PRE>
 * The values published are dependent on the values passed into this class as startup 
 * arguments. The following are the possible argument names and their expected values:
 * <TABLE>
 * <TR><TD><B>java.naming.*</B></TD><TD>Any startup argument that begins with java.naming. is 
 * 		passed unchanged to the InitialContext used to access the JMS destination. These 
 * 		arguments are all optional. If default values are sufficient and no values are specified
 * 		the default InitialContext is used.</TD></TR>
 * <TR><TD><B>JMSDestinationType</B></TD><TD>This attribute is <B>required</B> and should have 
 * 		one of two values: <I>"Queue" or "Topic"</I></TD></TR>
 * <TR><TD><B>JMSConnectionFactoryJNDI</B></TD><TD>This attribute is <B>optional</B>. The value 
 * 		specified should be the JNDI name of the connection factory for the messaging provider.
 * 		The default is the traditional <I>javax.jms.QueueConnectionFactory</I> and <I>
 * 		javax.jms.TopicConnectionFactory</I>.</TD></TR>
 * <TR><TD><B>JMSDestinationJNDI</B></TD><TD>This attribute is <B>required</B> and should be 
 * 		the JNDI name of the destination where the published fields should be sent.</TD></TR>
 * <TR><TD><B>RetryCount</B></TD><TD>This attribute is <B>optional</B>. The number of retry 
 * 		attempts to send the JMS event that contains the values identifying this CSR instance. 
 * 		The default is zero (0) and will try only once. All following attempts will occur after 
 * 		the value specified by <I>RetryDelay</I> m/s delay.</TD></TR>
 * <TR><TD><B>RetryDelay</B></TD><TD>This is the delay in between connection attempts. The 
 * 		default is 30,000 milliseconds (30 seconds). This value is only meaningfull if the 
 * 		value of <I>RetryCount</I> is greater than 0 (zero).</TD></TR>
 * <TR><TD><B>NodeID</B></TD><TD>This attribute is <B>optional</B> and overrides the default 
 * 		node id of <I>host name:default domain</I>.</TD></TR>
 * </TABLE>
 */
public class CSRVersionIdentificationService implements IService, CSRVersionIdentificationServiceMBean
{

	private static final String C_MANAGEDSERVERID = "ICSManagedServerID";
	private static final String C_USERID = "VERIDSVC";
	/**
	 * The lock is static, so uninitialize() on any instance wakes every thread blocked in
	 * initialize(), not only the one that started this instance.
	 */
	private static Object lock = "";
	private boolean released = false;

	private Properties jmsEnv = new Properties();
	private String jmsDestinationType = null;
	private String jmsCFJNDI = null;
	private String jmsDestJNDI = null;
	private int retryCount = 0;
	private long retryDelay = 30000;

	private String nodeID = null;
	private String providerURL = null;
	private String CSRVersion = null;
	private String managedServerID = null;
	private String hostName = null;

	private String versionMajor = null;
	private String versionMinor = null;
	private String versionBuild = null;
	private String versionRevision = null;

	/*@see com.selravia.ics.service.IService */
	public boolean alive() throws ServiceException
	{
		return true;
	}

	/*@see com.selravia.ics.service.IService*/
	public void initialize(String[] args) throws ServiceException
	{
		// This order matters. Version info must be gathered before the MBean is registered and the
		// message is published, so both expose filled-in values. The calling thread then stays
		// inside initialize() until uninitialize() or an interrupt releases it.
		if( isValidStartupArguments(args) )
		{
			getCSRVersionInfo();
			registerAsMBean();
			publishVersionInfo();
			
			// block until uninitialize() releases the lock
			synchronized( lock )
			{
				try
				{
					if( !released )
					{
						lock.wait();
					}
				}
				catch( InterruptedException interruptedExep )
				{
					// interrupted prematurely
					ICSLogger.error(
						0,
						C_USERID,
						"CSRVersionIdentificationService.initialize: Interupted prematurely, exiting now.",
						interruptedExep);
				}
				released = false;
			}
		}
		else
		{
			ICSLogger.error(
				0,
				C_USERID,
				"CSRVersionIdentificationService.initialize: One or more startup arguments are invalid. Service is terminating.");
		}
	}

	/**
	 * This method publishes the current instances info as a map message to a JMS destination. The 
	 * destination is dynamic based upon the startup arguments passed to <code>initalize()</code>. If 
	 * the values and settings are invalid or unable to complete successfully the number of additional 
	 * attempts is specified by retryCount with a <B>short</B> delay (<I>retryDelay</I>) in between 
	 * attempts.
	 * */
	private void publishVersionInfo()
	{
		// credentials are masked before the environment is written to the log
		Properties loggedEnv = new Properties();
		// The copy is logged instead of jmsEnv, so masking the credentials never changes the
		// environment passed to InitialContext.
		loggedEnv.putAll(this.jmsEnv);
		if( loggedEnv.containsKey(Context.SECURITY_CREDENTIALS) )
		{
			loggedEnv.put(Context.SECURITY_CREDENTIALS, "****");
		}

		boolean successful = false;
		// This loop makes retryCount + 1 attempts. RetryCount 2 gives three attempts and at most
		// two delays. A negative RetryCount makes no attempt at all.
		for( int trys = 0; trys <= this.retryCount; trys++ )
		{
			InitialContext context = null;
			ConnectionFactory connFactory = null;
			Connection conn = null;
			Session session = null;
			Destination dest = null;
			MapMessage mapMsg = null;
			try
			{
				context = null;
				// With no java.naming arguments, the default InitialContext is used, as the class
				// header describes.
				if( this.jmsEnv.isEmpty() )
				{
					context = new InitialContext();
				}
				else
				{
					context = new InitialContext(this.jmsEnv);
				}

				if( this.jmsDestinationType.equals("Queue") )
				{
					if( this.jmsCFJNDI == null )
					{
						// The default factory name is written back into the field, so later
						// attempts reuse it without checking again.
						this.jmsCFJNDI = "javax.jms.QueueConnectionFactory";
					}

					QueueConnectionFactory qConnFactory = (QueueConnectionFactory) context.lookup(this.jmsCFJNDI);
					connFactory = qConnFactory;
					dest = (Queue) context.lookup(this.jmsDestJNDI);
					conn = qConnFactory.createQueueConnection();
					session = ((QueueConnection) conn).createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
					mapMsg = ((QueueSession) session).createMapMessage();
				}
				else if( this.jmsDestinationType.equals("Topic") )
				{
					if( this.jmsCFJNDI == null )
					{
						this.jmsCFJNDI = "javax.jms.TopicConnectionFactory";
					}

					TopicConnectionFactory topicConnFactory = (TopicConnectionFactory) context.lookup(this.jmsCFJNDI);
					connFactory = topicConnFactory;
					dest = (Topic) context.lookup(this.jmsDestJNDI);
					conn = topicConnFactory.createTopicConnection();
					session = ((TopicConnection) conn).createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
					mapMsg = ((TopicSession) session).createMapMessage();
				}

				// mapMsg stays null only when the type is neither "Queue" nor "Topic".
				// isValidStartupArguments() rejects that case before this method runs.
				if( mapMsg != null )
				{
					mapMsg.setString("ProviderURL", this.providerURL);
					mapMsg.setString("CSRVersion", this.CSRVersion);
					mapMsg.setString("NodeID", this.nodeID);
					mapMsg.setString("ManagedServerID", this.managedServerID);
					if( this.jmsDestinationType.equals("Queue") )
					{
						QueueSender sender = ((QueueSession) session).createSender((Queue) dest);
						sender.send(mapMsg);
						sender.close();
					}
					else if( this.jmsDestinationType.equals("Topic") )
					{
						TopicPublisher publisher = ((TopicSession) session).createPublisher((Topic) dest);
						publisher.publish(mapMsg);
						publisher.close();
					}
					// If it gets this far all is good
					successful = true;
					StringBuffer sbTmp = new StringBuffer();
					sbTmp.append(
						"CSRVersionIdentificationService.publishVersionInfo: The following values [");
					sbTmp.append(mapMsg);
					sbTmp.append("] were published to the JMS destination with JNDI name of [");
					sbTmp.append(this.jmsDestJNDI);
					sbTmp.append("]. InitialContext environment specified was: [");
					sbTmp.append(loggedEnv);
					sbTmp.append("]. This is attempt [");
					sbTmp.append( (trys + 1) );
					sbTmp.append("] of [");
					sbTmp.append( (this.retryCount + 1) );
					sbTmp.append("].");
						
					ICSLogger.info(0, C_USERID, sbTmp.toString());
				}
			}
			catch( Exception exep )
			{
				StringBuffer sbTmp = new StringBuffer();
				sbTmp.append(
					"CSRVersionIdentificationService.publishVersionInfo: Error occurred attempting to publish CSR version info to JMS destination with JNDI name of [");
				sbTmp.append(this.jmsDestJNDI);
				sbTmp.append("]. InitialContext environment specified was: [");
				sbTmp.append(loggedEnv);
				sbTmp.append("]. This is attempt [");
				sbTmp.append( (trys + 1) );
				sbTmp.append("] of [");
				sbTmp.append( (this.retryCount + 1) );
				sbTmp.append("].");

				ICSLogger.error(0, C_USERID, sbTmp.toString(), exep);
			}
			finally
			{
				// Closing the connection also closes the session and sender or publisher created
				// from it. It runs on success and on failure, so no attempt leaves a connection
				// open.
				if( conn != null )
				{
					try
					{
						conn.close();
					}
					catch( JMSException e1 )
					{
						ICSLogger.error(
							0,
							C_USERID,
							"CSRVersionIdentificationService.publishVersionInfo: Error occurred closing JMS connection for DestinationJNDI ["
								+ this.jmsDestJNDI + "]. Error: " + e1,
							e1);
					}
				}
				
				if( context != null )
				{
					try
					{
						context.close();
					}
					catch( NamingException e2 )
					{
						ICSLogger.error(
							0,
							C_USERID,
							"CSRVersionIdentificationService.publishVersionInfo: Error occurred closing InitialContext. Error: " + e2, e2);
					}
				}
			}

			// A delay happens only when another attempt remains. With retryCount 2, it sleeps
			// after attempts 1 and 2 but not after attempt 3.
			if( successful )
			{
				break;
			}
			else
			{
				if( (trys + 1) <= this.retryCount )
				{
					String errMsg = "CSRVersionIdentificationService.publishVersionInfo: No JMS event was published due, delaying for [" + this.retryDelay + "] ms before next connection attempt.";
					ICSLogger.info(0, C_USERID, errMsg);
					try
					{
						// An interrupt here is only logged. The next attempt starts at once, and
						// the thread's interrupt status is not restored.
						Thread.sleep(this.retryDelay);
					}
					catch( InterruptedException e )
					{
						errMsg = "CSRVersionIdentificationService.publishVersionInfo: Error occurred during delay before next attempt to connect to JMS destination with JNDI of " + this.jmsDestJNDI;
						ICSLogger.error(0, C_USERID, errMsg, e);
					}
				}
			}
		}
	}

	/**
	 * This method registers this class instance as an MBean therby allowing its attribute 
	 * values to be read using an MBean proxy.
	 * */
	private void registerAsMBean()
	{
		ICSLogger.info(
			0,
			C_USERID,
			"CSRVersionIdentificationService.registerAsMBean - Registering CSRVersionIdentificationService as an MBean");

		try
		{
			MBeanServer mbserver = JMXHelper.getMBeanServer();
			// The name is built from the server's default domain. unregisterAsMBean() must build
			// exactly the same name to find this registration.
			ObjectName objName = new ObjectName(mbserver.getDefaultDomain() + ":Name=CSRVersionIdentificationServiceMBean");
			mbserver.registerMBean(this, objName);
		}
		catch( Exception ex )
		{
			// A failed registration is only logged. Publishing still goes ahead, and the
			// attributes are just not reachable through JMX.
			ICSLogger.error(
				0,
				C_USERID,
				"CSRVersionIdentificationService.registerAsMBean - Error registering CSRVersionIdentificationService as an MBean",
				ex);
		}
	}

	/**
	 * This method unregisters from the JVMs MBeanServer this class instance. This is called 
	 * from <code>uninitailize()</code>
	 */
	private void unregisterAsMBean()
	{
		ICSLogger.info(
			0,
			C_USERID,
			"CSRVersionIdentificationService.unregisterAsMBean - Unregistering CSRVersionIdentificationService as an MBean");

			try
			{
				MBeanServer mbserver = JMXHelper.getMBeanServer();
				ObjectName objName = new ObjectName(mbserver.getDefaultDomain() + ":Name=CSRVersionIdentificationServiceMBean");
				mbserver.unregisterMBean(objName);
			}
			catch( Exception ex )
			{
				ICSLogger.error(
					0,
					C_USERID,
					"CSRVersionIdentificationService.unregisterAsMBean - Error unregistering CSRVersionIdentificationService as an MBean",
					ex);
			}
	}

	/**
	 * This method collects from the CSRs MBeanserver and through a remote interface the 
	 * version and identification info. By default the nodeID is created but can be overriden 
	 * by the startup arguments. The managed server id is read from a system property.
	 **/
	private void getCSRVersionInfo()
	{
		try
		{
			this.hostName = InetAddress.getLocalHost().getHostName();

			// get the domainCOnfiguration MBean
			StringBuffer sbProviderUrl = new StringBuffer();
			MBeanServer mbServer = JMXHelper.getMBeanServer();
			// This reads the domain configuration through the WebLogic runtime service MBean, so
			// this method depends on running inside that container.
			ObjectName runtimeService = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
			ObjectName domainConfig = (ObjectName) mbServer.getAttribute(runtimeService, "DomainConfiguration");

			sbProviderUrl.append("t3://");
			// get the clusters for this domain
			ObjectName[] clusters = (ObjectName[]) mbServer.getAttribute(domainConfig, "Clusters");
			if( clusters != null && clusters.length > 0 )
			{
				String clusterAddress = (String) mbServer.getAttribute(clusters[0], "ClusterAddress");
				sbProviderUrl.append(clusterAddress);
			}
			else
			{ // no cluster defined get domain server info
				ObjectName[] servers = (ObjectName[]) mbServer.getAttribute(domainConfig, "Servers");
				if( servers != null && servers.length > 0 )
				{
					String listenAddress = (String) mbServer.getAttribute(servers[0], "ListenAddress");
					Integer listenPort = (Integer) mbServer.getAttribute(servers[0], "ListenPort");
					
					sbProviderUrl.append( (listenAddress != null) ? listenAddress : this.hostName );
					sbProviderUrl.append(":");
					sbProviderUrl.append(listenPort);
				}
			}
			
			this.providerURL = sbProviderUrl.toString();

			// A NodeID startup argument takes precedence. It only works because
			// isValidStartupArguments() runs before this method. The default has the form
			// "myhost:mydomain".
			if( this.nodeID == null )
			{
				this.nodeID = this.hostName + ":" + mbServer.getDefaultDomain();
			}

			// The EJB lookup uses the default InitialContext, not the java.naming startup
			// arguments meant for JMS.
			InitialContext ctx = new InitialContext();
			StringBuffer sbCSRVersion = new StringBuffer();

			Object ref = ctx.lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSService");
			ICSServiceHome home = (ICSServiceHome) PortableRemoteObject.narrow(ref, ICSServiceHome.class);
			ICSService ejb = home.create();
			ICSServiceInfo serviceInfo = ejb.getServiceInfo();

			sbCSRVersion.append(serviceInfo.getVersionMajor());
			sbCSRVersion.append(".");
			sbCSRVersion.append(serviceInfo.getVersionMinor());
			sbCSRVersion.append(".");
			sbCSRVersion.append(serviceInfo.getBuild());
			sbCSRVersion.append(".");
			sbCSRVersion.append(serviceInfo.getRevision());
			this.CSRVersion = sbCSRVersion.toString();
			this.versionMajor = serviceInfo.getVersionMajor();
			this.versionMinor = serviceInfo.getVersionMinor();
			this.versionBuild = serviceInfo.getBuild();
			this.versionRevision = serviceInfo.getRevision();

			// This is null when the ICSManagedServerID system property is not set.
			this.managedServerID = System.getProperty(C_MANAGEDSERVERID);
		}
		catch( Exception ex )
		{
			// Any failure stops collection at that point. Fields not yet assigned stay null, and
			// callers still publish and expose them.
			String errMsg = "CSRVersionIdentificationService.getCSRVersionInfo: An error was encountered attempting to collect version and identification from the CSR and or container. Error: " + ex;
			ICSLogger.error(0, C_USERID, errMsg, ex);
		}
	}

	/**
	 * This method is used only by the <code>initialize()</code> method to verify that 
	 * the String[] startup arguments passed in are valid and to set instance <B>required</B> 
	 * values. See class header for the list of startup argument names and descriptions.
	 * @param args - the String[] passed into <code>initialize()</code>
	 * @return boolean <CODE>true</CODE> if all startup arguments are valid, 
	 * 				   <CODE>false</CODE> if any on of them are invalid.
	 */
	private boolean isValidStartupArguments(String[] args)
	{
		// Arguments are read as name/value pairs, and a recognized name consumes the next element
		// as its value. A name with no value at the end is ignored. A repeated name overwrites the
		// earlier value. An unrecognized element advances by one only, so its value is then
		// checked as a name. The prefix test has no trailing dot, so any name starting with
		// "java.naming" goes into the JNDI environment.
		if( args != null && args.length > 0 )
		{
			for( int argIdx = 0; argIdx < args.length; argIdx++ )
			{
				if( args[argIdx].startsWith("java.naming") )
				{
					if( (argIdx + 1) < args.length )
					{
						this.jmsEnv.put(args[argIdx], args[(argIdx + 1)]);
						argIdx++;
					}
				}
				else if( args[argIdx].equals("JMSDestinationType") )
				{
					if( (argIdx + 1) < args.length )
					{
						this.jmsDestinationType = args[(argIdx + 1)];
						argIdx++;
					}
				}
				else if( args[argIdx].equals("JMSConnectionFactoryJNDI") )
				{
					if( (argIdx + 1) < args.length )
					{
						this.jmsCFJNDI = args[(argIdx + 1)];
						argIdx++;
					}
				}
				else if( args[argIdx].equals("JMSDestinationJNDI") )
				{
					if( (argIdx + 1) < args.length )
					{
						this.jmsDestJNDI = args[(argIdx + 1)];
						argIdx++;
					}
				}
				else if( args[argIdx].equals("RetryCount") )
				{
					if( (argIdx + 1) < args.length )
					{
						try
						{
							// Only a parse failure falls back to the default. Negative or zero
							// values are kept as given.
							this.retryCount = Integer.parseInt(args[argIdx + 1]);
						}
						catch( NumberFormatException nfe )
						{
							String errMsg = "CSRVersionIdentificationService.isValidStartupArguments: The value supplied for RetryCount argument caused a NumberFormatException. Default of zero will be used. Error: " + nfe;
							ICSLogger.error(0, C_USERID, errMsg, nfe);
							this.retryCount = 0;
						}
						argIdx++;
					}
				}
				else if( args[argIdx].equals("RetryDelay") )
				{
					if( (argIdx + 1) < args.length )
					{
						try
						{
							this.retryDelay = Long.parseLong(args[(argIdx + 1)]);
						}
						catch( NumberFormatException nfe )
						{
							String errMsg = "CSRVersionIdentificationService.isValidStartupArguments: The value supplied for RetryDelay argument caused a NumberFormatException. Default of 30000 will be used. Error: " + nfe;
							ICSLogger.error(0, C_USERID, errMsg, nfe);
							this.retryDelay = 30000;
						}
						argIdx++;
					}
				}
				else if( args[argIdx].equals("NodeID") )
				{
					if( (argIdx + 1) < args.length )
					{
						this.nodeID = args[(argIdx + 1)];
						argIdx++;
					}
				}
			}
		}

		// Only JMSDestinationType and JMSDestinationJNDI are required. The type comparison is
		// case-sensitive, so "queue" is rejected.
		if( this.jmsDestinationType == null
			|| (!this.jmsDestinationType.equals("Queue") && !this.jmsDestinationType.equals("Topic"))
			|| this.jmsDestJNDI == null )
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/*@see com.selravia.ics.service.IService */
	public void uninitialize() throws ServiceException
	{
		// The MBean is unregistered before the blocked initialize() thread is released.
		unregisterAsMBean();
		// release the thread waiting in initialize()
		synchronized( lock )
		{
			released = true;
			lock.notifyAll();
		}
	}
	
	/*@see com.selravia.ics.j2ee.util.CSRVersionIdentificationServiceMBean */
	public String getCSRVersion()
	{
		return this.CSRVersion;
	}

	/*@see com.selravia.ics.j2ee.util.CSRVersionIdentificationServiceMBean */
	public String getManagedServerID()
	{
		return this.managedServerID;
	}

	/*@see com.selravia.ics.j2ee.util.CSRVersionIdentificationServiceMBean */
	public String getNodeID()
	{
		return this.nodeID;
	}

	/*@see com.selravia.ics.j2ee.util.CSRVersionIdentificationServiceMBean */
	public String getProviderURL()
	{
		return this.providerURL;
	}

	/**
	 * This getter and the version getters below are not in CSRVersionIdentificationServiceMBean,
	 * so a standard MBean does not expose them as attributes.
	 */
	public String getHostName()
	{
		return this.hostName;
	}
	
	public String getVersionMajor()
	{
		return this.versionMajor;
	}

	public String getVersionMinor()
	{
		return this.versionMinor;
	}

	public String getVersionBuild()
	{
		return this.versionBuild;
	}

	public String getVersionRevision()
	{
		return this.versionRevision;
	}

	/**
	 * This is a utility method that simply creates a new CSRVersionIdentificationService 
	 * instance and collects then adds the pertninent information to the BasicEventValueObject 
	 * parameters. 
	 * @param bevo BasicEventValueObject to decorate with the version and identificaiton info.
	 * @param serviceName String name of the service to set to sServiceInstanceID
	 * @param userSession {@link ICSUserSession} ICSUserSession to set to sComponentInstanceID
	 */
	public static void addIdenticationValues(
		BasicEventValueObject bevo,
		String serviceName,
		ICSUserSession userSession)
	{
		
		if( bevo != null )
		{
			// Each call builds a fresh instance and repeats every MBean, network and EJB lookup.
			// Because no startup arguments are applied, the node id is always the default
			// host:domain form.
			CSRVersionIdentificationService csrVersion = new CSRVersionIdentificationService();
			csrVersion.getCSRVersionInfo();
			
			bevo.sServiceInstanceID = serviceName + " - " + csrVersion.getNodeID() + " - Managed Server ID:" + csrVersion.getManagedServerID();
			// Without a session, the id reads "Session ID:0".
			bevo.sComponentInstanceID = "Session ID:" + ((userSession != null) ? userSession.getSessionID() : 0L);
			bevo.sServerHost = csrVersion.getNodeID();
			bevo.sVersionMajor = csrVersion.getVersionMajor();
			bevo.sVersionMinor = csrVersion.getVersionMinor();
			bevo.sVersionBuild = csrVersion.getVersionBuild();
			bevo.sVersionRevision = csrVersion.getVersionRevision();
			
			try
			{
				ICSServiceProperties serviceProps = new ICSServiceProperties();
				bevo.sNode = serviceProps.getPropertyNoWarn("Node");
			}
			catch( Exception ex )
			{
				String errMsg = "CSRVersionIdentificationService.addIdenticationValues: Error occurred trying to obtain node value from ICSService properties. Error: " + ex;
				ICSLogger.error( ((userSession != null) ? userSession.getSessionID() : 0L), ((userSession != null) ? userSession.getUserNumber() : "SYSTEM"), errMsg, ex);
			}
		}
	}
}
