package com.selravia.ics.imageforwarding;

import com.selravia.ics.ibconsumer.IBConsumer2;
import com.selravia.ics.ibconsumer.IBConsumerHome;
import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.CatalogTableHelper;
import com.selravia.ics.j2ee.db.EEEUsersTable;
import com.selravia.ics.j2ee.db.ImageBroadcastHistoryTable;
import com.selravia.ics.j2ee.db.MailboxEventQueueConfigTable;
import com.selravia.ics.j2ee.db.TGUsersTableHelper;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.jms.QueueProperties;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.util.Base64;
import com.selravia.ics.valueobjects.IBResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.ejb.EJBObject;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class provides image forwarding functionality of the Image Broadcast functionality.
 * It is used to publish image broadcast requests destined for Trading Partner Listening Posts.
 * 
 * @see ICSUserSessionData
 * @see IBResponse
 */
public class ImageForwardingPublisher
{
  /** Indicates minimum length for an image broadcast text response **/
  public static final int C_TR_LENGTH = 1024;
  /** Defines continuous connection broadcast type string. **/
  public static final String C_CONNECTION_TYPE_SOCKET = "IB";
  /** Defines Reflective EJB connection broadcast type string. **/
  public static final String C_CONNECTION_TYPE_EJB = "IBEJB";
  /** Defines JMS connection broadcast type string. **/
  public static final String C_CONNECTION_TYPE_JMS = "IBJMS";
  /** Defines text response indicator. **/
  public static final String C_TEXTUAL_RESPONSE = "TR";
  /**
   * This is a shared pool of spaces. createIBMessage pads records to its length, so that length
   * must stay equal to the value in the "0384" prefix. makeString copies its padding from here, so
   * no field can be wider than 384.
   */
  static char[] chararrSpaces = null;
  static
  {
    chararrSpaces = new char[384];
    for(int idx=0; idx < 384; idx++)
      chararrSpaces[idx] = ' ';
  }
  
