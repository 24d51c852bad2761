/*
 * Describes the ICSAuthenticator management bean to WebLogic's bean introspection, extending the
 * stock authenticator bean info. buildBeanDescriptor names the implementation class, or the
 * ICSAuthenticatorMBean interface if that class can't be referenced, and tags the bean with
 * metadata values. buildPropertyDescriptors registers five read-only attributes with their
 * defaults and then hands the same map to the superclass. buildMethodDescriptors calls its helpers
 * in a fixed order before deferring to the superclass, and no event sets are declared.
 */
package com.selravia.ics.j2ee.jaas.auth;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.Map;

import weblogic.management.security.authentication.AuthenticatorMBeanImplBeanInfo;

public class ICSAuthenticatorMBeanImplBeanInfo extends AuthenticatorMBeanImplBeanInfo {

  /**
   * Passes the read-only flag to the superclass; buildMethodDescriptors later reads it as
   * readOnly.
   */
  public ICSAuthenticatorMBeanImplBeanInfo(boolean readOnly, String description)
   throws IntrospectionException {
    super(readOnly, description);
  }

  /**
   * Relies on the superclass no-argument constructor to set up readOnly and the description.
   */
  public ICSAuthenticatorMBeanImplBeanInfo()
   throws IntrospectionException {}

  /**
   * Fallback bean class for buildBeanDescriptor; it is public, static and not final, so any code
   * can reassign it before a descriptor is built.
   */
  public static Class INTERFACE_CLASS = com.selravia.ics.j2ee.jaas.auth.ICSAuthenticatorMBean.class;

  protected BeanDescriptor buildBeanDescriptor() {
    Object o = null;
    Class c;
    try {
      // A failure to resolve the implementation class, such as a linkage error, is caught as a
      // Throwable so the descriptor can still be built from the interface.
      c = com.selravia.ics.j2ee.jaas.auth.ICSAuthenticatorMBeanImpl.class;
    }
    catch (Throwable e) { c = INTERFACE_CLASS; }
    // Passing null as the second argument gives the descriptor no customizer class.
    BeanDescriptor descriptor = new BeanDescriptor(c, null);
    descriptor.setValue("dynamic", Boolean.TRUE);
    descriptor.setValue("package", "com.selravia.ics.j2ee.jaas.auth");
    // Interned so the short description and the "description" value are the same pooled string
    // instance.
    String description = (new String(
     "No description provided. ")
    ).intern();
    descriptor.setShortDescription(description);
    descriptor.setValue("description", description);
    descriptor.setValue(
     "interfaceclassname",
     "com.selravia.ics.j2ee.jaas.auth.ICSAuthenticatorMBean"
    );
    descriptor.setValue("generatedByWLSInfoBinder", Boolean.TRUE);

    return descriptor;
  }

  protected void buildPropertyDescriptors(Map map)
   throws IntrospectionException {
    Object o = null;
    PropertyDescriptor pdb0;
    // An entry already in the map under this name is kept, and this block is skipped.
    if (!map.containsKey("Description")) {
      pdb0 = new PropertyDescriptor(
       "Description",
       com.selravia.ics.j2ee.jaas.auth.ICSAuthenticatorMBean.class,
       "getDescription",
       null
      );
      map.put("Description", pdb0);
      pdb0.setValue(
       "description",
       "No description provided. "
      );
      // Every property except Realm gets a default value this way, for example "1.0" for Version.
      setPropertyDescriptorDefault(pdb0, "ICS Authentication Provider");
      pdb0.setValue("dynamic", Boolean.FALSE);
    }
    if (!map.containsKey("Name")) {
      pdb0 = new PropertyDescriptor(
       "Name",
       com.selravia.ics.j2ee.jaas.auth.ICSAuthenticatorMBean.class,
       "getName",
       null
      );
      map.put("Name", pdb0);
      // Name's description is a single space rather than the placeholder text the other properties
      // use.
      pdb0.setValue("description", " ");
      setPropertyDescriptorDefault(pdb0, "ICSAuthenticator");
      pdb0.setValue("dynamic", Boolean.FALSE);
    }
    if (!map.containsKey("ProviderClassName")) {
      pdb0 = new PropertyDescriptor(
       "ProviderClassName",
       com.selravia.ics.j2ee.jaas.auth.ICSAuthenticatorMBean.class,
       "getProviderClassName",
       null
      );
      map.put("ProviderClassName", pdb0);
      pdb0.setValue(
       "description",
       "No description provided. "
      );
      setPropertyDescriptorDefault(pdb0, "com.selravia.ics.j2ee.jaas.auth.ICSAuthenticationProviderImpl");
      pdb0.setValue("dynamic", Boolean.FALSE);
    }
    if (!map.containsKey("Realm")) {
      pdb0 = new PropertyDescriptor(
       "Realm",
       com.selravia.ics.j2ee.jaas.auth.ICSAuthenticatorMBean.class,
       "getRealm",
       null
      );
      map.put("Realm", pdb0);
      pdb0.setValue(
       "description",
       "Returns the realm that contains this security provider. Returns null if this security provider is not contained by a realm. "
      );
      // Realm has no default and is marked transient with a reference relationship, since it
      // points at the containing realm rather than holding a value.
      pdb0.setValue("relationship", "reference");
      pdb0.setValue("transient", Boolean.TRUE);
      pdb0.setValue("dynamic", Boolean.FALSE);
    }
    if (!map.containsKey("Version")) {
      pdb0 = new PropertyDescriptor(
       "Version",
       com.selravia.ics.j2ee.jaas.auth.ICSAuthenticatorMBean.class,
       "getVersion",
       null
      );
      map.put("Version", pdb0);
      pdb0.setValue(
       "description",
       "No description provided. "
      );
      setPropertyDescriptorDefault(pdb0, "1.0");
      pdb0.setValue("dynamic", Boolean.FALSE);
    }

    // Runs after this class's entries are already in the map, so the superclass sees them when it
    // adds its own.
    super.buildPropertyDescriptors(map);
  }

  private void fillinFactoryMethodInfos(Map map)
   throws IntrospectionException, NoSuchMethodException {

  }

  private void fillinCollectionMethodInfos(Map map)
   throws IntrospectionException, NoSuchMethodException {

  }

  private void fillinFinderMethodInfos(Map map)
   throws IntrospectionException, NoSuchMethodException {

  }

  private void fillinOperationMethodInfos(Map map)
   throws IntrospectionException, NoSuchMethodException {

  }

  /**
   * Finder helpers run first and operation helpers last; collection and factory helpers run only
   * when the bean is not read-only, and the superclass adds its descriptors at the end.
   */
  protected void buildMethodDescriptors(Map map)
   throws IntrospectionException, NoSuchMethodException {
    fillinFinderMethodInfos(map);
    if (!readOnly) {
      fillinCollectionMethodInfos(map);
      fillinFactoryMethodInfos(map);
    }
    fillinOperationMethodInfos(map);

    super.buildMethodDescriptors(map);
  }

  /**
   * Declares no event sets and does not call the superclass, so none are added here.
   */
  protected void buildEventSetDescriptors(Map map)
   throws IntrospectionException {

  }
}
