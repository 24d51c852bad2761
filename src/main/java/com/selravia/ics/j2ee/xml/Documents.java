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
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/documents/v1}doccount"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/documents/v1}document" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/documents/v1}dsmkey" minOccurs="0"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/documents/v1}ciid" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "doccount", "document", "dsmkey", "ciid" })
@XmlRootElement(name = "documents", namespace = "http://www.selravia.com/common/gxsevent/documents/v1")
public class Documents {

    // doccount is required and written first, ahead of any document entries. It is a String, and
    // nothing here keeps it equal to the size of the document list.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/documents/v1", required = true)
    protected String doccount;
    // Repeated document elements map to this list in input order, and duplicates are kept. When
    // there are none, the field stays null until getDocument is first called. An empty list
    // marshals as no document elements.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/documents/v1")
    protected List<String> document;
    // dsmkey and ciid are optional and are written after the documents. Each is null when absent.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/documents/v1")
    protected String dsmkey;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/documents/v1")
    protected String ciid;

    /**
     * Gets the value of the doccount property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getDoccount() {

        return doccount;
    }

    /**
     * Sets the value of the doccount property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setDoccount(String value) {

        this.doccount = value;
    }

    /**
     * Gets the value of the document property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the document property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getDocument().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getDocument() {

        // The list is created on first use, so this never returns null. Each call returns the same
        // list, and adding to it changes what gets marshalled.
        if (document == null) {
            document = new ArrayList<String>();
        }
        return this.document;
    }

    /**
     * Gets the value of the dsmkey property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getDsmkey() {

        return dsmkey;
    }

    /**
     * Sets the value of the dsmkey property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setDsmkey(String value) {

        this.dsmkey = value;
    }

    /**
     * Gets the value of the ciid property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCiid() {

        return ciid;
    }

    /**
     * Sets the value of the ciid property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setCiid(String value) {

        this.ciid = value;
    }

}
