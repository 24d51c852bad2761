/*
 * Static helpers that convert between a combined address:qualifier string and its parts, decide
 * whether an address belongs to a user, pick sender and receiver addresses for an EDI interchange,
 * and map an address to its node. splitAddress produces fixed-width fields, which isOwnedAddress
 * uses both as its cache key and as its database arguments. getQualifiedAddress ties these
 * together for BG interchanges: it checks ownership of each sender and switches the interchange
 * between its two header pairs with setBG12, the same switch the getBG12 and getBG34 helpers flip
 * before reading.
 */
package com.selravia.ics.util;

import com.ge.is.venus.edi.EdiInterchange;
import com.ge.is.venus.edi.EdiInterchangeBG;
import com.ge.is.venus.edi.EdiInterchangeNull;
import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.NodeTableHelper;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.tip.MetaData;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * This is a collection of static address handling methods used within ICS. 
 */

public class AddressUtilities {

	/**
	 * Splits at the last colon and right-pads the parts to 35 and 4 characters, truncating
	 * anything longer. "ACME:ZZ" yields "ACME" plus 31 spaces and "ZZ" plus 2 spaces, and "A:B:C"
	 * yields address "A:B" with qualifier "C". An address with no colon gets a qualifier of four
	 * spaces. Any exception, such as one from a null sAddress, is swallowed and leaves both
	 * buffers untouched.
	 */
	public static void splitAddress( String sAddress, StringBuffer sbufAddress, StringBuffer sbufQualifier ) {
		try{
            String sAddr = "                                   ";
            String sQual = "    ";
            int nIdx = 0;
            int nEnd = sAddress.length();
            if( ( nIdx = sAddress.lastIndexOf(':', nEnd - 1) ) != -1 ) {
                sAddr = sAddress.substring(0, nIdx) + sAddr;
                sQual = sAddress.substring(nIdx + 1, sAddress.length()) + sQual;
                sAddr = sAddr.substring(0, 35);
                sQual = sQual.substring(0, 4);
            }else{
                sAddr = sAddress + sAddr;
                sAddr = sAddr.substring(0, 35);
            }
			// replace overwrites the buffer from index 0. On an empty buffer this simply fills it,
			// but in a longer buffer the characters beyond the new length are kept.
			if( sbufAddress != null )
				sbufAddress.replace( 0, sAddr.length(), sAddr );
			if( sbufQualifier != null )
				sbufQualifier.replace( 0, sQual.length(), sQual );
            
		}catch(Exception e){
		}
	}

    /**
     * Trims both parts and adds the colon only for a non-blank qualifier. (" AB ", " 01 ") gives
     * "AB:01", ("AB", "  ") gives "AB", and (null, "01") gives ":01".
     */
    public static String combineAddress(String sAddress, String sQualifier){
        String sResult = "";
        if (sAddress == null && sQualifier == null) {
            return sResult;
        }
        if (sAddress != null) {
            sResult = sAddress.trim();
        }
        if (sQualifier != null) {
            String sQual = sQualifier.trim();
            if (sQual.length() > 0) {
                sResult += ":" + sQual;
            }
        }
        return sResult;
    }

    /**
     * Always writes the qualifier first followed by a colon, even when the qualifier is null, then
     * right-pads with spaces to nMaxLength without ever truncating. ("AB", "01", 8) gives "01:AB
     * " and ("AB", null, 4) gives ":AB ".
     */
    public static String combineAddressForceLeadingQualifier(String sAddress, String sQualifier, int nMaxLength){
        String sResult = "";
        if (sAddress == null && sQualifier == null) {
             sResult = ":";
         } else {
            if (sQualifier != null){
                sResult += sQualifier;
            }
            sResult += ":";
            sResult += sAddress;
        }
        for(int nIdx = sResult.length(); nIdx < nMaxLength; nIdx++){
            sResult += " ";
        }
        return sResult;
    }

