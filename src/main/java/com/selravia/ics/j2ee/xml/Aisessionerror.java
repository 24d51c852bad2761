/*
 * Maps one session-error XML element through JAXB as a required error code and a required error
 * text, both plain strings.
 */
package com.selravia.ics.j2ee.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access; errorcode is written before errortext.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={"errorcode", "errortext"})
@XmlRootElement(name="aisessionerror")
public class Aisessionerror
{
  // The code is a String, so no numeric form is implied or checked.
  @XmlElement(required=true)
  protected String errorcode;
  @XmlElement(required=true)
  protected String errortext;

  public String getErrorcode()
  {
    return this.errorcode;
  }

  public void setErrorcode(String value)
  {
    this.errorcode = value;
  }

  public String getErrortext()
  {
    return this.errortext;
  }

  public void setErrortext(String value)
  {
    this.errortext = value;
  }
}