  /**
   * Send the image broadcast message to the specified host and port.
   * @param userSessionData ICS user session object for the user for whom this image was created.
   * @param queueProps Properties representing the queue definition entry in the MailboxEventQueueConfig
   *  database table. 
   * @return An IBResponse object object containing information received back from the
   * image broadcast target host.
   */
  public static IBResponse send(ICSUserSessionData userSessionData, QueueProperties queueProps,
    String sEventUID)
  {
    Context ctx = null;
    Socket sock = null;
    InputStream is = null;
    OutputStream os = null;
    String host = null;
    int port = 0;
    String sStr = null;
    String sQueueName = null;
    String sQueueType = null;
    Object theEJB = null;
    IBResponse oResponse = new IBResponse();
    try
    {
      //Use a helper table object to initiate or end the image broadcast transaction depending
      //on whether this is an initial queuing of this broadcast, or a requeue operation
      //of an unsuccessful broadcast delivery attempt.
      ImageBroadcastHistoryTable ibHistTbl = new ImageBroadcastHistoryTable();
      String sMbxEventQueue = queueProps.getProperty("EventName");
      ibHistTbl.lUserNo = userSessionData.getUserSession().getInternalUserNumber();
      ibHistTbl.lLogNo = userSessionData.getUserSession().getILog();
      ibHistTbl.nICPos = userSessionData.getPosition();
      ibHistTbl.nCopyNo = userSessionData.getCopyPosition();
      ibHistTbl.sMbxEventQueue = sMbxEventQueue;
      // The history row is keyed by user, ILOG, IC position, copy number and event queue. Each
      // copy is therefore tracked once per queue.
      if(ibHistTbl.select(ibHistTbl.lUserNo, ibHistTbl.lLogNo, ibHistTbl.nICPos, ibHistTbl.nCopyNo, ibHistTbl.sMbxEventQueue))
      {
        //We have an existing history record for this item.
        if(userSessionData.isRequeuedIB())
        {
          //If it's a requeue operation then update the history record and restart the transaction
          //tracking.
          ibHistTbl.sEventUID = sEventUID;
          // This restarts tracking: a new event UID and start time, the end time cleared, and the
          // status back to 0 until the outcome is written below.
          ibHistTbl.dtTrxnStart = new Date();
          ibHistTbl.dtTrxnEnd = null;
          ibHistTbl.nTrxnStatus = 0;
          ibHistTbl.update();
        }
        else
        {
          //It's not a requeue operation. If processing is already complete then this is most
          //likely a resend for some reason. We should ignore the resend as the IB information must
          //have already been transmitted.
          if((ibHistTbl.dtTrxnEnd != null) && ((ibHistTbl.nTrxnStatus == 0) ||
            (ibHistTbl.nTrxnStatus == 99)))
          {
            //Log a message as a warning and do not process the broadcast.
            StringBuffer sb = new StringBuffer("IMAGE PUBLISHER: IB for following info was already processed. User [");
            sb.append(ibHistTbl.lUserNo);
            sb.append("] ILOG [");
            sb.append(ibHistTbl.lLogNo);
            sb.append("] ICPOS [");
            sb.append(userSessionData.getPosition());
            sb.append("] COPYNO [");
            sb.append(userSessionData.getCopyPosition());
            sb.append("] QUEUE [");
            sb.append(sMbxEventQueue);
            sb.append("]");
            ICSLogger.warn(sb.toString(),"CSR-IB");
            oResponse.setResponse(ibHistTbl.nTrxnStatus);
            return oResponse;
          }
        }
      }
      else
      {
        //There is no existing history record for this item in the table. Let's create one then
        //log the start of this IB transaction.
        ibHistTbl.sEventUID = sEventUID;
        ibHistTbl.dtTrxnStart = new Date();
        ibHistTbl.insert();
      }
      
      //Retrieve connection parameters
      host = queueProps.getProperty("ConsumerHost");
      sQueueName = queueProps.getProperty("QueueName");
      sQueueType = queueProps.getProperty("QueueType");
      // A missing QueueType means the raw socket protocol. Any type other than "IB" or "IBEJB"
      // takes the JMS branch below.
      if(sQueueType == null)
        sQueueType = C_CONNECTION_TYPE_SOCKET;
      
      //Set up the connection
      if(sQueueType.equals(C_CONNECTION_TYPE_SOCKET))
      {
        port = queueProps.getIntegerProperty("ConsumerPort");
        sock = new Socket(host, port);
        // 1,800,000 ms is a 30-minute read timeout. A listener that stays silent longer raises an
        // exception, and the broadcast is reported as response 100.
        sock.setSoTimeout(1800000);
        is = sock.getInputStream();
        os = sock.getOutputStream();
      }
      
      //Compile the message
      String sMessage = createIBMessage(userSessionData, sEventUID, sMbxEventQueue);
      
      if(sQueueType.equals(C_CONNECTION_TYPE_SOCKET))
      {
        //Publish the image broadcast message
        os.write(sMessage.getBytes());
        os.flush();
        StringBuffer sbLogMsg = new StringBuffer("IMAGE PUBLISHER: Sent message to (");
        sbLogMsg.append(host);
        sbLogMsg.append(":");
        sbLogMsg.append(port);
        sbLogMsg.append(") [");
        sbLogMsg.append(sMessage);
        sbLogMsg.append("].");
        ICSLogger.debug(sbLogMsg.toString(),"CSR-IB");

        //Process the response. It may be integer or textual in nature depending on the type of listener
        //that received the request
        int nVal = 0;
        int nIdx = 0;
        // The reply starts with 4 bytes. If the stream ends early, the unread bytes stay zero,
        // parsing fails below, and the result is 100.
        byte[] bytearrResp = new byte[4];
        while((nIdx < bytearrResp.length) && ((nVal = is.read()) != -1))
        {
          bytearrResp[nIdx++] = (byte)nVal;
        }
        // Only the first two bytes are tested. "TR" marks a textual reply of C_TR_LENGTH bytes;
        // anything else must be a four-digit code.
        sStr = new String(bytearrResp, 0, 2);
        if(sStr.equals(C_TEXTUAL_RESPONSE))
        {
          //Looks like we've received a text response.
          byte[] bytearrRespOld = bytearrResp;
          bytearrResp = new byte[C_TR_LENGTH];
          System.arraycopy(bytearrRespOld, 0, bytearrResp, 0, 4);
          // The first 4 bytes are kept and up to 1020 more are read until the buffer is full or the
          // stream ends. Any bytes not delivered stay zero in the buffer given to IBResponseMessage.
          nIdx = 4;
          while((nIdx < C_TR_LENGTH) && ((nVal = is.read(bytearrResp, nIdx, C_TR_LENGTH-nIdx)) != -1))
            nIdx += nVal;
          sbLogMsg = new StringBuffer("IMAGE PUBLISHER: Received textual response from (");
          sbLogMsg.append(host);
          sbLogMsg.append(":");
          sbLogMsg.append(port);
          sbLogMsg.append("). Response was: [");
          sbLogMsg.append(new String(bytearrResp));
          sbLogMsg.append("].");
          ICSLogger.debug(sbLogMsg.toString(),"CSR-IB");

          //Create an IBResponseMessage object to read the information from its byte[] constructor
          IBResponseMessage ibm = new IBResponseMessage(bytearrResp);
          //Also set values into the service response object.
          oResponse.setResponse(ibm.getResponseVal());
          oResponse.setMessage(ibm.getResponseText());
          oResponse.setDelay(ibm.getDelayTime());
        }
        else
        {
          //Try to post process the response. We may have received binary error value
          try
          {
            // All four bytes must be digits: "0000" gives 0 and "0016" gives 16. A sign, spaces or
            // zero bytes cause NumberFormatException.
            oResponse.setResponse(Integer.parseInt(new String(bytearrResp)));
          }
          catch(NumberFormatException nfe)
          {
            //We've received a non-numeric return code. Mark the broadcast as failed.
            try
            {
              sbLogMsg = new StringBuffer("IMAGE PUBLISHER: Received non-numeric response for image broadcast. Response was [");
              sbLogMsg.append(new String(bytearrResp));
              sbLogMsg.append("].");
              ICSLogger.error(sbLogMsg.toString(), nfe,"CSR-IB");
              ICSLogger.error(sbLogMsg.toString(), nfe);
            }
            catch(Exception e){}
            // This returns at once, so the history row gets no end time or status for this
            // attempt.
            oResponse.setResponse(100);
            return oResponse;
          }
        }
      }
      else if(sQueueType.equals(C_CONNECTION_TYPE_EJB))
      {
        //First create the reference to the EJB
        ctx = createContext(queueProps);
        // createReflectiveEJB returns null when lookup or creation fails. invokeEJB then returns
        // 100, and removeEJB only logs.
        theEJB = createReflectiveEJB(host, ctx);
        //Invoke the EJB
        oResponse.setResponse(invokeEJB(theEJB, sMessage.getBytes(), host));
        // Clearing ctx and theEJB after the explicit cleanup keeps the finally block from closing
        // the context or removing the bean a second time.
        removeEJB(theEJB);
        ctx.close();
        ctx = null;
        theEJB = null;
        StringBuffer sbLogMsg = new StringBuffer("IMAGE PUBLISHER: Sent message to EJB (");
        sbLogMsg.append(host);
        sbLogMsg.append(") [");
        sbLogMsg.append(sMessage);
        sbLogMsg.append("].");
        ICSLogger.debug(sbLogMsg.toString(),"CSR-IB");

      }
      else
      {
        //Send a JMS message.
        String securityPrincipal = queueProps.getProperty(Context.SECURITY_PRINCIPAL);
        String securityCredentials = queueProps.getProperty(Context.SECURITY_CREDENTIALS);
        // An empty principal counts as none. Credentials are passed only together with a
        // principal.
        if(((securityPrincipal != null) && (securityPrincipal.length() == 0)))
          securityPrincipal = null;
        if(securityPrincipal != null)
        {
          Properties env = new Properties();
          env.setProperty(Context.SECURITY_PRINCIPAL, securityPrincipal);
          env.setProperty(Context.SECURITY_CREDENTIALS, securityCredentials);
          ctx = new InitialContext(env);
        }
        else
          ctx = new InitialContext();
        String sMsg = createIBTextMessage(userSessionData, sEventUID, sMbxEventQueue);
        StringBuffer sbLogMsg = new StringBuffer("Created IB Text Message:");
        sbLogMsg.append(System.getProperty("line.separator"));
        sbLogMsg.append(sMsg);
        ICSLogger.debug(sbLogMsg.toString(),"CSR-IB");

        String sQueueConFactJNDIName = null;
        sQueueConFactJNDIName = queueProps.getProperty("ConnectionFactory");
        
        QueueConnectionFactory qconFactory = (QueueConnectionFactory)ctx.lookup(sQueueConFactJNDIName);
        QueueConnection qcon = qconFactory.createQueueConnection();
        try
        {
        QueueSession qsession = qcon.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
        // For JMS, ConsumerHost holds the JNDI name of the destination queue, not a host name.
        Queue queue = (Queue) ctx.lookup(host);
        QueueSender qsender = qsession.createSender(queue);
        TextMessage msg = qsession.createTextMessage();
        //Send the image broadcast message
        msg.setText(sMsg);
        qcon.start();
        qsender.send(msg);
        //Clean up
        qsender.close();
        qsession.close();
        }
        finally
        {
          qcon.close();
        }
        //Add a response to the oResponse object; we'll need it later for the final IB status to be set correctly
        oResponse.setResponse(0);
      }
      // Codes are 0 OK, 16 pending, 101/102/103 holds, 99 error and delete; anything else is an
      // error. Only 0 and 99 stop a later non-requeue send (see the history check above). port
      // stays 0 for EJB and JMS, so their log lines show host:0.
      StringBuffer sbLogMsg = new StringBuffer();
      //Get the response from the listening post and process accordingly
      switch(oResponse.getResponse())
      {
        case 0:
        {
          //This is a normal, OK response
          sbLogMsg.append("IMAGE PUBLISHER: Received OK response from (");
          sbLogMsg.append(host);
          sbLogMsg.append(":");
          sbLogMsg.append(port);
          sbLogMsg.append(").");
          ICSLogger.debug(sbLogMsg.toString(),"CSR-IB");
          break;
        }
        case 16:
        {
          //This is a pending response
          sbLogMsg.append("IMAGE PUBLISHER: Received PENDING response from (");
          sbLogMsg.append(host);
          sbLogMsg.append(":");
          sbLogMsg.append(port);
          sbLogMsg.append(").");
          ICSLogger.debug(sbLogMsg.toString(),"CSR-IB");
          break;
        }
        case 102:
        {
          //This is a user receive hold response
          sbLogMsg.append("IMAGE PUBLISHER: Received RECEIVE USER LEVEL HOLD response from (");
          sbLogMsg.append(host);
          sbLogMsg.append(":");
          sbLogMsg.append(port);
          sbLogMsg.append(").");
          ICSLogger.warn(sbLogMsg.toString(),"CSR-IB");
          break;
        }
        case 101:
        {
          //This is a user send hold response
          sbLogMsg.append("IMAGE PUBLISHER: Received SEND USER LEVEL HOLD response from (");
          sbLogMsg.append(host);
          sbLogMsg.append(":");
          sbLogMsg.append(port);
          sbLogMsg.append(").");
          ICSLogger.warn(sbLogMsg.toString(),"CSR-IB");
          break;
        }
        case 103:
        {
          //This is a queue level hold response
          sbLogMsg.append("IMAGE PUBLISHER: Received QUEUE LEVEL HOLD response from (");
          sbLogMsg.append(host);
          sbLogMsg.append(":");
          sbLogMsg.append(port);
          sbLogMsg.append(").");
          ICSLogger.warn(sbLogMsg.toString(),"CSR-IB");
          break;
        }
        case 99:
        {
          //This is an error and delete response
          sbLogMsg.append("IMAGE PUBLISHER: Received error and delete response from image broadcast listener. Original message was: [");
          sbLogMsg.append(sMessage);
          sbLogMsg.append("]");
          ICSLogger.error(sbLogMsg.toString(),"CSR-IB");
          break;
        }
        default:
        {
          //Default processing for errors
          sbLogMsg.append("IMAGE PUBLISHER: Received error response of ");
          sbLogMsg.append(oResponse.getResponse());
          sbLogMsg.append(" from image broadcast listener. Original message was: [");
          sbLogMsg.append(sMessage);
          sbLogMsg.append("]");
          ICSLogger.error(sbLogMsg.toString(),"CSR-IB");
        }
      }
      //Update the helper table with the ending status for this transaction.
      ibHistTbl.dtTrxnEnd = new Date();
      ibHistTbl.nTrxnStatus = oResponse.getResponse();
      ibHistTbl.update();
    }
    catch(Exception e)
    {
      StringBuffer sbLogMsg = new StringBuffer("IMAGE PUBLISHER: Unable to forward image broadcast to host [");
      sbLogMsg.append(host);
      sbLogMsg.append("] at port [");
      sbLogMsg.append(port);
      sbLogMsg.append("]. The broadcast will be requeued for retry.");

      ICSLogger.error(sbLogMsg.toString(), e, "CSR-IB");
      ICSLogger.error(sbLogMsg.toString(), e);
      // 100 is the local code for a failed attempt; the log text says the broadcast will be
      // requeued.
      oResponse.setResponse(100);
    }
    finally
    {
      // Each resource is closed in its own try, so a failure on one does not leave the others
      // open. Errors here never change the response.
      try
      {
        if(ctx != null)
          ctx.close();
      }
      catch(Throwable t)
      {
      }
      try
      {
        if(os != null)
          os.close();
        if(is != null)
          is.close();
        if(sock != null)
          sock.close();
      }
      catch(Exception e){}
      try
      {
        // theEJB is non-null here only when an exception came between bean creation and the
        // explicit removal in the EJB branch.
        if(theEJB != null)
          ((EJBObject)theEJB).remove();
      }
      catch(Exception e){}
    }
    return oResponse;
  }
  
