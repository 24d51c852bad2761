package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.jms.BaseQueueEvent;
import com.selravia.ics.j2ee.jms.IJMSEventQueueRelay;
import com.selravia.ics.j2ee.jms.JMSEventQueueRelayHome;
import com.selravia.ics.j2ee.jms.QueueProperties;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.valueobjects.EJBResponse;

import java.lang.reflect.Method;
import java.util.Properties;

import javax.jms.Message;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
  * Class used to handle the processing of a JMS message queued for retry.
  * The following queue properties are utilized:
  *
  * ConsumerHost - The JNDI name of the EJB or service to forward the message to
  * ConsumerPort - The port number, reported in the log messages
  *
  * The JNDI naming properties of the queue are used to build the context
  * in which the EJB or service is looked up.
  */
public class JMSMessageRelayQueueEventJob extends AbstractJMSEventRelayQueueEventJob
{
	public JMSMessageRelayQueueEventJob () { }
	///<summary>
	/// Invoked by the queue framework when it is time to process a relay request. The event object passed
	/// is actually a JMS Message contained wrapped in a Baseevent.
	///</summary>
	/// <param name="event"> The wrapped jms message. </param>
	/// <returns> True if the event was sent successfully to the target location.
	///           False if the event could not be sent successfully. </returns>
	public boolean process(BaseQueueEvent event)
	{
		// Any exception from the cast or from processMessage is not caught here and leaves
		// process. A payload that is not a javax.jms.Message throws ClassCastException at the
		// cast.
		EJBResponse response = null;
		Message message = null;

		Object obj = event.getSerializableObject();
		message = (Message)obj;
		response = this.processMessage(message);

		// A null response leaves the return state untouched and counts as failure. processMessage
		// as written always returns a response, but an override might not.
		if (response!=null)
		{
			// The return state is recorded for every response, failures included, so the code (for
			// example 100) is visible after a false return.
			this.setReturnState( response.getResponse() );
			// Only code 0 is success. Every other code, 100 included, returns false, which the log
			// messages describe as a requeue for retry.
			if (response.getResponse()==0)
			{
				return true;
			}
		}
		return false;
	}

	/// <summary>
	/// The method invocation used to forward the JMS message to the specified EJB or service.
	/// </summary>
	/// <param name="message"> The JMS message to forward. </param>
	/// <returns> The response code of the forwarding attempt; 100 if the EJB could not be reached. </returns>
	@Override
	public EJBResponse processMessage(Message message)
	{
		Context ctx = null;
		Object theEJB = null;
		StringBuffer sbLogMsg = null;
		String host = null;
		int port = 0;
		Exception exception = null;
		EJBResponse ejbResponse = new EJBResponse();

		try
		{
			//Get the host name and port number. The host will end up being JNDI name of the EJB
			host = this.queueProperties.getProperty("ConsumerHost");
			// The port only appears in the log messages. The host value is the JNDI name that is
			// looked up, not a network host.
			port = this.queueProperties.getIntegerProperty("ConsumerPort");

			//Create a context and a pointer to the EJB
			ctx = this.createContext(this.queueProperties);
			theEJB = this.createReflectiveEJB(host, ctx);
			ejbResponse.setResponse(this.invokeEJB(theEJB, message));
		}
		catch (Exception e)
		{
			// Code 100 marks any exception during lookup, creation or invocation, and the
			// exception is kept for the log below. An EJB that itself returns 100 is logged the
			// same way, with no exception attached.
			ejbResponse.setResponse(100);
			exception = e;
		}
		finally
		{
			// Cleanup errors are swallowed so that they cannot replace the response code already
			// set. The context is closed before the bean is removed.
			try
			{
				if (ctx!=null)
				{
					ctx.close();
					ctx = null;
				}
			}
			catch (Throwable t)
			{
			}

			try
			{
				if (theEJB!=null)
					removeEJB(theEJB);
				theEJB = null;
			}
			catch (Exception e)
			{
			}
		}

		switch (ejbResponse.getResponse())
		{
			case 0:
			{
				sbLogMsg = new StringBuffer("JMS MESSAGE RELAY: Successfully sent message to host [");
				sbLogMsg.append(host);
				sbLogMsg.append("] at port [");
				sbLogMsg.append(port);
				sbLogMsg.append("] [");
				sbLogMsg.append(message);
				sbLogMsg.append("].");
				ICSLogger.debug(sbLogMsg.toString());
				break;
			}
			case 100:
			{
				sbLogMsg = new StringBuffer("JMS MESSAGE RELAY: Unable to forward message to host [");
				sbLogMsg.append(host);
				sbLogMsg.append("] at port [");
				sbLogMsg.append(port);
				sbLogMsg.append("] [");
				sbLogMsg.append(message);
				sbLogMsg.append("]. The broadcast will be requeued for retry.");
				ICSLogger.error(sbLogMsg.toString(), exception);
				break;
			}
			// This is any nonzero code the EJB returned other than 100. Invocation completed, so
			// there is no exception to log.
			default:
			{
				sbLogMsg = new StringBuffer("JMS MESSAGE RELAY: Received error response of ");
				sbLogMsg.append(ejbResponse.getResponse());
				sbLogMsg.append(" from host [");
				sbLogMsg.append(host);
				sbLogMsg.append("] at port [");
				sbLogMsg.append(port);
				sbLogMsg.append("] [");
				sbLogMsg.append(message);
				sbLogMsg.append("].  The broadcast will be requeued for retry.");
				ICSLogger.error(sbLogMsg.toString());
				break;
			}
		}
		return ejbResponse;
	}

