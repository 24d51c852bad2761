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
 *         &lt;element ref="originalservicereference" minOccurs="0"/>
 *         &lt;element ref="serviceendpoint" minOccurs="0"/>
 *         &lt;element name="parameter" maxOccurs="unbounded">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element ref="key"/>
 *                   &lt;element ref="value"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element ref="ciid" minOccurs="0"/>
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
    "originalservicereference",
    "serviceendpoint",
    "parameter",
    "ciid"
})
@XmlRootElement(name = "routingdata", namespace = "http://www.eventhub.example/common/event/routingdata/v1")
public class Routingdata {

    // Every element in this class names the routingdata namespace explicitly. Without it a child
    // would be unqualified, because package-info sets no elementFormDefault, and incoming elements
    // in this namespace would no longer bind to the field. The root overrides the package
    // namespace for the same reason.
    @XmlElement(namespace = "http://www.eventhub.example/common/event/routingdata/v1")
    protected String originalservicereference;
    @XmlElement(namespace = "http://www.eventhub.example/common/event/routingdata/v1")
    protected String serviceendpoint;
    // The schema expects at least one parameter, since the element is required and unbounded. An
    // empty list is still accepted when no Schema validates the input, and marshalling an empty
    // list writes no parameter elements.
    @XmlElement(namespace = "http://www.eventhub.example/common/event/routingdata/v1", required = true)
    protected List<Routingdata.Parameter> parameter;
    // This ciid is in the routingdata namespace. It is therefore a different element from the ciid
    // referenced in Tracking, which resolves in the package namespace.
    @XmlElement(namespace = "http://www.eventhub.example/common/event/routingdata/v1")
    protected String ciid;

    /**
     * Gets the value of the originalservicereference property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOriginalservicereference() {
        return originalservicereference;
    }

    /**
     * Sets the value of the originalservicereference property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOriginalservicereference(String value) {
        this.originalservicereference = value;
    }

    /**
     * Gets the value of the serviceendpoint property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getServiceendpoint() {
        return serviceendpoint;
    }

    /**
     * Sets the value of the serviceendpoint property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setServiceendpoint(String value) {
        this.serviceendpoint = value;
    }

    /**
     * Gets the value of the parameter property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the parameter property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getParameter().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Routingdata.Parameter }
     * 
     * 
     */
    public List<Routingdata.Parameter> getParameter() {
        // Created lazily because field access leaves the list null when no parameter arrives. The
        // getter never returns null and returns the stored list itself, which is why there is no
        // setter.
        if (parameter == null) {
            parameter = new ArrayList<Routingdata.Parameter>();
        }
        return this.parameter;
    }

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
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="key"/>
     *         &lt;element ref="value"/>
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
        "key",
        "value"
    })
    public static class Parameter {

        // key and value repeat the routingdata namespace for the same reason as the outer fields.
        // Parameter has no root element, so it is only marshalled inside routingdata. Duplicate
        // keys stay as separate entries in list order; nothing here merges them.
        @XmlElement(namespace = "http://www.eventhub.example/common/event/routingdata/v1", required = true)
        protected String key;
        @XmlElement(namespace = "http://www.eventhub.example/common/event/routingdata/v1", required = true)
        protected String value;

        /**
         * Gets the value of the key property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getKey() {
            return key;
        }

        /**
         * Sets the value of the key property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setKey(String value) {
            this.key = value;
        }

        /**
         * Gets the value of the value property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getValue() {
            return value;
        }

        /**
         * Sets the value of the value property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setValue(String value) {
            this.value = value;
        }

    }

}
