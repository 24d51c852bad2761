/*
 * Maps the event schema's XML namespaces to fixed prefixes and to ready-made xmlns attribute
 * strings. Each namespace is a base URI constant plus the C_VERSION suffix. The same prefix
 * constants feed both the declaration strings built by buildNamespaceMap and the prefix choice in
 * getPreferredPrefix, so a prefix changed here changes in both places. getNamespaceURI reads from
 * the map that buildNamespaceMap fills, and returns null until that method has run.
 * getPreferredPrefix needs no setup and is the hook a JAXB marshaller consults when it writes a
 * namespace.
 */
package com.selravia.ics.j2ee.jms.dcts;

import com.sun.xml.bind.marshaller.NamespacePrefixMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends the JAXB reference implementation's prefix mapper; an instance set on a marshaller is
 * asked through getPreferredPrefix which prefix to use for each namespace URI it writes.
 */
public class NamespacePrefixMapperImpl extends NamespacePrefixMapper {
	// ----------------------------------------------------------------------------------------------------------------
	// PUBLIC CONSTANTS
	// ----------------------------------------------------------------------------------------------------------------
	// Constants : namespaces
	public static final String	C_GXSEVENT_URI			= "http://www.selravia.com/common/gxsevent";
	/**
	 * Base URIs carry no version; each use in this class appends C_VERSION, so a namespace only
	 * matches in its /v1 form.
	 */
	public static final String	C_EXCEPTION_URI			= "http://www.selravia.com/common/gxsevent/exception";
	public static final String	C_ICS_URI				= "http://www.selravia.com/common/gxsevent/ics";
	public static final String	C_FILE_URI				= "http://www.selravia.com/common/gxsevent/file";
	public static final String	C_HEADER_URI			= "http://www.selravia.com/common/gxsevent/header";
	public static final String	C_CONNECTION_URI		= "http://www.selravia.com/common/gxsevent/connection";
	public static final String	C_FTP_URI				= "http://www.selravia.com/common/gxsevent/ftpprotocol";
	public static final String	C_EDIIC_URI				= "http://www.selravia.com/common/gxsevent/ediinterchange";
	public static final String	C_AUTH_URI				= "http://www.selravia.com/common/gxsevent/authentication";
	public static final String	C_ICSAUTH_URI			= "http://www.selravia.com/common/gxsevent/icsauthentication";
	public static final String	C_ACCEPT_URI			= "http://www.selravia.com/common/gxsevent/icsacceptance";
	public static final String	C_MBX_URI				= "http://www.selravia.com/common/gxsevent/icsmailboxed";
	public static final String	C_PEND_URI				= "http://www.selravia.com/common/gxsevent/icspending";
	public static final String	C_REJECT_URI			= "http://www.selravia.com/common/gxsevent/icsrejected";
	public static final String	C_EXTRACT_URI			= "http://www.selravia.com/common/gxsevent/icsextracted";
	public static final String	C_3RDPARTYREJECT_URI	= "http://www.selravia.com/common/gxsevent/ics3rdpartyreject";
	public static final String	C_MAILBAG_URI			= "http://www.selravia.com/common/gxsevent/mailbag";
	public static final String	C_CMD_URI				= "http://www.selravia.com/common/gxsevent/command";
	public static final String	C_XSTOR_URI				= "http://www.selravia.com/common/gxsevent/excessstorage";
	public static final String	C_ROUTING_URI			= "http://www.selravia.com/common/gxsevent/routingdata";
	public static final String	C_DOCUMENTS_URI			= "http://www.selravia.com/common/gxsevent/documents";
	public static final String	C_DLRDETAILS_URI		= "http://www.selravia.com/common/gxsevent/dlrdetails";

	// Constants : namespace prefixes
	public static final String	C_EXCEPTION_PREFIX		= "exc";
	/**
	 * Each prefix matches the prefix inside its key string below, e.g. C_CONNECTION_PREFIX "con"
	 * and C_CONNECTION_KEY "<con:connection>", so a declaration built from the prefix binds the
	 * same prefix the keyed element uses.
	 */
	public static final String	C_ICS_PREFIX			= "ics";
	public static final String	C_FILE_PREFIX			= "file";
	public static final String	C_HEADER_PREFIX			= "header";
	public static final String	C_CONNECTION_PREFIX		= "con";
	public static final String	C_FTP_PREFIX			= "ftp";
	public static final String	C_EDIIC_PREFIX			= "ediinterchange";
	public static final String	C_AUTH_PREFIX			= "authentication";
	public static final String	C_ICSAUTH_PREFIX		= "icsauthentication";
	public static final String	C_ACCEPT_PREFIX			= "icsacceptance";
	public static final String	C_MBX_PREFIX			= "icsmailboxed";
	public static final String	C_PEND_PREFIX			= "icspending";
	public static final String	C_REJECT_PREFIX			= "icsreject";
	public static final String	C_EXTRACT_PREFIX		= "icsextracted";
	public static final String	C_3RDPARTYREJECT_PREFIX	= "ics3rdpartyreject";
	public static final String	C_MAILBAG_PREFIX		= "mbag";
	public static final String	C_CMD_PREFIX			= "command";
	public static final String	C_XSTOR_PREFIX			= "excessstorage";
	public static final String	C_ROUTING_PREFIX		= "routing";
	public static final String	C_DOCUMENTS_PREFIX		= "docs";
	public static final String	C_DLRDETAILS_PREFIX		= "dlr";

