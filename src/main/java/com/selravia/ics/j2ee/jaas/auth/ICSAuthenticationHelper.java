/*
 * Performs a JAAS login under the ICSAuthenticator configuration, supplying the user name and
 * clear password through a callback handler; a rejected login surfaces as LoginException.
 */
package com.selravia.ics.j2ee.jaas.auth;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class ICSAuthenticationHelper
{
	public static void authenticateUser(String userName, String clearPassword) throws LoginException
	{
		LoginContext lc = 
			new LoginContext("ICSAuthenticator", new ICSAuthenticationCallbackHandler(userName, clearPassword, null));
		
		if (lc != null) lc.login();
	}
}