  protected static String createIBMessage(ICSUserSessionData userSessionData,
    String sEventUID, String sMbxEventQueue) throws Exception
  {
    DecimalFormat df = new DecimalFormat("0000");
    // The first four characters declare the total record length, including the prefix itself: 384
    // formats as "0384". Every fixed-width field below counts toward that total.
    String sMessage = df.format(384);
    sMessage += C_CONNECTION_TYPE_SOCKET;
    sMessage += makeString(userSessionData.getInternalServiceReference(), 18);
    // The sender ID prefers the child user, then the auto-forward user, then the session user.
    // createIBTextMessage uses the same order.
    if(userSessionData.getChildInternalUserNumber() != 0)
      sMessage += makeString(userSessionData.getChildUserNumber(), 8);
    else if(userSessionData.isAutoForwardCopy())
      sMessage += makeString(userSessionData.getAutoForwardUserNumber(), 8);
    else
      sMessage += makeString(userSessionData.getUserSession().getUserNumber(), 8);
    sMessage += makeString(userSessionData.getSender(), 40);
    sMessage += makeString(userSessionData.getReceiver(), 40);
    // The data type is converted with + "" and padded or cut to one character.
    sMessage += makeString(userSessionData.getDataType() + "", 1);
    DecimalFormat dfILog = new DecimalFormat("00000000000");
    sMessage += dfILog.format(userSessionData.getUserSession().getILog());
    DecimalFormat dfPosition = new DecimalFormat("000000000");    
    sMessage += dfPosition.format(userSessionData.getPosition());
    sMessage += makeString(userSessionData.getControlNumber(), 14);
    sMessage += makeString(userSessionData.getApplicationReference(), 14);
    // This field is formatted to at least nine digits and then cut to its leading nine characters:
    // 12345 gives "000012345". Position and copy number use the same pattern without the cut, so a
    // value over nine digits lengthens the record.
    sMessage += makeString(dfPosition.format(userSessionData.getFileSize()), 9);
    sMessage += dfPosition.format(userSessionData.getCopyPosition());
    sMessage += makeString(userSessionData.getEnvelopeType(), 3);
    DecimalFormat dfStatus = new DecimalFormat("000");
    sMessage += dfStatus.format(userSessionData.getStatusCode());    
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    sMessage += sdf.format(new Date());
    sMessage += makeString(sEventUID, 15);
    //Append 15 digit session ID
    DecimalFormat sessionIDFmt = new DecimalFormat("000000000000000");
    // The session ID is 15 digits, zero-filled: 42 gives "000000000000042".
    sMessage += sessionIDFmt.format(userSessionData.getUserSession().getSessionID());
    //Append the broadcast image based on flag
    sMessage += userSessionData.getBroadcastImageBasedOnFlag();
    //Get the receiver user number by resolving receiver address information
    long lReceiverInternalUserNumber = 0;
    try
    {
      AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
      // On SQLException the receiver ID is 8 spaces and lReceiverInternalUserNumber stays 0. That
      // 0 then yields "000000000" below, the EEE defaults and a TradeGrid flag of "N". Other
      // exceptions leave the method.
      lReceiverInternalUserNumber = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru(
        userSessionData.getReceiver());
      sMessage += CatalogTableHelper.buildUserNumber(lReceiverInternalUserNumber);
    }
    catch(SQLException sqle)
    {
      sMessage += makeString("", 8);
    }
    
    //Add InternalSenderUserNumber field
    DecimalFormat dfUserNo = new DecimalFormat("000000000");
    sMessage += dfUserNo.format(userSessionData.getUserSession().getInternalUserNumber());
    //Add InternalReceiverUserNumber field
    sMessage += dfPosition.format(lReceiverInternalUserNumber);
    //Add SegmentTerminator field
    byte[] barrSegTerm = userSessionData.getSegmentTerminator();
    if(barrSegTerm != null)
      sMessage += new String(barrSegTerm, 0, 1);
    else
      sMessage += makeString(null, 1);
    //Add reicever-requested record length into message
    EEEUsersTable eeeUsersTbl = new EEEUsersTable();
    if(eeeUsersTbl.select(lReceiverInternalUserNumber))
    {
      DecimalFormat dfRecLength = new DecimalFormat("000000");
      sMessage += dfRecLength.format(eeeUsersTbl.nRecLength);
      //Add receiver-requested wrapping switches into message
      sMessage += makeString(eeeUsersTbl.sDataWrapsW, 1);
      sMessage += makeString(eeeUsersTbl.sIcWrapsW, 1);
    }
    else
    {
      //No record found. Set default values.
      sMessage += "000000";
      sMessage += makeString(null, 1); //Raw data is non-wrapped by default
      sMessage += makeString(null, 1); //Non-wrapped interchanges (header and footers records) by default
    }
    
    //Add billing options
    sMessage += makeString(userSessionData.getSendBillingOption() + "", 1);
    sMessage += makeString(userSessionData.getReceiveBillingOption() + "", 1);
    sMessage += makeString(userSessionData.getStorageBillingOption() + "", 1);
    sMessage += makeString(userSessionData.getConnectOutBillingOption() + "", 1);
    
    //Adding code to check if there is any additional property present as part of the user session data
    Properties props = userSessionData.getProperties();
    if(props != null && !props.isEmpty())
      //then set the flag to Y
      sMessage += makeString("Y", 1);
    else
      sMessage += makeString("N", 1);

    //Add the test indicator
    sMessage += makeString(userSessionData.getTestIndicator() + "", 1);  
    //Add Mailbox Event Queue for this image broadcast
    sMessage += makeString(sMbxEventQueue, 8);

    //Determine if this is a formatted or unformatted image broadcast for this
    //listener. Value will be "Y" or "N" accordingly.
    MailboxEventQueueConfigTable meqct = new MailboxEventQueueConfigTable();
    meqct.select(sMbxEventQueue);
    // The select result is not checked. Only 'Y' or 'y' in chFormatted gives "Y"; anything else
    // gives "N".
    char chFormattingOption = meqct.chFormatted;
    if((chFormattingOption == 'Y') || (chFormattingOption == 'y'))
      sMessage += makeString("Y", 1);
    else
      sMessage += makeString("N", 1);

    //Now determine if the target receiver is a TradeGrid user and add that data as well.
    //Value will be "Y" or "N" accordingly - denoted if the target user is a TradeGrid user.
    try
    {
      // 0 means the receiver was not resolved, so the TradeGrid check is skipped. A failed check
      // also gives "N".
      if(lReceiverInternalUserNumber != 0)
      {
        if(TGUsersTableHelper.isTGReceiver(lReceiverInternalUserNumber))
          sMessage += makeString("Y", 1);
        else
          sMessage += makeString("N", 1);
      }
      else
        sMessage += makeString("N", 1);
    }
    catch(Exception e)
    {
      sMessage += makeString("N", 1);
    }

    //Append spaces to reach minimum message length
    char[] carr = new char[1];
    carr[0] = ' ';
    StringBuffer sb = new StringBuffer(sMessage);
    int nLen = sMessage.length();
    // The record is padded to exactly 384 characters, which matches the "0384" length prefix. The
    // fields above must total no more than 384 characters. A longer record gives a negative count,
    // append throws, and send() then reports response 100.
    sb.append(chararrSpaces, 0, chararrSpaces.length - nLen);
    return sb.toString();
  }