    /**
     * The qualifier is trimmed and the colon is added only when something remains, so ("AB", "  ",
     * 4) gives "AB  ". The address itself is appended untrimmed.
     */
    public static String combineAddressUseLeadingQualifier(String sAddress, String sQualifier, int nMaxLength){
        String sResult = "";
        if (sAddress == null && sQualifier == null) {
             sResult = ":";
         } else {
            if (sQualifier != null && sQualifier.length() != 0 ) {
                sResult += sQualifier.trim();
                if(sResult.length() != 0 ){
                    sResult += ":";
                }
            }
            sResult += sAddress;
        }
        for(int nIdx = sResult.length(); nIdx < nMaxLength; nIdx++){
            sResult += " ";
        }
        return sResult;
    }

    public static boolean isOwnedAddress(String sAddress, String sUserNumber) throws Throwable
	{
		try {
			StringBuffer strbufAddress = new StringBuffer();
			StringBuffer strbufQual = new StringBuffer();
			
			splitAddress(sAddress, strbufAddress, strbufQual);
			String sAddr = strbufAddress.toString();
			String sQual = strbufQual.toString();

            //setup a key to use for the gpcache
            String[] sarrKeys = new String[3];
            sarrKeys[0] = sAddr;
            sarrKeys[1] = sQual;
            sarrKeys[2] = sUserNumber;
            //check the gpcache
            HashMap hashMap = GPCache.get(sarrKeys);
            // The cache is keyed on the padded address, the padded qualifier and the user number.
            // Both true and false results are cached, so every later call with the same three
            // values reuses the answer.
            if(hashMap!=null){
                //an entry exists for this address
                String sKey = GPCache.buildHashKey(sarrKeys);
                Boolean oBool = (Boolean)hashMap.get(sKey);
                return oBool.booleanValue();
            }

			// determine if this address were owned by this user
		 	AddressReferenceTableHelper addRefTbl = new AddressReferenceTableHelper();
			// Reached only on a cache miss. The result is stored as a one-entry map under
			// GPCache.buildHashKey, the same key the lookup above reads.
			boolean bRetVal = addRefTbl.isOwnedAddress( sAddr, sQual, sUserNumber );

            //add the result to the gpcache
            hashMap = new HashMap();
            String sKey = GPCache.buildHashKey(sarrKeys);
            hashMap.put(sKey, new Boolean(bRetVal));
            GPCache.put(sarrKeys, hashMap);

			return bRetVal;

		} catch( Throwable t ) {
			// Any failure, including a SQLException, is logged and rethrown as the same object, so
			// callers such as getQualifiedAddress can still catch it by its own type.
			ICSLogger.fatal( "Attempted to valid the sending address was owned by the user number, but encountered an unexpected exception.", t);
			throw t;
		} 
	}


