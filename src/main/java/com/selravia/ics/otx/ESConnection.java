package com.selravia.ics.otx;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.Socket;
import java.util.Date;

/**
 * Holds the socket, its streams and the settings of a connection to an OTX host.
 */
public class ESConnection    {

	/**
	 * All fields are package-private except the two streams, which are public.
	 */
	Date dtCreated;
	String user;
	String password;
	String host;		// host on which the data resides
	int port;		// port to interface with
	String sConnectionIndex;	// intrernal index used to associate with an available connection
	public BufferedOutputStream sockOut;
	public BufferedInputStream sockIn;
	Socket otxSocket;
	int blockSize;		// block size to be used if no explicit one provided
	String service;
	int timeout;

	/**
	 * Constructor.
	 */
	public  ESConnection()
	{
	otxSocket = null;
	sockOut = null;
	sockIn = null;
	sConnectionIndex = null;
	dtCreated = null;
	user = null;
	password = null;
	// blockSize is the only member with a non-zero default; 1024 applies when no explicit block
	// size is given.
	blockSize = 1024;
	host = null;
	port = 0;
	service = null;
	timeout = 0;
	}
} // end of class ESConnection
