/*
 * Stand-in for com.ge.is.venus.ediparser.StartSegmentBuilder of the outside "venus" EDI library (no
 * registry serves it): rebuilds the start segment (UNB, ISA, STX, GS, BG, GES record) of a parsed
 * interchange with a new sender and/or recipient, for InterchangeDataHelper. Addresses come as
 * "qualifier:address" or "address"; every other element stays as it was read. The result ends with
 * the segment terminator. EdiParser also blanks passwords with it.
 */
package com.ge.is.venus.ediparser;

import com.ge.is.venus.edi.EdiInterchange;

/**
 * Builds start segments with replaced addresses.
 */
public class StartSegmentBuilder
{
	private StartSegmentBuilder()
	{
	}

	/**
	 * Builds the start segment of the interchange with one address replaced.
	 *
	 * @param sAddress "qualifier:address" or "address"
	 * @param nParty 1 replaces the recipient, any other value the sender
	 * @return the new start segment, terminator included
	 */
	public static String build(EdiInterchange interchange, String sAddress, int nParty)
		throws StartSegmentBuilderException
	{
		return replace(interchange, startSegment(interchange), nParty == 1, sAddress);
	}

	/**
	 * Builds the start segment of the interchange with sender and recipient replaced.
	 *
	 * @return the new start segment, terminator included
	 */
	public static String build(EdiInterchange interchange, String sSender, String sRecipient)
		throws StartSegmentBuilderException
	{
		return replace(interchange, replace(interchange, startSegment(interchange), false, sSender), true, sRecipient);
	}

	/**
	 * @return the start segment with the characters of its password element turned to spaces
	 */
	static String blankPassword(EdiInterchange interchange) throws StartSegmentBuilderException
	{
		String sSegment = startSegment(interchange);
		String sStandard = interchange.getEDIstandard();
		int nElem = "ANSI".equals(sStandard) ? 4 : "EDIFACT".equals(sStandard) || "TRADACOM".equals(sStandard) ? 6 : -1;

		if ( nElem < 0 || ! hasElement(interchange, sSegment, nElem) )
			return sSegment;

		int[] narrRange = range(interchange, sSegment, nElem);
		char[] charrSegment = sSegment.toCharArray();

		for (int nIdx = narrRange[0]; nIdx < narrRange[1]; nIdx++)
		{
			if ( charrSegment[nIdx] != (char)(interchange.getSubElementSeparator() & 0xff) )
				charrSegment[nIdx] = ' ';
		}
		return new String(charrSegment);
	}

	private static String startSegment(EdiInterchange interchange) throws StartSegmentBuilderException
	{
		if ( interchange == null || interchange.getStartSegment() == null )
			throw new StartSegmentBuilderException("There is no parsed interchange to build a start segment for.");

		return interchange.getStartSegment();
	}

	/**
	 * Puts sAddress as sender (bRecipient false) or recipient into the start segment.
	 */
	private static String replace(EdiInterchange interchange, String sSegment, boolean bRecipient, String sAddress)
		throws StartSegmentBuilderException
	{
		int nColon = sAddress == null ? -1 : sAddress.indexOf(':');
		String sQual = nColon < 0 ? "" : sAddress.substring(0, nColon).trim();
		String sAddr = sAddress == null ? "" : sAddress.substring(nColon + 1).trim();
		String sStandard = interchange.getEDIstandard();

		if ( sAddr.length() == 0 )
			throw new StartSegmentBuilderException("No address given for the " + (bRecipient ? "recipient." : "sender."));

		if ( "GEIS".equals(sStandard) )
		{
			int nAt = bRecipient ? 29 : 12;

			return sSegment.substring(0, nAt) + pad(sQual, 2) + pad(sAddr, 15) + sSegment.substring(nAt + 17);
		}

		int nElem = bRecipient ? 3 : 2;
		String sValue = escape(interchange, sAddr);

		if ( "ANSI".equals(sStandard) )
		{
			if ( sQual.length() == 0 )
				throw new StartSegmentBuilderException("An ISA address needs a qualifier: [" + sAddress + "].");
			sSegment = splice(interchange, sSegment, nElem * 2 + 1, pad(sQual, 2));
			nElem	= nElem * 2 + 2;
			sValue	= pad(sAddr, 15);
		}
		else if ( "EDIFACT".equals(sStandard) && sQual.length() > 0 )
			sValue += (char)(interchange.getSubElementSeparator() & 0xff) + escape(interchange, sQual);
		else if ( "BG".equals(sStandard) )
		{
			// Replace the pair getSender/getRecipient report: BG1/BG2 or BG3/BG4 (setBG12)
			String sCurrent = bRecipient ? interchange.getRecipient() : interchange.getSender();

			nElem = bRecipient ? 4 : 3;
			if ( hasElement(interchange, sSegment, nElem - 2) && sCurrent != null
					&& sCurrent.equals(value(interchange, sSegment, nElem - 2)) && ! sCurrent.equals(value(interchange, sSegment, nElem)) )
				nElem -= 2;
		}
		return splice(interchange, sSegment, nElem, sValue);
	}

