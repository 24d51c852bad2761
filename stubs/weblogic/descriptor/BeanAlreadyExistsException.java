/*
 * Stand-in for WebLogic Server's weblogic.descriptor.BeanAlreadyExistsException. WebLogic was the
 * host the code was written for; it is not rebuilt here (TomEE hosts the program) and no package
 * registry serves it. ICSAuthenticatorMBeanBinder catches it around setName.
 */
package weblogic.descriptor;

/**
 * A bean of the same name already exists in the descriptor.
 */
public class BeanAlreadyExistsException extends RuntimeException
{
	static final long serialVersionUID = 1L;

	public BeanAlreadyExistsException(String sMessage)
	{
		super(sMessage);
	}
}
