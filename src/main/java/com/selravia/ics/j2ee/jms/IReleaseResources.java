package com.selravia.ics.j2ee.jms;

/**
 * Design used by the ejb home and remote interfaces for jms classes
 */
public interface IReleaseResources
{
	/**
	 * Paired calls: one releases held resources, the other reports whether that release has
	 * happened.
	 */
	public void releaseResources() throws Exception;
	public boolean resourcesReleased();
}
