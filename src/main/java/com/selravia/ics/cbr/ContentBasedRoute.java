package com.selravia.ics.cbr;

import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.db.TPDataRoutingTableHelper;
import com.selravia.ics.j2ee.db.TPRouteParameterTableHelper;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.util.AddressUtilities;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Resolves a routing endpoint and its parameters for one sender/receiver pair. Results are cached
 * per sender, receiver and document type.
 */
public class ContentBasedRoute {
	private String senderQualifiedAddress = null;
	private String receiverQualifiedAddress = null;
	
	private static final String C_ANYBODY = "*ANYBODY";
	private static final String C_ANY = "*ANY";
	private static final String C_EMPTYSTRING = "";
	
	/**
	 * Constructor to initialize values
	 * @param   String senderQualifiedAddress
	 * @param   String receiverQualifiedAddress
	 */
	public ContentBasedRoute(String senderQualifiedAddress, String receiverQualifiedAddress) {
		this.senderQualifiedAddress = senderQualifiedAddress;
		this.receiverQualifiedAddress = receiverQualifiedAddress;
	}
	
	/**
	 * Get routing details
	 * @return  ContentBasedRoutingData
	 */
	public ContentBasedRoutingData getRouteDetail() throws Exception {
		// Get the user session data from the session context
		SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
		ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();

		/*
		 * Extract from qualified addresses.
		 */
		StringBuffer strbufSenderAddr = new StringBuffer();
		StringBuffer strbufSenderQual = new StringBuffer();
		// splitAddress fills both buffers. The address and qualifier parts are matched separately
		// against the routing table.
		AddressUtilities.splitAddress(senderQualifiedAddress, strbufSenderAddr, strbufSenderQual);

		StringBuffer strbufReceiverAddr = new StringBuffer();
		StringBuffer strbufReceiverQual = new StringBuffer();
		AddressUtilities.splitAddress(receiverQualifiedAddress, strbufReceiverAddr, strbufReceiverQual);
		
		// A missing application reference becomes an empty document type, which matches only rows
		// whose trimmed document type is empty.
		String docType = (userSessionData.getApplicationReference() == null ? C_EMPTYSTRING : userSessionData.getApplicationReference().trim());
		
		// Check if this result has been cached, if using the GPCache
		String[] sarrKeys = new String[5];
		sarrKeys[0] = senderQualifiedAddress;
		sarrKeys[1] = receiverQualifiedAddress;
		sarrKeys[2] = docType;
		// The method name in the key keeps these entries apart from other GPCache users that share
		// key positions 0-2.
		sarrKeys[4] = "ContentBasedRoute.getRouteDetail";
		HashMap<String, ContentBasedRoutingData> hashMap = GPCache.get(sarrKeys);
		// A cached map is returned as is. If it lacks this key, the result is null without a
		// database query.
		if (hashMap != null) {
			String sKey = GPCache.buildHashKey(sarrKeys);
			ContentBasedRoutingData cacheResult = hashMap.get(sKey);
			ICSLogger.debug("Routing parameter - cached value (ContentBasedRoute.getRouteDetail) : " + cacheResult);
			return cacheResult;
		}
		
		// Get routing parameters for this interchange
		TPDataRoutingTableHelper routingTableHelper = new TPDataRoutingTableHelper();
		ArrayList<TPDataRoutingTableHelper.TPRoutingData> listTPRoutingData = routingTableHelper.selectBySenderReceiver(strbufSenderAddr.toString(), strbufSenderQual.toString(), strbufReceiverAddr.toString(), strbufReceiverQual.toString());

		/*
		 * A non-perfect hit (one where an address is *ANYBODY or the
		 * document type is *ANY) is only considered when no better hit
		 * is found.
		 *
		 * Priority:
		 *  - Exact match on sender, receiver and document type
		 *  - Exact match on sender, receiver and '*ANY' as document type
		 *  - '*ANYBODY' as receiver, exact match on sender and docType
		 *  - '*ANYBODY' as receiver, exact match on sender and '*ANY' as document type
		 *  - '*ANYBODY' as sender, exact match on receiver and docType
		 *  - '*ANYBODY' as sender, exact match on receiver and '*ANY' as document type
		 */
		ContentBasedRoutingData result = filterResult (listTPRoutingData,
				strbufSenderAddr.toString(),
				strbufSenderQual.toString(),
				strbufReceiverAddr.toString(),
				strbufReceiverQual.toString(),
				docType);
		
		// Only successful lookups are cached, so a pair with no route queries the database on
		// every call.
		if (result != null) {
			hashMap = new HashMap<String, ContentBasedRoutingData>();
			String sKey = GPCache.buildHashKey(sarrKeys);
			hashMap.put(sKey, result);
			GPCache.put(sarrKeys, hashMap);
		}
		
		ICSLogger.debug("Routing parameter (ContentBasedRoute.getRouteDetail) : " + result);
		return result;
	}

