/*
 * Stand-in for WebLogic Server's weblogic.management.commo.StandardInterface. WebLogic was the
 * host the code was written for; it is not rebuilt here (TomEE hosts the program) and no package
 * registry serves it. ICSAuthenticatorMBean extends it.
 */
package weblogic.management.commo;

/**
 * Marks the interface of a security provider MBean.
 */
public interface StandardInterface
{
}
