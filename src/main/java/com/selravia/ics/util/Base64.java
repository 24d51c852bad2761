/*
 * Thin static wrappers over the basic encoder and decoder of java.util.Base64, so the whole
 * program shares one alphabet and one padding rule.
 */
package com.selravia.ics.util;

/**
 * Base64 text form of binary values: password digests compared with USERCRED.PWD, segment
 * terminators and other binary fields placed in XML documents and published events. The standard
 * alphabet is used, padded with '=', on one line with no line breaks.
 */
public class Base64
{
	/**
	 * Encodes bytes as Base64 text.
	 *
	 * @param barrData the bytes to encode
	 * @return the Base64 text, for example "QUJD" for the bytes of "ABC"
	 */
	public static String byteArrayToBase64(byte[] barrData)
	{
		// A null array makes the JDK encoder throw NullPointerException.
		return java.util.Base64.getEncoder().encodeToString(barrData);
	}

	/**
	 * Decodes Base64 text written by <code>byteArrayToBase64</code>.
	 *
	 * @param sData the Base64 text
	 * @return the decoded bytes
	 * @throws IllegalArgumentException if the text is not valid Base64
	 */
	public static byte[] base64ToByteArray(String sData)
	{
		// The basic decoder rejects line breaks and any character outside the alphabet with
		// IllegalArgumentException.
		return java.util.Base64.getDecoder().decode(sData);
	}
}
