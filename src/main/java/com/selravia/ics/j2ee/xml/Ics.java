/*
 * Binds the ics element in its own namespace to a Java object whose whole body is one
 * mixed-content list. Text and any of the named child elements may appear in any order and any
 * number of times. Each child element is kept as a JAXBElement, which carries both its qualified
 * name and its value, and text runs are kept as plain String entries. Callers read or build the
 * element only through getContent, which hands out the live list that JAXB fills when reading XML
 * and walks when writing it.
 */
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
 * FIELD access makes JAXB read and write the content field directly, so the lazy creation in
 * getContent is bypassed during binding. The single-entry propOrder follows from every child being
 * held in that one list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "content"
})
@XmlRootElement(name = "ics", namespace = "http://www.selravia.com/common/gxsevent/ics/v1")
public class Ics {

    // Each reference names an element JAXB may place in content, matched by exact, case-sensitive
    // local name and namespace. For example, text "abc" followed by a ciid element with value X
    // unmarshals into two entries: the String "abc", then a JAXBElement named ciid. Order and
    // repeats are preserved as read, and no per-element order is imposed.
    @XmlElementRefs({
        // Declaring the type as JAXBElement keeps the element name with each value, which is how
        // entries in the shared list can be told apart when reading and emitted under the right
        // tag when writing.
        @XmlElementRef(name = "previoussenderaddress", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "senderfilename", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "receiverchargeflag", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "sendfilekey", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "internalservicereference", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "sendermailbox", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "storagechargeflag", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "ciid", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "sessionid", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "servicereference", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "sendermailslot", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "receivertradanetservice", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "previousreceiveraddress", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "receiverbillapplid", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "previousaprf", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "receivernode", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "senderbillapplid", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "mfile", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "previousservicereference", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "additionalInformation", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "connectchargeflag", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "ilognumber", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "receiverinternalmailbox", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "receivermailbox", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "previoussnrf", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "receivermailslot", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "senderinternalmailbox", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "senderchargeflag", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "parentservicereference", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "sendernode", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "accessmethod", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "rlognumber", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class),
        @XmlElementRef(name = "sendertradanetservice", namespace = "http://www.selravia.com/common/gxsevent/ics/v1", type = JAXBElement.class)
    })
    @XmlMixed
    protected List<Serializable> content;

    /**
     * Gets the value of the content property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the content property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getContent().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link JAXBElement } {@link String }
     *
     *
     */
    public List<Serializable> getContent() {
        // The field stays null until JAXB unmarshals content or this method is first called.
        // Creating the list here means callers always get a list, never null, and can add to it
        // right away.
        if (content == null) {
            // A new empty list marshals as an element with no content.
            content = new ArrayList<Serializable>();
        }
        // Returns the same list each time, with no copy, so edits made through it are what gets
        // marshalled. Whitespace between child elements also arrives as String entries under mixed
        // content.
        return this.content;
    }

}
