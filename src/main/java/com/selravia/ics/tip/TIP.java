/*
 * A record that renders itself as a message string through toMessage().
 */
package com.selravia.ics.tip;

public interface TIP {
	public String toMessage();
}
