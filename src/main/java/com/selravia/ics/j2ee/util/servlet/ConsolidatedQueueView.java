/*
 * Renders an HTML page listing every queue known to EEEQueueManager, sorted by name, with each
 * queue's item count and Enabled/Paused status, coloured by the queue's alert threshold. GET and
 * POST both go through setContent, which writes the page shell and calls browseTheQueueUsingPQB
 * once per queue to size it with a PagedQueueBrowser and print one table row. Clicking a queue
 * name runs a script that fills the hidden QUEUE field and posts the form to
 * PagedQueueBrowserServlet. The socket helpers queryManagedServers and isQueueEnabled walk the
 * numbered managed-server hosts. queryManagedServers fills the instance-wide hashMapObjRefs map
 * that browseTheQueue reads, so for a given queue it must run before browseTheQueue.
 */
package com.selravia.ics.j2ee.util.servlet;

import com.selravia.ics.j2ee.jms.PagedQueueBrowser;
import com.selravia.ics.j2ee.jms.QueueProperties;
import com.selravia.ics.j2ee.threadmanagement.EEEQueueManager;
import com.selravia.ics.j2ee.threadmanagement.QueueBrowserAction;
import com.selravia.ics.j2ee.util.ManagedServersProperties;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.naming.Context;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This will pull up a list of the queues and, for each queue, display the
 * current number of items on the queue under the "# of Items" column along
 * with the queue's status.
 * 
 */
public class ConsolidatedQueueView extends HttpServlet {

	// -----------------------------------------------------------------
	/**
	 * Called by the servlet container to indicate to a servlet that the servlet
	 * is being placed into service.
	 * 
	 * @param config
	 *            - ServletConfig Object.
	 * @throws ServletException
	 * 
	 */
	public void init(ServletConfig config) throws ServletException {
		// GenericServlet.init(config) stores the config, so it runs first; without it
		// getServletConfig and getServletContext would return nothing usable later.
		super.init(config);

		try {
			// Created once per servlet instance and then shared by every request, since
			// queryManagedServers clears and refills this same map on each call.
			this.hashMapObjRefs = new HashMap();
		} catch (Exception e) {
			System.err.println(e.getMessage());
		} catch (Throwable t) {
			System.err.println(t.toString());
		}

	}// init

	// -----------------------------------------------------------------
	/**
	 * Called by the servlet container to indicate to a servlet that the servlet
	 * is being taken out of service.
	 * 
	 * 
	 */
	public void destroy() {
		super.destroy();

	}// destroy