  /**
   * Pads sVal with spaces, or truncates it, to exactly nLength characters.
   * A null sVal yields nLength spaces.
   */
  protected static String makeString(String sVal, int nLength)
  {
    // nLength must be 0 to 384, the size of chararrSpaces. A null value yields nLength spaces.
    char[] carr = new char[1];
    carr[0] = ' ';
    StringBuffer sbNewVal = new StringBuffer();
    if(nLength > 0)
      sbNewVal.append(chararrSpaces, 0, nLength);
    if(sVal == null)
      return sbNewVal.toString();
    // The value goes in front of the padding, and the result is cut to nLength: "AB" at 4 gives
    // "AB  ", and "ABCDEF" at 4 gives "ABCD".
    sbNewVal.insert(0, sVal);
    return sbNewVal.substring(0, nLength);
  }
  
  /**
   * Generate the XML text message to be sent to the JMS listening posts.
   * @return The XML string containing the image broadcast data.
   * @param userSessionData - The user session data for this broadcast.
   * @exception Exception - Thrown when the string cannot be created from the provided data.
   */
  protected static String createIBTextMessage(ICSUserSessionData userSessionData,
    String sEventUID, String sMbxEventQueue) throws Exception
  {
    //Create a DocumentBuilderFactory object to create instances of DocumentBuilder
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    //Using the factory, get a DocumentBuilder
    DocumentBuilder builder = factory.newDocumentBuilder();

    //Get a DOM Implementation
    DOMImplementation domImpl = builder.getDOMImplementation();


    // create a Document
        
    Document sourceDoc = domImpl.createDocument(null, "ImageBroadcast", null);

    // create an element

    Element sourceElement = sourceDoc.createElement("ServiceReference");

    // create a Text node and append it as a child to the element

    sourceElement.appendChild(sourceDoc.createTextNode(userSessionData.getInternalServiceReference()));
    // This builds the XML form of the fixed-width fields under the ImageBroadcast root. Values are
    // not padded to fixed widths except where makeString is used.
    sourceDoc.getDocumentElement().appendChild(sourceElement);

    sourceElement = sourceDoc.createElement("SenderID");
    if(userSessionData.getChildInternalUserNumber() != 0)
      sourceElement.appendChild(sourceDoc.createTextNode(userSessionData.getChildUserNumber()));
    else if(userSessionData.isAutoForwardCopy())
      sourceElement.appendChild(sourceDoc.createTextNode(userSessionData.getAutoForwardUserNumber()));
    else      
      sourceElement.appendChild(sourceDoc.createTextNode(userSessionData.getUserSession().getUserNumber()));
    sourceDoc.getDocumentElement().appendChild(sourceElement);

    sourceElement = sourceDoc.createElement("SenderAddress");
    sourceElement.appendChild(sourceDoc.createTextNode(userSessionData.getSender()));
    sourceDoc.getDocumentElement().appendChild(sourceElement);

    sourceElement = sourceDoc.createElement("ReceiverAddress");
    sourceElement.appendChild(sourceDoc.createTextNode(userSessionData.getReceiver()));
    sourceDoc.getDocumentElement().appendChild(sourceElement);

    sourceElement = sourceDoc.createElement("DataType");
    sourceElement.appendChild(sourceDoc.createTextNode(userSessionData.getDataType() + ""));
    sourceDoc.getDocumentElement().appendChild(sourceElement);

    DecimalFormat dfILog = new DecimalFormat("00000000000");
    sourceElement = sourceDoc.createElement("ILog");
    sourceElement.appendChild(sourceDoc.createTextNode(dfILog.format(userSessionData.getUserSession().getILog())));
    sourceDoc.getDocumentElement().appendChild(sourceElement);

    DecimalFormat dfPosition = new DecimalFormat("000000000");
    sourceElement = sourceDoc.createElement("Position");
    sourceElement.appendChild(sourceDoc.createTextNode(dfPosition.format(userSessionData.getPosition())));
    sourceDoc.getDocumentElement().appendChild(sourceElement);

    sourceElement = sourceDoc.createElement("ControlNumber");
    sourceElement.appendChild(sourceDoc.createTextNode(userSessionData.getControlNumber()));
    sourceDoc.getDocumentElement().appendChild(sourceElement);

    sourceElement = sourceDoc.createElement("ApplicationReference");
    sourceElement.appendChild(sourceDoc.createTextNode(userSessionData.getApplicationReference()));
    sourceDoc.getDocumentElement().appendChild(sourceElement);

    sourceElement = sourceDoc.createElement("CharacterCount");
    sourceElement.appendChild(sourceDoc.createTextNode(dfPosition.format(userSessionData.getFileSize())));
    sourceDoc.getDocumentElement().appendChild(sourceElement);

    sourceElement = sourceDoc.createElement("CopyNumber");
    sourceElement.appendChild(sourceDoc.createTextNode(dfPosition.format(userSessionData.getCopyPosition())));
    sourceDoc.getDocumentElement().appendChild(sourceElement);

    sourceElement = sourceDoc.createElement("Envelope");
    sourceElement.appendChild(sourceDoc.createTextNode(userSessionData.getEnvelopeType()));
    sourceDoc.getDocumentElement().appendChild(sourceElement);

    DecimalFormat dfStatus = new DecimalFormat("000");
    sourceElement = sourceDoc.createElement("Status");
    sourceElement.appendChild(sourceDoc.createTextNode(dfStatus.format(userSessionData.getStatusCode())));
    sourceDoc.getDocumentElement().appendChild(sourceElement);

    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    sourceElement = sourceDoc.createElement("TransactionTimestamp");
    sourceElement.appendChild(sourceDoc.createTextNode(sdf.format(new Date())));
    sourceDoc.getDocumentElement().appendChild(sourceElement);

    sourceElement = sourceDoc.createElement("EventUID");
    sourceElement.appendChild(sourceDoc.createTextNode(sEventUID));
    sourceDoc.getDocumentElement().appendChild(sourceElement);

    //Append 15 digit SessionID
    DecimalFormat sessionIDFmt = new DecimalFormat("000000000000000");
    sourceElement = sourceDoc.createElement("SessionID");
    sourceElement.appendChild(sourceDoc.createTextNode(
      sessionIDFmt.format(userSessionData.getUserSession().getSessionID())));
    sourceDoc.getDocumentElement().appendChild(sourceElement);
    
    //Append the broadcast image based on flag
    sourceElement = sourceDoc.createElement("ImageBasedOnFlag");
    sourceElement.appendChild(sourceDoc.createTextNode(userSessionData.getBroadcastImageBasedOnFlag()+""));
    sourceDoc.getDocumentElement().appendChild(sourceElement);
    
    sourceElement = sourceDoc.createElement("ReceiverID");
    //Get the receiver user number by resolving receiver address information
    long lReceiverInternalUserNumber = 0;
    try
    {
      AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
      lReceiverInternalUserNumber = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru(
        userSessionData.getReceiver());
      sourceElement.appendChild(sourceDoc.createTextNode(
        CatalogTableHelper.buildUserNumber(lReceiverInternalUserNumber)));
      sourceDoc.getDocumentElement().appendChild(sourceElement);
    }
    catch(SQLException sqle)
    {
      // On SQLException ReceiverID is empty and InternalReceiverUserNumber becomes "0".
      sourceElement.appendChild(sourceDoc.createTextNode(""));
      sourceDoc.getDocumentElement().appendChild(sourceElement);
    }
    
    //Add InternalSenderUserNumber field
    DecimalFormat dfUserNo = new DecimalFormat("000000000");
    sourceElement = sourceDoc.createElement("InternalSenderUserNumber");
    // Unlike the fixed-width record, internal user numbers here are plain decimal without zero
    // fill: 42 stays "42".
    sourceElement.appendChild(sourceDoc.createTextNode(userSessionData.getUserSession().getInternalUserNumber()+""));
    sourceDoc.getDocumentElement().appendChild(sourceElement);
    
    //Add InternalReceiverUserNumber field
    sourceElement = sourceDoc.createElement("InternalReceiverUserNumber");
    sourceElement.appendChild(sourceDoc.createTextNode(lReceiverInternalUserNumber+""));
    sourceDoc.getDocumentElement().appendChild(sourceElement);
    
    //Add SegmentTerminator field
    sourceElement = sourceDoc.createElement("SegmentTerminator");
    byte[] barrSegTerm = userSessionData.getSegmentTerminator();
    if(barrSegTerm != null)
    {
      // The whole terminator array is Base64-encoded here, while the socket record carries only
      // its first byte.
      String base64Val = Base64.byteArrayToBase64(barrSegTerm);
      sourceElement.appendChild(sourceDoc.createTextNode(base64Val));
    }
    else
    {
      sourceElement.appendChild(sourceDoc.createTextNode(""));
    }
    sourceDoc.getDocumentElement().appendChild(sourceElement);    
    
    //Add reicever-requested record length into message
    EEEUsersTable eeeUsersTbl = new EEEUsersTable();
    if(eeeUsersTbl.select(lReceiverInternalUserNumber))
    {
      DecimalFormat dfRecLength = new DecimalFormat("000000");
      sourceElement = sourceDoc.createElement("ReceiverRequestedRecordLength");
      sourceElement.appendChild(sourceDoc.createTextNode(dfRecLength.format(eeeUsersTbl.nRecLength)));
      sourceDoc.getDocumentElement().appendChild(sourceElement);
      //Add receiver-requested wrapping switches into message
      sourceElement = sourceDoc.createElement("DataWrapSwitch");
      sourceElement.appendChild(sourceDoc.createTextNode(makeString(eeeUsersTbl.sDataWrapsW, 1)));
      sourceDoc.getDocumentElement().appendChild(sourceElement);
      sourceElement = sourceDoc.createElement("InterchangeWrapSwitch");
      sourceElement.appendChild(sourceDoc.createTextNode(makeString(eeeUsersTbl.sIcWrapsW, 1)));
      sourceDoc.getDocumentElement().appendChild(sourceElement);
    }
    else
    {
      //No record found. Set default values.
      sourceElement = sourceDoc.createElement("ReceiverRequestedRecordLength");
      sourceElement.appendChild(sourceDoc.createTextNode("000000"));
      sourceDoc.getDocumentElement().appendChild(sourceElement);
      //Raw data is non-wrapped by default
      sourceElement = sourceDoc.createElement("DataWrapSwitch");
      sourceElement.appendChild(sourceDoc.createTextNode(makeString(null, 1)));
      sourceDoc.getDocumentElement().appendChild(sourceElement);
      //Non-wrapped interchanges (header and footers records) by default
      sourceElement = sourceDoc.createElement("InterchangeWrapSwitch");
      sourceElement.appendChild(sourceDoc.createTextNode(makeString(null, 1)));
      sourceDoc.getDocumentElement().appendChild(sourceElement);
    }
    
    //Add billing options

    sourceElement = sourceDoc.createElement("SendChargesFlag");
    sourceElement.appendChild(sourceDoc.createTextNode(userSessionData.getSendBillingOption() + ""));
    sourceDoc.getDocumentElement().appendChild(sourceElement);
    
    sourceElement = sourceDoc.createElement("ReceiveChargesFlag");
    sourceElement.appendChild(sourceDoc.createTextNode(userSessionData.getReceiveBillingOption() + ""));
    sourceDoc.getDocumentElement().appendChild(sourceElement);

    sourceElement = sourceDoc.createElement("StorageChargesFlag");
    sourceElement.appendChild(sourceDoc.createTextNode(userSessionData.getStorageBillingOption() + ""));
    sourceDoc.getDocumentElement().appendChild(sourceElement);

    sourceElement = sourceDoc.createElement("ConnectChargesFlag");
    sourceElement.appendChild(sourceDoc.createTextNode(userSessionData.getConnectOutBillingOption() + ""));
    sourceDoc.getDocumentElement().appendChild(sourceElement);

    //Adding code to check if there is any additional property present as part of the user session data
    Properties props = userSessionData.getProperties();
    if(props != null && !props.isEmpty())
    {
      //then set the flag to Y
      sourceElement = sourceDoc.createElement("AdditionalPropertiesPresent");
      String sFlag = makeString("Y", 1);
      sourceElement.appendChild(sourceDoc.createTextNode(sFlag));
      sourceDoc.getDocumentElement().appendChild(sourceElement);
    }
    else
    {
      //If property is not present then set the flag to N.
      sourceElement = sourceDoc.createElement("AdditionalPropertiesPresent");
      String sFlag = makeString("N", 1);
      sourceElement.appendChild(sourceDoc.createTextNode(sFlag));
      sourceDoc.getDocumentElement().appendChild(sourceElement);
    }
    
    //Add the test indicator
    sourceElement = sourceDoc.createElement("TestIndicator");
    sourceElement.appendChild(sourceDoc.createTextNode(userSessionData.getTestIndicator() + ""));
    sourceDoc.getDocumentElement().appendChild(sourceElement);      


    //Append Mailbox event queue for this image broadcast
    sourceElement = sourceDoc.createElement("MailboxEventQueue");
    sourceElement.appendChild(sourceDoc.createTextNode(sMbxEventQueue));
    sourceDoc.getDocumentElement().appendChild(sourceElement);
    //Determine if this is a formatted or unformatted image broadcast for this
    //listener. Value will be "Y" or "N" accordingly.
    MailboxEventQueueConfigTable meqct = new MailboxEventQueueConfigTable();
    meqct.select(sMbxEventQueue);
    char chFormattingOption = meqct.chFormatted;
    sourceElement = sourceDoc.createElement("FormattedFlag");
    if((chFormattingOption == 'Y') || (chFormattingOption == 'y'))
      sourceElement.appendChild(sourceDoc.createTextNode(makeString("Y", 1)));
    else
      sourceElement.appendChild(sourceDoc.createTextNode(makeString("N", 1)));
    sourceDoc.getDocumentElement().appendChild(sourceElement);
    //Now determine if the target receiver is a TradeGrid user and add that data as well.
    //Value will be "Y" or "N" accordingly - denoted if the target user is a TradeGrid user.
    sourceElement = sourceDoc.createElement("TradeGridReceiver");
    try
    {
      if(lReceiverInternalUserNumber != 0)
      {
        if(TGUsersTableHelper.isTGReceiver(lReceiverInternalUserNumber))
          sourceElement.appendChild(sourceDoc.createTextNode(makeString("Y", 1)));
        else
          sourceElement.appendChild(sourceDoc.createTextNode(makeString("N", 1)));
      }
      else
        sourceElement.appendChild(sourceDoc.createTextNode(makeString("N", 1)));
    }
    catch(Exception e)
    {
      sourceElement.appendChild(sourceDoc.createTextNode(makeString("N", 1)));
    }
    sourceDoc.getDocumentElement().appendChild(sourceElement);

    // a document element
    NodeList list = sourceDoc.getElementsByTagName("ImageBroadcast");


    // get the first element

    Node node51 = list.item(0);


    // print the document to a stream
      
    TransformerFactory tFactory = TransformerFactory.newInstance();
    // This is a default Transformer. The resulting bytes are decoded with the platform default
    // charset.
    Transformer transformer = tFactory.newTransformer();
    DOMSource source = new DOMSource(node51);
    ByteArrayOutputStream barros = new ByteArrayOutputStream();
    StreamResult result = new StreamResult(barros);
    transformer.transform(source, result);
    barros.close();
    return(new String(barros.toByteArray()));
  }
  
