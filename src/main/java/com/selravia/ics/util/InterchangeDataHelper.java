/*
 * Rewrites the routing data of an interchange, either EDI or parsed XML, and returns the result
 * through TemporaryInputFileStreamFactory. For EDI, sender and receiver strings are split,
 * recombined with the qualifier first and trimmed. StartSegmentBuilder then builds a new start
 * segment, and replaceStartSegment streams the original data with that segment swapped in. For
 * XML, the addresses are set on the document and the document is serialized again. Every path
 * reads the user session data, and its file size picks the destination: above 10000 a temporary
 * file, otherwise a byte array.
 */
package com.selravia.ics.util;

import com.ge.is.venus.edi.EdiInterchange;
import com.ge.is.venus.edi.EdiInterchangeBG;
import com.ge.is.venus.ediparser.StartSegmentBuilder;
import com.ge.is.venus.ediparser.StartSegmentBuilderException;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.xml.XMLDoc;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The <code>InterchangeDataHelper</code> class provides support for
 * manipulating interchange data.
 * 
 */
public class InterchangeDataHelper {

	//~ Static fields/initializers ***************************************************************************************

	public static final String UNA_SEGMENT = "UNA";

	//~ Methods **********************************************************************************************************

	/**
	 * This method will do an in-situ replacement of the routing values in the supplied interchange
	 * object with the values supplied in the sReceiver sting.
	 *
	 * @param interchange - The interchange who's routing data is to be replaced
	 * @param sReceiver - The new receiver network address for the file
	 * @param isOriginalData - The data for the interchange excluding any autoack flag data
	 *
	 * @return TemporaryInputFileStreamFactory
	 *
	 * @throws Exception
	 */
	public static TemporaryInputFileStreamFactory replaceReceiver(EdiInterchange interchange, String sReceiver,
	                                                              InputStream isOriginalData)
	            throws Exception {
		try {

			StringBuffer strbufAddr = new StringBuffer();
			StringBuffer strbufQual = new StringBuffer();

			// splitAddress fills the two buffers with the address and qualifier parts of
			// sReceiver. They are then joined again with the qualifier first to form the value
			// placed in the start segment.
			AddressUtilities.splitAddress(sReceiver, strbufAddr, strbufQual);

			String sReversedAddress = AddressUtilities.combineAddressUseLeadingQualifier(strbufAddr.toString(),
			                                                                             strbufQual.toString(), -1);

			// The BG12 flag is set on the interchange right after this, before
			// StartSegmentBuilder.build is called.
			sReversedAddress = sReversedAddress.trim(); // We have places which insert either whitespace or nulls into the RecvAddr column
			                                            // StartSegmentBuilder is not written as to cope with bad input data
			setBGFlagIfRequired(interchange);

			// Note: We set the recipient address only, the sender ID stays the same
			return replaceStartSegment(interchange, StartSegmentBuilder.build(interchange, sReversedAddress, 1),
			                           isOriginalData);
		} catch (StartSegmentBuilderException ssbe) {
			ICSLogger.warn("Encountered problem in start segment builder. Message was: " + ssbe.getMessage());
			// Rethrown after logging, so the caller still receives the builder's own exception
			// type.
			throw ssbe;
		}
	}

