/*
 * Stand-in for the WebLogic MBeans that MSBasedWLS9XJMXAdapter reads over t3 JMX and
 * CSRVersionIdentificationService reads locally (WebLogic, the host, can't be had here). Registered
 * in the platform MBean server when the application starts (a web.xml listener) and by the t3
 * connector provider (weblogic.management.remote.t3.ClientProvider) on its first connect, under the
 * com.bea names and with the attributes the adapter reads, filled from this host: the domain's
 * configuration (this one server at 127.0.0.1:8080, one JMS server on it for ActiveMQ, one JMS
 * module whose queues are the broker's queues under the JNDI names the host binds them to) and
 * its runtime (the broker's queues and topics with their current message counts, and the
 * durable subscribers of each topic).
 */
package standin;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.broker.region.Destination;
import org.apache.activemq.broker.region.DestinationFilter;
import org.apache.activemq.broker.region.DurableTopicSubscription;
import org.apache.activemq.broker.region.Topic;
import org.apache.activemq.command.ActiveMQDestination;
import org.apache.openejb.resource.activemq.ActiveMQ5Factory;

public class HostMBeans implements ServletContextListener {

    /** The names of this host's server, JMS server, JMS module and its subdeployment. */
    private static final String C_SERVER = System.getProperty("weblogic.Name", "ICSServer1");
    private static final String C_JMS_SERVER = "ICSJMSServer";
    private static final String C_MODULE = "ICSJMSModule";
    private static final String C_SUBDEPLOYMENT = "ICSJMSSubDeployment";

    /** Where the host binds its resources (WEB-INF/resources.xml). */
    private static final String C_RESOURCES = "openejb:Resource/";

    private static MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

    /**
     * Registers the domain runtime and runtime services and the configuration and runtime MBeans
     * under them, once per JVM.
     */
    public static synchronized void register() {
        try {
            ObjectName onDomainService = name("DomainRuntimeService",
                            "weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean", null);
            if (mbs.isRegistered(onDomainService)) {
                return;
            }
            final ObjectName onServer = add(name(C_SERVER, "Server", null), new Bean().put("Name", C_SERVER)
                            .put("Type", "Server").put("ListenAddress", "127.0.0.1")
                            .put("ListenPort", Integer.valueOf(ICSHost.C_HTTP_PORT)));
            final ObjectName onJMSServer = add(name(C_JMS_SERVER, "JMSServer", null), new Bean().put("Name", C_JMS_SERVER)
                            .put("Type", "JMSServer").put("Targets", new ObjectName[] { onServer }));
            ObjectName onSubDeployment = add(name(C_SUBDEPLOYMENT, "SubDeployment", null), new Bean()
                            .put("Name", C_SUBDEPLOYMENT).put("Targets", new ObjectName[] { onJMSServer }));
            ObjectName onJMSResource = add(name(C_MODULE, "weblogic.j2ee.descriptor.wl.JMSBean", null), new Bean()
                            .compute("Queues", HostMBeans::configQueues).put("DistributedQueues", new ObjectName[0]));
            ObjectName onModule = add(name(C_MODULE, "JMSSystemResource", null), new Bean().put("Name", C_MODULE)
                            .put("Type", "JMSSystemResource").put("JMSResource", onJMSResource)
                            .put("SubDeployments", new ObjectName[] { onSubDeployment }));
            String sDomain = System.getProperty("weblogic.domain", "ICSDomain");
            // Clusters is always empty and Servers names only this one server, whatever a WebLogic
            // domain's configuration would list.
            ObjectName onDomain = add(name(sDomain, "Domain", null), new Bean().put("Name", sDomain)
                            .put("Servers", new ObjectName[] { onServer }).put("Clusters", new ObjectName[0])
                            .put("JMSServers", new ObjectName[] { onJMSServer })
                            .put("SystemResources", new ObjectName[] { onModule }));
            add(onDomainService, new Bean().put("DomainConfiguration", onDomain));

            ObjectName onJMSServerRuntime = add(name(C_JMS_SERVER, "JMSServerRuntime", null), new Bean()
                            .put("Name", C_JMS_SERVER).compute("Destinations", HostMBeans::runtimeDestinations));
            ObjectName onJMSRuntime = add(name(C_SERVER + ".jms", "JMSRuntime", null), new Bean()
                            .put("JMSServers", new ObjectName[] { onJMSServerRuntime }));
            ObjectName onServerRuntime = add(name(C_SERVER, "ServerRuntime", null), new Bean().put("Name", C_SERVER)
                            .put("JMSRuntime", onJMSRuntime));
            add(name("RuntimeService", "weblogic.management.mbeanservers.runtime.RuntimeServiceMBean", null), new Bean()
                            .put("ServerRuntime", onServerRuntime).put("DomainConfiguration", onDomain));
        } catch (Exception e) {
            throw new IllegalStateException("Can't register the WebLogic MBeans", e);
        }
    }

