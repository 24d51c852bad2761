/*
 * Stand-in for com.ge.is.venus.edi.EdiInterchange of the outside "venus" EDI library (no registry
 * serves it): one EDI interchange, recognised from its start segment, with the envelope values and
 * separators read from the data, walked segment by segment to its trailer by processAll().
 * It knows these envelopes of InterchangeSplitter.C_SUPPORTED_ENVELOPES: UN/EDIFACT (UNA/UNB..UNZ),
 * ANSI X12 (ISA..IEA), a bare X12 group (GS..GE), BG..EG, Tradacoms (STX..END) and the GEIS
 * pass-through envelope (GES..GEE, the fixed layout that BatchAdminReportingEJB writes). The other
 * names of that list (ICS, COMPORD, VDA, DPCF, ACH, RND) are not recognised: whichInList gives null.
 */
package com.ge.is.venus.edi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * One EDI interchange: envelope values, separators and the document types found in it.
 */
public class EdiInterchange
{
	/** Bytes looked at to recognise the start segment of a stream. */
	private static final int C_PEEK = 4096;

	protected String sEDIstandard;
	protected byte byteSegSep;
	protected byte byteElemSep;
	protected byte byteSubElemSep;
	protected byte byteRelease;
	protected boolean bReleaseDefined;
	private boolean bUNA;

	protected String sSender;
	protected String sSenderQual;
	protected String sRecipient;
	protected String sRecipientQual;
	protected String sControlNumber;
	protected String sDate;
	protected String sTime;
	protected String sStandardCode;
	protected String sStandardVersion;
	protected String sAprf;
	protected String sPassword;
	protected String sTestIndicator;

	/** Raw start segment (no UNA), terminator included, and its elements with escapes removed. */
	protected String sStartSegment;
	protected String[] sarrStart;

	private ArrayList arrDocTypes = new ArrayList();
	private InputStream isData;
	private OutputStream osCopy;
	private boolean bTrailerFound = false;

	protected EdiInterchange()
	{
	}

	/**
	 * Recognises the interchange starting in data[off..off+len) (leading white space skipped).
	 *
	 * @param supportedEnvelopes the envelope class names to accept
	 * @return the interchange, or null when no accepted envelope starts there
	 */
	public static EdiInterchange whichInList(byte[] data, int off, int len, String[] supportedEnvelopes)
	{
		EdiInterchange interchange = recognise(data, off, len, supportedEnvelopes);

		if ( interchange != null )
			interchange.isData = new ByteArrayInputStream(data, off, len);

		return interchange;
	}

	/**
	 * Recognises the interchange at the current position of a stream without consuming it;
	 * processAll() then reads it through its trailer.
	 *
	 * @param os receives every byte processAll() reads when bCopy is true
	 * @return the interchange, or null when no accepted envelope starts there
	 */
	public static EdiInterchange whichInList(InputStream is, OutputStream os,
		String[] supportedEnvelopes, boolean bCopy) throws IOException
	{
		byte[] barrPeek = new byte[C_PEEK];
		int nRead = 0;
		int n = 0;

		is.mark(C_PEEK);

		while ( nRead < C_PEEK && (n = is.read(barrPeek, nRead, C_PEEK - nRead)) != -1 )
			nRead += n;

		is.reset();

		EdiInterchange interchange = recognise(barrPeek, 0, nRead, supportedEnvelopes);

		if ( interchange != null )
		{
			interchange.isData = is;
			interchange.osCopy = bCopy ? os : null;
		}

		return interchange;
	}

