/*
 * Stand-in for WebLogic Server's
 * weblogic.management.security.authentication.AuthenticatorMBeanImpl. WebLogic was the host the
 * code was written for; it is not rebuilt here (TomEE hosts the program) and no package registry
 * serves it. It is the base of the generated ICSAuthenticatorMBeanImpl; the set flags and the rest
 * of the bean behaviour come from AbstractDescriptorBean.
 */
package weblogic.management.security.authentication;

import weblogic.descriptor.DescriptorBean;
import weblogic.descriptor.internal.AbstractDescriptorBean;
import weblogic.descriptor.internal.AbstractDescriptorBeanHelper;

/**
 * Base of authentication provider beans.
 */
public abstract class AuthenticatorMBeanImpl extends AbstractDescriptorBean implements AuthenticatorMBean
{
	static final long serialVersionUID = 1L;

	/**
	 * A root bean.
	 */
	public AuthenticatorMBeanImpl()
	{
	}

	/**
	 * A bean created under parent (e.g. its realm), as its property nIndex.
	 */
	public AuthenticatorMBeanImpl(DescriptorBean parent, int nIndex)
	{
		super(parent, nIndex);
	}

	/**
	 * Helper of authentication provider beans; the properties it maps are those of its
	 * subclasses.
	 */
	protected static class Helper extends AbstractDescriptorBeanHelper
	{
		/**
		 * @param bean the bean this helper serves (subclasses keep it)
		 */
		protected Helper(AuthenticatorMBeanImpl bean)
		{
		}
	}
}
