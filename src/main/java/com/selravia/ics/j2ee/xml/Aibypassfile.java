/*
 * Maps one bypass-file XML element through JAXB: an optional numeric id, a required fileinfo
 * string, and two repeatable child lists of map files and session errors. It has plain setters for
 * the scalars and lazily created live lists for the children.
 */
package com.selravia.ics.j2ee.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access makes JAXB read and write the fields directly, and propOrder fixes the order of the
 * child elements on marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={"aisessionfileid", "fileinfo", "aimapfile", "aisessionerror"})
@XmlRootElement(name="aibypassfile")
public class Aibypassfile
{
  protected Long aisessionfileid;
  @XmlElement(required=true)
  protected String fileinfo;

  // These two lists are bound to elements in an explicit namespace, unlike the scalar fields
  // above, which carry no namespace attribute.
  @XmlElement(namespace="http://www.selravia.com/common/gxsevent/v1")
  protected List<Aimapfile> aimapfile;

  @XmlElement(namespace="http://www.selravia.com/common/gxsevent/v1")
  protected List<Aisessionerror> aisessionerror;

  public Long getAisessionfileid()
  {
    return this.aisessionfileid;
  }

  public void setAisessionfileid(Long value)
  {
    this.aisessionfileid = value;
  }

  public String getFileinfo()
  {
    return this.fileinfo;
  }

  public void setFileinfo(String value)
  {
    this.fileinfo = value;
  }

  // There is no setter. The list is created on first call and returned live, so callers add
  // entries to it; an absent element yields an empty list, not null.
  public List<Aimapfile> getAimapfile()
  {
    if (this.aimapfile == null) {
      this.aimapfile = new ArrayList();
    }
    return this.aimapfile;
  }

  public List<Aisessionerror> getAisessionerror()
  {
    if (this.aisessionerror == null) {
      this.aisessionerror = new ArrayList();
    }
    return this.aisessionerror;
  }
}
