/*
 * Serves an HTML form for a receive request and, when it is submitted, runs one receive session
 * against a remote ICSService bean while acting as that session's callback handler. A POST
 * authenticates the user, builds RecvOptionData from the form fields, then calls receive with this
 * servlet as the handler. While that call is in progress, onICStart, onICData and onICEnd stream
 * each interchange into the same response writer. The writer, the interchange count and the data
 * flag are instance fields shared by the request methods and the callbacks, so doGet and doPost
 * are synchronized and only one request uses them at a time. After receive returns, the session is
 * committed only if at least one interchange started, and on errors it is rolled back only when a
 * result exists.
 */
package com.selravia.ics.j2ee.util.servlet;

import com.selravia.ics.callback.ICHandler;
import com.selravia.ics.callback.ICHandlerException;
import com.selravia.ics.exceptions.NoTransactionException;
import com.selravia.ics.exceptions.ReceiveFilePresentException;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSService;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceHome;
import com.selravia.ics.valueobjects.ICMetaData;
import com.selravia.ics.valueobjects.ICSUserSessionInterface;
import com.selravia.ics.valueobjects.ReceiveResult;
import com.selravia.ics.valueobjects.RecvOptionData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.RemoteException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implements ICHandler so the same instance passed to receive gets the interchange callbacks; the
 * callbacks have no request of their own and write through the out field set by the current
 * request.
 */
public class ReceiveServlet extends HttpServlet  implements ICHandler {

    
	  /**
	   * Initialize the servlet.
	   * @param config The servlet configuration.
	   * @exception ServletException A servlet-specified exception.
	   */
	  public void init(ServletConfig config) throws ServletException {
	     // super.init must run first so the servlet's config is stored before anything else uses
	     // it.
	     super.init(config);
	     try {
	        // The naming context is created once and reused by every POST for the bean lookup.
	        m_oCtx = new InitialContext();
	        
	     }
	     catch (Exception e) {
	        // A failure is only logged and m_oCtx stays null; a later POST then fails at the
	        // lookup with a NullPointerException, which doPost's Exception branch reports on the
	        // page.
	        System.err.println(e.getMessage());
	     }
	     catch (Throwable t) {
	        System.err.println(t.toString());
	     }			
	  }
	  //------------------------------------------------------------------------------------------------------------------------
	
	  /**
	   * Destroy the servlet.
	   */	  	  
	  public void destroy() {
	     // A NamingException on close is ignored, so shutdown still clears the field and calls
	     // super.destroy.
	     try {
			if (m_oCtx != null) {
			   m_oCtx.close();
			}
	     } catch (NamingException ne) {}
	     m_oCtx=null;
	     super.destroy();
	  }
	  
	  //------------------------------------------------------------------------------------------------------------------------
	
	  /**
	   * get the servlet information.
	   * @return The servlet information.
	   */
	  public String getServletInfo() {
	    return "Utility to perform testing on receive EJB functionality";
	  }
	  
	  //------------------------------------------------------------------------------------------------------------------------
	
