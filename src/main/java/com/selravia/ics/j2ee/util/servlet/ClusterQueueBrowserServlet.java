/*
 * Serves an HTML page for looking at and managing JMS event queues spread over a cluster of
 * managed servers. A GET writes only the queue selection form. A POST first toggles the pause
 * state if asked, then applies any delete, suspend or requeue chosen on the previous page, then
 * asks every managed server for the queue's events and writes them into one table with a checkbox
 * per event. Each managed server is reached by opening a socket to a host read from
 * ManagedServersProperties under the keys "1", "2" and so on, until a key is missing, and sending
 * a serialized QueueBrowserAction whose action character selects the operation. Checkboxes and
 * hidden fields in the event form share a running index, so the next POST can map a ticked box
 * back to an event ID and a host.
 */
package com.selravia.ics.j2ee.util.servlet;

import com.selravia.ics.j2ee.jms.BaseQueueEvent;
import com.selravia.ics.j2ee.jms.DisplayProperties;
import com.selravia.ics.j2ee.threadmanagement.EEEQueueManager;
import com.selravia.ics.j2ee.threadmanagement.QueueBrowserAction;
import com.selravia.ics.j2ee.threadmanagement.QueueManager;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.j2ee.util.ManagedServersProperties;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet for browsing JMS queues on a managed server
 * which is part of a managed server cluster.
 */
public class ClusterQueueBrowserServlet extends HttpServlet 
{
   /* (non-Javadoc)
    * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
    */
   public void init(final ServletConfig cfg) throws ServletException 
   {
      // GenericServlet.init stores the config, so it runs before anything else here that might
      // need getServletConfig.
      super.init(cfg);

      try 
      {
         // The map is assigned after the context is built, so if InitialContext throws,
         // hashMapObjRefs stays null; the failure is only printed and init still completes
         // normally.
         m_oCtx = new InitialContext();
         hashMapObjRefs = new HashMap();
      }
      catch (Exception e)
      {
         System.err.println(e.getMessage());
      }
      catch (Throwable t)
      {
         System.err.println(t.toString());
      }
   } // public void init(ServletConfig cfg)

   /* (non-Javadoc)
    * @see javax.servlet.GenericServlet#destroy()
    */
   public void destroy()
   {
      try
      {
         if (m_oCtx != null) 
            m_oCtx.close(); 
      }
      catch (NamingException e) {} // IGNORE BUT DO NOT PRINT OUT
      // The field is cleared even when close fails, so no later call can reach a context that was
      // handed back at shutdown.
      m_oCtx = null;

      super.destroy();
   } // public void destroy()

   /* (non-Javadoc)
    * @see javax.servlet.GenericServlet#getServletInfo()
    */
   public String getServletInfo()
   {
      return "Utility to perform queries and maintenance on the " 
             + "EEE JMS queues.";
   } // public String getServletInfo()

   /* (non-Javadoc)
    * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
    */
   public void doGet(HttpServletRequest req, HttpServletResponse resp) 
                     throws ServletException, IOException 
   {
      // A GET shows only the page head and the queue selection form; no managed server is queried,
      // so the first browse always arrives as a POST from that form.
      resp.setContentType("text/html");
      PrintWriter out = new PrintWriter(resp.getOutputStream());
      try
      {

         // Grab the default send queue for this queue manager instance.
         EEEQueueManager.getDefaultSendQueue();

         setContent(req, out, false);

         // setContent leaves BODY and HTML open, so whichever handler calls it must close them
         // after adding its own content.
         out.println("</BODY>");
         out.println("</HTML>");
      }
      finally
      {
         // Flushing in finally sends whatever was already written, even when setContent or the
         // queue manager call throws.
         out.flush();
      } 
   } // public void doGet(HttpServletRequest req, HttpServletResponse resp) 


   /* (non-Javadoc)
    * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
    */
   public void doPost(HttpServletRequest req, HttpServletResponse resp) 
                     throws ServletException, IOException 
   {
      boolean bDataRead = false;
      boolean bFromDateBad = false; 
      boolean bToDateBad = false; 
      boolean bNumDaysBad = false;
      boolean bIsHoldEvents = false;

      String sPause = null;
      String sQueue = null;
      String sBrowseHoldEvents = null;
      ArrayList arrList = null;
      HashMap hashMapValues = null;

      resp.setContentType("text/html");
      PrintWriter out = new PrintWriter(resp.getOutputStream());
      try
      {
         // A browser sends a submit button's name only for the button that was pressed, so PAUSE
         // is present only when Pause/Resume was used.
         sPause = req.getParameter("PAUSE");
         sQueue = req.getParameter("QUEUE");

         // The hold-events browse is chosen by whether the BROWSE_HOLD name is present at all; its
         // value is never read.
         sBrowseHoldEvents = req.getParameter(C_BROWSE_QUEUE_HOLD_EVENTS);
         bIsHoldEvents = (sBrowseHoldEvents != null);

         // The pause button toggles: the cluster state is read first and its negation is sent.
         // Example: isQueueEnabled returns true, so false is passed and every server gets 'P'. If
         // no server answers, isQueueEnabled returns false and 'E' is sent instead.
         if (sPause != null && sPause.length() > 0)
            enableOrPauseManagedServerQueues(sQueue, !isQueueEnabled(sQueue));

         // The header and selection form are written before the event actions run, so they are
         // already on the page if a later step throws into the catch below.
         setContent(req, out, true);

         // The actions run before the browse, so the table below shows the queue after this
         // request's deletes, suspends and requeues. Each handler checks for its own button name,
         // and a form sends only the pressed button, so at most one of the three does any work per
         // request.
         deleteItemsIfNecessary(req);
         suspendItemsIfNecessary(req);
         requeueItemsIfNecessary(req);

         // Returns the events keyed by host. As a side effect it refills hashMapObjRefs with the
         // event IDs for each host.
         hashMapValues = queryManagedServers(sQueue, bIsHoldEvents);

         out.println("<FONT FACE=\"ARIAL\">");

         if (bIsHoldEvents)
            out.println("<p><p>******* Hold Events Only *******<p><p>");

         browseTheQueue(out, sQueue, hashMapValues, bIsHoldEvents);

         out.println("</FONT>");

         out.println("</BODY>");
         out.println("</HTML>");
      }
      catch (Exception e)
      {
         // An error after setContent is reported in the page body, and the document is still
         // closed so the browser can render what came before.
         out.println("Exception occured:");
         out.println(e.getMessage());            

         out.println("</BODY>");
         out.println("</HTML>");
      }
      catch (Throwable t)
      {
         out.println("Exception (throwable) occured:");
         out.println(t.getMessage());            

         out.println("</BODY>");
         out.println("</HTML>");
      }
      finally
      {
         out.flush();
      } 
   } // public void doPost(HttpServletRequest req, HttpServletResponse resp) 

