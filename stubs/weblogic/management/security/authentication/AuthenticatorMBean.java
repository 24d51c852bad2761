/*
 * Stand-in for WebLogic Server's weblogic.management.security.authentication.AuthenticatorMBean.
 * WebLogic was the host the code was written for; it is not rebuilt here (TomEE hosts the program)
 * and no package registry serves it. ICSAuthenticatorMBean extends it;
 * ICSAuthenticatorMBeanImplBeanInfo reads its Realm property.
 */
package weblogic.management.security.authentication;

import weblogic.management.security.RealmMBean;

/**
 * An authentication provider MBean.
 */
public interface AuthenticatorMBean
{
	/**
	 * @return the realm that holds this provider, or null
	 */
	public RealmMBean getRealm();
}
