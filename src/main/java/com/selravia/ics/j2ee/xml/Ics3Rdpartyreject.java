package com.selravia.ics.j2ee.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access makes JAXB read and write the fields directly, so the getters and setters are
 * bypassed during marshalling and unmarshalling. propOrder must name every bound field exactly
 * once. A field that is left out or misnamed makes JAXBContext creation fail.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "ciid",
    "sendfilekey",
    "errorcode",
    "errordescription"
})
@XmlRootElement(name = "ics3rdpartyreject", namespace = "http://www.selravia.com/common/gxsevent/ics3rdpartyreject/v1")
public class Ics3Rdpartyreject {

    // Every element uses the root's namespace. An incoming element in any other namespace does not
    // bind to these fields.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ics3rdpartyreject/v1", required = true)
    protected String ciid;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ics3rdpartyreject/v1", required = true)
    protected String sendfilekey;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ics3rdpartyreject/v1", required = true)
    protected String errorcode;
    // Unlike the three fields above, this element is optional, and a null value is left out when
    // marshalling.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ics3rdpartyreject/v1")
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
