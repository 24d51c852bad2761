/*
 * Stand-in for WebLogic Server's weblogic.security.auth.login.UsernamePasswordLoginModule, the
 * client login module that the BillServerLogin entry of the JAAS configuration (config/jaas.config)
 * names. WebLogic, the host the code was written for, is not rebuilt here and no package registry
 * serves it. BillingQueueEventJob logs in with it before it sends a billing event as the subject of
 * the login. The billing server it signed on to can't be had, so this checks the user name and
 * password against the sign-ons of the stand-in servers: the file named by the option "signons",
 * key "bill.<user name>". The ICSAuthenticator entry names it too, as the realm's sign-in service
 * for the E/S accounts that ICSServiceEJB signs on with JAASAuthentication; its option "prefix"
 * ("ics.") replaces "bill.".
 */
package weblogic.security.auth.login;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import com.sun.security.auth.UserPrincipal;

import weblogic.security.auth.callback.URLCallback;

/**
 * Asks for a user name, a password and the server URL, checks the name and password, and on commit
 * adds the user to the subject.
 */
public class UsernamePasswordLoginModule implements LoginModule
{
	private Subject subject;

	private CallbackHandler callbackHandler;

	private Map mapOptions;

	private UserPrincipal principal;

	public void initialize(Subject subject, CallbackHandler callbackHandler, Map mapSharedState, Map mapOptions)
	{
		this.subject = subject;
		this.callbackHandler = callbackHandler;
		this.mapOptions = mapOptions;
	}

	/**
	 * @throws FailedLoginException if the user is unknown or the password is wrong
	 */
	public boolean login() throws LoginException
	{
		NameCallback nc = new NameCallback("username: ");
		PasswordCallback pc = new PasswordCallback("password: ", false);
		try
		{
			// The URL the handler puts in the URLCallback is never read. WebLogic's module signs
			// on to the server at that URL; this one checks the name and password only against the
			// sign-ons file named by the option "signons", which it reads again on every login.
			callbackHandler.handle(new Callback[] { nc, pc, new URLCallback() });
			Properties props = new Properties();
			InputStream in = new FileInputStream((String) mapOptions.get("signons"));
			try
			{
				props.load(in);
			}
			finally
			{
				in.close();
			}
			String sPrefix = (String) mapOptions.get("prefix");
			String sPassword = props.getProperty((sPrefix == null ? "bill." : sPrefix) + nc.getName());
			if (sPassword == null || pc.getPassword() == null || !sPassword.equals(new String(pc.getPassword())))
			{
				throw new FailedLoginException("Login of " + nc.getName() + " failed");
			}
		}
		catch (LoginException le)
		{
			throw le;
		}
		catch (Exception e)
		{
			throw new LoginException(e.toString());
		}
		principal = new UserPrincipal(nc.getName());
		return true;
	}

	public boolean commit()
	{
		subject.getPrincipals().add(principal);
		return true;
	}

	public boolean abort()
	{
		principal = null;
		return true;
	}

	public boolean logout()
	{
		subject.getPrincipals().remove(principal);
		return true;
	}
}
