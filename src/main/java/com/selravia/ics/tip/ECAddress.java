/*
 * Parses an EDI address of the form id:qualifier, qualifier:id or a bare id into an ID and a
 * qualifier, recording whether the ID came first and whether a qualifier was present. When the
 * ICSServiceConfig system property is set, a short parsed ID is checked against the address
 * reference table and swapped with the qualifier if the pair is not valid there. Equality and
 * hashing use only ID and qualifier, and toString always writes the ID first.
 */
package com.selravia.ics.tip;

import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.io.Serializable;

public class ECAddress implements Address, Serializable 
{
    static final long serialVersionUID=2003070200000000000L;
    public String ediID;
    public String ediQualifier;
    private boolean addressQualifierFormat;
    private boolean addressOnlyFormat;

    public ECAddress(String addr)
    {
        // With null or empty input, ediID and ediQualifier stay null and both format flags stay
        // false.
        if (addr == null || addr.length() <= 0)
            return; 	// Invalid address - no information
		
        int nSep = addr.indexOf(':');
        if (nSep >= 0)
        {
            addressOnlyFormat = false;
            String s1 = addr.substring(0, nSep).trim();
            String s2 = addr.substring(nSep + 1).trim();
            if (s1.length() > 0 && s2.length() > 0)
            {   
                // The longer part is taken as the ID: "5012345678901:14" gives ID 5012345678901,
                // qualifier 14, flag true; "ZZ:ABC" gives qualifier ZZ, ID ABC, flag false; with
                // equal lengths, "AB:CD" treats the first part as qualifier.
                if(s1.length()>s2.length()){
                    ediID = s1;
                    ediQualifier = s2;
                    addressQualifierFormat = true; // addr:qual
                }else{
                    ediQualifier = s1;
                    ediID = s2;
                    addressQualifierFormat = false; // qual:addr
                }
            }
            else
            {
                // Only one side is non-empty: ":ABC" gives ID ABC with flag false (separator at
                // 0), "ABC:" gives flag true; addressOnlyFormat stays false, so toString keeps the
                // trailing colon.
                ediID = s1.length() > 0 ? s1 : s2; // Either edifactID is here
                if(ediID.length()==0)
                    ediID="";
                ediQualifier = "";
                if(nSep==0)
                    addressQualifierFormat = false; // qual:addr
                else
                    addressQualifierFormat = true; // addr:qual
            }
            // The flag is flipped after a swap so it still tells which position the stored ID came
            // from.
            if(reverseAddressIfNeeded())
                addressQualifierFormat = !addressQualifierFormat;
        }
        else
        {
            addressOnlyFormat = true;
            ediID = addr.trim(); // Only edifactID is specified
            ediQualifier = "";
        }
    }
	
    /**
     * Build an address from a separate ID and qualifier. An empty or
     * missing qualifier gives the address-only format.
     * @param addr (edifactID or ezcomID)
     * @param qualifier
     */
    public ECAddress(String addr, String qualifier) 
    {
        // A null or empty addr leaves ediID null. The length is checked before trimming, so
        // all-blank input becomes "". No reference-table check is done in this constructor.
        if(addr != null && addr.length() > 0)
            ediID = addr.trim();
        if (qualifier != null && qualifier.trim().length() > 0){
            ediQualifier=qualifier.trim() ;
            addressOnlyFormat = false;
            addressQualifierFormat = true; // addr:qual
            
        }else{
            addressOnlyFormat = true;
            ediQualifier = "";
        }

    }
	
    public String getEdiID() 
    {
        return ediID;
    }
    public String getEdiQualifier() 
    {
        if(ediQualifier != null){
            return ediQualifier;
        }else{
            return "";
        }
    }

	
    /**
     * Exact, case-sensitive match on ID and qualifier; format flags are ignored, so "ZZ:ABC" and
     * "ABC:ZZ" both parse to ID ABC, qualifier ZZ and are equal.
     */
    public boolean equals(Object obj) 
    {
        if (!(obj instanceof Address))
            return false;
		
        ECAddress addr = (ECAddress) obj;
        return (ediID.equals(addr.ediID) && ediQualifier.equals(addr.ediQualifier));        
    }

    /**
     * Uses the same two fields as equals and tolerates nulls, so equal addresses hash alike.
     */
    public int hashCode() 
    {
        int h = (ediID == null) ? 0 : ediID.hashCode();
        return 31 * h + ((ediQualifier == null) ? 0 : ediQualifier.hashCode());
    }
	
    public boolean isAddressQualifierFormat() 
    {
        return addressQualifierFormat;
    }
    
    public boolean isAddressOnlyFormat() 
    {
        return addressOnlyFormat;
    }
	
    /**
     * Ignores addressQualifierFormat: a parsed "ZZ:ABC" prints as "ABC:ZZ".
     */
    public String toString() 
    {
        StringBuffer sb = new StringBuffer();
        sb.append(ediID);
        if (!addressOnlyFormat){ 
            sb.append(":");
            sb.append(ediQualifier);
        }
        return sb.toString();
    }
	
    private boolean reverseAddressIfNeeded()
    {
        // If the parsed ID/qualifier pair is not found in the address reference table,
        // the ID and qualifier are swapped and kept that way.
        if (System.getProperty("ICSServiceConfig") == null)
            return false;

        // A short ID may actually be a qualifier; longer IDs are left alone
        if (ediID == null)
            return false;
        // Example: a parsed ID "ABC" (3 chars) goes on to the table lookup; "5012345678901"
        // returns here unchanged.
        if (ediID.length() > 4)
            return false;

        ICSLogger.debug("ECAddress.reverseAddressIfNeeded: Checking if parsed edi ID is correct. Current value stored is: "+this.toString());
        AddressReferenceTableHelper addrrefHelper = new AddressReferenceTableHelper();
        try 
        {
            // A lookup error is logged as a warning below and treated as no swap, leaving the
            // parse as it was.
            if (addrrefHelper.isValidAddressQualifierAddrStru(ediID, ediQualifier, "ANY"))
                return false;
            else
            {
                String origID = ediID;
                String origQual = ediQualifier;
                ediID = origQual;
                ediQualifier = origID;

                ICSLogger.debug("ECAddress.reverseAddressIfNeeded: Parsed edi ID required reversing. New value stored is: "+this.toString());
                return true;
            }
        } 
        catch (Exception e) 
        {
            ICSLogger.warn(0L, "SYSTEM", "ECAddress.reverseAddressIfNeeded: Could not determine is address was valid via AddressReferenceTableHelper due to the error: "+e,e);
            return false;
        }
    }	
}
