package com.selravia.ics.xml;

import java.io.File;

import org.w3c.dom.Document;

/**
 * One part produced by XMLDocSplitter. isXMLData is true only for a part that began with an XML
 * declaration. The root tag name and Document stay null until a parser stores them.
 * RosettaNet20XMLDoc compares the tag against DeliveryHeader to pick the header part.
 */
public class StreamInfo {
    private File fsrc;
    private boolean bIsXMLData;
    private String xmlRootTagName;
    private Document xmlDocument;
    
    public StreamInfo() {
    }
    
    /**
     * Sets the source file represented by this object.
     */
    public void setFile(File fsrc) {
        this.fsrc = fsrc;
    }
    
    /**
     * Gets the source file represented by this object.
     */
    public File getFile() {
        return fsrc;
    }

    /**
     * Sets whether the data represented by this object is XML data.
     */
    public void setIsXMLData(boolean val) {
        bIsXMLData = val;
    }

    /**
     * Returns whether the data represented by this object is XML data.
     */
    public boolean isXMLData() {
        return bIsXMLData;
    }

    /**
     * Sets the XML data's root tag name if the data represented by this object is XML data.
     */
    public void setXMLRootTagName(String tagName) {
        this.xmlRootTagName = tagName;
    }
    
    /**
     * Gets the XML data's root tag name if the data represented by this object is XML data.
     */
    public String getXMLRootTagName() {
        return xmlRootTagName;    
    }    
        
    /**
     * Sets the XML Document if the data represented by this object is XML data.
     */
    public void setXMLDocument(Document xmlDocument) {
        this.xmlDocument = xmlDocument;
    }
    
    /**
     * Gets the XML Document if the data represented by this object is XML data.
     */
    public Document getXMLDocument() {
        return this.xmlDocument;
    }    
        
}
