package com.selravia.ics.j2ee.jms;

import java.io.Serializable;

/**
 * Wrapper class for encapsulating a payload for cross-node operations, and a 
 * server identification string. The payload is typically any object implementing
 * a BaseQueueEvent inteface.
 */	
public class MessageDTO implements Serializable  {
	
	/**
	 * A fixed ID keeps the serialized form compatible only while the fields stay unchanged.
	 */
	private static final long serialVersionUID = -8528141001446162717L;
	
	/**
	 * Constructor
	 * 
	 * @param queEvent the BaseQueueEvent ultimately send to the same named 
	 * JMS Queue of the client process on the destination server as the source client resides in
	 */
	public MessageDTO (BaseQueueEvent queEvent){
		// Server stays null until setServer is called, and the event can be replaced later through
		// setEvent.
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
        // Relies on the event's own toString; a null event or server prints as "null".
        return " MessageDTO..event:" + event + " server:" + server;
    }
}
