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
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/exception/v1}errorcode"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/exception/v1}errormessage" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/exception/v1}severity"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/exception/v1}stacktrace" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/exception/v1}ruleid" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/exception/v1}condition" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/exception/v1}type" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/exception/v1}codelistrefs" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/exception/v1}documentrefs" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/exception/v1}ciid" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/exception/v1}internal" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
        {
                "errorcode",
                "errormessage",
                "severity",
                "stacktrace",
                "ruleid",
                "condition",
                "type",
                "codelistrefs",
                "documentrefs",
                "ciid",
                "internal"
        })
@XmlRootElement(namespace = "http://www.selravia.com/common/gxsevent/exception/v1", name = "exception")
public class Exception
{
    // Inside this package the simple name Exception means this class, not java.lang.Exception, so
    // catch and throws clauses here must write java.lang.Exception in full. Errorcode is typed
    // Object, which JAXB maps as anyType. What unmarshalling stores here depends on the element's
    // content and any xsi:type, so check the runtime type before casting.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/exception/v1", required = true)
    protected Object errorcode;
    // Fields are marshalled in propOrder sequence, not in declaration order. A new field must also
    // be added to propOrder, or creating the JAXBContext fails. When an optional value such as
    // this one is null, its element is left out.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/exception/v1")
    protected String errormessage;
    // The required flag only restates the schema rule. The setter still accepts null, so severity
    // must be set before marshalling if the output has to validate.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/exception/v1", required = true)
    protected String severity;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/exception/v1")
    protected String stacktrace;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/exception/v1")
    protected String ruleid;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/exception/v1")
    protected String condition;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/exception/v1")
    protected String type;
    // Codelistrefs is typed Object too, so the same runtime-type check as for errorcode applies.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/exception/v1")
    protected Object codelistrefs;
    // The Exception.Documentrefs qualifier names the nested class. An instance set here needs at
    // least one id in its list to satisfy the schema.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/exception/v1")
    protected Exception.Documentrefs documentrefs;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/exception/v1")
    protected String ciid;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/exception/v1")
    protected String internal;

    /**
     * Gets the value of the errorcode property.
     *
     * @return possible object is
     * {@link Object }
     */
    public Object getErrorcode()
    {
        return errorcode;
    }

    /**
     * Sets the value of the errorcode property.
     *
     * @param value allowed object is
     *              {@link Object }
     */
    public void setErrorcode(Object value)
    {
        // The setter accepts any object, but marshalling works only if JAXB can map the value's
        // runtime class.
        errorcode = value;
    }

    /**
     * Gets the value of the errormessage property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getErrormessage()
    {
        return errormessage;
    }

    /**
     * Sets the value of the errormessage property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setErrormessage(String value)
    {
        errormessage = value;
    }

    /**
     * Gets the value of the severity property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSeverity()
    {
        return severity;
    }

    /**
     * Sets the value of the severity property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSeverity(String value)
    {
        severity = value;
    }

    /**
     * Gets the value of the stacktrace property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getStacktrace()
    {
        return stacktrace;
    }

    /**
     * Sets the value of the stacktrace property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setStacktrace(String value)
    {
        stacktrace = value;
    }

    /**
     * Gets the value of the ruleid property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getRuleid()
    {
        return ruleid;
    }

    /**
     * Sets the value of the ruleid property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setRuleid(String value)
    {
        ruleid = value;
    }

    /**
     * Gets the value of the condition property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCondition()
    {
        return condition;
    }

    /**
     * Sets the value of the condition property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCondition(String value)
    {
        condition = value;
    }

    /**
     * Gets the value of the type property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getType()
    {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setType(String value)
    {
        type = value;
    }

    /**
     * Gets the value of the codelistrefs property.
     *
     * @return possible object is
     * {@link Object }
     */
    public Object getCodelistrefs()
    {
        return codelistrefs;
    }

    /**
     * Sets the value of the codelistrefs property.
     *
     * @param value allowed object is
     *              {@link Object }
     */
    public void setCodelistrefs(Object value)
    {
        codelistrefs = value;
    }

    /**
     * Gets the value of the documentrefs property.
     *
     * @return possible object is
     * {@link Exception.Documentrefs }
     */
    public Exception.Documentrefs getDocumentrefs()
    {
        return documentrefs;
    }

    /**
     * Sets the value of the documentrefs property.
     *
     * @param value allowed object is
     *              {@link Exception.Documentrefs }
     */
    public void setDocumentrefs(Exception.Documentrefs value)
    {
        documentrefs = value;
    }

    /**
     * Gets the value of the ciid property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCiid()
    {
        return ciid;
    }

    /**
     * Sets the value of the ciid property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCiid(String value)
    {
        ciid = value;
    }

    /**
     * Gets the value of the internal property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getInternal()
    {
        return internal;
    }

    /**
     * Sets the value of the internal property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setInternal(String value)
    {
        internal = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * <p>
     * <p>The following schema fragment specifies the expected content contained within this class.
     *
     * <pre>
     * &lt;complexType&gt;
     *   &lt;complexContent&gt;
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
     *       &lt;sequence&gt;
     *         &lt;element ref="{http://www.selravia.com/common/gxsevent/exception/v1}documentrefid" maxOccurs="unbounded"/&gt;
     *       &lt;/sequence&gt;
     *     &lt;/restriction&gt;
     *   &lt;/complexContent&gt;
     * &lt;/complexType&gt;
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder =
            {
                    "documentrefid"
            })
    public static class Documentrefs
    {

        // The schema requires at least one documentrefid. An empty list still marshals a
        // documentrefs element with no children, and that element does not validate.
        @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/exception/v1", required = true)
        protected List<String> documentrefid;

        /**
         * Gets the value of the documentrefid property.
         * <p>
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the documentrefid property.
         * <p>
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getDocumentrefid().add(newItem);
         * </pre>
         * <p>
         * <p>
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         * <p>
         * <p>
         */
        public List<String> getDocumentrefid()
        {
            // The list is created on first access, so callers never get null even when no ids were
            // unmarshalled.
            if (documentrefid == null)
            {
                documentrefid = new ArrayList<String>();
            }
            // The same list is returned every time, and edits to it change this object.
            return this.documentrefid;
        }

    }

}
