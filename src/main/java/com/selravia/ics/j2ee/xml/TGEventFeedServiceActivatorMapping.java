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
 *         &lt;element ref="{}Services" minOccurs="0"/>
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
    "services"
})
@XmlRootElement(name = "TGEventFeedServiceActivatorMapping", namespace = "")
public class TGEventFeedServiceActivatorMapping {

    // namespace = "" on the root overrides the package namespace. Since child elements are
    // unqualified too, nothing in this document carries a namespace. Services is optional, so this
    // field is null when the element is absent and callers must check it before calling
    // getService.
    @XmlElement(name = "Services")
    protected TGEventFeedServiceActivatorMapping.Services services;

    /**
     * Gets the value of the services property.
     * 
     * @return
     *     possible object is
     *     {@link TGEventFeedServiceActivatorMapping.Services }
     *     
     */
    public TGEventFeedServiceActivatorMapping.Services getServices() {
        return services;
    }

    /**
     * Sets the value of the services property.
     * 
     * @param value
     *     allowed object is
     *     {@link TGEventFeedServiceActivatorMapping.Services }
     *     
     */
    public void setServices(TGEventFeedServiceActivatorMapping.Services value) {
        this.services = value;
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
     *         &lt;element ref="{}Service" maxOccurs="unbounded" minOccurs="0"/>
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
        "service"
    })
    public static class Services {

        // Zero or more Service entries. The element name is given explicitly because it is
        // capitalised, unlike the field name.
        @XmlElement(name = "Service")
        protected List<TGEventFeedServiceActivatorMapping.Services.Service> service;

        /**
         * Gets the value of the service property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the service property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getService().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link TGEventFeedServiceActivatorMapping.Services.Service }
         * 
         * 
         */
        public List<TGEventFeedServiceActivatorMapping.Services.Service> getService() {
            // Never returns null. An empty Services element yields an empty list, and that list is
            // the stored one, so changes to it are kept. Entries keep document order, duplicates
            // included.
            if (service == null) {
                service = new ArrayList<TGEventFeedServiceActivatorMapping.Services.Service>();
            }
            return this.service;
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
         *         &lt;element ref="{}ComponentName"/>
         *         &lt;element ref="{}ClassName" minOccurs="0"/>
         *         &lt;element ref="{}JNDIPath" minOccurs="0"/>
         *         &lt;element ref="{}InitialContextFactory" minOccurs="0"/>
         *         &lt;element ref="{}ProviderURL" minOccurs="0"/>
         *         &lt;element ref="{}FactoryURLPackages" minOccurs="0"/>
         *         &lt;element ref="{}SecurityPrincipal" minOccurs="0"/>
         *         &lt;element ref="{}SecurityCredentials" minOccurs="0"/>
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
            "componentName",
            "className",
            "jndiPath",
            "initialContextFactory",
            "providerURL",
            "factoryURLPackages",
            "securityPrincipal",
            "securityCredentials"
        })
        public static class Service {

            // Element names are set explicitly because they differ from the field names.
            // propOrder, however, lists Java field names, so a renamed field must be renamed there
            // too. Only ComponentName is required; every other field here is null when its element
            // is absent.
            @XmlElement(name = "ComponentName", required = true)
            protected String componentName;
            @XmlElement(name = "ClassName")
            protected String className;
            // The field jndiPath is what gets bound. The accessor names getJNDIPath and
            // setJNDIPath play no part in the mapping.
            @XmlElement(name = "JNDIPath")
            protected String jndiPath;
            @XmlElement(name = "InitialContextFactory")
            protected String initialContextFactory;
            @XmlElement(name = "ProviderURL")
            protected String providerURL;
            @XmlElement(name = "FactoryURLPackages")
            protected String factoryURLPackages;
            // SecurityPrincipal and SecurityCredentials are independent optional elements. Either
            // may be present without the other.
            @XmlElement(name = "SecurityPrincipal")
            protected String securityPrincipal;
            @XmlElement(name = "SecurityCredentials")
            protected String securityCredentials;

            /**
             * Gets the value of the componentName property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getComponentName() {
                return componentName;
            }

            /**
             * Sets the value of the componentName property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setComponentName(String value) {
                this.componentName = value;
            }

            /**
             * Gets the value of the className property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getClassName() {
                return className;
            }

            /**
             * Sets the value of the className property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setClassName(String value) {
                this.className = value;
            }

            /**
             * Gets the value of the jndiPath property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getJNDIPath() {
                return jndiPath;
            }

            /**
             * Sets the value of the jndiPath property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setJNDIPath(String value) {
                this.jndiPath = value;
            }

            /**
             * Gets the value of the initialContextFactory property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getInitialContextFactory() {
                return initialContextFactory;
            }

            /**
             * Sets the value of the initialContextFactory property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setInitialContextFactory(String value) {
                this.initialContextFactory = value;
            }

            /**
             * Gets the value of the providerURL property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getProviderURL() {
                return providerURL;
            }

            /**
             * Sets the value of the providerURL property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setProviderURL(String value) {
                this.providerURL = value;
            }

            /**
             * Gets the value of the factoryURLPackages property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getFactoryURLPackages() {
                return factoryURLPackages;
            }

            /**
             * Sets the value of the factoryURLPackages property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setFactoryURLPackages(String value) {
                this.factoryURLPackages = value;
            }

            /**
             * Gets the value of the securityPrincipal property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getSecurityPrincipal() {
                return securityPrincipal;
            }

            /**
             * Sets the value of the securityPrincipal property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setSecurityPrincipal(String value) {
                this.securityPrincipal = value;
            }

            /**
             * Gets the value of the securityCredentials property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getSecurityCredentials() {
                return securityCredentials;
            }

            /**
             * Sets the value of the securityCredentials property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setSecurityCredentials(String value) {
                this.securityCredentials = value;
            }

        }

    }

}
