/*
 * Stand-in for com.ge.is.venus.edi.EdiInterchangeNull of the outside "venus" EDI library (no
 * registry serves it): the interchange given for data with no recognised envelope (binary, XML,
 * unparsable EDI). It has no values, no separators and nothing to process.
 */
package com.ge.is.venus.edi;

/**
 * An interchange without envelope.
 */
public class EdiInterchangeNull extends EdiInterchange
{
	/**
	 * Creates the empty interchange.
	 */
	public EdiInterchangeNull()
	{
	}
}
