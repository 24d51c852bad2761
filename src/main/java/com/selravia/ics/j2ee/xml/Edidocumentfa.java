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
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}ackedtransactionsetid"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}ackedtransactioncrtlno"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}ackeddocackcode"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}ackeddocerrorcode" minOccurs="0"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}edidocumentfaerror" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "ackedtransactionsetid", "ackedtransactioncrtlno", "ackeddocackcode", "ackeddocerrorcode", "edidocumentfaerror" })
@XmlRootElement(name = "edidocumentfa")
public class Edidocumentfa {

    // The three required elements are written in propOrder order, before the optional error code
    // and the error list. Unmarshalling without a Schema still leaves them null when they are
    // absent.
    @XmlElement(required = true)
    protected String ackedtransactionsetid;
    @XmlElement(required = true)
    protected String ackedtransactioncrtlno;
    @XmlElement(required = true)
    protected String ackeddocackcode;
    // ackeddocerrorcode has no @XmlElement, so it binds with defaults: optional, named after the
    // field, and in the package default namespace.
    protected String ackeddocerrorcode;
    // Only this list names the gxsevent/v1 namespace explicitly. The other fields take the package
    // default, so edidocumentfaerror children are matched in gxsevent/v1 whatever that default is.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/v1")
    protected List<Edidocumentfaerror> edidocumentfaerror;

    /**
     * Gets the value of the ackedtransactionsetid property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAckedtransactionsetid() {

        return ackedtransactionsetid;
    }

    /**
     * Sets the value of the ackedtransactionsetid property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setAckedtransactionsetid(String value) {

        this.ackedtransactionsetid = value;
    }

    /**
     * Gets the value of the ackedtransactioncrtlno property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAckedtransactioncrtlno() {

        return ackedtransactioncrtlno;
    }

    /**
     * Sets the value of the ackedtransactioncrtlno property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setAckedtransactioncrtlno(String value) {

        this.ackedtransactioncrtlno = value;
    }

    /**
     * Gets the value of the ackeddocackcode property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAckeddocackcode() {

        return ackeddocackcode;
    }

    /**
     * Sets the value of the ackeddocackcode property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setAckeddocackcode(String value) {

        this.ackeddocackcode = value;
    }

    /**
     * Gets the value of the ackeddocerrorcode property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAckeddocerrorcode() {

        return ackeddocerrorcode;
    }

    /**
     * Sets the value of the ackeddocerrorcode property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setAckeddocerrorcode(String value) {

        this.ackeddocerrorcode = value;
    }

    /**
     * Gets the value of the edidocumentfaerror property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the edidocumentfaerror property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getEdidocumentfaerror().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Edidocumentfaerror }
     *
     *
     */
    public List<Edidocumentfaerror> getEdidocumentfaerror() {

        // The list is created on first use, because an input with no edidocumentfaerror elements
        // leaves the field null. The same list is returned each time, and adding to it adds error
        // entries on output.
        if (edidocumentfaerror == null) {
            edidocumentfaerror = new ArrayList<Edidocumentfaerror>();
        }
        return this.edidocumentfaerror;
    }

}
