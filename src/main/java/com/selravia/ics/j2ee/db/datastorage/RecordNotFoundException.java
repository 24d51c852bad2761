/*
 * Checked exception, message only, raised by the data store's lookups, inserts and deletes.
 */
package com.selravia.ics.j2ee.db.datastorage;

public class RecordNotFoundException extends Exception {

	public RecordNotFoundException(String sMessage) {
		super(sMessage);
	}//constructor	
	
}//RecordNotFoundException
