/*
 * Serves an HTML page for searching a log by user number, session ID or ILOG number. init looks up
 * the ICSLogBrowser EJB home once and keeps it in a field that every request shares. doGet and
 * doPost both write the search form through setContent, which leaves a FONT element open; each
 * caller then closes FONT, BODY and HTML. doPost also calls queryManagedServers, which creates a
 * browser bean, runs searchLog with the three raw form values and writes the matches as an HTML
 * table, escaping each value. Any exception raised by the search is printed as a stack trace into
 * the page.
 */
package com.selravia.ics.j2ee.util.servlet;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSLogBrowser;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSLogBrowserHome;
import com.selravia.ics.valueobjects.LogInfo;

import java.io.IOException;
import java.io.PrintWriter;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogViewerServlet extends HttpServlet {

	/**
	 * These request parameter names must match the INPUT names written in setContent.
	 */
	private static final String C_SESSIONID = "SessionID";
	private static final String C_LOGNO = "LogNo";
	private static final String C_USERNO = "UserNo";
	
	/**
	 * Set once in init and read by every request; init fails if the lookup fails, so request
	 * methods never see it null.
	 */
	private ICSLogBrowserHome home;
	
	/** 
	 * Overridden init method.  Performs some servlet init
	 * 
	 * @param config - ServletConfig for this servlet, passed to the superclass
	 * @exception ServletException - thrown if an error occurs during servlet
     *                               initialization
	 */
	public void init(ServletConfig config) throws ServletException {
		
		super.init(config);
		
		Context ctx = null;
		try{

			ctx = new InitialContext();
	        // The home is looked up under a fixed JNDI name.
	        Object ref = ctx.lookup( "com.selravia.ics.j2ee.ejb.icssvcs.ICSLogBrowser" );
	        // The remote reference has to go through PortableRemoteObject.narrow before it can be
	        // cast to the home interface.
	        home = (ICSLogBrowserHome) PortableRemoteObject.narrow( ref, ICSLogBrowserHome.class );

		}catch(Throwable t){
			
			// Any Throwable, including lookup or narrow failures, becomes a ServletException, so
			// the container does not put the servlet into service.
			throw new ServletException("Failed to get reference to " +
					"ICSLogBrowser Home interface [" + t.toString() + "]");
			
		}finally{ //close the naming context no longer needed
			
			// The context is needed only for the lookup, so it is closed on both paths.
			if(ctx != null){
				try{ ctx.close(); }catch (NamingException nex){}
			}
		}
	
	}
	
	/** 
	 * Overridden destroy method.  Performs no cleanup.
	 * 
	 */
	public void destroy() {
	
	}
	
	/** 
	 * Overridden doGet method.  Generates and returns the HTML search form.
	 * 
	 * @param request - HttpServletRequest represents the request the servlet
	 *                  engine is making of the servlet
	 * @param response - HttpServletResponse encapsulates the http output
	 *                   stream
	 * @exception ServletException - thrown if the request cannot be handled
	 * @exception IOException - thrown if an io exception occurrs during
	 *                          receipt or delivery of data, indicated failure
	 *                          of connection/transport.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) 
		throws ServletException, IOException{

		PrintWriter out = response.getWriter();

		response.setContentType("text/html");

		// false: the form is followed by a divider instead of the searching message.
		setContent(request, out, false);
		
		// Closes the FONT, BODY and HTML tags that setContent leaves open.
		out.println("</FONT>");
		out.println("</BODY>");
		out.println("</HTML>");
		out.close();
	
	}
	
	/**
	 * Overridden doPost method.  Generates the search form and the results
	 * of the log search.
	 * 
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) 
		throws ServletException, IOException{
		
		/*
		 * Get the request parameters.  If we haven't passed through the 
		 * full post page yet, then these will all be null.  Otherwise,
		 * the parameters should never be null but they may be empty, 
		 * or contain cruft.
		 */
		String sSessionID = request.getParameter(C_SESSIONID);
		// The parameters may be empty strings or null; they are passed on without checks.
		String sLogNo = request.getParameter(C_LOGNO);
		String sUserNo = request.getParameter(C_USERNO);
		
		PrintWriter out = response.getWriter();

		response.setContentType("text/html");

		// The form and the searching message go out, and are flushed in setContent, before the
		// search starts.
		setContent(request, out, true);

		try {
			
			// Any exception from the search ends up as a stack trace in the page, and the finally
			// block always closes the document.
			queryManagedServers(sSessionID, sUserNo, sLogNo, out);
			
			
		} catch (Exception e) {
			e.printStackTrace(out);
		} finally{
			out.println("</FONT>");
			out.println("</BODY>");
			out.println("</HTML>");
			out.close();
		}		
		
	}
	
	
	/** 
	 * @see javax.servlet.Servlet#getServletInfo()
	 */
	public java.lang.String getServletInfo() {
	
		return "Servlet to query for lines of the EEE log file based on a session ID.";
	
	}

	/**
	 * Sets the HTML page attributes and content.
	 * 
	 * @param out PrintWriter to send output back to the browser.
	 */
	private void setContent(HttpServletRequest req, PrintWriter out, boolean bPerformingPost){

		String sSelection = null;
		
		try{

			out.println("<HTML>");
			out.println("<HEAD><TITLE>EDI*Express Emulator Log File Viewer</TITLE></HEAD>");
			out.println("<BODY bgcolor=#FFFDF9>");
			out.println("<CENTER>");
			// The form posts back to a fixed path, so a response page from doPost offers a new
			// search.
			out.println("<FORM METHOD=\"POST\" ACTION=\"/Utilities/LogViewerServlet\" >");

			out.println("<TABLE>");
			out.println("<TR>");
			out.println("<TD ALIGN=LEFT>");
			out.println("User Number:");
			out.println("</TD>");
			out.println("<TD ALIGN=LEFT>");
			// The input values are always empty, so earlier search terms are not shown again after
			// a post.
			out.println("<INPUT NAME=\"UserNo\" SIZE=\"12\" VALUE=\"\">");
			out.println("</TD>");
			out.println("<TD ALIGN=CENTER>");
			out.println("&nbsp&nbsp&nbsp(or)&nbsp&nbsp&nbsp");
			out.println("</TD>");
			out.println("<TD ALIGN=LEFT>");
			out.println("Session ID:");
			out.println("</TD>");
			out.println("<TD ALIGN=LEFT>");
			out.println("<INPUT NAME=\"SessionID\" SIZE=\"25\" VALUE=\"\">");
			out.println("</TD>");
			out.println("</TR>");
			out.println("<TR>");
			out.println("<TD ALIGN=LEFT>");
			out.println("ILOG Number:");
			out.println("</TD>");
			out.println("<TD ALIGN=LEFT>");
			out.println("<INPUT NAME=\"LogNo\" SIZE=\"12\" VALUE=\"\">");
			out.println("</TD>");
			out.println("<TD>");
			out.println("</TD>");
			out.println("<TD>");
			out.println("</TD>");
			out.println("</TR>");
			out.println("</TABLE>");
			
			out.println("<P><P>");
			
			out.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Find\">");
			
			out.println("</FORM>");
			out.println("</CENTER>");
			
			
			// Both branches open the FONT element that the callers close.
			if(bPerformingPost){
		
				out.println("Finding log information...");
				out.println("<P>");
				out.println("<FONT FACE=\"VERDANA,ARIAL\" SIZE=\"2\">");
				
			}else{
				
				out.println("____________________________________________________________________");
				out.println("<P>");
				out.println("<FONT FACE=\"VERDANA,ARIAL\" SIZE=\"2\">");
			}
			
		}catch(Exception e){
			
			// On failure, only the exception message is written.
			out.println("Exception occured:");
			out.println(e.getMessage());
			out.println("</FONT>");
			out.println("</BODY>");
			out.println("</HTML>");
			
			return;
		}catch(Throwable t){
			
			out.println("Exception (throwable) occured:");
			out.println(t.getMessage());
			out.println("</FONT>");
			out.println("</BODY>");
			out.println("</HTML>");
			
			return;
		
		}finally{
			// Flushing sends the form to the browser before the caller starts the search.
			out.flush();
		}
	}
	
	
	/**
	 * Performs the actual extracts of logs information the ICS.
 	 * @param sSessionID - sessionID of log file user to search for
 	 * @param sUserNo - UserNo of log files to search for
 	 * @param sLogNo - iLog number of file to search for
 	 * @param out - output writer.
	 * @throws Exception
	 */
	protected void queryManagedServers(String sSessionID, String sUserNo, String sLogNo, PrintWriter out) 
		throws Exception{

		// Each search creates a new bean from the shared home.
		ICSLogBrowser logBrower = home.create();
        // The three values are passed exactly as received; how null or empty criteria are matched
        // is decided by searchLog.
        LogInfo[] logInfo = logBrower.searchLog(sSessionID, sUserNo, sLogNo );
        if ( (logInfo != null) && (logInfo.length > 0) ) {
            String tableHeader = "<table border=1><tr align=left bgcolor=silver><th>Level</th><th>Session ID</th><th>Timestamp</th><th>User ID</th><th>Version</th><th>Description</th></tr>";
            out.write( tableHeader );
            for (int i=0; i < logInfo.length; i++) {
                // String.valueOf turns a null field into the text "null", so escapeHtml never gets
                // null.
                out.write("<tr><td>" + escapeHtml(String.valueOf(logInfo[i].getLogLevel())) + "</td>" );
                out.write("<td>" + escapeHtml(String.valueOf(logInfo[i].getSessionId())) + "</td>" );
                out.write("<td>" + escapeHtml(String.valueOf(logInfo[i].getTimeStamp())) + "</td>" );
                out.write("<td>" + escapeHtml(String.valueOf(logInfo[i].getUserId())) + "</td>" );
                out.write("<td>" + escapeHtml(String.valueOf(logInfo[i].getVersion())) +  "</td>" );
                out.write("<td>" + escapeHtml(String.valueOf(logInfo[i].getLogText())) +  "</td></tr>" );
            }
            out.write("</table>");
            
   			logBrower.remove();
            
        }else{
        	// Written when searchLog returns null or an empty array.
        	out.write("<p>No matching data found <p>");
        }
	}

	/**
	 * Encodes text for display inside HTML content.
	 */
	private static String escapeHtml(String s){
		// Replaces each of the five HTML-special characters with its entity and keeps every other
		// character; for example, a<b"c becomes a&lt;b&quot;c. The buffer starts at the input
		// length and grows as entities are added. The argument must not be null.
		StringBuffer sb = new StringBuffer(s.length());
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
}
