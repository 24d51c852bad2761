/*
 * Declares receive-option bit flags, each one bit left of the previous, so several can be combined
 * with bitwise OR.
 */
package com.selravia.ics.constants;

public interface RecvOption
{
	public final static int ALL = 0x01; //0x01
	public final static int AD = (ALL<<1); // 0x02
	public final static int PRIOR = (AD<<1); // 0x04
	public final static int MFILE = (PRIOR<<1); // 0x08
	public final static int ILOG = (MFILE << 1); //0x10 
	public final static int SVCREF = (ILOG << 1); //0x20
	
}
