package com.selravia.ics.j2ee.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly and written in propOrder. That list must name each field exactly, or
 * JAXBContext creation fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "ciid",
    "sendfilekey"
})
@XmlRootElement(name = "icsmailboxed", namespace = "http://www.selravia.com/common/gxsevent/icsmailboxed/v1")
public class Icsmailboxed {

    // Both elements use the root's namespace and are marked required, which takes effect only
    // under schema validation. Otherwise a null value is simply omitted.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/icsmailboxed/v1", required = true)
    protected String ciid;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/icsmailboxed/v1", required = true)
    protected String sendfilekey;

    /**
     * Gets the value of the ciid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCiid() {
        return ciid;
    }

    /**
     * Sets the value of the ciid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCiid(String value) {
        this.ciid = value;
    }

    /**
     * Gets the value of the sendfilekey property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSendfilekey() {
        return sendfilekey;
    }

    /**
     * Sets the value of the sendfilekey property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSendfilekey(String value) {
        this.sendfilekey = value;
    }

}
