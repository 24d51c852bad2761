/*
 * Splits an input stream into parts with XMLDocSplitter, parses each XML part to a DOM and turns
 * each part into an XMLDoc. A part whose root is a valid RosettaNet preamble makes the whole
 * stream one RosettaNet document built from all parts. Otherwise each part becomes a GenericXMLDoc
 * if its root tag is listed in a configuration file, or an UnknownXMLDoc if not. The configuration
 * is cached in static fields and read again only when the file's modification time changes. Each
 * parse call uses its own instance as entity resolver, and the temporary file made for entities is
 * deleted when the call ends.
 */
package com.selravia.ics.xml;

import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLDocFactory implements EntityResolver, ErrorHandler {
    private static final String C_ROSETTANET_PREAMBLE      = "Preamble";
    private static final String C_ROSETTANET_AUTHCODE      = "RosettaNet";
    private static final String C_ROSETTANET_V20_ID      = "V02.00";
    
    private static final Object lock=""; //for synchronizing supportedXMLMessages/SupportedXMLMessagesLastModified
    /**
     * Maps a root tag name (the messageID attribute) to its SupportedXMLMessageData. The map is
     * replaced as a whole after each reload, never changed in place.
     */
    private static Map supportedXMLMessages=null;
    /**
     * Modification time of the configuration file at its last load; the initial 0 makes an
     * existing file load on first use.
     */
    private static long             SupportedXMLMessagesLastModified=0;
    /**
     * Empty temporary file that resolveEntity creates lazily for one parse call; release deletes
     * it.
     */
    private File fDTDEntity;
    /**
     * Shared non-validating DOM factory, also used by RosettaNet20XMLDoc.
     */
    static DocumentBuilderFactory factory;
    
    static{  
        factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(false);
        try {
            // If the parser rejects this feature, only a warning is logged and the factory is used
            // without it.
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        } catch (ParserConfigurationException ex) {
            ICSLogger.warn(0L, "SYSTEM", "XMLDocFactory - Unable to enable secure processing on the XML parser factory: " + ex.getMessage());
        }
        supportedXMLMessages= new HashMap();
    }    
    
    private XMLDocFactory() {
    }
    
    private void release() {
        if (fDTDEntity != null) {
            fDTDEntity.delete();
        }
    }
    
    public static List parse(InputStream is) throws ParseException {
        List lstParsedXMLDocs = new ArrayList();
        // A fresh instance per call gives each call its own temporary entity file.
        XMLDocFactory xmlDocFactory = new XMLDocFactory();
        
        try {
        	
		    // The configuration is refreshed before any part is classified, so an edited file
		    // applies from this call on.
		    loadSupportedXMLMessages();
		    DocumentBuilder parserDOM = factory.newDocumentBuilder();
	            
		    parserDOM.setEntityResolver(xmlDocFactory); 
		    parserDOM.setErrorHandler(xmlDocFactory);
		    
		    List lstXMLDocs = XMLDocSplitter.split(is);
		    for (int xmldocIdx=0; xmldocIdx < lstXMLDocs.size(); xmldocIdx++) {
		        StreamInfo streaminfo= (StreamInfo)lstXMLDocs.get(xmldocIdx);
		        File fdoc = streaminfo.getFile();
		        BaseXMLDoc xmldoc = null;
		        // Parts that are not XML or have no file go straight to UnknownXMLDoc.
		        if (streaminfo.isXMLData() && fdoc != null) {
		            String rootTagName = null;
		            Document doc = null;
		            Element root = null;
		            try {
		                // Any failure here turns the part into an UnknownXMLDoc carrying the
		                // exception, and the loop moves on to the next part.
		                doc = parserDOM.parse(fdoc);
		                root = doc.getDocumentElement();
		                rootTagName = root.getTagName();
		                // Storing the root name and DOM lets RosettaNet20XMLDoc reuse them instead
		                // of parsing again.
		                streaminfo.setXMLRootTagName(rootTagName);
		                streaminfo.setXMLDocument(doc);
		            } catch (Exception ex) {
		                StreamInfo[] fdocs = new StreamInfo[1];
		                fdocs[0] = streaminfo;
		                xmldoc = new UnknownXMLDoc(fdocs);
		                xmldoc.setHasErrors(true);                        
		                xmldoc.setError(ex);
		                lstParsedXMLDocs.add(xmldoc);
		                continue;
		            }
		            
		            // A preamble counts only with a GlobalAdministeringAuthorityCode equal to
		            // "RosettaNet" ignoring case and a non-null VersionIdentifier. Otherwise
		            // xmldoc stays null and the preamble becomes an UnknownXMLDoc.
		            if (rootTagName.equals(C_ROSETTANET_PREAMBLE)) {
		                Element eAuthCode = DOMHelper.find("GlobalAdministeringAuthorityCode", root);
		                if (eAuthCode != null) {
		                    String authCode = DOMHelper.getTextNodeValue(eAuthCode);
		                    if (authCode != null && authCode.equalsIgnoreCase(C_ROSETTANET_AUTHCODE)) {
		                        Element eVersion = DOMHelper.find("VersionIdentifier", root);
		                        if (eVersion != null) {
		                            String version = DOMHelper.getTextNodeValue(eVersion);
		                            if (version != null) {
		                                // Every split part, including those before the preamble,
		                                // goes to the RosettaNet document.
		                                StreamInfo[] fdocs = new StreamInfo[lstXMLDocs.size()];
		                                lstXMLDocs.toArray(fdocs);
		                                // For example, "V02.00" gives RosettaNet20XMLDoc, while
		                                // "V01.10" or any other text gives RosettaNet11XMLDoc.
		                                if (version.equals(C_ROSETTANET_V20_ID)) { //rosettanet v2.0
		                                    xmldoc = new RosettaNet20XMLDoc(fdocs);
		                                } else { //any other version is treated as rosettanet 1.1
		                                    xmldoc = new RosettaNet11XMLDoc(fdocs);
		                                }
		                                // Results already collected for earlier parts are dropped
		                                // and the method returns at once, so later parts are never
		                                // parsed here. The finally block still runs.
		                                lstParsedXMLDocs.clear();
		                                lstParsedXMLDocs.add(xmldoc);
		                                return lstParsedXMLDocs;
		                            }
		                        }
		                    }
		                }
		            } else { //messages configured in the supported XML messages file
				        
		                // The lookup uses the exact root tag name; a tag missing from the
		                // configuration leaves xmldoc null.
		                SupportedXMLMessageData messageData = (SupportedXMLMessageData)supportedXMLMessages.get(rootTagName);
		                if (messageData != null) {
		                    StreamInfo[] fdocs = new StreamInfo[1];
		                    fdocs[0] = streaminfo;
		                    xmldoc = new GenericXMLDoc(fdocs, messageData);
		                }
		            }
		        }
                
                //anything not recognized becomes an unknown document
		        if (xmldoc == null) {
		            StreamInfo[] fdocs = new StreamInfo[1];
		            fdocs[0] = streaminfo;
		            xmldoc = new UnknownXMLDoc(fdocs);
		        }
		        lstParsedXMLDocs.add(xmldoc);
		    }
        } catch (Exception ex){
        	
			// Failures outside the per-part parse, such as splitting or loading the configuration,
			// are wrapped in ParseException.
			throw new ParseException("XMLDocFactory.parse encountered an unexpected error.",ex);
		}
		finally {
		    if (xmlDocFactory != null) {
			// Deletes the entity temporary file on every exit path, including the early RosettaNet
			// return.
			xmlDocFactory.release();
		    }
		}

        return lstParsedXMLDocs;
    }

    // Resolves every external entity to an empty temporary file.
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
        // The file is created once per instance and reused for every entity resolved during the
        // call.
        if (fDTDEntity == null) {
            fDTDEntity = File.createTempFile("dtd", null);
        }
        InputSource isrc = new InputSource();
        // Only the system id is set, to the file's name; no stream or reader is attached.
        isrc.setSystemId(fDTDEntity.getName());
        return isrc;
    }
    
    /**
     * Parser error and warning reports lead to no action in these handlers.
     */
    public void error(SAXParseException exception) throws SAXException {
    }
    
    public void fatalError(SAXParseException exception) throws SAXException {
    }
    
    public void warning(SAXParseException exception) throws SAXException {
    }
    
    /**
     * Reads the file path from the SupportedXMLMessages service property. When the property is
     * unset or the file does not exist, the cached map is left as it is.
     */
    private static void loadSupportedXMLMessages() throws Exception {
        ICSServiceProperties icsProps = new ICSServiceProperties();
        String supportedXMLMessagesProp = icsProps.getProperty("SupportedXMLMessages");
        if (supportedXMLMessagesProp != null) {
            File fsrc = new File(supportedXMLMessagesProp);
            synchronized(lock){
                // The timestamp check and the update both run under the lock, so concurrent
                // callers reload a changed file only once.
                if (fsrc.exists() && fsrc.lastModified() != SupportedXMLMessagesLastModified) {
                    // Entries are built into a new map that is published only after the parse
                    // finishes. If the parse throws, the old map and timestamp stay and the
                    // exception reaches parse.
                    Map tmpSupportedXMLMessages = new HashMap();
                    final Class[] setterParamType = new Class[1]; 
                    setterParamType[0] = Class.forName("java.lang.String");
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    // Namespace support makes the SAX callbacks below receive a filled localName.
                    factory.setValidating(true); 
                    factory.setFeature("http://xml.org/sax/features/namespaces", true);
                    SAXParser parserSAX = factory.newSAXParser();
                    parserSAX.parse(fsrc, new DefaultHandler() {
                        SupportedXMLMessageData messageData   = null;
                        String                  messageID     = null;
                        String elementData = null;
                        public void characters(char[] ch, int start, int length) {
                            // Each call replaces the previous text, so only the last chunk
                            // reported for an element is kept, trimmed.
                            elementData = new String(ch, start, length).trim();
                        }
                        
                        public void startElement(String uri, String localName, 
                            String qName, Attributes attrs) {
                            // Each Message element starts a new data object keyed by its messageID
                            // attribute; elements before the first Message are ignored.
                            if (localName.equals("Message")) {
                                messageData = new SupportedXMLMessageData();
                                messageID = attrs.getValue("messageID");
                            }
                        }
                        
                        public void endElement(String uri, String localName, String qName) {
                            if (messageData != null) {
                                if (localName.equals("Message")) {
                                    // When two Message entries share a messageID, the later one
                                    // replaces the earlier.
                                    tmpSupportedXMLMessages.put(messageID, messageData);
                                } else if (elementData != null) {
                                    Object[] paramArgs = new Object[1];
                                    paramArgs[0] = elementData;
                                    try {
                                        // A child element maps to the setter named "set" plus its
                                        // local name; for example, a VersionPath element holding
                                        // "/a/b" calls setVersionPath("/a/b"). If no such setter
                                        // exists, a warning is logged and the element is skipped.
                                        Method m = messageData.getClass().getMethod("set" + localName, setterParamType);
                                        m.invoke(messageData, paramArgs);
                                    } catch (Exception exSetter) {                                                
                                        ICSLogger.warn(0L, "SYSTEM", "XMLDocFactory.loadSupportedXMLMessages - Encountered unexpected element " +
                                            "[" + localName + "] in Supported XML Messages Data File [" + supportedXMLMessagesProp + "]. Element is being ignored");
                                    }
                                }
                            }
                            // Cleared after every end tag so that a parent element never sees a
                            // child's text.
                            elementData = null;
                        }
                    });
                    // The timestamp is recorded and the new map swapped in together under the
                    // lock.
                    SupportedXMLMessagesLastModified = fsrc.lastModified();
                    supportedXMLMessages = tmpSupportedXMLMessages;
                }
	    }
        }
    }    
}
