/*
 * Extends ICSServiceProperties with the configuration key names used by the event feed, plus a
 * local mode. The Properties constructor turns local mode on, and the overridden
 * getServicePropsObject and setServicePropsObject then read and write a private Properties object
 * instead of the parent's storage. The other constructors leave local mode off and defer to the
 * parent. getServicePropsClone copies whichever object is current into an independent snapshot.
 */
package com.selravia.ics.j2ee.jms.dcts;

import com.selravia.ics.j2ee.util.ICSServiceProperties;

import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public class TGEventFeedServiceProperties extends ICSServiceProperties
{
    public final static String C_JNDI_PATH = "JNDIPath";
    public final static String C_CONNECTION_FACTORY = "ConnectionFactory";
    public final static String C_DESTINATION_CONNECTION_FACTORY = "DestinationConnectionFactory";
    /**
     * These four keys equal the standard JNDI environment names, so values stored under them can
     * be passed to an InitialContext unchanged.
     */
    public final static String C_CONTEXT_FACTORY = "java.naming.factory.initial";
    public final static String C_PROVIDER_URL = "java.naming.provider.url";
    public final static String C_FACTORY_URL_PACKAGES = "java.naming.factory.url.pkgs";
    public final static String C_SECURITY_PRINCIPAL = "java.naming.security.principal";
    public final static String C_SECURITY_CREDENTIALS = "java.naming.security.credentials";
	public final static String C_DAEMON_PORT = "DaemonPort";
	public final static String C_DESTINATION_JNDI_PATH = "DestinationJNDIPath";
	public final static String C_DBCONNECTION_CLASS = "DBConnectionClass";
	public final static String C_DBCONNECTION_URL = "DBConnectionURL";
	public final static String C_DBUSER = "DBUser";
	public final static String C_DBPWD = "DBPwd";
	public final static String C_PUBLISH_EVENTS_TO_TOPICS = "PublishEventsToTopics";
	public final static String C_PUBLISH_EVENTS_TO_WM = "PublishEventsToWM";
	public final static String C_PUBLISH_EVENTS_TO_TGES = "PublishEventsToTGES";
	public final static String C_TOPICS_MESSAGE_TIMETOLIVE = "TopicsMessageTimeToLive";
	public final static String C_TGUSERS_VALIDATION_DISABLED = "TgUsersValidationDisabled";
	public final static String C_TGUSERS_CACHE_RELOAD_INTERVAL = "TgUsersCacheReloadInterval";
  public final static String C_DB_EXCEPTION_NO_OF_RETRIES = "DBExceptionNoOfRetries";
  public final static String C_DB_EXCEPTION_RETRY_INTERVAL = "DBExceptionRetryInterval";
  public final static String C_ROLL_PAST_CURRENT_DATE = "RollPastCurrentDate";
  public final static String C_NONTGMS_NODES = "NonTGMSnodes";
  public final static String C_REJECT_ERROR_MAP_TO = "RejectErrorMapTo";
  public final static String C_ERROR_MAP_2_NONE = "NONE";
  public final static String C_ERROR_MAP_2_INP = "INP";
  public final static String C_ERROR_MAP_2_OTX = "OTX";
  
  public final static String C_ORCL_JDBC_STANZA = "ORACLE_JDBC";
  public final static String C_ORCL_USER = "ORACLE_USER";
  public final static String C_ORCL_PASS = "ORACLE_PASS";
  public final static String C_ORCL_JDBC_URL = "ORACLE_JDBC_URL";
  public final static String C_ORCL_HOST = "ORACLE_HOST";
  public final static String C_ORCL_PORT = "ORACLE_PORT";
  public final static String C_ORCL_SID = "ORACLE_SID";

  
  public TGEventFeedServiceProperties() throws Exception
  {
    super();
  }
  
  public TGEventFeedServiceProperties(String propFileName) throws Exception
  {
    super(propFileName);
  }
  
  public TGEventFeedServiceProperties(Properties props) throws Exception
  {
    // Runs after the implicit super() and the field initializers, so it stays true. It must come
    // before setServicePropsObject so that the props land in svcProperties.
    useLocalServices = true;
    setServicePropsObject(props);
  }
  
  private boolean useLocalServices = false;
  private Properties svcProperties;
  /**
   * Has no initializer, so a value stored while the parent constructor runs is not reset
   * afterwards.
   */
  private long lPropertiesLastModified;


  protected Properties getServicePropsObject()
  {
    if (useLocalServices)
      return svcProperties;
    else
      return super.getServicePropsObject();
  }
  protected void setServicePropsObject(Properties props)
  {
    if (useLocalServices)
      this.svcProperties = props;
    else
      super.setServicePropsObject(props);
  }
  
  protected long getLastModified()
  {
    return lPropertiesLastModified;
  }
  protected void setLastModified(long lPropertiesLastModified)
  {
    this.lPropertiesLastModified = lPropertiesLastModified;
  }
  
  /**
   * Sets a property directly in the locally held properties object.
   * 
   * @param sKey
   * @param sValue
   */
  public void setProperty(String sKey, String sValue)
  {
    // svcProperties is assigned only in local mode, so this works only on instances made with the
    // Properties constructor.
    svcProperties.setProperty(sKey, sValue);
  }

  /**
   * This method takes a snapshot of the properties at this point in time AND RETURS A CLONE
   * WHICH ALLOWS THE CALLER TO MODIFY PROPERTY VALUES WITHOUT AFFECTED THE REST OF THE RUNNING SYSTEM
   * 
   * <p><em><strong>NOTE:</strong> Of course, if queried, any SUBSEQUENT properties changes, due to reloading the
   * properties, will NOT be reflected in the values of the properties retured here.</em></P>
   */
  public Properties getServicePropsClone()
  {
    // Copying into a new object keeps changes apart: with source A=1, setting A=9 on the copy
    // leaves the source at 1.
    Properties propsRetVal = new Properties();

    // keySet lists only entries stored directly, so keys reachable only through a defaults
    // Properties are not copied.
    Set keySet = getServicePropsObject().keySet();
    Iterator iter = keySet.iterator();
    while(iter.hasNext())
    {
      // Every key must be a String, because each one is cast before the lookup.
      String sKey = (String)iter.next();
      String sValue = getServicePropsObject().getProperty(sKey);
      propsRetVal.put(sKey, sValue);
    }
    
    return propsRetVal;
  }

}
