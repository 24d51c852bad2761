package com.selravia.ics.j2ee.jms.dcts;
import com.selravia.ics.j2ee.ejb.entity.TGEventTrackingEntity;
import com.selravia.ics.j2ee.ejb.entity.TGEventTrackingEntityHome;
import com.selravia.ics.j2ee.ejb.entity.valueobjects.TGEventTrackingInfo;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSService;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceHome;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.valueobjects.ICSServiceInfo;

import edi2k.admin.EAdminReportException;
import edi2k.database.blob.BlobErrorCodesService;
import edi2k.database.dbservice.DBService;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import oracle.sql.BLOB;

/**
 * Each construction runs initialize, which reads the feed properties, the service locator, the ICS
 * version, the optional TGES client, the non-TGMS node list and the reject mapping. Any failure
 * there is logged and rethrown to the caller.
 */
public class TGEventPublishDelegate
	implements ServiceActivationInterface
{
	private static int processedCounter = 0;
	private static int overFlowCounter = 0;

	public TGEventPublishDelegate()
		throws Exception
	{
		initialize();
	}

    private TGEventPublishServiceLocator    tgepsl = null;
	private TGEventFeedServiceProperties		props = null;
	private TGEventServiceClient						tgesClient = null;
	private String                          sICSversion = null;
	private ConformToNewSchema              newSchema = null;
	private Map<String, Object>             nonTGMSnodes = null;
  private Map                             topicProps = null;
	/**
	 * Stays "NONE" unless RejectErrorMapTo is INP or OTX.
	 */
	private String                          sRejectErrorMapTo = "NONE";
	private Properties                      dbCreds = null;
	private DBService                       dbService = null;

  /**
   * 30 * 60 * 1000 = 1,800,000 ms, i.e. thirty minutes.
   */
  private static long  errorsLoadInterval = (30L * 60L * 1000L);
  private static long  errorsLastLoaded;
  /**
   * Shared by all instances and keyed by numeric error code, with the description blob as text.
   */
  protected static Map errCodesTblMap = Collections.synchronizedMap(new HashMap());
  protected int        miErrorCount = -1;
  private static JAXBContext jc = null;

  private static final char   C_NULL_CHAR = '\0';
  private static final char   C_SENDER = 'S';
  private static final char   C_COMPLETED = 'C';
  private static final char   C_IN_PROGRESS = 'I';
  private static final String C_YES = "Y";
  private static final String C_NO = "N";
  private static final String C_AUTHENTICATION_TYPE = "icsauthentication";
  private static final String C_ACCEPTANCE_TYPE = "icsacceptance";
  private static final String C_MAILBOX_TYPE = "icsmailboxed";
  private static final String C_PENDING_TYPE = "icspending";
  private static final String C_REJECT_TYPE = "icsrejected";
  private static final String C_EXTRACTION_TYPE = "icsextracted";
  private static final String C_PUSH_TYPE = "icspush";
  private static final String C_3RD_PARTY_REJECT_TYPE = "ics3rdpartyreject";
  private static final String C_REACTIVATED_TYPE = "icsreactivate";
  private static final String C_MANAGEDSERVERID = "ICSManagedServerID";
  private static final String C_IFTP_FAILED_TYPE = "iftpfailed";
  private static final String C_IFTP_FILE_RECEIVED_TYPE = "iftpfilereceived";
  private static final String C_IFTP_FILE_SENT_TYPE = "iftpfilesent";
  private static final String C_IFTP_GET_TYPE = "iftpget";
  private static final String C_IFTP_GET_FAILED_TYPE = "iftpgetfailed";
  private static final String C_IFTP_PUT_TYPE = "iftpput";
  private static final String C_IFTP_PUT_FAILED_TYPE = "iftpputfailed";
  private static final String C_IFTP_CONN_SERVICE = "iftpconnectionservice";
  private static final String C_IFTP_VERSION = "1.0";
  private static final String C_IFTP_PROTOCOL = "iftp";
  private static final String C_IFTP_COMNODENAME = "ftp:ftpprotocol";
  private static final String C_MBAG_SERVICE = "Mailbag";
  private static final String C_MBAG_VERSION = "1.0";
  private static final String C_ICS_SERVICE = "ICS";
  private static final String C_ICS_VERSION = "6.3.2.5";
  private static final String C_IMP_MBAGFILE_RCVD = "mailbagfilereceived";
  private static final String C_IMP_MBAGFILE_RCV_FAIL = "mailbagfilereceivefailed";
  private static final String C_IMP_MBAGFILE_RCV_DONE = "mailbagfilereceivedone";
  private static final String C_IMP_MBAGIC_RCVD = "mailbagicreceived";
  private static final String C_IMP_MBAGIC_RCV_FAIL = "mailbagicreceivefailed";
  private static final String C_IMP_MBAG_RCV_FAIL = "mailbagreceivefailed";
  private static final String C_OMP_MBAGIC_QUEUED = "mailbagicqueued";
  private static final String C_OMP_MBAGIC_QUEUE_FAIL = "mailbagicqueuefailed";
  private static final String C_OMP_MBAGIC_ADDED = "mailbagicadded";
  private static final String C_OMP_MBAGIC_ADD_FAIL = "mailbagicaddfailed";
  private static final String C_OMP_MBAGFILE_SENT = "mailbagfilesent";
  private static final String C_OMP_MBAGFILE_SEND_FAIL = "mailbagfilesendfailed";
  private static final String C_COMMAND_TYPE = "icscommand";
  private static final String C_EXCESSSTORAGE_TYPE = "icsexcessstorage";
  private static final String C_ROUTING_TYPE = "icsrouting";
  public static final String  C_ROUTING_SERVICE_ENDPT = "SERVICEENDPOINT";
  private static String       serverID;
  private static InetAddress  hostaddr;
  private static final String hostAddress;
  private static final TimeZone tzGMT;
  public static final String  C_SENDER_USER_NO = "SenderUserNo";
  public static final String  C_RECEIVER_USER_NO = "ReceiverUserNo";
  public static final String  C_SENDER_USER = "SenderUser";
  public static final String  C_RECEIVER_USER = "ReceiverUser";

  // Shared JAXB context, managed server id (defaults to "1"), local host address and GMT zone
  static
  {
        try
        {
            // On failure jc stays null and class loading continues.
            jc = JAXBContext.newInstance("com.selravia.ics.j2ee.xml");
        }
        catch (JAXBException e)
        {
            ICSLogger.fatal("Exception occurred while initializing the TGEventPublishDelegate.JAXBContext", e);
            e.printStackTrace();
        }
        serverID = System.getProperty(C_MANAGEDSERVERID);
        if (serverID == null)
        {
            // Used when the ICSManagedServerID system property is not set.
            serverID = "1";
        }
        hostaddr = null;
        try
        {
            hostaddr = InetAddress.getLocalHost();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        hostAddress = hostaddr.getHostAddress();
        tzGMT = TimeZone.getTimeZone("GMT");
  }

  private Properties getEJBproperties()
    throws Exception
  {
        String sTmp = null;
        Properties ejbProps = new Properties();

        // A missing factory, principal or credentials entry falls back to a fixed default.
        if (props.getProperty(Context.INITIAL_CONTEXT_FACTORY) == null)
        {
            ejbProps.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
        }
        else
        {
            ejbProps.put(Context.INITIAL_CONTEXT_FACTORY, props.getProperty(Context.INITIAL_CONTEXT_FACTORY));
        }

        // There is no default for the provider URL, so its absence stops the lookup setup with an
        // exception.
        if (props.getProperty(Context.PROVIDER_URL) == null)
        {
            throw new Exception(new StringBuilder().append(Context.PROVIDER_URL).append("is not set in ICSServiceTGEventFeed.properties").toString());
        }
        ejbProps.put(Context.PROVIDER_URL, props.getProperty(Context.PROVIDER_URL));

        sTmp = props.getProperty(Context.SECURITY_PRINCIPAL);
        if (sTmp == null)
        {
            ejbProps.put(Context.SECURITY_PRINCIPAL, "ICSServiceSupport");
        }
        else
        {
            ejbProps.put(Context.SECURITY_PRINCIPAL, sTmp);
        }

        sTmp = props.getProperty(Context.SECURITY_CREDENTIALS);
        if (sTmp == null)
        {
            ejbProps.put(Context.SECURITY_CREDENTIALS, "password");
        }
        else
        {
            ejbProps.put(Context.SECURITY_CREDENTIALS, sTmp);
        }

        return ejbProps;
  }

  private String getICSversion()
  {
        InitialContext ctx = null;
        ICSServiceHome home = null;
        ICSService ejb = null;
        String sTmp = null;
        StringBuffer sbICSversion = null;

        try
        {
            ctx = new InitialContext();
            Object ref = ctx.lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSService");
            home = (ICSServiceHome) PortableRemoteObject.narrow(ref, ICSServiceHome.class);
            ejb = home.create();
            ICSServiceInfo serviceInfo = ejb.getServiceInfo();
            sTmp = serviceInfo.getVersionMajor();
            if (sTmp != null)
            {
                // Parts are joined as major.minor.build.revision, skipping null parts, e.g. "6",
                // "3", null, "5" gives "6.3.5".
                sbICSversion = new StringBuffer(sTmp);
                sTmp = serviceInfo.getVersionMinor();
                if (sTmp != null)
                {
                    sbICSversion.append(".");
                    sbICSversion.append(sTmp);
                }
                sTmp = serviceInfo.getBuild();
                if (sTmp != null)
                {
                    sbICSversion.append(".");
                    sbICSversion.append(sTmp);
                }
                sTmp = serviceInfo.getRevision();
                if (sTmp != null)
                {
                    sbICSversion.append(".");
                    sbICSversion.append(sTmp);
                }
            }
            ejb.remove();
            if (sbICSversion == null)
            {
                return C_ICS_VERSION;
            }
            return sbICSversion.toString();
        }
        catch (Exception e)
        {
            ICSLogger.error(e.toString());
            return null;
        }
        catch (Throwable t)
        {
            ICSLogger.error("FAILED to retrieve ICS version info");
            return null;
        }
  }

  private void getDBconnectionCreds(TGEventFeedServiceProperties props)
  {
        String sTmp = null;

        try
        {
            sTmp = props.getProperty("ORACLE_JDBC_URL");
            if (sTmp != null)
            {
                dbCreds = new Properties();
                dbCreds.put("ORACLE_JDBC_URL", sTmp);
                // Properties rejects null values, so a missing ORACLE_* entry throws here, and the
                // empty catch leaves dbCreds holding only the entries already put.
                dbCreds.put("ORACLE_USER", props.getProperty("ORACLE_USER"));
                dbCreds.put("ORACLE_PASS", props.getProperty("ORACLE_PASS"));

                dbCreds.put("ORACLE_HOST", props.getProperty("ORACLE_HOST"));
                dbCreds.put("ORACLE_PORT", props.getProperty("ORACLE_PORT"));
                dbCreds.put("ORACLE_SID", props.getProperty("ORACLE_SID"));
            }
        }
        catch (Exception e)
        {
        }
  }

  private void loadErrCodesTblMap()
    throws EAdminReportException
  {
        BlobErrorCodesService errorBlob = null;
        ResultSet errorSet = null;

        // The map is static and loaded only while empty, so the first instance to find it empty
        // fills it for all later instances. errorsLastLoaded is set only on this path.
        if (errCodesTblMap.isEmpty())
        {
            try
            {
                // dbCreds is assigned only when ORACLE_JDBC_URL is present.
                if (dbCreds.isEmpty())
                {
                    ICSLogger.debug("loadErrCodesTblMap(): dbCreds is empty!");
                    // Returning here skips the timestamp and the count log below, but an exception
                    // caught by the empty handler falls through to them.
                    return;
                }
                else
                {
                    getDBservice(dbCreds);
                    errorBlob = new BlobErrorCodesService(dbService);
                    errorSet = errorBlob.loadErrorCodes();
                    while (errorSet.next())
                    {
                        boolean isNumber = true;
                        StringBuffer sb = new StringBuffer();
                        String errorcode = errorSet.getString(1);
                        try
                        {
                            // Only codes that parse as an int after trimming are kept, but the
                            // untrimmed code is the map key, e.g. " 123" passes and is stored with
                            // its space.
                            Integer.parseInt(errorcode.trim());
                        }
                        catch (NumberFormatException nfe)
                        {
                            isNumber = false;
                        }
                        if (isNumber)
                        {
                            BLOB errorDescBlob = (BLOB)errorSet.getBlob(2);
                            InputStream inp = errorDescBlob.getBinaryStream();
                            DataInputStream dI = new DataInputStream(inp);
                            byte input;
                            try
                            {
                                // readByte signals end of data by throwing EOFException, so the
                                // catch below is the normal way this loop ends. A 0xFF byte also
                                // compares equal to -1 and stops it.
                                while ((input = (byte)dI.readByte()) != -1)
                                {
                                    sb.append((char)input);
                                }
                            }
                            catch (EOFException eof)
                            {
                            }
                            // Put in the map.
                            errCodesTblMap.put(errorcode, sb.toString());
                        }
                    }
                }
            }
            catch (Exception ex)
            {
            }
            finally
            {
                try
                {
                    if (errorSet != null)
                    {
                        // Close failures are ignored here as well.
                        errorSet.close();
                    }
                }
                catch (Exception e)
                {
                }
                try
                {
                    if (errorBlob != null)
                    {
                        // Close failures are ignored so they cannot replace the outcome of the
                        // load.
                        errorBlob.Connectionclose();
                    }
                }
                catch (Exception e)
                {
                }
            }

        errorsLastLoaded = System.currentTimeMillis();

        ICSLogger.info(new StringBuilder().append("Error Codes loading finished, number of error codes loaded: ").append(errCodesTblMap.size()).toString());
      }
  }

  private void getRejectErrorMapTo(TGEventFeedServiceProperties props)
  {
        String sTmp = null;

        try
        {
            sTmp = props.getProperty("RejectErrorMapTo");
            ICSLogger.debug(new StringBuilder().append("getRejectErrorMapTo(): sTmp=").append(sTmp).toString());
            // The match is case-insensitive and only INP or OTX is accepted, e.g. "otx" becomes
            // "OTX". Any other value leaves "NONE", and no DB credentials or error codes are
            // loaded.
            if ((sTmp != null) && ((sTmp.toUpperCase().equals("INP")) || (sTmp.toUpperCase().equals("OTX"))))
            {
                sRejectErrorMapTo = sTmp.toUpperCase();
                getDBconnectionCreds(props);
                loadErrCodesTblMap();
            }
        }
        catch (Exception e)
        {
        }
        ICSLogger.info(new StringBuilder().append("Map icsrejected error to: ").append(sRejectErrorMapTo).toString());
  }

  // Parses the "|"-separated NonTGMSnodes property into the node map
  private int buildNonTGMSnodeList(TGEventFeedServiceProperties props)
  {
        String sList = null;
        String sNodeId = null;
        int i = 0;

        try
        {
            sList = props.getProperty("NonTGMSnodes");
            if ((sList != null) && (sList.length() > 0))
            {
                // Splits on "|", e.g. "12|34|" adds "12" and "34". A trailing separator adds
                // nothing, but "12||34" or a leading "|" adds an empty key.
                while ((i = sList.indexOf("|")) != -1)
                {
                    sNodeId = sList.substring(0, i);
                    sList = sList.substring(i + 1);
                    nonTGMSnodes.put(sNodeId, sNodeId);
                }
                if (sList.length() > 0)
                {
                    nonTGMSnodes.put(sList, sList);
                }
            }
        }
        catch (Exception e)
        {
            ICSLogger.error(new StringBuilder().append("buildNonTGMSnodeList(): Error retrieving NonTGMSnodes, from ICSServices.properties - ").append(e.toString()).toString());
         }
        // This is the size of the whole map, including any earlier entries, since the map is not
        // cleared here.
        return nonTGMSnodes.size();
  }

  private boolean isNonTGMSnode(int nodeId)
  {
        // Keys are decimal strings, e.g. node 42 looks up "42", so an entry with surrounding
        // spaces never matches.
        String sVal = (String)nonTGMSnodes.get(String.valueOf(nodeId));
        if (sVal != null)
        {
            return true;
        }
        return false;
  }

  private void initialize()
    throws Exception
  {
        try
        {
            props = new TGEventFeedServiceProperties();
            tgepsl = TGEventPublishServiceLocator.getInstance();
            topicProps = tgepsl.getTgepProperties().getTopicProperties();
            // This yields null when the lookup or call fails, and the version constant only when
            // the major part is null.
            sICSversion = getICSversion();
            ICSLogger.debug(new StringBuilder().append("ICSversion=").append(sICSversion).toString());
            newSchema = new ConformToNewSchema();
                    // tgesClient is created only when PublishEventsToTGES is true and stays null
                    // otherwise.
                    if (props.getBooleanProperty("PublishEventsToTGES"))
                    {
                        tgesClient = TGEventServiceClient.getInstance(tgepsl.getTgepProperties());
                        ICSLogger.debug("tgesClient created");
                    }
            // The map must exist before buildNonTGMSnodeList, which only adds to it.
            nonTGMSnodes = new HashMap<String, Object>();
            buildNonTGMSnodeList(props);
            ICSLogger.debug(new StringBuilder().append("Non TGMS nodes found ICSServices.properties: ").append(nonTGMSnodes.size()).toString());
            // This must come after props is created, since it reads the properties and may load
            // the error codes from the database.
            getRejectErrorMapTo(props);
        }
        catch (Exception e)
        {
            ICSLogger.fatal("Exception occurred while initializing the TGEventPublishDelegate", e);
            throw e;
        }
  }

  private String getMbagParentEventID(TGEventTrackingEntityHome home, String key)
  {
        TGEventTrackingInfo parentTrackingInfo = null;
        String sParentEventID = null;

        try
        {
            ICSLogger.debug(new StringBuilder().append("getMbagParentEventID(): home=").append(home).append(", key=").append(key).toString());
                  TGEventTrackingEntity entity = getTrackingEntity(home, "icsmailboxed", key);
                  parentTrackingInfo = entity.getTrackingInformation();
            // A parent ID is returned only when the tracking record is an icsmailboxed event. Any
            // failure, including a null entity, is logged as a warning and yields null.
            if ((parentTrackingInfo != null) && (parentTrackingInfo.getEventType().equals("icsmailboxed")))
            {
                sParentEventID = parentTrackingInfo.getEventUID();
               }
        }
        catch (Exception e)
        {
            ICSLogger.warn(new StringBuilder().append("getMbagParentEventID(): Could not retreive the Mailbag Event's parentEventID - ").append(e.toString()).toString());
				}
        parentTrackingInfo = null;
        ICSLogger.debug(new StringBuilder().append("getMbagParentEventID(): sParentEventID=").append(sParentEventID).toString());
        return sParentEventID;
  }

    // Decides whether a postbox record is a mailboxed event; returns "UNKNOWN0" otherwise
    private String checkForMailboxedEvent(SRPPostboxValueObject srp)
      throws Throwable
    {
        String sEvtType = null;
        int iRcvrNodeID = getNodeID(srp.sReceiver);
        boolean bIsRemote = isRemoteNode(iRcvrNodeID);
        ICSLogger.debug(new StringBuilder().append("isRemoteAddress for : ").append(srp.sReceiver).append(" returned: ").append(bIsRemote).toString());
        // Mailboxed only for a remote receiver with type PB whose accepted date+time is later than
        // its delivery date+time. Each pair is compared by concatenating the digit strings, e.g.
        // date 12 and time 5 give 125, as do date 1 and time 25, so the result is only
        // chronological when the fields are fixed width. sDeliveryDate is not null-checked, and
        // any non-numeric field throws out of this method.
        if ((bIsRemote) && (srp.sType.equals("PB")) && (isNotNullAndTrimmedValueNotEmpty(srp.sAcceptedTime)) && (Long.parseLong(srp.sAcceptedTime.trim()) > 0L) && (isNotNullAndTrimmedValueNotEmpty(srp.sDeliveryTime)) && (Long.parseLong(srp.sDeliveryTime.trim()) > 0L) && (isNotNullAndTrimmedValueNotEmpty(srp.sAcceptedDate)) && (Long.parseLong(srp.sAcceptedDate.trim()) > 0L) && (Long.parseLong(new StringBuilder().append(srp.sAcceptedDate.trim()).append(srp.sAcceptedTime.trim()).toString()) > Long.parseLong(new StringBuilder().append(srp.sDeliveryDate.trim()).append(srp.sDeliveryTime.trim()).toString())))

        {
            sEvtType = "icsmailboxed";
        }
        else if (((!bIsRemote) && (srp.sType.equals("MB"))) || ((srp.sType.equals("MB")) && (isNonTGMSnode(iRcvrNodeID))))
        {
            ICSLogger.debug(new StringBuilder().append("MB -> bIsRemote=").append(bIsRemote).append(", isNonTGMSnode(").append(iRcvrNodeID).append(")=").append(isNonTGMSnode(iRcvrNodeID)).toString());
            sEvtType = "icsmailboxed";
        }
        else
        {
            // "UNKNOWN0" is the sentinel returned for every record that matches neither rule.
            sEvtType = "UNKNOWN0";
            ICSLogger.warn(new StringBuilder().append("NO-OP for E/S MAILBOXING EVENT: ").append(srp.toString()).toString());
        }
        ICSLogger.debug(new StringBuilder().append("checkForMailboxedEvent(): sEvtType=").append(sEvtType).toString());
        return sEvtType;
    }
}
