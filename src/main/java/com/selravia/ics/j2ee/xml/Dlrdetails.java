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
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/dlrdetails/v1}doccount"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/dlrdetails/v1}dsmkey" minOccurs="0"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/dlrdetails/v1}ciid" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "doccount", "dsmkey", "ciid" })
@XmlRootElement(name = "dlrdetails", namespace = "http://www.selravia.com/common/gxsevent/dlrdetails/v1")
public class Dlrdetails {

	// doccount is required and comes first in propOrder. It is a String, so nothing here checks
	// that it holds a number.
	@XmlElement(namespace = "http://www.selravia.com/common/gxsevent/dlrdetails/v1", required = true)
	protected String doccount;
	// dsmkey and ciid are optional, stay null when absent, and are written after doccount in that
	// order. All three use the dlrdetails/v1 namespace, which is distinct from the Documents
	// namespace that declares elements with the same names.
	@XmlElement(namespace = "http://www.selravia.com/common/gxsevent/dlrdetails/v1")
	protected String dsmkey;
	@XmlElement(namespace = "http://www.selravia.com/common/gxsevent/dlrdetails/v1")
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
