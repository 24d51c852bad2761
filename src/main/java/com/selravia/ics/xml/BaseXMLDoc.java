package com.selravia.ics.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Base for XMLDoc types. It holds the StreamInfo parts, copies and deletes their files, and serves
 * as the parser's EntityResolver. Every header and address accessor here throws
 * UnsupportedOperationException, so callers must expect that unless a subclass overrides it.
 */
public abstract class BaseXMLDoc implements XMLDoc, EntityResolver
{
	protected StreamInfo[] fdocs;	
	protected boolean hasErrors;
	protected Exception error;
	protected File fDTDEntity;
	
	/**
	 * Package-private, so only classes in this package can extend it. fdocs is kept as given and
	 * may be null; serialize and release check for that.
	 */
	BaseXMLDoc(StreamInfo[] fdocs)
	{
		this.fdocs = fdocs;
	}
	
	protected void setHasErrors(boolean value)
	{
		hasErrors = value;
	}
	
	protected void setError(Exception error)
	{
		this.error = error;
	}
	
	public Exception getError()
	{
		return error;
	}
		
	public boolean hasErrors()
	{
		return hasErrors;
	}
	
	/**
	 * Writes the parts' file bytes in array order, 2048 bytes at a time, flushing after each file.
	 * Entries with a null or missing file are skipped without notice. The caller owns os, which is
	 * left open.
	 */
	public void serialize(OutputStream os) throws IOException
	{
		if (fdocs != null)
			for(int i = 0; i < fdocs.length; i++)
			{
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
	
	/**
	 * Deletes every part's file and the temporary DTD file. After this, serialize writes nothing
	 * for those parts. The result of delete() is ignored.
	 */
	public void release()
	{
		if (fdocs != null)
			for(int i = 0; i < fdocs.length; i++)
			{
				File fdoc = fdocs[i].getFile(); 
				if (fdoc != null && fdoc.exists())
					fdoc.delete();
			}
		
		if (fDTDEntity != null)
			fDTDEntity.delete();
	}
	
	/**
	 * Every external entity, whatever its ids, resolves to one empty temporary file. It is created
	 * on the first call in the default temp directory with prefix "dtd" and is reused afterwards.
	 * The parser therefore gets no declarations from the referenced DTD. release() removes the
	 * file.
	 */
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
	{
		// bypass document validation
		if (fDTDEntity == null)
			fDTDEntity = File.createTempFile("dtd", null);
			
		InputSource isrc = new InputSource();
		// Only the file name is set, not its full path.
		isrc.setSystemId(fDTDEntity.getName());
		return isrc;
	}
   
    /**
     * This base implementation just throws an UnsupportedOperationException.
     *
     * @return      the sender address 
     * @throws      UnsupportedOperationException  
     */
    public String getSenderAddress() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("Operation is not supported by this XMLDoc");
    }

    /**
     * This base implementation just throws an UnsupportedOperationException.
     *
     * @param       address the sender's address. 
     * @throws      UnsupportedOperationException  
     */
    public void setSenderAddress(String address) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("Operation is not supported by this XMLDoc");
    }