	/**
	 * Returns the sender (bSender true) or the receiver address. An EdiInterchangeNull takes its
	 * values from the user session data. Other non-BG interchanges combine the EDI id and
	 * qualifier from the metadata, giving an empty string when the metadata has no such address.
	 * BG interchanges go through the selection below.
	 */
	public static String getQualifiedAddress(MetaData meta, boolean bSender, EdiInterchange interchange, boolean bBG34) throws Throwable {

		SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
		ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();
		ICSUserSession userSession = sessionCtxFact.createICSUserSessionContext();

		String sID = null;
		String sQual = null;
		String sender12, receiver12;

		try {
			if( interchange != null && interchange instanceof EdiInterchangeNull ) {
				return (bSender) ? userSessionData.getSender() : userSessionData.getReceiver();
			}else if( interchange != null && !(interchange instanceof EdiInterchangeBG) ) {
				if( bSender ) {
					if( meta.getSenderAddress() != null ) {
			    		sID = meta.getSenderAddress().getEdiID();
            			sQual = meta.getSenderAddress().getEdiQualifier();
		    		}
		    	}else {
			   		if( meta.getReceiverAddress() != null ) {
			    		sID = meta.getReceiverAddress().getEdiID();
			    		sQual = meta.getReceiverAddress().getEdiQualifier();
		    		}
		    	}
				return AddressUtilities.combineAddress(sID, sQual);
			}else { // BG Addresses

		  		AddressReferenceTableHelper addRefTbl = new AddressReferenceTableHelper();

		  		// These first reads happen before setBG12(true), so they come from whichever
		  		// header pair the interchange is set to on entry. Every later read returns the
		  		// BG12 pair.
		  		String sender34 = ((EdiInterchangeBG) interchange).getSender();
		  		sender34 = (sender34 == null) ? "" : sender34.trim();
		  		String receiver34 = ((EdiInterchangeBG) interchange).getRecipient();
		  		receiver34 = (receiver34 == null) ? "" : receiver34.trim();

				((EdiInterchangeBG) interchange).setBG12(true);

 	  			// If either first-read value is blank, the BG12 pair is returned and the
 	  			// interchange is left set to BG12.
 	  			if( sender34.equals("") || receiver34.equals("") ) { // if one is blank
		  			String sender121 = ((EdiInterchangeBG) interchange).getSender();
	  				sender121 = (sender121 == null) ? "" : sender121.trim();
	  				String receiver121 = ((EdiInterchangeBG) interchange).getRecipient();
			  		receiver121 = (receiver121 == null) ? "" : receiver121.trim();
			  		return (bSender) ? sender121 : receiver121;
			    }else {
					sender12 = ((EdiInterchangeBG) interchange).getSender();
		  			sender12 = (sender12 == null) ? "" : sender12.trim();
			  		receiver12 = ((EdiInterchangeBG) interchange).getRecipient();
			  		receiver12 = (receiver12 == null) ? "" : receiver12.trim();

		 			// Both first-read values are present here, so a blank BG12 value switches the
		 			// interchange back with setBG12(false) and returns the first-read pair.
		 			if( sender12.equals("") || receiver12.equals("") ) { // if one is blank
		 				((EdiInterchangeBG) interchange).setBG12(false);
		 				return (bSender) ? sender34 : receiver34;
		 			}else { // else neither are blank

						// With both pairs complete, the BG12 pair wins unless its sender fails the
						// ownership check while the first-read sender passes. Only valid34 true
						// with valid12 false returns the first-read pair.
						boolean valid34 = true;
						long sendUser34 = 0L;

						try {
							// The two address lookups matter here only through their exceptions. A
							// SQLException from either one, or from isOwnedAddress, marks the pair
							// invalid, while any other Throwable is logged and rethrown. The owner
							// tested is the child user when a child internal number is set,
							// otherwise the auto-forward user for an auto-forward copy, otherwise
							// the session user.
							sendUser34 = addRefTbl.getUserNoByAddressQualifierAddrStru( sender34, " ", "ANY" );
							addRefTbl.getUserNoByAddressQualifierAddrStru( receiver34, " ", "ANY" );

							if (!AddressUtilities.isOwnedAddress( sender34, (userSessionData.getChildInternalUserNumber() != 0) ? userSessionData.getChildUserNumber() : (userSessionData.isAutoForwardCopy() ? userSessionData.getAutoForwardUserNumber() : userSession.getUserNumber()) ))
								valid34 = false;
						}catch( SQLException sqle ) {
					  		valid34 = false;
					  	}catch( Throwable t ) {
							ICSLogger.fatal( "Attempted to lookup relationships for BG data. Failed to open SIP connection to Enterprise.", t);
							throw t;
					  	}

				  		if( valid34 ) {
				  			boolean valid12 = true;
							long sendUser12 = 0L;
				  			try {
								sendUser12 = addRefTbl.getUserNoByAddressQualifierAddrStru( sender12, " ", "ANY" );
								addRefTbl.getUserNoByAddressQualifierAddrStru( receiver12, " ", "ANY" );

							if (!AddressUtilities.isOwnedAddress( sender12, (userSessionData.getChildInternalUserNumber() != 0) ? userSessionData.getChildUserNumber() : (userSessionData.isAutoForwardCopy() ? userSessionData.getAutoForwardUserNumber() : userSession.getUserNumber()) ))
 						        valid12 = false;
							}catch( SQLException sqle ) {
						  		valid12 = false;
						  	}catch( Throwable t ) {
								ICSLogger.fatal( "Attempted to lookup relationships for BG data. Failed to open SIP connection to Enterprise.", t);
								throw t;
						  	}

					  		if( !valid12 ) {
				  				((EdiInterchangeBG) interchange).setBG12(false);
					 			return (bSender) ? sender34 : receiver34;
							}else {
								return (bSender) ? sender12 : receiver12;
							}
						}else {
							return (bSender) ? sender12 : receiver12;
						}
					}
				}
			}

		} catch( Throwable e) {
			throw e;
		}
	}