	// -----------------------------------------------------------------
	/**
	 * Method processes the HTTP GET request.
	 * 
	 * @param req
	 *            - HttpServletRequest Object.
	 * @param resp
	 *            - HttpServletResponse Object.
	 * @throws ServletException
	 * @throws IOException
	 * 
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {

		resp.setContentType("text/html");
		PrintWriter out = new PrintWriter(resp.getOutputStream());

		try {

			//
			// Look up the default send queue
			EEEQueueManager.getDefaultSendQueue();

			this.setContent(req, out, false);

			out.println("</BODY>");
			out.println("</HTML>");

		}// try
		finally {
			// The flush sits in finally so whatever was written reaches the client even when an
			// exception propagates out of doGet.
			out.flush();
		}// finally

		return;

	}// doGet

	// -----------------------------------------------------------------
	/**
	 * Method processes the HTTP POST request.
	 * 
	 * @param req
	 *            - HttpServletRequest Object.
	 * @param resp
	 *            - HttpServletResponse Object.
	 * @throws ServletException
	 * @throws IOException
	 * 
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {

		boolean bDataRead = false;
		boolean bFromDateBad = false;
		boolean bToDateBad = false;
		boolean bNumDaysBad = false;
		boolean bIsHoldEvents = false;
		ArrayList arrList = null;

		resp.setContentType("text/html");
		PrintWriter out = new PrintWriter(resp.getOutputStream());

		try {

			// setContent catches its own failures, prints the message into the page and returns
			// normally, so these outer catch blocks only see what happens around that call.
			this.setContent(req, out, true);

			out.println("</FONT>");
			out.println("</BODY>");
			out.println("</HTML>");

		}// try
		catch (Exception e) {
			// Failures are reported as text in the page body; no error status is set on the
			// response.
			out.println("Exception occured:");
			out.println(e.getMessage());
			out.println("</BODY>");
			out.println("</HTML>");
			return;
		}// catch (Exception)
		catch (Throwable t) {
			out.println("Exception (throwable) occured:");
			out.println(t.getMessage());
			out.println("</BODY>");
			out.println("</HTML>");
			return;

		}// catch (Throwable)
		finally {
			// This also runs after the return statements in the catch blocks above, so partial
			// output and error text are always sent.
			out.flush();
		}// finally

	}// doPost.

	// -----------------------------------------------------------------
	private void setContent(HttpServletRequest req, PrintWriter out,
			boolean bPerformingPost) {
		String sSelection = null;

		try {

			// The header defines two scripts. browseQueue navigates with a GET carrying
			// ?QUEUE=name, and submitit copies the name into the hidden QUEUE field and POSTs the
			// form.
			out
					.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
			out.println("<html>");
			out.println("<head>");
			out.println("\t<title>Queue Administration</title>");
			out
					.println("\t<meta http-equiv=\"content-type\" content=\"text/html; charset=ISO-8859-1\">");
			out
					.println("<SCRIPT LANGUAGE=JAVASCRIPT TYPE=\"TEXT/JAVASCRIPT\">");
			out.println("function browseQueue(theSelection){"
					+ "location.href = \"PagedQueueBrowserServlet\" +  \"?QUEUE=\" + theSelection;"
					+ "}");
			out
					.println("function submitit(theSelection){ var form = document.ConsolidatedQueueView; form.QUEUE.value = theSelection;  form.submit(); }");
			out.println("");
			out.println("</SCRIPT>");
			out.println("</head>");
			out.println("<body>");
			// The form posts to PagedQueueBrowserServlet, and its hidden QUEUE input, written
			// after the table, carries the queue chosen by submitit.
			out
					.println("<FORM NAME=\"ConsolidatedQueueView\" METHOD=\"POST\" ACTION=\"PagedQueueBrowserServlet\" >");

			out.println("<table width=\"500\" border=\"0\">");
			out.println("\t<tr>");
			out.println("\t\t<td align=\"center\" bgcolor=\"navy\">");
			out
					.println("\t\t\t<font size=2 face=\"verdana\" color=#FFFFFF><b>Queue</b></font>");
			out.println("\t\t</td>");
			out.println("\t\t<td align=\"center\" bgcolor=\"navy\">");
			out.println("\t\t\t<font size=2 face=\"verdana\" color=#FFFFFF><b># of Items</b></font>");
			out.println("\t\t</td>");
			out.println("\t\t<td align=\"center\" bgcolor=\"navy\">");
			out.println("\t\t\t<font size=2 face=\"verdana\" color=#FFFFFF><b>Status</b></font>");
			out.println("\t\t</td>");
			out.println("\t</tr>");
			// Flushing here lets the browser show the header row before the per-queue browsing
			// below, which can take a while for each queue.
			out.flush();

			//取值
			ArrayList arrlistQueueNames = EEEQueueManager
					.getQueueNames();
			// Sorts a shallow copy, so the order of the manager's own list is left untouched.
			// Collections.sort uses String natural order, which is case-sensitive: "Zeta" sorts
			// before "alpha". A non-String element would throw ClassCastException, which the catch
			// below prints into the page.
			arrlistQueueNames = (ArrayList) arrlistQueueNames.clone();
			Collections.sort(arrlistQueueNames);

			Iterator iter = arrlistQueueNames.iterator();
			while (iter.hasNext()) {
				String queueName = (String) iter.next();
				out.println("<FONT FACE=\"ARIAL\">");
				this.browseTheQueueUsingPQB(out, queueName);
				// Flushing after each row makes the rows appear one at a time as each queue is
				// sized.
				out.flush();
			}// while

			out.println("</table>");
			out
					.println("<INPUT TYPE=\"HIDDEN\" NAME=\"QUEUE\" VALUE=\"\">");
			out.println("</FORM>");
			out.println("</body>");
			out.println("</html>");

		}// try
		catch (Exception e) {
			out.println("Exception occured:");
			out.println(e.getMessage());
			out.println("</BODY>");
			out.println("</HTML>");
			return;
		}// catch (Exception)
		catch (Throwable t) {
			out.println("Exception (throwable) occured:");
			out.println(t.getMessage());
			out.println("</BODY>");
			out.println("</HTML>");
			return;

		}// catch (Throwable)
		finally {
			out.flush();
		}// finally

	}

	// -----------------------------------------------------------------
	/**
	 * 
	 * @param out
	 *            - PrintWriter
	 * @param sQueueName
	 *            - queue name.
	 * @param hashMapValues
	 *            - HashMap whose "key" is the host name and "value" is an
	 *            ArrayList objects.
	 * 
	 */
	private void browseTheQueue(PrintWriter out, String sQueueName,
			HashMap hashMapValues, boolean bIsHoldEvents) {
		// Builds one table row from per-host results, whose map keys are host names and whose
		// values are lists of events. It also pulls each host's matching ID list from
		// hashMapObjRefs, so queryManagedServers must have filled that map for the same queue
		// beforehand.
		int nTotalItems = 0;
		ArrayList arrlistAllObjRefs = new ArrayList();
		ArrayList arrlistAllValues = new ArrayList();
		ArrayList arrlistAllHosts = new ArrayList();
		ArrayList arrlistTmp = null;
		Set set;
		Object[] objarrVals;
		String status = "Enabled";

		try {
			//
			// Loop through the hashmap, collecting each host's values and
			// totalling the number of items.
			set = hashMapValues.keySet();
			objarrVals = set.toArray();

			// arrlistAllValues, arrlistAllHosts and arrlistAllObjRefs are filled in step, so index
			// i of each refers to the same host. The total is the sum of the list sizes: a host
			// with 3 events plus a host with 4 gives 7.
			for (int nIdx = 0; nIdx < objarrVals.length; nIdx++) {

				arrlistTmp = (ArrayList) hashMapValues
						.get((String) objarrVals[nIdx]);
				arrlistAllValues.add(arrlistTmp);

				//
				// Keep track of the host name and its object references.
				arrlistAllHosts.add((String) objarrVals[nIdx]);
				arrlistAllObjRefs.add((ArrayList) this.hashMapObjRefs
						.get((String) objarrVals[nIdx]));

				nTotalItems += arrlistTmp.size();

			}// for( int nIdx=0; nIdx < objarrVals.length; nIdx++ )

			// The alert threshold and the status both come from the queue's configured properties,
			// not from the servers queried above.
			QueueProperties queueProps = EEEQueueManager
					.getQueueProperties(sQueueName);
			int alertSize = queueProps
					.getIntegerProperty("QueueAlertThreshold");
			boolean enabled = false;
			String enabledDesc = queueProps.getProperty("Status");
			// The match ignores case, so "enabled" counts as ENABLED. A missing Status or any
			// other value gives "Paused".
			if (enabledDesc != null && enabledDesc.equalsIgnoreCase("ENABLED")) {
				enabled = true;
			}
			String  normalFont = "\t\t\t<font size=2 face=\"verdana\" color=black>";
			  String warningFont = " \t\t\t<font size=2 face=\"verdana\" color=#FF7700><b>";
			  String alertFont = "\t\t\t<font size=2 face=\"verdana\" color=red><b>";

			// A count at or over the threshold turns red and bold whatever the status. Below it,
			// enabled queues are black and paused ones orange and bold. With a threshold of 50: 50
			// items gives red, 49 paused gives orange, 49 enabled gives black. A threshold of 0
			// makes every row red.
			boolean redCondition = nTotalItems >= alertSize; 
			String fontToUseBegin =  redCondition ? alertFont : ( enabled ? normalFont : warningFont);
			 // "</b>" is emitted only for the two styles whose begin string opened a bold tag.
			 String fontToUseEnd =   redCondition ? "</b>" : ( enabled ? "" : "</b>");
			 
			 status = enabled ? "Enabled" : "Paused";
			 
			
			out.println("\t<tr>");
			out.println("\t\t<td align=\"left\" cellpadding=\"10\">");
			// The link passes the queue name to submitit, which posts it to
			// PagedQueueBrowserServlet in the hidden QUEUE field.
			out.println("\t\t\t<a href=\"javascript:submitit('" + sQueueName
					+ "')\">");
			out.println(fontToUseBegin + sQueueName + fontToUseEnd);
			out.println("\t\t\t</a>");
			out.println("\t\t</td>");
			out.println("\t\t<td align=\"center\">");
			out.println(fontToUseBegin + nTotalItems + fontToUseEnd);
			out.println("\t\t</td>");
			out.println("\t\t<td align=\"center\">");
			out.println(fontToUseBegin + status + fontToUseEnd);
			out.println("\t\t</td>");
			out.println("\t</tr>");

		}// try( )
		catch (Exception e) {
			// A failure is logged to stderr and the page carries on with the next queue.
			e.printStackTrace();
		}// catch( Exception )

		return;

	}// browseTheQueue

