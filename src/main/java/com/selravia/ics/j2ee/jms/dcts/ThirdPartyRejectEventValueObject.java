package com.selravia.ics.j2ee.jms.dcts;

public class ThirdPartyRejectEventValueObject extends BasicEventValueObject 
{
	/**
	 * Fixed so that serialized copies stay readable while the fields stay unchanged.
	 */
	static final long serialVersionUID = 2005080500000000000L;
    /**
     * This is the custom field of the value object.
     */
    public String sSendFileKey;
}
