package com.selravia.ics.j2ee.icssvcs;

import com.selravia.ics.valueobjects.ICMetaData;

/**
 * Contains summary information for the interchanges received for a receive operation
 */
public class ReceiveInfo {
	/**
	 * Filled by the receive service. The count stays 0 and the metadata null until set; the array
	 * is stored as given, not copied.
	 */
	private int numInterchanges;
	private ICMetaData[] arrICMetaData;
	public void setNumInterchanges(int numInterchanges) {
		this.numInterchanges = numInterchanges;
	}
	public int getNumInterchanges() {
		return numInterchanges;
	}
	public void setICMetaData(ICMetaData[] icMetaData) {
		arrICMetaData = icMetaData;
	}
	public ICMetaData[] getICMetaData(){ 
		return arrICMetaData;
	}
}
