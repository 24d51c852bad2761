/*
 * Stand-in for edi2k.msg.sip.SIPTRCreate (outside jar, no registry): the trading relationship to
 * add for the user of the last SIPTRInsert (OTXDataSource builds it).
 * Wire format: see edi2k.otxmessage.SIPWriter.
 */
package edi2k.msg.sip;

/**
 * Request of type TRCREATE, with the fields Aprf, Bilateral, COCharge, COTask, Direction,
 * LocalTask, Parm01 to Parm10, PartnerAddress, Passwd, ReceiveCharge, SendCharge, StorageCharge.
 */
public class SIPTRCreate extends SIPMessage
{
    /** Message type. */
    public static final String C_TYPE = "TRCREATE";

    /**
     * Creates an empty request.
     */
    public SIPTRCreate()
    {
        super(C_TYPE);
    }

    /** Sets the Aprf field. */
    public void setAprf(String sValue)
    {
        setField("Aprf", sValue);
    }

    /** Sets the Bilateral field. */
    public void setBilateral(String sValue)
    {
        setField("Bilateral", sValue);
    }

    /** Sets the COCharge field. */
    public void setCOCharge(String sValue)
    {
        setField("COCharge", sValue);
    }

    /** Sets the COTask field. */
    public void setCOTask(String sValue)
    {
        setField("COTask", sValue);
    }

    /** Sets the Direction field. */
    public void setDirection(String sValue)
    {
        setField("Direction", sValue);
    }

    /** Sets the LocalTask field. */
    public void setLocalTask(String sValue)
    {
        setField("LocalTask", sValue);
    }

    /** Sets the Parm01 field. */
    public void setParm01(String sValue)
    {
        setField("Parm01", sValue);
    }

    /** Sets the Parm02 field. */
    public void setParm02(String sValue)
    {
        setField("Parm02", sValue);
    }

    /** Sets the Parm03 field. */
    public void setParm03(String sValue)
    {
        setField("Parm03", sValue);
    }

    /** Sets the Parm04 field. */
    public void setParm04(String sValue)
    {
        setField("Parm04", sValue);
    }

    /** Sets the Parm05 field. */
    public void setParm05(String sValue)
    {
        setField("Parm05", sValue);
    }

    /** Sets the Parm06 field. */
    public void setParm06(String sValue)
    {
        setField("Parm06", sValue);
    }

    /** Sets the Parm07 field. */
    public void setParm07(String sValue)
    {
        setField("Parm07", sValue);
    }

    /** Sets the Parm08 field. */
    public void setParm08(String sValue)
    {
        setField("Parm08", sValue);
    }

    /** Sets the Parm09 field. */
    public void setParm09(String sValue)
    {
        setField("Parm09", sValue);
    }

    /** Sets the Parm10 field. */
    public void setParm10(String sValue)
    {
        setField("Parm10", sValue);
    }

    /** Sets the PartnerAddress field. */
    public void setPartnerAddress(String sValue)
    {
        setField("PartnerAddress", sValue);
    }

    /** Sets the Passwd field. */
    public void setPasswd(String sValue)
    {
        setField("Passwd", sValue);
    }

    /** Sets the ReceiveCharge field. */
    public void setReceiveCharge(String sValue)
    {
        setField("ReceiveCharge", sValue);
    }

    /** Sets the SendCharge field. */
    public void setSendCharge(String sValue)
    {
        setField("SendCharge", sValue);
    }

    /** Sets the StorageCharge field. */
    public void setStorageCharge(String sValue)
    {
        setField("StorageCharge", sValue);
    }
}
