/*
 * Stand-in for WebLogic Server's weblogic.descriptor.internal.AbstractDescriptorBean. WebLogic was
 * the host the code was written for; it is not rebuilt here (TomEE hosts the program) and no
 * package registry serves it. It is the base of the generated ICSAuthenticatorMBeanImpl and keeps
 * what that class calls: the parent, the descriptor and which properties are set.
 */
package weblogic.descriptor.internal;

import java.io.Serializable;
import java.util.BitSet;

import weblogic.descriptor.DescriptorBean;

/**
 * Base of descriptor beans: keeps the bean's parent, its descriptor and one set flag per property
 * index.
 */
public abstract class AbstractDescriptorBean implements DescriptorBean, Serializable
{
	static final long serialVersionUID = 1L;

	private DescriptorBean parent;
	private Object descriptor;
	private BitSet setFlags = new BitSet();

	/**
	 * A root bean.
	 */
	public AbstractDescriptorBean()
	{
		this(null, -1);
	}

	/**
	 * A bean created under parent, as its property nParentIndex.
	 */
	public AbstractDescriptorBean(DescriptorBean parent, int nParentIndex)
	{
		this.parent = parent;
	}

	public DescriptorBean getParentBean()
	{
		return parent;
	}

	/**
	 * @return the descriptor given to _initializeRootBean; a bean given none takes its parent's
	 */
	public Object getDescriptor()
	{
		if ((descriptor == null) && (parent instanceof AbstractDescriptorBean))
		{
			return ((AbstractDescriptorBean) parent).getDescriptor();
		}
		return descriptor;
	}

	/**
	 * Makes descriptor the one this bean belongs to.
	 */
	protected void _initializeRootBean(Object descriptor)
	{
		this.descriptor = descriptor;
	}

	/**
	 * @return true when the property at nIndex was set and not unset since
	 */
	protected boolean _isSet(int nIndex)
	{
		return setFlags.get(nIndex);
	}

	/**
	 * Sets or clears the set flag of the property at nIndex.
	 */
	protected void _markSet(int nIndex, boolean bSet)
	{
		setFlags.set(nIndex, bSet);
	}

	/**
	 * Called after the property at nIndex changed from oldValue to newValue: marks it set.
	 */
	protected void _postSet(int nIndex, Object oldValue, Object newValue)
	{
		_markSet(nIndex, true);
	}

	/**
	 * Clears the set flag of the property at nIndex; this class keeps no value to reset.
	 */
	protected void _unSet(int nIndex)
	{
		_markSet(nIndex, false);
	}

	/**
	 * Unsets the property at nIndex when bUnset is true.
	 */
	protected void _conditionalUnset(boolean bUnset, int nIndex)
	{
		if (bUnset)
		{
			_unSet(nIndex);
		}
	}

	/**
	 * @return true when any property is set
	 */
	public boolean _isAnythingSet()
	{
		return !setFlags.isEmpty();
	}

	/**
	 * @return the key that names this bean among its siblings; this class has no key property,
	 *         so null
	 */
	public Object _getKey()
	{
		return null;
	}

	/**
	 * Checks the bean's values; this class holds no values to check.
	 */
	public void _validate() throws IllegalArgumentException
	{
	}

	/**
	 * @return the XML element name of the property at nIndex; this class has no properties, so
	 *         null
	 */
	public String _getElementName(int nIndex)
	{
		return null;
	}
}