	// -----------------------------------------------------------------
	/**
	 * 
	 * @param out
	 *            - PrintWriter
	 * @param sQueueName
	 *            - queue name.
	 * 
	 */
	private void browseTheQueueUsingPQB(PrintWriter out, String sQueueName) {
		// Sizes the queue locally with a PagedQueueBrowser instead of asking the managed servers,
		// then styles the row with the same threshold rule as browseTheQueue.
		int nTotalItems = 0;
		String status = "Enabled";
		try {

			try {

				// Queues not marked PhysicallyDistributed are browsed as logically distributed.
				boolean bIsLogicallyDistributed = !EEEQueueManager
						.getQueueProperties(sQueueName).getBooleanProperty(
								"PhysicallyDistributed");
				// The browser is built here only to read its size; no page of messages is used.
				PagedQueueBrowser pqb = new PagedQueueBrowser(sQueueName, "",
						100, false, bIsLogicallyDistributed, false);
				nTotalItems = pqb.getSize();
			} catch (Exception ee) {
				ee.printStackTrace();
			} 

			QueueProperties queueProps = EEEQueueManager
					.getQueueProperties(sQueueName);
			int alertSize = queueProps
					.getIntegerProperty("QueueAlertThreshold");
			boolean enabled = false;
			String enabledDesc = queueProps.getProperty("Status");
			if (enabledDesc != null && enabledDesc.equalsIgnoreCase("ENABLED")) {
				enabled = true;
			}
			String normalFont = "\t\t\t<font size=2 face=\"verdana\" color=black>";
			String warningFont = " \t\t\t<font size=2 face=\"verdana\" color=#FF7700><b>";
			String alertFont = "\t\t\t<font size=2 face=\"verdana\" color=red><b>";

			// Same colouring rule as in browseTheQueue: the threshold check takes priority over
			// the Enabled/Paused choice.
			boolean redCondition = nTotalItems >= alertSize;
			String fontToUseBegin = redCondition ? alertFont
					: (enabled ? normalFont : warningFont);
			String fontToUseEnd = redCondition ? "</b>" : (enabled ? ""
					: "</b>");

			status = enabled ? "Enabled" : "Paused";

			out.println("\t<tr>");
			out.println("\t\t<td align=\"left\" cellpadding=\"10\">");
			out.println("\t\t\t<a href=\"javascript:submitit('" + sQueueName
					+ "')\">");
			out.println(fontToUseBegin + sQueueName + fontToUseEnd);
			out.println("\t\t\t</a>");
			out.println("\t\t</td>");
			out.println("\t\t<td align=\"center\">");
			out.println(fontToUseBegin + nTotalItems + fontToUseEnd);
			out.println("\t\t</td>");
			out.println("\t\t<td align=\"center\">");
			out.println(fontToUseBegin + status + fontToUseEnd);
			out.println("\t\t</td>");
			out.println("\t</tr>");

		}// try( )
		catch (Exception e) {
			// Failures reading the queue properties are logged to stderr, and no row is printed
			// for this queue.
			e.printStackTrace();
		}// catch( Exception )

		return;

	}// browseTheQueueUsingPQB