	// Constants : namespace keys
	public static final String	C_GXSEVENT_KEY			= "<gxsevent:gxsevent>";
	/**
	 * Keys are an element's opening tag including its prefix and serve as the lookup strings for
	 * getNamespaceURI; the gxsevent key has no prefix constant because its namespace is declared
	 * as the default one.
	 */
	public static final String	C_EXCEPTION_KEY			= "<exc:exception>";
	public static final String	C_ICS_KEY				= "<ics:ics>";
	public static final String	C_FILE_KEY				= "<file:file>";
	public static final String	C_HEADER_KEY			= "<header:header>";
	public static final String	C_CONNECTION_KEY		= "<con:connection>";
	public static final String	C_FTP_KEY				= "<ftp:ftpprotocol>";
	public static final String	C_EDIIC_KEY				= "<ediinterchange:ediinterchange>";
	public static final String	C_AUTH_KEY				= "<authentication:authentication>";
	public static final String	C_ICSAUTH_KEY			= "<icsauthentication:icsauthentication>";
	public static final String	C_ACCEPT_KEY			= "<icsacceptance:icsacceptance>";
	public static final String	C_MBX_KEY				= "<icsmailboxed:icsmailboxed>";
	public static final String	C_PEND_KEY				= "<icspending:icspending>";
	public static final String	C_REJECT_KEY			= "<icsreject:icsreject>";
	public static final String	C_EXTRACT_KEY			= "<icsextracted:icsextracted>";
	public static final String	C_3RDPARTYREJECT_KEY	= "<ics3rdpartyreject:ics3rdpartyreject>";
	public static final String	C_MAILBAG_KEY			= "<mbag:mailbag>";
	public static final String	C_CMD_KEY				= "<command:command>";
	public static final String	C_XSTOR_KEY				= "<excessstorage:excessstorage>";
	public static final String	C_ROUTING_KEY			= "<routing:routingdata>";
	public static final String	C_DOCUMENTS_KEY			= "<docs:documents>";
	public static final String	C_DLRDETAILS_KEY		= "<dlr:dlrdetails>";

	/**
	 * Appended to every base URI, so a base ending in "/connection" becomes one ending in
	 * "/connection/v1".
	 */
	public static final String	C_VERSION				= "/v1";
	/**
	 * The leading space lets a declaration be appended straight after an element name or another
	 * attribute; C_XMLNS ends with a colon for prefixed declarations, C_XMLNS2 has none for a
	 * default declaration.
	 */
	public static final String	C_XMLNS					= " xmlns:";
	public static final String	C_XMLNS2				= " xmlns";
	public static final String	C_XML_VER				= "<?xml version";
	public static final String	C_GXSEVENT				= "<gxsevent";
	public static final String	C_GXSEVENT_2			= ":gxsevent";
	public static final String	C_HDR					= ":header>";
	public static final String	C_NS2					= "ns2";
	/**
	 * Read once when the class loads, so it holds the JVM's line separator at that moment.
	 */
	public static final String LINE_SEP				= System.getProperty("line.separator");

	/**
	 * Assigned only in buildNamespaceMap; values are the declaration strings, stored as Object and
	 * cast back to String in getNamespaceURI.
	 */
	private Map<String,Object> namespaceMap;

