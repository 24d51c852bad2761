/*
 * Stand-in for WebLogic Server's weblogic.management.commo.RequiredModelMBeanWrapper. WebLogic was
 * the host the code was written for; it is not rebuilt here (TomEE hosts the program) and no
 * package registry serves it. ICSAuthenticatorMBeanImpl wraps itself in one to build its
 * customizer.
 */
package weblogic.management.commo;

import weblogic.descriptor.DescriptorBean;

/**
 * The MBean instance that wraps one descriptor bean.
 */
public class RequiredModelMBeanWrapper implements CommoMBeanInstance
{
	private DescriptorBean bean;

	public RequiredModelMBeanWrapper(DescriptorBean bean)
	{
		this.bean = bean;
	}

	public DescriptorBean getBean()
	{
		return bean;
	}
}
