package com.selravia.ics.j2ee.jms.dcts;
import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.CatalogTableHelper;
import com.selravia.ics.j2ee.db.ICMetaDataTable;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.xml.Ics;
import com.selravia.ics.j2ee.xml.ObjectFactory;
import java.sql.SQLException;
import java.util.Properties;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

public class TGEventPublishDelegate implements ServiceActivationInterface 
{	
	/*
	 * Builds the Ics object for the event, adding the sender, receiver, mailbox,
	 * charge and service reference elements that apply to the event type.
	 */
	private Ics createIcs(ObjectFactory objFactory, String eventType, TGEventFeedEvent event, ICTable icTbl, 
							XLogTable xlogTbl, long lSenderUserNo, long lReceiverUserNo) throws JAXBException, Exception
	{
	   ICSLogger.debug("createIcs():lSenderUserNo=" + lSenderUserNo + 
					   ", lReceiverUserNo=" + lReceiverUserNo);
		if(icTbl != null)
		{
			ICSLogger.debug("createIcs():icTbl NOT null");
		}

		if(xlogTbl != null)
		{
			ICSLogger.debug("createIcs():xlogTbl NOT null");
		}

		// Missing IC and XLOG records is only logged. The Ics is still built from the event alone.
		if((icTbl == null) && (xlogTbl == null))
		{
			ICSLogger.warn("createIcs(): NO IC and XLOG records found");
		}

		SRPPostboxValueObject srpObj = null;
		BasicEventValueObject bevo = null;
		FtpEvent ftpevo = null;
		String internalServiceReference = null;
		MbagEventValue mbevo = null;
		ExcessStorageEventValueObject xstorevo = null;
		UsersTableHelper usersTblHlpr = new UsersTableHelper();
		// Each typed reference is set only when event.bevo has that class. The branches below test
		// these references to decide which data source applies.
		if(event.bevo instanceof SRPPostboxValueObject)
		{
			srpObj = (SRPPostboxValueObject) (event.bevo);
		}
		if ((event.bevo instanceof AuthenticationEventValueObject) || (event.bevo instanceof AcceptanceEventValueObject)) 
		{
			bevo = event.bevo;
		}			
		if ((event.bevo instanceof FtpEvent)) 
		{
			ftpevo = (FtpEvent)event.bevo;
		}
		
		if ((event.bevo instanceof MbagEventValue)) 
		{
			mbevo = (MbagEventValue)event.bevo;
		}

		if ((event.bevo instanceof ExcessStorageEventValueObject)) 
		{
			xstorevo = (ExcessStorageEventValueObject)event.bevo;
		}
		
		// Create an ICS JAXBElement
		Ics ics = objFactory.createIcs();
		String sElemEVO = null;
		JAXBElement<String> sElemJAXB = null;
		
		//Component Instance ID
		sElemJAXB = objFactory.createIcsCiid(event.bevo.sComponentInstanceID);
		ics.getContent().add(sElemJAXB);
		
		/*Add Send File Key if it is present for Acceptance and Routing Events.*/
		if (eventType.equals("icsacceptance")
				&& isNotNullAndNotEmpty(((AcceptanceEventValueObject) event.bevo).sSendFileKey))
		{
			sElemJAXB = objFactory.createIcsSendfilekey(((AcceptanceEventValueObject) event.bevo).sSendFileKey);
			ics.getContent().add(sElemJAXB);
			sElemJAXB = null;
		}
		
		if(eventType.equals("icsrouting") 
				&& isNotNullAndNotEmpty(((RoutingDataEventValueObject) event.bevo).sSendFileKey))
		{
			sElemJAXB = objFactory.createIcsSendfilekey(((RoutingDataEventValueObject) event.bevo).sSendFileKey);
			ics.getContent().add(sElemJAXB);
			sElemJAXB = null;
		}		
		
		//Session ID
		if (eventType.equals("icsacceptance") || eventType.equals("icsauthentication")) 
		{
			if(isNotNullAndNotEmpty(event.bevo.sSessionID))
			{
				sElemJAXB = objFactory.createIcsSessionid(event.bevo.sSessionID);
			}
			ics.getContent().add(sElemJAXB);
			sElemJAXB = null;
		}
		
/*
 *		Begin use xlogTbl
 */
		if (xlogTbl != null) 
		{
			if (eventType.equals("icsrejected") 
					|| eventType.equals("ics3rdpartyreject")
					|| eventType.equals("icsmailboxed")
					|| eventType.equals("icsreactivate")
					|| eventType.equals("icspending")
					|| (mbevo != null)
				)
			{
				sElemJAXB = objFactory.createIcsSendfilekey(getSendFileKey(xlogTbl));
				ics.getContent().add(sElemJAXB);
				sElemJAXB = null;
			}
			
			// The access method from the XLOG record is published only for rejected and mailboxed
			// events.
			if(eventType.equals("icsrejected") || eventType.equals("icsmailboxed"))
			{
				sElemJAXB = objFactory.createIcsAccessmethod(String.valueOf(getAccessMethod(xlogTbl)));
				if (sElemJAXB != null)
				{
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
				}
			}
		}
/*
 *		End use xlogTbl
 */
		if (eventType.equals("icsrejected") 
				|| eventType.equals("icsmailboxed")
				|| eventType.equals("icsexcessstorage")
				|| ( event.bevo instanceof DocumentLevelEventValueObject
				   )
			)
		{
			// For excess storage the receiver billing values come from the event itself, not from
			// the users table, so eventType "icsexcessstorage" requires event.bevo to be an
			// ExcessStorageEventValueObject (xstorevo non-null).
			if (eventType.equals("icsexcessstorage")) 
			{
				sElemJAXB = objFactory.createIcsReceiverbillapplid(xstorevo.receiverBillApplId);
				// Elements that are nil are not added, so absent billing data produces no element
				// rather than an empty one.
				if(sElemJAXB != null && !sElemJAXB.isNil())
				{
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
				}

				sElemJAXB = objFactory.createIcsReceivertradanetservice(xstorevo.receiverTradanetService);
				if(sElemJAXB != null && !sElemJAXB.isNil())
				{
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
				}
			}
			else
			{
				sElemJAXB = objFactory.createIcsReceiverbillapplid (usersTblHlpr.getBillApplId(lReceiverUserNo));
				if(sElemJAXB != null && !sElemJAXB.isNil())
				{
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
				}
				
				sElemJAXB = objFactory.createIcsReceivertradanetservice(
						usersTblHlpr.getTradanetService(lReceiverUserNo));
				
				if(sElemJAXB != null && !sElemJAXB.isNil())
				{
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
				}
			}
			
			// Excess storage events carry no sender billing data, so sender billing is looked up
			// only for the other event types.
			if (!eventType.equals("icsexcessstorage")) 
			{
				sElemJAXB = objFactory.createIcsSenderbillapplid(usersTblHlpr.getBillApplId(lSenderUserNo));
				if(sElemJAXB != null && !sElemJAXB.isNil())
				{
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
				}

				sElemJAXB = objFactory.createIcsSendertradanetservice(usersTblHlpr.getTradanetService(lSenderUserNo));
				if(sElemJAXB != null && !sElemJAXB.isNil())
				{
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
				}
			}			
		}		
		// The SRP postbox file name takes precedence over the excess storage one. Both are trimmed
		// before publishing.
		if (srpObj != null && srpObj.sMFile != null) {
			JAXBElement<String> mfile = objFactory.createIcsMfile(srpObj.sMFile.trim());
			ics.getContent().add(mfile);
		} else if (xstorevo != null && xstorevo.mFile != null) {
			JAXBElement<String> mfile = objFactory.createIcsMfile(xstorevo.mFile.trim());
			ics.getContent().add(mfile);
		}
		if ( icTbl != null) 
		{
			if (eventType.equals("icsrejected") || eventType.equals("icsmailboxed") || eventType.equals("icsreactivate")
					|| eventType.equals("icsextracted") || (ftpevo != null)) 
			{
				//Sender Mail Slot
				if(icTbl.lSendMailSlotNo > 0)
				{
					JAXBElement<String> sndmailslot = objFactory.createIcsSendermailslot(""+icTbl.lSendMailSlotNo);
					ics.getContent().add(sndmailslot);
				}
				
				// Receiver Mailslot
				if(icTbl.lReceiveMailSlotNo > 0)
				{
					JAXBElement<String> rcvmailslot = objFactory.createIcsReceivermailslot(""+icTbl.lReceiveMailSlotNo);
					ics.getContent().add(rcvmailslot);
				}					
			}
			
			//Non FTP Related AddInfo Handled
			if(ftpevo ==null) 
			{
				ICMetaDataTable icmdtbl = new ICMetaDataTable();
				Properties p = icmdtbl.select(icTbl.lSenderUserNo,icTbl.lSenderLogNo);
				// Any ICMETADATA row for this sender and ILOG marks additional information as "Y".
				// No element is added when there is none.
				if(!p.isEmpty())
				{
					//If the ICMETADATA table contains some data than AddInfo element in Not Empty.
					JAXBElement<String> addInfo = objFactory.createIcsAdditionalInformation("Y");
					ics.getContent().add(addInfo);					
				}
				 
				//Receiver Node
				JAXBElement<String> rcvrNode = objFactory.createIcsReceivernode(""+icTbl.nReceiverNodeID);
				ics.getContent().add(rcvrNode);
				
				//Internal Service Reference
				JAXBElement<String> intSvcRef = objFactory.createIcsInternalservicereference(icTbl.sIntServiceRef);
				ics.getContent().add(intSvcRef);
				internalServiceReference = icTbl.sIntServiceRef;
				
				//Sender File Name
				if ((xlogTbl != null) && isNotNullAndNotEmpty(xlogTbl.sSenderFileName))
				{
					JAXBElement<String> sndrFileName = objFactory.createIcsSenderfilename(xlogTbl.sSenderFileName);
					ics.getContent().add(sndrFileName);			
				}
				
				//ParentService Reference 
				if(isNotNullAndNotEmpty(icTbl.sParentIntServiceRef))
				{
					JAXBElement<String> pSvcRef = objFactory.createIcsParentservicereference(icTbl.sParentIntServiceRef);
					ics.getContent().add(pSvcRef);
				}
				
				// Receiver Charges Flag
				JAXBElement<String> rcvchgflag = objFactory.createIcsReceiverchargeflag(
						(icTbl.cReceiveBillingSplit == 'S') ? "Y" : "N");					
				ics.getContent().add(rcvchgflag);
				
				// Connect Charges Flag
				JAXBElement<String> conchgflag = objFactory.createIcsConnectchargeflag(
						(icTbl.cConnectBillingSplit == 'S') ? "Y" : "N");					
				ics.getContent().add(conchgflag);
				
				// get the SENDER user number as ICS element
				String sSenderUserNo = "UNKNOWN";
				try
				{
					sSenderUserNo = CatalogTableHelper.buildUserNumber(icTbl.lSenderUserNo);
				}
				catch(Exception ex)
				{
					// ignored, we continue with UNKNOWN
				}
				
				//Sender Mail Box
				JAXBElement<String> sndmb = objFactory.createIcsSendermailbox(sSenderUserNo);	
				ics.getContent().add(sndmb);
				
				//Sender Node
				JAXBElement<String> sndnode = objFactory.createIcsSendernode(""+icTbl.nSenderNodeID);
				ics.getContent().add(sndnode);
				
				//Receiver Internal User
				JAXBElement<String> rcvrIntUser = objFactory.createIcsReceiverinternalmailbox(""+icTbl.lReceiverUserNo);
				ics.getContent().add(rcvrIntUser);
				
				// Storage Charges Flag
				JAXBElement<String> stgchgflag = objFactory.createIcsStoragechargeflag(
						(icTbl.cStorageBillingSplit == 'S') ? "Y" : "N");					
				ics.getContent().add(stgchgflag);
				
				// get the RECEIVER user number as ICS element
				String sReceiverUserNo = "UNKNOWN";
				try
				{
					sReceiverUserNo = CatalogTableHelper.buildUserNumber(icTbl.lReceiverUserNo);
				}
				catch(Exception ex)
				{
					// ignored, we continue with UNKNOWN
				}
				
				//Receiver Mailbox
				JAXBElement<String> rcvrUserNo = objFactory.createIcsReceivermailbox(sReceiverUserNo);	
				ics.getContent().add(rcvrUserNo);
				
				//Sender Charges Flag
				JAXBElement<String> sndchgflag = objFactory.createIcsSenderchargeflag(
						(icTbl.cSendBillingSplit == 'S') ? "Y" : "N");					
				ics.getContent().add(sndchgflag);
				
				//ILOG Number
				JAXBElement<String> ilog = objFactory.createIcsIlognumber(""+icTbl.lSenderLogNo);
				ics.getContent().add(ilog);
				
				//Sender Internal User
				JAXBElement<String> sndrintuserno = objFactory.createIcsSenderinternalmailbox(""+icTbl.lSenderUserNo);
				ics.getContent().add(sndrintuserno);
				
				//Service Reference
				JAXBElement<String> svcRef = null;
				// The service reference from an SRP postbox event takes precedence. For
				// document-level events the IC table value is used only if it is not blank after
				// trimming.
				if (srpObj != null) 
				{
					svcRef = objFactory.createIcsServicereference(srpObj.sServiceReference);
				}
				else if( (event.bevo instanceof DocumentLevelEventValueObject) &&
						 (isNotNullAndTrimmedValueNotEmpty(icTbl.sServiceRef))
					   )
				{
					svcRef = objFactory.createIcsServicereference(icTbl.sServiceRef);
				}
				
				if(svcRef != null)
				{
					ics.getContent().add(svcRef);
				}
				
				// For extracted messages
				if (icTbl.lReceiverLogNo != 0 && eventType.equals("icsextracted")) 
				{
					JAXBElement<String> rlog = objFactory.createIcsRlognumber(""+icTbl.lReceiverLogNo);
					ics.getContent().add(rlog);
				}
			}
		}
		
		// no IC Table record
		else 
		{
			if (srpObj != null) {
				long lSndrUserNumber = -1L;
				long lRcvrUserNumber = -1L;
				int nNodeID = -1;
				String receiver = srpObj.sReceiver;
				if (receiver != null) 
				{
					receiver = receiver.trim();
					AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
					try
					{
						lRcvrUserNumber = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru(receiver);
					}
					catch(SQLException sqle)
					{
						// ignored, we continue with UNKNOWN
					}
					nNodeID = usersTblHlpr.getUserNode(lRcvrUserNumber);
					
					// Receiver Node
					JAXBElement<String> rcvrNode = objFactory.createIcsReceivernode(""+nNodeID);
					ics.getContent().add(rcvrNode);
					
					// get the RECEIVER user number as ICS element
					String sReceiverUserNo = "UNKNOWN";
					try
					{
						sReceiverUserNo = CatalogTableHelper.buildUserNumber(lRcvrUserNumber);
					}
					catch(Exception ex)
					{
						// ignored, we continue with UNKNOWN
					}
					
					//Receiver Internal User
					JAXBElement<String> rcvrIntUser = objFactory.createIcsReceiverinternalmailbox(""+lRcvrUserNumber);
					ics.getContent().add(rcvrIntUser);
					
					//Receiver Mailbox
					JAXBElement<String> rcvrUserNo = objFactory.createIcsReceivermailbox(sReceiverUserNo);	
					ics.getContent().add(rcvrUserNo);
				}
				String sender = null;

				//Processing Logic Changed to handle rejected and 3rdparty rejected events Sender tag
				if(!(eventType.equals("icsrejected")) && !(eventType.equals("ics3rdpartyreject")))
				{
					sender = srpObj.sSender;
					if (sender !=null)
					{
						sender = sender.trim();
						AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
						try
						{
							lSndrUserNumber = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru(sender);
						}
						catch(SQLException sqle)
						{
							// ignored, we continue with UNKNOWN
						}
						ICSLogger.debug("createIcs(): used srpObj.sSender=" + sender);
					}
					else
					{
						sender =  srpObj.sSenderID;
						if (sender != null)
						{
							sender = sender.trim();
							lSndrUserNumber = CatalogTableHelper.getInternalUserNumber(sender);
							ICSLogger.debug("createIcs(): used srpObj.sSenderID=" + sender);
						}
					}
				}
	
				else
				{
					sender =  srpObj.sSenderID;
					if(sender != null)
					{
						sender = sender.trim();
						lSndrUserNumber = CatalogTableHelper.getInternalUserNumber(sender);
						ICSLogger.debug("createIcs(): used srpObj.sSenderID=" + sender);
					}
					else
					{
						sender =  srpObj.sSender;
						AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
						try
						{
							lSndrUserNumber = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru(sender);
						}
						catch(SQLException sqle)
						{
							// ignored, we continue with UNKNOWN
						}
						ICSLogger.debug("createIcs(): used srpObj.sSender=" + sender);
					}
				}
				// An unresolved sender (-1) is still published, but only as mailbox "UNKNOWN",
				// without node or internal mailbox.
				if (lSndrUserNumber != -1L)
				{
					nNodeID = usersTblHlpr.getUserNode(lSndrUserNumber);
					JAXBElement<String> sndrNode = objFactory.createIcsSendernode(""+nNodeID);
					ics.getContent().add(sndrNode);
					
					// get the SENDER user number as ICS element
					String sSenderUserNo = "UNKNOWN";
					try
					{
						sSenderUserNo = CatalogTableHelper.buildUserNumber(lSndrUserNumber);
					}
					catch(Exception ex)
					{
						// ignored, we continue with UNKNOWN
					}
					
					JAXBElement<String> sndrIntUser = objFactory.createIcsSenderinternalmailbox(""+lSndrUserNumber);
					ics.getContent().add(sndrIntUser);
					
					JAXBElement<String> sndrUserNo = objFactory.createIcsSendermailbox(sSenderUserNo);	
					ics.getContent().add(sndrUserNo);
				}
				
				else
				{
					//Sender Mailboxno
					JAXBElement<String> sndrUserNo = objFactory.createIcsSendermailbox("UNKNOWN");	
					ics.getContent().add(sndrUserNo);					
				}
								
				//Internal Service Reference
				String remoteSessionID = srpObj.sRemoteSessionID;
				// A remote session ID of zero means there is no session, so the file ID is used as
				// the internal service reference instead. For example, " 0 " trims to "0" and the
				// file ID is published, while "4711" is published itself. A non-numeric value
				// throws NumberFormatException out of this method.
				if (remoteSessionID != null) 
				{
					remoteSessionID = remoteSessionID.trim();
					if (Long.parseLong(remoteSessionID) == 0) 
					{
						String fileID = srpObj.sFileID;
						if (isNotNullAndTrimmedValueNotEmpty(fileID))
						{
							JAXBElement<String> intSvcRef = objFactory.createIcsInternalservicereference(fileID);
							ics.getContent().add(intSvcRef);
							internalServiceReference = fileID;
						}
					} 
					else 
					{
						JAXBElement<String> intSvcRef = objFactory.createIcsInternalservicereference(remoteSessionID);
						ics.getContent().add(intSvcRef);
						internalServiceReference = remoteSessionID;
					}
				}
				
				// record the ILOG number
				if (srpObj.sILOG != null) 
				{
					String ilog = srpObj.sILOG;
					ilog = ilog.trim();
					// Only a positive ILOG is published. For example, "000" parses to 0 and is
					// skipped, and a non-numeric value throws NumberFormatException.
					if (ilog.length() > 0 && Long.parseLong(ilog) > 0) 
					{
						JAXBElement<String> ilogno = objFactory.createIcsIlognumber(ilog);
						ics.getContent().add(ilogno);
					}
				}
				
				//Service reference
				String serviceRef = srpObj.sServiceReference;
				if(isNotNullAndTrimmedValueNotEmpty(serviceRef))
				{
					JAXBElement<String> svcRef = objFactory.createIcsServicereference(serviceRef.trim());
					ics.getContent().add(svcRef);
				}
			} 
			
			else 
			{
				// Excess storage events carry all values themselves, so they are copied without
				// any user or address lookups.
				if (xstorevo != null) 
				{
					//Receiver Node
					sElemJAXB = objFactory.createIcsReceivernode(String.valueOf(xstorevo.rNode));
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
		
					//Receiver Internal User
					sElemJAXB = objFactory.createIcsReceiverinternalmailbox(xstorevo.sInternalReceiverUserNumber);
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
		
					//Internal Service Reference
					internalServiceReference = xstorevo.internalServiceReference;
					sElemJAXB = objFactory.createIcsInternalservicereference(internalServiceReference);
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
		
					//Receiver Charges Flag
					sElemJAXB = objFactory.createIcsReceiverchargeflag(xstorevo.sReceiveCharges);
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
		
					// Sender Charges Flag
					sElemJAXB = objFactory.createIcsSenderchargeflag(xstorevo.sSendCharges);
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
		
					// Connect Charges Flag
					sElemJAXB = objFactory.createIcsConnectchargeflag(xstorevo.sConnectCharges);
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
		
					// Storage Charges Flag
					sElemJAXB = objFactory.createIcsStoragechargeflag(xstorevo.sStorageCharges);
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
					
					//ILOG Number
					sElemJAXB = objFactory.createIcsIlognumber(xstorevo.sILOG);
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
					
					//Sender Node
					sElemJAXB = objFactory.createIcsSendernode(String.valueOf(xstorevo.sNode));
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
		
					//Sender Internal User
					sElemJAXB = objFactory.createIcsSenderinternalmailbox(xstorevo.sInternalSenderUserNumber);
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
		
					//Service reference
					sElemJAXB = objFactory.createIcsServicereference(xstorevo.sServiceReference);
					ics.getContent().add(sElemJAXB);
					sElemJAXB = null;
				} 
				
				// authentication, acceptance, FTP and mailbag events
				else 
				{
					// Only authentication and acceptance events set bevo above. FTP and mailbag
					// events use event.bevo as the base value object, so the common fields below
					// can be read from bevo.
					if (bevo != null || ftpevo != null || mbevo != null) 
					{
						if((bevo == null) && (ftpevo != null)) 
						{
							bevo = event.bevo;
						}
						else if((bevo == null) && (mbevo != null)) 
						{
							bevo = event.bevo;
						}
						
						//Additional Information Handled
						JAXBElement<String> addInfo = objFactory.createIcsAdditionalInformation("");
						
						if(isNotNullAndNotEmpty(bevo.sAdditionalProps))
						{
							addInfo.setValue(bevo.sAdditionalProps);
						}
						else
						{
							addInfo.setValue("N");
						}
						ics.getContent().add(addInfo);
						
						// Sender Node
						long lUserNumber = -1L;
						int nNodeID = -1;
						String sender = null;
						// For mailbag events the sender comes from the mailbag object. OMP IC
						// add/queue events use the base sender. Other OMP events use the mailbag
						// sender when it is set. IMP IC receive events use the IC sender when it
						// is set. Any other IMP event leaves sender null, so the lookup below
						// falls through to sSenderID.
						if(mbevo != null)
						{
							// for a MBAG event, the true sender is in mbevo
							if(mbevo instanceof MbagOMPevent)
							{
								MbagOMPevent OMPevo = (MbagOMPevent) mbevo;
								if( (eventType.equals("mailbagicaddfailed"))	||
									(eventType.equals("mailbagicadded"))		||
									(eventType.equals("mailbagicqueuefailed"))	||
									(eventType.equals("mailbagicqueued"))
								  )
								{
									sender = bevo.sSender;
								}
								else
								{
									if(OMPevo.sMbagSndr != null) 
									{
										sender = OMPevo.sMbagSndr;
									}
									else
									{
										sender = bevo.sSender;
									}
								}
							}
							else
							{
								MbagIMPevent IMPevo = (MbagIMPevent) mbevo;
								if( (eventType.equals("mailbagicreceived")) ||
									(eventType.equals("mailbagicreceivefailed"))
								  )
								{									
									if(IMPevo.sICsndr != null) 
									{
										sender = IMPevo.sICsndr;
									}
									else
									{
										sender = bevo.sSender;
									}
								}
							}
							ICSLogger.debug("createIcs(): mailbag event sender=" + sender);
						}
						else
						{
							sender = bevo.sSender;
						}
						
						// A sender address takes precedence over a sender ID. If the address
						// lookup throws SQLException, lUserNumber stays -1.
						if(sender != null)
						{
							sender = sender.trim();
							AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
							ICSLogger.debug("createIcs(): sender 1 =" + sender);
							try
							{
								lUserNumber = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru(sender);
							}
							catch(SQLException sqle)
							{
								// ignored, we continue with UNKNOWN
							}
						}
						else if(bevo.sSenderID != null)
						{
							sender = bevo.sSenderID.trim();
							ICSLogger.debug("createIcs(): sender 2 =" + sender);
							lUserNumber = CatalogTableHelper.getInternalUserNumber(sender);
						}

						// -1 means the sender could not be resolved. Unlike the SRP path, no
						// sender mailbox element is written at all in that case.
						if (lUserNumber != -1L)
						{
							nNodeID = usersTblHlpr.getUserNode(lUserNumber);
							JAXBElement<String> sndrNode = objFactory.createIcsSendernode(""+nNodeID);
							ics.getContent().add(sndrNode);
							
							// get the SENDER user number as ICS element
							String sSenderUserNo = "UNKNOWN";
							try
							{
								sSenderUserNo = CatalogTableHelper.buildUserNumber(lUserNumber);
							}
							catch(Exception ex)
							{
								// ignored, we continue with UNKNOWN
							}
							
							JAXBElement<String> sndrIntUser = objFactory.createIcsSenderinternalmailbox(""+lUserNumber);
							ics.getContent().add(sndrIntUser);
							
							JAXBElement<String> sndrUserNo = objFactory.createIcsSendermailbox(sSenderUserNo);	
							ics.getContent().add(sndrUserNo);
						}
												
						// Receiver Node
						String receiver = null;
						// Receiver selection mirrors the sender selection above. IMP events
						// outside the IC receive events take sReceiver from the IMP object.
						if(mbevo != null)
						{
							// for a MBAG event, the true receiver is in mbevo
							if(mbevo instanceof MbagOMPevent)
							{
								MbagOMPevent OMPevo = (MbagOMPevent) mbevo;
								if( (eventType.equals("mailbagicaddfailed"))	||
									(eventType.equals("mailbagicadded"))		||
									(eventType.equals("mailbagicqueuefailed"))	||
									(eventType.equals("mailbagicqueued"))
								  )
								{
									receiver = bevo.sReceiver;
								}
								else
								{
									if(OMPevo.sMbagRcvr != null) 
									{
										receiver = OMPevo.sMbagRcvr;
									}
									else
									{
										receiver = bevo.sReceiver;
									}
								}
							}
							else
							{
								MbagIMPevent IMPevo = (MbagIMPevent) mbevo;
								if( (eventType.equals("mailbagicreceived")) ||
									(eventType.equals("mailbagicreceivefailed"))
								  )
								{									
									receiver = IMPevo.sICrcvr;
								}
								else
								{
									receiver = IMPevo.sReceiver;
								}
							}
							ICSLogger.debug("createIcs(): mailbag event receiver=" + receiver);
						}
						else
						{
							receiver = bevo.sReceiver;
						}
				
						// Reset before the receiver lookup so a sender number resolved above
						// cannot be published as the receiver when the receiver cannot be
						// resolved.
						lUserNumber = -1L;
						nNodeID = -1;
						if (receiver != null) 
						{
							receiver = receiver.trim();
							AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
							ICSLogger.debug("createIcs(): receiver 1 =" + receiver);
							try
							{
								lUserNumber = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru(receiver);
							}
							catch(SQLException sqle)
							{
								// ignored, we continue with UNKNOWN
							}
						}
						else if(bevo.sReceiverID != null)
						{
							receiver = bevo.sReceiverID.trim();
							ICSLogger.debug("createIcs(): receiver 2 =" + receiver);
							lUserNumber = CatalogTableHelper.getInternalUserNumber(receiver);
						}
						
						if(lUserNumber != -1L)
						{
							nNodeID = usersTblHlpr.getUserNode(lUserNumber);
							JAXBElement<String> rcvrNode = objFactory.createIcsReceivernode(""+nNodeID);
							ics.getContent().add(rcvrNode);
							
							// get the RECEIVER user number as ICS element
							String sReceiverUserNo = "UNKNOWN";
							try
							{
								sReceiverUserNo = CatalogTableHelper.buildUserNumber(lUserNumber);
							}
							catch(Exception ex)
							{
								// ignored, we continue with UNKNOWN
							}
							
							//Receiver Internal User
							JAXBElement<String> rcvrIntUser = objFactory.createIcsReceiverinternalmailbox(""+lUserNumber);
							ics.getContent().add(rcvrIntUser);
							
							//Receiver Mailbox
							JAXBElement<String> rcvrUserNo = objFactory.createIcsReceivermailbox(sReceiverUserNo);	
							ics.getContent().add(rcvrUserNo);					
						}

						if(xlogTbl != null)
						{						
							//Internal Service Reference
							if(isNotNullAndNotEmpty(xlogTbl.sSendServiceReference))
							{
								JAXBElement<String> intSvcRef = objFactory.createIcsInternalservicereference(xlogTbl.sSendServiceReference);
								ics.getContent().add(intSvcRef);
								internalServiceReference = xlogTbl.sSendServiceReference;
							}
							
							//Sender file name
							if(isNotNullAndNotEmpty(xlogTbl.sSenderFileName))
							{
								JAXBElement<String> sndrFileName = objFactory.createIcsSenderfilename(xlogTbl.sSenderFileName);
								ics.getContent().add(sndrFileName);			
							}
							
							// Receiver Charges Flag
							if ((xlogTbl.cReceiveBillCharge != '\0')
									&& (xlogTbl.cReceiveBillCharge != ' ')) 
							{
								JAXBElement<String> rcvchgflag = objFactory.createIcsReceiverchargeflag(
										(xlogTbl.cReceiveBillCharge == 'S') ? "Y" : "N");
								ics.getContent().add(rcvchgflag);
							}							

							// Connect Charges Flag
							if ((xlogTbl.cConnectOutBillCharge != '\0') 
									&& (xlogTbl.cConnectOutBillCharge != ' ')) 
							{
								JAXBElement<String> conchgflag = objFactory.createIcsConnectchargeflag(
										(xlogTbl.cConnectOutBillCharge == 'S') ? "Y" : "N");
								ics.getContent().add(conchgflag);
							}							

							// Storage Charges Flag
							if ((xlogTbl.cStorageBillCharge != '\0')
									&& (xlogTbl.cStorageBillCharge != ' ')) 
							{
								JAXBElement<String> stgchgflag = objFactory.createIcsStoragechargeflag(
										(xlogTbl.cStorageBillCharge == 'S') ? "Y" : "N");
								ics.getContent().add(stgchgflag);
							}

							// Sender Charges Flag
							if ((xlogTbl.cSendBillCharge != '\0')
									&& (xlogTbl.cSendBillCharge != ' ')) 
							{
								JAXBElement<String> sndchgflag = objFactory.createIcsSenderchargeflag((xlogTbl.cSendBillCharge == 'S') ? "Y"
										: "N");
								ics.getContent().add(sndchgflag);
							}
						}
						
						// record the ILOG number
						if(bevo.sILOG != null && ftpevo == null)
						{
							String ilog = bevo.sILOG;
							ilog = ilog.trim();
							
							if(ilog != null && (Long.parseLong(ilog) > 0)) 
							{
								JAXBElement<String> ilogno = objFactory.createIcsIlognumber(ilog);
								ics.getContent().add(ilogno);
							}
						}
						
						if (ftpevo != null)
						{
							// sender mailslot and receiver mailslot
							if(isNotNullAndTrimmedValueNotEmpty(ftpevo.mailSlotId))
							{
								// Put-side FTP events publish the mailslot as the sender mailslot,
								// and get-side events as the receiver mailslot.
								if((eventType.equals("iftpput"))				||
								   (eventType.equals("iftpputfailed"))			||
								   (eventType.equals("iftpfilereceived"))
								  )
								{
									JAXBElement<String> sndmailslot = objFactory.createIcsSendermailslot(ftpevo.mailSlotId);	
									ics.getContent().add(sndmailslot);
								}								
								else if((eventType.equals("iftpget"))			||
										(eventType.equals("iftpgetfailed"))		||
									    (eventType.equals("iftpfilesent"))
										)
								{
									JAXBElement<String> rcvmailslot = objFactory.createIcsReceivermailslot(ftpevo.mailSlotId);	
									ics.getContent().add(rcvmailslot);
								}
							}							
							
							// ILOG Number
							if(bevo.sILOG != null)
							{
								sElemEVO = bevo.sILOG;
								sElemEVO = sElemEVO.trim();
								if(eventType.equals("iftpfilereceived") || eventType.equals("iftpputfailed"))
								{
									sElemJAXB = objFactory.createIcsIlognumber(sElemEVO);
									ics.getContent().add(sElemJAXB);									
								}
								
	                            if(eventType.equals("iftpfilesent") || eventType.equals("iftpgetfailed"))
	                            {
									// the ILOG is published as RLOG number for these events
									sElemJAXB = objFactory.createIcsRlognumber(sElemEVO);
									ics.getContent().add(sElemJAXB);	    							
	                            }
	                            sElemEVO = null;
								sElemJAXB = null;
							}
							
							if(eventType.equals("iftpput")) 
							{
								// iftpput events must carry an FtpPutEvent, otherwise this cast
								// throws ClassCastException.
								FtpPutEvent ftpput = (FtpPutEvent) ftpevo;
								if(ftpput.dsmKey != null) 
								{
									sElemEVO = ftpput.dsmKey;
									sElemEVO = sElemEVO.trim();
									sElemJAXB = objFactory.createIcsSendfilekey(sElemEVO);
									ics.getContent().add(sElemJAXB);
                                }
							}							
							sElemEVO = null;
							sElemJAXB = null;
						}
						
						if (mbevo != null) 
						{
							String sTmp = null;
							
							// add the following elements ONLY if the specific event is being processed
							if(mbevo instanceof MbagIMPevent)
							{
								MbagIMPevent IMPevent = (MbagIMPevent) mbevo;
								// Cleared so that the null checks below add only an element built
								// in this branch.
								sElemJAXB = null;
								if(eventType.equals("mailbagfilereceived") || eventType.equals("mailbagfilereceivefailed"))
								{
									if(IMPevent.sMbagSvrf != null) 
									{
										sElemJAXB = objFactory.createIcsServicereference(IMPevent.sMbagSvrf);
									}
									else if(IMPevent.sServiceReference != null)
									{
										sElemJAXB = objFactory.createIcsServicereference(IMPevent.sServiceReference);
									}

									if(sElemJAXB != null) 
									{
										ics.getContent().add(sElemJAXB);
									}
								}
								else if(eventType.equals("mailbagicreceived") || eventType.equals("mailbagicreceivefailed"))
								{
									if(IMPevent.sICsvrf != null) 
									{
										sElemJAXB = objFactory.createIcsServicereference(IMPevent.sICsvrf);
									}
									else if(IMPevent.sServiceReference != null)
									{
										sElemJAXB = objFactory.createIcsServicereference(IMPevent.sServiceReference);
									}

									if(sElemJAXB != null) 
									{
										ics.getContent().add(sElemJAXB);
									}
								}
							}
							else if(mbevo instanceof MbagOMPevent) 
							{
								MbagOMPevent OMPevent = (MbagOMPevent) mbevo;
								if(eventType.equals("mailbagfilesent") || eventType.equals("mailbagfilesendfailed"))
								{
									if(OMPevent.sMbagSvrf != null) 
									{
										sElemJAXB = objFactory.createIcsServicereference(OMPevent.sMbagSvrf);
									}
									else if(OMPevent.sServiceReference != null)
									{
										sElemJAXB = objFactory.createIcsServicereference(OMPevent.sServiceReference);
									}

									if(sElemJAXB != null) 
									{
										ics.getContent().add(sElemJAXB);
									}
								}
								
								if(	eventType.equals("mailbagicaddfailed") ||
									eventType.equals("mailbagicadded") ||
									eventType.equals("mailbagicqueuefailed") ||
									eventType.equals("mailbagicqueued")
								  )
								  
								{
									if(OMPevent.sICsvrf != null) 
									{
										sElemJAXB = objFactory.createIcsServicereference(OMPevent.sICsvrf);
									}
									else if(OMPevent.sServiceReference != null)
									{
										sElemJAXB = objFactory.createIcsServicereference(OMPevent.sServiceReference);
									}

									if(sElemJAXB != null) 
									{
										ics.getContent().add(sElemJAXB);
									}
								}
							}
						}
					}
				}
			}
		}
		
		// The previous ICS is looked up only for acceptance events whose internal service
		// reference is numeric. For example, "ABC1" is logged as a warning and skipped, while an
		// SQLException is logged and rethrown to the caller.
		if (eventType.equals("icsacceptance") && (internalServiceReference != null)) 
		{
			try 
			{
				long internalServiceReferenceL = Long.parseLong(internalServiceReference);
				setPreviousICS(objFactory, ics, internalServiceReferenceL);
			} 
			catch(NumberFormatException e)
			{
				ICSLogger.warn("Parsing internalServiceReference : " 
						+ internalServiceReference + " failed with: " + e.getMessage());
			}
			catch (SQLException se) 
			{
				ICSLogger.error("SQLException se : " + se.getMessage() 
						+ " while setting Previous ICS for internalServiceReference: " + internalServiceReference);
				throw se;
			}
		}
		return ics;
	}
}
