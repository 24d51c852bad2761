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
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/connection/v1}ciid"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/connection/v1}protocol"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/connection/v1}comnodename"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "ciid", "protocol", "comnodename" })
@XmlRootElement(name = "connection", namespace = "http://www.selravia.com/common/gxsevent/connection/v1")
public class Connection {

	// All three elements are required and are written in the order ciid, protocol, comnodename, as
	// fixed by propOrder. Required is not checked when unmarshalling without a Schema, so any
	// field can still be null. A null field is left out when marshalling.
	@XmlElement(namespace = "http://www.selravia.com/common/gxsevent/connection/v1", required = true)
	protected String ciid;
	// This protocol element belongs to the connection/v1 namespace and is separate from the
	// protocol element in Command.
	@XmlElement(namespace = "http://www.selravia.com/common/gxsevent/connection/v1", required = true)
	protected String protocol;
	@XmlElement(namespace = "http://www.selravia.com/common/gxsevent/connection/v1", required = true)
	protected String comnodename;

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
	 * Gets the value of the comnodename property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getComnodename() {

		return comnodename;
	}

	/**
	 * Sets the value of the comnodename property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setComnodename(String value) {

		this.comnodename = value;
	}

}
