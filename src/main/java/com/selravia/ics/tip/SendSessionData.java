/*
 * Serializable holder for what one send needs: the interchange bytes, the user session, party ids
 * and addresses, references and envelope details. Most fields come from the 15-argument
 * constructor. The session, bytes, control number, envelope type, position, date and time have
 * getters but no setters, so a no-arg instance leaves them null or 0. The data type, recovery flag
 * and both service references are set only through setters. The envelope type is kept here as a
 * string, whereas MetaData keeps a standard as an int code.
 */
package com.selravia.ics.tip;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;

import java.io.Serializable;

public class SendSessionData implements Serializable {

    public SendSessionData() {
        super();
    }

    /**
     * The byte array reference is stored as passed, so later changes the caller makes to that
     * array show through getInterchange.
     */
    public SendSessionData(ICSUserSession userSession, byte[] bytearrInterchange, String sSender, String sSenderQualifier, String sReceiver, String sReceiverQualifier, String sSenderQualifiedAddress, String sReceiverQualifiedAddress, String sSnrf, String sAprf, String sControlNumber, String sEnvelopeType, int nPosition, String sInterchangeDate, String sInterchangeTime) {
        this.userSession = userSession;
        this.sSender = sSender;
        this.sSenderQualifier = sSenderQualifier;
        this.sReceiver = sReceiver;
        this.sReceiverQualifier = sReceiverQualifier;
        this.sSenderQualifiedAddress = sSenderQualifiedAddress;
        this.sReceiverQualifiedAddress = sReceiverQualifiedAddress;
        this.sSnrf = sSnrf;
        this.sAprf = sAprf;
        this.bytearrInterchange = bytearrInterchange;
        this.sControlNumber = sControlNumber;
        this.sEnvelopeType = sEnvelopeType;
        this.nPosition = nPosition;
        this.sInterchangeDate = sInterchangeDate;
        this.sInterchangeTime = sInterchangeTime;
    }

    public void setSender(String sSender) {
        this.sSender = sSender;
    }

    public String getSender() {
        return sSender;
    }

    public void setSenderQualifier(String sSenderQual) {
        this.sSenderQualifier = sSenderQual;
    }

    public String getSenderQualifier() {
        return sSenderQualifier;
    }

    public void setReceiver(String sReceiver) {
        this.sReceiver = sReceiver;
    }

    public String getReceiver() {
        return sReceiver;
    }

    public void setReceiverQualifier(String sReceiverQual) {
        this.sReceiverQualifier = sReceiverQual;
    }

    public String getReceiverQualifier() {
        return sReceiverQualifier;
    }

    public void setSenderQualifiedAddress(String sSenderQualifiedAddress) {
        this.sSenderQualifiedAddress = sSenderQualifiedAddress;
    }

    public String getSenderQualifiedAddress() {
        return sSenderQualifiedAddress;
    }

    public void setReceiverQualifiedAddress(String sReceiverQualifiedAddress) {
        this.sReceiverQualifiedAddress = sReceiverQualifiedAddress;
    }

    public String getReceiverQualifiedAddress() {
        return sReceiverQualifiedAddress;
    }

    public void setSNRF(String sSnrf) {
        this.sSnrf = sSnrf;
    }

    public String getSNRF() {
        return sSnrf;
    }

    public void setAPRF(String sAprf) {
        this.sAprf = sAprf;
    }

    public String getAPRF() {
        return sAprf;
    }

    /**
     * Any char is accepted. The default 'B' equals TIPDataFileHeader.BINARY, and 'C' and 'X' are
     * that class's other data type codes.
     */
    public void setDataType(char cDataType) {
        this.cDataType = cDataType;
    }

    public char getDataType() {
        return cDataType;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getInterchange() {
        return bytearrInterchange;
    }

    public ICSUserSession getUserSession() {
        return userSession;
    }

    public String getControlNumber() {
        return sControlNumber;
    }

    public String getEnvelopeType() {
        return sEnvelopeType;
    }

    public int getPosition() {
        return nPosition;
    }

    public String getInterchangeDate() {
        return sInterchangeDate;
    }

    public String getInterchangeTime() {
        return sInterchangeTime;
    }

    /**
     * Defaults to false, and no constructor sets it.
     */
    public void setRecovery(boolean b) {
        bIsRecovery = b;
    }

    public boolean isRecovery() {
        return bIsRecovery;
    }

    public void setServiceReference(String sServiceRef) {
        this.sServiceReference = sServiceRef;
    }

    public String getServiceReference() {
        return this.sServiceReference;
    }

    /**
     * The internal and external service references are stored separately, and neither constructor
     * sets them.
     */
    public void setInternalServiceReference(String sIntServiceRef) {
        this.sInternalServiceReference = sIntServiceRef;
    }

    public String getInternalServiceReference() {
        return this.sInternalServiceReference;
    }    
    
    public void validate() {
        
    }
    
    // Field member variables.
    private String sSender = null;
    private String sSenderQualifier = null;
    private String sReceiver = null;
    private String sReceiverQualifier = null;
    private String sSenderQualifiedAddress = null;
    private String sReceiverQualifiedAddress = null;
    private String sSnrf = null;
    private String sAprf = null;
    /**
     * Defaults to the binary code unless setDataType is called.
     */
    private char cDataType = 'B';
    private String sControlNumber = null;
    private String sEnvelopeType = null;
    /**
     * Set only by the full constructor; a no-arg instance keeps 0.
     */
    private int nPosition = 0;
    private String sInterchangeDate = null;
    private String sInterchangeTime = null;
    private boolean bIsRecovery = false;
    private String sInternalServiceReference = null;    
    private String sServiceReference = null;
    /**
     * Stays null in a no-arg instance, because no setter exists for it.
     */
    private byte[] bytearrInterchange = null;
    private ICSUserSession userSession = null;
}
