package com.selravia.ics.util.zip;

/**
 * Interface to compute a data checksum used by checked input/output streams.
 * A communicator of data needs a checksum to validate the data.
 */
public interface Checksum {

	/**
	 * Resets the checksum.
	 */
	public void reset();

	/**
	 * Updates with a new byte.
	 */
	public void update(int bval);

	/**
	 * Updates with a byte array.
	 */
	public void update(byte[] b, int off, int len);

	/**
	 * Get the current checksum value.
	 */
	public long getValue();

}
