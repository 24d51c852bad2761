package com.selravia.ics.j2ee.xml;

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
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}ackedsegmenterror"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}ackedelementerror"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "ackedsegmenterror", "ackedelementerror" })
@XmlRootElement(name = "edidocumentfaerror")
public class Edidocumentfaerror {

    // Both elements are required and are written in propOrder order, segment error before element
    // error. One instance holds one such pair, and Edidocumentfa keeps any number of them in a
    // list. Both values are Strings with no format check.
    @XmlElement(required = true)
    protected String ackedsegmenterror;
    @XmlElement(required = true)
    protected String ackedelementerror;

    /**
     * Gets the value of the ackedsegmenterror property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAckedsegmenterror() {

        return ackedsegmenterror;
    }

    /**
     * Sets the value of the ackedsegmenterror property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setAckedsegmenterror(String value) {

        this.ackedsegmenterror = value;
    }

    /**
     * Gets the value of the ackedelementerror property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAckedelementerror() {

        return ackedelementerror;
    }

    /**
     * Sets the value of the ackedelementerror property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setAckedelementerror(String value) {

        this.ackedelementerror = value;
    }

}