	/**
	 * Reads the interchange segment by segment through its trailer, collecting the document types.
	 *
	 * @return true when the trailer was found
	 */
	public boolean processAll()
	{
		if ( isData == null )
			return bTrailerFound;

		try
		{
			String sTrailer = trailerTag();
			String sDocTag = sEDIstandard.equals("EDIFACT") ? "UNH" : sEDIstandard.equals("TRADACOM") ? "MHD" : "ST";
			int nDocElem = sEDIstandard.equals("EDIFACT") || sEDIstandard.equals("TRADACOM") ? 2 : 1;
			ByteArrayOutputStream barros = new ByteArrayOutputStream();
			int nFixed = bUNA ? 9 : 0;

			while ( readSegment(barros, nFixed) )
			{
				String sSegment = barros.toString("ISO-8859-1");

				if ( nFixed == 0 )
					sSegment = sSegment.substring(0, sSegment.length() - 1);
				nFixed = 0;
				barros.reset();

				String[] sarrElems = split(sSegment.trim());

				String sTag = sEDIstandard.equals("GEIS") ? sarrElems[0].substring(0, Math.min(3, sarrElems[0].length())) : sarrElems[0];

				if ( sTag.equals(sDocTag) && sarrElems.length > nDocElem )
					arrDocTypes.add(component(sarrElems[nDocElem], 0));
				else if ( sTag.equals("GS") && sStandardCode == null && sarrElems.length > 8 )
				{
					sStandardCode		= sarrElems[7].trim();
					sStandardVersion	= sarrElems[8].trim();
				}
				else if ( sTag.equals(sTrailer) )
				{
					bTrailerFound = true;
					break;
				}
			}
		}
		catch(IOException ioe)
		{
			bTrailerFound = false;
		}

		isData = null;

		return bTrailerFound;
	}

	/**
	 * @return "EDIFACT", "ANSI", "GS", "BG", "TRADACOM" or "GEIS"
	 */
	public String getEDIstandard()
	{
		return sEDIstandard;
	}

	/**
	 * @return the segment terminator
	 */
	public byte getSegmentSeparator()
	{
		return byteSegSep;
	}

	/**
	 * @return the data element separator, 0 when the envelope has none
	 */
	public byte getElementSeparator()
	{
		return byteElemSep;
	}

	/**
	 * @return the component (sub-element) separator, 0 when the envelope has none
	 */
	public byte getSubElementSeparator()
	{
		return byteSubElemSep;
	}

	/**
	 * @return the release (escape) character
	 */
	public byte getReleaseCharacter()
	{
		return byteRelease;
	}

	/**
	 * @return true when the syntax has a release character
	 */
	public boolean hasReleaseCharacterDefined()
	{
		return bReleaseDefined;
	}

	/**
	 * @return the sender identification
	 */
	public String getSender()
	{
		return sSender;
	}

	/**
	 * @return the sender qualifier, null when there is none
	 */
	public String getSenderQual()
	{
		return sSenderQual;
	}

	/**
	 * @return the recipient identification
	 */
	public String getRecipient()
	{
		return sRecipient;
	}

	/**
	 * @return the recipient qualifier, null when there is none
	 */
	public String getRecipientQual()
	{
		return sRecipientQual;
	}

	/**
	 * @return the interchange control number
	 */
	public String getControlNumber()
	{
		return sControlNumber;
	}

	/**
	 * @return the interchange date as written in the envelope
	 */
	public String getDate()
	{
		return sDate;
	}

	/**
	 * @return the interchange time as written in the envelope
	 */
	public String getTime()
	{
		return sTime;
	}

	/**
	 * @return the syntax or standard identifier (UNOA, U, ANAA, X, GEIS)
	 */
	public String getStandardCode()
	{
		return sStandardCode;
	}

	/**
	 * @return the syntax or standard version
	 */
	public String getStandardVersion()
	{
		return sStandardVersion;
	}

	/**
	 * @return the application reference of the envelope, null when it has none
	 */
	public String getAprf()
	{
		return sAprf;
	}

	/**
	 * @return the application reference Tradanet routes by (EDIFACT and Tradacoms only)
	 */
	public String getTradanetAPRF()
	{
		return "EDIFACT".equals(sEDIstandard) || "TRADACOM".equals(sEDIstandard) ? sAprf : null;
	}

	/**
	 * @return the password (recipient reference) of the envelope
	 */
	public String getPassword()
	{
		return sPassword;
	}

	/**
	 * @return "T" for test, "P" for production, null when the envelope does not say
	 */
	public String getTestIndicator()
	{
		return sTestIndicator;
	}

	/**
	 * @return the type of the first document, null when processAll() found none
	 */
	public String getFirstDocType()
	{
		return arrDocTypes.isEmpty() ? null : (String)arrDocTypes.get(0);
	}

	/**
	 * @return the document type shared by every document, null when there are none or they differ
	 */
	public String getDocType()
	{
		String sFirst = getFirstDocType();

		for (int nIdx = 1; nIdx < arrDocTypes.size(); nIdx++)
		{
			if ( ! arrDocTypes.get(nIdx).equals(sFirst) )
				return null;
		}
		return sFirst;
	}

