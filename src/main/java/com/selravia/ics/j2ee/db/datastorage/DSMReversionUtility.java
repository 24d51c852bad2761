/*
 * Command-line entry point that gets the reversion EJB through JNDI and runs one reversion pass.
 * main works in two stages: first it looks up the home under the interface's fully qualified name
 * and creates a remote instance, then it calls runReversion and removes the instance. Any failure
 * prints a message and stack trace to standard error, and main simply returns.
 */
package com.selravia.ics.j2ee.db.datastorage;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/*********************************************************************************
   Command-line utility that looks up the DSMReversion EJB, runs the reversion
   and then removes the EJB instance.
*********************************************************************************/
public class DSMReversionUtility
{

    public DSMReversionUtility()
    {
    }

    public static void main( String[] args )
    {
       InitialContext initCtx = null;
       DSMReversionHome home = null;
       DSMReversion serviceEJB = null;

       try
       {
          // The no-argument InitialContext takes its provider settings from the environment, such
          // as system properties or a jndi.properties resource.
          initCtx = new InitialContext();
          home = (DSMReversionHome)
                    initCtx.lookup("com.selravia.ics.j2ee.db.datastorage.DSMReversion");
          serviceEJB = home.create();
       }
       catch( CreateException ce )
       {
          System.err.println("Encountered Create Exception. Stack Trace Follows.");
          ce.printStackTrace(System.err);
          return;
       }
       catch( NamingException ne )
       {
          System.err.println("Encountered Naming Exception. Stack Trace Follows.");
          ne.printStackTrace(System.err);
          return;
       }
       catch( Exception e )
       {
          // Catches anything else from lookup or create, including RemoteException, so serviceEJB
          // is non-null whenever the second stage runs.
          System.err.println("Encountered RemoteException. Stack Trace Follows.");
          e.printStackTrace(System.err);
          return;
       }

       try
       {
          // remove is reached only if runReversion returns normally.
          serviceEJB.runReversion();
          ((EJBObject)serviceEJB).remove();
       }
       catch( Exception e )
       {
          System.err.println("Encountered RemoteException. Stack Trace Follows.");
          e.printStackTrace(System.err);
          return;
       }
    }
}
