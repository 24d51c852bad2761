/*
 * Stand-in for edi2k.router.OtxIntStatus of the outside edi2k library (no registry serves it): an
 * OTX (E/S node) status code as the router's internal status, which is the INP status code that
 * InpIntStatus wraps. The OTX-to-INP table is the one ThirdPartyRejectMessage.mapO2I uses; codes
 * it maps to -1 or does not list have no INP equivalent (-1).
 */
package edi2k.router;

/**
 * Internal status of an OTX status code.
 */
public class OtxIntStatus
{
	/** Pairs of OTX code and INP code. */
	private static final int C_OTX_TO_INP[][] = {
		{ 0, 0 }, { 1, 51 }, { 2, 3 }, { 4, 6 }, { 91, 6 }, { 6, 13 }, { 7, 16 }, { 8, 18 }, { 9, 19 },
		{ 10, 17 }, { 11, 21 }, { 21, 22 }, { 26, 22 }, { 30, 22 }, { 90, 1 },
	};

	private int nOtxStatus;

	/**
	 * @param nOtxStatus the OTX status code
	 */
	public OtxIntStatus(int nOtxStatus)
	{
		this.nOtxStatus = nOtxStatus;
	}

	/**
	 * @return the internal (INP) status code, -1 when there is none
	 */
	public int getIntStatusValue()
	{
		for (int nIdx = 0; nIdx < C_OTX_TO_INP.length; nIdx++)
		{
			if ( C_OTX_TO_INP[nIdx][0] == nOtxStatus )
				return C_OTX_TO_INP[nIdx][1];
		}
		return -1;
	}
}
