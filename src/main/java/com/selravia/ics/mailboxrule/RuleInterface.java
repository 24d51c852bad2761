package com.selravia.ics.mailboxrule;

import com.selravia.ics.exceptions.TradanetTRAuthorityException;
import com.selravia.ics.exceptions.TradingAuthorityException;

/**
 * This interface needs to be implemented by Rule classes. 
 */
public interface RuleInterface
{
	/**
	 * This method performs the Address Rule checks.
	 * 
	 * @return 0 in case of success. Error code in case of failure 
	 */
	public int performAddressRule() throws Exception;
	
	/**
	 * This method performs the Trading Rule checks.
	 * 
	 * @throws TradanetTRAuthorityException
	 * @throws TradingAuthorityException
	 * @return If success then 0, else error code corresponding to error
	 */
	public int performTradingRule() throws TradanetTRAuthorityException, TradingAuthorityException;
}
