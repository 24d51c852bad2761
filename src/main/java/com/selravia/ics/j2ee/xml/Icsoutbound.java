/*
 * Binds the icsoutbound root element, declared without a namespace, to a JAXB class that has no
 * fields or data.
 */
package com.selravia.ics.j2ee.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "icsoutbound")
public class Icsoutbound {


}
