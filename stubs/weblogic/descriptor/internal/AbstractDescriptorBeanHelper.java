/*
 * Stand-in for WebLogic Server's weblogic.descriptor.internal.AbstractDescriptorBeanHelper.
 * WebLogic was the host the code was written for; it is not rebuilt here (TomEE hosts the program)
 * and no package registry serves it. It is the base of the generated
 * ICSAuthenticatorMBeanImpl.Helper. WebLogic's descriptor update and copy machinery does not run
 * here, so the diff, update, copy and infer steps have nothing to do at this level.
 */
package weblogic.descriptor.internal;

import java.util.List;

import weblogic.descriptor.BeanUpdateEvent;

/**
 * Maps property names and indexes of a descriptor bean and takes part in diff, update and copy.
 * Subclasses handle their own properties and hand the rest to this class, which has none.
 */
public abstract class AbstractDescriptorBeanHelper
{
	/**
	 * @return null: this class has no property at nIndex
	 */
	public String getPropertyName(int nIndex)
	{
		return null;
	}

	/**
	 * @return -1: this class has no property of that name
	 */
	public int getPropertyIndex(String sPropertyName)
	{
		return -1;
	}

	/**
	 * Compares the properties this class holds (none) with other's.
	 */
	protected void computeDiff(AbstractDescriptorBean other)
	{
	}

	/**
	 * Compares one property's values; no update list is kept here.
	 */
	protected void computeDiff(String sPropertyName, Object oldValue, Object newValue, boolean bDerived)
	{
	}

	/**
	 * Applies an update of a property this class holds (none).
	 */
	protected void applyPropertyUpdate(BeanUpdateEvent event, BeanUpdateEvent.PropertyUpdate update)
	{
	}

	/**
	 * Copies the properties this class holds (none) into copy.
	 *
	 * @return copy
	 */
	protected AbstractDescriptorBean finishCopy(AbstractDescriptorBean copy, boolean bCopy, List excludeProps)
	{
		return copy;
	}

	/**
	 * Infers the child beans of type from value (this class has no child beans).
	 */
	protected void inferSubTree(Class type, Object value)
	{
	}

	/**
	 * Infers the child beans of type under bean from value (this class has no child beans).
	 */
	protected void inferSubTree(Object bean, Class type, Object value)
	{
	}
}
