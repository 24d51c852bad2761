package com.selravia.ics.util.zip;

import java.io.IOException;

/**
 * Subclass of IOException, so existing IOException handlers also catch it.
 */
public class ZipException extends IOException {

    private static final long serialVersionUID = 8000196834066748623L;
/**
 * Create a new ZipException.
 */	
	public ZipException() {
		
	}
/**
 * Create a new ZipException with string message.
 */	
	public ZipException(String msg) {
		super(msg);
	}
	
}
