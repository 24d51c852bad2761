/*
 * Stand-in for WebLogic Server's weblogic.descriptor.internal.AbstractSchemaHelper2. WebLogic was
 * the host the code was written for; it is not rebuilt here (TomEE hosts the program) and no
 * package registry serves it. It is the base of the generated
 * ICSAuthenticatorMBeanImpl.SchemaHelper2, which hands it the element names and indexes it does
 * not know.
 */
package weblogic.descriptor.internal;

/**
 * Base of schema helpers. It knows no elements: subclasses handle their own.
 */
public abstract class AbstractSchemaHelper2
{
	/**
	 * @return -1: no property has that element name here
	 */
	public int getPropertyIndex(String sElementName)
	{
		return -1;
	}

	/**
	 * @return null: no property at nIndex here
	 */
	public String getElementName(int nIndex)
	{
		return null;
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
	public SchemaHelper getSchemaHelper(int nIndex)
	{
		return null;
	}
}
