/*
 * Stand-in for WebLogic Server's weblogic.management.internal.mbean.SecurityReadOnlyMBeanBinder.
 * WebLogic was the host the code was written for; it is not rebuilt here (TomEE hosts the program)
 * and no package registry serves it. ICSAuthenticatorMBeanBinder tests whether it is one.
 */
package weblogic.management.internal.mbean;

/**
 * Marks a binder of read-only security MBeans.
 */
public interface SecurityReadOnlyMBeanBinder
{
}
