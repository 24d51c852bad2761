/*
 * Runs a socket listener that hands each incoming connection to a DSMDaemonThread, and stops it by
 * sending a fixed shutdown message to the same port. It can be launched from the command line
 * through main, or as a service through initialize and uninitialize. In the service case,
 * initialize blocks on mutex until uninitialize notifies it. The listening port lives in a static
 * field that is set before the listener thread starts.
 */
package com.selravia.ics.j2ee.db.datastorage;

import com.selravia.ics.exceptions.ServiceException;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.service.IService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class DSMDaemon implements IService, Runnable {

	/**
	 * A new String gives a distinct monitor rather than a shared interned literal; initialize
	 * waits on it and uninitialize notifies it.
	 */
	private String mutex = new String("DSMDaemon Service Mutex");

	/**
	 * Constructor. Reads the data file root path from the service properties.
	 */
	public DSMDaemon() throws Exception {
		super();
		ICSServiceProperties serviceProps = new ICSServiceProperties();
		// Instance field initializers, including the null at this field's declaration below, run
		// right after super(), so this assignment is not overwritten.
		sCanonicalDBFRootPath = serviceProps.getProperty(C_DATA_FILE_PATH);
	}

	private static final String C_STARTUP_OPTION = "-start";
	private static final String C_STOP_OPTION = "-stop";
	/**
	 * Message that tells a running daemon to shut down.
	 */
	protected static final String C_SHUTDOWN_MESSAGE = "SHUTDOWN_DSM_DAEMON";
	private static final String C_DATA_FILE_PATH = "DataFilePath";

	/**
	 * args[0] chooses the option and args[1] is the port; -start runs the listener on a new
	 * thread, and -stop sends the shutdown message to a daemon already listening on that local
	 * port.
	 */
	public static void main(String[] args) {

		try {
			if (args.length < 2) {
				System.err.println("Usage:  java -classpath <classpath> -DPropsFile=<props file path> com.selravia.ics.j2ee.db.datastorage [-start port] [-stop port]");
				return;
			}

			if (args[0].equalsIgnoreCase(C_STARTUP_OPTION)) {
				ICSLogger.info("Starting DSM Daemon service on port " + args[1] + " ...");
				DSMDaemon daemon = new DSMDaemon();
				// nPort is static, so it must be set before the thread starts, because run reads
				// it.
				nPort = Integer.parseInt(args[1]);
				Thread t = new Thread(daemon);
				t.start();

			} else if (args[0].equalsIgnoreCase(C_STOP_OPTION)) {

				Socket sock = new Socket("localhost", Integer.parseInt(args[1]));
				OutputStream os = sock.getOutputStream();

				os.write(C_SHUTDOWN_MESSAGE.getBytes());
				os.flush();
				sock.close();
				os.close();
			}
		} catch (Exception e) {
			// Failures of either option, including a non-numeric port, end up here.
			ICSLogger.fatal("Failed to start DSMDaemon.", e);
		}
	}

	private ServerSocket sockListener = null;
	private String sCanonicalDBFRootPath = null;
	/**
	 * Shared by every instance in the JVM, so the daemon created in main or initialize sees the
	 * port set by its creator.
	 */
	private static int nPort = 0;

	public void run() {
		try {
			ICSLogger.info("DSM Daemon service thread will now attempt to listen for requests on port " + nPort);
			// The second argument is the backlog of pending connections.
			sockListener = new ServerSocket(nPort, 25);

			do {
				Socket socket = sockListener.accept();
				if (socket != null) {
					DSMDaemonThread t = new DSMDaemonThread(this, socket);
					t.start();
				}
			} while (!sockListener.isClosed());
			ICSLogger.info("DSM Daemon listener is closed. Stopping listener thread.");
		} catch (Exception e) {
			ICSLogger.fatal("Encountered Exception in run method of DSMDaemon.", e);
		}
	}

	public boolean alive() throws ServiceException {
		return true;
	}

	/**
	 * args[0] is the port; a separate daemon instance listens on it while the calling thread waits
	 * here on this instance's mutex until uninitialize notifies it, or until it is interrupted.
	 */
	public void initialize(String[] args) throws ServiceException {
		try {
			ICSLogger.info("Starting DSM Daemon service on port " + args[0] + " ...");
			DSMDaemon daemon = new DSMDaemon();
			nPort = Integer.parseInt(args[0]);
			Thread t = new Thread(daemon);
			t.start();

			synchronized (mutex) {
				try {
					mutex.wait();
				} catch (InterruptedException ie) {
				}
			}
		} catch (Throwable t) {
			// Only the message of the original failure is kept.
			throw new ServiceException(t.getMessage());
		}
	}

	/**
	 * Closes all data files first, then sends the shutdown message to the listener's own port; the
	 * finally block releases the thread waiting in initialize even if either step fails.
	 */
	public void uninitialize() throws ServiceException {
		try {
			ICSLogger.info("Stopping DSM Daemon service on port " + nPort + ".");

			try {
				DataStorageFileManager fileMgr = DataStorageFileManager.getInstance();
				fileMgr.closeAll();
			} catch (IOException ioe) {
				throw new ServiceException(ioe.getMessage());
			}

			try {
				Socket sock = new Socket("localhost", nPort);
				OutputStream os = sock.getOutputStream();

				os.write(C_SHUTDOWN_MESSAGE.getBytes());
				os.flush();
				sock.close();
			} catch (Throwable t) {
				throw new ServiceException(t.getMessage());
			}
		} finally {
			synchronized (mutex) {
				mutex.notify();
			}
		}
	}

	/**
	 * Closing the listener is what ends the accept loop in run; any error while closing is
	 * ignored.
	 */
	protected void shutdown() {
		try {
			sockListener.close();
		} catch (Throwable t) {
			// Ignore
		}
	}
}
