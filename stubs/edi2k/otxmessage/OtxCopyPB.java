/*
 * Stand-in for edi2k.otxmessage.OtxCopyPB (outside jar, no registry): the OTX copy-postbox event
 * that OTXDataSource forwards to the E/S node. Wire format: see OtxMessage.
 */
package edi2k.otxmessage;

/**
 * Copy-postbox event: type COPYPB, the routing fields of OtxMessage and EVT, STAT, TDATE, TTIME,
 * FSIZE, CTYPE, AGENT, RDAYS, ADDL, ERRTX, ADATE, ATIME, ARCPT, ASQL, ARQL (see the setters).
 */
public class OtxCopyPB extends OtxMessage
{
    /** Message type. */
    public static final String C_TYPE = "COPYPB";

    /**
     * Creates an empty copy-postbox event.
     */
    public OtxCopyPB()
    {
        super(C_TYPE);
    }

    /** Sets the copy event type (EVT). */
    public void setEventType(String sValue)
    {
        setField("EVT", sValue);
    }

    /** Sets the status code of the copied event, 4 digits (STAT). */
    public void setStatusCode(String sValue)
    {
        setField("STAT", sValue);
    }

    /** Sets the transfer date, yyyyMMdd (TDATE). */
    public void setTransferDate(String sValue)
    {
        setField("TDATE", sValue);
    }

    /** Returns the transfer date, yyyyMMdd (TDATE). */
    public String getTransferDate()
    {
        return getField("TDATE");
    }

    /** Sets the transfer time, HHmmssSS (TTIME). */
    public void setTransferTime(String sValue)
    {
        setField("TTIME", sValue);
    }

    /** Returns the transfer time, HHmmssSS (TTIME). */
    public String getTransferTime()
    {
        return getField("TTIME");
    }

    /** Sets the file size, 8 digits (FSIZE). */
    public void setFileSize(String sValue)
    {
        setField("FSIZE", sValue);
    }

    /** Sets the connection type (CTYPE). */
    public void setConnectionType(String sValue)
    {
        setField("CTYPE", sValue);
    }

    /** Sets whether it came via an agent, Y or N (AGENT). */
    public void setViaAgent(String sValue)
    {
        setField("AGENT", sValue);
    }

    /** Sets the days to retain (RDAYS). */
    public void setRetainDays(String sValue)
    {
        setField("RDAYS", sValue);
    }

    /** Sets whether additional data follows, Y or N (ADDL). */
    public void setAdditional(String sValue)
    {
        setField("ADDL", sValue);
    }

    /** Sets the error text (ERRTX). */
    public void setErrorText(String sValue)
    {
        setField("ERRTX", sValue);
    }

    /** Sets the additional date (ADATE). */
    public void setAdditionalDate(String sValue)
    {
        setField("ADATE", sValue);
    }

    /** Sets the additional time (ATIME). */
    public void setAdditionalTime(String sValue)
    {
        setField("ATIME", sValue);
    }

    /** Sets the additional recipient (ARCPT). */
    public void setAdditionalRecipient(String sValue)
    {
        setField("ARCPT", sValue);
    }

    /** Sets the additional sender qualifier (ASQL). */
    public void setAdditionalSenderQualifier(String sValue)
    {
        setField("ASQL", sValue);
    }

    /** Sets the additional receiver qualifier (ARQL). */
    public void setAdditionalReceiverQualifier(String sValue)
    {
        setField("ARQL", sValue);
    }
}