	/**
	 * Returns a InitialContext for the EJB server/container referenced by queueProps
	 */
	protected static Context createContext(QueueProperties queueProps) throws Exception
	{
		// Only non-empty queue properties are copied, so an empty string counts as unset. If none
		// are set, the no-argument InitialContext takes its settings from system properties and
		// resource files instead.
		Context ctx = null;
		Properties env = new Properties();

		String securityPrincipal = queueProps.getProperty("java.naming.security.principal");
		String securityCredentials = queueProps.getProperty("java.naming.security.credentials");
		String initCtxFactory = queueProps.getProperty(Context.INITIAL_CONTEXT_FACTORY);
		String providerUrl = queueProps.getProperty(Context.PROVIDER_URL);
		String urlPkgPrefixes = queueProps.getProperty(Context.URL_PKG_PREFIXES);

		if (securityPrincipal != null && securityPrincipal.length() > 0)
		{
			env.setProperty("java.naming.security.principal", securityPrincipal);
		}
		if (securityCredentials != null && securityCredentials.length() > 0)
		{
			env.setProperty("java.naming.security.credentials", securityCredentials);
		}
		if (initCtxFactory != null && initCtxFactory.length() > 0)
		{
			env.setProperty(Context.INITIAL_CONTEXT_FACTORY, initCtxFactory);
		}
		if (providerUrl != null && providerUrl.length() > 0)
		{
			env.setProperty(Context.PROVIDER_URL, providerUrl);
		}
		if (urlPkgPrefixes != null && urlPkgPrefixes.length() > 0)
		{
			env.setProperty(Context.URL_PKG_PREFIXES, urlPkgPrefixes);
		}

		//Only set everything if the user settings provided something
		if (env.isEmpty()==false)
		{
			ctx = new InitialContext(env);
		}
		else
		{
			ctx = new InitialContext();
		}
		return ctx;
	}

