/*
 * Declares the contract for every document that XMLDocFactory.parse returns. It covers a numeric
 * type and a display name, output through serialize, error state, cleanup through release, and
 * paired getters and setters for routing and control values. Each accessor declares
 * UnsupportedOperationException, so a format that lacks a value can refuse the call and callers
 * must be ready for it.
 */
package com.selravia.ics.xml;

import java.io.IOException;
import java.io.OutputStream;

public interface XMLDoc {
    /**
     * Values of getDocumentType. The factory yields type 2 for a preamble with version V02.00,
     * type 1 for any other preamble version, type 3 for a root tag listed in the configuration,
     * and type 0 otherwise.
     */
    public static final int C_TYPE_UNKNOWN = 0;
    public static final int C_TYPE_ROSETTANET11 = 1;
    public static final int C_TYPE_ROSETTANET20 = 2;
    public static final int C_TYPE_GENERIC = 3;
    
    public int getDocumentType();
    public String getDocumentName();
    public void serialize(OutputStream os) throws IOException;
    public boolean hasErrors();
    public Exception getError();
    public void release();
    
    
    public String getSenderAddress()        throws UnsupportedOperationException;
    public void   setSenderAddress(String address)        throws UnsupportedOperationException;
    public String getReceiverAddress()      throws UnsupportedOperationException;
    public void   setReceiverAddress(String address)      throws UnsupportedOperationException;
    public String getControllingAgency()    throws UnsupportedOperationException;
    public void   setControllingAgency(String controllingAgency) throws UnsupportedOperationException;
    public String getVersion()              throws UnsupportedOperationException;
    public void   setVersion(String version) throws UnsupportedOperationException;
    public String getSenderQualifier()        throws UnsupportedOperationException;
    public void   setSenderQualifier(String senderQualifier)             throws UnsupportedOperationException;
    public String getSenderID()               throws UnsupportedOperationException;
    public void   setSenderID(String senderID)               throws UnsupportedOperationException;    
    public String getReceiverQualifier()      throws UnsupportedOperationException;
    public void   setReceiverQualifier(String receiverQualifier)           throws UnsupportedOperationException;
    public String getReceiverID()             throws UnsupportedOperationException;
    public void   setReceiverID(String receiverID)             throws UnsupportedOperationException;    
    public String getControlNumber() throws UnsupportedOperationException;
    public void   setControlNumber(String controlNumber) throws UnsupportedOperationException;    
    
}
