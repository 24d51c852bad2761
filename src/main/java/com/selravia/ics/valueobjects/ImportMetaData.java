package com.selravia.ics.valueobjects;

import java.io.Serializable;
import java.util.Date;

/**
 * The ImportMetaData class is wrapper class storing the values
 * of metadata of the imported Data.
 */
public class ImportMetaData implements Serializable
{
	/**
	 * Changing this value stops earlier serialized ImportMetaData objects from being read back.
	 */
	private static final long 		serialVersionUID	= 8678420772850530724L;
    
	/**
	 * type of data to be imported is EDI
	 */	
	public static final char      	C_DATATYPE_EDI		= 'E';

	/**
	 * type of data to be imported is BINARY
	 */	
	public static final char      	C_DATATYPE_BINARY	= 'B';

	/**
	 * type of data to be imported is XML
	 */	
	public static final char      	C_DATATYPE_XML		= 'X';
    
	
	/**
	 * The sender address in data.
	 */
    private String                  sender                  = null;
	
	/**
	 * The Receiver address in data.
	 */
    private String                  receiver                = null;
	
	/**
	 * The control number of the Data imported.
	 */
    private String                  controlNumber           = null;
	
	/**
	 * The application reference number of data
	 * imported specified by user.
	 */
    private String                  applicationReference    = null;
	
	/**
	 * The Service reference number of data imported
	 * specified by user.
	 */
    private String                  serviceReference        = null;
	
	/**
	 * The Internal Service reference number of data imported
	 * specified by user. This will be used by ICS internally.
	 */
    private String                  internalServiceReference= null;
	
	/**
	 * The data type of Import Data
	 */
    private char                  	dataType                = C_DATATYPE_EDI;
	
	/**
	 * The Mailboxed date of Import Data
	 */
    private Date                  	mailboxedDate           = null;
	
	/**
	 * The Extracted date of Import Data
	 */
    private Date                  	extractedDate           = null;
	
	/**
	 * The First Extracted date of Import Data
	 */
    private Date                  	firstExtractedDate      = null;
	
	/**
	 * The Number Of Extractions of Import Data
	 */
    private int                  	numberOfExtraction      = 0;
	
	/**
	 * The size in bytes of Import Data
	 */
    private long                  	size                    = 0;
	
	/**
	 * The Data Store Manager key of Import Data
	 */
    private String                	dsmKey                  = null;

	
	
	/**
	 * @return Returns the sender.
	 */
	public String getSender ()
	{
		return sender;
	}



	/**
	 * @param sender The sender to set.
	 */
	public void setSender (String sender)
	{
		this.sender = sender;
	}



	/**
	 * @return Returns the receiver.
	 */
	public String getReceiver ()
	{
		return receiver;
	}



	/**
	 * @param receiver The receiver to set.
	 */
	public void setReceiver (String receiver)
	{
		this.receiver = receiver;
	}



	/**
	 * @return Returns the controlNumber.
	 */
	public String getControlNumber ()
	{
		return controlNumber;
	}



	/**
	 * @param controlNumber The controlNumber to set.
	 */
	public void setControlNumber (String controlNumber)
	{
		this.controlNumber = controlNumber;
	}



	/**
	 * @return Returns the applicationReference.
	 */
	public String getApplicationReference ()
	{
		return applicationReference;
	}



	/**
	 * @param applicationReference The applicationReference to set.
	 */
	public void setApplicationReference (String applicationReference)
	{
		this.applicationReference = applicationReference;
	}



	/**
	 * @return Returns the serviceReference.
	 */
	public String getServiceReference ()
	{
		return serviceReference;
	}



	/**
	 * @param serviceReference The serviceReference to set.
	 */
	public void setServiceRefence (String serviceReference)
	{
		// Stores the value returned by getServiceReference and printed as Service Reference by
		// toString.
		this.serviceReference = serviceReference;
	}



	/**
	 * @return Returns the internalServiceReference.
	 */
	public String getInternalServiceReference ()
	{
		return internalServiceReference;
	}



	/**
	 * @param internalServiceReference The internalServiceReference to set.
	 */
	public void setInternalServiceReference (String internalServiceReference)
	{
		this.internalServiceReference = internalServiceReference;
	}



