package com.selravia.ics.xml;

import com.selravia.ics.tip.ECAddress;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.IOException;
import java.io.OutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Header fields are located with paths from SupportedXMLMessageData. A null path makes that
 * field's getter and setter throw UnsupportedOperationException.
 */
public class GenericXMLDoc extends BaseXMLDoc
{
	private final static String C_ADDRESS_SEP = ":";
	
	private Document xmldoc = null;
	private String rootTagName = null;
	private SupportedXMLMessageData messageData = null;
	
	/**
	 * fdocs must not be null. Only the first part flagged as XML data is used. When there is none,
	 * xmldoc stays null, getters return null and setters do nothing.
	 */
	public GenericXMLDoc(StreamInfo[] fdocs, SupportedXMLMessageData messageData)
	{
		super(fdocs);
		
		this.messageData = messageData;
		
		for(int i = 0; i < fdocs.length; i++)
		{
			if (fdocs[i].isXMLData())
			{
				xmldoc = fdocs[i].getXMLDocument();
				rootTagName = fdocs[i].getXMLRootTagName();
				this.messageData = messageData;
				break;
			}
		}
		
		// A null messageData is replaced by a default SupportedXMLMessageData.
		if (messageData == null)
		{
			this.messageData = new SupportedXMLMessageData();
		}
	}
	
	public String getDocumentName()
	{
		return rootTagName; // root tag name of the document
	}
	
	public int getDocumentType()
	{
		// Must differ from the other XMLDoc types; RosettaNet11XMLDoc returns 1.
		return 3; // returns type of XMLDoc (RosettaNet10XML, RosettaNet11XML, or Generic)
	}
	
	/**
	 * Writes the in-memory DOM, so changes made through the setters appear in the output. The
	 * other parts' files are not written, and nothing is written without an XML part.
	 */
	public void serialize(OutputStream os) throws IOException
	{
		if (xmldoc != null)
		{	
			XMLSerializer xmlSer = new XMLSerializer(os, null);
			xmlSer.serialize(xmldoc);
		}
	}
	
	/**
     * Obtain the sender address associated with this document.
     *
     * @return      the sender address           
     */
    public String getSenderAddress() throws UnsupportedOperationException
    {
        // Address is id + ":" + qualifier; id "ABC" with qualifier "01" gives "ABC:01". Any
        // failure reading the qualifier, an unsupported path included, is swallowed, leaving the
        // bare id. getSenderID itself may still throw.
        String senderID = getSenderID();
		
		try {
			String qualifier = getSenderQualifier();
			if (senderID != null && qualifier != null) 
				senderID += C_ADDRESS_SEP + qualifier;
		} catch (Exception ignore) {};
       
        return senderID;
    }

    /**
     * Set the sender address for the document.
     *
     * @param       address the sender's address.
     */
    public void setSenderAddress(String address) throws UnsupportedOperationException 
    {
		// Inverse of getSenderAddress. The id is stored first. If the qualifier has no path of its
		// own, it is appended to the stored id, so "ABC:01" reads back the same either way.
		ECAddress ecAddress = new ECAddress(address);
		String senderID = ecAddress.getEdiID();
		
		if (senderID != null) 
		{
			setSenderID(senderID);
			
			String senderQualifier = ecAddress.getEdiQualifier();
			if (senderQualifier.length() > 0) 
			{
				try {
					setSenderQualifier(senderQualifier);
				} catch(UnsupportedOperationException ex) {
					senderID = senderID + C_ADDRESS_SEP + senderQualifier;
					setSenderID(senderID);
				}
			}
		}
	}

    /**
     * Obtain the receiver address for the document.
     *
     * @return      the receiver address  
     */
    public String getReceiverAddress() throws UnsupportedOperationException 
    {    
        String receiverID = getReceiverID();
		
		try {
			String qualifier = getReceiverQualifier();
			if (receiverID != null && qualifier != null) 
				receiverID += C_ADDRESS_SEP + qualifier;
		} catch (Exception ignore) {};
       
        return receiverID;
	}
        
    /**
     * Set the receiver address for the document.
     *
     * @param      address the receiver address.
     */
    public void setReceiverAddress(String address) throws UnsupportedOperationException
    {
		// Same rules as setSenderAddress, applied to the receiver paths.
		ECAddress ecAddress = new ECAddress(address);
		String receiverID = ecAddress.getEdiID();
		
		if (receiverID != null) 
		{
			setReceiverID(receiverID);
			
			String receiverQualifier = ecAddress.getEdiQualifier();
			if (receiverQualifier.length() > 0) 
			{
				try {
					setReceiverQualifier(receiverQualifier);
				} catch(UnsupportedOperationException ex) {
					receiverID = receiverID + C_ADDRESS_SEP + receiverQualifier;
					setReceiverID(receiverID);
				}
			}
		}
	}
   
