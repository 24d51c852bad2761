package com.selravia.ics.util.zip;

/**
 * Checked and not an IOException, so stream callers must handle it separately.
 */
public class DataFormatException extends Exception {

    private static final long serialVersionUID = 2219632870893641452L;
/**
 * Create a new data format exception (error).
 */	
	public DataFormatException() {		
	}
/**
 * Create a new data format exception (error) with the given message.
 */	
	public DataFormatException(String msg) {
		super(msg);
	}
	
}
