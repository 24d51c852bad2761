/*
 * Stand-in for WebLogic Server's weblogic.security.auth.callback.URLCallback. WebLogic was the
 * host the code was written for; it is not rebuilt here (TomEE hosts the program) and no package
 * registry serves it. BillingQueueEventJob's callback handler answers it with the billing server's
 * provider URL.
 */
package weblogic.security.auth.callback;

import java.io.Serializable;

import javax.security.auth.callback.Callback;

/**
 * Asks a callback handler for the URL of the server to sign on to.
 */
public class URLCallback implements Callback, Serializable
{
	static final long serialVersionUID = 1L;

	private String sURL;

	public void setURL(String sURL)
	{
		this.sURL = sURL;
	}

	/**
	 * @return the URL the handler set, or null
	 */
	public String getURL()
	{
		return sURL;
	}
}
