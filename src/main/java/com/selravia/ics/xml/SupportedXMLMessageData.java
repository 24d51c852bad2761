/*
 * Holds the element paths from which one configured message type's routing and control values are
 * read. XMLDocFactory.loadSupportedXMLMessages fills each instance by calling the setter named
 * "set" plus a configuration element's local name, so renaming a setter changes which element it
 * accepts. The filled instance is then handed to GenericXMLDoc.
 */
package com.selravia.ics.xml;

public class SupportedXMLMessageData {
    /**
     * Each path stays null when the configuration omits the matching element.
     */
    private String controllingAgencyPath;
    private String versionPath;
    private String senderQualifierPath;
    private String senderIDPath;
    private String receiverQualifierPath;
    private String receiverIDPath;
    private String controlNumberPath;
    
    public SupportedXMLMessageData() {
    }
    
    public void setControllingAgencyPath(String value) {
        this.controllingAgencyPath = value;
    }
    public String getControllingAgencyPath() {
        return controllingAgencyPath;
    }

    public void setVersionPath(String value) {
        this.versionPath = value;
    }
    public String getVersionPath() {
        return versionPath;
    }

    public void setSenderQualifierPath(String value) {
        this.senderQualifierPath = value;
    }
    public String getSenderQualifierPath() {
        return senderQualifierPath;
    }

    public void setSenderIDPath(String value) {
        this.senderIDPath = value;
    }
    public String getSenderIDPath() {
        return senderIDPath;
    }

    public void setReceiverQualifierPath(String value) {
        this.receiverQualifierPath = value;
    }
    public String getReceiverQualifierPath() {
        return receiverQualifierPath;
    }

    public void setReceiverIDPath(String value) {
        this.receiverIDPath = value;
    }
    public String getReceiverIDPath() {
        return receiverIDPath;
    }

    public void setControlNumberPath(String value) {
        this.controlNumberPath = value;
    }
    public String getControlNumberPath() {
        return controlNumberPath;
    }
}
