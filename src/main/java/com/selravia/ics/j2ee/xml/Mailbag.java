package com.selravia.ics.j2ee.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This class has eighteen elements in a fixed order. propOrder must name every field exactly once.
 * Adding, removing or renaming a field without changing this list makes JAXBContext creation fail.
 * Output follows this list rather than the declaration order, though the two match now.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "ciid",
    "mbservice",
    "mbversion",
    "mboriginatorcode",
    "mblfafilename",
    "mbdate",
    "mbtime",
    "mbstatus",
    "mbid",
    "mbposition",
    "mbseqno",
    "mbtestind",
    "mbtotalics",
    "mbiccount",
    "mbicposition",
    "mbicsize",
    "mbcopypbstatus",
    "mberrorcode"
})
@XmlRootElement(name = "mailbag", namespace = "http://www.selravia.com/common/gxsevent/mailbag/v1")
public class Mailbag {

    // Only this element is required, and all elements share the root's namespace. A Mailbag with
    // nothing set still marshals as a root with no children, because null fields are skipped.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/mailbag/v1", required = true)
    protected String ciid;
    // Every other field defaults to null. Marshalling writes only the non-null ones, so a field
    // that is absent on input stays absent on output.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/mailbag/v1")
    protected String mbservice;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/mailbag/v1")
    protected String mbversion;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/mailbag/v1")
    protected String mboriginatorcode;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/mailbag/v1")
    protected String mblfafilename;
    // Date and time are carried as plain strings. Nothing here parses or checks their format, so
    // whatever text arrives is kept and written back as is.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/mailbag/v1")
    protected String mbdate;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/mailbag/v1")
    protected String mbtime;
    // Status is free text, and this class enforces no set of allowed values.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/mailbag/v1")
    protected String mbstatus;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/mailbag/v1")
    protected String mbid;
    // Position, sequence number, counts and size are strings as well. Arithmetic or numeric
    // comparison needs parsing by the caller, and a non-numeric value passes through without
    // error. Compared as strings, "10" sorts before "9".
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/mailbag/v1")
    protected String mbposition;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/mailbag/v1")
    protected String mbseqno;
    // Any text is accepted for this field, and no default is applied when it is absent; it stays
    // null.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/mailbag/v1")
    protected String mbtestind;
    // The total and the count below are independent strings. Nothing here keeps them consistent
    // with each other or with the position fields.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/mailbag/v1")
    protected String mbtotalics;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/mailbag/v1")
    protected String mbiccount;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/mailbag/v1")
    protected String mbicposition;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/mailbag/v1")
    protected String mbicsize;
    // The error code is optional here, unlike in the reject events, and is null whenever the
    // element was absent.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/mailbag/v1")
    protected String mbcopypbstatus;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/mailbag/v1")
    protected String mberrorcode;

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
     * Gets the value of the mbservice property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMbservice() {
        return mbservice;
    }

    /**
     * Sets the value of the mbservice property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMbservice(String value) {
        this.mbservice = value;
    }

    /**
     * Gets the value of the mbversion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMbversion() {
        return mbversion;
    }

    /**
     * Sets the value of the mbversion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMbversion(String value) {
        this.mbversion = value;
    }

    /**
     * Gets the value of the mboriginatorcode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMboriginatorcode() {
        return mboriginatorcode;
    }

    /**
     * Sets the value of the mboriginatorcode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMboriginatorcode(String value) {
        this.mboriginatorcode = value;
    }

    /**
     * Gets the value of the mblfafilename property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMblfafilename() {
        return mblfafilename;
    }

    /**
     * Sets the value of the mblfafilename property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMblfafilename(String value) {
        this.mblfafilename = value;
    }

    /**
     * Gets the value of the mbdate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMbdate() {
        return mbdate;
    }

    /**
     * Sets the value of the mbdate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMbdate(String value) {
        this.mbdate = value;
    }

    /**
     * Gets the value of the mbtime property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMbtime() {
        return mbtime;
    }

    /**
     * Sets the value of the mbtime property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMbtime(String value) {
        this.mbtime = value;
    }

    /**
     * Gets the value of the mbstatus property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMbstatus() {
        return mbstatus;
    }

    /**
     * Sets the value of the mbstatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMbstatus(String value) {
        this.mbstatus = value;
    }

    /**
     * Gets the value of the mbid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMbid() {
        return mbid;
    }

    /**
     * Sets the value of the mbid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMbid(String value) {
        this.mbid = value;
    }

    /**
     * Gets the value of the mbposition property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMbposition() {
        return mbposition;
    }

    /**
     * Sets the value of the mbposition property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMbposition(String value) {
        this.mbposition = value;
    }

    /**
     * Gets the value of the mbseqno property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMbseqno() {
        return mbseqno;
    }

    /**
     * Sets the value of the mbseqno property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMbseqno(String value) {
        this.mbseqno = value;
    }

    /**
     * Gets the value of the mbtestind property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMbtestind() {
        return mbtestind;
    }

    /**
     * Sets the value of the mbtestind property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMbtestind(String value) {
        this.mbtestind = value;
    }

    /**
     * Gets the value of the mbtotalics property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMbtotalics() {
        return mbtotalics;
    }

    /**
     * Sets the value of the mbtotalics property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMbtotalics(String value) {
        this.mbtotalics = value;
    }

    /**
     * Gets the value of the mbiccount property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMbiccount() {
        return mbiccount;
    }

    /**
     * Sets the value of the mbiccount property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMbiccount(String value) {
        this.mbiccount = value;
    }

    /**
     * Gets the value of the mbicposition property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMbicposition() {
        return mbicposition;
    }

    /**
     * Sets the value of the mbicposition property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMbicposition(String value) {
        this.mbicposition = value;
    }

    /**
     * Gets the value of the mbicsize property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMbicsize() {
        return mbicsize;
    }

    /**
     * Sets the value of the mbicsize property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMbicsize(String value) {
        this.mbicsize = value;
    }

    /**
     * Gets the value of the mbcopypbstatus property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMbcopypbstatus() {
        return mbcopypbstatus;
    }

    /**
     * Sets the value of the mbcopypbstatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMbcopypbstatus(String value) {
        this.mbcopypbstatus = value;
    }

    /**
     * Gets the value of the mberrorcode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMberrorcode() {
        return mberrorcode;
    }

    /**
     * Sets the value of the mberrorcode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMberrorcode(String value) {
        this.mberrorcode = value;
    }

}