	/**
	 * Based on the input parameters return the matched
	 * routing endpoint and parameters
	 * @return   ContentBasedRoutingData
	 * @param    ArrayList listTPRoutingData
	 * @param    String    senderAddress
	 * @param    String    senderQualifier
	 * @param    String    receiverAddress
	 * @param    String    receiverQualifier
	 * @param    String    docType
	 */
	private ContentBasedRoutingData filterResult (ArrayList<TPDataRoutingTableHelper.TPRoutingData> listTPRoutingData, String senderAddress, String senderQualifier, String receiverAddress, String receiverQualifier, String docType) throws Exception {
		// First, check that the input array list is not empty or null
		if ((listTPRoutingData == null) || (listTPRoutingData.size() == 0)) {
			return null;
		}
		TPDataRoutingTableHelper.TPRoutingData routeData = null;
		routeData = findMatch(listTPRoutingData, senderAddress, senderQualifier, receiverAddress, receiverQualifier, docType);
		if (routeData == null) {
			routeData = findMatch(listTPRoutingData, senderAddress, senderQualifier, receiverAddress, receiverQualifier, "*ANY");
		}
		if (routeData == null) {
			// Wildcard rows are matched with an empty qualifier, so a wildcard row must have a
			// blank qualifier after trimming.
			routeData = findMatch(listTPRoutingData, senderAddress, senderQualifier, "*ANYBODY", "", docType);
		}
		if (routeData == null) {
			routeData = findMatch(listTPRoutingData, senderAddress, senderQualifier, "*ANYBODY", "", "*ANY");
		}
		if (routeData == null) {
			routeData = findMatch(listTPRoutingData, "*ANYBODY", "", receiverAddress, receiverQualifier, docType);
		}
		if (routeData == null) {
			routeData = findMatch(listTPRoutingData, "*ANYBODY", "", receiverAddress, receiverQualifier, "*ANY");
		}
		if (routeData != null) {
			// Load the parameter into a hash map
			TPRouteParameterTableHelper parameterTableHelper = new TPRouteParameterTableHelper();
			// Parameters come from the matched row's references and document type. A wildcard
			// match therefore loads the wildcard row's parameters, not those of the exact pair.
			HashMap<String, String> parameterList = parameterTableHelper.selectBySenderReceiverDoctype(routeData.lSenderAddrRef, routeData.lReceiverAddrRef, routeData.sDocType);
			
			// Load the matched result into ContentBasedRoutingData
			ContentBasedRoutingData finalRoutingData = new ContentBasedRoutingData();
			finalRoutingData.setServiceEndPoint(routeData.sServiceEndPoint);
			finalRoutingData.setParameter(parameterList);
			
			return finalRoutingData;
		}
		return null;
	}

	/**
	 * Loop the routing details list and return matched
	 * routing detail
	 * @param    ArrayList listTPRoutingData
	 * @param    String    senderAddress
	 * @param    String    senderQualifier
	 * @param    String    receiverAddress
	 * @param    String    receiverQualifier
	 * @param    String    docType
	 * @return   TPDataRoutingTableHelper.TPRoutingData
	 */
	private TPDataRoutingTableHelper.TPRoutingData findMatch(ArrayList<TPDataRoutingTableHelper.TPRoutingData> listTPRoutingData, String senderAddress,
					String senderQualifier, String receiverAddress, String receiverQualifier, String docType) {

		for (int i=0; i < listTPRoutingData.size(); i++) {
			TPDataRoutingTableHelper.TPRoutingData data = listTPRoutingData.get(i);
			if (		(data.sSenderAddress.trim().equalsIgnoreCase(senderAddress.trim())) &&
						(data.sSenderQualifier.trim().equalsIgnoreCase(senderQualifier.trim())) &&
						(data.sReceiverAddress.trim().equalsIgnoreCase(receiverAddress.trim())) &&
						(data.sReceiverQualifier.trim().equalsIgnoreCase(receiverQualifier.trim())) &&
						(data.sDocType.trim().equalsIgnoreCase(docType.trim()))  ) {
				return data;
			}
		}
		return null;	// Cannot find route detail
	}
}
