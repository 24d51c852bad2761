/*
 * Answers the name, password and WebLogic provider URL callbacks of a JAAS login from the three
 * values fixed at construction, so one handler gives the same credentials to every login module
 * that asks.
 */
package com.selravia.ics.j2ee.jaas.auth;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import weblogic.security.auth.callback.URLCallback;

/**
 * Simple callback handler used to authenticate user with.
 * 
 */
public class ICSAuthenticationCallbackHandler implements CallbackHandler
{

	/** The user name to be used for authentication.
	 * 
	 */
	private String userName;

	/** The password to be used for authentication.
	 * 
	 */
	private String password;

	/** The URL to be used for the authentication.
	 * 
	 */
	private String url;

	/**
	 * Simple callback handler implementation. Uses the supplied user name,
	 * password, and url.
	 * 
	 * @param userName The userName to use.
	 * @param password The password to use.
	 * @param url The provider URL to use.
	 */
	public ICSAuthenticationCallbackHandler(String userName, String password, String url)
	{
		// Stored without checks, so a null user name or URL reaches the callback as null.
		this.userName = userName;
		this.password = password;
		this.url = url;
	}

	/**
	 * Callback entry point used when authenticating a username/password.
	 * 
	 * @param callbacks Array of callbacks for calling services
	 * @throws IOException
	 * @throws UnsupportedCallbackException
	 */
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException
	{
		// Callbacks are answered in order. An unrecognised type throws, so the login fails.
		for (int i = 0; i < callbacks.length; i++)
		{
			// Each branch casts only after its own instanceof test, so a callback is never cast to
			// a type it does not have.
			if (callbacks[i] instanceof NameCallback)
			{
				// Set the user name in the callback
				NameCallback nc = (NameCallback) callbacks[i];
				nc.setName(userName);
			}
			else
				if (callbacks[i] instanceof PasswordCallback)
				{
					// Set the password in the callback
					if (password != null)
					{
						// With a null password the callback is left unanswered rather than
						// rejected.
						PasswordCallback pc = (PasswordCallback) callbacks[i];
						// toCharArray makes a new array on each call, so each callback gets its
						// own copy and may clear it without touching the stored password.
						pc.setPassword(password.toCharArray());
					}
				}
				else
					if (callbacks[i] instanceof URLCallback)
					{
						// Set the provider URL in the callback
						URLCallback uc = (URLCallback) callbacks[i];
						// WebLogic's URL callback gets the provider URL given to the constructor.
						uc.setURL(url);
					}
					else
					{
						// Everything else is unsupported
						throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
					}
		}
	}
}
