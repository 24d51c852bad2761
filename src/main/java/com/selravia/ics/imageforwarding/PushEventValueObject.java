package com.selravia.ics.imageforwarding;

import com.selravia.ics.j2ee.jms.dcts.BasicEventValueObject;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Queue event value object describing a client-initiated push transfer: its end points, transfer
 * method, requested push time and status code.
 */
public class PushEventValueObject extends BasicEventValueObject {
	
	/**
	 * Serialization UID for the queue event object.
	 */
	static final long serialVersionUID = 2005072800000000000L;
	
	private String originatingHost;
	private int originatingPort;
	private String destinationHost;
	private int destinationPort;
	private String method;
	/**
	 * The push time is kept as an instant plus a time zone ID, and getCalPushTime rebuilds a
	 * Calendar from the two.
	 */
	private Date calPushDate;
	private String calPushDateTimeZoneID;
	private int status;
	
	// Private constants

	// This is the method name for performing a client initiated FTP transfer
	private static final String C_METHOD_FTP = "FTP";

	// This is the method name for performing a client initiated HTTP transfer
	private static final String C_METHOD_HTTP = "HTTP";

	// This is the method name for performing a client initiated web service transfer
	private static final String C_METHOD_WEBSERVICE = "WS";

	/**
	 * Sets the originating host address.
	 * 
	 * @param val The originating host name.
	 */
	public void setOriginatingHost(String val)
	{
		originatingHost = val;
	}

	/**
	 * Gets the originating host address.
	 * 
	 * @return String the originating host name.
	 */
	public String getOriginatingHost()
	{
		return originatingHost;
	}
	
	/**
	 * Sets the originating port address.
	 * 
	 * @param val The originating port.
	 */
	public void setOriginatingPort(int val)
	{
		originatingPort = val;
	}
	
	/**
	 * Gets the originating port address.
	 * 
	 * @return int the originating port.
	 */
	public int getOriginatingPort()
	{
		return originatingPort;
	}

	/**
	 * Sets the destination host name/address.
	 * 
	 * @param val The destination host name.
	 */
	public void setDestinationHost(String val)
	{
		destinationHost = val;
	}
	
	/**
	 * Gets the destination host name/address.
	 * 
	 * @return String The destination host name.
	 */
	public String getDestinationHost()
	{
		return destinationHost;
	}

	/**
	 * Sets the destination port address.
	 * 
	 * @param val The destination port address.
	 */
	public void setDestinationPort(int val)
	{
		destinationPort = val;
	}

	/**
	 * Gets the destination port address.
	 * 
	 * @return int The destination port address.
	 */
	public int getDestinationPort()
	{
		return destinationPort;
	}

	/**
	 * Sets the method of transfer invocation for the given request.
	 * 
	 * @param val The transfer method.
	 */
	public void setMethod(String val)
	{
		method = val;
	}
	
	/**
	 * Gets the method of transfer invocation for the given request.
	 * 
	 * @return String The transfer method.
	 */
	public String getMethod()
	{
		return method;
	}
	
	/**
	 * Sets the requested push time. This is the time at which the message should
	 * be sent.
	 * 
	 * @param val The calendar value of the requested push time.
	 */
	public void setCalPushTime(Calendar val)
	{
		// Only the instant and the zone ID are copied, so later changes to the caller's Calendar
		// do not affect this object. A null argument throws NullPointerException.
		calPushDate = new Date(val.getTimeInMillis());
		calPushDateTimeZoneID = val.getTimeZone().getID();
	}
	
	/**
	 * Gets the requested push time. This is the time at which the message
	 * should be sent.
	 * 
	 * @return Calendar The calendar value of the requested push time.
	 */
	public Calendar getCalPushTime()
	{
		// Each call returns a new Calendar. Calling this before setCalPushTime fails, because
		// calPushDate is still null.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(calPushDateTimeZoneID));
		cal.setTime(calPushDate);
		return cal;
	}
	
	/**
	 * Sets the return status code for the given client initiated transfer method.
	 * 
	 * @param val The method status code.
	 */
	public void setStatus(int val)
	{
		status = val;
	}

	/**
	 * Gets the return status code for the given client initiated transfer method.
	 * 
	 * @return int The method status code.
	 */
	public int getStatus()
	{
		return status;
	}
	
	/**
	 * Sets the internal service reference.
	 * 
	 * @param val The internal service reference.
	 */
	public void setInternalServiceReference(String val)
	{
		// sServiceReference is not declared in this class; it is inherited.
		sServiceReference = val;
	}
	  
	/**
	 * Gets the internal service reference.
	 * 
	 * @return String The internal service reference.
	 */
	public String getInternalServiceReference()
	{
		return sServiceReference;
	}

}
