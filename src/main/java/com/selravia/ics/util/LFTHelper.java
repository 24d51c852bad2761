/*
 * Builds an XML pointer document from the interchange data held in the current user session, and
 * decides whether that interchange should be passed as a pointer. getPointerData reads session
 * values through SessionContextFactory and adds them as elements to an Interchange built by
 * ObjectFactory. It also looks up the sender and receiver user numbers, then marshals the result
 * with the static JAXBContext created once when the class loads. sendAsPointer checks the DSM key
 * first, then the LFT flags of the sender user, the receiver user and, if set, the receiver's
 * remote service, and answers true only when every check passes.
 */
package com.selravia.ics.util;

import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.EEEUsersTable;
import com.selravia.ics.j2ee.db.OTXServicesTableHelper;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.db.datastorage.ICSDataStore;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.util.xml.Interchange;
import com.selravia.ics.util.xml.ObjectFactory;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Helper class to return the Pointer message for LFT
 *
 */

public class LFTHelper {

	// A new instance of the JAXBContext class. It contains references to all
	// Java classes namely Interchange, ObjectFactory etc. used to map to xml elements
	private static JAXBContext jc = null;
	// Static block to initialize the JAXBContext.
	static {
		// If creating the context fails, the error is only printed and jc stays null, so a later
		// getPointerData call fails when it calls jc.createMarshaller.
		try {
			// The JaxbContext is created here with the package name "com.selravia.ics.util.xml"
			// as a parameter.
			jc = JAXBContext.newInstance("com.selravia.ics.util.xml");
		} catch (JAXBException e) {
			System.out.println("Exception occurred while initializing the ICMetaData.JAXBContext"
							+ e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Builds the pointer document for the current interchange of the user session.
	 */
	public String getPointerData() throws Exception {
		SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
		ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();
		ICSUserSession userSession = sessionCtxFact.createICSUserSessionContext();

		ObjectFactory objFactory = new ObjectFactory();

		// Create object for Interchange
		Interchange interchange = objFactory.createInterchange();

		// Add the contents of the Pointer
		List<Serializable> interchangeContent = interchange.getContent();
		// The content list is written out in list order, so the order of these add calls fixes the
		// order of elements in the document.
		interchangeContent.add(objFactory.createInterchangeAPRF(userSessionData.getApplicationReference()));
		interchangeContent.add(objFactory.createInterchangeControlNumber(userSessionData.getControlNumber()));
		interchangeContent.add(objFactory.createInterchangeDSMKey(userSessionData.getInterchangeDSMKey()));
		interchangeContent.add(objFactory.createInterchangeEnvelopeType(userSessionData.getEnvelopeType()));

		StringBuffer sbufAddress = new StringBuffer();
		StringBuffer sbufQualifier = new StringBuffer();
		// splitAddress fills the two buffers from the combined sender value, and both parts are
		// read back with toString straight away.
		AddressUtilities.splitAddress(userSessionData.getSender(), sbufAddress, sbufQualifier);
		interchangeContent.add(objFactory.createInterchangeSenderAddress(sbufAddress.toString()));
		interchangeContent.add(objFactory.createInterchangeSenderQualifier(sbufQualifier.toString()));

		// The same buffers are reused for the receiver, and the sender parts were already copied
		// into elements before this call.
		AddressUtilities.splitAddress(userSessionData.getReceiver(), sbufAddress, sbufQualifier);
		interchangeContent.add(objFactory.createInterchangeReceiverAddress(sbufAddress.toString()));
		interchangeContent.add(objFactory.createInterchangeReceiverQualifier(sbufQualifier.toString()));
		interchangeContent.add(objFactory.createInterchangeSize(Long.valueOf(userSessionData.getFileSize())));
		// String concatenation turns the data type value into its text form for the element.
		interchangeContent.add(objFactory.createInterchangeDataType("" + userSessionData.getDataType()));
		interchangeContent.add(objFactory.createInterchangeIntServiceRef(userSessionData.getInternalServiceReference()));

		AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
		// User numbers are looked up from the full sender and receiver values, not from the split
		// address parts.
		long lSenderUserNo = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru(userSessionData.getSender());
		long lReceiverUserNo = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru(userSessionData.getReceiver());

		interchangeContent.add(objFactory.createInterchangeSenderUserNo(Long.valueOf(lSenderUserNo)));
		interchangeContent.add(objFactory.createInterchangeReceiverUserNo(Long.valueOf(lReceiverUserNo)));

		// setting the duplicate check
		if ((userSessionData.getDuplicateCheck() == 'N') || (userSessionData.getDuplicateCheck() == 'Y')) {
			// Only the values 'N' and 'Y' produce a DuplicateCheck element, and any other value
			// leaves the element out.
			interchangeContent.add(objFactory.createInterchangeDuplicateCheck(""
							+ userSessionData.getDuplicateCheck()));
		}
		

		/*
		 * Marshal the content
		 */
		// Create a stream to hold the xml stream
		ByteArrayOutputStream barros = new ByteArrayOutputStream();
		// Create a marshaller
		Marshaller m = jc.createMarshaller();
		// Formatted output adds line breaks and indentation to the XML text that is returned and
		// logged.
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		// Marshal the content to the stream
		m.marshal(interchange, barros);

		// The marshalled bytes are decoded with the platform default charset.
		String finalPointerDoc = new String(barros.toByteArray());
		
		ICSLogger.debug("LFTHelper.getPointerData - content for ["
						+ userSessionData.getInternalServiceReference() + "] for sender ["
						+ userSessionData.getSender() + "] and receiver [" + userSessionData.getReceiver()
						+ "] and ILOG of [" + userSession.getILog() + "] and interchange number ["
						+ userSessionData.getPosition() + "]\n" + finalPointerDoc);

		return finalPointerDoc;
	}

	/**
	 * Returns false unless every lookup succeeds and each LFT check is true, and a caught
	 * exception also gives false.
	 */
	public boolean sendAsPointer()
	{
		boolean passPointer = false;
		SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
		ICSUserSession userSession = sessionCtxFact.createICSUserSessionContext();
		ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();
		// This check runs before the try block, so any exception it throws reaches the caller
		// instead of being logged here.
		if( ICSDataStore.isNewDSMKey(userSessionData.getInterchangeDSMKey()) == null ) return false;
		try 
		{
			AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
			long lSenderUserNo = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru(userSessionData.getSender());
			long lReceiverUserNo = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru(userSessionData.getReceiver());
			EEEUsersTable eeeUsers = new EEEUsersTable();
			eeeUsers.select(lSenderUserNo);
			ICSLogger.debug("Sender LFTEnabled [" + userSessionData.getSender() + "] User No ["+ lSenderUserNo +"] :"+eeeUsers.bLFTEnabled);
			if(eeeUsers.bLFTEnabled == true )
			{
				eeeUsers.select(lReceiverUserNo);
				ICSLogger.debug("Receiver LFTEnabled [" + userSessionData.getReceiver() + "] User No ["+ lReceiverUserNo +"] :"+eeeUsers.bLFTEnabled);
				if(eeeUsers.bLFTEnabled == true )
				{
					UsersTableHelper userHelper = new UsersTableHelper();

					String remoteService = userHelper.getRemoteService(lReceiverUserNo);
					ICSLogger.debug("Receiver [" + userSessionData.getReceiver() + "] User No ["+ lReceiverUserNo +"] RemoteService:"+ remoteService );
					// An empty remote service name is enough to allow the pointer, while a null
					// name takes the else branch and is passed to select.
					if("".equals(remoteService) )
					{
						passPointer = true;
					}
					else
					{
						// When the receiver has a remote service, that service's own LFT flag
						// decides the result.
						OTXServicesTableHelper otxServiceHelper = new OTXServicesTableHelper();
						otxServiceHelper.select(remoteService);
						ICSLogger.debug("Receiver [" + userSessionData.getReceiver() + "] User No ["+ lReceiverUserNo +"] RemoteService ["+ remoteService + "] Enabled:" + otxServiceHelper.bLFTEnabled );
						if( otxServiceHelper.bLFTEnabled == true )
						{
							passPointer = true;
						}
					}// end if... else...
				}// end if...
			}// end if...
		} 
		catch(SQLException sqlExp)
		{
			// passPointer is set to true only as the last step of a branch, so after any caught
			// exception it is still false.
			ICSLogger.warn("LFTHelper.sendAsPointer - SQLException occured: ["
							+ userSessionData.getInternalServiceReference() + "] for sender ["
							+ userSessionData.getSender() + "] and receiver [" + userSessionData.getReceiver()
							+ "] and ILOG of [" + userSession.getILog() + "] and interchange number ["
							+ userSessionData.getPosition()+"] ", sqlExp);
		}
		catch(Exception ex)
		{
			ICSLogger.warn("LFTHelper.sendAsPointer - Unpredicted Exception occured: ["
							+ userSessionData.getInternalServiceReference() + "] for sender ["
							+ userSessionData.getSender() + "] and receiver [" + userSessionData.getReceiver()
							+ "] and ILOG of [" + userSession.getILog() + "] and interchange number ["
							+ userSessionData.getPosition()+"] ", ex);
		}
		// Example: sender and receiver both enabled with remote service "" gives true, and a
		// disabled receiver gives false without the remote service being read.
		return passPointer;
	}
}
