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
 *       &lt;choice maxOccurs="unbounded" minOccurs="0">
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}controltime"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}icindex"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}fgreceiveraddress"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}standardversion"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}fgsenderaddress"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}productiontest" minOccurs="0"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}envelopetype"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}fgindex"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}edisegmentterminator"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}fgid"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}controldate"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}fileindex"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}controlnumber"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}standardid"/>
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/v1}functioncode"/>
 *       &lt;/choice>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "content" })
@XmlRootElement(name = "edifunctionalgroup")
public class Edifunctionalgroup {

    // The schema is an unbounded choice. Content therefore holds the listed elements in any order
    // and any number of times, including repeats of one name, mixed with String text because of
    // XmlMixed. Every element arrives as a JAXBElement, so read its name to tell them apart. There
    // is no XmlAnyElement here, so elements outside this list have no place in content. The list
    // type is Serializable because String and JAXBElement both implement it.
    @XmlElementRefs({ @XmlElementRef(name = "controltime", type = JAXBElement.class), @XmlElementRef(name = "icindex", type = JAXBElement.class), @XmlElementRef(name = "fgreceiveraddress", type = JAXBElement.class), @XmlElementRef(name = "standardversion", type = JAXBElement.class), @XmlElementRef(name = "fgsenderaddress", type = JAXBElement.class), @XmlElementRef(name = "productiontest", type = JAXBElement.class), @XmlElementRef(name = "envelopetype", type = JAXBElement.class), @XmlElementRef(name = "fgindex", type = JAXBElement.class), @XmlElementRef(name = "edisegmentterminator", type = JAXBElement.class), @XmlElementRef(name = "fgid", type = JAXBElement.class), @XmlElementRef(name = "controldate", type = JAXBElement.class), @XmlElementRef(name = "fileindex", type = JAXBElement.class), @XmlElementRef(name = "controlnumber", type = JAXBElement.class), @XmlElementRef(name = "standardid", type = JAXBElement.class), @XmlElementRef(name = "functioncode", type = JAXBElement.class) })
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
     * {@link String } {@link JAXBElement }
     *
     *
     */
    public List<Serializable> getContent() {

        // The list is created on first use, so callers never see null even when the group had no
        // children. The same list is returned each time, and changes to it are what gets
        // marshalled.
        if (content == null) {
            content = new ArrayList<Serializable>();
        }
        return this.content;
    }

}
