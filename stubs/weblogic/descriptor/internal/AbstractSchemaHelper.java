/*
 * Stand-in for WebLogic Server's weblogic.descriptor.internal.AbstractSchemaHelper. WebLogic was
 * the host the code was written for; it is not rebuilt here (TomEE hosts the program) and no
 * package registry serves it. It is the base of the generated
 * ICSAuthenticatorMBeanImpl.SchemaHelper, which hands it the element names it does not know.
 */
package weblogic.descriptor.internal;

/**
 * Base of schema helpers. It knows no elements: subclasses handle their own.
 */
public abstract class AbstractSchemaHelper
{
	/**
	 * @return -1: no property has that element name here
	 */
	public int getPropertyIndex(String sElementName)
	{
		return -1;
	}

	/**
	 * @return false: no property at nIndex here
	 */
	public boolean isArray(int nIndex)
	{
		return false;
	}

	/**
	 * @return false: no child bean at nIndex here
	 */
	public boolean isBean(int nIndex)
	{
		return false;
	}

	/**
	 * @return null: no child bean, so no schema helper, at nIndex here
	 */
	public Munger.SchemaHelper getSchemaHelper(int nIndex)
	{
		return null;
	}
}
