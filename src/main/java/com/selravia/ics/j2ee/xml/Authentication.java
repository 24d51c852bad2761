/*
 * Maps an authentication XML element through JAXB. Its root element and all four children are in
 * one explicit namespace. The ciid, userid and status are strings, and the timestamp is an
 * XMLGregorianCalendar. Every field is required and has a plain getter and setter.
 */
package com.selravia.ics.j2ee.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Field access with a fixed element order ending in timestamp; the root element declares its own
 * namespace instead of relying on package defaults.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={"ciid", "userid", "authstatus", "timestamp"})
@XmlRootElement(name="authentication", namespace="http://www.selravia.com/common/gxsevent/authentication/v1")
public class Authentication
{
  @XmlElement(namespace="http://www.selravia.com/common/gxsevent/authentication/v1", required=true)
  protected String ciid;

  @XmlElement(namespace="http://www.selravia.com/common/gxsevent/authentication/v1", required=true)
  protected String userid;

  // The status is free text; no allowed values are enforced here.
  @XmlElement(namespace="http://www.selravia.com/common/gxsevent/authentication/v1", required=true)
  protected String authstatus;

  // Parsed into an XMLGregorianCalendar on unmarshalling, which keeps the XML lexical fields such
  // as timezone instead of converting to a java.util type.
  @XmlElement(namespace="http://www.selravia.com/common/gxsevent/authentication/v1", required=true)
  protected XMLGregorianCalendar timestamp;

  public String getCiid()
  {
    return this.ciid;
  }

  public void setCiid(String value)
  {
    this.ciid = value;
  }

  public String getUserid()
  {
    return this.userid;
  }

  public void setUserid(String value)
  {
    this.userid = value;
  }

  public String getAuthstatus()
  {
    return this.authstatus;
  }

  public void setAuthstatus(String value)
  {
    this.authstatus = value;
  }

  public XMLGregorianCalendar getTimestamp()
  {
    return this.timestamp;
  }

  public void setTimestamp(XMLGregorianCalendar value)
  {
    this.timestamp = value;
  }
}
