/*
 * Inflates a zlib-wrapped deflate stream, the form ZipOutputStream writes. It uses
 * InflaterInputStream's default Inflater and buffer and reads no archive entries.
 */
package com.selravia.ics.util.zip;

import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * Reads back the original bytes from a stream written by <code>ZipOutputStream</code>.
 */
public class ZipInputStream extends InflaterInputStream
{
	/**
	 * Creates a decompressing stream over the source.
	 *
	 * @param in the compressed bytes
	 */
	public ZipInputStream(InputStream in)
	{
		super(in);
	}
}
