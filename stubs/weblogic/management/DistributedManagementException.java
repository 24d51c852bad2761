/*
 * Stand-in for WebLogic Server's weblogic.management.DistributedManagementException. WebLogic was
 * the host the code was written for; it is not rebuilt here (TomEE hosts the program) and no
 * package registry serves it. ICSAuthenticatorMBeanBinder tests for it among the exceptions of a
 * bind.
 */
package weblogic.management;

/**
 * A management operation failed on one or more servers.
 */
public class DistributedManagementException extends Exception
{
	static final long serialVersionUID = 1L;

	public DistributedManagementException(String sMessage)
	{
		super(sMessage);
	}
}
