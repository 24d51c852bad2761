package com.selravia.ics.j2ee.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;choice maxOccurs="unbounded" minOccurs="0"&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ediinterchange/v1}receiverrouting"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ediinterchange/v1}receivername"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ediinterchange/v1}icid"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ediinterchange/v1}edisegmentterminator"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ediinterchange/v1}icindex"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ediinterchange/v1}senderqualifier"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ediinterchange/v1}sendername"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ediinterchange/v1}receiverqualifier"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ediinterchange/v1}controltime"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ediinterchange/v1}ciid"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ediinterchange/v1}controldate"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ediinterchange/v1}standardid"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ediinterchange/v1}senderrouting"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ediinterchange/v1}standardversion"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ediinterchange/v1}fileindex"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ediinterchange/v1}applicationreference"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ediinterchange/v1}controlnumber"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ediinterchange/v1}senderaddress"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ediinterchange/v1}receiveraddress"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ediinterchange/v1}supplierid"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ediinterchange/v1}productiontest"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ediinterchange/v1}envelopetype"/&gt;
 *       &lt;/choice&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
        {
                "content"
        })
@XmlRootElement(namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", name = "ediinterchange")
public class Ediinterchange
{
    // Every child element goes into one mixed list rather than one field per name, because the
    // schema's unbounded choice allows these elements in any order and any number of times. The
    // list keeps document order. @XmlMixed means text between elements, including whitespace,
    // arrives as String items alongside the JAXBElement items. To read a value, scan the list for
    // the JAXBElement whose name matches.
    @XmlElementRefs(
    {
        // Each ref matches on both name and namespace. A child with the same local name in another
        // namespace does not match these entries.
        @XmlElementRef(name = "receiverrouting", namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", type = JAXBElement.class),
        @XmlElementRef(name = "receivername", namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", type = JAXBElement.class),
        @XmlElementRef(name = "icid", namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", type = JAXBElement.class),
        @XmlElementRef(name = "edisegmentterminator", namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", type = JAXBElement.class),
        @XmlElementRef(name = "icindex", namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", type = JAXBElement.class),
        @XmlElementRef(name = "senderqualifier", namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", type = JAXBElement.class),
        @XmlElementRef(name = "sendername", namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", type = JAXBElement.class),
        @XmlElementRef(name = "receiverqualifier", namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", type = JAXBElement.class),
        @XmlElementRef(name = "controltime", namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", type = JAXBElement.class),
        @XmlElementRef(name = "ciid", namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", type = JAXBElement.class),
        @XmlElementRef(name = "controldate", namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", type = JAXBElement.class),
        @XmlElementRef(name = "standardid", namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", type = JAXBElement.class),
        @XmlElementRef(name = "senderrouting", namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", type = JAXBElement.class),
        @XmlElementRef(name = "standardversion", namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", type = JAXBElement.class),
        @XmlElementRef(name = "fileindex", namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", type = JAXBElement.class),
        @XmlElementRef(name = "applicationreference", namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", type = JAXBElement.class),
        @XmlElementRef(name = "controlnumber", namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", type = JAXBElement.class),
        @XmlElementRef(name = "senderaddress", namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", type = JAXBElement.class),
        @XmlElementRef(name = "receiveraddress", namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", type = JAXBElement.class),
        @XmlElementRef(name = "supplierid", namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", type = JAXBElement.class),
        @XmlElementRef(name = "productiontest", namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", type = JAXBElement.class),
        @XmlElementRef(name = "envelopetype", namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", type = JAXBElement.class)
    })
    @XmlMixed
    protected List<Serializable> content;

    /**
     * Gets the value of the content property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the content property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getContent().add(newItem);
     * </pre>
     * <p>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link JAXBElement }
     * {@link String }
     * <p>
     * <p>
     */
    public List<Serializable> getContent()
    {
        // The field stays null until the first call, so code in this class should use getContent
        // rather than read the field directly. Callers never get null back.
        if (content == null)
        {
            // ArrayList keeps insertion order, and the marshaller writes items in list order. Add
            // items in the order they should appear in the XML.
            content = new ArrayList<Serializable>();
        }
        // This is the live list, not a copy. Any change a caller makes is marshalled with this
        // object.
        return this.content;
    }

}
