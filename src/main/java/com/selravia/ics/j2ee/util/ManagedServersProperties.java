/*
 * Configuration holder for ManagedServers.properties that supplies the ICSServiceProperties base
 * class with its storage hooks: the loaded Properties object and its last-modified time, both kept
 * in two fields. getManagedServerServicePort works separately: it resolves a service's port from
 * the service definitions that ServiceInitializer loads.
 */
package com.selravia.ics.j2ee.util;

import com.selravia.ics.service.ServiceInitializer;

import java.util.ArrayList;
import java.util.Properties;

public class ManagedServersProperties extends ICSServiceProperties {

   private static final String C_MANAGED_SERVERS_PROPFILE_NAME = "ManagedServers.properties";

   private Properties serverProperties;
   private long lPropertiesLastModified;


   public ManagedServersProperties() throws Exception {
      super(C_MANAGED_SERVERS_PROPFILE_NAME);
   }


   protected Properties getServicePropsObject() {
      return serverProperties;
   }


   protected void setServicePropsObject(Properties props) {
      serverProperties = props;
   }


   protected long getLastModified() {
      return lPropertiesLastModified;
   }


   protected void setLastModified(long lPropertiesLastModified) {
      this.lPropertiesLastModified = lPropertiesLastModified;
   }


   protected void setProperty(String sKey, String sValue) {
      serverProperties.setProperty(sKey, sValue);
   }


   protected void persistProperties() {
   }


   /**
    * Scans the service definitions in load order and returns the first argument, parsed as an int,
    * of the first one whose class name equals sService and that is either unpinned or pinned to
    * nManagedServer as a decimal string; for example, pin "2" matches nManagedServer 2. Returns 0
    * when nothing matches or on any exception, including a non-numeric first argument.
    */
   public int getManagedServerServicePort(String sHost, int nManagedServer, String sService) {
      ServiceInitializer serviceInitializer = null;
      try {
         new ManagedServersProperties();
         serviceInitializer = new ServiceInitializer();
         ArrayList arrlistSrvcProps = serviceInitializer.loadServicesProperties();
         for (int nIdx = 0; nIdx < arrlistSrvcProps.size(); ++nIdx) {
            ServiceInitializer.ServiceDataProperties sdp = (ServiceInitializer.ServiceDataProperties) arrlistSrvcProps.get(nIdx);
            if (sdp.getClassName().equals(sService)) {
               if (sdp.getPinToServerID() == null) {   // statically set port since it can be served by any server
                  return Integer.parseInt(sdp.getArgs()[0]);
               }
               if (sdp.getPinToServerID().equals("" + nManagedServer))  // dynamic port
                  return Integer.parseInt(sdp.getArgs()[0]);
            }
         }
         return 0;
      } catch (Exception e) {
         e.printStackTrace();
      }
      return 0;
   }

}