	/**
	 * @return sSegment with element nElem replaced by sValue
	 */
	private static String splice(EdiInterchange interchange, String sSegment, int nElem, String sValue)
		throws StartSegmentBuilderException
	{
		int[] narrRange = range(interchange, sSegment, nElem);

		if ( sValue.length() != narrRange[1] - narrRange[0] && "ANSI".equals(interchange.getEDIstandard()) )
			throw new StartSegmentBuilderException("The value [" + sValue + "] does not fit ISA element " + nElem + ".");

		return sSegment.substring(0, narrRange[0]) + sValue + sSegment.substring(narrRange[1]);
	}

	private static String value(EdiInterchange interchange, String sSegment, int nElem) throws StartSegmentBuilderException
	{
		int[] narrRange = range(interchange, sSegment, nElem);

		return sSegment.substring(narrRange[0], narrRange[1]).trim();
	}

	private static boolean hasElement(EdiInterchange interchange, String sSegment, int nElem)
	{
		try
		{
			range(interchange, sSegment, nElem);
			return true;
		}
		catch(StartSegmentBuilderException ssbe)
		{
			return false;
		}
	}

	/**
	 * @return the start and end index of element nElem in sSegment (terminator at its end)
	 */
	private static int[] range(EdiInterchange interchange, String sSegment, int nElem) throws StartSegmentBuilderException
	{
		char chElem = (char)(interchange.getElementSeparator() & 0xff);
		char chRelease = (char)(interchange.getReleaseCharacter() & 0xff);
		boolean bTradacoms = "TRADACOM".equals(interchange.getEDIstandard());
		int nEnd = sSegment.length() - 1;
		int nCount = 0;
		int nFrom = 0;

		for (int nPos = 0; nPos <= nEnd; nPos++)
		{
			char ch = nPos < nEnd ? sSegment.charAt(nPos) : chElem;

			if ( interchange.hasReleaseCharacterDefined() && ch == chRelease && nPos < nEnd )
				nPos++;
			else if ( ch == chElem || bTradacoms && nCount == 0 && ch == '=' )
			{
				if ( nCount++ == nElem )
					return new int[] { nFrom, nPos };
				nFrom = nPos + 1;
			}
		}
		throw new StartSegmentBuilderException("The start segment [" + sSegment + "] has no element " + nElem + ".");
	}

	private static String escape(EdiInterchange interchange, String sValue)
	{
		if ( ! interchange.hasReleaseCharacterDefined() )
			return sValue;

		StringBuffer sbuf = new StringBuffer();
		byte[] barrSpecial = { interchange.getElementSeparator(), interchange.getSubElementSeparator(),
			interchange.getSegmentSeparator(), interchange.getReleaseCharacter() };

		for (int nIdx = 0; nIdx < sValue.length(); nIdx++)
		{
			for (int nSpecial = 0; nSpecial < barrSpecial.length; nSpecial++)
			{
				if ( sValue.charAt(nIdx) == (char)(barrSpecial[nSpecial] & 0xff) )
				{
					sbuf.append((char)(interchange.getReleaseCharacter() & 0xff));
					break;
				}
			}
			sbuf.append(sValue.charAt(nIdx));
		}
		return sbuf.toString();
	}

	private static String pad(String sValue, int nLength) throws StartSegmentBuilderException
	{
		if ( sValue.length() > nLength )
			throw new StartSegmentBuilderException("[" + sValue + "] is longer than " + nLength + " characters.");

		StringBuffer sbuf = new StringBuffer(sValue);

		while ( sbuf.length() < nLength )
			sbuf.append(' ');
		return sbuf.toString();
	}
}
