/*
 * Maps one session XML element through JAXB and is the root that holds the file elements. It has
 * identifying and status strings, required start and end times kept as text, and exactly one
 * required input file. It also has an optional single bypass file, plus repeatable output files
 * and session errors. Scalar and single-object fields have plain setters. The two lists are
 * created lazily and returned live.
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
 * propOrder puts the scalar elements first, then input, bypass and output files, and session
 * errors last.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={"aisessionid", "aiinstanceid", "aisessionno", "aisessionstatus", "startdatetime", "enddatetime", "aiinputfile", "aibypassfile", "aioutputfile", "aisessionerror"})
@XmlRootElement(name="aisession")
public class Aisession
{
  protected Long aisessionid;
  protected String aiinstanceid;
  protected String aisessionno;
  protected String aisessionstatus;
  // Both times are required in the binding but stay as raw strings, so no date parsing takes
  // place.
  @XmlElement(required=true)
  protected String startdatetime;
  @XmlElement(required=true)
  protected String enddatetime;

  // A single required child; unlike the list getters, getAiinputfile returns null when it was
  // never set.
  @XmlElement(namespace="http://www.selravia.com/common/gxsevent/v1", required=true)
  protected Aiinputfile aiinputfile;

  // At most one bypass file, optional, so its getter may return null.
  @XmlElement(namespace="http://www.selravia.com/common/gxsevent/v1")
  protected Aibypassfile aibypassfile;

  // Zero or more output files, bound in the same explicit namespace as the other child elements.
  @XmlElement(namespace="http://www.selravia.com/common/gxsevent/v1")
  protected List<Aioutputfile> aioutputfile;

  @XmlElement(namespace="http://www.selravia.com/common/gxsevent/v1")
  protected List<Aisessionerror> aisessionerror;

  public Long getAisessionid()
  {
    return this.aisessionid;
  }

  public void setAisessionid(Long value)
  {
    this.aisessionid = value;
  }

  public String getAiinstanceid()
  {
    return this.aiinstanceid;
  }

  public void setAiinstanceid(String value)
  {
    this.aiinstanceid = value;
  }

  public String getAisessionno()
  {
    return this.aisessionno;
  }

  public void setAisessionno(String value)
  {
    this.aisessionno = value;
  }

  public String getAisessionstatus()
  {
    return this.aisessionstatus;
  }

  public void setAisessionstatus(String value)
  {
    this.aisessionstatus = value;
  }

  public String getStartdatetime()
  {
    return this.startdatetime;
  }

  public void setStartdatetime(String value)
  {
    this.startdatetime = value;
  }

  public String getEnddatetime()
  {
    return this.enddatetime;
  }

  public void setEnddatetime(String value)
  {
    this.enddatetime = value;
  }

  public Aiinputfile getAiinputfile()
  {
    return this.aiinputfile;
  }

  public void setAiinputfile(Aiinputfile value)
  {
    this.aiinputfile = value;
  }

  public Aibypassfile getAibypassfile()
  {
    return this.aibypassfile;
  }

  public void setAibypassfile(Aibypassfile value)
  {
    this.aibypassfile = value;
  }

  // Creates the list on first access and returns it live; it is filled by adding to the returned
  // list.
  public List<Aioutputfile> getAioutputfile()
  {
    if (this.aioutputfile == null) {
      this.aioutputfile = new ArrayList();
    }
    return this.aioutputfile;
  }

  public List<Aisessionerror> getAisessionerror()
  {
    if (this.aisessionerror == null) {
      this.aisessionerror = new ArrayList();
    }
    return this.aisessionerror;
  }
}