  /**
   * Only non-empty queue properties go into the environment. With none set, the default
   * InitialContext configuration applies.
   */
  protected static Context createContext(QueueProperties queueProps) throws Exception
  {
    Context ctx = null;
    Properties env = new Properties();
    String securityPrincipal = queueProps.getProperty(Context.SECURITY_PRINCIPAL);
    String securityCredentials = queueProps.getProperty(Context.SECURITY_CREDENTIALS);
    String initCtxFactory = queueProps.getProperty(Context.INITIAL_CONTEXT_FACTORY);
    String providerUrl = queueProps.getProperty(Context.PROVIDER_URL);
    String urlPkgPrefixes = queueProps.getProperty(Context.URL_PKG_PREFIXES);
    if((securityPrincipal != null) && (securityPrincipal.length() > 0))
      env.setProperty(Context.SECURITY_PRINCIPAL, securityPrincipal);
    if((securityCredentials != null) && (securityCredentials.length() > 0))
      env.setProperty(Context.SECURITY_CREDENTIALS, securityCredentials);
    if((initCtxFactory != null) && (initCtxFactory.length() > 0))
      env.setProperty(Context.INITIAL_CONTEXT_FACTORY, initCtxFactory);
    if((providerUrl != null) && (providerUrl.length() > 0))
      env.setProperty(Context.PROVIDER_URL, providerUrl);
    if((urlPkgPrefixes != null) && (urlPkgPrefixes.length() > 0))
      env.setProperty(Context.URL_PKG_PREFIXES, urlPkgPrefixes);
    if(!env.isEmpty())
      ctx = new InitialContext(env);
    else
      ctx = new InitialContext();
    return ctx;
  }
  
