/*
 * Serves an HTML maintenance form for re-queuing one image broadcast and, when the form is
 * submitted, passes the entered identifiers to ImageForwardingDelegate.rebroadcastImage. GET
 * writes only the form, while POST writes the same form first and then parses the posted fields.
 * POST then appends a one-line result, or the escaped exception text, below the form. The INPUT
 * names written by setContent must match the C_ constants that doPost reads.
 */
package com.selravia.ics.j2ee.util.servlet;

import com.selravia.ics.imageforwarding.ImageForwardingDelegate;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImageBroadcastBrowserServlet extends HttpServlet 
{
    /**
     * Request parameter names; each must equal the NAME attribute of the matching INPUT written by
     * setContent, otherwise doPost receives null for that field.
     */
    protected static final String C_USERNUMBER = "UserNumber";
    protected static final String C_LOGNO = "LogNo";
    protected static final String C_ICPOSITION = "ICPos";
    protected static final String C_COPYNO = "CopyNo";
    protected static final String C_MBXEVENTQUEUE = "MbxEventQueue";
    
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public void destroy() 
    {
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {
        response.setContentType("text/html");

        PrintWriter out = response.getWriter();
        // Passing false makes setContent end with the result divider line instead of the wait
        // message, since a GET performs no re-queue.
        setContent( request, out, false );
        out.close();
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {
        String sUserNumber    = request.getParameter( C_USERNUMBER );
        String sLogNo         = request.getParameter( C_LOGNO );
        String sICPos         = request.getParameter( C_ICPOSITION );
        String sCopyNo        = request.getParameter( C_COPYNO );
        String sMbxEventQueue = request.getParameter( C_MBXEVENTQUEUE );
        
        PrintWriter out = response.getWriter();

        response.setContentType("text/html");
        // The form is written before any parsing, so every POST response shows the form again,
        // even when a field turns out to be invalid.
        setContent( request, out, true );
        // These zero values are only starting values; each is replaced before the delegate call,
        // or the outer catch ends the attempt first.
        long lUserNumber = 0;
        long lLogNo = 0;
        int nICPos = 0;
        int nCopyNo = 0;
        try
        {
            try
            {
                // A purely numeric entry is used directly as the internal user number, and a null
                // entry also throws NumberFormatException here.
                lUserNumber = Long.parseLong(sUserNumber);
            }
            catch (NumberFormatException nfe)
            {
                // A non-numeric entry is resolved through UsersTableHelper, and a non-empty value
                // that does not start with 'A' is given that prefix first, so "XYZ" is looked up
                // as "AXYZ" while "ABC" stays unchanged; null or empty values reach the lookup as
                // they are.
                if ((sUserNumber != null) && (sUserNumber.length() > 0) && (sUserNumber.charAt(0) != 'A'))
                    sUserNumber = "A" + sUserNumber;
                UsersTableHelper userTblHlpr = new UsersTableHelper();
                lUserNumber = userTblHlpr.getInternalUserNumber(sUserNumber);
            }
            // A missing or non-numeric LogNo, ICPos or CopyNo throws NumberFormatException, which
            // the outer catch handles, so the delegate is never called with partial input.
            lLogNo = Long.parseLong(sLogNo);
            nICPos = Integer.parseInt(sICPos);
            nCopyNo = Integer.parseInt(sCopyNo);
            ImageForwardingDelegate ibDelegate = new ImageForwardingDelegate();
            // A false result means no matching image was found and nothing was queued; the mailbox
            // event queue text is passed exactly as posted, including null.
            if (ibDelegate.rebroadcastImage(lUserNumber, lLogNo, nICPos, nCopyNo, sMbxEventQueue) == false)
            {
                out.println("Unabled to locate the image based on the specified information.");
                out.println("No image re-queue was performed.");                
            }
            else
            {
                out.println("Re-queue successfully initiated.");
            }
        }
        catch (Exception e)
        {
            // The exception text is HTML-escaped before it is echoed, because parse failures carry
            // the raw user input in their message (for example For input string: "12a"); the full
            // stack trace goes only to the log.
            out.println("Failed to re-queue image due to exception: " + ClusterQueueBrowserServlet.escapeHtml(String.valueOf(e)));
            ICSLogger.error("Failed to re-queue image due to exception.", e);
        }
        out.close();
    }

    public String getServletInfo() 
    {
        return "Image Broadcast History Browsing and Maintenance";
    }
    
    /**
     * Writes the page header and a form with five empty inputs that posts back to this servlet,
     * then writes one trailer line chosen by bPerformingPost. BODY and HTML are left open so the
     * caller can append output. Only the failure paths close those tags themselves, and then
     * return early.
     */
    private void setContent( HttpServletRequest req, PrintWriter out, boolean bPerformingPost )
    {
        String sSelection = null;   

        try {
            out.println("<HTML>");
            out.println("<HEAD><TITLE>Image Broadcast Maintenance</TITLE></HEAD>");
            out.println("<BODY bgcolor=#FFFDF9>");
            out.println("<CENTER>");
            // The action is a fixed absolute path, so the form posts there regardless of how the
            // servlet is actually mapped.
            out.println("<FORM METHOD=\"POST\" ACTION=\"/Utilities/ImageBroadcastBrowserServlet\" >");

            out.println("<TABLE>");

            // ************************************************************************
            // Trading Partner User Number
            // ************************************************************************
            out.println("<TR>");
            out.println("<TD ALIGN=RIGHT>");
            out.println("User Number:");
            out.println("</TD>");
            out.println("<TD ALIGN=LEFT>");
            // Inputs are always rendered empty, so values submitted on a POST are not echoed back
            // into the form.
            out.println("<INPUT NAME=\"UserNumber\" SIZE=\"12\" VALUE=\"\">");
            out.println("</TD>");
            out.println("</TR>");
                    
            // ************************************************************************
            // IC Log Number
            // ************************************************************************
            out.println("<TR>");
            out.println("<TD ALIGN=RIGHT>");
            out.println("ILOG Number:");
            out.println("</TD>");
            out.println("<TD ALIGN=LEFT>");
            out.println("<INPUT NAME=\"LogNo\" SIZE=\"12\" VALUE=\"\">");
            out.println("</TD>");
            out.println("</TR>");
                    
            // ************************************************************************
            // IC Position
            // ************************************************************************
            out.println("<TR>");
            out.println("<TD ALIGN=RIGHT>");
            out.println("IC Position:");
            out.println("</TD>");
            out.println("<TD ALIGN=LEFT>");
            out.println("<INPUT NAME=\"ICPos\" SIZE=\"8\" VALUE=\"\">");
            out.println("</TD>");
            out.println("</TR>");
                    
            // ************************************************************************
            // Copy Number
            // ************************************************************************
            out.println("<TR>");
            out.println("<TD ALIGN=RIGHT>");
            out.println("Copy No.:");
            out.println("</TD>");
            out.println("<TD ALIGN=LEFT>");
            out.println("<INPUT NAME=\"CopyNo\" SIZE=\"8\" VALUE=\"\">");
            out.println("</TD>");
            out.println("</TR>");

            // ************************************************************************
            // Mailbox Event Queue
            // ************************************************************************
            out.println("<TR>");
            out.println("<TD ALIGN=RIGHT>");
            out.println("Mailbox Event Queue:");
            out.println("</TD>");
            out.println("<TD ALIGN=LEFT>");
            out.println("<INPUT NAME=\"MbxEventQueue\" SIZE=\"30\" VALUE=\"\">");
            out.println("</TD>");
            out.println("</TR>");
            
            out.println("</TABLE>");
            out.println("<P><P>");
                        
            out.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Re-queue\">");
                    
            out.println("</FORM>");
            out.println("</CENTER>");
            
            // On a POST the wait message comes first, because the result text is appended after
            // this method returns.
            if ( bPerformingPost )
            {
                out.println( "Initiating re-queue. Please wait..." );
                out.println("<P>");
            }
            else
            {
                out.println("------ Result Information Displayed Below --------------------------------------------------------------------------");
                out.println("<P>");
            }

        }
        catch (Exception e)
        {    
            out.println("Exception occured:");
            out.println(e.getMessage());
            out.println("</BODY>");
            out.println("</HTML>");
            return;
        }
        catch (Throwable t)
        {    
            out.println("Exception (throwable) occured:");
            out.println(t.getMessage());
            out.println("</BODY>");
            out.println("</HTML>");
            return;
        }
        finally 
        {
            // Flushing sends the form and the wait message to the client before the possibly slow
            // re-queue call runs in doPost.
            out.flush();
        }
    }
}
