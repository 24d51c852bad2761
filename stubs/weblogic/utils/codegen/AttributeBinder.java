/*
 * Stand-in for WebLogic Server's weblogic.utils.codegen.AttributeBinder. WebLogic was the host the
 * code was written for; it is not rebuilt here (TomEE hosts the program) and no package registry
 * serves it. ICSAuthenticatorMBeanBinder implements it.
 */
package weblogic.utils.codegen;

/**
 * Binds named attribute values onto a bean.
 */
public interface AttributeBinder
{
	/**
	 * Sets the attribute sName of the bean to value.
	 *
	 * @return the binder to go on binding with
	 */
	public AttributeBinder bindAttribute(String sName, Object value) throws IllegalArgumentException;
}
