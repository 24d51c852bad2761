/*
 * Stand-in for edi2k.msg.inp_sj of the outside edi2k library (no registry serves it): the INP
 * third-party reject ("SJ") message that ThirdPartyRejectMessage fills and sends to a bridge. The
 * library's record layout is not known here, so getMessage() writes "SJ" and then every field in
 * fixed columns, in the order of the fields below: numbers right-aligned with zeros, text
 * left-aligned with spaces and cut to its width.
 */
package edi2k.msg;

/**
 * One third-party reject message.
 */
public class inp_sj
{
	private String sIref = "";
	private int nTimeStamp;
	private int nSndrUno;
	private int nSndrAref;
	private String sSndrAddress = "";
	private int nRcvrUno;
	private int nRcvrAref;
	private String sEdiStandard = "";
	private String sEdiFormat = "";
	private String sSegVersion = "";
	private String sSegType = "";
	private String sCntrlNumber = "";
	private String sCntrlDate = "";
	private String sCntrlTime = "";
	private int nRejTime;
	private int nErrorCode;
	private String sErrorQual = "";
	private int nSegNumber;
	private int nFieldNumber;

	/**
	 * Creates an empty message.
	 */
	public inp_sj()
	{
	}

	/**
	 * @return the message record
	 */
	public String getMessage()
	{
		StringBuffer sbuf = new StringBuffer("SJ");

		text(sbuf, sIref, 18);
		number(sbuf, nTimeStamp, 10);
		number(sbuf, nSndrUno, 9);
		number(sbuf, nSndrAref, 9);
		text(sbuf, sSndrAddress, 35);
		number(sbuf, nRcvrUno, 9);
		number(sbuf, nRcvrAref, 9);
		text(sbuf, sEdiStandard, 8);
		text(sbuf, sEdiFormat, 4);
		text(sbuf, sSegVersion, 6);
		text(sbuf, sSegType, 3);
		text(sbuf, sCntrlNumber, 14);
		text(sbuf, sCntrlDate, 8);
		text(sbuf, sCntrlTime, 6);
		number(sbuf, nRejTime, 10);
		number(sbuf, nErrorCode, 3);
		text(sbuf, sErrorQual, 2);
		number(sbuf, nSegNumber, 6);
		number(sbuf, nFieldNumber, 3);
		return sbuf.toString();
	}

	private static void text(StringBuffer sbuf, String sValue, int nWidth)
	{
		String sText = sValue == null ? "" : sValue;

		sbuf.append(sText.length() > nWidth ? sText.substring(0, nWidth) : sText);
		for (int nIdx = sText.length(); nIdx < nWidth; nIdx++)
			sbuf.append(' ');
	}

	private static void number(StringBuffer sbuf, int nValue, int nWidth)
	{
		sbuf.append(String.format("%0" + nWidth + "d", Integer.valueOf(nValue)));
	}

	/** @param sIref the interchange (service) reference */
	public void setIref(String sIref) { this.sIref = sIref; }

	/** @param nTimeStamp seconds since 1970 */
	public void setTimeStamp(int nTimeStamp) { this.nTimeStamp = nTimeStamp; }

	/** @return seconds since 1970 */
	public int getTimeStamp() { return nTimeStamp; }

	/** @param nSndrUno the sender user number */
	public void setSndrUno(int nSndrUno) { this.nSndrUno = nSndrUno; }

	/** @param nSndrAref the sender address reference */
	public void setSndrAref(int nSndrAref) { this.nSndrAref = nSndrAref; }

	/** @param sSndrAddress the sender address, qualifier first */
	public void setSndrAddress(String sSndrAddress) { this.sSndrAddress = sSndrAddress; }

	/** @param nRcvrUno the receiver user number */
	public void setRcvrUno(int nRcvrUno) { this.nRcvrUno = nRcvrUno; }

	/** @param nRcvrAref the receiver address reference */
	public void setRcvrAref(int nRcvrAref) { this.nRcvrAref = nRcvrAref; }

	/** @param sEdiStandard the EDI standard name */
	public void setEdiStandard(String sEdiStandard) { this.sEdiStandard = sEdiStandard; }

	/** @param sEdiFormat the syntax or standard identifier */
	public void setEdiFormat(String sEdiFormat) { this.sEdiFormat = sEdiFormat; }

	/** @param sSegVersion the syntax or standard version */
	public void setSegVersion(String sSegVersion) { this.sSegVersion = sSegVersion; }

	/** @param sSegType the segment in error */
	public void setSegType(String sSegType) { this.sSegType = sSegType; }

	/** @param sCntrlNumber the interchange control number */
	public void setCntrlNumber(String sCntrlNumber) { this.sCntrlNumber = sCntrlNumber; }

	/** @param sCntrlDate the interchange date */
	public void setCntrlDate(String sCntrlDate) { this.sCntrlDate = sCntrlDate; }

	/** @param sCntrlTime the interchange time */
	public void setCntrlTime(String sCntrlTime) { this.sCntrlTime = sCntrlTime; }

	/** @param nRejTime the reject time, seconds since 1970 */
	public void setRejTime(int nRejTime) { this.nRejTime = nRejTime; }

	/** @param nErrorCode the INP error code */
	public void setErrorCode(int nErrorCode) { this.nErrorCode = nErrorCode; }

	/** @param sErrorQual the error code qualifier */
	public void setErrorQual(String sErrorQual) { this.sErrorQual = sErrorQual; }

	/** @param nSegNumber the number of the segment in error */
	public void setSegNumber(int nSegNumber) { this.nSegNumber = nSegNumber; }

	/** @param nFieldNumber the number of the field in error */
	public void setFieldNumber(int nFieldNumber) { this.nFieldNumber = nFieldNumber; }
}
