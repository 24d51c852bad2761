/*
 * Serializable holder for four version strings: major, minor, build and revision. Each is set and
 * read on its own, and the strings are kept as given, so no numeric ordering or parsing happens
 * here.
 */
package com.selravia.ics.valueobjects;

import java.io.Serializable;

public class ICSServiceInfo implements Serializable {

	static final long serialVersionUID = 2003070200000000000L;

	private String versionMajor;
	private String versionMinor;
	private String build;
	private String revision;
	
	public void setVersionMajor ( String val ) {
		this.versionMajor = val;
	}
	
	public String getVersionMajor () {
		return versionMajor;
	}
	
	public void setVersionMinor ( String val ) {
		this.versionMinor = val;
	}
	
	public String getVersionMinor () {
		return versionMinor;
	}
	
	public void setBuild ( String val ) {
		this.build = val;
	}
	
	public String getBuild () {
		return build;
	}
	
	public void setRevision ( String val ) {
		this.revision = val;
	}
	
	public String getRevision () {
		return revision;
	}
}
