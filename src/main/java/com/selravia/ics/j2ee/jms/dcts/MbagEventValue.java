/*
 * Adds mailbag service name, version, error code, error text and extra information to the
 * inherited event fields. toString prints them under descriptive labels after the base text, and
 * the two EVT_ strings name the IC and file event kinds.
 */
package com.selravia.ics.j2ee.jms.dcts;

public class MbagEventValue extends BasicEventValueObject
{
	static final long serialVersionUID = 2008121700000000000L;
	
	public static final String EVT_MBAG_IC = "mailbagic"; 
	public static final String EVT_MBAG_FILE =  "mailbagfile";
	
	public String sMbagService;
	public String sMbagVersion;
	public String sErrorCode;
	public String sErrorText;
	public String sExtraInfo;
	
	@Override
	public String toString() 
	{
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());

		sb.append("com.selravia.ics.j2ee.jms.dcts.MbagEventValue: " + lineSeparator);
		
		sb.append("Mailbag Service: " + sMbagService	+ lineSeparator);
		sb.append("Version: " + sMbagVersion	+ lineSeparator);
		sb.append("Error Code: " + sErrorCode	+ lineSeparator);
		sb.append("Error Text: " + sErrorText	+ lineSeparator);	
		sb.append("extraInfo: " + sExtraInfo	+ lineSeparator);
						
		return sb.toString();
	}

}
