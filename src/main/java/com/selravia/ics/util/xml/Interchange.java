/*
 * Maps the IC meta data XML document to Java through JAXB. The root element Interchange, in no
 * namespace, keeps its child elements, in any order and any mix, in one list. Unmarshalling fills
 * that list with a JAXBElement for each child and a String for the text between children.
 * Marshalling writes the list back out in its order, so callers read and change the document only
 * through getContent.
 */
package com.selravia.ics.util.xml;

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
 * <p>Java class for the IC meta data document: the root element <code>Interchange</code> in no
 * namespace, whose child elements (APRF, ControlNumber, DSMKey, ...) may come in any order. Each
 * child is held as the <code>JAXBElement</code> that <code>ObjectFactory</code> creates for it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"content"})
@XmlRootElement(name = "Interchange")
public class Interchange
{
    // Each of the fourteen named children is matched by name and kept as a JAXBElement, so the
    // element's name travels with its value. With XmlMixed, text nodes land in the same list as
    // Strings, which keeps document order. Because the content is a List, an element may appear
    // more than once.
    @XmlElementRefs({
        @XmlElementRef(name = "ReceiverUserNo", namespace = "", type = JAXBElement.class),
        @XmlElementRef(name = "DataType", namespace = "", type = JAXBElement.class),
        @XmlElementRef(name = "SenderAddress", namespace = "", type = JAXBElement.class),
        @XmlElementRef(name = "EnvelopeType", namespace = "", type = JAXBElement.class),
        @XmlElementRef(name = "IntServiceRef", namespace = "", type = JAXBElement.class),
        @XmlElementRef(name = "ReceiverQualifier", namespace = "", type = JAXBElement.class),
        @XmlElementRef(name = "DSMKey", namespace = "", type = JAXBElement.class),
        @XmlElementRef(name = "APRF", namespace = "", type = JAXBElement.class),
        @XmlElementRef(name = "ControlNumber", namespace = "", type = JAXBElement.class),
        @XmlElementRef(name = "SenderUserNo", namespace = "", type = JAXBElement.class),
        @XmlElementRef(name = "Size", namespace = "", type = JAXBElement.class),
        @XmlElementRef(name = "SenderQualifier", namespace = "", type = JAXBElement.class),
        @XmlElementRef(name = "ReceiverAddress", namespace = "", type = JAXBElement.class),
        @XmlElementRef(name = "DuplicateCheck", namespace = "", type = JAXBElement.class)
    })
    @XmlMixed
    protected List<Serializable> content;

    /**
     * Gets the value of the content property: the live list, in document order, of
     * {@link JAXBElement} children and {@link String} text between them.
     *
     * @return the content list, never null
     */
    public List<Serializable> getContent()
    {
        // The list is made on first access, so a document with no children still returns an empty
        // list, not null. Items added to the returned list are the ones marshalling writes.
        if (content == null)
        {
            content = new ArrayList<Serializable>();
        }
        return this.content;
    }
}