	/**
	 * This method will do an in-situ replacement of the routing values in the supplied XML
	 * object with the values supplied in the sReceiver string.
	 *
	 * @param xmlDoc The xml document whose routing data is to be replaced
	 * @param sReceiver The new receiver network address for the file
	 *
	 * @return TemporaryInputFileStreamFactory
	 *
	 * @throws Exception
	 */
	public static TemporaryInputFileStreamFactory replaceParsedXMLReceiver(XMLDoc xmlDoc, String sReceiver)
	            throws Exception {
		try {

			SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
			ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();

			// Only the receiver changes, and the whole document is then serialized again rather
			// than patched in its original bytes.
			xmlDoc.setReceiverAddress(sReceiver);

			// The size recorded in the session, not the serialized size, chooses the destination.
			// For example, a recorded size of 12000 goes to a temporary file, while 10000 or less
			// stays in memory.
			if (userSessionData.getFileSize() > 10000) {
				TemporaryOutputFileInstance tofinstance = TemporaryOutputFileFactory
				                                                     .createTempOutputFileInstance();
				// write out the new file
				File tempFile = tofinstance.getFile();
				BufferedOutputStream bos = tofinstance.getOutputStream();
				xmlDoc.serialize(bos);
				bos.flush();
				// The stream is closed before createInstance so the temporary file holds the
				// complete document when it is read back.
				bos.close();

				return TemporaryInputFileStreamFactory.createInstance(tempFile);
			} else {
				// Create a byte array
				ByteArrayOutputStream barros = new ByteArrayOutputStream();
				xmlDoc.serialize(barros);
				barros.flush();
				barros.close();

				return TemporaryInputFileStreamFactory.createInstance(barros.toByteArray());
			}
		} catch (Exception e) {
			ICSLogger.warn("Encountered problem in InterchangeDataHelper.replaceParsedXMLReceiver. Message was: " +
			               e.getMessage());
			throw e;
		}
	}

	/**
	 * This method will do an in-situ replacement of the routing values in the supplied interchange
	 * object with the values supplied in the sSender and sReceiver sting.
	 *
	 * @param interchange - The interchange who's routing data is to be replaced
	 * @param sSender - The new sender network address for the file
	 * @param sReceiver - The new receiver network address for the file
	 * @param isOriginalData - The data for the interchange excluding any autoack flag data
	 *
	 * @return TemporaryInputFileStreamFactory
	 *
	 * @throws Exception
	 */
	public static TemporaryInputFileStreamFactory replaceSenderReceiver(EdiInterchange interchange, String sSender,
	                                                                    String sReceiver, InputStream isOriginalData)
	            throws com.ge.is.venus.ediparser.StartSegmentBuilderException, Exception {
		try {

			StringBuffer strbufSndrAddr = new StringBuffer();
			StringBuffer strbufSndrQual = new StringBuffer();

			// Sender and receiver each go through the same split, qualifier-first recombination
			// and trim.
			AddressUtilities.splitAddress(sSender, strbufSndrAddr, strbufSndrQual);

			String sReversedSndrAddress = AddressUtilities.combineAddressUseLeadingQualifier(strbufSndrAddr.toString(),
			                                                                                 strbufSndrQual.toString(), -1);

			sReversedSndrAddress = sReversedSndrAddress.trim(); // We have places which insert either whitespace or nulls into the RecvAddr column
			                                                    // StartSegmentBuilder is not written as to cope with bad input data
			StringBuffer strbufRcvrAddr = new StringBuffer();
			StringBuffer strbufRcvrQual = new StringBuffer();

			AddressUtilities.splitAddress(sReceiver, strbufRcvrAddr, strbufRcvrQual);

			String sReversedRcvrAddress = AddressUtilities.combineAddressUseLeadingQualifier(strbufRcvrAddr.toString(),
			                                                                                 strbufRcvrQual.toString(), -1);

			sReversedRcvrAddress = sReversedRcvrAddress.trim();
			// Runs before StartSegmentBuilder.build, so the interchange already carries any BG12
			// flag when both addresses are written.
			setBGFlagIfRequired(interchange);

			return replaceStartSegment(interchange,
			                           StartSegmentBuilder.build(interchange, sReversedSndrAddress,
			                                                     sReversedRcvrAddress), isOriginalData);
		} catch (StartSegmentBuilderException ssbe) {
			ICSLogger.warn("Encountered problem in start segment builder. Message was: " + ssbe.getMessage());
			throw ssbe;
		}
	}