    /**
     * This base implementation just throws an UnsupportedOperationException.
     *
     * @return      the receiver's address  
     * @throws      UnsupportedOperationException  
     */
    public String getReceiverAddress() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("Operation is not supported by this XMLDoc");
    }
        
    
    /**
     * This base implementation just throws an UnsupportedOperationException.
     *
     * @param      address the receiver address. 
     * @throws     UnsupportedOperationException  
     */
    public void setReceiverAddress(String address) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("Operation is not supported by this XMLDoc");
    }
   
    
    /**
     * This base implementation just throws an UnsupportedOperationException.
     *
     * @return      the controlling agency. 
     * @throws      UnsupportedOperationException  
     */
    public String getControllingAgency()  throws UnsupportedOperationException 
    {
         throw new UnsupportedOperationException("Operation is not supported by this XMLDoc");
    }
    
    /**
     * This base implementation just throws an UnsupportedOperationException.
     *
     * @param      value the controlling agency. 
     * @throws     UnsupportedOperationException  
     */
    public void setControllingAgency(String value) throws UnsupportedOperationException
    {
         throw new UnsupportedOperationException("Operation is not supported by this XMLDoc");
    }

    /**
     * This base implementation just throws an UnsupportedOperationException.
     *
     * @return      the version. 
     * @throws      UnsupportedOperationException  
     */
    public String getVersion() throws UnsupportedOperationException
    {
         throw new UnsupportedOperationException("Operation is not supported by this XMLDoc");
    }
    
    /**
     * This base implementation just throws an UnsupportedOperationException.
     *
     * @param      value the version. 
     * @throws     UnsupportedOperationException  
     */
    public void setVersion(String value) throws UnsupportedOperationException
    {
         throw new UnsupportedOperationException("Operation is not supported by this XMLDoc");
    }

    /**
     * This base implementation just throws an UnsupportedOperationException.
     *
     * @return      the sender qualifier.
     * @throws      UnsupportedOperationException  
     */
    public String getSenderQualifier() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("Operation is not supported by this XMLDoc");
    }
    
    /**
     * This base implementation just throws an UnsupportedOperationException.
     *
     * @param       value the sender qualifier.
     * @throws      UnsupportedOperationException  
     */
    public void setSenderQualifier(String value) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("Operation is not supported by this XMLDoc");
    }

    /**
     * This base implementation just throws an UnsupportedOperationException.
     *
     * @return      the sender id.
     * @throws      UnsupportedOperationException  
     */
    public String getSenderID() throws UnsupportedOperationException 
    {
        throw new UnsupportedOperationException("Operation is not supported by this XMLDoc");
    }
    
    /**
     * This base implementation just throws an UnsupportedOperationException.
     *
     * @param       value the sender id.
     * @throws      UnsupportedOperationException  
     */
    public void setSenderID(String value) throws UnsupportedOperationException 
    {
        throw new UnsupportedOperationException("Operation is not supported by this XMLDoc");
    }


    /**
     * This base implementation just throws an UnsupportedOperationException.
     *
     * @return      the receiver qualifier.
     * @throws      UnsupportedOperationException 
     */
    public String getReceiverQualifier() throws UnsupportedOperationException 
    {
        throw new UnsupportedOperationException("Operation is not supported by this XMLDoc");
    }
    
  
    /**
     * This base implementation just throws an UnsupportedOperationException.
     *
     * @param       value the receiver qualifier.
     * @throws      UnsupportedOperationException 
     */
    public void setReceiverQualifier(String value) throws UnsupportedOperationException 
    {
        throw new UnsupportedOperationException("Operation is not supported by this XMLDoc");
    }
    
    /**
     * This base implementation just throws an UnsupportedOperationException.
     *
     * @return      the receiver id.
     * @throws      UnsupportedOperationException 
     */
    public String getReceiverID() throws UnsupportedOperationException 
    {
        throw new UnsupportedOperationException("Operation is not supported by this XMLDoc");

    }
    
    /**
     * This base implementation just throws an UnsupportedOperationException.
     *
     * @param       value the receiver id.
     * @throws      UnsupportedOperationException 
     */
    public void setReceiverID(String value) throws UnsupportedOperationException 
    {
        throw new UnsupportedOperationException("Operation is not supported by this XMLDoc");
    }   
    
    /**
     * This base implementation just throws an UnsupportedOperationException.
     *
     * @return      the control #.
     * @throws      UnsupportedOperationException 
     */
    public String getControlNumber() throws UnsupportedOperationException 
    {
        throw new UnsupportedOperationException("Operation is not supported by this XMLDoc");
    }
    
    /**
     * This base implementation just throws an UnsupportedOperationException.
     *
     * @param       value the control #.
     * @throws      UnsupportedOperationException 
     */
    public void setControlNumber(String value) throws UnsupportedOperationException 
    {
        throw new UnsupportedOperationException("Operation is not supported by this XMLDoc");
    }
}
