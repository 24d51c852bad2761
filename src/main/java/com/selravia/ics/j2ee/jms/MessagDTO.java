package com.selravia.ics.j2ee.jms;

import java.io.Serializable;

/**
 * Wrapper class for encapsulating a payload for cross-node operations, and a 
 * server identification string. The payload is typically any object implementing
 * a BaseQueueEvent inteface.
 */	
public class MessagDTO implements Serializable  {
	
	/**
	 * Same ID as MessageDTO, but serialization also checks the class name, so the two classes
	 * cannot be read as each other.
	 */
	private static final long serialVersionUID = -8528141001446162717L;
	
	/**
	 * Constructor
	 * 
	 * @param queEvent the BaseQueueEvent ultimately send to the same named 
	 * JMS Queue of the client process on the destination server as the source client resides in
	 */
	public MessagDTO (BaseQueueEvent queEvent){
		// The event is serialized with this wrapper, so it and everything it references must be
		// serializable.
		event = queEvent;
	}
	//Payload
	private BaseQueueEvent event = null;
	//Server host name/IP address
	private String server = null;
	
	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}	

	public BaseQueueEvent getEvent() {
		return event;
	}

	public void setEvent(BaseQueueEvent event) {
		this.event = event;
	}
	
    /**
     * Return event in string form
     */
    @Override
    public String toString(){
        // Prints with the MessageDTO label, the same text as that class, using the event's own
        // toString.
        return " MessageDTO..event:" + event + " server:" + server;
    }
}
