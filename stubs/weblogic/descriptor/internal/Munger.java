/*
 * Stand-in for WebLogic Server's weblogic.descriptor.internal.Munger. WebLogic was the host the
 * code was written for; it is not rebuilt here (TomEE hosts the program) and no package registry
 * serves it. Only its nested SchemaHelper is used, by the generated
 * ICSAuthenticatorMBeanImpl.SchemaHelper.
 */
package weblogic.descriptor.internal;

/**
 * Holds the schema helper type of descriptor beans.
 */
public final class Munger
{
	private Munger()
	{
	}

	/**
	 * Maps XML element names of a descriptor bean to its property indexes.
	 */
	public interface SchemaHelper
	{
		public int getPropertyIndex(String sElementName);
		public boolean isArray(int nIndex);
		public boolean isBean(int nIndex);
		public SchemaHelper getSchemaHelper(int nIndex);
	}
}
