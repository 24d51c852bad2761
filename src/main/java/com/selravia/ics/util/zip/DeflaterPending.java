/*
 * Passes the fixed value 65536 to PendingBuffer and adds nothing else.
 */
package com.selravia.ics.util.zip;

class DeflaterPending extends PendingBuffer {
	public DeflaterPending() {
		super(65536);
	}
}
