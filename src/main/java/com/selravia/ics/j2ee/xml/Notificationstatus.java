package com.selravia.ics.j2ee.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="notificationid"/>
 *         &lt;element ref="notificationtype"/>
 *         &lt;element ref="ruleid" minOccurs="0"/>
 *         &lt;element ref="ruletype" minOccurs="0"/>
 *         &lt;element ref="pocinfo"/>
 *         &lt;element ref="notificationdata"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "notificationid",
    "notificationtype",
    "ruleid",
    "ruletype",
    "pocinfo",
    "notificationdata"
})
@XmlRootElement(name = "notificationstatus")
public class Notificationstatus {

    // JAXB reads and writes these fields directly under XmlAccessType.FIELD and never calls the
    // accessors below. Each field name is also its element name and must appear in propOrder. If a
    // field is missing from that list, or the list holds a stale name, JAXBContext creation fails.
    // The notificationstatus root takes the package namespace. These children are unqualified
    // because package-info sets no elementFormDefault.
    @XmlElement(required = true)
    protected Object notificationid;
    // required = true only shapes the schema. Without a Schema set on the Unmarshaller, a missing
    // notificationtype is accepted and the field stays null, so readers must null-check it like
    // any optional field.
    @XmlElement(required = true)
    protected Object notificationtype;
    // Typed Object because the schema element carries no concrete type. What an unmarshalled value
    // holds depends on the incoming content, so check its class before casting. Optional: null
    // when absent, and a null value is left out when marshalling.
    protected Object ruleid;
    // Unlike ruleid, this is a String, so the element text binds directly. Optional; null means
    // the element is not written.
    protected String ruletype;
    // With no name given, the element is named after the field, pocinfo. Renaming the field
    // renames the XML element and must be mirrored in propOrder.
    @XmlElement(required = true)
    protected Pocinfo pocinfo;
    @XmlElement(required = true)
    protected Object notificationdata;

    /**
     * Gets the value of the notificationid property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getNotificationid() {
        return notificationid;
    }

    /**
     * Sets the value of the notificationid property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setNotificationid(Object value) {
        this.notificationid = value;
    }

    /**
     * Gets the value of the notificationtype property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getNotificationtype() {
        return notificationtype;
    }

    /**
     * Sets the value of the notificationtype property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setNotificationtype(Object value) {
        this.notificationtype = value;
    }

    /**
     * Gets the value of the ruleid property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getRuleid() {
        return ruleid;
    }

    /**
     * Sets the value of the ruleid property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setRuleid(Object value) {
        this.ruleid = value;
    }

    /**
     * Gets the value of the ruletype property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRuletype() {
        return ruletype;
    }

    /**
     * Sets the value of the ruletype property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRuletype(String value) {
        this.ruletype = value;
    }

    /**
     * Gets the value of the pocinfo property.
     * 
     * @return
     *     possible object is
     *     {@link Pocinfo }
     *     
     */
    public Pocinfo getPocinfo() {
        return pocinfo;
    }

    /**
     * Sets the value of the pocinfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link Pocinfo }
     *     
     */
    public void setPocinfo(Pocinfo value) {
        this.pocinfo = value;
    }