	/**
	 * @return Returns the dataType.
	 */
	public char getDataType ()
	{
		return dataType;
	}



	/**
	 * @param dataType The dataType to set.
	 */
	public void setDataType (char dataType)
	{
		// Accepts any char; the C_DATATYPE_ constants are not enforced, and the field stays
		// C_DATATYPE_EDI if never set.
		this.dataType = dataType;
	}



	/**
	 * @return Returns the mailboxedDate.
	 */
	public Date getMailboxedDate ()
	{
		// Returns the stored Date itself, not a copy, so changes the caller makes show up here.
		return mailboxedDate;
	}



	/**
	 * @param mailboxedDate The mailboxedDate to set.
	 */
	public void setMailboxedDate (Date mailboxedDate)
	{
		// Keeps the caller's Date instance; changing it afterwards changes this object's value
		// too.
		this.mailboxedDate = mailboxedDate;
	}



	/**
	 * @return Returns the extractedDate.
	 */
	public Date getExtractedDate ()
	{
		// toString labels this value as both the extracted and the last extracted date; the first
		// one is held separately in firstExtractedDate.
		return extractedDate;
	}



	/**
	 * @param extractedDate The extractedDate to set.
	 */
	public void setExtractedDate (Date extractedDate)
	{
		this.extractedDate = extractedDate;
	}



	/**
	 * @return Returns the numberOfExtraction.
	 */
	public int getNumberOfExtraction ()
	{
		// Starts at 0, so a count that was never set reads the same as zero extractions.
		return numberOfExtraction;
	}



	/**
	 * @param numberOfExtraction The numberOfExtraction to set.
	 */
	public void setNumberOfExtraction (int numberOfExtraction)
	{
		this.numberOfExtraction = numberOfExtraction;
	}



	/**
	 * @return Returns the size.
	 */
	public long getSize ()
	{
		// Size in bytes, 0 until set.
		return size;
	}



	/**
	 * @param size The size to set.
	 */
	public void setSize (long size)
	{
		this.size = size;
	}



	/**
	 * @return Returns the dsmKey.
	 */
	public String getDsmKey ()
	{
		return dsmKey;
	}



	/**
	 * @param dsmKey The dsmKey to set.
	 */
	public void setDsmKey (String dsmKey)
	{
		this.dsmKey = dsmKey;
	}



	/**
	 * Builds one labelled line per field with the value in brackets; null fields print as "null"
	 * rather than throwing.
	 */
	public String toString ()
	{
		StringBuffer result = new StringBuffer ();
		
		result.append ("ImportMeta Data values are:\n");
		result.append ("Sender Address [").append (sender).append ("]\n");
		result.append ("Receiver Address [").append (receiver).append ("]\n");
		result.append ("Control number [").append (controlNumber).append ("]\n");
		result.append ("Application reference [").append (applicationReference).append ("]\n");
		result.append ("Service Reference [").append (serviceReference).append ("]\n");
		result.append ("Internal Service reference [").append (internalServiceReference).append ("]\n");
		// dataType is appended as a char, so it prints as the letter, e.g. "Data Type [E]", not as
		// a number.
		result.append ("Data Type [").append (dataType).append ("]\n");
		result.append ("Mailboxed date [").append (mailboxedDate).append ("]\n");
		result.append ("Extracted date / Last Extracted date [").append (extractedDate).append ("]\n");
		result.append ("First Extracted date [").append (firstExtractedDate).append ("]\n");
		result.append ("Number of Extraction [").append (numberOfExtraction).append ("]\n");
		// size prints as decimal bytes, e.g. 2048 gives "Size [2048]".
		result.append ("Size [").append (size).append ("]\n");
		result.append ("DSM key [").append (dsmKey).append ("]\n");
		
		return result.toString ();
	}



	/**
	 * @return Returns the firstExtractedDate.
	 */
	public Date getFirstExtractedDate ()
	{
		return firstExtractedDate;
	}



	/**
	 * @param firstExtractedDate The firstExtractedDate to set.
	 */
	public void setFirstExtractedDate (Date firstExtractedDate)
	{
		this.firstExtractedDate = firstExtractedDate;
	}
}