	// -----------------------------------------------------------------
	protected HashMap queryManagedServers(String sQueue, boolean bIsHoldEvents) {
		ManagedServersProperties managedServerProps = null;
		QueueBrowserAction action = null;
		int nIdx;
		int nPort;
		String sServerHost = null;
		HashMap hashMapRetVals = new HashMap();// return values...
		ArrayList arrList = null;

		try {

			// Hosts are read from properties keyed "1", "2", and so on. The loop stops at the
			// first missing key, so if key 3 is absent, host 4 is never queried.
			managedServerProps = new ManagedServersProperties();

			// Clearing drops the IDs left by the previous call. Because the map belongs to the
			// instance, concurrent requests share it.
			this.hashMapObjRefs.clear();

			nIdx = 1;
			while (true) {

				sServerHost = managedServerProps.getProperty(Integer
						.toString(nIdx));

				//
				// Stop at the first index with no server host.
				if (sServerHost == null)
					break;

				Socket sock = null;
				try {

					ObjectOutputStream os;
					ObjectInputStream is;

					action = new QueueBrowserAction();
					// 'H' is sent when hold events are wanted and 'B' otherwise. The server
					// replies with the same action object, now filled with events and event IDs.
					action.setAction(bIsHoldEvents ? 'H' : 'B');
					action.setQueueName(sQueue);

					// The port is looked up per host index for the QueueBrowserService entry.
					nPort = managedServerProps
							.getManagedServerServicePort(
									null,
									nIdx, "com.selravia.ics.j2ee.threadmanagement.QueueBrowserService");

					// The action is written before the ObjectInputStream is opened. That
					// constructor blocks until the peer's stream header arrives, so the opposite
					// order could stall both sides.
					sock = new Socket(sServerHost, nPort);
					os = new ObjectOutputStream(sock.getOutputStream());
					os.writeObject(action);

					is = new ObjectInputStream(sock.getInputStream());
					action = (QueueBrowserAction) is.readObject();
					arrList = action.getEvents();

					// Results are merged by host name. If one host appears under two indexes with
					// 2 and 3 events, its list ends up with 5. The first list for a host is stored
					// as a shallow copy.
					ArrayList hostList = (ArrayList) hashMapRetVals
							.get(sServerHost);

					if (hostList != null) {
						for (int x = 0; x < arrList.size(); x++) {
							hostList.add(arrList.get(x));
						}
					}// if( hostList != null )
					else {
						hostList = (ArrayList) arrList.clone();
						hashMapRetVals.put(sServerHost, hostList);
					}// else

					// Event IDs are merged into hashMapObjRefs under the same host key, so each
					// host's events and IDs stay side by side for browseTheQueue.
					arrList = action.getEventIDs();
					hostList = (ArrayList) this.hashMapObjRefs.get(sServerHost);

					if (hostList != null) {
						for (int x = 0; x < arrList.size(); x++) {
							hostList.add(arrList.get(x));
						}
					}// if( hostList != null )
					else {
						hostList = (ArrayList) arrList.clone();
						this.hashMapObjRefs.put(sServerHost, hostList);
					}// else

					is.close();
					os.close();
					sock.close();

				}// try ( )
				catch (IOException ioe) {
					ioe.printStackTrace();
				}// catch( IOException )
				finally {
					// The socket is closed here on both the success and failure paths. Closing an
					// already closed socket has no effect.
					if (sock != null)
						try { sock.close(); } catch (IOException ioe) {}
				}

				nIdx++;

			}// while( true )

		}// try( ... )
		catch (Exception e) {
			e.printStackTrace();
		}// catch( ... )

		// The map is empty when no host is configured or every host failed.
		return hashMapRetVals;

	}// queryManagedServers() /

