/*
 * Stand-in for com.ge.is.venus.ediparser.EdiParserResult of the outside "venus" EDI library (no
 * registry serves it): what one EdiParser.parseOne call yields.
 */
package com.ge.is.venus.ediparser;

import com.ge.is.venus.edi.EdiInterchange;

import java.io.File;

/**
 * The interchange, its status and, for the paging parser, the file holding its data.
 */
public class EdiParserResult
{
	private File fEdi;
	private EdiInterchange interchange;
	private EdiParserStatus status;

	EdiParserResult(File fEdi, EdiInterchange interchange, EdiParserStatus status)
	{
		this.fEdi			= fEdi;
		this.interchange	= interchange;
		this.status			= status;
	}

	/**
	 * @return the file holding the interchange data (parseOne() only), null otherwise
	 */
	public File getEdiFile()
	{
		return fEdi;
	}

	/**
	 * @return the interchange, an EdiInterchangeNull when no envelope was recognised
	 */
	public EdiInterchange getEdiInterchange()
	{
		return interchange;
	}

	/**
	 * @return the status of the parse
	 */
	public EdiParserStatus getEdiParserStatus()
	{
		return status;
	}
}
