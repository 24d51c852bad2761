/*
 * Stand-in for com.ge.is.venus.edi.EdiInterchangeBG of the outside "venus" EDI library (no
 * registry serves it): a BG..EG interchange. Its BG segment carries two sender/recipient pairs,
 * BG1/BG2 and BG3/BG4 (AddressUtilities and SendEngine choose between them); setBG12 selects the
 * pair that getSender and getRecipient report, BG3/BG4 until set.
 */
package com.ge.is.venus.edi;

/**
 * A BG interchange with its two address pairs.
 */
public class EdiInterchangeBG extends EdiInterchange
{
	private boolean bBG12 = false;

	EdiInterchangeBG()
	{
	}

	/**
	 * Selects the address pair: true for BG1/BG2, false for BG3/BG4.
	 */
	public void setBG12(boolean bBG12)
	{
		this.bBG12 = bBG12;
	}

	/**
	 * @return BG1 or BG3, as setBG12 selected
	 */
	public String getSender()
	{
		return bBG12 ? element(1) : super.getSender();
	}

	/**
	 * @return BG2 or BG4, as setBG12 selected
	 */
	public String getRecipient()
	{
		return bBG12 ? element(2) : super.getRecipient();
	}
}