	  /**
	   * The HTTP doGet() method.
	   * @param req The servlet request.
	   * @param resp The servlet response.
	   * @exception IOException An I/O exception.
	   */
	  public synchronized void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
	     // Set before anything is written, while the response headers can still change.
	     resp.setContentType("text/html");
	     PrintWriter out = new PrintWriter(resp.getOutputStream());
    	 // Stored in the shared field; a GET makes no receive call, so no callback reads it here.
    	 this.out = out;     
	    // setContent writes the form with no echoed option, followed by the results divider; this
	    // method only closes the document.
	    try {
	       setContent(req,out,false);
	       out.println("</BODY>");
	       out.println("</HTML>");
	    }
	    finally{
			// The writer wraps the raw output stream, so nothing reaches the client until it is
			// flushed.
			out.flush();
	    }
	  }
	  //------------------------------------------------------------------------------------------------------------------------
	
	 /**
	  * The HTTP doPost() method.
	  * @param req The servlet request.
	  * @param resp The servlet response.
	  * @exception IOException An I/O exception.
	  */
	  public synchronized void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		 // Declared outside the try so the catch blocks can tell how far the request got: a null
		 // result means receive never returned, and rollback is then skipped.
		 ICSService the_ejb = null;
		 ICSUserSessionInterface userSession = null;
		 ReceiveResult result=null;
	     // Reset per request because these fields keep their values on the servlet instance
	     // between requests.
	     nNoInterchanges=0;
	     bDataRead=false;
		 resp.setContentType("text/html");

		 PrintWriter out = new PrintWriter(resp.getOutputStream());
		 // Must be assigned before receive is called, since the callbacks print through this field
		 // rather than through a parameter.
		 this.out = out;
		 
		 try {
		   
		   // The form is written first, so the results follow it on the same page.
		   setContent(req,out,true);

		   // Parameter names must match the NAME attributes written by setContent, including the
		   // space in "User Number"; a missing field gives null.
		   String sUserNumber 		     = req.getParameter("User Number"); 
		   String sPassword            = req.getParameter("Password");
		   String sBillable            = req.getParameter("BILLABLE");
		   String sSenderEdiAddress1   = req.getParameter("SNDREDIADDR1");
		   String sSenderEdiAddress2   = req.getParameter("SNDREDIADDR2");
		   String sReceiverEdiAddress1 = req.getParameter("RCVREDIADDR1");
		   String sReceiverEdiAddress2	= req.getParameter("RCVREDIADDR2");
		   String sSegTerm          	  = req.getParameter("SEGTERM");
		   String sIntSep             = req.getParameter("INTSEP");		   
		   String sOption             = req.getParameter("Option");
		   String sServiceReference   = req.getParameter("SRVCREF");
		   
		   ICSServiceHome home;

		   // A null m_oCtx or a failed lookup throws here and lands in the Exception branch, with
		   // no bean to remove.
		   home = (ICSServiceHome) m_oCtx.lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSService");
	        
		   // Creates the bean instance used for the rest of the request; the success path and the
		   // no-transaction path both call remove on it.
		   the_ejb = home.create();
			
		   RecvOptionData rod = new RecvOptionData();
		   String senderAddress[] = null;
		   String receiverAddress[] = null;

		   // The checkbox sends a value only when ticked, so any non-empty value means billable,
		   // while an unticked box gives null and false.
		   if(sBillable != null && sBillable.length() > 0) {
               rod.setIsBillable(true);
		   } else
               rod.setIsBillable(false);
		   
		   // A second sender address is used only together with a first: "A" and "" give {"A"},
		   // while "" and "B" set no sender address at all.
		   if(sSenderEdiAddress1 != null && sSenderEdiAddress1.length() > 0) 
	       {           		     
		       if(sSenderEdiAddress2 != null && sSenderEdiAddress2.length() > 0)	       
	               rod.setSenderAddress(new String[] {sSenderEdiAddress1,sSenderEdiAddress2});
	       	   else
		           rod.setSenderAddress(new String[] {sSenderEdiAddress1});                	   
		   }
		   
		   // The same rule applies to receiver addresses: the second field on its own is ignored.
		   if(sReceiverEdiAddress1 != null  && sReceiverEdiAddress1.length() > 0 )		   
		   {               
			   if (sReceiverEdiAddress2 != null  && sReceiverEdiAddress2.length() > 0)               
		           rod.setReceiverAddress( new String[]{sReceiverEdiAddress1,sReceiverEdiAddress2});
           	   else 
           		rod.setReceiverAddress( new String[]{sReceiverEdiAddress1});
		       
		   }
		   
		   // The separator text is converted to bytes in the platform default charset, so a
		   // one-character entry such as "~" becomes a one-byte array.
		   if(sIntSep != null && sIntSep.length() > 0)
           rod.setInterchangeSeperator(sIntSep.getBytes());
		   
		   if(sSegTerm != null && sSegTerm.length() > 0)
           rod.setSegmentTerminator(sSegTerm.getBytes());
		   
		   // A non-empty reference is wrapped in a one-element array; otherwise the service
		   // reference is left unset.
		   if(sServiceReference != null && sServiceReference.length() > 0)
		   {
	         String sarr[] = new String[1];
	         sarr[0]=sServiceReference;
	         rod.setServiceRef(sarr);
		   }
		   
	       // Authentication happens after the options are built; a failure throws into the
	       // Exception branch with userSession still null.
	       userSession = the_ejb.authenticateUser(sUserNumber, sPassword, 'L'); 

	       out.println("<FONT FACE=\"ARIAL\">");

	      out.println("Requesting data from service...<br><br>");
	      // Flushing here sends the form and this message before receive blocks for its data;
	      // Integer.parseInt in the receive call below throws NumberFormatException for a null or
	      // non-numeric Option, which the Exception branch handles.
	      out.flush();
		  
	       // this servlet is the ICHandler receiving the interchange callbacks
	       result = the_ejb.receive(userSession,
	                                     Integer.parseInt(sOption),
	                                     rod,                                  
	                                     this,
	                                     200000,
	                                     7777777L);
		   

		   
		   // nNoInterchanges was raised by onICStart during receive; when no interchange started,
		   // commit is skipped.
		   if(nNoInterchanges>0)
	          the_ejb.commit(userSession,result.getLogNumber());
		   the_ejb.remove();

		   // bDataRead shows whether any byte reached onICData, while the count shown comes from
		   // onICStart, so three starts print "Received 3 interchanges."
		   if(!bDataRead) {
		   	 out.println("<P>There was no data returned from the receive session.");
           }
           else {
             out.println("<BR><BR>Received " + nNoInterchanges + " interchanges.<BR><BR>");	   	 
		   }
		   
		   out.println("</FONT>");
		   out.println("</BODY>");
		   out.println("</HTML>");
		   
		 } catch (NoTransactionException nte) {
		 	      
		 	 // Only the bean is removed here; there is nothing to commit or roll back, and a
		 	 // removal error is ignored so the message is still written.
		 	 try {
		 	   if(the_ejb != null)
				 the_ejb.remove();
		 	 } catch (Exception ie) {  }
		 	 
		 	 out.println("There were no interchanges available to receive.");
	       out.println("</FONT>");
	       out.println("</BODY>");
	       out.println("</HTML>");
	       return;
	     } catch (ReceiveFilePresentException fee) {
	     	try {
		       // Rollback and remove run only when receive returned a result, because its log
		       // number identifies what to roll back; otherwise neither is called.
		       if(the_ejb != null && userSession != null && result!=null)
           {
				 the_ejb.rollback(userSession,result.getLogNumber());
				 the_ejb.remove();
           }
		 	 } catch (Exception ie) {  }
	       
	       // The exception message goes to both the server log and the page.
	       System.err.println(fee.getMessage());
	       out.println("File(s) Already Exist: ");
	       out.println(fee.getMessage());
	       out.println("</BODY>");
	       out.println("</HTML>");
	       return;
	     }	  	     
		   catch (Exception e) {
		 	 // Same guard as above; errors during cleanup are swallowed so the original error is
		 	 // the one reported.
		 	 try {
             if(the_ejb != null && userSession != null && result != null)
           {
				 the_ejb.rollback(userSession,result.getLogNumber());
				 the_ejb.remove();
           }
		 	 } catch (Exception ie) {  }
		 		 
		      System.err.println(e.getMessage());
		      out.println("Exception occured:");
		      // The message is escaped before printing; a null message prints as "null".
		      out.println(htmlEscape(e.getMessage()));
		      out.println("</BODY>");
		      out.println("</HTML>");
		      return;
		   }
		   catch (Throwable t) {
		     // Catches Errors and other non-Exception throwables with the same cleanup.
		     try {
              if(the_ejb != null && userSession != null && result != null)
             {
				 the_ejb.rollback(userSession,result.getLogNumber());
				 the_ejb.remove();
             }
         } catch (Exception ie) {  }
		      		      
		      System.err.println(t.toString());
		      out.println("Exception (throwable) occured:");
		      out.println(t.getMessage());
		      out.println("</BODY>");
		      out.println("</HTML>");
		      return;		   	
		   }
		   finally{
		   	// Runs on every path, including the early returns, so whatever has been written always
		   	// reaches the client.
		   	out.flush();
			   
           // Cleared here and again at the start of the next POST; bDataRead is reset only at that
           // start.
           nNoInterchanges=0;
		   }
		         

	  }
	  //------------------------------------------------------------------------------------------------------------------------
	  
	/**
	 * A new interchange is being retrieved; counts it and writes its RLOG number.
	 * @param mdaMetaData The new interchange's meta data.
	 * @param lLogNumber The new RLOG number.
	 * @param lCallbackData The callback parameter the client provided at the beginning
	 *    of receive processing.
	 * @exception ICHandlerException Error raised by the handler.
	 * @exception RemoteException Error while attempting a remote operation.
	 */
	public void onICStart(ICMetaData mdaMetaData, 
	                      long lLogNumber, 
	                      long lCallbackData) throws ICHandlerException, RemoteException {
	     // This count decides in doPost whether to commit, and it is the total reported on the
	     // page.
	     nNoInterchanges++;
		out.println("<br>RLOG: " + lLogNumber + "<p>");
	}
	
	
	//------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * A new chunk of data is being retrieved; writes it to the page, turning line
	 * breaks and tabs into markup.
	 * @param iaData The new data.
	 * @param nDataLength The length of the data.
	 * @param lCallbackData The callback parameter the client provided at the beginning
	 *    of receive processing.
	 * @exception ICHandlerException Error raised by the handler.
	 * @exception RemoteException Error while attempting a remote operation.
	 */
	public void onICData(byte iaData[], 
	                     int nDataLength, 
	                     long lCallbackData) throws ICHandlerException, RemoteException {
		// Reads only the first nDataLength bytes of iaData, so bytes past the valid data in a
		// larger buffer are never printed.
		ByteArrayInputStream bis = new ByteArrayInputStream(iaData,0,nDataLength);
		
		while(true) {
		  // read returns -1 at the end of the bounded range, which ends the chunk.
		  byte b = (byte) bis.read();
		  if(b == -1)
		  	return;
          // Line breaks become tags, so "A\r\nB" prints A, <br>, <P>, B; a tab prints the literal
          // text <TAB>, and every other byte is escaped one character at a time.
          if((char)b == '\n')
            out.println("<P>");
          else if((char)b == '\r')
            out.println("<br>");
          else if((char)b == '\t')
            out.print("<TAB>");
          else out.print(htmlEscape(String.valueOf((char)b)));		     
		     
		     // Set after each printed byte, so any non-empty chunk marks the session as having
		     // returned data.
		     bDataRead=true;
		}				
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * The current interchange has ended.
	 * @param lCallbackData The callback parameter the client provided at the beginning
	 *    of receive processing.
	 * @exception ICHandlerException Error raised by the handler.
	 * @exception RemoteException Error while attempting a remote operation.
	 */
	public void onICEnd(long lCallbackData) throws ICHandlerException, RemoteException {
		// Separates the end of one interchange's data from the next RLOG line.
		out.println("<p>");		
	}
	
	/**
	 * Escapes text for use inside an HTML attribute value.
	 * @param s The text, may be null.
	 * @return The escaped text, or null if s is null.
	 */
	private static String htmlEscape(String s) {
	  // Null passes through unchanged, and println then prints "null".
	  if(s == null)
	    return null;
	  // The initial capacity is the input length; escaped entities grow the buffer past it as
	  // needed.
	  StringBuffer sb = new StringBuffer(s.length());
	  for(int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    // Replaces the five characters that carry meaning in markup text and quoted attribute
	    // values, so a<"b" becomes a&lt;&quot;b&quot;.
	    switch(c) {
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
	
	/**
	 * Set the content body for the servlet.
	 * @param out The servlet print writer.
	 */
	private void setContent(HttpServletRequest req, 
	                        PrintWriter out,
	                        boolean bPerformingPost) {

     // Set only on POST, to the submitted Option value.
     String sSelection=null; 

     try {              
	    out.println("<HTML>");
	    out.println("<HEAD><TITLE>ICS Receive J2EE Test Application</TITLE></HEAD>");
	    out.println("<BODY bgcolor=#FFFDF9>");
	    out.println("<CENTER>");
	    // The form posts back to this servlet's path, so submitting it runs doPost.
	    out.println("<FORM METHOD=\"POST\" ACTION=\"/Utilities/ReceiveServlet\" >");  

	    out.println("<TABLE>");
	    out.println("<TR>");
	    out.println("<TD ALIGN=RIGHT>");
	    out.println("Options:");
	    out.println("</TD>");
	    out.println("<TD ALIGN=LEFT>");
	    // The tag is left open so the POST branch can add an attribute before closing it.
	    out.print("<SELECT NAME=\"Option\" SIZE=\"1\"");
	
	    // On POST the submitted option is escaped and echoed into the select tag; on GET the tag
	    // is closed at once.
	    if(bPerformingPost) {
              sSelection = req.getParameter("Option");
              out.print(" VALUE=\"");
              out.print(htmlEscape(sSelection));
              out.println("\">");
		}
		else out.println(">");
		
		// These values must parse as integers, because doPost passes Option to Integer.parseInt.
		out.println("<OPTION VALUE=\"1\">All Interchanges");
		out.println("<OPTION VALUE=\"2\">Address(es)");
		out.println("<OPTION VALUE=\"4\">Prior");
		out.println("<OPTION VALUE=\"32\">Service Reference");		
		out.println("</SELECT>");	
		out.println("</TD>");
		out.println("</TR>");
		
		out.println("<TR>");
		out.println("<TD ALIGN=RIGHT>");
		out.println("Sender Address #1:");
		out.println("</TD>");
		out.println("<TD ALIGN=LEFT>");
		out.println("<INPUT NAME=\"SNDREDIADDR1\" SIZE=\"20\" VALUE=\"\">");
		out.println("</TD>");
		out.println("</TR>");		
		
		out.println("<TR>");
		out.println("<TD ALIGN=RIGHT>");
		out.println("Sender Address #2:");
		out.println("</TD>");
		out.println("<TD ALIGN=LEFT>");
		out.println("<INPUT NAME=\"SNDREDIADDR2\" SIZE=\"20\" VALUE=\"\">");
		out.println("</TD>");
		out.println("</TR>");		

		out.println("<TR>");
		out.println("<TD ALIGN=RIGHT>");
		out.println("Receiver Address #1:");
		out.println("</TD>");
		out.println("<TD ALIGN=LEFT>");
		out.println("<INPUT NAME=\"RCVREDIADDR1\" SIZE=\"20\" VALUE=\"\">");
		out.println("</TD>");
		out.println("</TR>");		
		
		out.println("<TR>");
		out.println("<TD ALIGN=RIGHT>");
		out.println("Receiver Address #2:");
		out.println("</TD>");
		out.println("<TD ALIGN=LEFT>");
		out.println("<INPUT NAME=\"RCVREDIADDR2\" SIZE=\"20\" VALUE=\"\">");
		out.println("</TD>");
		out.println("</TR>");		
		
		out.println("<TR>");
		out.println("<TD ALIGN=RIGHT>");
		out.println("Service Reference:");
		out.println("</TD>");
		out.println("<TD ALIGN=LEFT>");
		out.println("<INPUT NAME=\"SRVCREF\" SIZE=\"20\" VALUE=\"\">");
		out.println("</TD>");
		out.println("</TR>");		
		
		out.println("<TR>");
		out.println("<TD ALIGN=RIGHT>");
		out.println("Segment Terminator:");
		out.println("</TD>");
		out.println("<TD ALIGN=LEFT>");
		out.println("<INPUT NAME=\"SEGTERM\" SIZE=\"5\" VALUE=\"\">");
		out.println("</TD>");
		out.println("</TR>");

		
		out.println("<TR>");
		out.println("<TD ALIGN=RIGHT>");
		out.println("Interchange Separator:");
		out.println("</TD>");
		out.println("<TD ALIGN=LEFT>");
		out.println("<INPUT NAME=\"INTSEP\" SIZE=\"5\" VALUE=\"\">");
		out.println("</TD>");
		out.println("</TR>");		
		
		out.println("<TR>");
		out.println("<TD ALIGN=RIGHT>");
		out.println("Billable?");
		out.println("</TD>");
		out.println("<TD ALIGN=LEFT>");
		// Rendered ticked, so the default submission is billable.
		out.println("<INPUT TYPE=\"CHECKBOX\" NAME=\"BILLABLE\" SIZE=\"20\" VALUE=\"ON\" checked>");
		out.println("</TD>");
		out.println("</TR>");
	
        out.println("<TR>");
		out.println("<TD ALIGN=RIGHT>");
		out.println("User Number:");
		out.println("</TD>");
		out.println("<TD ALIGN=LEFT>");
		// The name contains a space and must match the getParameter key in doPost.
		out.println("<INPUT NAME=\"User Number\" SIZE=\"20\" VALUE=\"USR00001\">");
		out.println("</TD>");
		out.println("</TR>");
	
        out.println("<TR>");
		out.println("<TD ALIGN=RIGHT>");
		out.println("Password:");
		out.println("</TD>");
		out.println("<TD ALIGN=LEFT>");
		out.println("<INPUT NAME=\"Password\" SIZE=\"20\" VALUE=\"PASSWORD\">");
		out.println("</TD>");
		out.println("</TR>");
	
		
	    out.println("</TABLE>");
		out.println("<P><P>");
 
		out.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Submit\">");
		out.println("</FORM>");
	       

         out.println("</CENTER>");
         
         // On POST the page goes on to show results after this line; on GET it ends with a
         // divider.
         if(bPerformingPost) {
            out.println("Retrieving data... please wait...");
            out.println("<P>");
		}
		else 
	    {	
		  out.println("------ Result Information Displayed Below --------------------------------------------------------------------------");
		  out.println("<P>");
	    }
	
	} 
	catch (Exception e) {
	  // A failure writes closing tags early, and the caller still appends its own content and
	  // closing tags afterward.
	  System.err.println(e.getMessage());
	  out.println("Exception occured:");
	  out.println(e.getMessage());
	  out.println("</BODY>");
	  out.println("</HTML>");
      return;
	}
	catch (Throwable t) {
	  System.err.println(t.toString());
	  out.println("Exception (throwable) occured:");
	  out.println(t.getMessage());						  	
	  out.println("</BODY>");
	  out.println("</HTML>");
	  return;		   	
	}
	finally {
	  // Flushed so the form is visible before doPost starts the remote calls.
	  out.flush();
	}			
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	
	private Context m_oCtx=null;
	/**
	 * Shared between the current request and the callbacks; it is valid only while that request
	 * runs.
	 */
	private PrintWriter out = null;
	/**
	 * Set by onICData and read by doPost after receive returns.
	 */
	private boolean bDataRead=false;
	/**
	 * Incremented by onICStart and read by doPost.
	 */
	private int nNoInterchanges=0;
}
