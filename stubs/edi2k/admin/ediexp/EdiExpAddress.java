/*
 * Stand-in for edi2k.admin.ediexp.EdiExpAddress (outside edi2k admin jar, no registry): the
 * eAddress bean that TradeAuthorization and PartnershipQuery create.
 */
package edi2k.admin.ediexp;

import edi2k.admin.eAddress;

import java.io.Serializable;

/**
 * Plain eAddress holding an address and a qualifier, both null at first.
 */
public class EdiExpAddress implements eAddress, Serializable
{
    private String sAddress = null;
    private String sQualifier = null;

    /** Creates an empty address. */
    public EdiExpAddress()
    {
    }

    /** Returns the address. */
    public String getAddress()
    {
        return sAddress;
    }

    /** Sets the address. */
    public void setAddress(String sAddress)
    {
        this.sAddress = sAddress;
    }

    /** Returns the qualifier. */
    public String getQualifier()
    {
        return sQualifier;
    }

    /** Sets the qualifier. */
    public void setQualifier(String sQualifier)
    {
        this.sQualifier = sQualifier;
    }
}