	/**
	 * Creates a new map on every call instead of adding to the old one, so running it again leaves
	 * no stale entries; being protected, a subclass can override it to supply other keys.
	 */
	protected void buildNamespaceMap() {
		namespaceMap = new HashMap<String,Object>();
		// The event root gets a default-namespace declaration with no prefix, the gxsevent URI
		// plus /v1, which agrees with getPreferredPrefix returning an empty prefix for that URI.
		namespaceMap.put(C_GXSEVENT_KEY,	" xmlns=" + '"' + C_GXSEVENT_URI + C_VERSION + '"');

		// Each entry concatenates into one attribute; for C_CONNECTION_KEY the value is a space,
		// xmlns:con=, then the connection URI plus /v1 in double quotes, ready to paste into the
		// opening tag.
		namespaceMap.put(C_AUTH_KEY, 		C_XMLNS + C_AUTH_PREFIX +			"=" + '"' + C_AUTH_URI +			C_VERSION + '"');
		namespaceMap.put(C_CONNECTION_KEY,	C_XMLNS + C_CONNECTION_PREFIX +		"=" + '"' + C_CONNECTION_URI +		C_VERSION + '"');
		namespaceMap.put(C_EDIIC_KEY, 		C_XMLNS + C_EDIIC_PREFIX +			"=" + '"' + C_EDIIC_URI +			C_VERSION + '"');
		namespaceMap.put(C_EXCEPTION_KEY, 	C_XMLNS + C_EXCEPTION_PREFIX +		"=" + '"' + C_EXCEPTION_URI +		C_VERSION + '"');
		namespaceMap.put(C_FILE_KEY, 		C_XMLNS + C_FILE_PREFIX +			"=" + '"' + C_FILE_URI +			C_VERSION + '"');
		namespaceMap.put(C_FTP_KEY,			C_XMLNS + C_FTP_PREFIX +			"=" + '"' + C_FTP_URI +				C_VERSION + '"');
		namespaceMap.put(C_ICS_KEY, 		C_XMLNS + C_ICS_PREFIX +			"=" + '"' + C_ICS_URI +				C_VERSION + '"');

		// Same pattern for the ICS status namespaces; note the reject entry uses the prefix
		// "icsreject" while its URI ends in "icsrejected".
		namespaceMap.put(C_ACCEPT_KEY, 		C_XMLNS + C_ACCEPT_PREFIX +			"=" + '"' + C_ACCEPT_URI +			C_VERSION + '"');
		namespaceMap.put(C_ICSAUTH_KEY, 	C_XMLNS + C_ICSAUTH_PREFIX +		"=" + '"' + C_ICSAUTH_URI +			C_VERSION + '"');
		namespaceMap.put(C_EXTRACT_KEY, 	C_XMLNS + C_EXTRACT_PREFIX +		"=" + '"' + C_EXTRACT_URI +			C_VERSION + '"');
		namespaceMap.put(C_3RDPARTYREJECT_KEY,C_XMLNS + C_3RDPARTYREJECT_PREFIX + "=" + '"'+ C_3RDPARTYREJECT_URI + C_VERSION + '"');
		namespaceMap.put(C_MBX_KEY, 		C_XMLNS + C_MBX_PREFIX +			"=" + '"' + C_MBX_URI + 			C_VERSION + '"');
		namespaceMap.put(C_PEND_KEY, 		C_XMLNS + C_PEND_PREFIX +			"=" + '"' + C_PEND_URI + 			C_VERSION + '"');
		namespaceMap.put(C_REJECT_KEY, 		C_XMLNS + C_REJECT_PREFIX +			"=" + '"' + C_REJECT_URI + 			C_VERSION + '"');

		// Mailbag, command and excess-storage entries; the mailbag prefix "mbag" differs from its
		// element name "mailbag", so the key and declaration both use "mbag".
		namespaceMap.put(C_MAILBAG_KEY,		C_XMLNS + C_MAILBAG_PREFIX +		"=" + '"' + C_MAILBAG_URI+ 			C_VERSION + '"');
		namespaceMap.put(C_CMD_KEY,			C_XMLNS + C_CMD_PREFIX +			"=" + '"' + C_CMD_URI + 			C_VERSION + '"');
		namespaceMap.put(C_XSTOR_KEY,		C_XMLNS + C_XSTOR_PREFIX +			"=" + '"' + C_XSTOR_URI + 			C_VERSION + '"');

		// Routing uses prefix "routing" with element "routingdata", matching C_ROUTING_KEY, so
		// lookups must pass "<routing:routingdata>" exactly.
		namespaceMap.put(C_ROUTING_KEY,		C_XMLNS + C_ROUTING_PREFIX +		"=" + '"' + C_ROUTING_URI + 		C_VERSION + '"');
		namespaceMap.put(C_DOCUMENTS_KEY,	C_XMLNS + C_DOCUMENTS_PREFIX +		"=" + '"' + C_DOCUMENTS_URI + 		C_VERSION + '"');
		namespaceMap.put(C_DLRDETAILS_KEY,	C_XMLNS + C_DLRDETAILS_PREFIX +		"=" + '"' + C_DLRDETAILS_URI + 		C_VERSION + '"');
	}