    /**
     * Gets the value of the notificationdata property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getNotificationdata() {
        return notificationdata;
    }

    /**
     * Sets the value of the notificationdata property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setNotificationdata(Object value) {
        this.notificationdata = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="poc" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "poc"
    })
    public static class Pocinfo {

        // The schema expects at least one poc, since the element is required and unbounded, but
        // nothing here enforces that. An empty or null list simply writes no poc elements. Entries
        // keep document order, duplicates included.
        @XmlElement(required = true)
        protected List<Poc> poc;

        /**
         * Gets the value of the poc property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the poc property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getPoc().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Poc }
         * 
         * 
         */
        public List<Poc> getPoc() {
            // Created lazily because field access leaves the list null when no poc element
            // arrives. After this the getter never returns null, and it hands back the stored list
            // itself, so adding to or removing from it changes this object.
            if (poc == null) {
                poc = new ArrayList<Poc>();
            }
            return this.poc;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="poctype"/>
         *         &lt;element ref="mailbox"/>
         *         &lt;element ref="buid"/>
         *         &lt;element ref="serviceid"/>
         *         &lt;element ref="contactid"/>
         *         &lt;element ref="deliveryType"/>
         *         &lt;element ref="error" minOccurs="0"/>
         *         &lt;element ref="notificationcontent" minOccurs="0"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "poctype",
            "mailbox",
            "buid",
            "serviceid",
            "contactid",
            "deliveryType",
            "error",
            "notificationcontent"
        })
        public static class Poc {

            // Children are written in propOrder order, which must match the schema sequence.
            // poctype is a String; the other required children are untyped Objects and need a
            // class check before casting.
            @XmlElement(required = true)
            protected String poctype;
            @XmlElement(required = true)
            protected Object mailbox;
            @XmlElement(required = true)
            protected Object buid;
            @XmlElement(required = true)
            protected Object serviceid;
            @XmlElement(required = true)
            protected Object contactid;
            // The field name is used verbatim, so the element is deliveryType with its capital T.
            // The sibling elements are all lowercase.
            @XmlElement(required = true)
            protected Object deliveryType;
            // error and notificationcontent are the only Poc children allowed to be absent. A null
            // value omits the element on marshalling.
            protected String error;
            protected Object notificationcontent;

            /**
             * Gets the value of the poctype property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPoctype() {
                return poctype;
            }

            /**
             * Sets the value of the poctype property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setPoctype(String value) {
                this.poctype = value;
            }

            /**
             * Gets the value of the mailbox property.
             * 
             * @return
             *     possible object is
             *     {@link Object }
             *     
             */
            public Object getMailbox() {
                return mailbox;
            }

            /**
             * Sets the value of the mailbox property.
             * 
             * @param value
             *     allowed object is
             *     {@link Object }
             *     
             */
            public void setMailbox(Object value) {
                this.mailbox = value;
            }

            /**
             * Gets the value of the buid property.
             * 
             * @return
             *     possible object is
             *     {@link Object }
             *     
             */
            public Object getBuid() {
                return buid;
            }

            /**
             * Sets the value of the buid property.
             * 
             * @param value
             *     allowed object is
             *     {@link Object }
             *     
             */
            public void setBuid(Object value) {
                this.buid = value;
            }

            /**
             * Gets the value of the serviceid property.
             * 
             * @return
             *     possible object is
             *     {@link Object }
             *     
             */
            public Object getServiceid() {
                return serviceid;
            }

            /**
             * Sets the value of the serviceid property.
             * 
             * @param value
             *     allowed object is
             *     {@link Object }
             *     
             */
            public void setServiceid(Object value) {
                this.serviceid = value;
            }

            /**
             * Gets the value of the contactid property.
             * 
             * @return
             *     possible object is
             *     {@link Object }
             *     
             */
            public Object getContactid() {
                return contactid;
            }

            /**
             * Sets the value of the contactid property.
             * 
             * @param value
             *     allowed object is
             *     {@link Object }
             *     
             */
            public void setContactid(Object value) {
                this.contactid = value;
            }

            /**
             * Gets the value of the deliveryType property.
             * 
             * @return
             *     possible object is
             *     {@link Object }
             *     
             */
            public Object getDeliveryType() {
                return deliveryType;
            }

            /**
             * Sets the value of the deliveryType property.
             * 
             * @param value
             *     allowed object is
             *     {@link Object }
             *     
             */
            public void setDeliveryType(Object value) {
                this.deliveryType = value;
            }

            /**
             * Gets the value of the error property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getError() {
                return error;
            }

            /**
             * Sets the value of the error property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setError(String value) {
                this.error = value;
            }

            /**
             * Gets the value of the notificationcontent property.
             * 
             * @return
             *     possible object is
             *     {@link Object }
             *     
             */
            public Object getNotificationcontent() {
                return notificationcontent;
            }

            /**
             * Sets the value of the notificationcontent property.
             * 
             * @param value
             *     allowed object is
             *     {@link Object }
             *     
             */
            public void setNotificationcontent(Object value) {
                this.notificationcontent = value;
            }

        }

    }

}
