/*
 * Wraps one E/S node's configuration, a map from protocol name ("tip", "otx", "sip") to that
 * protocol's settings map, and offers typed getters for each protocol. The public getters pass a
 * fixed protocol name to shared private helpers. Each helper looks up that protocol's map and
 * reads one setting. A helper returns null or 0 when the node map or the protocol entry is absent.
 * ESServiceLocator builds instances from its parsed XML, and each instance keeps the map it was
 * given.
 */
package com.selravia.ics.j2ee.util;

import java.util.Map;

public class ESNodeInstance {
	/**
	 * Maps a protocol name to its settings map; text settings are stored as String and numeric
	 * ones as Integer, which is why the helpers cast as they do.
	 */
	Map mapNodeData = null;
	String esnodeid = null;
	String tgmsnodeid = null;
	/**
	 * Starts false and changes only through the setter.
	 */
	boolean alternateESNodeInstance;

	/**
	 * Package-private, so only code in this package, such as ESServiceLocator, creates instances;
	 * the map is kept by reference.
	 */
	ESNodeInstance(String tgmsnodeid, String esnodeid, Map mapNodeData) {
		this.tgmsnodeid = tgmsnodeid;
		this.esnodeid = esnodeid;
		this.mapNodeData = mapNodeData;
	}

	private String getHost(String protocol) {
		String host = null;
		if (this.mapNodeData != null) {
			Map mapProtData = (Map) this.mapNodeData.get(protocol);
			if (mapProtData != null) {
				host = (String) mapProtData.get("host");
			}
		}
		return host;
	}

	/**
	 * Returns 0 when the node map or the protocol entry is missing; the stored value is already an
	 * Integer, so it is unboxed directly.
	 */
	private int getPort(String protocol) {
		int port = 0;
		if (this.mapNodeData != null) {
			Map mapProtData = (Map) this.mapNodeData.get(protocol);
			if (mapProtData != null) {
				try {
					port = ((Integer) mapProtData.get("port")).intValue();
				} catch (NumberFormatException e) {
					port = 0;
				}
			}
		}
		return port;
	}

	private int getBlocksize(String protocol) {
		int blocksize = 0;
		if (this.mapNodeData != null) {
			Map mapProtData = (Map) this.mapNodeData.get(protocol);
			if (mapProtData != null) {
				try {
					blocksize = ((Integer) mapProtData.get("blocksize")).intValue();
				} catch (NumberFormatException e) {
					blocksize = 0;
				}
			}
		}
		return blocksize;
	}

	/**
	 * A protocol map without a "timeout" key yields 180000, but a missing protocol map yields 0;
	 * e.g. getOTXTimeout on a node with no otx entry returns 0.
	 */
	private int getTimeout(String protocol) {
		int timeout = 0;
		if (this.mapNodeData != null) {
			Map mapProtData = (Map) this.mapNodeData.get(protocol);
			if (mapProtData != null) {
				try {
					if (mapProtData.containsKey("timeout")) {
						timeout = ((Integer) mapProtData.get("timeout")).intValue();
					} else {
						timeout = 180000;
					}
				} catch (NumberFormatException e) {
					timeout = 0;
				}
			}
		}
		return timeout;
	}

	/**
	 * Same pattern as getTimeout, with 5000 returned when the protocol exists but has no
	 * "respthreshold" entry.
	 */
	private int getResponseThreshold(String protocol) {
		int respthreshold = 0;
		if (this.mapNodeData != null) {
			Map mapProtData = (Map) this.mapNodeData.get(protocol);
			if (mapProtData != null) {
				try {
					if (mapProtData.containsKey("respthreshold")) {
						respthreshold = ((Integer) mapProtData.get("respthreshold")).intValue();
					} else {
						respthreshold = 5000;
					}
				} catch (NumberFormatException e) {
					respthreshold = 0;
				}
			}
		}
		return respthreshold;
	}

	private String getUser(String protocol) {
		String user = null;
		if (this.mapNodeData != null) {
			Map mapProtData = (Map) this.mapNodeData.get(protocol);
			if (mapProtData != null) {
				user = (String) mapProtData.get("user");
			}
		}
		return user;
	}

	private String getPassword(String protocol) {
		String password = null;
		if (this.mapNodeData != null) {
			Map mapProtData = (Map) this.mapNodeData.get(protocol);
			if (mapProtData != null) {
				password = (String) mapProtData.get("password");
			}
		}
		return password;
	}

	public String getESNodeId() {
		return this.esnodeid;
	}

	public String getTGMSNodeId() {
		return this.tgmsnodeid;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ESNodeInstance: ");
		sb.append("tgmsnodeid: ");
		sb.append(this.tgmsnodeid);
		sb.append(", esnodeid: ");
		sb.append(this.esnodeid);
		sb.append(", node map: ");
		// Only the protocol names are appended, not their settings, so host, user and password
		// values stay out of the log lines ESServiceLocator builds from this string.
		sb.append(this.mapNodeData == null ? null : this.mapNodeData.keySet());
		return sb.toString();
	}

	public String getTIPHost() {
		return getHost("tip");
	}

	public int getTIPPort() {
		return getPort("tip");
	}

	public int getTIPBlocksize() {
		return getBlocksize("tip");
	}

	public int getTIPTimeout() {
		return getTimeout("tip");
	}

	/**
	 * Only tip has a getter for "remotepassword"; it is read inline with the same null rules as
	 * getPassword.
	 */
	public String getTIPRemotePassword() {
		String password = null;
		if (this.mapNodeData != null) {
			Map mapProtData = (Map) this.mapNodeData.get("tip");
			if (mapProtData != null) {
				password = (String) mapProtData.get("remotepassword");
			}
		}
		return password;
	}

	public int getTIPResponseThreshold() {
		return getResponseThreshold("tip");
	}

	public String getOTXHost() {
		return getHost("otx");
	}

	public int getOTXPort() {
		return getPort("otx");
	}

	public int getOTXBlocksize() {
		return getBlocksize("otx");
	}

	public int getOTXTimeout() {
		return getTimeout("otx");
	}

	public String getOTXUser() {
		return getUser("otx");
	}

	public String getOTXPassword() {
		return getPassword("otx");
	}

	public String getSIPHost() {
		return getHost("sip");
	}

	public int getSIPPort() {
		return getPort("sip");
	}

	public int getSIPTimeout() {
		return getTimeout("sip");
	}

	public String getSIPUser() {
		return getUser("sip");
	}

	public String getSIPPassword() {
		return getPassword("sip");
	}

	public boolean isAlternateESNodeInstance() {
		return this.alternateESNodeInstance;
	}

	public void setAlternateESNodeInstance(boolean alternateESNodeInstance) {
		this.alternateESNodeInstance = alternateESNodeInstance;
	}

}
