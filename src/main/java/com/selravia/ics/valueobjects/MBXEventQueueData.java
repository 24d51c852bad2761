package com.selravia.ics.valueobjects;

import java.io.Serializable;

/**
 * This class contains all mailbox event queue definitions.
 */
public class MBXEventQueueData implements Serializable{
	
	static final long serialVersionUID = 2003070200000000000L;
	
    /**
     * broadcastType starts as the char default of zero, which matches none of these codes until
     * setBroadcastType is called.
     */
    public static char C_BROADCASTTYPE_ANY_AND_ALL = 'A';
    public static char C_BROADCASTTYPE_SENDER_ONLY = 'S';
    public static char C_BROADCASTTYPE_RECEIVER_ONLY = 'R'; 

    private String eventQueue;
    private char broadcastType;
    
    /**
     * Returns the broadcast type this event queue is defined as.
     */
    public char getBroadcastType() {
        return broadcastType;
    }

    /**
     *
     * @param broadcastType
     */
    public void setBroadcastType(char broadcastType) {
        this.broadcastType = broadcastType;
    }

    /**
     *
     * @return eventQueue
     */
    public String getEventQueue() {
        return eventQueue;
    }

    /**
     *
     * @param eventQueue
     */
    public void setEventQueue(String eventQueue) {
        this.eventQueue = eventQueue;
    }
}
