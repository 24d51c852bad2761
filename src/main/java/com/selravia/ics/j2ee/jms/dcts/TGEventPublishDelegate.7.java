package com.selravia.ics.j2ee.jms.dcts;
import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.xml.File;
import com.selravia.ics.j2ee.xml.ObjectFactory;
import com.selravia.ics.util.AddressUtilities;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class TGEventPublishDelegate implements ServiceActivationInterface {

	private static final TimeZone tzGMT;

	/**
	 * Builds the File element for one event, taking each field from the IC row where one is given
	 * and otherwise from the event's value object. Either row may be null; with both null only a
	 * warning is logged and every field comes from the event. Number parsing and unexpected
	 * subclasses can throw out of this method.
	 */
	private File createFile(ObjectFactory objFactory, String eventType, TGEventFeedEvent event, ICTable icTbl, XLogTable xlogTbl)
			throws JAXBException, Exception {

		String sElemEVO = null;
		JAXBElement<String> sElemJAXB = null;
		ExcessStorageEventValueObject xstorevo = null;
		SRPPostboxValueObject srpevo = null;

		if (icTbl != null) {
			ICSLogger.debug("createFile():icTbl NOT null");
		}

		if (xlogTbl != null) {
			ICSLogger.debug("createFile():xlogTbl NOT null");
		}
		if (icTbl == null && xlogTbl == null) {
			ICSLogger.warn("createFile(): NO IC and XLOG records found");
		}

		// The content list keeps insertion order, so the order of the add calls below fixes the
		// order of the child elements in the output.
		File file = objFactory.createFile();
		JAXBElement<String> charcnt = objFactory.createFileCharcount("");
		if (icTbl != null) {
			charcnt.setValue("" + icTbl.lCharCount);
			file.getContent().add(charcnt);
		} else {

			String sCharCnt = null;
			if (event.bevo instanceof SRPPostboxValueObject) {
				srpevo = (SRPPostboxValueObject) event.bevo;
				sCharCnt = srpevo.sCharCount;
			} else if (event.bevo instanceof ExcessStorageEventValueObject) {
				xstorevo = (ExcessStorageEventValueObject) event.bevo;
				sCharCnt = xstorevo.sCharCount;
			}

			// The emptiness test runs first so that parseLong never sees null or blanks. A
			// non-numeric count throws NumberFormatException out of the method. A count of zero or
			// less writes no charcount element.
			if (isNotNullAndTrimmedValueNotEmpty(sCharCnt) && Long.parseLong(sCharCnt.trim()) > 0) {
				charcnt.setValue(sCharCnt.trim());
				file.getContent().add(charcnt);
			}

		}

		if (icTbl != null) {
			// The cast keeps only the low 32 bits of lCopyNo.
			JAXBElement<Integer> copy = objFactory.createFileCopynumber(new Integer((int) icTbl.lCopyNo));
			file.getContent().add(copy);
		} else if (isNotNullAndTrimmedValueNotEmpty(event.bevo.sCopyNo)) {
			// The value is parsed untrimmed, so any non-digit character, a blank included, throws
			// NumberFormatException.
			JAXBElement<Integer> copy = objFactory.createFileCopynumber(new Integer(event.bevo.sCopyNo));
			file.getContent().add(copy);
		}

		DatatypeFactory dataTypeFactory = DatatypeFactory.newInstance();
		JAXBElement<XMLGregorianCalendar> ts = null;

		if (xlogTbl != null) {
			// The calendar is built in GMT and copied into a GregorianCalendar of the same zone,
			// so the XML value carries a zero offset.
			Calendar cal = Calendar.getInstance(tzGMT);
			cal.setTime(xlogTbl.dtSessionStart);
			GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
			gcal.setTime(cal.getTime());
			ts = objFactory.createFileCreatedtimestamp(dataTypeFactory.newXMLGregorianCalendar(gcal));

		} else {
			ts = objFactory.createFileCreatedtimestamp(dataTypeFactory.newXMLGregorianCalendar(new GregorianCalendar(tzGMT)));
		}
		if (ts != null) {
			file.getContent().add(ts);
		}

		if (eventType.equals("icsacceptance") && xlogTbl != null) {
			Calendar cal = Calendar.getInstance(tzGMT);
			cal.setTime(xlogTbl.dtSessionStart);
			GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
			gcal.setTime(cal.getTime());
			JAXBElement<XMLGregorianCalendar> ats = objFactory.createFileAcceptedtimestamp(dataTypeFactory.newXMLGregorianCalendar(gcal));
			file.getContent().add(ats);
		}

		// These mailbag send events take their addresses later, from the MbagOMPevent fields,
		// without the split and recombine done here.
		if (!eventType.equals("mailbagfilesent") && !eventType.equals("mailbagfilesendfailed")
				&& !eventType.equals("mailbagfileresent") && !eventType.equals("mailbagfileresendfailed")) {
			String sSenderEDIAddress;
			String sSenderEDIAddressQual;
			if (icTbl != null) {
				new AddressReferenceTableHelper();
				// The address is recombined with its qualifier in front, at a width of 35, and
				// then trimmed.
				JAXBElement<String> sender = objFactory.createFileSenderaddress(AddressUtilities.combineAddressUseLeadingQualifier(
						icTbl.sSenderEDIAddress, icTbl.sSenderEDIAddressQual, 35).trim());
				file.getContent().add(sender);
			} else if (event.bevo.sSender != null) {
				StringBuffer sbufAddress = new StringBuffer();
				StringBuffer sbufQualifier = new StringBuffer();
				// The event holds sender and qualifier in one string; splitting and recombining
				// puts them in the same form as the table-sourced address.
				AddressUtilities.splitAddress(event.bevo.sSender.trim(), sbufAddress, sbufQualifier);
				sSenderEDIAddress = sbufAddress.toString();
				sSenderEDIAddressQual = sbufQualifier.toString();
				JAXBElement<String> sender = objFactory.createFileSenderaddress(AddressUtilities.combineAddressUseLeadingQualifier(
						sSenderEDIAddress, sSenderEDIAddressQual, 35).trim());
				file.getContent().add(sender);
			}
		}

		if (eventType.equals("icsmailboxed") || eventType.equals("icsreactivate")
				|| eventType.equals("icsexcessstorage")
				|| eventType.equals(event.bevo instanceof DocumentLevelEventValueObject)) {

			JAXBElement<XMLGregorianCalendar> mts = null;
			// For an SRP event of type icsexcessstorage neither inner branch matches, so mts stays
			// null and no mailboxed timestamp is written.
			if (event.bevo instanceof SRPPostboxValueObject) {
				SRPPostboxValueObject srpobj = (SRPPostboxValueObject) event.bevo;
				if (eventType.equals("icsmailboxed")) {
					if (srpobj.sDeliveryDate != null && srpobj.sDeliveryTime != null) {
						Calendar cal = parseDateTime("icsmailboxed", srpobj);
						GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
						gcal.setTime(cal.getTime());
						mts = objFactory.createFileMailboxedtimestamp(dataTypeFactory.newXMLGregorianCalendar(gcal));
					} else {
						mts = objFactory.createFileMailboxedtimestamp(dataTypeFactory.newXMLGregorianCalendar(new GregorianCalendar(tzGMT)));
					}
				} else if (eventType.equals("icsreactivate")) {
					if (srpobj.sReactivateDate != null && srpobj.sReactivateTime != null) {
						Calendar cal = parseDateTime("icsreactivate", srpobj);
						GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
						gcal.setTime(cal.getTime());
						mts = objFactory.createFileReactivatedtimestamp(dataTypeFactory.newXMLGregorianCalendar(gcal));
					} else {
						mts = objFactory.createFileReactivatedtimestamp(dataTypeFactory.newXMLGregorianCalendar(new GregorianCalendar(tzGMT)));
					}
				}

			} else if (xstorevo != null) {

				Calendar cal = xstorevo.getMailboxedTimestamp();
				if (cal != null) {
					GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
					gcal.setTime(cal.getTime());
					mts = objFactory.createFileMailboxedtimestamp(dataTypeFactory.newXMLGregorianCalendar(gcal));
				} else {
					mts = objFactory.createFileMailboxedtimestamp(dataTypeFactory.newXMLGregorianCalendar(new GregorianCalendar(tzGMT)));
				}

			} else if (icTbl != null && icTbl.nErrorCode == 0) {
				Calendar cal = Calendar.getInstance(tzGMT);
				cal.setTime(icTbl.dtSent);
				GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
				gcal.setTime(cal.getTime());
				mts = objFactory.createFileMailboxedtimestamp(dataTypeFactory.newXMLGregorianCalendar(gcal));
			} else {
				mts = objFactory.createFileMailboxedtimestamp(dataTypeFactory.newXMLGregorianCalendar(new GregorianCalendar(tzGMT)));
			}

			if (mts != null) {
				file.getContent().add(mts);
			}
		}

		if (!eventType.equals("mailbagfilesent") && !eventType.equals("mailbagfilesendfailed")
				&& !eventType.equals("mailbagfileresent") && !eventType.equals("mailbagfileresendfailed")) {
			String sReceiverEDIAddress;
			String sReceiverEDIAddressQual;
			if (icTbl != null) {
				JAXBElement<String> receiver = objFactory.createFileReceiveraddress(AddressUtilities.combineAddressUseLeadingQualifier(
						icTbl.sReceiverEDIAddress, icTbl.sReceiverEDIAddressQual, 35).trim());
				file.getContent().add(receiver);
			} else if (event.bevo.sReceiver != null) {
				StringBuffer sbufAddress = new StringBuffer();
				StringBuffer sbufQualifier = new StringBuffer();
				AddressUtilities.splitAddress(event.bevo.sReceiver.trim(), sbufAddress, sbufQualifier);
				sReceiverEDIAddress = sbufAddress.toString();
				sReceiverEDIAddressQual = sbufQualifier.toString();
				JAXBElement<String> receiver = objFactory.createFileReceiveraddress(AddressUtilities.combineAddressUseLeadingQualifier(
						sReceiverEDIAddress, sReceiverEDIAddressQual, 35).trim());
				file.getContent().add(receiver);
			}
		}
		// A non-blank APRF on the event wins over the table's doc type. Only the event value is
		// trimmed.
		String tmp = event.bevo.sAPRF;
		if (isNotNullAndTrimmedValueNotEmpty(tmp)) {
			tmp = tmp.trim();
			JAXBElement<String> aprf = objFactory.createFileAprf(tmp);
			file.getContent().add(aprf);
		} else if (icTbl != null) {
			if (isNotNullAndNotEmpty(icTbl.sDocType)) {
				JAXBElement<String> aprf = objFactory.createFileAprf(icTbl.sDocType);
				file.getContent().add(aprf);
			}
		}
		tmp = event.bevo.sSNRF;
		if (isNotNullAndTrimmedValueNotEmpty(tmp)) {
			tmp = tmp.trim();
			JAXBElement<String> snrf = objFactory.createFileSnrf(tmp);
			file.getContent().add(snrf);
		} else if (icTbl != null) {
			if (isNotNullAndNotEmpty(icTbl.sControlNumber)) {
				JAXBElement<String> snrf = objFactory.createFileSnrf(icTbl.sControlNumber);
				file.getContent().add(snrf);
			}
		}

		if (eventType.equals("icspending")) {
			if (event.bevo instanceof SRPPostboxValueObject) {
				SRPPostboxValueObject srpobj = (SRPPostboxValueObject) event.bevo;
				// An SRP pending event without both an accepted date and time writes no pending
				// timestamp at all.
				if (srpobj.sAcceptedDate != null && srpobj.sAcceptedTime != null) {

					Calendar cal = parseDateTime("icspending", srpobj);
					GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
					gcal.setTime(cal.getTime());
					JAXBElement<XMLGregorianCalendar> pts = objFactory.createFilePendingtimestamp(dataTypeFactory
							.newXMLGregorianCalendar(gcal));
					file.getContent().add(pts);

				}
			} else {
				if (icTbl != null) {
					if (icTbl.nErrorCode == 16) {
						Calendar cal = Calendar.getInstance(tzGMT);
						cal.setTime(icTbl.dtSent);
						GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
						gcal.setTime(cal.getTime());
						JAXBElement<XMLGregorianCalendar> pts = objFactory.createFilePendingtimestamp(dataTypeFactory
								.newXMLGregorianCalendar(gcal));
						file.getContent().add(pts);
					} else {
						JAXBElement<XMLGregorianCalendar> pts = objFactory.createFilePendingtimestamp(dataTypeFactory
								.newXMLGregorianCalendar(new GregorianCalendar(tzGMT)));
						file.getContent().add(pts);
					}
				} else {
					JAXBElement<XMLGregorianCalendar> pts = objFactory.createFilePendingtimestamp(dataTypeFactory
							.newXMLGregorianCalendar(new GregorianCalendar(tzGMT)));
					file.getContent().add(pts);
				}
			}
		}

		// The type starts empty and is written only if some branch gives it a value. FTP events of
		// other types and mailbag events without a file type get no type element.
		JAXBElement<String> type = objFactory.createFileType("");
		if (icTbl != null) {
			switch (icTbl.cDataType) {
			case 'B':
				type.setValue("BIN");
				break;
			case 'E':
				type.setValue("EDI");
				break;
			// Unknown table codes map to XML here, while unknown event codes below map to BIN.
			default:
				type.setValue("XML");
				break;
			}
		} else if (event.bevo instanceof FtpEvent) {
			FtpEvent ftpevo = (FtpEvent) event.bevo;
			BasicEventValueObject bevo = event.bevo;

			// Each cast relies on the event type matching the value object's subclass; a mismatch
			// throws ClassCastException.
			if (eventType.equals("iftpfailed")) {
				FtpFailedEvent ftpfail = (FtpFailedEvent) ftpevo;
				type.setValue(ftpfail.dataStandard);
				sElemEVO = ftpfail.fileName;
			} else if (eventType.equals("iftpget")) {
				FtpGetEvent ftpget = (FtpGetEvent) ftpevo;
				type.setValue(ftpget.dataStandard);
				sElemEVO = ftpget.fileToGet;
			} else if (eventType.equals("iftpput")) {
				FtpPutEvent ftpput = (FtpPutEvent) ftpevo;
				type.setValue(ftpput.dataStandard);
				sElemEVO = bevo.sSenderFileName;
			} else {
				sElemEVO = null;
			}

			if (sElemEVO != null) {
				sElemEVO = sElemEVO.trim();
				sElemJAXB = objFactory.createFileName(sElemEVO);
				file.getContent().add(sElemJAXB);
			}

			if (eventType.equals("iftpfilereceived")) {
				FtpReceivedEvent ftprcvd = (FtpReceivedEvent) ftpevo;
				sElemEVO = String.valueOf(ftprcvd.fileSize);
			} else if (eventType.equals("iftpputfailed")) {
				FtpPutFailedEvent ftpputfail = (FtpPutFailedEvent) ftpevo;
				sElemEVO = String.valueOf(ftpputfail.fileSize);
			} else if (eventType.equals("iftpgetfailed")) {
				FtpGetFailedEvent ftpgetfail = (FtpGetFailedEvent) ftpevo;
				sElemEVO = String.valueOf(ftpgetfail.fileSize);
			} else if (eventType.equals("iftpfilesent")) {
				FtpSentEvent ftpsent = (FtpSentEvent) ftpevo;
				sElemEVO = String.valueOf(ftpsent.fileSize);
			} else {
				sElemEVO = null;
			}

			if (sElemEVO != null) {
				sElemEVO = sElemEVO.trim();
				sElemJAXB = objFactory.createFileSizeinbytes(sElemEVO);
				file.getContent().add(sElemJAXB);
			}

			// The scratch variables are cleared so that later branches start from null.
			sElemEVO = null;
			sElemJAXB = null;
		} else if (event.bevo instanceof MbagEventValue) {
			if (eventType.equals("mailbagfilereceived") || eventType.equals("mailbagfilereceivefailed")
					|| eventType.equals("mailbagfilereceivedone")) {
				MbagIMPevent IMPevo = (MbagIMPevent) event.bevo;
				if (IMPevo.sMbagFilename != null) {
					sElemEVO = IMPevo.sMbagFilename.trim();
					sElemJAXB = objFactory.createFileName(sElemEVO);
					file.getContent().add(sElemJAXB);
					sElemEVO = null;
				}

				// The mailbag APRF is used only when the event APRF is null. A blank but non-null
				// sAPRF adds no APRF here or above.
				if (IMPevo.sMbagFileAprf != null && IMPevo.sAPRF == null) {
					sElemEVO = IMPevo.sMbagFileAprf.trim();
					sElemJAXB = objFactory.createFileAprf(sElemEVO);
					file.getContent().add(sElemJAXB);
					sElemEVO = null;
				}
				if (IMPevo.sMbagFileType != null) {
					type.setValue(IMPevo.sMbagFileType);
				}
			}
			if (eventType.equals("mailbagfilesent") || eventType.equals("mailbagfilesendfailed")
					|| eventType.equals("mailbagfileresent") || eventType.equals("mailbagfileresendfailed")) {
				MbagOMPevent OMPevo = (MbagOMPevent) event.bevo;
				if (OMPevo.sMbagFilename != null) {
					sElemEVO = OMPevo.sMbagFilename.trim();
					sElemJAXB = objFactory.createFileName(sElemEVO);
					file.getContent().add(sElemJAXB);
					sElemEVO = null;
				}
				if (OMPevo.sSender != null) {
					sElemEVO = OMPevo.sSender.trim();
					sElemJAXB = objFactory.createFileSenderaddress(sElemEVO);
					file.getContent().add(sElemJAXB);
					sElemEVO = null;
				}

				if (OMPevo.sReceiver != null) {
					sElemEVO = OMPevo.sReceiver.trim();
					sElemJAXB = objFactory.createFileReceiveraddress(sElemEVO);
					file.getContent().add(sElemJAXB);
					sElemEVO = null;
				}
			}
		} else {
			String datatype = event.bevo.sDataType;
			if (datatype != null) {
				datatype = datatype.trim();
				if (datatype.equals("B")) {
					type.setValue("BIN");
				} else if (datatype.equals("C")) {
					type.setValue("EDI");
				} else if (datatype.equals("E")) {
					type.setValue("EDI");
				} else if (datatype.equals("X")) {
					type.setValue("XML");
				} else {
					type.setValue("BIN");
				}
			} else {
				type.setValue("BIN");
			}
		}
		if (type != null && type.getValue() != null && !"".equals(type.getValue())) {
			file.getContent().add(type);
		}

		if (icTbl != null) {
			JAXBElement<Integer> position = objFactory.createFilePosition(new Integer(icTbl.nSenderICPosition));
			file.getContent().add(position);
		} else if (isNotNullAndTrimmedValueNotEmpty(event.bevo.sICPosition)) {
			JAXBElement<Integer> position = null;
			try {
				// Unlike the copy number, a non-numeric position does not fail; it becomes 0.
				position = objFactory.createFilePosition(new Integer(Integer.parseInt(event.bevo.sICPosition.trim())));
			} catch (NumberFormatException e) {
				position = objFactory.createFilePosition(new Integer(0));
			}
			file.getContent().add(position);
		} else if (event.bevo instanceof AcceptanceEventValueObject) {
			JAXBElement<Integer> position = objFactory.createFilePosition(new Integer(0));
			file.getContent().add(position);
			JAXBElement<Integer> copy = objFactory.createFileCopynumber(new Integer(0));
			file.getContent().add(copy);
		}

		if (eventType.equals("icsextracted")) {

			if (icTbl != null && icTbl.dtReceived != null) {
				Calendar cal = Calendar.getInstance(tzGMT);
				cal.setTime(icTbl.dtReceived);
				GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
				gcal.setTime(cal.getTime());
				JAXBElement<XMLGregorianCalendar> ets = objFactory.createFileExtractedtimestamp(dataTypeFactory
						.newXMLGregorianCalendar(gcal));
				file.getContent().add(ets);
			} else if (event.bevo instanceof SRPPostboxValueObject) {
				SRPPostboxValueObject srpObj = (SRPPostboxValueObject) event.bevo;
				Calendar cal = parseDateTime("icsextracted", srpObj);
				GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
				gcal.setTime(cal.getTime());
				JAXBElement<XMLGregorianCalendar> ets = objFactory.createFileExtractedtimestamp(dataTypeFactory
						.newXMLGregorianCalendar(gcal));
				file.getContent().add(ets);
			}
		}

		if (eventType.equals("icsrejected") || eventType.equals("ics3rdpartyreject")) {

			// Codes 0 and 16 are treated as mailboxed and pending, so only other codes take dtSent
			// as the rejected time.
			if (icTbl != null && icTbl.nErrorCode != 16 && icTbl.nErrorCode != 0) {
				Calendar cal = Calendar.getInstance(tzGMT);
				cal.setTime(icTbl.dtSent);
				GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
				gcal.setTime(cal.getTime());
				JAXBElement<XMLGregorianCalendar> rts = objFactory.createFileRejectedtimestamp(dataTypeFactory
						.newXMLGregorianCalendar(gcal));
				file.getContent().add(rts);

			} else if (event.bevo instanceof SRPPostboxValueObject) {
				SRPPostboxValueObject srpObj = (SRPPostboxValueObject) event.bevo;
				// ics3rdpartyreject is parsed with the "icsrejected" key as well.
				Calendar cal = parseDateTime("icsrejected", srpObj);
				GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
				gcal.setTime(cal.getTime());
				JAXBElement<XMLGregorianCalendar> rts = objFactory.createFileRejectedtimestamp(dataTypeFactory
						.newXMLGregorianCalendar(gcal));
				file.getContent().add(rts);
			}

		}

		if (eventType.equals("icsextracted")) {
			// A table count of 0 falls back to the SRP count. For example, a table count of 0 and
			// an SRP value of " 3 " give 3. An unparsable SRP value gives 0, and a result of 0
			// writes no element.
			long extractionCount = 0;
			if (icTbl != null) {
				extractionCount = icTbl.lExtractCount;
			}

			if (event.bevo instanceof SRPPostboxValueObject && extractionCount == 0) {
				SRPPostboxValueObject vo = (SRPPostboxValueObject) event.bevo;

				if (vo.sExtractionCount != null && vo.sExtractionCount.trim().length() > 0) {
					try {
						extractionCount = Integer.parseInt(vo.sExtractionCount.trim());
					} catch (NumberFormatException n) {
						extractionCount = 0;
					}
				}
			}

			if (extractionCount != 0) {
				// The cast keeps only the low 32 bits of the count.
				JAXBElement<Integer> ec = objFactory.createFileExtractioncount(new Integer((int) extractionCount));
				file.getContent().add(ec);
			}
		}

		// The ciid is added only when some other element was added, so an event that yields no
		// fields returns an empty File rather than one holding only a ciid.
		if (!file.getContent().isEmpty()) {
			JAXBElement<String> ciid = objFactory.createFileCiid(event.bevo.sComponentInstanceID);
			file.getContent().add(ciid);
		}

		return file;
	}

}
