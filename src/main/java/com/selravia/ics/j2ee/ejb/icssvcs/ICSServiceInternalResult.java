/*
 * Serializable holder for a log number and a status code, both 0 until set, with accessors visible
 * only within this package and to subclasses.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import java.io.Serializable;

/** Holds the log number and status code of a service result */
public class ICSServiceInternalResult  implements Serializable
{
    protected long getLogNumber()
    {
		return this.lLogNo;
	}
    protected void setLogNumber(long lLogNo)
    {
		this.lLogNo = lLogNo;
		return;
	}
	protected long lLogNo=0;
	
	protected int getStatusCode ()
    {
		return this.nStatusCode;
	}
	protected void setStatusCode (int nStatusCode)
    {
		this.nStatusCode = nStatusCode;
		return;
	}
	protected int nStatusCode=0;
	
}
