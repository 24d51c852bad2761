/*
 * The start of the program here. WebLogic, its host, can't be had: this starts Apache TomEE
 * (embedded, with ActiveMQ inside it) with the system properties the code reads, the data
 * folder the config names, the stand-in servers (TIP, DCTS, report, OTX, SIP, an image-broadcast
 * consumer) at the ports that config/ names, and deploys the exploded application (target/Utilities) at
 * /Utilities, whose ServiceInitializer listener then starts the program's own services. Run from the
 * project's root: mvn -B package -DskipTests exec:exec. Tests call start() in-process.
 */
package standin;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.tomee.embedded.Configuration;
import org.apache.tomee.embedded.Container;

public class ICSHost {

    /** The HTTP port of the host; the config's URLs name it. */
    public static final int C_HTTP_PORT = 8080;

    /** The context root the servlets link to. */
    public static final String C_CONTEXT = "Utilities";

    /** The folders under data/ that the config names. */
    private static final String[] C_DATA_DIRS = { "db", "logs", "nfs/users", "dsm", "dsmpage", "dsmfiles",
                    "dsmservice", "reversion", "queues", "published" };

    private static Container container = null;

    /**
     * Starts the host and deploys the application, once per JVM.
     *
     * @return the running host
     * @throws Exception if it can't start
     */
    public static synchronized Container start() throws Exception {
        if (container != null) {
            return container;
        }
        File fileConfig = new File("config/ICSServices.properties").getAbsoluteFile();
        setIfAbsent("ICSServiceConfig", fileConfig.getPath());
        setIfAbsent("ICSManagedServerID", "1");
        setIfAbsent("weblogic.Name", "ICSServer1");
        setIfAbsent("DSMServiceDir", new File("data/dsmservice").getAbsolutePath());
        setIfAbsent("java.naming.factory.initial", "weblogic.jndi.WLInitialContextFactory");
        setIfAbsent("java.security.auth.login.config", new File(fileConfig.getParentFile(), "jaas.config").getPath());
        // calls between the beans of the application pass their arguments by reference, as WebLogic did
        // (the queue engine hands its QueueProperties, not serializable, to the ImageForward bean);
        // the beans that clients call copy them (standin.CallByValueInterceptor in ejb-jar.xml)
        setIfAbsent("openejb.localcopy", "false");
        // the program's own objects travel in JMS object messages (queue events, sessions)
        setIfAbsent("org.apache.activemq.SERIALIZABLE_PACKAGES", "java,javax,org.apache.activemq,com.selravia,edi2k");
        for (int i = 0; i < C_DATA_DIRS.length; i++) {
            new File("data", C_DATA_DIRS[i]).mkdirs();
        }
        StandInServers.start(new File(fileConfig.getParentFile(), "StandInSignons.properties").getPath(), 17001, 17004,
                        17005, 17002, 17003);
        new IBConsumerServer().start(17022, null);
        Configuration conf = new Configuration().http(C_HTTP_PORT);
        conf.setDir(new File("target/tomee").getAbsolutePath());
        container = new Container(conf);
        container.deploy(C_CONTEXT, new File("target/" + C_CONTEXT).getAbsoluteFile());
        Context ctx = (Context) container.getTomcat().getHost().findChild("/" + C_CONTEXT);
        String[] arrPatterns = ctx.findServletMappings();
        for (int i = 0; i < arrPatterns.length; i++) {
            System.out.println("Servlet " + ctx.findServletMapping(arrPatterns[i]) + " mapped at /" + C_CONTEXT + arrPatterns[i]);
        }
        return container;
    }

    private static void setIfAbsent(String sKey, String sValue) {
        if (System.getProperty(sKey) == null) {
            System.setProperty(sKey, sValue);
        }
    }

    /**
     * Starts the program and runs until the process is stopped (Ctrl-C).
     */
    public static void main(String[] args) throws Exception {
        final Container c = start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        System.out.println("ICS is up: http://127.0.0.1:" + C_HTTP_PORT + "/" + C_CONTEXT + "/");
        Thread.currentThread().join();
    }
}
