package com.selravia.ics.j2ee.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The root has no namespace. Most properties are typed Object, so their XML content is not tied to
 * a fixed schema type.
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
@XmlRootElement(name = "notificationrequest")
public class Notificationrequest {

    // An Object field binds to xs:anyType. On unmarshal, content without xsi:type typically
    // arrives as a DOM Element rather than a String, so callers must check the runtime type before
    // casting. On marshal, the value's class must be known to the JAXBContext, and a String is
    // written with an xsi:type attribute.
    @XmlElement(required = true)
    protected Object notificationid;
    @XmlElement(required = true)
    protected Object notificationtype;
    // ruleid is optional and also untyped, while ruletype is a plain optional string.
    protected Object ruleid;
    protected String ruletype;
    // The pocinfo block is required and wraps the poc list.
    @XmlElement(required = true)
    protected Notificationrequest.Pocinfo pocinfo;
    // notificationdata is untyped too, so it can carry arbitrary nested XML. It follows the same
    // anyType rules as the fields above.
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
     *     {@link Notificationrequest.Pocinfo }
     *     
     */
    public Notificationrequest.Pocinfo getPocinfo() {
        return pocinfo;
    }

    /**
     * Sets the value of the pocinfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link Notificationrequest.Pocinfo }
     *     
     */
    public void setPocinfo(Notificationrequest.Pocinfo value) {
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


    // This is a nested static type, not a root element, and it is only marshalled or unmarshalled
    // inside a Notificationrequest.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "poc"
    })
    public static class Pocinfo {

        // In the schema, required here means at least one poc. At runtime an empty list marshals
        // as no poc elements, and nothing rejects it.
        @XmlElement(required = true)
        protected List<Notificationrequest.Pocinfo.Poc> poc;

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
         * {@link Notificationrequest.Pocinfo.Poc }
         * 
         * 
         */
        public List<Notificationrequest.Pocinfo.Poc> getPoc() {
            // The list is created lazily, so this getter never returns null. There is no setter,
            // so the list is filled through this reference, while unmarshalling fills the field
            // directly, one entry per poc element.
            if (poc == null) {
                poc = new ArrayList<Notificationrequest.Pocinfo.Poc>();
            }
            return this.poc;
        }


        // Every element of a poc is required in the schema, but only poctype is a String. The
        // other four are untyped and follow the same anyType rules as the outer class.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "poctype",
            "mailbox",
            "buid",
            "serviceid",
            "contactid"
        })
        public static class Poc {

            // Nothing here restricts poctype to particular values or checks that the untyped
            // fields agree with it.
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

        }

    }

}
