package com.selravia.ics.ibconsumer;

/**
 * Image broadcast consumer contract without remote exceptions.
 */
public interface IBConsumer2
{
	/**
	 * Same signature as IIBConsumer.consumeImageBroadcast, but without RemoteException.
	 */
	public int consumeImageBroadcast(byte[] icimage);
}
