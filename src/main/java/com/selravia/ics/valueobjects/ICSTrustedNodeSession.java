/*
 * Serializable holder that pairs a service name and a user number with a one-character access
 * method code. Both constructors set all three fields. Afterwards only the user number and the
 * access method can change, through their setters.
 */
package com.selravia.ics.valueobjects;

import java.io.Serializable;

public class ICSTrustedNodeSession implements Serializable
{
	static final long serialVersionUID						= 2003070200000000000L;

	
	/**
	 * Each access method letter here equals the same-named constant in ICSUserSessionInterface,
	 * except C_ACCESSMETHOD_MSGGWY, which that interface does not define.
	 */
	public static final char C_ACCESSMETHOD_AS2                 = 'A';        ///< AS2 User
	public static final char C_ACCESSMETHOD_HOSTEDES            = 'H';        ///< Hosted ES User
	public static final char C_ACCESSMETHOD_LEGACY              = 'L';        ///< Mainframe FTP User
	public static final char C_ACCESSMETHOD_ENTFTP              = 'E';        ///< Enterprise FTP User
	public static final char C_ACCESSMETHOD_IMP                 = 'I';        ///< Interactive Mailbox Protocol User
	public static final char C_ACCESSMETHOD_MSGGWY              = 'M';        ///< Message Gateway User
	public static final char C_ACCESSMETHOD_NBT                 = 'N';        ///< Native Batch Transfer User
	public static final char C_ACCESSMETHOD_VAS                 = 'V';        ///< VAS Transfer User
	public static final char C_ACCESSMETHOD_GI                  = 'G';        ///< GI User
	

	// Private Data Members
	private String sUserNumber 							= null;
	private String sServiceName							= null;	
	/**
	 * The 0x00 start value is never seen by callers, because both constructors assign an access
	 * method.
	 */
	private char   chAccessMethod                       = 0x00;              ///< Access Method of this User
	
	/**
	 * With no access method given, the session defaults to C_ACCESSMETHOD_LEGACY ('L').
	 */
	public ICSTrustedNodeSession (String sServiceName, String sUserNumber)
	{
		this.sServiceName = sServiceName;
		this.sUserNumber = sUserNumber;		
		chAccessMethod = C_ACCESSMETHOD_LEGACY;
	}
	
	/**
	 * chAccessMethod is stored exactly as passed, with no check that it is one of the constants
	 * above.
	 */
	public ICSTrustedNodeSession (String sServiceName, String sUserNumber, char chAccessMethod)
	{
		this.sServiceName = sServiceName;
		this.sUserNumber = sUserNumber;
		this.chAccessMethod = chAccessMethod;
	}
	
	public void setUserNumber (String sUserNumber)
	{
		this.sUserNumber = sUserNumber;		
	}
	
	public String getUserNumber ()
	{
		return sUserNumber;
	}
	
	/**
	 * Like the three-argument constructor, this accepts any char value.
	 */
	public void setAccessMethod(char chAccessMethod)
	{
		this.chAccessMethod =chAccessMethod; 
	}

	public char getAccessMethod()
	{
		return this.chAccessMethod;
	}	
}
