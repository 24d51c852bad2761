package com.selravia.ics.j2ee.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 *
 * <p>
 * Holds mixed content: text, the document elements referenced on the content
 * field, and any other element.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "content" })
@XmlRootElement(name = "document")
public class Document {

    // This is mixed content. Text between elements is stored as String entries, and each listed
    // name is stored as a JAXBElement. edifunctionalgroupfa is stored as an Edifunctionalgroupfa.
    // Through lax XmlAnyElement, any other element becomes a bound object when its root element is
    // known to the context, and a DOM Element otherwise. Entries keep document order, so
    // whitespace between elements also shows up as String items.
    @XmlElementRefs({ @XmlElementRef(name = "senderbuid", type = JAXBElement.class), @XmlElementRef(name = "createdtimestamp", type = JAXBElement.class), @XmlElementRef(name = "transactioncrtlno", type = JAXBElement.class), @XmlElementRef(name = "fileinfo", type = JAXBElement.class), @XmlElementRef(name = "icindex", type = JAXBElement.class), @XmlElementRef(name = "receiverbuname", type = JAXBElement.class), @XmlElementRef(name = "docid", type = JAXBElement.class), @XmlElementRef(name = "senderbuname", type = JAXBElement.class), @XmlElementRef(name = "doctype", type = JAXBElement.class), @XmlElementRef(name = "aprf", type = JAXBElement.class), @XmlElementRef(name = "senderaddress", type = JAXBElement.class), @XmlElementRef(name = "docindex", type = JAXBElement.class), @XmlElementRef(name = "snrf", type = JAXBElement.class), @XmlElementRef(name = "fileindex", type = JAXBElement.class), @XmlElementRef(name = "transactionsetid", type = JAXBElement.class), @XmlElementRef(name = "charcount", type = JAXBElement.class), @XmlElementRef(name = "fgindex", type = JAXBElement.class), @XmlElementRef(name = "receiverbuid", type = JAXBElement.class), @XmlElementRef(name = "docsecondarykey", type = JAXBElement.class), @XmlElementRef(name = "dockey", type = JAXBElement.class), @XmlElementRef(name = "edifunctionalgroupfa", namespace = "http://www.selravia.com/common/gxsevent/v1", type = Edifunctionalgroupfa.class),
            @XmlElementRef(name = "supplierid", type = JAXBElement.class), @XmlElementRef(name = "type", type = JAXBElement.class), @XmlElementRef(name = "internaldockey", type = JAXBElement.class), @XmlElementRef(name = "receiveraddress", type = JAXBElement.class) })
    @XmlMixed
    @XmlAnyElement(lax = true)
    protected List<Object> content;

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
     * {@link String } {@link JAXBElement } {@link Edifunctionalgroupfa }
     * {@link Object }
     *
     *
     */
    public List<Object> getContent() {

        // The list is created lazily, because unmarshalling leaves the field null when no content
        // was read. The same list is returned on every call, so callers change the content in
        // place.
        if (content == null) {
            content = new ArrayList<Object>();
        }
        return this.content;
    }

}
