/*
 * Descriptor bean for the ICS authenticator in WebLogic's security configuration. Each property
 * has a fixed index (2 provider class name, 3 description, 4 version, 5 realm, 6 name, 7
 * compatibility object name) used by the is-set checks, _initializeProperty, the Helper's name and
 * index maps, _getElementName and both schema helpers, so a change to one mapping must be made in
 * all. Construction fills every default; Helper handles diffs, updates and copies; the schema
 * helpers turn XML element names into indices. Realm and compatibility object name are read
 * through an ICSAuthenticatorImpl customizer.
 */
package com.selravia.ics.j2ee.jaas.auth;

import java.io.Serializable;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.management.InvalidAttributeValueException;

import weblogic.descriptor.BeanUpdateEvent;
import weblogic.descriptor.DescriptorBean;
import weblogic.descriptor.internal.AbstractDescriptorBean;
import weblogic.descriptor.internal.AbstractDescriptorBeanHelper;
import weblogic.descriptor.internal.AbstractSchemaHelper;
import weblogic.descriptor.internal.AbstractSchemaHelper2;
import weblogic.descriptor.internal.Munger;
import weblogic.management.commo.RequiredModelMBeanWrapper;
import weblogic.management.security.RealmMBean;
import weblogic.management.security.authentication.AuthenticatorMBeanImpl;
import weblogic.utils.collections.CombinedIterator;

public class ICSAuthenticatorMBeanImpl extends AuthenticatorMBeanImpl implements ICSAuthenticatorMBean, Serializable
{
	private String _CompatibilityObjectName;
	private String _Description;
	private String _Name;
	private String _ProviderClassName;
	private RealmMBean _Realm;
	private String _Version;
	/**
	 * Created in each constructor; getRealm and getCompatibilityObjectName delegate to it.
	 */
	private ICSAuthenticatorImpl _customizer;

	public ICSAuthenticatorMBeanImpl()
	{
		// The root bean is set up before the customizer is built, and defaults are filled last by
		// _initializeProperty(-1), which sets all six properties.
		this._initializeRootBean(this.getDescriptor());

		try
		{
			this._customizer = new ICSAuthenticatorImpl(new RequiredModelMBeanWrapper(this));
		}
		catch (Exception e)
		{
			if (!(e instanceof RuntimeException))
			{
				// Checked exceptions from building the customizer are wrapped in
				// UndeclaredThrowableException; runtime exceptions pass through unchanged.
				throw new UndeclaredThrowableException(e);
			}

			throw (RuntimeException)e;
		}

		this._initializeProperty(-1);
	}

	/**
	 * Child form: the bean is created under a parent descriptor bean at the given index, and is
	 * otherwise set up like the no-argument constructor.
	 */
	public ICSAuthenticatorMBeanImpl(DescriptorBean parent, int index)
	{
		super(parent, index);
		this._initializeRootBean(this.getDescriptor());

		try
		{
			this._customizer = new ICSAuthenticatorImpl(new RequiredModelMBeanWrapper(this));
		}
		catch (Exception e)
		{
			if (!(e instanceof RuntimeException))
			{
				throw new UndeclaredThrowableException(e);
			}

			throw (RuntimeException)e;
		}

		this._initializeProperty(-1);
	}

	public String getProviderClassName()
	{
		return this._ProviderClassName;
	}

	public boolean isProviderClassNameSet()
	{
		// Reads the set mark for index 2 from the superclass's set tracking.
		return this._isSet(2);
	}

	public void setProviderClassName(String value) throws InvalidAttributeValueException
	{
		String oldValue = this._ProviderClassName;
		this._ProviderClassName = value;
	}

	public String getDescription()
	{
		return this._Description;
	}

	public boolean isDescriptionSet()
	{
		return this._isSet(3);
	}

	public void setDescription(String value) throws InvalidAttributeValueException
	{
		String oldValue = this._Description;
		this._Description = value;
	}

	public String getVersion()
	{
		return this._Version;
	}

	public boolean isVersionSet()
	{
		return this._isSet(4);
	}

	public void setVersion(String value) throws InvalidAttributeValueException
	{
		String oldValue = this._Version;
		this._Version = value;
	}

	public RealmMBean getRealm()
	{
		// The realm comes from the customizer.
		return this._customizer.getRealm();
	}

	public boolean isRealmSet()
	{
		return this._isSet(5);
	}

	public void setRealm(RealmMBean value) throws InvalidAttributeValueException
	{
		RealmMBean oldValue = this._Realm;
		this._Realm = value;
	}

