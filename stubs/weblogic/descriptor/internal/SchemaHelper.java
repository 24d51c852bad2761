/*
 * Stand-in for WebLogic Server's weblogic.descriptor.internal.SchemaHelper. WebLogic was the host
 * the code was written for; it is not rebuilt here (TomEE hosts the program) and no package
 * registry serves it. The generated ICSAuthenticatorMBeanImpl.SchemaHelper2 implements it.
 */
package weblogic.descriptor.internal;

/**
 * Maps XML element names of a descriptor bean to its property indexes and back.
 */
public interface SchemaHelper
{
	public int getPropertyIndex(String sElementName);
	public SchemaHelper getSchemaHelper(int nIndex);
	public String getRootElementName();
	public String getElementName(int nIndex);
	public boolean isBean(int nIndex);
}
