package com.selravia.ics.j2ee.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This has the same four elements as the third-party reject event, but under a different root name
 * and namespace, so the two do not unmarshal into each other. Fields are bound directly, and
 * propOrder must list them exactly.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "ciid",
    "sendfilekey",
    "errorcode",
    "errordescription"
})
@XmlRootElement(name = "icsrejected", namespace = "http://www.selravia.com/common/gxsevent/icsrejected/v1")
public class Icsrejected {

    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/icsrejected/v1", required = true)
    protected String ciid;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/icsrejected/v1", required = true)
    protected String sendfilekey;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/icsrejected/v1", required = true)
    protected String errorcode;
    // Here the description is required as well, unlike the third-party reject event where it is
    // optional. Required is still only checked under schema validation, and a null value is
    // dropped from the output.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/icsrejected/v1", required = true)
    protected String errordescription;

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

    /**
     * Gets the value of the errorcode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getErrorcode() {
        return errorcode;
    }

    /**
     * Sets the value of the errorcode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setErrorcode(String value) {
        this.errorcode = value;
    }

    /**
     * Gets the value of the errordescription property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getErrordescription() {
        return errordescription;
    }

    /**
     * Sets the value of the errordescription property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setErrordescription(String value) {
        this.errordescription = value;
    }

}
