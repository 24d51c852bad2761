package com.selravia.ics.valueobjects;

import java.io.Serializable;

/**
 * Fields declared here are implicitly public, static and final, so implementing classes can use
 * these codes unqualified.
 */
public interface ICSUserSessionInterface extends Serializable
{
	/**
	 * Serialization reads serialVersionUID only from the class being serialized, so this constant
	 * does not set it for implementing classes.
	 */
	long    serialVersionUID                       = 2003070200000000000L;
     
    //  AccessMethod Types
     char C_ACCESSMETHOD_BISYNC            	      = 'B';        ///< Batch Sync User
     char C_ACCESSMETHOD_BATCHFTP            	  = 'F';        ///< Batch FTP User
     char C_ACCESSMETHOD_TIPCONNECTOR            	  = 'T';        ///< TIP CONNECTOR FTP User
     char C_ACCESSMETHOD_AS2                         = 'A';        ///< AS2 User
     char C_ACCESSMETHOD_HOSTEDES                    = 'H';        ///< Hosted ES User
     char C_ACCESSMETHOD_LEGACY                      = 'L';        ///< Mainframe FTP User
     char C_ACCESSMETHOD_ENTFTP                      = 'E';        ///< Enterprise FTP User
     char C_ACCESSMETHOD_IMP                         = 'I';        ///< Interactive Mailbox Protocol User
     char C_ACCESSMETHOD_ASYNC                       = 'Y';        ///< Async User
     char C_ACCESSMETHOD_BFTPDELIVERY                = 'X';        ///< BFTP Lock Service Based Delivery User
     char C_ACCESSMETHOD_UTILITIES                   = 'U';        ///< Utilities Session
     char C_ACCESSMETHOD_NBT                         = 'N';        ///< Native Batch Transfer User
     char C_ACCESSMETHOD_VAS                         = 'V';        ///< VAS Transfer User
     char C_ACCESSMETHOD_GI                          = 'G';        ///< GI User
     /**
      * Codes are not letters only: '3' here and '1' below are codes too. Each method is told apart
      * by one char, so no two codes may share a value.
      */
     char C_ACCESSMETHOD_M3EMULATION_FTP             = '3';        ///< M3 Emulation FTP
     char C_ACCESSMETHOD_M3000EMULATION_FTP          = 'K';        ///< M3000 Emulation FTP User
     char C_ACCESSMETHOD_NATIVE_FTP                  = 'C';        ///< Native FTP User
     char C_ACCESSMETHOD_FTPILFT                     = '1';       
	

	String getUserNumber();
	/**
	 * Returns the session id as a long, while ImportDataResult and LogInfo hold session ids as
	 * Strings.
	 */
	long   getSessionID ();

	String getUserHome ();

	String getNFSHome ();
		
	void setAccessMethod (char m);

	void setILog (long iLog);
	
	UserProfile getUserProfile ();
}
