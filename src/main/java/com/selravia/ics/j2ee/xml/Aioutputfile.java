/*
 * Maps one output-file XML element through JAXB, with the same fields and ordering as the
 * input-file element. Here fileinfo carries no required marker, so every scalar element is
 * optional. The map-file and session-error children live in lazily created lists.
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
 * Fields are bound directly and marshalled in the propOrder sequence.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={"aisessionfileid", "fileinfo", "metafileinfo", "aimapfile", "aisessionerror"})
@XmlRootElement(name="aioutputfile")
public class Aioutputfile
{
  protected Long aisessionfileid;
  // Unlike the input and bypass file classes, fileinfo has no XmlElement annotation and so is not
  // required.
  protected String fileinfo;
  protected String metafileinfo;

  // The repeatable children are bound in an explicit element namespace.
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

  public String getMetafileinfo()
  {
    return this.metafileinfo;
  }

  public void setMetafileinfo(String value)
  {
    this.metafileinfo = value;
  }

  // Creates the list on first call and returns it live; callers add to it, since there is no
  // setter.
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
