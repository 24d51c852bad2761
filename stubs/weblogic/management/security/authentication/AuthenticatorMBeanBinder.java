/*
 * Stand-in for WebLogic Server's
 * weblogic.management.security.authentication.AuthenticatorMBeanBinder. WebLogic was the host the
 * code was written for; it is not rebuilt here (TomEE hosts the program) and no package registry
 * serves it. It is the base of the generated ICSAuthenticatorMBeanBinder, which hands it the
 * attributes it does not bind itself.
 */
package weblogic.management.security.authentication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import weblogic.descriptor.DescriptorBean;
import weblogic.utils.codegen.AttributeBinder;

/**
 * Binds attribute values onto an authentication provider bean through its setters.
 */
public class AuthenticatorMBeanBinder implements AttributeBinder
{
	private DescriptorBean bean;

	protected AuthenticatorMBeanBinder(DescriptorBean bean)
	{
		this.bean = bean;
	}

	/**
	 * @return the bean bound onto
	 */
	public DescriptorBean getBean()
	{
		return bean;
	}

	/**
	 * Calls the bean's one-argument set&lt;sName&gt; that takes value, e.g. "Version" calls
	 * setVersion.
	 *
	 * @throws IllegalArgumentException when the bean has no such setter or the setter rejects
	 *         value
	 */
	public AttributeBinder bindAttribute(String sName, Object value) throws IllegalArgumentException
	{
		Method[] methods = bean.getClass().getMethods();
		for (int i = 0; i < methods.length; i++)
		{
			Class[] params = methods[i].getParameterTypes();
			if (methods[i].getName().equals("set" + sName) && (params.length == 1)
				&& ((value == null) ? !params[0].isPrimitive() : params[0].isInstance(value)))
			{
				try
				{
					methods[i].invoke(bean, new Object[] {value});
					return this;
				}
				catch (InvocationTargetException e)
				{
					if (e.getCause() instanceof RuntimeException)
					{
						throw (RuntimeException) e.getCause();
					}
					if (e.getCause() instanceof Error)
					{
						throw (Error) e.getCause();
					}
					throw new IllegalArgumentException(e.getCause().getMessage());
				}
				catch (IllegalAccessException e)
				{
					throw new IllegalArgumentException(e.toString());
				}
			}
		}
		throw new IllegalArgumentException("no attribute " + sName + " on " + bean.getClass().getName());
	}
}