    //get the sender from a bg12 record
    public static String getBG12Sender(EdiInterchange interchange){

        //make sure this is a bg interchange
        if(!(interchange instanceof EdiInterchangeBG)){
            // Non-BG interchanges yield an empty string and are left unchanged.
            return "";
        }
        ((EdiInterchangeBG) interchange).setBG12(true);
        // Each of these four helpers leaves the interchange switched to the pair it read, which
        // changes what a later plain getSender or getRecipient call returns. A null value comes
        // back as an empty string.
        String sender12 = ((EdiInterchangeBG) interchange).getSender();
        sender12 = (sender12 == null) ? "" : sender12.trim();
        return sender12;
    }

    //get the receiver from a bg12 record
    public static String getBG12Receiver(EdiInterchange interchange){

        //make sure this is a bg interchange
        if(!(interchange instanceof EdiInterchangeBG)){
            return "";
        }
        ((EdiInterchangeBG) interchange).setBG12(true);
        String receiver12 = ((EdiInterchangeBG) interchange).getRecipient();
        receiver12 = (receiver12 == null) ? "" : receiver12.trim();
        return receiver12;
    }

    //get the sender from a bg34 record
    public static String getBG34Sender(EdiInterchange interchange){

        //make sure this is a bg interchange
        if(!(interchange instanceof EdiInterchangeBG)){
            return "";
        }
        ((EdiInterchangeBG) interchange).setBG12(false);
        String sender34 = ((EdiInterchangeBG) interchange).getSender();
        sender34 = (sender34 == null) ? "" : sender34.trim();
        return sender34;
    }

    //get the receiver from a bg34 record
    public static String getBG34Receiver(EdiInterchange interchange){

        //make sure this is a bg interchange
        if(!(interchange instanceof EdiInterchangeBG)){
            return "";
        }
        ((EdiInterchangeBG) interchange).setBG12(false);
        String receiver34 = ((EdiInterchangeBG) interchange).getRecipient();
        receiver34 = (receiver34 == null) ? "" : receiver34.trim();
        return receiver34;
    }



    /***********************************************************************************************************************/
    public static int getNodeId(String sAddress){
        long lUserNumber = 0;
        AddressReferenceTableHelper addrRefTbl = new AddressReferenceTableHelper();

        try {
            // Maps the address to its owning user and then to that user's node. Any exception
            // gives -1, which isLocalNode treats as not local.
            lUserNumber = addrRefTbl.getUserNoByAddressQualifierAddrStru( sAddress );
            UsersTableHelper usersTblHlpr = new UsersTableHelper();
            return usersTblHlpr.getUserNode(lUserNumber);
        } catch( SQLException se ) {
            return -1;
        } catch( Exception e ){
            return -1;
        }
    }

    /***********************************************************************************************************************/
    public static boolean isLocalAddress(String sAddress) throws Throwable {
        long lUserNumber = 0;
        AddressReferenceTableHelper addrRefTbl = new AddressReferenceTableHelper();

        try {
            // Only the address lookup is guarded, and its failure counts as local. A failure in
            // the user or node queries propagates to the caller instead.
            lUserNumber = addrRefTbl.getUserNoByAddressQualifierAddrStru( sAddress );
        } catch( SQLException e ) {
           return true; //treat the address as local when the address reference lookup fails
        }



        UsersTableHelper usersTblHlpr = new UsersTableHelper();
        int nNodeID = usersTblHlpr.getUserNode(lUserNumber);

        NodeTableHelper nodeTbl = new NodeTableHelper();
        return  nodeTbl.isLocalNode(nNodeID);

    }


    /***********************************************************************************************************************/
    public static boolean isLocalNode(int nNodeID) {
        ICSLogger.debug("isLocalNode(): nodeID="+nNodeID);
        // Negative ids, including the -1 from getNodeId, return false without a query. Unlike in
        // isLocalAddress, a failed query here also counts as not local.
        if (nNodeID > -1){
            try{
                NodeTableHelper nodeTbl = new NodeTableHelper();
                return nodeTbl.isLocalNode(nNodeID);
            } catch( SQLException se ) {
                return false;
            } catch( Exception e ){
                return false;
            }
        }
        return false;
    }

}
