/*
 * Plain holder for one pooled socket and its buffered streams, plus the host, port, ID and index
 * used to key it in the pool.
 */
package com.selravia.ics.j2ee.db.datastorage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.Socket;

/**
 * This is an Internal class used by DSMDaemonConnectionPoolService. 
 *
 */
public class DSMDaemonConnection
{
	Socket socket = null;
	public BufferedOutputStream sockOut = null;
	public BufferedInputStream sockIn = null;
	
	String sConnectionIndex = null;
	String host = null;
	int port = 0;
	String sManagedServerID = null;
}
