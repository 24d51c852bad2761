/*
 * Collects report file names in an ArrayList built by the constructor; getReportArray returns that
 * live list, not a copy.
 */
package com.selravia.ics.valueobjects;

import java.io.Serializable;

public class ICSReportData implements Serializable {
	
	static final long serialVersionUID = 2003070200000000000L;
	
	public ICSReportData() {
		arrList = new java.util.ArrayList();
	}
	public void addReportFileName ( String sFileName ) {
		arrList.add ( sFileName );
	}
	public java.util.ArrayList getReportArray ( ) {
		return arrList;
	}
	private java.util.ArrayList arrList = null;
}
