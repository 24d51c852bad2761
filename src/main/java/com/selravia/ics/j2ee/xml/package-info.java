/**
 * Gives this package's JAXB root elements that name no namespace of their own this default XML
 * namespace.
 */
@XmlSchema(namespace = "http://www.eventhub.example/common/event/v1")
package com.selravia.ics.j2ee.xml;

import javax.xml.bind.annotation.XmlSchema;
