/*
 * Stands for a part that is not XML, failed to parse, or has an unrecognised root; makeClone gives
 * null.
 */
package com.selravia.ics.xml;

public class UnknownXMLDoc extends BaseXMLDoc {
    
    UnknownXMLDoc(StreamInfo[] fdocs) {
        super(fdocs);
    }
    
    public int getDocumentType() {
        return C_TYPE_UNKNOWN;
    }
    
    public String getDocumentName() {
        return "Unknown";
    }
    
    public XMLDoc makeClone() {
	return null;
    }
}
