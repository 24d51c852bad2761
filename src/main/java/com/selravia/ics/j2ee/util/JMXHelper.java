/*
 * Looks up the MBean server in JNDI. It tries the environment-scoped name first and falls back to
 * the second name only when the first is not bound; any other lookup failure propagates.
 */
package com.selravia.ics.j2ee.util;

import javax.management.MBeanServer;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

public class JMXHelper
{
    public static MBeanServer getMBeanServer() throws Exception
    {
        MBeanServer mbServer = null;
        
        try
        {
            mbServer = getMBeanServer("java:comp/env/jmx/runtime");
        }
        catch (NameNotFoundException e)
        {
            // Fall back to the alternate JNDI name
        	mbServer = getMBeanServer("java:comp/jmx/runtime");
        }
        
        return mbServer;
    }
    
    /**
     * The lookup result is cast, so a binding of another type throws ClassCastException.
     */
    public static MBeanServer getMBeanServer(String JNDIName) throws Exception
    {
        InitialContext ctx = new InitialContext();
        return (MBeanServer) ctx.lookup(JNDIName);
    }
}
