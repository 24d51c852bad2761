/*
 * Binds attribute name and value pairs onto an ICSAuthenticatorMBeanImpl while WebLogic loads its
 * descriptor. bindAttribute skips blank values and null names, rejects the read-only
 * CompatibilityObjectName, sets Name directly on the bean and hands every other name to
 * AuthenticatorMBeanBinder; each accepted call returns this binder.
 */
package com.selravia.ics.j2ee.jaas.auth;

import javax.management.InvalidAttributeValueException;

import weblogic.descriptor.BeanAlreadyExistsException;
import weblogic.descriptor.DescriptorBean;
import weblogic.management.DistributedManagementException;
import weblogic.management.internal.mbean.SecurityReadOnlyMBeanBinder;
import weblogic.management.security.authentication.AuthenticatorMBeanBinder;
import weblogic.utils.codegen.AttributeBinder;

public class ICSAuthenticatorMBeanBinder extends AuthenticatorMBeanBinder implements AttributeBinder
{
	private ICSAuthenticatorMBeanImpl bean;

	/**
	 * The descriptor bean must be an ICSAuthenticatorMBeanImpl, or the cast throws
	 * ClassCastException.
	 */
	protected ICSAuthenticatorMBeanBinder(DescriptorBean descriptorBean)
	{
		super(descriptorBean);
		this.bean = (ICSAuthenticatorMBeanImpl)descriptorBean;
	}

	public ICSAuthenticatorMBeanBinder()
	{
		super(new ICSAuthenticatorMBeanImpl());
		this.bean = (ICSAuthenticatorMBeanImpl)this.getBean();
	}

	public AttributeBinder bindAttribute(String name, Object value) throws IllegalArgumentException
	{
		try
		{
			Object binder = this;
			// A non-null value that trims to empty, such as "  ", is ignored, so the property
			// keeps the default the bean set at construction.
			if (!(this instanceof SecurityReadOnlyMBeanBinder) && value != null && value.toString().trim().length() == 0)
			{
				return (AttributeBinder)binder;
			}
			else if (name == null)
			{
				return (AttributeBinder)binder;
			}
			else if (name.equals("CompatibilityObjectName"))
			{
				throw new AssertionError("can't set read-only property CompatibilityObjectName");
			}
			else if (name.equals("Name"))
			{
				try
				{
					// setName trims the value; a name that already exists only prints a warning
					// and binding goes on.
					this.bean.setName((String)value);
				}
				catch (BeanAlreadyExistsException e)
				{
					System.out.println("Warning: multiple definitions with same name: " + e.getMessage());
				}

				return (AttributeBinder)binder;
			}
			else
			{
				binder = super.bindAttribute(name, value);
				return (AttributeBinder)binder;
			}
		}
		catch (ClassCastException e)
		{
			System.out.println(e + " name: " + name + " class: " + value.getClass().getName());
			throw e;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			if (e instanceof DistributedManagementException)
			{
				throw new AssertionError("impossible exception: " + e);
			}
			else if (e instanceof InvalidAttributeValueException)
			{
				throw new IllegalArgumentException(e.getMessage());
			}
			else
			{
				throw new AssertionError("unexpected exception: " + e);
			}
		}
	}
}