	public String getName()
	{
		return this._Name;
	}

	public boolean isNameSet()
	{
		return this._isSet(6);
	}

	public void setName(String value) throws InvalidAttributeValueException
	{
		// Null stays null; otherwise surrounding spaces are dropped, so " ICSAuthenticator " is
		// stored as "ICSAuthenticator", and _postSet records the change under index 6.
		String trimmed = value == null ? null : value.trim();
		String oldValue = this._Name;
		this._Name = trimmed;
		this._postSet(6, oldValue, trimmed);
	}

	public String getCompatibilityObjectName()
	{
		return this._customizer.getCompatibilityObjectName();
	}

	public boolean isCompatibilityObjectNameSet()
	{
		return this._isSet(7);
	}

	public void setCompatibilityObjectName(String value) throws InvalidAttributeValueException
	{
		// Trimmed the same way as the name, with the change recorded under index 7.
		String trimmed = value == null ? null : value.trim();
		String oldValue = this._CompatibilityObjectName;
		this._CompatibilityObjectName = trimmed;
		this._postSet(7, oldValue, trimmed);
	}

	public Object _getKey()
	{
		return super._getKey();
	}

	public void _validate() throws IllegalArgumentException
	{
		super._validate();
	}

	/**
	 * _unSet(3) restores the default description through _initializeProperty and clears its set
	 * mark; an index this class does not own, such as 1, makes _initializeProperty return false
	 * and goes to the superclass.
	 */
	protected void _unSet(int index)
	{
		if (!this._initializeProperty(index))
		{
			super._unSet(index);
		}
		else
		{
			this._markSet(index, false);
		}
	}

	protected AbstractDescriptorBeanHelper _createHelper()
	{
		return new ICSAuthenticatorMBeanImpl.Helper(this);
	}

	@Override
	public boolean _isAnythingSet()
	{
		return super._isAnythingSet();
	}

	/**
	 * Resets one property (index > -1) or, for -1, all properties to their defaults.
	 */
	private boolean _initializeProperty(int index)
	{
		// With -1 the switch starts at case 7 and falls through every case to the break, so all
		// six defaults are set and true is returned; index 6 alone sets the default name and
		// returns true at once, while an unknown index reaches default and returns false. A new
		// property must join this fall-through chain before the break to be covered by -1.
		boolean singleProperty = index > -1;
		if (!singleProperty)
		{
			index = 7;
		}

		try
		{
			switch (index)
			{
				case 7:
					this._CompatibilityObjectName = null;
					if (singleProperty)
					{
						return true;
					}
				case 3:
					this._Description = "ICS Authentication Provider";
					if (singleProperty)
					{
						return true;
					}
				case 6:
					this._Name = "ICSAuthenticator";
					if (singleProperty)
					{
						return true;
					}
				case 2:
					this._ProviderClassName = "com.selravia.ics.j2ee.jaas.auth.ICSAuthenticationProviderImpl";
					if (singleProperty)
					{
						return true;
					}
				case 5:
					this._Realm = null;
					if (singleProperty)
					{
						return true;
					}
				case 4:
					this._Version = "1.0";
					if (singleProperty)
					{
						return true;
					}
					break;
				default:
					break;
			}

			if (!singleProperty)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw (Error)(new AssertionError("Impossible Exception")).initCause(e);
		}
	}


	/**
	 * Maps property indices to names and back and drives diff, update and copy for the properties
	 * this class adds, passing other indices to AuthenticatorMBeanImpl.Helper.
	 */
	protected static class Helper extends AuthenticatorMBeanImpl.Helper
	{
		private ICSAuthenticatorMBeanImpl bean;

		protected Helper(ICSAuthenticatorMBeanImpl bean)
		{
			super(bean);
			this.bean = bean;
		}

		public String getPropertyName(int index)
		{
			switch (index)
			{
				case 2:
					return "ProviderClassName";
				case 3:
					return "Description";
				case 4:
					return "Version";
				case 5:
					return "Realm";
				case 6:
					return "Name";
				case 7:
					return "CompatibilityObjectName";
				default:
					return super.getPropertyName(index);
			}
		}

