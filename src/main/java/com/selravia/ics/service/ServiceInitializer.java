/*
 * Servlet context listener that reads the services list when the web application starts, creates
 * each IService by reflection, runs its initialize on a daemon thread and keeps a map, by class
 * name, of what is running. On undeploy, or through the MBean operations, it calls uninitialize
 * and waits a short time for each thread to end. start() paces the list: after starting one
 * service it waits briefly if the service already reports alive(), and longer if it does not.
 * Every method that changes the running map is synchronized on the instance, so listener callbacks
 * and MBean calls do not interleave. Service threads, and stop() while uninitialize runs, use the
 * context class loader captured at deployment.
 */
package com.selravia.ics.service;

import com.selravia.ics.exceptions.ServiceException;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Starts the program's own services. Reads the services list (Services.properties, beside the
 * file named by -DICSServiceConfig): for each n from 1 up to the first gap, Service.n.Class names
 * the IService class, Service.n.Args its blank-separated arguments and the optional
 * Service.n.PinToServerID the only managed server (-DICSManagedServerID) that runs it. Each
 * service is initialized on a thread of its own, since many block until uninitialized. The host
 * starts it as a listener when the application is deployed and stops it on undeploy; with
 * EnableSvcInitMBeans it is registered as the MBean &lt;default domain&gt;:Name=ServiceInitializerMBean.
 */
public class ServiceInitializer implements ServletContextListener, ServiceInitializerMBean
{
    private static final String C_SERVICES_FILE = "Services.properties";

    private static final String C_MBEAN_NAME = "Name=ServiceInitializerMBean";

    /**
     * How long a running service's initialize may take before the next service of the list starts.
     */
    private static final long C_START_GRACE_MS = 300;

    /**
     * How long the next service waits at most for one that is not alive() before its initialize,
     * until that initialize returns or the service is alive: such a one may only set up state in
     * initialize (ESNodesRefreshService loads the E/S nodes) that services
     * listed after it read (ESConnectionPoolService).
     */
    private static final long C_LOAD_WAIT_MS = 30000;

    /** How long an uninitialized service's initialize may take to return. */
    private static final long C_STOP_WAIT_MS = 5000;

    /** The running services, by class name. */
    private final Map mapRunning = new LinkedHashMap();

    /**
     * Set only when registration succeeded; contextDestroyed unregisters only in that case.
     */
    private ObjectName objName = null;

    /** The application's class loader, which its naming (java:comp) is bound to. */
    private ClassLoader clApplication = null;

    /**
     * One entry of the services list.
     */
    public static class ServiceDataProperties
    {
        private String sClassName;

        /**
         * Already split on whitespace; an empty array when the entry has no Args.
         */
        private String[] arrArgs;

        /**
         * The raw property value, not trimmed; isForThisServer trims it before comparing.
         */
        private String sPinToServerID;

        public ServiceDataProperties(String sClassName, String[] arrArgs, String sPinToServerID)
        {
            this.sClassName = sClassName;
            this.arrArgs = arrArgs;
            this.sPinToServerID = sPinToServerID;
        }

        /** @return the IService class name */
        public String getClassName()
        {
            return sClassName;
        }

        /** @return the arguments passed to IService.initialize */
        public String[] getArgs()
        {
            return arrArgs;
        }

        /** @return the managed server that alone runs this service, or null for any server */
        public String getPinToServerID()
        {
            return sPinToServerID;
        }
    }

    /**
     * Reads the services list.
     *
     * @return ServiceDataProperties, in the order of the list
     * @throws Exception if the list can't be read
     */
    public ArrayList loadServicesProperties() throws Exception
    {
        // Only the parent directory of the -DICSServiceConfig file is used. If that property is
        // unset, new File(null) throws NullPointerException, which reaches the caller as a failed
        // load.
        File fileConfig = new File(System.getProperty(ICSServiceProperties.C_ICSSERVICECONFIG));
        Properties props = new Properties();
        InputStream in = new FileInputStream(new File(fileConfig.getParentFile(), C_SERVICES_FILE));
        try {
            props.load(in);
        } finally {
            in.close();
        }
        ArrayList arrlistServices = new ArrayList();
        // The numbering must run on from 1: with Service.1, Service.2 and Service.4 defined, the
        // loop stops at 3 and Service.4 is never read.
        for (int n = 1; props.getProperty("Service." + n + ".Class") != null; n++) {
            // StringTokenizer splits on spaces, tabs and line breaks, so "a  b" gives {"a", "b"}
            // and no argument can contain a blank. A missing Args entry gives an empty array.
            StringTokenizer st = new StringTokenizer(props.getProperty("Service." + n + ".Args", ""));
            String[] arrArgs = new String[st.countTokens()];
            for (int i = 0; i < arrArgs.length; i++) {
                arrArgs[i] = st.nextToken();
            }
            // The class name is trimmed because it serves both as the map key and as the name
            // given to Class.forName.
            arrlistServices.add(new ServiceDataProperties(props.getProperty("Service." + n + ".Class").trim(), arrArgs,
                            props.getProperty("Service." + n + ".PinToServerID")));
        }
        return arrlistServices;
    }

