/*
 * Builds one fixed-width delete directive: "C", the 14-character SNRF, "DELF  2", then one
 * selector. The setters only store values. toMessage picks the first set field in the order
 * address, before-date, APRF, service reference, and sends "*ALL   " when none is set.
 */
package com.selravia.ics.tip;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Title: Delete an EDI file.
 */
public class TIPDeleteEDIFile implements TIP {

    /**
     * Construct a delete directive with the given SNRF.
     */
    public TIPDeleteEDIFile(String snrf) {
        // Appending 14 spaces before cutting to 14 pads short values, e.g. "AB" becomes AB plus 12
        // spaces, and truncates longer ones.
        this.snrf = (snrf + "              ").substring(0, 14);
    }

    /**
     * Generate a TIP message to send to the server.
     * 
     * @see com.selravia.ics.tip.TIP#toMessage()
     */
    public String toMessage() {
        String tipMessage = "C" //
            + this.snrf //
            + "DELF  2";

        // Only the first non-null field is used, so setting both address and APRF sends only the
        // *USER selector.
        if (this.address != null) {
            this.address = this.address + "                                   ";
            tipMessage += "*USER  " + this.address.substring(0, 35);
        } else if (this.beforeDate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            tipMessage += "*BEFORE" + sdf.format(this.beforeDate);
        } else if (this.aprf != null) {
            this.aprf = this.aprf + "              ";
            tipMessage += "*TYPE  " + this.aprf.substring(0, 14);
        } else if (this.serviceRef != null) {
            this.serviceRef = this.serviceRef + "                  ";
            tipMessage += this.serviceRef.substring(0, 18);
        } else {
            tipMessage += "*ALL   ";
        }

        return tipMessage;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAprf(String aprf) {
        this.aprf = aprf;
    }

    public void setServiceRef(String serviceRef) {
        this.serviceRef = serviceRef;
    }

    public void setBeforeDate(Date beforeDate) {
        this.beforeDate = beforeDate;
    }

    private String  snrf;
    private String  address;
    private String  aprf;
    private String  serviceRef;
    private Date    beforeDate;
}
