/*
 * Sends one fixed-width delete request to a daemon on a fixed local port and prints how it
 * answers, dispatching on the first byte of each 2048-byte response block.
 */
package com.selravia.ics.j2ee.db.datastorage;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class DSMDaemonTestDriver {
	
// Result codes
	private static final String	C_START_DATA_FEED		= "BEGINDATA";
	private static final String	C_END_DATA_FEED		= "ENDDATA";
	private static final String	C_NO_RECORD_FOUND		= "NORECFOUND";
	private static final String	C_GENERAL_FAILURE		= "GENERALFAILURE";

	public static void main(String[] args) {

		try {
			testDeletion("001000000001060904");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void testDeletion(String sKey) {

		try {

			byte[] barr = new byte[2048];

			Socket sock = new Socket("localhost", 37521);
			OutputStream os = sock.getOutputStream();

			InputStream is = sock.getInputStream();

			// Layout is "DEL", then the key, then a fixed suffix, padded to 64 bytes by
			// padMessage.
			String sMsg = "DEL" +sKey+ "ABG43562";
			
			os.write(padMessage(sMsg).getBytes());
			os.flush();

			while (true) {
				int nBytesRead = is.read(barr);
				if (nBytesRead == -1)
					break;

				// Keeps reading until the block is full or the stream ends, so replies are handled
				// as 2048-byte blocks, not as whatever one read returns.
				while ((nBytesRead < barr.length) && (nBytesRead > 0)) {
					int nNewBytesRead = is.read(barr, nBytesRead, barr.length - nBytesRead);
					if (nNewBytesRead == -1) {
						break;
					}
					nBytesRead += nNewBytesRead;
				}

				// The first byte is compared with the initial letters of the result-code
				// constants: B (start of data) keeps reading, E ends, N and G report and stop, and
				// anything else is printed as data.
				if (barr[0] == (byte)'B') {
				} else if (barr[0] == (byte)'E') {
					break;
				} else if (barr[0] == (byte)'N') {
					System.err.println("No record found.");
					System.err.println("Bytes read: " + nBytesRead);
					break;
				} else if (barr[0] == (byte)'G') {
					System.err.println("General failure.");
					System.err.println("Bytes read: " + nBytesRead);
					break;
				} else {
					System.err.println("Result.");
					System.err.println(new String(barr));
				}
			}

			os.close();
			is.close();
			sock.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends 64 spaces and cuts the result to 64 characters, so a 20-character message gets 44
	 * trailing spaces and a longer one is truncated.
	 */
	private static String padMessage(String sMsg) {
		byte[]		barrPadding	= new byte[64];
		for (int n = 0;n < 64;n++) barrPadding[n] = (byte)' ';
		String sTmp = sMsg + new String(barrPadding);
		
		return (sTmp.substring(0, 64));
	}

}
