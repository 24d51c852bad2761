/*
 * Stand-in for WebLogic Server's weblogic.management.commo.CommoMBeanInstance. WebLogic was the
 * host the code was written for; it is not rebuilt here (TomEE hosts the program) and no package
 * registry serves it. ICSAuthenticatorImpl takes one: the MBean instance of the bean it
 * customizes.
 */
package weblogic.management.commo;

import weblogic.descriptor.DescriptorBean;

/**
 * The MBean instance of a descriptor bean.
 */
public interface CommoMBeanInstance
{
	/**
	 * @return the bean this instance stands for
	 */
	public DescriptorBean getBean();
}
