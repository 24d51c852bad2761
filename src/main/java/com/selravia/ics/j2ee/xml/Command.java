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
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/command/v1}ciid"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/command/v1}initiator" minOccurs="0"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/command/v1}userno" minOccurs="0"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/command/v1}billAppId" minOccurs="0"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/command/v1}tradanetservice" minOccurs="0"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/command/v1}sessionid" minOccurs="0"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/command/v1}sessiondate" minOccurs="0"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/command/v1}directive" minOccurs="0"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/command/v1}directiveversion" minOccurs="0"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/command/v1}commandvalue" minOccurs="0"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/command/v1}snrf" minOccurs="0"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/command/v1}protocol" minOccurs="0"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/command/v1}noofcommands"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/command/v1}commandsize" minOccurs="0"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/command/v1}responsesize" minOccurs="0"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/command/v1}errcode" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "ciid", "initiator", "userno", "billAppId",
		"tradanetservice", "sessionid", "sessiondate", "directive",
		"directiveversion", "commandvalue", "snrf", "protocol", "noofcommands",
		"commandsize", "responsesize", "errcode" })
@XmlRootElement(name = "command", namespace = "http://www.selravia.com/common/gxsevent/command/v1")
public class Command {

    // The propOrder list on the class, not the order of the fields, sets the element order on
    // output. If a field is renamed and propOrder is not updated to match, creating the
    // JAXBContext fails. The required flag on ciid only shapes a generated schema. Unmarshalling
    // without a Schema set on the Unmarshaller leaves ciid null when the element is missing.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/command/v1", required = true)
    protected String ciid;
    // These are optional elements that stay null when absent. With XmlAccessType.FIELD, JAXB reads
    // and writes the fields directly. Any logic added to the getters or setters never runs during
    // marshal or unmarshal.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/command/v1")
    protected String initiator;
    // Each element names the command/v1 namespace itself. Without it, the element would bind in
    // the package default namespace. Incoming elements in command/v1 would then not match, and the
    // field would stay null.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/command/v1")
    protected String userno;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/command/v1")
    protected String billAppId;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/command/v1")
    protected String tradanetservice;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/command/v1")
    protected String sessionid;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/command/v1")
    protected String sessiondate;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/command/v1")
    protected String directive;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/command/v1")
    protected String directiveversion;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/command/v1")
    protected String commandvalue;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/command/v1")
    protected String snrf;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/command/v1")
    protected String protocol;
    // noofcommands is the only other required element. Its place between protocol and commandsize
    // in propOrder is the position the XML sequence must keep. It is held as a String, so no
    // numeric format is checked here.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/command/v1", required = true)
    protected String noofcommands;
    // commandsize and responsesize are also plain Strings. Any parsing is left to the caller,
    // which must allow for null when the elements are absent.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/command/v1")
    protected String commandsize;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/command/v1")
    protected String responsesize;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/command/v1")
    protected String errcode;

    /**
     * Gets the value of the ciid property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCiid() {

        // This can return null when the input had no ciid element, even though the element is
        // marked required.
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

        // Setting null makes the marshaller leave the element out. The output then lacks the ciid
        // that the schema requires.
        this.ciid = value;
    }

    /**
     * Gets the value of the initiator property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getInitiator() {

        return initiator;
    }

    /**
     * Sets the value of the initiator property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setInitiator(String value) {

        this.initiator = value;
    }

    /**
     * Gets the value of the userno property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getUserno() {

        return userno;
    }

    /**
     * Sets the value of the userno property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setUserno(String value) {

        this.userno = value;
    }

    /**
     * Gets the value of the billAppId property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getBillAppId() {

        return billAppId;
    }

    /**
     * Sets the value of the billAppId property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setBillAppId(String value) {

        this.billAppId = value;
    }

    /**
     * Gets the value of the tradanetservice property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTradanetservice() {

        return tradanetservice;
    }

    /**
     * Sets the value of the tradanetservice property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setTradanetservice(String value) {

        this.tradanetservice = value;
    }

    /**
     * Gets the value of the sessionid property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getSessionid() {

        return sessionid;
    }

    /**
     * Sets the value of the sessionid property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setSessionid(String value) {

        this.sessionid = value;
    }

    /**
     * Gets the value of the sessiondate property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getSessiondate() {

        return sessiondate;
    }

    /**
     * Sets the value of the sessiondate property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setSessiondate(String value) {

        this.sessiondate = value;
    }

    /**
     * Gets the value of the directive property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getDirective() {

        return directive;
    }

    /**
     * Sets the value of the directive property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setDirective(String value) {

        this.directive = value;
    }

    /**
     * Gets the value of the directiveversion property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getDirectiveversion() {

        return directiveversion;
    }

    /**
     * Sets the value of the directiveversion property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setDirectiveversion(String value) {

        this.directiveversion = value;
    }

    /**
     * Gets the value of the commandvalue property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCommandvalue() {

        return commandvalue;
    }

    /**
     * Sets the value of the commandvalue property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setCommandvalue(String value) {

        this.commandvalue = value;
    }

    /**
     * Gets the value of the snrf property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getSnrf() {

        return snrf;
    }

    /**
     * Sets the value of the snrf property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setSnrf(String value) {

        this.snrf = value;
    }

    /**
     * Gets the value of the protocol property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getProtocol() {

        return protocol;
    }

    /**
     * Sets the value of the protocol property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setProtocol(String value) {

        this.protocol = value;
    }

    /**
     * Gets the value of the noofcommands property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getNoofcommands() {

        // This can return null in the same way as getCiid, because required is not enforced on
        // unmarshal.
        return noofcommands;
    }

    /**
     * Sets the value of the noofcommands property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setNoofcommands(String value) {

        this.noofcommands = value;
    }

    /**
     * Gets the value of the commandsize property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCommandsize() {

        return commandsize;
    }

    /**
     * Sets the value of the commandsize property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setCommandsize(String value) {

        this.commandsize = value;
    }

    /**
     * Gets the value of the responsesize property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getResponsesize() {

        return responsesize;
    }

    /**
     * Sets the value of the responsesize property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setResponsesize(String value) {

        this.responsesize = value;
    }

    /**
     * Gets the value of the errcode property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getErrcode() {

        // This is null unless an errcode element was read or set. Its content is not interpreted
        // here.
        return errcode;
    }

    /**
     * Sets the value of the errcode property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setErrcode(String value) {

        this.errcode = value;
    }

}
