package com.selravia.ics.j2ee.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ftpprotocol/v1}ciid"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ftpprotocol/v1}host" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ftpprotocol/v1}port" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ftpprotocol/v1}sourcehost" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ftpprotocol/v1}sourceport" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ftpprotocol/v1}username" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ftpprotocol/v1}mode" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ftpprotocol/v1}type" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ftpprotocol/v1}filename" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ftpprotocol/v1}sizeinbytes" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ftpprotocol/v1}passive" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ftpprotocol/v1}directory" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ftpprotocol/v1}command"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ftpprotocol/v1}datahost" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ftpprotocol/v1}dataport" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ftpprotocol/v1}datasourcehost" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ftpprotocol/v1}datasourceport" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ftpprotocol/v1}emulation" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ftpprotocol/v1}restart" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ftpprotocol/v1}sitecertdn" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ftpprotocol/v1}clientcertdn" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ftpprotocol/v1}site" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ftpprotocol/v1}faileduserid" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.selravia.com/common/gxsevent/ftpprotocol/v1}failednodeid" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
        {
                "ciid",
                "host",
                "port",
                "sourcehost",
                "sourceport",
                "username",
                "mode",
                "type",
                "filename",
                "sizeinbytes",
                "passive",
                "directory",
                "command",
                "datahost",
                "dataport",
                "datasourcehost",
                "datasourceport",
                "emulation",
                "restart",
                "sitecertdn",
                "clientcertdn",
                "site",
                "faileduserid",
                "failednodeid"
        })
@XmlRootElement(namespace = "http://www.selravia.com/common/gxsevent/ftpprotocol/v1", name = "ftpprotocol")
public class Ftpprotocol
{
    // The fields marshal in propOrder sequence, which matches the schema's sequence, so a new
    // field must go into propOrder at its schema position. Ciid is one of only two required
    // elements, and the setter does not enforce it.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ftpprotocol/v1", required = true)
    protected String ciid;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ftpprotocol/v1")
    protected String host;
    // The port is kept as text with no numeric or range check. Any string set here is written out
    // as is.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ftpprotocol/v1")
    protected String port;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ftpprotocol/v1")
    protected String sourcehost;
    // Sourceport is unchecked text as well, so a value outside the valid port range is written
    // unchanged.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ftpprotocol/v1")
    protected String sourceport;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ftpprotocol/v1")
    protected String username;
    // Mode and type are free text. Nothing here restricts them to a fixed set of values.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ftpprotocol/v1")
    protected String mode;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ftpprotocol/v1")
    protected String type;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ftpprotocol/v1")
    protected String filename;
    // The size is a String, not a number. Callers that parse it must handle non-numeric text and
    // values too large for an int.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ftpprotocol/v1")
    protected String sizeinbytes;
    // Passive is a String rather than a boolean, so readers must compare text and cannot rely on a
    // fixed spelling.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ftpprotocol/v1")
    protected String passive;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ftpprotocol/v1")
    protected String directory;
    // Command is required even though it sits after many optional elements. Those earlier elements
    // may be absent, but command must be set before marshalling if the output has to validate.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ftpprotocol/v1", required = true)
    protected String command;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ftpprotocol/v1")
    protected String datahost;
    // Dataport, like the other ports, is unvalidated text.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ftpprotocol/v1")
    protected String dataport;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ftpprotocol/v1")
    protected String datasourcehost;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ftpprotocol/v1")
    protected String datasourceport;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ftpprotocol/v1")
    protected String emulation;
    // Restart is the only numeric field and is boxed as Long, so null means the element is absent.
    // Assigning getRestart() to a primitive long throws NullPointerException when no restart was
    // present.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ftpprotocol/v1")
    protected Long restart;
    // The certificate distinguished names are held as plain strings and are not parsed or
    // normalised here.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ftpprotocol/v1")
    protected String sitecertdn;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ftpprotocol/v1")
    protected String clientcertdn;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ftpprotocol/v1")
    protected String site;
    // Faileduserid and failednodeid are optional text. Null leaves each element out of the output.
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ftpprotocol/v1")
    protected String faileduserid;
    @XmlElement(namespace = "http://www.selravia.com/common/gxsevent/ftpprotocol/v1")
    protected String failednodeid;

