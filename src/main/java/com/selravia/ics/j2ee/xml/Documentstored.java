package com.selravia.ics.j2ee.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;sequence>
 *           &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}documentcount" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;/sequence>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "documentcount" })
@XmlRootElement(name = "documentstored")
public class Documentstored {

    // This field has no @XmlElement, so with FIELD access the element name defaults to the field
    // name, documentcount, in the package default namespace. Each repetition adds one
    // Documentcount. None at all leaves the field null.
    protected List<Documentstored.Documentcount> documentcount;

    /**
     * Gets the value of the documentcount property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the documentcount property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getDocumentcount().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Documentstored.Documentcount }
     *
     *
     */
    public List<Documentstored.Documentcount> getDocumentcount() {

        // The list is created on first use, so callers always get a list and never null. It is the
        // stored list, not a copy.
        if (documentcount == null) {
            documentcount = new ArrayList<Documentstored.Documentcount>();
        }
        return this.documentcount;
    }

    /**
     * <p>
     * Java class for anonymous complex type.
     *
     * <p>
     * The following schema fragment specifies the expected content contained
     * within this class.
     *
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}doctype"/>
     *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}count"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "doctype", "count" })
    public static class Documentcount {

        // Documentcount has no XmlRootElement, so it can only be marshalled as a child of
        // documentstored. doctype and count are both required and are written in that order. count
        // is a String, and nothing here stops two entries from sharing the same doctype.
        @XmlElement(required = true)
        protected String doctype;
        @XmlElement(required = true)
        protected String count;

        /**
         * Gets the value of the doctype property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getDoctype() {

            return doctype;
        }

        /**
         * Sets the value of the doctype property.
         *
         * @param value
         *            allowed object is {@link String }
         *
         */
        public void setDoctype(String value) {

            this.doctype = value;
        }

        /**
         * Gets the value of the count property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getCount() {

            return count;
        }

        /**
         * Sets the value of the count property.
         *
         * @param value
         *            allowed object is {@link String }
         *
         */
        public void setCount(String value) {

            this.count = value;
        }

    }

}
