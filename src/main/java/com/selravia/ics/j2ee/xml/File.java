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
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}remotesessionid"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}snrf"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}fileinfo"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}unverifieduri"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}servicereference"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}senderbuname"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}owneraddress"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}pendingtimestamp"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}extractioncount"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}sendergpid"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}sendersupplierid"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}sizeinbytes"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}copynumber"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}receiverbuname"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}senderaddress"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}ciid"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}uri"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}mailboxedtimestamp"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}name"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}fileindex"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}receiverbuid"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}position"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}fileid"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}charcount"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}receiveraddress"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}acceptedtimestamp"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}receiversupplierid"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}senderbuid"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}type"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}receivergpid"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}statustimestamp"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}reactivatedtimestamp"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}aprf"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}rejectedtimestamp"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}extractedtimestamp"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/file/v1}createdtimestamp"/&gt;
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
@XmlRootElement(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "file")
public class File
{
    // Inside this package the simple name File means this class, not java.io.File, so code here
    // that needs the I/O class must qualify it. The refs are listed in a different order from the
    // schema, and that order has no effect on output, which follows the order of items in content.
    // Because the choice is unbounded, the same name, such as ciid, can appear more than once, and
    // readers must decide which occurrence to use. Text between elements arrives as String items.
    @XmlElementRefs(
    {
        // Timestamps, counts and sizes all arrive wrapped in JAXBElement. Get the value with
        // getValue and check its type before using it, since the wrapped type comes from each
        // element's declaration and not from this field.
        @XmlElementRef(name = "rejectedtimestamp", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "remotesessionid", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "snrf", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "reactivatedtimestamp", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "extractedtimestamp", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "senderbuid", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "fileinfo", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "statustimestamp", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "unverifieduri", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "servicereference", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "senderbuname", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "owneraddress", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "pendingtimestamp", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "extractioncount", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "sendergpid", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "receivergpid", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "sendersupplierid", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "sizeinbytes", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "copynumber", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "receiverbuname", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "senderaddress", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "ciid", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "uri", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "mailboxedtimestamp", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "createdtimestamp", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "name", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "aprf", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "fileindex", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "receiverbuid", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "position", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "fileid", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "charcount", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "receiveraddress", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "acceptedtimestamp", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "receiversupplierid", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class),
        @XmlElementRef(name = "type", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = JAXBElement.class)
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
        // The list is built on first call, so an instance with no children still returns an empty
        // list rather than null.
        if (content == null)
        {
            // Insertion order becomes output order when marshalled, so add items where they belong
            // in the document.
            content = new ArrayList<Serializable>();
        }
        // The list is returned live. There is no setter, so all edits go through this reference.
        return this.content;
    }

}
