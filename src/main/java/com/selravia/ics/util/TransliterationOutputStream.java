package com.selravia.ics.util;

import com.selravia.ics.exceptions.InvalidTransliterationDataException;
import com.selravia.ics.exceptions.ServiceException;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSService;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceHome;
import com.selravia.ics.valueobjects.TranslitData;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The Class TransliterationOutputStream.
 */
public class TransliterationOutputStream
	extends OutputStream
{
	
	/** The barr translit data. */
	private byte[]	barrTranslitData;
	
	/** The os target. */
	private OutputStream	osTarget;
	
	/** The s translit data key. */
	private String	sTranslitDataKey;

	/*******************************************************************************
	 * Construct this output stream with the provided output stream and transliteration table bytes. Note that the transliteration table must have 256 bytes representing the entire byte spectrum
	 * from 0x00 to 0xFF.
	 *
	 * @param translitData the translitData
	 * @param out the out
	 * @throws NullPointerException if out or translitData is null
	 * @throws InvalidTransliterationDataException the invalid transliteration data exception
	 ******************************************************************************/
	public TransliterationOutputStream(byte[] translitData, OutputStream out)
		throws InvalidTransliterationDataException, NullPointerException
	{
		// Both arguments are required. A null for either raises NullPointerException before any
		// field is set.
		if (translitData != null && out != null)
		{
			// check to make sure it at least has 256 bytes
			if (translitData.length < 256)
			{
				// The table is indexed by unsigned byte value 0 to 255, so fewer than 256 entries
				// could not map every byte. Longer tables are accepted, and entries past index 255
				// are never read.
				throw new InvalidTransliterationDataException();
			}
			// The array is kept by reference, so later changes by the caller alter the mapping.
			barrTranslitData = translitData;
			osTarget = out;
		}
		else
		{
			throw new NullPointerException();
		}

	}

	/*******************************************************************************
	 * Getter method to get the transliteration table key. The key is null if no xlit. table was used. NOTE: If this transliteration output stream was not retrieved by passing in partner user
	 * details data, this key will not be valid.
	 *
	 * @return the transliteration data key
	 ******************************************************************************/
	public String getTranslitDataKey()
	{
		return sTranslitDataKey;
	}

	/*******************************************************************************
	 * Construct this output stream with the provided output stream, retrieving the transliteration table for the given
	 * sender and receiver from the ICS service. A table with fewer than 256 bytes is ignored.
	 *
	 * @param tableType the table type
	 * @param sndrUserNo the sndr user no
	 * @param rcvrUserNo the rcvr user no
	 * @param allowDef the allow def
	 * @param out the out
	 * @throws NullPointerException if out is null
	 * @throws ServiceException the service exception
	 ******************************************************************************/
	public TransliterationOutputStream(char tableType, Long sndrUserNo, Long rcvrUserNo, boolean allowDef,
		OutputStream out)
		throws NullPointerException, ServiceException
	{
		if (out != null)
		{
			osTarget = out;
		}
		else
		{
			throw new NullPointerException();
		}

		try
		{
			ServiceLocator locator = ServiceLocator.getInstance();
			ICSServiceHome home = (ICSServiceHome) locator
				.getRemoteHome("com.selravia.ics.j2ee.ejb.icssvcs.ICSService");

			ICSService ejb = home.create();

			TranslitData translitData = ejb.getTranslitTable(tableType, sndrUserNo, rcvrUserNo, allowDef);
			if (translitData != null)
			{
				barrTranslitData = translitData.getTranslitData();
				sTranslitDataKey = translitData.getTranslitDataKey();
				// A short table is dropped rather than rejected. The stream then passes bytes
				// through unchanged, but the key from the service is still kept.
				if (barrTranslitData != null && barrTranslitData.length < 256)
				{
					barrTranslitData = null;
				}
			}
			ejb.remove();
		}
		catch (Exception ex)
		{
			// Any failure in lookup, create, fetch or remove is wrapped in a ServiceException.
			throw new ServiceException("TransliterationOutputStream - Core service exception encountered. Error: "
				+ ex, ex);
		}
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(int)
	 */
	public void write(int b)
		throws IOException
	{
		if (barrTranslitData != null)
		{
			// Masking with 0xFF turns any int into an unsigned index. For example, -1 and 255 both
			// give index 255, so every value stays within the 256-entry table.
			osTarget.write(barrTranslitData[b & 0xFF]);
		}
		else
		{
			osTarget.write(b);
		}
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#close()
	 */
	public void close()
		throws IOException
	{
		osTarget.close();
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#flush()
	 */
	public void flush()
		throws IOException
	{
		osTarget.flush();
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(byte[], int, int)
	 */
	public void write(byte[] b, int off, int len)
		throws IOException
	{
		// With no table, or a null array, the call goes straight to the target, which then handles
		// the null.
		if (barrTranslitData == null || b == null)
		{
			osTarget.write(b, off, len);
		}
		else
		{
			// make array to put xlit bytes
			byte[] xlitbuf = new byte[len];
			for (int i = 0; i < len; i++)
			{
				/*
				 * Need to check for array out of bounds as data outside the
				 * scope of the given bounds of the byte array should not be
				 * transliterated.
				 */
				if (i+off < b.length)
				{
					int byteVal = 0;
					byte bVal = b[i + off];
					// Java bytes are signed. XOR with 0xFFFFFF00 clears the sign-extended high
					// bits: byte -1 (0xFFFFFFFF) gives 255, and -128 gives 128. This is the same
					// result as bVal & 0xFF.
					if (bVal < 0)
					{
						byteVal = (bVal ^ 0xFFFFFF00);
					}
					else
					{
						byteVal = bVal;
					}
					xlitbuf[i] = barrTranslitData[byteVal];
				}
				else
				{
					break;
				}
			}	

			// The translated copy is written in one call, so the caller's array is never modified.
			osTarget.write(xlitbuf);
		}
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(byte[])
	 */
	public void write(byte[] b)
		throws IOException
	{
		if (barrTranslitData == null || b == null)
		{
			osTarget.write(b);
		}
		else
		{
			// make array to put xlit bytes
			byte[] xlitbuf = new byte[b.length];
			for (int i = 0; i < b.length; i++)
			{
				int byteVal = 0;
				byte bVal = b[i];
				// This is the same unsigned conversion as in write(byte[], int, int).
				if (bVal < 0)
				{
					byteVal = (bVal ^ 0xFFFFFF00);
				}
				else
				{
					byteVal = bVal;
				}
				xlitbuf[i] = barrTranslitData[byteVal];
			}

			osTarget.write(xlitbuf);
		}
	}
}
