/*
 * This servlet shows which users are held back on the queue named by the QUEUE request parameter,
 * and until when, as reported by EEEQueueManager.getUserTemporaryDelay. GET builds the page in one
 * pass: a table only when that map has entries, plus a Close button in every case. POST only
 * answers "No implementation".
 */
package com.selravia.ics.j2ee.util.servlet;

import com.selravia.ics.j2ee.threadmanagement.EEEQueueManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserLevelDelayBrowserServlet extends HttpServlet {
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public void destroy() {
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        response.setContentType("text/html");
        PrintWriter out = new PrintWriter(response.getOutputStream());

        try {
            out.println("<HTML>");
            out.println("<HEAD>");
            out.println("</HEAD>");
            out.println("<BODY bgcolor=#FFFDF9>");

            // QUEUE may be missing. The null is passed on unchanged, and the heading then shows
            // "null" because escapeHtml returns null.
            String sQueueName = request.getParameter("QUEUE");

            // Times are formatted in the server's default time zone, with the zone name printed
            // after the date.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss  MM/dd/yyyy z");
            out.println("<FONT SIZE=5><B>Queue:&nbsp"+escapeHtml(sQueueName)+"</B></FONT>");
            out.println("<p><p>");

            // The map is read as user number (String) to delay end in epoch milliseconds (Long).
            // Entries of other types fail the casts below.
            HashMap hashmap = EEEQueueManager.getUserTemporaryDelay(sQueueName);

            // A null or empty map yields a page with only the heading and the Close button.
            if(hashmap!=null && !hashmap.isEmpty()) {
                out.println("<TABLE border=3 class=\"navigation\">");
                out.println("");
                out.println("<TR><TD ALIGN=\"CENTER\" BGCOLOR=\"NAVY\"><FONT SIZE=3 COLOR=#C0C0C0><B>User No.</B></FONT></TD><TD ALIGN=\"CENTER\" BGCOLOR=\"NAVY\"><FONT SIZE=3 COLOR=#C0C0C0><B>Delayed Until</B></FONT></TD></TR>");

                Set keySet = hashmap.keySet();
                Iterator iter = keySet.iterator();
                while(iter.hasNext()) {
                    String sUserNumber = (String) iter.next();
                    Long oLong = (Long) hashmap.get(sUserNumber);

                    // The stored milliseconds become a Date for display. Rows follow the map's
                    // iteration order, without sorting.
                    out.println("<TR><TD ALIGN=\"CENTER\"><FONT SIZE=2 COLOR=#000000><B>"+sUserNumber+"</B></FONT></TD><TD ALIGN=\"CENTER\"><FONT SIZE=2 COLOR=#000000><B>"+sdf.format(new Date(oLong.longValue()))+"</B></FONT></TD></TR>");

                }
                out.println("</TABLE>");
            }
            out.println("<p>");
            out.println("<INPUT TYPE=\"BUTTON\" VALUE=\"Close\" onclick=\"window.close()\">");

            out.println("</BODY>");
            out.println("</HTML>");
        } catch (Exception e) {
            out.println("Encountered error (stack trace follows):");
            e.printStackTrace(out);
            return;
        } finally {
            out.flush();
        }

    }

    /**
     * Handles the HTTP <code>POST</code> method.
     *
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        response.setContentType("text/html");
        PrintWriter out = new PrintWriter(response.getOutputStream());

        try {
            out.println("No implementation");
        } catch (Exception e) {
            out.println("Encountered error (stack trace follows):");
            e.printStackTrace(out);
            return;
        } finally {
            out.flush();
        }
    }

    // Escapes text for safe output in HTML content.
    private static String escapeHtml(String s) {
        // Same five-character entity replacement as in the properties servlet; null comes back as
        // null.
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '&':
                sb.append("&amp;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&#39;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public String getServletInfo() {
        return "View of User Level Delays on the Queue";
    }

}
