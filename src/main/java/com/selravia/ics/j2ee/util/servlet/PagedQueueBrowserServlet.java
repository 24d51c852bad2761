/*
 * Renders an HTML administration page for JMS queues and carries out the changes that page posts
 * back. doGet draws only the queue selector and its buttons. doPost first applies a pause/resume
 * toggle and any delete, suspend or requeue request, then keeps a PagedQueueBrowser inside a
 * ListForm stored in the session under "listForm" and prints the current page of events. Managed
 * servers are read from ManagedServersProperties under the keys "1", "2" and so on until a key is
 * missing; each one receives a serialized QueueBrowserAction over a socket. Each printed event row
 * shares an index i across its CBi checkbox and its OBJREFi and HOSTi hidden fields, and the
 * action methods match on that index when the form comes back.
 */
package com.selravia.ics.j2ee.util.servlet;

import com.selravia.ics.j2ee.jms.BaseQueueEvent;
import com.selravia.ics.j2ee.jms.ConcreteBaseQueueEvent;
import com.selravia.ics.j2ee.jms.MessageDTO;
import com.selravia.ics.j2ee.jms.PagedQueueBrowser;
import com.selravia.ics.j2ee.jms.QueueBrowserFilterFactory;
import com.selravia.ics.j2ee.threadmanagement.EEEQueueManager;
import com.selravia.ics.j2ee.threadmanagement.QueueBrowserAction;
import com.selravia.ics.j2ee.threadmanagement.QueueManager;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ManagedServersProperties;
import com.selravia.ics.util.InetUtils;
import com.selravia.ics.util.paging.ListForm;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** PagedQueueBrowserServlet
 *  This servlet provides queue maintenance and query capabilities 
 *  for EDI*Express Emulation queues. It pages through the events of a queue and
 *  provides the capability of deleting, suspending or re-queueing individual events,
 *  as well as pausing or resuming a queue on all managed servers.
 */

public class PagedQueueBrowserServlet extends HttpServlet {

  private static final long serialVersionUID = 1L;
	/**
	 * Name of the "Browse (Hold Events Only)" submit button. doPost treats the presence of a
	 * parameter with this name as the request to show only events in Hold status.
	 */
	private String C_BROWSE_QUEUE_HOLD_EVENTS = "BROWSE_HOLD";

  public void init(ServletConfig config) throws ServletException {
    super.init(config);
  }

  public void destroy() {
    super.destroy();
  }

  /**
   * Returns a fixed description string for the container.
   */
  public String getServletInfo() {
    return "Utility to perform queries and maintenance on the EEE JMS queues.";
  }

