package com.selravia.ics.j2ee.jms;

/**
 * Provides an abstract object that supports a a shallow copy 
 * of the class.
 */
public abstract class CloneableObject implements Cloneable 
{
	/**
	 * Creates and returns a copy of this object. The precise meaning of "copy"
	 *  may depend on the class of the object. 
	 */
	public Object clone() throws CloneNotSupportedException 
	{
		// Object.clone copies fields as they are, so any referenced objects are shared with the
		// copy.
		return super.clone();
	}
}
