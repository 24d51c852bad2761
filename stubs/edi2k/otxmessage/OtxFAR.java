/*
 * Stand-in for edi2k.otxmessage.OtxFAR (outside jar, no registry): the OTX file-arrival request
 * that announces a file before its data blocks; callers only build its OtxFARv1 form (type FAR1).
 * Wire format: see OtxMessage.
 */
package edi2k.otxmessage;

/**
 * File-arrival request. Besides the routing fields of OtxMessage: FSIZE (file size), FTYPE (file
 * type), CKREQ (checksum required), ADDL (additional data Y/N), AREF (additional reference).
 */
public abstract class OtxFAR extends OtxMessage
{
    /**
     * @param sType the message type of the version
     */
    protected OtxFAR(String sType)
    {
        super(sType);
    }

    /** Sets the file size, 8 digits (FSIZE). */
    public void setFileSize(String sValue)
    {
        setField("FSIZE", sValue);
    }

    /** Sets the file type (FTYPE). */
    public void setFileType(String sValue)
    {
        setField("FTYPE", sValue);
    }

    /** Sets whether a checksum is required, Y or N (CKREQ). */
    public void setChecksumRequired(String sValue)
    {
        setField("CKREQ", sValue);
    }

    /** Sets whether additional data follows, Y or N (ADDL). */
    public void setAdditional(String sValue)
    {
        setField("ADDL", sValue);
    }

    /** Sets the additional reference (AREF). */
    public void setAdditionalReference(String sValue)
    {
        setField("AREF", sValue);
    }
}
