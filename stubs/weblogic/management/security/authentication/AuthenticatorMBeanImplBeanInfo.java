/*
 * Stand-in for WebLogic Server's
 * weblogic.management.security.authentication.AuthenticatorMBeanImplBeanInfo. WebLogic was the
 * host the code was written for; it is not rebuilt here (TomEE hosts the program) and no package
 * registry serves it. It is the base of the generated ICSAuthenticatorMBeanImplBeanInfo: it builds
 * the descriptors through the subclass's build methods and keeps the defaults the subclass gives
 * its properties.
 */
package weblogic.management.security.authentication;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.HashMap;
import java.util.Map;

/**
 * Bean info of authentication provider beans. The constructor builds the bean, property, method and
 * event set descriptors; the getters return them.
 */
public abstract class AuthenticatorMBeanImplBeanInfo extends SimpleBeanInfo
{
	/**
	 * True when the bean is described read-only: no methods that change it.
	 */
	protected boolean readOnly;

	private BeanDescriptor beanDescriptor;
	private PropertyDescriptor[] propertyDescriptors;
	private MethodDescriptor[] methodDescriptors;
	private EventSetDescriptor[] eventSetDescriptors;

	public AuthenticatorMBeanImplBeanInfo() throws IntrospectionException
	{
		this(false, null);
	}

	/**
	 * @param readOnly true to describe the bean read-only
	 * @param sDescription not kept: the subclass's buildBeanDescriptor sets the description
	 */
	public AuthenticatorMBeanImplBeanInfo(boolean readOnly, String sDescription) throws IntrospectionException
	{
		this.readOnly = readOnly;
		beanDescriptor = buildBeanDescriptor();
		Map map = new HashMap();
		buildPropertyDescriptors(map);
		propertyDescriptors = (PropertyDescriptor[]) map.values().toArray(new PropertyDescriptor[map.size()]);
		map = new HashMap();
		try
		{
			buildMethodDescriptors(map);
		}
		catch (NoSuchMethodException e)
		{
			throw new IntrospectionException(e.toString());
		}
		methodDescriptors = (MethodDescriptor[]) map.values().toArray(new MethodDescriptor[map.size()]);
		map = new HashMap();
		buildEventSetDescriptors(map);
		eventSetDescriptors = (EventSetDescriptor[]) map.values().toArray(new EventSetDescriptor[map.size()]);
	}

	protected abstract BeanDescriptor buildBeanDescriptor();

	/**
	 * Adds the property descriptors of this level, keyed by property name; authentication
	 * providers add none beyond those of their subclass.
	 */
	protected void buildPropertyDescriptors(Map map) throws IntrospectionException
	{
	}

	/**
	 * Adds the method descriptors of this level; authentication providers add none beyond those of
	 * their subclass.
	 */
	protected void buildMethodDescriptors(Map map) throws IntrospectionException, NoSuchMethodException
	{
	}

	protected abstract void buildEventSetDescriptors(Map map) throws IntrospectionException;

	/**
	 * Records sDefault as the default value of the property, under the descriptor key "default".
	 */
	protected void setPropertyDescriptorDefault(PropertyDescriptor descriptor, String sDefault)
	{
		descriptor.setValue("default", sDefault);
	}

	public BeanDescriptor getBeanDescriptor()
	{
		return beanDescriptor;
	}

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		return propertyDescriptors;
	}

	public MethodDescriptor[] getMethodDescriptors()
	{
		return methodDescriptors;
	}

	public EventSetDescriptor[] getEventSetDescriptors()
	{
		return eventSetDescriptors;
	}
}