	/**
	 * Retrieve the namespace declaration (with versioned URI) as configured in the Map
	 * @param sPrefixKey The element prefix and name (e.g. "<con:connection>")
	 * @return String The namespace declaration, or null if the map is not built
	 */
	public String getNamespaceURI(String sPrefixKey) {
		// First check that the map is loaded ...
		if (null == namespaceMap || namespaceMap.isEmpty()) {
			// An unbuilt or empty map gives null, the same result HashMap.get gives for a key with
			// no entry, so callers cannot tell the two cases apart.
			return null;
		}
		// Return requested URI
		return (String)namespaceMap.get(sPrefixKey);
	}

	/**
	 * Overrides the default prefix set in the JAXB schema generation.
	 * Unknown namespaces get an empty prefix.
	 */
	public String getPreferredPrefix(String namespaceURI, String sSuggestion, boolean requirePrefix) {
		// A null or empty URI gets an empty prefix before any comparison, which also keeps
		// equalsIgnoreCase from being called on null. Matching ignores case and needs the
		// versioned URI; an unversioned URI, the gxsevent URI and any other namespace fall through
		// to the final empty prefix.
		if (null == namespaceURI || namespaceURI.equals("")) return "";
		else if (	namespaceURI.equalsIgnoreCase(C_EXCEPTION_URI + C_VERSION))		return C_EXCEPTION_PREFIX;
	 	else if (	namespaceURI.equalsIgnoreCase(C_ICS_URI + C_VERSION))			return C_ICS_PREFIX;
		else if (	namespaceURI.equalsIgnoreCase(C_FILE_URI + C_VERSION))			return C_FILE_PREFIX;
		else if (	namespaceURI.equalsIgnoreCase(C_HEADER_URI + C_VERSION))		return C_HEADER_PREFIX;
		else if (	namespaceURI.equalsIgnoreCase(C_CONNECTION_URI + C_VERSION))	return C_CONNECTION_PREFIX;
		else if (	namespaceURI.equalsIgnoreCase(C_FTP_URI + C_VERSION))			return C_FTP_PREFIX;
		else if (	namespaceURI.equalsIgnoreCase(C_EDIIC_URI + C_VERSION))			return C_EDIIC_PREFIX;
		else if (	namespaceURI.equalsIgnoreCase(C_AUTH_URI + C_VERSION))			return C_AUTH_PREFIX;
	 	else if (	namespaceURI.equalsIgnoreCase(C_ICSAUTH_URI + C_VERSION))		return C_ICSAUTH_PREFIX;
	 	else if (	namespaceURI.equalsIgnoreCase(C_ACCEPT_URI + C_VERSION))		return C_ACCEPT_PREFIX;
	 	else if (	namespaceURI.equalsIgnoreCase(C_MBX_URI + C_VERSION))			return C_MBX_PREFIX;
	 	else if (	namespaceURI.equalsIgnoreCase(C_PEND_URI + C_VERSION))			return C_PEND_PREFIX;
	 	else if (	namespaceURI.equalsIgnoreCase(C_REJECT_URI + C_VERSION))		return C_REJECT_PREFIX;
	 	else if (	namespaceURI.equalsIgnoreCase(C_EXTRACT_URI + C_VERSION))		return C_EXTRACT_PREFIX;
	 	else if (	namespaceURI.equalsIgnoreCase(C_3RDPARTYREJECT_URI + C_VERSION))	return C_3RDPARTYREJECT_PREFIX;
	 	else if (	namespaceURI.equalsIgnoreCase(C_MAILBAG_URI + C_VERSION))		return C_MAILBAG_PREFIX;
	 	else if (	namespaceURI.equalsIgnoreCase(C_CMD_URI + C_VERSION))			return C_CMD_PREFIX;
	 	else if (	namespaceURI.equalsIgnoreCase(C_XSTOR_URI + C_VERSION))			return C_XSTOR_PREFIX;
	 	else if (	namespaceURI.equalsIgnoreCase(C_ROUTING_URI + C_VERSION))		return C_ROUTING_PREFIX;
	 	else if (	namespaceURI.equalsIgnoreCase(C_DOCUMENTS_URI + C_VERSION))		return C_DOCUMENTS_PREFIX;
	 	else if (	namespaceURI.equalsIgnoreCase(C_DLRDETAILS_URI + C_VERSION))	return C_DLRDETAILS_PREFIX;
	 	else return "";
    }
}
