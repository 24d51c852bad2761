/*
 * Stand-in for WebLogic Server's weblogic.management.security.authentication.AuthenticatorImpl.
 * WebLogic was the host the code was written for; it is not rebuilt here (TomEE hosts the program)
 * and no package registry serves it. It is the base of ICSAuthenticatorImpl, the customizer that
 * ICSAuthenticatorMBeanImpl reads Realm and CompatibilityObjectName from.
 */
package weblogic.management.security.authentication;

import javax.management.MBeanException;

import weblogic.descriptor.DescriptorBean;
import weblogic.management.commo.CommoMBeanInstance;
import weblogic.management.security.RealmMBean;

/**
 * Customizer of an authentication provider MBean.
 */
public class AuthenticatorImpl
{
	private CommoMBeanInstance instance;

	public AuthenticatorImpl(CommoMBeanInstance instance) throws MBeanException
	{
		this.instance = instance;
	}

	/**
	 * @return the realm the provider bean was created under, or null when its parent is not a
	 *         realm
	 */
	public RealmMBean getRealm()
	{
		DescriptorBean parent = instance.getBean().getParentBean();
		if (parent instanceof RealmMBean)
		{
			return (RealmMBean) parent;
		}
		return null;
	}

	/**
	 * @return null: no compatibility MBean server runs in this host, so the provider has no name
	 *         there
	 */
	public String getCompatibilityObjectName()
	{
		return null;
	}
}
