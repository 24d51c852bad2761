/*
 * Stand-in for edi2k.router.InpIntStatus of the outside edi2k library (no registry serves it): the
 * INP side of a router internal status (see OtxIntStatus), for TGEventPublishDelegate.
 */
package edi2k.router;

/**
 * INP status of an internal status.
 */
public class InpIntStatus
{
	private int nIntStatus;

	/**
	 * @param nIntStatus an internal status from OtxIntStatus.getIntStatusValue()
	 */
	public InpIntStatus(int nIntStatus)
	{
		this.nIntStatus = nIntStatus;
	}

	/**
	 * @return the INP status value, UNKNOWN when the internal status has none
	 */
	public InpIntStatusValue getInpIntStatusValue()
	{
		return InpIntStatusValue.valueOf(nIntStatus);
	}
}