	/**
	 * This method will do an in-situ replacement of the routing values in the supplied xml
	 * object with the values supplied in the sSender and sReceiver sting.
	 *
	 * @param xmlDoc The xml document whose routing data is to be replaced
	 *
	 * @param sSender - The new sender network address for the file
	 * @param sReceiver - The new receiver network address for the file
	 *
	 * @return TemporaryInputFileStreamFactory
	 *
	 * @throws Exception
	 */
	public static TemporaryInputFileStreamFactory replaceParsedXMLSenderReceiver(XMLDoc xmlDoc, String sSender,
	                                                                             String sReceiver)
	            throws Exception {
		try {

			SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
			ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();

			// Both addresses are set before serializing; the size rule and the output handling
			// match replaceParsedXMLReceiver.
			xmlDoc.setSenderAddress(sSender);
			xmlDoc.setReceiverAddress(sReceiver);

			if (userSessionData.getFileSize() > 10000) { // large data goes to a temporary file
				TemporaryOutputFileInstance tofinstance = TemporaryOutputFileFactory
				                                                     .createTempOutputFileInstance();
				// write out the new file
				File tempFile = tofinstance.getFile();
				BufferedOutputStream bos = tofinstance.getOutputStream();
				xmlDoc.serialize(bos);
				bos.flush();
				bos.close();
				return TemporaryInputFileStreamFactory.createInstance(tempFile);
			} else { // small data stays in memory
				// Create a byte array
				ByteArrayOutputStream barros = new ByteArrayOutputStream();
				xmlDoc.serialize(barros);
				barros.flush();
				barros.close();

				return TemporaryInputFileStreamFactory.createInstance(barros.toByteArray());
			}
		} catch (Exception e) {
			ICSLogger.warn("Encountered problem in InterchangeDataHelper.replaceParsedXMLReceiver. Message was: " +
			               e.getMessage());
			throw e;
		}
	}

	/**
	 * Checks the file name to see if it is a file used in NFS.
	 * Determines whether or not the file is located on our file system.
	 * Checks the file name for the platform file separator.
	 * @param sFileName The name of the file contents to be archived
	 * @return whether or not the file is located on our file system.
	 */
	public static boolean isNFSBasedFile(String sFileName) {

		// A null name counts as NFS based, so it follows the same path as a name that contains a
		// path.
		if (sFileName == null) {
			return true;

		}
		// Example: on Unix, "/data/in/x.edi" returns true and "x.edi" returns false; only
		// File.separatorChar is checked.
		return sFileName.indexOf(File.separatorChar) != -1;
	}

	/**
	 * This method determines the release character used in writing the interchage
	 *
	 * @param barrSegmentData - The segment data for the UNA of UNB which the new field data length is being calculated.
	 * @param nOffset - The offset into the supplied segment buffer
	 * @param nLength - The length of the supplied segment data
	 *
	 * @return byte
	 */
	public static byte getReleaseCharacter(byte[] barrSegmentData, int nOffset, int nLength) {

		int nIdx = 0;
		byte byteReleaseChar = 0;

		// The scan needs more than two bytes after nOffset to hold the UNA tag.
		if ((barrSegmentData != null) && ((barrSegmentData.length - nOffset) > 0) &&
		        ((barrSegmentData.length - nOffset) > 2)) {

			// The loop keeps going after a match, so the last UNA found wins, and 0 is returned
			// when there is none.
			for (int nArrayIdx = nOffset; nArrayIdx < (barrSegmentData.length - 2); nArrayIdx++) {

				if ((barrSegmentData[nArrayIdx] == 'U') && (barrSegmentData[nArrayIdx + 1] == 'N') &&
				        (barrSegmentData[nArrayIdx + 2] == 'A')) {
					// A UNA tag is followed by the component separator, data element separator and
					// decimal mark, so the release character sits six bytes after the U. For
					// UNA:+.? ' this yields '?'.
					byteReleaseChar = barrSegmentData[nArrayIdx + 6];
				} else if (Character.isSpaceChar((char) barrSegmentData[nArrayIdx])) {
					continue;
				}
			}
		}

		return byteReleaseChar;
	}