	/**
	 * Instances and returns an EJB by first looking up the EJB Home in the app servers context,
	 * and then invoking its no-argument create method, directly or via introspection/reflection.
	 * @param sJndiPath A String containing the JNDI path to the EJB Home.
	 * @param ctx A Context object to the remote EJB server being used.
	 * @return A remote object that can be cast to the appropriate Remote EJB interface that
	 * represents the EJB.
	 */
	protected static Object createReflectiveEJB(String sJndiPath, Context ctx) throws Exception
	{
		Object objRetVal = null;

		Class cls = null;
		Object objHome = null;
		Method[] theMethods = null;
		StringBuffer sbLogMsg = null;

		try
		{
			//Look up the bean in the context
			objHome = ctx.lookup(sJndiPath);

			//Determine if the home is an EJBHome for the broadcast call via reflection
			if (objHome instanceof JMSEventQueueRelayHome)
			{
				sbLogMsg = new StringBuffer("JMS MESSAGE RELAY: Object obtained with JNDI name: ");
				sbLogMsg.append(sJndiPath);
				sbLogMsg.append(" is an instance of JMSEventQueueRelayHome.");
				ICSLogger.debug(sbLogMsg.toString());

				com.selravia.ics.j2ee.jms.JMSEventQueueRelayHome home = null;
				// Narrowing is needed before casting a home obtained over RMI-IIOP, because the
				// looked-up stub may not be directly castable.
				home = (com.selravia.ics.j2ee.jms.JMSEventQueueRelayHome)PortableRemoteObject.narrow(objHome, JMSEventQueueRelayHome.class);
				objRetVal = home.create();

				sbLogMsg = new StringBuffer("JMS MESSAGE RELAY: Created instance of object obtained with JNDI name: ");
				sbLogMsg.append(sJndiPath);
				ICSLogger.debug(sbLogMsg.toString());
			}
			else
			{
				sbLogMsg = new StringBuffer("JMS MESSAGE RELAY: Object obtained with JNDI name: ");
				sbLogMsg.append(sJndiPath);
				sbLogMsg.append("Attempting to locate a null create method in returned object via reflection.");
				ICSLogger.debug(sbLogMsg.toString());

				//loop over the methods of the returned object to see if we can locate
				//a null create method. If we can then invoke it and return the instance.
				boolean bCreateFound = false;
				// This branch handles homes of other types by reflection. Any object with a public
				// no-argument create method is accepted.
				cls = objHome.getClass();
				theMethods = cls.getMethods();

				// Methods match by name only, but the call below always asks for the no-argument
				// create. A home that only has create overloads with parameters throws
				// NoSuchMethodException there, which is logged and rethrown.
				for (int nIdx = 0; nIdx < theMethods.length; nIdx++)
				{
					String sMethodName = theMethods[nIdx].getName();
					if (sMethodName.equals("create"))
					{
						String logMsg = "JMS MESSAGE RELAY: Create method found, invoking create to obtain remote object ref.";
						ICSLogger.debug(logMsg);
						bCreateFound = true;
						try
						{
							Method method = cls.getMethod("create", (Class[])null);
							objRetVal = method.invoke(objHome, (Object[])null);
						}
						catch (Exception e)
						{
							sbLogMsg = new StringBuffer("JMS MESSAGE RELAY: Could not instance EJB with JNDI path of ");
							sbLogMsg.append(sJndiPath);
							ICSLogger.fatal(sbLogMsg.toString(), e);
							// The outer catch logs the failure again and rethrows it, so
							// processMessage reports 100.
							throw e;
						}
					}
				}
				if (bCreateFound==false)
				{
					String logMsg = "JMS MESSAGE RELAY: No create method was found. Could not obtain remote object ref.";
					ICSLogger.warn(logMsg);
					// This thrown Exception is also caught by the outer catch, logged as fatal and
					// rethrown.
					throw new Exception(logMsg);
				}
			}
		}
		catch (Exception e)
		{
			// Every failure, including a NamingException from the lookup, is logged and rethrown.
			// A null home from the lookup throws NullPointerException on getClass.
			ICSLogger.fatal("JMS MESSAGE RELAY: Could not instance EJB with JNDI path of " + sJndiPath + ".", e);
			throw e;
		}
		return objRetVal;
	}

