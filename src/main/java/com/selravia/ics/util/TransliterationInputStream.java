package com.selravia.ics.util;

import com.selravia.ics.exceptions.InvalidTransliterationDataException;
import com.selravia.ics.exceptions.ServiceException;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSService;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceHome;
import com.selravia.ics.valueobjects.TranslitData;

import java.io.IOException;
import java.io.InputStream;

/**
 * <code>TransliterationInputStream</code> provides a filtering
 * InputStream that translates the bytes contained in the stream
 * from a native character set to an international character set.
 * 
 */
public class TransliterationInputStream
extends InputStream
{
	/**
	 * Binary data, which is interpreted as a byte translation table.
	 */
	private byte barrTranslitData[];
	/**
	 * String identifier for the <code>TranslitData</code> object from which
	 * the table data was obtained.
	 */
	private String sTranslitDataKey;
	/**
	 * InputStream from which data is to be filtered and translated.
	 */
	private InputStream isSource;

	/**
	 * Construct a new <code>TransliterationInputStream</code> from a
	 * translation table data byte array, and an InputStream of data to be
	 * filtered and translated. The table must be 256 bytes (or more)
	 * in length. If the table is more than 256 bytes, only the first
	 * 256 bytes will be used.
	 * 
	 * @param translitData byte[]
	 * @param in InputStream
	 * @exception InvalidTransliterationDataException
	 * @exception NullPointerException
	 */
	public TransliterationInputStream(byte[] translitData,
	                                  InputStream in)
	throws
	  InvalidTransliterationDataException,
	  NullPointerException
	{
		// Null arguments are checked before the table length.
		if (translitData == null ||
		    in == null)
		{
			throw new NullPointerException();
		}
		// Every unsigned byte value 0..255 is used as an index, so at least 256 entries are
		// required. Entries beyond index 255 are never read.
		if (translitData.length < 256)
		{
			throw new InvalidTransliterationDataException();
		}
		// The array is kept by reference, so later changes to it alter the translation.
		barrTranslitData = translitData;
		isSource = in;
	}

	/**
	 * Construct a new <code>TransliterationInputStream</code> by looking
	 * up translation table data, based on the specified parameters and an
	 * InputStream of data to be filtered and translated. This constructor
	 * invokes an EJB and may incur some overhead. If a translation
	 * table cannot be located, the <code>TransliterationInputStream</code>
	 * returned will perform no translation.
	 *
	 * @param tableType char
	 * @param sndrUserNo Long
	 * @param rcvrUserNo Long
	 * @param allowDef boolean
	 * @param in InputStream
	 * @exception NullPointerException
	 * @exception ServiceException
	 */
	public TransliterationInputStream(char tableType,
	                                  Long sndrUserNo,
	                                  Long rcvrUserNo,
	                                  boolean allowDef,
	                                  InputStream in)
	throws
	  NullPointerException,
	  ServiceException
	{

		if (in == null)
		{
			throw new NullPointerException();
		}
		
		isSource = in;
		try
		{
			// get an object for the ICSService EJB to perform
			// the top-level work for this operation.
			ServiceLocator locator = ServiceLocator.getInstance();
			ICSServiceHome home = (ICSServiceHome)
			  locator.getRemoteHome("com.selravia.ics.j2ee.ejb.icssvcs.ICSService");
			ICSService ejb = home.create();
            
			TranslitData translitData =
			  ejb.getTranslitTable(tableType,
			                       sndrUserNo,
			                       rcvrUserNo,
			                       allowDef);

			// A null result, or a table shorter than 256 bytes, leaves barrTranslitData null, and
			// the stream then passes bytes through unchanged.
			if (translitData != null)
			{
				barrTranslitData = translitData.getTranslitData();
				// The key is kept even when a short table is discarded below.
				sTranslitDataKey = translitData.getTranslitDataKey();
				//check on number of bytes
				if (barrTranslitData != null &&
				    barrTranslitData.length < 256)
				{
					barrTranslitData = null;
				}
			}

			ejb.remove();

		}
		catch(Exception ex)
		{
			// Any failure in the lookup, create or table fetch is rethrown as a ServiceException
			// carrying the cause.
			throw new ServiceException
			("TransliterationInputStream - Core service exception " +
			 "encountered. Error: " +
			 ex, ex);
		}
	}

	/**
	 * Get the transliteration table key. The key is <code>null</code> if
	 * no transliteration table was associated with the parameters
	 * passed during construction.
	 *
	 * @return String
	 */
	public String getTranslitDataKey()
	{
		return sTranslitDataKey;
	}

	/**
	 * Reads the next byte of data from the input stream.
	 *
	 * @return int
	 * @throws IOException
	 */
	public int read()
	throws IOException
	{
		int byteVal = isSource.read();
		// -1 marks the end of the stream and is passed through untranslated
		if (byteVal >= 0 && barrTranslitData != null)
		{
			// The & 0xff keeps the result in 0..255, so a translated byte can never read as end of
			// stream. For example, a table entry of (byte)0x80 returns 128, not -128.
			byteVal = barrTranslitData[byteVal] & 0xff;
		}
		return byteVal;
	}

	/**
	 * Reads some number of bytes from the input stream and stores them into
	 * the buffer array b.
	 *
	 * @param b byte[]
	 * @param off int
	 * @param len int
	 * @return int
	 * @throws IOException
	 * 
	 */
	public int read(byte[] b, int off, int len)
	throws IOException
	{
		// Only the bytes just read, b[off] through b[off+bytesRead-1], are translated. A result of
		// 0 or -1 is returned unchanged.
		int bytesRead = isSource.read(b, off, len);
		if (bytesRead > 0 &&
		    barrTranslitData != null)
		{
			for (int i = off; i < (bytesRead + off); i++)
			{
				//strip the sign extension to get an index of 0..255
				int byteVal = 0;
				byte bVal = b[i];
				if (bVal < 0)
				{
					// XOR with 0xffffff00 clears the sign-extended upper bits, the same as bVal &
					// 0xff. For example, -1 becomes 255 and -128 becomes 128.
					byteVal = ( bVal ^ 0xffffff00);
				}
				else
				{
					byteVal = bVal;
				}
				//get from table
				b[i] = barrTranslitData[byteVal];
			}
		}
		return bytesRead;
	}
	/**
	 * Reads some number of bytes from the input stream and stores them into
	 * the buffer array b.
	 *
	 * @param b byte[]
	 * @return int
	 * @throws IOException
	 */
	public int read(byte[] b)
	throws IOException {
		int bytesRead = isSource.read(b);
		if (bytesRead > 0 &&
		    barrTranslitData != null)
		{
			// Starts at 0 because this form always fills b from the start.
			for (int i = 0; i < bytesRead; i++)
			{
				int byteVal = 0;
				//strip the sign extension to get an index of 0..255
				byte bVal = b[i];
				if (bVal < 0)
				{
					byteVal = ( bVal ^ 0xffffff00);
				}
				else
				{
					byteVal = bVal;
				}
				//get from table
				b[i] = barrTranslitData[byteVal];
			}
		}
		return bytesRead;
	}
	/**
	 * Returns the number of bytes that can be read from this input stream
	 * without blocking.
	 *
	 * @return int
	 * @throws IOException
	 */
	public int available()
	throws IOException
	{
		// Translation maps one byte to one byte, so the source count stays accurate.
		return isSource.available();
	}

	/**
	 * Closes this input stream and releases any system resources
	 * associated with the stream.
	 *
	 * @throws IOException
	 */
	public void close()
	throws IOException
	{
		isSource.close();
	}
	/**
	 * Marks the current position in this input stream.
	 *
	 * @param readlimit int
	 * 
	 */
	public synchronized void mark(int readlimit)
	{
		// Translation keeps no state, so bytes reread after reset are translated the same way
		// again.
		isSource.mark(readlimit);
	}

	/**
	 * Tests if this input stream supports the mark and reset methods.
	 *
	 * @return boolean
	 * 
	 */
	public boolean markSupported(){
		return isSource.markSupported();
	}
	/**
	 * Repositions this stream to the position at the time the mark
	 * method was last called on this input stream.
	 *
	 * @throws IOException
	 * 
	 */
	public synchronized void reset()
	throws IOException
	{
		isSource.reset();
	}

	/**
	 * Skips over and discards n bytes of data from this input stream.
	 *
	 * @param n long
	 * @return long
	 * @throws IOException
	 * 
	 */
	public long skip(long n)
	throws IOException
	{
		// Skipped bytes are never translated.
		return isSource.skip(n);
	}
}
