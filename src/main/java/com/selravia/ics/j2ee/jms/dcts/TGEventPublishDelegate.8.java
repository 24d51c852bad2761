package com.selravia.ics.j2ee.jms.dcts;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.xml.Ics3Rdpartyreject;
import com.selravia.ics.j2ee.xml.ObjectFactory;
import com.selravia.ics.tip.TIPErrorConstants;
import com.selravia.ics.util.AddressUtilities;
import com.sun.xml.bind.marshaller.NamespacePrefixMapper;
import edi2k.database.dbservice.DBService;
import edi2k.database.dbservice.DBServiceDriverClassNotFound;
import edi2k.database.dbservice.DBServiceGeneralFailure;
import edi2k.database.icerrorstbl.ICErrors;
import edi2k.database.icerrorstbl.ICErrorsDBEntryNotFound;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Builds event content from ICTable, XLogTable and ICErrors lookups. One DBService is created
 * lazily and shared by later lookups in this instance.
 */
public class TGEventPublishDelegate implements ServiceActivationInterface
{	
	private Properties dbCreds = null;
	private DBService dbService = null;
        private static final TimeZone tzGMT;
        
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
