/*
 * Stand-in for edi2k.admin.eAddress (outside edi2k admin jar, no registry): an EDI address and its
 * qualifier, as com.selravia.ics.tp and sendengine read and set them.
 */
package edi2k.admin;

/**
 * An EDI address with its qualifier.
 */
public interface eAddress
{
    /** Returns the address. */
    String getAddress();

    /** Sets the address. */
    void setAddress(String sAddress);

    /** Returns the qualifier. */
    String getQualifier();

    /** Sets the qualifier. */
    void setQualifier(String sQualifier);
}
