/*
 * Runs one of the program's commands (a class with a main) in the program's JVM. The commands were
 * written to reach a running WebLogic server from another process over t3: JNDI (DSMReversionUtility,
 * ILogHelper), JMS (DurableTopicReceive, DBQueueShadowProcessor, DBQueueFileReader) and JMX
 * (ServiceInitializerHelper). Here the host's naming, its JMS broker and its MBean server are reached
 * only inside the JVM that runs the host, so this starts the program (ICSHost.start()), then calls the
 * command's main with the remaining arguments; the program runs on until Ctrl-C. Usage:
 * standin.ICSCommand <command class> [arguments].
 */
package standin;

import java.lang.reflect.Method;

public class ICSCommand {

    /**
     * Starts the program and runs the command named by args[0] with the rest of args.
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Usage: standin.ICSCommand <command class> [arguments]");
            return;
        }
        Method methodMain = Class.forName(args[0]).getMethod("main", String[].class);
        ICSHost.start();
        String[] arrArgs = new String[args.length - 1];
        System.arraycopy(args, 1, arrArgs, 0, arrArgs.length);
        methodMain.invoke(null, (Object) arrArgs);
    }
}