	/**
	 * Streams isOriginalDataStream into a new output, keeping any leading EDIFACT UNA segment and
	 * dropping the original start segment up to its terminator. It writes sNewStartSegment in its
	 * place and then copies the remainder. The stream must be positioned at the very start of the
	 * interchange.
	 */
	protected static TemporaryInputFileStreamFactory replaceStartSegment(EdiInterchange interchange,
	                                                                     String sNewStartSegment,
	                                                                     InputStream isOriginalDataStream)
	            throws Exception {
		String sPrependedSegment = "";
		int nIdx = 0;
		int nSegTermIdx = 0;
		OutputStream bosNewData = null;
		boolean bSegTermFound = false;
		TemporaryOutputFileInstance tofinstance = null;
		File tempFile = null;

		SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
		ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();

		// data standard 0 is EDIFACT
		boolean bIsEdifact = (userSessionData.getDataStandard() == 0);
		// The interchange's segment separator marks where the UNA and the original start segment
		// end.
		byte byteSegTerm = interchange.getSegmentSeparator();

		// The same 10000 threshold as the XML methods decides between memory and a temporary file.
		if (userSessionData.getFileSize() <= 10000) { // use RAM
			bosNewData = new ByteArrayOutputStream();
		} else { // use temporary fileFactory
			tofinstance = TemporaryOutputFileFactory.createTempOutputFileInstance();
			tempFile = tofinstance.getFile();
			bosNewData = tofinstance.getOutputStream();
		}

		// Only EDIFACT data can begin with a UNA segment, and that segment must stay ahead of the
		// new start segment.
		if (bIsEdifact) { // Check to see if any UNA segment is present in EDIFACT data
			byte[] barrFirstThree = new byte[3];

			for (nIdx = 0; nIdx < 3; nIdx++) {
				barrFirstThree[nIdx] = (byte) isOriginalDataStream.read();
			}

			String sFirstThree = new String(barrFirstThree, 0, 3);

			// If the bytes are not UNA, the three bytes already read belong to the start segment
			// being dropped, and the skip loop below continues from there.
			if (sFirstThree.equals(UNA_SEGMENT)) {
				bosNewData.write(sFirstThree.getBytes());

				int nReadVal = 0;

				while ((nReadVal = isOriginalDataStream.read()) != -1) {
					bosNewData.write(nReadVal);
					nIdx++;

					if ((byte) nReadVal == byteSegTerm) {
						break; // Break out if we found the UNA segment terminator
					}
				}
			}
		}

		// Example with terminator ': for UNA:+.? 'UNB+...'UNH..., the UNA through its ' has
		// already been copied, this loop discards UNB+...', and copying resumes at UNH.
		if (!bSegTermFound) { // Skip the original start segment up to its terminator
			int nReadVal = 0;

			while ((nReadVal = isOriginalDataStream.read()) != -1) {
				nIdx++;

				if ((byte) nReadVal == byteSegTerm) {
					break; // Break out when we hit the UNB segment terminator
				}
			}
		}

		// The new start segment goes after any UNA and before the remaining original data.
		bosNewData.write(sNewStartSegment.getBytes());

		// now copy the rest of the original data over to the new file
		int nBytesRead = 0;
		byte[] barrBuffer = new byte[10000];

		// The rest of the stream is copied unchanged in blocks of up to 10000 bytes.
		while ((nBytesRead = isOriginalDataStream.read(barrBuffer)) != -1) {
			bosNewData.write(barrBuffer, 0, nBytesRead);
		}

		// Closing here completes the byte array or temporary file before it is handed to
		// TemporaryInputFileStreamFactory.
		bosNewData.close();

		// Return the new temp file instance
		if (userSessionData.getFileSize() <= 10000) { // use RAM
			// The same size test that chose the stream chooses this branch, so the cast meets only
			// the ByteArrayOutputStream created above.
			return TemporaryInputFileStreamFactory.createInstance(((ByteArrayOutputStream) bosNewData)
			                                                                                         .toByteArray());
		} else { // use temporary fileFactory
			return TemporaryInputFileStreamFactory.createInstance(tempFile);
		}
	}

	// Dealing with BG12
	protected static void setBGFlagIfRequired(EdiInterchange interchange) {
		SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
		ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();
		EdiInterchangeBG interchangeBG;

		// The flag is set only when the interchange is an EdiInterchangeBG and the session asks
		// for BG12; in every other case the interchange is left unchanged.
		if ((interchange instanceof EdiInterchangeBG) && userSessionData.isBG12()) {
			interchangeBG = (EdiInterchangeBG) interchange;
			interchangeBG.setBG12(true);
		}
	}
}
