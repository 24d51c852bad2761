/*
 * Stand-in for one part of WebLogic JMS, which the host's ActiveMQ does otherwise: a receiver of a
 * stopped connection holds no message of its queue, and its receive with a timeout returns null
 * when the timeout ends. An ActiveMQ receiver of prefetch 0 asks the broker for a message at each
 * receive, also while its connection is stopped, and a receive pending when the connection stops
 * keeps asking; what the broker hands it stays with it until the connection starts again. So each
 * consumer thread of a paused queue (QueueEventDispatcherThread receives on while inactive) would
 * hold an event back from the support actions that take it by its EventUID. WEB-INF/resources.xml
 * names this factory as javax.jms.QueueConnectionFactory: stopping one of its connections closes
 * the connection's ActiveMQ receivers (the broker takes back what they asked for), and each
 * receiver waits while the connection is stopped and is opened again when it next receives.
 */
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jms.IllegalStateException;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;

public class StoppedReceiveConnectionFactory extends ActiveMQConnectionFactory {

    /**
     * @return an ActiveMQ connection whose receivers hold nothing while it is stopped
     */
    public QueueConnection createQueueConnection() throws JMSException {
        QueueConnection con = super.createQueueConnection();
        return (QueueConnection) proxy(QueueConnection.class, new Calls(con, (ActiveMQConnection) con, new ArrayList()));
    }

    private static Object proxy(Class type, InvocationHandler handler) {
        return Proxy.newProxyInstance(StoppedReceiveConnectionFactory.class.getClassLoader(), new Class[] { type }, handler);
    }

    private static Object call(Object target, Method method, Object[] arrArgs) throws Throwable {
        try {
            return method.invoke(target, arrArgs);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * The calls of the connection or of one of its sessions, handed on; stop() also releases the
     * connection's receivers.
     */
    private static class Calls implements InvocationHandler {

        private final Object target;
        private final ActiveMQConnection con;
        private final List listReceivers;

        Calls(Object target, ActiveMQConnection con, List listReceivers) {
            this.target = target;
            this.con = con;
            this.listReceivers = listReceivers;
        }

        public Object invoke(Object proxy, Method method, Object[] arrArgs) throws Throwable {
            Object result = call(target, method, arrArgs);
            if (method.getName().equals("stop")) {
                synchronized (listReceivers) {
                    for (Iterator it = listReceivers.iterator(); it.hasNext();) {
                        ((Receiver) it.next()).release();
                    }
                }
            } else if (result instanceof QueueSession) {
                return proxy(QueueSession.class, new Calls(result, con, listReceivers));
            } else if (result instanceof QueueReceiver) {
                Receiver receiver = new Receiver(this, method, arrArgs, (QueueReceiver) result);
                synchronized (listReceivers) {
                    listReceivers.add(receiver);
                }
                return proxy(QueueReceiver.class, receiver);
            }
            return result;
        }
    }

    /**
     * A receiver whose ActiveMQ receiver is closed when the connection stops and made again by the
     * session when it next receives.
     */
    private static class Receiver implements InvocationHandler {

        private final Calls session;
        private final Method create;
        private final Object[] arrCreateArgs;
        private volatile QueueReceiver receiver;

        Receiver(Calls session, Method create, Object[] arrCreateArgs, QueueReceiver receiver) {
            this.session = session;
            this.create = create;
            this.arrCreateArgs = arrCreateArgs;
            this.receiver = receiver;
        }

        public Object invoke(Object proxy, Method method, Object[] arrArgs) throws Throwable {
            // A receiver closed here is opened again by its next call, since release leaves
            // receiver null and the create call below makes a new one; an ActiveMQ receiver
            // instead throws IllegalStateException when it is used after close.
            if (method.getName().equals("close")) {
                release();
                synchronized (session.listReceivers) {
                    session.listReceivers.remove(this);
                }
                return null;
            }
            ActiveMQConnection con = session.con;
            if (method.getName().equals("receive") && arrArgs != null) {
                // A timeout of 0, which JMS takes as waiting without end, gives null at once in
                // this stub while the connection is stopped, and otherwise becomes a wait of 1 ms,
                // because lEnd then equals the current time.
                long lEnd = System.currentTimeMillis() + ((Long) arrArgs[0]).longValue();
                while (!con.isStarted() && !con.isClosed() && System.currentTimeMillis() < lEnd) {
                    Thread.sleep(100);
                }
                if (!con.isStarted() && !con.isClosed()) {
                    return null;
                }
                arrArgs[0] = Long.valueOf(Math.max(lEnd - System.currentTimeMillis(), 1L));
            }
            QueueReceiver current;
            synchronized (this) {
                if (receiver == null) {
                    receiver = (QueueReceiver) call(session.target, create, arrCreateArgs);
                }
                current = receiver;
            }
            try {
                return call(current, method, arrArgs);
            } catch (IllegalStateException e) {
                // released by a stop() meanwhile: nothing was received
                if (current != receiver) {
                    return null;
                }
                throw e;
            }
        }

        synchronized void release() throws JMSException {
            if (receiver != null) {
                receiver.close();
                receiver = null;
            }
        }
    }
}
