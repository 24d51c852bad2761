package com.selravia.ics.j2ee.util;

import static org.junit.Assert.assertEquals;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;

/**
 * CSRVersionIdentificationService, started by ServiceInitializer with the arguments of
 * config/Services.properties, exposes as its MBean this server's version (from ICSService), its
 * node id (the NodeID argument), its provider URL (from the domain's configuration MBeans) and
 * its managed server id.
 */
public class CSRVersionIdentificationServiceTest {

    @BeforeClass
    public static void startHost() throws Exception {
        HostTests.start();
    }

    @Test
    public void theMBeanExposesTheVersionAndIdentification() throws Exception {
        final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        final ObjectName on = new ObjectName(mbs.getDefaultDomain() + ":Name=CSRVersionIdentificationServiceMBean");
        HostTests.waitFor("the CSR version MBean", 15000, () -> mbs.isRegistered(on));
        assertEquals("1.0.1.0", mbs.getAttribute(on, "CSRVersion"));
        assertEquals("ICSNode1", mbs.getAttribute(on, "NodeID"));
        assertEquals("t3://127.0.0.1:8080", mbs.getAttribute(on, "ProviderURL"));
        assertEquals(System.getProperty("ICSManagedServerID"), mbs.getAttribute(on, "ManagedServerID"));
    }
}
