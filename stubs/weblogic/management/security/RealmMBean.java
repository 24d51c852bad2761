/*
 * Stand-in for WebLogic Server's weblogic.management.security.RealmMBean. WebLogic was the host
 * the code was written for; it is not rebuilt here (TomEE hosts the program) and no package
 * registry serves it. The generated ICSAuthenticator* classes use it as the type of the provider's
 * realm.
 */
package weblogic.management.security;

/**
 * A security realm, which holds security providers.
 */
public interface RealmMBean
{
}
