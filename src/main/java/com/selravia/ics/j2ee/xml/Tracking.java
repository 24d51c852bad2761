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
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;choice maxOccurs="unbounded" minOccurs="0">
 *         &lt;element ref="applicationvendor"/>
 *         &lt;element ref="jvmid"/>
 *         &lt;element ref="host"/>
 *         &lt;element ref="node"/>
 *         &lt;element ref="forwardingservice"/>
 *         &lt;element ref="ciid"/>
 *         &lt;element ref="applicationversion"/>
 *         &lt;element ref="processid"/>
 *         &lt;element ref="accessmethod"/>
 *         &lt;element ref="applicationname"/>
 *       &lt;/choice>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "content"
})
@XmlRootElement(name = "tracking")
public class Tracking {

    // This is a mixed, repeating choice. Element children arrive as JAXBElement wrappers and any
    // text between them as String, all in one list in document order. Any listed element may occur
    // several times or not at all. Each ref name must match an element declaration in the package
    // namespace, or JAXBContext creation fails.
    @XmlElementRefs({
        @XmlElementRef(name = "applicationvendor", type = JAXBElement.class),
        @XmlElementRef(name = "jvmid", type = JAXBElement.class),
        @XmlElementRef(name = "host", type = JAXBElement.class),
        @XmlElementRef(name = "node", type = JAXBElement.class),
        @XmlElementRef(name = "forwardingservice", type = JAXBElement.class),
        @XmlElementRef(name = "ciid", type = JAXBElement.class),
        @XmlElementRef(name = "applicationversion", type = JAXBElement.class),
        @XmlElementRef(name = "processid", type = JAXBElement.class),
        @XmlElementRef(name = "accessmethod", type = JAXBElement.class),
        @XmlElementRef(name = "applicationname", type = JAXBElement.class)
    })
    @XmlMixed
    protected List<Serializable> content;

    /**
     * Gets the value of the content property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the content property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getContent().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * {@link JAXBElement }
     * 
     * 
     */
    public List<Serializable> getContent() {
        // Never returns null; an empty tracking element gives an empty list. Because the content
        // is mixed, whitespace between child elements can appear as String entries, so check each
        // item's type before casting.
        if (content == null) {
            content = new ArrayList<Serializable>();
        }
        return this.content;
    }

}
