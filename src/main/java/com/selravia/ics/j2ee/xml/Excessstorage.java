package com.selravia.ics.j2ee.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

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
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/excessstorage/v1}ciid"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/excessstorage/v1}expirationdate" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/excessstorage/v1}excessmailboxdays" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
        {
                "ciid",
                "expirationdate",
                "excessmailboxdays"
        })
@XmlRootElement(namespace = "http://www.selravia.com/common/gxsevent/excessstorage/v1", name = "excessstorage")
public class Excessstorage
{
    // Ciid is the only required element here, yet the setter does not reject null.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/excessstorage/v1", required = true)
    protected String ciid;
    // The calendar is stored and later returned by reference, not copied. A caller that changes
    // the object it holds also changes this field. Its fields, timezone included, are written out
    // exactly as set.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/excessstorage/v1")
    protected XMLGregorianCalendar expirationdate;
    // This value is kept as text. Nothing here checks that it is a whole number of days.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/excessstorage/v1")
    protected String excessmailboxdays;

    /**
     * Gets the value of the ciid property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCiid()
    {
        return ciid;
    }

    /**
     * Sets the value of the ciid property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCiid(String value)
    {
        this.ciid = value;
    }

    /**
     * Gets the value of the expirationdate property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getExpirationdate()
    {
        return expirationdate;
    }

    /**
     * Sets the value of the expirationdate property.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setExpirationdate(XMLGregorianCalendar value)
    {
        this.expirationdate = value;
    }

    /**
     * Gets the value of the excessmailboxdays property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getExcessmailboxdays()
    {
        return excessmailboxdays;
    }

    /**
     * Sets the value of the excessmailboxdays property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setExcessmailboxdays(String value)
    {
        this.excessmailboxdays = value;
    }

}
