package com.selravia.ics.j2ee.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields, not accessors, are bound (FIELD access). Marshalling reads and writes the fields
 * directly and never runs the getters or setters, so logic added to an accessor is bypassed.
 * propOrder must name every bound field exactly once, by field name rather than element name. If a
 * field is left out or a stray name is listed, JAXB rejects the class when the context is created.
 * The list also fixes the order of child elements on output, and it matches the order of the
 * fields below. The empty type name makes this an anonymous type with no named type in a generated
 * schema. The root element gives no namespace, so it follows the package default, while every
 * child below names its own.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "header",
    "tracking",
    "status",
    "ics",
    "connection",
    "fileAndEdiinterchangeAndEdifunctionalgroup",
    "authentication",
    "subscription",
    "exception",
    "im",
    "validationrequest",
    "validationresponse",
    "translationend",
    "filestored",
    "documentstored",
    "ics3Rdpartyreject",
    "icsacceptance",
    "icsmailboxed",
    "icsauthentication",
    "icsextracted",
    "icspending",
    "icspush",
    "icsrejected",
    "csinbound",
    "smbinbound",
    "oaginbound",
    "documentsend",
    "csoutbound",
    "icsoutbound",
    "smboutbound",
    "documentstoredmm",
    "documentstoredmeta",
    "documentstoredoag",
    "aisession",
    "notificationrequest",
    "notificationstatus",
    "messagingrelationship",
    "ftpprotocol",
    "mailbag",
    "command",
    "excessstorage",
    "routingdata",
    "documents",
    "dlrdetails"
})
@XmlRootElement(name = "gxsevent")
public class Gxsevent {

