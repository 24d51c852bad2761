package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.valueobjects.ICSUserSessionInterface;
import com.selravia.ics.valueobjects.UserProfile;

public class ICSUserSession implements ICSUserSessionInterface {
    static final long serialVersionUID = 2003070200000000000L;
    /**
     * @return String
     */
    public String getUserNumber() {
        return sUserNumber;
    }
    /**
     * @return long
     */
    public long getSessionID() {
        return lSessionID;
    }
    /**
     * @return String
     */
    public String getUserHome() {
        return sUserHomeDirectory;
    }
    /**
     * @param cAccessMethod
     */
    public void setAccessMethod(char cAccessMethod) {
        this.cAccessMethod = cAccessMethod;
    }
    /**
     * @return char
     */
    public char getAccessMethod() {
        return cAccessMethod;
    }
    protected ICSUserSession() {
    }
    protected ICSUserSession(String sUserNumber, String sPassword) {
        this.sUserNumber = sUserNumber;
        this.sPassword = sPassword;
    }
    public ICSUserSession
        (String sUserNumber, String sPassword, long lSessionID, String sUserHomeDirectory, 
        String sNFSDir, char cAccessMethod, long lInternalUserNumber) {
        this.sUserNumber = sUserNumber;
        this.sPassword = sPassword;
        this.lSessionID = lSessionID;
        this.sUserHomeDirectory = sUserHomeDirectory;
        this.sNFSHomeDirectory = sNFSDir;
        this.cAccessMethod = cAccessMethod;
        this.lInternalUserNumber = lInternalUserNumber;
    }
    /**
     * @param lILog
     */
    public void setILog(long lILog) {
        this.lILog = lILog;
    }
    /**
     * @return long
     */
    public long getILog() {
        return lILog;
    }
    /**
     * @return String
     */
    public String getPassword() {
        return sPassword;
    }
    /**
     * @param sUserHomeDirectory
     */
    protected void setUserHome(String sUserHomeDirectory) {
        this.sUserHomeDirectory = sUserHomeDirectory;
    }
    /**
     * @param bSynch
     */
    public void setSynchronous(boolean bSynch) {
        bSynchronous = bSynch;
    }
    /**
     * @return boolean
     */
    public boolean isSynchronous() {
        return bSynchronous;
    }
    /**
     * @param cPriority
     */
    public void setPriority(char cPriority) {
        this.cPriority = cPriority;
    }
    /**
     * @return char
     */
    public char getPriority() {
        return cPriority;
    }
    /**
     * @param sFileName
     */
    public void setFileName(String sFileName) {
        this.sFileName = sFileName;
    }
    /**
     * @return String
     */
    public String getFileName() {
        return sFileName;
    }
    /**
     * @return long
     */
    public long getInternalUserNumber() {
    	try {
    		// If the internal user number has not been set lookup the number
    		if (lInternalUserNumber == -1) {
                UsersTableHelper uth = new UsersTableHelper();
    		    lInternalUserNumber = uth.getInternalUserNumber(sUserNumber);
    		}
    	}
    	catch (Exception e) {
        	// An error is fine and the value can not be set
    	}
        return lInternalUserNumber;
    }
    /**
     * @param bytearrSegTerm
     */
    public void setSegmentTerminator(byte[] bytearrSegTerm) {
        bytearrSegmentTerminator = bytearrSegTerm;
    }
    /**
     * @return byte[]
     */
    public byte[] getSegmentTerminator() {
        return bytearrSegmentTerminator;
    }
    /**
     * @param bytearrElemSep
     */
    public void setElementSeparator(byte[] bytearrElemSep) {
        bytearrElementSeparator = bytearrElemSep;
    }
    /**
     * @return byte[]
     */
    public byte[] getElementSeparator() {
        return bytearrElementSeparator;
    }
    /* (non-Javadoc)
     * @see com.selravia.ics.valueobjects.ICSUserSessionInterface#setSubElementSeparator(byte[])
     */
    public void setSubElementSeparator(byte[] bytearrSubElemSep) {
        bytearrSubElementSeparator = bytearrSubElemSep;
    }
    /* (non-Javadoc)
     * @see com.selravia.ics.valueobjects.ICSUserSessionInterface#getSubElementSeparator()
     */
    public byte[] getSubElementSeparator() {
        return bytearrSubElementSeparator;
    }
    /**
     * @return boolean
     */
    public boolean isRecovery() {
        return bRecovery;
    }
    /**
     * @param bRecover
     */
    public void setRecovery(boolean bRecover) {
        bRecovery = bRecover;
    }
    /**
     * @param sNFSDir
     */
    public void setNFSHome(String sNFSDir) {
        sNFSHomeDirectory = sNFSDir;
    }
    /**
     * @return nfsHome
     */
    public String getNFSHome() {
        return sNFSHomeDirectory;
    }
    /**
     * @param sFullyQualifiedUserHome
     */
    public void setFullyQualifiedUserHome(String sFullyQualifiedUserHome) {
        this.sFullyQualifiedUserHome = sFullyQualifiedUserHome;
    }
    /**
     * @return sFullyQualifiedUserHome
     */
    public String getFullyQualifiedUserHome() {
        return sFullyQualifiedUserHome;
    }
	/**
	 * @param bStripWhitespace
	 */
	public void setStripWhitespace(boolean bStripWhitespace) {
		this.bStripWhitespace = bStripWhitespace;
	}
	/**
	 * @return boolean
	 */
	public boolean getStripWhitespace() {
		return bStripWhitespace;
	}
/**
 * Sets the profileData.
 * @param profileData The profileData to set
 */
public void setUserProfile(UserProfile profileData) {
	this.profileData = profileData;
}

/**
 * Returns the profileData.
 * @return UserProfile
 */
public UserProfile getUserProfile() {
	return profileData;
}
    /**
     * Clones a ICSUserSession
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        ICSUserSession session = new ICSUserSession();
        session.sUserNumber = this.sUserNumber;
        session.lSessionID = this.lSessionID;
        session.sUserHomeDirectory = this.sUserHomeDirectory;
        session.sNFSHomeDirectory = this.sNFSHomeDirectory;
        session.sFullyQualifiedUserHome = this.sFullyQualifiedUserHome;
        session.sPassword = this.sPassword;
        session.sFileName = this.sFileName;
        session.cAccessMethod = this.cAccessMethod;
        session.bSynchronous = this.bSynchronous;
        session.bRecovery = this.bRecovery;
        session.bStripWhitespace = this.bStripWhitespace;
        session.cPriority = this.cPriority;
        session.lInternalUserNumber = this.lInternalUserNumber;
        session.lILog = this.lILog;
        session.bytearrSegmentTerminator = this.bytearrSegmentTerminator;
        session.bytearrElementSeparator = this.bytearrElementSeparator;
        session.bytearrSubElementSeparator = this.bytearrSubElementSeparator;
        session.profileData = this.profileData;
        session.usd = this.usd;
        session.bResubmitOperation = this.bResubmitOperation;
        return session;
    }
	public void setUserSessionData(ICSUserSessionData usd) {
		this.usd = usd;
	}
	public ICSUserSessionData getUserSessionData() {
		return usd;
	}
    private String sUserNumber = null;
    private long lSessionID = 0;
    private String sUserHomeDirectory = null;
    private String sNFSHomeDirectory = null;
    private String sFullyQualifiedUserHome = null;
    private String sPassword = null;
    private String sFileName = null;
    private char cAccessMethod = '\u0000';
    private boolean bSynchronous = false;
    private boolean bRecovery = false;
    private boolean bStripWhitespace = true; //default is to strip whitespace
    private char cPriority = '\u0000';
    private long lInternalUserNumber = -1;
    private long lILog = 0;
    private byte[] bytearrSegmentTerminator = null;
    private byte[] bytearrElementSeparator = null;
    private byte[] bytearrSubElementSeparator = null;
    private boolean bResubmitOperation = false;
	/**
	 * Returns the bResubmitOperation.
	 * @return boolean
	 */
	public boolean isResubmitOperation() {
		return bResubmitOperation;
	}

	/**
	 * Sets the bResubmitOperation.
	 * @param resubmitOperation The bResubmitOperation to set
	 */
	public void setResubmitOperation(boolean resubmitOperation) {
		bResubmitOperation = resubmitOperation;
	}

    //User profile data for reference during the initial connection
    private UserProfile profileData = null;
    
    // *** NON-SERIALIZED VARIABLES ***
	// This variable MUST be the last variable declared in the ICSUserSession values.
	// The values within this variable are only set and must not be compared in any clone action or clone comparison.
    private transient ICSUserSessionData usd = null;
}
