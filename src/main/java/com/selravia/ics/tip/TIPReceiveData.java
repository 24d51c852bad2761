package com.selravia.ics.tip;

/**
 * This class is used to create the TIP directives to server.
 * 
 * GO FILE 
 * GO NEXT
 * GO MFILE
 * LISTM
 * LISTR
 * LISTP
 */
public class TIPReceiveData implements TIP {
	public static final String	C_STATUS_CODE_NORMAL			= "0000";
	public static final String	C_STATUS_CODE_DELMBLIST			= "0070"; // Message List
	public static final String	C_STATUC_CODE_NOTEXTRACTED		= "0080"; // Messages not available.

	/**
	 * This defaults to NEXT with all fields null. makeLength turns each null into spaces, and
	 * toMessage generates an SNRF.
	 */
	public TIPReceiveData() {
		this.variant = 2;
	}
	
	public TIPReceiveData(int variant, String serviceRef, String sender, String aprf, String snrf, String ownedAddress, Integer directiveVersion) {
		this.variant = variant;
		this.serviceRef = serviceRef;
		this.sender = sender;
		this.aprf = aprf;
		this.snrf = snrf;
		this.ownedAddress = ownedAddress;
		this.directiveVersion = directiveVersion;
	}
	
	/**
	 * Generate a TIP message to send to the server.
	 * @see com.selravia.ics.tip.TIP#toMessage()
	 */
	public String toMessage() {

		StringBuffer sbTipMessage = new StringBuffer();
		sbTipMessage.append('C'); // Constant identifying the command.
		// Without an SNRF, the decimal value of the millisecond clock is used, padded or cut to
		// 14. Two calls in the same millisecond get the same SNRF.
		if (this.snrf == null) {
			// Generate SNRF
			sbTipMessage.append(this.makeLength(Long.toString(System.currentTimeMillis()), 14));
		} else {
			sbTipMessage.append(this.makeLength(this.snrf, 14));
		}
		// An unknown variant adds nothing after the SNRF.
		switch (variant) {
		case FILE:
			sbTipMessage.append("GOFILE2");
			sbTipMessage.append(makeLength(serviceRef,18));
			sbTipMessage.append(makeLength(ownedAddress,35));
			break;
		case NEXT:
			sbTipMessage.append("GONEXT2"); // GO NEXT at specific criteria
			sbTipMessage.append(makeLength(sender,35));
			sbTipMessage.append(makeLength(aprf,14));
			sbTipMessage.append(makeLength(ownedAddress,35));
			break;
		case MFILE:
			sbTipMessage.append("GOMFIL2");				// Get Multiple File directive response code 2.
			// The service reference is appended as given, without makeLength padding or cutting.
			sbTipMessage.append(serviceRef);
			break;
		case MBLIST:
			sbTipMessage.append("LISTM ");
			// The version is written as its decimal text, with no fixed width.
			if ( this.directiveVersion != null){
				sbTipMessage.append(this.directiveVersion.toString());
			} else {
				// The default directive version is 7
				sbTipMessage.append("7");
			}
			break;
		case TRLIST:
			sbTipMessage.append("LISTR ");
			if ( this.directiveVersion != null){
				sbTipMessage.append(this.directiveVersion.toString());
			} else {
				// The default directive version is 4
				sbTipMessage.append("4");
			}
			break;
		case PBLIST:
			sbTipMessage.append("LISTP ");
			if ( this.directiveVersion != null){
				sbTipMessage.append(this.directiveVersion.toString());
			} else {
				// The default directive version is 3
				sbTipMessage.append("3");
			}
			break;
		}		
		return sbTipMessage.toString();
	}

	/**
	 * Get the normal response status code for this variant of the TIP Receive directive.
	 * @return The status code string.
	 */
	public String getPositiveResponseStatusCode() {
		String statusCode = null;
		// List directives expect 0070 on success. Every other variant, including unknown ones,
		// expects 0000.
		switch (variant) {
		case MBLIST:
		case TRLIST:
		case PBLIST:
			statusCode = C_STATUS_CODE_DELMBLIST;
			break;
		default:
			statusCode = C_STATUS_CODE_NORMAL;
			break;
		}
		return statusCode;
	}

	/**
	 * Get the normal negative response status code for this variant of the TIP Receive directive.
	 * @return The status code string.
	 */
	public String getNegativeResponseStatusCode() {
		String statusCode = null;
		// For the retrieval variants, 0080 means no messages were available. List variants use
		// 0070 for both outcomes, and unknown variants fall back to 0000.
		switch (variant) {
		case FILE:
		case NEXT:
		case MFILE:
			statusCode = C_STATUC_CODE_NOTEXTRACTED;
			break;
		case MBLIST:
		case TRLIST:
		case PBLIST:
			statusCode = C_STATUS_CODE_DELMBLIST;
			break;
		default:
			statusCode = C_STATUS_CODE_NORMAL;
			break;
		}
		return statusCode;
	}

	/**
	 * Pad with spaces or truncate the string to the given length.
	 */
	protected String makeLength(String s,int length) {
		// The result is always exactly length characters, and null gives all spaces. Example: AB
		// with length 4 gives AB followed by two spaces, and ABCDEF gives ABCD.
		StringBuffer sb = new StringBuffer(length);
		int i;
		for (i = 0; i < length; i++) {
			sb.append(' ');
		}
		if ( s!= null ) {
			for (i = 0; i < s.length() && i < length; i++) {
				sb.setCharAt(i, s.charAt(i));
			}
		}
		return sb.toString();
	}
	

	/**
	 * These values choose the directive written by toMessage and the status codes expected back.
	 */
	public static final int FILE = 1;
	public static final int NEXT = 2;
	public static final int MFILE = 3; 
	public static final int MBLIST = 4; 
	public static final int TRLIST = 5; 
	public static final int PBLIST = 6; 

	
	int     variant ;
	String  serviceRef ;
	String  sender ;
	String  aprf ;
	String  snrf ;
	String  ownedAddress ;
	private Integer directiveVersion;
}