  /**
   * Returns a bean reference or null. An IBConsumer2 is used directly. An IBConsumerHome is
   * narrowed and create() is called. Anything else gets a reflective no-argument create().
   */
  protected static Object createReflectiveEJB(String sJndiPath, Context ctx)
  {
    Object objRetVal = null;
    StringBuffer sbLogMsg = null;
    try
    {
      Object objHome = ctx.lookup(sJndiPath);
      //Check here to see if the object is a reference to an IBConsumer2 instance
      if(objHome instanceof IBConsumer2)
      {
        sbLogMsg = new StringBuffer("ImageForwardingPublisher.createReflectiveEJB: Object obtained with JNDI name: ");
        sbLogMsg.append(sJndiPath);
        sbLogMsg.append(" is an instance of IBConsumer2.");
        ICSLogger.debug(sbLogMsg.toString(),"CSR-IB");
        objRetVal = objHome;
      }
      //Check here to see if this is a reference to an IBConsumerHome instance
      if(objHome instanceof IBConsumerHome)
      {
        sbLogMsg = new StringBuffer("ImageForwardingPublisher.createReflectiveEJB: Object obtained with JNDI name: ");
        sbLogMsg.append(sJndiPath);
        sbLogMsg.append(" is an instance of IBConsumerHome.");
        ICSLogger.debug(sbLogMsg.toString(),"CSR-IB");
        // narrow is needed for RMI-IIOP stubs, where a plain cast can fail.
        IBConsumerHome home = (IBConsumerHome)PortableRemoteObject.narrow(objHome, IBConsumerHome.class);
        objRetVal = home.create();
      }
      else
      {
        sbLogMsg = new StringBuffer("ImageForwardingPublisher.createReflectiveEJB: Object obtained with JNDI name: ");
        sbLogMsg.append(sJndiPath);
        sbLogMsg.append(" is not an instance of IBConsumerHome. Attempting to locate a null create method in returned object via reflection.");
        ICSLogger.debug(sbLogMsg.toString(),"CSR-IB");
        boolean bCreateFound = false;
        Class c = objHome.getClass();
        Method[] theMethods = c.getMethods();
        for(int nIdx=0; nIdx < theMethods.length; nIdx++)
        {
          String sMethodName = theMethods[nIdx].getName();
          // Each public method named create triggers a call of the no-argument create. If only
          // create methods with parameters exist, getMethod throws and the error is logged.
          if(sMethodName.equals("create"))
          {
            String logMsg = "ImageForwardingPublisher.createReflectiveEJB: Create method found, invoking create to obtain remote object ref.";
            ICSLogger.debug(logMsg,"CSR-IB");
            bCreateFound = true;
            try
            {
              Method concatMethod = c.getMethod("create", (Class[])null);
              objRetVal = concatMethod.invoke(objHome, (Object[])null);
            }
            catch(Exception e)
            {
              sbLogMsg = new StringBuffer("IMAGE PUBLISHER: Could not instance EJB with JNDI path of ");
              sbLogMsg.append(sJndiPath);
              ICSLogger.fatal(sbLogMsg.toString(), e,"CSR-IB");
              ICSLogger.fatal(sbLogMsg.toString(), e);
            }
          }
        }
        if(!bCreateFound)
        {
          String logMsg = "ImageForwardingPublisher.createReflectiveEJB: No create method was found. Could not obtain remote object ref.";
          ICSLogger.debug(logMsg,"CSR-IB");
        }
      }
    }
    catch(Exception e)
    {
      ICSLogger.fatal("IMAGE PUBLISHER: Could not instance EJB with JNDI path of " + sJndiPath + ".", e);
    }
    return objRetVal;
  }
  
