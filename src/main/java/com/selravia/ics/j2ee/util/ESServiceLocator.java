/*
 * Holds the multi-node E/S configuration in one shared instance and hands out ESNodeInstance
 * objects built from it. The configuration is a map from TGMS node id to a map from E/S node id to
 * per-protocol settings. refreshState fills it by parsing the XML file named by the
 * ESMultiNodeConfig property and derives the default TGMS id from the Node property. Until
 * refreshState runs, lookups return null or an empty list. Lookups resolve a user number through
 * ESMultiNodeUsersHelper, a node id under the default TGMS id, or an explicit TGMS and node pair;
 * a private lock guards replacing and filling the map.
 */
package com.selravia.ics.j2ee.util;

import com.selravia.ics.j2ee.db.ESMultiNodeUsersHelper;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ESServiceLocator {
	private static final long serialVersionUID = 1L;
	/**
	 * Created eagerly at class load; the private constructor leaves getESServiceLocator as the way
	 * to reach it.
	 */
	private static ESServiceLocator instance = new ESServiceLocator();
	private Map mapTGMSNodeId = null;
	private String defESNodeId = null;
	private String defTGMSNodeid = null;
	private Object lock = new Object();

	public static ESServiceLocator getESServiceLocator() {
		return instance;
	}

	private ESServiceLocator() {
		this.mapTGMSNodeId = new HashMap();
	}

	void refreshState() {
		// The map is swapped for an empty one before parsing, so lookups during a reload see
		// groups appear one tgmsnode at a time, and a failed parse keeps only the groups finished
		// before the error.
		synchronized (this.lock) {
			this.mapTGMSNodeId = new HashMap();
		}
		try {
			ICSServiceProperties serviceProps = new ICSServiceProperties();
			String esNodeConfig = serviceProps.getProperty("ESMultiNodeConfig");
			if (esNodeConfig == null || esNodeConfig.length() == 0) {
				ICSLogger.error("ESServiceLocator.refreshState: Property that specifies location to ESNodes.xml was not found, no E/S node configuration can be loaded.");
			} else {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// Namespace awareness is turned on so the handler's localName argument is filled
				// in, which every element check below relies on.
				factory.setValidating(true);
				factory.setFeature("http://xml.org/sax/features/namespaces", true);
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				SAXParser parserSAX = factory.newSAXParser();
				parserSAX.parse(new File(esNodeConfig), new DefaultHandler() {
					// mapESNodes is the current tgmsnode's node map, mapESNodeProtocols the
					// current protocol element's map and mapESNodeProtocolData the current tip,
					// otx or sip block; each is created at its start tag and stored into its
					// parent at the matching end tag.
					Map mapESNodes = null;
					Map mapESNodeProtocols = null;
					Map mapESNodeProtocolData = null;
					String esnodeid = null;
					String tgmsnodeid = null;
					String elementData = null;

					// elementData collects the text of the current element across character runs.
					// endElement of the leaf setting elements reads it trimmed.
					public void characters(char[] ch, int start, int length) {
						elementData = (elementData == null ? "" : elementData) + new String(ch, start, length);
					}

					public void startElement(String uri, String localName, String qName, Attributes attrs) {
						// Clearing here drops whitespace gathered between tags, so a leaf's end
						// tag sees only its own text.
						elementData = "";
						if (localName.equals("esnodes")) {
							defESNodeId = attrs.getValue("defesnodeid");
						}
						if (localName.equals("tgmsnode")) {
							tgmsnodeid = attrs.getValue("tgmsnodeid");
							mapESNodes = new HashMap();
						}
						if (localName.equals("esnode")) {
							esnodeid = attrs.getValue("esnodeid");
						}
						if (localName.equals("protocol")) {
							mapESNodeProtocols = new HashMap();
						}
						if (localName.equals("tip")
								|| localName.equals("otx") || localName.equals("sip")) {
							mapESNodeProtocolData = new HashMap();
						}
					}

					public void endElement(String uri, String localName, String qName) {
						elementData = (elementData == null ? "" : elementData.trim());
						if (localName.equals("host") || localName.equals("user")
								|| localName.equals("password") || localName.equals("remotepassword")) {
							mapESNodeProtocolData.put(localName, elementData);
						}
						if (localName.equals("port") || localName.equals("blocksize")
								|| localName.equals("timeout") || localName.equals("respthreshold")) {
							// A non-numeric value makes new Integer throw NumberFormatException,
							// which ends the parse and lands in the catch below; " 8080 " is
							// trimmed to "8080" first and parses.
							mapESNodeProtocolData.put(localName, new Integer(elementData));
						}
						if (localName.equals("tip") || localName.equals("otx")
								|| localName.equals("sip")) {
							mapESNodeProtocols.put(localName, mapESNodeProtocolData);
						}
						if (localName.equals("esnode")) {
							mapESNodes.put(esnodeid, mapESNodeProtocols);
						}
						if (localName.equals("tgmsnode")) {
							// A group is published only at its closing tag, after all its esnodes
							// are stored, under the same lock the readers take.
							synchronized (lock) {
								mapTGMSNodeId.put(tgmsnodeid, mapESNodes);
							}
						}
					}
				});
				// Integer division keeps the digits above the last six; e.g. Node 3000042 gives
				// "3". This step is skipped when parsing throws, leaving the previous value.
				this.defTGMSNodeid = "" + (serviceProps.getIntegerProperty("Node") / 1000000);
			}
		} catch (Exception ex) {
			ICSLogger.error("ESServiceLocator.refreshState: Error occurred loading multi node E/S configuration data. Multi node E/S configuration state may be incomplete. Error: "
					+ ex, ex);
		}
		ICSLogger.debug("ESServiceLocator.refreshState: New state is now: " + this.mapTGMSNodeId);
	}

	/**
	 * When the database has a row for the user, its stored E/S node id is looked up under the
	 * default TGMS id, giving null if that id is not configured; otherwise the default node is
	 * returned. A SQLException is logged and null returned.
	 */
	public ESNodeInstance getESNodeInstance(long userno) {
		try {
			ESMultiNodeUsersHelper daoESMultiNodeUsers = new ESMultiNodeUsersHelper();
			if (daoESMultiNodeUsers.select(userno)) {
				ESNodeInstance esNode = getESNodeInstance(daoESMultiNodeUsers.esnodeid);
				ICSLogger.debug("ESServiceLocator.getESNodeInstance(userno): Found user specific ES node information for userno: [" + userno
						+ "] to return. Node Info: " + esNode);
				return esNode;
			}
			ESNodeInstance esNode = getDefaultESNodeInstance();
			ICSLogger.debug("ESServiceLocator.getESNodeInstance(userno): No user specific ES node information for userno: [" + userno
					+ "] was found to return. Returning default node info instead. Node Info: " + esNode);
			return esNode;
		} catch (SQLException e) {
			ICSLogger.error(
					"ESServiceLocator.getESNodeInstance: Could not determine users E/S node instance for user number [" + userno
							+ "] due to a database query failure. Database error was: " + e, e);
		}
		return null;
	}

	public ESNodeInstance getESNodeInstance(String nodeid) {
		Map mapNodeData = null;
		synchronized (this.lock) {
			// Only the TGMS group derived from the Node property is searched.
			Map mapTGMSNodes = (Map) this.mapTGMSNodeId.get(this.defTGMSNodeid);
			if (mapTGMSNodes != null) {
				mapNodeData = (Map) mapTGMSNodes.get(nodeid);
			}
		}
		if (mapNodeData != null) {
			// The instance shares the stored settings map; a refresh builds new maps, so the
			// instance keeps the values it was created with.
			return new ESNodeInstance(this.defTGMSNodeid, nodeid, mapNodeData);
		}
		return null;
	}

	public ESNodeInstance getESNodeInstance(String tgmsid, String nodeid) {
		Map mapNodeData = null;
		synchronized (this.lock) {
			Map mapTGMSNodes = (Map) this.mapTGMSNodeId.get(tgmsid);
			if (mapTGMSNodes != null) {
				mapNodeData = (Map) mapTGMSNodes.get(nodeid);
			}
		}
		if (mapNodeData != null) {
			return new ESNodeInstance(tgmsid, nodeid, mapNodeData);
		}
		return null;
	}

	/**
	 * Returns null, not an empty array, when the default TGMS group has no nodes.
	 */
	public ESNodeInstance[] getConfiguredESNodeInstance() {
		ESNodeInstance[] nodes = null;
		List listESNodes = getConfiguredESNodesIDs();
		if (listESNodes != null && listESNodes.size() > 0) {
			nodes = new ESNodeInstance[listESNodes.size()];
			for (int i = 0; i < nodes.length; i++) {
				nodes[i] = getESNodeInstance((String) listESNodes.get(i));
			}
		}
		return nodes;
	}

	public ESNodeInstance[] getConfiguredESNodeInstance(String tgmsid) {
		ESNodeInstance[] nodes = null;
		List listESNodes = getConfiguredESNodesIDs(tgmsid);
		if (listESNodes != null && listESNodes.size() > 0) {
			nodes = new ESNodeInstance[listESNodes.size()];
			for (int i = 0; i < nodes.length; i++) {
				nodes[i] = getESNodeInstance(tgmsid, (String) listESNodes.get(i));
			}
		}
		return nodes;
	}

	/**
	 * Walks TGMS ids in HashMap order and stops at the first group present, so only that group is
	 * checked for defESNodeId. If that group lacks the node, the result is null even when another
	 * group has it, and the default TGMS id is not consulted.
	 */
	public ESNodeInstance getDefaultESNodeInstance() {
		String tgmsid = null;
		Map mapNodeData = null;
		synchronized (this.lock) {
			List tgmsids = getConfiguredTGMSIDs();
			Iterator iterTGMSIds = tgmsids.iterator();
			while (iterTGMSIds.hasNext()) {
				tgmsid = (String) iterTGMSIds.next();
				Map mapTGMSNodes = (Map) this.mapTGMSNodeId.get(tgmsid);
				if (mapTGMSNodes != null) {
					mapNodeData = (Map) mapTGMSNodes.get(this.defESNodeId);
					break;
				}

			}
		}

		if (mapNodeData != null) {
			return (new ESNodeInstance(tgmsid, this.defESNodeId, mapNodeData));
		}
		return null;
	}

	/**
	 * Copies the default group's node ids into a new list, which is empty, never null, when the
	 * group is missing.
	 */
	public List getConfiguredESNodesIDs() {
		ArrayList listESNodeIDs = new ArrayList();
		Map mapESNodes;
		synchronized (this.lock) {
			mapESNodes = (Map) this.mapTGMSNodeId.get(this.defTGMSNodeid);
		}
		if (mapESNodes != null) {
			Set setESNodeKeys = mapESNodes.keySet();
			if (setESNodeKeys != null) {
				Iterator iterESNodeKeys = setESNodeKeys.iterator();
				while (iterESNodeKeys.hasNext()) {
					String key = (String) iterESNodeKeys.next();
					listESNodeIDs.add(key);
				}
			}
		}
		return listESNodeIDs;
	}

	public List getConfiguredESNodesIDs(String tgmsid) {
		ArrayList listESNodeIDs = new ArrayList();
		Map mapESNodes;
		synchronized (this.lock) {
			mapESNodes = (Map) this.mapTGMSNodeId.get(tgmsid);
		}
		if (mapESNodes != null) {
			Set setESNodeKeys = mapESNodes.keySet();
			if (setESNodeKeys != null) {
				Iterator iterESNodeKeys = setESNodeKeys.iterator();
				while (iterESNodeKeys.hasNext()) {
					String key = (String) iterESNodeKeys.next();
					listESNodeIDs.add(key);
				}
			}
		}
		return listESNodeIDs;
	}

	public List getConfiguredTGMSIDs() {
		ArrayList listTGMSIds = new ArrayList();
		Set setTGMSKeys = this.mapTGMSNodeId.keySet();
		if (setTGMSKeys != null) {
			Iterator iterTGMSKeys = setTGMSKeys.iterator();
			while (iterTGMSKeys.hasNext()) {
				String tgmsNodeId = (String) iterTGMSKeys.next();
				listTGMSIds.add(tgmsNodeId);
			}
		}
		return listTGMSIds;
	}

	/**
	 * Unlike ESNodeInstance.toString, this appends the whole nested map with its setting values,
	 * as does the debug line at the end of refreshState.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ESServiceLocator: Default E/S Node ID: ");
		sb.append(this.defESNodeId);
		sb.append(", Default TGMS Node ID: ");
		sb.append(this.defTGMSNodeid);
		sb.append(", Map of Node Data: ");
		sb.append(this.mapTGMSNodeId);
		return sb.toString();
	}
}
