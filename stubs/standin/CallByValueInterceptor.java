package standin;

/*
 * Stands in for the RMI stubs through which WebLogic's clients called the beans, which can't be had
 * here: a stub sent each argument and the result over the wire by value. TomEE passes them by
 * reference (openejb.localcopy=false, standin.ICSHost), as WebLogic did for calls from the
 * application's own code, so that the queue engine can hand ImageForward its QueueProperties.
 * Bound in ejb-jar.xml to the beans that clients call (the README's client, the servlets), this
 * hands the bean a copy of each argument and the caller a copy of the result; a java.rmi.Remote
 * object (the ICHandler a receive calls back, a bean) stays a reference, as its stub did.
 */

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.Remote;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

public class CallByValueInterceptor {

    /**
     * Runs the bean's method on copies of its arguments and returns a copy of its result.
     *
     * @param ctx the call
     * @return a copy of the method's result
     * @throws Exception what the method throws, or an argument that can't be serialized
     */
    @AroundInvoke
    public Object callByValue(InvocationContext ctx) throws Exception {
        Object[] arrArgs = ctx.getParameters();
        for (int i = 0; i < arrArgs.length; i++) {
            // Each argument is copied through its own stream, so arguments sharing an object get
            // separate copies; RMI marshals a call's arguments through one stream and keeps them
            // shared.
            arrArgs[i] = copy(arrArgs[i]);
        }
        ctx.setParameters(arrArgs);
        // A thrown exception reaches the caller uncopied, whereas an RMI stub rethrows a
        // deserialized copy.
        return copy(ctx.proceed());
    }

    private static Object copy(Object obj) throws Exception {
        if (obj == null || obj instanceof Remote) {
            return obj;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(obj);
        oos.close();
        return new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
    }
}
