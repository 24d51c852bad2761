/*
 * Deflates every byte written to it into the target, using DeflaterOutputStream's default
 * Deflater. The target holds a complete stream only after close() or finish() writes the last
 * block and the zlib checksum.
 */
package com.selravia.ics.util.zip;

import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

/**
 * Compresses everything written to it into the target stream, as one deflate stream with a zlib
 * header and checksum and no archive entries. <code>close()</code> writes the rest of the
 * compressed data. <code>ZipInputStream</code> reads the result back.
 */
public class ZipOutputStream extends DeflaterOutputStream
{
	/**
	 * Creates a compressing stream over the target.
	 *
	 * @param out the stream receiving the compressed bytes
	 */
	public ZipOutputStream(OutputStream out)
	{
		super(out);
	}
}