		public int getPropertyIndex(String propertyName)
		{
			// For example "Realm" gives 5; names not listed go to the superclass.
			if (propertyName.equals("CompatibilityObjectName"))
			{
				return 7;
			}
			else if (propertyName.equals("Description"))
			{
				return 3;
			}
			else if (propertyName.equals("Name"))
			{
				return 6;
			}
			else if (propertyName.equals("ProviderClassName"))
			{
				return 2;
			}
			else if (propertyName.equals("Realm"))
			{
				return 5;
			}
			else
			{
				return propertyName.equals("Version") ? 4 : super.getPropertyIndex(propertyName);
			}
		}

		public Iterator getChildren()
		{
			// No child beans: the returned iterator is empty.
			ArrayList children = new ArrayList();
			return new CombinedIterator(children);
		}

		protected void computeDiff(AbstractDescriptorBean other)
		{
			try
			{
				// Beyond the superclass diff, only CompatibilityObjectName and Name are compared.
				super.computeDiff(other);
				ICSAuthenticatorMBeanImpl otherBean = (ICSAuthenticatorMBeanImpl)other;
				this.computeDiff("CompatibilityObjectName", this.bean.getCompatibilityObjectName(), otherBean.getCompatibilityObjectName(), false);
				this.computeDiff("Name", this.bean.getName(), otherBean.getName(), false);
			}
			catch (Exception e)
			{
				throw (Error)(new AssertionError("Impossible Exception")).initCause(e);
			}
		}

		protected void applyPropertyUpdate(BeanUpdateEvent event, BeanUpdateEvent.PropertyUpdate update)
		{
			try
			{
				// Both beans must be of this class; a failed cast is a RuntimeException and is
				// rethrown below.
				ICSAuthenticatorMBeanImpl sourceBean = (ICSAuthenticatorMBeanImpl)event.getSourceBean();
				ICSAuthenticatorMBeanImpl proposedBean = (ICSAuthenticatorMBeanImpl)event.getProposedBean();
				String propertyName = update.getPropertyName();
				update.getUpdateType();
				// Derived updates are skipped; Description, ProviderClassName, Realm and Version
				// updates fall through every branch and change nothing, and names this class does
				// not know go to the superclass.
				if (update.isDerivedUpdate())
				{
					return;
				}
				else if (propertyName.equals("CompatibilityObjectName"))
				{
					sourceBean._conditionalUnset(update.isUnsetUpdate(), 7);
				}
				else if (!propertyName.equals("Description"))
				{
					if (propertyName.equals("Name"))
					{
						// Name takes the proposed bean's value, then _conditionalUnset runs for
						// index 6 with the update's unset flag.
						sourceBean.setName(proposedBean.getName());
						sourceBean._conditionalUnset(update.isUnsetUpdate(), 6);
					}
					else
					if (!propertyName.equals("ProviderClassName") && !propertyName.equals("Realm") && !propertyName.equals("Version"))
					{
						super.applyPropertyUpdate(event, update);
					}
				}
			}
			catch (RuntimeException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw (Error)(new AssertionError("Impossible Exception")).initCause(e);
			}
		}

		protected AbstractDescriptorBean finishCopy(AbstractDescriptorBean copy, boolean copyFlag, List excludeProps)
		{
			try
			{
				ICSAuthenticatorMBeanImpl copyBean = (ICSAuthenticatorMBeanImpl)copy;
				super.finishCopy(copyBean, copyFlag, excludeProps);
				if (excludeProps != null && excludeProps.contains("CompatibilityObjectName") || this.bean.isCompatibilityObjectNameSet())
				{
					;
				}

				// Name is copied only when it is set on this bean and not listed in excludeProps.
				if ((excludeProps == null || !excludeProps.contains("Name")) && this.bean.isNameSet())
				{
					copyBean.setName(this.bean.getName());
				}

				return copyBean;
			}
			catch (RuntimeException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw (Error)(new AssertionError("Impossible Exception")).initCause(e);
			}
		}

		protected void inferSubTree(Class type, Object value)
		{
			super.inferSubTree(type, value);
			Object subBean = null;
			// Also visits the realm returned by getRealm.
			this.inferSubTree(this.bean.getRealm(), type, value);
		}
	}

	public Munger.SchemaHelper _getSchemaHelper()
	{
		// A new SchemaHelper is built on each call, whereas _getSchemaHelper2 returns one shared
		// static instance.
		return new ICSAuthenticatorMBeanImpl.SchemaHelper();
	}

	@Override
	public String _getElementName(int index)
	{
		// XML element names per index; they must agree with both schema helpers.
		switch (index)
		{
			case 2:
				return "provider-class-name";
			case 3:
				return "description";
			case 4:
				return "version";
			case 5:
				return "realm";
			case 6:
				return "name";
			case 7:
				return "compatibility-object-name";
			default:
				return super._getElementName(index);
		}
	}

