/*
 * Maps a client-subscription XML element with mixed content through JAXB. Text and four kinds of
 * child elements are kept together in one ordered list.
 */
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={"content"})
@XmlRootElement(name="clientsubscription")
public class Clientsubscription
{

  // With XmlMixed, the list holds String entries for text runs and JAXBElement entries for the
  // name, servicemap, mailbox and billable elements, in document order. Callers must check each
  // entry's type, and the element's name, to tell them apart.
  @XmlElementRefs({@XmlElementRef(name="name", type=JAXBElement.class), @XmlElementRef(name="servicemap", type=JAXBElement.class), @XmlElementRef(name="mailbox", type=JAXBElement.class), @XmlElementRef(name="billable", type=JAXBElement.class)})
  @XmlMixed
  protected List<Serializable> content;

  // Created on first call and returned live; entries are added to this list, since there is no
  // setter.
  public List<Serializable> getContent()
  {
    if (this.content == null) {
      this.content = new ArrayList();
    }
    return this.content;
  }
}