	/**
	 * Used by StartSegmentBuilder and EdiParser of this library.
	 *
	 * @return the start segment as read (without UNA), terminator included
	 */
	public String getStartSegment()
	{
		return sStartSegment;
	}

	private static EdiInterchange recognise(byte[] data, int off, int len, String[] supportedEnvelopes)
	{
		int nStart = off;
		int nEnd = off + len;

		while ( nStart < nEnd && isWhiteSpace(data[nStart]) )
			nStart++;

		String sHead = new String(data, nStart, Math.min(nEnd - nStart, 9), StandardCharsets.ISO_8859_1);

		for (int nIdx = 0; supportedEnvelopes != null && nIdx < supportedEnvelopes.length; nIdx++)
		{
			String sName = supportedEnvelopes[nIdx].substring(supportedEnvelopes[nIdx].lastIndexOf('.') + 1);
			EdiInterchange interchange = sName.equals("EdiInterchangeBG") ? new EdiInterchangeBG() : new EdiInterchange();

			if ( interchange.setSyntax(sName, sHead, data, nStart, nEnd)
					&& interchange.readStartSegment(data, nStart, nEnd) )
				return interchange;
		}
		return null;
	}

	/**
	 * Sets the standard and separators when the data starts with the start tag of envelope sName.
	 */
	private boolean setSyntax(String sName, String sHead, byte[] data, int nStart, int nEnd)
	{
		if ( sName.equals("EdiInterchangeEdifact") && (sHead.startsWith("UNA") && sHead.length() == 9 || sHead.startsWith("UNB")) )
		{
			bUNA			= sHead.startsWith("UNA");
			sEDIstandard	= "EDIFACT";
			byteSubElemSep	= bUNA ? data[nStart + 3] : (byte)':';
			byteElemSep		= bUNA ? data[nStart + 4] : (byte)'+';
			byteRelease		= bUNA ? data[nStart + 6] : (byte)'?';
			byteSegSep		= bUNA ? data[nStart + 8] : (byte)'\'';
			bReleaseDefined	= byteRelease != ' ';
			return true;
		}
		if ( sName.equals("EdiInterchangeAnsi") && sHead.startsWith("ISA") && nEnd - nStart >= 106 )
		{
			sEDIstandard	= "ANSI";
			byteElemSep		= data[nStart + 3];
			byteSubElemSep	= data[nStart + 104];
			byteSegSep		= data[nStart + 105];
			return data[nStart + 103] == byteElemSep;
		}
		if ( sName.equals("EdiInterchangeTradacoms") && sHead.startsWith("STX=") )
		{
			sEDIstandard	= "TRADACOM";
			byteSubElemSep	= (byte)':';
			byteElemSep		= (byte)'+';
			byteRelease		= (byte)'?';
			byteSegSep		= (byte)'\'';
			bReleaseDefined	= true;
			return true;
		}
		if ( sName.equals("EdiInterchangeGeis") && sHead.startsWith("GESGEIS") )
		{
			sEDIstandard	= "GEIS";
			byteSegSep		= (byte)'\n';
			return true;
		}
		// A bare X12 group or a BG envelope: the terminator is the byte before the next segment
		// (ST after GS, GS after BG), or the non-blank byte before its line break.
		String sTag = sName.equals("EdiInterchangeGS") ? "GS" : sName.equals("EdiInterchangeBG") ? "BG" : null;

		if ( sTag != null && sHead.length() > 2 && sHead.startsWith(sTag) && ! Character.isLetterOrDigit(sHead.charAt(2)) )
		{
			byte[] barrNext = (sTag.equals("GS") ? "ST" : "GS").getBytes();

			sEDIstandard	= sTag;
			byteElemSep		= data[nStart + 2];

			for (int nIdx = nStart + 3; nIdx + 2 < nEnd; nIdx++)
			{
				if ( data[nIdx] == barrNext[0] && data[nIdx + 1] == barrNext[1] && data[nIdx + 2] == byteElemSep
						&& ! isValueByte(data[nIdx - 1]) )
				{
					int nTerm = nIdx - 1;
					int nBack = nTerm;

					while ( nBack > nStart && (data[nBack] == '\n' || data[nBack] == '\r') )
						nBack--;
					if ( nBack < nTerm && ! isValueByte(data[nBack]) )
						nTerm = nBack;
					byteSegSep = data[nTerm];
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Reads the start segment from data and the envelope values from its elements.
	 */
	private boolean readStartSegment(byte[] data, int nStart, int nEnd)
	{
		int nPos = bUNA ? nStart + 9 : nStart;
		int nSegEnd = -1;

		while ( nPos < nEnd && isWhiteSpace(data[nPos]) )
			nPos++;

		for (int nIdx = nPos; nIdx < nEnd && nSegEnd == -1; nIdx++)
		{
			if ( bReleaseDefined && data[nIdx] == byteRelease )
				nIdx++;
			else if ( data[nIdx] == byteSegSep )
				nSegEnd = nIdx;
		}

		if ( nSegEnd == -1 )
			return false;

		sStartSegment	= new String(data, nPos, nSegEnd + 1 - nPos, StandardCharsets.ISO_8859_1);
		sarrStart		= split(sStartSegment.substring(0, sStartSegment.length() - 1));

		if ( sEDIstandard.equals("EDIFACT") )
		{
			if ( ! sarrStart[0].equals("UNB") )
				return false;
			sStandardCode		= component(1, 0);
			sStandardVersion	= component(1, 1);
			sSender				= component(2, 0);
			sSenderQual			= component(2, 1);
			sRecipient			= component(3, 0);
			sRecipientQual		= component(3, 1);
			sDate				= component(4, 0);
			sTime				= component(4, 1);
			sControlNumber		= element(5);
			sPassword			= component(6, 0);
			sAprf				= emptyToNull(element(7));
			sTestIndicator		= "1".equals(element(11)) ? "T" : "P";
		}
		else if ( sEDIstandard.equals("ANSI") )
		{
			if ( sarrStart.length < 17 )
				return false;
			sPassword		= element(4).trim();
			sSenderQual		= element(5).trim();
			sSender			= element(6).trim();
			sRecipientQual	= element(7).trim();
			sRecipient		= element(8).trim();
			sDate			= element(9);
			sTime			= element(10);
			sStandardCode	= element(11);
			sStandardVersion= element(12);
			sControlNumber	= element(13).trim();
			sTestIndicator	= element(15);
		}
		else if ( sEDIstandard.equals("TRADACOM") )
		{
			sStandardCode	= component(1, 0);
			sStandardVersion= component(1, 1);
			sSender			= component(2, 0);
			sRecipient		= component(3, 0);
			sDate			= component(4, 0);
			sTime			= component(4, 1);
			sControlNumber	= element(5);
			sPassword		= element(6);
			sAprf			= emptyToNull(element(7));
		}
		else if ( sEDIstandard.equals("GEIS") )
		{
			String sRec = (sStartSegment + "                                                                                ").substring(0, 80);

			sStandardCode	= sRec.substring(3, 7);
			sStandardVersion= sRec.substring(7, 12);
			sSenderQual		= sRec.substring(12, 14).trim();
			sSender			= sRec.substring(14, 29).trim();
			sRecipientQual	= sRec.substring(29, 31).trim();
			sRecipient		= sRec.substring(31, 46).trim();
			sDate			= sRec.substring(46, 52);
			sTime			= sRec.substring(52, 56);
			sControlNumber	= sRec.substring(56, 65).trim();
		}
		else if ( sEDIstandard.equals("GS") )
		{
			sSender			= element(2);
			sRecipient		= element(3);
			sDate			= element(4);
			sTime			= element(5);
			sControlNumber	= element(6);
			sStandardCode	= element(7);
			sStandardVersion= element(8);
		}
		else
		{
			// BG: BG1/BG2 and BG3/BG4 are two sender/recipient pairs (see EdiInterchangeBG)
			sSender			= element(3);
			sRecipient		= element(4);
			sDate			= element(5);
			sTime			= element(6);
			sControlNumber	= element(7);
		}
		return true;
	}

	/**
	 * Reads one segment into barros (and the copy stream): up to its unreleased terminator, or
	 * nFixed bytes from the first non-blank one (UNA) when nFixed is not 0.
	 *
	 * @return false at the end of the data
	 */
	private boolean readSegment(ByteArrayOutputStream barros, int nFixed) throws IOException
	{
		int nByte = 0;
		int nCount = 0;
		boolean bReleased = false;

		while ( (nByte = isData.read()) != -1 )
		{
			if ( osCopy != null )
				osCopy.write(nByte);
			barros.write(nByte);

			if ( nFixed > 0 )
			{
				if ( (nCount > 0 || ! isWhiteSpace((byte)nByte)) && ++nCount == nFixed )
					return true;
			}
			else if ( bReleased )
				bReleased = false;
			else if ( bReleaseDefined && (byte)nByte == byteRelease )
				bReleased = true;
			else if ( (byte)nByte == byteSegSep )
				return true;
		}
		return false;
	}

	private String trailerTag()
	{
		if ( sEDIstandard.equals("EDIFACT") )	return "UNZ";
		if ( sEDIstandard.equals("ANSI") )		return "IEA";
		if ( sEDIstandard.equals("TRADACOM") )	return "END";
		if ( sEDIstandard.equals("GEIS") )		return "GEE";
		if ( sEDIstandard.equals("GS") )		return "GE";
		return "EG";
	}

	/**
	 * Splits a segment (terminator removed) into its elements; Tradacoms ends the tag with '='.
	 * Release characters stay in, so components can still be split.
	 */
	private String[] split(String sSegment)
	{
		ArrayList arrElems = new ArrayList();
		StringBuffer sbufElem = new StringBuffer();

		for (int nIdx = 0; nIdx < sSegment.length(); nIdx++)
		{
			char ch = sSegment.charAt(nIdx);

			if ( bReleaseDefined && ch == (char)(byteRelease & 0xff) && nIdx + 1 < sSegment.length() )
			{
				sbufElem.append(ch).append(sSegment.charAt(++nIdx));
			}
			else if ( byteElemSep != 0 && ch == (char)(byteElemSep & 0xff)
					|| ch == '=' && arrElems.isEmpty() && sEDIstandard.equals("TRADACOM") )
			{
				arrElems.add(sbufElem.toString());
				sbufElem.setLength(0);
			}
			else
				sbufElem.append(ch);
		}
		arrElems.add(sbufElem.toString());
		return (String[])arrElems.toArray(new String[arrElems.size()]);
	}

	/**
	 * @return element nIdx of the start segment with release characters removed, null when absent
	 */
	protected String element(int nIdx)
	{
		return nIdx < sarrStart.length ? unescape(sarrStart[nIdx]) : null;
	}

	/**
	 * @return component nComp of element nElem of the start segment, null when absent
	 */
	private String component(int nElem, int nComp)
	{
		return nElem < sarrStart.length ? component(sarrStart[nElem], nComp) : null;
	}

	/**
	 * @return component nIdx of a raw element with release characters removed, null when absent
	 */
	private String component(String sElem, int nIdx)
	{
		int nCount = 0;
		int nFrom = 0;

		for (int nPos = 0; nPos <= sElem.length(); nPos++)
		{
			if ( nPos == sElem.length() || byteSubElemSep != 0 && sElem.charAt(nPos) == (char)(byteSubElemSep & 0xff) )
			{
				if ( nCount++ == nIdx )
					return unescape(sElem.substring(nFrom, nPos));
				nFrom = nPos + 1;
			}
			else if ( bReleaseDefined && sElem.charAt(nPos) == (char)(byteRelease & 0xff) )
				nPos++;
		}
		return null;
	}

	private static String emptyToNull(String sValue)
	{
		return sValue == null || sValue.length() == 0 ? null : sValue;
	}

	private String unescape(String sValue)
	{
		if ( ! bReleaseDefined || sValue == null )
			return sValue;

		StringBuffer sbuf = new StringBuffer();

		for (int nIdx = 0; nIdx < sValue.length(); nIdx++)
		{
			if ( sValue.charAt(nIdx) == (char)(byteRelease & 0xff) && nIdx + 1 < sValue.length() )
				nIdx++;
			sbuf.append(sValue.charAt(nIdx));
		}
		return sbuf.toString();
	}

	/**
	 * @return true for a byte that may stand inside an element value next to a segment tag
	 */
	private boolean isValueByte(byte b)
	{
		return Character.isLetterOrDigit((char)(b & 0xff)) || b == ' ' || b == byteElemSep;
	}

	private static boolean isWhiteSpace(byte b)
	{
		return b == ' ' || b == '\r' || b == '\n' || b == '\t' || b == 0;
	}
}
