package com.selravia.ics.j2ee.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Neither the root nor its elements declare a namespace. The id is required, the status is
 * optional, and the field-name element may repeat.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "messagingrelationshipId",
    "approvalstatus",
    "tprupdatedfieldname"
})
@XmlRootElement(name = "messagingrelationship")
public class Messagingrelationship {

    @XmlElement(required = true)
    protected String messagingrelationshipId;
    protected String approvalstatus;
    // Each occurrence of the element adds one entry in document order, duplicates included. An
    // empty or null list marshals to no element at all.
    protected List<String> tprupdatedfieldname;

    /**
     * Gets the value of the messagingrelationshipId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMessagingrelationshipId() {
        return messagingrelationshipId;
    }

    /**
     * Sets the value of the messagingrelationshipId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMessagingrelationshipId(String value) {
        this.messagingrelationshipId = value;
    }

    /**
     * Gets the value of the approvalstatus property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getApprovalstatus() {
        return approvalstatus;
    }

    /**
     * Sets the value of the approvalstatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setApprovalstatus(String value) {
        this.approvalstatus = value;
    }

    /**
     * Gets the value of the tprupdatedfieldname property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the tprupdatedfieldname property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTprupdatedfieldname().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getTprupdatedfieldname() {
        // The list is created on first access, so this getter never returns null. There is no
        // setter, so callers add to the returned list directly.
        if (tprupdatedfieldname == null) {
            tprupdatedfieldname = new ArrayList<String>();
        }
        return this.tprupdatedfieldname;
    }

}