	/**
	 * Invokes the relevant EJB method.
	 * @param theEJB A remote object reference to the EJB.
	 * @param message The JMS message to pass to the processEvent method.
	 * @return an int representing a EJBResponse.
	 */
	protected static int invokeEJB(Object theEJB, Message message) throws Exception
	{
		Class cls = null;
		// The 100 default is never returned, because every path either sets the result or throws.
		int nRetVal = 100;
		Method[] theMethods = null;
		Integer result;
		StringBuffer sb;

		try
		{
			// The typed interface is used when available. Reflection is the fallback for stubs
			// that do not implement it.
			if ( theEJB instanceof IJMSEventQueueRelay )
			{
				ICSLogger.debug( "JMS MESSAGE RELAY: Remote object is a IJMSEventQueueRelay, invoking processEvent method on this interface with message: " + message );
				nRetVal = ( (IJMSEventQueueRelay)theEJB ).processEvent( message );
				sb = new StringBuffer();
				sb.append( "JMS MESSAGE RELAY: Invoked processEvent method via interface IJMSEventQueueRelay. Returned value is: " );
				sb.append( nRetVal );
				ICSLogger.debug( sb.toString());
			}
			else
			{
				Object objarrData[] = new Object[1];
				objarrData[0] = message;
				cls = theEJB.getClass();
				ICSLogger.debug( "JMS MESSAGE RELAY: Attempting to locate method processEvent(javax.jms.Message) on remote class named: " + cls.getName() + " via reflection.");

				//Loop over the methods of the returned object to see if we can locate
				//an processEvent method. If we can then invoke it and return the result.
				boolean methodFound = false;

				theMethods = cls.getMethods();
				// Parameter types come from the matched method, and the call passes exactly one
				// argument, the message. Only the first processEvent taking a single parameter that
				// accepts the message is invoked; other overloads are skipped.
				for ( int nIdx = 0; nIdx < theMethods.length; nIdx++ )
				{
					String s = theMethods[nIdx].getName();
					if ( s.equals( "processEvent" ) && theMethods[nIdx].getParameterTypes().length == 1
						&& ( message == null || theMethods[nIdx].getParameterTypes()[0].isInstance( message ) ))
					{
						try
						{
							methodFound = true;
							Class[] parameterTypes = ( theMethods[nIdx] ).getParameterTypes();
							Method method = cls.getMethod("processEvent", parameterTypes);
							// The reflected method must return an Integer. A void method gives
							// null and a NullPointerException, another return type gives a
							// ClassCastException, and both are rethrown.
							result = (Integer)method.invoke(theEJB, objarrData);
							nRetVal = result.intValue();
							sb = new StringBuffer();
							sb.append( "JMS MESSAGE RELAY: Found and invoked processEvent method. Returned value is: " );
							sb.append( nRetVal );
							ICSLogger.debug( sb.toString());
							break;
						}
						catch ( Exception e )
						{
							ICSLogger.fatal( "JMS MESSAGE RELAY: Could not invoke EJB processEvent method." + e, e );
							throw e;
						}
					}
				}
				if ( !methodFound )
				{
					String logMsg = "JMS MESSAGE RELAY: No processEvent method was found on remote object named: " + cls.getName();
					ICSLogger.warn( logMsg );
					throw new Exception( logMsg );
				}
			}
		}
		catch (Exception e)
		{
			ICSLogger.fatal("JMS MESSAGE RELAY: Could not invoke EJB processEvent method." + e, e );
			throw e;
		}
		return nRetVal;
	}

	/**
	 * Safely removes/destroys an EJB instance.
	 */
	protected static void removeEJB(Object theEJB)
	{
		Class cls = null;
		Method[] theMethods = null;

		try
		{
			// Failures are only logged, never thrown, so removing the bean cannot change the
			// response code. Only a public no-argument remove method is invoked.
			cls = theEJB.getClass();
			theMethods = cls.getMethods();

			for (int nIdx = 0; nIdx < theMethods.length; nIdx++)
			{
				String sMethodName = theMethods[nIdx].getName();
				if (sMethodName.equals("remove"))
				{
					try
					{
						Method method = cls.getMethod("remove", (Class[])null);
						method.invoke(theEJB, (Object[])null);
					}
					catch (Exception e)
					{
						ICSLogger.fatal("JMS MESSAGE RELAY: Could not invoke EJB remove method.", e);
					}
				}
			}
		}
		catch (Exception e)
		{
			ICSLogger.fatal("JMS MESSAGE RELAY: Could not invoke EJB remove method.", e);
		}
	}
}
