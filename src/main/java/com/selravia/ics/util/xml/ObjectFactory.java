/*
 * Registers with JAXB the element names that may appear inside an Interchange, and builds
 * JAXBElement wrappers that carry them. Each name is held once as a static QName with an empty
 * namespace URI. Each create method pairs one QName with its declared Java type and the
 * Interchange scope, so the wrapped value is written under that element name. Fourteen elements
 * are declared: ReceiverUserNo, SenderUserNo and Size carry Long values, and the other eleven
 * carry String. The class holds no instance state, so its methods can be called in any order.
 */
package com.selravia.ics.util.xml;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * The registry annotation is what lets JAXB pick up the element declarations below when this class
 * is passed to, or found by, a JAXBContext.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * An empty namespace URI makes these unqualified local names. The local part of each QName
     * must match the name in its XmlElementDecl annotation, because JAXB reads the annotation to
     * know which elements exist, while the QName is the name the element is written with.
     */
    private final static QName _InterchangeReceiverUserNo_QNAME = new QName("", "ReceiverUserNo");
    private final static QName _InterchangeDataType_QNAME = new QName("", "DataType");
    private final static QName _InterchangeSenderAddress_QNAME = new QName("", "SenderAddress");
    private final static QName _InterchangeEnvelopeType_QNAME = new QName("", "EnvelopeType");
    private final static QName _InterchangeIntServiceRef_QNAME = new QName("", "IntServiceRef");
    private final static QName _InterchangeReceiverQualifier_QNAME = new QName("", "ReceiverQualifier");
    private final static QName _InterchangeDSMKey_QNAME = new QName("", "DSMKey");
    private final static QName _InterchangeAPRF_QNAME = new QName("", "APRF");
    private final static QName _InterchangeControlNumber_QNAME = new QName("", "ControlNumber");
    private final static QName _InterchangeSenderUserNo_QNAME = new QName("", "SenderUserNo");
    private final static QName _InterchangeSize_QNAME = new QName("", "Size");
    private final static QName _InterchangeSenderQualifier_QNAME = new QName("", "SenderQualifier");
    private final static QName _InterchangeReceiverAddress_QNAME = new QName("", "ReceiverAddress");
    private final static QName _InterchangeDuplicateCheck_QNAME = new QName("", "DuplicateCheck");
    
    public ObjectFactory() {
    }


    /**
     * Returns a new Interchange on each call, never a shared instance.
     */
    public Interchange createInterchange() {
        return new Interchange();
    }

    /**
     * Scope Interchange.class limits this declaration to ReceiverUserNo appearing as a child of
     * Interchange, so the same local name elsewhere is not mapped by it.
     */
    @XmlElementDecl(namespace = "", name = "ReceiverUserNo", scope = Interchange.class)
    public JAXBElement<Long> createInterchangeReceiverUserNo(Long value) {
        // The value is wrapped as given, including null; Long.class is the declared type JAXB uses
        // to convert the element content.
        return new JAXBElement<Long>(_InterchangeReceiverUserNo_QNAME, Long.class, Interchange.class, value);
    }

    @XmlElementDecl(namespace = "", name = "DataType", scope = Interchange.class)
    public JAXBElement<String> createInterchangeDataType(String value) {
        return new JAXBElement<String>(_InterchangeDataType_QNAME, String.class, Interchange.class, value);
    }

    @XmlElementDecl(namespace = "", name = "SenderAddress", scope = Interchange.class)
    public JAXBElement<String> createInterchangeSenderAddress(String value) {
        return new JAXBElement<String>(_InterchangeSenderAddress_QNAME, String.class, Interchange.class, value);
    }

    @XmlElementDecl(namespace = "", name = "EnvelopeType", scope = Interchange.class)
    public JAXBElement<String> createInterchangeEnvelopeType(String value) {
        return new JAXBElement<String>(_InterchangeEnvelopeType_QNAME, String.class, Interchange.class, value);
    }

    @XmlElementDecl(namespace = "", name = "IntServiceRef", scope = Interchange.class)
    public JAXBElement<String> createInterchangeIntServiceRef(String value) {
        return new JAXBElement<String>(_InterchangeIntServiceRef_QNAME, String.class, Interchange.class, value);
    }

    @XmlElementDecl(namespace = "", name = "ReceiverQualifier", scope = Interchange.class)
    public JAXBElement<String> createInterchangeReceiverQualifier(String value) {
        return new JAXBElement<String>(_InterchangeReceiverQualifier_QNAME, String.class, Interchange.class, value);
    }

    @XmlElementDecl(namespace = "", name = "DSMKey", scope = Interchange.class)
    public JAXBElement<String> createInterchangeDSMKey(String value) {
        return new JAXBElement<String>(_InterchangeDSMKey_QNAME, String.class, Interchange.class, value);
    }

    @XmlElementDecl(namespace = "", name = "APRF", scope = Interchange.class)
    public JAXBElement<String> createInterchangeAPRF(String value) {
        return new JAXBElement<String>(_InterchangeAPRF_QNAME, String.class, Interchange.class, value);
    }

    @XmlElementDecl(namespace = "", name = "ControlNumber", scope = Interchange.class)
    public JAXBElement<String> createInterchangeControlNumber(String value) {
        return new JAXBElement<String>(_InterchangeControlNumber_QNAME, String.class, Interchange.class, value);
    }

    @XmlElementDecl(namespace = "", name = "SenderUserNo", scope = Interchange.class)
    public JAXBElement<Long> createInterchangeSenderUserNo(Long value) {
        return new JAXBElement<Long>(_InterchangeSenderUserNo_QNAME, Long.class, Interchange.class, value);
    }

    /**
     * Size, like the two UserNo elements, is declared with Long rather than String, so its content
     * is handled as a number.
     */
    @XmlElementDecl(namespace = "", name = "Size", scope = Interchange.class)
    public JAXBElement<Long> createInterchangeSize(Long value) {
        return new JAXBElement<Long>(_InterchangeSize_QNAME, Long.class, Interchange.class, value);
    }

    @XmlElementDecl(namespace = "", name = "SenderQualifier", scope = Interchange.class)
    public JAXBElement<String> createInterchangeSenderQualifier(String value) {
        return new JAXBElement<String>(_InterchangeSenderQualifier_QNAME, String.class, Interchange.class, value);
    }

    @XmlElementDecl(namespace = "", name = "ReceiverAddress", scope = Interchange.class)
    public JAXBElement<String> createInterchangeReceiverAddress(String value) {
        return new JAXBElement<String>(_InterchangeReceiverAddress_QNAME, String.class, Interchange.class, value);
    }

    /**
     * The String-typed methods all follow this pattern. Adding an element means adding both a
     * QName constant and a matching annotated method.
     */
    @XmlElementDecl(namespace = "", name = "DuplicateCheck", scope = Interchange.class)
    public JAXBElement<String> createInterchangeDuplicateCheck(String value) {
        return new JAXBElement<String>(_InterchangeDuplicateCheck_QNAME, String.class, Interchange.class, value);
    }

}
