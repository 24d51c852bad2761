/*
 * Sends one request's payload as a form POST to each other managed server in the cluster, on a
 * separate thread. run asks the JMX adapter for the managed servers and builds each target URL
 * from the original request's scheme, context path and servlet path. It copies the Authorization
 * header and reads each response to the end without using it. A failure for one server is logged
 * and the loop moves on, and completed is set once run ends.
 */
package com.selravia.ics.j2ee.util.servlet;

import com.selravia.ics.j2ee.jmx.HostAndPort;
import com.selravia.ics.j2ee.jmx.IJMXAdapter;
import com.selravia.ics.j2ee.jmx.JMXAdapterFactory;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.util.InetUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ClusterServletInvoker extends Thread {
    /**
     * Set to true only in run's outer finally, so it turns true after run ends, whether it
     * returned normally or caught a Throwable.
     */
    boolean completed = false;
    private HttpServletRequest req;
    private String payLoad;
    
    public ClusterServletInvoker (HttpServletRequest req, String payLoad) {
        this.req = req;
        this.payLoad = payLoad;
    }

    public void run() {
        try {
        	IJMXAdapter adpater = JMXAdapterFactory.getInstance().getAdpater();
        	String scheme = req.getScheme();
        	String contextPath = req.getContextPath();
            String servletPath = req.getServletPath();

            // The values of this map are cast to HostAndPort when the loop reads them.
            Map managedServers = adpater.getManagedServers(); 
            	
            
            Iterator it = managedServers.values().iterator();
            String urlString = null;
            URL url = null;
            URLConnection conn = null;
            // Interruption is checked only between servers, so a connection already underway still
            // finishes.
            while(it.hasNext() && !Thread.currentThread().isInterrupted()) {
            	OutputStreamWriter wr = null;
                BufferedReader in = null;
                boolean wrClosedTried = false;
                boolean inClosedTried = false;
            	// An exception for one server is logged here and later servers are still contacted.
            	try {
                	HostAndPort hostandPort = (HostAndPort)it.next();
                	// Skip the server that received the original request
	            	if (!InetUtils.areSameHosts(req.getServerName(), hostandPort.getHost()) || req.getServerPort() != hostandPort.getPort()) {
	            		urlString = scheme + "://" + hostandPort.getHost() + ":" + hostandPort.getPort() + contextPath + servletPath;
	
	            		url = new URL(urlString);
	            		conn = url.openConnection();
	
	    	            conn.setRequestProperty("Authorization",req.getHeader("Authorization"));
	
	            		// Output has to be enabled before getOutputStream is called, or
	            		// URLConnection refuses to open the stream.
	            		conn.setDoOutput(true);
	            		((HttpURLConnection) conn).setRequestMethod("POST");
	
	            		// POST the variable to URL
	            		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	            		OutputStream os = conn.getOutputStream();
	    	            wr = new OutputStreamWriter(os);
	            		wr.write(payLoad); // This sends the actual POST variable to the URL
	            		wr.flush();
	            		wr.close();
	            		// The finally block closes the writer only if this line was not reached.
	            		wrClosedTried = true;
	
	            		in =
	            		new BufferedReader(
	            				new InputStreamReader(conn.getInputStream()));
	
	            		String inputLine;
	
	            		while ((inputLine = in.readLine()) != null);
	            		// The response is read to the end and discarded. An HTTP error status
	            		// makes getInputStream throw, which is logged for this server only.
	            		in.close();
	            	}
            	} catch (Exception e) {
            	    // Logged at info level only, and the next server is still tried.
            	    ICSLogger.info(0L, "CSINVOKER", "Exception forwarding to a managed server: " + e.getMessage(), e);
            	} finally {
                    try {
                        if (in != null && !inClosedTried) {
                            in.close();
                        }
                    } catch (Exception e1) {
                    }
                    try {
                        if (wr != null && !wrClosedTried) {
                            wr.close();
                        }
                    } catch (Exception e1) {
                    }
            	}
            }
        } catch(Throwable t) {
            ICSLogger.info(0L, "CSINVOKER", "Exception in the run method: " + t.getMessage(), t);
        } finally {
            completed = true;
        }
    }
}
