/*
 * Checks that the ICSService bean reports its version from its deployment env entries. The host is
 * started once. A client then looks the remote home up by its global JNDI name, narrows it,
 * creates the bean and reads the service information.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import static org.junit.Assert.assertEquals;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.valueobjects.ICSServiceInfo;

import standin.ICSHost;

/**
 * The service information: a client looks ICSService up by its global name in the started program
 * and gets the service information from the bean's env entries.
 */
public class ICSServiceInfoTest {

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
    }

    @Test
    public void serviceInfoComesFromTheEnvEntries() throws Exception {
        Object ref = new InitialContext().lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSService");
        // The lookup gives a remote reference, so it is narrowed through PortableRemoteObject
        // before it is used as the home interface.
        ICSServiceHome home = (ICSServiceHome) PortableRemoteObject.narrow(ref, ICSServiceHome.class);
        ICSServiceInfo info = home.create().getServiceInfo();
        assertEquals("1", info.getVersionMajor());
        assertEquals("0", info.getVersionMinor());
        assertEquals("1", info.getBuild());
        assertEquals("0", info.getRevision());
    }
}