	// -----------------------------------------------------------------
	protected boolean isQueueEnabled(String sQueue) {
		ManagedServersProperties managedServerProps = null;
		QueueBrowserAction action = null;
		int nIdx;
		int nPort;
		String sServerHost = null;
		boolean bRetVal = false;

		try {

			managedServerProps = new ManagedServersProperties();

			nIdx = 1;
			while (true) {

				sServerHost = managedServerProps.getProperty(Integer
						.toString(nIdx));

				//
				// Stop at the first index with no server host.
				if (sServerHost == null)
					break;

				Socket sock = null;
				try {

					ObjectOutputStream os;
					ObjectInputStream is;

					action = new QueueBrowserAction();
					// 'Q' asks each server for the queue's state rather than for its events.
					action.setAction('Q');
					action.setQueueName(sQueue);

					nPort = managedServerProps
							.getManagedServerServicePort(
									null,
									nIdx, "com.selravia.ics.j2ee.threadmanagement.QueueBrowserService");

					sock = new Socket(sServerHost, nPort);
					os = new ObjectOutputStream(sock.getOutputStream());
					os.writeObject(action);

					is = new ObjectInputStream(sock.getInputStream());
					action = (QueueBrowserAction) is.readObject();
					// bRetVal is overwritten on every successful reply, so the result is the state
					// reported by the last host that answered. It stays false if none answered.
					bRetVal = action.getQueueState();

					is.close();
					os.close();
					sock.close();

				}// try ( )
				catch (IOException ioe) {
					ioe.printStackTrace();
				}// catch( IOException )
				finally {
					if (sock != null)
						try { sock.close(); } catch (IOException ioe) {}
				}

				nIdx++;

			}// while( true )

		}// try( ... )
		catch (Exception e) {
			e.printStackTrace();
		}// catch( ... )

		return bRetVal;

	}// isQueueEnabled() /

	// -----------------------------------------------------------------
	private HashMap hashMapObjRefs = null;
	private Context m_oCtx = null;

}// class
