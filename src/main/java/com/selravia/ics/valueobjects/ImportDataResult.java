package com.selravia.ics.valueobjects;

import java.io.Serializable;

/**
 * The ImportDataResult class is wrapper class storing the values
 * of metadata of the Import Data Service.
 */
public class ImportDataResult implements Serializable
{
	/**
	 * Changing this value stops earlier serialized ImportDataResult objects from being read back.
	 */
	private static final long 		serialVersionUID	= 6263922082695265143L;
       
	/**
	 * The unique log number.
	 */
    private long                    logNumber           = 0;

	/**
	 * The Service reference number of data imported
	 * specified by user.
	 */
    private String                  serviceReference    = null;
	
	/**
	 * The session id of session
	 */
    private String                  sessionId           = null;
	
	
	
	/**
	 * @return Returns the logNumber.
	 */
	public long getLogNumber ()
	{
		return logNumber;
	}



	/**
	 * @param logNumber The logNumber to set.
	 */
	public void setLogNumber (long logNumber)
	{
		this.logNumber = logNumber;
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
	public void setServiceReference (String serviceReference)
	{
		this.serviceReference = serviceReference;
	}



	/**
	 * @return Returns the sessionId.
	 */
	public String getSessionId ()
	{
		return sessionId;
	}



	/**
	 * @param sessionId The sessionId to set.
	 */
	public void setSessionId (String sessionId)
	{
		this.sessionId = sessionId;
	}



	/**
	 * One labelled line per field with the value in brackets, so empty strings stay visible; e.g.
	 * logNumber 42 prints "Log number [42]" and a null session id prints "Session id [null]".
	 */
	public String toString ()
	{
		StringBuffer result = new StringBuffer ();
		
		result.append ("Import Result Data values are:\n");
		result.append ("Service Reference [").append (serviceReference).append ("]\n");
		result.append ("Log number [").append (logNumber).append ("]\n");
		result.append ("Session id [").append (sessionId).append ("]\n");

		
		return result.toString ();
	}
}
