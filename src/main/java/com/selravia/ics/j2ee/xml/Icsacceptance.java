package com.selravia.ics.j2ee.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access binds the fields directly and bypasses the accessors. propOrder fixes the element
 * order on output and must list exactly these three fields. Renaming one without updating the list
 * breaks JAXBContext creation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "ciid",
    "sessionid",
    "sendfilekey"
})
@XmlRootElement(name = "icsacceptance", namespace = "http://www.selravia.com/common/gxsevent/icsacceptance/v1")
public class Icsacceptance {

    // required only shapes the schema and validation. Without a validating schema, a null field is
    // dropped from the output rather than rejected.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/icsacceptance/v1", required = true)
    protected String ciid;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/icsacceptance/v1", required = true)
    protected String sessionid;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/icsacceptance/v1", required = true)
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
     * Gets the value of the sessionid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSessionid() {
        return sessionid;
    }

    /**
     * Sets the value of the sessionid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSessionid(String value) {
        this.sessionid = value;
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
