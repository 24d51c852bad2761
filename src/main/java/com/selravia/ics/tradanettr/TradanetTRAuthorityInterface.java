/*
 * Defines the trading-relationship authorization contract: one authorize method, the character
 * codes it returns, and the direction codes callers pass in.
 */
package com.selravia.ics.tradanettr;

import com.selravia.ics.exceptions.TradanetTRAuthorityException;

public interface TradanetTRAuthorityInterface {
	/**
	 * All permission related constants
	 */
	//in case of explicit APRF, Partner config found, APRF is explicit
	public static final char C_PARTNER_EXPLICITAPRF_TR = 'X';
	//in case of explicit APRF, Partner config found, APRF is *ANY
	public static final char C_PARTNER_STARANYAPRF_TR = 'P';
	//in case of explicit APRF, Partner config found, APRF is *NULL
	public static final char C_PARTNER_STARNULLAPRF = 'U';
	//in case of explicit APRF, *ANYBODY config found, APRF is explicit
	public static final char C_STARANYBODY_EXPLICITAPRF = 'S';
	//in case of explicit APRF, *ANYBODY config found, APRF is *ANY
	public static final char C_STARANYBODY_STARANYAPRF = 'Y';
	//in case of explicit APRF, *ANYBODY config found, APRF is *NULL
	public static final char C_STARANYBODY_STARNULLAPRF = 'L';
	//APRF = null/blank && data type = Binary, Partner config found
	public static final char C_PARTNER_STARBINARYAPRF = 'B';
	//APRF = null/blank && data type = Binary &&	*ANYBODY config found
	public static final char C_STARANYBODY_STARBINARYAPRF = 'I';
	//APRF = null/blank && data type = XML, Partner config found
	public static final char C_PARTNER_STARXMLAPRF = 'M';
	//APRF = null/blank && data type = XML	&&	*ANYBODY config found
	public static final char C_STARANYBODY_STARXMLAPRF = 'O';
	/**
	 * Returned when no rule matches. Every other code names the rule that granted access, so a
	 * caller that needs only yes or no compares the result against this value.
	 */
	public static final char C_NO_TR = 'N';
	/**
	 * Direction codes share letters with result codes ('S' is also C_STARANYBODY_EXPLICITAPRF),
	 * and the result 'X' shares a letter with the XML dataType. Comparing a result against these
	 * constants therefore gives meaningless matches.
	 */
	public static final char C_DIRECTION_SEND = 'S';
	public static final char C_DIRECTION_RECEIVE = 'R';
	public char authorize(String ownerAddress, String partnerAddress, String APRF, char direction, char dataType) throws TradanetTRAuthorityException;
}
