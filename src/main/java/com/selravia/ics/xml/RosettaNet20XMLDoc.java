/*
 * Holds the parts of a split RosettaNet 2.0 message and reads or rewrites the sender and receiver
 * identifiers in its DeliveryHeader part. The constructor finds the header DOM among the parts,
 * either reusing a document already stored on a part or parsing the part's file. The address
 * getters and setters then work on one element of that DOM. serialize writes all parts back in
 * order, with the header rendered from the DOM so that edits appear. If no header is found or
 * construction fails, the getters return null, the setters do nothing and serialize writes
 * nothing.
 */
package com.selravia.ics.xml;

import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RosettaNet20XMLDoc extends BaseXMLDoc {
    
    private static final String C_HEADER = "DeliveryHeader";
    /**
     * Stays null when no part has a DeliveryHeader root or when parsing throws.
     */
    private Document docDeliveryHeader = null;
    /**
     * Paths are looked up below the header's root element.
     */
    private static final String C_RCVR_ADDRESS_LOC = "messageReceiverIdentification/PartnerIdentification/GlobalBusinessIdentifier";
    private static final String C_SNDR_ADDRESS_LOC = "messageSenderIdentification/PartnerIdentification/GlobalBusinessIdentifier";
    
    RosettaNet20XMLDoc(StreamInfo[] fdocs) {
        super(fdocs);
        try {
            // Uses the DOM factory shared with XMLDocFactory, with this object as entity resolver.
            DocumentBuilder parserDOM = XMLDocFactory.factory.newDocumentBuilder();
            parserDOM.setEntityResolver(this);
            for (int i=0; i < fdocs.length; i++) {
                // Parts that are not XML are skipped entirely.
                if (fdocs[i].isXMLData()) {
                    // A part whose root name is already recorded reuses its stored DOM. When
                    // XMLDocFactory.parse builds this object, parts after the preamble were never
                    // reached there, so they have no recorded root and are parsed in the else
                    // branch.
                    if (fdocs[i].getXMLRootTagName() != null && fdocs[i].getXMLRootTagName().equals(C_HEADER)) {
                        docDeliveryHeader = fdocs[i].getXMLDocument();
                    } else {
                        Document doc = parserDOM.parse(fdocs[i].getFile());
                        String rootTag = doc.getDocumentElement().getTagName();
                        if (rootTag.equals(C_HEADER)) {
                            docDeliveryHeader = doc;
                            // Recording the name and DOM on the part lets serialize pick it out as
                            // the header. The return stops the scan at the first header found this
                            // way.
                            fdocs[i].setXMLRootTagName(rootTag);
                            fdocs[i].setXMLDocument(doc);
                            return;
                        }
                    }
                }
            }                
        } catch (Exception ex) {
            // Any exception marks the document as failed and drops the header, so later address
            // calls return null or do nothing.
            hasErrors = true;
            error = ex;
            docDeliveryHeader = null;
        }
    }
    
    public int getDocumentType() {
        return C_TYPE_ROSETTANET20;
    }
    
    public String getDocumentName() {
        return "RosettaNet v2.0";
    }
    
    public String getReceiverAddress() {
        String address = null;
        if (docDeliveryHeader != null) {
            Element eAddress = DOMHelper.find(C_RCVR_ADDRESS_LOC, docDeliveryHeader.getDocumentElement());
            if (eAddress != null) {
                address = DOMHelper.getTextNodeValue(eAddress);
            }
        }            
        return address;
    }    
    
    public String getSenderAddress() {
        String address = null;
        if (docDeliveryHeader != null) {
            Element eAddress = DOMHelper.find(C_SNDR_ADDRESS_LOC, docDeliveryHeader.getDocumentElement());
            if (eAddress != null) {
                address = DOMHelper.getTextNodeValue(eAddress);
            }
        }            
        return address;
    }
    
    public void serialize(OutputStream os) throws IOException {
        // Nothing at all is written unless a header was found.
        if (fdocs != null && docDeliveryHeader != null) {
            for (int i=0; i < fdocs.length; i++) {
                if ( fdocs[i].isXMLData() && fdocs[i].getXMLRootTagName()!= null && fdocs[i].getXMLRootTagName().equals(C_HEADER)) {
                    // The header is rendered from the in-memory DOM, so values stored by
                    // setReceiverAddress or setSenderAddress show up in the output.
                    XMLSerializer xmlSer = new XMLSerializer(os, null);
                    xmlSer.serialize(docDeliveryHeader);
                } else {
                    // Every other part, whether XML or not, is copied byte for byte from its
                    // temporary file in 2048-byte chunks. A part whose file is null or missing is
                    // skipped.
                    File fdoc = fdocs[i].getFile();
                    if (fdoc != null && fdoc.exists()) {
                        FileInputStream fis = new FileInputStream(fdoc);
                        byte[] buf = new byte[2048];
                        int bytesRead;
                        while ( (bytesRead=fis.read(buf)) != -1) {
                            os.write(buf, 0, bytesRead);
                        }
                        os.flush();                    
                        fis.close();
                    }
                }
            }                
        }            
    }    
    
    public void setReceiverAddress(String address) {
        if (docDeliveryHeader != null) {
            // Only an existing element is changed; nothing is created when the path is absent.
            Element eAddress = DOMHelper.find(C_RCVR_ADDRESS_LOC, docDeliveryHeader.getDocumentElement());
            if (eAddress != null) {
                DOMHelper.setTextNodeValue(eAddress, address);
            }
        }            
    }
    
    public void setSenderAddress(String address) {
        if (docDeliveryHeader != null) {
           Element eAddress = DOMHelper.find(C_SNDR_ADDRESS_LOC, docDeliveryHeader.getDocumentElement());
            if (eAddress != null) {
                DOMHelper.setTextNodeValue(eAddress, address);
            }
        }            
    }
}
