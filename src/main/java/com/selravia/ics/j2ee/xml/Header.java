package com.selravia.ics.j2ee.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The same FIELD binding and propOrder rules as Gxsevent apply: the eight fields are written in
 * this order, and propOrder must name each one by field name. This root declaration, which has no
 * namespace, applies only when a Header is marshalled or unmarshalled on its own. Inside gxsevent,
 * the field annotation there supplies the element name and the gxsevent/v1 namespace.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "eventname",
    "eventversion",
    "eventcreatetimestamp",
    "correlationid",
    "eventid",
    "parenteventid",
    "applicationsequence",
    "service"
})
@XmlRootElement(name = "header")
public class Header {

    // required = true marks these elements as mandatory (minOccurs 1) in a schema generated from
    // the class. The setters accept null, and nothing in this class checks that a value is
    // present.
    @XmlElement(required = true)
    protected String eventname;
    @XmlElement(required = true)
    protected String eventversion;
    @XmlElement(required = true)
    protected String eventcreatetimestamp;
    @XmlElement(required = true)
    protected String correlationid;
    @XmlElement(required = true)
    protected String eventid;
    // Optional: an absent element leaves the field null.
    protected String parenteventid;
    // A boxed Long, so a missing element stays null and can be told apart from a sequence value of
    // 0.
    protected Long applicationsequence;
    // Required like the string fields above; a Header built in code still starts with service null
    // until setService is called.
    @XmlElement(required = true)
    protected Service service;

    /**
     * Gets the value of the eventname property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getEventname() {
        return eventname;
    }

    /**
     * Sets the value of the eventname property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setEventname(String value) {
        this.eventname = value;
    }

    /**
     * Gets the value of the eventversion property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getEventversion() {
        return eventversion;
    }

    /**
     * Sets the value of the eventversion property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setEventversion(String value) {
        this.eventversion = value;
    }

    /**
     * Gets the value of the eventcreatetimestamp property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getEventcreatetimestamp() {
        return eventcreatetimestamp;
    }

    /**
     * Sets the value of the eventcreatetimestamp property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setEventcreatetimestamp(String value) {
        this.eventcreatetimestamp = value;
    }

    /**
     * Gets the value of the correlationid property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCorrelationid() {
        return correlationid;
    }

    /**
     * Sets the value of the correlationid property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setCorrelationid(String value) {
        this.correlationid = value;
    }

    /**
     * Gets the value of the eventid property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getEventid() {
        return eventid;
    }

    /**
     * Sets the value of the eventid property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setEventid(String value) {
        this.eventid = value;
    }

    /**
     * Gets the value of the parenteventid property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getParenteventid() {
        return parenteventid;
    }

    /**
     * Sets the value of the parenteventid property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setParenteventid(String value) {
        this.parenteventid = value;
    }

    /**
     * Gets the value of the applicationsequence property.
     *
     * @return possible object is {@link Long }
     *
     */
    public Long getApplicationsequence() {
        return applicationsequence;
    }

    /**
     * Sets the value of the applicationsequence property.
     *
     * @param value allowed object is {@link Long }
     *
     */
    public void setApplicationsequence(Long value) {
        this.applicationsequence = value;
    }

    /**
     * Gets the value of the service property.
     *
     * @return possible object is {@link Service }
     *
     */
    public Service getService() {
        return service;
    }

    /**
     * Sets the value of the service property.
     *
     * @param value allowed object is {@link Service }
     *
     */
    public void setService(Service value) {
        this.service = value;
    }

    // Static, so JAXB can create it without an enclosing Header instance. It has no root element
    // declaration, so it is bound only as the service child of a header. Its propOrder follows the
    // same rules as the outer class.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "siid",
        "name",
        "version",
        "vendor",
        "servicemap",
        "host",
        "jvmid",
        "pid",
        "osusername",
        "node",
        "setting"
    })
    public static class Service {

        // Only siid, name, version and vendor are marked required; every field from servicemap on
        // is optional and null when absent.
        @XmlElement(required = true)
        protected String siid;
        @XmlElement(required = true)
        protected String name;
        @XmlElement(required = true)
        protected String version;
        @XmlElement(required = true)
        protected String vendor;
        protected String servicemap;
        protected String host;
        protected String jvmid;
        // A boxed Integer, so an absent pid is null rather than 0.
        protected Integer pid;
        protected String osusername;
        protected String node;
        // Each string becomes one setting element, and repeats keep their list order.
        protected List<String> setting;

        /**
         * Gets the value of the siid property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getSiid() {
            return siid;
        }

        /**
         * Sets the value of the siid property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setSiid(String value) {
            this.siid = value;
        }

        /**
         * Gets the value of the name property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getName() {
            return name;
        }

        /**
         * Sets the value of the name property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setName(String value) {
            this.name = value;
        }

        /**
         * Gets the value of the version property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getVersion() {
            return version;
        }

        /**
         * Sets the value of the version property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setVersion(String value) {
            this.version = value;
        }

        /**
         * Gets the value of the vendor property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getVendor() {
            return vendor;
        }

        /**
         * Sets the value of the vendor property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setVendor(String value) {
            this.vendor = value;
        }

        /**
         * Gets the value of the servicemap property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getServicemap() {
            return servicemap;
        }

        /**
         * Sets the value of the servicemap property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setServicemap(String value) {
            this.servicemap = value;
        }

        /**
         * Gets the value of the host property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getHost() {
            return host;
        }

        /**
         * Sets the value of the host property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setHost(String value) {
            this.host = value;
        }

        /**
         * Gets the value of the jvmid property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getJvmid() {
            return jvmid;
        }

        /**
         * Sets the value of the jvmid property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setJvmid(String value) {
            this.jvmid = value;
        }

        /**
         * Gets the value of the pid property.
         *
         * @return possible object is {@link Integer }
         *
         */
        public Integer getPid() {
            return pid;
        }

        /**
         * Sets the value of the pid property.
         *
         * @param value allowed object is {@link Integer }
         *
         */
        public void setPid(Integer value) {
            this.pid = value;
        }

        /**
         * Gets the value of the osusername property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getOsusername() {
            return osusername;
        }

        /**
         * Sets the value of the osusername property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setOsusername(String value) {
            this.osusername = value;
        }

        /**
         * Gets the value of the node property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getNode() {
            return node;
        }

        /**
         * Sets the value of the node property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setNode(String value) {
            this.node = value;
        }

        /**
         * Gets the value of the setting property.
         *
         * <p>
         * This accessor method returns a reference to the live list, not a
         * snapshot. Therefore any modification you make to the returned list
         * will be present inside the JAXB object. This is why there is not a
         * <CODE>set</CODE> method for the setting property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         *
         * <pre>
         * getSetting().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         *
         *
         */
        public List<String> getSetting() {
            // Lazily created like the other list getters. A list that was never created and an
            // empty one both marshal to no setting elements.
            if (setting == null) {
                setting = new ArrayList<String>();
            }
            return this.setting;
        }

    }

}
