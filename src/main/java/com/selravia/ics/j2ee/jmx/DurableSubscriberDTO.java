package com.selravia.ics.j2ee.jmx;

import java.io.Serializable;
import java.util.Map;

/**
 * Value Object/DTO that has the properties of DURABLE SUBSCRIBER in WebLogic Application Server.
 */
public class DurableSubscriberDTO implements java.io.Serializable, Comparable {

	private static final long serialVersionUID = -5668474448925170543L;
	private String clientId;
	private String name;
	private Boolean active;
	/**
	 * Defaults to "n/a" so toString and callers show a placeholder when no selector is supplied.
	 */
	private String selector = "n/a";
	private Boolean noLocal;
	/**
	 * The counts start at 0 and their setters ignore null, so the getters never return null.
	 */
	private Long messagesCurrentCount = new Long(0);
	private Long messagesPendingCount = new Long(0);
	private Long messagesReceivedCount = new Long(0);
	private Long bytesCurrentCount  = new Long(0);
	private Long bytesPendingCount  = new Long(0);

	public DurableSubscriberDTO(){
		super();
	}
	
	/**
	 * Builds the DTO from attribute name/value pairs. Keys must match exactly and values must
	 * already be String, Boolean or Long, or the cast throws ClassCastException. A missing key
	 * leaves the field's default: null for the id, name and flags, "n/a" for the selector, 0 for
	 * the counts.
	 */
	public DurableSubscriberDTO(Map nameAndValues){
		super();
		this.setName((String)nameAndValues.get("Name"));
		this.setClientId((String)nameAndValues.get("ClientID"));
		this.setActive((Boolean)nameAndValues.get("Active"));
		this.setSelector((String)nameAndValues.get("Selector"));
		this.setNoLocal((Boolean)nameAndValues.get("NoLocal"));
		this.setBytesCurrentCount((Long)nameAndValues.get("BytesCurrentCount"));
		this.setMessagesCurrentCount((Long)nameAndValues.get("MessagesCurrentCount"));
		this.setBytesPendingCount((Long)nameAndValues.get("BytesPendingCount"));
		this.setMessagesPendingCount((Long)nameAndValues.get("MessagesPendingCount"));
		// The value is read under the key "MessagesRecivedCount", spelled as shown.
		this.setMessagesReceivedCount((Long)nameAndValues.get("MessagesRecivedCount"));
	}
	
	public String getClientId() {
		return clientId;
	}

	/**
	 * The method sets the client id value
	 * @param cl
	 */
	public void setClientId(String cl) {
		clientId = cl;
	}

	public Boolean getActive() {
		return active;
	}

	/**
	 * The method sets the active
	 * @param b
	 */
	public void setActive(Boolean b) {
		active = b;
	}

	public String getName() {
		return name;
	}

	/** 
	 * The method sets the name
	 * @param string
	 */
	public void setName(String string) {
		name = string;
	}

	public String getSelector() {
		return selector;
	}

	/**
	 * The method sets the selector
	 * @param string
	 */
	public void setSelector(String string) {
		// A null argument is ignored, so the selector keeps its previous value, initially "n/a".
		if(string != null){
			selector = string;
		}
	}

	public Boolean getNoLocal() {
		return noLocal;
	}

	/**
	 * The method sets the no local
	 * @param local
	 */
	public void setNoLocal(Boolean local) {
		noLocal = local;
	}

	public Long getBytesCurrentCount() {
		return bytesCurrentCount;
	}

	/**
	 * The method sets the bytes current count
	 * @param bytesCurrentCount
	 */
	public void setBytesCurrentCount(Long bytesCurrentCount) {
		// Null is ignored here and in the other count setters, keeping the getters non-null.
		if(bytesCurrentCount != null){
			this.bytesCurrentCount = bytesCurrentCount;
		}
	}

	public Long getBytesPendingCount() {
		return bytesPendingCount;
	}

	/**
	 * The method sets the bytes pending count
	 * @param bytesPendingCount
	 */
	public void setBytesPendingCount(Long bytesPendingCount) {
		if(bytesPendingCount != null){
			this.bytesPendingCount = bytesPendingCount;
		}
	}

	public Long getMessagesCurrentCount() {
		return messagesCurrentCount;
	}

	/**
	 * The method sets the messages current count
	 * @param messagesCurrentCount
	 */
	public void setMessagesCurrentCount(Long messagesCurrentCount) {
		if(messagesCurrentCount != null){
			this.messagesCurrentCount = messagesCurrentCount;
		}
	}

	public Long getMessagesPendingCount() {
		return messagesPendingCount;
	}

	/**
	 * The method sets the messages pending count
	 * @param messagesPendingCount
	 */
	public void setMessagesPendingCount(Long messagesPendingCount) {
		if(messagesPendingCount != null){
			this.messagesPendingCount = messagesPendingCount;
		}
	}

	public Long getMessagesReceivedCount() {
		return messagesReceivedCount;
	}

	/**
	 * The method sets the messages received count
	 * @param messagesReceivedCount
	 */
	public void setMessagesReceivedCount(Long messagesReceivedCount) {
		if(messagesReceivedCount != null){
			this.messagesReceivedCount = messagesReceivedCount;
		}
	}

	/**
	 * The method gets the object as string
	 * @return String
	 */
	public String toString(){
		// Null id, name or flags are printed as "null" by string concatenation.
		StringBuffer sb = new StringBuffer();
		sb.append(" clientId: "+this.getClientId());
		sb.append(" name: "+this.getName());
		sb.append(" selector: "+this.getSelector());
		sb.append(" active: "+this.getActive());
		sb.append(" noLocal: "+this.getNoLocal());
		sb.append(" messagesReceivedCount: "+this.getMessagesReceivedCount());
		sb.append(" messagesCurrentCount: "+this.getMessagesCurrentCount());
		sb.append(" messagesPendingCount: "+this.getMessagesPendingCount());
		sb.append(" bytesCurrentCount: "+this.getBytesCurrentCount());
		sb.append(" bytesPendingCount: "+this.getBytesPendingCount());
		return sb.toString();
	}

	/**
	 * The method compares this object with the specified object.
	 * @param o
	 * @return int
	 */
	public int compareTo(Object o) {
		if (!(o instanceof DurableSubscriberDTO)) {
			return -1;
		}
		DurableSubscriberDTO other = (DurableSubscriberDTO) o;
		if (other.getClientId() == null || this.getClientId() == null) {
			return -1;
		}
		// Orders by client id using String's lexicographic ordering. Name and the counts take no
		// part.
		return this.getClientId().compareTo(other.getClientId());
	}
	
	
}
