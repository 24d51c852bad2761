/*
 * Stand-in for WebLogic Server's weblogic.security.Security. WebLogic was the host the code was
 * written for; it is not rebuilt here (TomEE hosts the program) and no package registry serves it.
 * BillingQueueEventJob sends a billing event as the subject of its login; this hands on to JAAS
 * (Subject.doAs), which does the same.
 */
package weblogic.security;

import java.security.PrivilegedAction;

import javax.security.auth.Subject;

/**
 * Runs code as a subject.
 */
public class Security
{
	private Security()
	{
	}

	/**
	 * Runs action as subject.
	 *
	 * @return what action returns
	 */
	public static Object runAs(Subject subject, PrivilegedAction action)
	{
		return Subject.doAs(subject, action);
	}
}
