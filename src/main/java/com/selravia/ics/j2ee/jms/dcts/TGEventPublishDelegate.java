package com.selravia.ics.j2ee.jms.dcts;
import com.selravia.common.event.management.EventPublishException;
import com.selravia.common.event.management.EventPublishICS;
import com.selravia.common.util.TGUIDGenerator;
import com.selravia.ics.imageforwarding.PushEventValueObject;
import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.CatalogTableHelper;
import com.selravia.ics.j2ee.db.ICMetaDataTable;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.InterchangeReferenceTableHelper;
import com.selravia.ics.j2ee.db.TGUsersTableHelper;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.ejb.entity.TGEventTrackingEntity;
import com.selravia.ics.j2ee.ejb.entity.TGEventTrackingEntityHome;
import com.selravia.ics.j2ee.ejb.entity.TGEventTrackingPrimaryKey;
import com.selravia.ics.j2ee.ejb.entity.valueobjects.TGEventTrackingInfo;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSService;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceHome;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.j2ee.xml.Authentication;
import com.selravia.ics.j2ee.xml.Command;
import com.selravia.ics.j2ee.xml.Connection;
import com.selravia.ics.j2ee.xml.Dlrdetails;
import com.selravia.ics.j2ee.xml.Documents;
import com.selravia.ics.j2ee.xml.Ediinterchange;
import com.selravia.ics.j2ee.xml.Excessstorage;
import com.selravia.ics.j2ee.xml.File;
import com.selravia.ics.j2ee.xml.Ftpprotocol;
import com.selravia.ics.j2ee.xml.Gxsevent;
import com.selravia.ics.j2ee.xml.Header;
import com.selravia.ics.j2ee.xml.Ics3Rdpartyreject;
import com.selravia.ics.j2ee.xml.Ics;
import com.selravia.ics.j2ee.xml.Icsacceptance;
import com.selravia.ics.j2ee.xml.Icsauthentication;
import com.selravia.ics.j2ee.xml.Mailbag;
import com.selravia.ics.j2ee.xml.ObjectFactory;
import com.selravia.ics.j2ee.xml.Routingdata;
import com.selravia.ics.j2ee.xml.Tracking;
import com.selravia.ics.tip.TIPErrorConstants;
import com.selravia.ics.util.AddressUtilities;
import com.selravia.ics.util.Base64;
import com.selravia.ics.util.Stopwatch;
import com.selravia.ics.valueobjects.ICSServiceInfo;
import com.sun.xml.bind.marshaller.NamespacePrefixMapper;

import edi2k.admin.EAdminReportException;
import edi2k.database.blob.BlobErrorCodesService;
import edi2k.database.dbservice.DBService;
import edi2k.database.dbservice.DBServiceDriverClassNotFound;
import edi2k.database.dbservice.DBServiceGeneralFailure;
import edi2k.database.icerrorstbl.ICErrors;
import edi2k.database.icerrorstbl.ICErrorsDBEntryNotFound;
import edi2k.router.InpIntStatus;
import edi2k.router.InpIntStatusValue;
import edi2k.router.OtxIntStatus;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.ejb.CreateException;
import javax.ejb.DuplicateKeyException;
import javax.ejb.FinderException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import oracle.sql.BLOB;

