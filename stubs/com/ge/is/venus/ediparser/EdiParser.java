/*
 * Stand-in for com.ge.is.venus.ediparser.EdiParser of the outside "venus" EDI library (no registry
 * serves it): splits a stream of EDI interchanges for InterchangeSplitter, one interchange per
 * parseOne call, recognised and walked to its trailer by EdiInterchange. White space between
 * interchanges belongs to none. Data with no supported envelope is returned whole (status 1) so the
 * caller can try it as XML. Each interchange is held in memory before it is written out.
 */
package com.ge.is.venus.ediparser;

import com.ge.is.venus.edi.EdiInterchange;
import com.ge.is.venus.edi.EdiInterchangeNull;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Parses one interchange at a time from a stream.
 */
public class EdiParser
{
	/** The envelopes EdiInterchange recognises. */
	private static final String C_ENVELOPES[] = {
		"com.ge.is.venus.edi.EdiInterchangeAnsi",
		"com.ge.is.venus.edi.EdiInterchangeEdifact",
		"com.ge.is.venus.edi.EdiInterchangeTradacoms",
		"com.ge.is.venus.edi.EdiInterchangeGeis",
		"com.ge.is.venus.edi.EdiInterchangeGS",
		"com.ge.is.venus.edi.EdiInterchangeBG",
	};

	private BufferedInputStream bis;
	private File fPagingDirectory;
	private String sFileName;
	private int nWhiteSpaceRule;
	private boolean bCleanseCRLF = false;
	private boolean bBlankPassword = false;
	private boolean bFinished = false;
	private int nCount = 0;

	/**
	 * A parser whose parseOne() writes each interchange to a file in fPagingDirectory.
	 *
	 * @param sFileName the name the interchange files start with
	 * @param nWhiteSpaceRule 0 keeps white space; 1 (strip) and 2 (LSS) drop the white space that
	 *        follows a segment terminator
	 */
	public EdiParser(BufferedInputStream bis, File fPagingDirectory, String sFileName, int nWhiteSpaceRule)
	{
		this.bis				= bis;
		this.fPagingDirectory	= fPagingDirectory;
		this.sFileName			= sFileName;
		this.nWhiteSpaceRule	= nWhiteSpaceRule;
	}

	/**
	 * A parser for parseOne(ByteArrayOutputStream).
	 */
	public EdiParser(BufferedInputStream bis, int nWhiteSpaceRule)
	{
		this(bis, null, "edi", nWhiteSpaceRule);
	}

	/**
	 * Kept for the callers: every read of this parser already goes on until its buffer is full or
	 * the data ends, so short reads of a paged stream are always retried.
	 */
	public void enableBufferReadRetry()
	{
	}

	/**
	 * @param bCleanseCRLF true removes carriage returns and line feeds that are not the segment
	 *        terminator
	 */
	public void setCleanseCRLF(boolean bCleanseCRLF)
	{
		this.bCleanseCRLF = bCleanseCRLF;
	}

	/**
	 * @param bBlankPassword true turns the password of each start segment to spaces
	 */
	public void setBlankPassword(boolean bBlankPassword)
	{
		this.bBlankPassword = bBlankPassword;
	}

	/**
	 * @return true when the data holds no further interchange
	 */
	public boolean finished()
	{
		return bFinished;
	}

	/**
	 * Parses the next interchange into a file of the paging directory.
	 */
	public EdiParserResult parseOne() throws IOException
	{
		File fEdi = fPagingDirectory == null ? File.createTempFile(sFileName, null)
			: new File(fPagingDirectory, sFileName + "." + (nCount + 1));
		OutputStream os = new BufferedOutputStream(new FileOutputStream(fEdi));

		try
		{
			EdiParserResult result = parse(os);

			return new EdiParserResult(fEdi, result.getEdiInterchange(), result.getEdiParserStatus());
		}
		finally
		{
			os.close();
		}
	}

	/**
	 * Parses the next interchange into barros.
	 */
	public EdiParserResult parseOne(ByteArrayOutputStream barros) throws IOException
	{
		return parse(barros);
	}

	private EdiParserResult parse(OutputStream os) throws IOException
	{
		ByteArrayOutputStream barrosData = new ByteArrayOutputStream();
		EdiInterchange interchange = null;
		EdiParserStatus status = null;

		nCount++;
		skipWhiteSpace();

		if ( bFinished )
			status = new EdiParserStatus(2, "The data consists only of spaces, carriage returns, line feeds or nulls.");
		else if ( (interchange = EdiInterchange.whichInList(bis, barrosData, C_ENVELOPES, true)) == null )
		{
			byte[] barrBuf = new byte[10000];
			int nRead = 0;

			while ( (nRead = bis.read(barrBuf)) != -1 )
				barrosData.write(barrBuf, 0, nRead);
			status = new EdiParserStatus(1, "The data does not start with a supported interchange envelope.");
		}
		else if ( interchange.processAll() )
			status = new EdiParserStatus(0, "Parsed.");
		else
			status = new EdiParserStatus(6, "The interchange trailer is missing.");

		if ( interchange == null )
			interchange = new EdiInterchangeNull();

		os.write(cleanse(barrosData.toByteArray(), interchange));
		skipWhiteSpace();

		return new EdiParserResult(null, interchange, status);
	}

	/**
	 * Applies the password, CR/LF and white space options to the data of a recognised interchange.
	 */
	private byte[] cleanse(byte[] barrData, EdiInterchange interchange)
	{
		if ( interchange instanceof EdiInterchangeNull )
			return barrData;

		if ( bBlankPassword )
		{
			try
			{
				String sStart = interchange.getStartSegment();
				int nAt = new String(barrData, StandardCharsets.ISO_8859_1).indexOf(sStart);
				byte[] barrBlank = StartSegmentBuilder.blankPassword(interchange).getBytes(StandardCharsets.ISO_8859_1);

				if ( nAt >= 0 )
					System.arraycopy(barrBlank, 0, barrData, nAt, barrBlank.length);
			}
			catch(StartSegmentBuilderException ssbe)
			{
				// a start segment without a password element has none to blank
			}
		}

		ByteArrayOutputStream barros = new ByteArrayOutputStream(barrData.length);
		byte byteSegSep = interchange.getSegmentSeparator();
		boolean bAfterTerminator = false;
		boolean bReleased = false;

		for (int nIdx = 0; nIdx < barrData.length; nIdx++)
		{
			byte b = barrData[nIdx];

			if ( b != byteSegSep && (bCleanseCRLF && (b == '\r' || b == '\n')
					|| nWhiteSpaceRule != 0 && bAfterTerminator && isWhiteSpace(b)) )
				continue;

			bAfterTerminator	= ! bReleased && b == byteSegSep;
			bReleased			= ! bReleased && interchange.hasReleaseCharacterDefined() && b == interchange.getReleaseCharacter();
			barros.write(b);
		}
		return barros.toByteArray();
	}

	private void skipWhiteSpace() throws IOException
	{
		int nByte = 0;

		do
		{
			bis.mark(1);
			nByte = bis.read();
		}
		while ( nByte != -1 && isWhiteSpace((byte)nByte) );

		if ( nByte == -1 )
			bFinished = true;
		else
			bis.reset();
	}

	private static boolean isWhiteSpace(byte b)
	{
		return b == ' ' || b == '\r' || b == '\n' || b == '\t' || b == 0;
	}
}
