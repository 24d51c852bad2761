/*
 * JAXB binding of the root element subscription, whose content model is mixed. All character data
 * and child elements are held in one list in document order, and the getter creates that list when
 * it is first needed. The empty nested classes are the Java types of the anonymous, empty content
 * of the three child elements.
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
 * Mixed-content binding of the subscription element. Text and the client, sender and receiver
 * elements share one list, in document order; the elements are the JAXBElements that
 * ObjectFactory creates for them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"content"})
@XmlRootElement(name = "subscription")
public class Subscription
{
    // JAXB reads and writes this field directly (field access). Only these three element names are
    // accepted as element entries, each wrapped in a JAXBElement that carries its name, while text
    // nodes become String entries.
    @XmlElementRefs({
        @XmlElementRef(name = "client", type = JAXBElement.class),
        @XmlElementRef(name = "sender", type = JAXBElement.class),
        @XmlElementRef(name = "receiver", type = JAXBElement.class)
    })
    @XmlMixed
    protected List<Serializable> content;

    /**
     * Gets the value of the content property: the live list of {@link JAXBElement} and
     * {@link String} entries.
     *
     * @return the content list, never null
     */
    public List<Serializable> getContent()
    {
        // The list is created on first access and returned live, so callers add and remove entries
        // on it in place. There is no setter, so edits always go through this list.
        if (content == null)
        {
            content = new ArrayList<Serializable>();
        }
        return this.content;
    }

    /**
     * Java class for the anonymous type of the client element.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Client
    {
    }

    /**
     * Java class for the anonymous type of the sender element.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Sender
    {
    }

    /**
     * Java class for the anonymous type of the receiver element.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Receiver
    {
    }
}