/**
 * Each construction runs initialize, which reads the feed properties, the service locator, the ICS
 * version, the optional TGES client, the non-TGMS node list and the reject mapping. Any failure
 * there is logged and rethrown to the caller.
 * <p>
 * Builds the JAXB header and body nodes that describe one event-feed event, choosing fields by the
 * runtime type of its value object and by the event type name.
 * <p>
 * Builds the JAXB parts of a published event (exception, FTP protocol, tracking, authentication
 * and acceptance) from a TGEventFeedEvent.
 * <p>
 * Builds event content from ICTable, XLogTable and ICErrors lookups. One DBService is created
 * lazily and shared by later lookups in this instance.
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
        hostAddress = (hostaddr != null) ? hostaddr.getHostAddress() : null;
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
                                while ((input = dI.readByte()) != -1)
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

    public void process(TGEventFeedEvent event) throws Exception
    {
        processedCounter++;
        Stopwatch sw = new Stopwatch();
        
        TGEventTrackingEntityHome home = null;
        TGEventTrackingEntity entity = null;
        TGEventTrackingEntity entity2 = null;
        TGEventTrackingInfo trackingInfo = new TGEventTrackingInfo();
        TGEventTrackingInfo trackingInfo2 = null;
        String eventType = null; 
        String eventType2 = null;
        String key = null;
        String sTmp = null;
        char status = '\u0000';
        boolean generate2ndEvent = false;
        TGEventFeedEvent event2 = null;

        ICSLogger.debug("Abt. to process: " + event);

        try
        {
            if (event.bevo instanceof SRPPostboxValueObject)
            {
                SRPPostboxValueObject srp = (SRPPostboxValueObject) event.bevo;
                key = srp.sRemoteSessionID;
                if(   key == null 
                   || key.trim().length()==0 
                   || (Long.parseLong(key.trim()))==0 )
                {
                    key = srp.sFileID;
                    if(   key == null 
                       || key.trim().length()==0 
                       || (Long.parseLong(key.trim()))==0 )
                        key = srp.sServiceReference;
                }
                if( srp.sStatus==null )
                {
                    eventType = "UNKNOWN2";  
                    ICSLogger.debug("NO-OP (UNKNOWN-2) for: " + srp.toString());
                    instrument( eventType, sw, processedCounter );
                    return;
                }
                int nStatus = 0;
                try{nStatus=Integer.parseInt( srp.sStatus.trim() );}
                catch(Exception e){nStatus=0;}
                if (nStatus==16)
                    eventType = "icspending";
                else if (nStatus != 0)
                    eventType = "icsrejected";
                else if ((srp.sType != null) && (srp.sType.equals("RE")))
                {
                    eventType = "icsreactivate";

                    // Append reactivate count to the pubsub key
                    sTmp = ((SRPPostboxValueObject)event.bevo).sReactivateCount;
                    if(key!=null && sTmp!=null)
                        key += ":" + sTmp;          // Append reactivate count

                    ICSLogger.debug("icsreactivate: TGEVENTS key=" + key);
                }
                else if ( srp.sExtracted!=null
                        && srp.sExtracted.trim().equalsIgnoreCase("Y") // Combo-EXTRACT and 'DeliveryDate'
                        && srp.sExtractedDate1!=null
                        && (Long.parseLong(srp.sExtractedDate1.trim()))!=0
                        )
                {
                    if ( isNotNullAndTrimmedValueNotEmpty(srp.sDeliveryDate)          // Check SRP event in the mailbox event queue
                         && Long.parseLong(srp.sDeliveryDate.trim()) > 0
                        )
                    {
                        if ((sTmp = checkForMailboxedEvent(srp)).equals("UNKNOWN0"))
                            eventType = "icsextracted";     // DEFAULT
                        else{
                            generate2ndEvent = true;        // Mark as needing to generate 2nd event
                            event2 = event;
                            trackingInfo2 = new TGEventTrackingInfo();  // 2nd event Tracking Entity Info
                            eventType  = "icsextracted";    // BUT: Don't override eventType (still doing processing)
                            eventType2 = sTmp;
                            ICSLogger.info("Found second event '"+ eventType2 +
                                             "' in combo event: " + event );
                        }
                    }else
                        eventType = "icsextracted";
                }
                else if ( (srp.sType!=null)
                         && (srp.sType.equals("PB"))
                         && (srp.sAcceptedDate!=null)
                         && (srp.sAcceptedDate.trim().length()>0)
                         && (Long.parseLong(srp.sAcceptedDate.trim())>0)
                         && (srp.sDeliveryDate==null 
                           || srp.sDeliveryDate.trim().length()==0 
                           || Long.parseLong(srp.sDeliveryDate.trim())==0)
                         )
                {
                    ICSLogger.debug("NO-OP for E/S ACCEPTANCE EVENT: " + srp.toString());
                    eventType = "icsacceptanceNP";
                    instrument( eventType, sw, processedCounter );
                    return;
                }
                else if (isNotNullAndTrimmedValueNotEmpty(srp.sDeliveryDate)          // Check SRP event in the mailbox event queue
                         && Long.parseLong(srp.sDeliveryDate.trim()) > 0)
                { 
                    if ((eventType = checkForMailboxedEvent(srp)).equals("UNKNOWN0"))
                    {  
                        instrument( eventType, sw, processedCounter );
                        return;
                    }
                } 
                else // UNKNOWN (handled as "no-op")...
                {
                    eventType = "UNKNOWN1";
                    ICSLogger.debug("NO-OP (UNKNOWN-1) for: " + srp.toString());
                    instrument( eventType, sw, processedCounter );
                    return;
                }
            }
            else if ( event.bevo instanceof AuthenticationEventValueObject )
            {
                eventType = "icsauthentication";
                key = event.bevo.sSessionID;
            }
            else if ( event.bevo instanceof AcceptanceEventValueObject )
            {
                eventType = "icsacceptance";
                AcceptanceEventValueObject aevo = (AcceptanceEventValueObject)event.bevo;
                ICSLogger.debug("AcceptanceEventValueObject: ["+aevo.sSenderID+","+aevo.sILOG+","+aevo.sSendFileKey+"]");
                String sSenderID = (aevo.sSenderID!=null)
                                      ? aevo.sSenderID.substring(0, aevo.sSenderID.length()) // Copy string
                                      : null;
                DecimalFormat df = new DecimalFormat("00000000000");
                if (sSenderID==null || aevo.sILOG==null){
                    ICSLogger.fatal("Not enough information for Acceptance event!");
                    instrument( eventType, sw, processedCounter );
                    return;
                }
                String logno = df.format(Long.parseLong(aevo.sILOG));
                key = sSenderID + logno;    
            }
            else if ( event.bevo instanceof PushEventValueObject )
            {
                eventType = "icspush";
                PushEventValueObject pevo = (PushEventValueObject)event.bevo;
                ICSLogger.debug("PEVO Service Reference: "+pevo.sServiceReference);
            }
            else if ( event.bevo instanceof ThirdPartyRejectEventValueObject )
            {
                eventType = "ics3rdpartyreject";
            }
            else if ( event.bevo instanceof SRPPostboxValueObject )
            {
                eventType = "icsextracted";
            }
            else if ( event.bevo instanceof FtpEvent )
            {
                FtpEvent ftpevo = (FtpEvent)event.bevo;       

                if ( ftpevo instanceof FtpFailedEvent )
                    eventType = "iftpfailed";
                else if ( ftpevo instanceof FtpGetEvent )
                    eventType = "iftpget";
                else if ( ftpevo instanceof FtpGetFailedEvent )
                    eventType = "iftpgetfailed";
                else if ( ftpevo instanceof FtpPutEvent )
                    eventType = "iftpput";
                else if ( ftpevo instanceof FtpPutFailedEvent )
                    eventType = "iftpputfailed";
                else if ( ftpevo instanceof FtpReceivedEvent )
                    eventType = "iftpfilereceived";
                else if ( ftpevo instanceof FtpSentEvent )
                    eventType = "iftpfilesent";

                if ( ftpevo.sEventID==null ){         // This should NEVER happen!
                    ICSLogger.warn("FTP event passed with null eventID and hence will be discarded: "+ftpevo);
                    return;
                }

                key = ftpevo.sEventID;                // Use sEventID as key into TGEVENTS
            }
            else if ( event.bevo instanceof MbagEventValue )
            {
                MbagEventValue mbevo = (MbagEventValue)event.bevo;     
                
                if ( mbevo instanceof MbagIMPevent ){
                    MbagIMPevent IMPevo = (MbagIMPevent)mbevo;
                    eventType = IMPevo.sEventType;
                    key = IMPevo.sEventID;
                }
                else{
                    MbagOMPevent OMPevo = (MbagOMPevent)mbevo;
                    eventType = OMPevo.sEventType;
                    key = OMPevo.sEventID;
                }

                if ( key==null ){         // This should NEVER happen!
                    ICSLogger.warn("Mailbag event passed with null eventID and hence will be discarded: "+mbevo);
                    return;
                }
            }
            else if ( event.bevo instanceof CommandEventValueObject )
            {
                eventType = "icscommand";

                if ( event.bevo.sEventID!=null )
                    key = event.bevo.sEventID;                          // If given, use this
                else                               
                    event.bevo.sEventID = key = TGUIDGenerator.getUID();// Otherwise create a new one
            }
            else if ( event.bevo instanceof ExcessStorageEventValueObject )
            {
                eventType = "icsexcessstorage";
                key = event.bevo.sEventID;
            }
            else if ( event.bevo instanceof RoutingDataEventValueObject )
            {
                eventType = "icsrouting";
                key = event.bevo.sEventID;
            }
            else if ( event.bevo instanceof DocumentLevelEventValueObject )
            {
                eventType = ((DocumentLevelEventValueObject)event.bevo).sEventType;
                key = event.bevo.sEventID;                                    // Use this, which was set when constructing the event object
            }
            else
            { 
                eventType = "UNKNOWN3";
                ICSLogger.debug("NO-OP (UNKNOWN-3) for: " + event.toString());
                instrument( eventType, sw, processedCounter );       // This should never happen!
                return;
            }

            // Append extraction count to the pubsub key for 'icsextracted'
            if(   (eventType.equals("icsextracted")) 
               && (key!=null) )
            {
                sTmp = ((SRPPostboxValueObject)event.bevo).sExtractionCount;
                if(sTmp!=null)
                    key += ":" + sTmp;          // Append extraction count 2 key
                ICSLogger.debug("icsextracted: TGEVENTS key=" + key);
            }
            if ( key==null
                && event.bevo.sServiceReference!=null )
                key = event.bevo.sServiceReference;

            //
            // Try to create a new tracking entity for this key and event type. If one
            // already exists, fetch it and check whether the event has been processed...
            //
            try
            {
                TGEventFeedQueueServiceLocator serviceLoc = TGEventFeedQueueServiceLocator.getInstance();
                home = serviceLoc.getTGEventTrackingEntityHome();
                entity = home.create( key, eventType );
            }
            catch ( DuplicateKeyException dke )
            {
                //
                // An event tracking record with the given key and eventType exists. 
                // Now let's see what's the status so we know how to handle the message...
                //
                entity = getTrackingEntity(home,eventType,key);
                trackingInfo = entity.getTrackingInformation();
                status = trackingInfo.getStatus();
                if( status=='C' )
                {
                    /*
                     * Event has already been successfully processed, so ignore it here
                     * (i.e., just return).
                     */
                    ICSLogger.info("Event has already been processed, ignoring " +
                                   "eventType: " + eventType + " key: " + key +
                                   " trackingInfo: " + trackingInfo);
                    instrument( eventType, sw, processedCounter );
                    return;
                }
            }
            catch ( CreateException ce )
            {   ICSLogger.error("Encountered create exception.", ce);
                throw ce;
            }
            catch ( Exception ie )
            {
                // A DuplicateKeyException may arrive wrapped in another exception;
                // detect it by the message text.
                String message = ie.getMessage();
                if ( message == null || message.indexOf("javax.ejb.DuplicateKeyException") == -1 ){
                    throw ie;           // Not a DuplicateKeyException so pass up the stack and let the later/upper levels handle it!
                }
                // Otherwise, if it's a 'DuplicateKeyException' do the following especially if it has been processed previously...
                entity = getTrackingEntity(home,eventType,key);
                trackingInfo = entity.getTrackingInformation();
                status = trackingInfo.getStatus();
                if( status=='C' )
                {
                    /*
                     * Event has already been successfully processed, so ignore it here
                     * (i.e., just return).
                     */
                    ICSLogger.info("Event has already been processed, ignoring " +
                                   "eventType: " + eventType + " key: " + key +
                                   " trackingInfo: " + trackingInfo);
                    instrument( eventType, sw, processedCounter );
                    return;
                }
            }

            //
            // If it's been previously processed but not completely (status of 
            // 'I'ncomplete), just go ahead and process it below. There's no need 
            // to initialize trackingInfo with "setter" methods since it already
            // has the right values. Otherwise (status of anything else but 'C' 
            // or 'I'), process as usual...
            //
            if ( status!='I' )
            {
                trackingInfo.setServiceRef( getTrimmedValueIfNotNull( event.bevo.sServiceReference, 60 ) );
                if ( event.bevo.sSender!=null )
                    sTmp = event.bevo.sSender;
                else
                    sTmp = event.bevo.sSenderID;
                trackingInfo.setSender( getTrimmedValueIfNotNull( sTmp, 45 ) );

                if ( event.bevo.sReceiver!=null )
                    sTmp = event.bevo.sReceiver;
                else
                    sTmp = event.bevo.sReceiverID;
                trackingInfo.setReceiver( getTrimmedValueIfNotNull( sTmp, 45 ) );

                trackingInfo.setSnrf(getTrimmedValueIfNotNull( event.bevo.sSNRF, 45 ) );
                trackingInfo.setAprf(getTrimmedValueIfNotNull( event.bevo.sAPRF, 14 ) );
                trackingInfo.setStatus('I'); status='I';
                trackingInfo.setCreated(new Date());

                trackingInfo.setEventUID(getTrimmedValueIfNotNull( event.getEventUID(), 15 ) );
                trackingInfo.setCorrelationID( getTrimmedValueIfNotNull( event.bevo.sCorrelationID, 60 ) );

                entity.setTrackingInformation(trackingInfo);    // persist into the DB!
            }

            //
            // At this point, we're supposed to make a determination on whether we
            // need to publish the message or not ... as well as data needed later for
            // the "PublishToTG"... 
            //
            long lSenderUserNo = -1L;
            long lReceiverUserNo = -1L;
            String ictblkey = null;
            ICTable icTbl = null;
            XLogTable xlogTbl = null;
            ICErrors icErrTbl = null;

            if (event.bevo instanceof SRPPostboxValueObject) 
            {
                SRPPostboxValueObject srpObj = (SRPPostboxValueObject) event.bevo;
                String remoteSessionID = srpObj.sRemoteSessionID;
                if (remoteSessionID != null) 
                {
                  remoteSessionID = remoteSessionID.trim();
                  if (Long.parseLong(remoteSessionID) == 0) 
                  {
                    String fileID = srpObj.sFileID;
                    if (fileID != null)
                        ictblkey = fileID.trim();
                    else
                        ictblkey = remoteSessionID;
                  }
                  else
                     ictblkey = remoteSessionID;
                }

                if (ictblkey!=null){
                    icTbl = getICTableDAO( ictblkey );
                    if(icTbl!=null)
                        xlogTbl = getXLogTableDAO(    icTbl.lSenderUserNo
                                                    , icTbl.lSenderLogNo );
                }
            } 
            else if (event.bevo instanceof AcceptanceEventValueObject) 
            {
                AcceptanceEventValueObject aevo = (AcceptanceEventValueObject) event.bevo;
                xlogTbl = getXLogTableDAO( Long.parseLong(aevo.sInternalSenderUserNumber),
                                           Long.parseLong(aevo.sILOG) );
                // Cannot get an "ICEntity" from an acceptance message
            } 
            else if ( event.bevo instanceof AuthenticationEventValueObject ) 
            {
                // Cannot get an "ICEntity" from an auth message, so try the user#'s
                AuthenticationEventValueObject aevo = (AuthenticationEventValueObject) event.bevo;
                ICSLogger.debug("AuthenticationEventValueObject: " + aevo.toString());
                lSenderUserNo = Long.parseLong( aevo.sInternalSenderUserNumber );
                if ( TGUsersTableHelper.isTGSenderOrReceiver( lSenderUserNo, -1L ) ){
                    publishEvent( event, sw, entity, trackingInfo, eventType, lSenderUserNo, 
                                  lReceiverUserNo, icTbl, xlogTbl, icErrTbl );
                    markTrackingComplete( sw, entity, trackingInfo, eventType );
                    return;
                } // else fall through to the checks below
            } 
            else if ( event.bevo instanceof ThirdPartyRejectEventValueObject
                     || event.bevo instanceof PushEventValueObject
                     || event.bevo instanceof DocumentLevelEventValueObject
                     || event.bevo instanceof RoutingDataEventValueObject
                    ) 
            {
                icTbl = getICTableDAO(event.bevo.sServiceReference); 
                if( icTbl != null )
                    xlogTbl = getXLogTableDAO(   icTbl.lSenderUserNo
				                               , icTbl.lSenderLogNo );
            }
            if (icTbl != null && xlogTbl==null)
            {
                xlogTbl = getXLogTableDAO( icTbl.lSenderUserNo, 
                                           icTbl.lSenderLogNo );
            }

            /*
             * At this point, you should have either ICTable and possibly XLog or just XLog
             */
            boolean bPublish = false;
            if ( icTbl != null )
            {
                /*
                 * If you have the ICTable, then we can just pull sender and receiver
                 */
                bPublish = TGUsersTableHelper.isTGSenderOrReceiver( icTbl.lSenderUserNo,
                                   icTbl.lReceiverUserNo );
                lSenderUserNo = icTbl.lSenderUserNo;
                lReceiverUserNo = icTbl.lReceiverUserNo;
                if ( eventType.equals("icsrejected") 
                     ||  eventType.equals("ics3rdpartyreject") )
                {
                    // For a reject event, get the ICErrors record for the icTbl
                    // instance if there is one
                    icErrTbl = getICErrorsTableDAO( event, icTbl ); 
                    ICSLogger.debug("icErrTbl="+icErrTbl);
                }
            } 
            else 
            {
                // initialize sender/receiver and then try to determine
                // isPublishable
                if ( event.bevo instanceof FtpEvent )
                {
                    // The FTP Event comes with internal sender and internal receiver user numbers
                    FtpEvent ftpevo = (FtpEvent) event.bevo;
                    if ( ftpevo.sInternalSenderUserNumber != null )
                        lSenderUserNo = Long.parseLong( ftpevo.sInternalSenderUserNumber );
                    if ( ftpevo.sInternalReceiverUserNumber != null )
                        lReceiverUserNo = Long.parseLong( ftpevo.sInternalReceiverUserNumber );
                    icTbl = getICTableDAO(event.bevo.sServiceReference);   // Try to use service ref!
                    if( icTbl!=null )
                        bPublish = TGUsersTableHelper.isTGSenderOrReceiver( icTbl.lSenderUserNo,
                                        icTbl.lReceiverUserNo );
                    else if( lSenderUserNo!=-1L && lReceiverUserNo!=-1L )
                        bPublish = TGUsersTableHelper.isTGSenderOrReceiver( lSenderUserNo, lReceiverUserNo );
                    else
                        bPublish = true;        // Publish anyway
                    xlogTbl = null;
                }
                else if ( event.bevo instanceof MbagEventValue
                        || eventType.equals("icscommand")
                        || eventType.equals("icsexcessstorage") )
                {
                    // Always publish mailbag, command and excess storage events;
                    // sender & receiver user numbers are left as they are
                    bPublish = true;  

                    if ( eventType.equals("icsexcessstorage") ){
                        // No IC or XLog data is passed on for excess storage events
                        icTbl = null;
                        xlogTbl = null;
                    }
                }
                /*
                 * NO icsTbl... so, now let's see if we can determine the sender and receiver
                 * for this event.
                 */
                else
                {
                    // Establish the sender and receiver from the event's address fields
                    AddressReferenceTableHelper addrRefTblHlpr
                        = new AddressReferenceTableHelper();
                    
                    try
                    {
                        if ( event.bevo.sSender != null )
                        {
                            lSenderUserNo = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru( event.bevo.sSender.trim() );
                        }
                    }
                    catch ( SQLException sqle )
                    {
                        // Ignore; the sender user number is left unchanged
                    }
                    try
                    {
                        if ( event.bevo.sReceiver != null )
                        {
                            lReceiverUserNo = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru( event.bevo.sReceiver.trim() );
                        }
                    }
                    catch ( SQLException sqle )
                    {
                        // Ignore; the receiver user number is left unchanged
                    }
                    if ( lSenderUserNo == -1L && xlogTbl != null )
                    {
                        // use sender number from Xlog if populated
                        lSenderUserNo = xlogTbl.lUserNo;
                    }
                    bPublish = TGUsersTableHelper.isTGSenderOrReceiver( lSenderUserNo, 
                                                                        lReceiverUserNo );
                }
            }

            if (bPublish)
                publishEvent( event, sw, entity, trackingInfo, eventType, lSenderUserNo, 
                              lReceiverUserNo, icTbl, xlogTbl, icErrTbl);
            markTrackingComplete( sw, entity, trackingInfo, eventType );

            // Handle 2nd Event generation here, if required!
            if (generate2ndEvent)
            {
                Stopwatch sw2 = new Stopwatch();
                
                //
                // Try to create a new tracking entity for the second event. If one
                // already exists, fetch it and check whether it has been processed...
                //
                status = '\u0000';
                try
                {
                    TGEventFeedQueueServiceLocator serviceLoc = TGEventFeedQueueServiceLocator.getInstance();
                    home = serviceLoc.getTGEventTrackingEntityHome();
                                                                // key will be exactly the same, 
                                                                // but strip suffix, if any
                    int i;
                    if ((i = key.indexOf(":")) != -1)
                        key = key.substring(0,i);
                    ICSLogger.debug("Second event TGEVENTS key=" + key);
                    entity2 = home.create( key, eventType2 );     // NOTE: eventType2
                }
                catch ( DuplicateKeyException dke )
                {
                    //
                    // An event tracking record with the given key and eventType exists. 
                    // Now let's see what's the status so we know how to handle the message...
                    //
                    entity2 = getTrackingEntity(home,eventType2,key);   // NOTE: eventType2
                    trackingInfo2 = entity2.getTrackingInformation();   // NOTE: trackingInfo2
                    status = trackingInfo2.getStatus();
                    if( status=='C' )
                    {
                        /*
                         * Event has already been successfully processed, so ignore it here
                         * (i.e., just return).
                         */
                        ICSLogger.info("Second event has already been processed, ignoring " +
                                       "eventType2: " + eventType2 + " key: " + key +
                                       " trackingInfo2: " + trackingInfo2);
                        instrument( eventType2, sw2, processedCounter );
                        return;
                    }
                }
                catch ( CreateException ce )
                {   ICSLogger.error("Encountered create exception.", ce);
                    throw ce;
                }
                catch ( Exception ie )
                {
                    // A DuplicateKeyException may arrive wrapped in another exception;
                    // detect it by the message text.
                    String message = ie.getMessage();
                    if ( message == null || message.indexOf("javax.ejb.DuplicateKeyException") == -1 ){
                        throw ie;           // Not a DuplicateKeyException so pass up the stack and let the later/upper levels handle it!
                    }
                    // Otherwise, if it's a 'DuplicateKeyException' do the following especially if it has been processed previously...
                    entity2 = getTrackingEntity(home,eventType2,key);   // NOTE: eventType2
                    trackingInfo2 = entity2.getTrackingInformation();   // NOTE: trackingInfo2
                    status = trackingInfo2.getStatus();
                    if( status=='C' )
                    {
                        /*
                         * Event has already been successfully processed, so ignore it here
                         * (i.e., just return).
                         */
                        ICSLogger.info("Second event has already been processed, ignoring " +
                                       "eventType2: " + eventType2 + " key: " + key +
                                       " trackingInfo2: " + trackingInfo2);
                        instrument( eventType2, sw2, processedCounter );
                        return;
                    }
                }

                //
                // If it's been previously processed but not completely (status of 
                // 'I'ncomplete), just go ahead and process it below. There's no need 
                // to initialize trackingInfo with "setter" methods since it already
                // has the right values. Otherwise (status of anything else but 'C' 
                // or 'I'), process as usual...
                //
                if ( status!='I' )
                {
                    trackingInfo2.setServiceRef( getTrimmedValueIfNotNull( event2.bevo.sServiceReference, 60 ) );
                    if ( event2.bevo.sSender!=null )
                        sTmp = event2.bevo.sSender;
                    else
                        sTmp = event2.bevo.sSenderID;
                    trackingInfo2.setSender( getTrimmedValueIfNotNull( sTmp, 45 ) );

                    if ( event2.bevo.sReceiver!=null )
                        sTmp = event2.bevo.sReceiver;
                    else
                        sTmp = event2.bevo.sReceiverID;
                    trackingInfo2.setReceiver( getTrimmedValueIfNotNull( sTmp, 45 ) );

                    trackingInfo2.setSnrf(getTrimmedValueIfNotNull( event2.bevo.sSNRF, 45 ) );
                    trackingInfo2.setAprf(getTrimmedValueIfNotNull( event2.bevo.sAPRF, 14 ) );
                    trackingInfo2.setStatus('I'); status='I';
                    trackingInfo2.setCreated(new Date());

                    trackingInfo2.setEventUID(getTrimmedValueIfNotNull( event2.getEventUID(), 15 ) );
                    trackingInfo2.setCorrelationID( getTrimmedValueIfNotNull( event2.bevo.sCorrelationID, 60 ) );

                    entity2.setTrackingInformation(trackingInfo2); // persist into the DB!
                }

                //
                // Use and publish second event here, with the same publish decision
                // and data as the first event...
                //
                if (bPublish){
                    ICSLogger.info(">>> Publishing second event: '"+ eventType2 +
                                   "' of combo event");
                    publishEvent( event2, sw2, entity2, trackingInfo2, eventType2, lSenderUserNo, 
                                  lReceiverUserNo, icTbl, xlogTbl, icErrTbl);
                }
                    
                markTrackingComplete( sw2, entity2, trackingInfo2, eventType2 );
            }
        }
        catch (CreateException ce)
        {
            throw ce;
        }
        catch (Exception e)
        {
            throw e;
        }
        catch (Throwable t) {
            throw new Exception(t.toString() + " : " + t.getMessage() );
        }
    }

  /**
   * Marks the tracking information complete, sets the completion time,
   * stores the values back in the tracking entity and logs the timings.
   * 
   */
  private void markTrackingComplete(Stopwatch sw,
		TGEventTrackingEntity entity, TGEventTrackingInfo trackingInfo,
		String eventType) throws RemoteException {
	// Status 'C' and the completion time are written back through the entity, so the stored
	// tracking row records that the event is done.
	trackingInfo.setStatus('C');
    trackingInfo.setCompleted(new Date());
    entity.setTrackingInformation(trackingInfo);

    instrument(eventType, sw, processedCounter);
  }

  /**
   * Publishes the event to JMS topics, WebMethods and the TG Event Service,
   * as far as each is still pending in the tracking information.<BR>
   * 
   * If any of them is still not marked as published afterwards, the tracking
   * information is stored in the entity, the timings are logged and an
   * exception is thrown.
   *  
   */
  private void publishEvent(TGEventFeedEvent event,
		Stopwatch sw, TGEventTrackingEntity entity,
		TGEventTrackingInfo trackingInfo, String eventType,
		long lSenderUserNo, long lReceiverUserNo,
		ICTable icTbl, XLogTable xlogTbl, ICErrors icErrTbl) throws JAXBException,
		Exception, RemoteException {
	publishGxsEvent(eventType, event, icTbl, xlogTbl, icErrTbl,
			lSenderUserNo, lReceiverUserNo, trackingInfo);
	/**
	 * if any channel is still unpublished, update the tracking entity and
	 * report the incomplete publish
	 */
	if (trackingInfo.getPublishedToTopics() == 'N' ||
			trackingInfo.getPublishedToWM() == 'N' ||
			trackingInfo.getPublishedToTGES() == 'N'
		) {

		// The tracking info is stored before the throw, so the per-channel 'Y' flags survive for
		// the next attempt.
		entity.setTrackingInformation(trackingInfo);
		instrument(eventType, sw, processedCounter);
		throw new Exception(
			"Full Publish of TG Event could not be completed: " + trackingInfo);
	}
  }

  private void instrument(String eventType, Stopwatch sw, int processedCounter) {
	ICSLogger.info("Elapsed time for event: " + eventType + " is: " + sw.elapsed());
	ICSLogger.info("Message processed count is : " + processedCounter + " and overFlowCounter is : " + overFlowCounter);

	// The threshold 2147483600 is just under Integer.MAX_VALUE (2147483647), which leaves headroom
	// before the int count wraps negative.
	if (processedCounter >= 2147483600) {
      overFlowCounter++;
      processedCounter = 0;
    }

  }

  /**
   * The tracking row is keyed by service reference together with event type. Lookup failures are
   * logged as fatal and rethrown unchanged to the caller.
   */
  private TGEventTrackingEntity getTrackingEntity(
		TGEventTrackingEntityHome home, String eventType, String key) throws Exception {
	TGEventTrackingEntity entity = null;
	try {
		TGEventTrackingPrimaryKey pk = new TGEventTrackingPrimaryKey();
        pk.serviceRef = key;
        pk.eventType = eventType;

        entity = home.findByPrimaryKey(pk);
    } catch (FinderException fe) {
      ICSLogger.fatal("Encountered finder exception.", fe);
      throw fe;
    } catch (Exception e) {
      ICSLogger.fatal("Encountered exception.", e);
      throw e;
	}
	return entity;
  }

  /**
   * Builds the TG event document from its sections, marshals it to XML,
   * converts it to the new schema and publishes it to every channel that is
   * still pending in the tracking information.
   * 
   * @param event
   * @throws Exception
   * @throws JAXBException
   */
  private Gxsevent publishGxsEvent(String eventType, TGEventFeedEvent event,
	ICTable icTbl, XLogTable xlogTbl, ICErrors icErrTbl,
    long lSenderUserNo, long lReceiverUserNo, TGEventTrackingInfo trackingInfo)
    throws JAXBException, Exception {
  	try {
	    /**
	     * Update the Session XML Log ID
	     */
	    String sXlogSessionID = null;
	    // The XML log session ID is used only when it is positive, and it never overwrites IDs
	    // already on the event. Without an XML log, the component instance ID falls back to the
	    // session ID. This must run before the sections below, because they copy
	    // sComponentInstanceID into the document.
	    if (xlogTbl != null) {
	      if (xlogTbl.lSessionID > 0) {
	        sXlogSessionID = String.valueOf(xlogTbl.lSessionID);
	        // do not re-set the value from xlog, if it exists
	        if (event.bevo.sSessionID == null) {
	          event.bevo.sSessionID = sXlogSessionID.trim();
	        }
	        if (event.bevo.sComponentInstanceID == null) {
	          event.bevo.sComponentInstanceID = sXlogSessionID.trim();
	        }
	      }
	    } else if (event.bevo.sSessionID != null) {
	      if (event.bevo.sComponentInstanceID == null) {
	        event.bevo.sComponentInstanceID = event.bevo.sSessionID;
	      }
	    }
	    ObjectFactory objFactory = new ObjectFactory();
	    Gxsevent gxsevent = objFactory.createGxsevent();
	    List l = gxsevent.getFileAndEdiinterchangeAndEdifunctionalgroup();
	    // The header is built after the session IDs are filled in, so it sees the updated event.
	    gxsevent.setHeader(createHeader(eventType, objFactory, event, icTbl, xlogTbl));
	
	    if (event.bevo instanceof FtpEvent) {
	      gxsevent.setConnection(createConnection(objFactory, event, eventType));
	      gxsevent.setFtpprotocol(createFtpprotocol(objFactory, event, eventType));
	    }
	
	    if (event.bevo instanceof MbagEventValue) {
	      Mailbag mbag = createMailbag(objFactory, event, eventType);
	      if (mbag != null) {
	        gxsevent.setMailbag(mbag);
	      }
	
	    }
	
	    // Command events carry no Exception, ICS or EDI interchange section.
	    if (!(eventType.equals("icscommand"))) {
	      com.selravia.ics.j2ee.xml.Exception excp = createException(objFactory,
	    		  	event, eventType, icTbl, xlogTbl, icErrTbl);
	      /**
	       * Only add the Exception section if we have a message
	       */
	      if (excp != null && excp.getErrormessage() != null) {
	        gxsevent.getException().add(excp);
	      }
	      Ics ics = createIcs(objFactory, eventType, event, icTbl, xlogTbl,
	          lSenderUserNo, lReceiverUserNo);
	      /**
	       * Only add the ICS section if it exists...
	       */
	      if (ics != null && ics.getContent().isEmpty() == false) {
	        gxsevent.setIcs(ics);
	      }
	      Ediinterchange ediic = createEdiinterchange(objFactory, eventType,
	    		  	event, icTbl);
	      if (ediic != null && ediic.getContent().isEmpty() == false) {
	        l.add(ediic);
	      }
	    }
	
	    // Only add the authentication section when it carries a user id
	    if (eventType.equals("icsauthentication")) {
	      Authentication auth = createAuthentication(objFactory, event);
	      // The ciid comes from the component instance ID settled at the top of this method.
	      if (auth != null && auth.getUserid().length() > 0) {
	        auth.setCiid(event.bevo.sComponentInstanceID);
	        gxsevent.setAuthentication(auth);
	      }
	    }
	
	    if (eventType.equals("icscommand")) {
	      Command cmd = createCommand(objFactory, event, eventType);
	      if (cmd != null) {
	        gxsevent.setCommand(cmd);
	      }
	    }
	
	    if (eventType.equals("icsrouting")) {
	      Routingdata routing = createRoutingData(objFactory, event, eventType);
	      if (routing != null) {
	        gxsevent.setRoutingdata(routing);
	      }
	    }
	
	    // FTP command events get no File section. Every other event gets one when its content is
	    // not empty.
	    if ((event.bevo instanceof FtpEvent) && eventType.equals("icscommand")) {
	    	// skip this one
	    } else {
			File file = createFile(objFactory, eventType, event, icTbl, xlogTbl);
			if (file != null) {
			  if (file.getContent().isEmpty() == false) {
			    l.add(file);
			  }
			}
		}
	
	    if (eventType.equals("icsexcessstorage")) {
	      Excessstorage xstor = createExcessstorage(objFactory, event);
	      if (xstor != null) {
	        gxsevent.setExcessstorage(xstor);
	      }
	    }
	
	    Documents docs = createDLdocuments(objFactory, event, eventType);
	    if (docs != null) {
	      gxsevent.setDocuments(docs);
	    }
	    Dlrdetails details = createDLdetails(objFactory, event, eventType);
	    if (details != null) {
	      gxsevent.setDlrdetails(details);
	    }

	    /**
	     * Marshal the Java objects into a String
	     */
	    ByteArrayOutputStream barros = new ByteArrayOutputStream();
	    Marshaller m = jc.createMarshaller();
	    // The namespace prefix mapper controls the "nsN:" prefixes in the output, which
	    // removeNSprefix then strips before schema conversion.
	    m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
	    // use the custom namespace prefix mapper
	    m.setProperty("com.sun.xml.bind.namespacePrefixMapper",
	        new NamespacePrefixMapperImpl());
	
	    Map metaInfo = null;
	    // SERVICEENDPOINT metadata is sent only for routing events that carry an endpoint.
	    // publishToTopics then adds the user fields to this same map.
	    if (eventType.equals("icsrouting")) {
	      Routingdata routing = gxsevent.getRoutingdata();
	      if (routing != null && routing.getServiceendpoint() != null) {
	        metaInfo = new HashMap();
	        metaInfo.put("SERVICEENDPOINT", routing.getServiceendpoint());
	      }
	    }
	
	    m.marshal(gxsevent, barros);
	    // The document bytes are turned into a String with the platform default charset. Prefix
	    // removal and schema conversion both work on this String.
	    String theDoc = new String(barros.toByteArray());
	    String str1 = removeNSprefix(theDoc);
	    theDoc = newSchema.convertSchema(str1);

    	boolean wmPublishOff = false;
    	boolean topicsPublishOff = false;
    	boolean tgesPublishOff = false;
      
	    ICSLogger.debug("trackingInfo=" + trackingInfo.toString());
	    // if Publish to Topics is enabled, then attempt to do so...
	    try {
		      // Each channel runs only while its flag is still 'N', and it is set to 'Y' only
		      // after a publish succeeds or the channel is switched off. A retry with the same
		      // tracking info therefore skips the channels that already went out. The order is
		      // topics, then WM, then TGES. An exception in one channel stops the later ones, and
		      // their flags stay 'N'.
		      if (trackingInfo.getPublishedToTopics() == 'N') {
		        if (props.getBooleanProperty("PublishEventsToTopics") == true) {
		        	
		        	String mimeEventType = "ICS TG Event Feed";
		        	publishToTopics(mimeEventType, theDoc, eventType, lSenderUserNo, lReceiverUserNo,metaInfo );
		        	ICSLogger.info(theDoc);
		        } else {
		        	topicsPublishOff = true;
		        }
		        // mark as published, even if publishing turned off...
		        trackingInfo.setPublishedToTopics('Y');
		      } else {
		          ICSLogger.debug("getPublishedToTopics()=" +
					  trackingInfo.getPublishedToTopics() +
					  " >>>>>> did NOT publish event: " + theDoc);
		      }
		    } catch (Exception e) {
		      ICSLogger.error("Received Exception when publishing to topics; " + trackingInfo, e);
		      throw e;
	    }
    
 
	    // if Publish to WM is enabled, then attempt to do so...
	    try { 
			if (trackingInfo.getPublishedToWM() == 'N') {
				if (props.getBooleanProperty("PublishEventsToWM") == true) {
			    	String mimeEventType = "ICS TG Event Feed";
			    	EventPublishICS.publish(mimeEventType, theDoc, eventType);
			    	ICSLogger.info(theDoc);
				} else {
				    wmPublishOff = true;
				}
				// mark as published, even if publishing turned off...
				trackingInfo.setPublishedToWM('Y');
			}
    	} catch (EventPublishException epe) {
    		ICSLogger.error("Received EventPublishException error; " + trackingInfo, epe);
    		throw epe;
    	}

	    try {
		      if (trackingInfo.getPublishedToTGES() == 'N') {
		        if (props.getBooleanProperty("PublishEventsToTGES") == true) {
		          // The client is created once and then cached on this delegate for later events.
		          // It is checked again below because getInstance may still return null.
		          if (tgesClient == null) {
		            tgesClient = TGEventServiceClient.getInstance(
					  	tgepsl.getTgepProperties());
		          }

		          if (tgesClient == null) {
					throw new EventPublishException("tgesClient is null - can't publish to TG Event Service");
		          }
		          tgesClient.publishEvent(eventType, theDoc);
		          ICSLogger.info(theDoc);
				} else {
				  	tgesPublishOff = true;
				}
		        //mark as published, even if publishing turned off...
		        trackingInfo.setPublishedToTGES('Y');
		      }
			} catch (EventPublishException epe) {
				ICSLogger.error("Received EventPublishException error; " + trackingInfo, epe);
				throw epe;
			}
	   
	    // The warning fires only when all three channels were found pending and switched off by
	    // their properties in this same call. A channel that was already 'Y' never counts as off.
	    if (wmPublishOff == true && topicsPublishOff == true && tgesPublishOff == true) {
			ICSLogger.warn("TGE Event Publish has been suspended " + trackingInfo);
	    }
	    return gxsevent;
        
	} catch (JAXBException je) {
        ICSLogger.fatal("Received JAXBException error; ", je);
        throw je; 
    }
  }
  /**
   * Removes the generated "nsN:" prefixes from the start and end tags of the
   * marshalled document.
   * 
   * @param sIn Document (as a String) to remove NS tags from
   * @return document with NS tags removed
   */
  private String removeNSprefix(String sIn){
	
	  String sNSprefixStart = "<ns\\d*:";
	  String sNSprefixEnd = "</ns\\d*:";

	  Pattern pStart = Pattern.compile(sNSprefixStart);
	  Pattern pEnd = Pattern.compile(sNSprefixEnd);
	
	  Matcher matcher = pStart.matcher(sIn);
	  
	  String sOut = matcher.replaceAll("<");
	  
	  matcher = pEnd.matcher(sOut);
	  sOut = matcher.replaceAll("</");
	
	  return sOut;
  }
  
  private void publishToTopics(String eventCategory, 
		  String theDoc, String eventType, long lSenderUserNo, long lReceiverUserNo, Map metaInfo ) throws Exception {
	  	  
	    UsersTableHelper helper = new UsersTableHelper();
	    
	    String sSenderUser = "UNKNOWN";
	    String sReceiverUser = "UNKNOWN";
	    
	    // Both 0 and -1 mean there is no user number, so the name stays "UNKNOWN" and no lookup is
	    // made.
	    if ((lSenderUserNo != 0) && (lSenderUserNo != -1)) {
	      sSenderUser = helper.getEdiSwitchId(lSenderUserNo);
	    }
	    if ((lReceiverUserNo != 0) && (lReceiverUserNo != -1)) {
	      sReceiverUser = helper.getEdiSwitchId(lReceiverUserNo);
	    }
	   
	    if (metaInfo == null) {
	    	metaInfo = new HashMap(); 
	    }
	    
	    metaInfo.put("SenderUserNo", new Long(lSenderUserNo));
	    metaInfo.put("ReceiverUserNo", new Long(lReceiverUserNo));	    
	    metaInfo.put("SenderUser", sSenderUser);
	    metaInfo.put("ReceiverUser", sReceiverUser);
	    
	    TGEventPublishServiceLocator.getInstance().publishToTopics(eventCategory, theDoc, eventType, metaInfo);

  }
  /**
   * Creates the EDI Interchange for the event; uses ICTable and other information
   * available to help build the initial values for the event.
   * <BR><BR>
   * Some of this information comes from either of two sources:
   * <OL>
   * <LI> SRP postbox event (as a SRPPostboxValueObject)
   * <LI> Excessstorage event (as an ExcessStorageEventValueObject)
   * </OL>
   * @param objFactory
   * @param eventType
   * @param event
   * @param icTbl
   * @return 
   * @throws JAXBException
   */
  private Ediinterchange createEdiinterchange(
		ObjectFactory objFactory, String eventType,
		TGEventFeedEvent event, ICTable icTbl)
	  	throws JAXBException {
	  SRPPostboxValueObject srpObj = null;
	  ExcessStorageEventValueObject xstorevo = null;
	  if (event.bevo instanceof SRPPostboxValueObject) {
	    srpObj = (SRPPostboxValueObject) event.bevo;
	  }
	  if (event.bevo instanceof ExcessStorageEventValueObject) {
	    xstorevo = (ExcessStorageEventValueObject) event.bevo;
	  }
	  Ediinterchange ediInterchange = objFactory.createEdiinterchange();
	  JAXBElement<String> sElemJAXB = null;
	  
	  // Control date, control time and control number are taken from the first source that has a
	  // value, in this order: SRP postbox, then excess storage, then ICTable. SRP and
	  // excess-storage values must be non-blank and are trimmed, while ICTable values only need to
	  // be non-null and are used as they are.
	  if (srpObj != null && isNotNullAndTrimmedValueNotEmpty(srpObj.sControlDate)) {
	    sElemJAXB = objFactory.createEdiinterchangeControldate(srpObj.sControlDate.trim());
	    ediInterchange.getContent().add(sElemJAXB);
	    sElemJAXB = null;
	  } else if (xstorevo != null && isNotNullAndTrimmedValueNotEmpty(xstorevo.sControlDate)) {
		sElemJAXB = objFactory.createEdiinterchangeControldate(xstorevo.sControlDate.trim());
	    ediInterchange.getContent().add(sElemJAXB);
	    sElemJAXB = null;
	  } else if (icTbl != null && icTbl.sControlDate != null) {
	    sElemJAXB = objFactory.createEdiinterchangeControldate(icTbl.sControlDate);
	    ediInterchange.getContent().add(sElemJAXB);
	    sElemJAXB = null;
	  }

	  if (srpObj != null && isNotNullAndTrimmedValueNotEmpty(srpObj.sControlTime)) {
	    sElemJAXB = objFactory.createEdiinterchangeControltime(srpObj.sControlTime.trim());
	    ediInterchange.getContent().add(sElemJAXB);
	    sElemJAXB = null;
	  } else if (xstorevo != null && isNotNullAndTrimmedValueNotEmpty(xstorevo.sControlTime)) {
		  sElemJAXB = objFactory.createEdiinterchangeControltime(xstorevo.sControlTime.trim());
	    ediInterchange.getContent().add(sElemJAXB);
	    sElemJAXB = null;
	  } else if (icTbl != null && icTbl.sControlTime != null) {
	    sElemJAXB = objFactory.createEdiinterchangeControltime(icTbl.sControlTime);
	    ediInterchange.getContent().add(sElemJAXB);
	    sElemJAXB = null;
	  }

	  if (srpObj != null && isNotNullAndTrimmedValueNotEmpty(srpObj.sSNRF)) {
	    sElemJAXB = objFactory.createEdiinterchangeControlnumber(srpObj.sSNRF.trim());
	    ediInterchange.getContent().add(sElemJAXB);
	    sElemJAXB = null;
	  } else if (xstorevo != null && isNotNullAndTrimmedValueNotEmpty(xstorevo.sSNRF)) {
		sElemJAXB = objFactory.createEdiinterchangeControlnumber(xstorevo.sSNRF.trim());
	    ediInterchange.getContent().add(sElemJAXB);
	    sElemJAXB = null;
	  } else if (event.bevo instanceof DocumentLevelEventValueObject && 
			  isNotNullAndTrimmedValueNotEmpty(event.bevo.sSNRF)) {
		    sElemJAXB = objFactory.createEdiinterchangeControlnumber(event.bevo.sSNRF.trim());
		    ediInterchange.getContent().add(sElemJAXB);
		    sElemJAXB = null;
		  }

	  if (xstorevo != null) {
		  if (isNotNullAndNotEmpty(xstorevo.sSegmentTerminator)) {			  
			    // The segment terminator is Base64 encoded from its default-charset bytes. This
			    // keeps control characters out of the XML text.
			    String base64Val = Base64.byteArrayToBase64(xstorevo.sSegmentTerminator.getBytes());
			    sElemJAXB = objFactory.createEdiinterchangeEdisegmentterminator(base64Val);
			    ediInterchange.getContent().add(sElemJAXB);
			    sElemJAXB = null;			  
		}

	    // Unlike the entries around it, envelope type and standard version are added even when the
	    // value is null or empty.
	    sElemJAXB = objFactory.createEdiinterchangeEnvelopetype(xstorevo.sEnvelope);
	    ediInterchange.getContent().add(sElemJAXB);
	    sElemJAXB = null;
	    
	    if (isNotNullAndNotEmpty(xstorevo.sTestIndicator)) {
		    sElemJAXB = objFactory.createEdiinterchangeProductiontest("" + xstorevo.sTestIndicator);
		    ediInterchange.getContent().add(sElemJAXB);
		    sElemJAXB = null;
	    }
	    
	    if (isNotNullAndNotEmpty(xstorevo.standardId)) {
		    String base64Val = Base64.byteArrayToBase64(xstorevo.standardId.getBytes());
		    sElemJAXB = objFactory.createEdiinterchangeStandardid(base64Val);
		    ediInterchange.getContent().add(sElemJAXB);
		    sElemJAXB = null;
	    }
	    
	    sElemJAXB = objFactory.createEdiinterchangeStandardversion(xstorevo.standardVersion);
	    ediInterchange.getContent().add(sElemJAXB);
	    sElemJAXB = null;
	  }

	  // ICTable entries are appended after any excess-storage entries, so an event with both
	  // sources lists each kind of element once per source.
	  if (icTbl != null) {
	    if (isNotNullAndNotEmpty(icTbl.sSegTerm)) {
		    String base64Val = Base64.byteArrayToBase64(icTbl.sSegTerm.getBytes());
		    JAXBElement<String> segTerm = objFactory.createEdiinterchangeEdisegmentterminator(base64Val);
		    ediInterchange.getContent().add(segTerm);
	    }
	
	    JAXBElement<String> envelopeType = objFactory.createEdiinterchangeEnvelopetype(icTbl.sEnvelopeType);
	    ediInterchange.getContent().add(envelopeType);
	
	    // A test indicator of char 0 means it is unset, so no production/test element is added.
	    if (icTbl.cTestIndicator != 0) {
		    JAXBElement<String> productionTest = objFactory.createEdiinterchangeProductiontest("" + icTbl.cTestIndicator);
		    ediInterchange.getContent().add(productionTest);
	    }
	
	    if (isNotNullAndNotEmpty(icTbl.sFormatName)) {
		    String base64Val = Base64.byteArrayToBase64(icTbl.sFormatName.getBytes());
		    JAXBElement<String> standardid = objFactory.createEdiinterchangeStandardid(base64Val);
		    ediInterchange.getContent().add(standardid);
	    }
	    if (isNotNullAndNotEmpty(icTbl.sFormatVersion)) {
		    JAXBElement<String> standardversion = objFactory.createEdiinterchangeStandardversion(icTbl.sFormatVersion);
		    ediInterchange.getContent().add(standardversion);
	    }
	  }
	  // The ciid is added only when another element was added first. An interchange with no data
	  // stays empty, and the caller then leaves it out of the document.
	  if (ediInterchange.getContent().isEmpty() == false) {
	    JAXBElement<String> ciid = objFactory.createEdiinterchangeCiid(
	    		event.bevo.sComponentInstanceID);
	    ediInterchange.getContent().add(ciid);
	  }
	  return ediInterchange;
	}
	/*
	 * Builds the Ics object for the event, adding the sender, receiver, mailbox,
	 * charge and service reference elements that apply to the event type.
	 */
	private Ics createIcs(ObjectFactory objFactory, String eventType, TGEventFeedEvent event, ICTable icTbl, 
							XLogTable xlogTbl, long lSenderUserNo, long lReceiverUserNo) throws JAXBException, Exception
	{
	   ICSLogger.debug("createIcs():lSenderUserNo=" + lSenderUserNo + 
					   ", lReceiverUserNo=" + lReceiverUserNo);
		if(icTbl != null)
		{
			ICSLogger.debug("createIcs():icTbl NOT null");
		}

		if(xlogTbl != null)
		{
			ICSLogger.debug("createIcs():xlogTbl NOT null");
		}

		// Missing IC and XLOG records is only logged. The Ics is still built from the event alone.
		if((icTbl == null) && (xlogTbl == null))
		{
			ICSLogger.warn("createIcs(): NO IC and XLOG records found");
		}

		SRPPostboxValueObject srpObj = null;
		BasicEventValueObject bevo = null;
		FtpEvent ftpevo = null;
		String internalServiceReference = null;
		MbagEventValue mbevo = null;
		ExcessStorageEventValueObject xstorevo = null;
		UsersTableHelper usersTblHlpr = new UsersTableHelper();
		// Each typed reference is set only when event.bevo has that class. The branches below test
		// these references to decide which data source applies.
		if(event.bevo instanceof SRPPostboxValueObject)
		{
			srpObj = (SRPPostboxValueObject) (event.bevo);
		}
		if ((event.bevo instanceof AuthenticationEventValueObject) || (event.bevo instanceof AcceptanceEventValueObject)) 
		{
			bevo = event.bevo;
		}			
		if ((event.bevo instanceof FtpEvent)) 
		{
			ftpevo = (FtpEvent)event.bevo;
		}
		
		if ((event.bevo instanceof MbagEventValue)) 
		{
			mbevo = (MbagEventValue)event.bevo;
		}

		if ((event.bevo instanceof ExcessStorageEventValueObject)) 
		{
			xstorevo = (ExcessStorageEventValueObject)event.bevo;
		}
		
		// Create an ICS JAXBElement
		Ics ics = objFactory.createIcs();
		String sElemEVO = null;
		JAXBElement<String> sElemJAXB = null;
		
		//Component Instance ID
		sElemJAXB = objFactory.createIcsCiid(event.bevo.sComponentInstanceID);
		ics.getContent().add(sElemJAXB);
		
		/*Add Send File Key if it is present for Acceptance and Routing Events.*/
		if (eventType.equals("icsacceptance")
				&& isNotNullAndNotEmpty(((AcceptanceEventValueObject) event.bevo).sSendFileKey))
		{
			sElemJAXB = objFactory.createIcsSendfilekey(((AcceptanceEventValueObject) event.bevo).sSendFileKey);
			ics.getContent().add(sElemJAXB);
			sElemJAXB = null;
		}
		
		if(eventType.equals("icsrouting") 
				&& isNotNullAndNotEmpty(((RoutingDataEventValueObject) event.bevo).sSendFileKey))
		{
			sElemJAXB = objFactory.createIcsSendfilekey(((RoutingDataEventValueObject) event.bevo).sSendFileKey);
			ics.getContent().add(sElemJAXB);
			sElemJAXB = null;
		}		
		
		//Session ID
		if (eventType.equals("icsacceptance") || eventType.equals("icsauthentication")) 
		{
			if(isNotNullAndNotEmpty(event.bevo.sSessionID))
			{
				sElemJAXB = objFactory.createIcsSessionid(event.bevo.sSessionID);
				ics.getContent().add(sElemJAXB);
			}
			sElemJAXB = null;
		}
		
/*
 *		Begin use xlogTbl
 */
		if (xlogTbl != null) 
		{
			if (eventType.equals("icsrejected") 
					|| eventType.equals("ics3rdpartyreject")
					|| eventType.equals("icsmailboxed")
					|| eventType.equals("icsreactivate")
					|| eventType.equals("icspending")
					|| (mbevo != null)
				)
			{
				sElemJAXB = objFactory.createIcsSendfilekey(getSendFileKey(xlogTbl));
				ics.getContent().add(sElemJAXB);
				sElemJAXB = null;
			}
			
			// The access method from the XLOG record is published only for rejected and mailboxed
			// events.
			if(eventType.equals("icsrejected") || eventType.equals("icsmailboxed"))
			{
				sElemJAXB = objFactory.createIcsAccessmethod(String.valueOf(getAccessMethod(xlogTbl)));
				if (sElemJAXB != null)
				{
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
				}
			}
		}
/*
 *		End use xlogTbl
 */
		if (eventType.equals("icsrejected") 
				|| eventType.equals("icsmailboxed")
				|| eventType.equals("icsexcessstorage")
				|| ( event.bevo instanceof DocumentLevelEventValueObject
				   )
			)
		{
			// For excess storage the receiver billing values come from the event itself, not from
			// the users table, so eventType "icsexcessstorage" requires event.bevo to be an
			// ExcessStorageEventValueObject (xstorevo non-null).
			if (eventType.equals("icsexcessstorage")) 
			{
				sElemJAXB = objFactory.createIcsReceiverbillapplid(xstorevo.receiverBillApplId);
				// Elements that are nil are not added, so absent billing data produces no element
				// rather than an empty one.
				if(sElemJAXB != null && !sElemJAXB.isNil())
				{
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
				}

				sElemJAXB = objFactory.createIcsReceivertradanetservice(xstorevo.receiverTradanetService);
				if(sElemJAXB != null && !sElemJAXB.isNil())
				{
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
				}
			}
			else
			{
				sElemJAXB = objFactory.createIcsReceiverbillapplid (usersTblHlpr.getBillApplId(lReceiverUserNo));
				if(sElemJAXB != null && !sElemJAXB.isNil())
				{
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
				}
				
				sElemJAXB = objFactory.createIcsReceivertradanetservice(
						usersTblHlpr.getTradanetService(lReceiverUserNo));
				
				if(sElemJAXB != null && !sElemJAXB.isNil())
				{
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
				}
			}
			
			// Excess storage events carry no sender billing data, so sender billing is looked up
			// only for the other event types.
			if (!eventType.equals("icsexcessstorage")) 
			{
				sElemJAXB = objFactory.createIcsSenderbillapplid(usersTblHlpr.getBillApplId(lSenderUserNo));
				if(sElemJAXB != null && !sElemJAXB.isNil())
				{
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
				}

				sElemJAXB = objFactory.createIcsSendertradanetservice(usersTblHlpr.getTradanetService(lSenderUserNo));
				if(sElemJAXB != null && !sElemJAXB.isNil())
				{
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
				}
			}			
		}		
		// The SRP postbox file name takes precedence over the excess storage one. Both are trimmed
		// before publishing.
		if (srpObj != null && srpObj.sMFile != null) {
			JAXBElement<String> mfile = objFactory.createIcsMfile(srpObj.sMFile.trim());
			ics.getContent().add(mfile);
		} else if (xstorevo != null && xstorevo.mFile != null) {
			JAXBElement<String> mfile = objFactory.createIcsMfile(xstorevo.mFile.trim());
			ics.getContent().add(mfile);
		}
		if ( icTbl != null) 
		{
			if (eventType.equals("icsrejected") || eventType.equals("icsmailboxed") || eventType.equals("icsreactivate")
					|| eventType.equals("icsextracted") || (ftpevo != null)) 
			{
				//Sender Mail Slot
				if(icTbl.lSendMailSlotNo > 0)
				{
					JAXBElement<String> sndmailslot = objFactory.createIcsSendermailslot(""+icTbl.lSendMailSlotNo);
					ics.getContent().add(sndmailslot);
				}
				
				// Receiver Mailslot
				if(icTbl.lReceiveMailSlotNo > 0)
				{
					JAXBElement<String> rcvmailslot = objFactory.createIcsReceivermailslot(""+icTbl.lReceiveMailSlotNo);
					ics.getContent().add(rcvmailslot);
				}					
			}
			
			//Non FTP Related AddInfo Handled
			if(ftpevo ==null) 
			{
				ICMetaDataTable icmdtbl = new ICMetaDataTable();
				Properties p = icmdtbl.select(icTbl.lSenderUserNo,icTbl.lSenderLogNo);
				// Any ICMETADATA row for this sender and ILOG marks additional information as "Y".
				// No element is added when there is none.
				if(!p.isEmpty())
				{
					//If the ICMETADATA table contains some data than AddInfo element in Not Empty.
					JAXBElement<String> addInfo = objFactory.createIcsAdditionalInformation("Y");
					ics.getContent().add(addInfo);					
				}
				 
				//Receiver Node
				JAXBElement<String> rcvrNode = objFactory.createIcsReceivernode(""+icTbl.nReceiverNodeID);
				ics.getContent().add(rcvrNode);
				
				//Internal Service Reference
				JAXBElement<String> intSvcRef = objFactory.createIcsInternalservicereference(icTbl.sIntServiceRef);
				ics.getContent().add(intSvcRef);
				internalServiceReference = icTbl.sIntServiceRef;
				
				//Sender File Name
				if ((xlogTbl != null) && isNotNullAndNotEmpty(xlogTbl.sSenderFileName))
				{
					JAXBElement<String> sndrFileName = objFactory.createIcsSenderfilename(xlogTbl.sSenderFileName);
					ics.getContent().add(sndrFileName);			
				}
				
				//ParentService Reference 
				if(isNotNullAndNotEmpty(icTbl.sParentIntServiceRef))
				{
					JAXBElement<String> pSvcRef = objFactory.createIcsParentservicereference(icTbl.sParentIntServiceRef);
					ics.getContent().add(pSvcRef);
				}
				
				// Receiver Charges Flag
				JAXBElement<String> rcvchgflag = objFactory.createIcsReceiverchargeflag(
						(icTbl.cReceiveBillingSplit == 'S') ? "Y" : "N");					
				ics.getContent().add(rcvchgflag);
				
				// Connect Charges Flag
				JAXBElement<String> conchgflag = objFactory.createIcsConnectchargeflag(
						(icTbl.cConnectBillingSplit == 'S') ? "Y" : "N");					
				ics.getContent().add(conchgflag);
				
				// get the SENDER user number as ICS element
				String sSenderUserNo = "UNKNOWN";
				try
				{
					sSenderUserNo = CatalogTableHelper.buildUserNumber(icTbl.lSenderUserNo);
				}
				catch(Exception ex)
				{
					// ignored, we continue with UNKNOWN
				}
				
				//Sender Mail Box
				JAXBElement<String> sndmb = objFactory.createIcsSendermailbox(sSenderUserNo);	
				ics.getContent().add(sndmb);
				
				//Sender Node
				JAXBElement<String> sndnode = objFactory.createIcsSendernode(""+icTbl.nSenderNodeID);
				ics.getContent().add(sndnode);
				
				//Receiver Internal User
				JAXBElement<String> rcvrIntUser = objFactory.createIcsReceiverinternalmailbox(""+icTbl.lReceiverUserNo);
				ics.getContent().add(rcvrIntUser);
				
				// Storage Charges Flag
				JAXBElement<String> stgchgflag = objFactory.createIcsStoragechargeflag(
						(icTbl.cStorageBillingSplit == 'S') ? "Y" : "N");					
				ics.getContent().add(stgchgflag);
				
				// get the RECEIVER user number as ICS element
				String sReceiverUserNo = "UNKNOWN";
				try
				{
					sReceiverUserNo = CatalogTableHelper.buildUserNumber(icTbl.lReceiverUserNo);
				}
				catch(Exception ex)
				{
					// ignored, we continue with UNKNOWN
				}
				
				//Receiver Mailbox
				JAXBElement<String> rcvrUserNo = objFactory.createIcsReceivermailbox(sReceiverUserNo);	
				ics.getContent().add(rcvrUserNo);
				
				//Sender Charges Flag
				JAXBElement<String> sndchgflag = objFactory.createIcsSenderchargeflag(
						(icTbl.cSendBillingSplit == 'S') ? "Y" : "N");					
				ics.getContent().add(sndchgflag);
				
				//ILOG Number
				JAXBElement<String> ilog = objFactory.createIcsIlognumber(""+icTbl.lSenderLogNo);
				ics.getContent().add(ilog);
				
				//Sender Internal User
				JAXBElement<String> sndrintuserno = objFactory.createIcsSenderinternalmailbox(""+icTbl.lSenderUserNo);
				ics.getContent().add(sndrintuserno);
				
				//Service Reference
				JAXBElement<String> svcRef = null;
				// The service reference from an SRP postbox event takes precedence. For
				// document-level events the IC table value is used only if it is not blank after
				// trimming.
				if (srpObj != null) 
				{
					svcRef = objFactory.createIcsServicereference(srpObj.sServiceReference);
				}
				else if( (event.bevo instanceof DocumentLevelEventValueObject) &&
						 (isNotNullAndTrimmedValueNotEmpty(icTbl.sServiceRef))
					   )
				{
					svcRef = objFactory.createIcsServicereference(icTbl.sServiceRef);
				}
				
				if(svcRef != null)
				{
					ics.getContent().add(svcRef);
				}
				
				// For extracted messages
				if (icTbl.lReceiverLogNo != 0 && eventType.equals("icsextracted")) 
				{
					JAXBElement<String> rlog = objFactory.createIcsRlognumber(""+icTbl.lReceiverLogNo);
					ics.getContent().add(rlog);
				}
			}
		}
		
		// no IC Table record
		else 
		{
			if (srpObj != null) {
				long lSndrUserNumber = -1L;
				long lRcvrUserNumber = -1L;
				int nNodeID = -1;
				String receiver = srpObj.sReceiver;
				if (receiver != null) 
				{
					receiver = receiver.trim();
					AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
					try
					{
						lRcvrUserNumber = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru(receiver);
					}
					catch(SQLException sqle)
					{
						// ignored, we continue with UNKNOWN
					}
					nNodeID = usersTblHlpr.getUserNode(lRcvrUserNumber);
					
					// Receiver Node
					JAXBElement<String> rcvrNode = objFactory.createIcsReceivernode(""+nNodeID);
					ics.getContent().add(rcvrNode);
					
					// get the RECEIVER user number as ICS element
					String sReceiverUserNo = "UNKNOWN";
					try
					{
						sReceiverUserNo = CatalogTableHelper.buildUserNumber(lRcvrUserNumber);
					}
					catch(Exception ex)
					{
						// ignored, we continue with UNKNOWN
					}
					
					//Receiver Internal User
					JAXBElement<String> rcvrIntUser = objFactory.createIcsReceiverinternalmailbox(""+lRcvrUserNumber);
					ics.getContent().add(rcvrIntUser);
					
					//Receiver Mailbox
					JAXBElement<String> rcvrUserNo = objFactory.createIcsReceivermailbox(sReceiverUserNo);	
					ics.getContent().add(rcvrUserNo);
				}
				String sender = null;

				//Processing Logic Changed to handle rejected and 3rdparty rejected events Sender tag
				if(!(eventType.equals("icsrejected")) && !(eventType.equals("ics3rdpartyreject")))
				{
					sender = srpObj.sSender;
					if (sender !=null)
					{
						sender = sender.trim();
						AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
						try
						{
							lSndrUserNumber = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru(sender);
						}
						catch(SQLException sqle)
						{
							// ignored, we continue with UNKNOWN
						}
						ICSLogger.debug("createIcs(): used srpObj.sSender=" + sender);
					}
					else
					{
						sender =  srpObj.sSenderID;
						if (sender != null)
						{
							sender = sender.trim();
							lSndrUserNumber = CatalogTableHelper.getInternalUserNumber(sender);
							ICSLogger.debug("createIcs(): used srpObj.sSenderID=" + sender);
						}
					}
				}
	
				else
				{
					sender =  srpObj.sSenderID;
					if(sender != null)
					{
						sender = sender.trim();
						lSndrUserNumber = CatalogTableHelper.getInternalUserNumber(sender);
						ICSLogger.debug("createIcs(): used srpObj.sSenderID=" + sender);
					}
					else
					{
						sender =  srpObj.sSender;
						AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
						try
						{
							lSndrUserNumber = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru(sender);
						}
						catch(SQLException sqle)
						{
							// ignored, we continue with UNKNOWN
						}
						ICSLogger.debug("createIcs(): used srpObj.sSender=" + sender);
					}
				}
				// An unresolved sender (-1) is still published, but only as mailbox "UNKNOWN",
				// without node or internal mailbox.
				if (lSndrUserNumber != -1L)
				{
					nNodeID = usersTblHlpr.getUserNode(lSndrUserNumber);
					JAXBElement<String> sndrNode = objFactory.createIcsSendernode(""+nNodeID);
					ics.getContent().add(sndrNode);
					
					// get the SENDER user number as ICS element
					String sSenderUserNo = "UNKNOWN";
					try
					{
						sSenderUserNo = CatalogTableHelper.buildUserNumber(lSndrUserNumber);
					}
					catch(Exception ex)
					{
						// ignored, we continue with UNKNOWN
					}
					
					JAXBElement<String> sndrIntUser = objFactory.createIcsSenderinternalmailbox(""+lSndrUserNumber);
					ics.getContent().add(sndrIntUser);
					
					JAXBElement<String> sndrUserNo = objFactory.createIcsSendermailbox(sSenderUserNo);	
					ics.getContent().add(sndrUserNo);
				}
				
				else
				{
					//Sender Mailboxno
					JAXBElement<String> sndrUserNo = objFactory.createIcsSendermailbox("UNKNOWN");	
					ics.getContent().add(sndrUserNo);					
				}
								
				//Internal Service Reference
				String remoteSessionID = srpObj.sRemoteSessionID;
				// A remote session ID of zero means there is no session, so the file ID is used as
				// the internal service reference instead. For example, " 0 " trims to "0" and the
				// file ID is published, while "4711" is published itself. A non-numeric value
				// throws NumberFormatException out of this method.
				if (remoteSessionID != null) 
				{
					remoteSessionID = remoteSessionID.trim();
					if (Long.parseLong(remoteSessionID) == 0) 
					{
						String fileID = srpObj.sFileID;
						if (isNotNullAndTrimmedValueNotEmpty(fileID))
						{
							JAXBElement<String> intSvcRef = objFactory.createIcsInternalservicereference(fileID);
							ics.getContent().add(intSvcRef);
							internalServiceReference = fileID;
						}
					} 
					else 
					{
						JAXBElement<String> intSvcRef = objFactory.createIcsInternalservicereference(remoteSessionID);
						ics.getContent().add(intSvcRef);
						internalServiceReference = remoteSessionID;
					}
				}
				
				// record the ILOG number
				if (srpObj.sILOG != null) 
				{
					String ilog = srpObj.sILOG;
					ilog = ilog.trim();
					// Only a positive ILOG is published. For example, "000" parses to 0 and is
					// skipped, and a non-numeric value throws NumberFormatException.
					if (ilog.length() > 0 && Long.parseLong(ilog) > 0) 
					{
						JAXBElement<String> ilogno = objFactory.createIcsIlognumber(ilog);
						ics.getContent().add(ilogno);
					}
				}
				
				//Service reference
				String serviceRef = srpObj.sServiceReference;
				if(isNotNullAndTrimmedValueNotEmpty(serviceRef))
				{
					JAXBElement<String> svcRef = objFactory.createIcsServicereference(serviceRef.trim());
					ics.getContent().add(svcRef);
				}
			} 
			
			else 
			{
				// Excess storage events carry all values themselves, so they are copied without
				// any user or address lookups.
				if (xstorevo != null) 
				{
					//Receiver Node
					sElemJAXB = objFactory.createIcsReceivernode(String.valueOf(xstorevo.rNode));
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
		
					//Receiver Internal User
					sElemJAXB = objFactory.createIcsReceiverinternalmailbox(xstorevo.sInternalReceiverUserNumber);
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
		
					//Internal Service Reference
					internalServiceReference = xstorevo.internalServiceReference;
					sElemJAXB = objFactory.createIcsInternalservicereference(internalServiceReference);
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
		
					//Receiver Charges Flag
					sElemJAXB = objFactory.createIcsReceiverchargeflag(xstorevo.sReceiveCharges);
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
		
					// Sender Charges Flag
					sElemJAXB = objFactory.createIcsSenderchargeflag(xstorevo.sSendCharges);
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
		
					// Connect Charges Flag
					sElemJAXB = objFactory.createIcsConnectchargeflag(xstorevo.sConnectCharges);
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
		
					// Storage Charges Flag
					sElemJAXB = objFactory.createIcsStoragechargeflag(xstorevo.sStorageCharges);
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
					
					//ILOG Number
					sElemJAXB = objFactory.createIcsIlognumber(xstorevo.sILOG);
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
					
					//Sender Node
					sElemJAXB = objFactory.createIcsSendernode(String.valueOf(xstorevo.sNode));
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
		
					//Sender Internal User
					sElemJAXB = objFactory.createIcsSenderinternalmailbox(xstorevo.sInternalSenderUserNumber);
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
		
					//Service reference
					sElemJAXB = objFactory.createIcsServicereference(xstorevo.sServiceReference);
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
				} 
				
				// authentication, acceptance, FTP and mailbag events
				else 
				{
					// Only authentication and acceptance events set bevo above. FTP and mailbag
					// events use event.bevo as the base value object, so the common fields below
					// can be read from bevo.
					if (bevo != null || ftpevo != null || mbevo != null) 
					{
						if((bevo == null) && (ftpevo != null)) 
						{
							bevo = event.bevo;
						}
						else if((bevo == null) && (mbevo != null)) 
						{
							bevo = event.bevo;
						}
						
						//Additional Information Handled
						JAXBElement<String> addInfo = objFactory.createIcsAdditionalInformation("");
						
						if(isNotNullAndNotEmpty(bevo.sAdditionalProps))
						{
							addInfo.setValue(bevo.sAdditionalProps);
						}
						else
						{
							addInfo.setValue("N");
						}
						ics.getContent().add(addInfo);
						
						// Sender Node
						long lUserNumber = -1L;
						int nNodeID = -1;
						String sender = null;
						// For mailbag events the sender comes from the mailbag object. OMP IC
						// add/queue events use the base sender. Other OMP events use the mailbag
						// sender when it is set. IMP IC receive events use the IC sender when it
						// is set. Any other IMP event leaves sender null, so the lookup below
						// falls through to sSenderID.
						if(mbevo != null)
						{
							// for a MBAG event, the true sender is in mbevo
							if(mbevo instanceof MbagOMPevent)
							{
								MbagOMPevent OMPevo = (MbagOMPevent) mbevo;
								if( (eventType.equals("mailbagicaddfailed"))	||
									(eventType.equals("mailbagicadded"))		||
									(eventType.equals("mailbagicqueuefailed"))	||
									(eventType.equals("mailbagicqueued"))
								  )
								{
									sender = bevo.sSender;
								}
								else
								{
									if(OMPevo.sMbagSndr != null) 
									{
										sender = OMPevo.sMbagSndr;
									}
									else
									{
										sender = bevo.sSender;
									}
								}
							}
							else
							{
								MbagIMPevent IMPevo = (MbagIMPevent) mbevo;
								if( (eventType.equals("mailbagicreceived")) ||
									(eventType.equals("mailbagicreceivefailed"))
								  )
								{									
									if(IMPevo.sICsndr != null) 
									{
										sender = IMPevo.sICsndr;
									}
									else
									{
										sender = bevo.sSender;
									}
								}
							}
							ICSLogger.debug("createIcs(): mailbag event sender=" + sender);
						}
						else
						{
							sender = bevo.sSender;
						}
						
						// A sender address takes precedence over a sender ID. If the address
						// lookup throws SQLException, lUserNumber stays -1.
						if(sender != null)
						{
							sender = sender.trim();
							AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
							ICSLogger.debug("createIcs(): sender 1 =" + sender);
							try
							{
								lUserNumber = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru(sender);
							}
							catch(SQLException sqle)
							{
								// ignored, we continue with UNKNOWN
							}
						}
						else if(bevo.sSenderID != null)
						{
							sender = bevo.sSenderID.trim();
							ICSLogger.debug("createIcs(): sender 2 =" + sender);
							lUserNumber = CatalogTableHelper.getInternalUserNumber(sender);
						}

						// -1 means the sender could not be resolved. Unlike the SRP path, no
						// sender mailbox element is written at all in that case.
						if (lUserNumber != -1L)
						{
							nNodeID = usersTblHlpr.getUserNode(lUserNumber);
							JAXBElement<String> sndrNode = objFactory.createIcsSendernode(""+nNodeID);
							ics.getContent().add(sndrNode);
							
							// get the SENDER user number as ICS element
							String sSenderUserNo = "UNKNOWN";
							try
							{
								sSenderUserNo = CatalogTableHelper.buildUserNumber(lUserNumber);
							}
							catch(Exception ex)
							{
								// ignored, we continue with UNKNOWN
							}
							
							JAXBElement<String> sndrIntUser = objFactory.createIcsSenderinternalmailbox(""+lUserNumber);
							ics.getContent().add(sndrIntUser);
							
							JAXBElement<String> sndrUserNo = objFactory.createIcsSendermailbox(sSenderUserNo);	
							ics.getContent().add(sndrUserNo);
						}
												
						// Receiver Node
						String receiver = null;
						// Receiver selection mirrors the sender selection above. IMP events
						// outside the IC receive events take sReceiver from the IMP object.
						if(mbevo != null)
						{
							// for a MBAG event, the true receiver is in mbevo
							if(mbevo instanceof MbagOMPevent)
							{
								MbagOMPevent OMPevo = (MbagOMPevent) mbevo;
								if( (eventType.equals("mailbagicaddfailed"))	||
									(eventType.equals("mailbagicadded"))		||
									(eventType.equals("mailbagicqueuefailed"))	||
									(eventType.equals("mailbagicqueued"))
								  )
								{
									receiver = bevo.sReceiver;
								}
								else
								{
									if(OMPevo.sMbagRcvr != null) 
									{
										receiver = OMPevo.sMbagRcvr;
									}
									else
									{
										receiver = bevo.sReceiver;
									}
								}
							}
							else
							{
								MbagIMPevent IMPevo = (MbagIMPevent) mbevo;
								if( (eventType.equals("mailbagicreceived")) ||
									(eventType.equals("mailbagicreceivefailed"))
								  )
								{									
									receiver = IMPevo.sICrcvr;
								}
								else
								{
									receiver = IMPevo.sReceiver;
								}
							}
							ICSLogger.debug("createIcs(): mailbag event receiver=" + receiver);
						}
						else
						{
							receiver = bevo.sReceiver;
						}
				
						// Reset before the receiver lookup so a sender number resolved above
						// cannot be published as the receiver when the receiver cannot be
						// resolved.
						lUserNumber = -1L;
						nNodeID = -1;
						if (receiver != null) 
						{
							receiver = receiver.trim();
							AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
							ICSLogger.debug("createIcs(): receiver 1 =" + receiver);
							try
							{
								lUserNumber = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru(receiver);
							}
							catch(SQLException sqle)
							{
								// ignored, we continue with UNKNOWN
							}
						}
						else if(bevo.sReceiverID != null)
						{
							receiver = bevo.sReceiverID.trim();
							ICSLogger.debug("createIcs(): receiver 2 =" + receiver);
							lUserNumber = CatalogTableHelper.getInternalUserNumber(receiver);
						}
						
						if(lUserNumber != -1L)
						{
							nNodeID = usersTblHlpr.getUserNode(lUserNumber);
							JAXBElement<String> rcvrNode = objFactory.createIcsReceivernode(""+nNodeID);
							ics.getContent().add(rcvrNode);
							
							// get the RECEIVER user number as ICS element
							String sReceiverUserNo = "UNKNOWN";
							try
							{
								sReceiverUserNo = CatalogTableHelper.buildUserNumber(lUserNumber);
							}
							catch(Exception ex)
							{
								// ignored, we continue with UNKNOWN
							}
							
							//Receiver Internal User
							JAXBElement<String> rcvrIntUser = objFactory.createIcsReceiverinternalmailbox(""+lUserNumber);
							ics.getContent().add(rcvrIntUser);
							
							//Receiver Mailbox
							JAXBElement<String> rcvrUserNo = objFactory.createIcsReceivermailbox(sReceiverUserNo);	
							ics.getContent().add(rcvrUserNo);					
						}

						if(xlogTbl != null)
						{						
							//Internal Service Reference
							if(isNotNullAndNotEmpty(xlogTbl.sSendServiceReference))
							{
								JAXBElement<String> intSvcRef = objFactory.createIcsInternalservicereference(xlogTbl.sSendServiceReference);
								ics.getContent().add(intSvcRef);
								internalServiceReference = xlogTbl.sSendServiceReference;
							}
							
							//Sender file name
							if(isNotNullAndNotEmpty(xlogTbl.sSenderFileName))
							{
								JAXBElement<String> sndrFileName = objFactory.createIcsSenderfilename(xlogTbl.sSenderFileName);
								ics.getContent().add(sndrFileName);			
							}
							
							// Receiver Charges Flag
							if ((xlogTbl.cReceiveBillCharge != '\0')
									&& (xlogTbl.cReceiveBillCharge != ' ')) 
							{
								JAXBElement<String> rcvchgflag = objFactory.createIcsReceiverchargeflag(
										(xlogTbl.cReceiveBillCharge == 'S') ? "Y" : "N");
								ics.getContent().add(rcvchgflag);
							}							

							// Connect Charges Flag
							if ((xlogTbl.cConnectOutBillCharge != '\0') 
									&& (xlogTbl.cConnectOutBillCharge != ' ')) 
							{
								JAXBElement<String> conchgflag = objFactory.createIcsConnectchargeflag(
										(xlogTbl.cConnectOutBillCharge == 'S') ? "Y" : "N");
								ics.getContent().add(conchgflag);
							}							

							// Storage Charges Flag
							if ((xlogTbl.cStorageBillCharge != '\0')
									&& (xlogTbl.cStorageBillCharge != ' ')) 
							{
								JAXBElement<String> stgchgflag = objFactory.createIcsStoragechargeflag(
										(xlogTbl.cStorageBillCharge == 'S') ? "Y" : "N");
								ics.getContent().add(stgchgflag);
							}

							// Sender Charges Flag
							if ((xlogTbl.cSendBillCharge != '\0')
									&& (xlogTbl.cSendBillCharge != ' ')) 
							{
								JAXBElement<String> sndchgflag = objFactory.createIcsSenderchargeflag((xlogTbl.cSendBillCharge == 'S') ? "Y"
										: "N");
								ics.getContent().add(sndchgflag);
							}
						}
						
						// record the ILOG number
						if(bevo.sILOG != null && ftpevo == null)
						{
							String ilog = bevo.sILOG;
							ilog = ilog.trim();
							
							if(ilog.length() > 0 && (Long.parseLong(ilog) > 0)) 
							{
								JAXBElement<String> ilogno = objFactory.createIcsIlognumber(ilog);
								ics.getContent().add(ilogno);
							}
						}
						
						if (ftpevo != null)
						{
							// sender mailslot and receiver mailslot
							if(isNotNullAndTrimmedValueNotEmpty(ftpevo.mailSlotId))
							{
								// Put-side FTP events publish the mailslot as the sender mailslot,
								// and get-side events as the receiver mailslot.
								if((eventType.equals("iftpput"))				||
								   (eventType.equals("iftpputfailed"))			||
								   (eventType.equals("iftpfilereceived"))
								  )
								{
									JAXBElement<String> sndmailslot = objFactory.createIcsSendermailslot(ftpevo.mailSlotId);	
									ics.getContent().add(sndmailslot);
								}								
								else if((eventType.equals("iftpget"))			||
										(eventType.equals("iftpgetfailed"))		||
									    (eventType.equals("iftpfilesent"))
										)
								{
									JAXBElement<String> rcvmailslot = objFactory.createIcsReceivermailslot(ftpevo.mailSlotId);	
									ics.getContent().add(rcvmailslot);
								}
							}							
							
							// ILOG Number
							if(bevo.sILOG != null)
							{
								sElemEVO = bevo.sILOG;
								sElemEVO = sElemEVO.trim();
								if(eventType.equals("iftpfilereceived") || eventType.equals("iftpputfailed"))
								{
									sElemJAXB = objFactory.createIcsIlognumber(sElemEVO);
									ics.getContent().add(sElemJAXB);									
								}
								
	                            if(eventType.equals("iftpfilesent") || eventType.equals("iftpgetfailed"))
	                            {
									// the ILOG is published as RLOG number for these events
									sElemJAXB = objFactory.createIcsRlognumber(sElemEVO);
									ics.getContent().add(sElemJAXB);	    							
	                            }
	                            sElemEVO = null;
								sElemJAXB = null;
							}
							
							if(eventType.equals("iftpput")) 
							{
								// iftpput events must carry an FtpPutEvent, otherwise this cast
								// throws ClassCastException.
								FtpPutEvent ftpput = (FtpPutEvent) ftpevo;
								if(ftpput.dsmKey != null) 
								{
									sElemEVO = ftpput.dsmKey;
									sElemEVO = sElemEVO.trim();
									sElemJAXB = objFactory.createIcsSendfilekey(sElemEVO);
									ics.getContent().add(sElemJAXB);
                                }
							}							
							sElemEVO = null;
							sElemJAXB = null;
						}
						
						if (mbevo != null) 
						{
							String sTmp = null;
							
							// add the following elements ONLY if the specific event is being processed
							if(mbevo instanceof MbagIMPevent)
							{
								MbagIMPevent IMPevent = (MbagIMPevent) mbevo;
								// Cleared so that the null checks below add only an element built
								// in this branch.
								sElemJAXB = null;
								if(eventType.equals("mailbagfilereceived") || eventType.equals("mailbagfilereceivefailed"))
								{
									if(IMPevent.sMbagSvrf != null) 
									{
										sElemJAXB = objFactory.createIcsServicereference(IMPevent.sMbagSvrf);
									}
									else if(IMPevent.sServiceReference != null)
									{
										sElemJAXB = objFactory.createIcsServicereference(IMPevent.sServiceReference);
									}

									if(sElemJAXB != null) 
									{
										ics.getContent().add(sElemJAXB);
									}
								}
								else if(eventType.equals("mailbagicreceived") || eventType.equals("mailbagicreceivefailed"))
								{
									if(IMPevent.sICsvrf != null) 
									{
										sElemJAXB = objFactory.createIcsServicereference(IMPevent.sICsvrf);
									}
									else if(IMPevent.sServiceReference != null)
									{
										sElemJAXB = objFactory.createIcsServicereference(IMPevent.sServiceReference);
									}

									if(sElemJAXB != null) 
									{
										ics.getContent().add(sElemJAXB);
									}
								}
							}
							else if(mbevo instanceof MbagOMPevent) 
							{
								MbagOMPevent OMPevent = (MbagOMPevent) mbevo;
								if(eventType.equals("mailbagfilesent") || eventType.equals("mailbagfilesendfailed"))
								{
									if(OMPevent.sMbagSvrf != null) 
									{
										sElemJAXB = objFactory.createIcsServicereference(OMPevent.sMbagSvrf);
									}
									else if(OMPevent.sServiceReference != null)
									{
										sElemJAXB = objFactory.createIcsServicereference(OMPevent.sServiceReference);
									}

									if(sElemJAXB != null) 
									{
										ics.getContent().add(sElemJAXB);
									}
								}
								
								if(	eventType.equals("mailbagicaddfailed") ||
									eventType.equals("mailbagicadded") ||
									eventType.equals("mailbagicqueuefailed") ||
									eventType.equals("mailbagicqueued")
								  )
								  
								{
									if(OMPevent.sICsvrf != null) 
									{
										sElemJAXB = objFactory.createIcsServicereference(OMPevent.sICsvrf);
									}
									else if(OMPevent.sServiceReference != null)
									{
										sElemJAXB = objFactory.createIcsServicereference(OMPevent.sServiceReference);
									}

									if(sElemJAXB != null) 
									{
										ics.getContent().add(sElemJAXB);
									}
								}
							}
						}
					}
				}
			}
		}
		
		// The previous ICS is looked up only for acceptance events whose internal service
		// reference is numeric. For example, "ABC1" is logged as a warning and skipped, while an
		// SQLException is logged and rethrown to the caller.
		if (eventType.equals("icsacceptance") && (internalServiceReference != null)) 
		{
			try 
			{
				long internalServiceReferenceL = Long.parseLong(internalServiceReference);
				setPreviousICS(objFactory, ics, internalServiceReferenceL);
			} 
			catch(NumberFormatException e)
			{
				ICSLogger.warn("Parsing internalServiceReference : " 
						+ internalServiceReference + " failed with: " + e.getMessage());
			}
			catch (SQLException se) 
			{
				ICSLogger.error("SQLException se : " + se.getMessage() 
						+ " while setting Previous ICS for internalServiceReference: " + internalServiceReference);
				throw se;
			}
		}
		return ics;
	}

	/**
	 * Build the event version string from the version fields of the event
	 * 
	 * @param bevo
	 * @return
	 */
	private String buildEventVersion(BasicEventValueObject bevo) {
		/*
		 * format is [Major].[Minor].[Build].[Revision] Assumption is none of the
		 * fields are null
		 */
		StringBuffer sbVersion = new StringBuffer(bevo.sVersionMajor);
		sbVersion.append(".");
		sbVersion.append(bevo.sVersionMinor);
		sbVersion.append(".");
		sbVersion.append(bevo.sVersionBuild);
		sbVersion.append(".");
		sbVersion.append(bevo.sVersionRevision);
		return (sbVersion.toString().trim());
	}
	
	/**
	 * Build the service node
	 * 
	 */
	private Header.Service createService(ObjectFactory objFactory, TGEventFeedEvent event)
			throws JAXBException {

		Header.Service service = objFactory.createHeaderService();

		if (event.bevo instanceof FtpEvent) {
			FtpEvent ftpevo = (FtpEvent) event.bevo;
			service.setSiid(ftpevo.serverId);
			service.setHost(ftpevo.serverHost);
			service.setName("iftpconnectionservice");
			// Versions for iftp service
			if (event.bevo.sVersionMajor != null) {
				// Version fallback order: the event's own version fields, then sICSversion, then a
				// fixed default per service.
				service.setVersion(buildEventVersion(event.bevo));
			} else if (sICSversion != null) {
				service.setVersion(sICSversion);
			} else {
				service.setVersion("1.0");
			}
			service.setVendor("GXS");
		} else if (event.bevo instanceof MbagEventValue) {
			MbagEventValue mbagevo = (MbagEventValue) event.bevo;
			service.setSiid(mbagevo.sServiceInstanceID);
			service.setHost(mbagevo.sServerHost);
			// Versions for Mailbag service
			service.setName("Mailbag");
			if (event.bevo.sVersionMajor != null) {
				service.setVersion(buildEventVersion(event.bevo));
			} else if (sICSversion != null) {
				service.setVersion(sICSversion);
			} else {
				service.setVersion("1.0");
			}
			service.setVendor("GXS");
		} else {
			// Unlike the ftp and mailbag branches, no host is set for ICS events.
			service.setSiid(event.bevo.sServiceInstanceID);
            service.setName("ICS");
            // Versions for ICS service
            if (event.bevo.sVersionMajor != null){
                service.setVersion(buildEventVersion(event.bevo));
            }else if(sICSversion != null){
                  service.setVersion(sICSversion);
            }else{
                  service.setVersion("6.3.2.5");
            }
            service.setVendor("GXS");
		}
		
		// Local NODE#
		try {
			ICSServiceProperties serviceProps = new ICSServiceProperties();
			// Integer division keeps only the leading part of the Node property; for example,
			// 47000123 / 1000000 sets node "47". If the property cannot be read, only a warning is
			// logged and the node is left unset.
			service.setNode(String.valueOf(serviceProps.getIntegerProperty("Node")/1000000));						
		} catch (Exception e) {
			ICSLogger.warn("FAILED to retrieve local NODE from ICSService.properties");
		}
		return service;
	}

	/**
	 * Build the header nodes
	 */
	private Header createHeader(String type, ObjectFactory objFactory,
			TGEventFeedEvent event,ICTable icTbl,XLogTable xlogTbl)
			throws JAXBException, DatatypeConfigurationException {

		FtpEvent ftpevo = null;
		MbagEventValue mbevo = null;
		BasicEventValueObject bevo = event.bevo;
		// check to see if the tables contain values
		if(icTbl == null && xlogTbl == null) {
			ICSLogger.warn("createHeader(): NO IC and XLOG records found");
		}
		// set to specific types for header processing
		if (bevo instanceof FtpEvent) {
			ftpevo = (FtpEvent) bevo;
		}
		if (bevo instanceof MbagEventValue) {
			mbevo = (MbagEventValue) bevo;
		}

		Header headerDoc = objFactory.createHeader();
		DatatypeFactory dataTypeFactory = DatatypeFactory.newInstance();

		headerDoc.setEventname(type);
		// The creation timestamp is built in the tzGMT zone, so it does not depend on the server's
		// default zone.
		headerDoc.setEventcreatetimestamp(dataTypeFactory
				.newXMLGregorianCalendar(new GregorianCalendar(tzGMT))
				.toString());
		// Grab the properties for this particular event type
		Properties topic_props = (Properties) topicProps.get(type);
		headerDoc.setEventversion(topic_props.getProperty("EventVersion"));
		// SEARCH order for eventid
		// 1) evo.sEventID if set
		// 2) create our own
		String sEvtID = bevo.sEventID;
		// An event id that is null or blank is replaced by a generated UID. The header therefore
		// always carries an event id, which the correlation id can fall back to.
		if ((sEvtID == null) || !isNotNullAndTrimmedValueNotEmpty(sEvtID)) {
			sEvtID = TGUIDGenerator.getUID();
		}
		headerDoc.setEventid(sEvtID);
		String sCorrelationID = "UNKNOWN";
		String sParentEventID = "UNKNOWN";
		// SEARCH order for parenteventid and correlationid
		// 1) from IC values if acceptance, mailboxed, rejected, reactivate, extracted or doc
		// 2) from the XLOG for those same types
		// 3) from the ftpevo or mbevo for other types
		// the correlationid falls back to sEvtID
		if (type.equals("icsacceptance") || type.equals("icsmailboxed")
				|| type.equals("icsrejected") || type.equals("icsreactivate")
				|| type.equals("icsextracted")
				|| event.bevo instanceof DocumentLevelEventValueObject) {
			// Handle regular events
			if (icTbl != null) {
				// Only icsextracted takes its parent from the receive side. Every other type in
				// this group uses the send parent, while the correlation id always comes from the
				// send side.
				if(type.equals("icsextracted")){
					// we use receive parenteventid
					if(icTbl.sReceiveParentEventID != null && isNotNullAndTrimmedValueNotEmpty(icTbl.sReceiveParentEventID)){
						sParentEventID = icTbl.sReceiveParentEventID;
					}
				}else
				if (icTbl.sSendParentEventID != null && isNotNullAndTrimmedValueNotEmpty(icTbl.sSendParentEventID)) {
					sParentEventID = icTbl.sSendParentEventID;
				}
				// icTbl.sSendCorrelationID -- CorrelationID
				if (icTbl.sSendCorrelationID != null && isNotNullAndTrimmedValueNotEmpty(icTbl.sSendCorrelationID)) {
					sCorrelationID = icTbl.sSendCorrelationID;
				}
			}
			// ParentEventID && CorrelationID
			if (sParentEventID.equals("UNKNOWN") && xlogTbl != null && xlogTbl.sParentEventID != null) {
				sParentEventID = xlogTbl.sParentEventID;
			}
			if (sCorrelationID.equals("UNKNOWN") && xlogTbl != null && xlogTbl.sCorrelationID != null) {
				sCorrelationID = xlogTbl.sCorrelationID;
			}
		} else {
			// Handle mbag and ftp events
			if (ftpevo != null) {
				// supplied correlationid
				if (ftpevo.sCorrelationID != null) {
					sCorrelationID = ftpevo.sCorrelationID;
				}
				if (ftpevo.sParentEventID != null) {
					sParentEventID = ftpevo.sParentEventID;
				}
			} else if (mbevo != null) {
				// supplied correlationid
				if (mbevo.sCorrelationID != null) {
					sCorrelationID = mbevo.sCorrelationID;
				}
				if (mbevo.sParentEventID != null) {
					sParentEventID = mbevo.sParentEventID;
				}
			}
		}
		// let's set the parenteventid, but make sure it is not the default
		// string
		if(sParentEventID != null && !sParentEventID.equals("UNKNOWN") && !containsWhitespace(sParentEventID)){
			headerDoc.setParenteventid(sParentEventID);
		}
		if(sCorrelationID != null && !sCorrelationID.equals("UNKNOWN") && !containsWhitespace(sCorrelationID)) {
			headerDoc.setCorrelationid(sCorrelationID);
		} else {
			headerDoc.setCorrelationid(sEvtID);
		}

		headerDoc.setService(createService(objFactory, event));
		return headerDoc;
	}

	/**
	 * Build the routingdata nodes
	 */
	private Routingdata createRoutingData(ObjectFactory objFactory,
			TGEventFeedEvent event, String type) throws JAXBException {
		Routingdata routing = null;
		RoutingDataEventValueObject evo = null;

		// handle only if class type is correct
		if (event.bevo instanceof RoutingDataEventValueObject) {
			evo = (RoutingDataEventValueObject) event.bevo;

			if (evo.sServiceEndPoint != null
					&& isNotNullAndTrimmedValueNotEmpty(evo.sServiceEndPoint)) {
				routing = objFactory.createRoutingdata();
				routing.setServiceendpoint(evo.sServiceEndPoint);
			}
			if (evo.sOriginationServiceReference != null
					&& isNotNullAndTrimmedValueNotEmpty(evo.sOriginationServiceReference)) {
				// The routingdata node is created lazily, so an event with no endpoint, reference
				// or params returns null and adds no node.
				if (routing == null) {
					routing = objFactory.createRoutingdata();
				}
				routing.setOriginalservicereference(evo.sOriginationServiceReference);
			}
			// each key/value param becomes a parameter node
			if (evo.params != null && evo.params.length > 0) {
				if (routing == null) {
					routing = objFactory.createRoutingdata();
				}
				for (int i = 0; i < evo.params.length; i++) {
					Routingdata.Parameter param = objFactory
							.createRoutingdataParameter();
					param.setKey(evo.params[i].key);
					param.setValue(evo.params[i].val);
					List<Routingdata.Parameter> paramList = routing
							.getParameter();
					paramList.add(param);
				}
			}
		}

		// handle the CIID
		if (routing != null && evo.sComponentInstanceID != null) {
			routing.setCiid(evo.sComponentInstanceID);
		}
		return routing;
	}

	/**
	 * Build the documents nodes
	 */
	private Documents createDLdocuments(ObjectFactory objFactory,
			TGEventFeedEvent event, String type) throws JAXBException {

		Documents docs = null;
		DocumentLevelEventValueObject evo = null;

		// handle only if class type is correct and the evo is declared
		if (event.bevo instanceof DocumentLevelEventValueObject) {
			evo = (DocumentLevelEventValueObject) event.bevo;
			// we can verify the type here
			if (evo.sEventType.equals("icsdoclevelbilling")) {
				docs = objFactory.createDocuments();
				docs.setDoccount(String.valueOf(evo.iDocCnt));
				// doccount is written even when it is zero or negative, but a list or DSM key is
				// only added for a positive count.
				if (evo.iDocCnt > 0) {
					// store the ';' separated document list
					if(evo.sDocList != null){
						List<String> docList = docs.getDocument();
						if (docList != null && evo.sDocList != null
								&& evo.sDocList.length() > 0) {
							String sList = evo.sDocList;
							String sDocInfo = null;
							int i = 0;
							// Each ';' ends one entry and empty entries between separators are
							// kept. For example, "a;;b" gives "a", "", "b", while a trailing ';'
							// adds no empty last entry, so "a;b;" gives "a", "b".
							while ((i = sList.indexOf(";")) != -1) {
								sDocInfo = sList.substring(0, i);
								i = i + 1;
								sList = sList.substring(i);
								docList.add(sDocInfo);
							}
							if (sList.length() > 0) {
								docList.add(sList);
							}
						}
					}else{
						// sDocList is null so check for DSMkey
						if(evo.sDSMkey != null){
							docs.setDsmkey(evo.sDSMkey);
						}
					}
				}
			}
		}
		// handle the CIID
		if (docs != null && evo.sComponentInstanceID != null) {
			docs.setCiid(evo.sComponentInstanceID);
		}
		return docs;
	}

	/**
	 * Build the dlrdetails nodes
	 */
	private Dlrdetails createDLdetails(ObjectFactory objFactory,
			TGEventFeedEvent event, String type) throws JAXBException {
		Dlrdetails details = null;
		DocumentLevelEventValueObject evo = null;

		// handle only if class type is correct and the evo is declared
		if (event.bevo instanceof DocumentLevelEventValueObject) {
			evo = (DocumentLevelEventValueObject) event.bevo;
			// we can verify the type here
			if (evo.sEventType.equals("icsdoclevelreporting")) {
				// A reporting event with no positive document count yields no dlrdetails node at
				// all.
				if (evo.iDocCnt > 0) {
					details = objFactory.createDlrdetails();
					details.setDoccount(String.valueOf(evo.iDocCnt));
					// store the DSMKEY option
					if (evo.sDSMkey != null && evo.sDSMkey.length() > 0) {
						details.setDsmkey(evo.sDSMkey);
					}
				}
			}
		}
		// handle the CIID
		if (details != null && evo.sComponentInstanceID != null) {
			details.setCiid(evo.sComponentInstanceID);
		}
		return details;
	}

	/**
	 * Build the command nodes
	 */
	private Command createCommand(ObjectFactory objFactory,
			TGEventFeedEvent event, String type) throws JAXBException {
		Command cmd = null;
		CommandEventValueObject evo = null;

		// handle only if class type is correct and the evo is declared
		if (event.bevo instanceof CommandEventValueObject) {
			evo = (CommandEventValueObject) event.bevo;

			cmd = objFactory.createCommand();
			if (evo.initiator != null
					&& isNotNullAndTrimmedValueNotEmpty(evo.initiator)) {
				cmd.setInitiator(evo.initiator);
			}
			// Zero and negative values mean "not set" and are left out of the command node.
			if (evo.userno > 0) {
				cmd.setUserno(String.valueOf(evo.userno));
			}
			if (evo.billApplId != null
					&& isNotNullAndTrimmedValueNotEmpty(evo.billApplId)) {
				cmd.setBillAppId(evo.billApplId);
			}
			if (evo.tradanetService != null
					&& isNotNullAndTrimmedValueNotEmpty(evo.tradanetService)) {
				cmd.setTradanetservice(evo.tradanetService);
			}
			if (evo.sessionId > 0) {
				cmd.setSessionid(String.valueOf(evo.sessionId));
			}
			if (evo.sessionDate != null) {
				cmd.setSessiondate(String.valueOf(evo.sessionDate.toString()));
			}
			if (evo.directive != null
					&& isNotNullAndTrimmedValueNotEmpty(evo.directive)) {
				cmd.setDirective(evo.directive);
			}
			if (evo.directiveVersion != null
					&& isNotNullAndTrimmedValueNotEmpty(evo.directiveVersion)) {
				cmd.setDirectiveversion(evo.directiveVersion);
			}
			if (evo.commandValue != null
					&& isNotNullAndTrimmedValueNotEmpty(evo.commandValue)) {
				cmd.setCommandvalue(evo.commandValue);
			}
			if (evo.snrf != null
					&& isNotNullAndTrimmedValueNotEmpty(evo.snrf)) {
				cmd.setSnrf(evo.snrf);
			}
			if (evo.protocol != null
					&& isNotNullAndTrimmedValueNotEmpty(evo.protocol)) {
				cmd.setProtocol(evo.protocol);
			}
			if (evo.numberOfCommands > 0) {
				cmd.setNoofcommands(String.valueOf(evo.numberOfCommands));
			}
			if (evo.commandSize > 0) {
				cmd.setCommandsize(String.valueOf(evo.commandSize));
			}
			if (evo.responseSize > 0) {
				cmd.setResponsesize(String.valueOf(evo.responseSize));
			}
			// errcode is always written, even when it is zero, while the other numeric fields are
			// omitted unless they are positive.
			cmd.setErrcode(String.valueOf(evo.errorCode));
		}
		// handle the CIID
		if (cmd != null && evo.sComponentInstanceID != null) {
			cmd.setCiid(evo.sComponentInstanceID);
		}
		return cmd;
	}

	/**
	 * Build the excessstorage nodes
	 */
	private Excessstorage createExcessstorage(ObjectFactory objFactory,
			TGEventFeedEvent event) throws JAXBException {

		Excessstorage xstor = null;
		ExcessStorageEventValueObject evo = null;

		// handle only if class type is correct and the evo is declared
		if (event.bevo instanceof ExcessStorageEventValueObject) {
			evo = (ExcessStorageEventValueObject) event.bevo;
			xstor = objFactory.createExcessstorage();

			if (evo.expirationDate != null
					&& isNotNullAndTrimmedValueNotEmpty(evo.expirationDate
							.toString())) {
				Calendar cal = evo.getExpirationTimestamp();
				if (cal != null) {
					// The value is copied into a GregorianCalendar in the same time zone because
					// newXMLGregorianCalendar accepts only that type.
					GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
					gcal.setTime(cal.getTime());
					try {
						DatatypeFactory dataTypeFactory = DatatypeFactory.newInstance();
						xstor.setExpirationdate(dataTypeFactory.newXMLGregorianCalendar(gcal));
					} catch (DatatypeConfigurationException ex) {
						// expiration date is left out if it cannot be created
					}
				}
			}
			if (evo.excessMailboxDays > 0) {
				xstor.setExcessmailboxdays(String.valueOf(evo.excessMailboxDays));
			}
		}
		// handle the CIID
		if (xstor != null && evo.sComponentInstanceID != null) {
			xstor.setCiid(evo.sComponentInstanceID);
		}
		return xstor;
	}

	/**
	 * Build the mailbag nodes
	 */
	private Mailbag createMailbag(ObjectFactory objFactory,
			TGEventFeedEvent event, String type) throws JAXBException {
		Mailbag mbag = null;

		// handle only if class type is correct and the evo is declared
		if (event.bevo instanceof MbagEventValue) {
			MbagEventValue mbevo = (MbagEventValue) event.bevo;
			mbag = objFactory.createMailbag();
			// every mailbag event carries the component instance id
			mbag.setCiid(mbevo.sComponentInstanceID);
			if (mbevo.sMbagService != null) {
				mbag.setMbservice(mbevo.sMbagService);
			}
			if (mbevo.sMbagVersion != null) {
				mbag.setMbversion(mbevo.sMbagVersion);
			}
			// impevent only
			if (mbevo instanceof MbagIMPevent) {
				MbagIMPevent IMPevent = (MbagIMPevent) mbevo;
				if (IMPevent.sMbagID != null) {
					mbag.setMbid(IMPevent.sMbagID);
				}

				// Which mailbag fields are copied depends on the event type. Types not listed keep
				// only ciid, service, version and id.
				if (type.equals("mailbagfilereceived")
						|| type.equals("mailbagfilereceivefailed")
						|| type.equals("mailbagfilereceivedone")) { 
					if (IMPevent.sMbagFilenameLFA != null) {
						mbag.setMblfafilename(IMPevent.sMbagFilenameLFA);
					}
					if (IMPevent.sOriginatorCode != null) {
						mbag.setMboriginatorcode(IMPevent.sOriginatorCode);
					}
					if (IMPevent.sMbagDate != null) {
						mbag.setMbdate(IMPevent.sMbagDate);
					}
				} else if (type.equals("mailbagicreceived") || type.equals("mailbagicreceivefailed")) { 
					if (IMPevent.sMbagPosition != null) {
						mbag.setMbposition(IMPevent.sMbagPosition);
					}
					if (IMPevent.sMbagTotalICs != null) {
						mbag.setMbtotalics(IMPevent.sMbagTotalICs);
					}
					if (IMPevent.sICposition != null) {
						mbag.setMbicposition(IMPevent.sICposition);
					}
					if (IMPevent.sMbagID != null) {
						mbag.setMbid(IMPevent.sMbagID);
					}
				} else if (type.equals("mailbagreceivefailed")) { 
					if (IMPevent.sMbagSeqNo != null) {
						mbag.setMbseqno(IMPevent.sMbagSeqNo);
					}
					if (IMPevent.sMbagTotalICs != null) {
						mbag.setMbtotalics(IMPevent.sMbagTotalICs);
					}
					if (IMPevent.sMbagID != null) {
						mbag.setMbid(IMPevent.sMbagID);
					}
				}
			} else if (mbevo instanceof MbagOMPevent) {
				MbagOMPevent OMPevent = (MbagOMPevent) mbevo;
				if (OMPevent.sMbagID != null) {
					mbag.setMbid(OMPevent.sMbagID);
				}
				// do not send these outbound
				if (type.equals("mailbagicqueuefailed")) { 
					// Returning null here means no mailbag node is produced for this outbound
					// type.
					mbag = null;
				} else if (type.equals("mailbagicqueued") || type.equals("mailbagicaddfailed")) {
					if (OMPevent.sMbagID != null) {
						mbag.setMbid(OMPevent.sMbagID);
					}
					if (OMPevent.sICsize != null) {
						mbag.setMbicsize(OMPevent.sICsize);
					}
				} else if (type.equals("mailbagicadded") || type.equals("mailbagfilesent") || type.equals("mailbagfilesendfailed")) { 
					if (OMPevent.sMbagID != null) {
						mbag.setMbid(OMPevent.sMbagID);
					}
					if (OMPevent.sICPosition != null) {
						mbag.setMbicposition(OMPevent.sICPosition);
					}
					if (OMPevent.sMbagICcount != null) {
						mbag.setMbiccount(OMPevent.sMbagICcount);
					}
					if (OMPevent.sICsize != null) {
						mbag.setMbicsize(OMPevent.sICsize);
					}
					if (OMPevent.sMbagICcount != null) {
						mbag.setMbiccount(OMPevent.sMbagICcount);
					}
				}
			}
		}
		return mbag;
	}

	/**
	 * Build the connection nodes
	 */
	private Connection createConnection(ObjectFactory objFactory,
			TGEventFeedEvent event, String type) throws JAXBException {
		Connection connection = null;

		// handle only if class type is correct and the evo is declared
		if (event.bevo instanceof FtpEvent) {
			// only these ftp event types carry a connection node
			if (type.equals("iftpfailed") || type.equals("iftpget")
					|| type.equals("iftpput")) {
				connection = objFactory.createConnection();
				// For ftp events the connection ciid is the session id, not the component instance
				// id.
				connection.setCiid(event.bevo.sSessionID);
				connection.setProtocol("iftp");
				connection.setComnodename("ftp:ftpprotocol");
			}
		}
		return connection;
	}
	/**
	 * Read the errorcode text string from the blob
	 */
	private String getErrMsgFromTbl(BlobErrorCodesService errorBlob, int esCode)
			throws SQLException, Exception {
		// create a string to buffer all the blob text
		StringBuffer sb = new StringBuffer();
		String tempEsCode = null;
		// must create the string using 0 fill
		if (esCode <= 9) {
			tempEsCode = "000" + esCode; // add 3 zeroes
		} else if (esCode <= 99) {
			tempEsCode = "00" + esCode; // add 2 zeroes
		} else if (esCode <= 999) {
			tempEsCode = "0" + esCode; // add 1 zero
		} else {
			tempEsCode = "" + esCode; // nozero's
		}
		// open an inputstream and read it all
		DataInputStream dataIn = new DataInputStream(errorBlob
				.BlobGetInputStream(tempEsCode, 1));
		try {
			// read in the byte form will stop when EOFException occurs or -1
			byte input;
			// The loop normally ends when readByte throws EOFException at the end of the stream,
			// which is caught below. Each byte becomes one char.
			while ((input = dataIn.readByte()) != -1) {
				sb.append((char) input);// cast to char and then append to the
										// string buffer
			}
		} catch (EOFException ex) { }
		// return the string representation of the blob object
		return sb.toString();
	}

	/**
	 * Returns "" when eeCode is null. UNKNOWN goes through the cache and database. Any other value
	 * indexes ERR_MSGS by eeCode.asInt().
	 */
	public String returnErrMsg(int esCode, InpIntStatusValue eeCode){
		BlobErrorCodesService errorBlob;
		String errText = "";		
		if (eeCode != null) {
			if (eeCode.equals(InpIntStatusValue.UNKNOWN)){
				errText = (String)errCodesTblMap.get("" + esCode);
				// A cache miss reaches the database at most once per errorsLoadInterval, counted
				// across every instance because the timestamp is static. Misses inside that window
				// go straight to ERR_MSGS.
				if(errText == null && (System.currentTimeMillis() - errorsLastLoaded) >= errorsLoadInterval){										
					try{					
						getDBservice(dbCreds);
						errorBlob = new BlobErrorCodesService(dbService);
						errText = getErrMsgFromTbl(errorBlob, esCode);
						synchronized (errCodesTblMap) {
							errCodesTblMap.put(""+esCode, errText);							
						}
					} catch (Exception e){
						errText = "No corresponding error message found";						
					}
					// The timestamp moves forward even when the lookup threw, so a failed load
					// also waits a full interval before the database is tried again.
					synchronized (errCodesTblMap) {
						errorsLastLoaded = System.currentTimeMillis();						
					}
					// After a reload attempt the text always comes from the map first, then
					// ERR_MSGS, then the fixed fallback text.
					errText = (String)errCodesTblMap.get("" + esCode);
					if(errText == null){
						errText = ICErrorMessages.ERR_MSGS[eeCode.asInt()];
					}
					if (errText == null)
						errText = "No corresponding error message found";
				} else if (errText == null){
					if (errText == null) {						
						errText = ICErrorMessages.ERR_MSGS[eeCode.asInt()];
					}						
				}
				if (errText == null)
					errText = "No corresponding error message found";						
			}else{
				errText = ICErrorMessages.ERR_MSGS[eeCode.asInt()];
			}			
		}		
		return errText;
	}

	private com.selravia.ics.j2ee.xml.Exception setErrorInfo(com.selravia.ics.j2ee.xml.Exception excp, String sStat, ICErrors icErrTbl) {
 		String sErrCode = null;
 		String sErrText = null;
 		
 		int esCode;
 		if (icErrTbl != null) {
 			esCode = icErrTbl.getErrorCode();
 		} else {
 			// A code from icErrTbl takes precedence over the status string. Without icErrTbl,
 			// sStat must parse as an int or this throws NumberFormatException.
 			esCode = Integer.parseInt(sStat.trim());
 		}
 		                
        InpIntStatusValue eeCode = null;
        // Codes are translated only for "INP". Otherwise eeCode stays null, no message is set, and
        // the raw code is reported.
        if (sRejectErrorMapTo.equals("INP")) {
            eeCode = new InpIntStatus(new OtxIntStatus(esCode).getIntStatusValue()).getInpIntStatusValue();
 			sErrText = returnErrMsg(esCode,eeCode);
        }
        
        // A known mapped code replaces the raw one. UNKNOWN keeps the raw esCode so the original
        // number is not lost.
        if (eeCode!= null && !eeCode.equals(InpIntStatusValue.UNKNOWN)) {           
           sErrCode = String.valueOf(eeCode.asInt());          
        }else{
               sErrCode = String.valueOf(esCode);
        }
        if (sErrCode != null) {
 			excp.setErrorcode(sErrCode);
 		}
 		if (sErrText != null) {
 			excp.setErrormessage(sErrText);
 		}
 		ICSLogger.debug("setErrorInfo(): sStat="+sStat+", sErrCode="+sErrCode+", sErrText="+sErrText);
 		return excp;
	}
			
	private com.selravia.ics.j2ee.xml.Exception createException(ObjectFactory objFactory, TGEventFeedEvent event, 
			String type, ICTable icTbl, XLogTable xlogTbl, ICErrors icErrTbl) throws JAXBException {
			
		com.selravia.ics.j2ee.xml.Exception excp = null;
		// FTP events are tested before the event type, so an FTP event never reaches the reject
		// branches. FTP types other than the three failures return null.
		if (event.bevo instanceof FtpEvent) {
			FtpEvent ftpevo = (FtpEvent)event.bevo;
			
			if (type.equals("iftpfailed")) {
				FtpFailedEvent ftpfail = (FtpFailedEvent)ftpevo;
				excp = objFactory.createException();
				excp.setErrorcode(ftpfail.errorCode);
				excp.setErrormessage(ftpfail.errorText);		
			} else if (type.equals("iftpputfailed")) {
				FtpPutFailedEvent ftpputfail = (FtpPutFailedEvent)ftpevo;
				excp = objFactory.createException();
				excp.setErrorcode(ftpputfail.errorCode);
				excp.setErrormessage(ftpputfail.errorText);		
			} else if (type.equals("iftpgetfailed")) {
				FtpGetFailedEvent ftpgetfail = (FtpGetFailedEvent)ftpevo;
				excp = objFactory.createException();
				excp.setErrorcode(ftpgetfail.errorCode);
				excp.setErrormessage(ftpgetfail.errorText);		
			} else {
				return excp;
			}
			excp.setCiid(ftpevo.sSessionID);
		} else if (type.equals("icsrejected")) {
			excp = objFactory.createException();
			if (icErrTbl == null) {
				ICSLogger.debug("createException(): icErrTbl == null");
			}
 			// Error code sources in order: the mapped status, the raw status, icTbl, then the
 			// default 100.
 			if (!sRejectErrorMapTo.equals("NONE") && event.bevo != null && event.bevo.sStatus != null) {
 				excp = setErrorInfo(excp, event.bevo.sStatus, icErrTbl);
 				ICSLogger.debug("createException(): called setErrorInfo()");
 			} else if (event.bevo != null && event.bevo.sStatus != null) {
				excp.setErrorcode(event.bevo.sStatus);
				excp.setErrormessage(TIPErrorConstants.getErrorMessage(event.bevo.sStatus.trim()));
				ICSLogger.debug("createException(): Used bevo.sStatus");
			} else if (icTbl != null) {
				excp.setErrorcode(""+icTbl.nErrorCode);
				excp.setErrormessage(TIPErrorConstants.getErrorMessage(icTbl.nErrorCode));	
				ICSLogger.debug("createException(): Used icTbl.nErrorCode");
			} else {
				excp.setErrorcode("100");
				excp.setErrormessage(TIPErrorConstants.getErrorMessage(100));	
				ICSLogger.debug("createException(): Used default 100");
			}			
		} else if (type.equals("ics3rdpartyreject")) {
			if (icErrTbl == null) {
				ICSLogger.debug("createException(): icErrTbl == null");
			}			
			// The cast runs before any null check, so bevo must be a
			// ThirdPartyRejectEventValueObject here.
			ThirdPartyRejectEventValueObject tprevo = (ThirdPartyRejectEventValueObject)event.bevo;
			excp = objFactory.createException();
 			if (!sRejectErrorMapTo.equals("NONE") && event.bevo != null && event.bevo.sStatus != null) {
 				excp = setErrorInfo(excp, event.bevo.sStatus, icErrTbl);
 				ICSLogger.debug("createException(): called setErrorInfo()");
 			} else if (icTbl != null) {
				excp.setErrorcode(""+icTbl.nErrorCode);
				excp.setErrormessage(TIPErrorConstants.getErrorMessage(icTbl.nErrorCode));	
				ICSLogger.debug("createException(): Used icTbl.nErrorCode");
			} else {
				excp.setErrorcode(tprevo.sStatus);
				excp.setErrormessage(TIPErrorConstants.getErrorMessage(tprevo.sStatus));		
				ICSLogger.debug("createException(): Used bevo.sStatus");
			}			
		} else if (event.bevo instanceof MbagEventValue) {
			MbagEventValue mbevo = (MbagEventValue)event.bevo;
			excp = objFactory.createException();
			excp.setCiid(mbevo.sComponentInstanceID);
			if (mbevo instanceof MbagIMPevent) {
				MbagIMPevent impevo = (MbagIMPevent)mbevo;
				if(impevo.sErrorText != null)
					excp.setErrormessage(impevo.sErrorText);
				else if(impevo.sMbagFileReceiveFailureMessage != null)
					excp.setErrormessage(impevo.sMbagFileReceiveFailureMessage);
				if(impevo.sErrorCode != null){
					excp.setErrorcode(impevo.sErrorCode);
				}
			} else {
				MbagOMPevent ompevo = (MbagOMPevent)mbevo;
				if(ompevo.sErrorText != null)
					excp.setErrormessage(ompevo.sErrorText);
				if(ompevo.sErrorCode != null){
					excp.setErrorcode(ompevo.sErrorCode);
				}
			}
		} else if (event.bevo instanceof DocumentLevelEventValueObject) {
			DocumentLevelEventValueObject dlevo = (DocumentLevelEventValueObject)event.bevo;
			excp = objFactory.createException();
			if (isNotNullAndTrimmedValueNotEmpty(dlevo.sErrorCode)) {  
				excp.setErrorcode(dlevo.sErrorCode);
			}
			if (isNotNullAndTrimmedValueNotEmpty(dlevo.sErrorText)) {
				excp.setErrormessage(dlevo.sErrorText);
			}
		}
		// A ciid left unset falls back to the component instance ID, then the session ID. This
		// requires event.bevo to be non-null.
		if (excp != null && excp.getCiid() == null) {
			if (isNotNullAndTrimmedValueNotEmpty(event.bevo.sComponentInstanceID)) {
				excp.setCiid(event.bevo.sComponentInstanceID);
			} else {
				excp.setCiid(event.bevo.sSessionID);
			}
		}
		return excp;
	}
	
	private void setPreviousICS(ObjectFactory objFactory, Ics ics, long internalServiceReference) throws SQLException{
		
		//Get the serviceRefFields values for this ICS.
		
		InterchangeReferenceTableHelper helper = new InterchangeReferenceTableHelper ();
		Map<String, String> serviceRefInFields = helper.getServiceRefInFields(internalServiceReference);
					
		// An empty map adds nothing. Each present value is trimmed and appended in a fixed order:
		// APRF, receiver, sender, ServiceRef, SNRF. Keys are case-sensitive.
		if (!serviceRefInFields.isEmpty()) {			
			String serviceRefInAPRF = serviceRefInFields.get ("APRF");
			if (serviceRefInAPRF != null) {
				JAXBElement<String> serviceRefInAPRFElem = objFactory.createIcsPreviousaprf (serviceRefInAPRF.trim());
				ics.getContent().add (serviceRefInAPRFElem);						
			}					

			String serviceRefInReceiverAddress = serviceRefInFields.get ("receiver");
			if (serviceRefInReceiverAddress != null) {
				JAXBElement<String> serviceRefInReceiverAddressElem = objFactory.createIcsPreviousreceiveraddress (serviceRefInReceiverAddress.trim());
				ics.getContent().add (serviceRefInReceiverAddressElem);						
			}

			String serviceRefInSenderAddress = serviceRefInFields.get("sender");
			if (serviceRefInSenderAddress != null) {
				JAXBElement<String> serviceRefInSenderAddressElem = objFactory.createIcsPrevioussenderaddress (serviceRefInSenderAddress.trim());
				ics.getContent().add (serviceRefInSenderAddressElem);						
			}
			
			String serviceRefInServiceRef = serviceRefInFields.get("ServiceRef");
			if(serviceRefInServiceRef != null){
				JAXBElement<String> serviceRefInServiceRefElem = objFactory.createIcsPreviousservicereference(serviceRefInServiceRef.trim());
				ics.getContent().add(serviceRefInServiceRefElem);
			}

			String serviceRefInSNRF = serviceRefInFields.get("SNRF");
			if (serviceRefInSNRF != null) {
				JAXBElement<String> serviceRefInSNRFElem = objFactory.createIcsPrevioussnrf(serviceRefInSNRF.trim());
				ics.getContent().add(serviceRefInSNRFElem);
			}
		}
	}
	
	private Ftpprotocol createFtpprotocol(ObjectFactory objFactory, TGEventFeedEvent event, String type) throws JAXBException {
		Ftpprotocol protocol = null;
		
		protocol = objFactory.createFtpprotocol();
		if (event.bevo instanceof FtpEvent) {
			BasicEventValueObject bevo = event.bevo;
			FtpEvent ftpevo = (FtpEvent)event.bevo;
			protocol.setCiid(ftpevo.sSessionID);
			protocol.setHost(ftpevo.serverHost);
			protocol.setUsername(bevo.sSenderID);
			
			String sDir=null;
			String sPassive=null;
			String sType=null;
			String sMode=null;
			String sSrcPort=null;
			String sSrcHost=null;
			String sPort=null;
			String sDataSrcHost=null;
			String sDataPort=null;
			String sDataHost=null;
			String sSiteCmd=null;
			String sCmd=null;
			
			// For failed only
			String sFailedNodeId=null;
			String sFailedUserId=null;
			
			String sFname=null;
			String sRestart=null;
			String sEmul=null;
			String sDataSrcPort=null;
			
			if (type.equals("iftpput")) {
				FtpPutEvent ftpput = (FtpPutEvent)ftpevo;
				sPort = ftpput.serverPort;
				sSrcHost = ftpput.clientHost;
				sSrcPort = ftpput.clientPort;
				sMode = ftpput.dataMode;
				sType = ftpput.dataType;
				sPassive = ftpput.dataPassive;
				sDir = ftpput.workingDirectory;
				sCmd = ftpput.ftpCommand;
				sDataHost = ftpput.serverDataHost;
				sDataPort = ftpput.serverDataPort;
				sDataSrcHost = ftpput.clientDataHost;
				sDataSrcPort = ftpput.clientDataPort;
				sEmul = ftpput.emulationMode;
				sRestart = String.valueOf(ftpput.restartMarker);
				sSiteCmd = ftpput.siteCommands;
				sFname = ftpput.sSenderFileName;
			} else if (type.equals("iftpget")) {
				FtpGetEvent ftpget = (FtpGetEvent)ftpevo;
				sPort = ftpget.serverPort;
				sSrcHost = ftpget.clientHost;
				sSrcPort = ftpget.clientPort;
				sMode = ftpget.dataMode;
				sType = ftpget.dataType;
				sPassive = ftpget.dataPassive;
				sDir = ftpget.workingDirectory;
				sCmd = ftpget.ftpCommand;
				sDataHost = ftpget.serverDataHost;
				sDataPort = ftpget.serverDataPort;
				sDataSrcHost = ftpget.clientDataHost;
				sDataSrcPort = ftpget.clientDataPort;
				sEmul = ftpget.emulationMode;
				sRestart = String.valueOf(ftpget.restartMarker);
				sSiteCmd = ftpget.siteCommands;	
				sFname = ftpget.fileToGet;
			} else if (type.equals("iftpfailed")) {
				FtpFailedEvent ftpfail = (FtpFailedEvent)ftpevo;
				sPort = ftpfail.serverPort;
				sSrcHost = ftpfail.clientHost;
				sSrcPort = ftpfail.clientPort;
				sMode = ftpfail.dataMode;
				sType = ftpfail.dataType;
				sPassive = ftpfail.dataPassive;
				sDir = ftpfail.workingDirectory;
				sCmd = ftpfail.ftpCommand;
				sDataHost = ftpfail.serverDataHost;
				sDataPort = ftpfail.serverDataPort;
				sDataSrcHost = ftpfail.clientDataHost;
				sDataSrcPort = ftpfail.clientDataPort;
				sEmul = ftpfail.emulationMode;
				sRestart = String.valueOf(ftpfail.restartMarker);
				sSiteCmd = ftpfail.siteCommands;
				sFname = ftpfail.fileName;
				if(ftpfail.userId != null){
					// The user ID is sent as Base64 of its bytes in the platform default charset.
					sFailedUserId = Base64.byteArrayToBase64(ftpfail.userId.getBytes());
				}
				try{
					ICSServiceProperties serviceProps = new ICSServiceProperties();
					// Integer division keeps only the part above the low six digits, for example
					// Node 42000123 gives "42". On failure failednodeid is simply left unset.
					sFailedNodeId = String.valueOf(serviceProps.getIntegerProperty("Node")/1000000);
				} catch (Exception e){
					ICSLogger.debug("FAILED to retrieve nodeId from ICSService prpoerties");
				}
			} else {
				// Any other FTP type yields null, while a non-FTP event gets an empty protocol
				// object back.
				return null;
			}
			protocol.setPort(sPort);
			protocol.setSourcehost(sSrcHost);
			protocol.setSourceport(sSrcPort);
			protocol.setMode(sMode);
			protocol.setType(sType);
			protocol.setPassive(sPassive);
			protocol.setDirectory(sDir);
			protocol.setCommand(sCmd);
			protocol.setDatahost(sDataHost);
			protocol.setDataport(sDataPort);
			protocol.setDatasourcehost(sDataSrcHost);
			protocol.setDatasourceport(sDataSrcPort);
			protocol.setEmulation(sEmul);
			// -1 marks "no restart". A marker that does not parse, or that equals -1, leaves
			// restart unset.
			long lRestart = -1;
			try {
				lRestart = Long.parseLong(sRestart);
			} catch (NumberFormatException ne) {
				ICSLogger.debug("Invalid protocol.restart: " + sRestart);
			}
			if (lRestart != -1) {
				protocol.setRestart(lRestart);
			}
			protocol.setSite(sSiteCmd);
			protocol.setFilename(sFname);
			if(type.equals("iftpfailed")){
				if(sFailedUserId != null){
					protocol.setFaileduserid(sFailedUserId);
				}
				if(sFailedNodeId != null){
					protocol.setFailednodeid(sFailedNodeId);
				}
			}
		}
		return protocol;
	}
	
	private Tracking createTracking(ObjectFactory objFactory, TGEventFeedEvent event, XLogTable xlogTbl) throws JAXBException, Exception {
		ICSServiceProperties serviceProps = new ICSServiceProperties();
		Tracking tracking = objFactory.createTracking();
		
		// Content elements are serialized in the order they are added here.
		JAXBElement<String> ciid = objFactory.createTrackingCiid(event.bevo.sComponentInstanceID);
		tracking.getContent().add(ciid);
		
		JAXBElement<String> fs = objFactory.createTrackingForwardingservice("ICS");
		tracking.getContent().add(fs);
		
		// The access method from the xlog row wins over the one carried by an authentication
		// event. With neither, no access method element is written.
		if (xlogTbl != null) {
			JAXBElement<String> accessMethod = objFactory.createTrackingAccessmethod(""+xlogTbl.cAccessMethod);
			tracking.getContent().add(accessMethod);
		} else if (event.bevo instanceof AuthenticationEventValueObject) {
			JAXBElement<String> accessMethod = objFactory.createTrackingAccessmethod(((AuthenticationEventValueObject)event.bevo).sAccessMethod);
			tracking.getContent().add(accessMethod);
		}
		
		JAXBElement<String> processid = objFactory.createTrackingProcessid("ICS Event Managed Server "+serverID);
		tracking.getContent().add(processid);
		
		JAXBElement<String> host = objFactory.createTrackingHost(hostAddress);
		tracking.getContent().add(host);
		
		JAXBElement<String> appvendor = objFactory.createTrackingApplicationvendor("ICS");
		tracking.getContent().add(appvendor);
		
		JAXBElement<String> appname = objFactory.createTrackingApplicationname("ICS");
		tracking.getContent().add(appname);
		
		// Same node derivation as for failed FTP events: 42000123 gives "42". Here a missing
		// property propagates as an exception.
		JAXBElement<String> node = objFactory.createTrackingNode(""+serviceProps.getIntegerProperty("Node")/1000000);
		tracking.getContent().add(node);

		JAXBElement<String> jvmid = objFactory.createTrackingJvmid(serverID);
		tracking.getContent().add(jvmid);
		
		JAXBElement<String> appversion = objFactory.createTrackingApplicationversion(sICSversion);
		tracking.getContent().add(appversion);

			
		return tracking;
	}
		
	private Authentication createAuthentication(ObjectFactory objFactory, TGEventFeedEvent event)
				throws JAXBException, DatatypeConfigurationException {
		Authentication auth = null;
		auth = objFactory.createAuthentication();
		
		Calendar cal = event.bevo.getTimestamp();				
			// The instant and the time zone are copied into a GregorianCalendar, which
			// newXMLGregorianCalendar requires. A null timestamp throws here.
			GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
			gcal.setTime(cal.getTime());
			DatatypeFactory dataTypeFactory = DatatypeFactory.newInstance();
			auth.setTimestamp(dataTypeFactory.newXMLGregorianCalendar(gcal));
		auth.setUserid(event.bevo.sSenderID);
		if (event.bevo.sStatus != null) {
			// Status "0" means success and any other value means failure. A null status leaves
			// authstatus unset.
			if (event.bevo.sStatus.equals("0")) {
				auth.setAuthstatus("SUCCESS");
			} else {
				auth.setAuthstatus("FAILED");
			}
		}
		return auth;
	}
	
	private Icsauthentication createIcsauthentication(ObjectFactory objFactory, TGEventFeedEvent event) throws JAXBException {
		Icsauthentication auth = null;
		auth = objFactory.createIcsauthentication();
		auth.setSessionid(event.bevo.sSessionID);
		return auth;
	}
	
	private Icsacceptance createIcsacceptance(ObjectFactory objFactory, TGEventFeedEvent event) throws JAXBException {
		Icsacceptance acceptance = null;
		acceptance = objFactory.createIcsacceptance();
		// bevo must be an AcceptanceEventValueObject. A value that fails the check is replaced by
		// "UNKNOWN", so both fields are always set.
		if (isNotNullAndNotEmpty(((AcceptanceEventValueObject)event.bevo).sSendFileKey)) {
			acceptance.setSendfilekey(((AcceptanceEventValueObject)event.bevo).sSendFileKey);
		} else {
			acceptance.setSendfilekey("UNKNOWN");
		}
		if (isNotNullAndNotEmpty(((AcceptanceEventValueObject)event.bevo).sSessionID)) {
			acceptance.setSessionid(((AcceptanceEventValueObject)event.bevo).sSessionID);
		} else {
			acceptance.setSessionid("UNKNOWN");
		}
		return acceptance;
	}

	/**
	 * Builds the File element for one event, taking each field from the IC row where one is given
	 * and otherwise from the event's value object. Either row may be null; with both null only a
	 * warning is logged and every field comes from the event. Number parsing and unexpected
	 * subclasses can throw out of this method.
	 */
	private File createFile(ObjectFactory objFactory, String eventType, TGEventFeedEvent event, ICTable icTbl, XLogTable xlogTbl)
			throws JAXBException, Exception {

		String sElemEVO = null;
		JAXBElement<String> sElemJAXB = null;
		ExcessStorageEventValueObject xstorevo = null;
		SRPPostboxValueObject srpevo = null;

		if (icTbl != null) {
			ICSLogger.debug("createFile():icTbl NOT null");
		}

		if (xlogTbl != null) {
			ICSLogger.debug("createFile():xlogTbl NOT null");
		}
		if (icTbl == null && xlogTbl == null) {
			ICSLogger.warn("createFile(): NO IC and XLOG records found");
		}

		// The content list keeps insertion order, so the order of the add calls below fixes the
		// order of the child elements in the output.
		File file = objFactory.createFile();
		JAXBElement<String> charcnt = objFactory.createFileCharcount("");
		if (icTbl != null) {
			charcnt.setValue("" + icTbl.lCharCount);
			file.getContent().add(charcnt);
		} else {

			String sCharCnt = null;
			if (event.bevo instanceof SRPPostboxValueObject) {
				srpevo = (SRPPostboxValueObject) event.bevo;
				sCharCnt = srpevo.sCharCount;
			} else if (event.bevo instanceof ExcessStorageEventValueObject) {
				xstorevo = (ExcessStorageEventValueObject) event.bevo;
				sCharCnt = xstorevo.sCharCount;
			}

			// The emptiness test runs first so that parseLong never sees null or blanks. A
			// non-numeric count throws NumberFormatException out of the method. A count of zero or
			// less writes no charcount element.
			if (isNotNullAndTrimmedValueNotEmpty(sCharCnt) && Long.parseLong(sCharCnt.trim()) > 0) {
				charcnt.setValue(sCharCnt.trim());
				file.getContent().add(charcnt);
			}

		}

		if (icTbl != null) {
			// The cast keeps only the low 32 bits of lCopyNo.
			JAXBElement<Integer> copy = objFactory.createFileCopynumber(new Integer((int) icTbl.lCopyNo));
			file.getContent().add(copy);
		} else if (isNotNullAndTrimmedValueNotEmpty(event.bevo.sCopyNo)) {
			// The value is parsed untrimmed, so any non-digit character, a blank included, throws
			// NumberFormatException.
			JAXBElement<Integer> copy = objFactory.createFileCopynumber(new Integer(event.bevo.sCopyNo));
			file.getContent().add(copy);
		}

		DatatypeFactory dataTypeFactory = DatatypeFactory.newInstance();
		JAXBElement<XMLGregorianCalendar> ts = null;

		if (xlogTbl != null) {
			// The calendar is built in GMT and copied into a GregorianCalendar of the same zone,
			// so the XML value carries a zero offset.
			Calendar cal = Calendar.getInstance(tzGMT);
			cal.setTime(xlogTbl.dtSessionStart);
			GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
			gcal.setTime(cal.getTime());
			ts = objFactory.createFileCreatedtimestamp(dataTypeFactory.newXMLGregorianCalendar(gcal));

		} else {
			ts = objFactory.createFileCreatedtimestamp(dataTypeFactory.newXMLGregorianCalendar(new GregorianCalendar(tzGMT)));
		}
		if (ts != null) {
			file.getContent().add(ts);
		}

		if (eventType.equals("icsacceptance") && xlogTbl != null) {
			Calendar cal = Calendar.getInstance(tzGMT);
			cal.setTime(xlogTbl.dtSessionStart);
			GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
			gcal.setTime(cal.getTime());
			JAXBElement<XMLGregorianCalendar> ats = objFactory.createFileAcceptedtimestamp(dataTypeFactory.newXMLGregorianCalendar(gcal));
			file.getContent().add(ats);
		}

		// These mailbag send events take their addresses later, from the MbagOMPevent fields,
		// without the split and recombine done here.
		if (!eventType.equals("mailbagfilesent") && !eventType.equals("mailbagfilesendfailed")
				&& !eventType.equals("mailbagfileresent") && !eventType.equals("mailbagfileresendfailed")) {
			String sSenderEDIAddress;
			String sSenderEDIAddressQual;
			if (icTbl != null) {
				new AddressReferenceTableHelper();
				// The address is recombined with its qualifier in front, at a width of 35, and
				// then trimmed.
				JAXBElement<String> sender = objFactory.createFileSenderaddress(AddressUtilities.combineAddressUseLeadingQualifier(
						icTbl.sSenderEDIAddress, icTbl.sSenderEDIAddressQual, 35).trim());
				file.getContent().add(sender);
			} else if (event.bevo.sSender != null) {
				StringBuffer sbufAddress = new StringBuffer();
				StringBuffer sbufQualifier = new StringBuffer();
				// The event holds sender and qualifier in one string; splitting and recombining
				// puts them in the same form as the table-sourced address.
				AddressUtilities.splitAddress(event.bevo.sSender.trim(), sbufAddress, sbufQualifier);
				sSenderEDIAddress = sbufAddress.toString();
				sSenderEDIAddressQual = sbufQualifier.toString();
				JAXBElement<String> sender = objFactory.createFileSenderaddress(AddressUtilities.combineAddressUseLeadingQualifier(
						sSenderEDIAddress, sSenderEDIAddressQual, 35).trim());
				file.getContent().add(sender);
			}
		}

		if (eventType.equals("icsmailboxed") || eventType.equals("icsreactivate")
				|| eventType.equals("icsexcessstorage")
				|| event.bevo instanceof DocumentLevelEventValueObject) {

			JAXBElement<XMLGregorianCalendar> mts = null;
			// For an SRP event of type icsexcessstorage neither inner branch matches, so mts stays
			// null and no mailboxed timestamp is written.
			if (event.bevo instanceof SRPPostboxValueObject) {
				SRPPostboxValueObject srpobj = (SRPPostboxValueObject) event.bevo;
				if (eventType.equals("icsmailboxed")) {
					if (srpobj.sDeliveryDate != null && srpobj.sDeliveryTime != null) {
						Calendar cal = parseDateTime("icsmailboxed", srpobj);
						GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
						gcal.setTime(cal.getTime());
						mts = objFactory.createFileMailboxedtimestamp(dataTypeFactory.newXMLGregorianCalendar(gcal));
					} else {
						mts = objFactory.createFileMailboxedtimestamp(dataTypeFactory.newXMLGregorianCalendar(new GregorianCalendar(tzGMT)));
					}
				} else if (eventType.equals("icsreactivate")) {
					if (srpobj.sReactivateDate != null && srpobj.sReactivateTime != null) {
						Calendar cal = parseDateTime("icsreactivate", srpobj);
						GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
						gcal.setTime(cal.getTime());
						mts = objFactory.createFileReactivatedtimestamp(dataTypeFactory.newXMLGregorianCalendar(gcal));
					} else {
						mts = objFactory.createFileReactivatedtimestamp(dataTypeFactory.newXMLGregorianCalendar(new GregorianCalendar(tzGMT)));
					}
				}

			} else if (xstorevo != null) {

				Calendar cal = xstorevo.getMailboxedTimestamp();
				if (cal != null) {
					GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
					gcal.setTime(cal.getTime());
					mts = objFactory.createFileMailboxedtimestamp(dataTypeFactory.newXMLGregorianCalendar(gcal));
				} else {
					mts = objFactory.createFileMailboxedtimestamp(dataTypeFactory.newXMLGregorianCalendar(new GregorianCalendar(tzGMT)));
				}

			} else if (icTbl != null && icTbl.nErrorCode == 0) {
				Calendar cal = Calendar.getInstance(tzGMT);
				cal.setTime(icTbl.dtSent);
				GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
				gcal.setTime(cal.getTime());
				mts = objFactory.createFileMailboxedtimestamp(dataTypeFactory.newXMLGregorianCalendar(gcal));
			} else {
				mts = objFactory.createFileMailboxedtimestamp(dataTypeFactory.newXMLGregorianCalendar(new GregorianCalendar(tzGMT)));
			}

			if (mts != null) {
				file.getContent().add(mts);
			}
		}

		if (!eventType.equals("mailbagfilesent") && !eventType.equals("mailbagfilesendfailed")
				&& !eventType.equals("mailbagfileresent") && !eventType.equals("mailbagfileresendfailed")) {
			String sReceiverEDIAddress;
			String sReceiverEDIAddressQual;
			if (icTbl != null) {
				JAXBElement<String> receiver = objFactory.createFileReceiveraddress(AddressUtilities.combineAddressUseLeadingQualifier(
						icTbl.sReceiverEDIAddress, icTbl.sReceiverEDIAddressQual, 35).trim());
				file.getContent().add(receiver);
			} else if (event.bevo.sReceiver != null) {
				StringBuffer sbufAddress = new StringBuffer();
				StringBuffer sbufQualifier = new StringBuffer();
				AddressUtilities.splitAddress(event.bevo.sReceiver.trim(), sbufAddress, sbufQualifier);
				sReceiverEDIAddress = sbufAddress.toString();
				sReceiverEDIAddressQual = sbufQualifier.toString();
				JAXBElement<String> receiver = objFactory.createFileReceiveraddress(AddressUtilities.combineAddressUseLeadingQualifier(
						sReceiverEDIAddress, sReceiverEDIAddressQual, 35).trim());
				file.getContent().add(receiver);
			}
		}
		// A non-blank APRF on the event wins over the table's doc type. Only the event value is
		// trimmed.
		String tmp = event.bevo.sAPRF;
		if (isNotNullAndTrimmedValueNotEmpty(tmp)) {
			tmp = tmp.trim();
			JAXBElement<String> aprf = objFactory.createFileAprf(tmp);
			file.getContent().add(aprf);
		} else if (icTbl != null) {
			if (isNotNullAndNotEmpty(icTbl.sDocType)) {
				JAXBElement<String> aprf = objFactory.createFileAprf(icTbl.sDocType);
				file.getContent().add(aprf);
			}
		}
		tmp = event.bevo.sSNRF;
		if (isNotNullAndTrimmedValueNotEmpty(tmp)) {
			tmp = tmp.trim();
			JAXBElement<String> snrf = objFactory.createFileSnrf(tmp);
			file.getContent().add(snrf);
		} else if (icTbl != null) {
			if (isNotNullAndNotEmpty(icTbl.sControlNumber)) {
				JAXBElement<String> snrf = objFactory.createFileSnrf(icTbl.sControlNumber);
				file.getContent().add(snrf);
			}
		}

		if (eventType.equals("icspending")) {
			if (event.bevo instanceof SRPPostboxValueObject) {
				SRPPostboxValueObject srpobj = (SRPPostboxValueObject) event.bevo;
				// An SRP pending event without both an accepted date and time writes no pending
				// timestamp at all.
				if (srpobj.sAcceptedDate != null && srpobj.sAcceptedTime != null) {

					Calendar cal = parseDateTime("icspending", srpobj);
					GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
					gcal.setTime(cal.getTime());
					JAXBElement<XMLGregorianCalendar> pts = objFactory.createFilePendingtimestamp(dataTypeFactory
							.newXMLGregorianCalendar(gcal));
					file.getContent().add(pts);

				}
			} else {
				if (icTbl != null) {
					if (icTbl.nErrorCode == 16) {
						Calendar cal = Calendar.getInstance(tzGMT);
						cal.setTime(icTbl.dtSent);
						GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
						gcal.setTime(cal.getTime());
						JAXBElement<XMLGregorianCalendar> pts = objFactory.createFilePendingtimestamp(dataTypeFactory
								.newXMLGregorianCalendar(gcal));
						file.getContent().add(pts);
					} else {
						JAXBElement<XMLGregorianCalendar> pts = objFactory.createFilePendingtimestamp(dataTypeFactory
								.newXMLGregorianCalendar(new GregorianCalendar(tzGMT)));
						file.getContent().add(pts);
					}
				} else {
					JAXBElement<XMLGregorianCalendar> pts = objFactory.createFilePendingtimestamp(dataTypeFactory
							.newXMLGregorianCalendar(new GregorianCalendar(tzGMT)));
					file.getContent().add(pts);
				}
			}
		}

		// The type starts empty and is written only if some branch gives it a value. FTP events of
		// other types and mailbag events without a file type get no type element.
		JAXBElement<String> type = objFactory.createFileType("");
		if (icTbl != null) {
			switch (icTbl.cDataType) {
			case 'B':
				type.setValue("BIN");
				break;
			case 'E':
				type.setValue("EDI");
				break;
			// Unknown table codes map to XML here, while unknown event codes below map to BIN.
			default:
				type.setValue("XML");
				break;
			}
		} else if (event.bevo instanceof FtpEvent) {
			FtpEvent ftpevo = (FtpEvent) event.bevo;
			BasicEventValueObject bevo = event.bevo;

			// Each cast relies on the event type matching the value object's subclass; a mismatch
			// throws ClassCastException.
			if (eventType.equals("iftpfailed")) {
				FtpFailedEvent ftpfail = (FtpFailedEvent) ftpevo;
				type.setValue(ftpfail.dataStandard);
				sElemEVO = ftpfail.fileName;
			} else if (eventType.equals("iftpget")) {
				FtpGetEvent ftpget = (FtpGetEvent) ftpevo;
				type.setValue(ftpget.dataStandard);
				sElemEVO = ftpget.fileToGet;
			} else if (eventType.equals("iftpput")) {
				FtpPutEvent ftpput = (FtpPutEvent) ftpevo;
				type.setValue(ftpput.dataStandard);
				sElemEVO = bevo.sSenderFileName;
			} else {
				sElemEVO = null;
			}

			if (sElemEVO != null) {
				sElemEVO = sElemEVO.trim();
				sElemJAXB = objFactory.createFileName(sElemEVO);
				file.getContent().add(sElemJAXB);
			}

			if (eventType.equals("iftpfilereceived")) {
				FtpReceivedEvent ftprcvd = (FtpReceivedEvent) ftpevo;
				sElemEVO = String.valueOf(ftprcvd.fileSize);
			} else if (eventType.equals("iftpputfailed")) {
				FtpPutFailedEvent ftpputfail = (FtpPutFailedEvent) ftpevo;
				sElemEVO = String.valueOf(ftpputfail.fileSize);
			} else if (eventType.equals("iftpgetfailed")) {
				FtpGetFailedEvent ftpgetfail = (FtpGetFailedEvent) ftpevo;
				sElemEVO = String.valueOf(ftpgetfail.fileSize);
			} else if (eventType.equals("iftpfilesent")) {
				FtpSentEvent ftpsent = (FtpSentEvent) ftpevo;
				sElemEVO = String.valueOf(ftpsent.fileSize);
			} else {
				sElemEVO = null;
			}

			if (sElemEVO != null) {
				sElemEVO = sElemEVO.trim();
				sElemJAXB = objFactory.createFileSizeinbytes(sElemEVO);
				file.getContent().add(sElemJAXB);
			}

			// The scratch variables are cleared so that later branches start from null.
			sElemEVO = null;
			sElemJAXB = null;
		} else if (event.bevo instanceof MbagEventValue) {
			if (eventType.equals("mailbagfilereceived") || eventType.equals("mailbagfilereceivefailed")
					|| eventType.equals("mailbagfilereceivedone")) {
				MbagIMPevent IMPevo = (MbagIMPevent) event.bevo;
				if (IMPevo.sMbagFilename != null) {
					sElemEVO = IMPevo.sMbagFilename.trim();
					sElemJAXB = objFactory.createFileName(sElemEVO);
					file.getContent().add(sElemJAXB);
					sElemEVO = null;
				}

				// The mailbag APRF is used only when the event APRF is null. A blank but non-null
				// sAPRF adds no APRF here or above.
				if (IMPevo.sMbagFileAprf != null && IMPevo.sAPRF == null) {
					sElemEVO = IMPevo.sMbagFileAprf.trim();
					sElemJAXB = objFactory.createFileAprf(sElemEVO);
					file.getContent().add(sElemJAXB);
					sElemEVO = null;
				}
				if (IMPevo.sMbagFileType != null) {
					type.setValue(IMPevo.sMbagFileType);
				}
			}
			if (eventType.equals("mailbagfilesent") || eventType.equals("mailbagfilesendfailed")
					|| eventType.equals("mailbagfileresent") || eventType.equals("mailbagfileresendfailed")) {
				MbagOMPevent OMPevo = (MbagOMPevent) event.bevo;
				if (OMPevo.sMbagFilename != null) {
					sElemEVO = OMPevo.sMbagFilename.trim();
					sElemJAXB = objFactory.createFileName(sElemEVO);
					file.getContent().add(sElemJAXB);
					sElemEVO = null;
				}
				if (OMPevo.sSender != null) {
					sElemEVO = OMPevo.sSender.trim();
					sElemJAXB = objFactory.createFileSenderaddress(sElemEVO);
					file.getContent().add(sElemJAXB);
					sElemEVO = null;
				}

				if (OMPevo.sReceiver != null) {
					sElemEVO = OMPevo.sReceiver.trim();
					sElemJAXB = objFactory.createFileReceiveraddress(sElemEVO);
					file.getContent().add(sElemJAXB);
					sElemEVO = null;
				}
			}
		} else {
			String datatype = event.bevo.sDataType;
			if (datatype != null) {
				datatype = datatype.trim();
				if (datatype.equals("B")) {
					type.setValue("BIN");
				} else if (datatype.equals("C")) {
					type.setValue("EDI");
				} else if (datatype.equals("E")) {
					type.setValue("EDI");
				} else if (datatype.equals("X")) {
					type.setValue("XML");
				} else {
					type.setValue("BIN");
				}
			} else {
				type.setValue("BIN");
			}
		}
		if (type != null && type.getValue() != null && !"".equals(type.getValue())) {
			file.getContent().add(type);
		}

		if (icTbl != null) {
			JAXBElement<Integer> position = objFactory.createFilePosition(new Integer(icTbl.nSenderICPosition));
			file.getContent().add(position);
		} else if (isNotNullAndTrimmedValueNotEmpty(event.bevo.sICPosition)) {
			JAXBElement<Integer> position = null;
			try {
				// Unlike the copy number, a non-numeric position does not fail; it becomes 0.
				position = objFactory.createFilePosition(new Integer(Integer.parseInt(event.bevo.sICPosition.trim())));
			} catch (NumberFormatException e) {
				position = objFactory.createFilePosition(new Integer(0));
			}
			file.getContent().add(position);
		} else if (event.bevo instanceof AcceptanceEventValueObject) {
			JAXBElement<Integer> position = objFactory.createFilePosition(new Integer(0));
			file.getContent().add(position);
			JAXBElement<Integer> copy = objFactory.createFileCopynumber(new Integer(0));
			file.getContent().add(copy);
		}

		if (eventType.equals("icsextracted")) {

			if (icTbl != null && icTbl.dtReceived != null) {
				Calendar cal = Calendar.getInstance(tzGMT);
				cal.setTime(icTbl.dtReceived);
				GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
				gcal.setTime(cal.getTime());
				JAXBElement<XMLGregorianCalendar> ets = objFactory.createFileExtractedtimestamp(dataTypeFactory
						.newXMLGregorianCalendar(gcal));
				file.getContent().add(ets);
			} else if (event.bevo instanceof SRPPostboxValueObject) {
				SRPPostboxValueObject srpObj = (SRPPostboxValueObject) event.bevo;
				Calendar cal = parseDateTime("icsextracted", srpObj);
				GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
				gcal.setTime(cal.getTime());
				JAXBElement<XMLGregorianCalendar> ets = objFactory.createFileExtractedtimestamp(dataTypeFactory
						.newXMLGregorianCalendar(gcal));
				file.getContent().add(ets);
			}
		}

		if (eventType.equals("icsrejected") || eventType.equals("ics3rdpartyreject")) {

			// Codes 0 and 16 are treated as mailboxed and pending, so only other codes take dtSent
			// as the rejected time.
			if (icTbl != null && icTbl.nErrorCode != 16 && icTbl.nErrorCode != 0) {
				Calendar cal = Calendar.getInstance(tzGMT);
				cal.setTime(icTbl.dtSent);
				GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
				gcal.setTime(cal.getTime());
				JAXBElement<XMLGregorianCalendar> rts = objFactory.createFileRejectedtimestamp(dataTypeFactory
						.newXMLGregorianCalendar(gcal));
				file.getContent().add(rts);

			} else if (event.bevo instanceof SRPPostboxValueObject) {
				SRPPostboxValueObject srpObj = (SRPPostboxValueObject) event.bevo;
				// ics3rdpartyreject is parsed with the "icsrejected" key as well.
				Calendar cal = parseDateTime("icsrejected", srpObj);
				GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
				gcal.setTime(cal.getTime());
				JAXBElement<XMLGregorianCalendar> rts = objFactory.createFileRejectedtimestamp(dataTypeFactory
						.newXMLGregorianCalendar(gcal));
				file.getContent().add(rts);
			}

		}

		if (eventType.equals("icsextracted")) {
			// A table count of 0 falls back to the SRP count. For example, a table count of 0 and
			// an SRP value of " 3 " give 3. An unparsable SRP value gives 0, and a result of 0
			// writes no element.
			long extractionCount = 0;
			if (icTbl != null) {
				extractionCount = icTbl.lExtractCount;
			}

			if (event.bevo instanceof SRPPostboxValueObject && extractionCount == 0) {
				SRPPostboxValueObject vo = (SRPPostboxValueObject) event.bevo;

				if (vo.sExtractionCount != null && vo.sExtractionCount.trim().length() > 0) {
					try {
						extractionCount = Integer.parseInt(vo.sExtractionCount.trim());
					} catch (NumberFormatException n) {
						extractionCount = 0;
					}
				}
			}

			if (extractionCount != 0) {
				// The cast keeps only the low 32 bits of the count.
				JAXBElement<Integer> ec = objFactory.createFileExtractioncount(new Integer((int) extractionCount));
				file.getContent().add(ec);
			}
		}

		// The ciid is added only when some other element was added, so an event that yields no
		// fields returns an empty File rather than one holding only a ciid.
		if (!file.getContent().isEmpty()) {
			JAXBElement<String> ciid = objFactory.createFileCiid(event.bevo.sComponentInstanceID);
			file.getContent().add(ciid);
		}

		return file;
	}
        
        private DBService getDBservice(Properties dbProps)
	{
		  StringBuffer sbLog = new StringBuffer("getDBservice() dbProps: ");
		  Enumeration keys = dbProps.keys();
		  
		  // Enumerate through the properties, and create a log String of the properties
		  while (keys.hasMoreElements())
		  {
			  String key = (String)keys.nextElement();
			  String value = (String)dbProps.get(key);
			  sbLog.append(key);
			  sbLog.append("=");
			  sbLog.append(value);
			  sbLog.append(" ");
		  }
		  ICSLogger.debug(sbLog.toString());
		  sbLog = null;

		  // Create the dbService only once; later calls reuse it
		  if (dbService == null)
		  {
			  try
			  {
				  // Instantiate a DBService object
				  dbService = new DBService(dbProps);
				  ICSLogger.debug("create new dbService");
			  }
			  catch (DBServiceDriverClassNotFound dbe1)
			  {
				  ICSLogger.error("ERROR: instantiating DBService object - " + dbe1.getMessage());
			  }
			  catch (DBServiceGeneralFailure dbe2)
			  {
				  ICSLogger.error("ERROR: instantiating DBService object - " + dbe2.getMessage());
			  }
		  }
		  
		  return dbService;
	}

	/*
	 * Returns null if the event is not an SRP event, if icTbl is null, or if the
	 * ICErrors lookup fails.
	 */
	private ICErrors getICErrorsTableDAO(TGEventFeedEvent event, ICTable icTbl)
	{
		ICErrors icerr = null;
		SRPPostboxValueObject srpObj =	null;		
		
		// Only SRP postbox events carry the sender, receiver and reference fields needed for the
		// lookup.
		if (event.bevo instanceof SRPPostboxValueObject)
		{
			// The business event class is an SRP event 
			srpObj = (SRPPostboxValueObject)event.bevo;
		}
		else
		{
			// Not an SRP event - nothing to look up
			return icerr;
		}
		
		// Must split the sender and receiver addresses up in order to create an ICErrors object
		// Declare two buffers to house the extracted address and qualifier values
		StringBuffer sbAddrs = new StringBuffer();
		StringBuffer sbQual = new StringBuffer();
		
		// Extract the sender address and qualifier info
		AddressUtilities.splitAddress(srpObj.sSender.trim(), sbAddrs, sbQual);
		String sSndrAddrs = (sbAddrs.toString() != null) ? sbAddrs.toString() : icTbl.sSenderEDIAddress;
		String sSndrQual = (sbQual.toString() != null) ? sbQual.toString() : icTbl.sSenderEDIAddress;
		
		// Extract the receiver address and qualifier info
		AddressUtilities.splitAddress(srpObj.sReceiver.trim(), sbAddrs, sbQual);
		String sRcvrAddrs = (sbAddrs.toString() != null) ? sbAddrs.toString() : icTbl.sReceiverEDIAddress;
		String sRcvrQual = (sbQual.toString() != null) ? sbQual.toString() : icTbl.sReceiverEDIAddress;
		
		// If the control number and service reference are not set in the srpObj, use those from icTbl
		String sCtrlNum = (srpObj.sSNRF != null) ? srpObj.sSNRF : icTbl.sControlNumber;
		String sSrvcRef = (srpObj.sServiceReference != null) ? srpObj.sServiceReference : icTbl.sServiceRef; 
		
		try
		{
			if (icTbl != null)
			{
				// Make sure the DBService object exists
				getDBservice(dbCreds);
				
				// This uses the dbService field rather than the return value of getDBservice. If
				// construction failed, the field is still null here.
				icerr = new ICErrors(dbService, sSndrAddrs, sSndrQual, sRcvrAddrs, sRcvrQual, sCtrlNum, srpObj.sAPRF, sSrvcRef, 0L);
			}
			
			// If icTbl is null, we do not have enough information to generate the ICErrors object
			// so the method will return null
		}
		catch (DBServiceGeneralFailure dbe2) { /* do not report - null is returned */ }
		catch (ICErrorsDBEntryNotFound err) { /* do not report - null is returned   */ }

		return icerr;
	}
	
	/**
	 * Returns null when no row matches serviceRef, so callers must check before reading fields.
	 */
	private ICTable getICTableDAO(String serviceRef) throws SQLException {
		ICTable icTbl = new ICTable();
		if (!icTbl.selectByInternalServiceRef(serviceRef))
			return null;
		return icTbl;
	}
	/**
	 * Returns null when no log entry exists for this sender user and log number.
	 */
	private XLogTable getXLogTableDAO(long lSenderUserNo, long lLogNo) throws SQLException {
		XLogTable xlogTbl = new XLogTable();
		if (!xlogTbl.select(lSenderUserNo, lLogNo))
			return null;
		return xlogTbl;
	}

	private Calendar parseDateTime(String eventType, SRPPostboxValueObject evo) throws Exception {

		Calendar cal = Calendar.getInstance(tzGMT);
		String sTime = null;
		String sDate = null;
		if (evo != null) {
			// The event type string selects which date and time pair of the value object stamps
			// the event.
			if (eventType.equals("ics3rdpartyreject")
				|| eventType.equals("icspending")
				|| eventType.equals("icsrejected")) {
				sDate = evo.sAcceptedDate;
				sTime = evo.sAcceptedTime;
			} else if (eventType.equals("icsextracted")) {
				sDate = evo.sExtractedDateN;
				sTime = evo.sExtractedTimeN;
			} else if (eventType.equals("icsmailboxed")) {
				sDate = evo.sDeliveryDate;
				sTime = evo.sDeliveryTime;
			} else if (eventType.equals("icsreactivate")) {
				sDate = evo.sReactivateDate;
				sTime = evo.sReactivateTime;
			}
			
			// Validate that the date and time values are not 0 - if so, find alternatives to use to populate date,time
			if ((!isNotNullAndTrimmedValueNotEmpty(sDate) || Long.parseLong(sDate.trim()) <= 0) && 
			    (!isNotNullAndTrimmedValueNotEmpty(sTime) || Long.parseLong(sTime.trim()) <= 0) )
			{
				if (isNotNullAndTrimmedValueNotEmpty(evo.sDeliveryDate) && Long.parseLong(evo.sDeliveryDate.trim()) > 0 &&
					isNotNullAndTrimmedValueNotEmpty(evo.sDeliveryTime) && Long.parseLong(evo.sDeliveryTime.trim()) > 0)
				{
					sDate = evo.sDeliveryDate; //If date time ==0 then setting to DeliveryDate
					sTime = evo.sDeliveryTime;
				}
				else if (isNotNullAndTrimmedValueNotEmpty(evo.sAcceptedDate) && Long.parseLong(evo.sAcceptedDate.trim()) > 0 &&
					isNotNullAndTrimmedValueNotEmpty(evo.sAcceptedTime) && Long.parseLong(evo.sAcceptedTime.trim()) > 0)
				{
					sDate = evo.sAcceptedDate; 
					sTime = evo.sAcceptedTime;
				}
				else if (isNotNullAndTrimmedValueNotEmpty(evo.sExtractedDateN) && Long.parseLong(evo.sExtractedDateN.trim()) > 0 &&
					isNotNullAndTrimmedValueNotEmpty(evo.sExtractedTimeN) && Long.parseLong(evo.sExtractedTimeN.trim()) > 0)
				{
					sDate = evo.sExtractedDateN; 
					sTime = evo.sExtractedTimeN;
				}
			}
		}
		// Must parse the date and time values into a date object, which in turn can be loaded into the
		// XMLGregorianCalendar object
		if (sDate != null && sTime != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSS");
			// The pattern reads 16 digits: an 8-digit yyyyMMdd date followed by an 8-digit
			// HHmmssSS time. It parses in the JVM default time zone, and the GMT zone of cal only
			// affects how its fields are read later.
			cal.setTime(sdf.parse(sDate+sTime)); // sDate = yyyyMMdd , sTime = HHmmssSS
		}
		else {
			cal.setTime(new Date());
		}
		return cal;
	}
	
	/**
	 * event.bevo must be a ThirdPartyRejectEventValueObject, otherwise the cast throws
	 * ClassCastException. The error code from icTbl takes precedence over the event's status.
	 */
	private Ics3Rdpartyreject createIcs3Rdpartyreject(ObjectFactory objFactory, TGEventFeedEvent event, ICTable icTbl, XLogTable xlogTbl) throws JAXBException, Exception {
		ThirdPartyRejectEventValueObject tprevo = (ThirdPartyRejectEventValueObject)event.bevo;
		Ics3Rdpartyreject thirdpartyreject = objFactory.createIcs3Rdpartyreject();
		// icTbl must not be null - if it is - populate the reject code and description from the tprevo object
		if (icTbl != null) {
			thirdpartyreject.setErrorcode("" + icTbl.nErrorCode);
			thirdpartyreject.setErrordescription(TIPErrorConstants.getErrorMessage(icTbl.nErrorCode));
		}
		else {
			// Just populate the 3PRE event from the status field
			thirdpartyreject.setErrorcode(tprevo.sStatus);
			thirdpartyreject.setErrordescription(TIPErrorConstants.getErrorMessage(tprevo.sStatus));
		}
		thirdpartyreject.setSendfilekey(getSendFileKey(xlogTbl));
		return thirdpartyreject;

	}
	private boolean isRemoteAddress(String val) throws Throwable
    {
      return (! AddressUtilities.isLocalAddress(val));
    }
	private int getNodeID(String val) throws Throwable
    {
      return AddressUtilities.getNodeId(val);
    }	
	private boolean isRemoteNode(int nodeId) throws Throwable
    {
      return (! AddressUtilities.isLocalNode(nodeId));
    }
	
    private String getTrimmedValueIfNotNull(String s)
    {
      if (s != null)
        return s.trim();
      else
        return s;
    }	

	
	/**
	 * Trims first, then cuts to at most limitSize characters. For example, "  abcdef " with limit
	 * 3 gives "abc". A null input stays null.
	 */
	private String getTrimmedValueIfNotNull(String s, int limitSize)
	{
		String retVal = getTrimmedValueIfNotNull(s);
		if((retVal != null) && (retVal.length() > limitSize))
		{
			retVal = retVal.substring(0, limitSize);
		}
		return retVal;
	}

	private boolean isNotNullAndNotEmpty(String s) {
		return (s != null && s.length() > 0);
	}
	
	private boolean isNotNullAndTrimmedValueNotEmpty(String s) {
		return (s != null && s.trim().length() > 0);
	}
	
	/**
	 * Only whitespace inside the trimmed value counts, so leading and trailing spaces alone give
	 * false. A null or blank value returns true.
	 */
	private boolean containsWhitespace(String s) {
		if (isNotNullAndTrimmedValueNotEmpty(s)) {
			Pattern p = Pattern.compile("\\s");
			Matcher m = p.matcher(s.trim());
			return m.find();
		}
		// null will not be allowed by schema so return true (meaning null value contains whitespace)
		return true;
	}
	
	/**
	 * Falls back to "UNKNOWN" when there is no log row or its client file name is empty.
	 */
	private String getSendFileKey(XLogTable xlogTbl) {
		String retVal = "UNKNOWN";
		if (xlogTbl != null && isNotNullAndNotEmpty(xlogTbl.sClientFileName))
			retVal = xlogTbl.sClientFileName;
		return retVal;
	}
	
	private char getAccessMethod(XLogTable xlogTbl) {
		// \0 is the fall back return value if no xlogTbl 
		char retVal = '\0';
		if (xlogTbl != null)
			retVal = xlogTbl.cAccessMethod;
		return retVal;
	}
	/**
	 * Returns the same empty prefix for every namespace URI, whatever suggestion JAXB passes in.
	 */
	private static class NoNameSpacePrefixMapper extends NamespacePrefixMapper { 
		   private static final String emptyString = ""; 
		   public String getPreferredPrefix( String namespaceUri, String suggestion, boolean requirePrefix) {
	        System.out.println("arg2: " + requirePrefix);
	       return emptyString;
		  }
		}
	/**
	 * Prints the current time as an XMLGregorianCalendar.
	 */
	public static void main(String[] args) throws Exception {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(new Date());
		XMLGregorianCalendar xmlCal = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
		System.out.println(xmlCal);
		xmlCal.toString();
		
	}
}
