package com.selravia.ics.ibconsumer;

import java.rmi.RemoteException;

/**
 * Defines the remote interface that is called for image broadcast messages arriving
 * from the CORVU message queue.
 * 
 * This method is either called directly if the reference is to the actual EJB (if it is in the same
 * JVM) or if it is remote, it will be called through an RMI stub.
 */
public interface IIBConsumer
{
	
	/**
	 * Invoked to delegate consumption of image broadcast messages arriving from the
	 * CORVU message queue.
	 * 
	 * @param binBroadcastMessageData Byte array containing the image broadcast message as it originates from corvu.
	 * @return int An integer value indicating the status of the message consumption.
	 */
	public abstract int consumeImageBroadcast(byte[] binBroadcastMessageData) throws RemoteException;
}
