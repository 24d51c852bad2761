/*
 * Stand-in for com.ge.is.venus.ediparser.StartSegmentBuilderException of the outside "venus" EDI
 * library (no registry serves it): StartSegmentBuilder could not build the start segment.
 */
package com.ge.is.venus.ediparser;

/**
 * The start segment could not be built for the given interchange and address.
 */
public class StartSegmentBuilderException extends Exception
{
	/**
	 * @param sMessage what went wrong
	 */
	public StartSegmentBuilderException(String sMessage)
	{
		super(sMessage);
	}
}
