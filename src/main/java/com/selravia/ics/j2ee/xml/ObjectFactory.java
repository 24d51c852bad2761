package com.selravia.ics.j2ee.xml;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.selravia.ics.j2ee.xml package.
 * <p/>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

    private static final QName _FileCharcount_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1",
            "charcount");
    private static final QName _FileType_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1", "type");
    private static final QName _FileSendergpid_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1",
            "sendergpid");
    private static final QName _FileAprf_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1", "aprf");
    private static final QName _FileExtractedtimestamp_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1",
            "extractedtimestamp");
    private static final QName _FileSenderbuid_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1",
            "senderbuid");
    private static final QName _FileUnverifieduri_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1",
            "unverifieduri");
    private static final QName _FileReceiveraddress_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1",
            "receiveraddress");
    private static final QName _FileOwneraddress_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1",
            "owneraddress");
    private static final QName _FileSizeinbytes_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1",
            "sizeinbytes");
    private static final QName _FileReceiversupplierid_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1",
            "receiversupplierid");
    private static final QName _FileSendersupplierid_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1",
            "sendersupplierid");
    private static final QName _FileRejectedtimestamp_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1",
            "rejectedtimestamp");
    private static final QName _FilePendingtimestamp_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1",
            "pendingtimestamp");
    private static final QName _FileCreatedtimestamp_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1",
            "createdtimestamp");
    private static final QName _FileName_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1", "name");
    private static final QName _FilePosition_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1", "position");
    private static final QName _FileCopynumber_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1",
            "copynumber");
    private static final QName _FileExtractioncount_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1",
            "extractioncount");
    private static final QName _FileAcceptedtimestamp_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1",
            "acceptedtimestamp");
    private static final QName _FileCiid_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1", "ciid");
    private static final QName _FileFileinfo_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1", "fileinfo");
    private static final QName _FileSenderbuname_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1",
            "senderbuname");
    private static final QName _FileReceiverbuname_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1",
            "receiverbuname");
    private static final QName _FileServicereference_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1",
            "servicereference");
    private static final QName _FileReceiverbuid_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1",
            "receiverbuid");
    private static final QName _FileSnrf_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1", "snrf");
    private static final QName _FileReceivergpid_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1",
            "receivergpid");
    private static final QName _FileSenderaddress_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1",
            "senderaddress");
    private static final QName _FileFileindex_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1",
            "fileindex");
    private static final QName _FileUri_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1", "uri");
    private static final QName _FileMailboxedtimestamp_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1",
            "mailboxedtimestamp");
    private static final QName _FileStatustimestamp_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1",
            "statustimestamp");
    private static final QName _FileReactivatedtimestamp_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1",
            "reactivatedtimestamp");
    private static final QName _FileFileid_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1", "fileid");
    private static final QName _FileRemotesessionid_QNAME = new QName("http://www.selravia.com/common/gxsevent/file/v1",
            "remotesessionid");
    /**
     * Ics-scoped elements use the ics/v1 namespace. Several local parts here, such as ciid,
     * servicereference and accessmethod, also occur under other scopes and are kept apart only by
     * this namespace URI.
     */
    private static final QName _IcsSendertradanetservice_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "sendertradanetservice");
    private static final QName _IcsReceivermailbox_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "receivermailbox");
    private static final QName _IcsSendermailslot_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "sendermailslot");
    private static final QName _IcsReceivertradanetservice_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "receivertradanetservice");
    private static final QName _IcsSendermailbox_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "sendermailbox");
    private static final QName _IcsConnectchargeflag_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "connectchargeflag");
    private static final QName _IcsSenderfilename_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "senderfilename");
    private static final QName _IcsReceiverinternalmailbox_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "receiverinternalmailbox");
    private static final QName _IcsInternalservicereference_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "internalservicereference");
    private static final QName _IcsRlognumber_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "rlognumber");
    private static final QName _IcsPreviousreceiveraddress_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "previousreceiveraddress");
    private static final QName _IcsReceivermailslot_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "receivermailslot");
    private static final QName _IcsStoragechargeflag_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "storagechargeflag");
    private static final QName _IcsSendfilekey_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "sendfilekey");
    /**
     * This is the only local part in the class that contains an uppercase letter. XML names are
     * case-sensitive, so "additionalinformation" would be a different element that this
     * declaration does not match.
     */
    private static final QName _IcsAdditionalInformation_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "additionalInformation");
    private static final QName _IcsSenderbillapplid_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "senderbillapplid");
    private static final QName _IcsAccessmethod_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "accessmethod");
    private static final QName _IcsSenderinternalmailbox_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "senderinternalmailbox");
    private static final QName _IcsSessionid_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1", "sessionid");
    private static final QName _IcsReceivernode_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "receivernode");
    private static final QName _IcsSenderchargeflag_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "senderchargeflag");
    private static final QName _IcsPreviousaprf_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "previousaprf");
    private static final QName _IcsParentservicereference_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "parentservicereference");
    private static final QName _IcsPrevioussenderaddress_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "previoussenderaddress");
    private static final QName _IcsServicereference_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "servicereference");
    private static final QName _IcsCiid_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1", "ciid");
    private static final QName _IcsMfile_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1", "mfile");
    private static final QName _IcsPreviousservicereference_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "previousservicereference");
    private static final QName _IcsIlognumber_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "ilognumber");
    private static final QName _IcsPrevioussnrf_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "previoussnrf");
    private static final QName _IcsReceiverchargeflag_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "receiverchargeflag");
    private static final QName _IcsSendernode_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "sendernode");
    private static final QName _IcsReceiverbillapplid_QNAME = new QName("http://www.selravia.com/common/gxsevent/ics/v1",
            "receiverbillapplid");
    /**
     * From here on every constant uses the empty namespace URI, so these elements are written
     * unqualified. QName("", x) is equal to QName(x), because the single-argument constructor uses
     * XMLConstants.NULL_NS_URI, which is "".
     */
    private static final QName _SubscriptionReceiver_QNAME = new QName("", "receiver");
    private static final QName _SubscriptionSender_QNAME = new QName("", "sender");
    private static final QName _SubscriptionClient_QNAME = new QName("", "client");
    private static final QName _TrackingProcessid_QNAME = new QName("", "processid");
    private static final QName _TrackingApplicationvendor_QNAME = new QName("", "applicationvendor");
    private static final QName _TrackingNode_QNAME = new QName("", "node");
    private static final QName _TrackingHost_QNAME = new QName("", "host");
    private static final QName _TrackingJvmid_QNAME = new QName("", "jvmid");
    /**
     * The local part "ciid" appears four times in this class: in file/v1, in ics/v1, here with the
     * empty namespace, and in ediinterchange/v1. Only the namespace URI and the scope class
     * separate them.
     */
    private static final QName _TrackingCiid_QNAME = new QName("", "ciid");
    private static final QName _TrackingApplicationname_QNAME = new QName("", "applicationname");
    private static final QName _TrackingAccessmethod_QNAME = new QName("", "accessmethod");
    private static final QName _TrackingApplicationversion_QNAME = new QName("", "applicationversion");
    private static final QName _TrackingForwardingservice_QNAME = new QName("", "forwardingservice");
    private static final QName _EdifunctionalgroupEnvelopetype_QNAME = new QName("", "envelopetype");
    private static final QName _EdifunctionalgroupEdisegmentterminator_QNAME = new QName("", "edisegmentterminator");
    private static final QName _EdifunctionalgroupProductiontest_QNAME = new QName("", "productiontest");
    private static final QName _EdifunctionalgroupFgid_QNAME = new QName("", "fgid");
    private static final QName _EdifunctionalgroupFgreceiveraddress_QNAME = new QName("", "fgreceiveraddress");
    private static final QName _EdifunctionalgroupFgindex_QNAME = new QName("", "fgindex");
    private static final QName _EdifunctionalgroupStandardversion_QNAME = new QName("", "standardversion");
    private static final QName _EdifunctionalgroupControlnumber_QNAME = new QName("", "controlnumber");
    private static final QName _EdifunctionalgroupIcindex_QNAME = new QName("", "icindex");
    private static final QName _EdifunctionalgroupControltime_QNAME = new QName("", "controltime");
    private static final QName _EdifunctionalgroupFunctioncode_QNAME = new QName("", "functioncode");
    private static final QName _EdifunctionalgroupFgsenderaddress_QNAME = new QName("", "fgsenderaddress");
    private static final QName _EdifunctionalgroupStandardid_QNAME = new QName("", "standardid");
    private static final QName _EdifunctionalgroupFileindex_QNAME = new QName("", "fileindex");
    private static final QName _EdifunctionalgroupControldate_QNAME = new QName("", "controldate");
    private static final QName _ClientsubscriptionMailbox_QNAME = new QName("", "mailbox");
    private static final QName _ClientsubscriptionBillable_QNAME = new QName("", "billable");
    private static final QName _ClientsubscriptionServicemap_QNAME = new QName("", "servicemap");
    private static final QName _ClientsubscriptionName_QNAME = new QName("", "name");
    private static final QName _DocumentFileinfo_QNAME = new QName("", "fileinfo");
    private static final QName _DocumentSnrf_QNAME = new QName("", "snrf");
    private static final QName _DocumentCharcount_QNAME = new QName("", "charcount");
    private static final QName _DocumentType_QNAME = new QName("", "type");
    private static final QName _DocumentReceiverbuname_QNAME = new QName("", "receiverbuname");
    private static final QName _DocumentReceiveraddress_QNAME = new QName("", "receiveraddress");
    private static final QName _DocumentCreatedtimestamp_QNAME = new QName("", "createdtimestamp");
    private static final QName _DocumentSenderaddress_QNAME = new QName("", "senderaddress");
    private static final QName _DocumentDockey_QNAME = new QName("", "dockey");
    private static final QName _DocumentInternaldockey_QNAME = new QName("", "internaldockey");
    private static final QName _DocumentDoctype_QNAME = new QName("", "doctype");
    private static final QName _DocumentSenderbuname_QNAME = new QName("", "senderbuname");
    /**
     * The local part must stay exactly as written, because element matching is an exact string
     * comparison on the namespace and the local part.
     */
    private static final QName _DocumentTransactioncrtlno_QNAME = new QName("", "transactioncrtlno");
    private static final QName _DocumentReceiverbuid_QNAME = new QName("", "receiverbuid");
    private static final QName _DocumentDocid_QNAME = new QName("", "docid");
    private static final QName _DocumentTransactionsetid_QNAME = new QName("", "transactionsetid");
    private static final QName _DocumentSenderbuid_QNAME = new QName("", "senderbuid");
    private static final QName _DocumentDocsecondarykey_QNAME = new QName("", "docsecondarykey");
    private static final QName _DocumentDocindex_QNAME = new QName("", "docindex");
    private static final QName _DocumentAprf_QNAME = new QName("", "aprf");
    private static final QName _DocumentSupplierid_QNAME = new QName("", "supplierid");
    /**
     * Ediinterchange elements are qualified with the ediinterchange/v1 namespace. Local parts such
     * as controldate, controltime, icindex, fileindex, productiontest and envelopetype also appear
     * unqualified for Edifunctionalgroup. They are still distinct names because the namespace
     * differs.
     */
    private static final QName _EdiinterchangeSenderqualifier_QNAME = new QName("http://www.selravia.com/common/gxsevent/ediinterchange/v1",
            "senderqualifier");
    private static final QName _EdiinterchangeControldate_QNAME = new QName("http://www.selravia.com/common/gxsevent/ediinterchange/v1",
            "controldate");
    private static final QName _EdiinterchangeReceiverqualifier_QNAME = new QName("http://www.selravia.com/common/gxsevent/ediinterchange/v1",
            "receiverqualifier");
    private static final QName _EdiinterchangeIcindex_QNAME = new QName("http://www.selravia.com/common/gxsevent/ediinterchange/v1",
            "icindex");
    private static final QName _EdiinterchangeSenderaddress_QNAME = new QName("http://www.selravia.com/common/gxsevent/ediinterchange/v1",
            "senderaddress");
    private static final QName _EdiinterchangeReceiveraddress_QNAME = new QName("http://www.selravia.com/common/gxsevent/ediinterchange/v1",
            "receiveraddress");
    private static final QName _EdiinterchangeProductiontest_QNAME = new QName("http://www.selravia.com/common/gxsevent/ediinterchange/v1",
            "productiontest");
    private static final QName _EdiinterchangeStandardid_QNAME = new QName("http://www.selravia.com/common/gxsevent/ediinterchange/v1",
            "standardid");
    private static final QName _EdiinterchangeControltime_QNAME = new QName("http://www.selravia.com/common/gxsevent/ediinterchange/v1",
            "controltime");
    private static final QName _EdiinterchangeIcid_QNAME = new QName("http://www.selravia.com/common/gxsevent/ediinterchange/v1",
            "icid");
    private static final QName _EdiinterchangeEdisegmentterminator_QNAME = new QName("http://www.selravia.com/common/gxsevent/ediinterchange/v1",
            "edisegmentterminator");
    private static final QName _EdiinterchangeSenderrouting_QNAME = new QName("http://www.selravia.com/common/gxsevent/ediinterchange/v1",
            "senderrouting");
    private static final QName _EdiinterchangeCiid_QNAME = new QName("http://www.selravia.com/common/gxsevent/ediinterchange/v1",
            "ciid");
    private static final QName _EdiinterchangeFileindex_QNAME = new QName("http://www.selravia.com/common/gxsevent/ediinterchange/v1",
            "fileindex");
    private static final QName _EdiinterchangeApplicationreference_QNAME = new QName("http://www.selravia.com/common/gxsevent/ediinterchange/v1",
            "applicationreference");
    private static final QName _EdiinterchangeSendername_QNAME = new QName("http://www.selravia.com/common/gxsevent/ediinterchange/v1",
            "sendername");
    private static final QName _EdiinterchangeReceiverrouting_QNAME = new QName("http://www.selravia.com/common/gxsevent/ediinterchange/v1",
            "receiverrouting");
    private static final QName _EdiinterchangeReceivername_QNAME = new QName("http://www.selravia.com/common/gxsevent/ediinterchange/v1",
            "receivername");
    private static final QName _EdiinterchangeControlnumber_QNAME = new QName("http://www.selravia.com/common/gxsevent/ediinterchange/v1",
            "controlnumber");
    private static final QName _EdiinterchangeSupplierid_QNAME = new QName("http://www.selravia.com/common/gxsevent/ediinterchange/v1",
            "supplierid");
    private static final QName _EdiinterchangeStandardversion_QNAME = new QName("http://www.selravia.com/common/gxsevent/ediinterchange/v1",
            "standardversion");
    private static final QName _EdiinterchangeEnvelopetype_QNAME = new QName("http://www.selravia.com/common/gxsevent/ediinterchange/v1",
            "envelopetype");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package:
     * com.selravia.ics.j2ee.xml
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Exception }
     *
     */
    public Exception createException() {
        // Exception here resolves to the Exception type of this package, not java.lang.Exception.
        // A type in the same package shadows the implicit java.lang import, which is also why
        // Exception.Documentrefs below compiles. A single-type import of another Exception would
        // redirect every unqualified use in this file.
        return new Exception();
    }

    /**
     * Create an instance of {@link Header }
     *
     */
    public Header createHeader() {
        // Each call returns a new instance. The factory holds no instance state and caches
        // nothing, so two calls never return the same object.
        return new Header();
    }

    /**
     * Create an instance of {@link Im }
     *
     */
    public Im createIm() {
        return new Im();
    }

    /**
     * Create an instance of {@link Icspush }
     *
     */
    public Icspush createIcspush() {
        return new Icspush();
    }

    /**
     * Create an instance of {@link Csoutbound }
     *
     */
    public Csoutbound createCsoutbound() {
        return new Csoutbound();
    }

    /**
     * Create an instance of {@link Notificationstatus.Pocinfo.Poc }
     *
     */
    public Notificationstatus.Pocinfo.Poc createNotificationstatusPocinfoPoc() {
        // Notificationstatus.Pocinfo.Poc and Notificationrequest.Pocinfo.Poc are distinct nested
        // classes with the same simple name. The method name, which concatenates the enclosing
        // class names, is the only thing that tells the two factories apart.
        return new Notificationstatus.Pocinfo.Poc();
    }

    /**
     * Create an instance of {@link Aiinputfile }
     *
     */
    public Aiinputfile createAiinputfile() {
        return new Aiinputfile();
    }

    /**
     * Create an instance of {@link Clientsubscription }
     *
     */
    public Clientsubscription createClientsubscription() {
        return new Clientsubscription();
    }

    /**
     * Create an instance of {@link Gxsevent }
     *
     */
    public Gxsevent createGxsevent() {
        return new Gxsevent();
    }

    /**
     * Create an instance of {@link Filestored.Documentcount }
     *
     */
    public Filestored.Documentcount createFilestoredDocumentcount() {
        // Filestored.Documentcount and Documentstored.Documentcount share a simple name but are
        // separate nested classes, each with its own factory.
        return new Filestored.Documentcount();
    }

    /**
     * Create an instance of {@link Icsmailboxed }
     *
     */
    public Icsmailboxed createIcsmailboxed() {
        return new Icsmailboxed();
    }

    /**
     * Create an instance of {@link Exception.Documentrefs }
     *
     */
    public Exception.Documentrefs createExceptionDocumentrefs() {
        // Documentrefs is nested inside this package's Exception class, which only compiles
        // because the unqualified Exception resolves to the package type.
        return new Exception.Documentrefs();
    }

    /**
     * Create an instance of {@link Aisessionerror }
     *
     */
    public Aisessionerror createAisessionerror() {
        return new Aisessionerror();
    }

    /**
     * Create an instance of {@link Routingdata.Parameter }
     *
     */
    public Routingdata.Parameter createRoutingdataParameter() {
        return new Routingdata.Parameter();
    }

    /**
     * Create an instance of {@link Smbinbound }
     *
     */
    public Smbinbound createSmbinbound() {
        return new Smbinbound();
    }

    /**
     * Create an instance of {@link Edifunctionalgroup }
     *
     */
    public Edifunctionalgroup createEdifunctionalgroup() {
        return new Edifunctionalgroup();
    }

    /**
     * Create an instance of {@link Authentication }
     *
     */
    public Authentication createAuthentication() {
        return new Authentication();
    }

    /**
     * Create an instance of {@link Aibypassfile }
     *
     */
    public Aibypassfile createAibypassfile() {
        return new Aibypassfile();
    }

    /**
     * Create an instance of {@link Notificationrequest }
     *
     */
    public Notificationrequest createNotificationrequest() {
        return new Notificationrequest();
    }

    /**
     * Create an instance of {@link Subscription.Client }
     *
     */
    public Subscription.Client createSubscriptionClient() {
        // This no-argument form returns a bare Subscription.Client. To get it as the named
        // "client" element, pass it to the one-argument overload.
        return new Subscription.Client();
    }

    /**
     * Create an instance of {@link Documentstoredmeta }
     *
     */
    public Documentstoredmeta createDocumentstoredmeta() {
        return new Documentstoredmeta();
    }

    /**
     * Create an instance of {@link Messagingrelationship }
     *
     */
    public Messagingrelationship createMessagingrelationship() {
        return new Messagingrelationship();
    }

    /**
     * Create an instance of {@link Edidocumentfaerror }
     *
     */
    public Edidocumentfaerror createEdidocumentfaerror() {
        return new Edidocumentfaerror();
    }

    /**
     * Create an instance of {@link Command }
     *
     */
    public Command createCommand() {
        return new Command();
    }

    /**
     * Create an instance of {@link Ediinterchange }
     *
     */
    public Ediinterchange createEdiinterchange() {
        return new Ediinterchange();
    }

    /**
     * Create an instance of {@link Edifunctionalgroupfa }
     *
     */
    public Edifunctionalgroupfa createEdifunctionalgroupfa() {
        return new Edifunctionalgroupfa();
    }

    /**
     * Create an instance of {@link Notificationstatus }
     *
     */
    public Notificationstatus createNotificationstatus() {
        return new Notificationstatus();
    }

    /**
     * Create an instance of {@link Icsextracted }
     *
     */
    public Icsextracted createIcsextracted() {
        return new Icsextracted();
    }

    /**
     * Create an instance of {@link Status }
     *
     */
    public Status createStatus() {
        return new Status();
    }

    /**
     * Create an instance of {@link Documentstored }
     *
     */
    public Documentstored createDocumentstored() {
        return new Documentstored();
    }

    /**
     * Create an instance of {@link Icsrejected }
     *
     */
    public Icsrejected createIcsrejected() {
        return new Icsrejected();
    }

    /**
     * Create an instance of {@link Smboutbound }
     *
     */
    public Smboutbound createSmboutbound() {
        return new Smboutbound();
    }

    /**
     * Create an instance of {@link Documentsend }
     *
     */
    public Documentsend createDocumentsend() {
        return new Documentsend();
    }

    /**
     * Create an instance of {@link Subscription.Sender }
     *
     */
    public Subscription.Sender createSubscriptionSender() {
        // This is the bare-object overload. The element wrapper for Subscription.Sender comes from
        // the one-argument method of the same name.
        return new Subscription.Sender();
    }

    /**
     * Create an instance of {@link Translationend }
     *
     */
    public Translationend createTranslationend() {
        return new Translationend();
    }

    /**
     * Create an instance of {@link Documentstoredmm }
     *
     */
    public Documentstoredmm createDocumentstoredmm() {
        return new Documentstoredmm();
    }

    /**
     * Create an instance of {@link Icspending }
     *
     */
    public Icspending createIcspending() {
        return new Icspending();
    }

    /**
     * Create an instance of {@link Document }
     *
     */
    public Document createDocument() {
        // Document is this package's class. Each Document-scoped element factory below passes
        // Document.class as scope, so both must keep naming the same type.
        return new Document();
    }

    /**
     * Create an instance of {@link Edidocumentfa }
     *
     */
    public Edidocumentfa createEdidocumentfa() {
        return new Edidocumentfa();
    }

    /**
     * Create an instance of {@link Documentstoredoag }
     *
     */
    public Documentstoredoag createDocumentstoredoag() {
        return new Documentstoredoag();
    }

    /**
     * Create an instance of {@link Excessstorage }
     *
     */
    public Excessstorage createExcessstorage() {
        return new Excessstorage();
    }

    /**
     * Create an instance of {@link Ics }
     *
     */
    public Ics createIcs() {
        return new Ics();
    }

    /**
     * Create an instance of {@link Dlrdetails }
     *
     */
    public Dlrdetails createDlrdetails() {
        return new Dlrdetails();
    }

    /**
     * Create an instance of {@link Subscription.Receiver }
     *
     */
    public Subscription.Receiver createSubscriptionReceiver() {
        // This is the bare-object overload. Wrapping it as the "receiver" element needs the
        // one-argument method of the same name.
        return new Subscription.Receiver();
    }

    /**
     * Create an instance of {@link Documents }
     *
     */
    public Documents createDocuments() {
        return new Documents();
    }

    /**
     * Create an instance of {@link Notificationrequest.Pocinfo }
     *
     */
    public Notificationrequest.Pocinfo createNotificationrequestPocinfo() {
        // This is the Pocinfo nested in Notificationrequest, a different type from
        // Notificationstatus.Pocinfo.
        return new Notificationrequest.Pocinfo();
    }

    /**
     * Create an instance of {@link Subscription }
     *
     */
    public Subscription createSubscription() {
        return new Subscription();
    }

    /**
     * Create an instance of {@link Icsacceptance }
     *
     */
    public Icsacceptance createIcsacceptance() {
        return new Icsacceptance();
    }

    /**
     * Create an instance of {@link Ics3Rdpartyreject }
     *
     */
    public Ics3Rdpartyreject createIcs3Rdpartyreject() {
        return new Ics3Rdpartyreject();
    }

    /**
     * Create an instance of {@link Notificationstatus.Pocinfo }
     *
     */
    public Notificationstatus.Pocinfo createNotificationstatusPocinfo() {
        // This is the Pocinfo nested in Notificationstatus. The one nested in Notificationrequest
        // has its own factory method further up.
        return new Notificationstatus.Pocinfo();
    }

    /**
     * Create an instance of {@link Mailbag }
     *
     */
    public Mailbag createMailbag() {
        return new Mailbag();
    }

    /**
     * Create an instance of {@link Connection }
     *
     */
    public Connection createConnection() {
        return new Connection();
    }

    /**
     * Create an instance of {@link Filestored }
     *
     */
    public Filestored createFilestored() {
        return new Filestored();
    }

    /**
     * Create an instance of {@link Aioutputfile }
     *
     */
    public Aioutputfile createAioutputfile() {
        return new Aioutputfile();
    }

    /**
     * Create an instance of {@link File }
     *
     */
    public File createFile() {
        // File resolves to the class in this package, since no other File is imported. Every
        // "scope = File.class" and File.class argument further down depends on this resolution. A
        // single-type import of another File would silently retarget all of them.
        return new File();
    }

    /**
     * Create an instance of {@link Routingdata }
     *
     */
    public Routingdata createRoutingdata() {
        return new Routingdata();
    }

    /**
     * Create an instance of {@link Icsoutbound }
     *
     */
    public Icsoutbound createIcsoutbound() {
        return new Icsoutbound();
    }

    /**
     * Create an instance of {@link Documentstored.Documentcount }
     *
     */
    public Documentstored.Documentcount createDocumentstoredDocumentcount() {
        // This Documentcount is nested in Documentstored. Do not mix it up with the Filestored
        // one.
        return new Documentstored.Documentcount();
    }

    /**
     * Create an instance of {@link Header.Service }
     *
     */
    public Header.Service createHeaderService() {
        // Header.Service is unrelated to TGEventFeedServiceActivatorMapping.Services.Service
        // despite the shared simple name.
        return new Header.Service();
    }

    /**
     * Create an instance of {@link Ftpprotocol }
     *
     */
    public Ftpprotocol createFtpprotocol() {
        return new Ftpprotocol();
    }

    /**
     * Create an instance of {@link Aimapfile }
     *
     */
    public Aimapfile createAimapfile() {
        return new Aimapfile();
    }

    /**
     * Create an instance of {@link Validationresponse }
     *
     */
    public Validationresponse createValidationresponse() {
        return new Validationresponse();
    }

    /**
     * Create an instance of {@link TGEventFeedServiceActivatorMapping.Services.Service }
     *
     */
    public TGEventFeedServiceActivatorMapping.Services.Service createTGEventFeedServiceActivatorMappingServicesService() {
        // The class is nested two levels deep, so the method name concatenates all three enclosing
        // names.
        return new TGEventFeedServiceActivatorMapping.Services.Service();
    }

    /**
     * Create an instance of {@link TGEventFeedServiceActivatorMapping.Services }
     *
     */
    public TGEventFeedServiceActivatorMapping.Services createTGEventFeedServiceActivatorMappingServices() {
        // The Services container is nested in TGEventFeedServiceActivatorMapping. Its own nested
        // Service has a separate factory.
        return new TGEventFeedServiceActivatorMapping.Services();
    }

    /**
     * Create an instance of {@link Icsauthentication }
     *
     */
    public Icsauthentication createIcsauthentication() {
        return new Icsauthentication();
    }

    /**
     * Create an instance of {@link Csinbound }
     *
     */
    public Csinbound createCsinbound() {
        return new Csinbound();
    }

    /**
     * Create an instance of {@link TGEventFeedServiceActivatorMapping }
     *
     */
    public TGEventFeedServiceActivatorMapping createTGEventFeedServiceActivatorMapping() {
        return new TGEventFeedServiceActivatorMapping();
    }

    /**
     * Create an instance of {@link Tracking }
     *
     */
    public Tracking createTracking() {
        return new Tracking();
    }

    /**
     * Create an instance of {@link Notificationrequest.Pocinfo.Poc }
     *
     */
    public Notificationrequest.Pocinfo.Poc createNotificationrequestPocinfoPoc() {
        // This is the Notificationrequest branch of the two Poc classes. An instance made here is
        // not assignable to Notificationstatus.Pocinfo.Poc.
        return new Notificationrequest.Pocinfo.Poc();
    }

    /**
     * Create an instance of {@link Oaginbound }
     *
     */
    public Oaginbound createOaginbound() {
        return new Oaginbound();
    }

    /**
     * Create an instance of {@link Aisession }
     *
     */
    public Aisession createAisession() {
        return new Aisession();
    }

    /**
     * Create an instance of {@link Validationrequest }
     *
     */
    public Validationrequest createValidationrequest() {
        return new Validationrequest();
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "charcount", scope = File.class)
    public JAXBElement<String> createFileCharcount(String value) {
        // The diamond infers T from the return type JAXBElement<String>. The compiler then
        // requires the second argument to be Class<String> and the value to be a String, so the
        // type argument and the class literal cannot drift apart. The class literal is what JAXB
        // sees at run time, since generics are erased. File charcount is carried as text, unlike
        // Document charcount, which is an Integer. A count of 1024 must be passed here as "1024".
        return new JAXBElement<>(_FileCharcount_QNAME, String.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "type", scope = File.class)
    public JAXBElement<String> createFileType(String value) {
        // File type is qualified. Document type, in the empty namespace, is a separate element.
        return new JAXBElement<>(_FileType_QNAME, String.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "sendergpid", scope = File.class)
    public JAXBElement<String> createFileSendergpid(String value) {
        return new JAXBElement<>(_FileSendergpid_QNAME, String.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "aprf", scope = File.class)
    public JAXBElement<String> createFileAprf(String value) {
        // File aprf is qualified and is a different element from the unqualified Document aprf.
        return new JAXBElement<>(_FileAprf_QNAME, String.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * XMLGregorianCalendar
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "extractedtimestamp", scope = File.class)
    public JAXBElement<XMLGregorianCalendar> createFileExtractedtimestamp(XMLGregorianCalendar value) {
        // JAXB writes an XMLGregorianCalendar in its XML Schema lexical form, the form toXMLFormat
        // gives. Fields left undefined are omitted, so a calendar with no timezone set is written
        // with no offset. The same applies to every XMLGregorianCalendar element in this class.
        return new JAXBElement<>(_FileExtractedtimestamp_QNAME, XMLGregorianCalendar.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "senderbuid", scope = File.class)
    public JAXBElement<String> createFileSenderbuid(String value) {
        return new JAXBElement<>(_FileSenderbuid_QNAME, String.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "unverifieduri", scope = File.class)
    public JAXBElement<String> createFileUnverifieduri(String value) {
        // unverifieduri is text, written as given.
        return new JAXBElement<>(_FileUnverifieduri_QNAME, String.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "receiveraddress", scope = File.class)
    public JAXBElement<String> createFileReceiveraddress(String value) {
        return new JAXBElement<>(_FileReceiveraddress_QNAME, String.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "owneraddress", scope = File.class)
    public JAXBElement<String> createFileOwneraddress(String value) {
        return new JAXBElement<>(_FileOwneraddress_QNAME, String.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "sizeinbytes", scope = File.class)
    public JAXBElement<String> createFileSizeinbytes(String value) {
        // sizeinbytes is carried as text, so values past the Long maximum of 9223372036854775807
        // still fit. Nothing in this factory checks that the text is numeric.
        return new JAXBElement<>(_FileSizeinbytes_QNAME, String.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "receiversupplierid", scope = File.class)
    public JAXBElement<String> createFileReceiversupplierid(String value) {
        return new JAXBElement<>(_FileReceiversupplierid_QNAME, String.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "sendersupplierid", scope = File.class)
    public JAXBElement<String> createFileSendersupplierid(String value) {
        return new JAXBElement<>(_FileSendersupplierid_QNAME, String.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * XMLGregorianCalendar
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "rejectedtimestamp", scope = File.class)
    public JAXBElement<XMLGregorianCalendar> createFileRejectedtimestamp(XMLGregorianCalendar value) {
        // rejectedtimestamp follows the same calendar rules as extractedtimestamp. A null value
        // yields a nil element rather than an absent one.
        return new JAXBElement<>(_FileRejectedtimestamp_QNAME, XMLGregorianCalendar.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * XMLGregorianCalendar
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "pendingtimestamp", scope = File.class)
    public JAXBElement<XMLGregorianCalendar> createFilePendingtimestamp(XMLGregorianCalendar value) {
        // pendingtimestamp is a calendar value. Its undefined fields are dropped from the written
        // text, as for the other calendar timestamps here.
        return new JAXBElement<>(_FilePendingtimestamp_QNAME, XMLGregorianCalendar.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * XMLGregorianCalendar
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "createdtimestamp", scope = File.class)
    public JAXBElement<XMLGregorianCalendar> createFileCreatedtimestamp(XMLGregorianCalendar value) {
        // File createdtimestamp is in the file/v1 namespace. The Document element with the same
        // local part is unqualified and is built by a separate method.
        return new JAXBElement<>(_FileCreatedtimestamp_QNAME, XMLGregorianCalendar.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "name", scope = File.class)
    public JAXBElement<String> createFileName(String value) {
        // File name is in file/v1. Clientsubscription has an unqualified "name" element built by
        // its own method.
        return new JAXBElement<>(_FileName_QNAME, String.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * Integer
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "position", scope = File.class)
    public JAXBElement<Integer> createFilePosition(Integer value) {
        // The value is a boxed Integer, so null is allowed. A JAXBElement built with a null value
        // reports isNil() as true, which JAXB writes as an xsi:nil element rather than leaving the
        // element out.
        return new JAXBElement<>(_FilePosition_QNAME, Integer.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * Integer
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "copynumber", scope = File.class)
    public JAXBElement<Integer> createFileCopynumber(Integer value) {
        // copynumber is an Integer, capped at 2147483647.
        return new JAXBElement<>(_FileCopynumber_QNAME, Integer.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * Integer
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "extractioncount", scope = File.class)
    public JAXBElement<Integer> createFileExtractioncount(Integer value) {
        // extractioncount is an Integer. Null is allowed and produces a nil element.
        return new JAXBElement<>(_FileExtractioncount_QNAME, Integer.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * XMLGregorianCalendar
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "acceptedtimestamp", scope = File.class)
    public JAXBElement<XMLGregorianCalendar> createFileAcceptedtimestamp(XMLGregorianCalendar value) {
        // acceptedtimestamp is a calendar element. Its lexical form is produced by the marshaller,
        // not by this factory.
        return new JAXBElement<>(_FileAcceptedtimestamp_QNAME, XMLGregorianCalendar.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "ciid", scope = File.class)
    public JAXBElement<String> createFileCiid(String value) {
        // File ciid is in file/v1. The Ics, Tracking and Ediinterchange ciid elements each use
        // their own namespace and constant.
        return new JAXBElement<>(_FileCiid_QNAME, String.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "fileinfo", scope = File.class)
    public JAXBElement<String> createFileFileinfo(String value) {
        // File fileinfo is text in file/v1. Document fileinfo is a separate unqualified element.
        return new JAXBElement<>(_FileFileinfo_QNAME, String.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "senderbuname", scope = File.class)
    public JAXBElement<String> createFileSenderbuname(String value) {
        return new JAXBElement<>(_FileSenderbuname_QNAME, String.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "receiverbuname", scope = File.class)
    public JAXBElement<String> createFileReceiverbuname(String value) {
        return new JAXBElement<>(_FileReceiverbuname_QNAME, String.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * Integer
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "servicereference", scope = File.class)
    public JAXBElement<Integer> createFileServicereference(Integer value) {
        // File servicereference takes an Integer, while Ics servicereference, in the ics/v1
        // namespace, takes a String. Same local part, different namespace and different Java type,
        // so the two factory methods are not interchangeable.
        return new JAXBElement<>(_FileServicereference_QNAME, Integer.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "receiverbuid", scope = File.class)
    public JAXBElement<String> createFileReceiverbuid(String value) {
        return new JAXBElement<>(_FileReceiverbuid_QNAME, String.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "snrf", scope = File.class)
    public JAXBElement<String> createFileSnrf(String value) {
        // File snrf is qualified. Document snrf is a separate unqualified element.
        return new JAXBElement<>(_FileSnrf_QNAME, String.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "receivergpid", scope = File.class)
    public JAXBElement<String> createFileReceivergpid(String value) {
        return new JAXBElement<>(_FileReceivergpid_QNAME, String.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "senderaddress", scope = File.class)
    public JAXBElement<String> createFileSenderaddress(String value) {
        return new JAXBElement<>(_FileSenderaddress_QNAME, String.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * Integer
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "fileindex", scope = File.class)
    public JAXBElement<Integer> createFileFileindex(Integer value) {
        // fileindex is an Integer, so the largest value it can carry is 2147483647. Being boxed,
        // it also accepts null.
        return new JAXBElement<>(_FileFileindex_QNAME, Integer.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "uri", scope = File.class)
    public JAXBElement<String> createFileUri(String value) {
        // uri and unverifieduri are both plain text. No URI syntax check happens here.
        return new JAXBElement<>(_FileUri_QNAME, String.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * XMLGregorianCalendar
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "mailboxedtimestamp", scope = File.class)
    public JAXBElement<XMLGregorianCalendar> createFileMailboxedtimestamp(XMLGregorianCalendar value) {
        // mailboxedtimestamp is a calendar value, unlike statustimestamp on File, which is plain
        // text.
        return new JAXBElement<>(_FileMailboxedtimestamp_QNAME, XMLGregorianCalendar.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "statustimestamp", scope = File.class)
    public JAXBElement<String> createFileStatustimestamp(String value) {
        // statustimestamp is declared as a String, unlike the other File timestamps, which carry
        // XMLGregorianCalendar. The text is written as given, with no calendar parsing or lexical
        // date check. Switching it to a calendar would change this method's signature for every
        // caller.
        return new JAXBElement<>(_FileStatustimestamp_QNAME, String.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * XMLGregorianCalendar
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "reactivatedtimestamp", scope = File.class)
    public JAXBElement<XMLGregorianCalendar> createFileReactivatedtimestamp(XMLGregorianCalendar value) {
        // reactivatedtimestamp is a calendar element. An instance whose timezone is undefined is
        // written without an offset.
        return new JAXBElement<>(_FileReactivatedtimestamp_QNAME, XMLGregorianCalendar.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * Long
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "fileid", scope = File.class)
    public JAXBElement<Long> createFileFileid(Long value) {
        // fileid is a Long, allowing up to 9223372036854775807. The index fields in this class are
        // Integers capped at 2147483647, so an id such as 3000000000 fits here but would not fit
        // in fileindex.
        return new JAXBElement<>(_FileFileid_QNAME, Long.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link File
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/file/v1", name = "remotesessionid", scope = File.class)
    public JAXBElement<String> createFileRemotesessionid(String value) {
        return new JAXBElement<>(_FileRemotesessionid_QNAME, String.class, File.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "sendertradanetservice", scope = Ics.class)
    public JAXBElement<String> createIcsSendertradanetservice(String value) {
        // Each Ics element is text and is scoped to Ics, so isGlobalScope() on the result is
        // false. That holds for every JAXBElement built in this class, since each passes a
        // concrete scope class.
        return new JAXBElement<>(_IcsSendertradanetservice_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "receivermailbox", scope = Ics.class)
    public JAXBElement<String> createIcsReceivermailbox(String value) {
        // receivermailbox and sendermailbox are separate elements. Their constants differ only in
        // the local part.
        return new JAXBElement<>(_IcsReceivermailbox_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "sendermailslot", scope = Ics.class)
    public JAXBElement<String> createIcsSendermailslot(String value) {
        return new JAXBElement<>(_IcsSendermailslot_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "receivertradanetservice", scope = Ics.class)
    public JAXBElement<String> createIcsReceivertradanetservice(String value) {
        return new JAXBElement<>(_IcsReceivertradanetservice_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "sendermailbox", scope = Ics.class)
    public JAXBElement<String> createIcsSendermailbox(String value) {
        return new JAXBElement<>(_IcsSendermailbox_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "connectchargeflag", scope = Ics.class)
    public JAXBElement<String> createIcsConnectchargeflag(String value) {
        // The charge flags on Ics are strings. No value set is enforced here, and the text is
        // written as given.
        return new JAXBElement<>(_IcsConnectchargeflag_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "senderfilename", scope = Ics.class)
    public JAXBElement<String> createIcsSenderfilename(String value) {
        return new JAXBElement<>(_IcsSenderfilename_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "receiverinternalmailbox", scope = Ics.class)
    public JAXBElement<String> createIcsReceiverinternalmailbox(String value) {
        return new JAXBElement<>(_IcsReceiverinternalmailbox_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "internalservicereference", scope = Ics.class)
    public JAXBElement<String> createIcsInternalservicereference(String value) {
        return new JAXBElement<>(_IcsInternalservicereference_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "rlognumber", scope = Ics.class)
    public JAXBElement<String> createIcsRlognumber(String value) {
        // rlognumber is text, so a leading zero in the value is kept as written.
        return new JAXBElement<>(_IcsRlognumber_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "previousreceiveraddress", scope = Ics.class)
    public JAXBElement<String> createIcsPreviousreceiveraddress(String value) {
        // The previous* elements in Ics are each their own named element in ics/v1. None of them
        // reuses the constant of its non-previous counterpart.
        return new JAXBElement<>(_IcsPreviousreceiveraddress_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "receivermailslot", scope = Ics.class)
    public JAXBElement<String> createIcsReceivermailslot(String value) {
        return new JAXBElement<>(_IcsReceivermailslot_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "storagechargeflag", scope = Ics.class)
    public JAXBElement<String> createIcsStoragechargeflag(String value) {
        // storagechargeflag is plain text, like the other Ics flags.
        return new JAXBElement<>(_IcsStoragechargeflag_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "sendfilekey", scope = Ics.class)
    public JAXBElement<String> createIcsSendfilekey(String value) {
        return new JAXBElement<>(_IcsSendfilekey_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "additionalInformation", scope = Ics.class)
    public JAXBElement<String> createIcsAdditionalInformation(String value) {
        // The local part passed via the constant keeps its uppercase "I". It must match the
        // annotation's name exactly for unmarshalling to map back.
        return new JAXBElement<>(_IcsAdditionalInformation_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "senderbillapplid", scope = Ics.class)
    public JAXBElement<String> createIcsSenderbillapplid(String value) {
        return new JAXBElement<>(_IcsSenderbillapplid_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "accessmethod", scope = Ics.class)
    public JAXBElement<String> createIcsAccessmethod(String value) {
        // Ics accessmethod is qualified with ics/v1. The Tracking element of the same local part
        // is unqualified.
        return new JAXBElement<>(_IcsAccessmethod_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "senderinternalmailbox", scope = Ics.class)
    public JAXBElement<String> createIcsSenderinternalmailbox(String value) {
        return new JAXBElement<>(_IcsSenderinternalmailbox_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "sessionid", scope = Ics.class)
    public JAXBElement<String> createIcsSessionid(String value) {
        return new JAXBElement<>(_IcsSessionid_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "receivernode", scope = Ics.class)
    public JAXBElement<String> createIcsReceivernode(String value) {
        return new JAXBElement<>(_IcsReceivernode_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "senderchargeflag", scope = Ics.class)
    public JAXBElement<String> createIcsSenderchargeflag(String value) {
        // senderchargeflag is text. Its content is not validated in this factory.
        return new JAXBElement<>(_IcsSenderchargeflag_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "previousaprf", scope = Ics.class)
    public JAXBElement<String> createIcsPreviousaprf(String value) {
        // previousaprf is a distinct local part from the File aprf and the Document aprf, and is
        // in ics/v1.
        return new JAXBElement<>(_IcsPreviousaprf_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "parentservicereference", scope = Ics.class)
    public JAXBElement<String> createIcsParentservicereference(String value) {
        return new JAXBElement<>(_IcsParentservicereference_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "previoussenderaddress", scope = Ics.class)
    public JAXBElement<String> createIcsPrevioussenderaddress(String value) {
        return new JAXBElement<>(_IcsPrevioussenderaddress_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "servicereference", scope = Ics.class)
    public JAXBElement<String> createIcsServicereference(String value) {
        // The Ics servicereference is text, so a value such as "0042" keeps its leading zeros. The
        // Integer-typed File servicereference would store the same input as 42.
        return new JAXBElement<>(_IcsServicereference_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "ciid", scope = Ics.class)
    public JAXBElement<String> createIcsCiid(String value) {
        // Ics ciid is in the ics/v1 namespace and scoped to Ics. Passing it where a File ciid is
        // expected gives a differently named element.
        return new JAXBElement<>(_IcsCiid_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "mfile", scope = Ics.class)
    public JAXBElement<String> createIcsMfile(String value) {
        return new JAXBElement<>(_IcsMfile_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "previousservicereference", scope = Ics.class)
    public JAXBElement<String> createIcsPreviousservicereference(String value) {
        return new JAXBElement<>(_IcsPreviousservicereference_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "ilognumber", scope = Ics.class)
    public JAXBElement<String> createIcsIlognumber(String value) {
        // ilognumber is text, like rlognumber. Digits are not parsed.
        return new JAXBElement<>(_IcsIlognumber_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "previoussnrf", scope = Ics.class)
    public JAXBElement<String> createIcsPrevioussnrf(String value) {
        // previoussnrf is in ics/v1. The snrf elements of File and Document carry other names.
        return new JAXBElement<>(_IcsPrevioussnrf_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "receiverchargeflag", scope = Ics.class)
    public JAXBElement<String> createIcsReceiverchargeflag(String value) {
        // receiverchargeflag follows the same text-only rule as the other Ics charge flags.
        return new JAXBElement<>(_IcsReceiverchargeflag_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "sendernode", scope = Ics.class)
    public JAXBElement<String> createIcsSendernode(String value) {
        return new JAXBElement<>(_IcsSendernode_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ics
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ics/v1", name = "receiverbillapplid", scope = Ics.class)
    public JAXBElement<String> createIcsReceiverbillapplid(String value) {
        return new JAXBElement<>(_IcsReceiverbillapplid_QNAME, String.class, Ics.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * Receiver
     * >
     * } {@code
     * <
     * }{@link Subscription
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "receiver", scope = Subscription.class)
    public JAXBElement<Subscription.Receiver> createSubscriptionReceiver(Subscription.Receiver value) {
        // This is an overload of the no-argument createSubscriptionReceiver above; Java tells them
        // apart by parameter list. That one builds a bare Subscription.Receiver. This one wraps an
        // existing instance as the unqualified element "receiver". The declared type is the nested
        // class, so the value must be a Subscription.Receiver or a subclass of it.
        return new JAXBElement<>(_SubscriptionReceiver_QNAME, Subscription.Receiver.class, Subscription.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * Sender
     * >
     * } {@code
     * <
     * }{@link Subscription
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "sender", scope = Subscription.class)
    public JAXBElement<Subscription.Sender> createSubscriptionSender(Subscription.Sender value) {
        // This overloads the no-argument createSubscriptionSender. A Sender built there is passed
        // here to get it as a named "sender" element with no namespace, scoped to Subscription.
        return new JAXBElement<>(_SubscriptionSender_QNAME, Subscription.Sender.class, Subscription.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * Client
     * >
     * } {@code
     * <
     * }{@link Subscription
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "client", scope = Subscription.class)
    public JAXBElement<Subscription.Client> createSubscriptionClient(Subscription.Client value) {
        // This overloads the no-argument createSubscriptionClient. Only this one-argument form
        // attaches the element name "client"; the bare object carries no element name of its own.
        return new JAXBElement<>(_SubscriptionClient_QNAME, Subscription.Client.class, Subscription.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Tracking
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "processid", scope = Tracking.class)
    public JAXBElement<String> createTrackingProcessid(String value) {
        // All Tracking elements are unqualified and scoped to Tracking. Every one takes text, so
        // ids such as processid or jvmid are written verbatim.
        return new JAXBElement<>(_TrackingProcessid_QNAME, String.class, Tracking.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Tracking
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "applicationvendor", scope = Tracking.class)
    public JAXBElement<String> createTrackingApplicationvendor(String value) {
        return new JAXBElement<>(_TrackingApplicationvendor_QNAME, String.class, Tracking.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Tracking
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "node", scope = Tracking.class)
    public JAXBElement<String> createTrackingNode(String value) {
        return new JAXBElement<>(_TrackingNode_QNAME, String.class, Tracking.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Tracking
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "host", scope = Tracking.class)
    public JAXBElement<String> createTrackingHost(String value) {
        return new JAXBElement<>(_TrackingHost_QNAME, String.class, Tracking.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Tracking
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "jvmid", scope = Tracking.class)
    public JAXBElement<String> createTrackingJvmid(String value) {
        return new JAXBElement<>(_TrackingJvmid_QNAME, String.class, Tracking.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Tracking
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "ciid", scope = Tracking.class)
    public JAXBElement<String> createTrackingCiid(String value) {
        // Tracking ciid is the unqualified one of the four ciid elements.
        return new JAXBElement<>(_TrackingCiid_QNAME, String.class, Tracking.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Tracking
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "applicationname", scope = Tracking.class)
    public JAXBElement<String> createTrackingApplicationname(String value) {
        return new JAXBElement<>(_TrackingApplicationname_QNAME, String.class, Tracking.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Tracking
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "accessmethod", scope = Tracking.class)
    public JAXBElement<String> createTrackingAccessmethod(String value) {
        // Tracking accessmethod is unqualified. It does not match an element carrying the ics/v1
        // namespace.
        return new JAXBElement<>(_TrackingAccessmethod_QNAME, String.class, Tracking.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Tracking
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "applicationversion", scope = Tracking.class)
    public JAXBElement<String> createTrackingApplicationversion(String value) {
        return new JAXBElement<>(_TrackingApplicationversion_QNAME, String.class, Tracking.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Tracking
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "forwardingservice", scope = Tracking.class)
    public JAXBElement<String> createTrackingForwardingservice(String value) {
        return new JAXBElement<>(_TrackingForwardingservice_QNAME, String.class, Tracking.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Edifunctionalgroup
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "envelopetype", scope = Edifunctionalgroup.class)
    public JAXBElement<String> createEdifunctionalgroupEnvelopetype(String value) {
        // Edifunctionalgroup elements are unqualified. Three of its constants, fgindex, icindex
        // and fileindex, are also used for Document elements.
        return new JAXBElement<>(_EdifunctionalgroupEnvelopetype_QNAME, String.class, Edifunctionalgroup.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Edifunctionalgroup
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "edisegmentterminator", scope = Edifunctionalgroup.class)
    public JAXBElement<String> createEdifunctionalgroupEdisegmentterminator(String value) {
        // The segment terminator is carried as element text. The marshaller escapes markup
        // characters such as '<' and '&' in it on output.
        return new JAXBElement<>(_EdifunctionalgroupEdisegmentterminator_QNAME, String.class, Edifunctionalgroup.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Edifunctionalgroup
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "productiontest", scope = Edifunctionalgroup.class)
    public JAXBElement<String> createEdifunctionalgroupProductiontest(String value) {
        // productiontest is text. This factory does not restrict it to particular values.
        return new JAXBElement<>(_EdifunctionalgroupProductiontest_QNAME, String.class, Edifunctionalgroup.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * Long
     * >
     * } {@code
     * <
     * }{@link Edifunctionalgroup
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "fgid", scope = Edifunctionalgroup.class)
    public JAXBElement<Long> createEdifunctionalgroupFgid(Long value) {
        // fgid is a Long, while fgindex just below is an Integer. An id can exceed 2147483647, but
        // an index cannot.
        return new JAXBElement<>(_EdifunctionalgroupFgid_QNAME, Long.class, Edifunctionalgroup.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Edifunctionalgroup
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "fgreceiveraddress", scope = Edifunctionalgroup.class)
    public JAXBElement<String> createEdifunctionalgroupFgreceiveraddress(String value) {
        return new JAXBElement<>(_EdifunctionalgroupFgreceiveraddress_QNAME, String.class, Edifunctionalgroup.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * Integer
     * >
     * } {@code
     * <
     * }{@link Edifunctionalgroup
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "fgindex", scope = Edifunctionalgroup.class)
    public JAXBElement<Integer> createEdifunctionalgroupFgindex(Integer value) {
        // This constant is also used by createDocumentFgindex. Edits here affect Document elements
        // as well.
        return new JAXBElement<>(_EdifunctionalgroupFgindex_QNAME, Integer.class, Edifunctionalgroup.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Edifunctionalgroup
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "standardversion", scope = Edifunctionalgroup.class)
    public JAXBElement<String> createEdifunctionalgroupStandardversion(String value) {
        // The unqualified standardversion is also text, so leading zeros are kept.
        return new JAXBElement<>(_EdifunctionalgroupStandardversion_QNAME, String.class, Edifunctionalgroup.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Edifunctionalgroup
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "controlnumber", scope = Edifunctionalgroup.class)
    public JAXBElement<String> createEdifunctionalgroupControlnumber(String value) {
        // controlnumber is a String, so leading zeros survive. "000000123" stays nine characters,
        // whereas an Integer would turn it into 123.
        return new JAXBElement<>(_EdifunctionalgroupControlnumber_QNAME, String.class, Edifunctionalgroup.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * Integer
     * >
     * } {@code
     * <
     * }{@link Edifunctionalgroup
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "icindex", scope = Edifunctionalgroup.class)
    public JAXBElement<Integer> createEdifunctionalgroupIcindex(Integer value) {
        // This icindex constant is shared with createDocumentIcindex. Both elements resolve to
        // QName("", "icindex").
        return new JAXBElement<>(_EdifunctionalgroupIcindex_QNAME, Integer.class, Edifunctionalgroup.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Edifunctionalgroup
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "controltime", scope = Edifunctionalgroup.class)
    public JAXBElement<String> createEdifunctionalgroupControltime(String value) {
        // controltime is text. No time parsing or normalisation takes place.
        return new JAXBElement<>(_EdifunctionalgroupControltime_QNAME, String.class, Edifunctionalgroup.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Edifunctionalgroup
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "functioncode", scope = Edifunctionalgroup.class)
    public JAXBElement<String> createEdifunctionalgroupFunctioncode(String value) {
        return new JAXBElement<>(_EdifunctionalgroupFunctioncode_QNAME, String.class, Edifunctionalgroup.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Edifunctionalgroup
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "fgsenderaddress", scope = Edifunctionalgroup.class)
    public JAXBElement<String> createEdifunctionalgroupFgsenderaddress(String value) {
        return new JAXBElement<>(_EdifunctionalgroupFgsenderaddress_QNAME, String.class, Edifunctionalgroup.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Edifunctionalgroup
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "standardid", scope = Edifunctionalgroup.class)
    public JAXBElement<String> createEdifunctionalgroupStandardid(String value) {
        return new JAXBElement<>(_EdifunctionalgroupStandardid_QNAME, String.class, Edifunctionalgroup.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * Integer
     * >
     * } {@code
     * <
     * }{@link Edifunctionalgroup
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "fileindex", scope = Edifunctionalgroup.class)
    public JAXBElement<Integer> createEdifunctionalgroupFileindex(Integer value) {
        // This fileindex constant is shared with createDocumentFileindex, so the two elements
        // carry the same name and differ only by scope.
        return new JAXBElement<>(_EdifunctionalgroupFileindex_QNAME, Integer.class, Edifunctionalgroup.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Edifunctionalgroup
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "controldate", scope = Edifunctionalgroup.class)
    public JAXBElement<String> createEdifunctionalgroupControldate(String value) {
        // controldate is text, not a calendar, so it is written as received, with no schema date
        // formatting.
        return new JAXBElement<>(_EdifunctionalgroupControldate_QNAME, String.class, Edifunctionalgroup.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Clientsubscription
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "mailbox", scope = Clientsubscription.class)
    public JAXBElement<String> createClientsubscriptionMailbox(String value) {
        // Clientsubscription elements are unqualified and all take text.
        return new JAXBElement<>(_ClientsubscriptionMailbox_QNAME, String.class, Clientsubscription.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Clientsubscription
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "billable", scope = Clientsubscription.class)
    public JAXBElement<String> createClientsubscriptionBillable(String value) {
        // billable is text, not a boolean, so whatever string is passed is written unchanged and
        // nothing here restricts it to "true" or "false".
        return new JAXBElement<>(_ClientsubscriptionBillable_QNAME, String.class, Clientsubscription.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Clientsubscription
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "servicemap", scope = Clientsubscription.class)
    public JAXBElement<String> createClientsubscriptionServicemap(String value) {
        return new JAXBElement<>(_ClientsubscriptionServicemap_QNAME, String.class, Clientsubscription.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Clientsubscription
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "name", scope = Clientsubscription.class)
    public JAXBElement<String> createClientsubscriptionName(String value) {
        // Clientsubscription name is unqualified. The file/v1 "name" element belongs to File.
        return new JAXBElement<>(_ClientsubscriptionName_QNAME, String.class, Clientsubscription.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Document
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "fileinfo", scope = Document.class)
    public JAXBElement<String> createDocumentFileinfo(String value) {
        // Document elements are unqualified. Many local parts here, such as senderaddress, aprf,
        // snrf, fileinfo and receiverbuid, repeat File's, but File's live in file/v1, so the names
        // are distinct.
        return new JAXBElement<>(_DocumentFileinfo_QNAME, String.class, Document.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Document
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "snrf", scope = Document.class)
    public JAXBElement<String> createDocumentSnrf(String value) {
        return new JAXBElement<>(_DocumentSnrf_QNAME, String.class, Document.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * Integer
     * >
     * } {@code
     * <
     * }{@link Document
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "charcount", scope = Document.class)
    public JAXBElement<Integer> createDocumentCharcount(Integer value) {
        // Document charcount is an Integer, capped at 2147483647. The File element with the same
        // local part takes text.
        return new JAXBElement<>(_DocumentCharcount_QNAME, Integer.class, Document.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Document
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "type", scope = Document.class)
    public JAXBElement<String> createDocumentType(String value) {
        // Document type is unqualified. It shares only the local part with the File element.
        return new JAXBElement<>(_DocumentType_QNAME, String.class, Document.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Document
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "receiverbuname", scope = Document.class)
    public JAXBElement<String> createDocumentReceiverbuname(String value) {
        return new JAXBElement<>(_DocumentReceiverbuname_QNAME, String.class, Document.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Document
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "receiveraddress", scope = Document.class)
    public JAXBElement<String> createDocumentReceiveraddress(String value) {
        return new JAXBElement<>(_DocumentReceiveraddress_QNAME, String.class, Document.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * Integer
     * >
     * } {@code
     * <
     * }{@link Document
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "fgindex", scope = Document.class)
    public JAXBElement<Integer> createDocumentFgindex(Integer value) {
        // No Document-specific QName exists for fgindex. The Edifunctionalgroup constant is reused
        // here because both elements are the unqualified local name "fgindex", and QName equality
        // compares only the namespace URI and the local part. The scope argument, Document.class,
        // is what keeps this declaration apart from the one scoped to Edifunctionalgroup. Changing
        // the namespace or local part of that shared constant would also change the element
        // written for Document, and the name would then no longer match the @XmlElementDecl above
        // this method.
        return new JAXBElement<>(_EdifunctionalgroupFgindex_QNAME, Integer.class, Document.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * XMLGregorianCalendar
     * >
     * } {@code
     * <
     * }{@link Document
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "createdtimestamp", scope = Document.class)
    public JAXBElement<XMLGregorianCalendar> createDocumentCreatedtimestamp(XMLGregorianCalendar value) {
        // Document createdtimestamp is unqualified. A calendar built for the File element of the
        // same local part can be passed here too, but the resulting element names differ.
        return new JAXBElement<>(_DocumentCreatedtimestamp_QNAME, XMLGregorianCalendar.class, Document.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Document
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "senderaddress", scope = Document.class)
    public JAXBElement<String> createDocumentSenderaddress(String value) {
        return new JAXBElement<>(_DocumentSenderaddress_QNAME, String.class, Document.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Document
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "dockey", scope = Document.class)
    public JAXBElement<String> createDocumentDockey(String value) {
        // dockey and internaldockey are separate elements with separate constants, both text.
        return new JAXBElement<>(_DocumentDockey_QNAME, String.class, Document.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Document
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "internaldockey", scope = Document.class)
    public JAXBElement<String> createDocumentInternaldockey(String value) {
        return new JAXBElement<>(_DocumentInternaldockey_QNAME, String.class, Document.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * Integer
     * >
     * } {@code
     * <
     * }{@link Document
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "icindex", scope = Document.class)
    public JAXBElement<Integer> createDocumentIcindex(Integer value) {
        // The Edifunctionalgroup icindex constant is borrowed here for the same reason as fgindex:
        // it is equal to QName("", "icindex"), which is what the annotation declares for Document.
        // Any edit to that constant changes both elements at once.
        return new JAXBElement<>(_EdifunctionalgroupIcindex_QNAME, Integer.class, Document.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Document
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "doctype", scope = Document.class)
    public JAXBElement<String> createDocumentDoctype(String value) {
        return new JAXBElement<>(_DocumentDoctype_QNAME, String.class, Document.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Document
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "senderbuname", scope = Document.class)
    public JAXBElement<String> createDocumentSenderbuname(String value) {
        return new JAXBElement<>(_DocumentSenderbuname_QNAME, String.class, Document.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Document
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "transactioncrtlno", scope = Document.class)
    public JAXBElement<String> createDocumentTransactioncrtlno(String value) {
        // The text is written as given. The element name comes from the constant, whose local part
        // must not be altered.
        return new JAXBElement<>(_DocumentTransactioncrtlno_QNAME, String.class, Document.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Document
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "receiverbuid", scope = Document.class)
    public JAXBElement<String> createDocumentReceiverbuid(String value) {
        return new JAXBElement<>(_DocumentReceiverbuid_QNAME, String.class, Document.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * Long
     * >
     * } {@code
     * <
     * }{@link Document
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "docid", scope = Document.class)
    public JAXBElement<Long> createDocumentDocid(Long value) {
        // docid is a Long, so ids up to 9223372036854775807 are carried without overflow.
        return new JAXBElement<>(_DocumentDocid_QNAME, Long.class, Document.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * Integer
     * >
     * } {@code
     * <
     * }{@link Document
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "fileindex", scope = Document.class)
    public JAXBElement<Integer> createDocumentFileindex(Integer value) {
        // This reuses the unqualified Edifunctionalgroup fileindex constant, so Document and
        // Edifunctionalgroup share one name object and differ only by scope. The Ediinterchange
        // fileindex uses its own qualified constant and is a different element name, even though
        // the local part is the same.
        return new JAXBElement<>(_EdifunctionalgroupFileindex_QNAME, Integer.class, Document.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Document
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "transactionsetid", scope = Document.class)
    public JAXBElement<String> createDocumentTransactionsetid(String value) {
        return new JAXBElement<>(_DocumentTransactionsetid_QNAME, String.class, Document.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Document
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "senderbuid", scope = Document.class)
    public JAXBElement<String> createDocumentSenderbuid(String value) {
        return new JAXBElement<>(_DocumentSenderbuid_QNAME, String.class, Document.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Document
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "docsecondarykey", scope = Document.class)
    public JAXBElement<String> createDocumentDocsecondarykey(String value) {
        // docsecondarykey is text, so no numeric conversion touches it.
        return new JAXBElement<>(_DocumentDocsecondarykey_QNAME, String.class, Document.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * Integer
     * >
     * } {@code
     * <
     * }{@link Document
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "docindex", scope = Document.class)
    public JAXBElement<Integer> createDocumentDocindex(Integer value) {
        // docindex is an Integer, capped at 2147483647, and accepts null for a nil element.
        return new JAXBElement<>(_DocumentDocindex_QNAME, Integer.class, Document.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Document
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "aprf", scope = Document.class)
    public JAXBElement<String> createDocumentAprf(String value) {
        return new JAXBElement<>(_DocumentAprf_QNAME, String.class, Document.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Document
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "", name = "supplierid", scope = Document.class)
    public JAXBElement<String> createDocumentSupplierid(String value) {
        // Document supplierid is unqualified. File uses sendersupplierid and receiversupplierid
        // instead.
        return new JAXBElement<>(_DocumentSupplierid_QNAME, String.class, Document.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ediinterchange
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", name = "senderqualifier", scope = Ediinterchange.class)
    public JAXBElement<String> createEdiinterchangeSenderqualifier(String value) {
        // senderqualifier is text in ediinterchange/v1, and no value set is enforced here.
        return new JAXBElement<>(_EdiinterchangeSenderqualifier_QNAME, String.class, Ediinterchange.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ediinterchange
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", name = "controldate", scope = Ediinterchange.class)
    public JAXBElement<String> createEdiinterchangeControldate(String value) {
        // The Ediinterchange controldate is text and qualified. It is separate from the
        // unqualified Edifunctionalgroup controldate.
        return new JAXBElement<>(_EdiinterchangeControldate_QNAME, String.class, Ediinterchange.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ediinterchange
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", name = "receiverqualifier", scope = Ediinterchange.class)
    public JAXBElement<String> createEdiinterchangeReceiverqualifier(String value) {
        return new JAXBElement<>(_EdiinterchangeReceiverqualifier_QNAME, String.class, Ediinterchange.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * Integer
     * >
     * } {@code
     * <
     * }{@link Ediinterchange
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", name = "icindex", scope = Ediinterchange.class)
    public JAXBElement<Integer> createEdiinterchangeIcindex(Integer value) {
        // The Ediinterchange icindex is an Integer in its own namespace. The unqualified icindex
        // shared by Edifunctionalgroup and Document is a different name.
        return new JAXBElement<>(_EdiinterchangeIcindex_QNAME, Integer.class, Ediinterchange.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ediinterchange
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", name = "senderaddress", scope = Ediinterchange.class)
    public JAXBElement<String> createEdiinterchangeSenderaddress(String value) {
        return new JAXBElement<>(_EdiinterchangeSenderaddress_QNAME, String.class, Ediinterchange.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ediinterchange
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", name = "receiveraddress", scope = Ediinterchange.class)
    public JAXBElement<String> createEdiinterchangeReceiveraddress(String value) {
        return new JAXBElement<>(_EdiinterchangeReceiveraddress_QNAME, String.class, Ediinterchange.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ediinterchange
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", name = "productiontest", scope = Ediinterchange.class)
    public JAXBElement<String> createEdiinterchangeProductiontest(String value) {
        // The qualified counterpart of the Edifunctionalgroup productiontest element. The same
        // text rule applies.
        return new JAXBElement<>(_EdiinterchangeProductiontest_QNAME, String.class, Ediinterchange.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ediinterchange
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", name = "standardid", scope = Ediinterchange.class)
    public JAXBElement<String> createEdiinterchangeStandardid(String value) {
        return new JAXBElement<>(_EdiinterchangeStandardid_QNAME, String.class, Ediinterchange.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ediinterchange
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", name = "controltime", scope = Ediinterchange.class)
    public JAXBElement<String> createEdiinterchangeControltime(String value) {
        // The Ediinterchange controltime is text in the ediinterchange/v1 namespace.
        return new JAXBElement<>(_EdiinterchangeControltime_QNAME, String.class, Ediinterchange.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * Long
     * >
     * } {@code
     * <
     * }{@link Ediinterchange
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", name = "icid", scope = Ediinterchange.class)
    public JAXBElement<Long> createEdiinterchangeIcid(Long value) {
        // icid is a Long, like the other id elements in this class. icindex in the same namespace
        // is an Integer.
        return new JAXBElement<>(_EdiinterchangeIcid_QNAME, Long.class, Ediinterchange.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ediinterchange
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", name = "edisegmentterminator", scope = Ediinterchange.class)
    public JAXBElement<String> createEdiinterchangeEdisegmentterminator(String value) {
        // Like the Edifunctionalgroup element of the same local part, this is text, but it is
        // qualified with ediinterchange/v1.
        return new JAXBElement<>(_EdiinterchangeEdisegmentterminator_QNAME, String.class, Ediinterchange.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ediinterchange
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", name = "senderrouting", scope = Ediinterchange.class)
    public JAXBElement<String> createEdiinterchangeSenderrouting(String value) {
        return new JAXBElement<>(_EdiinterchangeSenderrouting_QNAME, String.class, Ediinterchange.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ediinterchange
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", name = "ciid", scope = Ediinterchange.class)
    public JAXBElement<String> createEdiinterchangeCiid(String value) {
        // Ediinterchange ciid is qualified with ediinterchange/v1 and differs from the unqualified
        // Tracking ciid only by namespace.
        return new JAXBElement<>(_EdiinterchangeCiid_QNAME, String.class, Ediinterchange.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * Integer
     * >
     * } {@code
     * <
     * }{@link Ediinterchange
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", name = "fileindex", scope = Ediinterchange.class)
    public JAXBElement<Integer> createEdiinterchangeFileindex(Integer value) {
        // This fileindex uses its own qualified constant, unlike Document, which borrows the
        // unqualified Edifunctionalgroup one.
        return new JAXBElement<>(_EdiinterchangeFileindex_QNAME, Integer.class, Ediinterchange.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ediinterchange
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", name = "applicationreference", scope = Ediinterchange.class)
    public JAXBElement<String> createEdiinterchangeApplicationreference(String value) {
        // applicationreference is text in ediinterchange/v1.
        return new JAXBElement<>(_EdiinterchangeApplicationreference_QNAME, String.class, Ediinterchange.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ediinterchange
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", name = "sendername", scope = Ediinterchange.class)
    public JAXBElement<String> createEdiinterchangeSendername(String value) {
        return new JAXBElement<>(_EdiinterchangeSendername_QNAME, String.class, Ediinterchange.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ediinterchange
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", name = "receiverrouting", scope = Ediinterchange.class)
    public JAXBElement<String> createEdiinterchangeReceiverrouting(String value) {
        return new JAXBElement<>(_EdiinterchangeReceiverrouting_QNAME, String.class, Ediinterchange.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ediinterchange
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", name = "receivername", scope = Ediinterchange.class)
    public JAXBElement<String> createEdiinterchangeReceivername(String value) {
        return new JAXBElement<>(_EdiinterchangeReceivername_QNAME, String.class, Ediinterchange.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ediinterchange
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", name = "controlnumber", scope = Ediinterchange.class)
    public JAXBElement<String> createEdiinterchangeControlnumber(String value) {
        // The Ediinterchange controlnumber is text for the same reason, and it is qualified,
        // unlike the Edifunctionalgroup element of the same local part.
        return new JAXBElement<>(_EdiinterchangeControlnumber_QNAME, String.class, Ediinterchange.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ediinterchange
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", name = "supplierid", scope = Ediinterchange.class)
    public JAXBElement<String> createEdiinterchangeSupplierid(String value) {
        // supplierid is qualified here. The Document element of the same local part is
        // unqualified.
        return new JAXBElement<>(_EdiinterchangeSupplierid_QNAME, String.class, Ediinterchange.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ediinterchange
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", name = "standardversion", scope = Ediinterchange.class)
    public JAXBElement<String> createEdiinterchangeStandardversion(String value) {
        // standardversion is text, so a value such as "00401" keeps its leading zeros.
        return new JAXBElement<>(_EdiinterchangeStandardversion_QNAME, String.class, Ediinterchange.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * <
     * String
     * >
     * } {@code
     * <
     * }{@link Ediinterchange
     * }
     * 	{@code
     * >
     * }
     *
     */
    @XmlElementDecl(namespace = "http://www.selravia.com/common/gxsevent/ediinterchange/v1", name = "envelopetype", scope = Ediinterchange.class)
    public JAXBElement<String> createEdiinterchangeEnvelopetype(String value) {
        // envelopetype is text, qualified with ediinterchange/v1. The Edifunctionalgroup element
        // of the same local part is unqualified.
        return new JAXBElement<>(_EdiinterchangeEnvelopetype_QNAME, String.class, Ediinterchange.class, value);
    }

}
