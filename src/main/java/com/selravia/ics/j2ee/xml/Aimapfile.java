/*
 * Maps one map-file XML element through JAXB as four required string fields with plain getters and
 * setters. The size and the modification time are kept as raw text, with no parsing or checks.
 */
package com.selravia.ics.j2ee.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access with a fixed element order of mapfileinfo, maptype, mapfilesize, lastmoddatetime.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={"mapfileinfo", "maptype", "mapfilesize", "lastmoddatetime"})
@XmlRootElement(name="aimapfile")
public class Aimapfile
{
  @XmlElement(required=true)
  protected String mapfileinfo;
  @XmlElement(required=true)
  protected String maptype;
  // Kept as a String, so no numeric conversion happens during unmarshalling.
  @XmlElement(required=true)
  protected String mapfilesize;
  // Kept as text, not as a date type, so any format passes through unchanged.
  @XmlElement(required=true)
  protected String lastmoddatetime;

  public String getMapfileinfo()
  {
    return this.mapfileinfo;
  }

  public void setMapfileinfo(String value)
  {
    this.mapfileinfo = value;
  }

  public String getMaptype()
  {
    return this.maptype;
  }

  public void setMaptype(String value)
  {
    this.maptype = value;
  }

  public String getMapfilesize()
  {
    return this.mapfilesize;
  }

  public void setMapfilesize(String value)
  {
    this.mapfilesize = value;
  }

  public String getLastmoddatetime()
  {
    return this.lastmoddatetime;
  }

  public void setLastmoddatetime(String value)
  {
    this.lastmoddatetime = value;
  }
}