    /**
     * Obtain the controlling agency for this document.
     *
     * @return      the controlling agency. 
     */
    public String getControllingAgency()  throws UnsupportedOperationException
    {
         return getValue(messageData.getControllingAgencyPath());
    }
    
    /**
     * Set the controlling agency for the document.
     *
     * @param      value the controlling agency.
     */
    public void setControllingAgency(String value) throws UnsupportedOperationException
    {
         setValue(messageData.getControllingAgencyPath(), value);
    }

    /**
     * Obtain the version for this format of the document.
     *
     * @return      the version. 
     */
    public String getVersion() throws UnsupportedOperationException 
    {
         return getValue(messageData.getVersionPath());
    }
    
    /**
     * Set the version for the document.
     *
     * @param      value the version.
     */
    public void setVersion(String value) throws UnsupportedOperationException 
    {
         setValue(messageData.getVersionPath(), value);
    }

    /**
     * Obtain the sender qualifier for this document.
     *
     * @return      the sender qualifier.
     */
    public String getSenderQualifier() throws UnsupportedOperationException 
    {
         return getValue(messageData.getSenderQualifierPath());
    }
    
    /**
     * Set the sender qualifier for the document.
     *
     * @param      value the sender qualifier.
     */
    public void setSenderQualifier(String value) throws UnsupportedOperationException 
    {
        setValue(messageData.getSenderQualifierPath(), value);
    }

    /**
     * Obtain the sender ID for this document.
     *
     * @return      the sender ID. 
     */
    public String getSenderID() throws UnsupportedOperationException 
    {
         return getValue(messageData.getSenderIDPath());
    }
    
    /**
     * Set the sender ID for the document.
     *
     * @param      value the sender ID.
     */
     public void setSenderID(String value) throws UnsupportedOperationException 
    {
        setValue(messageData.getSenderIDPath(), value);
    }

    /**
     * Obtain the receiver qualifier for this document.
     *
     * @return      the receiver qualifier.
     */
    public String getReceiverQualifier() throws UnsupportedOperationException 
    {
         return getValue(messageData.getReceiverQualifierPath());
    }
    
    /**
     * Set the receiver qualifier for the document.
     *
     * @param      value the receiver qualifier.
     */
    public void setReceiverQualifier(String value) throws UnsupportedOperationException 
    {        
        setValue(messageData.getReceiverQualifierPath(), value);      
    }
    
    /**
     * Obtain the receiver ID for this document.
     *
     * @return      the receiver ID. 
     */
    public String getReceiverID() throws UnsupportedOperationException 
    {
         return getValue(messageData.getReceiverIDPath());
    }
    
    /**
     * Set the receiver ID for the document.
     *
     * @param      value the receiver ID.
     */
    public void setReceiverID(String value) throws UnsupportedOperationException 
    {
        setValue(messageData.getReceiverIDPath(), value);      
    }
    
    /**
     * Obtain the control number for this document.
     *
     * @return      the control #. 
     */
    public String getControlNumber() throws UnsupportedOperationException 
    {
         return getValue(messageData.getControlNumberPath());
    }
    
    /**
     * Set the control number for the document.
     *
     * @param      value the control #.
     */
   public void setControlNumber(String value) throws UnsupportedOperationException 
    {
        setValue(messageData.getControlNumberPath(), value);      
    }
    
    /**
     * The null-path check comes before the document check, so an unsupported field throws even
     * when there is no document. Returns null if the path does not match exactly one element.
     */
    private String getValue(String path) throws UnsupportedOperationException
    {
        String result = null;
                
        if (path == null)
            throw new UnsupportedOperationException("Operation is not supported by this XMLDoc");
        
        if (xmldoc != null)
        {
            Element element = DOMHelper.find(path, xmldoc);
            
            if (element != null) 
                result = DOMHelper.getTextNodeValue(element);
        }     
            
        return result;
    }

    /**
     * Does nothing when the path matches no element or more than one; missing elements are never
     * created.
     */
    private void setValue(String path, String value) throws UnsupportedOperationException
    {
        if (path == null)
            throw new UnsupportedOperationException("Operation is not supported by this XMLDoc");
        
        if (xmldoc != null)
        {
            Element element = DOMHelper.find(path, xmldoc);
            
            if (element != null) 
                DOMHelper.setTextNodeValue(element, value);
        }     
    }
}
