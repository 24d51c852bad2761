package com.selravia.ics.callback;

import com.selravia.ics.valueobjects.ICMetaData;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Because this interface extends Remote, RMI requires every method to declare RemoteException.
 * Callees report their own failures through ICHandlerException.
 */
public interface ICHandler extends Remote, Serializable 
{
	/**
	 * Shared with ICHandlerException. Changing it makes older serialized peers fail to
	 * deserialize.
	 */
	final static long serialVersionUID = 2003070200000000000L;

	/**
	 * Called when an interchange starts.
	 * @exception ICHandlerException
	 * Thrown when there is an exception from the callee
	 */
	void onICStart(ICMetaData metaData, long vdocindex, long vdocsize)
		throws ICHandlerException, RemoteException;

	/**
	 * Called with a block of interchange data.
	 * @exception ICHandlerException
	 * Thrown when there is an exception from the callee
	 */
	void onICData(byte[] temp, int readSize, long vdocoffset)
		throws ICHandlerException, RemoteException;
		
	/**
	 * Called when an interchange ends.
	 * @exception ICHandlerException
	 * Thrown when there is an exception from the callee
	 */
	void onICEnd(long vdocindex)
		throws ICHandlerException, RemoteException;
		
}
