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
 *         &lt;element ref="{}documentcount" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
        {
                "documentcount"
        })
@XmlRootElement(name = "filestored")
public class Filestored
{

    // There is no @XmlElement here, so JAXB uses the field name as the element name with no
    // namespace, matching the {} refs in the schema. The root element is unqualified too, unlike
    // the namespaced event classes beside it. Zero entries is valid.
    protected List<Filestored.Documentcount> documentcount;

    /**
     * Gets the value of the documentcount property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the documentcount property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDocumentcount().add(newItem);
     * </pre>
     * <p>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Filestored.Documentcount }
     * <p>
     * <p>
     */
    public List<Filestored.Documentcount> getDocumentcount()
    {
        // The list is created on first access, so a filestored element with no documentcount
        // children still gives callers an empty list, never null.
        if (documentcount == null)
        {
            documentcount = new ArrayList<Filestored.Documentcount>();
        }
        // This is the live list, so adding here adds documentcount elements to the output.
        return this.documentcount;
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
     *         &lt;element ref="{}doctype"/&gt;
     *         &lt;element ref="{}count"/&gt;
     *       &lt;/sequence&gt;
     *     &lt;/restriction&gt;
     *   &lt;/complexContent&gt;
     * &lt;/complexType&gt;
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder =
            {
                    "doctype",
                    "count"
            })
    public static class Documentcount
    {

        // Both doctype and count are required by the schema, but the setters accept null. A null
        // value drops that element and the result does not validate.
        @XmlElement(required = true)
        protected String doctype;
        // Count is kept as a String. Nothing here parses it or checks that it is a non-negative
        // number.
        @XmlElement(required = true)
        protected String count;

        /**
         * Gets the value of the doctype property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getDoctype()
        {
            return doctype;
        }

        /**
         * Sets the value of the doctype property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setDoctype(String value)
        {
            this.doctype = value;
        }

        /**
         * Gets the value of the count property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getCount()
        {
            return count;
        }

        /**
         * Sets the value of the count property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setCount(String value)
        {
            this.count = value;
        }

    }

}
