package com.selravia.ics.j2ee.jms.dcts;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Event payload with public fields that callers set directly. Any string field left unset stays
 * null and prints as "null" in toString.
 */
public class BasicEventValueObject implements Serializable {

    /**
     * Fixed so that serialized events stay readable across builds. Both direct subclasses shown
     * reuse this same value.
     */
    static final long serialVersionUID = 2005080500000000000L;

    /*
     *  Generic attributes
     */
    public String sServiceReference = null; // allows GI (or interactions) between users (aka event number)
    public String sSenderID = null; // used to set mime boundary
    public String sSender = null; // sender mailbox address
    public String sReceiver = null; // receiver mailbox address
    public String sDataType = null; // file format ... fs, idoc, xml, edifact, ...
    public String sILOG = null; // interchange level output generation flag
    public String sICPosition = null; // interchange position
    public String sSNRF = null; // standard namespace reference
    public String sAPRF = null; // application reference
    public String sCharCount = null; // character count
    public String sCopyNo = null; // duplicate origin sequence number 0-9
    public String sEnvelope = null;  // envelope number
    public String sStatus = null; // transfer status ... 010, 050-064 (just one value)
    public String sControlDate = null;
    public String sControlTime = null;
    public String sSessionID = null;
    public String sReceiverID = null; // certificate issuer name (partial)
    public String sInternalSenderUserNumber = null;
    public String sInternalReceiverUserNumber = null;
    public String sSegmentTerminator = null;
    public String sSendCharges = null;
    public String sReceiveCharges = null;
    public String sStorageCharges = null;
    public String sConnectCharges = null;
    public String sAdditionalProps = null; // for future expansion (additional properties)
    public String sTestIndicator = null;
    private Date tsDate; // transfer date/time
    /**
     * A Date holds only an instant, so the zone ID is kept beside it. It defaults to GMT until
     * setTimestamp runs.
     */
    private String timeZoneID = "GMT"; // transfers date time as Date / TimeZoneID pair, to accommodate timezone variance.

    public String sSenderFileName = null;

    /**
     * getTimestamp reads this only while no date is stored. setTimestamp never assigns it.
     */
    private Calendar timestamp = null;
    public String sCorrelationID = null;

    // nesting events
    public String sEventID = null;
    public String sParentEventID = null;

    // internal attributes
    public String sServiceInstanceID;
    public String sComponentInstanceID;

    public String sServerHost;
    public String sServerPort;
    public String sNode;
    public String sVersionMajor;
    public String sVersionMinor;
    public String sVersionBuild;
    public String sVersionRevision;


    /**
     * Rebuilds the timestamp from the stored date and time zone id.
     * @return the timestamp, or null if none is set
     */
    public Calendar getTimestamp()
    {
        Calendar retVal = null;
        if(timestamp != null)
        {
            retVal = timestamp;
        }
        // The date and zone pair wins over the timestamp field. A new Calendar is built on each
        // call, so changing the returned one does not alter this event.
        if(tsDate != null && timeZoneID != null)
        {
            // TimeZone.getTimeZone falls back to GMT for an unknown ID.
            retVal = Calendar.getInstance(TimeZone.getTimeZone(timeZoneID));
            retVal.setTime(tsDate);
        }
        return retVal;
    }

    /**
     * Stores the timestamp as a date and time zone id pair.
     * @param timestamp the transfer timestamp
     */
    public void setTimestamp(Calendar timestamp)
    {
        // Only the instant and the zone ID are kept, so other Calendar settings such as locale are
        // lost. Later changes to the caller's Calendar do not affect the stored value. A null
        // argument throws NullPointerException.
        tsDate = new Date(timestamp.getTimeInMillis());
        timeZoneID = timestamp.getTimeZone().getID();
    }

    // Helper attributes and method below
    protected static String lineSeparator = System.getProperty("line.separator");

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("com.selravia.ics.j2ee.jms.dcts.BasicEventValueObject: " + lineSeparator);
        sb.append("sServiceReference: " + sServiceReference + lineSeparator);
        sb.append("sSenderID: " + sSenderID + lineSeparator);
        sb.append("sSender: " + sSender + lineSeparator);
        sb.append("sReceiver: " + sReceiver + lineSeparator);
        sb.append("sDataType: " + sDataType + lineSeparator);
        sb.append("sILOG: " + sILOG + lineSeparator);
        sb.append("sICPosition: " + sICPosition + lineSeparator);
        sb.append("sSNRF: " + sSNRF + lineSeparator);
        sb.append("sAPRF: " + sAPRF + lineSeparator);
        sb.append("sCharCount: " + sCharCount + lineSeparator);
        sb.append("sCopyNo: " + sCopyNo + lineSeparator);
        sb.append("sEnvelope: " + sEnvelope + lineSeparator);
        sb.append("sStatus: " + sStatus + lineSeparator);
        sb.append("sControlDate: " + sControlDate + lineSeparator);
        sb.append("sControlTime: " + sControlTime + lineSeparator);
        sb.append("sSessionID: " + sSessionID + lineSeparator);
        sb.append("sReceiverID: " + sReceiverID + lineSeparator);
        sb.append("sInternalSenderUserNumber: " + sInternalSenderUserNumber + lineSeparator);
        sb.append("sInternalReceiverUserNumber: " + sInternalReceiverUserNumber + lineSeparator);
        sb.append("sSegmentTerminator: " + sSegmentTerminator + lineSeparator);
        sb.append("sSendCharges: " + sSendCharges + lineSeparator);
        sb.append("sReceiveCharges: " + sReceiveCharges + lineSeparator);
        sb.append("sStorageCharges: " + sStorageCharges + lineSeparator);
        sb.append("sConnectCharges: " + sConnectCharges + lineSeparator);
        sb.append("sAdditionalProps: " + sAdditionalProps + lineSeparator);
        sb.append("sTestIndicator: " + sTestIndicator + lineSeparator);
        // Date.toString renders in the JVM default zone, not in timeZoneID, and timeZoneID itself
        // is never printed.
        sb.append("tsDate: " + tsDate + lineSeparator);
        sb.append("sSenderFileName: " + sSenderFileName + lineSeparator);
        // This prints the raw field, not getTimestamp(), so it can show null while a date is set.
        sb.append("timestamp: " + timestamp + lineSeparator);
        sb.append("sCorrelationID: " + sCorrelationID + lineSeparator);
        sb.append("sEventID: " + sEventID + lineSeparator);
        sb.append("sParentEventID: " + sParentEventID + lineSeparator);
        sb.append("sServiceInstanceID: " + sServiceInstanceID + lineSeparator);
        sb.append("sComponentInstanceID: " + sComponentInstanceID + lineSeparator);
        sb.append("sServerHost: " + sServerHost + lineSeparator);
        sb.append("sServerPort: " + sServerPort + lineSeparator);
        sb.append("sNode: " + sNode + lineSeparator);
        sb.append("sVersionMajor: " + sVersionMajor + lineSeparator);
        sb.append("sVersionMinor: " + sVersionMinor + lineSeparator);
        sb.append("sVersionBuild: " + sVersionBuild + lineSeparator);
        sb.append("sVersionRevision: " + sVersionRevision + lineSeparator);
        return sb.toString();
    }
    // end helper attributes and method


} // com.selravia.ics.j2ee.jms.dcts.BasicEventValueObject
