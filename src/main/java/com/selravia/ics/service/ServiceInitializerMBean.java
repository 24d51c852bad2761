package com.selravia.ics.service;

/**
 * Management interface of the ServiceInitializer, registered as
 * <code>&lt;default domain&gt;:Name=ServiceInitializerMBean</code> and driven by
 * ServiceInitializerHelper.
 */
public interface ServiceInitializerMBean
{
    /** Unloads every running service, then loads the configured services again. */
    public void reloadAllServices() throws Exception;

    /** Uninitializes the running service of this class and initializes a new one with the same arguments. */
    public void reloadService(String sClassName) throws Exception;

    /** Uninitializes the running service of this class and forgets it. */
    public void unloadService(String sClassName) throws Exception;

    /** Loads the configured service of this class, if it is not running already. */
    public void loadService(String sClassName) throws Exception;

    /** Unloads the service of this class and loads a new instance from the services list as it is now. */
    public void reloadByClassName(String sClassName) throws Exception;
}
