/*
 * Stand-in for WebLogic Server's weblogic.descriptor.DescriptorBean. WebLogic was the host the
 * code was written for; it is not rebuilt here (TomEE hosts the program) and no package registry
 * serves it. The generated ICSAuthenticator* classes name it as the type of a descriptor bean.
 */
package weblogic.descriptor;

/**
 * A bean of a descriptor tree.
 */
public interface DescriptorBean
{
	/**
	 * @return the bean this one was created under, or null for a root bean
	 */
	public DescriptorBean getParentBean();
}
