/*
 * Shows the durable subscribers returned by DurableSubscriberBrowser as an HTML table. GET is
 * handed to doPost, which writes a header row and then one row of ten cells per
 * DurableSubscriberDTO, in the same column order. Cell values go through
 * ClusterQueueBrowserServlet.escapeHtml before they are written. Errors are printed into the page,
 * and the finally block closes the page on every path.
 */
package com.selravia.ics.j2ee.util.servlet;

import com.selravia.ics.j2ee.jms.DurableSubscriberBrowser;
import com.selravia.ics.j2ee.jmx.DurableSubscriberDTO;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet used to perform monitoring on the durable Subscribers of the Event Publish topics
 */
public class DurableSubscriberMonitoringServlet extends HttpServlet {

	/**
	 * HttpServlet is Serializable, so the version ID is declared explicitly.
	 */
	private static final long serialVersionUID = 1L;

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
		super.init(config);
	}

	// -----------------------------------------------------------------
	/**
	 * Called by the servlet container to indicate to a servlet that the servlet
	 * is being taken out of service.
	 * 
	 * 
	 */
	public void destroy() {
		super.destroy();
	}

	// -----------------------------------------------------------------
	/**
	 * Returns a short description of the servlet.
	 */
	public String getServletInfo() {
		return ("Utility to perform monitoring on the durable Subscribers for the Event Publish Topics.");
	}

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
		// GET and POST produce the same page. The form's POST back to this servlet simply
		// refreshes the list.
		doPost(req,resp);
	} // doGet.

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

		resp.setContentType("text/html");
		PrintWriter out = new PrintWriter(resp.getOutputStream());

		try {

			out.println("<HTML>");
			out.println("<HEAD>");
			out.println("<TITLE>TGE Event Topics Durable subscriber Monitoring</TITLE>");
			out.println("</HEAD>");
			out.println("<BODY bgcolor=#FFFDF9>");
			out.println("<FONT FACE=\"ARIAL\">");
			DurableSubscriberBrowser dBrowser = new DurableSubscriberBrowser();
			// The list is fetched once per request, and its size is shown above the table before
			// any rows are written.
			List items = dBrowser.getDurableSubscribers();
			out.println("<P>No. of Durable Subscribers: <B>" + items.size()+ "</B></P>");
			out.println("<FORM METHOD=\"POST\" ACTION=\"DurableSubscriberMonitoringServlet\" >");
			out.println("<TABLE BORDER=3>");
			out.println("<FONT SIZE=3>");
			int size = items.size();
			// With no subscribers, the method closes the table and form and returns early. The
			// finally block still appends the closing page tags and flushes.
			if (size == 0) {
				out.println("There are no Durable Subscribers to display.");
				out.println("</FONT>");
				out.println("</TABLE>");
				out.println("<P><P>");
				out.println("</FORM>");
				return;
			}
			// The header order must match the order of the paintTableCell calls in the loop below,
			// or columns will be mislabelled.
			out.println("<TR>");
			paintTableHeader(out,"ClientId");
			paintTableHeader(out,"Active");
			paintTableHeader(out,"MsgsReceived");
			paintTableHeader(out,"MsgsCurrent");
			paintTableHeader(out,"BytesCurrent");
			paintTableHeader(out,"MsgsPending");
			paintTableHeader(out,"BytesPending");
			paintTableHeader(out,"Selector");
			paintTableHeader(out,"NoLocal");
			paintTableHeader(out,"Name");
			out.println("</TR>");
			for (int i=0; i<size; i++)
			{
				out.println("<TR>");
				// Every element must be a DurableSubscriberDTO. Any other type throws
				// ClassCastException, whose message is printed after the rows already written.
				DurableSubscriberDTO dto  = (DurableSubscriberDTO) items.get(i);
				paintTableCell(out,dto.getClientId());
				paintTableCell(out,dto.getActive());
				paintTableCell(out,dto.getMessagesReceivedCount());
				paintTableCell(out,dto.getMessagesCurrentCount());
				paintTableCell(out,dto.getBytesCurrentCount());
				paintTableCell(out,dto.getMessagesPendingCount());
				paintTableCell(out,dto.getBytesPendingCount());
				paintTableCell(out,dto.getSelector());
				paintTableCell(out,dto.getNoLocal());
				paintTableCell(out,dto.getName());
		        out.println("</TR>");
			}
			out.println("</FONT>");
			out.println("</TABLE>");
			out.println("<P><P>");
			out.println("</FORM>");

		} // try
		catch (Exception e) {
			// The return still runs the finally block, so the page is closed and flushed after the
			// error text.
			out.println("Exception occured:");
			out.println(e.getMessage());
			return;
		} // catch (Exception)
		catch (Throwable t) {
			out.println("Exception (throwable) occured:");
			out.println(t.getMessage());
			return;

		} // catch (Throwable)
		finally {
			// Runs on the normal, early-return and error paths alike, so the page is always closed
			// and flushed.
			out.println("</FONT>");
			out.println("</BODY>");
			out.println("</HTML>");
			out.flush();
		} // finally
	} // method.
	  
	/**
	 * Header text is written as-is; callers pass only fixed column names.
	 */
	private void paintTableHeader ( PrintWriter out, String columnHeader ) {
		out.println("<TD ALIGN=CENTER BGCOLOR=NAVY>");
		out.println("<FONT SIZE=3 COLOR=#C0C0C0><B> " + columnHeader + " </B></FONT>");
		out.println("</TD>");
	}
	private  void paintTableCell ( PrintWriter out, Object cellValue ) {
		out.println("<TD ALIGN=LEFT>");
		out.println( "<FONT SIZE=1>" );
		// String.valueOf turns a null field into the text "null" and numbers or booleans into
		// their usual text, and the result is passed through escapeHtml before it is written.
		out.println( ClusterQueueBrowserServlet.escapeHtml(String.valueOf(cellValue)));
        out.println("</FONT>");
		out.println("</TD>");
	}


}// class
