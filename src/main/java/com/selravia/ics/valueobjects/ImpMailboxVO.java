/*
 * Serializable carrier for a SendOptionData and a sender user, both fixed at construction. It also
 * holds receiver and dispatch node ids, which start null and are filled in later through their
 * setters. toString joins all four fields into one line.
 */
package com.selravia.ics.valueobjects;

import java.io.Serializable;

public class ImpMailboxVO implements Serializable {

    private static final long serialVersionUID = 1L;
    private SendOptionData sod;
    private String senderUser;
    private String receiverNodeId;
    private String dispatchNodeId;

    public ImpMailboxVO(SendOptionData sod, String senderUser) {
        this.sod = sod;
        this.senderUser = senderUser;
    }

    public String getSenderUser() {
        return this.senderUser;
    }

    public SendOptionData getSod() {
        return this.sod;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        sb.append("class: " + getClass());
        sb.append(" sod: " + sod.toString());
        sb.append(" senderUser: " + senderUser);
        sb.append(" receiverNodeId: " + receiverNodeId);
        sb.append(" dispatchNodeId: " + dispatchNodeId);

        return sb.toString();
    }

    public String getReceiverNodeId() {
        return receiverNodeId;
    }

    public void setReceiverNodeId(String receiverNodeId) {
        this.receiverNodeId = receiverNodeId;
    }

    public String getDispatchNodeId() {
        return dispatchNodeId;
    }

    public void setDispatchNodeId(String dispatchNodeId) {
        this.dispatchNodeId = dispatchNodeId;
    }
}