    /**
     * Loads the services and registers the MBean when the application is deployed.
     */
    public void contextInitialized(ServletContextEvent sce)
    {
        // Captured here because the deploying thread carries the application's loader; every
        // service thread and every stop() later uses it.
        clApplication = Thread.currentThread().getContextClassLoader();
        try {
            // If building the ObjectName or registering the MBean throws, control jumps to the
            // catch and loadAll is skipped, so no service starts.
            if (new ICSServiceProperties().getBooleanProperty(ICSServiceProperties.C_ENABLE_SERVICE_INIT_MBEANS)) {
                MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
                objName = new ObjectName(mbs.getDefaultDomain() + ":" + C_MBEAN_NAME);
                mbs.registerMBean(this, objName);
            }
            // Start failures of single services are caught inside loadAll; only reading the list
            // fails this call as a whole.
            loadAll();
        } catch (Exception e) {
            ICSLogger.fatal("ServiceInitializer: services not loaded", e);
        }
    }

    /**
     * Unloads the services and unregisters the MBean when the application is undeployed.
     */
    public void contextDestroyed(ServletContextEvent sce)
    {
        // Services are stopped before the MBean is removed; a failed unregistration is logged and
        // not rethrown.
        unloadAll();
        try {
            if (objName != null) {
                ManagementFactory.getPlatformMBeanServer().unregisterMBean(objName);
            }
        } catch (Exception e) {
            ICSLogger.error("ServiceInitializer: MBean not unregistered", e);
        }
    }

    public synchronized void reloadAllServices() throws Exception
    {
        // Rereads the file, so edits to the list take effect. A service whose class could not be
        // loaded is never put in the map, so it is tried again here.
        unloadAll();
        loadAll();
    }

    public synchronized void reloadService(String sClassName) throws Exception
    {
        // Uses the ServiceDataProperties kept from the earlier start without rereading the file.
        // start() then replaces the map entry under the same key, and the entry keeps its place in
        // the map's order.
        RunningService rs = (RunningService) mapRunning.get(sClassName);
        if (rs == null) {
            throw new ServiceException("Service " + sClassName + " is not loaded");
        }
        rs.stop();
        // a new instance: a service that is its own TimerTask can't be scheduled a second time
        start(rs.sdp);
    }

    public synchronized void unloadService(String sClassName) throws Exception
    {
        // Removed before stop(). Since stop() logs rather than throws, the service is forgotten
        // whatever uninitialize does.
        RunningService rs = (RunningService) mapRunning.remove(sClassName);
        if (rs == null) {
            throw new ServiceException("Service " + sClassName + " is not loaded");
        }
        rs.stop();
    }

    public synchronized void loadService(String sClassName) throws Exception
    {
        // A name that is already running is ignored without error, whereas reloadService and
        // unloadService throw for a name that is not running.
        if (mapRunning.containsKey(sClassName)) {
            return;
        }
        ArrayList arrlistServices = loadServicesProperties();
        for (int i = 0; i < arrlistServices.size(); i++) {
            ServiceDataProperties sdp = (ServiceDataProperties) arrlistServices.get(i);
            // The first entry of this class that is meant for this server wins. Entries pinned to
            // other servers are skipped, so the list can hold one entry per server for the same
            // class.
            if (sdp.getClassName().equals(sClassName) && isForThisServer(sdp)) {
                start(sdp);
                return;
            }
        }
        // Thrown both when the class is missing from the list and when every entry of it is pinned
        // to another server.
        throw new ServiceException("Service " + sClassName + " is not configured for this server");
    }

    public synchronized void reloadByClassName(String sClassName) throws Exception
    {
        // Unlike reloadService, a missing entry is no error, and the arguments come from a fresh
        // read of the file through loadService.
        RunningService rs = (RunningService) mapRunning.remove(sClassName);
        if (rs != null) {
            rs.stop();
        }
        loadService(sClassName);
    }