  /**
   * Calls every public consumeImageBroadcast with the message bytes as its single argument and
   * returns the Integer result; the last successful call wins. The result is 100 when no such
   * method exists or every call fails.
   */
  protected static int invokeEJB(Object theEJB, byte[] bytearrMessage, String jndi)
  {
    int nRetVal = 100;
    //Invoke the consumeImageBroadcast method of theEJB via reflection, passing in the
    //bytearrMessage object.
    try
    {
      Object[] objarrData = new Object[1];
      objarrData[0] = bytearrMessage;
      Class c = theEJB.getClass();
      Method[] theMethods = c.getMethods();
      for(int nIdx=0; nIdx < theMethods.length; nIdx++)
      {
        String sMethodName = theMethods[nIdx].getName();
        if(sMethodName.equals("consumeImageBroadcast"))
        {
          try
          {
            ICSLogger.debug("IMAGE PUBLISHER: Invoking method named: consumeImageBroadcast on EJB with JNDI Name: "+ jndi);
            Class[] parameterTypes = theMethods[nIdx].getParameterTypes();
            Method concatMethod = c.getMethod("consumeImageBroadcast", parameterTypes);
            // A parameter type other than byte[] makes invoke throw IllegalArgumentException,
            // which is logged below. A null return throws NullPointerException here.
            Integer i = (Integer)concatMethod.invoke(theEJB, objarrData);
            nRetVal = i.intValue();
            ICSLogger.debug("IMAGE PUBLISHER: Return value from consumeImageBroadcast method on EJB with JNDI Name: "+ jndi + " was: " + nRetVal);
          }
          catch(InvocationTargetException e)
          {
              // The listener's own exception is unwrapped from InvocationTargetException for the
              // log.
              ICSLogger.error("IMAGE PUBLISHER: Caught consumer exception from consumeImageBroadcast method on EJB with JNDI Name: "+ jndi + ". Consumer Error: " + e.getCause(),e.getCause()!=null?e.getCause():e);
          }
          catch(Exception e)
          {
            ICSLogger.error("IMAGE PUBLISHER: Could not invoke method consumeImageBroadcast method on EJB with JNDI Name: "+ jndi + ". Error: " + e,e);
          }
        }
      }
    }
    catch(Exception e)
    {
      ICSLogger.error("IMAGE PUBLISHER: Could not invoke EJB consumeImageBroadcast method. Error: " + e,e);
    }
    return nRetVal;
  }
  
  /**
   * Calls the no-argument remove through reflection. Failures, including a null theEJB, are only
   * logged.
   */
  protected static void removeEJB(Object theEJB)
  {
    try
    {
      Class c = theEJB.getClass();
      Method[] theMethods = c.getMethods();
      for(int nIdx=0; nIdx < theMethods.length; nIdx++)
      {
        String sMethodName = theMethods[nIdx].getName();
        if(sMethodName.equals("remove"))
        {
          try
          {
            Method concatMethod = c.getMethod("remove", (Class[])null);
            concatMethod.invoke(theEJB, (Object[])null);
          }
          catch(Exception e)
          {
            ICSLogger.fatal("IMAGE PUBLISHER: Could not invoke EJB remove method.", e);
          }
        }
      }
    }
    catch(Exception e)
    {
      ICSLogger.fatal("IMAGE PUBLISHER: Could not invoke EJB remove method.", e);
    }
  }
}
