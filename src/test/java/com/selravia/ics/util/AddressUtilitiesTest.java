/*
 * Recognises two one-interchange texts with whichInList, wraps each in MetaData and checks that
 * getQualifiedAddress gives sender and receiver as "ID:qualifier". The ID has its release
 * characters removed and its padding trimmed.
 */
package com.selravia.ics.util;

import static org.junit.Assert.assertEquals;

import com.ge.is.venus.edi.EdiInterchange;
import com.selravia.ics.tip.MetaData;

import org.junit.Test;

/**
 * The qualified addresses of an interchange, read by the EDI parser stand-in from its envelope.
 */
public class AddressUtilitiesTest
{
	/**
	 * The envelope class names handed to whichInList; only an X12 or an EDIFACT start is accepted.
	 */
	private static final String C_ENVELOPES[] = {
		"com.ge.is.venus.edi.EdiInterchangeAnsi", "com.ge.is.venus.edi.EdiInterchangeEdifact" };

	@Test
	public void qualifiedAddressesComeFromTheEnvelope() throws Throwable
	{
		// UNA with its own separators; "?*" is a released element separator inside the sender ID
		assertAddresses("UNA;*.? !UNB*UNOA;3*SEND?*1;ZZ*RECEIVER;14*240102;1030*C1!UNH*1*ORDERS;D;96A;UN!UNT*2*1!UNZ*1*C1!",
			"SEND*1:ZZ", "RECEIVER:14");
		// ISA fields are fixed width and padded
		assertAddresses("ISA*00*          *00*          *ZZ*XSENDER        *01*XRECV          "
			+ "*240102*1030*U*00401*000000007*0*P*>~GS*PO*XS*XR*20240102*1030*1*X*004010~ST*850*1~SE*2*1~GE*1*1~IEA*1*000000007~",
			"XSENDER:ZZ", "XRECV:01");
	}

	private static void assertAddresses(String sData, String sSender, String sReceiver) throws Throwable
	{
		byte[] barrData = sData.getBytes("ISO-8859-1");
		// In the EDIFACT case the UNA makes '?' the release character, so "SEND?*1" gives
		// "SEND*1". In the ISA case, "XSENDER        " is trimmed to "XSENDER".
		EdiInterchange interchange = EdiInterchange.whichInList(barrData, 0, barrData.length, C_ENVELOPES);
		MetaData meta = new MetaData(interchange, 1);

		// The second argument picks the sender when true and the receiver when false.
		assertEquals(sSender, AddressUtilities.getQualifiedAddress(meta, true, interchange, false));
		assertEquals(sReceiver, AddressUtilities.getQualifiedAddress(meta, false, interchange, false));
	}
}
