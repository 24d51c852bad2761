/*
 * Renders and handles an HTML page for browsing and maintaining named queues through the static
 * QueueManager and EEEQueueManager calls. A GET draws only the queue selection form; a POST draws
 * the same form, applies any pause, delete, suspend or requeue the form asked for, and then lists
 * the queue's events in a second form. The rows carry paired CB<n> checkbox and OBJREF<n> hidden
 * fields, which is how the next POST maps ticked rows back to event UIDs. Every method writes into
 * one shared PrintWriter and flushes it, so the page is built in call order.
 */
package com.selravia.ics.j2ee.util.servlet;

import com.selravia.ics.j2ee.jms.BaseQueueEvent;
import com.selravia.ics.j2ee.jms.DisplayProperties;
import com.selravia.ics.j2ee.threadmanagement.EEEQueueManager;
import com.selravia.ics.j2ee.threadmanagement.QueueManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet for browsing and maintaining the EEE JMS queues.
 */
public class QueueBrowserServlet extends HttpServlet 
{
	public QueueBrowserServlet() 
	{
		super();
	}
	/**
	 * Initializes the servlet and creates the initial naming context.
	 * @param config javax.servlet.ServletConfig
	 * @exception javax.servlet.ServletException The exception description.
	 */
	public void init(ServletConfig config) throws ServletException {
		// A failure to create the naming context is only logged to stderr, so the servlet still
		// starts with m_oCtx left null; destroy checks for that.
		super.init(config);
		
		try
		{
			m_oCtx = new InitialContext();
		}
		catch (Exception e)
		{
			System.err.println(e.getMessage());
		} 
		catch (Throwable t)
		{
			System.err.println(t.toString());
		}
	}
	/**
	 * Closes the naming context.
	 */
	public void destroy() 
	{
		try
		{
			// A NamingException on close is ignored and the field is cleared either way, so
			// destroy never fails on a context that will not close.
			if ( m_oCtx != null )
				m_oCtx.close();
		}
		catch ( NamingException ne )
		{
			//	silently vanish...
		} 
		m_oCtx = null;
		super.destroy();
	}
	/**
	 * @return java.lang.String
	 */
	public String getServletInfo() 
	{
		return "Utility to perform queries and maintenance on the EEE JMS queues.";
	}
	/**
	 * Encodes a value as HTML text or attribute content.
	 */
	private static String htmlEncode(Object oValue)
	{
		// String.valueOf makes a null value print as the text "null" rather than throwing. For
		// example, a<b&c becomes a&lt;b&amp;c.
		String s = String.valueOf(oValue);
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * Encodes a value for use inside a JavaScript string literal.
	 */
	private static String jsEncode(Object oValue)
	{
		String s = String.valueOf(oValue);
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
			{
				sb.append(c);
			}
			else
			{
				String sHex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = sHex.length(); j < 4; j++)
					sb.append('0');
				sb.append(sHex);
			}
		}
		return sb.toString();
	}
	/**
	 * Process a GET request from the client.
	 * @param req HttpServletRequest
	 * @param resp HttpServletResponse
	 * @exception javax.servlet.ServletException The exception description.
	 * @exception java.io.IOException The exception description.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException 
	{
		
		resp.setContentType("text/html");
		// The writer wraps the raw output stream and is never closed, so the flush in the finally
		// block is what pushes the buffered page to the client.
		PrintWriter out = new PrintWriter(resp.getOutputStream());
		
		try
		{
			EEEQueueManager.getDefaultSendQueue();

			// A GET only draws the selection form, with no event table and no maintenance actions.
			setContent(req, out, false);

			out.println("</BODY>");
			out.println("</HTML>");			
		} 
		finally
		{
			out.flush();
		}
	}
	/**
	 * Process a POST request from the client.
	 * @param req HttpServletRequest
	 * @param resp HttpServletResponse
	 * @exception javax.servlet.ServletException The exception description.
	 * @exception java.io.IOException The exception description.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException 
	{
		boolean bDataRead = false;
		boolean bFromDateBad = false;
		boolean bToDateBad = false;
		boolean bNumDaysBad = false;
		boolean bIsHoldEvents = false;
		ArrayList arrList = null;
		
		resp.setContentType("text/html");
		// As in doGet, the page goes through an unclosed PrintWriter and relies on the final
		// flush.
		PrintWriter out = new PrintWriter(resp.getOutputStream());

		try
		{
			String sPause = req.getParameter("PAUSE");
			String sQueue = req.getParameter("QUEUE");
			String sBrowseHoldEvents =req.getParameter(C_BROWSE_QUEUE_HOLD_EVENTS);
			String sTtlEvents =req.getParameter("TTLEVENTS");
			// The Event Count button takes priority: when its parameter is present, no pause or
			// item action runs and only the persisted count is shown.
			if(sTtlEvents != null && sTtlEvents.length() > 0)
			{

				setContent(req, out, false);
				viewTotalEvents(req, out,sQueue);
				
			}
			else
            {
                // Only the presence of the hold-browse button's name matters, because a submit
                // button sends its name only when it was the one pressed.
                bIsHoldEvents = (sBrowseHoldEvents != null);
                // Pause/Resume toggles the queue: a suspended queue is passed false and resumes,
                // while a running one is passed true and is suspended.
                if ( sPause != null && sPause.length() > 0 )
                    QueueManager.suspendQueue(sQueue, !QueueManager.isSuspended(sQueue));

                // The header and selection form are written before the actions run. The queue
                // list, including its "(Suspended)" markers, already reflects a pause toggle but
                // not the item actions that follow.
                setContent(req, out, true);

                //	Find out if the user has asked us to delete any queue items...
                deleteItemsIfNecessary(req);
                //	Find out if the user has asked us to suspend any queue events...
                suspendItemsIfNecessary(req);
                //	Find out if the user has asked us to reque any queue items...
                requeueItemsIfNecessary(req);
                //	Finally, show the queue.
                if (bIsHoldEvents)
                {
                    arrList = QueueManager.browseQueueHoldEvents(sQueue);
                }
                else
                {
                    arrList = QueueManager.browseQueue(sQueue);
                }
                
                if (bIsHoldEvents)
                {
                    out.println("<p><p>******* Hold Events Only *******<p>");
                }
                
                browseTheQueue(out, sQueue, arrList,bIsHoldEvents);
            }
			
   			out.println("</FONT>");
			out.println("</BODY>");
			out.println("</HTML>");			
		}
		catch (Exception e)
		{
			// Only exceptions that escape setContent or browsing reach here, because the action
			// helpers swallow their own failures. A null message prints as "null".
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
			out.flush();
		}
	}
	/**
	 * Writes the page header, scripts and the queue selection form.
	 * @param req javax.servlet.http.HttpServletRequest
	 * @param out java.io.PrintWriter
	 */
	private void setContent(HttpServletRequest req, PrintWriter out, boolean bPerformingPost)
	{
		// The selection form becomes document.forms[0] and the event table form from
		// browseTheQueue becomes forms[1]; the scripts below depend on that order.
		String sSelection = null;

		try
		{
			out.println("<HTML>");
			out.println("<HEAD>");
			out.println("<TITLE>EDI*Express Emulator Queue Administration</TITLE>");
			out.println("<SCRIPT LANGUAGE=JAVASCRIPT TYPE=\"TEXT/JAVASCRIPT\">");
			//	Javascript function to confirm/abort the delete operation...
			out.println("function confirmDeleteAll(){ a = confirm(\"Are you sure you want to delete selected events from the queue?\"); return a; }");
			out.println("");
			//	Javascript function to confirm/abort dis/en-able selected items from executing...
			out.println("function confirmSuspendAll(){ a = confirm(\"Are you sure you want to suspend selected events from executing?\"); return a; }");
			out.println("");
			//	Javascript function to confirm/abort reque selected items
			out.println("function confirmRequeueAll(){ a = confirm(\"Are you sure you want to re-queue selected (non-active) events for processing?\"); return a; }");
			out.println("");
			//	Javascript function to toggle all selection checkboxes...
			out.println("function checkAll(){document.forms[1].elements.SELCB.checked = true;nIdx = 0;isChecked = false;while (nIdx < document.forms[1].elements.length){if (document.forms[1].elements[nIdx] != null){if (document.forms[1].elements[nIdx].type == \"checkbox\"){if (nIdx > 0){if (document.forms[1].elements[nIdx].checked == true)isChecked = true;}document.forms[1].elements[nIdx].checked = !isChecked;}}nIdx = nIdx + 1;}}");
			//	Javascript function to link the Create New/Edit/Delete functionality...
			out.println("");
			// Appends the queue currently chosen in forms[0] to the target link, so Create, Edit
			// and Delete open with that queue preselected.
			out.println("function linkContent(theSelection){location.href = theSelection + \"&QUEUE=\" + document.forms[0].elements.QUEUE.value;}");
			
			//show User level delay in separate window
		    out.println("");
		    // The queue name is passed in here already escaped by jsEncode in browseTheQueue.
		    out.println("function openUserLevelDelayWindow(queueName){queryString = 'UserLevelDelayBrowserServlet?QUEUE=' + queueName; userLevelDelayWindow = window.open(queryString, 'userLevelDelayWindow', 'scrollbars=yes,width=400, height=400');}");
			out.println("</SCRIPT>");
			//	Import the cascade style sheet..
			out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"style/eeestyle.css\" />");
			out.println("</HEAD>");
			out.println("<BODY bgcolor=#FFFDF9>");	
			//	Create new form..
			out.println("<FORM METHOD=\"POST\" ACTION=\"QueueBrowserServlet\" >");
			//	Build the selection table at the top of the page...
			out.println("<TABLE class=\"navigation\">");
			//	Show them the queues...
			out.println("<TR>");
			out.println("<TD ALIGN=RIGHT>");
			out.println("Queue:");
			out.println("</TD>");
			out.println("<TD ALIGN=LEFT>");
			// The queue the user last chose stays selected when the page is redrawn.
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
			//	Let the user post the request...
			out.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Browse\">");
			// The names BROWSE_HOLD, PAUSE and TTLEVENTS are the request parameters doPost tests.
			// The plain Browse button has no name, so it triggers none of those branches.
			out.println("<INPUT TYPE=\"SUBMIT\" NAME=\"BROWSE_HOLD\" VALUE=\"Browse (Hold Events Only)\">");
			out.println("<INPUT TYPE=\"SUBMIT\" NAME=\"PAUSE\" VALUE=\"Pause/Resume\">");
			out.println("<INPUT TYPE=\"SUBMIT\" NAME=\"TTLEVENTS\" VALUE=\"Event Count\">");
			out.println("</FORM>");

			out.println("<P>");

		}
		catch (Exception e )
		{
			out.println("Exception occured:");
			out.println(e.getMessage());
			out.println("</BODY>");
			out.println("</HTML>");			
			return;
		}
		catch (Throwable t )
		{
			out.println("Exception (throwable) occured:");
			out.println(t.getMessage());
			out.println("</BODY>");
			out.println("</HTML>");			
			return;
		}
		finally
		{
			out.flush();
		}
		
	}
	/**
	 * Writes the number of persisted events of the given queue.
	 * @param req javax.servlet.http.HttpServletRequest
	 * @param out java.io.PrintWriter
	 */
	private void viewTotalEvents(HttpServletRequest req, PrintWriter out ,String sQueueName)
	{

		try
		{
			
			// The count is fetched from EEEQueueManager by queue name and written as-is, without
			// browsing the queue.
			out.println("<p><p>Total persisted events: <B>" + EEEQueueManager.getPersistedEventCount(sQueueName) + "</B>");
			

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
			out.flush();
		}
	}
	
	/**
	 * Writes the selection list of the queues.
	 * @param out java.io.PrintWriter
	 * @param sSelectedQueue java.lang.String
	 */
	private void setQueueSelections(PrintWriter out, String sSelectedQueue)
	{
		try
		{
			// Each queue name is HTML-encoded for both the option value and its label. The
			// SELECTED comparison uses the raw name, which matches because the browser sends back
			// the decoded value.
			ArrayList arrListNames = QueueManager.getQueueNames();	//	Get a list of the queue names.
			//	Print out a selection to choose them.
			out.println("<SELECT NAME=\"QUEUE\" SIZE=\"1\">");
			for (int nIdx = 0; nIdx < arrListNames.size(); nIdx ++)
			{
				out.print("<OPTION ");
				if (sSelectedQueue != null && sSelectedQueue.equals(arrListNames.get(nIdx)))
					out.print("SELECTED ");
				out.print("VALUE=\"" + htmlEncode(arrListNames.get(nIdx)) + "\">" + htmlEncode(arrListNames.get(nIdx)));
				// Suspension is checked per queue, one call for each option.
				if (QueueManager.isSuspended((String)arrListNames.get(nIdx)))
				{
					out.print(" (Suspended)");
				}
				out.println("");
			}
			out.println("</SELECT>");

		}
		catch (Exception e)
		{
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

	}
	/**
	 * Writes the events of the queue as a table with selection boxes.
	 * @param arrList java.util.ArrayList
	 */
	private void browseTheQueue(PrintWriter out, String sQueueName, ArrayList arrList, boolean bIsHoldEvents)
	{
		try
		{
			out.println("_______________________________________________________________");
			// The total counts the entries in the list passed in, which is either the regular or
			// the hold listing, depending on the button pressed.
			out.println("<P>Total Events in Queue: <B>" + arrList.size() + "</B></P>");

			// 	Display the QUEUE Level DELAY if it is not 0
			long lDelay = EEEQueueManager.getQueueTemporaryDelay(sQueueName);
			// A zero delay means none is set. Otherwise the value is read as epoch milliseconds
			// and shown through the SimpleDateFormat pattern as month, day and year, then 12-hour
			// time and zone.
			if (lDelay == 0)
			{ // i do nothing
			}
			else
			{
				Date dt = new Date(lDelay);
				SimpleDateFormat sdf = new SimpleDateFormat("MM / dd / yyyy 'at' hh:mm:ss a zzz");
				out.println("<B>Queue Level DELAY Until: " + sdf.format(dt) + "</B>");
			}

			// Display a link if User Level Delays exist.
			HashMap hashMap = EEEQueueManager.getUserTemporaryDelay(sQueueName);
			// Only a non-empty map shows the link. The queue name is first escaped by jsEncode for
			// the JavaScript literal, then by htmlEncode for the attribute; htmlEncode leaves
			// jsEncode output unchanged.
			if ((hashMap != null) && (!hashMap.isEmpty()))
			{
				out.println("<B>User Level DELAY(S) Exist:</B>&nbsp&nbsp<A HREF=\"javascript:openUserLevelDelayWindow('" + htmlEncode(jsEncode(sQueueName)) + "')\">Click here to view.</A>");
			}

			// An empty queue returns before the second form is written, so no action buttons
			// appear and forms[1] does not exist.
			if (arrList.size() == 0)
			{
				out.println("There are no items in the queue to display.");
				out.println("<P><P>");
				return;
			}


			//	Now display them.
			out.println("<FORM METHOD=\"POST\" ACTION=\"QueueBrowserServlet\" >");
			out.println("<TABLE BORDER=3>");
			out.println("<FONT SIZE=2>");
			out.println("<TR>");

			//	First, set up the row titles...
			out.println("<TD ALIGN=CENTER BGCOLOR=NAVY>");
			out.println("<FONT SIZE=2 COLOR=#C0C0C0><INPUT TYPE=\"CHECKBOX\" NAME=\"SELCB\" CHECKED onClick='checkAll()'></FONT>");
			out.println("</TD>");

			// Column headings come from the first event only, so every event in the list is
			// assumed to give values in that same column order.
			DisplayProperties dispProps = (DisplayProperties)arrList.get(0);
			ArrayList arrListNames = dispProps.displayNames();

			for (int nIdx = 0; nIdx < arrListNames.size();nIdx ++)
			{
				out.println("<TD ALIGN=CENTER BGCOLOR=NAVY>");
				out.println("<FONT SIZE=2 COLOR=#C0C0C0><B> " + arrListNames.get(nIdx) + " </B></FONT>");
				out.println("</TD>");
			}
			out.println("</TR>");

			//	Now, display the rest of the rows...
			for (int nOuterIdx = 0; nOuterIdx < arrList.size(); nOuterIdx ++)
			{
				//	Get the items in the list.
				dispProps = (DisplayProperties)arrList.get(nOuterIdx);
				ArrayList arrListProperties = dispProps.displayValues();
				out.println("<TR>");

				//	Add a selection box...
				out.println("<TD ALIGN=LEFT>");
				out.println("<FONT SIZE=1>");
				// Row n gets checkbox CB<n> and hidden field OBJREF<n> holding the event UID. An
				// unticked checkbox is not submitted, so the action methods treat any CB<n> name
				// as a selection; the OFF value is never read.
				String sCheckName = "CB" + nOuterIdx;
				out.println("<INPUT TYPE=\"CHECKBOX\" NAME=\"" + sCheckName + "\" SIZE=\"20\" VALUE=\"OFF\">");

				out.println("</FONT>");
				out.println("</TD>");

				for (int nIdx = 0; nIdx < arrListProperties.size();nIdx ++)
				{
					out.println("<TD>");
					out.println("<FONT SIZE=1>");
					out.println(htmlEncode(arrListProperties.get(nIdx)));
					out.println("</FONT>");
					out.println("</TD>");
				}
				out.println("</TR>");
				// Each element is cast to both DisplayProperties and BaseQueueEvent, so the queue
				// lists must hold objects that are both.
				out.println("<INPUT TYPE=\"HIDDEN\" NAME=\"OBJREF" + nOuterIdx + "\" VALUE=\"" + htmlEncode(((BaseQueueEvent)arrList.get(nOuterIdx)).getEventUID()) + "\">");

				//	If necessary, flush for good measure.
				if (nOuterIdx % 100 == 0)
					out.flush();
			}
	
			out.println("</FONT>");
			out.println("</TABLE>");
			out.println("<P><P>");


			// In the hold view the button reads Activate but keeps the REQUEUE name, so
			// requeueItemsIfNecessary handles both. Suspend is only offered for the regular view.
			if (bIsHoldEvents)
			{
				out.println("<INPUT TYPE=\"SUBMIT\" NAME=\"REQUEUE\" VALUE=\"Activate\" onClick='return confirmRequeueAll()'>");
			}
			else
			{
				out.println("<INPUT TYPE=\"SUBMIT\" NAME=\"REQUEUE\" VALUE=\"Requeue\" onClick='return confirmRequeueAll()'>");
			}
			out.println("<INPUT TYPE=\"SUBMIT\" NAME=\"DELETE\" VALUE=\"Delete\" onClick='return confirmDeleteAll()'>");

			if (!bIsHoldEvents)
			{
				out.println("<INPUT TYPE=\"SUBMIT\" NAME=\"SUSPEND\" VALUE=\"Suspend\" onClick='return confirmSuspendAll()'>");
			}

			// The queue name travels back in a hidden field, because this form does not contain
			// the selection list. The action methods read the queue from it.
			out.println("<INPUT TYPE=\"HIDDEN\" NAME=\"QUEUE\" VALUE=\"" + htmlEncode(sQueueName) + "\">");
			
			out.println("</FORM>");
		}
		catch (Throwable t)
		{
			// A failure while the table is being written leaves it cut off after this message; the
			// caller still closes the page.
			out.println("Error: " + t.getMessage());
		}
    
		finally
		{
			out.flush();
		}

	}
	/**
	 * Suspends the selected events if the user asked for it.
	 * @param req javax.servlet.http.HttpServletRequest
	 */
	private void suspendItemsIfNecessary(HttpServletRequest req)
	{
		ArrayList arrList = null;
		//	Now find out if we need to suspend any items.
		try
		{
			// The queue comes from the hidden field of the event table form.
			String sQueue = req.getParameter("QUEUE"); 
			Enumeration enumItemsToSmoke = req.getParameterNames();
			String sSuspendAll = req.getParameter("SUSPEND");
			
			if (sSuspendAll != null)
			{
				//	Retrieve all items on the queue (both regular and hold)
				arrList = aggregateAllQueueEvents(sQueue);
				while (enumItemsToSmoke.hasMoreElements())
				{
					String sParameterName = (String)enumItemsToSmoke.nextElement();

					// For each ticked CB<n>, the loop scans all parameters for OBJREF<m> with m
					// equal to n. For example, CB3 pairs with OBJREF3, and its UID is matched
					// against getEventUID(). Matching by UID rather than row position means an
					// event that moved or left the queue since the page was drawn is either found
					// by identity or matched by nothing.
					if (sParameterName.startsWith("CB"))
					{
						//	Read the parameter number...
						String sNumber = sParameterName.substring(2, sParameterName.length());
						//	Find the application UID from the request that relates to this number.
						Enumeration enumItemsToSmoke2 = req.getParameterNames();
						while (enumItemsToSmoke2.hasMoreElements())
						{
							//	Look only for the OBJREF items
							String sParameterName2 = (String)enumItemsToSmoke2.nextElement();
							if (sParameterName2.startsWith("OBJREF"))
							{
								//	Read this from the sParameterName...
								String sNumberInner = sParameterName2.substring(6, sParameterName2.length());
								//	If they equal...
								if (sNumber.equalsIgnoreCase(sNumberInner))
								{
									String sObjRef = req.getParameter(sParameterName2);
									//	Loop through the array list of BaseQueueEvent objects we retrieved...
									for (int nArrListIdx = 0; nArrListIdx < arrList.size(); nArrListIdx ++)
									{
										BaseQueueEvent obj = (BaseQueueEvent)arrList.get(nArrListIdx);
										if (sObjRef.equals(obj.getEventUID()))
										{
											// Every event whose UID matches is suspended, not just
											// the first one.
											QueueManager.suspendEvent(sQueue, obj);
										}
									}
								}
							}
						}
					}
				}
			}

		} 
		catch (Throwable t)
		{
			//	Silent vanish...
		}
	}
	/**
	 * Requeues the selected events if the user asked for it.
	 * @param req javax.servlet.http.HttpServletRequest
	 */
	private void requeueItemsIfNecessary(HttpServletRequest req)
	{
		ArrayList arrList = null;
		//	Now find out if we need to requeue any items.
		try
		{
			String sQueue = req.getParameter("QUEUE"); 
			Enumeration enumItemsToSmoke = req.getParameterNames();
			// Both the Requeue and Activate buttons send this name.
			String sRequeueAll = req.getParameter("REQUEUE");
			
			if (sRequeueAll != null)
			{
				//	Retrieve all items on the queue (both regular and hold)
				arrList = aggregateAllQueueEvents(sQueue);

				while (enumItemsToSmoke.hasMoreElements())
				{
					String sParameterName = (String)enumItemsToSmoke.nextElement();

					// The pairing works the same way as in suspendItemsIfNecessary: CB<n> leads to
					// OBJREF<n>, then to the UID, then to the matching event.
					if (sParameterName.startsWith("CB"))
					{
						//	Read the parameter number...
						String sNumber = sParameterName.substring(2, sParameterName.length());
						//	Find the application UID from the request that relates to this number.
						Enumeration enumItemsToSmoke2 = req.getParameterNames();
						while (enumItemsToSmoke2.hasMoreElements())
						{
							//	Look only for the OBJREF items
							String sParameterName2 = (String)enumItemsToSmoke2.nextElement();
							if (sParameterName2.startsWith("OBJREF"))
							{
								//	Read this from the sParameterName...
								String sNumberInner = sParameterName2.substring(6, sParameterName2.length());
								//	If they equal...
								if (sNumber.equalsIgnoreCase(sNumberInner))
								{
									String sObjRef = req.getParameter(sParameterName2);
									//	Loop through the array list of BaseQueueEvent objects we retrieved...
									for (int nArrListIdx = 0; nArrListIdx < arrList.size(); nArrListIdx ++)
									{
										BaseQueueEvent obj = (BaseQueueEvent)arrList.get(nArrListIdx);
										if (sObjRef.equals(obj.getEventUID()))
										{
											// Every event whose UID matches is passed to
											// requeueEvent for this queue.
											QueueManager.requeueEvent(sQueue, obj);
										}
									}
								}
							}
						}
					}
				}
			}
		} 
		catch (Throwable t )
		{
			//	Silent vanish...
		}
	}
	/**
	 * Deletes the selected events if the user asked for it.
	 * @param req javax.servlet.http.HttpServletRequest
	 */
	private void deleteItemsIfNecessary(HttpServletRequest req)
	{
		ArrayList arrList = null;
		//	First, find out if we need to delete any items.
		try
		{
			String sQueue = req.getParameter("QUEUE"); 
			Enumeration enumItemsToSmoke = req.getParameterNames();
			String sDeleteAll = req.getParameter("DELETE");
			
			if (sDeleteAll != null)
			{
				//	Retrieve all items on the queue (both regular and hold)
				arrList = aggregateAllQueueEvents(sQueue);
				
				while (enumItemsToSmoke.hasMoreElements())
				{
					String sParameterName = (String)enumItemsToSmoke.nextElement();

					// The pairing works the same way as in the other two actions. The cost grows
					// with selected rows times parameters times events, since each CB name rescans
					// the whole request and the event list.
					if (sParameterName.startsWith("CB"))
					{
						//	Read the parameter number...
						String sNumber = sParameterName.substring(2, sParameterName.length());
						//	Find the application UID from the request that relates to this number.
						Enumeration enumItemsToSmoke2 = req.getParameterNames();
						while (enumItemsToSmoke2.hasMoreElements())
						{
							//	Look only for the OBJREF items
							String sParameterName2 = (String)enumItemsToSmoke2.nextElement();
							if (sParameterName2.startsWith("OBJREF"))
							{
								//	Read this from the sParameterName...
								String sNumberInner = sParameterName2.substring(6, sParameterName2.length());
								//	If they equal...
								if (sNumber.equalsIgnoreCase(sNumberInner))
								{
									String sObjRef = req.getParameter(sParameterName2);
									//	Loop through the array list of BaseQueueEvent objects we retrieved...
									for (int nArrListIdx = 0; nArrListIdx < arrList.size(); nArrListIdx ++)
									{
										BaseQueueEvent obj = (BaseQueueEvent)arrList.get(nArrListIdx);
										if (sObjRef.equals(obj.getEventUID()))
										{
											// killEvent is called for every event that matches the
											// UID.
											QueueManager.killEvent(sQueue, obj);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Throwable t)
		{
			//	Silent vanish...
		}
	}
	/**
	 * Returns the regular and the hold events of the queue in one list.
	 * @return java.util.ArrayList
	 * @param sQueue java.lang.String
	 */
	private ArrayList aggregateAllQueueEvents(String sQueue) 
	{
		ArrayList arrList = null;
		ArrayList arrListHold = null;

		// The hold events are appended after the regular ones in the list that browseQueue
		// returned, and that same list is returned.
		arrList = QueueManager.browseQueue(sQueue);
		arrListHold = QueueManager.browseQueueHoldEvents(sQueue);

		//	Add arrListHold to the end of arrList....
		for (int nIdx = 0; nIdx < arrListHold.size(); nIdx ++)
		{
			arrList.add(arrListHold.get(nIdx));
		}

		return arrList;
	}

	/**
	 * Created in init and closed and cleared in destroy.
	 */
	private Context 	m_oCtx = null;
	/**
	 * Must match the NAME of the hold-browse submit button written by setContent, since doPost
	 * only tests for this parameter's presence.
	 */
	private String 		C_BROWSE_QUEUE_HOLD_EVENTS = "BROWSE_HOLD"; 
}