   /**
    * Method to write the page header, the scripts and
    * the queue selection form. All the messages are
    * hardcoded here.
    *
    * @param req the request
    * @param out the PrintWriter used to write the response
    * @param bPerformingPost boolean indicating whether servlet has
    *                        done a form submission
    */
   private void setContent(HttpServletRequest req, PrintWriter out,
                           boolean bPerformingPost)
   {
      String sSelection = null;

      try
      {
         out.println("<HTML>");

         out.println("<HEAD>");
         out.println("<TITLE>EDI*Express Emulator Queue Administration</TITLE>");

         // The scripts find forms by position: forms[0] is the selection form written below and
         // forms[1] is the event form from browseTheQueue. Changing the order of forms on the page
         // would make them read the wrong fields.
         out.println("<SCRIPT LANGUAGE=JAVASCRIPT TYPE=\"TEXT/JAVASCRIPT\">");
         // Each confirm function returns the dialog's answer. The submit buttons return it from
         // onClick, so pressing Cancel stops the submission.
         out.println("function confirmDeleteAll()"
                     + "{ a = confirm(\"Are you sure you want to delete selected events "
                     + "from the queue?\"); return a; }");
         out.println("");
         out.println("function confirmSuspendAll()"
                     + "{ a = confirm(\"Are you sure you want to suspend selected events "
                     + "from executing?\"); return a; }");
         out.println("");
         out.println("function confirmRequeueAll()"
                     + "{ a = confirm(\"Are you sure you want to re-queue selected "
                     + "(non-active) events for processing?\"); return a; }");
         out.println("");
         // checkAll ticks SELCB, then walks every checkbox in forms[1]. A box after the first is
         // set to the opposite of whether any row box seen so far was checked. Example: rows
         // unchecked, unchecked, checked, unchecked end as checked, checked, unchecked, unchecked;
         // with none checked, all become checked.
         out.println("function checkAll()"
                     + "{document.forms[1].elements.SELCB.checked = true;"
                     + "nIdx = 0;isChecked = false;while (nIdx < document.forms[1].elements.length)"
                     + "{if (document.forms[1].elements[nIdx] != null){if (document.forms[1].elements[nIdx].type "
                     + "== \"checkbox\"){if (nIdx > 0)"
                     + "{if (document.forms[1].elements[nIdx].checked == true)isChecked = true;}"
                     + "document.forms[1].elements[nIdx].checked = !isChecked;}}"
                     + "nIdx = nIdx + 1;}}");
         out.println("");
         // linkContent appends the queue currently chosen in the drop-down to the given URL, so
         // Create, Edit and Delete open CreateQueueServlet for that queue.
         out.println("function linkContent(theSelection)"
                     + "{location.href = theSelection + \"&QUEUE=\" + document.forms[0].elements.QUEUE.value;}");

         out.println("");
         // window.open with the fixed name userLevelDelayWindow loads repeat clicks into the same
         // window rather than opening new ones.
         out.println("function openUserLevelDelayWindow(queueName)" +
                     "{queryString = 'UserLevelDelayBrowserServlet?QUEUE=' + queueName; " +
                     "userLevelDelayWindow = window.open(queryString, " +
                     "'userLevelDelayWindow', 'scrollbars=yes," +
                     "width=400, height=400');}");

         out.println("</SCRIPT>");

         out.println("</HEAD>");

         out.println("<BODY bgcolor=#FFFDF9>");

         // This form posts back to this servlet carrying QUEUE from the drop-down, plus the name
         // of BROWSE_HOLD or PAUSE when that button is pressed. The plain Browse button has no
         // name, so it adds no parameter and leads to a live-events browse.
         out.println("<FORM METHOD=\"POST\" " +
                     "ACTION=\"ClusterQueueBrowserServlet\" >");

         out.println("<TABLE class=\"navigation\">");
         out.println("<TR>");

         out.println("<TD ALIGN=RIGHT>");
         out.println("Queue:");
         out.println("</TD>");

         out.println("<TD ALIGN=LEFT>");
         // The queue from the previous request, if there is one, is preselected so the drop-down
         // keeps the user's choice after a post.
         String sQueue = req.getParameter("QUEUE");
         setQueueSelections(out, sQueue);
         out.println("</TD>");

         out.println("<TD ALIGN=CENTER>");
         out.println("<A HREF=\"javascript:linkContent('CreateQueueServlet?CreateNew=true')\">");
         out.println("<I>Create new...</I>");
         out.println("</A>");
         out.println("</TD>");

         out.println("<TD ALIGN=CENTER>");
         out.println("<A HREF=\"javascript:linkContent('CreateQueueServlet?Edit=true')\">");
         out.println("<I>Edit...</I>");
         out.println("</A>");
         out.println("</TD>");

         out.println("<TD ALIGN=CENTER>");
         out.println("<A HREF=\"javascript:linkContent('CreateQueueServlet?Delete=true')\">");
         out.println("<I>Delete...</I>");
         out.println("</A>");
         out.println("</TD>");

         out.println("</TR>");
         out.println("</TABLE>");

         out.println("<P><P>");
         out.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Browse\">");

         out.println("<INPUT TYPE=\"SUBMIT\" NAME=\"BROWSE_HOLD\" " +
                     "VALUE=\"Browse (Hold Events Only)\">");

         out.println("<INPUT TYPE=\"SUBMIT\" NAME=\"PAUSE\" " +
                     "VALUE=\"Pause/Resume\">");
         out.println("</FORM>");

         if (bPerformingPost)
            out.println("<P>");
         else out.println("<P>");
      }
      catch (Exception e)
      {
         // On error the partial page is closed here, and the exception is not passed on, so the
         // caller carries on writing after it.
         out.println("Exception occured:");
         out.println(e.getMessage());            

         out.println("</BODY>");
         out.println("</HTML>");
      }
      catch (Throwable t)
      {
         out.println("Exception (throwable) occured:");
         out.println(t.getMessage());            

         out.println("</BODY>");
         out.println("</HTML>");
      }
      finally
      {
         out.flush();
      } 
   } // private void setContent(HttpServletRequest, PrintWriter, boolean)

   /**
    * Method to set the Queue select buttons.
    *
    * @param out The PrintWriter used to write the response.
    * @param sSelectedQueue The queue to be shown as selected.
    */
   private void setQueueSelections(PrintWriter out, String sSelectedQueue)
   {
      try
      {
         // Queue names come from QueueManager rather than from a socket query to the managed
         // servers. Each name becomes one OPTION, with SELECTED on the one equal to
         // sSelectedQueue; a null selection marks none.
         ArrayList arrListNames = QueueManager.getQueueNames();         

         out.println("<SELECT NAME=\"QUEUE\" SIZE=\"1\">");
 
         for (int nIdx = 0; nIdx < arrListNames.size(); nIdx++)
         {
            out.print("<OPTION ");
            if (sSelectedQueue != null 
                && sSelectedQueue.equals(arrListNames.get(nIdx)))
               out.print("SELECTED ");
            out.print("VALUE=\"" + arrListNames.get(nIdx) + "\"" + ">" 
                      + arrListNames.get(nIdx));

            // The Suspended suffix goes only into the option's visible text. The VALUE stays the
            // plain name, so a posted QUEUE never contains the suffix.
            if (QueueManager.isSuspended((String) arrListNames.get(nIdx)))
               out.print(" (Suspended)");

            out.println("");
         }

         out.println("</SELECT>");
      }
      catch (Exception e)
      {
         // A failure ends the select early and writes the closing tags, while the caller keeps
         // writing afterwards.
         out.println("Exception occured:");
         out.println(e.getMessage());            

         out.println("</BODY>");
         out.println("</HTML>");
         return;
      }
      finally
      {
         out.flush();
      } 
   } // private void setQueueSelections(PrintWriter, String)

   /**
    * Method to browse a JMS queue and display results
    * in an HTML table as well as allowing events to
    * be selected for deletion, suspend or requeue.
    *
    * @param out The PrintWriter used for the output.
    * @param sQueueName The queue name to be browsed.
    * @param hashMapValues The events found, keyed by managed server host.
    * @param bIsHoldEvents Indicates whether to browse the hold
    *                      events queue or not.
    */
   private void browseTheQueue(final PrintWriter out, 
                               String sQueueName,
                               HashMap hashMapValues,
                               boolean bIsHoldEvents)
   {
      ArrayList arrList = null;
      int nTotalItems   = 0;
      ArrayList arrlistAllObjRefs = new ArrayList();
      ArrayList arrlistAllValues = new ArrayList();
      ArrayList arrlistAllHosts = new ArrayList();
      ArrayList arrlistTmp = null;

      try
      {
         // Flattens the per-host map into parallel lists: position i in arrlistAllValues,
         // arrlistAllHosts and arrlistAllObjRefs all belong to the same host, and nTotalItems is
         // the sum of the list sizes. Example: host A with 2 events and host B with 3 give a total
         // of 5. Hosts come in the HashMap's key order, not sorted.
         Set set = hashMapValues.keySet();
         Object objarrVals[] = set.toArray();
         for (int nIdx = 0; nIdx < objarrVals.length; nIdx++)
         {
            arrlistTmp = (ArrayList) hashMapValues.get((String) objarrVals[nIdx]);   
            arrlistAllValues.add(arrlistTmp);
            arrlistAllHosts.add((String) objarrVals[nIdx]);
            arrlistAllObjRefs.add((ArrayList) hashMapObjRefs.get((String) objarrVals[nIdx]));
            nTotalItems += arrlistTmp.size(); 
         } 

         // Print out the total items in queue                             
         out.println("_______________________________________________________________");

         out.println("<P>Total Events in Queue: <B>" + nTotalItems + "</B></P>");

         // The delay is treated as a millisecond time for Date. Zero means there is no queue-level
         // delay, and then nothing is printed.
         long lDelay = EEEQueueManager.getQueueTemporaryDelay(sQueueName);

         if (lDelay != 0)
         {
            Date dt = new Date(lDelay);
            // hh together with a gives a 12-hour clock with AM/PM, and zzz adds the zone name. The
            // time is shown in the server's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat(
                                   "MM / dd / yyyy 'at' hh:mm:ss a zzz");
            out.println("<B>Queue Level DELAY Until: " + sdf.format(dt) + "</B>");
         }

         HashMap hashMap = EEEQueueManager.getUserTemporaryDelay(sQueueName);

         // The link is written only when at least one user-level delay exists; the delays
         // themselves are listed by UserLevelDelayBrowserServlet in a separate window.
         if (hashMap != null && (!hashMap.isEmpty()))
         {
            // The queue name is escaped for JavaScript first and for HTML second, because the
            // browser decodes the attribute before running the script. Example: O'Neil becomes
            // O\'Neil, then O\&#39;Neil; the browser turns that back into O\'Neil, and the script
            // reads O'Neil.
            out.println("<B>User Level DELAY(S) Exist:</B>" +
                        "&nbsp&nbsp<A HREF=\"javascript:openUserLevelDelayWindow('" +
                        escapeHtml(escapeJs(sQueueName)) + "')\">Click here to view.</A>");
         }

         // Create a form here to get the checkboxes back
         // when a delete or suspend is selected.
         out.println("<FORM METHOD=\"POST\" " +
                     "ACTION=\"ClusterQueueBrowserServlet\" >");

         // Create columns for the items
         out.println("<TABLE BORDER=3>");

         out.println("<FONT SIZE=2>");

         // Write out the table headers
         if (nTotalItems == 0)
         {
            // With no events, the table and form are closed early and no action buttons are
            // written, so an empty queue offers nothing to post.
            out.println("There are no items in the queue to display.");
            out.println("</FONT>");

            out.println("</TABLE>");

            out.println("<P><P>");
            out.println("</FORM>");
            return;
         }

         // Determine number of columns, etc
         // to display. This is done by
         // looking at the first non-empty entry.
         arrList = null;

         // Column headers come from the first host whose list is not empty; an empty list is set
         // to null so the loop moves on to the next host. nTotalItems is above zero here, so at
         // least one list has events and arrList ends up non-null.
         int nArrListAllValuesIdx = 0;
         while (arrList == null 
                && nArrListAllValuesIdx < arrlistAllValues.size())
         {
            arrList = (ArrayList) arrlistAllValues.get(nArrListAllValuesIdx);

            if (arrList != null 
                && arrList.size() == 0)
               arrList = null; 

            nArrListAllValuesIdx++;
         } 

         out.println("<TR>");

         // SELCB does not start with CB, so the post handlers never treat it as an event checkbox.
         out.println("<TD ALIGN=CENTER BGCOLOR=NAVY>");
         // Provide facility on select deletion of all items.
         out.println("<FONT SIZE=2 COLOR=#C0C0C0>" +
                     "<INPUT TYPE=\"CHECKBOX\" NAME=\"SELCB\" " +
                     "CHECKED onClick='checkAll()'>" +
                     "</FONT>");
         out.println("</TD>");

         // Assume same queue contents for DisplayProperties
         // Taking the first item in the list
         DisplayProperties dispProps = (DisplayProperties) arrList.get(0);  
         // Every event is assumed to share the first event's column names. A row with more or
         // fewer values than that gets more or fewer cells than the header.
         ArrayList arrListNames = dispProps.displayNames();

         for (int nIdx = 0; nIdx < arrListNames.size(); nIdx++)
         {
            out.println("<TD ALIGN=CENTER BGCOLOR=NAVY>");
            out.println("<FONT SIZE=2 COLOR=#C0C0C0><B> " + arrListNames.get(nIdx) 
                        + " </B></FONT>");
            out.println("</TD>");
         }

         out.println("<TD ALIGN=CENTER BGCOLOR=NAVY>");
         out.println("<FONT SIZE=2 COLOR=#C0C0C0><B> " + "Server"
                     + " </B></FONT>");
         out.println("</TD>");

         out.println("</TR>");

         ArrayList arrListValues = null;
         String sCheckName       = null;

         // nRunningIdx keeps counting across hosts, so the CB, OBJREF and HOST names are unique on
         // the page. Example: host A with 2 events gives CB0 and CB1, then host B with 3 gives
         // CB2, CB3 and CB4, each paired with OBJREF and HOST of the same number.
         int nRunningIdx = 0;
         for (int nFirstIdx = 0; nFirstIdx < arrlistAllValues.size(); nFirstIdx++)
         {
            arrList = (ArrayList) arrlistAllValues.get(nFirstIdx);

            for (int nOuterIdx = 0; nOuterIdx < arrList.size(); nOuterIdx++)
            {
               dispProps = (DisplayProperties) arrList.get(nOuterIdx);
               arrListValues  = dispProps.displayValues();
 
               out.println("<TR>");
 
               out.println("<TD ALIGN=LEFT>");
               out.println("<FONT SIZE=1>");
               sCheckName = "CB" + nRunningIdx;
               // Boxes start unchecked and only ticked ones are posted, so the numbers of the
               // ticked boxes decide which events the next request acts on.
               out.println("<INPUT TYPE=\"CHECKBOX\" NAME=\""
                           + sCheckName + "\" SIZE=\"20\" VALUE=\"OFF\">");
               out.println("</FONT>");
               out.println("</TD>");
 
               for (int nIdx = 0; nIdx < arrListValues.size(); nIdx++)
               {
                  out.println("<TD>");
                  out.println("<FONT SIZE=1>");
                  // Each value is passed through String.valueOf before escaping, so a null value
                  // prints as the text null instead of failing.
                  out.println(escapeHtml(String.valueOf(arrListValues.get(nIdx))));
                  out.println("</FONT>");
                  out.println("</TD>");
               }

               out.println("<TD>");
               out.println("<FONT SIZE=1>");
               out.println((String) arrlistAllHosts.get(nFirstIdx));
               out.println("</FONT>");
               out.println("</TD>");

 
               out.println("</TR>");
 
               // The event ID is read from the event itself, so every listed object must be both a
               // DisplayProperties and a BaseQueueEvent; any other object throws a
               // ClassCastException into the catch below.
               out.println("<INPUT TYPE=\"HIDDEN\" NAME=\"OBJREF"
                           + nRunningIdx + "\" VALUE=\""
                           + ((BaseQueueEvent) arrList.get(nOuterIdx)).getEventUID() + "\">");


               out.println("<INPUT TYPE=\"HIDDEN\" NAME=\"HOST"
                           + nRunningIdx + "\" VALUE=\""
                           + ((String) arrlistAllHosts.get(nFirstIdx)) + "\">");

               nRunningIdx++;

               // nOuterIdx restarts for each host, so a flush happens at each host's first row and
               // at every hundredth row after it, sending a large table to the browser in pieces.
               if ((nOuterIdx%100) == 0)
                  out.flush();
            }
         }

         out.println("</FONT>");

         out.println("</TABLE>");

         out.println("<P><P>");

         // Requeue, delete and suspend operations

         if (bIsHoldEvents)
         {
            // Hold events get an Activate button and no Suspend button. Activate and Requeue post
            // the same REQUEUE name, so requeueItemsIfNecessary handles both in the same way.
            out.println("<INPUT TYPE=\"SUBMIT\" NAME=\"REQUEUE\" " +
                        "VALUE=\"Activate\" onClick='return confirmRequeueAll()'>");
         }
         else
         {
            out.println("<INPUT TYPE=\"SUBMIT\" NAME=\"REQUEUE\" " +
                        "VALUE=\"Requeue\" onClick='return confirmRequeueAll()'>");
         }

         out.println("<INPUT TYPE=\"SUBMIT\" NAME=\"DELETE\" " +
                     "VALUE=\"Delete\" onClick='return confirmDeleteAll()'>");
                    
         if (!bIsHoldEvents)
         {
            out.println("<INPUT TYPE=\"SUBMIT\" NAME=\"SUSPEND\" " +
                        "VALUE=\"Suspend\" onClick='return confirmSuspendAll()'>");
         }

         // The browsed queue is posted back in a hidden field, so the action handlers and the next
         // browse work on the same queue as this table.
         out.println("<INPUT TYPE=\"HIDDEN\" NAME=\"QUEUE\" " +
                     "VALUE=\"" + escapeHtml(sQueueName) + "\">");
 
         out.println("</FORM>");
      }
      catch (Throwable t)
      {
        // An error prints its stack trace into the page, leaving the table and form only as
        // complete as they got.
        out.println("Error: " + t.getMessage());
        t.printStackTrace(out);

        return;
      }
      finally
      {
         out.flush();
      }
   } // private void browseTheQueue(PrintWriter, String, HashMap, boolean)

   /**
    * Escapes a value for use inside HTML text or an attribute value.
    *
    * @param sValue The value to escape.
    * @return The escaped value, or null if the value is null.
    */
   static String escapeHtml(String sValue)
   {
      // A null value returns null, so callers that concatenate the result would show the text
      // null. Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Everything is done in one
      // pass, so entities already in the input are escaped again.
      if (sValue == null)
         return null;

      StringBuffer sb = new StringBuffer(sValue.length());
      for (int nIdx = 0; nIdx < sValue.length(); nIdx++)
      {
         char ch = sValue.charAt(nIdx);
         switch (ch)
         {
            case '&':  sb.append("&amp;");  break;
            case '<':  sb.append("&lt;");   break;
            case '>':  sb.append("&gt;");   break;
            case '"':  sb.append("&quot;"); break;
            case '\'': sb.append("&#39;");  break;
            default:   sb.append(ch);
         }
      }
      return sb.toString();
   } // private static String escapeHtml(String)

   /**
    * Escapes a value for use inside a single quoted JavaScript string.
    *
    * @param sValue The value to escape.
    * @return The escaped value, or null if the value is null.
    */
   private static String escapeJs(String sValue)
   {
      // Backslash is doubled so that a backslash in the input cannot cancel the escaping of the
      // following quote. Example: it's becomes it\'s. Line breaks are escaped because a raw line
      // break cannot appear inside a JavaScript string literal.
      if (sValue == null)
         return null;

      StringBuffer sb = new StringBuffer(sValue.length());
      for (int nIdx = 0; nIdx < sValue.length(); nIdx++)
      {
         char ch = sValue.charAt(nIdx);
         switch (ch)
         {
            case '\\': sb.append("\\\\"); break;
            case '\'': sb.append("\\'");  break;
            case '"':  sb.append("\\\""); break;
            case '\n': sb.append("\\n");  break;
            case '\r': sb.append("\\r");  break;
            default:   sb.append(ch);
         }
      }
      return sb.toString();
   } // private static String escapeJs(String)

   /**
    * Method to suspend selected items.
    *
    * @param req The servlet request.
    */
   private void suspendItemsIfNecessary(HttpServletRequest req)
   {
      ArrayList arrList = null;

      try
      {
         // The queue comes from the hidden QUEUE field of the event form, that is, the queue that
         // was on screen when the box was ticked.
         String sQueue = req.getParameter("QUEUE");
 
         // Only checked checkboxes are submitted. For each of
         // them, get the OBJREF associated with it and perform
         // the operation.
         Enumeration enumItemsToSmoke = req.getParameterNames();
         String sParameterName = null;
 
         // Check to see if a suspend was requested.
         String sSuspendAll = req.getParameter("SUSPEND");
         // Runs only when the Suspend button was pressed; for any other submission the method does
         // nothing.
         if (sSuspendAll != null)
         {
            String sParameterName2 = null;
            String sParameter2     = null;
            String sArrayIdx       = null;
            String sArrayIdxInner  = null;
            arrList = QueueManager.browseQueue(sQueue);

            // This is n-squared.
            while (enumItemsToSmoke.hasMoreElements())
            {
               sParameterName = (String) enumItemsToSmoke.nextElement();

               // Check for checkboxes
               if (sParameterName.startsWith("CB"))
               {
                  // Example: the parameter CB7 gives the index "7", which is then matched with
                  // OBJREF7 and HOST7 from the same table row.
                  sArrayIdx = sParameterName.substring(2, sParameterName.length());

                  // Fresh enumeration for the inner search
                  Enumeration enumItemsToSmoke2 = req.getParameterNames();
      
                  while (enumItemsToSmoke2.hasMoreElements())
                  {
                     sParameterName2 = (String) enumItemsToSmoke2.nextElement();

                     if (sParameterName2.startsWith("OBJREF"))
                     {
                        sArrayIdxInner = sParameterName2.substring(6, sParameterName2.length());
                        // The suffixes are compared as strings, not numbers, so CB07 would not
                        // match OBJREF7.
                        if (sArrayIdx.equalsIgnoreCase(sArrayIdxInner))
                        {
                           sParameter2 = req.getParameter(sParameterName2);
                           String sHost = req.getParameter("HOST" + sArrayIdx);
                           // 'S' asks the host to suspend the event, and each ticked event costs
                           // one socket request of its own. Any failure in the whole method is
                           // swallowed by the empty catch, so the page still renders.
                           actionEvent(sQueue, sParameter2, sHost, 'S');
                        }
                     }
                  }
               }
            } // while (enumItemsToSmoke.hasMoreElements())
         }
      } //try
      catch (Throwable t)
      {
      } 
   } // private void suspendItemsIfNecessary(HttpServletRequest) 

   /**
    * Method to requeue selected items.
    *
    * @param req The servlet request.
    */
   private void requeueItemsIfNecessary(HttpServletRequest req)
   {
      ArrayList arrList = null;

      try
      {
         String sQueue = req.getParameter("QUEUE");

         // Only checked checkboxes are submitted. For each of
         // them, get the OBJREF associated with it and perform
         // the operation.
         Enumeration enumItemsToSmoke = req.getParameterNames();
         String sParameterName = null;
 
         // Check to see if a requeue was requested.
         String sRequeueAll = req.getParameter("REQUEUE");
         // Triggered by the REQUEUE name, which both the Requeue and Activate buttons send; the
         // rest of the matching works as in suspendItemsIfNecessary.
         if (sRequeueAll != null)
         {
            String sParameterName2 = null;
            String sParameter2     = null;
            String sArrayIdx       = null;
            String sArrayIdxInner  = null;
            arrList = QueueManager.browseQueue(sQueue);

            // This is n-squared.
            while (enumItemsToSmoke.hasMoreElements())
            {
               sParameterName = (String) enumItemsToSmoke.nextElement();

               // Check for checkboxes
               if (sParameterName.startsWith("CB"))
               {
                  sArrayIdx = sParameterName.substring(2, sParameterName.length());

                  // Fresh enumeration for the inner search
                  Enumeration enumItemsToSmoke2 = req.getParameterNames();
      
                  while (enumItemsToSmoke2.hasMoreElements())
                  {
                     sParameterName2 = (String) enumItemsToSmoke2.nextElement();

                     if (sParameterName2.startsWith("OBJREF"))
                     {
                        sArrayIdxInner = sParameterName2.substring(6, sParameterName2.length());
                        if (sArrayIdx.equalsIgnoreCase(sArrayIdxInner))
                        {
                           sParameter2 = req.getParameter(sParameterName2);
                           String sHost = req.getParameter("HOST" + sArrayIdx);
                           // 'R' asks the owning host to requeue the event, or to activate it when
                           // the table showed hold events.
                           actionEvent(sQueue, sParameter2, sHost, 'R');
                        }
                     }
                  }
               }
            } // while (enumItemsToSmoke.hasMoreElements())
         }
      }
      catch (Throwable t)
      {
      } 
   }

   /**
    * Method to delete selected items from the JMS queue.
    *
    * @param req The servlet request.
    */
   private void deleteItemsIfNecessary(HttpServletRequest req)
   {
      ArrayList arrList = null;

      try
      {
         String sQueue = req.getParameter("QUEUE");

         // Only checked checkboxes are submitted. For each of
         // them, get the OBJREF associated with it and perform
         // the operation.
         Enumeration enumItemsToSmoke = req.getParameterNames();
         String sParameterName = null;
 
         // Check to see if a delete was requested.
         String sDeleteAll = req.getParameter("DELETE");
         // Triggered only by the Delete button. doPost calls this method before suspend and
         // requeue, but only one of the three buttons can arrive in a single post.
         if (sDeleteAll != null)
         {
            String sParameterName2 = null;
            String sParameter2     = null;
            String sArrayIdx       = null;
            String sArrayIdxInner  = null;
            arrList = QueueManager.browseQueue(sQueue);

            // This is n-squared.
            while (enumItemsToSmoke.hasMoreElements())
            {
               sParameterName = (String) enumItemsToSmoke.nextElement();

               // Check for checkboxes
               if (sParameterName.startsWith("CB"))
               {
                  sArrayIdx = sParameterName.substring(2, sParameterName.length());

                  // Fresh enumeration for the inner search
                  Enumeration enumItemsToSmoke2 = req.getParameterNames();
      
                  while (enumItemsToSmoke2.hasMoreElements())
                  {
                     sParameterName2 = (String) enumItemsToSmoke2.nextElement();

                     if (sParameterName2.startsWith("OBJREF"))
                     {
                        sArrayIdxInner = sParameterName2.substring(6, sParameterName2.length());
                        if (sArrayIdx.equalsIgnoreCase(sArrayIdxInner))
                        {
                           sParameter2 = req.getParameter(sParameterName2);
                           String sHost = req.getParameter("HOST" + sArrayIdx);
                           // 'D' asks the owning host to delete the event. A failure is swallowed,
                           // and the event then simply shows up again in the browse that follows.
                           actionEvent(sQueue, sParameter2, sHost, 'D');
                        }
                     }
                  }
               }
            } // while (enumItemsToSmoke.hasMoreElements())
         } // if (sDeleteAll != null)
      }
      catch (Throwable t)
      {
      } 
   } // private void deleteItemsIfNecessary(HttpServletRequest)

   /**
    * Method to send message to managed servers regarding
    * putting the queue into pause or enable mode.
    *
    * @param sQueue The queue to set the state for.
    * @param bEnable Whether to enable the queue or not.
    */
   protected void enableOrPauseManagedServerQueues(String sQueue, boolean bEnable)
   {
      try 
      {
         ManagedServersProperties managedServerProps = new ManagedServersProperties(); 
         Socket sock = null;
         String sServerHost = null;

         // Hosts are numbered from 1 with no gaps allowed: the loop stops at the first missing
         // key, so with keys 1, 2 and 4, host 4 is never contacted.
         int nIdx = 1;
         while (true)
         { 
            sServerHost = managedServerProps.getProperty(Integer.toString(nIdx));
 
            if (sServerHost == null)
               break;

            try 
            {
               QueueBrowserAction action = new QueueBrowserAction();
               // 'E' enables the queue and 'P' pauses it. No reply is read, so this method cannot
               // tell whether a server applied the change.
               action.setAction((bEnable ? 'E' : 'P'));
               action.setQueueName(sQueue);

               // The port is looked up by the host's index and the service's class name; every
               // socket call in this servlet uses the same lookup.
               sock = new Socket(sServerHost, 
                           managedServerProps.
                              getManagedServerServicePort(
                                    null, 
                                    nIdx, 
                                    "com.selravia.ics.j2ee.threadmanagement.QueueBrowserService"));
 
               ObjectOutputStream os = new ObjectOutputStream(sock.getOutputStream()); 

               os.writeObject(action);

               os.close();
               sock.close();
            }
            catch (IOException ioe) 
            {
              // A host that cannot be reached is logged and skipped, and the loop still goes on to
              // the next index.
              ioe.printStackTrace();
            } 
            finally
            {
              // The close in finally covers a failure after the socket opened. Socket.close has no
              // effect on a socket that is already closed, so closing it a second time is
              // harmless.
              if (sock != null)
                try { sock.close(); } catch (IOException ioe) {}
            }

            nIdx++;
         } // while (true)
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   } // protected void enableOrPauseManagedServerQueues(String, boolean)

   /**
    * Method to browse items within the queue.
    *
    * @param sQueue The queue to perform the browse for.
    * @param bIsHoldEvents whether the browse is for hold events or live events.
    * @return The events found, keyed by managed server host.
    */
   protected HashMap queryManagedServers(String sQueue, boolean bIsHoldEvents)
   {
      HashMap hashMapRetVals  = new HashMap();
      ArrayList arrList       = null;

      try 
      {
         String sServerHost = null;
         ManagedServersProperties managedServerProps = new ManagedServersProperties(); 
         Socket sock = null;
         // Cleared before it is refilled, so event IDs from an earlier browse do not mix with this
         // one. The map belongs to the servlet instance, not to the request.
         hashMapObjRefs.clear();
 
         int nIdx = 1;
         while (true)
         { 
            sServerHost = managedServerProps.getProperty(Integer.toString(nIdx));

            if (sServerHost == null)
               break;
 
            try 
            {
               QueueBrowserAction action = new QueueBrowserAction();
               // 'H' asks for hold events and 'B' for live events; the server sends back a
               // QueueBrowserAction that carries the results.
               action.setAction((bIsHoldEvents ? 'H' : 'B'));
               action.setQueueName(sQueue);

               sock = new Socket(sServerHost, 
                                 managedServerProps.
                                    getManagedServerServicePort(
                                          null, 
                                          nIdx, 
                                          "com.selravia.ics.j2ee.threadmanagement.QueueBrowserService")); 
   
               // The output stream is created and the request written before the ObjectInputStream
               // is built, because that constructor blocks until it has read the peer's stream
               // header.
               ObjectOutputStream os = new ObjectOutputStream(sock.getOutputStream()); 
   
               // Send request
               os.writeObject(action);

               // Get response
               ObjectInputStream is = new ObjectInputStream(sock.getInputStream());
               
               // The reply replaces the request object, and the events and event IDs are then read
               // from the reply.
               action  = (QueueBrowserAction) is.readObject();

               arrList = action.getEvents();

               // Results are keyed by host name, so two indices that name the same host have their
               // lists joined under one key.
               ArrayList arrListHost = (ArrayList) hashMapRetVals.get(sServerHost);
               if (arrListHost != null)
               {
                  for (int x=0; x<arrList.size(); x++)
                  { 
                     arrListHost.add(arrList.get(x));
                  }
               }
               else
               { 
                  // ArrayList.clone makes a shallow copy, so later appends for a repeated host
                  // change the map's list rather than the list inside the reply.
                  arrListHost =(ArrayList) arrList.clone();
                  hashMapRetVals.put(sServerHost, arrListHost);
               }

               // Event IDs are stored per host in the same order as the events, which keeps the
               // two lists parallel.
               arrList = action.getEventIDs();
               arrListHost = (ArrayList) hashMapObjRefs.get(sServerHost);
               if (arrListHost != null)
               {
                  for (int x=0; x<arrList.size(); x++)
                  { 
                     arrListHost.add(arrList.get(x));
                  }
               }
               else
               {
                  arrListHost =(ArrayList) arrList.clone();
                  hashMapObjRefs.put(sServerHost, arrListHost);
               }       

               is.close();
               os.close();
               sock.close();
            }
            catch (IOException ioe) 
            {
              ioe.printStackTrace();
            } 
            finally
            {
              if (sock != null)
                try { sock.close(); } catch (IOException ioe) {}
            }
 
            nIdx++;
         } // while (true)
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      // Hosts that failed are left out of the map. If none answered, the map is empty and
      // browseTheQueue reports that there are no items.
      return hashMapRetVals;
   } // protected HashMap queryManagedServers(String, boolean)

   /**
    * Method to determine if the queue is enabled or not
    * across all managed servers in the cluster.
    *
    * @param sQueue The queue to check status for.
    * @return boolean indicating whether queue enabled
    *                 or not.
    */
   protected boolean isQueueEnabled(String sQueue)
   {
      boolean bRetVal = false;

      try 
      {
         ManagedServersProperties managedServerProps = new ManagedServersProperties(); 
         Socket sock = null;
         String sServerHost = null;

         int nIdx = 1;
         while (true)
         { 
            sServerHost = managedServerProps.getProperty(Integer.toString(nIdx));
 
            if (sServerHost == null)
               break;

            try 
            {
               QueueBrowserAction action = new QueueBrowserAction();
               // 'Q' asks only for the queue's state; the reply's getQueueState carries the
               // answer.
               action.setAction('Q');
               action.setQueueName(sQueue);

               sock = new Socket(sServerHost, 
                                 managedServerProps.
                                    getManagedServerServicePort(
                                          null, 
                                          nIdx, 
                                          "com.selravia.ics.j2ee.threadmanagement.QueueBrowserService")); 
   
               ObjectOutputStream os = new ObjectOutputStream(sock.getOutputStream()); 
   
               // Send request
               os.writeObject(action);

               // Get response
               ObjectInputStream is = new ObjectInputStream(sock.getInputStream());
               
               action  = (QueueBrowserAction) is.readObject();

               // Each answer overwrites the previous one, so the result is the state from the
               // highest-numbered host that replied. With no replies it stays false, which makes
               // doPost send an enable.
               bRetVal = action.getQueueState();
  
               is.close();
               os.close();

               sock.close();
            }
            catch (IOException ioe) 
            {
              ioe.printStackTrace();
            } 
            finally
            {
              if (sock != null)
                try { sock.close(); } catch (IOException ioe) {}
            }

            nIdx++;
         } // while (true)
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      return bRetVal;
   } // protected boolean isQueueEnabled(String)

   /**
    * Method to perform an action (delete, suspend or requeue)
    * on a specified JMS queue event.
    *
    * @param sQueue The queue the event is in.
    * @param sObjRef The event unique ID.
    * @param sHost The managed server host holding the event.
    * @param chAction The action to perform.
    */
   protected void actionEvent(String sQueue,               // Queue name
                              String sObjRef,              // Event unique ID
                              String sHost,                // Managed server host
                              char   chAction)
   {
      ArrayList arrList       = new ArrayList();

      try 
      {
         ICSServiceProperties icsProps              = new ICSServiceProperties();
         ManagedServersProperties managedServerProps= new ManagedServersProperties(); 
         String sServerHost                  = null;
         Socket sock                         = null;
  
         // The event ID is wrapped in a one-element list because the action carries its IDs as a
         // list.
         arrList.add(sObjRef); 

         int nIdx = 1;
         while (true)
         { 
            sServerHost = managedServerProps.getProperty(Integer.toString(nIdx));
 
            if (sServerHost == null)
               break;

            // Only the host that listed the event is contacted. A null sHost throws here, and the
            // outer catch prints it, so nothing is sent.
            if (sHost.equals(sServerHost))
            {
               try 
               {
                  QueueBrowserAction action = new QueueBrowserAction();
                  // chAction is passed on unchanged; the callers in this servlet use 'D', 'S' and
                  // 'R'.
                  action.setAction(chAction);
                  action.setQueueName(sQueue);
                  action.setEventIDs(arrList);
   
                  sock = new Socket(sServerHost, 
                                    managedServerProps.
                                       getManagedServerServicePort(
                                             null, 
                                             nIdx, 
                                             "com.selravia.ics.j2ee.threadmanagement.QueueBrowserService")); 
      
                  ObjectOutputStream os = new ObjectOutputStream(sock.getOutputStream()); 
      
                  // No reply is read, so whether the server carried out the action is not checked
                  // here.
                  os.writeObject(action);
   
                  os.close();
                  sock.close();
               }
               catch (IOException ioe) 
               {
                 ioe.printStackTrace();
               } 
            }
            // The loop keeps going after a match, so a host listed under more than one index
            // receives the action once per index.
            nIdx++;
         } // while (true)
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   } // protected void actionEvent(String, String, String, char)

   //-------------------------------------------------------------
   // Private members
   //-------------------------------------------------------------

   private HashMap hashMapObjRefs     = null;
   /**
    * Created in init and closed and cleared in destroy.
    */
   private Context m_oCtx             = null;
   /**
    * Parameter name of the hold-events submit button; it must match the NAME that setContent
    * writes for that button, or hold browsing is never detected.
    */
   private String C_BROWSE_QUEUE_HOLD_EVENTS = "BROWSE_HOLD";
} // public class ClusterQueueBrowserServlet extends HttpServlet
