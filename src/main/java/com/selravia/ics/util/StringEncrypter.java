/*
 * Builds a DES key and cipher once in the constructor, then decrypts Base64 values with them.
 * Every JCE or Base64 failure is turned into the checked EncryptionException, so callers handle a
 * single exception type. decrypt needs a constructed instance, and each call initialises the
 * shared cipher again before using it.
 */
package com.selravia.ics.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Decrypts the passwords stored in USERCRED.PWD. A stored password is the Base64 text
 * (see <code>Base64</code>) of the password's UTF-8 bytes encrypted with the named scheme ("DES":
 * ECB mode, PKCS#5 padding). The key is the PARAMTEXT of the PARAMETERS row named by the
 * TGMSSYSPWK property; its first eight UTF-8 bytes form the DES key.
 */
public class StringEncrypter
{
	private SecretKey key;
	private Cipher cipher;

	/**
	 * Creates an encrypter for the scheme and key.
	 *
	 * @param sEncryptionScheme the scheme, "DES"
	 * @param sEncryptionKey the key text, at least eight bytes in UTF-8
	 * @throws EncryptionException if the scheme is not DES or the key is too short
	 */
	public StringEncrypter(String sEncryptionScheme, String sEncryptionKey) throws EncryptionException
	{
		try
		{
			// DESKeySpec takes the first eight bytes and ignores the rest. Fewer than eight throw
			// InvalidKeyException, a GeneralSecurityException, which therefore surfaces as
			// EncryptionException.
			KeySpec keySpec = new DESKeySpec(sEncryptionKey.getBytes(StandardCharsets.UTF_8));
			// The scheme name selects both the key factory and the cipher. A name the provider
			// does not know throws NoSuchAlgorithmException, which is wrapped the same way.
			key = SecretKeyFactory.getInstance(sEncryptionScheme).generateSecret(keySpec);
			cipher = Cipher.getInstance(sEncryptionScheme);
		}
		catch (GeneralSecurityException e)
		{
			throw new EncryptionException(e);
		}
	}

	/**
	 * Decrypts a stored password.
	 *
	 * @param sEncryptedString the Base64 text of the encrypted bytes
	 * @return the clear password
	 * @throws EncryptionException if the text is not Base64 or does not decrypt with the key
	 */
	public String decrypt(String sEncryptedString) throws EncryptionException
	{
		try
		{
			// Initialising on every call also resets the cipher after an earlier call failed
			// partway.
			cipher.init(Cipher.DECRYPT_MODE, key);
			// The ciphertext must be a whole number of eight-byte blocks, else
			// IllegalBlockSizeException. A wrong key or damaged data usually fails the padding
			// check with BadPaddingException.
			byte[] barrClear = cipher.doFinal(Base64.base64ToByteArray(sEncryptedString));
			return new String(barrClear, StandardCharsets.UTF_8);
		}
		catch (GeneralSecurityException e)
		{
			throw new EncryptionException(e);
		}
		catch (IllegalArgumentException e)
		{
			// the stored value is not Base64
			throw new EncryptionException(e);
		}
	}

	/**
	 * Thrown when a key cannot be built or a value cannot be decrypted.
	 */
	public static class EncryptionException extends Exception
	{
		private static final long serialVersionUID = 1L;

		/**
		 * @param t the cause
		 */
		public EncryptionException(Throwable t)
		{
			super(t);
		}
	}
}