    private synchronized void loadAll() throws Exception
    {
        ArrayList arrlistServices = loadServicesProperties();
        for (int i = 0; i < arrlistServices.size(); i++) {
            ServiceDataProperties sdp = (ServiceDataProperties) arrlistServices.get(i);
            // Skips a class that is already running, so a later duplicate of a class in the list
            // is ignored. A failed start is logged, and the rest of the list still loads.
            if (isForThisServer(sdp) && !mapRunning.containsKey(sdp.getClassName())) {
                try {
                    start(sdp);
                } catch (Exception e) {
                    ICSLogger.error("ServiceInitializer: " + sdp.getClassName() + " not loaded", e);
                }
            }
        }
    }

    private synchronized void unloadAll()
    {
        // Always takes the first key, so services stop in the order they started, since the
        // LinkedHashMap keeps insertion order.
        while (!mapRunning.isEmpty()) {
            RunningService rs = (RunningService) mapRunning.remove(mapRunning.keySet().iterator().next());
            rs.stop();
        }
    }

    private boolean isForThisServer(ServiceDataProperties sdp)
    {
        // An entry with no PinToServerID runs on every server. Otherwise its trimmed value must
        // equal the ICSManagedServerID system property exactly, so when that property is unset no
        // pinned service runs here.
        return sdp.getPinToServerID() == null
                        || sdp.getPinToServerID().trim().equals(System.getProperty("ICSManagedServerID"));
    }

    private void start(ServiceDataProperties sdp) throws Exception
    {
        // The class needs a public no-argument constructor. It is resolved through the loader of
        // this class, not through clApplication.
        IService service = (IService) Class.forName(sdp.getClassName()).newInstance();
        // alive() is asked before initialize has run, and its answer chooses the wait below.
        boolean bAlive = service.alive();
        RunningService rs = new RunningService(service, sdp, clApplication);
        // The entry goes into the map before the wait, so a service whose initialize never returns
        // still counts as running and can be stopped.
        mapRunning.put(sdp.getClassName(), rs);
        // For example, a service that reports alive gets at most 300 ms, and one that does not
        // gets up to 30000 ms.
        long lEnd = System.currentTimeMillis() + (bAlive ? C_START_GRACE_MS : C_LOAD_WAIT_MS);
        // one that was not alive goes on once its initialize returns or it is alive
        do {
            // Polls in 50 ms steps. The loop ends when the thread dies or the deadline passes; for
            // a service that was not alive, it also ends as soon as alive() turns true.
            rs.thread.join(50);
        } while (rs.thread.isAlive() && (bAlive || !service.alive()) && System.currentTimeMillis() < lEnd);
    }

    /**
     * A service and the thread its initialize runs on.
     */
    private static class RunningService implements Runnable
    {
        final IService service;

        final ServiceDataProperties sdp;

        final Thread thread;

        RunningService(IService service, ServiceDataProperties sdp, ClassLoader clApplication)
        {
            this.service = service;
            this.sdp = sdp;
            thread = new Thread(this, "Service " + sdp.getClassName());
            // As a daemon, a service thread that never returns does not keep the JVM running.
            thread.setDaemon(true);
            thread.setContextClassLoader(clApplication);
            thread.start();
        }

        public void run()
        {
            try {
                ICSLogger.info("ServiceInitializer: initializing " + sdp.getClassName());
                // Any exception or error from initialize ends only this thread. The service stays
                // in the map and can still be stopped or reloaded.
                service.initialize(sdp.getArgs());
            } catch (Throwable t) {
                ICSLogger.error("ServiceInitializer: " + sdp.getClassName() + " failed to initialize", t);
            }
        }

        void stop()
        {
            // The caller's loader is saved so the finally block can restore it, even when
            // uninitialize throws.
            ClassLoader clCaller = Thread.currentThread().getContextClassLoader();
            // uninitialize, like initialize, reaches the application's naming (java:comp)
            Thread.currentThread().setContextClassLoader(thread.getContextClassLoader());
            try {
                ICSLogger.info("ServiceInitializer: uninitializing " + sdp.getClassName());
                service.uninitialize();
                // its initialize returns once it has let go of what it held (a listening port)
                thread.join(C_STOP_WAIT_MS);
            } catch (Throwable t) {
                ICSLogger.error("ServiceInitializer: " + sdp.getClassName() + " failed to uninitialize", t);
            } finally {
                Thread.currentThread().setContextClassLoader(clCaller);
            }
        }
    }
}
