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
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}ackedfunctioncode"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}ackedfgcontrolno"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}ackedfgackcode"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}ackeddocreceived"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}ackeddocaccepted"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}edidocumentfa" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "ackedfunctioncode", "ackedfgcontrolno", "ackedfgackcode", "ackeddocreceived", "ackeddocaccepted", "edidocumentfa" })
@XmlRootElement(name = "edifunctionalgroupfa")
public class Edifunctionalgroupfa {

    // The five required elements are written in propOrder order, ahead of the repeated
    // edidocumentfa entries. A Schema must be set on the Unmarshaller for their absence to be
    // reported.
    @XmlElement(required = true)
    protected String ackedfunctioncode;
    @XmlElement(required = true)
    protected String ackedfgcontrolno;
    @XmlElement(required = true)
    protected String ackedfgackcode;
    // ackeddocreceived and ackeddocaccepted are Strings. Nothing here checks that they are numeric
    // or that either one matches the number of edidocumentfa entries in the list.
    @XmlElement(required = true)
    protected String ackeddocreceived;
    @XmlElement(required = true)
    protected String ackeddocaccepted;
    // This list names the gxsevent/v1 namespace explicitly, while the String fields take the
    // package default namespace. An instance with no edidocumentfa elements leaves the field null.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/v1")
    protected List<Edidocumentfa> edidocumentfa;

    /**
     * Gets the value of the ackedfunctioncode property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAckedfunctioncode() {

        return ackedfunctioncode;
    }

    /**
     * Sets the value of the ackedfunctioncode property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setAckedfunctioncode(String value) {

        this.ackedfunctioncode = value;
    }

    /**
     * Gets the value of the ackedfgcontrolno property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAckedfgcontrolno() {

        return ackedfgcontrolno;
    }

    /**
     * Sets the value of the ackedfgcontrolno property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setAckedfgcontrolno(String value) {

        this.ackedfgcontrolno = value;
    }

    /**
     * Gets the value of the ackedfgackcode property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAckedfgackcode() {

        return ackedfgackcode;
    }

    /**
     * Sets the value of the ackedfgackcode property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setAckedfgackcode(String value) {

        this.ackedfgackcode = value;
    }

    /**
     * Gets the value of the ackeddocreceived property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAckeddocreceived() {

        return ackeddocreceived;
    }

    /**
     * Sets the value of the ackeddocreceived property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setAckeddocreceived(String value) {

        this.ackeddocreceived = value;
    }

    /**
     * Gets the value of the ackeddocaccepted property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAckeddocaccepted() {

        return ackeddocaccepted;
    }

    /**
     * Sets the value of the ackeddocaccepted property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setAckeddocaccepted(String value) {

        this.ackeddocaccepted = value;
    }

    /**
     * Gets the value of the edidocumentfa property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the edidocumentfa property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getEdidocumentfa().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Edidocumentfa }
     *
     *
     */
    public List<Edidocumentfa> getEdidocumentfa() {

        // The list is created on first use, so this never returns null. It returns the stored list
        // rather than a copy, so adding an Edidocumentfa here adds it to the output.
        if (edidocumentfa == null) {
            edidocumentfa = new ArrayList<Edidocumentfa>();
        }
        return this.edidocumentfa;
    }

}
