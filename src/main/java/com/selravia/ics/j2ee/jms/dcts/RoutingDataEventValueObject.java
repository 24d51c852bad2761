package com.selravia.ics.j2ee.jms.dcts;

import java.io.Serializable;

/**
 * Value object for receiving JMS messages from Routing
 */
public class RoutingDataEventValueObject extends BasicEventValueObject {
	private static final long serialVersionUID = 1L;
	// Delivery header extrinsics
	public routingParam[]	params = null;
    public String			sServiceEndPoint = null;// External ID for physical end point
    public String			sOriginationServiceReference = null;
    /** Name of the file Routing picked up on reaching the delivery stage */
    public String			sSendFileKey = null;		// Reference to the file record

	public RoutingDataEventValueObject() {
		super();
	}

	/**
	 * Overrides Object's method for displaying the content.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());

		sb.append("com.selravia.ics.j2ee.jms.dcts.RoutingDataEventValueObject: " + lineSeparator);
		// A null array prints "NONE", but an empty array prints no params line at all.
		if (null != params) {
			int i = 0;
			for (i = 0; i < params.length; i++) {
				sb.append("params[" + i+ "] key=" + params[i].key + ", val=" + params[i].val + lineSeparator);
			}
		}
		else
			sb.append("params: NONE" + lineSeparator);

		sb.append("sServiceEndPoint: " + 				this.sServiceEndPoint + lineSeparator);
		sb.append("sOriginationServiceReference: " + 	this.sOriginationServiceReference + lineSeparator);
		sb.append("sSendFileKey: " + 					this.sSendFileKey + lineSeparator);

		// Return the completed string
		return sb.toString();
	}

/**
 * This is a non-static inner class, so each instance holds a reference to its enclosing event.
 * Creating one needs an outer instance, and serializing one also serializes that event.
 */
public class routingParam implements Serializable{
	private static final long serialVersionUID = 2286916244402995694L;
	public String key = null;
	public String val = null;
}
}
