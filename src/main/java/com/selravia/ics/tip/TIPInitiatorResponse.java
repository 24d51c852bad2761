package com.selravia.ics.tip;

/**
 * Title: This generates a message to send to the server during initiation of a transfer.
 * 
 */
public class TIPInitiatorResponse implements TIP {

    /**
     * Construct a response for the given 18 character service reference.
     */
    public TIPInitiatorResponse(String serviceRef) {
        this.serviceRef = serviceRef;
        // A null serviceRef fails here with NullPointerException rather than the message below.
        if (serviceRef.length() != 18) {
            throw new RuntimeException("serviceRef length!=18 ::" + serviceRef);
        }
    }

    /**
     * Returns the service reference.
     */
    public String getServiceRef() {
        return this.serviceRef;
    }

    public void setStatusCode(String statusCode) {
        // Null or wrong-length codes are rejected so every field stays at its fixed width.
        if (statusCode == null || statusCode.length() != 4) {
            throw new RuntimeException("statusCode length must be 4");
        }

        this.statusCode = statusCode;
    }

    public void setStatusCodeQualifier(String statusCodeQualifier) {
        if (statusCodeQualifier == null || statusCodeQualifier.length() != 4) {
            throw new RuntimeException("statusCodeQualifier length must be 4");
        }

        this.statusCodeQualifier = statusCodeQualifier;
    }

    /**
     * Generate a TIP message to send to the server.
     * 
     * @see com.selravia.ics.tip.TIP#toMessage()
     */
    public String toMessage() {
        // The message is always 28 characters: R1, 18 for the service reference, then 4 for the
        // status and 4 for the qualifier, both 0000 unless set.
        return "R1" //
                            + this.serviceRef + this.statusCode + this.statusCodeQualifier;
    }

    String serviceRef;

    private String statusCode          = "0000";
    private String statusCodeQualifier = "0000";
}