    /**
     * Registers the MBeans before the program's services start.
     */
    public void contextInitialized(ServletContextEvent event) {
        register();
    }

    public void contextDestroyed(ServletContextEvent event) {
    }

    /**
     * The JMS module's queues: one per JNDI name the host binds a queue to, and one for each queue
     * the broker made that is bound to none (its JNDI name is then its own name).
     */
    private static ObjectName[] configQueues() throws Exception {
        Map mapJNDINames = jndiNames();
        for (Iterator it = destinations().keySet().iterator(); it.hasNext();) {
            ActiveMQDestination dest = (ActiveMQDestination) it.next();
            if (dest.isQueue() && mapJNDINames.get(dest.getPhysicalName()) == null) {
                mapJNDINames.put(dest.getPhysicalName(), Collections.singletonList(dest.getPhysicalName()));
            }
        }
        List listNames = new ArrayList();
        for (Iterator it = mapJNDINames.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            List listJNDI = (List) entry.getValue();
            for (int i = 0; i < listJNDI.size(); i++) {
                String sJNDI = (String) listJNDI.get(i);
                ObjectName on = name(sJNDI, "weblogic.j2ee.descriptor.wl.QueueBean", null);
                if (!mbs.isRegistered(on)) {
                    // LocalJNDIName is always null here, where WebLogic's QueueBean gives the
                    // queue's local JNDI name when one is configured.
                    add(on, new Bean().put("Name", entry.getKey()).put("JNDIName", sJNDI).put("LocalJNDIName", null)
                                    .put("SubDeploymentName", C_SUBDEPLOYMENT));
                }
                listNames.add(on);
            }
        }
        return (ObjectName[]) listNames.toArray(new ObjectName[listNames.size()]);
    }

    /**
     * The JMS server's runtime destinations: the broker's queues and topics, named module!name,
     * with their current message counts and durable subscribers.
     */
    private static ObjectName[] runtimeDestinations() throws Exception {
        List listNames = new ArrayList();
        for (Iterator it = destinations().keySet().iterator(); it.hasNext();) {
            final ActiveMQDestination dest = (ActiveMQDestination) it.next();
            final String sName = C_MODULE + "!" + dest.getPhysicalName();
            ObjectName on = name(sName, "JMSDestinationRuntime", null);
            if (!mbs.isRegistered(on)) {
                add(on, new Bean().put("Name", sName)
                                .compute("MessagesCurrentCount", () -> Long.valueOf(destination(dest).getDestinationStatistics()
                                                .getMessages().getCount()))
                                .compute("DurableSubscribers", () -> durableSubscribers(dest, sName)));
            }
            listNames.add(on);
        }
        return (ObjectName[]) listNames.toArray(new ObjectName[listNames.size()]);
    }

    /**
     * The durable subscribers of a topic (null for a queue), each registered as a runtime MBean.
     */
    private static ObjectName[] durableSubscribers(ActiveMQDestination dest, String sDestination) throws Exception {
        Destination destination = destination(dest);
        if (!(destination instanceof Topic)) {
            return null;
        }
        List listNames = new ArrayList();
        for (Iterator it = ((Topic) destination).getDurableTopicSubs().values().iterator(); it.hasNext();) {
            final DurableTopicSubscription sub = (DurableTopicSubscription) it.next();
            String sClientID = sub.getSubscriptionKey().getClientId();
            String sName = sub.getSubscriptionKey().getSubscriptionName();
            ObjectName on = name(sClientID + "_" + sName, "JMSDurableSubscriberRuntime", sDestination);
            if (mbs.isRegistered(on)) {
                mbs.unregisterMBean(on);
            }
            add(on, new Bean().put("Name", sName).put("ClientID", sClientID).compute("Active", () -> Boolean.valueOf(sub.isActive()))
                            .compute("MessagesCurrentCount", () -> Long.valueOf(sub.getPendingQueueSize()))
                            .compute("BytesCurrentCount", () -> Long.valueOf(sub.getPendingMessageSize()))
                            .compute("MessagesPendingCount", () -> Long.valueOf(sub.getDispatchedQueueSize()))
                            .compute("BytesPendingCount", () -> Long.valueOf(sub.getInFlightMessageSize()))
                            .compute("MessagesReceivedCount", () -> Long.valueOf(sub.getEnqueueCounter()))
                            .put("NoLocal", Boolean.valueOf(sub.getConsumerInfo().isNoLocal()))
                            .put("Selector", sub.getConsumerInfo().getSelector()));
            listNames.add(on);
        }
        return (ObjectName[]) listNames.toArray(new ObjectName[listNames.size()]);
    }

