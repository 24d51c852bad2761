package com.selravia.ics.j2ee.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder lists the four fields and must stay in step with the declarations. Neither the root
 * nor its elements declare a namespace.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "imcommunityid",
    "imgeneratingserviceinstance",
    "sendernodeid",
    "recipientnodeid"
})
@XmlRootElement(name = "im")
public class Im {

    // These fields are bound even without @XmlElement, because field access binds every
    // non-static, non-transient field. They are optional: any of them may be null, and a null one
    // is left out of the output. Adding a field here also adds an element, so propOrder must
    // change with it.
    protected String imcommunityid;
    protected String imgeneratingserviceinstance;
    protected String sendernodeid;
    protected String recipientnodeid;

    /**
     * Gets the value of the imcommunityid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getImcommunityid() {
        return imcommunityid;
    }

    /**
     * Sets the value of the imcommunityid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setImcommunityid(String value) {
        this.imcommunityid = value;
    }

    /**
     * Gets the value of the imgeneratingserviceinstance property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getImgeneratingserviceinstance() {
        return imgeneratingserviceinstance;
    }

    /**
     * Sets the value of the imgeneratingserviceinstance property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setImgeneratingserviceinstance(String value) {
        this.imgeneratingserviceinstance = value;
    }

    /**
     * Gets the value of the sendernodeid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSendernodeid() {
        return sendernodeid;
    }

    /**
     * Sets the value of the sendernodeid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSendernodeid(String value) {
        this.sendernodeid = value;
    }

    /**
     * Gets the value of the recipientnodeid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRecipientnodeid() {
        return recipientnodeid;
    }

    /**
     * Sets the value of the recipientnodeid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRecipientnodeid(String value) {
        this.recipientnodeid = value;
    }

}
