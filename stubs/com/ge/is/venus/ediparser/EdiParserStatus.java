/*
 * Stand-in for com.ge.is.venus.ediparser.EdiParserStatus of the outside "venus" EDI library (no
 * registry serves it): the outcome of one EdiParser.parseOne call. The codes are those
 * InterchangeSplitter tells apart: 0 parsed, 1 no supported envelope (the data may be XML),
 * 2 nothing but white space, 6 the interchange trailer is missing.
 */
package com.ge.is.venus.ediparser;

/**
 * Status code and text of one parse.
 */
public class EdiParserStatus
{
	private int nStatusCode;
	private String sStatusText;

	EdiParserStatus(int nStatusCode, String sStatusText)
	{
		this.nStatusCode	= nStatusCode;
		this.sStatusText	= sStatusText;
	}

	/**
	 * @return 0 when the interchange parsed, else the error code
	 */
	public int getStatusCode()
	{
		return nStatusCode;
	}

	/**
	 * @return the status as text
	 */
	public String getStatusText()
	{
		return sStatusText;
	}
}
