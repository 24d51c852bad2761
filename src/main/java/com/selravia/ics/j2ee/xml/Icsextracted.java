/*
 * Binds the namespaced icsextracted root element to a JAXB class with no fields, so marshalling an
 * instance writes an empty element.
 */
package com.selravia.ics.j2ee.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "icsextracted", namespace = "http://www.selravia.com/common/gxsevent/icsextracted/v1")
public class Icsextracted {


}