    /**
     * The broker's destinations, but for its own advisory topics.
     */
    private static Map destinations() {
        Map mapRetVal = new HashMap();
        // the broker of the host's resource adapter (TomEE creates it; a second, idle one may be
        // registered under the same name)
        Iterator itBrokers = new ActiveMQ5Factory().getBrokers().iterator();
        BrokerService broker = itBrokers.hasNext() ? (BrokerService) itBrokers.next() : BrokerRegistry.getInstance().findFirst();
        if (broker != null) {
            Map map = broker.getRegionBroker().getDestinationMap();
            for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                ActiveMQDestination dest = (ActiveMQDestination) entry.getKey();
                if (!dest.isTemporary() && !dest.getPhysicalName().startsWith("ActiveMQ.")) {
                    mapRetVal.put(dest, entry.getValue());
                }
            }
        }
        return mapRetVal;
    }

    private static Destination destination(ActiveMQDestination dest) {
        Destination destination = (Destination) destinations().get(dest);
        while (destination instanceof DestinationFilter) {
            destination = ((DestinationFilter) destination).getNext();
        }
        return destination;
    }

    /**
     * The JNDI names the host binds its queues to, by the queue's name.
     */
    private static Map jndiNames() throws Exception {
        Map mapRetVal = new HashMap();
        InitialContext ctx = new InitialContext();
        try {
            NamingEnumeration e = ctx.list(C_RESOURCES);
            while (e.hasMore()) {
                String sName = ((NameClassPair) e.next()).getName();
                Object o;
                try {
                    o = ctx.lookup(C_RESOURCES + sName);
                } catch (Exception ex) {
                    continue;
                }
                if (o instanceof javax.jms.Queue) {
                    String sQueue = ((javax.jms.Queue) o).getQueueName();
                    if (mapRetVal.get(sQueue) == null) {
                        mapRetVal.put(sQueue, new ArrayList());
                    }
                    ((List) mapRetVal.get(sQueue)).add(sName);
                }
            }
        } finally {
            ctx.close();
        }
        return mapRetVal;
    }

    private static ObjectName name(String sName, String sType, String sDestination) throws Exception {
        // Names here carry only Name and Type, plus JMSDestinationRuntime for durable subscribers;
        // WebLogic's runtime MBean names also carry Location, ServerRuntime and parent-type keys,
        // so code that builds such a name by hand instead of following the attributes from
        // RuntimeService or DomainRuntimeService finds nothing here.
        return new ObjectName("com.bea:Name=" + value(sName) + ",Type=" + sType
                        + (sDestination == null ? "" : ",JMSDestinationRuntime=" + value(sDestination)));
    }

    /**
     * A name as an ObjectName value: as it is, WebLogic style, or quoted where it must be.
     */
    private static String value(String sValue) {
        return sValue.matches("[^,=:\"*?\\n]*") ? sValue : ObjectName.quote(sValue);
    }

    private static ObjectName add(ObjectName on, Bean bean) throws Exception {
        mbs.registerMBean(bean, on);
        return on;
    }

    /**
     * A read-only MBean whose attributes are values or are computed when read.
     */
    private static class Bean implements DynamicMBean {

        private final Map mapAttributes = new LinkedHashMap();

        Bean put(String sName, final Object oValue) {
            return compute(sName, () -> oValue);
        }

        Bean compute(String sName, Callable callable) {
            mapAttributes.put(sName, callable);
            return this;
        }

        public Object getAttribute(String sName) throws AttributeNotFoundException, MBeanException {
            Callable callable = (Callable) mapAttributes.get(sName);
            if (callable == null) {
                throw new AttributeNotFoundException(sName);
            }
            try {
                return callable.call();
            } catch (Exception e) {
                throw new MBeanException(e);
            }
        }

        public AttributeList getAttributes(String[] arrNames) {
            AttributeList list = new AttributeList();
            for (int i = 0; i < arrNames.length; i++) {
                try {
                    list.add(new Attribute(arrNames[i], getAttribute(arrNames[i])));
                } catch (Exception e) {
                    // left out, as a missing attribute is
                }
            }
            return list;
        }

        public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
            throw new AttributeNotFoundException("Read-only: " + attribute.getName());
        }

        public AttributeList setAttributes(AttributeList attributes) {
            return new AttributeList();
        }

        /**
         * Every operation fails with ReflectionException, where WebLogic's runtime MBeans expose
         * operations, such as pausing and resuming production on a JMSDestinationRuntime.
         */
        public Object invoke(String sAction, Object[] params, String[] signature) throws ReflectionException {
            throw new ReflectionException(new NoSuchMethodException(sAction));
        }

        public MBeanInfo getMBeanInfo() {
            MBeanAttributeInfo[] arrInfo = new MBeanAttributeInfo[mapAttributes.size()];
            int i = 0;
            for (Iterator it = mapAttributes.keySet().iterator(); it.hasNext();) {
                String sName = (String) it.next();
                // Every attribute is typed java.lang.Object and described by its own name, where
                // WebLogic's MBeanInfo gives each attribute its declared type and a description,
                // so tools that read the types from the MBeanInfo see only Object here.
                arrInfo[i++] = new MBeanAttributeInfo(sName, "java.lang.Object", sName, true, false, false);
            }
            return new MBeanInfo(getClass().getName(), "WebLogic MBean stand-in", arrInfo, null, null, null);
        }
    }
}
