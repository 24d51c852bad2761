/*
 * Stand-in for edi2k.router.InpIntStatusValue of the outside edi2k library (no registry serves
 * it): the INP status codes 0 to 100 (the indexes of ICErrorMessages.ERR_MSGS) as one instance
 * each, plus UNKNOWN for a status without INP code. UNKNOWN answers 0 to asInt(), the blank entry
 * of ERR_MSGS, and equals only itself.
 */
package edi2k.router;

/**
 * One INP status value.
 */
public final class InpIntStatusValue
{
	private static final InpIntStatusValue C_VALUES[] = new InpIntStatusValue[101];

	/** A status with no INP code. */
	public static final InpIntStatusValue UNKNOWN = new InpIntStatusValue(0);

	static
	{
		for (int nIdx = 0; nIdx < C_VALUES.length; nIdx++)
			C_VALUES[nIdx] = new InpIntStatusValue(nIdx);
	}

	private int nValue;

	private InpIntStatusValue(int nValue)
	{
		this.nValue = nValue;
	}

	static InpIntStatusValue valueOf(int nValue)
	{
		return nValue >= 0 && nValue < C_VALUES.length ? C_VALUES[nValue] : UNKNOWN;
	}

	/**
	 * @return the INP status code
	 */
	public int asInt()
	{
		return nValue;
	}
}
