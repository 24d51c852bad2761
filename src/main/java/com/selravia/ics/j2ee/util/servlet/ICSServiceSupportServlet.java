/*
 * Exposes four maintenance actions over HTTP, chosen by the ACTION parameter: streaming an
 * interchange's bytes, requeuing data, rolling back, and rebroadcasting an image. init looks up
 * the ICSServiceSupport home once through JNDI and keeps only its HomeHandle. The three
 * bean-backed handlers each turn that handle back into a home, create a bean, make one call and
 * remove the bean in a finally block. The image-rebroadcast handler skips the bean and calls
 * ImageForwardingDelegate directly. Every response body starts with a status line, "1" for success
 * or "0" for failure, followed by a message, a numeric result or raw bytes, and the first missing
 * or unparsable parameter ends the request with an error.
 */
package com.selravia.ics.j2ee.util.servlet;

import com.selravia.ics.imageforwarding.ImageForwardingDelegate;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSInputStream;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceSupport;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceSupportHome;

import java.io.IOException;
import java.io.PrintWriter;

import javax.ejb.EJBHome;
import javax.ejb.HomeHandle;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ICSServiceSupportServlet extends HttpServlet 
{
    /**
     * Matched against the ACTION parameter with String.equals, so the match is case-sensitive and
     * exact.
     */
    private static final String ACTION_GETINTERCHANGE = "GETINTERCHANGE";
    private static final String ACTION_REQUEUEDATA = "REQUEUEDATA";
    private static final String ACTION_ROLLBACK = "ROLLBACK";
    private static final String ACTION_REQUEUEIB = "REQUEUEIB";
    
    private static final String ACTION_PARAM = "ACTION";
    private static final String USERNUM_PARAM = "USERNUM";
    private static final String LOGNUM_PARAM = "LOGNUM";
    private static final String ICPOS_PARAM = "ICPOS";
    private static final String COPYNO_PARAM = "COPYNO";
    private static final String MBXEVENTQUEUE_PARAM = "MBXEVENTQUEUE";
    
    /**
     * Written as the first line of every response body, so a client can read one line to learn the
     * outcome before reading the rest.
     */
    private static final String ERR_STATUS = "0";
    private static final String OK_STATUS = "1";
    
    /**
     * Assigned only in init and then read by every request thread; if the lookup fails init
     * throws, so no request handler ever runs with this still null.
     */
    private HomeHandle hHomeICSServiceSupport = null;

    /**
     * Any failure in the lookup, narrow or getHomeHandle is wrapped in a ServletException so the
     * container does not put the servlet into service; the context is closed whether or not the
     * lookup succeeded.
     */
    public void init(ServletConfig config) throws ServletException 
    {
        super.init(config);
        
        InitialContext ctx = null;
        try
        {
            ctx = new InitialContext();
            Object ref = ctx.lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceSupport");
            // PortableRemoteObject.narrow is used instead of a plain cast because an RMI-IIOP
            // reference may be a stub that a direct cast would reject.
            ICSServiceSupportHome home = (ICSServiceSupportHome)PortableRemoteObject.narrow(ref, ICSServiceSupportHome.class);
            hHomeICSServiceSupport = home.getHomeHandle();  //Keep the handle to obtain the home per request.
        }
        catch (Exception ex)
        {
            throw new ServletException("Error caught obtaining ICSServiceSupport home handle.  Error: " + ex);
        }
        finally
        {
            // Close failures are swallowed so they cannot replace the ServletException thrown
            // above or fail an otherwise successful init.
            if (ctx != null) { try { ctx.close(); } catch (NamingException ne) { /* forget about it */ } }
        }
    }

    public void destroy()
    {
    }

    /**
     * The content type is set before any writer or stream is taken, and each branch takes exactly
     * one of getOutputStream or getWriter, since the servlet API forbids using both on one
     * response. Every branch closes its output in finally so the response completes even if the
     * handler throws.
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {
        response.setContentType("text/html");

        //Get/validate the action parameter
        String actionType = request.getParameter(ACTION_PARAM);
        // A request with no ACTION gets "0" and a message naming the missing parameter, and no
        // handler runs.
        if (actionType != null)
        {
            // GETINTERCHANGE alone uses the binary ServletOutputStream because its handler writes
            // raw bytes; the other actions write only text.
            if (actionType.equals(ACTION_GETINTERCHANGE))
            {
                ServletOutputStream out = response.getOutputStream();
                try
                {
                    processGetInterchangeRequest(request, out);
                }
                finally
                {
                    out.close();
                }
            }
            else if (actionType.equals(ACTION_REQUEUEDATA))
            {
                PrintWriter out = response.getWriter();
                try
                {
                    processRequeueDataRequest(request, out);
                }
                finally
                {
                    out.close();
                }
            }
            else if (actionType.equals(ACTION_ROLLBACK))
            {
                PrintWriter out = response.getWriter();
                try
                {
                    processRollbackRequest(request, out);
                }
                finally
                {
                    out.close();
                }
            }
            else if (actionType.equals(ACTION_REQUEUEIB))
            {
                PrintWriter out = response.getWriter();
                try
                {
                    processRequeueIBRequest(request, out);
                }
                finally
                {
                    out.close();
                }
            }
            else
            {
                // Any other value, including "getinterchange" in lower case, lands here because
                // the comparisons are case-sensitive.
                PrintWriter out = response.getWriter();
                out.println(ERR_STATUS);
                out.println("Unknown action type");
                out.close();
            }
        }
        else
        {
            PrintWriter out = response.getWriter();
            out.println(ERR_STATUS);
            out.println("Missing request parameter: " + ACTION_PARAM);
            out.close();
        }
    }

    /**
     * GET and POST share processRequest, so parameters can arrive in the query string or a form
     * body.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {
        processRequest(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {
        processRequest(request, response);
    }

    public String getServletInfo() 
    {
        return "Short description";
    }
    
    /**
     * Checks USERNUM, LOGNUM, ICPOS and COPYNO in that order and stops at the first problem. For
     * example, USERNUM=12&LOGNUM=x returns "0" and "Invalid value for paremeter: LOGNUM" without
     * looking at ICPOS. Only when all four parse does it create a bean and copy the interchange to
     * out.
     */
    private void processGetInterchangeRequest(HttpServletRequest request, ServletOutputStream out) throws IOException
    {
        long userNum = 0;
        long logNum = 0;
        int icPos = 0;
        int copyNo = 0;
        
        if (request.getParameter(USERNUM_PARAM) == null) {
            out.println(ERR_STATUS);
            out.println("Missing request parameter: " + USERNUM_PARAM);
            return;
        }
        else
        {
            try
            {
                // parseLong rejects an empty string, surrounding spaces and values outside the
                // long range (for example 9223372036854775808); each of these is reported as an
                // invalid value.
                userNum = Long.parseLong(request.getParameter(USERNUM_PARAM));
            }
            catch (Exception ex)
            {
                out.println(ERR_STATUS);
                out.println("Invalid value for paremeter: " + USERNUM_PARAM);
                return;
            }
        }
       
        if (request.getParameter(LOGNUM_PARAM) == null) {
            out.println(ERR_STATUS);
            out.println("Missing request parameter: " + LOGNUM_PARAM);
            return;
        }
        else
        {
            try
            {
                logNum = Long.parseLong(request.getParameter(LOGNUM_PARAM));
            }
            catch (Exception ex)
            {
                out.println(ERR_STATUS);
                out.println("Invalid value for paremeter: " + LOGNUM_PARAM);
                return;
            }
        }
        
        if (request.getParameter(ICPOS_PARAM) == null) {
            out.println(ERR_STATUS);
            out.println("Missing request parameter: " + ICPOS_PARAM);
            return;
        }
        else
        {
            try
            {
                // ICPOS and COPYNO are ints, so a value such as 3000000000, which fits a long, is
                // still reported as invalid here.
                icPos = Integer.parseInt(request.getParameter(ICPOS_PARAM));
            }
            catch (Exception ex)
            {
                out.println(ERR_STATUS);
                out.println("Invalid value for paremeter: " + ICPOS_PARAM);
                return;
            }
        }
        
        if (request.getParameter(COPYNO_PARAM) == null) {
            out.println(ERR_STATUS);
            out.println("Missing request parameter: " + COPYNO_PARAM);
            return;
        }
        try 
        {
            copyNo = Integer.parseInt(request.getParameter(COPYNO_PARAM));
        }
        catch (Exception ex)
        {
            out.println(ERR_STATUS);
            out.println("Invalid value for paremeter: " + COPYNO_PARAM);
            return;
        }
        
        ICSServiceSupport theEJB = null;
        ICSInputStream icsInputStream = null;
        try
        {
            // The home is rebuilt from the handle on every request. A failure in getEJBHome,
            // narrow or create falls to the outer catch and its "Could not find or create"
            // message.
            EJBHome ejbhomeref = hHomeICSServiceSupport.getEJBHome();
            ICSServiceSupportHome home = (ICSServiceSupportHome)PortableRemoteObject.narrow(ejbhomeref, ICSServiceSupportHome.class);
            theEJB = home.create();
            
            try
            {
                // A failure in the call itself is reported with the exception text; the return
                // still passes through the outer finally, so the bean is removed.
                icsInputStream = theEJB.getInterchangeAsStream(userNum, logNum, icPos, copyNo);
            }
            catch (Exception ex)
            {
                out.println(ERR_STATUS);
                out.println("" + ex);
                return;
            }
            
            try
            {
                // The success status goes out before any data, so the client reads one line and
                // treats everything after it as interchange bytes.
                out.println(OK_STATUS);
                byte[] buff = null;
                // The loop asks for 2048 bytes at a time, writes each array it gets back, and
                // stops when read returns null.
                while( (buff = icsInputStream.read(2048)) != null )
                    out.write( buff );
                icsInputStream.close();
            }
            catch (Exception ex)
            {
                out.println("" + ex);
                return;
            }
        }
        catch (Exception ex)
        {
            out.println(ERR_STATUS);
            out.println("Could not find or create instance of ICSServiceSupport EJB.  Error: " + ex);
        }
        finally
        {
            // Runs on every path after create, including the early returns above. Errors from
            // remove are ignored because the response has already been written.
            if (theEJB != null) { try { theEJB.remove(); } catch (Exception ex2) { /* ignore */ } };
        }        
    }

    /**
     * Validates the same four parameters in the same order as the interchange request. On success
     * it writes "1" and then the long returned by requeueData on its own line, for example "1"
     * followed by "5".
     */
    private void processRequeueDataRequest(HttpServletRequest request, PrintWriter out)
    {
        long userNum = 0;
        long logNum = 0;
        int icPos = 0;
        int copyNo = 0;

        if (request.getParameter(USERNUM_PARAM) == null) {
            out.println(ERR_STATUS);
            out.println("Missing request parameter: " + USERNUM_PARAM);
            return;
        }
        else {
            try {
                userNum = Long.parseLong(request.getParameter(USERNUM_PARAM));
            } catch (Exception ex) {
                out.println(ERR_STATUS);
                out.println("Invalid value for paremeter: " + USERNUM_PARAM);
                return;
            }
        }
       
        if (request.getParameter(LOGNUM_PARAM) == null) {
            out.println(ERR_STATUS);
            out.println("Missing request parameter: " + LOGNUM_PARAM);
            return;
        }
        else
        {
            try
            {
                logNum = Long.parseLong(request.getParameter(LOGNUM_PARAM));
            }
            catch (Exception ex)
            {
                out.println(ERR_STATUS);
                out.println("Invalid value for paremeter: " + LOGNUM_PARAM);
                return;
            }
        }
        
        if (request.getParameter(ICPOS_PARAM) == null) {
            out.println(ERR_STATUS);
            out.println("Missing request parameter: " + ICPOS_PARAM);
            return;
        }
        else
        {
            try
            {
                icPos = Integer.parseInt(request.getParameter(ICPOS_PARAM));
            }
            catch (Exception ex)
            {
                out.println(ERR_STATUS);
                out.println("Invalid value for paremeter: " + ICPOS_PARAM);
                return;
            }
        }
        
        if (request.getParameter(COPYNO_PARAM) == null) {
            out.println(ERR_STATUS);
            out.println("Missing request parameter: " + COPYNO_PARAM);
            return;
        }
        try 
        {
            copyNo = Integer.parseInt(request.getParameter(COPYNO_PARAM));
        }
        catch (Exception ex)
        {
            out.println(ERR_STATUS);
            out.println("Invalid value for paremeter: " + COPYNO_PARAM);
            return;
        }
        
        ICSServiceSupport theEJB = null;
        try
        {
            EJBHome ejbhomeref = hHomeICSServiceSupport.getEJBHome();
            ICSServiceSupportHome home = (ICSServiceSupportHome)PortableRemoteObject.narrow(ejbhomeref, ICSServiceSupportHome.class);
            theEJB = home.create();
            
            long lresult = 0;
            try
            {
                lresult = theEJB.requeueData(userNum, logNum, icPos, copyNo);
            }
            catch (Exception ex)
            {
                out.println(ERR_STATUS);
                out.println("" + ex);
                return;
            }
            // Nothing is written until requeueData returns, so an exception inside it produces "0"
            // and the exception text with no numeric line.
            out.println(OK_STATUS);
            out.println(lresult);
        }
        catch (Exception ex)
        {
            out.println(ERR_STATUS);
            out.println("Could not find or create instance of ICSServiceSupport EJB.  Error: " + ex);
        }
        finally
        {
            if (theEJB != null) { try { theEJB.remove(); } catch (Exception ex2) { /* ignore */ } };
        }        
    }

    /**
     * Needs only USERNUM and LOGNUM; success is a bare "1" with no further lines.
     */
    private void processRollbackRequest(HttpServletRequest request, PrintWriter out)
    {
        long userNum = 0;
        long logNum = 0;

        if (request.getParameter(USERNUM_PARAM) == null) {
            out.println(ERR_STATUS);
            out.println("Missing request parameter: " + USERNUM_PARAM);
            return;
        }
        else {
            try {
                userNum = Long.parseLong(request.getParameter(USERNUM_PARAM));
            } catch (Exception ex) {
                out.println(ERR_STATUS);
                out.println("Invalid value for paremeter: " + USERNUM_PARAM);
                return;
            }
        }
       
        if (request.getParameter(LOGNUM_PARAM) == null) {
            out.println(ERR_STATUS);
            out.println("Missing request parameter: " + LOGNUM_PARAM);
            return;
        }
        else
        {
            try
            {
                logNum = Long.parseLong(request.getParameter(LOGNUM_PARAM));
            }
            catch (Exception ex)
            {
                out.println(ERR_STATUS);
                out.println("Invalid value for paremeter: " + LOGNUM_PARAM);
                return;
            }
        }
        
        ICSServiceSupport theEJB = null;
        try
        {
            EJBHome ejbhomeref = hHomeICSServiceSupport.getEJBHome();
            ICSServiceSupportHome home = (ICSServiceSupportHome)PortableRemoteObject.narrow(ejbhomeref, ICSServiceSupportHome.class);
            theEJB = home.create();
            
            try
            {
                // No result is returned, so success is inferred only from the absence of an
                // exception.
                theEJB.rollback(userNum, logNum);
            }
            catch (Exception ex)
            {
                out.println(ERR_STATUS);
                out.println("" + ex);
                return;
            }
            out.println(OK_STATUS);
        }
        catch (Exception ex)
        {
            out.println(ERR_STATUS);
            out.println("Could not find or create instance of ICSServiceSupport EJB.  Error: " + ex);
        }
        finally
        {
            if (theEJB != null) { try { theEJB.remove(); } catch (Exception ex2) { /* ignore */ } };
        }        
    }

    /**
     * Validates the four numeric parameters plus MBXEVENTQUEUE, then calls ImageForwardingDelegate
     * directly instead of the ICSServiceSupport bean, so the home handle is not used here.
     */
    private void processRequeueIBRequest(HttpServletRequest request, PrintWriter out)
    {
        long userNum = 0;
        long logNum = 0;
        int icPos = 0;
        int copyNo = 0;
        String sMbxEventQueue = null;

        if (request.getParameter(USERNUM_PARAM) == null) {
            out.println(ERR_STATUS);
            out.println("Missing request parameter: " + USERNUM_PARAM);
            return;
        }
        else {
            try {
                userNum = Long.parseLong(request.getParameter(USERNUM_PARAM));
            } catch (Exception ex) {
                out.println(ERR_STATUS);
                out.println("Invalid value for paremeter: " + USERNUM_PARAM);
                return;
            }
        }
       
        if (request.getParameter(LOGNUM_PARAM) == null) {
            out.println(ERR_STATUS);
            out.println("Missing request parameter: " + LOGNUM_PARAM);
            return;
        }
        else
        {
            try
            {
                logNum = Long.parseLong(request.getParameter(LOGNUM_PARAM));
            }
            catch (Exception ex)
            {
                out.println(ERR_STATUS);
                out.println("Invalid value for paremeter: " + LOGNUM_PARAM);
                return;
            }
        }
        
        if (request.getParameter(ICPOS_PARAM) == null) {
            out.println(ERR_STATUS);
            out.println("Missing request parameter: " + ICPOS_PARAM);
            return;
        }
        else {
            try {
                icPos = Integer.parseInt(request.getParameter(ICPOS_PARAM));
            } catch (Exception ex) {
                out.println(ERR_STATUS);
                out.println("Invalid value for paremeter: " + ICPOS_PARAM);
                return;
            }
        }
        
        if (request.getParameter(COPYNO_PARAM) == null) {
            out.println(ERR_STATUS);
            out.println("Missing request parameter: " + COPYNO_PARAM);
            return;
        }
        try  {
            copyNo = Integer.parseInt(request.getParameter(COPYNO_PARAM));
        } catch (Exception ex) {
            out.println(ERR_STATUS);
            out.println("Invalid value for paremeter: " + COPYNO_PARAM);
            return;
        }

        // Only a missing parameter is rejected; the queue value is passed on as received, so an
        // empty string reaches rebroadcastImage.
        if (request.getParameter(MBXEVENTQUEUE_PARAM) == null) {
            out.println(ERR_STATUS);
            out.println("Missing request parameter: " + MBXEVENTQUEUE_PARAM);
            return;
        }
        sMbxEventQueue = request.getParameter(MBXEVENTQUEUE_PARAM);
        
        try
        {
            ImageForwardingDelegate ibDelegate = new ImageForwardingDelegate();
            // A false return means the image was not found and yields "0" with two explanation
            // lines, and true yields a bare "1". An exception from the constructor or the call
            // yields "0" with the exception text.
            if (ibDelegate.rebroadcastImage(userNum, logNum, icPos, copyNo, sMbxEventQueue) == false)
            {
                out.println(ERR_STATUS);
                out.println("Unabled to locate the image based on the specified information.");
                out.println("No image re-queue was performed.");                
            }
            else
            {
                out.println(OK_STATUS);
            }
        }
        catch (Exception ex)
        {
            out.println(ERR_STATUS);
            out.println("Could not requeue image broadcast.  Error: " + ex);
        }        
    }
}
