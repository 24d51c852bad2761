/*
 * Servlet that throws away and rebuilds the adapter held by JMXAdapterFactory, can pass the
 * request on to the other members of the cluster, and reports the outcome as a small HTML page.
 * GET and POST behave the same. The propagation flag is read from a request attribute, not a
 * parameter, so it is only present when a forwarding component sets it. The cluster call hands
 * ClusterServletInvoker the string PropagateAcrossCluster=false for the other servers.
 */
package com.selravia.ics.j2ee.util.servlet;

import com.selravia.ics.j2ee.jmx.JMXAdapterFactory;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reloads the JMX adapter's cached view of the JMS servers and their queues, after a queue was
 * created, changed or deleted (CreateQueueServlet forwards here). When the request attribute
 * PropagateAcrossCluster is "true", the other managed servers of the cluster are asked to reload
 * theirs too.
 */
public class ReloadJMXCacheServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    /**
     * Handles the HTTP Get method, as a post.
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doPost(req, resp);
    }

    /**
     * Reloads the adapter, propagates the reload if asked and writes the result page.
     */
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        resp.setContentType("text/html");
        // The writer buffers the page, and the flush in the finally block sends it on both the
        // success path and the error path.
        PrintWriter out = new PrintWriter(resp.getOutputStream());
        try {
            // The local reset runs first, so this server is reloaded even if the cluster call that
            // follows throws.
            JMXAdapterFactory.getInstance().resetAdapter();
            // Comparing against the literal turns a missing (null) attribute into false. Only the
            // String "true" turns propagation on; a Boolean attribute would not.
            boolean bPropagate = "true".equals(req.getAttribute("PropagateAcrossCluster"));
            if (bPropagate) {
                new ClusterServletInvoker(req, "PropagateAcrossCluster=false").run();
            }
            out.println("<HTML>");
            out.println("<HEAD><TITLE>EDI*Express Emulator Support - Reload JMX Cache</TITLE></HEAD>");
            out.println("<BODY  bgcolor=#FFFDF9>");
            // Success is judged afterwards: the adapter is read back, and a null one means the
            // reset left no usable adapter.
            if (JMXAdapterFactory.getInstance().getAdpater() == null) {
                out.println("<P>The JMX cache could not be reloaded.");
            } else {
                out.println("<P>The JMX cache was reloaded" + (bPropagate ? " across the cluster." : "."));
            }
            out.println("</BODY>");
            out.println("</HTML>");
        } catch (Exception e) {
            ICSLogger.error(0L, "RLDJMXCS", "Reloading the JMX cache failed.", e);
            out.println("Exception occured:");
            out.println(e.getMessage());
        } finally {
            out.flush();
        }
    }

    /**
     * @see javax.servlet.Servlet#getServletInfo()
     */
    public String getServletInfo() {
        return "Reloads the JMX adapter's cache of the JMS servers and queues.";
    }
}
