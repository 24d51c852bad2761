/*
 * Decides whether an owner address may exchange data with a partner address in a given direction,
 * and reports which kind of trading-relationship rule matched as a one-character code. The one
 * public method walks a fixed ladder of lookups through a single TradanetTRTableHelper and returns
 * at the first hit, so the order of the select calls is the order of precedence between rules. The
 * result codes and the authorize signature come from TradanetTRAuthorityInterface. Any failure
 * during the walk is logged and turned into a TradanetTRAuthorityException.
 */
package com.selravia.ics.tradanettr;

import com.selravia.ics.exceptions.TradanetTRAuthorityException;
import com.selravia.ics.j2ee.db.TradanetTRTableHelper;
import com.selravia.ics.j2ee.util.ICSLogger;

public class TradanetTRAuthority implements com.selravia.ics.tradanettr.TradanetTRAuthorityInterface{
	/**
	 * Literal values passed to select in place of a real APRF or partner address; a row holding
	 * one of them acts as the wildcard rule for its rung of the ladder.
	 */
	private static final String C_STARANY = "*ANY";
	private static final String C_STARNULL = "*NULL";
	private static final String C_STARBINARY = "*BINARY";
	private static final String C_STARXML = "*XML";
	private static final String C_STARANYBODY = "*ANYBODY";
	public TradanetTRAuthority() {
		
	}

	/**
	 * 
	 * @param ownerAddress Address that owns the object (account) on which rules will be applied.  
	 * @param partnerAddress Address on whom permissions will be granted/denied.
	 * @param APRF application program reference
	 * @param direction send or receive direction
	 * @param dataType 'E' for explicit APRF, 'B' for binary, 'X' for XML
	 * @return the kind of trading relationship found, or C_NO_TR
	 * @throws com.selravia.ics.exceptions.TradanetTRAuthorityException
	 */
	public char authorize(String ownerAddress, String partnerAddress, String APRF, char direction, char dataType) throws TradanetTRAuthorityException{
		// Stays C_NO_TR unless a rule matches, because it is never reassigned. It is returned when
		// dataType is none of E, B or X, or when every lookup misses.
		char authorizedType = TradanetTRAuthority.C_NO_TR;
		try {
			// An address is always authorized to itself. When owner and partner are equal after
			// trimming, the method returns the explicit-APRF code without touching the database,
			// whatever the dataType. A null address throws here and reaches the caller as a
			// TradanetTRAuthorityException through the catch below.
			if(ownerAddress.trim().equals(partnerAddress.trim())){
				return TradanetTRAuthority.C_PARTNER_EXPLICITAPRF_TR;
			}
			// One helper serves every lookup in this call; each select is used as a yes/no test
			// for a row matching owner, partner, APRF and direction.
			TradanetTRTableHelper tradanetTR = new TradanetTRTableHelper();
			// APRF could be null or blank.
			/** Checks run from most to least specific:
			 * 1. the partner with the explicit APRF, then *ANY (only for a non-blank APRF), then *NULL
			 * 2. *ANYBODY with the explicit APRF, then *ANY (only for a non-blank APRF), then *NULL
			 * */
				if( dataType == 'E'){
					//check specific partner TR
					if (tradanetTR.select(ownerAddress, partnerAddress, APRF, direction)){
						return TradanetTRAuthority.C_PARTNER_EXPLICITAPRF_TR;
					}else if(APRF==null || APRF.trim().equals("") || APRF.trim().equals("") ){
						//this will help us saving an extra query.
					}else{
						//check for a *ANY APRF for the same partner
						if (tradanetTR.select(ownerAddress, partnerAddress, TradanetTRAuthority.C_STARANY, direction)){
							return TradanetTRAuthority.C_PARTNER_STARANYAPRF_TR;
						}
					}
					//check for *NULL APRFs TR for the partner address
					if (tradanetTR.select(ownerAddress, partnerAddress, TradanetTRAuthority.C_STARNULL, direction)){
						// The *NULL rule is tried whether or not the APRF was blank. A blank APRF
						// therefore costs at most four selects on this path, and a non-blank one
						// at most six.
						return TradanetTRAuthority.C_PARTNER_STARNULLAPRF;
					}
					//check for *ANYBODY, for explicit APRF.
					if (tradanetTR.select(ownerAddress, C_STARANYBODY, APRF, direction)){
						// This rung is reached only when no partner-specific row matched. The
						// caller's APRF is passed on as given, even when it is null or blank.
						return TradanetTRAuthority.C_STARANYBODY_EXPLICITAPRF;
					}else if(APRF==null || APRF.trim().equals("")  || APRF.trim().equals("") ){
						//no *ANY check for a blank APRF
					}else{
						//check for *ANY APRF for the *ANYBODY same TR
						if (tradanetTR.select(ownerAddress, C_STARANYBODY, TradanetTRAuthority.C_STARANY, direction)){
							return TradanetTRAuthority.C_STARANYBODY_STARANYAPRF;
						}
					}
					//check for *NULL APRFs TR for the *ANYBODY with *NULL address
					if (tradanetTR.select(ownerAddress, C_STARANYBODY, TradanetTRAuthority.C_STARNULL, direction)){
						return TradanetTRAuthority.C_STARANYBODY_STARNULLAPRF;
					}
				}	//end explicit type.
			
				// Binary and XML data ignore the APRF entirely: each tries the partner row and
				// then the *ANYBODY row for its placeholder, so it makes at most two selects. The
				// three dataType blocks are independent ifs, so an E request that matches nothing
				// also falls through to C_NO_TR.
				if( dataType == 'B' ){
					//check specific partner TR only, as APRF by definition in EDI will be *NULL
					if (tradanetTR.select(ownerAddress, partnerAddress, TradanetTRAuthority.C_STARBINARY, direction)){
						return TradanetTRAuthority.C_PARTNER_STARBINARYAPRF;
					}
					//check for *ANYBODY with Binary TR
					if (tradanetTR.select(ownerAddress, TradanetTRAuthority.C_STARANYBODY, TradanetTRAuthority.C_STARBINARY, direction)){
						return TradanetTRAuthority.C_STARANYBODY_STARBINARYAPRF;
					}
				}	//check data validity type is binary
				if(dataType == 'X' ){
					//check specific partner XML TR only, as APRF by definition in EDI will be *NULL
					if (tradanetTR.select(ownerAddress, partnerAddress, TradanetTRAuthority.C_STARXML, direction)){
						return TradanetTRAuthority.C_PARTNER_STARXMLAPRF;
					}
					//check for *ANYBODY with XML TR
					if (tradanetTR.select(ownerAddress, TradanetTRAuthority.C_STARANYBODY, TradanetTRAuthority.C_STARXML, direction)){
						return TradanetTRAuthority.C_STARANYBODY_STARXMLAPRF;
					}
				}	//check data validity type is XML
		}catch (Exception e) {
			// Any exception, including runtime ones caused by null arguments, is logged with the
			// inputs. It is then replaced by an exception that carries only a message, so the
			// original cause is available from the log alone.
			ICSLogger.error("Unable to perform TradanetTR rule for Owner Address [" + ownerAddress + "] " 
					+ "Partner address [" + partnerAddress + "] " 
					+ "APRF [" + APRF + "] "
					+ "Direction [" + direction + "], " 
					+ "failed with SQLException.", e);
			throw new TradanetTRAuthorityException("Unable to perform TRADANETTR verification");
		}
		return authorizedType;			
	}
}
