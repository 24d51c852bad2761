/*
 * Holds one pooled DCTS socket, its buffered streams, and the string index that keys it.
 */
package com.selravia.ics.dctsp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.Socket;

public class DBQueueConnection
{
	Socket dbqueueSocket = null;
	public BufferedOutputStream sockOut = null;
	public BufferedInputStream sockIn = null;
	String sConnectionIndex = null;
}