    // Each child names its namespace explicitly, and they differ: shared parts live in
    // gxsevent/v1, while many event bodies have their own namespace. An incoming element binds to
    // a field only when both its local name and its namespace match. Changing a namespace here
    // therefore stops documents that use the old one from being read into that field. The local
    // name is the field name, so renaming a field also renames the element. Nothing in this class
    // limits how many of the single-valued event fields are set at once.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/v1")
    protected Header header;
    // A repeated element: each entry becomes one tracking element, in list order. A null or empty
    // list writes no tracking element at all.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/v1")
    protected List<Tracking> tracking;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/v1")
    protected Status status;
    // Uses the same ics/v1 namespace as the root declaration on Ics, so an ics element has the
    // same name inside gxsevent as on its own.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ics/v1")
    protected Ics ics;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/connection/v1")
    protected Connection connection;
    // A choice over four element names, kept in one list in document order, so documents, files,
    // interchanges and groups may repeat and interleave. On unmarshal the element name picks the
    // class. On marshal the object's class picks the element name, so objects of any other class
    // are rejected when marshalling. "document" and "edifunctionalgroup" sit in gxsevent/v1, while
    // "file" and "ediinterchange" each have their own namespace. The field name, which is what
    // propOrder uses, does not mention document.
    @XmlElements({
        @XmlElement(name = "document", namespace = "http://www.selravia.com/common/gxsevent/v1", type = Document.class),
        @XmlElement(name = "edifunctionalgroup", namespace = "http://www.selravia.com/common/gxsevent/v1", type = Edifunctionalgroup.class),
        @XmlElement(name = "file", namespace = "http://www.selravia.com/common/gxsevent/file/v1", type = File.class),
        @XmlElement(name = "ediinterchange", namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", type = Ediinterchange.class)
    })
    protected List<Object> fileAndEdiinterchangeAndEdifunctionalgroup;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/authentication/v1")
    protected Authentication authentication;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/v1")
    protected Subscription subscription;
    // Written in full so it is not read as java.lang.Exception. Within this package the simple
    // name already refers to the package's own Exception class. This field repeats like tracking,
    // one element per entry.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/exception/v1")
    protected List<com.selravia.ics.j2ee.xml.Exception> exception;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/v1")
    protected Im im;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/v1")
    protected Validationrequest validationrequest;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/v1")
    protected Validationresponse validationresponse;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/v1")
    protected Translationend translationend;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/v1")
    protected Filestored filestored;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/v1")
    protected Documentstored documentstored;
    // The explicit name keeps the element all lowercase as "ics3rdpartyreject". Without it, the
    // name would be derived from the field as "ics3Rdpartyreject", and since XML names are
    // case-sensitive, incoming elements would no longer match. propOrder still lists the field
    // name.
    @XmlElement(name = "ics3rdpartyreject", namespace = "http://www.selravia.com/common/gxsevent/ics3rdpartyreject/v1")
    protected Ics3Rdpartyreject ics3Rdpartyreject;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/icsacceptance/v1")
    protected Icsacceptance icsacceptance;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/icsmailboxed/v1")
    protected Icsmailboxed icsmailboxed;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/icsauthentication/v1")
    protected Icsauthentication icsauthentication;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/icsextracted/v1")
    protected Icsextracted icsextracted;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/icspending/v1")
    protected Icspending icspending;
    // Unlike most of the ics-prefixed fields around it, icspush uses the shared gxsevent/v1
    // namespace rather than one of its own; icsoutbound below does the same.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/v1")
    protected Icspush icspush;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/icsrejected/v1")
    protected Icsrejected icsrejected;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/v1")
    protected Csinbound csinbound;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/v1")
    protected Smbinbound smbinbound;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/v1")
    protected Oaginbound oaginbound;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/v1")
    protected Documentsend documentsend;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/v1")
    protected Csoutbound csoutbound;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/v1")
    protected Icsoutbound icsoutbound;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/v1")
    protected Smboutbound smboutbound;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/v1")
    protected Documentstoredmm documentstoredmm;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/v1")
    protected Documentstoredmeta documentstoredmeta;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/v1")
    protected Documentstoredoag documentstoredoag;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/v1")
    protected Aisession aisession;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/v1")
    protected Notificationrequest notificationrequest;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/v1")
    protected Notificationstatus notificationstatus;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/v1")
    protected Messagingrelationship messagingrelationship;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ftpprotocol/v1")
    protected Ftpprotocol ftpprotocol;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/mailbag/v1")
    protected Mailbag mailbag;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/command/v1")
    protected Command command;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/excessstorage/v1")
    protected Excessstorage excessstorage;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/routingdata/v1")
    protected Routingdata routingdata;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/documents/v1")
    protected Documents documents;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/dlrdetails/v1")
    protected Dlrdetails dlrdetails;

    /**
     * Gets the value of the header property.
     *
     * @return possible object is {@link Header}
     *
     */
    public Header getHeader() {
        return header;
    }

    /**
     * Sets the value of the header property.
     *
     * @param value allowed object is {@link Header}
     *
     */
    public void setHeader(Header value) {
        // Null is accepted; a null field produces no header element when marshalled.
        this.header = value;
    }

    /**
     * Gets the value of the tracking property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the tracking property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getTracking().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Tracking
     * }
     *
     *
     */
    public List<Tracking> getTracking() {
        // Created on first call, so callers never get null and can add to the result directly. A
        // list that was never created and an empty one marshal the same way, with no tracking
        // elements. The field itself is handed out rather than a copy, so changes show up on the
        // next marshal.
        if (tracking == null) {
            tracking = new ArrayList<Tracking>();
        }
        return this.tracking;
    }

    /**
     * Gets the value of the status property.
     *
     * @return possible object is {@link Status }
     *
     */
    public Status getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     *
     * @param value allowed object is {@link Status }
     *
     */
    public void setStatus(Status value) {
        this.status = value;
    }

    /**
     * Gets the value of the ics property.
     *
     * @return possible object is {@link Ics }
     *
     */
    public Ics getIcs() {
        return ics;
    }

    /**
     * Sets the value of the ics property.
     *
     * @param value allowed object is {@link Ics }
     *
     */
    public void setIcs(Ics value) {
        this.ics = value;
    }

    /**
     * Gets the value of the connection property.
     *
     * @return possible object is {@link Connection }
     *
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     * Sets the value of the connection property.
     *
     * @param value allowed object is {@link Connection }
     *
     */
    public void setConnection(Connection value) {
        this.connection = value;
    }

    /**
     * Gets the value of the fileAndEdiinterchangeAndEdifunctionalgroup
     * property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the fileAndEdiinterchangeAndEdifunctionalgroup
     * property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getFileAndEdiinterchangeAndEdifunctionalgroup().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Edifunctionalgroup } {@link Document } {@link File }
     * {@link Ediinterchange }
     *
     *
     */
    public List<Object> getFileAndEdiinterchangeAndEdifunctionalgroup() {
        // Same lazy creation as getTracking. Only the four classes mapped by the @XmlElements
        // choice on the field can be marshalled from this list.
        if (fileAndEdiinterchangeAndEdifunctionalgroup == null) {
            fileAndEdiinterchangeAndEdifunctionalgroup = new ArrayList<Object>();
        }
        return this.fileAndEdiinterchangeAndEdifunctionalgroup;
    }

    /**
     * Gets the value of the authentication property.
     *
     * @return possible object is {@link Authentication }
     *
     */
    public Authentication getAuthentication() {
        return authentication;
    }

    /**
     * Sets the value of the authentication property.
     *
     * @param value allowed object is {@link Authentication }
     *
     */
    public void setAuthentication(Authentication value) {
        this.authentication = value;
    }

    /**
     * Gets the value of the subscription property.
     *
     * @return possible object is {@link Subscription }
     *
     */
    public Subscription getSubscription() {
        return subscription;
    }

    /**
     * Sets the value of the subscription property.
     *
     * @param value allowed object is {@link Subscription }
     *
     */
    public void setSubscription(Subscription value) {
        this.subscription = value;
    }

    /**
     * Gets the value of the exception property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the exception property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getException().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Exception }
     *
     *
     */
    public List<com.selravia.ics.j2ee.xml.Exception> getException() {
        // Same lazy creation as the other list getters; the returned list is the one the field
        // holds.
        if (exception == null) {
            exception = new ArrayList<com.selravia.ics.j2ee.xml.Exception>();
        }
        return this.exception;
    }

    /**
     * Gets the value of the im property.
     *
     * @return possible object is {@link Im }
     *
     */
    public Im getIm() {
        return im;
    }

    /**
     * Sets the value of the im property.
     *
     * @param value allowed object is {@link Im }
     *
     */
    public void setIm(Im value) {
        this.im = value;
    }

    /**
     * Gets the value of the validationrequest property.
     *
     * @return possible object is {@link Validationrequest }
     *
     */
    public Validationrequest getValidationrequest() {
        return validationrequest;
    }

    /**
     * Sets the value of the validationrequest property.
     *
     * @param value allowed object is {@link Validationrequest }
     *
     */
    public void setValidationrequest(Validationrequest value) {
        this.validationrequest = value;
    }

    /**
     * Gets the value of the validationresponse property.
     *
     * @return possible object is {@link Validationresponse }
     *
     */
    public Validationresponse getValidationresponse() {
        return validationresponse;
    }

    /**
     * Sets the value of the validationresponse property.
     *
     * @param value allowed object is {@link Validationresponse }
     *
     */
    public void setValidationresponse(Validationresponse value) {
        this.validationresponse = value;
    }

    /**
     * Gets the value of the translationend property.
     *
     * @return possible object is {@link Translationend }
     *
     */
    public Translationend getTranslationend() {
        return translationend;
    }

    /**
     * Sets the value of the translationend property.
     *
     * @param value allowed object is {@link Translationend }
     *
     */
    public void setTranslationend(Translationend value) {
        this.translationend = value;
    }

    /**
     * Gets the value of the filestored property.
     *
     * @return possible object is {@link Filestored }
     *
     */
    public Filestored getFilestored() {
        return filestored;
    }

    /**
     * Sets the value of the filestored property.
     *
     * @param value allowed object is {@link Filestored }
     *
     */
    public void setFilestored(Filestored value) {
        this.filestored = value;
    }

    /**
     * Gets the value of the documentstored property.
     *
     * @return possible object is {@link Documentstored }
     *
     */
    public Documentstored getDocumentstored() {
        return documentstored;
    }

    /**
     * Sets the value of the documentstored property.
     *
     * @param value allowed object is {@link Documentstored }
     *
     */
    public void setDocumentstored(Documentstored value) {
        this.documentstored = value;
    }

    /**
     * Gets the value of the ics3Rdpartyreject property.
     *
     * @return possible object is {@link Ics3Rdpartyreject }
     *
     */
    public Ics3Rdpartyreject getIcs3Rdpartyreject() {
        return ics3Rdpartyreject;
    }

    /**
     * Sets the value of the ics3Rdpartyreject property.
     *
     * @param value allowed object is {@link Ics3Rdpartyreject }
     *
     */
    public void setIcs3Rdpartyreject(Ics3Rdpartyreject value) {
        this.ics3Rdpartyreject = value;
    }

    /**
     * Gets the value of the icsacceptance property.
     *
     * @return possible object is {@link Icsacceptance }
     *
     */
    public Icsacceptance getIcsacceptance() {
        return icsacceptance;
    }

    /**
     * Sets the value of the icsacceptance property.
     *
     * @param value allowed object is {@link Icsacceptance }
     *
     */
    public void setIcsacceptance(Icsacceptance value) {
        this.icsacceptance = value;
    }

    /**
     * Gets the value of the icsmailboxed property.
     *
     * @return possible object is {@link Icsmailboxed }
     *
     */
    public Icsmailboxed getIcsmailboxed() {
        return icsmailboxed;
    }

    /**
     * Sets the value of the icsmailboxed property.
     *
     * @param value allowed object is {@link Icsmailboxed }
     *
     */
    public void setIcsmailboxed(Icsmailboxed value) {
        this.icsmailboxed = value;
    }

    /**
     * Gets the value of the icsauthentication property.
     *
     * @return possible object is {@link Icsauthentication }
     *
     */
    public Icsauthentication getIcsauthentication() {
        return icsauthentication;
    }

    /**
     * Sets the value of the icsauthentication property.
     *
     * @param value allowed object is {@link Icsauthentication }
     *
     */
    public void setIcsauthentication(Icsauthentication value) {
        this.icsauthentication = value;
    }

    /**
     * Gets the value of the icsextracted property.
     *
     * @return possible object is {@link Icsextracted }
     *
     */
    public Icsextracted getIcsextracted() {
        return icsextracted;
    }

    /**
     * Sets the value of the icsextracted property.
     *
     * @param value allowed object is {@link Icsextracted }
     *
     */
    public void setIcsextracted(Icsextracted value) {
        this.icsextracted = value;
    }

    /**
     * Gets the value of the icspending property.
     *
     * @return possible object is {@link Icspending }
     *
     */
    public Icspending getIcspending() {
        return icspending;
    }

    /**
     * Sets the value of the icspending property.
     *
     * @param value allowed object is {@link Icspending }
     *
     */
    public void setIcspending(Icspending value) {
        this.icspending = value;
    }

    /**
     * Gets the value of the icspush property.
     *
     * @return possible object is {@link Icspush }
     *
     */
    public Icspush getIcspush() {
        return icspush;
    }

    /**
     * Sets the value of the icspush property.
     *
     * @param value allowed object is {@link Icspush }
     *
     */
    public void setIcspush(Icspush value) {
        this.icspush = value;
    }

    /**
     * Gets the value of the icsrejected property.
     *
     * @return possible object is {@link Icsrejected }
     *
     */
    public Icsrejected getIcsrejected() {
        return icsrejected;
    }

    /**
     * Sets the value of the icsrejected property.
     *
     * @param value allowed object is {@link Icsrejected }
     *
     */
    public void setIcsrejected(Icsrejected value) {
        this.icsrejected = value;
    }

    /**
     * Gets the value of the csinbound property.
     *
     * @return possible object is {@link Csinbound }
     *
     */
    public Csinbound getCsinbound() {
        return csinbound;
    }

    /**
     * Sets the value of the csinbound property.
     *
     * @param value allowed object is {@link Csinbound }
     *
     */
    public void setCsinbound(Csinbound value) {
        this.csinbound = value;
    }

    /**
     * Gets the value of the smbinbound property.
     *
     * @return possible object is {@link Smbinbound }
     *
     */
    public Smbinbound getSmbinbound() {
        return smbinbound;
    }

    /**
     * Sets the value of the smbinbound property.
     *
     * @param value allowed object is {@link Smbinbound }
     *
     */
    public void setSmbinbound(Smbinbound value) {
        this.smbinbound = value;
    }

    /**
     * Gets the value of the oaginbound property.
     *
     * @return possible object is {@link Oaginbound }
     *
     */
    public Oaginbound getOaginbound() {
        return oaginbound;
    }

    /**
     * Sets the value of the oaginbound property.
     *
     * @param value allowed object is {@link Oaginbound }
     *
     */
    public void setOaginbound(Oaginbound value) {
        this.oaginbound = value;
    }

    /**
     * Gets the value of the documentsend property.
     *
     * @return possible object is {@link Documentsend }
     *
     */
    public Documentsend getDocumentsend() {
        return documentsend;
    }

    /**
     * Sets the value of the documentsend property.
     *
     * @param value allowed object is {@link Documentsend }
     *
     */
    public void setDocumentsend(Documentsend value) {
        this.documentsend = value;
    }

    /**
     * Gets the value of the csoutbound property.
     *
     * @return possible object is {@link Csoutbound }
     *
     */
    public Csoutbound getCsoutbound() {
        return csoutbound;
    }

    /**
     * Sets the value of the csoutbound property.
     *
     * @param value allowed object is {@link Csoutbound }
     *
     */
    public void setCsoutbound(Csoutbound value) {
        this.csoutbound = value;
    }

    /**
     * Gets the value of the icsoutbound property.
     *
     * @return possible object is {@link Icsoutbound }
     *
     */
    public Icsoutbound getIcsoutbound() {
        return icsoutbound;
    }

    /**
     * Sets the value of the icsoutbound property.
     *
     * @param value allowed object is {@link Icsoutbound }
     *
     */
    public void setIcsoutbound(Icsoutbound value) {
        this.icsoutbound = value;
    }

    /**
     * Gets the value of the smboutbound property.
     *
     * @return possible object is {@link Smboutbound }
     *
     */
    public Smboutbound getSmboutbound() {
        return smboutbound;
    }

    /**
     * Sets the value of the smboutbound property.
     *
     * @param value allowed object is {@link Smboutbound }
     *
     */
    public void setSmboutbound(Smboutbound value) {
        this.smboutbound = value;
    }

    /**
     * Gets the value of the documentstoredmm property.
     *
     * @return possible object is {@link Documentstoredmm }
     *
     */
    public Documentstoredmm getDocumentstoredmm() {
        return documentstoredmm;
    }

    /**
     * Sets the value of the documentstoredmm property.
     *
     * @param value allowed object is {@link Documentstoredmm }
     *
     */
    public void setDocumentstoredmm(Documentstoredmm value) {
        this.documentstoredmm = value;
    }

    /**
     * Gets the value of the documentstoredmeta property.
     *
     * @return possible object is {@link Documentstoredmeta }
     *
     */
    public Documentstoredmeta getDocumentstoredmeta() {
        return documentstoredmeta;
    }

    /**
     * Sets the value of the documentstoredmeta property.
     *
     * @param value allowed object is {@link Documentstoredmeta }
     *
     */
    public void setDocumentstoredmeta(Documentstoredmeta value) {
        this.documentstoredmeta = value;
    }

    /**
     * Gets the value of the documentstoredoag property.
     *
     * @return possible object is {@link Documentstoredoag }
     *
     */
    public Documentstoredoag getDocumentstoredoag() {
        return documentstoredoag;
    }

    /**
     * Sets the value of the documentstoredoag property.
     *
     * @param value allowed object is {@link Documentstoredoag }
     *
     */
    public void setDocumentstoredoag(Documentstoredoag value) {
        this.documentstoredoag = value;
    }

    /**
     * Gets the value of the aisession property.
     *
     * @return possible object is {@link Aisession }
     *
     */
    public Aisession getAisession() {
        return aisession;
    }

    /**
     * Sets the value of the aisession property.
     *
     * @param value allowed object is {@link Aisession }
     *
     */
    public void setAisession(Aisession value) {
        this.aisession = value;
    }

    /**
     * Gets the value of the notificationrequest property.
     *
     * @return possible object is {@link Notificationrequest }
     *
     */
    public Notificationrequest getNotificationrequest() {
        return notificationrequest;
    }

    /**
     * Sets the value of the notificationrequest property.
     *
     * @param value allowed object is {@link Notificationrequest }
     *
     */
    public void setNotificationrequest(Notificationrequest value) {
        this.notificationrequest = value;
    }

    /**
     * Gets the value of the notificationstatus property.
     *
     * @return possible object is {@link Notificationstatus }
     *
     */
    public Notificationstatus getNotificationstatus() {
        return notificationstatus;
    }

    /**
     * Sets the value of the notificationstatus property.
     *
     * @param value allowed object is {@link Notificationstatus }
     *
     */
    public void setNotificationstatus(Notificationstatus value) {
        this.notificationstatus = value;
    }

    /**
     * Gets the value of the messagingrelationship property.
     *
     * @return possible object is {@link Messagingrelationship }
     *
     */
    public Messagingrelationship getMessagingrelationship() {
        return messagingrelationship;
    }

    /**
     * Sets the value of the messagingrelationship property.
     *
     * @param value allowed object is {@link Messagingrelationship }
     *
     */
    public void setMessagingrelationship(Messagingrelationship value) {
        this.messagingrelationship = value;
    }

    /**
     * Gets the value of the ftpprotocol property.
     *
     * @return possible object is {@link Ftpprotocol }
     *
     */
    public Ftpprotocol getFtpprotocol() {
        return ftpprotocol;
    }

    /**
     * Sets the value of the ftpprotocol property.
     *
     * @param value allowed object is {@link Ftpprotocol }
     *
     */
    public void setFtpprotocol(Ftpprotocol value) {
        this.ftpprotocol = value;
    }

    /**
     * Gets the value of the mailbag property.
     *
     * @return possible object is {@link Mailbag }
     *
     */
    public Mailbag getMailbag() {
        return mailbag;
    }

    /**
     * Sets the value of the mailbag property.
     *
     * @param value allowed object is {@link Mailbag }
     *
     */
    public void setMailbag(Mailbag value) {
        this.mailbag = value;
    }

    /**
     * Gets the value of the command property.
     *
     * @return possible object is {@link Command }
     *
     */
    public Command getCommand() {
        return command;
    }

    /**
     * Sets the value of the command property.
     *
     * @param value allowed object is {@link Command }
     *
     */
    public void setCommand(Command value) {
        this.command = value;
    }

    /**
     * Gets the value of the excessstorage property.
     *
     * @return possible object is {@link Excessstorage }
     *
     */
    public Excessstorage getExcessstorage() {
        return excessstorage;
    }

    /**
     * Sets the value of the excessstorage property.
     *
     * @param value allowed object is {@link Excessstorage }
     *
     */
    public void setExcessstorage(Excessstorage value) {
        this.excessstorage = value;
    }

    /**
     * Gets the value of the routingdata property.
     *
     * @return possible object is {@link Routingdata }
     *
     */
    public Routingdata getRoutingdata() {
        return routingdata;
    }

    /**
     * Sets the value of the routingdata property.
     *
     * @param value allowed object is {@link Routingdata }
     *
     */
    public void setRoutingdata(Routingdata value) {
        this.routingdata = value;
    }

    /**
     * Gets the value of the documents property.
     *
     * @return possible object is {@link Documents }
     *
     */
    public Documents getDocuments() {
        return documents;
    }

    /**
     * Sets the value of the documents property.
     *
     * @param value allowed object is {@link Documents }
     *
     */
    public void setDocuments(Documents value) {
        this.documents = value;
    }

    /**
     * Gets the value of the dlrdetails property.
     *
     * @return possible object is {@link Dlrdetails }
     *
     */
    public Dlrdetails getDlrdetails() {
        return dlrdetails;
    }

    /**
     * Sets the value of the dlrdetails property.
     *
     * @param value allowed object is {@link Dlrdetails }
     *
     */
    public void setDlrdetails(Dlrdetails value) {
        this.dlrdetails = value;
    }

}
