/*
 * Wraps a RosettaNet v1.1 message made of several streams, and finds the stream whose root element
 * is ServiceHeader. The constructor locates that header and keeps its DOM. Sender and receiver
 * addresses are read and written on that DOM through DOMHelper paths. serialize writes the edited
 * header back out with the other streams copied as raw bytes. Any failure while locating the
 * header is recorded in the inherited error fields and leaves the header null. With a null header,
 * address access and serialization do nothing.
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

public class RosettaNet11XMLDoc extends BaseXMLDoc
{    
    private static final String C_HEADER = "ServiceHeader";
    private Document docServiceHeader = null;
    
    /**
     * Relative to the ServiceHeader root element; DOMHelper.find searches descendants, so
     * intermediate levels need not be direct children.
     */
    private static final String C_RCVR_ADDRESS_LOC = "ProcessControl/TransactionControl/ActionControl/PartnerRoute/toPartner/PartnerDescription/BusinessDescription/GlobalBusinessIdentifier";
    private static final String C_SNDR_ADDRESS_LOC = "ProcessControl/TransactionControl/ActionControl/PartnerRoute/fromPartner/PartnerDescription/BusinessDescription/GlobalBusinessIdentifier";
    
    RosettaNet11XMLDoc(StreamInfo[] fdocs)
    {
        super(fdocs);

        try
        {
            DocumentBuilder parserDOM = XMLDocFactory.factory.newDocumentBuilder();           
            // Registering this object as resolver makes each DTD reference resolve to an empty
            // temporary file, so parsing does not fetch external DTDs.
            parserDOM.setEntityResolver(this);
            
            // find Process Service Header
            for(int i = 0; i < fdocs.length; i++)
            {
                if (fdocs[i].isXMLData())
                {
                    // A stream already parsed as the header is taken as is; the loop does not stop
                    // here, so later streams may still be parsed.
                    if ( (fdocs[i].getXMLRootTagName() != null) && fdocs[i].getXMLRootTagName().equals(C_HEADER) )
                    {
                        docServiceHeader = fdocs[i].getXMLDocument();
                    }
                    else
                    {
                        // Other XML streams are parsed from their files to learn the root tag.
                        Document doc = parserDOM.parse(fdocs[i].getFile());
                        String rootTag = doc.getDocumentElement().getTagName();
                        if ( rootTag.equals(C_HEADER) )
                        {
                            docServiceHeader = doc;
                            // Caching the parsed DOM and root tag in the StreamInfo lets serialize
                            // recognise this stream as the header.
                            fdocs[i].setXMLRootTagName(rootTag);
                            fdocs[i].setXMLDocument(doc);
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any parse or configuration failure is recorded and clears the header, so address
            // getters return null and serialize writes nothing.
            hasErrors = true;
            error = ex;
            docServiceHeader = null;
        }
    }
    
    public int getDocumentType()
    {
        return 1;
    }

    public String getDocumentName()
    {
        return "RosettaNet v1.1";
    }
    
    public String getReceiverAddress()
    {
        String address = null;
        if ( docServiceHeader != null )
        {
            // Returns null when no header was found or the path does not lead to exactly one
            // element.
            Element eAddress = DOMHelper.find(C_RCVR_ADDRESS_LOC, docServiceHeader.getDocumentElement());
            if ( eAddress != null )
                address = DOMHelper.getTextNodeValue(eAddress);       
        }
        return address;
    }
   
    public String getSenderAddress()
    {
        String address = null;
        if ( docServiceHeader != null )
        {
            Element eAddress = DOMHelper.find(C_SNDR_ADDRESS_LOC, docServiceHeader.getDocumentElement());
            if ( eAddress != null )
                address = DOMHelper.getTextNodeValue(eAddress); 
        }
        return address;
    }
    
    public void serialize(OutputStream os) throws IOException
    {
        if ( (fdocs != null) && (docServiceHeader != null) )
        {		
            for(int i = 0; i < fdocs.length; i++)
            {	
                // The header goes out from the in-memory DOM, so address changes made through the
                // setters appear in the output.
                if (fdocs[i].isXMLData() && 
                    (fdocs[i].getXMLRootTagName() != null) && fdocs[i].getXMLRootTagName().equals(C_HEADER))
                {			
                    XMLSerializer xmlSer = new XMLSerializer(os, null);
                    xmlSer.serialize(docServiceHeader);
                }
                else
                {
                    // Non-header streams are copied byte for byte in 2048-byte chunks, in their
                    // original order.
                    File fdoc = fdocs[i].getFile();             
                    if (fdoc != null && fdoc.exists())
                    {			
                        FileInputStream fis = new FileInputStream(fdoc);
                        byte buf[] = new byte[2048];
                        int bytesRead;
                        while ((bytesRead = fis.read(buf)) != -1)
                        {
                            os.write(buf, 0, bytesRead);
                        }
                        os.flush();
                        fis.close();
                    }
                }
            }
        }
    }
    
    /**
     * Silently does nothing when there is no header or the address element cannot be found
     * uniquely.
     */
    public void setReceiverAddress(String address)
    {
        if ( docServiceHeader != null )
        {
            Element eAddress = DOMHelper.find(C_RCVR_ADDRESS_LOC, docServiceHeader.getDocumentElement());
            if ( eAddress != null )
                DOMHelper.setTextNodeValue(eAddress, address);           
        }
    }
    
    public void setSenderAddress(String address)
    {
        if ( docServiceHeader != null )
        {
            Element eAddress = DOMHelper.find(C_SNDR_ADDRESS_LOC, docServiceHeader.getDocumentElement());
            if ( eAddress != null )
                DOMHelper.setTextNodeValue(eAddress, address);      
        }
    }
}
