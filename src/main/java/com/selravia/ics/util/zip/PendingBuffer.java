/*
 * Holds one fixed-size byte array, sized at construction, for compressed bytes not yet written
 * out.
 */
package com.selravia.ics.util.zip;

/**
 * Buffer of compressed bytes waiting to be written out.
 */
class PendingBuffer
{
	/**
	 * The pending bytes.
	 */
	protected byte[] buf;

	/**
	 * Creates a buffer of the given capacity.
	 *
	 * @param bufferSize the capacity in bytes
	 */
	public PendingBuffer(int bufferSize)
	{
		buf = new byte[bufferSize];
	}
}