    /**
     * Gets the value of the ciid property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCiid()
    {
        return ciid;
    }

    /**
     * Sets the value of the ciid property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCiid(String value)
    {
        // The setter accepts null even though ciid is required. Marshalling then writes no ciid
        // element.
        this.ciid = value;
    }

    /**
     * Gets the value of the host property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getHost()
    {
        return host;
    }

    /**
     * Sets the value of the host property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setHost(String value)
    {
        this.host = value;
    }

    /**
     * Gets the value of the port property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPort()
    {
        return port;
    }

    /**
     * Sets the value of the port property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPort(String value)
    {
        this.port = value;
    }

    /**
     * Gets the value of the sourcehost property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSourcehost()
    {
        return sourcehost;
    }

    /**
     * Sets the value of the sourcehost property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSourcehost(String value)
    {
        this.sourcehost = value;
    }

    /**
     * Gets the value of the sourceport property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSourceport()
    {
        return sourceport;
    }

    /**
     * Sets the value of the sourceport property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSourceport(String value)
    {
        this.sourceport = value;
    }

    /**
     * Gets the value of the username property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUsername()
    {
        return username;
    }

    /**
     * Sets the value of the username property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUsername(String value)
    {
        this.username = value;
    }

    /**
     * Gets the value of the mode property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMode()
    {
        return mode;
    }

    /**
     * Sets the value of the mode property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMode(String value)
    {
        this.mode = value;
    }

    /**
     * Gets the value of the type property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getType()
    {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setType(String value)
    {
        this.type = value;
    }

    /**
     * Gets the value of the filename property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getFilename()
    {
        return filename;
    }

    /**
     * Sets the value of the filename property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setFilename(String value)
    {
        this.filename = value;
    }

    /**
     * Gets the value of the sizeinbytes property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSizeinbytes()
    {
        return sizeinbytes;
    }

    /**
     * Sets the value of the sizeinbytes property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSizeinbytes(String value)
    {
        this.sizeinbytes = value;
    }

    /**
     * Gets the value of the passive property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPassive()
    {
        return passive;
    }

    /**
     * Sets the value of the passive property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPassive(String value)
    {
        this.passive = value;
    }

    /**
     * Gets the value of the directory property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDirectory()
    {
        return directory;
    }

    /**
     * Sets the value of the directory property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDirectory(String value)
    {
        this.directory = value;
    }

    /**
     * Gets the value of the command property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCommand()
    {
        return command;
    }

    /**
     * Sets the value of the command property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCommand(String value)
    {
        // The setter accepts null even though command is required, and the output then lacks it.
        this.command = value;
    }

    /**
     * Gets the value of the datahost property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDatahost()
    {
        return datahost;
    }

    /**
     * Sets the value of the datahost property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDatahost(String value)
    {
        this.datahost = value;
    }

    /**
     * Gets the value of the dataport property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDataport()
    {
        return dataport;
    }

    /**
     * Sets the value of the dataport property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDataport(String value)
    {
        this.dataport = value;
    }

    /**
     * Gets the value of the datasourcehost property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDatasourcehost()
    {
        return datasourcehost;
    }

    /**
     * Sets the value of the datasourcehost property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDatasourcehost(String value)
    {
        this.datasourcehost = value;
    }

    /**
     * Gets the value of the datasourceport property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDatasourceport()
    {
        return datasourceport;
    }

    /**
     * Sets the value of the datasourceport property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDatasourceport(String value)
    {
        this.datasourceport = value;
    }

    /**
     * Gets the value of the emulation property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getEmulation()
    {
        return emulation;
    }

    /**
     * Sets the value of the emulation property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setEmulation(String value)
    {
        this.emulation = value;
    }

    /**
     * Gets the value of the restart property.
     *
     * @return possible object is
     * {@link Long }
     */
    public Long getRestart()
    {
        // This may return null when no restart element was present. Check it before unboxing.
        return restart;
    }

    /**
     * Sets the value of the restart property.
     *
     * @param value allowed object is
     *              {@link Long }
     */
    public void setRestart(Long value)
    {
        // Passing null removes restart from the marshalled output. Any other value is written as a
        // long.
        this.restart = value;
    }

    /**
     * Gets the value of the sitecertdn property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSitecertdn()
    {
        return sitecertdn;
    }

    /**
     * Sets the value of the sitecertdn property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSitecertdn(String value)
    {
        this.sitecertdn = value;
    }

    /**
     * Gets the value of the clientcertdn property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getClientcertdn()
    {
        return clientcertdn;
    }

    /**
     * Sets the value of the clientcertdn property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setClientcertdn(String value)
    {
        this.clientcertdn = value;
    }

    /**
     * Gets the value of the site property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSite()
    {
        return site;
    }

    /**
     * Sets the value of the site property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSite(String value)
    {
        this.site = value;
    }

    /**
     * Gets the value of the faileduserid property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getFaileduserid()
    {
        return faileduserid;
    }

    /**
     * Sets the value of the faileduserid property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setFaileduserid(String value)
    {
        this.faileduserid = value;
    }

    /**
     * Gets the value of the failednodeid property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getFailednodeid()
    {
        return failednodeid;
    }

    /**
     * Sets the value of the failednodeid property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setFailednodeid(String value)
    {
        this.failednodeid = value;
    }

}