  // Process GET method request
  public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    // The PrintWriter wraps the raw output stream, so nothing reaches the client until the flush
    // in the finally block.
    resp.setContentType("text/html");
    PrintWriter out = new PrintWriter(resp.getOutputStream());
    try {
      EEEQueueManager.getDefaultSendQueue();
    
      boolean bIsLocal = false;
      // Only the exact, case-sensitive value "true" selects local mode; a missing or any other
      // value means clustered.
      if ((req.getParameter("Local") != null) && (req.getParameter("Local").equals("true"))) {
    	  bIsLocal = true;
      }
      // On success setContent leaves BODY and HTML open, so the closing tags are written here.
      setContent(req, out, bIsLocal);
    
      out.println("</BODY>");
      out.println("</HTML>");
    } finally {
      out.flush();
    }
  }

  /**
   * Writes the page head, the client-side script functions and the first form (document.forms[0]),
   * which holds the queue selector and the Browse, hold-only Browse and Pause/Resume buttons. The
   * form posts back to this servlet, and its hidden Local field keeps local or clustered mode
   * across requests. The event table that browseTheQueue writes later becomes document.forms[1],
   * which the checkAll script refers to.
   */
  private void setContent(HttpServletRequest req, PrintWriter out, boolean bIsLocal) {
    try {
      out.println("<HTML>");
      out.println("<HEAD>");
      out.println("<TITLE>EDI*Express Emulator Queue Administration</TITLE>");
      out.println("<SCRIPT LANGUAGE=JAVASCRIPT TYPE=\"TEXT/JAVASCRIPT\">");
      out.println("function confirmDeleteAll(){ a = confirm(\"Are you sure you want to delete selected events from the queue?\"); return a; }");
      out.println("");
      out.println("function confirmSuspendAll(){ a = confirm(\"Are you sure you want to suspend selected events from executing?\"); return a; }");
      out.println("");
      out.println("function confirmRequeueAll(){ a = confirm(\"Are you sure you want to re-queue selected (non-active) events for processing?\"); return a; }");
      out.println("");
      // Works only on the second form on the page. For each checkbox there, it sets the box to the
      // opposite of whether a checked box has been seen so far at an index above 0. At the end it
      // re-checks the SELCB header box.
      out.println("function checkAll(){nIdx = 0;isChecked = false;while (nIdx < document.forms[1].elements.length){if (document.forms[1].elements[nIdx] != null){if (document.forms[1].elements[nIdx].type == \"checkbox\"){if (nIdx > 0){if (document.forms[1].elements[nIdx].checked == true)isChecked = true;}document.forms[1].elements[nIdx].checked = !isChecked;}}nIdx = nIdx + 1;}document.forms[1].elements.SELCB.checked = true;}");
      out.println("");
      // Appends the queue currently chosen in the first form to the given URL, so the Create, Edit
      // and Delete links below always name the selected queue.
      out.println("function linkContent(theSelection){location.href = theSelection + \"&QUEUE=\" + document.forms[0].elements.QUEUE.value;}");
      out.println("");
      out.println("function openUserLevelDelayWindow(queueName){queryString = 'UserLevelDelayBrowserServlet?QUEUE=' + queueName; userLevelDelayWindow = window.open(queryString, 'userLevelDelayWindow', 'scrollbars=yes,width=400, height=400');}");
      out.println("</SCRIPT>");
      out.println("</HEAD>");
      out.println("<BODY bgcolor=#FFFDF9>");
      out.println("<FORM METHOD=\"POST\" ACTION=\"PagedQueueBrowserServlet\" >");
      out.println("<TABLE class=\"navigation\">");
      out.println("<TR>");
      out.println("<TD ALIGN=RIGHT>");
      if (bIsLocal) {
    	  out.println("Local Queue:");
      } else {
    	  out.println("Clustered Queue:");
      }
      out.println("</TD>");
      out.println("<TD ALIGN=LEFT>");
      String sQueue = req.getParameter("QUEUE");
      // Passing the posted QUEUE value keeps the same queue preselected after each round trip.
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
      // This button has no NAME, so pressing it sends no extra parameter, and doPost treats the
      // request as a plain browse.
      out.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Browse\">");
      // A browser submits only the name of the button that was clicked, so this parameter is
      // present only when this button is used.
      out.println("<INPUT TYPE=\"SUBMIT\" NAME=\"" + C_BROWSE_QUEUE_HOLD_EVENTS + "\" VALUE=\"Browse (Hold Events Only)\">");
      // The VALUE is non-empty, so doPost's length check passes and the queue state is toggled.
      out.println("<INPUT TYPE=\"SUBMIT\" NAME=\"PAUSE\" VALUE=\"Pause/Resume\">");
      // bIsLocal is concatenated as "true" or "false", which is the value doGet and doPost compare
      // against.
      out.println("<INPUT TYPE=\"HIDDEN\" NAME=\"Local\" VALUE=\"" + bIsLocal + "\">");
      out.println("</FORM>");

      out.println("<P>");
    } catch (Exception e) {
      out.println("Exception occured:");
      out.println(e.getMessage());
      out.println("</BODY>");
      out.println("</HTML>");
      return;
    } catch (Throwable t) {
    	out.println("Exception (throwable) occured:");
    	out.println(t.getMessage());
    	out.println("</BODY>");
        out.println("</HTML>");
        return; 
    } finally {
                out.flush();
    }
  }

  /**
   * Writes a single-line SELECT named QUEUE with one OPTION for each name from
   * QueueManager.getQueueNames(). An option is marked SELECTED only when it equals sSelectedQueue
   * exactly. With a null selection nothing is marked, and the browser shows the first option.
   */
  private void setQueueSelections(PrintWriter out, String sSelectedQueue) {
    try {
      ArrayList arrListNames = QueueManager.getQueueNames();

      out.println("<SELECT NAME=\"QUEUE\" SIZE=\"1\">");

      for (int nIdx=0; nIdx < arrListNames.size(); nIdx++) {
        out.print("<OPTION ");
        // The comparison uses the raw name, while the value printed next is HTML-escaped.
        if ((sSelectedQueue != null) && (sSelectedQueue.equals(arrListNames.get(nIdx)))) {
          out.print("SELECTED ");
        }
        out.print("VALUE=\"" + escapeHtml(String.valueOf(arrListNames.get(nIdx))) + "\">" + escapeHtml(String.valueOf(arrListNames.get(nIdx))));
        // The "(Suspended)" tag goes into the visible text only, after the VALUE attribute, so the
        // submitted queue name stays clean.
        if (QueueManager.isSuspended((String)arrListNames.get(nIdx))) {
          out.print(" (Suspended)");
        }
        out.println("");
      }
      out.println("</SELECT>");
    } catch (Exception e) {
      out.println("Exception occured:");
      out.println(e.getMessage());
      out.println("</BODY>");
      out.println("</HTML>");
      return;
    }  finally {
      out.flush();
    }
  }

  // Process POST method request
  public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    // Handles every form post. It applies the pause toggle and any item action first, then decides
    // whether the paged browser in the session can be reused, and finally renders the selector
    // form plus the current page.
    resp.setContentType("text/html");
    PrintWriter out = new PrintWriter(resp.getOutputStream());
    String queueName = req.getParameter("QUEUE");
    String sPause = req.getParameter("PAUSE");
    String sQueue = req.getParameter("QUEUE");
    // Only the presence of these parameters matters; their values are never read.
    boolean bIsHoldEvents = req.getParameter(C_BROWSE_QUEUE_HOLD_EVENTS) != null;
    boolean bIsSearchEvents = req.getParameter("Search") != null;
    boolean bIsLocal = req.getParameter("Local") != null && req.getParameter("Local").equals("true");
    String searchKey = null;
    // searchKey stays null unless the Search button was pressed; the EventUID text box is read
    // only in that case.
    if (bIsSearchEvents) {searchKey = req.getParameter("EventUID");}
    String messageSelector = null;
    // When the hold-only flag is set it takes priority, and any search key is ignored. With
    // neither flag the selector stays null and the whole queue is browsed.
    if (bIsHoldEvents) {
    	// filter based on HOLD status
    	messageSelector = QueueBrowserFilterFactory.getFilterBasedOnStatus("Hold");
    }else if (bIsSearchEvents) {
    	// filter based on this EventUID
    	messageSelector = QueueBrowserFilterFactory.getFilterBasedOnEventUID(searchKey);
    }
    
    // Reads the current state across the managed servers and sends the opposite. For example, if
    // isQueueEnabled returns true, every server is sent 'P' to pause.
    if (sPause != null) {
      if (sPause.length() > 0) {// toggle the queue state on all managed servers
        enableOrPauseManagedServerQueues(sQueue, !isQueueEnabled(sQueue));
      }
    }
    // Only the clicked submit button's name is posted, so at most one of DELETE, SUSPEND or
    // REQUEUE is present. The || short-circuits, so the later checks run only while the earlier
    // ones report no change.
    boolean itemsModified = deleteItemsIfNecessary(req) || suspendItemsIfNecessary(req) || requeueItemsIfNecessary(req);
    
    HttpSession session = req.getSession(true);
    // A single ListForm is kept per session under "listForm", whichever queue it was built for.
    ListForm form = (ListForm) session.getAttribute("listForm");
    boolean nextAction = (req.getParameter("Next") != null);
    boolean searchAction = (req.getParameter("Search") != null);
    boolean cleanedUp = false;
    try {
      PagedQueueBrowser pqb = null;
      if (form != null) {
    	  pqb = (PagedQueueBrowser) form.getPagedList();
    	  cleanedUp = pqb.isCleanedUp();
      }
      // The existing browser is reused only for a plain Next click that comes after no
      // modifications and whose browser has not been cleaned up. Browse, Search, Pause and any
      // item action all build a fresh browser.
      if (pqb == null || itemsModified || searchAction || !nextAction || cleanedUp) {
    	  // A queue counts as logically distributed when its PhysicallyDistributed property is
    	  // false.
    	  boolean bIsLogicallyDistributed = !EEEQueueManager.getQueueProperties(queueName).getBooleanProperty("PhysicallyDistributed");
    	  // The new browser holds the selector chosen above and shows 100 events per page.
    	  pqb = new PagedQueueBrowser(queueName, messageSelector, 100, bIsLocal, bIsLogicallyDistributed, true);// using 100 as the page size
    	  form = new ListForm();
    	  form.setPagedList(pqb);
    	  session.setAttribute("listForm", form);
      }
      setContent(req, out, bIsLocal);
      
      // A cleaned-up browser has just been replaced, so the page number is forced back to 1.
      if (cleanedUp) {// the previous browser was cleaned up - flip to the first page
    	  form.setCurrentPageNo(1);
      }else if (nextAction && form.getNextPageNumber() > form.getCurrentPageNo()) {
    	  form.setCurrentPageNo(form.getNextPageNumber());
      }
      out.println("<FONT FACE=\"ARIAL\">");
      // Summary totals are shown only for an unfiltered browse; both search results and the
      // hold-only view hide them.
      browseTheQueue(req, out, form, queueName, bIsHoldEvents, (!searchAction && !bIsHoldEvents), bIsLocal);
      out.println("</FONT>");

      out.println("</BODY>");
      out.println("</HTML>");
    } catch (Exception e) {
      out.println("Exception occured:");
      out.println(e.getMessage());
      out.println("</BODY>");
      out.println("</HTML>");
      return;
    } catch (Throwable t) {
    	out.println("Exception (throwable) occured:");
    	out.println(t.getMessage());
    	out.println("</BODY>");
        out.println("</HTML>");
        return; 
    } finally {
      out.flush();
    }
  }

  /**
   * Prints the page summary, the second form (Next and Search controls, the event table, then the
   * action buttons) and a hidden QUEUE field. The header row is built from the first event only.
   * Every event after that adds one row with a checkbox, its display values, its server, and
   * hidden OBJREF and HOST fields.
   */
  private void browseTheQueue(HttpServletRequest req, PrintWriter out, ListForm form, String queueName, boolean bIsHoldEvents, boolean displaySummary, boolean bIsLocal) throws Exception {
    Iterator items = form.getModelsCurrentPage();
    boolean firstTime = true;
    try {
      boolean itemsPresent = items.hasNext();
      out.println("_______________________________________________________________");
      
      StringBuffer sb = new StringBuffer();
      // Element 0 is printed as the total number of events and element 1 as the total number of
      // pages.
      int [] sizeAndTotalNofOfPages = form.getSizeAndTotalNoOfPages();
      if (displaySummary) {
    	  sb.append("<P>Total Events in Queue: <B>"+ sizeAndTotalNofOfPages[0] +"</B></P>");
      }
      sb.append("<P>Current Page Number: <B>"+ form.getCurrentPageNo() + "</B>");
      if (displaySummary) {
    	  sb.append(" out of a total of <B>"+ sizeAndTotalNofOfPages[1] +"</B> pages");
      }
      sb.append("</P>");
      out.println(sb.toString());
      out.println("<FORM METHOD=\"POST\" ACTION=\"PagedQueueBrowserServlet\" >");
      // With an empty page the Next and Search controls are omitted, so the only way to continue
      // is a new browse from the first form.
      if (itemsPresent) {// we don't display the next button if no items exist
	      out.println("<TABLE>");
	      out.println("<TR ALIGN=CENTER>");
	      out.println("<TD>");
	      out.println("<INPUT TYPE=\"SUBMIT\" NAME=\"Next\" VALUE=\"Next\">");
	      out.println("</TD>");
	      out.println("<TD>");
	      out.println("<INPUT TYPE=\"SUBMIT\" NAME=\"Search\" VALUE=\"Search by Ref.\">");
	      out.println("<INPUT TYPE=\"TEXT\" NAME=\"EventUID\">");
	      out.println("</TD>");
	      out.println("</TR>");
	      out.println("<INPUT TYPE=\"HIDDEN\" NAME=\"Local\" VALUE=\"" + bIsLocal + "\">");
	      out.println("</TABLE>");
	  }
      out.println("<TABLE BORDER=3>");
      out.println("<FONT SIZE=2>");
      
      ArrayList arrListNames;
      
      // For an empty page the open tags are closed and the form ends without the action buttons.
      if (!itemsPresent) {
        out.println("There are no items in the queue to display.");
        out.println("</FONT>");
        out.println("</TABLE>");
        out.println("<P><P>");
        out.println("</FORM>");
        return;
    }
    out.println("<P><P>");    
      int i = 0;
    
      while (items.hasNext()) {
        MessageDTO dto  = (MessageDTO)items.next();
        BaseQueueEvent event = dto.getEvent();
        // The column header is built once, from the first event on the page, and is assumed to fit
        // every later row.
        if (firstTime) {
          arrListNames = new ArrayList();
          // For ConcreteBaseQueueEvent the headers come from the queue's DisplayColumnHeaders
          // property and are cached in the session under the queue name followed by
          // "DisplayColumnHeaders". Other event types supply their own displayNames(). When the
          // property is absent the list stays empty, and only the checkbox and Server headers
          // appear.
          if (event instanceof ConcreteBaseQueueEvent) {
            HttpSession session = req.getSession(true);
            if (session.getAttribute(queueName + "DisplayColumnHeaders") != null) {
              arrListNames = (ArrayList)session.getAttribute(queueName + "DisplayColumnHeaders");
            } else {
              String displayColumnHeaders = EEEQueueManager.getQueueProperties(queueName).getProperty("DisplayColumnHeaders");
              if (displayColumnHeaders != null) {
                // Splits on commas. For example, "Ref,Status" gives the two headers Ref and
                // Status.
                StringTokenizer st = new StringTokenizer(displayColumnHeaders, ",");
                while (st.hasMoreTokens()) {
                  arrListNames.add(st.nextElement());
                }
                // Once cached, later pages and requests in the same session reuse this list and do
                // not read the property again.
                session.setAttribute(queueName + "DisplayColumnHeaders", arrListNames);
              }
            }
          }else {
            arrListNames = event.displayNames();  
          }

          firstTime = false;
          out.println("<TR>");
          out.println("<TD ALIGN=CENTER BGCOLOR=NAVY>");
          out.println("<FONT SIZE=2 COLOR=#C0C0C0><INPUT TYPE=\"CHECKBOX\" NAME=\"SELCB\" CHECKED onClick='checkAll()'></FONT>");
          out.println("</TD>");

          for (int nIdx=0; nIdx<arrListNames.size(); nIdx++) {
            out.println("<TD ALIGN=CENTER BGCOLOR=NAVY>");
            out.println("<FONT SIZE=2 COLOR=#C0C0C0><B> " + escapeHtml(String.valueOf(arrListNames.get(nIdx))) + " </B></FONT>");
            out.println("</TD>");
          }
          out.println("<TD ALIGN=CENTER BGCOLOR=NAVY>");
          out.println("<FONT SIZE=2 COLOR=#C0C0C0><B> Server </B></FONT>");
          out.println("</TD>");
          out.println("</TR>");
        }

        // The number of values is not checked against the number of headers; each value becomes
        // its own cell.
        ArrayList arrListProperties = event.displayValues();
        out.println("<TR>");
        out.println("<TD ALIGN=LEFT>");
        out.println("<FONT SIZE=1>");
        // i counts rows on this page from 0. The same i names CBi, OBJREFi and HOSTi, which is how
        // the action methods pair a ticked box with its event and server.
        String sCheckName = "CB"+i;
        // Browsers submit a checkbox only when it is ticked, so the mere presence of CBi marks row
        // i as selected; the OFF value is never read.
        out.println("<INPUT TYPE=\"CHECKBOX\" NAME=\"" + sCheckName + "\" SIZE=\"20\" VALUE=\"OFF\">");
        out.println("</FONT>");
        out.println("</TD>");
        for (int nIdx=0; nIdx<arrListProperties.size(); nIdx++) {
          out.println("<TD>");
          out.println("<FONT SIZE=1>");
          out.println(escapeHtml(String.valueOf(arrListProperties.get(nIdx))));
          out.println("</FONT>");
          out.println("</TD>");
        }
        out.println("<TD>");
        out.println("<FONT SIZE=1>");
        out.println(escapeHtml(String.valueOf(dto.getServer())));
        out.println("</FONT>");
        out.println("</TD>");
        out.println("</TR>");
        // The event UID and the host are posted back, so an action can be sent to the server
        // holding the event without querying the queue again.
        out.println("<INPUT TYPE=\"HIDDEN\" NAME=\"OBJREF" + i + "\" VALUE=\"" + escapeHtml(String.valueOf(dto.getEvent().getEventUID())) + "\">");
        out.println("<INPUT TYPE=\"HIDDEN\" NAME=\"HOST" + i + "\" VALUE=\"" + escapeHtml(String.valueOf(dto.getServer())) + "\">");
        i++;
      }
      out.println("</FONT>");
      out.println("</TABLE>");
      out.println("<P><P>");
      out.println("</FONT>");
      out.println("</TABLE>");
      out.println("<P><P>");
      // Both labels post the name REQUEUE and so take the same requeue path. The hold view only
      // renames the button and leaves out Suspend.
      if (bIsHoldEvents) {
        out.println("<INPUT TYPE=\"SUBMIT\" NAME=\"REQUEUE\" VALUE=\"Activate\" onClick='return confirmRequeueAll()'>");
      }else {
        out.println("<INPUT TYPE=\"SUBMIT\" NAME=\"REQUEUE\" VALUE=\"Requeue\" onClick='return confirmRequeueAll()'>");
      }
      out.println("<INPUT TYPE=\"SUBMIT\" NAME=\"DELETE\" VALUE=\"Delete\" onClick='return confirmDeleteAll()'>");
      if (!bIsHoldEvents) {
        out.println("<INPUT TYPE=\"SUBMIT\" NAME=\"SUSPEND\" VALUE=\"Suspend\" onClick='return confirmSuspendAll()'>");
      }
  
      // Carries the browsed queue into the next post, so actions and Next apply to this queue.
      out.println("<INPUT TYPE=\"HIDDEN\" NAME=\"QUEUE\" VALUE=\"" + escapeHtml(queueName) + "\">");

      out.println("</FORM>");
    } catch (Throwable t) {
      out.println("Error: " + t.getMessage());
      t.printStackTrace(out);
      return;
    } finally {
        out.flush();
    }
  }

  // Escapes a value before it is written into HTML text or an HTML attribute
  private static String escapeHtml(String sValue) {
    // Null is returned unchanged. Callers wrap their values in String.valueOf, so a missing value
    // prints as the text "null".
    if (sValue == null) {
      return null;
    }
    // & is replaced first so the entities added afterwards are not escaped again. For example,
    // <a&b> becomes &lt;a&amp;b&gt;.
    return sValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }

  /**
   * Sends a 'Q' action to every managed server and reads back a QueueBrowserAction. The result is
   * the queue state reported by the last server that answered; it is false when no servers are
   * configured or none respond.
   */
  protected boolean isQueueEnabled(String sQueue) {
    boolean bRetVal = false;
    try {
      ManagedServersProperties managedServerProps = new ManagedServersProperties();
      String sServerHost;
      // The loop ends at the first missing numbered key, so the server entries must be numbered
      // from 1 without gaps.
      for(int nIdx=1; (sServerHost = managedServerProps.getProperty(Integer.toString(nIdx))) != null; nIdx++) {
        try {
          QueueBrowserAction action = new QueueBrowserAction();
          action.setAction('Q');
          action.setQueueName(sQueue);
          // Each server's port is looked up by its index for the QueueBrowserService.
          Socket sock = new Socket(sServerHost, managedServerProps.getManagedServerServicePort(null, nIdx, "com.selravia.ics.j2ee.threadmanagement.QueueBrowserService"));
          ObjectOutputStream os = new ObjectOutputStream(sock.getOutputStream());
          os.writeObject(action);
          // The reply is read on the same socket after the request object is written. The
          // ObjectInputStream constructor blocks until the peer's stream header arrives.
          ObjectInputStream is = new ObjectInputStream(sock.getInputStream());
          action = (QueueBrowserAction)is.readObject();
          bRetVal = action.getQueueState();
          is.close();
          os.close();
          sock.close();
        } catch (IOException ioe) {
          ioe.printStackTrace();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bRetVal;
  }

  /**
   * Sends 'E' when bEnable is true and 'P' otherwise to every managed server, without reading a
   * reply. For example, bEnable false sends 'P' to servers 1, 2 and so on.
   */
  protected void enableOrPauseManagedServerQueues(String sQueue, boolean bEnable) {
    try {
      ManagedServersProperties managedServerProps = new ManagedServersProperties();
      String sServerHost;
      for(int nIdx=1; (sServerHost = managedServerProps.getProperty(Integer.toString(nIdx))) != null; nIdx++) {
        try {
          QueueBrowserAction action = new QueueBrowserAction();
          action.setAction((bEnable) ? 'E' : 'P');
          action.setQueueName(sQueue);
          Socket sock = new Socket(sServerHost, managedServerProps.getManagedServerServicePort(null, nIdx, "com.selravia.ics.j2ee.threadmanagement.QueueBrowserService"));
          ObjectOutputStream os = new ObjectOutputStream(sock.getOutputStream());
          os.writeObject(action);
          os.close();
          sock.close();
        } catch (IOException ioe) {
          ioe.printStackTrace();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Acts only when the DELETE button was posted. For each CBn parameter it finds the OBJREF
   * parameter with the same suffix and sends 'D' for that event UID to HOSTn. For example, a
   * ticked CB3 deletes the event in OBJREF3 on the server named in HOST3. It returns true once at
   * least one event was sent; any throwable is swallowed, and the result gathered up to that point
   * is returned.
   */
  private boolean deleteItemsIfNecessary(HttpServletRequest req) {
      
	  boolean itemsDeleted = false;  
	  try {
	    String sQueue = req.getParameter("QUEUE");
	    String sNumber;
	    Enumeration enumItemsToSmoke = req.getParameterNames();
	    String sDeleteAll = req.getParameter("DELETE");
	    if (sDeleteAll != null) {
	      while (enumItemsToSmoke.hasMoreElements()){
	        String sParameterName = (String)enumItemsToSmoke.nextElement();
	        // The header checkbox is named SELCB, so it does not start with "CB" and is never
	        // treated as a row.
	        if (sParameterName.startsWith("CB")) {
	          // The text after "CB" is the row index, which is compared with the text after
	          // "OBJREF".
	          sNumber = sParameterName.substring(2, sParameterName.length());
	          Enumeration enumItemsToSmoke2 = req.getParameterNames();
	          while (enumItemsToSmoke2.hasMoreElements()){
	            String sParameterName2 = (String)enumItemsToSmoke2.nextElement();
	            if (sParameterName2.startsWith("OBJREF")) {
	              String sNumberInner = sParameterName2.substring(6, sParameterName2.length());
	              if (sNumber.equalsIgnoreCase(sNumberInner)) {
	                String sObjRef = req.getParameter(sParameterName2);
	                String sHost = req.getParameter("HOST" + sNumber);
	                actionEvent(sQueue, sObjRef, sHost, 'D');
	                if (!itemsDeleted) {
	              	  itemsDeleted = true;
	                }//end of if
	              }//end of if
	            }//end of if
	          }//end of while 2
	        }//end of if
	      }//end of while
	    }//end of if      
	  } catch (Throwable t) {
		  
	  }//end of catch
	  return itemsDeleted;
  }
  
  /**
   * Same matching as deleteItemsIfNecessary, triggered by the SUSPEND parameter, sending 'S' for
   * each selected row's event. Returns true once at least one event was sent.
   */
  private boolean suspendItemsIfNecessary(HttpServletRequest req) {
	  boolean itemsSuspended = false;
	  try {
	    String sQueue = req.getParameter("QUEUE");
	    String sNumber;
	    Enumeration enumItemsToSmoke = req.getParameterNames();
	    String sSuspendAll = req.getParameter("SUSPEND");
	    if (sSuspendAll != null) {
	      while (enumItemsToSmoke.hasMoreElements()){
	        String sParameterName = (String)enumItemsToSmoke.nextElement();
	        if (sParameterName.startsWith("CB")) {
	          sNumber = sParameterName.substring(2, sParameterName.length());
	          Enumeration enumItemsToSmoke2 = req.getParameterNames();
	          while (enumItemsToSmoke2.hasMoreElements()){
	            String sParameterName2 = (String)enumItemsToSmoke2.nextElement();
	            if (sParameterName2.startsWith("OBJREF")) {
	              String sNumberInner = sParameterName2.substring(6, sParameterName2.length());
	              if (sNumber.equalsIgnoreCase(sNumberInner)) {
	                String sObjRef = req.getParameter(sParameterName2);
	                String sHost = req.getParameter("HOST" + sNumber);
	                actionEvent(sQueue, sObjRef, sHost, 'S');
	                if (!itemsSuspended) {
	              	  itemsSuspended = true;
	                }//end of if
	              }//end of if
	            }//end of if
	          }//end of while 2
	        }//end of if
	      }//end of while
	    }//end of if      
	  } catch (Throwable t) {}//end of catch 
	  return itemsSuspended;
  }
  
  /**
   * Same matching as deleteItemsIfNecessary, triggered by the REQUEUE parameter (the Requeue or
   * Activate button), sending 'R' for each selected row's event.
   */
  private boolean requeueItemsIfNecessary(HttpServletRequest req) {
	  boolean itemsRequeued = false;
	  try {
	    String sQueue = req.getParameter("QUEUE");
	    String sNumber;
	    Enumeration enumItemsToSmoke = req.getParameterNames();
	    String sRequeueAll = req.getParameter("REQUEUE");
	    if (sRequeueAll != null) {
	      while (enumItemsToSmoke.hasMoreElements()){
	        String sParameterName = (String)enumItemsToSmoke.nextElement();
	        if (sParameterName.startsWith("CB")) {
	          sNumber = sParameterName.substring(2, sParameterName.length());
	          Enumeration enumItemsToSmoke2 = req.getParameterNames();
	          while (enumItemsToSmoke2.hasMoreElements()){
	            String sParameterName2 = (String)enumItemsToSmoke2.nextElement();
	            if (sParameterName2.startsWith("OBJREF")) {
	              String sNumberInner = sParameterName2.substring(6, sParameterName2.length());
	              if (sNumber.equalsIgnoreCase(sNumberInner)) {
	                String sObjRef = req.getParameter(sParameterName2);
	                String sHost = req.getParameter("HOST" + sNumber);
	                actionEvent(sQueue, sObjRef, sHost, 'R');
	                if (!itemsRequeued) {
	              	  itemsRequeued = true;
	                }//end of if
	              }//end of if
	            }//end of if
	          }//end of while 2
	        }//end of if
	      }//end of while
	    }//end of if
	  }catch (Throwable t){}//end of catch      
	  return itemsRequeued;    
  }
  /**
   * Sends chAction, together with a single-element list holding sObjRef, to every managed server
   * whose host InetUtils.areSameHosts matches sHost. If no entry matches, nothing is sent; no
   * reply is read.
   */
  protected void actionEvent(String sQueue, String sObjRef, String sHost, char chAction) {
    ArrayList arrList = new ArrayList();
    try {
      ManagedServersProperties managedServerProps = new ManagedServersProperties();
      arrList.add(sObjRef);
      String sServerHost;
      for(int nIdx=1; (sServerHost = managedServerProps.getProperty(Integer.toString(nIdx))) != null; nIdx++) {
        if (InetUtils.areSameHosts(sHost, sServerHost)) {
          try {

            // Logs the action character, the target host and the service port before connecting.
            ICSLogger.debug(0L,"PQBSERVLT", "Abt. to perform action: " + chAction + " on : " + sServerHost + " port: " + managedServerProps.getManagedServerServicePort(null, nIdx, "com.selravia.ics.j2ee.threadmanagement.QueueBrowserService"));
            ICSLogger.debug(0L,"PQBSERVLT", "For Queue: " + sQueue);
            ICSLogger.debug(0L,"PQBSERVLT", "For sObjRef: " + sObjRef);
            QueueBrowserAction action = new QueueBrowserAction();
            action.setAction(chAction);
            action.setQueueName(sQueue);
            action.setEventIDs(arrList);
            Socket sock = new Socket(sServerHost, managedServerProps.getManagedServerServicePort(null, nIdx, "com.selravia.ics.j2ee.threadmanagement.QueueBrowserService"));
            ObjectOutputStream os = new ObjectOutputStream(sock.getOutputStream());
            os.writeObject(action);
            os.close();
            sock.close();
          } catch (IOException ioe) {
        	ioe.printStackTrace();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
