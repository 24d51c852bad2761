/*
 * Builds JMS message-selector clauses for Status or EventUID, doubling single quotes so the values
 * stay inside the string literal.
 */
package com.selravia.ics.j2ee.jms;

public class QueueBrowserFilterFactory
{   
    public static String getFilterBasedOnStatus( String status ){
        return "(Status = '" + quote( status ) + "')"; 
    }
	
	public static String getFilterBasedOnEventUID( String eventUID ){
		// An asterisk switches to LIKE with each * turned into %, so AB* gives (EventUID like
		// 'AB%'); a null eventUID throws NullPointerException.
		String operator = (eventUID.indexOf("*") == -1)? "=" : "like";
		return "(EventUID " + operator + " '" + quote( eventUID ).replace( '*', '%' ) + "')";
	}

	/**
	 * Escapes single quotes for use inside a selector string literal.
	 */
	private static String quote( String value ){
		return value == null ? null : value.replace( "'", "''" );
	}
}
