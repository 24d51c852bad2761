package com.selravia.ics.j2ee.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * No namespace is declared on the root or its elements, so they are matched by local name alone
 * unless a package-level default applies. propOrder must list all three fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "ciid",
    "pushtimestamp",
    "sendfilekey"
})
@XmlRootElement(name = "icspush")
public class Icspush {

    @XmlElement(required = true)
    protected String ciid;
    // The text written comes from whichever calendar fields are set. An undefined timezone is left
    // out of the text, so readers cannot pin the value to a single instant.
    @XmlElement(required = true)
    protected XMLGregorianCalendar pushtimestamp;
    @XmlElement(required = true)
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
     * Gets the value of the pushtimestamp property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getPushtimestamp() {
        return pushtimestamp;
    }

    /**
     * Sets the value of the pushtimestamp property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setPushtimestamp(XMLGregorianCalendar value) {
        this.pushtimestamp = value;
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