	protected String getTargetNamespace()
	{
		return "http://www.bea.com/ns/weblogic/90/security/extension";
	}

	public static class SchemaHelper extends AbstractSchemaHelper implements Munger.SchemaHelper
	{
		public int getPropertyIndex(String elementName)
		{
			// Switches on the length first, then confirms with equals: "realm" has length 5 and
			// maps to 5, while "names", also length 5, fails the check and goes to the superclass,
			// as does any length not listed.
			switch (elementName.length())
			{
				case 4:
					if (elementName.equals("name"))
					{
						return 6;
					}
					break;
				case 5:
					if (elementName.equals("realm"))
					{
						return 5;
					}
					break;
				case 7:
					if (elementName.equals("version"))
					{
						return 4;
					}
					break;
				case 11:
					if (elementName.equals("description"))
					{
						return 3;
					}
					break;
				case 19:
					if (elementName.equals("provider-class-name"))
					{
						return 2;
					}
					break;
				case 25:
					if (elementName.equals("compatibility-object-name"))
					{
						return 7;
					}
			}

			return super.getPropertyIndex(elementName);
		}

		public boolean isArray(int index)
		{
			// Indices 0 to 8 are single values, not arrays; others are left to the superclass.
			switch (index)
			{
				case 0:
					return false;
				case 1:
					return false;
				case 2:
					return false;
				case 3:
					return false;
				case 4:
					return false;
				case 5:
					return false;
				case 6:
					return false;
				case 7:
					return false;
				case 8:
					return false;
				default:
					return super.isArray(index);
			}
		}

		public boolean isBean(int index)
		{
			// Every index is left to the superclass.
			switch (index)
			{
				default:
					return super.isBean(index);
			}
		}

		public Munger.SchemaHelper getSchemaHelper(int index)
		{
			switch (index)
			{
				default:
					return super.getSchemaHelper(index);
			}
		}
	}

	/**
	 * Shared by every instance and returned by _getSchemaHelper2.
	 */
	private static ICSAuthenticatorMBeanImpl.SchemaHelper2 _schemaHelper = new ICSAuthenticatorMBeanImpl.SchemaHelper2();

	public weblogic.descriptor.internal.SchemaHelper _getSchemaHelper2()
	{
		return _schemaHelper;
	}

	public static class SchemaHelper2 extends AbstractSchemaHelper2 implements weblogic.descriptor.internal.SchemaHelper
	{
		public int getPropertyIndex(String elementName)
		{
			// Same length-then-equals lookup and index mapping as SchemaHelper.getPropertyIndex.
			switch (elementName.length())
			{
				case 4:
					if (elementName.equals("name"))
					{
						return 6;
					}
					break;
				case 5:
					if (elementName.equals("realm"))
					{
						return 5;
					}
					break;
				case 7:
					if (elementName.equals("version"))
					{
						return 4;
					}
					break;
				case 11:
					if (elementName.equals("description"))
					{
						return 3;
					}
					break;
				case 19:
					if (elementName.equals("provider-class-name"))
					{
						return 2;
					}
					break;
				case 25:
					if (elementName.equals("compatibility-object-name"))
					{
						return 7;
					}
			}

			return super.getPropertyIndex(elementName);
		}

		@Override
		public weblogic.descriptor.internal.SchemaHelper getSchemaHelper(int index)
		{
			switch (index)
			{
				default:
					return super.getSchemaHelper(index);
			}
		}

		public String getRootElementName()
		{
			// Name of the root XML element for this bean.
			return "ics-authenticatorm";
		}

		@Override
		public String getElementName(int index)
		{
			// Same names as _getElementName for the same indices.
			switch (index)
			{
				case 2:
					return "provider-class-name";
				case 3:
					return "description";
				case 4:
					return "version";
				case 5:
					return "realm";
				case 6:
					return "name";
				case 7:
					return "compatibility-object-name";
				default:
					return super.getElementName(index);
			}
		}

		@Override
		public boolean isBean(int index)
		{
			switch (index)
			{
				default:
					return super.isBean(index);
			}
		}
	}

	public String wls_getInterfaceClassName()
	{
		// Must name the management interface this class implements, so it changes with any rename
		// of ICSAuthenticatorMBean.
		return "com.selravia.ics.j2ee.jaas.auth.ICSAuthenticatorMBean";
	}
}
